package com.cyvitia.core.activity.main.events;

import android.content.Context;
import android.os.Bundle;

class FragmentPast$DBLoaderPastEvents extends FragmentPastBase$DBLoaderPastEventsBase {
    /**
     * Concrete past-events loader; all behaviour comes from the base class.
     */
    public FragmentPast$DBLoaderPastEvents(Context context, Bundle arguments) {
        super(context, arguments);
    }
}
