package com.cyvitia.core.social;

/**
 * What the social actions work on.
 */
public final class SocialUtils {

	/**
	 * The kinds of item a share is made of; stored by ordinal, so new kinds go at the end.
	 */
	public enum SHARE_TYPE {
		Event,
		Post,
		News,
		ForumTopic
	}

	private SocialUtils() {
	}
}
