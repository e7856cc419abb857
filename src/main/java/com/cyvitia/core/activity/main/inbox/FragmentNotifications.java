/*
 * Shows a user's notification stream as a paginated swipe list fed by two loaders.
 * DBLoaderNotifications reads notifications that have a stream row from the local ActiveAndroid
 * database and pairs each with its stored target model. RemoteLoaderNotifications fetches a page
 * from the server, stores new notifications, their targets and senders, and returns the rows it
 * added. Both loaders build ListItem rows keyed by DATA_TYPE ordinal, which the adapter renders
 * through viewFactories. A click hands the notification and its target to a NotificationListener
 * and starts at most one mark-read task at a time, which onStop lets go of.
 */
package com.cyvitia.core.activity.main.inbox;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.activity.main.news.NewsApi;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.api.NotificationListTypeToken;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBNotification;
import com.cyvitia.core.datatype.dbmodel.DBNotificationStream;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.datatype.jsonmodel.News;
import com.cyvitia.core.datatype.jsonmodel.Notification;
import com.cyvitia.core.datatype.jsonmodel.Notification.TargetEvent;
import com.cyvitia.core.datatype.jsonmodel.Notification.TargetNews;
import com.cyvitia.core.datatype.jsonmodel.Notification.TargetPost;
import com.cyvitia.core.datatype.jsonmodel.Notification.TargetUser;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.NotificationHolder;
import com.cyvitia.core.viewholder.ProgressViewFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientException;

public class FragmentNotifications extends FragmentPaginatedSwipeListBase {
    static final String TAG = FragmentNotifications.class.getName();

