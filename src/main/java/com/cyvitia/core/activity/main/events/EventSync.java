/*
 * Keeps the local database in step with the event API by upserting event, venue, user, category
 * and stream data that arrive as JSON. Rows that are new to a list are handed back as ListItem
 * objects. Batch writers wrap their loops in one ActiveAndroid transaction and call
 * AppUtils.throttleTransaction between rows, with endTransaction in finally so a thrown exception
 * leaves nothing committed. toDbEvent and resolveVenue build rows without saving the event or
 * venue, leaving Save to callers. The fetch methods feed API replies through these mappers, and
 * the status checks compare event dates with the current time.
 */
package com.cyvitia.core.activity.main.events;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.api.PostApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBBookmarkedEvent;
import com.cyvitia.core.datatype.dbmodel.DBCheckedInEvent;
import com.cyvitia.core.datatype.dbmodel.DBCommentaryPost;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBEventCategory;
import com.cyvitia.core.datatype.dbmodel.DBEventStreamBase;
import com.cyvitia.core.datatype.dbmodel.DBLeague;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DBVenue;
import com.cyvitia.core.datatype.dbmodel.DB_STREAM_ENTRY_TYPE;
import com.cyvitia.core.datatype.jsonmodel.Commentary;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.datatype.jsonmodel.EventCategory;
import com.cyvitia.core.datatype.jsonmodel.EventStreamEntry;
import com.cyvitia.core.datatype.jsonmodel.EventUser;
import com.cyvitia.core.datatype.jsonmodel.News;
import com.cyvitia.core.datatype.jsonmodel.Post;
import com.cyvitia.core.datatype.jsonmodel.TimedCommentary;
import com.cyvitia.core.datatype.jsonmodel.Venue;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Maps JSON models from the API into ActiveAndroid rows. Existing rows are looked up by their
 * cyvitia id and updated, so repeated syncs reuse the same rows instead of inserting duplicates.
 */
public class EventSync {

	private static final String LOG_TAG = EventSync.class.getName();

    /**
     * Sorts venues by name with case-sensitive String.compareTo; both names must be non-null or
     * compare throws NullPointerException.
     */
    public static Comparator<DBVenue> VENUE_NAME_COMPARATOR = new Comparator<DBVenue>() {
        @Override
        public int compare(final DBVenue first, final DBVenue second) {
            return first.name.compareTo(second.name);
        }
    };

    /**
     * Lower weight sorts first: weights 3 and 7 give 3 - 7 = -4, so weight 3 comes before weight
     * 7.
     */
    public static Comparator<DBEventCategory> CATEGORY_WEIGHT_COMPARATOR = new Comparator<DBEventCategory>() {
        @Override
        public int compare(final DBEventCategory first, final DBEventCategory second) {
            return first.weight - second.weight;
        }
    };

