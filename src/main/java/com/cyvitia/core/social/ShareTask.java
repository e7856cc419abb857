/*
 * Posts a share of an event, post, news item or forum topic to the server, then reloads that item
 * and saves it locally. doWork runs the request on the task and returns a ShareResult. onResult
 * publishes it on the default EventBus only when no error was recorded.
 */
package com.cyvitia.core.social;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.activity.main.comment.CommentService;
import com.cyvitia.core.activity.main.forum.TopicLoader;
import com.cyvitia.core.activity.main.news.NewsApi;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;

import de.greenrobot.event.EventBus;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public final class ShareTask extends ApiTask {

	@Override
	public final Object doWork(Object[] arguments) {
		// Arguments are type, id and, for posts, an optional event id; without a third argument
		// eventid stays null.
		SocialUtils.SHARE_TYPE type = (SocialUtils.SHARE_TYPE) arguments[0];
		String id = (String) arguments[1];
		String eventid = arguments.length>2 ? (String) arguments[2] : null;
		Environment env = Application.getEnvironment();
		String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
		// A missing environment, token, type or id aborts before any request is sent.
		if (env == null || TextUtils.isEmpty(token) || type == null || TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("Environment, token, type or id values are invalid");
		}

		MultiValueMap<String, String> values = new LinkedMultiValueMap<String, String>();
		values.add("token", token);
		// The form always carries the token, then an id field and type label chosen by kind; a
		// Post also sends eventid, which may be null.
		switch (type) {
			case Event:
				values.add("eventid", id);
				values.add("type", "event");
				break;
			case Post:
				values.add("postid", id);
				values.add("eventid", eventid);
				values.add("type", "post");
				break;
			case News:
				values.add("newsid", id);
				values.add("type", "news");
				break;
			case ForumTopic:
				values.add("topicid", id);
				values.add("type", "topic");
				break;
			default:
				break;
		}

		Uri uri = env.buildUrl("shares");
		// The response body is ignored; if the request throws, the reload below is skipped.
		env.restTemplate.postForObject(uri.toString(), values, String.class);

		//reload the shared item and save it locally
		switch (type) {
			case Event:
				// Each reload saves only when a non-null item comes back.
				DBEvent dbEvent = EventApi.loadEvent(env, token, id);
				if (dbEvent != null) {
					dbEvent.Save();
				}
				break;
			case Post:
				DBPost dbPost = CommentService.loadPostAndMeta(env, token, id);
				if (dbPost != null) {
					dbPost.Save();
				}
				break;
			case News:
				DBNews dbNews = NewsApi.loadNews(env, token, id);
				if (dbNews != null) {
					dbNews.Save();
				}
				break;
			case ForumTopic:
				DBForumTopic dbForumTopic = TopicLoader.loadTopic(env, token, id);
				if (dbForumTopic != null) {
					dbForumTopic.Save();
				}
		}

		return new ShareResult(type, id);
	}

	@Override
	public final void onResult(Object result) {
		ShareResult shareResult = (ShareResult) result;
		if (getError() == null) {
			EventBus.getDefault().post(shareResult);
		}
	}
}
