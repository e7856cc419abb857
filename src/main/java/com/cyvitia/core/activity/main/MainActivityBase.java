/*
 * Base class for the main tabbed screen. onCreate asks the subclass to build its tabs, keeps the
 * full tab list and hides the declined tabs. Opened notifications select a tab and post a sticky
 * EventBus message for that tab's fragment, load a user in the background first, or only show an
 * alert. Facebook shares pass through a parameter Bundle: startFacebookShare either shares at once
 * or, if no one is signed in, requests login and parks the Bundle in pendingFacebookBundle.
 * onFacebookSessionChanged later takes the parked Bundle and hands it to performFacebookShare.
 * Twitter shares skip login and are logged straight away.
 */
package com.cyvitia.core.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.Plus;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.activity.ActivityFactory;
import com.cyvitia.core.activity.base.BaseActivity;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.activity.main.more.InviteCallbacks;
import com.cyvitia.core.activity.main.more.Refreshable;
import com.cyvitia.core.activity.post.CreatePostActivity;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.PushData;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.social.FacebookSession;
import com.cyvitia.core.social.GooglePlusClient;
import com.cyvitia.core.social.SocialUtils;
import com.cyvitia.core.util.NetUtils;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class MainActivityBase extends BaseActivity implements ActionBar.TabListener, EventActionListener, EventChangeListener, ActivityCallbacks, InviteCallbacks, Refreshable, ProfileSyncHelper, MainScreen, VenueListener {

    /**
     * Share parameters waiting for a Facebook login to finish. startFacebookShare sets this only
     * when it requests a login. It is written to and read from the saved instance state, so a
     * recreation during login keeps it. onFacebookSessionChanged clears it whatever the outcome,
     * so each parked Bundle is used at most once. Null means no share is waiting.
     */
    private Bundle pendingFacebookBundle;

    /**
     * Every tab setupTabs added, hidden ones included, in the order added: a tab index (a
     * TAB_IDS ordinal, getTabForPushData, the saved action_bar_index) is a place in this list,
     * not in the action bar, which holds only the shown tabs.
     */
    private final List<ActionBar.Tab> tabs = new ArrayList<ActionBar.Tab>();

    /**
     * The dialogues this screen shows.
     */
    enum DIALOGUE_ID {
        /**
         * Each value is passed as the dialog id to ProgressDialogs.showAlert. Notification is used
         * for the alert of a push that maps to no tab. CannotConnectFB is used when a Facebook
         * login fails or cannot be started. NoInternet is used when a Facebook share or email
         * invite starts while offline.
         */
        Notification,
        CannotConnectFB,
        NoInternet
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The subclass must add every tab to the bar here, with this activity as listener, before
        // the copy loop below reads them back. The order in which it adds them fixes every tab
        // index.
        setupTabs(actionBar, this);
        // The tabs shouldShowTab declines leave the bar but stay in the list: a notification can
        // still select one, which shows its fragment with no tab of the bar marked.
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            // The bar is copied into the list before anything is removed. The removal loop walks
            // the list rather than the bar, so removing a tab does not shift the positions it
            // still has to visit.
            tabs.add(actionBar.getTabAt(i));
        }
        for (ActionBar.Tab tab : tabs) {
            if (!shouldShowTab(tab)) {
                actionBar.removeTab(tab);
            }
        }
        if (savedInstanceState == null) {
            // This index counts only the shown tabs, so it selects the first tab still in the bar.
            // On recreation onRestoreInstanceState picks the tab instead.
            actionBar.setSelectedNavigationItem(0);
        }

        // getIntent still returns the launching intent after a recreation. Handling it only on a
        // fresh start stops the tab selection and sticky message from being repeated.
        if (savedInstanceState == null && "com.cyvitia.intent.NOTIFICATION_OPENED".equals(getIntent().getAction()))
        {
            handleNotificationIntent(getIntent());
        }

        // Whatever waits in the outbox (written while the server was out of reach) goes out now.
        CyvitiaService.startSync(this);
    }

    /**
     * The subclass adds its tabs to actionBar with listener. Their order is the index space used
     * by getTabForPushData and by the saved action_bar_index.
     */
    abstract public void setupTabs(ActionBar actionBar, ActionBar.TabListener listener);

    /**
     * Whether the tab shows in the action bar; all do unless a subclass declines some.
     */
    protected boolean shouldShowTab(ActionBar.Tab tab) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application.onActivityDestroyed(this);
    }

    /**
     * Unlike the other two tab callbacks, this one is not final, so a subclass can react to a
     * selection. Here it does nothing.
     */
    @Override
    public void onTabSelected(ActionBar.Tab ta, FragmentTransaction ft) {
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab ta, FragmentTransaction ft) {

    }

    @Override
    public final void onTabReselected(ActionBar.Tab ta, FragmentTransaction ft) {

    }

    @Override
    public final void onCreatePost(CreatePostActivity.POST_TYPE postType, String eventId) {
        // A null or empty event id falls back to the event id stored in preferences, which is
        // passed to PostDefaultsTask. Otherwise the create-post screen opens at once for the given
        // event.
        if (TextUtils.isEmpty(eventId)) {
            new PostDefaultsTask(this, postType).execute(new String[]{AppPreferences.getString(PrefKeys.EVENT_ID)});
        }
        else {
            startCreatePost(postType, eventId);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved index is looked up in tabs, not in the bar. Example: with tabs A, B (hidden)
        // and C, tab C is saved as 2 and maps back to C, though the bar shows it at position 1.
        getSupportActionBar().selectTab(tabs.get(savedInstanceState.getInt("action_bar_index")));
        // Restoring the parked Bundle lets a share that started before the recreation finish when
        // the login result arrives.
        pendingFacebookBundle = savedInstanceState.getBundle("facebook_share_bundle");
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The index is taken from the full list, matching how onRestoreInstanceState reads it
        // back.
        out.putInt("action_bar_index", tabs.indexOf(getSupportActionBar().getSelectedTab()));
        out.putBundle("facebook_share_bundle", pendingFacebookBundle);
    }

    void startCreatePost(CreatePostActivity.POST_TYPE postType, String eventCyvitiaId) {
        // The overlay template is the first resource id in image_post_overlay, or 0 if the array
        // is empty. The TypedArray must be recycled once read, which is why the id is copied out
        // first.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.image_post_overlay);
        int templateId = 0;
        if (typedArray.length() > 0)
        {
            templateId = typedArray.getResourceId(0, 0);
        }
        typedArray.recycle();
        startActivity(CreatePostActivity.newPostIntent(this,
                postType,
                eventCyvitiaId, templateId
        ));
    }

    @Override
    public final void returnToStart() {
        // Start app on Start Activity
        startActivity(new Intent(this, ActivityFactory.getActivityClass(ActivityFactory.CLASS_TAG.ActivityStart)));
        // Finishing removes this screen from the back stack, so Back from the start screen does
        // not return here.
        finish();
    }

    /** The Back key goes to the shown tab's fragment first (its own back stack), then to the activity. */
    @Override
    public void onBackPressed() {
        android.support.v4.app.Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(shown instanceof com.cyvitia.core.fragment.BackPressHandler) || !((com.cyvitia.core.fragment.BackPressHandler) shown).handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    private void handleNotificationIntent(Intent intent) {
        // A null intent counts as no action, so nothing happens.
        String intentAction = intent !=null ? intent.getAction() : null;
        if ("com.cyvitia.intent.NOTIFICATION_OPENED".equals(intentAction))
        {
            PushData.Base notification = intent.getParcelableExtra("com.cyvitia.push_data");
            if (notification != null)
            {
                // A negative index means no tab suits this push. Only a UI push with non-empty
                // alert text is then shown, as a dialog. Any other push is dropped.
                final int index = getTabForPushData(notification);
                if (index < 0) {
                    if (notification instanceof PushData.UIBase) {
                        final PushData.UIBase base = (PushData.UIBase) notification;
                        if (!TextUtils.isEmpty(base.alert)) {
                            ProgressDialogs.showAlert(this,
                                    "dialogue_tag",
                                    R.string.app_name,
                                    base.alert,
                                    DIALOGUE_ID.Notification
                                    );
                        }
                    }
                }
                else {
                    // Select the tab if found
                    final ActionBar actionBar = getSupportActionBar();
                    // The index refers to the full list, so a tab hidden from the bar can still be
                    // selected here.
                    actionBar.selectTab(tabs.get(index));
                    Context context;
                    // Types not matched below get only the tab selection.
                    switch (notification.type) {
                        case post:
                            PushData.Post payload = (PushData.Post) notification;
                            // The message is posted sticky, so the tab's fragment still receives
                            // it if it registers for sticky events after this point.
                            EventBus.getDefault().postSticky(new EventBusNotifications.ShowPost(payload.postId, payload.eventId));
                            break;
                        case news:
                            EventBus.getDefault().postSticky(new EventBusNotifications.ShowNews(((PushData.News) notification).newsId));
                            break;
                        case message:
                            EventBus.getDefault().postSticky(new EventBusNotifications.ShowMessages(((PushData.Message) notification).chatId));
                            break;
                        case user:
                            context = getApplicationContext();
                            // A user push posts nothing yet. MainActivityBase$1 first loads the
                            // user off the main thread and posts the profile message when it
                            // finishes. It gets the application context for its online check.
                            new MainActivityBase$1(this, context).execute(new String[]{((PushData.User) notification).userId});
                            break;
                        case topic:
                            String topicId = ((PushData.Topic) notification).topicId;
                            EventBus.getDefault().postSticky(new EventBusNotifications.ShowForumTopic(topicId));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns a place in the tabs list for this push, or a negative value when no tab suits it.
     */
    abstract protected int getTabForPushData(PushData.Base notification);

    @Override
    protected final void onFacebookSessionChanged(FacebookSession.FacebookUser facebookUser, Exception exception) {
        // Hides the progress dialog that startFacebookShare showed when it requested the login.
        ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", false, null);
        // The parked Bundle is taken and cleared before branching, so a failed or cancelled login
        // also discards it.
        final Bundle bundle = pendingFacebookBundle;
        pendingFacebookBundle = null;
        if (exception != null || facebookUser == null) {
            // A login the user cancelled ends quietly. Every other error, or a missing user, shows
            // the authentication alert.
            if (!(exception instanceof FacebookOperationCanceledException)) {
                ProgressDialogs.showAlert(this, "dialogue_tag", R.string.warning,
                        getString(R.string.error_fb_authentication), DIALOGUE_ID.CannotConnectFB);
            }
        }
        else if (bundle != null) {
            // A successful login with nothing parked, such as a login started elsewhere, does
            // nothing more here.
            performFacebookShare(bundle);
        }
    }

    /**
     * Returns false when offline or when no login could be started. Returns true when the share
     * went ahead or was parked behind a login. Example: signed out and online, with
     * requestFacebookLogin succeeding, this returns true before anything has been shared.
     */
    private boolean startFacebookShare(Bundle params)
    {
        boolean result = true;
        if (!NetUtils.isOnline(this)) {
            result = false;
            ProgressDialogs.showAlert(this, "dialogue_tag", R.string.warning, getString(R.string.warning_internet_needed), DIALOGUE_ID.NoInternet);
        }
        else {
            // facebookSession is inherited from BaseActivity. A null currentUser means no one is
            // signed in to Facebook.
            if (facebookSession.currentUser == null)
            {
                // Not logged in?
                if (requestFacebookLogin())
                {
                    // Nothing more to do at the moment
                    this.pendingFacebookBundle = params;
                    // The progress dialog stays up until onFacebookSessionChanged hides it.
                    ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", true, null);
                }
                else
                {
                    ProgressDialogs.showAlert(this, "dialogue_tag", R.string.warning,
                            getString(R.string.error_fb_authentication), DIALOGUE_ID.CannotConnectFB);
                    // Flag this state as we won't be sharing for the moment.
                    result = false;
                }
            }
            else {
                performFacebookShare(params);
            }
        }
        return result;
    }

    @Override
    public final void onEventOpened(DBEvent event) {
        Resources resources = getResources();
        // Short URLs are kept per customer, keyed by the customer_id string resource. With no map,
        // the share carries no link.
        Uri eventUri = (event.shortUrls != null) ? event.shortUrls.get(resources.getString(R.string.customer_id)) : null;
        String message;
        if (event.starts != null) {
            // The date and time use the device's default locale, and the time uses the short
            // style.
            String date = DateFormat.getDateInstance().format(event.starts);
            String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(event.starts);
            message = resources.getString(R.string.facebook_event_share_message_fmt, event.name, date, time);
        }
        else {
            message = event.name;
        }
        // Now share
        Bundle params = new Bundle();
        // Title and event_id are put in explicitly as null, so performFacebookShare reads the same
        // keys for every share type.
        params.putString("title", null);
        params.putString("message", message);
        params.putParcelable("short_url", eventUri);
        // URI of the event's thumbnail
        final Uri imageUri = CellBinder.eventImageUri(event, resources.getString(R.string.team_id));
        if (imageUri != null) {
            params.putParcelable("image_uri", imageUri);
        }
        // The share type is stored as its ordinal, and performFacebookShare turns it back through
        // values(). The enum's order must therefore stay stable for a Bundle parked in saved
        // state.
        params.putInt("share_type", SocialUtils.SHARE_TYPE.Event.ordinal());
        params.putString("cyvitia_id", event.cyvitiaEventId);
        params.putString("event_id", null);
        startFacebookShare(params);
    }

    /**
     * Builds a link share from the Bundle keys, shows the Facebook dialog if it can, and then logs
     * the share. The log depends only on share_type being present, not on whether a dialog was
     * shown. Invite Bundles carry no share_type, so invites are not logged. A null Bundle does
     * nothing.
     */
    private void performFacebookShare(Bundle params) {
        String title = null;
        String message = null;
        Uri imageUri = null;
        Uri shortUrl = null;
        if (params != null) {
            title = params.getString("title");
            message = params.getString("message");
            imageUri = params.getParcelable("image_uri");
            shortUrl = params.getParcelable("short_url");
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            ShareLinkContent content = builder.setContentUrl(shortUrl)
                    .setContentTitle(title)
                    .setContentDescription(message)
                    .setImageUrl(imageUri)
                    .build();
            FacebookSession session = facebookSession;
            // Check if fb dialog can be shown.
            if (session.pendingShareContent == null && ShareDialog.canShow(content.getClass())) {
                session.getShareDialog().show(content);
                session.pendingShareContent = content;
            }
            if (params.containsKey("share_type")) {
                final int shareTypeIndex = params.getInt("share_type");
                final SocialUtils.SHARE_TYPE shareType = SocialUtils.SHARE_TYPE.values()[shareTypeIndex];
                String cyvitiaId = params.getString("cyvitia_id");
                String eventId = params.getString("event_id");
                EventShareHelper.logShare(shareType, cyvitiaId, eventId);
            }
        }
    }

    @Override
    public final void onEventBookmarkToggled(DBEvent event) {
        // Builds the Twitter text for the event, with its date and time when it has a start,
        // otherwise just its name. It then shares on Twitter with the event image and short URL,
        // and logs an Event share.
        String message;
        if (event.starts != null) {
            String date = DateFormat.getDateInstance().format(event.starts);
            String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(event.starts);
            message = getString(R.string.twitter_event_share_message_fmt, event.name, date, time);
        }
        else {
            message = event.name;
        }
        Uri uri = null;
        if (event.shortUrls != null) {
            uri = event.shortUrls.get(getString(R.string.customer_id));
        }
        EventShareHelper.shareOnTwitter(this, message, event.image, uri);
        EventShareHelper.logShare(SocialUtils.SHARE_TYPE.Event, event.cyvitiaEventId, null);
    }

    @Override
    public final void shareForumTopicOnFacebook(DBForumTopic topic) {
        Resources resources = getResources();
        // A topic share has no image and no start time, just the formatted title and the topic's
        // short URL.
        String message = resources.getString(R.string.facebook_forum_topic_share_message_fmt, topic.title);
        // Now share
        Bundle params = new Bundle();
        params.putString("title", null);
        params.putString("message", message);
        params.putParcelable("short_url", (topic.shortUrls != null) ? topic.shortUrls.get(resources.getString(R.string.customer_id)) : null);
        params.putInt("share_type", SocialUtils.SHARE_TYPE.ForumTopic.ordinal());
        params.putString("cyvitia_id", topic.cyvitiaTopicId);
        params.putString("event_id", null);
        startFacebookShare(params);
    }

    @Override
    public final void shareForumTopicOnTwitter(DBForumTopic topic) {
        // Same URL lookup as the Facebook topic share. The Twitter share has no image and is
        // logged as a ForumTopic share.
        Uri uri = null;
        if (topic.shortUrls != null) {
            uri = topic.shortUrls.get(getString(R.string.customer_id));
        }
        EventShareHelper.shareOnTwitter(this,
                getString(R.string.twitter_forum_topic_share_message_fmt,
                        topic.title), null, uri);
        EventShareHelper.logShare(SocialUtils.SHARE_TYPE.ForumTopic, topic.cyvitiaTopicId, null);
    }

    @Override
    public final void sharePostOnFacebook(DBPost post) {
        Resources resources = getResources();
        // The post text and the app name fill the message format.
        String message = resources.getString(R.string.facebook_post_share_message_fmt, post.text, resources.getString(R.string.app_name));
        // Now share
        Bundle params = new Bundle();
        params.putString("title", null);
        params.putString("message", message);
        params.putParcelable("short_url", (post.shortUrls != null) ? post.shortUrls.get(resources.getString(R.string.customer_id)) : null);
        // An empty Uri counts as no photo, so no image_uri key is added and the link share has no
        // image.
        if (post.photo != null && !Uri.EMPTY.equals(post.photo)) {
            params.putParcelable("image_uri", post.photo);
        }
        params.putInt("share_type", SocialUtils.SHARE_TYPE.Post.ordinal());
        params.putString("cyvitia_id", post.cyvitiaPostId);
        // post.event is read without a null check, so a post must have an event here. The same
        // holds for the Twitter share below.
        params.putString("event_id", post.event.cyvitiaEventId);
        startFacebookShare(params);
    }

    @Override
    public final void sharePostOnTwitter(DBPost post) {
        Uri uri = null;
        if (post.shortUrls != null) {
            uri = post.shortUrls.get(getString(R.string.customer_id));
        }
        EventShareHelper.shareOnTwitter(this,
                getString(R.string.twitter_post_share_message_fmt,
                        post.text), post.photo, uri);
        EventShareHelper.logShare(SocialUtils.SHARE_TYPE.Post, post.cyvitiaPostId, post.event.cyvitiaEventId);
    }

    /**
     * A news item has no short URL: it is shared by its title and image, worded as a post.
     */
    @Override
    public final void shareNewsOnFacebook(DBNews news) {
        Resources resources = getResources();
        Bundle params = new Bundle();
        params.putString("title", null);
        // The news title goes into the post message format, which gives the post-style wording.
        params.putString("message", resources.getString(R.string.facebook_post_share_message_fmt, news.title, resources.getString(R.string.app_name)));
        if (news.image != null && !Uri.EMPTY.equals(news.image)) {
            params.putParcelable("image_uri", news.image);
        }
        params.putInt("share_type", SocialUtils.SHARE_TYPE.News.ordinal());
        params.putString("cyvitia_id", news.cyvitiaNewsId);
        params.putString("event_id", null);
        startFacebookShare(params);
    }

    @Override
    public final void shareNewsOnTwitter(DBNews news) {
        // No link is passed, since a news item has no short URL.
        EventShareHelper.shareOnTwitter(this, getString(R.string.twitter_post_share_message_fmt, news.title), news.image, null);
        EventShareHelper.logShare(SocialUtils.SHARE_TYPE.News, news.cyvitiaNewsId, null);
    }

    @Override
    public final boolean inviteViaFacebook() {
        Resources resources = getResources();
        Bundle params = new Bundle();
        params.putString("title", null);
        // The invite links to the configured landing page. With no share_type in the Bundle,
        // performFacebookShare logs nothing.
        params.putString("message", resources.getString(R.string.facebook_invite_to_app_fmt, resources.getString(R.string.download_app_name)));
        params.putParcelable("short_url", Application.getInstance().config.getUrls().getLandingPage());
        // The result is that of startFacebookShare, so true can mean the invite is still waiting
        // on a login.
        return startFacebookShare(params);
    }

    @Override
    public final boolean inviteViaTwitter() {
        Uri landingPageUri = Application.getInstance().config.getUrls().getLandingPage();
        EventShareHelper.shareOnTwitter(this, getString(R.string.twitter_invite_to_app_fmt, getString(R.string.download_app_name)), null, landingPageUri);
        // The Twitter invite returns false whatever happens, and it is not logged.
        return false;
    }

    @Override
    public final boolean inviteByEmail(String message) {
        // Returns false only when offline. True means EmailInviteTask was started with the
        // message, not that any email was sent.
        boolean result = true;
        if (!NetUtils.isOnline(this)) {
            result = false;
            ProgressDialogs.showAlert(this, "dialogue_tag", R.string.warning, getString(R.string.warning_internet_needed), DIALOGUE_ID.NoInternet);
        }
        else {
            new EmailInviteTask(this).execute(new String[]{message});
        }
        return result;
    }

    @Override
    public final void refresh() {
        // Despite the name, this signs out of the app, Facebook and Google+ in turn, then goes
        // back to the start screen.
        Application.getInstance().logout();
        facebookSession.logout();
        if (googlePlusClient != null) {
            GooglePlusClient client = googlePlusClient;

            // The Google+ default account can only be cleared through a connected client, so that
            // step and the disconnect are skipped when it is not connected.
            if (client.client.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(client.client);
                client.client.disconnect();
            }
            // The cached profile is dropped even when the client was not connected.
            client.profile = null;
        }
        // Start app on Start Activity
        startActivity(new Intent(this, ActivityFactory.getActivityClass(ActivityFactory.CLASS_TAG.ActivityStart)));
        finish();
    }

    @Override
    public final void onEventChanged(DBEvent event) {
        // The overlay template is chosen the same way as in startCreatePost: the first id in
        // image_post_overlay, or 0.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.image_post_overlay);
        int templateId = 0;
        if (typedArray.length() > 0)
        {
            templateId = typedArray.getResourceId(0, 0);
        }
        typedArray.recycle();

        // Opens an image post for this event with the gallery as the image source.
        startActivity(CreatePostActivity.newImagePostIntent(this, event.cyvitiaEventId, CreatePostActivity.IMAGE_SOURCE.Gallery, templateId));
    }

    /**
     * Loads a user by cyvitia id for a profile notification. A progress dialog is shown while it runs.
     */
    static final class  MainActivityBase$1 extends ApiTask {

        /**
         * activity supplies the fragment manager for the progress dialog.
         */
        final MainActivityBase activity;
        /**
         * context is used only for the online check in doWork.
         */
        final Context context;

        MainActivityBase$1(MainActivityBase activity, Context context)
        {
            super();
            this.activity = activity;
            this.context = context;
        }

        @Override
        public final Object doWork(Object[] params) {
            DBUser user = null;
            // params is the String[] passed to execute, with the user id at index 0.
            final String userId = ((String[]) params)[0];
            user = DBUser.loadByCyvitiaId(userId);
            // When offline, the local copy is returned as is, even if it is null or has no name.
            // When online, the server is asked only if the local user is missing or nameless.
            if (NetUtils.isOnline(this.context))
            {
                // At least there's a chance to pull the user from the server
                if (user == null || ProfileSync.hasNoName(user))
                {
                    // The request is made with the signed-in user's access token.
                    user = ProfileSync.fetchUserById(Application.getInstance(), AppPreferences.getString(PrefKeys.ACCESS_TOKEN), userId);
                }
            }
            // Null when the user is neither stored locally nor returned by the server.
            return user;
        }

        @Override
        public final void onStart() {
            // onStart shows the progress dialog and onResult hides it, so the dialog covers the
            // whole load.
            ProgressDialogs.setProgressVisible(this.activity.getSupportFragmentManager(), "progress_dialogue", true, null);
        }

        @Override
        public final void onResult(Object o) {
            ProgressDialogs.setProgressVisible(this.activity.getSupportFragmentManager(), "progress_dialogue", false, null);
            // A null result hides the dialog and posts nothing, so the user sees no profile and no
            // message.
            if (o != null) {
                EventBus.getDefault().postSticky(new EventBusNotifications.ShowUserProfile((DBUser) o));
            }
        }
    }
}
