/*
 * Backs the list of users that a given user follows, which is filled from two loaders that share
 * one argument bundle holding the user's id. The cache loader joins cached users with follow rows
 * whose follower is that user. The remote loader requests one page of followees from the server
 * and may first clear that user's follow rows. It then passes the parsed list to
 * ProfileSync.saveFollowing, which fills the rows to return. The request direction chooses between
 * a full refresh and the next page.
 */
package com.cyvitia.core.activity.main.profile;

import android.os.Bundle;

import com.cyvitia.core.StringResources;
import android.content.Context;
import com.activeandroid.query.Select;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBFollower;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.net.Uri;
import android.text.TextUtils;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.gson.JsonObject;
import com.cyvitia.core.api.FollowerListTypeToken;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;
import java.lang.reflect.Type;
import java.util.LinkedList;
import org.springframework.http.HttpStatus;

/**
 * List of the users a user follows.
 */
public final class FragmentFollowees extends FragmentUsersBase {


	/**
	 * The user id goes into the bundle given to both loaders, and it is also put on the combined
	 * bundle so getUserId can read it back.
	 */
	public static Bundle createArguments(String cyvitiaId) {
		final Bundle args = new Bundle();
		args.putString("arg_user_id", cyvitiaId);
		final Bundle result =
				createArguments(DBLoaderFolloweesUsers.class, args,
				                      RemoteLoaderFolloweesUsers.class, args);
		result.putString("arg_user_id", cyvitiaId);
		return result;
	}


	@Override
	protected final String getUserId() {
		// Returns null when the fragment has no arguments.
		return getArguments() != null ? getArguments().getString("arg_user_id") : null;
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// The adapter is read only after super runs, and it must be a ProfileUsersAdapter or the
		// cast throws.
		super.onActivityCreated(savedInstanceState);

		((ProfileUsersAdapter) getListAdapter()).setEmptyItem(
		    FragmentUsersBase.DATA_TYPE.EmptyList.ordinal(), StringResources.list_empty_followees);
	}

	/**
	 * Reads the users this user follows from the local cache.
	 */
	@SuppressWarnings("hiding")
	public static class DBLoaderFolloweesUsers extends ApiLoader {

		public DBLoaderFolloweesUsers(Context context, Bundle args) {
			super(context, args);
		}


		@Override
		protected final Object load() {
			String cyvitiaId = args.getString("arg_user_id");
			// The followed user must already be cached; otherwise followerUser is null and getId()
			// throws.
			DBUser followerUser = DBUser.loadByCyvitiaId(cyvitiaId);

			// The join keeps the users who appear as followee in a follow row whose follower is
			// this user.
			List<DBUser> followed =
					new Select().from(DBUser.class).innerJoin(DBFollower.class)
					            .on("Follower.followee = User._id")
					            .where("Follower.follower = ?", followerUser.getId())
					            .execute();

			if(followed.size() > 0) {
				List<ListItem> items = new ArrayList<ListItem>(followed.size());
				for(DBUser user : followed) {
					items.add(new ListItem(FragmentUsersBase.DATA_TYPE.User.ordinal(), user));
				}
				return items;
			} else {
				return Collections.emptyList();
			}
		}

	}

	/**
	 * Fetches the users this user follows from the server and stores them in the local cache.
	 */
	@SuppressWarnings("hiding")
	public static class RemoteLoaderFolloweesUsers extends ApiLoader {

		public RemoteLoaderFolloweesUsers(Context context, Bundle args) {
			super(context, args);
		}


		@Override
		protected final Object load() {
			return fetchRemoteItems();
		}


		private List<ListItem> fetchRemoteItems() {
			String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
			if(TextUtils.isEmpty(token)) {
				throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED,
				                               NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
			}

			String userId = args.getString("arg_user_id");
			// As in the cache loader, this user must exist locally, because the page count and the
			// delete both use its database id.
			DBUser followerUser = DBUser.loadByCyvitiaId(userId);

			REQUEST_DIRECTION direction =
					(REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
			boolean clearModel;
			int page = 0;

			// A null direction throws here, because switching on a null enum raises a
			// NullPointerException.
			switch(direction) {
				case RequestAll:
				case RequestFromTop:
					clearModel = true;
					break;
				default: {
					clearModel = false;
					int count =
							new Select().from(DBFollower.class).where("follower = ?", followerUser.getId())
							            .count();
					if(count != 0) {
						// The page counts only this user's follow rows at 25 per page; for
						// example, 75 stored rows request page 3.
						page = count / 25;
					}
				}
					break;
			}

			Environment env = Application.getEnvironment();
			// Checked before the URL is built, so a missing environment or id fails with a clear
			// message rather than a bad request.
			if(env == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
				throw new IllegalArgumentException("Environment, user id or token are not valid");
			}
			// Load.
			Uri uri = env.buildUrl("users/{userid}/followees?token={TOKEN}&page={PAGE}");
			// The template variables are filled in order: user id, then token, then page.
			JsonObject reply = env.restTemplate.getForObject(uri.toString(), JsonObject.class, userId,
			                                                 token, page);
			// A reply without a followees array is treated as a server error, not as an empty
			// list.
			if(!reply.has("followees")) {
				throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR,
				                               NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY);
			}
			Type listType = new FollowerListTypeToken().getType();
			// The followees are parsed with the element type from FollowerListTypeToken and handed
			// on as a raw List.
			List followees = (List) env.gson.fromJson(reply.getAsJsonArray("followees"), listType);
			List<ListItem> following;
			// A refresh goes on even with an empty reply, so stale follow rows are cleared; a
			// later page with no results returns an empty list.
			if(followees.size() > 0 || clearModel) {
				// Return updated data.
				following = new LinkedList<ListItem>();

				// Crop and save.
				if(clearModel) {
					// Only this user's follow rows are deleted, also when the server returned none.
					try {
						ActiveAndroid.beginTransaction();
						new Delete().from(DBFollower.class).where("follower = ?", followerUser.getId())
						            .execute();
						ActiveAndroid.setTransactionSuccessful();
					} finally {
						ActiveAndroid.endTransaction();
					}
				}
				// The rows to return come from saveFollowing, which adds them to the following
				// list.
				ProfileSync.saveFollowing(followerUser, env.config.getUrls().getMedia(),
				                          followees, following, FragmentUsersBase.DATA_TYPE.User.ordinal());
			} else {
				// Return empty list.
				following = Collections.emptyList();
			}
			return following;
		}

	}
}
