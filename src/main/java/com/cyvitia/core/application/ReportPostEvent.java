package com.cyvitia.core.application;

/**
 * Posted when a forum post report finishes; error is null when the server took it.
 */
public final class ReportPostEvent {
	public final String topicId;
	public final String postId;
	public final Exception error;

	ReportPostEvent(String topicId, String postId, Exception error) {
		this.topicId = topicId;
		this.postId = postId;
		this.error = error;
	}
}
