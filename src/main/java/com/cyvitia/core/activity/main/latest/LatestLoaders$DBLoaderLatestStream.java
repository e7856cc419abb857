package com.cyvitia.core.activity.main.latest;

import android.content.Context;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBCommentaryPost;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBLatestStream;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPoll;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DB_STREAM_ENTRY_TYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Rebuilds the latest list from the stored stream rows, reading them in weight order.
 */
public class LatestLoaders$DBLoaderLatestStream extends ApiLoader {

    @Override
    protected final Object load() {
        return loadEntries();
    }

    public static Bundle createArgs(boolean hasShownEventNote) {
        Bundle args = new Bundle();
        args.putBoolean("event_note", hasShownEventNote);
        return args;
    }

    public LatestLoaders$DBLoaderLatestStream(Context context, Bundle args) {
        super(context, args);
    }

    private List<ListItem> loadEntries() {
        final List<DBLatestStream> entries = new Select().from(
            DBLatestStream.class).orderBy("weight").execute();

        // If the loader has been abandoned or reset, it throws instead of returning a result.
        if (isAbandoned() || isReset()) {
            entries.clear();
            throw new IllegalStateException("Looks like loaded DB latest stream is not needed anymore");
        } else {
            try {
                if (entries.size() == 0) {
                    // This is the shared immutable empty list, so callers must not add to it.
                    return Collections.EMPTY_LIST;
                } else {
                    final LinkedList items = new LinkedList();
                    buildItems(entries, items, args.getBoolean("event_note", false));
                    return items;
                }
            } finally {
                // Only the row list is cleared. The items built from it are kept.
                entries.clear();
            }
        }
    }

    /**
     * Non-event rows are appended in weight order. Event rows are collected and placed at the top
     * afterwards.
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
                        DBNews news = (DBNews) DBNews.load(DBNews.class, entry.tableId);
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
                // The note is inserted before the events. Since events are also inserted at index
                // 0, they end up above the note.
                items.add(0, new ListItem(22, Integer.valueOf(StringResources.latest_stream_note)));
            }

            // Events are shown two per cell; an odd one out gets its own cell
            int i = 0;
            // Same pairing as when saving. For example, rows e0 to e4 give the order e4, (e2,e3),
            // (e0,e1), then the note, then content.
            while (i < eventItems.size()) {
                if (i + 1 < eventItems.size()) {
                    final DBEvent event = DBEvent.load(DBEvent.class, ((DBLatestStream) eventItems.get(i)).tableId);
                    final DBEvent event1 = DBEvent.load(DBEvent.class, ((DBLatestStream) eventItems.get(i + 1)).tableId);

                    // If either event of a pair is missing from the database, the whole pair cell
                    // is dropped.
                    if ((event != null) && (event1 != null)) {
                        event.cacheMatchResult();
                        event1.cacheMatchResult();
                        items.add(0, new ListItem(7, event, event1));
                    }
                    i += 2;
                } else {
                    final DBEvent event0 = DBEvent.load(DBEvent.class, ((DBLatestStream) eventItems.get(i)).tableId);
                    if (event0 != null) {
                        event0.cacheMatchResult();
                        items.add(0, LatestLoaders.createEventItem(event0));
                    }

                    ++i;
                }
            }

            eventItems.clear();
        }
    }
}
