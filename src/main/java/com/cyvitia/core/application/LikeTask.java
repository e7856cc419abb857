/*
 * Runs one like or unlike request on a background task and updates the stored item. doWork checks
 * credentials and picks the item kind from the action's subclass. It posts to the "like" or
 * "unlike" endpoint, reloads the item, sets its liked flag, saves it and keeps it on the action.
 * onPostExecute then clears the item's pending key in LikeManager.states and posts a post, news or
 * topic event carrying the item and the task's error.
 */
package com.cyvitia.core.application;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.activity.main.comment.CommentService;
import com.cyvitia.core.activity.main.forum.TopicLoader;
import com.cyvitia.core.activity.main.news.NewsApi;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

final class LikeTask extends ApiTask {
	private final LikeAction action;
	
	LikeTask(LikeAction action) {
		this.action = action;
	}
	
	@Override
	public final Object doWork(Object[] args) {
		// The secret is only checked here and never sent. A missing environment, token or secret
		// aborts with an unauthorized server error before any branch runs.
		Environment environment = Application.getEnvironment();
		String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
		String secret = AppPreferences.getString(PrefKeys.SECRET);
		if (environment == null
				|| TextUtils.isEmpty(token)
				|| TextUtils.isEmpty(secret)) {
			throw NetUtils.createServerException(
					HttpStatus.UNAUTHORIZED,
					SERVER_ERROR.INVALID_ACCESS_TOKEN
			);
		}

		// Each branch repeats the same steps for its item kind: validate ids, post the form,
		// reload, update flags, save.
		if (action instanceof PostLikeAction) {
			PostLikeAction action = (PostLikeAction) this.action;
			String eventId = action.eventId;
			String postId = action.postId;
			boolean liked = action.liked;
			if (environment == null || TextUtils.isEmpty(token)
					|| TextUtils.isEmpty(postId) || TextUtils.isEmpty(eventId)) {
				throw new IllegalArgumentException("Environment, token event or post id is invalid");
			}

			// The liked state only picks the endpoint; the form fields are the same for like and
			// unlike.
			Uri url =
					liked ? environment.buildUrl("like") : environment.buildUrl("unlike");
			MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
			try {
				params.add("token", token);
				params.add("eventid", eventId);
				params.add("postid", postId);
				params.add("type", "post");

				environment.restTemplate.postForObject(url.toString(), params, String.class);
			} finally {
				params.clear();
			}
			// Reload immediately to reflect the changes
			final DBPost post = CommentService.loadPostAndMeta(environment, token, action.postId);
			if (post != null) {
				if (action.liked) {
					post.flags |= 1;
				} else {
					post.flags &= ~1;
				}
				post.Save();
			} else {
				Crashlytics.log(Log.ERROR, getClass().getName(), "No post data stored locally!!");
			}
			// Kept on the action so onPostExecute can publish it; it is null when the reload
			// returned nothing.
			action.post = post;
		} else if (this.action instanceof NewsLikeAction) {
			final NewsLikeAction action = (NewsLikeAction) this.action;
			String newsId = action.newsId;
			boolean liked = action.liked;

			if (environment == null || TextUtils.isEmpty(token)
					|| TextUtils.isEmpty(newsId)) {
				throw new IllegalArgumentException("Environment, token or news id is invalid");
			}

			Uri url =
					liked ? environment.buildUrl("like") : environment.buildUrl("unlike");
			MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
			try {
				params.add("token", token);
				params.add("newsid", newsId);
				params.add("type", "news");

				environment.restTemplate.postForObject(url.toString(), params, String.class);
			} finally {
				params.clear();
			}
			// Reload immediately to reflect the changes
			final DBNews news = NewsApi.loadNews(environment, token, action.newsId);
			if (news != null) {
				if (action.liked) {
					news.flags |= 1;
				} else {
					news.flags &= ~1;
				}
				news.Save();
			} else {
				Crashlytics.log(Log.ERROR, getClass().getName(), "No news data stored locally!!");
			}
			action.news = news;
		} else if (this.action instanceof TopicLikeAction) {
			final TopicLikeAction action = (TopicLikeAction) this.action;
			String topicId = action.topicId;
			boolean liked = action.liked;
			
			if (environment == null || TextUtils.isEmpty(token)
					|| TextUtils.isEmpty(topicId)) {
				throw new IllegalArgumentException("Environment, token or topic id is invalid");
			}
			
			Uri url =
					liked ? environment.buildUrl("like") : environment.buildUrl("unlike");
			MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
			try {
				params.add("token", token);
				params.add("topicid", topicId);
				params.add("type", "topic");
				
				environment.restTemplate.postForObject(url.toString(), params, String.class);
			} finally {
				params.clear();
			}
			// Reload immediately to reflect the changes
			final DBForumTopic topic = TopicLoader.loadTopic(environment, token, action.topicId);
			if (topic != null) {
				if (action.liked) {
					topic.flags |= DBForumTopic.FLAG_LIKED;
				} else {
					topic.flags &= ~DBForumTopic.FLAG_LIKED;
				}
				topic.Save();
			} else {
				Crashlytics.log(Log.ERROR, getClass().getName(), "No forum topic data stored locally!!");
			}
			action.topic = topic;
		} else {
			// Only the three LikeAction subclasses are handled; any other action fails here.
			throw new IllegalArgumentException("Unsupported likable item");
		}

		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Exception error = getError();
		// Removing the key before posting lets event listeners start a new request for the same
		// item, since LikeManager refuses while the key is present.
		LikeManager.states.remove(action.key);
		if (action instanceof PostLikeAction) {
			PostLikeAction action = (PostLikeAction) this.action;
			// Posted on success and failure alike; listeners check error. A failed request carries
			// the stored post, as check-ins and bookmarks carry their stored event.
			de.greenrobot.event.EventBus.getDefault().post(new PostLikeEvent(
					action.post != null ? action.post : DBPost.loadByCyvitiaId(action.postId), error));
		} else if (action instanceof NewsLikeAction) {
			NewsLikeAction action = (NewsLikeAction) this.action;
			// As for posts, a news item left unset by doWork falls back to the copy stored under
			// its id, which may itself be null.
			de.greenrobot.event.EventBus.getDefault().post(new NewsLikeEvent(
					action.news != null ? action.news : DBNews.loadByCyvitiaId(action.newsId), error));
		} else if (action instanceof TopicLikeAction) {
			TopicLikeAction action = (TopicLikeAction) this.action;
			de.greenrobot.event.EventBus.getDefault().post(new TopicLikeEvent(
					action.topic != null ? action.topic : DBForumTopic.loadByCyvitiaId(action.topicId), error));
		}
	}
}
