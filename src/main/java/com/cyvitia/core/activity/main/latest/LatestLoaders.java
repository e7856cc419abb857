package com.cyvitia.core.activity.main.latest;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ListItem;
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

import java.util.List;

/**
 * Stores a fetched latest stream in the database and builds the matching list items.
 */
public final class LatestLoaders {

    /**
     * Team-on-team events use list type 1. Every other event type uses 26.
     */
    static ListItem createEventItem(DBEvent entry) {
        return entry.eventType == Event.TYPE.team_on_team
               ? new ListItem(1, entry)
               : new ListItem(26, entry);
    }

    /**
     * Replaces the stored stream with the contents of stream and adds list items to items. Event
     * cells go first, then the note, then content in contentList order.
     */
    public static void populateStream(
        final Uri baseUri, LatestStream stream,
        List<ListItem> items, boolean hasShownEventNote
    ) {
        int weightDiffForEvents = 0,
            weightDiffNoteForEvent = 0,
            weightDiffNonEvents = 0,
            weightDiffForNonEvent = 0;

        try {
            // Everything below happens in one transaction. If anything throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, including the
            // delete, so the old stream survives.
            ActiveAndroid.beginTransaction();

            // Old stream rows are removed before the new weights are written.
            new Delete().from(DBLatestStream.class).execute();

            if ((stream.event != null) || ((stream.events != null) && (stream.events.length > 0))) {
                // A single stream.event takes precedence over the events array.
                if (stream.event != null) {
                    final Event event = stream.event;
                    // The single event takes weight 0, so content weights are shifted by 1.
                    weightDiffForEvents = 1;

                    final DBEvent dbEvent = LatestStreamHelper.saveEventEntry(event, stream, baseUri, 0);
                    if (dbEvent != null) {
                        items.add(createEventItem(dbEvent));
                    }

                    weightDiffForNonEvent = AppUtils.throttleTransaction(weightDiffNoteForEvent);
                } else {
                    // Events are shown two per cell; an odd one out gets its own cell
                    int i = 0;
                    final Event[] eventG2s = stream.events;
                    final int eventCount = eventG2s.length;

                    // Example with 5 events: pairs (0,1) and (2,3), then a single 4, with weights
                    // 0 to 4. Each insert goes to index 0, so the display order is 4, (2,3),
                    // (0,1), and weightDiffForEvents ends at 5.
                    while (i < eventCount) {
                        if (i + 1 < eventCount) {
                            DBEvent dbEvent = LatestStreamHelper.saveEventEntry(eventG2s[i], stream, baseUri, weightDiffForEvents++);
                            final DBEvent dbEvent2 = LatestStreamHelper.saveEventEntry(eventG2s[i + 1], stream, baseUri, weightDiffForEvents++);

                            // If either event of a pair fails to save, the whole pair cell is
                            // dropped. Its weights are still used up.
                            if ((dbEvent != null) && (dbEvent2 != null)) {
                                items.add(0, new ListItem(7, dbEvent, dbEvent2));
                            }

                            i += 2;
                        } else {
                            final DBEvent dbEvent3 = LatestStreamHelper.saveEventEntry(eventG2s[i], stream, baseUri, weightDiffForEvents++);
                            if ((dbEvent3 != null) && (dbEvent3 != null)) {
                                items.add(0, createEventItem(dbEvent3));
                            }

                            ++i;
                        }

                        weightDiffForNonEvent = AppUtils.throttleTransaction(weightDiffForNonEvent);
                    }
                }

                if (!hasShownEventNote) {
                    // The note is added only when the stream has events and the note has not been
                    // shown yet.
                    items.add(new ListItem(22, Integer.valueOf(StringResources.latest_stream_note)));
                }

                // Content entries are weighted after the saved events
                weightDiffNonEvents = weightDiffForEvents;
            }

            if (stream.contentList != null) {

                for (LatestStreamContentEntry entry : stream.contentList) {
                    if (entry != null) {
                        Model dbModel = null;

                        // Each content case looks up the row by its server id, creating it if
                        // missing. It then fills and saves the row and writes a stream entry
                        // pointing at the row's id.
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
                                DBCommentaryPost dbCommentary05 = DBCommentaryPost.loadByCyvitiaId(commentary.postId);
                                if (dbCommentary05 == null) {
                                    dbCommentary05 = new DBCommentaryPost();
                                    dbCommentary05.cyvitiaPostId = commentary.postId;

                                    // The event link is set only on a new commentary. Existing
                                    // rows keep their event.
                                    final DBEvent event = LatestStreamHelper.loadOrCreateEvent(commentary.eventId);
                                    // A newly created event has no id until it is saved, and the
                                    // commentary needs that id to reference it.
                                    if (event.getId() == null) {
                                        event.Save();
                                    }
                                    dbCommentary05.event = event;
                                }

                                DataTypeUtils.populateFromJsonCommentary(dbCommentary05, commentary);
                                dbCommentary05.Save();
                                LatestStreamHelper.createStreamEntry(stream, DB_STREAM_ENTRY_TYPE.Commentary, dbCommentary05.getId(), entry.weight + weightDiffNonEvents).Save();
                                dbModel = dbCommentary05;
                                break;
                            case timed:
                                final TimedCommentary commentary3 = (TimedCommentary) entry.contentEntry;
                                DBCommentaryPost dbCommentary01 = DBCommentaryPost.loadByCyvitiaId(commentary3.postId);
                                if (dbCommentary01 == null) {
                                    dbCommentary01 = new DBCommentaryPost();
                                    dbCommentary01.cyvitiaPostId = commentary3.postId;

                                    final DBEvent event = LatestStreamHelper.loadOrCreateEvent(commentary3.eventId);
                                    if (event.getId() == null) {
                                        event.Save();
                                    }

                                    dbCommentary01.event = event;
                                }

                                DataTypeUtils.populateFromJsonToTimedCommentary(dbCommentary01, commentary3);
                                dbCommentary01.Save();
                                LatestStreamHelper.createStreamEntry(stream, DB_STREAM_ENTRY_TYPE.Commentary, dbCommentary01.getId(), entry.weight + weightDiffNonEvents).Save();
                                dbModel = dbCommentary01;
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
                                    // A user is attached only to a new post that has a user id.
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
                        int value = 0;
                        // Maps the stream type to a list item type. The default case skips the
                        // entry without adding an item.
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
                                // dbModel is the post saved above. Photo posts become type 3 and
                                // all others type 4.
                                value = ((DBPost) dbModel).type == DBPost.TYPE.photo ? 3 : 4;
                                break;
                            default:
                                continue;
                        }

                        // Content items are added in contentList order, not in weight order.
                        items.add(new ListItem(value, dbModel));
                        weightDiffForNonEvent = AppUtils.throttleTransaction(weightDiffForNonEvent);
                    }
                }

            }

            // Reached only when nothing above has thrown, so only a complete stream is committed.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
