/*
 * Connects the latest-stream feed to the local event database. prefetchEvents walks the feed
 * entries and takes the event id from each post, commentary or timed entry. It fetches from
 * EventApi any event that is absent or only a placeholder, then stores it through
 * EventSync.toDbEvent. loadOrCreateEvent returns a stored event or an unsaved empty placeholder.
 * saveEventEntry stores an event first, then a DBLatestStream row carrying that event's id.
 */
package com.cyvitia.core.activity.main.latest;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBLatestStream;
import com.cyvitia.core.datatype.dbmodel.DB_STREAM_ENTRY_TYPE;
import com.cyvitia.core.datatype.jsonmodel.Commentary;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.datatype.jsonmodel.LatestStream;
import com.cyvitia.core.datatype.jsonmodel.LatestStreamContentEntry;
import com.cyvitia.core.datatype.jsonmodel.Post;
import com.cyvitia.core.datatype.jsonmodel.TimedCommentary;

import java.util.List;

public final class LatestStreamHelper {
    /**
     * The placeholder is not saved here; it holds only the id and the empty type, which
     * prefetchEvents treats as still needing a fetch.
     */
    public static DBEvent loadOrCreateEvent(String eventId) {
        DBEvent dbEvent = DBEvent.loadByCyvitiaId(eventId);
        if (dbEvent == null) {
            // Not stored yet: create an empty placeholder event
            dbEvent = new DBEvent();
            dbEvent.cyvitiaEventId = eventId;
            dbEvent.eventType = Event.TYPE.empty;
        }
        return dbEvent;
    }

    /**
     * Fetches and saves the events referenced by the entries that are missing or empty in the DB.
     */
    public static void prefetchEvents(Environment env, String token, List<LatestStreamContentEntry> entries) {
        // Checked before the null test on entries, so an empty token throws even when there is
        // nothing to fetch.
        if (env == null || TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("Environment or token values are invalid");
        }
        if (entries != null) {
            Uri mediaUri = env.config.getUrls().getMedia();
            for (LatestStreamContentEntry feed : entries) {
                if (feed == null) continue;
                String eventId;
                // Each case casts contentEntry to the class matching stream_type; any other type
                // leaves eventId null, so the entry is skipped.
                switch (feed.stream_type) {
                    case post:
                        eventId = ((Post) feed.contentEntry).eventId;
                        break;
                    case commentary:
                        eventId = ((Commentary) feed.contentEntry).eventId;
                        break;
                    case timed:
                        eventId = ((TimedCommentary) feed.contentEntry).eventId;
                        break;
                    default: eventId = null;
                }
                if (!TextUtils.isEmpty(eventId)) {
                    DBEvent event = DBEvent.loadByCyvitiaId(eventId);
                    // A stored event of type empty, such as a saved placeholder from
                    // loadOrCreateEvent, counts as missing and is fetched again.
                    if (event == null || event.eventType == Event.TYPE.empty) {
                        EventSync.toDbEvent(EventApi.getEvent(env, token, eventId), mediaUri).Save();
                    }
                }
            }
        }
    }

    /**
     * Builds an unsaved row; custId, isLive and updated come from the feed, while tableType,
     * tableId and weight are stored as given.
     */
    static DBLatestStream createStreamEntry(LatestStream feed, DB_STREAM_ENTRY_TYPE tableType, Long tableId, int weight) {
        DBLatestStream entry = new DBLatestStream();
        entry.custId = feed.custId;
        entry.isLive = feed.isLive;
        entry.updated = feed.updated;
        entry.entryType = tableType;
        entry.tableId = tableId;
        entry.weight = weight;
        return entry;
    }

    /**
     * Saves the event and its latest stream entry.
     * @param eventItem               Event item
     * @param feed               Stream item
     */
    public static DBEvent saveEventEntry(Event eventItem, LatestStream feed, Uri mediaBaseUri, int weight) {
        DBEvent dbEvent = EventSync.toDbEvent(eventItem, mediaBaseUri);
        // Saving first is what gives the event the id that getId reads on the next line to link
        // the stream entry.
        dbEvent.Save();
        createStreamEntry(feed, DB_STREAM_ENTRY_TYPE.Event, dbEvent.getId(), weight).Save();
        return dbEvent;
    }

}
