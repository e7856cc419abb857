/*
 * Loads a user for InboxBaseFragment while a progress dialog tagged progress_tag is shown in the
 * owner's child fragment manager: onStart shows it, and onResult hides it before handing the user
 * and any error to onProfileLoaded.
 */
package com.cyvitia.core.activity.main.inbox;

import com.cyvitia.core.activity.main.profile.LoadUserTask;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.ProgressDialogs;

final class ProfileLoadTask extends LoadUserTask {
    final InboxBaseFragment owner;

    ProfileLoadTask(InboxBaseFragment inboxBaseFragment) {
        super();
        owner = inboxBaseFragment;
    }

    @Override
    public final void onResult(Object result) {
        DBUser user = (DBUser)result;
        ProgressDialogs.setProgressVisible(owner.getChildFragmentManager(), "progress_tag", false, null);
        owner.onProfileLoaded(user, getError());
    }

    @Override
    public final void onStart() {
        ProgressDialogs.setProgressVisible(owner.getChildFragmentManager(), "progress_tag", true, null);
    }
}
