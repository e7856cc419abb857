/*
 * Published after a topic like request; carries the topic and the task's error.
 */
package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBForumTopic;

public final class TopicLikeEvent {
	public final DBForumTopic topic;
	public final Exception error;

	public TopicLikeEvent(DBForumTopic topic, Exception error) {
		this.topic = topic;
		this.error = error;
	}

}
