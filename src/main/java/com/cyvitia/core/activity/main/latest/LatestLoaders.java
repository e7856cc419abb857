/*
 * Builds the latest stream's list items in two ways that produce the same order.
 * RemoteLoaderLatestStream fetches the stream as JSON using the stored access token.
 * populateStream then replaces every stored DBLatestStream row inside one database transaction,
 * saving each record and a weighted row pointing to it while building the items.
 * DBLoaderLatestStream rebuilds items from those rows, ordered by weight, through buildItems. Both
 * put event cells first, then the optional note of type 22, then content in stream order, and both
 * read "event_note" to leave the note out once it has been shown.
 */
package com.cyvitia.core.activity.main.latest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBCommentaryPost;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBLatestStream;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPoll;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DB_STREAM_ENTRY_TYPE;
import com.cyvitia.core.datatype.jsonmodel.Commentary;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.datatype.jsonmodel.LatestStream;
import com.cyvitia.core.datatype.jsonmodel.LatestStreamContentEntry;
import com.cyvitia.core.datatype.jsonmodel.News;
import com.cyvitia.core.datatype.jsonmodel.Poll;
import com.cyvitia.core.datatype.jsonmodel.Post;
import com.cyvitia.core.datatype.jsonmodel.TimedCommentary;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;
import com.cyvitia.core.util.NetUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpStatus;

public final class LatestLoaders {

    /**
     * Team-on-team events get cell type 1; every other event type gets 26.
     */
    static ListItem createEventItem(DBEvent entry) {
        return entry.eventType == Event.TYPE.team_on_team
               ? new ListItem(1, entry)
               : new ListItem(26, entry);
    }

