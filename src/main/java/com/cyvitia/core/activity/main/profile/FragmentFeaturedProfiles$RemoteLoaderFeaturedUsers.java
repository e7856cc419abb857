package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBFeaturedProfileStream;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.FeaturedProfile;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Fetches the featured profile list from the server and stores it in the local cache.
 */
@SuppressWarnings("hiding")
class FragmentFeaturedProfiles$RemoteLoaderFeaturedUsers extends ApiLoader {


	public FragmentFeaturedProfiles$RemoteLoaderFeaturedUsers(Context context, Bundle args) {
		super(context, args);
	}


	@Override
	protected final Object load() {
		return fetchRemoteItems();
	}


	private List<ListItem> fetchRemoteItems() {
		String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
		if(TextUtils.isEmpty(token)) {
			// A missing or empty stored token fails with UNAUTHORIZED before any request is made.
			throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED,
			                               NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
		}

		REQUEST_DIRECTION direction =
				(REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
		boolean clearModel;
		int page = 0;

		// A full reload or a pull from the top replaces the cache; any other direction fetches a
		// further page.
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
					// Pages hold 25 rows, so 60 cached rows gives page 2 by integer division. A
					// partly filled last page is fetched again, and its overlap is handled by the
					// lookup in saveProfiles.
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
			List<ListItem> userItems = new LinkedList<ListItem>();

			// Crop and save.
			if(clearModel) {
				// The cache is cleared only after the server returned at least one profile, so an
				// empty reply leaves the old rows in place.
				try {
					ActiveAndroid.beginTransaction();
					new Delete().from(DBFeaturedProfileStream.class).execute();
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}
			}
			// userItems receives only newly created stream rows, in server order rather than
			// weight order.
			saveProfiles(env.config.getUrls().getMedia(), clearModel, users,
			             userItems, FragmentFeaturedProfiles$DATA_TYPE.FeaturedUser.ordinal());

			return userItems;
		} else {// Return empty list.
			return Collections.emptyList();
		}
	}


	/**
	 * When newRequest is true the table was just emptied, so the per-user lookup is skipped and
	 * every profile becomes a new stream row.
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
				if(user == null) {
					user = new DBUser();
					user.cyvitiaUserId = profile.userId;
				}
				DataTypeUtils.populateFromJsonFeaturedProfile(user, profile, userMediaURI);
				user.Save();

				// Attach to stream and save
				DBFeaturedProfileStream streamItem = newRequest ?
						null :
						(DBFeaturedProfileStream) new Select()
								.from(DBFeaturedProfileStream.class).where("user=?", user.getId())
								.executeSingle();
				boolean changed = false;
				// An existing stream row is updated in place but not added to displayedItems, so
				// overlapping pages add no duplicate list rows.
				if(streamItem == null) {
					streamItem = new DBFeaturedProfileStream();
					streamItem.user = user;
					changed = true;
				}

				// Update
				streamItem.position = profile.position;
				streamItem.weight = profile.weight;
				streamItem.Save();

				// Add to display
				if(changed) {
					displayedItems.add(new ListItem(featuredUserType, streamItem));
				}

				// Throttle transaction.
				batchSize = AppUtils.throttleTransaction(batchSize);
			}

			// Marked successful only after the whole loop; an exception ends the transaction
			// without this mark.
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

}
