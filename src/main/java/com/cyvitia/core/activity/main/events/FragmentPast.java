package com.cyvitia.core.activity.main.events;

import android.os.Bundle;
import android.content.Context;

/**
 * The Past tab of the event lists: FragmentPastBase with its two concrete loaders.
 */
public class FragmentPast extends FragmentPastBase {

    /**
     * Each loader gets its own bundle, never null, so that a filter notification can write the
     * category and venue into both (FragmentPastBase.onEventMainThread).
     */
    public static Bundle createArguments() {
        return createArguments(DBLoaderPastEvents.class, new Bundle(),
                RemoteLoaderPastEvents.class, new Bundle());
    }

    public static class DBLoaderPastEvents extends FragmentPastBase.DBLoaderPastEventsBase {
        /**
         * Concrete past-events loader; all behaviour comes from the base class.
         */
        public DBLoaderPastEvents(Context context, Bundle arguments) {
            super(context, arguments);
        }
    }

    public static class RemoteLoaderPastEvents extends FragmentPastBase.RemoteLoaderPastEventsBase {
        /**
         * Concrete past-events remote loader; all behaviour comes from the base class.
         */
        public RemoteLoaderPastEvents(Context context, Bundle args) {
            super(context, args);
        }
    }
}
