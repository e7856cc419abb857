/*
 * Like request for a forum topic; LikeTask stores the reloaded topic in topic.
 */
package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBForumTopic;

final class TopicLikeAction extends LikeAction {
	final String topicId;
	DBForumTopic topic;
	
	TopicLikeAction(String topicId, boolean liked) {
		super(liked, LikeManager.topicKey(topicId));
		this.topicId = topicId;
	}
}
