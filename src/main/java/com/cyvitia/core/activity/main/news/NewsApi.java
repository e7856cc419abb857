/*
 * Wraps the server calls for news items and their comments in static methods. Each call goes
 * through the environment's RestTemplate, checks that the JSON reply holds its expected key, and
 * turns it into a model with the environment's Gson. Fetched data is then merged into the local
 * ActiveAndroid tables. loadNews refreshes a cached row's counters from fetchMeta. storeComments
 * inserts comments not yet stored and reports each new row to the caller as a list item.
 */
package com.cyvitia.core.activity.main.news;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Update;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cyvitia.core.activity.main.comment.FragmentCommentsStreamList;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBNewsComment;
import com.cyvitia.core.datatype.jsonmodel.Meta;
import com.cyvitia.core.datatype.jsonmodel.News;
import com.cyvitia.core.datatype.jsonmodel.NewsComment;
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

public final class NewsApi {
  /**
   * Writes the three counters straight to the table in one UPDATE without loading a model; if no
   * row has this cyvitiaNewsId, nothing changes.
   */
  public static void updateCounts(String cyvitiaNewsId, Meta meta) {
    new Update(DBNews.class).set("numComments = ?, numLikes = ?, numShares = ?", meta.numComments, meta.numLikes, meta.numShares).where("cyvitiaNewsId = ?", cyvitiaNewsId).execute();
  }

  public static List<NewsComment> fetchComments(Environment env, String accessToken, String newsId, Date from, int page) {
    // Bad arguments fail here, before any request is sent.
    if(env==null || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(newsId) || from==null) {
      throw new IllegalArgumentException("Environment, token, newsId, from values are invalid");
    }
    RestTemplate restTpl = env.restTemplate;
    String fromStr = env.formatDate(from);

    JsonObject jsonResult = null;
    // A negative page leaves the page parameter out of the query, while zero or more sends it; for
    // example, page -1 requests without paging and page 2 adds page=2.
    if(page < 0) {
      jsonResult = restTpl.getForObject(env.buildUrl("comments?token={token}&type=news&newsid={newsId}&datetime={from}&platform=android").toString(), JsonObject.class, accessToken, newsId, fromStr);
    } else {
      jsonResult = restTpl.getForObject(env.buildUrl("comments?token={token}&type=news&newsid={newsId}&datetime={from}&page={page}&platform=android").toString(), JsonObject.class, accessToken, newsId, fromStr, page);
    }

    // A reply without a "comments" array is reported as a server error rather than returned as
    // null or empty.
    if(!jsonResult.has("comments")) {
      throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
    }
    Gson g = env.gson;

    // The type token keeps the generic element type, so Gson builds NewsComment objects instead of
    // untyped maps.
    Type listType = new NewsCommentListTypeToken().getType();

    return g.fromJson(jsonResult.getAsJsonArray("comments"), listType);
  }

  public static Meta fetchMeta(Environment env, String token, String newsId) {
    if(env==null || TextUtils.isEmpty(token) || TextUtils.isEmpty(newsId)) {
      throw new IllegalArgumentException("Environment, token or newsId is invalid");
    }
    return env.restTemplate.getForObject(env.buildUrl("news/{newsid}/meta?token={token}").toString(), Meta.class, newsId, token);
  }

  public static NewsComment postComment(Environment env, String accessToken, String newsId, Date time, String comment) {
    if(env==null || TextUtils.isEmpty(accessToken) || time==null || TextUtils.isEmpty(newsId) || TextUtils.isEmpty(comment)) {
      throw new IllegalArgumentException("One of the parameter values is invalid");
    }
    Uri uri = env.buildUrl("comments");
    MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
    // The finally block clears the form map whether the post succeeds or throws.
    try {
      params.add("token", accessToken);
      params.add("newsid", newsId);
      params.add("type", "news"); 
      params.add("created", env.formatDate(time));
      params.add("body", comment);
      // The map is sent as a form body carrying the token, the news id, type "news", the formatted
      // creation time and the comment text.
      JsonObject js = env.restTemplate.postForObject(uri.toString(), params, JsonObject.class);
      if(!js.has("comment")) {
        throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
      }
      return env.gson.fromJson(js.getAsJsonObject("comment"), NewsComment.class);
    } finally {
      params.clear();
    }
  }

  public static DBNews loadNews(Environment env, String accessToken, String newsId) {
    // Only a row already cached locally is refreshed; for an unknown id this returns null without
    // any network call.
    DBNews dbnews = DBNews.loadByCyvitiaId(newsId);
    if(dbnews != null) {
      Meta meta = fetchMeta(env, accessToken, newsId);
      // Update dbnews fields
      dbnews.numComments = meta.numComments;
      dbnews.numShares = meta.numShares;
      dbnews.numLikes = meta.numLikes;
    }
    return dbnews;
  }

  public static void storeComments(Environment env, DBNews news, List<NewsComment> comments, Collection<ListItem> collectAdded) {
    try {
      // One transaction wraps all inserts, and endTransaction in the finally block rolls back
      // whatever is still pending unless setTransactionSuccessful was reached.
      ActiveAndroid.beginTransaction();
      int stsz = 0;
      for(NewsComment comment : comments) {
        boolean stored = false;
        // A comment whose server id is already stored is skipped, so repeated fetches insert no
        // duplicates and add nothing to collectAdded.
        DBNewsComment dbcomment = DBNewsComment.loadByCyvitiaId(comment.commentId);
        if(dbcomment==null) {
          // This will save into DB
          dbcomment = new DBNewsComment();
          DataTypeUtils.populateFromJsonCommentBase(env, dbcomment, comment);
          dbcomment.news = news;
          dbcomment.Save();
          stored = true;
          // stsz counts the inserts and is passed through AppUtils.throttleTransaction, which
          // returns the count to carry forward.
          stsz = AppUtils.throttleTransaction(stsz);
        }
        // Only newly inserted rows are collected, tagged with the CommentEntry ordinal as their
        // item type.
        if(stored)
          collectAdded.add(new ListItem(FragmentCommentsStreamList.DATA_TYPE.CommentEntry.ordinal(), dbcomment));
      }
      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }
  }

  public static News fetchNews(Environment env, String token, String postId) {
    if(env == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(postId)) {
      throw new IllegalArgumentException("Environment, token or post id values are invalid");
    }
    Uri uri = env.buildUrl("news/{postId}?token={token}");
    JsonObject js = env.restTemplate.getForObject(uri.toString(), JsonObject.class, postId, token);
    // As with comments, a reply missing the "newsItem" key becomes a server error.
    if(!js.has("newsItem")) {
      throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
    }
    return env.gson.fromJson(js.get("newsItem"), News.class);
  }
}
