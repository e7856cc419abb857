package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBLeague;
import com.cyvitia.core.datatype.dbmodel.DBLeagueTable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class FragmentLeagueTable$DBLoaderLeagueTable extends ApiLoader {

	public FragmentLeagueTable$DBLoaderLeagueTable(Context context, Bundle args)
	{
		super(context, args);
	}

	@Override
	protected final Object load()
	{
		// getLong yields 0 when "league_id" is absent, so 0 stands for no league and loads
		// nothing.
		final Long leagueId = args.getLong( "league_id" );

		if (leagueId == 0) {
			return Collections.EMPTY_LIST;
		} else {
			final List<DBLeagueTable> table = new Select().from( DBLeagueTable.class )
					.innerJoin( DBLeague.class ).on( "LeagueTable.league=League._id" )
			.where( "League.leagueId=?", leagueId )
			.orderBy( "LeagueTable.orderPos asc" )
			.execute();

			// An empty table returns no header either, so the adapter's empty item is shown
			// instead.
			if (table != null && table.size() > 0) {
				final List<ListItem> result = new LinkedList<ListItem>();

				// The header row comes first, followed by one entry per row in orderPos order.
				result.add( new ListItem( FragmentLeagueTable$DATA_TYPE.Header.ordinal(), null) );

				for (DBLeagueTable row : table) {
					result.add( new ListItem( FragmentLeagueTable$DATA_TYPE.LeagueEntry.ordinal(), row));
				}

				return result;
			} else {
				return Collections.EMPTY_LIST;
			}
		}
	}

}
