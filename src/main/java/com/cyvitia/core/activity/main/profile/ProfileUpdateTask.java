/*
 * Saves edits to the user's profile in the background. updateUser uploads a new photo if one was
 * chosen, runs the base user update, then saves group memberships from a comma-separated interests
 * parameter. onResult hides the progress dialog, then either shows an alert for a handled server
 * error or toasts success and notifies a ProfileUpdateListener.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.api.UserApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;

final class ProfileUpdateTask extends UpdateUserTask {
    final FragmentEditProfile profile;
    /** The new photo to upload with the edit, null when it is unchanged. */
    private final Uri photoUri;
    private final Context context;

    ProfileUpdateTask(FragmentEditProfile profile) {
        this.profile = profile;
        // The photo Uri and application context are captured at construction, so later changes to
        // the fragment's imageUri do not affect this run; the constructor needs the fragment
        // attached to an activity.
        this.photoUri = profile.imageUri;
        this.context = profile.getActivity().getApplicationContext();
    }

    @Override
    protected final void onResult(Object result) {
        FragmentEditProfile fragment = profile;
        Exception error = getError();
        ProgressDialogs.setProgressVisible(fragment.getChildFragmentManager(),
                "progress_fragment_tag", false, null);
        if (error != null) {
            // The alert is shown only when handleServerError returns true.
            if (AppUtils.handleServerError(error, fragment.getActivity())) {
                ProgressDialogs.showAlert(fragment,
                        ":dialogue_tag",
                        StringResources.warning,
                        fragment.getString(StringResources.error_something_went_wrong),
                        FragmentEditProfile.DIALOGUE_TAG.NoInternet);
            }
        } else {
            Toast.makeText(fragment.getActivity(), StringResources.profile_updated,
                    Toast.LENGTH_SHORT).show();

            // The listener is looked up from the parent fragment or the activity; if none is
            // found, no one is notified.
            ProfileUpdateListener listener = AppUtils.findInstance(ProfileUpdateListener.class,
                    fragment.getParentFragment(), fragment.getActivity());

            if (listener != null) {
                listener.onProfileUpdated();
            }
        }
    }

    @Override
    protected final Object doWork(Object[] params) {
        return updateUser(params);
    }

    @Override
    protected final DBUser updateUser(Object... params) {
        // A new photo goes up first, so the user fetched after the edit already carries it.
        if (photoUri != null) {
            UserApi.uploadPhoto(context, Application.getEnvironment(),
                    AppPreferences.getString(PrefKeys.ACCESS_TOKEN), (String) params[0], photoUri);
        }
        DBUser result = super.updateUser(params);

        // params[5] holds interests; e.g. "art,music" becomes ["art", "music"], and an empty or
        // null string saves null.
        if (params != null && params.length > 5) {
            String interestString = (String) params[5];
            ProfileSync.saveGroupMemberships(result,
                    TextUtils.isEmpty(interestString) ? null : interestString.split(","));
        }

        return result;
    }
}
