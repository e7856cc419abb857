package com.cyvitia.specialolympicswg2015.application;


/**
 * The Special Olympics World Games 2015 app: the core application with this app's main screen.
 */
public class Application extends com.cyvitia.core.application.Application {

    @Override
    public void onCreate() {
        // Off until the main activity compiles (its base classes are still missing); then this
        // line comes back:
        // ActivityFactory.activityClasses.put(ActivityFactory.CLASS_TAG.ActivityMain, MultiEventMainActivity.class);
        super.onCreate();
    }
}
