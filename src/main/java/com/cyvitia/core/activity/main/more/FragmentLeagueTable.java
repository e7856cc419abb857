/*
 * League table list for one league, filled from two loaders that both get the league id and team
 * id. The database loader reads the stored rows of the league, ordered by position. The remote
 * loader fetches the table from the server, replaces the league's stored rows in one transaction
 * and returns the new rows. Both loaders put one header row before the entries and return an empty
 * list when there are none, so the adapter shows its empty row. The league id also serves as the
 * cache key, and the team id goes to the adapter.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBLeague;
import com.cyvitia.core.datatype.dbmodel.DBLeagueTable;
import com.cyvitia.core.datatype.jsonmodel.LeagueTable;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.HeaderRenderer;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.LeagueEntryHolder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public final class FragmentLeagueTable extends FragmentPaginatedSwipeListBase {

	/**
	 * Row types of the table; the ordinals are the item types and the renderer keys.
	 */
	enum DATA_TYPE {
		Header,
		EmptyList,
		LeagueEntry
	}

	/**
	 * Keyed by the DATA_TYPE ordinals 0, 1 and 2, the same values the loaders and the empty item
	 * use as item types.
	 */
	private static final SortedMap<Integer, ItemRenderer> rowRenderers =
			new TreeMap<Integer, ItemRenderer>() {

		{
			put( DATA_TYPE.Header.ordinal(), HeaderRenderer.RENDERER );
			put( DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
			put( DATA_TYPE.LeagueEntry.ordinal(), LeagueEntryHolder.RENDERER );
		}

	};

	/**
	 * Creates the arguments for a league table of a specific league
	 * @param leagueId league id
	 * @param teamId team id
	 * @return arguments to instantiate fragment
	 */
	public static Bundle createLeagueArguments( long leagueId, String teamId) {
		final Bundle dbTableBundle = new Bundle();
		dbTableBundle.putLong( "league_id", leagueId );
		dbTableBundle.putString( "team_id", teamId);
		final Bundle instanceArgs = createArguments(
				DBLoaderLeagueTable.class,
				dbTableBundle,
				RemoteLoaderLeagueTable.class,
				(Bundle)dbTableBundle.clone() );
		// The ids also go into the fragment's own arguments, where getCacheKey and
		// onActivityCreated read them.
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
		// For example, league 42 gives the cache key "42"; without arguments the key is null.
		return getArguments() != null ? String.valueOf(getArguments().getLong( "league_id" )) : null;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		final LeagueTableAdapter adapter = new LeagueTableAdapter( this, getActivity(),
			rowRenderers, getArguments().getString( "team_id" ));

		adapter.setEmptyItem( DATA_TYPE.EmptyList.ordinal(), StringResources.list_empty_team_league );
		setListAdapter( adapter );
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider( null );
	}

	static class DBLoaderLeagueTable extends ApiLoader {

		public DBLoaderLeagueTable(Context context, Bundle args)
		{
			super(context, args);
		}

		@Override
		protected final Object load()
		{
			// getLong gives 0 when the id is absent, so 0 means no league and returns an empty
			// list without a query.
			final Long leagueId = args.getLong( "league_id" );

			if (leagueId == 0) {
				return Collections.EMPTY_LIST;
			} else {
				// The join matches stored rows to their league by its server league id and sorts
				// them by the position taken from the server reply.
				final List<DBLeagueTable> table = new Select().from( DBLeagueTable.class )
						.innerJoin( DBLeague.class ).on( "LeagueTable.league=League._id" )
				.where( "League.leagueId=?", leagueId )
				.orderBy( "LeagueTable.orderPos asc" )
				.execute();

				if (table != null && table.size() > 0) {
					final List<ListItem> result = new LinkedList<ListItem>();

					// The header row is added only when there is at least one entry below it.
					result.add( new ListItem( DATA_TYPE.Header.ordinal(), null) );

					for (DBLeagueTable row : table) {
						result.add( new ListItem( DATA_TYPE.LeagueEntry.ordinal(), row));
					}

					return result;
				} else {
					return Collections.EMPTY_LIST;
				}
			}
		}

	}

	static class RemoteLoaderLeagueTable extends ApiLoader {

		@Override
		protected final Object load() {
			return fetchRemoteRows();
		}

		public RemoteLoaderLeagueTable( Context context, Bundle args )
		{
			super( context, args );

			this.args.putInt( "arg_request_page_size",
					25 );
		}

		private Collection<ListItem> fetchRemoteRows()
		{
			final Long leagueId = args.getLong( "league_id" );

			if (leagueId == 0) {
				return Collections.EMPTY_LIST;
			}

			final Environment environment = Application.getEnvironment();
			final  String token = AppPreferences.getString( PrefKeys.ACCESS_TOKEN );
			final String leagueIdValue = String.valueOf(leagueId);

			// A missing environment or access token stops the load with IllegalArgumentException
			// before the request.
			if (environment == null || TextUtils.isEmpty( token ) ||  TextUtils.isEmpty(leagueIdValue))
			{
				throw new IllegalArgumentException("Environment, token, or league id values are invalid");
			}

			final Uri leagueTableUri = environment.buildUrl(
					"stats/leaguetable/{leagueId}?token={token}");

			// leagueIdValue and token fill the {leagueId} and {token} placeholders, in that order.
			final LeagueTable leagueTable = environment.restTemplate.getForObject( leagueTableUri.toString(),
				LeagueTable.class, leagueIdValue, token);

			// A reply without table rows returns an empty list and leaves the stored rows as they
			// were.
			if (leagueTable.tables != null && leagueTable.tables.length > 0) {
				final List<ListItem> result = new LinkedList<ListItem>();

				try {

					// Creating the league or deleting its rows, and saving every new row, share
					// one transaction; if a step throws before setTransactionSuccessful, none of
					// it is kept and the previous table remains.
					ActiveAndroid.beginTransaction();

					DBLeague league = DBLeague.loadByLeagueId( leagueId );
					// A new league takes its name from the reply. For a known league all its old
					// rows are deleted, so each reply replaces the whole table instead of merging
					// into it.
					if (league == null) {
						// Save new row
						league = new DBLeague();
						league.leagueId = leagueId;
						league.name = leagueTable.league.name;
						league.Save();
					} else {
						// delete old rows for this league
						new Delete().from( DBLeagueTable.class ).where(
								"league=?",
								league.getId()).execute();
					}

					result.add( new ListItem( DATA_TYPE.Header.ordinal(), null) );

					DBLeagueTable dbRow;
					for (LeagueTable.TableEntry row : leagueTable.tables) {
						dbRow = new DBLeagueTable();
						// Each row gets the table id and time of the whole reply, and its order as
						// orderPos, which the database loader sorts by.
						dbRow.cyvitiaTableId = leagueTable.cyvitiaTableId;
						dbRow.league = league;
						dbRow.orderPos = row.order;
						dbRow.time = leagueTable.time;
						DataTypeUtils.populateFromJsonLeagueTable( row, dbRow );
						dbRow.Save();

						// Rows are returned in reply order; the database loader instead sorts the
						// stored rows by orderPos.
						result.add( new ListItem( DATA_TYPE.LeagueEntry.ordinal(), dbRow));
					}


					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}


				return result;
			} else {
				return Collections.EMPTY_LIST;
			}
		}
	}
}
