/*
 * Fills a list adapter first from a database loader and then from a remote loader that returns
 * pages. When the database yields nothing, the device is online and the no-remote-data flag is
 * clear, a full remote request replaces the database display. Otherwise the database items are
 * shown. Each remote page either replaces the adapter contents (refresh or full load) or is
 * appended after the trailing load-more row is removed. An empty page sets a flag in the state
 * bundle that stops further page requests. Loader classes and their arguments travel in the
 * fragment arguments, and a posted runnable restores the list selection after each fill.
 */
package com.cyvitia.core.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.view.PaginatedRefreshListener;

import java.util.Collection;

/**
 * Paginated list fragment with swipe-to-refresh. Items are first loaded from a
 * database loader; pages are then requested from a remote loader.
 */
public abstract class FragmentPaginatedSwipeListBase extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<Object>, PaginatedRefreshListener {

    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them to tell the database load from
     * a page request.
     */
    private static final int ID_LOADER_DB = 1;
    private static final int ID_LOADER_REMOTE = 2;
    /**
     * Key inside the remote loader's argument bundle; requestPage writes the direction there, and
     * onLoadFinished reads it back from the finished loader.
     */
    private static final String ARG_REQUEST_DIRECTION = "arg_request_direction";

    private static final String TAG_EXTRA_PARAMS_LOADER_DATABASE = ":class_loader_db";
    private static final String TAG_EXTRA_PARAMS_DB_LOADER_PARAMS = ":db_loader_args";
    private static final String TAG_EXTRA_PARAMS_LOADER_REMOTE = ":class_loader_remote";
    private static final String TAG_EXTRA_PARAMS_REMOTE_LOADER_PARAMS = ":remote_loader_args";
    /**
     * State-bundle key whose presence means the last remote page came back empty.
     */
    private static final String TAG_NO_REMOTE_DATA = ":no_remote_data";

    /**
     * Creates a bundle of arguments to start the fragment
     */
    public static Bundle createArguments(
            Class<? extends ApiLoader> dbLoaderClass, Bundle dbLoaderArgs,
            Class<? extends ApiLoader> remoteLoaderClass, Bundle remoteLoaderArgs) {

        // Classes go in as Serializable values. onActivityCreated hands this whole bundle to the
        // database loader, so onCreateLoader finds both the class and its nested argument bundle
        // in it.
        final Bundle args = new Bundle();
        args.putSerializable(TAG_EXTRA_PARAMS_LOADER_DATABASE, dbLoaderClass);
        args.putBundle(TAG_EXTRA_PARAMS_DB_LOADER_PARAMS, dbLoaderArgs);
        args.putSerializable(TAG_EXTRA_PARAMS_LOADER_REMOTE, remoteLoaderClass);
        args.putBundle(TAG_EXTRA_PARAMS_REMOTE_LOADER_PARAMS, remoteLoaderArgs);

        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The listener is attached both here and in createContentView, so either path that builds
        // the view wires up swipe-to-refresh. swipeLayout is null when the layout has none.
        if (refreshHolder.swipeLayout != null) {
            refreshHolder.swipeLayout.setOnRefreshListener(this);
        }
        return view;
    }

