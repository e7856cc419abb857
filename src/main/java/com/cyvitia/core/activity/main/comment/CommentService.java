/*
 * Wraps the comment REST calls and their local storage. fetchMeta, fetchComments and postComment
 * reach the server through the RestTemplate, URL builder, date formatter and Gson held by the
 * passed Environment, and each first rejects missing arguments with IllegalArgumentException.
 * saveComments stores fetched comments in one ActiveAndroid transaction and hands back list rows
 * for new ones only. updatePostCounts and loadPostAndMeta carry server counters onto DBPost
 * records.
 */
package com.cyvitia.core.activity.main.comment;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Update;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.activity.main.comment.FragmentCommentsStreamList.DATA_TYPE;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBPostComment;
import com.cyvitia.core.datatype.jsonmodel.Meta;
import com.cyvitia.core.datatype.jsonmodel.PostComment;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class CommentService {

	/**
	 * Writes the server counters onto the stored DBPost whose cyvitiaPostId matches. If no row
	 * matches, nothing changes. meta must be non-null.
	 */
	public static void updatePostCounts(String postId, Meta meta) {
		new Update(DBPost.class)
			.set("numComments = ?, numLikes = ?, numShares = ?", meta.numComments, meta.numLikes, meta.numShares)
			.where("cyvitiaPostId = ?", postId)
			.execute();
	}

	/**
	 * RestTemplate fills the URL placeholders from the trailing arguments in order, so eventid,
	 * postid and token must stay in that order to match {eventid}, {postid} and {token}.
	 */
	public static Meta fetchMeta(Environment env, String token, String eventid, String postid) {
		if(env == null || TextUtils.isEmpty(token) ||
			TextUtils.isEmpty(postid) || TextUtils.isEmpty(eventid)) {

			throw new IllegalArgumentException("Environment, token, postId, eventId values are invalid");
		}

		return env.restTemplate.getForObject(
				env.buildUrl("events/{eventid}/stream/{postid}/meta?token={token}").toString(),
				Meta.class, eventid, postid, token);
	}

	public static List<PostComment> fetchComments(
			Environment env,
			String __token,
			String __postId,
			Date created,
			int page) {

		if(env == null || TextUtils.isEmpty(__token) ||
				TextUtils.isEmpty(__postId) || (created == null)) {

			throw new IllegalArgumentException("Environment, token, postId, from values are invalid");
		}

		JsonObject json;
		final RestTemplate template=env.restTemplate;
		final String stringDate=env.formatDate(created);

		// A negative page, e.g. -1, sends only the datetime cursor; 0 or more also sends the page,
		// so page 2 asks for page=2 after the same datetime.
		if(page<0) {
			json=template.getForObject(env.buildUrl(
				"comments?token={token}&type=post&postid={postid}&datetime={fromStr}&platform=android")
					.toString(), JsonObject.class, __token, __postId, stringDate);
		}
		else {
			json=template.getForObject(env.buildUrl(
				"comments?token={token}&type=post&postid={postid}&datetime={fromStr}&page={page}&platform=android")
					.toString(), JsonObject.class, __token, __postId, stringDate, page);
		}

		// A reply without a comments member is raised as a server error instead of being read as
		// an empty list.
		if(!json.has("comments")) {
			throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
		}

		final Gson gson=env.gson;
		final Type type = new TypeToken<List<PostComment>>() { }.getType();
		return gson.fromJson(json.getAsJsonArray("comments"), type);
	}

	public static PostComment postComment(
			Environment env,
			String __token,
			String __eventId,
			String __postId,
			Date createdDate,
			String commentBody) {

		if(env == null || TextUtils.isEmpty(__token)
				|| TextUtils.isEmpty(__postId)
				|| (createdDate==null)
				|| TextUtils.isEmpty(__eventId)
				|| TextUtils.isEmpty(commentBody)) {

			throw new IllegalArgumentException("One of the parameter values is invalid");
		}

		final Uri apiUrl=env.buildUrl("comments");
		// The form fields are posted as the request body, and the finally block empties the map
		// whether the call returns or throws.
		final MultiValueMap<String, Object> parameters=new LinkedMultiValueMap<String, Object>();

		try {
			parameters.add("token", __token);
			parameters.add("eventid", __eventId);
			parameters.add("postid", __postId);
			parameters.add("type", "post");
			parameters.add("created", env.formatDate(createdDate));
			parameters.add("body", commentBody);

			final JsonObject json=env.restTemplate.postForObject(apiUrl.toString(), parameters, JsonObject.class);

			// The server must return the stored comment under the comment member, which is parsed
			// into the returned PostComment.
			if(!json.has("comment")) {
				throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
			}

			return env.gson.fromJson(json.getAsJsonObject("comment"), PostComment.class);
		}
		finally {
			parameters.clear();
		}
	}

	public static void saveComments(
			Environment env,
			DBPost ownerPost,
			List<PostComment> list,
			Collection<ListItem> outList) {

		try {

			int stepCounter=0;
			boolean isNewItem;
			DBPostComment dbComment;

			// setTransactionSuccessful is reached only after the whole loop, so an exception ends
			// the transaction without it and the inserts are rolled back, while rows already added
			// to outList stay there.
			ActiveAndroid.beginTransaction();
			for(final PostComment comment : list) {

				// Comments already stored under the same commentId are neither updated nor added
				// to outList; for two new comments and one known one, two rows are saved and two
				// CommentEntry ListItems are appended.
				dbComment=DBPostComment.loadByCyvitiaId(comment.commentId);
				isNewItem=dbComment==null;

				if(isNewItem) {
					dbComment=new DBPostComment();
					DataTypeUtils.populateFromJsonCommentBase(env, dbComment, comment);
					dbComment.post=ownerPost;
					dbComment.Save();

					// stepCounter is handed to AppUtils.throttleTransaction after every insert and
					// replaced by its result.
					stepCounter=AppUtils.throttleTransaction(stepCounter);
				}

				if(isNewItem) {
					outList.add(new ListItem(DATA_TYPE.CommentEntry.ordinal(), dbComment));
				}
			}

			ActiveAndroid.setTransactionSuccessful();
		}
		finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Loads the DBPost from the database and refreshes its comment,
	 * share and like counters from the server.
	 */
	public static DBPost loadPostAndMeta(Environment env, String __token, String __postId) {

		// Returns null without a network call when the post is not stored locally. Otherwise the
		// counters are set on the returned object; this method does not save it, while
		// updatePostCounts writes them to the table.
		final DBPost post=DBPost.loadByCyvitiaId(__postId);

		if(post!=null) {
			final Meta meta=fetchMeta(env, __token, post.event.cyvitiaEventId, __postId);
			post.numComments=meta.numComments;
			post.numShares=meta.numShares;
			post.numLikes=meta.numLikes;
		}

		return post;
	}
}
