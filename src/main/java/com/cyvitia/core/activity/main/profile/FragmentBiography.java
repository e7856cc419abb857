/*
 * Shows a user's featured biography as a single-row list inside the profile screen. On activity
 * creation the list is hidden and a local loader queries the cached DBUser. If the device is
 * online and no biography is cached, the remote loader is started instead of showing the empty
 * result. The remote result, whether from startup or a swipe refresh, is shown; then both loaders
 * are destroyed and the refresh spinner is stopped. A ProfileGestureDetector from the profile
 * screen is tied to the list's scrolling through FragmentProfileUtils.
 */
package com.cyvitia.core.activity.main.profile;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.ads.QueryLoader;
import com.cyvitia.core.viewholder.FeaturedBiographyViewHolder;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.BaseListFragment;
import com.cyvitia.core.fragment.ProfileFragment;
import com.cyvitia.core.fragment.SwipeRefreshHolder;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.view.PaginatedRefreshListener;

import java.util.SortedMap;
import java.util.TreeMap;
import android.content.Context;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;

public class FragmentBiography extends BaseListFragment implements LoaderManager.LoaderCallbacks<Object>, PaginatedRefreshListener, ProfileFragment {

	/**
	 * Loader ids for this fragment's LoaderManager; onCreateLoader and onLoadFinished switch on
	 * them.
	 */
	private static final int LOADER_DB_USER = 1, LOADER_REMOTE_USER = 2;

	/**
	 * Row types of the biography list; ListItem.type holds the ordinal.
	 */
	public enum DATA_TYPE {
		FeaturedBiography,
		EmptyList,
	}
	
	/**
	 * The returned bundle holds only the user id, under the key that both loaders and getUserId
	 * read.
	 */
	public static Bundle newInstance(String userId) {
		final Bundle args = new Bundle();
		args.putString("arg_user_id", userId);
		return args;
	}
	
	@Override
	protected final String getUserId() {
		return getArguments() != null ? getArguments().getString("arg_user_id") : null;
	}
	
	@Override
	public View onCreateView(LayoutInflater i, ViewGroup cont, Bundle state) {
		View inflated = super.onCreateView(i, cont, state);
		SwipeRefreshHolder sh = refreshHolder;
		// swipeLayout may be null, in which case there is no pull-to-refresh.
		if (sh.swipeLayout != null) {
			sh.swipeLayout.setOnRefreshListener(this);
		}
		return inflated;
	}

	private FragmentProfileUtils.ProfileGestureDetector gestureDetector;

	@Override
	public void setUser(FragmentProfileUtils.ProfileGestureDetector detector) {
		gestureDetector = detector;
		// followScrolling is also called from onViewCreated, so a detector set before the view
		// exists is wired up once the list is created.
		FragmentProfileUtils.followScrolling(this, detector);
	}

	@Override
	public void clearUser(FragmentProfileUtils.ProfileGestureDetector detector) {
		// Only the detector currently held is cleared, so a call for a different detector leaves
		// the current one attached.
		if (gestureDetector == detector) {
			gestureDetector = null;
			FragmentProfileUtils.followScrolling(this, null);
		}
	}

	@Override
	public void setUserId(String userId) {
		if (getArguments() != null) {
			// Only the stored argument changes; nothing is reloaded here.
			getArguments().putString("arg_user_id", userId);
		}
	}

	@Override
	public void setGestureDetector(FragmentProfileUtils.ProfileGestureDetector detector) {
		// Unlike setUser, this only stores the detector, which onViewCreated later passes to
		// followScrolling.
		gestureDetector = detector;
	}

	@Override
	public final void onRefresh() {
		LoaderManager manager = getLoaderManager();
		// A refresh always goes straight to the server, skipping the local cache.
		manager.restartLoader(LOADER_REMOTE_USER, getArguments(), this);
	}
	
