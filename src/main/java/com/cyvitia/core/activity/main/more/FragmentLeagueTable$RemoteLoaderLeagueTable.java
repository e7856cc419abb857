package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBLeague;
import com.cyvitia.core.datatype.dbmodel.DBLeagueTable;
import com.cyvitia.core.datatype.jsonmodel.LeagueTable;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class FragmentLeagueTable$RemoteLoaderLeagueTable extends ApiLoader {

	@Override
	protected final Object load() {
		return fetchRemoteRows();
	}

	public FragmentLeagueTable$RemoteLoaderLeagueTable( Context context, Bundle args )
	{
		super( context, args );

		this.args.putInt( "arg_request_page_size",
				25 );
	}

	private Collection<ListItem> fetchRemoteRows()
	{
		final Long leagueId = args.getLong( "league_id" );

		// Same rule as the DB loader: a league id of 0 means nothing to fetch.
		if (leagueId == 0) {
			return Collections.EMPTY_LIST;
		}

		final Environment environment = Application.getEnvironment();
		final  String token = AppPreferences.getString( PrefKeys.ACCESS_TOKEN );
		final String leagueIdValue = String.valueOf(leagueId);

		if (environment == null || TextUtils.isEmpty( token ) ||  TextUtils.isEmpty(leagueIdValue))
		{
			throw new IllegalArgumentException("Environment, token, or league id values are invalid");
		}

		final Uri leagueTableUri = environment.buildUrl(
				"stats/leaguetable/{leagueId}?token={token}");

		final LeagueTable leagueTable = environment.restTemplate.getForObject( leagueTableUri.toString(),
			LeagueTable.class, leagueIdValue, token);

		// A reply with no table rows returns an empty list and leaves stored rows untouched.
		if (leagueTable.tables != null && leagueTable.tables.length > 0) {
			final List<ListItem> result = new LinkedList<ListItem>();

			try {

				ActiveAndroid.beginTransaction();

				DBLeague league = DBLeague.loadByLeagueId( leagueId );
				// A new league takes its name from the reply. An existing league keeps its stored
				// name, but all its rows are replaced by this reply.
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

				// Same shape as the DB loader, with the header first and then the entries.
				result.add( new ListItem( FragmentLeagueTable$DATA_TYPE.Header.ordinal(), null) );

				DBLeagueTable dbRow;
				for (LeagueTable.TableEntry row : leagueTable.tables) {
					dbRow = new DBLeagueTable();
					// Every row shares the table id and time of this reply, and its position comes
					// from the entry's order.
					dbRow.cyvitiaTableId = leagueTable.cyvitiaTableId;
					dbRow.league = league;
					dbRow.orderPos = row.order;
					dbRow.time = leagueTable.time;
					DataTypeUtils.populateFromJsonLeagueTable( row, dbRow );
					dbRow.Save();

					result.add( new ListItem( FragmentLeagueTable$DATA_TYPE.LeagueEntry.ordinal(), dbRow));
				}


				// A failure before this rolls back the delete as well, so the old rows remain.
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
