/*
 * Holds a like request's wanted state and its LikeManager pending key.
 */
package com.cyvitia.core.application;

class LikeAction {
	final boolean liked;
	final String key;
	
	LikeAction(boolean liked, String key) {
		this.liked = liked;
		this.key = key;
	}
}
