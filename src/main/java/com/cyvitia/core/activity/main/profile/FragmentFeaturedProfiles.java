/*
 * Backs a paginated list of featured user profiles that comes from two sources: a loader that
 * reads cached stream rows from the local database, and a loader that fetches a page from the
 * server and writes it into that cache. The fragment builds an adapter with a renderer for each
 * row type, and the base class's load-more row uses the Progress type. Each list row is a ListItem
 * whose type is a DATA_TYPE ordinal and whose data is a DBFeaturedProfileStream. A click on a
 * featured-user row passes that row's user to the nearest CommentListener.
 */
package com.cyvitia.core.activity.main.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.CommentListener;
import com.cyvitia.core.datatype.dbmodel.DBFeaturedProfileStream;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.FeaturedUserViewBinder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ProgressViewFactory;

import java.util.SortedMap;
import java.util.TreeMap;
import android.content.Context;
import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ApiLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.net.Uri;
import android.text.TextUtils;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.FeaturedProfile;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;
import java.util.LinkedList;
import org.springframework.http.HttpStatus;

/**
 * The featured-users stream has no owner id, so no per-user arguments are needed, unlike the
 * followee list.
 */
public final class FragmentFeaturedProfiles extends FragmentPaginatedSwipeListBase {

	/**
	 * Row types of the featured profiles list; ListItem.type holds the ordinal.
	 */
	public enum DATA_TYPE {
		FeaturedUser,
		EmptyList,
		Progress,
	}

