package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBFeaturedProfileStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the featured profile stream from the local cache.
 */
@SuppressWarnings("hiding")
class FragmentFeaturedProfiles$DBLoaderFeaturedUsers extends ApiLoader {

	public FragmentFeaturedProfiles$DBLoaderFeaturedUsers(Context context, Bundle args) {
		super(context, args);
	}


	@Override
	protected final Object load() {
		// Rows come back ordered by weight ascending, which sets the on-screen order of cached
		// items.
		List<DBFeaturedProfileStream> userItems =
				new Select().from(DBFeaturedProfileStream.class).orderBy("weight").execute();
		if(userItems.size() > 0) {
			List<ListItem> items = new ArrayList<ListItem>(userItems.size());
			for(DBFeaturedProfileStream item : userItems) {
				items.add(new ListItem(FragmentFeaturedProfiles$DATA_TYPE.FeaturedUser.ordinal(), item));
			}
			return items;
		} else {
			// An empty cache yields an immutable empty list rather than a new empty ArrayList.
			return Collections.emptyList();
		}
	}

}
