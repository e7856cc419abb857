package com.cyvitia.core.activity.main.profile;

import android.text.TextUtils;
import android.widget.Toast;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;

/**
 * Saves the edited profile, then reports the outcome with a dialog, or with a toast and the
 * listener.
 */
final class ProfileUpdateTask extends UpdateUserTask {
    final FragmentEditProfile profile;

    ProfileUpdateTask(FragmentEditProfile profile) {
        this.profile = profile;
    }

    @Override
    protected final void onResult(Object result) {
        FragmentEditProfile fragment = profile;
        Exception error = getError();
        // The progress dialog is hidden before branching, so it closes on both outcomes.
        ProgressDialogs.setProgressVisible(fragment.getChildFragmentManager(),
                "progress_fragment_tag", false, null);
        if (error != null) {
            // The message dialog is shown only when handleServerError returns true.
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

            // The listener is optional and is searched for in the parent fragment, then the
            // activity.
            ProfileUpdateListener listener = AppUtils.findInstance(ProfileUpdateListener.class,
                    fragment.getParentFragment(), fragment.getActivity());

            if (listener != null) {
                listener.onProfileUpdated();
            }
        }
    }

    @Override
    protected final Object runInBackground(Object[] params) {
        // Goes through updateUser, so the membership save below is part of the background work.
        return updateUser(params);
    }

    @Override
    protected final DBUser updateUser(Object... params) {
        DBUser result = super.updateUser(params);

        // Index 5 is a comma-separated list; "a,b" becomes ["a","b"]. An empty string is passed as
        // null rather than [""].
        if (params != null && params.length > 6) {
            String interestString = (String) params[5];
            ProfileSync.saveGroupMemberships(result,
                    TextUtils.isEmpty(interestString) ? null : interestString.split(","));
        }

        return result;
    }
}
