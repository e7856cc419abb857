/*
 * Builds forum topic lists for the UI as ListItem collections, either from the local database
 * through ActiveAndroid or by fetching a page from the server through TopicApi. The remote loader
 * sorts each fetched page newest first. Inside one transaction it saves or updates each topic and
 * links it into a stream table: DBForumTopicStream for the plain list, DBForumTopicSearchedStream
 * for term or category results. A from-top or all request clears that stream first, while other
 * directions append and work out the page number from how many rows are already stored. The
 * database loader, and the plain-list fallback, rebuild the whole list through buildTopicItems,
 * which uses buildSearchClause to pick the matching searched rows.
 */
package com.cyvitia.core.activity.main.forum;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.api.TopicApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBForumCategory;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBForumTopicSearchedStream;
import com.cyvitia.core.datatype.dbmodel.DBForumTopicStream;
import com.cyvitia.core.datatype.jsonmodel.ForumTopic;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import org.springframework.http.HttpStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class ForumLoaders {

	/**
	 * Descending by lastPosted, so fetched topics are listed newest first, as the database lists them.
	 */
	static Comparator<ForumTopic> topicComparator = new Comparator<ForumTopic>() {
		@Override
		public int compare(final ForumTopic f1, final ForumTopic f2) {
			return f2.lastPosted.compareTo(f1.lastPosted);
		}
	};

	/**
	 * Builds a WHERE fragment that always ends with a searchTerm condition, with an optional
	 * category test joined in front by " and ". For example, term "knee" with a category gives
	 * "ForumTopic.category=<local row id> and searchTerm='knee'". A category with no term gives
	 * "... and searchTerm IS NULL".
	 */
	static String buildSearchClause(final String term, final String categoryId) {
		final StringBuilder where = new StringBuilder(256);
		if(!TextUtils.isEmpty(categoryId)) {
			where.append("ForumTopic.category=" + DBForumCategory.loadByCyvitiaId(categoryId).getId());
			where.append(" and ");
		}
		if(!TextUtils.isEmpty(term)) {
			where.append("searchTerm=" + DatabaseUtils.sqlEscapeString(term));
		}
		else {
			where.append("searchTerm IS NULL");
		}
		return where.toString();
	}

	/**
	 * Queries the database using Active Android API to load forum topics
	 */
	public static class DBLoaderSearchableForumTopics extends ApiLoader {

		/**
		 * Writes the three keys that load() reads, and creates a Bundle when null is passed. It
		 * returns the bundle it filled.
		 */
		static Bundle putSearchArgs(Bundle out, final String term, final String categoryId, boolean hideNote) {
			if(out == null) {
				out = new Bundle();
			}
			out.putString("term", term);
			out.putString("category_id", categoryId);
			out.putBoolean("hide_note", hideNote);

			return out;
		}

		public DBLoaderSearchableForumTopics(Context context, Bundle args) {
			super(context, args);
		}

		@Override
		protected final Object load() {

			// Reads only rows already stored, so this never touches the network. It returns an
			// empty list when nothing matches.
			return buildTopicItems(args.getString("category_id"), args.getString("term"), args.getBoolean("hide_note", false));
		}
	}

	/**
	 * Loads forum topics from the server, optionally filtered by search term and category,
	 * and stores them in the database
	 */
	public static class RemoteLoaderSearchableForumTopics extends ApiLoader {

		/**
		 * Same keys as the database loader, so one Bundle can drive both loaders.
		 */
		static Bundle putSearchArgs(Bundle out, final String term, final String categoryId, boolean hideNote) {
			if(out == null) {
				out = new Bundle();
			}
			out.putString("term", term);
			out.putString("category_id", categoryId);
			out.putBoolean("hide_note", hideNote);

			return out;
		}


		public RemoteLoaderSearchableForumTopics(Context context, Bundle args) {
			super(context, args);
			// The page size is fixed at 25 and replaces any value the caller passed. It is also
			// the divisor that turns a stored row count into a page index.
			this.args.putInt("arg_request_page_size", 25);
		}

		@Override
		protected final Object load() {
			Collection<ListItem> out;

			FragmentPaginatedSwipeListBase.REQUEST_DIRECTION requestDirection = (FragmentPaginatedSwipeListBase.REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
			String term = args.getString("term");
			String categoryId = args.getString("category_id");
			boolean hideNote = args.getBoolean("hide_note", false);
			int amount = args.getInt("arg_request_page_size");

			// A null result from loadTopicsPage means a from-top or all fetch saved rows without
			// building items, so the full list is rebuilt from the database, header items
			// included.
			if(TextUtils.isEmpty(term) && TextUtils.isEmpty(categoryId)) {
				out = loadTopicsPage(requestDirection, amount);
				if(out == null) {
					out = buildTopicItems(categoryId, term, hideNote);
				}
			}
			else {
				out = loadSearchTopicsPage(requestDirection, hideNote, amount, term, categoryId);
			}

			return out;
		}

		private static Collection<ListItem> loadTopicsPage(final FragmentPaginatedSwipeListBase.REQUEST_DIRECTION requestDirection, final int amount) {
			
			List<ForumTopic> topics;
			Collection<ListItem> out = null;

			// Now as the date and page 0 ask the server for the newest page. Only append requests
			// change these.
			Date minDate = new Date();
			int page = 0;
			boolean notFromTop = false;

			switch (requestDirection) {
				case RequestAll:
				case RequestFromTop:
					break;
				default:
				{
					// continue after the newest topic already stored
					Long maxTime = AppUtils.queryLong(new Select("max(created)")
					.from(DBForumTopic.class)
					.innerJoin(DBForumTopicStream.class).on("ForumTopicStream.forumTopic=ForumTopic._id")
					.where("ForumTopicStream.topicType=?", DBForumTopicStream.TYPE.standard.name()));
					if(maxTime != null) {
						minDate = new Date(maxTime);
						int topicsLoadedInDB = new Select().from(DBForumTopicStream.class)
						.where("ForumTopicStream.topicType=?", DBForumTopicStream.TYPE.standard.name())
						.count();
						// Integer division gives the next page. For example, 60 stored rows with
						// an amount of 25 gives page 2.
						page = topicsLoadedInDB / amount;
					}
					notFromTop = true;
				}
			}

			final Environment env = Application.getEnvironment();
			topics = TopicApi.fetchTopics(env, AppPreferences.getString(PrefKeys.ACCESS_TOKEN), minDate, page, null, null);

			// An empty response returns an empty list rather than null, so load() does not rebuild
			// from the database in that case.
			if(topics.size() > 0) {

				Collections.sort(topics, topicComparator);

				// Only append requests collect items here. A from-top request leaves out as null
				// and relies on the rebuild in load().
				if(notFromTop) {
					out = new LinkedList<ListItem>();
				}

				int counter = 0;
				try {
					ActiveAndroid.beginTransaction();
					// The delete runs inside the transaction, so a failure before
					// setTransactionSuccessful rolls it back and the old list stays.
					if(!notFromTop) {
						new Delete().from(DBForumTopicStream.class)
						.where("ForumTopicStream.topicType=?", DBForumTopicStream.TYPE.standard.name())
						.execute();
					}
					final Uri mediaUrl = env.config.getUrls().getMedia();
					for(ForumTopic t : topics) {
						DBForumTopicStream existingTopic = null;
						// Topic rows are shared by both streams. An existing row is updated in
						// place through TopicLoader.updateTopic instead of being duplicated.
						DBForumTopic dbTopic = DBForumTopic.loadByCyvitiaId(t.topicId);
						if(dbTopic == null) {
							dbTopic = new DBForumTopic();
							dbTopic.cyvitiaTopicId = t.topicId;
							DataTypeUtils.populateFromJsonForumTopic(dbTopic, t, mediaUrl);
							dbTopic.Save();
						}
						else {
							TopicLoader.updateTopic(dbTopic, t);
							if(notFromTop) {
								// When appending, a topic that already has a stream row is already
								// listed, so it gets no second row and no second item.
								existingTopic = new Select().from(DBForumTopicStream.class)
								.where("forumTopic=?", dbTopic.getId())
								.executeSingle();
							}
						}
						if(existingTopic == null) {
							DBForumTopicStream stream = new DBForumTopicStream();
							stream.forumTopic = dbTopic;
							stream.topicType = DBForumTopicStream.TYPE.standard;
							stream.Save();
							if(out != null) {
								out.add(new ListItem(23, dbTopic));
							}
						}
						counter = AppUtils.throttleTransaction(counter);
					}
					ActiveAndroid.setTransactionSuccessful();
				}
			    finally {
			    	// The fetched list is cleared and the transaction is ended even when saving
			    	// throws.
			    	topics.clear();
			        ActiveAndroid.endTransaction();
			    }

			} else {
				out = Collections.emptyList();
			}
			return out;
		}

		/**
		 * Mirrors loadTopicsPage, but it always builds its own item list. On a from-top request it
		 * puts the header items in front of the topics.
		 */
		private static Collection<ListItem> loadSearchTopicsPage(final FragmentPaginatedSwipeListBase.REQUEST_DIRECTION requestDirection, final boolean hideNote, final int amount, final String term, final String categoryId) {
			List<ForumTopic> topics;
			Collection<ListItem> out = null;

			Date minDate = new Date();
			int page = 0;
			boolean notFromTop = false;

			switch (requestDirection) {
				case RequestAll:
				case RequestFromTop:
					break;
				default:
				{
					// The same clause restricts both the max(created) query and the row count, so
					// the page number only counts this search's rows.
					String searchClause = buildSearchClause(term, categoryId);
					// continue after the newest topic already stored for this search
					Long maxTime = AppUtils.queryLong(new Select("max(created)")
					.from(DBForumTopic.class)
					.innerJoin(DBForumTopicSearchedStream.class).on("ForumTopicSearchedStream.forumTopic=ForumTopic._id")
					.where(searchClause));
					if(maxTime != null) {
						minDate = new Date(maxTime);

						// The clause names ForumTopic.category, so the topics are joined in.
						int topicsLoadedInDb = new Select()
						.from(DBForumTopicSearchedStream.class)
						.innerJoin(DBForumTopic.class).on("ForumTopicSearchedStream.forumTopic=ForumTopic._id")
						.where(searchClause)
						.count();
						page = topicsLoadedInDb / amount;
					}
					notFromTop = true;
				}
			}

			final Environment env = Application.getEnvironment();
			topics = TopicApi.fetchTopics(env, AppPreferences.getString(PrefKeys.ACCESS_TOKEN), minDate, page, term, categoryId);

			if(topics.size() > 0){

				Collections.sort(topics, topicComparator);

				out = new LinkedList<ListItem>();

				int counter = 0;
				try {
					ActiveAndroid.beginTransaction();
					if(!notFromTop) {
						// Every searched row is deleted whatever its term, so only one search
						// result set is kept at a time.
						new Delete().from(DBForumTopicSearchedStream.class).execute();
					}

					final Uri mediaUrl = env.config.getUrls().getMedia();

					// Header items are added only on a first-page request, so appended pages
					// contain topics only.
					if(!notFromTop) {
						if(!hideNote) {
							out.add(new ListItem(22, Integer.valueOf(StringResources.forums_get_involved)));
						}

						out.add(new ListItem(18, Integer.valueOf(StringResources.latest_topics)));
					}
					for(ForumTopic t : topics) {
						DBForumTopicSearchedStream existingTopic = null;
						DBForumTopic dbTopic = DBForumTopic.loadByCyvitiaId(t.topicId);
						if(dbTopic == null) {
							dbTopic = new DBForumTopic();
							dbTopic.cyvitiaTopicId = t.topicId;
							DataTypeUtils.populateFromJsonForumTopic(dbTopic, t, mediaUrl);
							dbTopic.Save();

						}
						else {
							TopicLoader.updateTopic(dbTopic, t);
							if(notFromTop) {
								existingTopic = new Select().from(DBForumTopicSearchedStream.class).where("forumTopic=?", dbTopic.getId()).executeSingle();
							}
						}
						if(existingTopic == null) {
							DBForumTopicSearchedStream stream = new DBForumTopicSearchedStream();
							stream.forumTopic = dbTopic;
							// Storing the term lets buildSearchClause match these rows later. The
							// category filter works through the ForumTopic join instead.
							stream.searchTerm = term;
							stream.Save();
							out.add(new ListItem(23, dbTopic));

						}
						counter = AppUtils.throttleTransaction(counter);
					}
					ActiveAndroid.setTransactionSuccessful();

				}
			    finally {
			    	topics.clear();
			        ActiveAndroid.endTransaction();
			    }


			} else {
				out = Collections.emptyList();
			}
			return out;
		}
	}

	public static class RemoteForumCategoriesLoader extends ApiLoader {

		public RemoteForumCategoriesLoader(Context context, Bundle args) {
			super(context, args);
		}

		@Override
		protected final Object load() {
			final Environment env = Application.getEnvironment();
			final AppPreferences prefs = Application.getPreferences();

			final String accessToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);

			// A missing or empty token raises an unauthorized server exception before any request
			// is made.
			if(TextUtils.isEmpty(accessToken)) {
				throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
			}

			List<DBForumCategory> categories = TopicLoader.loadCategories(env, accessToken);
			if(categories.size() > 0) {
				// The flag is set and committed only when at least one category came back.
				prefs.setFlag("support_forum_categories");
				prefs.commit();
			}
			return categories;
		}
	}

	/**
	 * Chooses the stream table by whether any filter is set, then orders the topics by lastPosted,
	 * newest first. When there are rows, it adds an optional note item and a header item before
	 * the topics. When there are none, it returns an empty list with no headers.
	 */
	static Collection<ListItem> buildTopicItems(String categoryId, String term, boolean hideNote) {
		Collection<ListItem> items = null;

		List<DBForumTopic> topics;

		if(TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(term)) {
			topics = new Select()
				.from(DBForumTopic.class)
				.innerJoin(DBForumTopicStream.class).on("ForumTopicStream.forumTopic=ForumTopic._id")
				.orderBy("lastPosted desc")
				.execute();
		}
		else {
			String where = buildSearchClause(term, categoryId);
			topics = new Select()
				.from(DBForumTopic.class)
				.innerJoin(DBForumTopicSearchedStream.class).on("ForumTopicSearchedStream.forumTopic=ForumTopic._id")
				.where(where)
				.orderBy("lastPosted desc")
				.execute();
		}

		if(topics.size() > 0) {

			items = new ArrayList<ListItem>(topics.size());

			// hideNote leaves out only the note item. The latest-topics header is always added
			// when there are topics.
			if(!hideNote) {
				items.add(new ListItem(22, Integer.valueOf(StringResources.forums_get_involved)));
			}

			items.add(new ListItem(18, Integer.valueOf(StringResources.latest_topics)));

			for(DBForumTopic t : topics) {
				items.add(new ListItem(23, t));
			}

		} else {
			items = Collections.emptyList();
		}
		return items;
	}

}