	@Override
	public void onViewCreated(View v, Bundle state) {
		super.onViewCreated(v, state);
		ListView lv = getListView();
		lv.setDivider(null);
		lv.setClipChildren(false);
		lv.setVerticalScrollBarEnabled(false);
		FragmentProfileUtils.followScrolling(this, gestureDetector);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        BiographyAdapter adapter = new BiographyAdapter(this, getActivity(), typeViewMap);
		adapter.setEmptyItem(FragmentBiography.DATA_TYPE.EmptyList.ordinal(), StringResources.list_empty_user_biography);
        setListAdapter(adapter);
		// The list stays hidden until showResult runs.
		setListShownNoAnimation(false);
		LoaderManager manager = getLoaderManager();
		manager.initLoader(LOADER_DB_USER, getArguments(), this);
    }
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		ApiLoader loader = null;
		switch (id) {

			case LOADER_DB_USER: {
				final String userId = args.getString("arg_user_id");
				From query = new Select().from(DBUser.class).where("cyvitiaUserId=?", userId);
				// QueryLoader is an ApiLoader, which lets onLoadFinished read its error field for
				// both ids.
				loader = new QueryLoader<>(getActivity(), query);
				break;
			}

			// Load biography for the user
			case LOADER_REMOTE_USER: {
				loader = new RemoteLoaderUser(getActivity(), getArguments());
				break;
			}
		}
		// Unknown ids return null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> l, Object obj) {

		Exception error = ((ApiLoader) l).error;

		switch (l.getId()) {

			case LOADER_DB_USER: {
				DBUser user = (DBUser) obj;
				// When offline, whatever is cached is shown, even if it is empty.
				if (NetUtils.isOnline(getActivity())) {// check only if there is network
					if (user == null || TextUtils.isEmpty(user.featuredBiog)) {
						// No biography available. Get it from server.
						getLoaderManager().restartLoader(LOADER_REMOTE_USER, getArguments(), this);
						break;
					}
				}
				// Display existence of biography
				// Also applies when loading from local data aka no network condition.
				showResult(user, error);
				break;
			}

			case LOADER_REMOTE_USER: {
				showResult((DBUser) obj, error);
				// Once the remote result is shown, both loaders are destroyed so neither delivers
				// this data to the fragment again.
				getLoaderManager().destroyLoader(LOADER_REMOTE_USER);
				if (refreshHolder.swipeLayout != null && refreshHolder.swipeLayout.isRefreshing()) {
					refreshHolder.swipeLayout.setRefreshing(false);
				}
				// Destroy the local loader
				getLoaderManager().destroyLoader(LOADER_DB_USER);
				break;
			}
		}
	}
    
	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
	
	private void showResult(DBUser user, Exception error) {
		// Results that arrive after the fragment is detached are dropped.
		if (isAdded()) {
			
			// On error the adapter is left untouched, so previously shown rows stay. The toast
			// appears only when handleServerError returns true.
			if (error != null) {
				// error reported by loader, lets try to recover and display to user
				if (AppUtils.handleServerError(error, getActivity())) {
					Toast.makeText(getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
				}
			}
			else {
				BiographyAdapter adapter = (BiographyAdapter) getListAdapter();
				// The list is rebuilt from scratch and stays empty when the user has no biography.
				adapter.clear();
				if (user != null && !TextUtils.isEmpty(user.featuredBiog)) {
					adapter.addItem(new ListItem(FragmentBiography.DATA_TYPE.FeaturedBiography.ordinal(), user));
				}
			}
			
			// The list is animated in only when the fragment is resumed and visible to the user;
			// otherwise it is shown at once.
			if (isResumed() && getUserVisibleHint()) {
				setListShown(true);
			}
			else {
				setListShownNoAnimation(true);
			}
		}
	}
	
	/**
	 * Maps each row type to its renderer, keyed by DATA_TYPE ordinal to match ListItem.type.
	 */
	private static final SortedMap<Integer, ItemRenderer> typeViewMap = new TreeMap<Integer, ItemRenderer>() {{
        put(FragmentBiography.DATA_TYPE.FeaturedBiography.ordinal(), FeaturedBiographyViewHolder.RENDERER);
		put(FragmentBiography.DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
    }};
	

	public static class RemoteLoaderUser extends ApiLoader {
	
		@Override
		protected final Object load() {
			// Fetches the user by remote id with the stored access token. onLoadFinished casts the
			// result to DBUser.
			return ProfileSync.fetchUserById(Application.getEnvironment(), AppPreferences.getString(PrefKeys.ACCESS_TOKEN), args.getString("arg_user_id"));
		}

		public RemoteLoaderUser(Context context, Bundle bundle) {
			super(context, bundle);
		}

	}
}
