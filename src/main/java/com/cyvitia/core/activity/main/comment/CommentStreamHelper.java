/*
 * Builds the rows of a post's or news item's comment list, from the local database or from the
 * server. Both loaders read the item id from "cyvitia_id" and the model class (DBPost or DBNews)
 * from "post_class" in their argument bundle, and each stores the loaded item in its public target
 * field. DBCommentsLoader only reads stored rows. RemoteCommentsLoader needs an access token and a
 * network connection, fetches a page of comments and the item's meta counters, saves them through
 * CommentService or NewsApi, and returns only the newly fetched comments in created order.
 */
package com.cyvitia.core.activity.main.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.activity.main.news.NewsApi;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBCommentBase;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBNewsComment;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBPostComment;
import com.cyvitia.core.datatype.jsonmodel.Meta;
import com.cyvitia.core.datatype.jsonmodel.NewsComment;
import com.cyvitia.core.datatype.jsonmodel.PostComment;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.springframework.http.HttpStatus;

/**
 * The two loaders of the comment stream: DBCommentsLoader builds the list from the local DB,
 * RemoteCommentsLoader fetches comments from the server and stores them.
 */
final class CommentStreamHelper {

  /**
   * Returns the whole screen list for one item: the content row, then, when comments are stored,
   * an optional "load older" row, a caption and the stored comments oldest first.
   */
  static class DBCommentsLoader extends ApiLoader {
    /**
     * The post or news item of the last load; null again at the start of each load, and stays null
     * when the item is not stored.
     */
    public Model target = null;

    @SuppressWarnings("unchecked")
    @Override
    protected final Object load() {
      final Class<? extends Model> clazz = (Class<? extends Model>) args.getSerializable("post_class");
      // Cleared first so a failed or empty load does not leave the previous item here.
      target=null;

      final String cyvitiaId = args.getString("cyvitia_id");

      if(DBPost.class == clazz) {
        DBPost post = DBPost.loadByCyvitiaId(cyvitiaId);
        if(post==null) {
          // An unknown post yields an empty list, not even a content row.
          return Collections.emptyList();
        }
        target=post;

        // Comments are matched on the post's local row id, not its server id, and come back oldest
        // first.
        List<DBPostComment> savedComments = new Select().from(DBPostComment.class).where("post = ?", post.getId()).orderBy("created asc").execute();

        // Stops before building rows when the loader was abandoned or reset while the query ran.
        if(isAbandoned() || isReset()) {
          throw new IllegalStateException("Looks like the loaded data is not needed anymore");
        }

        LinkedList<ListItem> items = new LinkedList<ListItem>();
        // Photo posts use the image row type; every other post type uses the text row.
        int contentdt = DBPost.TYPE.photo.equals(post.type) ? FragmentCommentsStreamList.DATA_TYPE.ImagePost.ordinal() : FragmentCommentsStreamList.DATA_TYPE.TextPost.ordinal();
        items.add(new ListItem(contentdt, post));

        if(savedComments.size()>0) {
          // Shown when the server count is above what is stored: numComments 20 with 15 stored
          // adds the "load older" row; 15 with 15 stored does not.
          if(post.numComments > savedComments.size()) {
            items.add(new ListItem(FragmentCommentsStreamList.DATA_TYPE.LoadOlderComments.ordinal(), Integer.valueOf(StringResources.load_older_comments)));
          }
          // If there are 0 comments, then there's no need for Comment Caption
          items.add(new ListItem(FragmentCommentsStreamList.DATA_TYPE.CommentCaption.ordinal(), Integer.valueOf(StringResources.comments)));
          for(DBPostComment comment : savedComments) {
            items.add(new ListItem(FragmentCommentsStreamList.DATA_TYPE.CommentEntry.ordinal(), comment));
          }
        }
        return items;
      } else if(DBNews.class == clazz) {
        // Same layout as the post branch, with a single news row type.
        DBNews news = DBNews.loadByCyvitiaId(cyvitiaId);
        if(news==null) {
          return Collections.emptyList();
        }
        target = news;

        List<DBNewsComment> savedComments = new Select().from(DBNewsComment.class).where("news = ?", news.getId()).orderBy("created asc").execute();

        if(isAbandoned() || isReset()) {
          throw new IllegalStateException("Looks like the loaded data is not needed anymore");
        }

        LinkedList<ListItem> items = new LinkedList<ListItem>();
        items.add(new ListItem(FragmentCommentsStreamList.DATA_TYPE.NewsPost.ordinal(), news));

        if(savedComments.size()>0) {
          if(news.numComments > savedComments.size()) {
            items.add(new ListItem(FragmentCommentsStreamList.DATA_TYPE.LoadOlderComments.ordinal(), Integer.valueOf(StringResources.load_older_comments)));
          }
          items.add(new ListItem(FragmentCommentsStreamList.DATA_TYPE.CommentCaption.ordinal(), Integer.valueOf(StringResources.comments)));
          for(DBNewsComment comment : savedComments) {
            items.add(new ListItem(FragmentCommentsStreamList.DATA_TYPE.CommentEntry.ordinal(), comment));
          }
        }
        return items;
      }

      // Any other class, including a missing "post_class" argument (null), is rejected.
      throw new IllegalArgumentException("Unsupported class to load local DB data");
    }

