package com.cyvitia.core.activity.main.comment;

import android.content.Context;
import android.os.Bundle;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBNewsComment;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBPostComment;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds the comment stream for a post or news item from the local DB only, without network calls.
 */
class CommentStreamHelper$DBCommentsLoader extends ApiLoader {
  /**
   * Holds the loaded post or news row. It is reset on every load and stays null when the item
   * isn't cached.
   */
  public Model target = null;

  @SuppressWarnings("unchecked")
  @Override
  protected final Object load() {
    // "post_class" selects the branch: only DBPost and DBNews are handled, and any other class
    // throws.
    final Class<Model> clazz = (Class<Model>) args.getSerializable("post_class");
    target=null;

    final String cyvitiaId = args.getString("event_id");

    if(DBPost.class == clazz) {
      DBPost post = DBPost.loadByCyvitiaId(cyvitiaId);
      if(post==null) {
        // If the post isn't cached, the result is an empty list with no content or header rows.
        return Collections.emptyList();
      }
      target=post;

      List<DBPostComment> savedComments = new Select().from(DBPostComment.class).where("post = ?", post.getId()).orderBy("created asc").execute();

      // Checked after the DB query, so a result that nobody will receive is dropped by throwing.
      if(isAbandoned() || isReset()) {
        throw new IllegalStateException("Looks like the loaded data is not needed anymore");
      }

      // Row order is the content row, then an optional "load older" row, then the caption, then
      // comments oldest first.
      LinkedList<ListItem> items = new LinkedList<ListItem>();
      // Photo posts get the image row type; every other post type gets the text row.
      int contentdt = DBPost.TYPE.photo.equals(post.type) ? FragmentCommentsStreamList$DATA_TYPE.ImagePost.ordinal() : FragmentCommentsStreamList$DATA_TYPE.TextPost.ordinal();
      items.add(new ListItem(contentdt, post));

      if(savedComments.size()>0) {
        // The "load older" row appears only when the counted comments exceed the cached ones, e.g.
        // 40 counted with 15 cached.
        if(post.numComments > savedComments.size()) {
          items.add(new ListItem(FragmentCommentsStreamList$DATA_TYPE.LoadOlderComments.ordinal(), Integer.valueOf(StringResources.load_older_comments)));
        }
        // If there are 0 comments, then there's no need for Comment Caption
        items.add(new ListItem(FragmentCommentsStreamList$DATA_TYPE.CommentCaption.ordinal(), Integer.valueOf(StringResources.comments)));
        for(DBPostComment comment : savedComments) {
          items.add(new ListItem(FragmentCommentsStreamList$DATA_TYPE.CommentEntry.ordinal(), comment));
        }
      }
      return items;
    } else if(DBNews.class == clazz) {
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
      items.add(new ListItem(FragmentCommentsStreamList$DATA_TYPE.NewsPost.ordinal(), news));

      if(savedComments.size()>0) {
        // Same rule as for posts: the server count must exceed the number of cached comments.
        if(news.numComments > savedComments.size()) {
          items.add(new ListItem(FragmentCommentsStreamList$DATA_TYPE.LoadOlderComments.ordinal(), Integer.valueOf(StringResources.load_older_comments)));
        }
        items.add(new ListItem(FragmentCommentsStreamList$DATA_TYPE.CommentCaption.ordinal(), Integer.valueOf(StringResources.comments)));
        for(DBNewsComment comment : savedComments) {
          items.add(new ListItem(FragmentCommentsStreamList$DATA_TYPE.CommentEntry.ordinal(), comment));
        }
      }
      return items;
    }

    throw new IllegalArgumentException("Unsupported class to load local DB data");
  }

  public CommentStreamHelper$DBCommentsLoader(Context context, Bundle args) {
    super(context, args);
  }

  /**
   * load() reads the item id from "event_id" and the model class from "post_class".
   */
  public static Bundle newArguments(String localEventId, String cyvitiaId, Class<? extends Model> clazz) {
    Bundle args = new Bundle();
    args.putString("event_id", localEventId);
    args.putString("event_id", cyvitiaId);
    args.putSerializable("post_class", clazz);
    return args;
  }
}
