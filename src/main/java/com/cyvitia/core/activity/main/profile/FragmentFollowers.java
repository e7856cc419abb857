/*
 * Lists the users who follow a given user, using two loaders that share one argument bundle
 * holding the user id. The local loader joins stored follower rows to users, and the remote loader
 * fetches one server page and stores it through ProfileSync. The remote loader's request direction
 * decides whether stored rows for this user are deleted first and which page is asked for. Both
 * loaders wrap each user as a User-typed list item for the adapter.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.api.FollowerListTypeToken;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBFollower;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.ShortUser;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.util.NetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * List of the users who follow a user.
 */
public final class FragmentFollowers extends FragmentUsersBase {

	/**
	 * The user id goes into the arguments shared by both loaders and into the returned bundle,
	 * where getUserId reads it.
	 */
	public static Bundle createArguments(String cyvitiaId) {
		// Both loader classes get this same bundle, so both read the user id from it.
		final Bundle args = new Bundle();
		args.putString("arg_user_id", cyvitiaId);
		final Bundle result = createArguments(DBLoaderFollowersUsers.class, args,
				RemoteLoaderFollowersUsers.class, args);
		result.putString("arg_user_id", cyvitiaId);
		return result;
	}

	@Override
	protected final String getUserId() {
		// Null when the fragment was created without arguments.
		return getArguments() != null ? getArguments().getString("arg_user_id") : null;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// The list adapter must be a ProfileUsersAdapter for this empty-row setup to work.
		super.onActivityCreated(savedInstanceState);
		((ProfileUsersAdapter) getListAdapter()).setEmptyItem(
				FragmentUsersBase.DATA_TYPE.EmptyList.ordinal(), R.string.list_empty_followers);
	}

	/**
	 * Reads the users who follow this user from the local cache.
	 */
	public static class DBLoaderFollowersUsers extends ApiLoader {

		public DBLoaderFollowersUsers(Context context, Bundle args) {
			super(context, args);
		}

		@Override
		protected final Object load() {
			// An unknown user gives an empty list instead of an error.
			DBUser followedUser = DBUser.loadByCyvitiaId(args.getString("arg_user_id"));
			if (followedUser == null) {
				return Collections.emptyList();
			}
			// Joining on follower yields the users who follow the given user.
			List<DBUser> followers = new Select().from(DBUser.class).innerJoin(DBFollower.class)
					.on("Follower.follower = User._id")
					.where("Follower.followee = ?", followedUser.getId())
					.execute();
			List<ListItem> items = new ArrayList<ListItem>(followers.size());
			for (DBUser user : followers) {
				items.add(new ListItem(FragmentUsersBase.DATA_TYPE.User.ordinal(), user));
			}
			return items;
		}
	}

	/**
	 * Fetches the users who follow this user from the server (GET users/{id}/followers) and stores
	 * them in the local cache.
	 */
	public static class RemoteLoaderFollowersUsers extends ApiLoader {

		public RemoteLoaderFollowersUsers(Context context, Bundle args) {
			super(context, args);
		}

		@Override
		protected final Object load() {
			// Without a stored access token the loader fails as unauthorized before any request is
			// made.
			String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
			if (TextUtils.isEmpty(token)) {
				throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED,
						NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
			}
			String userId = args.getString("arg_user_id");
			DBUser followedUser = DBUser.loadByCyvitiaId(userId);
			Environment env = Application.getEnvironment();
			if (env == null || followedUser == null) {
				throw new IllegalArgumentException("Environment or user id are not valid");
			}

			REQUEST_DIRECTION direction = (REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
			// RequestAll and RequestFromTop start again at page 0 and replace the stored rows; any
			// other direction appends the next page.
			boolean clearModel = direction == REQUEST_DIRECTION.RequestAll
					|| direction == REQUEST_DIRECTION.RequestFromTop;
			int page = 0;
			// Integer division picks the next page; for example, 50 stored rows give page 2, and
			// so do 60.
			if (!clearModel) {
				// Paging is per user: the follower rows already stored for this user.
				page = new Select().from(DBFollower.class).where("followee = ?", followedUser.getId())
						.count() / 25;
			}

			JsonObject reply = env.restTemplate.getForObject(
					env.buildUrl("users/{userid}/followers?token={TOKEN}&page={PAGE}").toString(),
					JsonObject.class, userId, token, page);
			if (!reply.has("followers")) {
				throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
						NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
			}
			List<ShortUser> followers = env.gson.fromJson(reply.getAsJsonArray("followers"),
					new FollowerListTypeToken().getType());
			// An empty page while appending means there is nothing more to add; during a refresh
			// the code goes on, so the stored rows are still deleted.
			if (followers.isEmpty() && !clearModel) {
				return Collections.emptyList();
			}
			List<ListItem> items = new LinkedList<ListItem>();
			if (clearModel) {
				try {
					ActiveAndroid.beginTransaction();
					// Only the follower rows of this followee are deleted; rows for other users
					// stay.
					new Delete().from(DBFollower.class).where("followee = ?", followedUser.getId()).execute();
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}
			}
			// items starts empty and is handed to ProfileSync.saveFollowers; whatever it holds
			// afterwards is what the loader returns.
			ProfileSync.saveFollowers(followedUser, env.config.getUrls().getMedia(), followers, items,
					FragmentUsersBase.DATA_TYPE.User.ordinal());
			return items;
		}
	}
}
