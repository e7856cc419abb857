/*
 * Builds the More menu as a list: a profile header row followed by menu rows, each type drawn by a
 * renderer keyed by its DATA_TYPE ordinal. Clicking a menu row sends that row's item id to the
 * nearest PositionFilter found through the parent fragment or activity. The header's view-profile
 * button sends the header's user to the nearest CommentListener. Loader 1 queries the stored user
 * whose id was passed in the arguments and puts that user into the header row once loaded.
 */
package com.cyvitia.core.activity.main.more;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.ads.QueryLoader;
import com.cyvitia.core.activity.main.CommentListener;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.MenuHolder;
import com.cyvitia.core.viewholder.ProfileHolder;

import java.util.SortedMap;
import java.util.TreeMap;

public class FragmentMoreMenu extends ListFragment implements LoaderManager.LoaderCallbacks<Object>
{
	public static enum DATA_TYPE
	{
		Profile, Menu
	}

	/**
	 * Maps each DATA_TYPE ordinal (Profile 0, Menu 1) to its renderer; every ListItem type added
	 * below must be one of these keys.
	 */
	private static final SortedMap<Integer, ItemRenderer> viewRenderers = new TreeMap<Integer, ItemRenderer>()
	{
		{
			put(DATA_TYPE.Profile.ordinal(), ProfileHolder.RENDERER);
			put(DATA_TYPE.Menu.ordinal(), MenuHolder.RENDERER);
		}
	};

	/**
	 * The user id stored under this key is read back in onCreateLoader for loader 1.
	 */
	public static Bundle createArguments(String userId)
	{
		Bundle bundle = new Bundle();
		bundle.putString(":arg_user_id", userId);
		return bundle;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		view.setId(ViewIds.container);
		ListView lv = getListView();
		lv.setBackgroundResource(R.color.default_listview_bg);
		lv.setCacheColorHint(getResources().getColor(R.color.default_listview_bg));
		lv.setDivider(null);
		lv.setVerticalScrollBarEnabled(false);
		MoreMenuAdapter adapter = new MoreMenuAdapter(this, view.getContext(), viewRenderers);
		// The header row always comes first and starts with null data; onLoadFinished fills it at
		// index 0, and clickListener checks its type.
		adapter.addItem(new ListItem(DATA_TYPE.Profile.ordinal(), null));
		addMenuItems(adapter);
		setListAdapter(adapter);
	}

	public void addMenuItems(MoreMenuAdapter adapter)
	{
		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(StringResources.news, R.drawable.ic_news, ViewIds.more_menu_news)));
        // Team entries appear only when the team_id resource is non-empty, and the league entry
        // also needs a nonzero main_league_id, the same check accept makes. For example, a set
        // team id with a league id of 0 shows team profile only.
        if (!TextUtils.isEmpty(getString(StringResources.team_id)))
        {
        	adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(),	new MenuEntry(StringResources.team_profile, R.drawable.ic_teamprofile, ViewIds.more_menu_team_profile)));
        	final long league_id = AppPreferences.getLong("main_league_id", 0L);
        	if (league_id != 0L)
        	{
        		adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(StringResources.team_league, R.drawable.ic_league_table, ViewIds.more_menu_team_league)));
        	}
        }
        adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(R.string.profile_featured_profiles, R.drawable.ic_featured_profiles, ViewIds.more_menu_featured_profile)));
        adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(StringResources.info, R.drawable.ic_info, ViewIds.more_menu_info)));
        adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(StringResources.invite_to_app, R.drawable.ic_invite_to_app, ViewIds.more_menu_invite_to_app)));
        adapter.addItem(new ListItem(DATA_TYPE.Menu.ordinal(), new MenuEntry(StringResources.log_out, R.drawable.ic_logout, ViewIds.more_menu_logout)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		ListItem item = (ListItem) ((MoreMenuAdapter) getListAdapter()).getItem(position);
		// The stored ordinal is turned back into the enum; clicks on the Profile row do nothing
		// here because its button is handled by clickListener.
		switch (DATA_TYPE.values()[item.type])
		{
		case Menu:
			MenuEntry entry = (MenuEntry) item.data;
			PositionFilter client = AppUtils.findInstance(PositionFilter.class, getParentFragment(), getActivity());
			if (client != null)
			{
				// accept's return value is ignored, so unhandled ids simply do nothing.
				client.accept(entry.itemId);
			}
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args)
	{
		// Any loader id other than 1 gets null.
		QueryLoader loader = null;
		switch (id)
		{
		case 1:
			// The user id is bound as a query parameter, not concatenated into the where clause.
			From from = new Select().from(DBUser.class).where("cyvitiaUserId =?", args.getString(":arg_user_id"));
			loader = new QueryLoader(getActivity(), from);
			break;
		}
		return loader;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		LoaderManager manager = getLoaderManager();
		// Restarted, not reused, so a header shown again reads the user as stored now (e.g. after
		// a profile edit) rather than the loader's cached one.
		manager.restartLoader(1, getArguments(), this);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data)
	{
		switch (loader.getId())
		{
		case 1:
			DBUser user = (DBUser) data;
			MoreMenuAdapter adapter = (MoreMenuAdapter) getListAdapter();
			// Index 0 is the header added in onViewCreated; once loaded, its data is replaced with
			// the stored user and the list is redrawn.
			ListItem headerItem = (ListItem) adapter.getItem(0);
			if (headerItem != null)
			{
				headerItem.data = user;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader)
	{

	}

	/**
	 * Handles the header's view-profile button and reads the row position from the button's
	 * tag_id_position tag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			if (v.getId() == ViewIds.buttonViewProfile)
			{
				CommentListener client = AppUtils.findInstance(CommentListener.class, getParentFragment(), getActivity());
				if (client != null)
				{
					int position = (Integer) v.getTag(ViewIds.tag_id_position);
					// An empty adapter is skipped before getItem is called with the tagged
					// position.
					if (getListAdapter().getCount() != 0)
					{
						ListItem entry = (ListItem) ((MoreMenuAdapter) getListAdapter()).getItem(position);
						// Only the profile row forwards a user; before loader 1 finishes, its data
						// is still the null set in onViewCreated.
						if (entry.type == DATA_TYPE.Profile.ordinal())
						{
							client.onUserSelected((DBUser) entry.data);
						}
					}
				}
			}
		}
	};

}
