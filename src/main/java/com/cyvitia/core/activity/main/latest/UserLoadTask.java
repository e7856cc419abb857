/*
 * Loads a user for a LatestContainerFragment, showing a progress dialog under "progress_tag" in
 * that fragment's child fragment manager while the load runs. When the result arrives, it hides
 * the dialog, then shows the profile, or shows a connect toast when AppUtils.handleServerError
 * returns true for the error.
 */
package com.cyvitia.core.activity.main.latest;

import android.widget.Toast;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.profile.LoadUserTask;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;

final class UserLoadTask extends LoadUserTask {
    final LatestContainerFragment parentFragment;

    UserLoadTask(LatestContainerFragment parent) {
        parentFragment = parent;
    }

    @Override
    public final void onStart() {
        ProgressDialogs.setProgressVisible(parentFragment.getChildFragmentManager(), "progress_tag", true, null);
    }

    @Override
    public final void onResult(Object user) {
        ProgressDialogs.setProgressVisible(parentFragment.getChildFragmentManager(), "progress_tag", false, null);

        LatestContainerFragment p = parentFragment;
        Exception exception = getError();
        // Cleared before the isAdded check, so the reference is dropped even when the parent has
        // been detached.
        p.loadTask = null;
        if (!p.isAdded()) {
            return;
        }

        if (exception != null) {
            if (AppUtils.handleServerError(exception, p.getActivity())) {
                Toast.makeText(p.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
            }
        } else {
            p.showUserProfile((DBUser) user);
        }
    }
}
