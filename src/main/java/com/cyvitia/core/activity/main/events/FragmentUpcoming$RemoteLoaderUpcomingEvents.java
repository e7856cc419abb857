package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.os.Bundle;

class FragmentUpcoming$RemoteLoaderUpcomingEvents extends FragmentUpcomingBase$RemoteLoaderUpcomingEventsBase {
    /**
     * Concrete upcoming-events remote loader; all behaviour comes from the base class.
     */
    public FragmentUpcoming$RemoteLoaderUpcomingEvents(Context context, Bundle args) {
        super(context, args);
    }
}
