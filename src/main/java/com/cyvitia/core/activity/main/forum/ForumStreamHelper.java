/*
 * Builds the item list of one forum topic's page, keyed by the "topic_id" argument, in two ways.
 * The database loader reads the stored topic, its first post and every post linked to the topic by
 * a stream row, oldest first. The remote loader stores the topic when it is absent, fetches one
 * page of replies, saves new posts and stream rows, and returns only the items that page added. In
 * both, a topic item (type 24), a replies header (type 18) and one type-25 item per reply make up
 * the list, the first two only when the list is built from the top.
 */
package com.cyvitia.core.activity.main.forum;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.api.TopicApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumPostStream;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.jsonmodel.ForumPost;
import com.cyvitia.core.datatype.jsonmodel.ForumTopic;
import com.cyvitia.core.datatype.jsonmodel.ForumTopicPosts;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * The two loaders of a forum topic's page: DBLoaderForumTopicPosts builds it from the local
 * database, RemoteLoaderForumTopicPosts fetches a page of replies from the server and stores them.
 */
public final class ForumStreamHelper {

    /**
     * Builds the page from stored rows alone; an unknown topic or a topic whose first post is not
     * stored gives an empty list.
     */
    public static class DBLoaderForumTopicPosts extends ApiLoader {
        public static Bundle createArguments(final String topicId) {
            final Bundle args = new Bundle();
            args.putString("topic_id", topicId);
            return args;
        }

        public DBLoaderForumTopicPosts(final Context context, final Bundle args) {
            super(context, args);
        }

