/*
 * Predicate deciding whether a given integer position is accepted.
 */
package com.cyvitia.core.activity.main.more;

public interface PositionFilter
{
	public boolean accept(int position);
}
