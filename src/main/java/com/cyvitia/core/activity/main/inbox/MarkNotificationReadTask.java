package com.cyvitia.core.activity.main.inbox;

import com.activeandroid.Model;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.datatype.dbmodel.DBNotification;

final class MarkNotificationReadTask extends ActivityTask {

    @Override
    protected final Object doWork(Object[] items) {
        //We need to mark the notification as read
        final DBNotification notification = Model.load(DBNotification.class, (Long) items[0]);
        // OR sets the read bit and keeps every other flag.
        notification.flags |= DBNotification.FLAG_READ;
        notification.Save();
        return true;
    }

    @Override
    protected final void onResult(Object formattedTime) {
        //If our owner is around, we update the list after we perform this work
        final FragmentNotifications owner = activityRef.get();
        if (owner != null) {
            // Cleared before any reload, as soon as the owner is reached.
            owner.pendingMarkRead = null;
            //We restart our loader so that the changes we just made are indeed recorded
            if (owner.isVisible()) owner.getLoaderManager().restartLoader(1, owner.getArguments(), owner);
            else if(owner.getActivity() != null) owner.getLoaderManager().destroyLoader(1);
        }
    }

    protected MarkNotificationReadTask(FragmentNotifications activity) {
        super(activity);
    }
}