	/**
	 * Upserts each checked-in user, then makes sure a DBCheckedInEvent links that user to dbEvent.
	 * A user is appended to items as itemType when the link is new, or on refresh when it already
	 * exists. dbEvent must already have a row id, because the link lookup filters on it.
	 */
	public static void addCheckedInUsers(final DBEvent dbEvent, final Uri mediaUrl, final List<EventUser> users,
                                         final List<ListItem> items, final int itemType, final boolean isRefresh) {
		try {
			ActiveAndroid.beginTransaction();
			// Carried across iterations: each call to AppUtils.throttleTransaction receives the
			// previous value and returns the next.
			int elapsedTimeMillis = 0;
			for (EventUser jsonEventUser : users) {
				DBUser dbUser = DBUser.loadByCyvitiaId(jsonEventUser.userId);
				if (dbUser == null) {
					dbUser = new DBUser();
					dbUser.cyvitiaUserId = jsonEventUser.userId;
				}
				DataTypeUtils.populateFromJsonEventUser(mediaUrl, dbUser, jsonEventUser);
				// Saved before the link lookup so that a newly created user has the id the query
				// and the new link need.
				dbUser.Save();
				boolean add;
				DBCheckedInEvent checkedInEvent = new Select().from(DBCheckedInEvent.class)
                        .where("event = ?", dbEvent.getId())
                        .and("user = ?", dbUser.getId()).executeSingle();
				if (checkedInEvent == null) {
					checkedInEvent = new DBCheckedInEvent();
					checkedInEvent.user = dbUser;
					checkedInEvent.event = dbEvent;
					checkedInEvent.Save();
					add = true;
				} else {
					add = isRefresh;
				}
				if (add) {
					items.add(new ListItem(itemType, dbUser));
				}
				elapsedTimeMillis = AppUtils.throttleTransaction(elapsedTimeMillis);
			}
			// Reached only when every user was processed; otherwise endTransaction in finally
			// rolls the whole batch back.
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Same flow as addCheckedInUsers but with DBBookmarkedEvent links, and the link lookup runs
	 * before the user is saved.
	 */
	public static void addBookmarkUsers(final DBEvent dbEvent, final Uri mediaUrl, final List<EventUser> users,
                                        final List<ListItem> items, final int itemType, final boolean isRefresh) {
		try {
			ActiveAndroid.beginTransaction();
			int elapsedTimeMillis = 0;
			for (EventUser jsonEventUser : users) {
				DBUser dbUser = DBUser.loadByCyvitiaId(jsonEventUser.userId);
				boolean save = false;
				if (dbUser == null) {
					dbUser = new DBUser();
					dbUser.cyvitiaUserId = jsonEventUser.userId;
					save = true;
				}
				// A user created in this pass has no row yet, so no link can exist and the query
				// is skipped; existing users already have the id the query needs.
				DBBookmarkedEvent bookmarkedByUser = !save ? new Select().from(DBBookmarkedEvent.class)
                        .where("event = ?", dbEvent.getId())
                        .and("user = ?", dbUser.getId()).executeSingle() : null;
				DataTypeUtils.populateFromJsonEventUser(mediaUrl, dbUser, jsonEventUser);
				dbUser.Save();
				boolean add;
				if (bookmarkedByUser == null) {
					bookmarkedByUser = new DBBookmarkedEvent();
					bookmarkedByUser.user = dbUser;
					bookmarkedByUser.event = dbEvent;
					bookmarkedByUser.Save();
					add = true;
				} else {
					add = isRefresh;
				}
				if (add) {
					items.add(new ListItem(itemType, dbUser));
				}
				elapsedTimeMillis = AppUtils.throttleTransaction(elapsedTimeMillis);
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Finds the venue row for a JSON venue, preferring id and then venueId; for example, an empty
	 * id with venueId v1 loads by v1. With neither, a venue with the same address fields and name
	 * is reused. An id made by AppUtils.appendRandomHex from fake_venue_id is given when there is
	 * no match or the match has no id. Fields are then refreshed from the JSON, but the venue is
	 * not saved here.
	 */
	private static DBVenue resolveVenue(final Venue jsonVenue, final float[] eventCoords) {
		DataTypeUtils.trimJsonVenueFields(jsonVenue);
		String cyvitiaVenueId = TextUtils.isEmpty(jsonVenue.id) ? jsonVenue.venueId : jsonVenue.id;
		DBVenue venue = null;
		if (TextUtils.isEmpty(cyvitiaVenueId)) {
			venue = new Select().from(DBVenue.class).where("addr1=?", jsonVenue.addr1)
					.and("addr2=?", jsonVenue.addr2).and("city=?", jsonVenue.city).and("country=?", jsonVenue.country)
					.and("name=?", jsonVenue.name).and("postcode=?", jsonVenue.postcode)
					.executeSingle();
			if (venue == null) {
				cyvitiaVenueId = AppUtils.appendRandomHex("fake_venue_id");
			} else {
				if (TextUtils.isEmpty(venue.cyvitiaVenueId)) {
					venue.cyvitiaVenueId = AppUtils.appendRandomHex("fake_venue_id");
				}
			}
		} else {
			venue = DBVenue.loadByCyvitiaId(cyvitiaVenueId);
		}
		if (venue == null) {
			venue = new DBVenue();
			venue.cyvitiaVenueId = cyvitiaVenueId;
		}
		DataTypeUtils.updateFromJsonVenue(venue, jsonVenue, eventCoords);
		return venue;
	}

	/**
	 * Loads the event by its cyvitia id or creates one; the league is looked up or created only
	 * for a new event. Venue, match results and other fields are refreshed on every call. Neither
	 * the event nor a new league is saved here; bookmarkEvents, for one, saves the result.
	 */
	public static DBEvent toDbEvent(final Event jsonEvent, final Uri mediaUrl) {
		DBEvent dbEvent = DBEvent.loadByCyvitiaId(jsonEvent.eventId);
		if (dbEvent == null) {
			dbEvent = new DBEvent();
			dbEvent.cyvitiaEventId = jsonEvent.eventId;
			if (jsonEvent.league != null) {
				DBLeague league = DBLeague.loadByLeagueId(jsonEvent.league.id);
				if (league == null) {
					league = new DBLeague();
					league.leagueId = jsonEvent.league.id;
					league.name = jsonEvent.league.name;
				}
				dbEvent.league = league;
			}
		}
		if (jsonEvent.venue != null) {
			final DBVenue venue = resolveVenue(jsonEvent.venue, jsonEvent.loc);
			dbEvent.venue = venue;
		}
		if (Event.TYPE.team_on_team.equals(jsonEvent.eventType)) {
			// -1 is the fallback, so a resultId such as 42 maps both sides, while the fallback or
			// any negative value skips them and is logged instead.
			final long resultId = AppUtils.parseLongOrDefault(jsonEvent.resultId, -1L);
			if (resultId >= 0) {
				if (jsonEvent.home != null) {
					dbEvent.home = MatchResultMapper.toDbMatchResult(resultId, jsonEvent.home, dbEvent.home, mediaUrl);
				}
				if (jsonEvent.away != null) {
					dbEvent.away = MatchResultMapper.toDbMatchResult(resultId, jsonEvent.away, dbEvent.away, mediaUrl);
				}

			} else {
                Crashlytics.log(Log.ERROR, LOG_TAG, "Failed to parse extId " + jsonEvent.resultId + " for event " + jsonEvent.eventId);
            }
		}
		DataTypeUtils.populateFromJsonEvent(mediaUrl, dbEvent, jsonEvent);
		return dbEvent;
	}

	/**
	 * True only strictly between opens and ends; a missing event or date gives false. Unlike
	 * isLive, this uses opens rather than starts.
	 */
	public static boolean isOngoing(final DBEvent event) {
		boolean isOngoing = false;
		if (event != null && event.opens != null && event.ends != null) {
			final Date date = Calendar.getInstance().getTime();
			isOngoing = date.after(event.opens) && date.before(event.ends);
		}
		return isOngoing;
	}

	/**
	 * False when the event or its end date is missing; an end exactly equal to now does not count
	 * as ended.
	 */
	public static boolean hasEnded(final DBEvent event) {
		boolean hasEnded = false;
		if (event != null && event.ends != null) {
			final Date date = new Date();
			hasEnded = event.ends.before(date);
		}
		return hasEnded;
	}

	public static boolean hasNotStarted(final DBEvent event) {
		boolean hasNotStarted = false;
		if (event != null && event.opens != null) {
			final Date date = new Date();
			hasNotStarted = event.opens.after(date);
		}
		return hasNotStarted;
	}

	/**
	 * Uses starts and ends, both exclusive: an event from 10:00 to 12:00 is live at 11:00 but not
	 * at exactly 12:00.
	 */
	public static boolean isLive(final DBEvent event) {
		boolean isLive = false;
		if (event != null && event.starts != null && event.ends != null) {
			final Date date = new Date();
			isLive = event.ends.after(date) && event.starts.before(date);
		}
		return isLive;
	}

	/**
	 * Skips null and empty parts and separates the rest with a comma and space: ("Main St", "",
	 * null, "Leeds") gives "Main St, Leeds", and no usable parts give an empty string.
	 */
	public static String joinNonEmpty(final String... parts) {
		final StringBuilder builder = new StringBuilder(64);
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(part);
			}
		}
		return builder.toString();
	}

	/**
	 * Looks in entryClass's table for a stream row with this content row id, event and entry type,
	 * and otherwise builds one with the given creation date. A built row is not saved, so callers
	 * treat getId() == null as new. entryClass needs a no-argument constructor for newInstance,
	 * else the declared exceptions are thrown.
	 */
	@SuppressWarnings("unchecked")
	private static DBEventStreamBase findOrCreateStreamEntry(final Class<? extends DBEventStreamBase> entryClass,
			final DBEvent event, final Long postId, final DB_STREAM_ENTRY_TYPE entryType, final Date created)
					throws IllegalAccessException, InstantiationException {
		DBEventStreamBase streamEntry = (DBEventStreamBase) new Select().from(entryClass).where("tableId = ?", postId)
				.and("event = ?",event.getId()).and("entryType = ?", entryType).executeSingle();
		if (streamEntry == null) {
			streamEntry = entryClass.newInstance();
			streamEntry.created = created;
			streamEntry.entryType = entryType;
			streamEntry.tableId = postId;
			streamEntry.event = event;
		}
		return  streamEntry;
	}

	/**
	 * For each stream entry, stores the content row if its cyvitia id is unknown, then makes sure
	 * a streamClass row ties it to dbEvent. Null entries and unhandled types are skipped. When
	 * outputItems is not null, each entry with a new stream row is appended: 15 for commentary, 16
	 * for timed commentary, 10 for news, and for posts 12 when the post type is photo, else 11.
	 */
	public static void saveStreamEntries(final Environment environment, final DBEvent dbEvent,
                                          final List<EventStreamEntry> streamList,
                                          final Class<? extends DBEventStreamBase> streamClass,
                                          final List<ListItem> outputItems)
			throws IllegalAccessException, InstantiationException {
		try {
			int elapsedTimeMillis = 0;
			final Uri mediaUrl = environment.config.getUrls().getMedia();
			ActiveAndroid.beginTransaction();

			for (EventStreamEntry streamEntry : streamList) {
				if (streamEntry == null) {
					continue;
				}
				final DBEventStreamBase dbEntry;
				boolean isNewEntry = false;
				switch (streamEntry.stream_type) {
					case commentary: {
						final Commentary commentaryStreamEntry = (Commentary) streamEntry.contentEntry;
						DBCommentaryPost post = DBCommentaryPost.loadByCyvitiaId(commentaryStreamEntry.postId);
						if (post == null) {
							isNewEntry = true;
							post = new DBCommentaryPost();
							post.cyvitiaPostId = commentaryStreamEntry.postId;
							post.event = dbEvent;
							DataTypeUtils.populateFromJsonCommentary(post, commentaryStreamEntry);
							post.Save();
						}
						dbEntry = findOrCreateStreamEntry(streamClass, dbEvent, post.getId(),
                                DB_STREAM_ENTRY_TYPE.Commentary, post.created);
						// The id check must run before the save further down, which is where a new
						// stream row gets its id.
						if (outputItems != null && dbEntry.getId() == null) {
                            outputItems.add(new ListItem(15, post, null));
						}
						break;
					}
					case timed: {
						final TimedCommentary commentaryStreamEntry = (TimedCommentary) streamEntry.contentEntry;
						DBCommentaryPost post = DBCommentaryPost.loadByCyvitiaId(commentaryStreamEntry.postId);
						if (post == null) {
							isNewEntry = true;
							post = new DBCommentaryPost();
							post.cyvitiaPostId = commentaryStreamEntry.postId;
							post.event = dbEvent;
							DataTypeUtils.populateFromJsonToTimedCommentary(post, commentaryStreamEntry);
							post.Save();
						}
						dbEntry = findOrCreateStreamEntry(streamClass, dbEvent, post.getId(),
								DB_STREAM_ENTRY_TYPE.Timed_Commentary, post.created);
						if (outputItems != null && dbEntry.getId() == null) {
							outputItems.add(new ListItem(16, post, null));
						}
						break;
					}
					case news: {
						final News newsEntry = (News) streamEntry.contentEntry;
						DBNews news = DBNews.loadByCyvitiaId(newsEntry.newsId);
						if (news == null) {
							isNewEntry = true;
							news = new DBNews();
							news.cyvitiaNewsId = newsEntry.newsId;
							DataTypeUtils.populateFromJsonNews(mediaUrl, news, newsEntry);
							news.Save();
						}
						dbEntry = findOrCreateStreamEntry(streamClass, dbEvent, news.getId(),
								DB_STREAM_ENTRY_TYPE.News, news.pubDate);
						if (outputItems != null && dbEntry.getId() == null) {
							outputItems.add(new ListItem(10, news, null));
						}
						break;
					}
					case photo:
					case text: {
						final Post postEntry = (Post) streamEntry.contentEntry;
						DBPost post = DBPost.loadByCyvitiaId(postEntry.postId);
						if (post == null) {
							post = new DBPost();
							post.cyvitiaPostId = postEntry.postId;
							post.event = dbEvent;
							// An author is attached only when the post names one; the author is
							// upserted and saved before the post so the post can reference it.
							if (!TextUtils.isEmpty(postEntry.userId)) {
								DBUser user = DBUser.loadByCyvitiaId(postEntry.userId);
								if (user == null) {
									user = new DBUser();
									user.cyvitiaUserId = postEntry.userId;
								}
								DataTypeUtils.updateUserFromJsonPost(mediaUrl, user, postEntry);
								user.Save();
								post.user = user;
							}
							DataTypeUtils.updateFromJsonPost(mediaUrl, post, postEntry);
							post.Save();
						}
						dbEntry = findOrCreateStreamEntry(streamClass, dbEvent, post.getId(),
								DB_STREAM_ENTRY_TYPE.Post, post.created);
						if (outputItems != null && dbEntry.getId() == null) {
							outputItems.add(new ListItem(post.type == DBPost.TYPE.photo
									? 12
									: 11, post, null));
						}
						break;
					}
					default:
						dbEntry = null;
						break;
				}
				// Existing stream rows are not saved again; a new stream row also counts as a
				// write for throttling even when its content already existed.
				if (dbEntry != null && dbEntry.getId() == null) {
					isNewEntry = true;
					dbEntry.Save();
				}
				if (isNewEntry) {
					elapsedTimeMillis = AppUtils.throttleTransaction(elapsedTimeMillis);
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Picks the list item type from the end date and event type. An ended team_on_team event gets
	 * 2, an ended default_no_check_in event gets 37, and any other ended event gets 27. Events
	 * that have not ended get 1, 36 or 26 in the same order. An event with no end date counts as
	 * not ended.
	 */
	public static ListItem buildEventItem(final DBEvent event) {
		int listItemType;
		if (hasEnded(event)) {
			listItemType = event.eventType == Event.TYPE.team_on_team ? 2
					: event.eventType == Event.TYPE.default_no_check_in
							? 37 : 27;
		} else {
			listItemType = event.eventType == Event.TYPE.team_on_team ? 1
					: event.eventType == Event.TYPE.default_no_check_in
							? 36 : 26;
		}
		return new ListItem(listItemType, event);
	}

	/**
	 * Upserts categories by cyvitia id in one transaction; output, when not null, receives the
	 * saved rows in input order.
	 */
	private static void saveCategories(final Environment environment, final EventCategory[] category,
                                        final List<DBEventCategory> output) {
		final Uri mediaUrl = environment.config.getUrls().getMedia();
		try {
			ActiveAndroid.beginTransaction();
			for (EventCategory c : category) {
				DBEventCategory dbCategory = DBEventCategory.loadByCyvitiaId(c.catId);
				if (dbCategory == null) {
					dbCategory = new DBEventCategory();
					dbCategory.cyvitiaCategoryId = c.catId;
				}
				DataTypeUtils.populateFromJsonEventCategory(mediaUrl, c, dbCategory);
				dbCategory.Save();
				if (output != null) {
					output.add(dbCategory);
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Resolves and saves each venue without event coordinates; output must not be null.
	 */
	private static void saveVenues(final Venue[] venues, final List<DBVenue> output) {
		try {
			ActiveAndroid.beginTransaction();
			for (Venue jsonVenue : venues) {
				DBVenue venue = resolveVenue(jsonVenue, null);
				venue.Save();
				output.add(venue);
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Null when the API returns no categories or an empty array; otherwise the saved rows in API
	 * order.
	 */
	public static List<DBEventCategory> fetchCategories(final Environment environment, final String token) {
		final EventCategory[] categories = EventApi.getCategories(environment, token);
		List<DBEventCategory> list = null;
		if (categories != null && categories.length > 0) {
			list = new ArrayList<DBEventCategory>(categories.length);
			saveCategories(environment, categories, list);
		}
		return list;
	}

	/**
	 * With a last check at time T, a call syncs only once now exceeds T + 3,600,000 ms. Any
	 * exception is logged and swallowed. Because the check date is stored only at the end, a
	 * failed sync is retried on the next call.
	 */
	public static void refreshCategories(final Environment environment, final String token) {
		try {
			AppPreferences prefs = Application.getPreferences();
			long lastCheckDate = AppPreferences.getLong("event_categories_check_date", -1L);
			// sync at most once per hour
			boolean needSync = lastCheckDate == -1 || new Date().getTime() > (lastCheckDate + 3600000L);
			if (needSync) {
				final EventCategory[] categories = EventApi.getCategories(environment, token);
				if (categories != null && categories.length > 0) {
					saveCategories(environment, categories, null);
					prefs.setFlag("support_events_categories");
				} else {
					// An empty or null reply clears the support flag, yet the check date is still
					// stored, so the next try also waits an hour.
					prefs.remove("support_events_categories");
				}
				prefs.put("event_categories_check_date", new Date().getTime());
				prefs.commit();
			}
		} catch (Exception e) {
			ErrorLogger.log(LOG_TAG, "Failed to update the list of events categories", e);
		}
	}

	/**
	 * Both arguments are required; the token fills the {TOKEN} variable through RestTemplate's URI
	 * template expansion. A reply without a venues key raises a server error, and an empty array
	 * returns null. Otherwise the venues are saved and returned.
	 */
	public static List<DBVenue> fetchVenues(final Environment environment, final String token) {
		if (environment == null || TextUtils.isEmpty(token)) {
			throw new IllegalArgumentException("Environment or token values are invalid");
		}
		final Uri venuesUri = environment.buildUrl("venues?token={TOKEN}");
		JsonObject response = environment.restTemplate.getForObject(venuesUri.toString(), JsonObject.class, token);
		if (!response.has("venues")) {
			throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, SERVER_ERROR.INVALID_SERVER_REPLY);
		}
		Venue[] venues = environment.gson.fromJson(
				response.getAsJsonArray("venues"), Venue[].class);
		List<DBVenue> list = null;
		if (venues != null && venues.length > 0) {
			list = new ArrayList<DBVenue>(venues.length);
			saveVenues(venues, list);
		}
		return list;
	}

	/**
	 * Builds a DBPost for one post: the author comes from the database or ProfileSync, and the
	 * event from the database or from EventApi through toDbEvent. The returned post is new,
	 * unsaved and not looked up by cyvitia id; a post without a userId has no author.
	 */
	public static DBPost fetchPost(final Environment environment, final String token, final String eventId,
                                    final String postId) {
		Post post = PostApi.getPost(environment, token, eventId, postId);
		final Uri mediaUrl = environment.config.getUrls().getMedia();
		DBUser user = null;
		if (!TextUtils.isEmpty(post.userId)) {
			user = DBUser.loadByCyvitiaId(post.userId);
			if (user == null) {
				user = ProfileSync.fetchUserById(environment, token, post.userId);
			}
		}
		// Looked up after the author, whose fetch may already store the event as the author's
		// current event.
		DBEvent event = DBEvent.loadByCyvitiaId(post.eventId);
		if (event == null) {
			Event jsonEvent = EventApi.getEvent(environment, token, post.eventId);
			event = EventSync.toDbEvent(jsonEvent, mediaUrl);
		}
		final DBPost dbPost = new DBPost();
		dbPost.cyvitiaPostId = post.postId;
		dbPost.event = event;
		dbPost.user = user;
		DataTypeUtils.updateFromJsonPost(mediaUrl, dbPost, post);
		return dbPost;
	}
}