    /**
     * Renderers keyed by DATA_TYPE ordinal; every ListItem type set in this class uses the same
     * ordinals, so renaming or reordering the enum keeps keys and rows matched, but a new
     * DATA_TYPE needs an entry here to be rendered.
     */
    private static final SortedMap<Integer, ItemRenderer> viewFactories = new TreeMap<Integer,
            ItemRenderer>() {
        {
            put(DATA_TYPE.Notification.ordinal(), NotificationHolder.RENDERER);
            put(DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
            put(DATA_TYPE.Progress.ordinal(), ProgressViewFactory.RENDERER);
        }
    };


    /**
     * The user id goes into the loader arguments passed to createArguments, so both loaders can
     * read "arg_user_id" from their own args. It is also put on the returned bundle, which is what
     * getUserId reads back from the fragment arguments.
     */
    public static Bundle newArguments(String userId) {
        Bundle args = new Bundle();
        args.putString("arg_user_id", userId);
        Bundle result = createArguments(DBLoaderNotifications.class, args,
                RemoteLoaderNotifications.class, args);

        result.putString("arg_user_id", userId);
        return result;
    }

    enum DATA_TYPE {
        Notification,
        EmptyList,
        Progress
    }

    /**
     * Holds the mark-read task in flight; while it is non-null, clicks on unread notifications
     * start no new task. onStop clears it.
     */
    ActivityTask pendingMarkRead = null;

    @Override
    protected final String getUserId() {
        // Returns null when the fragment was created without arguments, for example when
        // newArguments was not used.
        return getArguments() != null ? getArguments().getString("arg_user_id") : null;
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        // Progress and empty-list rows share the adapter with notifications, so only rows typed
        // Notification are acted on.
        final ListItem event = (ListItem) getListAdapter().getItem(position);
        if (event.type == DATA_TYPE.Notification.ordinal()) {
            final DBNotification notification = (DBNotification) event.data;
            // The listener is searched for among the parent fragment and the activity; if neither
            // provides one, the click only marks the notification read.
            NotificationListener listener = AppUtils.findInstanceInFragments(
                    NotificationListener.class, getParentFragment(), getActivity());

            if (listener != null) {
                // The target model is the first extra, which both loaders set as the third
                // ListItem argument; a row without extras passes null.
                listener.onNotificationAction(notification,
                        event.extras != null && event.extras.length > 0 ?
                                (Model) event.extras[0] : null);
            }
            // Read notifications and clicks made while an earlier task is still pending do not
            // start a task, so rapid clicks send at most one request at a time.
            if (!notification.isRead() && pendingMarkRead == null) {
                final MarkNotificationReadTask task = new MarkNotificationReadTask(this);
                task.execute(notification.getId());
                pendingMarkRead = task;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle instance) {
        // The adapter is built before super.onActivityCreated, so the list already has its adapter
        // and empty-list row when the base class runs.
        final NotificationsAdapter adapter = new NotificationsAdapter(this, getActivity(), viewFactories);
        adapter.setEmptyItem(
                DATA_TYPE.EmptyList.ordinal(), StringResources.list_empty_notifications);
        setListAdapter(adapter);
        super.onActivityCreated(instance);
    }

    @Override
    protected final int getLoadMoreItemId() {
        // Tells the base class which item type to use for the load-more row, so it is drawn by
        // ProgressViewFactory.
        return DATA_TYPE.Progress.ordinal();
    }

    static class DBLoaderNotifications extends ApiLoader {
        @Override
        protected final Object load() {
            // The inner join keeps only notifications that have a stream row, newest update first;
            // notifications whose stream row was deleted by a purge are left out.
            final List<DBNotification> notifications = new Select().from(DBNotification.class)
                    .innerJoin(DBNotificationStream.class)
                    .on("NotificationStream.notification=Notification._id")
                    .orderBy("updated desc").execute();
            // The query can be slow, so a loader that was abandoned or reset meanwhile stops here
            // by throwing instead of building rows nobody will read.
            if (isAbandoned() || isReset()) {
                throw new IllegalStateException("Looks like the loaded upcoming events data is not needed anymore.");
            }

            final List<ListItem> result;

            if (notifications.size() > 0) {
                result = new ArrayList<>(notifications.size());

                for (DBNotification notification : notifications) {
                    Model target = null;
                    // tableId is the local id of the target row and type picks its table; for
                    // example a notification of type news with tableId 7 loads DBNews row 7.
                    switch (notification.type) {
                        case event:
                            final DBEvent event = DBEvent.load(DBEvent.class, notification.tableId);
                            if (event != null) {
                                // Event targets get their match result cached here, on the loader
                                // thread, before the row reaches the list.
                                event.cacheMatchResult();
                            }
                            target = event;
                            break;
                        case user:
                            target = DBUser.load(DBUser.class, notification.tableId);
                            break;
                        case news:
                            target = DBNews.load(DBNews.class, notification.tableId);
                            break;
                        case post:
                            target = DBPost.load(DBPost.class, notification.tableId);
                            break;
                        default:
                            break;
                    }

                    // Notifications whose target row is missing locally, or whose type matches
                    // none of the cases, are dropped from the list.
                    if (target != null) {
                        result.add(new ListItem(DATA_TYPE.Notification.ordinal(), notification,
                                target));
                    }
                }
            } else {
                // An empty result is returned as an immutable list, so callers must not add to it.
                result = Collections.emptyList();
            }

            return result;
        }

        public DBLoaderNotifications(Context context, Bundle args) {
            super(context, args);
        }
    }

    @Override
    public void onStop() {
        // Letting go of the task (not cancelling it) still saves the read mark, also when it has
        // not started yet; only the reload is skipped. Clearing the field lets the next click
        // start a new task.
        if (pendingMarkRead != null) {
            pendingMarkRead.activityRef.clear();
            pendingMarkRead = null;
        }

        super.onStop();
    }

    static class RemoteLoaderNotifications extends ApiLoader {
        @Override
        protected final Object load() {
            return fetchNotifications();
        }

        public RemoteLoaderNotifications(Context context, Bundle args) {
            super(context, args);
            // Page size is written after super so fetchNotifications can read it; without it
            // getInt would return 0 and the page division would throw.
            this.args.putInt("arg_request_page_size", 25);
        }

        private List<ListItem> fetchNotifications() {
            final REQUEST_DIRECTION direction = (REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
            final int pageSize = args.getInt("arg_request_page_size");
            final String userId = args.getString("arg_user_id");
            boolean purge = false;
            Date from = new Date();
            int page = 0;
            // RequestAll and RequestFromTop ask for the newest page (page 0 from now) and rebuild
            // the stream. Any other direction continues after the stored data: with 60 stored
            // stream rows and a page size of 25 it asks for page 60 / 25 = 2, starting from the
            // latest stored update time.
            switch (direction) {
                case RequestAll:
                case RequestFromTop:
                    purge = true;
                    break;
                default: {
                    final Long highUpdateDate = AppUtils.queryLong(new Select("max(updated)")
                            .from(DBNotification.class).innerJoin(DBNotificationStream.class)
                            .on("NotificationStream.notification=Notification._id"));
                    // With no stored notifications, the defaults of now and page 0 stay in place.
                    if (highUpdateDate != null) {
                        from = new Date(highUpdateDate);
                        page = new Select().from(DBNotification.class).innerJoin(DBNotificationStream.class)
                                .on("NotificationStream.notification=Notification._id").count() / pageSize;
                    }
                    break;
                }
            }

            final Environment environment = Application.getEnvironment();
            final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            // Fails before any network call when there is no environment, access token or user id.
            if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
                throw new IllegalArgumentException("Environment, user id, token or date are not valid");
            }

            final Map<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("datetime", environment.formatDate(from));
            if (page >= 0) {
                params.put("page", page);
            }

            // The path keeps the {userid} placeholder, which restTemplate fills from the params
            // map; userid is added only after the query string is built, so it does not also
            // appear in the query.
            Uri uri = environment.buildUrl("users/{userid}/notifications?" + NetUtils.buildQueryString(params));
            params.put("userid", userId);
            final JsonObject responseJson = environment.restTemplate.getForObject(uri.toString(),
                    JsonObject.class, params);
            // A reply without a notifications array is reported as an invalid server reply rather
            // than parsed.
            if (!responseJson.has("notifications")) {
                throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
                        NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
            }

            final Type newsType = new NotificationListTypeToken().getType();
            final List<Notification> modelsServer = environment.gson.fromJson(responseJson.getAsJsonArray("notifications"),
                    newsType);

            final List<ListItem> result;
            // An empty page leaves the database untouched, including the purge, so a refresh that
            // returns nothing keeps the stream already stored.
            if (modelsServer.size() > 0) {
                try {
                    ActiveAndroid.beginTransaction();

                    if (purge) {
                        // The purge removes only stream rows; stored notifications stay and are
                        // reused below through loadByCyvitiaId when the server sends them again.
                        new Delete().from(DBNotificationStream.class).execute();
                    }

                    result = new LinkedList<>();
                    int transactionSteps = 0;
                    for (Notification notification : modelsServer) {
                        if (notification != null) {
                            // A notification already in the stream is skipped, so duplicates
                            // within the reply or overlapping pages are neither stored twice nor
                            // returned again.
                            final DBNotificationStream notificationStream =
                                    new Select()
                                            .from(DBNotificationStream.class)
                                            .innerJoin(DBNotification.class)
                                            .on("NotificationStream.notification=Notification._id")
                                            .where("cyvitiaNotificationId = ?", notification.notificationId)
                                            .executeSingle();

                            if (notificationStream == null) {
                                // May commit the open transaction and fetch the target over the
                                // network; on return a new transaction is open again for this
                                // loop.
                                final Model target = loadNotificationModel(environment, token, notification);

                                if (target != null) {
                                    DBUser byUser = DBUser.loadByCyvitiaId(notification.userId);
                                    // An unknown sender is fetched with the transaction committed,
                                    // so the network call holds no database transaction; the step
                                    // count restarts with the new transaction. If the fetch fails,
                                    // the notification is skipped.
                                    if (byUser == null) {
                                        commitTransaction();
                                        try {
                                            byUser = ProfileSync.fetchUserById(environment, token, notification.userId);
                                        } catch (RestClientException e) {
                                            ErrorLogger.log(this.getClass().getName(), "Failed to get user with ID:" + notification.userId, e);
                                        }
                                        ActiveAndroid.beginTransaction();
                                        transactionSteps = 0;
                                    }

                                    if (byUser != null) {
                                        DBNotification asTable = DBNotification.loadByCyvitiaId(notification.notificationId);
                                        // A notification row left from before a purge is reused as
                                        // is; only a missing one is built from the server data.
                                        if (asTable == null) {
                                            asTable = new DBNotification();
                                            asTable.cyvitiaNotificationId = notification.notificationId;
                                            asTable.updated = notification.updated;
                                            asTable.type = notification.type;
                                            asTable.text = notification.text;
                                            asTable.userSender = byUser;
                                            asTable.tableId = target.getId();
                                        }

                                        final DBNotificationStream table = new DBNotificationStream();
                                        table.notification = asTable;
                                        table.Save();

                                        result.add(new ListItem(DATA_TYPE.Notification.ordinal(), asTable, target));
                                        // The step count returned by throttleTransaction replaces
                                        // the local one for the next iteration.
                                        transactionSteps = AppUtils.throttleTransaction(transactionSteps);
                                    }
                                }
                            }
                        }
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    // Parts already committed around network fetches stay stored; this only ends
                    // the transaction that is still open, and is skipped when none is, for example
                    // when an exception other than RestClientException escaped after a commit.
                    if (ActiveAndroid.inTransaction()) {
                        ActiveAndroid.endTransaction();
                    }
                }
            } else {
                result = Collections.emptyList();
            }

            return result;
        }

        /**
         * Resolves a notification's target by its type, first from the local table by server id.
         * On a local miss it commits the caller's open transaction, fetches over the network,
         * opens a new transaction and saves what came back. Returns null for an unhandled type or
         * when the fetch failed; the caller must have a transaction open.
         */
        private static Model loadNotificationModel(Environment environment,
                String token, Notification notification) {
            switch (notification.type) {
                case event: {
                    Event fetchedEvent = null;
                    // targets is cast to the subclass matching the type, so a type and target
                    // class that disagree throw ClassCastException.
                    final TargetEvent targetEvent = (TargetEvent) notification.targets;
                    DBEvent dbEvent = DBEvent.loadByCyvitiaId(targetEvent.eventId);
                    if (dbEvent == null) {
                        commitTransaction();
                        try {
                            fetchedEvent = EventApi.getEvent(environment, token,
                                    targetEvent.eventId);
                            dbEvent = EventSync.toDbEvent(fetchedEvent,
                                    environment.config.getUrls().getMedia());
                        } catch (RestClientException e) {
                            ErrorLogger.log(TAG, "Failed to load event with ID: " + targetEvent.eventId, e);
                        }
                        ActiveAndroid.beginTransaction();
                        // The converted event is saved only when the fetch returned an event;
                        // after a failed fetch dbEvent stays null and null is returned.
                        if (fetchedEvent != null) {
                            dbEvent.Save();
                        }
                    }
                    return dbEvent;
                }
                case user: {
                    DBUser user = null;
                    TargetUser targetUser = (TargetUser) notification.targets;
                    user = DBUser.loadByCyvitiaId(targetUser.userId);
                    if (user == null) {
                        commitTransaction();
                        try {
                            user = ProfileSync.fetchUserById(environment, token, targetUser.userId);
                        } catch (RestClientException e) {
                            ErrorLogger.log(TAG, "Failed to download user with id: " +
                                    targetUser.userId, e);
                        }
                        ActiveAndroid.beginTransaction();
                    }
                    return user;
                }
                case news: {
                    TargetNews notificationTarget = (TargetNews) notification.targets;
                    DBNews dbModel = DBNews.loadByCyvitiaId(notificationTarget.newsId);
                    if (dbModel == null) {
                        commitTransaction();
                        // The new DBNews is created only after fetchNews returns, so a failed
                        // fetch leaves dbModel null and nothing is saved.
                        try {
                            News news = NewsApi.fetchNews(environment, token, notificationTarget.newsId);
                            dbModel = new DBNews();
                            dbModel.cyvitiaNewsId = notificationTarget.newsId;
                            DataTypeUtils.populateFromJsonNews(environment.config.getUrls()
                                    .getMedia(), dbModel, news);
                        } catch (RestClientException e) {
                            ErrorLogger.log(TAG, "Failed to load news with ID: " + notificationTarget.newsId, e);
                        }
                        ActiveAndroid.beginTransaction();
                        if (dbModel != null) {
                            dbModel.Save();
                        }
                    }
                    return dbModel;
                }
                case post: {
                    DBPost fetchedPost = null;
                    TargetPost targetPost = (TargetPost) notification.targets;
                    DBPost dbPost = DBPost.loadByCyvitiaId(targetPost.postId);
                    if (dbPost == null) {
                        commitTransaction();
                        try {
                            // fetchPost already returns a DBPost, so it is used and saved
                            // directly.
                            fetchedPost = EventSync.fetchPost(environment, token,
                                    targetPost.eventId, targetPost.postId);
                            dbPost = fetchedPost;
                        } catch (RestClientException e) {
                            ErrorLogger.log(TAG, "Failed to download post with id: " +
                                    targetPost.postId, e);
                        }
                        ActiveAndroid.beginTransaction();
                        if (fetchedPost != null) {
                            fetchedPost.Save();
                        }
                    }
                    return dbPost;
                }
                default:
                    // Do nothing.
                    break;
            }

            return null;
        }

        /**
         * Marks the current transaction successful and ends it; the finally block ends it even if
         * marking fails. Callers open a new transaction afterwards, since the code around them
         * ends one in its own finally.
         */
        private static void commitTransaction() {
            try {
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }
}
