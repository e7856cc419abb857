/*
 * Shows a paginated, swipe-refresh list of events whose adapter is wrapped by an AdManager, and
 * handles bookmarking and event selection. The AdManager is created in onCreate, and
 * setListAdapter passes each adapter through it. getListAdapter returns the adapter the wrapper
 * holds. Ads load in onResume and are released in onDestroy. The fragment is registered on the
 * default EventBus only between onStart and onStop, so bookmark results arrive only in that
 * window. wrapEvent turns a DBEvent into ListItem type 28 or 29, which the adapters and
 * onListItemClick use to choose views and actions.
 */
package com.cyvitia.core.activity.main.events;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvitia.core.ads.AdManager;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.EventSelectionListener;
import com.cyvitia.core.application.BookmarkStore;
import com.cyvitia.core.application.EventBookmarkEvent;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.ViewAnimator;

import de.greenrobot.event.EventBus;

public abstract class EventListBaseFragment extends FragmentPaginatedSwipeListBase {

    /**
     * Must exist before setListAdapter or getListAdapter is called, which onCreate ensures.
     */
    private AdManager listAdapterWrapper;

    /**
     * Writes the filter's category and venue ids into the argument bundle. A null bundle is left
     * alone.
     */
    protected static void putFilterArgs(final EventBusNotifications.EventFilter filter, final Bundle args) {
        if(args != null) {
            // A null filter field removes its key, so an id from an earlier filter does not stay
            // in the arguments.
            if (filter.dbEventCategory != null)
                args.putString("arg_event_category_id", filter.dbEventCategory.cyvitiaCategoryId);
            else
                args.remove("arg_event_category_id");
            if (filter.dbVenue != null)
                args.putString("arg_venue_id", filter.dbVenue.cyvitiaVenueId);
            else
                args.remove("arg_venue_id");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAdapterWrapper = new AdManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Required for onEventMainThread to receive EventBookmarkEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void setListAdapter(final ListAdapter adapter) {
        // If the wrapper returns null, the fragment keeps its current adapter instead of taking a
        // null one.
        final ListAdapter wrapped = listAdapterWrapper.getAdapter(this, adapter);
        if (wrapped != null)
            super.setListAdapter(wrapped);
    }

    @Override
    public ListAdapter getListAdapter() {
        // Returns the adapter held by the wrapper's strategy, which may differ from the one passed
        // to the superclass.
        return listAdapterWrapper.strategy.adapter;
    }

    @Override
    public void onResume() {
        // Ad loading is requested before the superclass resumes.
        listAdapterWrapper.loadAds(getString(StringResources.mopub_fixtures_native_ad));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        listAdapterWrapper.release();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        // Removes row dividers from the list.
        listView.setDivider(null);
    }

    /**
     * Must match the type 19 row that EventListAdapter uses to trigger loadNextPage.
     */
    private static final int loadMoreItemId = 19;

    @Override
    protected final int getLoadMoreItemId() {
        return loadMoreItemId;
    }

    /**
     * Asks BookmarkStore to flip the event's bookmark state. When offline, it shows a toast and
     * changes nothing.
     */
    final void toggleBookmark(final ImageButton button, final DBEvent dbEvent) {
        if (!NetUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
            return;
        }

        if (dbEvent != null) {
            // Requests the opposite of the current state. The button changes only when the store
            // returns true.
            if (BookmarkStore.setBookmarked(dbEvent.cyvitiaEventId, !dbEvent.isBookmarked())) {
                // Shows a loading animation, clears the icon and disables the button. This method
                // does not undo any of these.
                ViewAnimator.startLoadingAnimation(button);
                button.setImageDrawable(null);
                button.setClickable(false);
            }
        }
    }

    /**
     * Reloads the list from the database once a bookmark request ends, so the button leaves the
     * loading state toggleBookmark put it in and shows the stored state; a failure is reported
     * like a failed load.
     */
    public void onEventMainThread(final EventBookmarkEvent event) {
        // Passes the event's error to handleError.
        handleError(event.error);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {

        // Searches the parent fragment and the activity for a selection listener. If none is
        // found, row clicks do nothing.
        final EventSelectionListener eventSelectionListener = AppUtils.findInstanceInFragments(EventSelectionListener.class,
                getParentFragment(), getActivity());
        if (eventSelectionListener != null) {
            final ListItem item = (ListItem) l.getItemAtPosition(position);
            switch (item.type) {
                // Only event rows open an overview. Load-more and other rows fall through to
                // default.
                case 29: // single team event
                case 28: // team on team event
                    eventSelectionListener.showEventOverview((DBEvent) item.data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Team-on-team events get type 28 and all other event types get 29. These values match the
     * cases the adapters bind.
     */
    public static ListItem wrapEvent(final DBEvent dbEvent) {
        return dbEvent.eventType == Event.TYPE.team_on_team
                ? new ListItem(28, dbEvent)
                : new ListItem(29, dbEvent);
    }
}
