package com.cyvitia.core.application;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Tracks pending like changes for posts, news and forum topics.
 */
public final class LikeManager {
	/**
	 * Holds the requested like state per item only while its request is in flight; LikeTask
	 * removes the key when finished.
	 */
	static final Bundle states = new Bundle();
	
	/**
	 * Returns true if a like change for the specified post is pending.
	 * @param eventId The event id.
	 * @param postId The post id.
	 * @return True if a change is pending, false otherwise or if an id is null or empty.
   */
	public static boolean isPostLiked(String eventId, String postId) {
		return TextUtils.isEmpty(eventId) || TextUtils.isEmpty(postId)
				? false : states.containsKey(postKey(eventId, postId));
	}
	
	public static boolean isNewsLiked(String newsId) {
		return TextUtils.isEmpty(newsId) ? false : states.containsKey(newsKey(newsId));
	}
	
	public static boolean isTopicLiked(String topicId) {
		return TextUtils.isEmpty(topicId) ? false : states.containsKey(topicKey(topicId));
	}
	
	/**
	 * Example: eventId "7", postId "3" gives "event:7post:3", with no separator before "post:".
	 */
	static String postKey(String eventId, String postId) {
		return "event:" + eventId + "post:" + postId;
	}
	
	static String newsKey(String newsId) {
		return "news:" + newsId;
	}
	
	static String topicKey(String topicId) {
		return "topic:" + topicId;
	}
	
	/**
	 * Returns false and sends nothing while a change for this topic is still pending.
	 */
	public static boolean setTopicLiked(String topicId, boolean liked) {
		boolean sent = false;
		if (!isTopicLiked(topicId)) {
			new LikeTask(new TopicLikeAction(topicId, liked)).execute();
			// Marking the key pending makes repeat calls return false until the task completes.
			states.putBoolean(topicKey(topicId), liked);
			sent = true;
		}
		return sent;
	}
	
	/**
	 * Send a new like state for the specified post.
	 * 
	 * @param eventId The event id.
	 * @param postId The post id.
	 * @param liked The new like state.
	 * @return
	 *   True if the request was started or false if an operation for the same post
	 *   is already pending.
     */
	public static boolean setPostLiked(String eventId, String postId, boolean liked) {
		boolean sent = false;
		if (!isPostLiked(eventId, postId)) {
			new LikeTask(new PostLikeAction(eventId, postId, liked)).execute();
			states.putBoolean(postKey(eventId, postId), liked);
			sent = true;
		}
		return sent;
	}
	
	public static boolean setNewsLiked(String newsId, boolean liked) {
		boolean sent = false;
		if (!isNewsLiked(newsId)) {
			new LikeTask(new NewsLikeAction(newsId, liked)).execute();
			states.putBoolean(newsKey(newsId), liked);
			sent = true;
		}
		return sent;
	}
}
