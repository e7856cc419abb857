/*
 * Empty interface that declares no methods at all.
 */
package com.cyvitia.core.activity.main;

public interface EventListItem {
}
