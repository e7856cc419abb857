/*
 * Like request for an event's post; its key combines both ids, and LikeTask stores the reloaded
 * post here.
 */
package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBPost;

final class PostLikeAction extends LikeAction {
	final String eventId;
	final String postId;
	DBPost post;
	
	PostLikeAction(String eventId, String postId, boolean liked) {
		super(liked, LikeManager.postKey(eventId, postId));
		this.eventId = eventId;
		this.postId = postId;
	}
}
