package com.cyvitia.core.activity.main;

import android.content.Context;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.NetUtils;

import de.greenrobot.event.EventBus;

/**
 * Loads a user by cyvitia id for a profile notification. A progress dialog is shown while it runs.
 */
final class  MainActivityBase$1 extends ApiTask {

    final MainActivityBase activity;
    final Context context;

    MainActivityBase$1(MainActivityBase activity, Context context)
    {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final Object doWork(Object[] params) {
        DBUser user = null;
        final String userId = ((String[]) params)[0];
        // The local database comes first. The server is asked only when online and the user is
        // missing or has no name. Offline, a null or nameless local user is returned as is.
        user = DBUser.loadByCyvitiaId(userId);
        if (NetUtils.isOnline(this.context))
        {
            // At least there's a chance to pull the user from the server
            if (user == null || ProfileSync.hasNoName(user))
            {
                // The request is made on behalf of the signed-in user stored in USER_ID.
                user = ProfileSync.fetchUserById(Application.getInstance(), AppPreferences.getString(PrefKeys.USER_ID), userId);
            }
        }
        return user;
    }

    @Override
    protected final void onStart() {
        ProgressDialogs.setProgressVisible(this.activity.getSupportFragmentManager(), "progress_dialogue", true, null);
    }

    @Override
    protected final void onResult(Object o) {
        ProgressDialogs.setProgressVisible(this.activity.getSupportFragmentManager(), "progress_dialogue", false, null);
        // A null result only hides the progress, and no profile is shown.
        if (o != null) {
            EventBus.a().c(new EventBusNotifications.ShowUserProfile((DBUser) o));
        }
    }
}
