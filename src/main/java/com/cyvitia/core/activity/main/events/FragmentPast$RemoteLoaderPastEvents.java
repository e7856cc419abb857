package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.os.Bundle;

class FragmentPast$RemoteLoaderPastEvents extends FragmentPastBase$RemoteLoaderPastEventsBase {
    /**
     * Concrete past-events remote loader; all behaviour comes from the base class.
     */
    public FragmentPast$RemoteLoaderPastEvents(Context context, Bundle args) {
        super(context, args);
    }
}