    /**
     * Event cells are inserted at index 0 and everything else is appended, so when items starts
     * empty the result is event cells, then the note, then content. If any step throws,
     * setTransactionSuccessful is never reached and endTransaction rolls the transaction back,
     * including the delete of the old rows.
     */
    public static void populateStream(
        final Uri baseUri, LatestStream stream,
        List<ListItem> items, boolean hasShownEventNote
    ) {
        // weightDiffForEvents counts the weights given to saved events. It then becomes the offset
        // added to content weights, so content rows sort after events.
        int weightDiffForEvents = 0,
            weightDiffNoteForEvent = 0,
            weightDiffNonEvents = 0,
            weightDiffForNonEvent = 0;

        try {
            ActiveAndroid.beginTransaction();

            // Every stored stream row is removed before the new rows are written, so the table
            // holds only the latest response.
            new Delete().from(DBLatestStream.class).execute();

            // When both a single event and an events array are present, the single event is used.
            if ((stream.event != null) || ((stream.events != null) && (stream.events.length > 0))) {
                if (stream.event != null) {
                    final Event event = stream.event;
                    // The single event is saved with weight 0, so content weights are shifted by
                    // 1.
                    weightDiffForEvents = 1;

                    final DBEvent dbEvent = LatestStreamHelper.saveEventEntry(event, stream, baseUri, 0);
                    if (dbEvent != null) {
                        items.add(createEventItem(dbEvent));
                    }

                    weightDiffForNonEvent = AppUtils.throttleTransaction(weightDiffNoteForEvent);
                } else {
                    // Events are shown two per cell; an odd one out gets its own cell
                    int i = 0;
                    final Event[] events = stream.events;
                    final int eventCount = events.length;

                    // Trace with three events e0, e1, e2: e0 and e1 are saved with weights 0 and 1
                    // and inserted at index 0 as one type 7 cell. e2 then gets weight 2 and is
                    // inserted at index 0, so the list starts [e2], [e0, e1], and the offset ends
                    // at 3.
                    while (i < eventCount) {
                        if (i + 1 < eventCount) {
                            DBEvent dbEvent = LatestStreamHelper.saveEventEntry(events[i], stream, baseUri, weightDiffForEvents++);
                            final DBEvent dbEvent2 = LatestStreamHelper.saveEventEntry(events[i + 1], stream, baseUri, weightDiffForEvents++);

                            // If either event of a pair fails to save, neither gets a cell,
                            // although both weights have been used.
                            if ((dbEvent != null) && (dbEvent2 != null)) {
                                items.add(0, new ListItem(7, dbEvent, dbEvent2));
                            }

                            i += 2;
                        } else {
                            final DBEvent dbEvent = LatestStreamHelper.saveEventEntry(events[i], stream, baseUri, weightDiffForEvents++);
                            if (dbEvent != null) {
                                items.add(0, createEventItem(dbEvent));
                            }

                            ++i;
                        }

                        weightDiffForNonEvent = AppUtils.throttleTransaction(weightDiffForNonEvent);
                    }
                }

                // The note lands after the event cells because they were inserted at the front and
                // the note is appended.
                if (!hasShownEventNote) {
                    items.add(new ListItem(22, Integer.valueOf(StringResources.latest_stream_note)));
                }

                // Content entries are weighted after the saved events
                weightDiffNonEvents = weightDiffForEvents;
            }

            if (stream.contentList != null) {

                // For each entry, the record is loaded by its server id or created with that id,
                // filled from JSON and saved. Only then is its stream row written, because the row
                // refers to the record's database id, which exists only after Save. Example: with
                // an offset of 3, a content entry of weight 0 is stored with weight 3.
                for (LatestStreamContentEntry entry : stream.contentList) {
                    if (entry != null) {
                        Model dbModel = null;

                        switch (entry.stream_type) {
                            case news:
                                final News news = (News) entry.contentEntry;

                                DBNews dbNews = DBNews.loadByCyvitiaId(news.newsId);
                                if (dbNews == null) {
                                    dbNews = new DBNews();
                                    dbNews.cyvitiaNewsId = news.newsId;
                                }

                                DataTypeUtils.populateFromJsonNews(baseUri, dbNews, news);
                                dbNews.Save();
                                LatestStreamHelper.createStreamEntry(stream, DB_STREAM_ENTRY_TYPE.News, dbNews.getId(), entry.weight + weightDiffNonEvents).Save();
                                dbModel = dbNews;
                                break;
                            case poll:
                                Poll poll = (Poll) entry.contentEntry;
                                DBPoll dbPoll = DBPoll.loadByCyvitiaId(poll.pollId);

                                if (dbPoll == null) {
                                    dbPoll = new DBPoll();
                                    dbPoll.cyvitiaPollId = poll.pollId;
                                }

                                DataTypeUtils.populateFromJsonPoll(baseUri, dbPoll, poll);
                                dbPoll.Save();
                                LatestStreamHelper.createStreamEntry(stream, DB_STREAM_ENTRY_TYPE.PollQuestions, dbPoll.getId(), entry.weight + weightDiffNonEvents).Save();
                                dbModel = dbPoll;
                                break;
                            case commentary:
                                Commentary commentary = (Commentary) entry.contentEntry;
                                DBCommentaryPost dbCommentary = DBCommentaryPost.loadByCyvitiaId(commentary.postId);
                                if (dbCommentary == null) {
                                    dbCommentary = new DBCommentaryPost();
                                    dbCommentary.cyvitiaPostId = commentary.postId;

                                    // A new commentary is linked to its event. An event without a
                                    // database id is saved first so the link refers to a stored
                                    // row. Existing commentaries keep their current event.
                                    final DBEvent event = LatestStreamHelper.loadOrCreateEvent(commentary.eventId);
                                    if (event.getId() == null) {
                                        event.Save();
                                    }
                                    dbCommentary.event = event;
                                }

                                DataTypeUtils.populateFromJsonCommentary(dbCommentary, commentary);
                                dbCommentary.Save();
                                LatestStreamHelper.createStreamEntry(stream, DB_STREAM_ENTRY_TYPE.Commentary, dbCommentary.getId(), entry.weight + weightDiffNonEvents).Save();
                                dbModel = dbCommentary;
                                break;
                            case timed:
                                final TimedCommentary timedCommentary = (TimedCommentary) entry.contentEntry;
                                DBCommentaryPost dbTimedCommentary = DBCommentaryPost.loadByCyvitiaId(timedCommentary.postId);
                                if (dbTimedCommentary == null) {
                                    dbTimedCommentary = new DBCommentaryPost();
                                    dbTimedCommentary.cyvitiaPostId = timedCommentary.postId;

                                    final DBEvent event = LatestStreamHelper.loadOrCreateEvent(timedCommentary.eventId);
                                    if (event.getId() == null) {
                                        event.Save();
                                    }

                                    dbTimedCommentary.event = event;
                                }

                                DataTypeUtils.populateFromJsonToTimedCommentary(dbTimedCommentary, timedCommentary);
                                dbTimedCommentary.Save();
                                LatestStreamHelper.createStreamEntry(stream, DB_STREAM_ENTRY_TYPE.Timed_Commentary, dbTimedCommentary.getId(), entry.weight + weightDiffNonEvents).Save();
                                dbModel = dbTimedCommentary;
                                break;
                            case post:
                                Post post = (Post) entry.contentEntry;
                                DBPost dbPost = DBPost.loadByCyvitiaId(post.postId);

                                if (dbPost == null) {
                                    dbPost = new DBPost();
                                    dbPost.cyvitiaPostId = post.postId;
                                    final DBEvent event = LatestStreamHelper.loadOrCreateEvent(post.eventId);

                                    if (event.getId() == null) {
                                        event.Save();
                                    }

                                    dbPost.event = event;
                                    // An author is set only on a newly created post whose userId
                                    // is non-empty. Existing posts keep their stored user and
                                    // event.
                                    if (!TextUtils.isEmpty(post.userId)) {
                                        DBUser dbUser = DBUser.loadByCyvitiaId(post.userId);

                                        if (dbUser == null) {
                                            dbUser = new DBUser();
                                            dbUser.cyvitiaUserId = post.userId;
                                        }

                                        DataTypeUtils.updateUserFromJsonPost(baseUri, dbUser, post);
                                        dbUser.Save();
                                        dbPost.user = dbUser;
                                    }
                                }

                                DataTypeUtils.updateFromJsonPost(baseUri, dbPost, post);
                                dbPost.Save();
                                LatestStreamHelper.createStreamEntry(stream, DB_STREAM_ENTRY_TYPE.Post, dbPost.getId(), entry.weight + weightDiffNonEvents).Save();
                                dbModel = dbPost;
                                break;
                            default:
                                break;
                        }
                        // Cell types for freshly fetched content: news 6, poll 9, commentary 5,
                        // timed commentary 16, and post 3 for photos or 4 otherwise.
                        int value = 0;
                        switch (entry.stream_type) {
                            case news:
                                value = 6;
                                break;
                            case poll:
                                value = 9;
                                break;
                            case commentary:
                                value = 5;
                                break;
                            case timed:
                                value = 16;
                                break;
                            case post:
                                value = ((DBPost) dbModel).type == DBPost.TYPE.photo ? 3 : 4;
                                break;
                            default:
                                // An unknown stream type adds no cell and skips the throttle call
                                // below.
                                continue;
                        }

                        items.add(new ListItem(value, dbModel));
                        weightDiffForNonEvent = AppUtils.throttleTransaction(weightDiffForNonEvent);
                    }
                }

            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static class DBLoaderLatestStream extends ApiLoader {

        @Override
        protected final Object load() {
            return loadEntries();
        }

        /**
         * Arguments for reading the stored stream; only the note flag is needed.
         */
        public static Bundle createArgs(boolean hasShownEventNote) {
            Bundle args = new Bundle();
            args.putBoolean("event_note", hasShownEventNote);
            return args;
        }

        public DBLoaderLatestStream(Context context, Bundle args) {
            super(context, args);
        }

        /**
         * The rows are queried before checking whether the loader is still wanted; an abandoned or
         * reset loader throws IllegalStateException instead of returning. With no rows, the shared
         * immutable empty list is returned. The row list is cleared after building, since the
         * items hold the loaded records rather than the rows.
         */
        private List<ListItem> loadEntries() {
            final List<DBLatestStream> entries = new Select().from(
                DBLatestStream.class).orderBy("weight").execute();

            if (isAbandoned() || isReset()) {
                entries.clear();
                throw new IllegalStateException("Looks like loaded DB latest stream is not needed anymore");
            } else {
                try {
                    if (entries.size() == 0) {
                        return Collections.EMPTY_LIST;
                    } else {
                        final LinkedList items = new LinkedList();
                        buildItems(entries, items, args.getBoolean("event_note", false));
                        return items;
                    }
                } finally {
                    entries.clear();
                }
            }
        }

        /**
         * Non-event rows become cells as they come, in weight order; event rows are set aside and
         * paired at the end. Cell types: poll 9, timed commentary 8, commentary 5, post 3 for
         * photos or 4 otherwise, and news 6. A row whose record no longer loads adds no cell.
         */
        private static void buildItems(List<DBLatestStream> stream, List<ListItem> items, boolean hasShownNote) {
            ArrayList<DBLatestStream> eventItems = new ArrayList(10);

            for (DBLatestStream entry : stream) {
                if (entry.entryType == DB_STREAM_ENTRY_TYPE.Event) {
                    eventItems.add(entry);
                } else {
                    ListItem item = null;
                    int value = 0;

                    switch (entry.entryType) {
                        case Event:
                            DBEvent dbEvent = DBEvent.load(DBEvent.class, entry.tableId);
                            if (dbEvent != null) {
                                dbEvent.cacheMatchResult();
                                item = LatestLoaders.createEventItem(dbEvent);
                            }
                            break;
                        case PollQuestions:
                            DBPoll poll = DBPoll.load(DBPoll.class, entry.tableId);
                            if (poll != null) {
                                value = 9;
                                item = new ListItem(value, poll);
                            }
                            break;
                        case Timed_Commentary:
                            DBCommentaryPost dbCommentary = DBCommentaryPost.load(DBCommentaryPost.class, entry.tableId);
                            if (dbCommentary != null) {
                                value = 8;
                                item = new ListItem(value, dbCommentary);
                            }
                            break;
                        case Commentary:
                            dbCommentary = DBCommentaryPost.load(DBCommentaryPost.class, entry.tableId);
                            if (dbCommentary != null) {
                                value = 5;
                                item = new ListItem(value, dbCommentary);
                            }
                            break;
                        case Post:
                            DBPost post = DBPost.load(DBPost.class, entry.tableId);
                            if (post != null) {
                                value = post.type == DBPost.TYPE.photo ? 3 : 4;
                                item = new ListItem(value, post);
                            }
                            break;

                        case News:
                            DBNews news = DBNews.load(DBNews.class, entry.tableId);
                            if (news != null) {
                                value = 6;
                                item = new ListItem(value, news);
                            }
                            break;
                        default:
                            break;
                    }

                    if (item != null) {
                        items.add(item);
                    }
                }
            }

            if (eventItems.size() != 0) {
                if (!hasShownNote) {
                    // The note is inserted at index 0 before the events, and each event cell is
                    // then inserted at index 0 ahead of it, so events end up before the note. With
                    // event rows e0, e1, e2 in weight order, the list begins [e2], [e0, e1], then
                    // the note.
                    items.add(0, new ListItem(22, Integer.valueOf(StringResources.latest_stream_note)));
                }

                // Events are shown two per cell; an odd one out gets its own cell
                int i = 0;
                while (i < eventItems.size()) {
                    if (i + 1 < eventItems.size()) {
                        final DBEvent event = DBEvent.load(DBEvent.class, eventItems.get(i).tableId);
                        final DBEvent event1 = DBEvent.load(DBEvent.class, eventItems.get(i + 1).tableId);

                        // A pair with a record that fails to load is dropped whole.
                        if ((event != null) && (event1 != null)) {
                            event.cacheMatchResult();
                            event1.cacheMatchResult();
                            items.add(0, new ListItem(7, event, event1));
                        }
                        i += 2;
                    } else {
                        final DBEvent event = DBEvent.load(DBEvent.class, eventItems.get(i).tableId);
                        if (event != null) {
                            event.cacheMatchResult();
                            items.add(0, LatestLoaders.createEventItem(event));
                        }

                        ++i;
                    }
                }

                eventItems.clear();
            }
        }
    }

    public static class RemoteLoaderLatestStream extends ApiLoader {

        @Override
        protected final Object load() {
            final Environment env = Application.getEnvironment();
            final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            // A missing or empty access token fails as an unauthorized server error before any
            // request is made.
            if (TextUtils.isEmpty(token)) {
                throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
            } else {
                // num_events defaults to 2 when absent, the same value createArgs sets.
                int numEvents = args.getInt("num_events", 2);

                if ((env == null) || TextUtils.isEmpty(token)) {
                    throw new IllegalArgumentException("Environment or token values are invalid");
                }

                // RestTemplate fills the {token} and {numevents} placeholders from the trailing
                // values in order, so the array order must match the template.
                final JsonObject json = env.restTemplate.getForObject(
                    env.buildUrl("latest?token={token}&numevents={numevents}").toString(),
                    JsonObject.class, new Object[] { token, Integer.valueOf(numEvents) }
                );

                final LatestStream latest = Application.getEnvironment().gson.fromJson(json, LatestStream.class);
                LatestStreamHelper.prefetchEvents(env, token, latest.contentList);

                final LinkedList<ListItem> entries = new LinkedList<>();
                // The configured media URL is the baseUri passed to every DataTypeUtils population
                // call during storage.
                LatestLoaders.populateStream(env.config.getUrls().getMedia(), latest, entries, args.getBoolean("event_note", false));

                return entries;
            }
        }

        public static Bundle createArgs(boolean hasShownEventNote) {
            Bundle args = new Bundle();
            args.putInt("num_events", 2);
            args.putBoolean("event_note", hasShownEventNote);
            return args;
        }

        public RemoteLoaderLatestStream(Context context, Bundle args) {
            super(context, args);
        }
    }
}