    @Override
    public final View createContentView(int layoutResourceId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.createContentView(layoutResourceId, inflater, container, savedInstanceState);

        if (refreshHolder.swipeLayout != null) {
            refreshHolder.swipeLayout.setOnRefreshListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initLoader below reuses an existing loader for ID_LOADER_DB and redelivers its data
        // rather than creating a new one.
        super.onActivityCreated(savedInstanceState);

        // Start out with an indeterminate progress.
        setListShownNoAnimation(false);

        // start loading from the database
        getLoaderManager().initLoader(ID_LOADER_DB, getArguments(), this);
    }

    @Override
    public void onStop() {

        // Cancel the remote loader
        getLoaderManager().destroyLoader(ID_LOADER_REMOTE);
        // The page loader destroyed just above will not deliver a result that would stop the
        // spinner, so the spinner is stopped here.
        if (refreshHolder.swipeLayout != null) {
            refreshHolder.swipeLayout.setRefreshing(false);
        }

        super.onStop();
    }

    @Override
    public Loader<Object> onCreateLoader(int loaderId, Bundle args) {

        // An unknown id yields null.
        Loader<Object> loader = null;

        switch (loaderId) {
            case ID_LOADER_DB:


                // For the database load, args are the fragment arguments. For a page request, they
                // are the bundle requestPage builds, which carries the remote class and a copy of
                // the remote arguments with the direction added.
                loader = AppUtils.createLoader((Class) args.getSerializable(TAG_EXTRA_PARAMS_LOADER_DATABASE),
                        getActivity(), args.getBundle(TAG_EXTRA_PARAMS_DB_LOADER_PARAMS));

                break;
            case ID_LOADER_REMOTE:

                loader = AppUtils.createLoader((Class) args.getSerializable(TAG_EXTRA_PARAMS_LOADER_REMOTE),
                        getActivity(), args.getBundle(TAG_EXTRA_PARAMS_REMOTE_LOADER_PARAMS));

                break;
        }

        return loader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case ID_LOADER_DB:

                final Collection<ListItem> cursor = (Collection<ListItem>) data;
                final ApiLoader<?> dbLoader = (ApiLoader<?>) loader;

                // Network is checked only when the database returned nothing. For example, 5
                // cached items are shown even when online, while an empty result online with the
                // flag clear triggers RequestAll; an empty result offline shows the empty list.
                boolean isNetworkAvailable = false;

                if ((cursor == null || cursor.size() == 0) && NetUtils.isOnline(getActivity())) {
                    isNetworkAvailable = true;
                }

                // If there's nothing in the db and the network is available, load from the server
                // unless the server has no more data.
                if (isNetworkAvailable && !hasNoRemoteData()) {
                    // The database loader is left alive here; both loaders are destroyed once the
                    // page arrives.
                    requestPage(REQUEST_DIRECTION.RequestAll);
                } else {
                    showResults(cursor, dbLoader.error); // show results from db
                }
                break;
            case ID_LOADER_REMOTE:

                final Collection<ListItem> items = (Collection<ListItem>) data;

                REQUEST_DIRECTION direction;
                final ApiLoader<?> remoteLoader = (ApiLoader<?>) loader;

                final Exception e = remoteLoader.error;
                // Null if the arguments hold no direction; a null direction then falls to the
                // append branch below.
                direction = (REQUEST_DIRECTION) remoteLoader.args.getSerializable(ARG_REQUEST_DIRECTION);

                if (isAdded()) {
                    if (refreshHolder.swipeLayout != null && refreshHolder.swipeLayout.isRefreshing()) {
                        refreshHolder.swipeLayout.setRefreshing(false);
                    }

                    if (e != null) {
                        // The toast appears only when AppUtils.handleServerError returns true. On
                        // any error the adapter keeps its current items.
                        if (AppUtils.handleServerError(e, getActivity())) {
                            Toast.makeText(getActivity(), StringResources.please_connect,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        final ItemAdapter adapter = (ItemAdapter) getListAdapter();

                        if (adapter != null && items != null) {
                            int position = 0;
                            // A position saved in listState is used once and removed, so later
                            // pages keep the current selection instead.
                            if (listState.containsKey(":list_pos")) {
                                position = listState.getInt(":list_pos");
                                listState.remove(":list_pos");
                            } else {
                                position = getListView().getSelectedItemPosition();
                            }

                            // Change notifications are suspended so the clear and the adds below
                            // produce a single notifyDataSetChanged.
                            adapter.setNotifyOnChange(false);

                            // Example: with [a, b, c, LoadMore], a bottom page [d, e] removes
                            // LoadMore, adds d and e, then appends a new LoadMore, giving [a, b,
                            // c, d, e, LoadMore]. A top refresh would instead clear the list to
                            // [d, e, LoadMore].
                            if (direction == REQUEST_DIRECTION.RequestFromTop ||
                                    direction == REQUEST_DIRECTION.RequestAll) {
                                adapter.clear();
                            } else {
                                // Remove the LoadMoreItem which should be the last one in the list
                                final int idLoadMore = getLoadMoreItemId();
                                // The last row is removed only when its type matches the load-more
                                // id, so a list that does not end in that row is left intact.
                                if (idLoadMore != -1 && adapter.getCount() > 0) {
                                    final ListItem item = (ListItem) adapter.getItem(adapter.getCount() - 1);
                                    if (item.type == idLoadMore) {
                                        adapter.remove(item);
                                    }
                                }
                            }

                            for (ListItem item : items) {
                                adapter.addItem(item);
                            }

                            // An empty page sets the flag, which blocks loadNextPage and the
                            // automatic RequestAll, and no load-more row is added. A non-empty
                            // page clears the flag.
                            if (items.size() == 0) {
                                setNoRemoteData(true);
                            } else {
                                setNoRemoteData(false);

                                final int idLoadMore = getLoadMoreItemId();

                                if (idLoadMore != -1) {
                                    adapter.addItem(new ListItem(idLoadMore, null));
                                }
                            }

                            adapter.notifyDataSetChanged();

                            // Restore the list selected position
                            getListView().post(new RestoreSelection(this, position));
                        }
                    }

                    // The list is animated in only when the fragment is resumed and visible to the
                    // user; otherwise it appears without animation.
                    if (isResumed() && getUserVisibleHint()) {
                        setListShown(true);
                    } else {
                        setListShownNoAnimation(true);
                    }
                }

                // Both loaders are torn down after every page, even when the fragment is no longer
                // added. A later initLoader or restartLoader for ID_LOADER_DB therefore creates a
                // new database load instead of redelivering old data.
                getLoaderManager().destroyLoader(ID_LOADER_REMOTE);
                getLoaderManager().destroyLoader(ID_LOADER_DB);
                break;
        }
    }

    private void requestPage(REQUEST_DIRECTION direction) {

        // A null direction is logged and ignored.
        if (direction == null) {
            Crashlytics.log(Log.ERROR, getClass().getName(), "Direction value is invalid");
            return;
        }

        LoaderManager loaderManager = getLoaderManager();

        Loader<Object> loaderRemote = loaderManager.getLoader(ID_LOADER_REMOTE);

        // While a remote loader is started, no new request is issued, so a second refresh or page
        // request during a load is dropped.
        if (loaderRemote != null && loaderRemote.isStarted()) {
            getClass().getName();
        } else {
            // Copy the remote loader arguments and add the request direction
            Bundle otherArgs = new Bundle();

            // Only the remote class and arguments are copied; the database entries are not needed
            // for the remote load.
            otherArgs.putSerializable(TAG_EXTRA_PARAMS_LOADER_REMOTE,
                    getArguments().getSerializable(TAG_EXTRA_PARAMS_LOADER_REMOTE));

            Bundle remoteArgs = getArguments().getBundle(TAG_EXTRA_PARAMS_REMOTE_LOADER_PARAMS);

            // The clone keeps the direction out of the bundle stored in the fragment arguments; a
            // missing bundle becomes an empty one.
            if (remoteArgs != null) {
                remoteArgs = (Bundle) remoteArgs.clone();
            } else {
                remoteArgs = new Bundle();
            }

            remoteArgs.putSerializable(ARG_REQUEST_DIRECTION, direction);

            otherArgs.putBundle(TAG_EXTRA_PARAMS_REMOTE_LOADER_PARAMS, remoteArgs);

            // restartLoader discards any previous, stopped remote loader and starts a fresh one
            // with these arguments.
            loaderManager.restartLoader(ID_LOADER_REMOTE, otherArgs, this);
        }
    }

    /**
     * Loads the next page
     */
    public final void loadNextPage() {
        // The next page is requested only while the device is online and the last page was not
        // empty.
        if (canLoadMore()) {
            requestPage(REQUEST_DIRECTION.RequestFromBottom);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public final void onRefresh() {
        // A refresh is requested only while online.
        if (NetUtils.isOnline(getActivity())) {
            requestPage(REQUEST_DIRECTION.RequestFromTop);
        }
    }

    /**
     * Shows the results received after the first loading
     *
     * @param items
     *            - the list of items
     */
    private void showResults(Collection<ListItem> items, Exception e) {

        // Unlike the page path, this always clears the adapter and uses the saved position only
        // when there are items. The load-more row is added only if canLoadMore holds. On an error
        // the adapter is left as it was, but the list is still shown.
        if (isAdded()) {
            if (e == null) {
                final ItemAdapter adapter = (ItemAdapter) getListAdapter();

                if (adapter != null && items != null) {
                    int position;

                    if (items.size() > 0 && listState.containsKey(":list_pos")) {
                        position = listState.getInt(":list_pos");
                        listState.remove(":list_pos");
                    } else {
                        position = getListView().getSelectedItemPosition();
                    }

                    adapter.setNotifyOnChange(false);

                    // Clear the adapter
                    adapter.clear();

                    for (ListItem item : items) {
                        adapter.addItem(item);
                    }

                    final int idLoadMore = getLoadMoreItemId();
                    // Example: with a load-more id of 7, online and the flag clear, three database
                    // items become [i1, i2, i3, ListItem(7)]; offline they stay [i1, i2, i3].
                    if (idLoadMore != -1 && canLoadMore()) {
                        adapter.addItem(new ListItem(idLoadMore, null));
                    }

                    adapter.notifyDataSetChanged();

                    // Restore
                    getListView().post(new RestoreSelection(this, position));
                }
            }

            if (isResumed() && getUserVisibleHint()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }
    }

    /**
     * Gets the ID of the 'Load More...' item. If the implementing class
     * doesn't need to show a 'Load more...' item, then return -1 (default).
     */
    protected int getLoadMoreItemId() {
        // The default of -1 turns off the load-more row in both the database and page paths.
        return -1;
    }

    private boolean canLoadMore() {
        return !hasNoRemoteData() && NetUtils.isOnline(getActivity());
    }

    private boolean hasNoRemoteData() {
        // A missing key reads as false, so the flag defaults to "more data may exist".
        return getStateBundle().getBoolean(TAG_NO_REMOTE_DATA, false);
    }

    /**
     * Sets the value of a flag that can be used to tell us if there is no
     * more data to load from server
     */
    public final void setNoRemoteData(boolean flag) {

        Bundle args = getStateBundle();

        // Clearing removes the key rather than storing false; both read back as false.
        if (flag) {
            args.putBoolean(TAG_NO_REMOTE_DATA, true);
        } else {
            args.remove(TAG_NO_REMOTE_DATA);
        }
    }

    /**
     * Handles a failed request. When the fragment is visible, a message is shown
     * for the given error and the database loader is restarted; otherwise the
     * database loader is destroyed.
     */
    public final void handleError(Exception e) {
        // When visible, the toast shows only if the fragment is visible to the user and e is
        // non-null, and the database load is restarted either way. When not visible but still
        // attached, the database loader is only destroyed. With no activity, nothing happens.
        if (this.isVisible()) {
            if (getUserVisibleHint()) {
                if (e != null) {
                    Toast.makeText(getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
                }
            }

            // Reload the database loader; a page request still running belongs to the old list
            // (another filter or search) and is dropped, with its refresh spinner, so the reload
            // can ask for its own.
            getLoaderManager().destroyLoader(ID_LOADER_REMOTE);
            if (refreshHolder.swipeLayout != null) {
                refreshHolder.swipeLayout.setRefreshing(false);
            }
            // Restarting with the fragment arguments sends the result back through the database
            // branch, which again chooses between RequestAll and showing the cached items.
            getLoaderManager().restartLoader(ID_LOADER_DB, getArguments(), this);
        } else if (getActivity() != null) {
            getLoaderManager().destroyLoader(ID_LOADER_DB);
        }
    }

    /**
     * In onLoadFinished, RequestAll and RequestFromTop clear the adapter, while RequestFromBottom
     * appends.
     */
    public enum REQUEST_DIRECTION {
        RequestAll,           // Initial request when the database has no items
       
        RequestFromTop,       // Refresh request
        
        RequestFromBottom     // Request for the next page
    }

    /**
     * Holds the fragment and the position to select; run does nothing if the fragment's view no
     * longer exists when the posted runnable executes.
     */
    static final class RestoreSelection implements Runnable {

        final FragmentPaginatedSwipeListBase fragment;
        final int position;

        RestoreSelection(FragmentPaginatedSwipeListBase fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public final void run() {

            if (fragment.getView() != null) {
                fragment.setSelection(position);
            }
        }
    }
}
