package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.os.Bundle;

class FragmentUpcoming$DBLoaderUpcomingEvents extends FragmentUpcomingBase$DBLoaderUpcomingEventsBase {
    /**
     * Concrete upcoming-events loader; all behaviour comes from the base class.
     */
    public FragmentUpcoming$DBLoaderUpcomingEvents(Context context, Bundle args) {
        super(context, args);
    }
}
