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

public final class FragmentFeaturedProfiles extends FragmentPaginatedSwipeListBase {

	// Maps each list item type to the renderer that draws it.
	private static final SortedMap<Integer, ItemRenderer> featuredTypeMap =
			new TreeMap<Integer, ItemRenderer>() {
				{
					// Keys are enum ordinals, so row types, the load-more id and the empty-view id
					// must all use these same ordinals to find a renderer.
					put(FragmentFeaturedProfiles$DATA_TYPE.FeaturedUser.ordinal(),
					    FeaturedUserViewBinder.RENDERER);
					put(FragmentFeaturedProfiles$DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
					put(FragmentFeaturedProfiles$DATA_TYPE.Progress.ordinal(), ProgressViewFactory.RENDERER);
				}
			};


	@Override
	protected final int getLoadMoreItemId() {
		// Matches the Progress entry in the type map, so the load-more row is drawn by the
		// progress renderer.
		return FragmentFeaturedProfiles$DATA_TYPE.Progress.ordinal();
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		FeaturedProfilesAdapter adapter =
				new FeaturedProfilesAdapter(this, getActivity(), featuredTypeMap);
		adapter.setEmptyItem(FragmentFeaturedProfiles$DATA_TYPE.EmptyList.ordinal(),
		                             StringResources.list_empty_featured_profiles);
		// The adapter is installed before super.onActivityCreated runs, so it is already present
		// when the base class's setup executes.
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
		CommentListener listener = AppUtils.findInstanceInFragments(
		    CommentListener.class, getParentFragment(), getActivity());
		// Clicks are ignored when no CommentListener is found in the parent fragment or the
		// activity.
		if(listener != null) {
			ListItem row = (ListItem) getListAdapter().getItem(position);
			// Only featured-user rows open a profile; empty and progress rows carry no user.
			if(row.type == FragmentFeaturedProfiles$DATA_TYPE.FeaturedUser.ordinal()) {
				listener.onUserSelected(((DBFeaturedProfileStream) row.data).user);
			}
		}
	}

}
