/*
 * Sets up the app's shared services once per process and makes them reachable through static
 * getters. onCreate stores this object in a static field first, then starts crash reporting and
 * leak watching, creates the preferences and image loader, opens the local database with the
 * tables and serializers listed below, starts analytics, and builds and initialises the
 * Environment last. Every static getter except the Context-based one reads through that stored
 * object, so they only work after onCreate has run.
 */
package com.cyvitia.core.application;

import android.app.Activity;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.crashlytics.android.Crashlytics;
import com.cyvitia.core.analytics.Analytics;
import com.cyvitia.core.datatype.dbmodel.*;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * The core application: sets up the local database, crash reporting and analytics, and creates
 * the Environment, which loads the server settings. Apps extend it to register their own
 * activities in ActivityFactory.
 */
public class Application extends android.app.Application {

    /**
     * Every table of the local database.
     */
    @SuppressWarnings("unchecked")
    static final Class<? extends Model>[] MODEL_CLASSES = new Class[] {
            DBAttendedEvent.class, DBBookmarkedEvent.class, DBCard.class, DBChat.class,
            DBChatStream.class, DBChatUser.class, DBCheckedInEvent.class, DBCommentaryPost.class,
            DBElseWhereStream.class, DBEvent.class, DBEventCategory.class, DBEventStream.class,
            DBEventStreamCommentary.class, DBEventStreamFollowees.class, DBFeaturedProfileStream.class,
            DBFollower.class, DBForumCategory.class, DBForumPost.class, DBForumPostStream.class,
            DBForumTopic.class, DBForumTopicSearchedStream.class, DBForumTopicStream.class,
            DBInfoPage.class, DBInfoPageStream.class, DBLatestStream.class, DBLeague.class,
            DBLeagueTable.class, DBMatchResult.class, DBMessage.class, DBMessageStream.class,
            DBNews.class, DBNewsComment.class, DBNewsStream.class, DBNotification.class,
            DBNotificationStream.class, DBOfficialEventStream.class, DBOutboxComment.class,
            DBOutboxForum.class, DBOutboxMessage.class, DBOutboxPost.class, DBPastEvent.class,
            DBPoll.class, DBPost.class, DBPostComment.class, DBRecipient.class, DBResults.class,
            DBScorer.class, DBTeamPlayer.class, DBTeamProfile.class, DBUpcomingEvent.class,
            DBUser.class, DBUserGroup.class, DBUserGroupMembers.class, DBVenue.class, DBVideo.class,
            DBVideoStream.class
    };

    /**
     * Null until onCreate runs; the static getters dereference it and throw NullPointerException
     * if called earlier.
     */
    private static Application instance;

    private Environment environment;
    private AppPreferences preferences;
    private ImageLoader imageLoader;
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any setup step, but preferences, image loader and environment stay null until
        // their lines below, so getters called during setup see null for those.
        instance = this;

        Crashlytics.start(this);
        refWatcher = LeakCanary.install(this);

        preferences = new AppPreferences(this);
        imageLoader = ImageLoader.create();

        // Must finish before any model is loaded or saved, such as by the outbox service.
        ActiveAndroid.initialize(new Configuration.Builder(this)
                .addModelClasses(MODEL_CLASSES)
                .addTypeSerializers(PollAnswersSerializer.class, TypeUriMapSerializer.class)
                .create());

        Analytics.init(this);

        // Built after the database and analytics are ready, and initialise is called separately
        // with the context once construction is done.
        environment = new Environment(this);
        environment.initialise(this);
    }

    public static Environment getEnvironment() {
        return instance.environment;
    }

    /**
     * The environment, as the server calls reach it.
     */
    public static Environment getInstance() {
        // Returns the same field as getEnvironment.
        return instance.environment;
    }

    /**
     * The leak watcher of the application that owns the context.
     */
    public static RefWatcher getInstance(Context context) {
        // Reads the watcher from the context's application rather than the static field; throws
        // ClassCastException if that application is not this class or a subclass.
        return ((Application) context.getApplicationContext()).refWatcher;
    }

    public static AppPreferences getPreferences() {
        return instance.preferences;
    }

    public static ImageLoader getImageLoader() {
        return instance.imageLoader;
    }

    /**
     * Called by activities from onDestroy: a destroyed activity should be garbage soon.
     */
    public static void onActivityDestroyed(Activity activity) {
        // The leak watcher reports the activity if it is still reachable after a later garbage
        // collection.
        getInstance(activity).watch(activity);
    }
}
