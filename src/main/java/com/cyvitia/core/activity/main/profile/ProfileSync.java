package com.cyvitia.core.activity.main.profile;

import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.api.EventApi;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBFollower;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DBUserGroup;
import com.cyvitia.core.datatype.dbmodel.DBUserGroupMembers;
import com.cyvitia.core.datatype.jsonmodel.Event;
import com.cyvitia.core.datatype.jsonmodel.FeaturedProfile;
import com.cyvitia.core.datatype.jsonmodel.ShortUser;
import com.cyvitia.core.datatype.jsonmodel.User;
import com.cyvitia.core.datatype.jsonmodel.UserGroup;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Used for profile information synchronization
 *
 */
public class ProfileSync {
	
	private static final String TAG = ProfileSync.class.getName();

	/**
	 * Used to save users that are following the provided current user.
	 * 
	 * @param currentUser DBUser
	 * @param data List of ListItem to which newly stored followers are added
	 */
	public static void saveFollowers(final DBUser currentUser, final Uri mediaUrl, final List<ShortUser> followers, final List<ListItem> data, final int listItemType) {
		// All rows are saved in one transaction. An exception on any row rolls back the whole
		// batch, and the finally block always ends the transaction.
		try {
			ActiveAndroid.beginTransaction();
			int iteration = 0;
			
			for (ShortUser follower : followers) {
				boolean added = false;
				// Users are matched by cyvitiaUserId. A newly created user cannot have a follower
				// link yet, so the link lookup is skipped for it.
				DBUser user = DBUser.loadByCyvitiaId(follower.userId);
				DBFollower dbFollower = null;
				
				if (user == null) {
					user = new DBUser();
					user.cyvitiaUserId = follower.userId;
					DataTypeUtils.populateFromJsonShortUser(user, follower, mediaUrl);
					user.Save();
				} else {
					DataTypeUtils.populateFromJsonShortUser(user, follower, mediaUrl);
					
					// The server's following flag overrides the stored one.
					if (follower.following != user.amIFollowing()) {
						user.setIamFollowing(follower.following);
					}
					
					user.Save();

					// Finds the existing link in which currentUser is the followee.
					dbFollower = new Select()
					.from(DBFollower.class)
					.where("followee = ?", currentUser.getId())
					.and("follower = ?", user.getId())
					.executeSingle();
				}
				
				// A link is created only when none exists. So data receives only newly linked
				// users, not every follower in the list.
				if (dbFollower == null) {
					dbFollower = new DBFollower();
					dbFollower.followee = currentUser;
					dbFollower.follower = user;
					dbFollower.Save();
					added = true;
				}

				if (added) {
					data.add(new ListItem(listItemType, user));
				}
				// The running counter is passed through for every row.
				iteration = AppUtils.throttleTransaction(iteration);
			}
			
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	/**
	 * Used to save users that are followed by the provided current user.
	 * 
	 * @param currentUser DBUser
	 * @param data List of ListItem to which newly stored followees are added
	 */
	public static void saveFollowing(final DBUser currentUser, final Uri mediaUrl, final List<ShortUser> following, final List<ListItem> data, final int listItemType) {
		// Mirrors saveFollowers with the roles swapped: currentUser is the follower and each
		// listed user is the followee.
		try {
			ActiveAndroid.beginTransaction();
			int iteration = 0;
			
			for (ShortUser followee : following) {
				boolean added = false;
				DBUser user = DBUser.loadByCyvitiaId(followee.userId);
				DBFollower dbFollowee = null;
				
				if (user == null) {
					user = new DBUser();
					user.cyvitiaUserId = followee.userId;
					DataTypeUtils.populateFromJsonShortUser(user, followee, mediaUrl);
					user.Save();
				} else {
					DataTypeUtils.populateFromJsonShortUser(user, followee, mediaUrl);
					
					if (followee.following != user.amIFollowing()) {
						user.setIamFollowing(followee.following);
					}
					
					user.Save();

					dbFollowee = new Select()
					.from(DBFollower.class)
					.where("follower=?", currentUser.getId())
					.and("followee=?", user.getId())
					.executeSingle();
				}
				
				// Only newly created links add the user to data.
				if (dbFollowee == null) {
					dbFollowee = new DBFollower();
					dbFollowee.followee = user;
					dbFollowee.follower = currentUser;
					dbFollowee.Save();
					added = true;
				}

				if (added) {
					data.add(new ListItem(listItemType, user));
				}

				iteration = AppUtils.throttleTransaction(iteration);
			}
			
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Fetches currently logged on user.
	 * 
	 * @param environment
	 * @param token
	 * @param userId
	 * @return {@link DBUser} 
	 */
	public static DBUser fetchCurrentUser(final Environment environment, final String token, final String userId) {
		
		if (environment == null || TextUtils.isEmpty(token)) {
			throw new IllegalArgumentException("Environment or token are not valid");
		}
		
		// Build API url
		Uri uri = environment.buildUrl("me?token={token}");
		
		// Make request
		JsonObject json = environment.restTemplate.getForObject(uri.toString(), JsonObject.class, token);
		
		// Validate server response
		if (!json.has("user")) {
			// A reply without a "user" object is reported as a 500 server error.
			throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, SERVER_ERROR.INVALID_SERVER_REPLY);
		}
		
		// Populate json model
		User user = environment.gson.fromJson(json.getAsJsonObject("user"), User.class);
		
		// Create database model
		DBUser dbUser = DBUser.loadByCyvitiaId(userId);
		if (dbUser == null) {
			dbUser = new DBUser();
			// A new row takes its id from the response, not from the userId argument.
			dbUser.cyvitiaUserId = user.userId;
		}
		// Captured before the user is repopulated so the previous event's check-in flag can be
		// cleared below.
		DBEvent oldEvent = dbUser.currentEvent;
		
		// Populate database model
		final Uri mediaLocation = environment.config.getUrls().getMedia();
		DataTypeUtils.populateFromJsonUser(mediaLocation, dbUser, user);
		
		// Fetch event and save it to the database
		if (user.currentEvent != null) {
			// Fetched outside the transaction. A null result leaves the user without a current
			// event.
			dbUser.currentEvent = fetchEvent(environment, token, user.currentEvent.eventId,
					mediaLocation);
		}

		try {
			ActiveAndroid.beginTransaction();
			
			// Move check in from the previous event to the new one
			if (oldEvent != null) {
				// The old event is cleared before the new one is set. If both are the same event,
				// the later save leaves it checked in.
				oldEvent.setCheckedIn(false);
				oldEvent.Save();
			}
			if (dbUser.currentEvent != null) {
				dbUser.currentEvent.setCheckedIn(true);
				dbUser.currentEvent.Save();
			}
			
			// Save user
			dbUser.Save();
			
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
		
		return dbUser;
	}

	/**
	 * Fetches profile event
	 * 
	 * @param environment
	 * @param token
	 * @param eventId
	 * @return {@link DBEvent} or null
	 * @throws HttpClientErrorException if response is not 404
	 */
	private static DBEvent fetchEvent(final Environment environment,
			final String token, final String eventId, final Uri mediaLocation) {
		
		DBEvent dbEvent = null;
		// Both an event id and a media location are required; otherwise null is returned without a
		// request.
		if (!TextUtils.isEmpty(eventId) && mediaLocation != null) {
			dbEvent = DBEvent.loadByCyvitiaId(eventId);
			
			// Only events that are not stored, or stored as the empty type, are fetched. Fully
			// stored events are reused as they are.
			if (dbEvent == null || dbEvent.eventType == Event.TYPE.empty) {
				try {
					dbEvent = EventSync.toDbEvent(EventApi.getEvent(environment, token,
							eventId), mediaLocation);
				} catch (HttpClientErrorException e) {
					final HttpStatus status = e.getStatusCode();
					// A 404 means the event no longer exists and yields null. Any other client
					// error propagates.
					if (!HttpStatus.NOT_FOUND.equals(status)) {
						throw e;
					}
					dbEvent = null;
				}
			}
		}
		
		return dbEvent;
	}

	/**
	 * Fetches profile information
	 * 
	 * @param environment
	 * @param token
	 * @param userId
	 * @return {@link DBUser}
	 * @throws IllegalArgumentException if arguments are not valid
	 */
	public static DBUser fetchUserById(final Environment environment, final String token,
			final String userId) {
		
		if (environment == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("Environment user id or token are not valid");
		}
		
		// Build API url
		Uri uri = environment.buildUrl("users/{userid}?token={TOKEN}");
		
		// Make request
		JsonObject json = environment.restTemplate.getForObject(uri.toString(), JsonObject.class, userId, token);
		
		// Validate server response
		if (!json.has("user")) {
			throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, SERVER_ERROR.INVALID_SERVER_REPLY);
		}
		
		// Populate json model
		User user = environment.gson.fromJson(json.getAsJsonObject("user"), User.class);
		
		// Create database model
		DBUser dbUser = DBUser.loadByCyvitiaId(userId);
		if (dbUser == null) {
			dbUser = new DBUser();
			// Here the new row takes its id from the userId argument.
			dbUser.cyvitiaUserId = userId;
		}
		
		// Populate database model
		final Uri mediaLocation = environment.config.getUrls().getMedia();
		DataTypeUtils.populateFromJsonUser(mediaLocation, dbUser, user);
		
		// Fetch event and save it to the database
		if (user.currentEvent != null) {
			dbUser.currentEvent = fetchEvent(environment, token, user.currentEvent.eventId,
					mediaLocation);
		}

		try {
			ActiveAndroid.beginTransaction();
			dbUser.Save();
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
		
		return dbUser;
	}

	/**
	 * Saves local user groups
	 * 
	 * @param groups
	 */
	public static void saveUserGroups(final Uri mediaLocation, final UserGroup[] groups) {
		try {
			ActiveAndroid.beginTransaction();
			// Groups are upserted by groupId, all in one transaction.
			for (UserGroup group : groups) {
				DBUserGroup dbGroup = DBUserGroup.loadByCyvitiaId(group.groupId);
				
				if (dbGroup == null) {
					dbGroup = new DBUserGroup();
					dbGroup.cyvitiaGroupId = group.groupId;
				}
				
				DataTypeUtils.populateFromJsonUserGroup(group, dbGroup, mediaLocation);
				dbGroup.Save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	/**
	 * Fetches featured profiles.
	 * 
	 * @param environment
	 * @param token
	 * @param page page number, or a negative value to omit paging
	 * @return {@link FeaturedProfile}s array
	 * @throws IllegalArgumentException if arguments are not valid
	 */
	public static FeaturedProfile[] fetchFeaturedProfiles(final Environment environment,
			final String token, final int page) {
		
		if (environment == null || TextUtils.isEmpty(token)) {
			throw new IllegalArgumentException("Environment or token are not valid");
		}
		
		final RestTemplate restTemplate = environment.restTemplate;
		JsonObject json;
		
		// Build API url and make request
		if (page < 0) {
			// If negative page do not include paging information
			json = restTemplate.getForObject(
					environment.buildUrl("featured-profiles?token={TOKEN}").toString(),
					JsonObject.class, token);
		} else {
			// Two variables fill the template in order: token, then page. Page 0 is sent as is.
			json = restTemplate.getForObject(
				environment.buildUrl("featured-profiles?token={TOKEN}&page={PAGE}").toString(),
				JsonObject.class, token, page);
		}
		
		// Validate server response
		if (!json.has("profiles")) {
			throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, SERVER_ERROR.INVALID_SERVER_REPLY);
		}
		
		return environment.gson.fromJson(json.getAsJsonArray("profiles"), FeaturedProfile[].class);
	}
	
	/**
	 * Check if the user entry is missing its first name or its last name
	 * @param currentUser
	 * @return true if user has no associated first name or last name
	 */
	public static boolean hasNoName(DBUser currentUser) {
		// True when either name is null or empty.
		return TextUtils.isEmpty(currentUser.firstName) || TextUtils.isEmpty(currentUser.lastName);
	}

	/**
	 * Saves the group memberships of the user in the local database.
	 * @param user for whom the updates will be performed.
	 * @param groupMemberships ids of the groups the user belongs to
	 */
	public static void saveGroupMemberships(DBUser user, String[] groupMemberships) {
		try {
			ActiveAndroid.beginTransaction();
			// Existing memberships are deleted and then rebuilt, so the stored set matches the
			// given ids. A null array leaves the user with none.
			new Delete().from(DBUserGroupMembers.class).where("user=?", user.getId()).execute();
			
			if (groupMemberships != null) {
				for (String membership : groupMemberships) {
					DBUserGroup group = DBUserGroup.loadByCyvitiaId(membership);
					// Ids whose group is not stored locally are skipped, so the groups must be
					// saved first.
					if (group != null) {
						DBUserGroupMembers groupMembers = new DBUserGroupMembers();
						groupMembers.user = user;
						groupMembers.userGroup = group;
						groupMembers.Save();
					}
				}
			}
			
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "Failed to save groups membership information.", e);
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
