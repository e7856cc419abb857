package com.cyvitia.core.application;

/**
 * Posted when a forum topic report finishes; error is null when the server took it.
 */
public final class ReportTopicEvent {
	public final String topicId;
	public final Exception error;

	ReportTopicEvent(String topicId, Exception error) {
		this.topicId = topicId;
		this.error = error;
	}
}
