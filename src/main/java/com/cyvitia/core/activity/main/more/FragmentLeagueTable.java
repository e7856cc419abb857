package com.cyvitia.core.activity.main.more;

import android.os.Bundle;
import android.view.View;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.viewholder.ItemRenderer;

import java.util.SortedMap;

public final class FragmentLeagueTable extends FragmentPaginatedSwipeListBase {

	private static final SortedMap<Integer, ItemRenderer> rowRenderers =
			new FragmentLeagueTable$1();

	/**
	 * Creates the arguments for a league table of a specific league
	 * @param leagueId league id
	 * @param teamId team id
	 * @return arguments to instantiate fragment
	 */
	public static Bundle createLeagueArguments( long leagueId, String teamId) {
		// Both loaders get the league and team ids, the remote one through a clone so neither
		// shares the other's bundle. The fragment's own args repeat them for the cache key and the
		// adapter.
		final Bundle dbTableBundle = new Bundle();
		dbTableBundle.putLong( "league_id", leagueId );
		dbTableBundle.putString( "team_id", teamId);
		final Bundle instanceArgs = createArguments(
				FragmentLeagueTable$DBLoaderLeagueTable.class,
				dbTableBundle,
				FragmentLeagueTable$RemoteLoaderLeagueTable.class,
				(Bundle)dbTableBundle.clone() );
		instanceArgs.putLong( "league_id", leagueId );
		instanceArgs.putString( "team_id", teamId );
		return instanceArgs;
	}

	public FragmentLeagueTable()
	{
		super();
	}

	@Override
	protected final String getCacheKey() {
		// One cache entry per league. Without arguments there is no key.
		return getArguments() != null ? String.valueOf(getArguments().getLong( "league_id" )) : null;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		final LeagueTableAdapter adapter = new LeagueTableAdapter( this, getActivity(),
			rowRenderers, getArguments().getString( "team_id" ));

		// The empty row type must be a key in rowRenderers, here the EmptyList ordinal.
		adapter.setEmptyItem( FragmentLeagueTable$DATA_TYPE.EmptyList.ordinal(), StringResources.list_empty_team_league );
		setListAdapter( adapter );
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated(view, savedInstanceState);
		// League rows are drawn without list dividers.
		getListView().setDivider( null );
	}

}
