/*
 * Immutable share type and id passed on after a share.
 */
package com.cyvitia.core.social;

public final class ShareResult {
	public final SocialUtils.SHARE_TYPE type;
	public final String shareId;

	public ShareResult(SocialUtils.SHARE_TYPE type, String id) {
		this.type = type;
		shareId = id;
	}
}