        @Override
        protected final Object load() {
            List<ListItem> result = null;
            final String cyvitiaTopicId = args.getString("topic_id");
            final DBForumTopic topic = DBForumTopic.loadByCyvitiaId(cyvitiaTopicId);
            if (null == topic) {
                result = Collections.emptyList();
            } else {
                final DBForumPost topicPost = DBForumPost.loadByCyvitiaId(topic.firstPostId);
                if (null == topicPost) {
                    result = Collections.emptyList();
                } else {
                    // Stream rows of every post type are joined here, not only standard ones, and
                    // posts come back in ascending order of their posted time.
                    final List<DBForumPost> posts = new Select().from(DBForumPost.class).innerJoin(DBForumPostStream.class).on("ForumPostStream.forumPost=ForumPost._id").where("ForumPostStream.forumTopic=?", topic.getId()).orderBy("posted asc").execute();
                    // The capacity leaves room for the topic item and the header on top of the
                    // replies.
                    result = new ArrayList<ListItem>(posts.size() + 2);
                    result.add(new ListItem(24, topic, topicPost));
                    // With no replies the list holds just the topic item, without a header.
                    if (posts.size() > 0) {
                        result.add(new ListItem(18, Integer.valueOf(StringResources.replies)));
                        for (DBForumPost post : posts) {
                            result.add(new ListItem(25, post));
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Fetches one page of a topic's replies and returns the items it newly linked; the request
     * direction in the arguments decides whether the stored replies are replaced or a further page
     * is appended.
     */
    public static class RemoteLoaderForumTopicPosts extends ApiLoader {
    	public static Bundle createArguments(final String topicId) {
            final Bundle args = new Bundle();
            args.putString("topic_id", topicId);
            return args;
        }
	
    	public RemoteLoaderForumTopicPosts(final Context context, final Bundle args) {
    		super(context, args);
    	}

    	@Override
    	protected final Object load() {
            return loadPosts();
    	}
	
    	private Collection<ListItem> loadPosts() {
            final String cyvitiaTopicId = args.getString("topic_id");
            DBForumTopic topic = DBForumTopic.loadByCyvitiaId(cyvitiaTopicId);
        
            Collection<ListItem> result = null;
            final Environment environment = Application.getEnvironment();
            final String userToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            if (null == topic) {
                // A topic not stored yet must first be fetched, which needs an environment, a
                // token and the id; if any is missing the load fails with an exception instead of
                // returning an empty list.
                if (null == environment || TextUtils.isEmpty(userToken) || TextUtils.isEmpty(cyvitiaTopicId)) {
                    throw new IllegalArgumentException("Environment, token or forum topic values are invalid");
                }
            
                final Uri uri = environment.buildUrl("forum/{topicid}?token={token}");
                final JsonObject jsonResponse = environment.restTemplate.getForObject(uri.toString(), JsonObject.class, cyvitiaTopicId, userToken);
                // A reply without a "topic" object counts as an invalid server reply.
                if (!jsonResponse.has("topic")) {
                    throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, SERVER_ERROR.INVALID_SERVER_REPLY);
                }
            
            
                final ForumTopic jsonTopic = environment.gson.fromJson(jsonResponse.getAsJsonObject("topic"), ForumTopic.class);
                final Uri mediaUri = environment.config.getUrls().getMedia();
            
                // Saving the topic gives it the row id that the stream queries and new rows below
                // refer to.
                topic = new DBForumTopic();
                topic.cyvitiaTopicId = jsonTopic.topicId;
                DataTypeUtils.populateFromJsonForumTopic(topic, jsonTopic, mediaUri);
                try {
                    ActiveAndroid.beginTransaction();
                    topic.Save();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        
        
            // An id that is not a Cyvitia id yields no replies, though a topic fetched above stays
            // stored.
            if (!CyvitiaService.isCyvitiaId(cyvitiaTopicId)) {
                result = Collections.emptyList();
            } else {
                // The direction argument must be set: a switch on a null enum throws a
                // NullPointerException.
                final REQUEST_DIRECTION direction = (REQUEST_DIRECTION)args.getSerializable("arg_request_direction");
                boolean clearExisting = false;
                final Date maxAddDate = new Date();
                int pageIndex = 0;
                // A refresh from the top or of everything starts again at page 0 and replaces the
                // stored standard stream rows; any other direction asks for the page after those
                // already stored.
                switch (direction) {
                    case RequestFromTop:
                    case RequestAll: {
                        clearExisting = true;
                        pageIndex = 0;
                        break;
                    }
                    
                    default: {
                        // Derive the index of the next page from the number of posts already stored locally
                        final int count = new Select().from(DBForumPostStream.class).where("forumTopic=?", topic.getId()).and("postType=?", DBForumPostStream.TYPE.standard.name()).count();
                        // Integer division by 25 of the stored count plus one: 0 stored gives page
                        // 0, 24 gives (24+1)/25 = 1, 49 gives 2.
                        pageIndex = (count + 1) / 25;
                        break;
                    }
                }
            
                final ForumTopicPosts posts = TopicApi.fetchPosts(environment, userToken, cyvitiaTopicId, maxAddDate, pageIndex);
                DBForumPost topicDbPost = null;
                final Uri mediaUri = environment.config.getUrls().getMedia();
                final Collection<ListItem> itemList = new LinkedList<ListItem>();
                // The topic's own post comes from the reply when the server sends one, reusing a
                // stored copy with the same id; otherwise the stored first post is used, which may
                // be null.
                if (null != posts.forumPost) {
                    topicDbPost = DBForumPost.loadByCyvitiaId(posts.forumPost.postId);
                    if (null == topicDbPost) {
                        topicDbPost = new DBForumPost();
                        topicDbPost.cyvitiaPostId = posts.forumPost.postId;
                        topicDbPost.topic = topic;
                        DataTypeUtils.populateFromJsonForumPost(topicDbPost, posts.forumPost, mediaUri);
                        topicDbPost.Save();
                    }
                } else {
                    topicDbPost = DBForumPost.loadByCyvitiaId(topic.firstPostId);
                }
            
                try {
                    ActiveAndroid.beginTransaction();
                    if (null != topicDbPost && null == topicDbPost.getId()) {
                        topicDbPost.Save();
                    }
                
                
                    // Only standard stream rows are deleted, so rows of other post types and the
                    // posts themselves stay, and replies sent again are found by loadByCyvitiaId
                    // and relinked below.
                    if (clearExisting) {
                        final From deleteQuery = new Delete().from(DBForumPostStream.class).
                                where("ForumPostStream.forumTopic=?", topic.getId()).
                                and("ForumPostStream.postType=?", DBForumPostStream.TYPE.standard.name());
                        deleteQuery.execute();
                        if (null != topicDbPost) {
                            // The topic item heads the result only on a rebuild, so a later page
                            // appends replies alone.
                            itemList.add(new ListItem(24, topic, topicDbPost));
                        }
                    }
            
                    if (posts.forumReplies.length > 0) {
                        // The header likewise belongs to a rebuild only, and only when the page
                        // has replies.
                        if (clearExisting) {
                            itemList.add(new ListItem(18, Integer.valueOf(StringResources.replies)));
                        }
                    
                        int txCount = 0;
                        for (final ForumPost reply : posts.forumReplies) {
                            // A stored post gets a new stream row and a list item only when it is
                            // not yet linked to this topic, so a reply already listed is not added
                            // twice when pages overlap.
                            DBForumPost dbReply = DBForumPost.loadByCyvitiaId(reply.postId);
                            DBForumPostStream topicPost = null;
                            if (null == dbReply) {
                                dbReply = new DBForumPost();
                                dbReply.cyvitiaPostId = reply.postId;
                                dbReply.topic = topic;
                                DataTypeUtils.populateFromJsonForumPost(dbReply, reply, mediaUri);
                                dbReply.Save();
                            } else {
                                topicPost = new Select().from(DBForumPostStream.class).where("forumTopic=?", topic.getId()).and("forumPost=?", dbReply.getId()).executeSingle();
                            }
                            // A null here means either a new post or a stored post not yet linked
                            // to this topic; both cases create the link.
                            if (null == topicPost) {
                                topicPost = new DBForumPostStream();
                                topicPost.forumTopic = topic;
                                topicPost.forumPost = dbReply;
                                topicPost.postType = DBForumPostStream.TYPE.standard;
                                topicPost.Save();
                                itemList.add(new ListItem(25,  dbReply));
                            }
                            txCount = AppUtils.throttleTransaction(txCount);
                        }
                    }
                    // Success is marked only after every row is written, so an exception rolls
                    // back the deletion and the new rows together.
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // The result holds only what this page added; an empty page on a rebuild still
                // yields the topic item alone when the topic's post is known.
                result = itemList;
            }
            return result;
    	}
    }
}
