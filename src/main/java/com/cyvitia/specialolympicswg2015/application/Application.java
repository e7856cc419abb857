package com.cyvitia.specialolympicswg2015.application;

import com.cyvitia.core.activity.ActivityFactory;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;

/**
 * The Special Olympics World Games 2015 app: the core application with this app's main screen.
 */
public class Application extends com.cyvitia.core.application.Application {

    @Override
    public void onCreate() {
        ActivityFactory.activityClasses.put(ActivityFactory.CLASS_TAG.ActivityMain, MultiEventMainActivity.class);
        super.onCreate();
    }
}
