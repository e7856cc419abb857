package com.cyvitia.core.activity.main.forum;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBForumCategory;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.jsonmodel.ForumTopic;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.core.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Loads forum topics and forum categories from the server into the local database.
 */
public final class TopicLoader {

	private static final String TAG = TopicLoader.class.getName();

	/**
	 * Refreshes the forum categories after a login. The categories filter of the forum is enabled
	 * once some were stored. Failures are only logged, so they never stop the login.
	 */
	public static void refresh(final Environment environment, final String token) {
		try {
			final List<DBForumCategory> categories = loadCategories(environment, token);
			if (categories.size() > 0) {
				final AppPreferences prefs = Application.getPreferences();
				prefs.setFlag("support_forum_categories");
				prefs.commit();
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "Failed to update the list of forum categories", e);
		}
	}

	/**
	 * Fetches one topic and maps it onto its stored row, or a new one. The row is returned
	 * unsaved; callers save it.
	 */
	public static DBForumTopic loadTopic(final Environment environment, final String token, final String topicId) {
		if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(topicId)) {
			throw new IllegalArgumentException("Environment, token or forum topic values are invalid");
		}

		final Uri uri = environment.buildUrl("forum/{topicid}?token={token}");
		final JsonObject reply = environment.restTemplate.getForObject(uri.toString(), JsonObject.class, topicId, token);
		if (reply == null || !reply.has("topic")) {
			throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
		}
		final ForumTopic jsonTopic = environment.gson.fromJson(reply.getAsJsonObject("topic"), ForumTopic.class);

		DBForumTopic topic = DBForumTopic.loadByCyvitiaId(jsonTopic.topicId);
		if (topic == null) {
			topic = new DBForumTopic();
			topic.cyvitiaTopicId = jsonTopic.topicId;
		}
		DataTypeUtils.populateFromJsonForumTopic(topic, jsonTopic, environment.config.getUrls().getMedia());
		return topic;
	}

	/**
	 * Writes a fetched topic onto its stored row and saves it.
	 */
	public static void updateTopic(final DBForumTopic topic, final ForumTopic jsonTopic) {
		DataTypeUtils.populateFromJsonForumTopic(topic, jsonTopic,
				Application.getEnvironment().config.getUrls().getMedia());
		topic.Save();
	}

	/**
	 * Fetches the forum categories and stores them, matched by their cyvitia id. Returns the
	 * stored categories in the server's order, empty when there are none.
	 */
	public static List<DBForumCategory> loadCategories(final Environment environment, final String token) {
		if (environment == null || TextUtils.isEmpty(token)) {
			throw new IllegalArgumentException("Environment or token values are invalid");
		}

		final Uri uri = environment.buildUrl("forum-categories?token={token}");
		final JsonObject reply = environment.restTemplate.getForObject(uri.toString(), JsonObject.class, token);
		if (reply == null || !reply.has("categories")) {
			throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
		}

		// Each category is {"categoryId": "...", "name": "..."}.
		final JsonArray array = reply.getAsJsonArray("categories");
		final List<DBForumCategory> categories = new ArrayList<DBForumCategory>(array.size());
		try {
			ActiveAndroid.beginTransaction();
			for (JsonElement element : array) {
				final JsonObject jsonCategory = element.getAsJsonObject();
				final String categoryId = jsonCategory.get("categoryId").getAsString();
				DBForumCategory category = DBForumCategory.loadByCyvitiaId(categoryId);
				if (category == null) {
					category = new DBForumCategory();
					category.cyvitiaCategoryId = categoryId;
				}
				category.name = jsonCategory.has("name") && !jsonCategory.get("name").isJsonNull()
						? jsonCategory.get("name").getAsString() : null;
				category.Save();
				categories.add(category);
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
		return categories;
	}
}