	// Maps each list item type to the renderer that draws it.
	private static final SortedMap<Integer, ItemRenderer> featuredTypeMap =
			new TreeMap<Integer, ItemRenderer>() {
				{
					// Keys are DATA_TYPE ordinals, and they must match the ListItem.type values
					// the loaders write, or rows find no renderer.
					put(FragmentFeaturedProfiles.DATA_TYPE.FeaturedUser.ordinal(),
					    FeaturedUserViewBinder.RENDERER);
					put(FragmentFeaturedProfiles.DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
					put(FragmentFeaturedProfiles.DATA_TYPE.Progress.ordinal(), ProgressViewFactory.RENDERER);
				}
			};


	/**
	 * The base class shows this row type while a further page loads, and featuredTypeMap draws it
	 * with the progress renderer.
	 */
	@Override
	protected final int getLoadMoreItemId() {
		return FragmentFeaturedProfiles.DATA_TYPE.Progress.ordinal();
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// The adapter and its empty-list row are assigned before super runs, so the adapter
		// already exists while the base class sets itself up.
		FeaturedProfilesAdapter adapter =
				new FeaturedProfilesAdapter(this, getActivity(), featuredTypeMap);
		adapter.setEmptyItem(FragmentFeaturedProfiles.DATA_TYPE.EmptyList.ordinal(),
		                             StringResources.list_empty_featured_profiles);
		setListAdapter(adapter);
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * This method will be called when an item in the list is selected.
	 *
	 * @param l
	 *            The {@link ListView} where the click happened
	 * @param v
	 *            The view that was clicked within the ListView
	 * @param position
	 *            The position of the view in the list
	 * @param id
	 *            The row id of the item that was clicked
	 */
	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		// Looks for a CommentListener among the parent fragment and the activity; with none found,
		// the click does nothing.
		CommentListener listener = AppUtils.findInstanceInFragments(
		    CommentListener.class, getParentFragment(), getActivity());
		if(listener != null) {
			ListItem row = (ListItem) getListAdapter().getItem(position);
			// Empty-list and progress rows carry no stream data, so only featured-user rows are
			// cast and forwarded.
			if(row.type == FragmentFeaturedProfiles.DATA_TYPE.FeaturedUser.ordinal()) {
				listener.onUserSelected(((DBFeaturedProfileStream) row.data).user);
			}
		}
	}


	/**
	 * Reads the featured profile stream from the local cache.
	 */
	@SuppressWarnings("hiding")
	public static class DBLoaderFeaturedUsers extends ApiLoader {

		public DBLoaderFeaturedUsers(Context context, Bundle args) {
			super(context, args);
		}


		@Override
		protected final Object load() {
			// Ordering by weight gives cached rows the same order every time they are reloaded.
			List<DBFeaturedProfileStream> userItems =
					new Select().from(DBFeaturedProfileStream.class).orderBy("weight").execute();
			if(userItems.size() > 0) {
				List<ListItem> items = new ArrayList<ListItem>(userItems.size());
				for(DBFeaturedProfileStream item : userItems) {
					items.add(new ListItem(FragmentFeaturedProfiles.DATA_TYPE.FeaturedUser.ordinal(), item));
				}
				return items;
			} else {
				// An empty cache gives an empty list, not null.
				return Collections.emptyList();
			}
		}

	}

	/**
	 * Fetches the featured profile list from the server and stores it in the local cache.
	 */
	@SuppressWarnings("hiding")
	public static class RemoteLoaderFeaturedUsers extends ApiLoader {


		public RemoteLoaderFeaturedUsers(Context context, Bundle args) {
			super(context, args);
		}


		@Override
		protected final Object load() {
			return fetchRemoteItems();
		}


		private List<ListItem> fetchRemoteItems() {
			String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
			if(TextUtils.isEmpty(token)) {
				// With no stored access token, the request fails as unauthorized before any
				// database or network work.
				throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED,
				                               NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
			}

			// The direction must be in the arguments, since switching on a null enum throws a
			// NullPointerException.
			REQUEST_DIRECTION direction =
					(REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
			boolean clearModel;
			int page = 0;

			switch(direction) {
				case RequestAll:
				case RequestFromTop:
					clearModel = true;
					break;
				default: {
					clearModel = false;
					int count =
							new Select().from(DBFeaturedProfileStream.class).count();
					if(count != 0) {
						// The next page comes from the cached row count at 25 rows per page; for
						// example, 50 cached rows request page 2 and 30 rows request page 1.
						page = count / 25;
					}
				}
					break;
			}

			Environment env = Application.getEnvironment();
			// Load.
			FeaturedProfile[] users =
					ProfileSync.fetchFeaturedProfiles(env, token, page);
			// Return updated data.
			if(users.length > 0) {
				// Only stream rows created by this call are collected, so the caller gets just the
				// new rows to show.
				List<ListItem> userItems = new LinkedList<ListItem>();

				// Crop and save.
				if(clearModel) {
					// On a full or top refresh the cache is wiped only when the server sent
					// profiles, so an empty reply leaves the old stream in place.
					try {
						ActiveAndroid.beginTransaction();
						new Delete().from(DBFeaturedProfileStream.class).execute();
						ActiveAndroid.setTransactionSuccessful();
					} finally {
						ActiveAndroid.endTransaction();
					}
				}
				// The clear flag also tells saveProfiles to skip looking up existing stream rows,
				// since they were just deleted.
				saveProfiles(env.config.getUrls().getMedia(), clearModel, users,
				             userItems, FragmentFeaturedProfiles.DATA_TYPE.FeaturedUser.ordinal());

				return userItems;
			} else {// Return empty list.
				return Collections.emptyList();
			}
		}


		/**
		 * All profiles are saved in one transaction; if any save throws, endTransaction runs
		 * without success being set, so the batch does not commit.
		 */
		private static void saveProfiles(Uri userMediaURI, boolean newRequest,
		                                 FeaturedProfile[] inProfiles,
		                                 List<ListItem> displayedItems, int featuredUserType) {
			try {
				ActiveAndroid.beginTransaction();
				int batchSize = 0;

				for(FeaturedProfile profile : inProfiles) {
					// Save the user.
					DBUser user = DBUser.loadByCyvitiaId(profile.userId);
					// Users are matched by their server id and created on first sight, so repeat
					// fetches update one DBUser rather than add duplicates.
					if(user == null) {
						user = new DBUser();
						user.cyvitiaUserId = profile.userId;
					}
					DataTypeUtils.populateFromJsonFeaturedProfile(user, profile, userMediaURI);
					// The user is saved before the stream lookup, because the query and the new
					// stream row need the user's database id.
					user.Save();

					// Attach to stream and save
					DBFeaturedProfileStream streamItem = newRequest ?
							null :
							(DBFeaturedProfileStream) new Select()
									.from(DBFeaturedProfileStream.class).where("user=?", user.getId())
									.executeSingle();
					boolean changed = false;
					if(streamItem == null) {
						streamItem = new DBFeaturedProfileStream();
						streamItem.user = user;
						changed = true;
					}

					// Update
					streamItem.position = profile.position;
					// Existing stream rows still get their position and weight updated even though
					// they are not returned.
					streamItem.weight = profile.weight;
					streamItem.Save();

					// Add to display
					if(changed) {
						// A new stream row is added to the display list; one that was updated in
						// place is already cached and is not added again.
						displayedItems.add(new ListItem(featuredUserType, streamItem));
					}

					// Throttle transaction.
					batchSize = AppUtils.throttleTransaction(batchSize);
				}

				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
		}

	}
}