    public DBCommentsLoader(Context context, Bundle args) {
      super(context, args);
    }

    /**
     * load() reads the item id from "cyvitia_id" and the model class from "post_class".
     */
    public static Bundle newArguments(String localEventId, String cyvitiaId, Class<? extends Model> clazz) {
      Bundle args = new Bundle();
      args.putString("event_id", localEventId);
      args.putString("cyvitia_id", cyvitiaId);
      args.putSerializable("post_class", clazz);
      return args;
    }
  }

  /**
   * Fetches comments from the server for one item, saves them locally, and returns only the
   * comments of this fetch.
   */
  static class RemoteCommentsLoader extends ApiLoader {
    /**
     * FromBottom fetches the comments newer than the cached ones, FromTop pages through the older
     * ones.
     */
    enum Request {
      FromBottom, FromTop
    }

    /**
     * Sorts by created ascending; a TreeSet built on it treats two items with equal created times
     * as the same element and keeps one.
     */
    private final static Comparator<ListItem> CREATED_ORDER = new Comparator<ListItem>() {
      @Override
      public final int compare(ListItem o1, ListItem o2) {
        DBCommentBase cmt1 = (DBCommentBase) o1.data;
        DBCommentBase cmt2 = (DBCommentBase) o2.data;
        return cmt1.created.compareTo(cmt2.created);
      }
    };

    public Model target;
    /**
     * The kind of fetch of the last load, read from the arguments at its start.
     */
    public Request request = null;

    @Override
    protected final Object load() {
      return fetchComments();
    }

    public RemoteCommentsLoader(Context context, Bundle args) {
      super(context, args);
      // Every instance pages by 15, replacing any page size the caller put in the arguments.
      this.args.putInt("arg_request_page_size", 15);
    }

    public static Bundle newArguments(String localEventId, String cyvitiaId, Class<? extends Model> clazz, Request req) {
      Bundle args = new Bundle();
      args.putString("event_id", localEventId);
      args.putString("cyvitia_id", cyvitiaId);
      args.putSerializable("post_class", clazz);
      // Stored as the enum ordinal; fetchComments maps it back with Request.values().
      args.putInt(":request", req.ordinal());

      return args;
    }

