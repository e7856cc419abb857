/*
 * Published after a post like request; carries the post and the task's error.
 */
package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBPost;

public final class PostLikeEvent {
	public final DBPost post;
	public final Exception error;
	
	public PostLikeEvent(DBPost post, Exception error) {
		this.post = post;
		this.error = error;
	}
}
