package com.cyvitia.core.activity.main.profile;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.datatype.dbmodel.DBUser;

/**
 * Synchronization task used to load user information.
 *
 */
public class LoadUserTask extends ApiTask {
	@Override
	protected final Object doWork(Object[] objects) {
		// objects must be a String[] whose first element is the user id.
		return LoadUserTask.loadUser((String[]) objects);
	}

	/**
	 * Loads profile information using {@link ProfileSync#fetchUserById(com.cyvitia.core.application.Environment, String, String)}
	 * and falls back to the locally stored user on failure.
	 * @param params user id to load as first element
	 */
	private static DBUser loadUser(String... params) {
		String userId = params[0];
		DBUser user;
		
		// Fetch data
		try {
			// If the network fetch fails for any reason, the stored user is returned instead. Its
			// current event is detached and saved once that event has ended.
			user = ProfileSync.fetchUserById(Application.getEnvironment(),
					AppPreferences.getString(PrefKeys.ACCESS_TOKEN), userId);
		} catch (Exception e) {
			// Error handling
			user = DBUser.loadByCyvitiaId(userId);
			
			// clean up event
			if (EventSync.hasEnded(user.currentEvent)) {
				user.currentEvent = null;
				user.Save();
			}
		}
		
		return user;
	}
}
