package com.cyvitia.core.activity.main.events;

import android.os.Bundle;
import android.content.Context;

/**
 * The Upcoming tab of the event lists: FragmentUpcomingBase with its two concrete loaders.
 */
public class FragmentUpcoming extends FragmentUpcomingBase {

    /**
     * Each loader gets its own bundle, never null, so that a filter notification can write the
     * category and venue into both (FragmentUpcomingBase.onEventMainThread).
     */
    public static Bundle createArguments() {
        return createArguments(DBLoaderUpcomingEvents.class, new Bundle(),
                RemoteLoaderUpcomingEvents.class, new Bundle());
    }

    public static class DBLoaderUpcomingEvents extends FragmentUpcomingBase.DBLoaderUpcomingEventsBase {
        /**
         * Concrete upcoming-events loader; all behaviour comes from the base class.
         */
        public DBLoaderUpcomingEvents(Context context, Bundle args) {
            super(context, args);
        }
    }

    public static class RemoteLoaderUpcomingEvents extends FragmentUpcomingBase.RemoteLoaderUpcomingEventsBase {
        /**
         * Concrete upcoming-events remote loader; all behaviour comes from the base class.
         */
        public RemoteLoaderUpcomingEvents(Context context, Bundle args) {
            super(context, args);
        }
    }
}
