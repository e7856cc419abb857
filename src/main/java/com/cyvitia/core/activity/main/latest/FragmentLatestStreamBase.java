/*
 * Base list fragment for the latest stream. It turns item clicks into navigation calls on a
 * LatestItemActions found in the parent fragment or the activity. It runs bookmark and check-in
 * actions for event cells, checking first that the device is online. It subscribes to the default
 * EventBus in onStart and unsubscribes in onStop, so the onEventMainThread handlers receive action
 * results only while the fragment is started, and each passes the event's error to handleError.
 */
package com.cyvitia.core.activity.main.latest;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.application.BookmarkStore;
import com.cyvitia.core.application.CheckInStore;
import com.cyvitia.core.application.EventBookmarkEvent;
import com.cyvitia.core.application.EventCheckInEvent;
import com.cyvitia.core.application.NewsLikeEvent;
import com.cyvitia.core.application.PollVoteEvent;
import com.cyvitia.core.application.PostLikeEvent;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.fragment.MessageDialogFragment;
import com.cyvitia.core.social.ShareResult;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.ActionButtonsHolder;

import de.greenrobot.event.EventBus;

public class FragmentLatestStreamBase extends FragmentPaginatedSwipeListBase {

    /**
     * Dialog identifier for the check-in warnings; both warnings use EventNotOpen.
     */
    enum DIALOGUE_ID {
        EventNotOpen
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Maps cell types to actions: 6 shows news, 3 and 4 open a post, and 1 and 26 open an event.
     * Any other type, or having no LatestItemActions, leaves the click without effect. The item's
     * data must be the DB class its case casts to.
     */
    @Override
    public void onListItemClick (
        final ListView l, final View v, final int position,
        final long id
    ) {
        LatestItemActions actions = AppUtils.findInstance(LatestItemActions.class,
            new Object[] { this.getParentFragment(), this.getActivity() });

        if (actions != null) {
            ListItem item = (ListItem) ((LatestStreamAdapter) this.getListAdapter()).getItem(position);
            switch (item.type) {
                case 6:
                    actions.showNews((DBNews) item.data);
                    return;
                case 3:
                case 4:
                    actions.openPost((DBPost) item.data);
                    return;
                case 1:
                case 26:
                    actions.openEvent((DBEvent) item.data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks BookmarkStore to set the opposite of the event's current bookmark state, and animates
     * the button only when the store returns true. When offline it shows a toast and changes
     * nothing. A null event is ignored.
     */
    final void toggleBookmark(ActionButtonsHolder actionVh, DBEvent event) {
        if (!NetUtils.isOnline(this.getActivity())) {
            Toast.makeText(this.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
            return;
        }

        if ((event != null) && BookmarkStore.setBookmarked(event.cyvitiaEventId, !event.isBookmarked())) {
            ViewAnimator.animateToggle(actionVh.label, actionVh.icon);
        }

    }

    /**
     * Acts only if the event is not checked in yet; an already checked-in event gets no feedback.
     * hasEnded is tested before isOngoing, so a finished event shows the past-event warning rather
     * than the not-open one. An event that has not started shows the not-open warning.
     */
    final void checkIn(
        ActionButtonsHolder actionVh,
        DBEvent event
    ) {
        if (!NetUtils.isOnline(this.getActivity())) {
            Toast.makeText(this.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!event.isCheckedIn()) {
            if (EventSync.hasEnded(event)) {
                MessageDialogFragment.newMessageDialog(this.getResources(), DIALOGUE_ID.EventNotOpen, StringResources.warning, StringResources.warning_checkin_event_past)
                    .show(this.getChildFragmentManager(), "dialogue_fragment");
                return;
            }

            if (!EventSync.isOngoing(event)) {
                MessageDialogFragment.newMessageDialog(this.getResources(), DIALOGUE_ID.EventNotOpen, StringResources.warning, StringResources.warning_checkin_event_not_open)
                    .show(this.getChildFragmentManager(), "dialogue_fragment");
                return;
            }

            // Only an ongoing event reaches CheckInStore, and the button animates only when that
            // call returns true.
            if ((event != null) && CheckInStore.checkIn(event.cyvitiaEventId)) {
                ViewAnimator.animateToggle(actionVh.label, actionVh.icon);
            }
        }
    }

    public void onEventMainThread(PollVoteEvent pollVoteEvent) {
        this.handleError(pollVoteEvent.error);
    }

    public void onEventMainThread(EventBookmarkEvent eventBookmarkEvent) {
        this.handleError(eventBookmarkEvent.error);
    }

    public void onEventMainThread(EventCheckInEvent eventCheckInEvent) {
        this.handleError(eventCheckInEvent.error);
    }

    public void onEventMainThread(NewsLikeEvent newsLikeEvent) {
        this.handleError(newsLikeEvent.error);
    }

    public void onEventMainThread(PostLikeEvent postLikeEvent) {
        this.handleError(postLikeEvent.error);
    }

    /**
     * Share results carry no error here, so handleError is called with null.
     */
    public void onEventMainThread(ShareResult result) {
        this.handleError(null);
    }
}
