package com.cyvitia.core.activity.main;

import android.text.TextUtils;
import android.widget.Toast;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.activity.post.CreatePostActivity;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import org.springframework.http.HttpStatus;

/**
 * Picks the event a post goes to when the caller named none, then opens the post screen for it.
 * The event is params[0] (the app's stored event), or else the event the user is checked in to.
 * An event not stored locally is fetched and stored first, since the post screen works on the
 * local event row.
 */
final class PostDefaultsTask extends ActivityTask {

    final CreatePostActivity.POST_TYPE postType;

    PostDefaultsTask(MainActivityBase activity, CreatePostActivity.POST_TYPE postType) {
        super(activity);
        this.postType = postType;
    }

    @Override
    protected final Object doWork(Object[] params) {
        String eventId = params.length > 0 ? (String) params[0] : null;
        if (TextUtils.isEmpty(eventId)) {
            DBUser user = DBUser.loadByCyvitiaId(AppPreferences.getString(PrefKeys.USER_ID));
            if (user != null && user.currentEvent != null) {
                eventId = user.currentEvent.cyvitiaEventId;
            }
        }
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalStateException("No event to post to");
        }

        DBEvent event = DBEvent.loadByCyvitiaId(eventId);
        if (event == null) {
            Environment environment = Application.getEnvironment();
            String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            if (environment == null || TextUtils.isEmpty(token)) {
                throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
            }
            event = EventSync.toDbEvent(EventApi.getEvent(environment, token, eventId),
                    environment.config.getUrls().getMedia());
            event.Save();
        }
        return event.cyvitiaEventId;
    }

    @Override
    protected final void onResult(Object eventId) {
        MainActivityBase activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (eventId != null) {
            activity.startCreatePost(postType, (String) eventId);
        } else if (AppUtils.handleServerError(getError(), activity)) {
            Toast.makeText(activity, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
