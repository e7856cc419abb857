/*
 * Turns a click in the share popup into a Facebook or Twitter action for one item, chosen by the
 * item's runtime type. Events go to an EventActionListener found from the fragment and its
 * activity. Posts, forum topics and news items go to the activity's ActivityCallbacks.
 */
package com.cyvitia.core.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.cyvitia.core.R;
import com.cyvitia.core.activity.main.ActivityCallbacks;
import com.cyvitia.core.activity.main.EventActionListener;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.util.AppUtils;

/**
 * The share popup's choice (Facebook or Twitter) for one item: an event goes to the screen's
 * EventActionListener (opened = Facebook, bookmark toggle = Twitter), a post, forum topic or news
 * item to its ActivityCallbacks.
 */
public final class ShareMenuCallback implements PopupMenu.OnMenuItemClickListener {

    final Fragment fragment;
    final Object item;

    /**
     * The item to share; extras (the topic's first post) travel with it.
     */
    public ShareMenuCallback(Fragment fragment, Object item, Object... extras) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean facebook = menuItem.getItemId() == R.id.share_facebook;
        // Only the two share items are handled; returning false leaves any other menu item to
        // other handlers.
        if (!facebook && menuItem.getItemId() != R.id.share_twitter) {
            return false;
        }
        if (item instanceof DBEvent) {
            // When no listener is found, nothing happens, yet the click still counts as handled.
            EventActionListener listener = AppUtils.findInstanceInFragments(EventActionListener.class, fragment, fragment.getActivity());
            if (listener != null) {
                if (facebook) {
                    listener.onEventOpened((DBEvent) item);
                } else {
                    listener.onEventBookmarkToggled((DBEvent) item);
                }
            }
        } else {
            ActivityCallbacks callbacks = AppUtils.findInstance(ActivityCallbacks.class, fragment.getActivity());
            if (callbacks != null) {
                // An item of any other type matches none of these branches and is ignored.
                if (item instanceof DBPost) {
                    if (facebook) {
                        callbacks.sharePostOnFacebook((DBPost) item);
                    } else {
                        callbacks.sharePostOnTwitter((DBPost) item);
                    }
                } else if (item instanceof DBForumTopic) {
                    if (facebook) {
                        callbacks.shareForumTopicOnFacebook((DBForumTopic) item);
                    } else {
                        callbacks.shareForumTopicOnTwitter((DBForumTopic) item);
                    }
                } else if (item instanceof DBNews) {
                    if (facebook) {
                        callbacks.shareNewsOnFacebook((DBNews) item);
                    } else {
                        callbacks.shareNewsOnTwitter((DBNews) item);
                    }
                }
            }
        }
        // True even when no receiver or matching type was found, so the popup treats the choice as
        // consumed.
        return true;
    }
}
