package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBFollower;
import com.cyvitia.core.datatype.dbmodel.DBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the users this user follows from the local cache.
 */
@SuppressWarnings("hiding")
class FragmentFollowees$DBLoaderFolloweesUsers extends ApiLoader {

	public FragmentFollowees$DBLoaderFolloweesUsers(Context context, Bundle args) {
		super(context, args);
	}


	@Override
	protected final Object load() {
		String cyvitiaId = args.getString("arg_user_id");
		// The user must already be in the local cache, because the join filters on its local row
		// id.
		DBUser followerUser = DBUser.loadByCyvitiaId(cyvitiaId);

		// Joining on followee yields the users the given user follows. No ordering is requested.
		List<DBUser> followed =
				new Select().from(DBUser.class).innerJoin(DBFollower.class)
				            .on("Follower.followee = User._id")
				            .where("Follower.follower = ?", followerUser.getId())
				            .execute();

		if(followed.size() > 0) {
			List<ListItem> items = new ArrayList<ListItem>(followed.size());
			for(DBUser user : followed) {
				items.add(new ListItem(FragmentUsersBase$DATA_TYPE.User.ordinal(), user));
			}
			return items;
		} else {
			// No follow rows yields an immutable empty list.
			return Collections.emptyList();
		}
	}

}
