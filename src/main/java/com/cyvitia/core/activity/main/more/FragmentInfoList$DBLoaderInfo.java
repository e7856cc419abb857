package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBInfoPage;
import com.cyvitia.core.datatype.dbmodel.DBInfoPageStream;

import java.util.Collections;
import java.util.List;

class FragmentInfoList$DBLoaderInfo extends ApiLoader {

	public FragmentInfoList$DBLoaderInfo( Context context, Bundle args )
	{
		super( context, args );
	}

	@Override
	protected final Object load()
	{
		// Pages come in stored stream order by weight. The inner join leaves out pages that have
		// no stream row.
		List<DBInfoPage> infoPages = new Select().from( DBInfoPage.class ).innerJoin( DBInfoPageStream.class )
			.on( "InfoPage._id=InfoPageStream.infoPage" ).orderBy( "InfoPageStream.weight" )
			.execute();

		if (infoPages.size() > 0) {
			List<ListItem> items = FragmentInfoList.toListItems( infoPages );
			infoPages.clear();
			return items;
		} else {
			// Collections.EMPTY_LIST is immutable, so callers must not add to the result.
			return Collections.EMPTY_LIST;
		}
	}

}