    private Collection<ListItem> fetchComments() {
      // A missing ":request" reads as 0, which is FromBottom.
      request = Request.values()[args.getInt(":request")];
      int pageSize = args.getInt("arg_request_page_size");

      target=null;
      final Environment env = Application.getEnvironment();
      String accessToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
      // The token and connection checks come before any database or network work, failing with
      // UNAUTHORIZED or BAD_GATEWAY.
      if(TextUtils.isEmpty(accessToken)) {
        throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
      }
      if(!NetUtils.isOnline(getContext())) {
        throw NetUtils.createServerException(HttpStatus.BAD_GATEWAY, NetUtils.SERVER_ERROR.BAD_GATEWAY);
      }

      @SuppressWarnings("unchecked")
      final Class<? extends Model> clazz = (Class<? extends Model>)args.getSerializable("post_class");
      final String cyvitiaId = args.getString("cyvitia_id");

      if(DBPost.class == clazz) {
        DBPost post = DBPost.loadByCyvitiaId(cyvitiaId);

        // A post missing locally needs the "event_id" argument so it can be fetched and stored
        // before its comments are loaded.
        if(post==null) {
          String localEventId = args.getString("event_id");
          if(TextUtils.isEmpty(localEventId)) {
            throw new IllegalArgumentException("Cyvitia event ID not specified.");
          }
          // Post is not available locally, so fetch it from a server and store in local DB.
          post = EventSync.fetchPost(env, accessToken, localEventId, cyvitiaId);
          // endTransaction runs in finally, so a failing Save still closes the transaction without
          // marking it successful.
          try {
            ActiveAndroid.beginTransaction();
            post.Save();
            ActiveAndroid.setTransactionSuccessful();
          } finally {
            ActiveAndroid.endTransaction();
          }
        }
        // Set before the id check, so callers get the post even when no comments are fetched.
        target = post;

        // Only ids accepted by CyvitiaService.isCyvitiaId trigger a remote fetch.
        if(CyvitiaService.isCyvitiaId(cyvitiaId)) {
          Date from;
          int page;
          switch(request) {
            case FromBottom:
              // Fetch the comments newer than the latest cached one.
              Long value= AppUtils.queryLong(new Select("max(created)").from(DBPostComment.class).where("post=?", post.getId()));
              // With comments cached, the newest created time becomes the starting point and page
              // -1; with none cached, the fetch starts now at page 0.
              if(value!=null) {
                from = new Date(value.longValue());
                page = -1;
              } else {
                from=new Date();
                page = 0;
              }
              break;
            default:
              // Page through the comments from the latest cached one.
              Long latest= AppUtils.queryLong(new Select("max(created)").from(DBPostComment.class).where("post=?", post.getId()));
              if(latest!=null) {
                from = new Date(latest.longValue());
                // The page is how many full pages are already cached: 32 cached comments with page
                // size 15 gives page 2; 10 cached gives page 0.
                int cachedCommentsCount = new Select().from(DBPostComment.class).where("post=?", post.getId()).count();
                page = cachedCommentsCount / pageSize;
              } else {
                from=new Date();
                page=0;
              }
              break;
          }
          // Sends the post's server id, the start date and the page from the switch above.
          List<PostComment> postComments = CommentService.fetchComments(env, accessToken, post.cyvitiaPostId, from, page);
          // Refresh the stored counters from the meta API.
          Meta meta = CommentService.fetchMeta(env, accessToken, post.event.cyvitiaEventId, post.cyvitiaPostId);
          // Counts are refreshed even when the fetch returns no new comments.
          CommentService.updatePostCounts(post.cyvitiaPostId, meta);
          if(postComments.size()>0) {
            // saveComments stores the fetched comments and adds their rows to this set, so the
            // result comes back sorted oldest first.
            TreeSet<ListItem> result = new TreeSet<ListItem>(CREATED_ORDER);
            CommentService.saveComments(env, post, postComments, result);
            // The fetched list is no longer needed once its rows are in the result set.
            postComments.clear();

            return result;
          }
          return Collections.emptyList();
        }

      } else if(DBNews.class == clazz) {
        // Unlike posts, a news item missing locally is not fetched; the load returns an empty list
        // and leaves target null.
        DBNews news = DBNews.loadByCyvitiaId(cyvitiaId);
        if(news==null) {
          return Collections.emptyList();
        }
        target = news;

        // Mirrors the post branch, reading the newest cached time and count from news comments.
        if(CyvitiaService.isCyvitiaId(cyvitiaId)) {
          Date from;
          int page;
          switch(request) {
            case FromBottom:
              // Fetch the comments newer than the latest cached one.
              Long latest= AppUtils.queryLong(new Select("max(created)").from(DBNewsComment.class).where("news=?", news.getId()));
              if(latest!=null) {
                from = new Date(latest.longValue());
                page = -1;
              } else {
                from=new Date();
                page = 0;
              }
              break;
            default:
              // Page through the comments from the latest cached one.
              latest=AppUtils.queryLong(new Select("max(created)").from(DBNewsComment.class).where("news=?", news.getId()));
              if(latest!=null) {
                from = new Date(latest.longValue());
                int cachedCommentsCount = new Select().from(DBNewsComment.class).where("news=?", news.getId()).count();
                page = cachedCommentsCount / pageSize;
              } else {
                from=new Date();
                page=0;
              }
              break;
          }
          // when using page < 0, the param is not sent to the server
          List<NewsComment> postComments = NewsApi.fetchComments(env, accessToken, news.cyvitiaNewsId, from, page);
          // Refresh the stored counters from the meta API.
          Meta meta = NewsApi.fetchMeta(env, accessToken, news.cyvitiaNewsId);
          NewsApi.updateCounts(news.cyvitiaNewsId, meta);
          // The same meta reply is also passed to CommentService.updatePostCounts, keyed by the
          // news item's id.
          CommentService.updatePostCounts(news.cyvitiaNewsId, meta);
          if(postComments.size()>0) {
            TreeSet<ListItem> result = new TreeSet<ListItem>(CREATED_ORDER);
            NewsApi.storeComments(env, news, postComments, result);
            postComments.clear();

            return result;
          }
          return Collections.emptyList();
        }

      } else {
        // Any class other than DBPost or DBNews, or a missing "post_class" argument, is rejected
        // after the token and connection checks.
        throw new IllegalArgumentException("Unsupported class to load latest comments data");
      }

      // Reached for a DBPost whose id isn't accepted by isCyvitiaId; target is still set.
      return Collections.emptyList();
    }
  }
}
