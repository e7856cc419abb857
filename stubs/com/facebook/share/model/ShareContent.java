/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: something to share.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
