/*
 * Sends edited profile fields to the server with the stored access token. It then fetches the user
 * again through ProfileSync.fetchUserById, which saves the result locally, and returns that user.
 * If editUser throws, the fetch is skipped.
 */
package com.cyvitia.core.activity.main.profile;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.api.UserApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DBUser.GENDER;

public class UpdateUserTask extends ApiTask {

	@Override
	protected Object doWork(Object[] objects) {
		return updateUser(objects);
	}
	
	protected DBUser updateUser(Object... objects) {
		final Environment environment = Application.getEnvironment();
		final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
		// The arguments are positional: objects[0] is the user id, [1] and [2] are strings, [3] is
		// a GENDER, and [4] to [6] are strings. A wrong type throws ClassCastException.
		final String userId = (String) objects[0];
		
		UserApi.editUser(environment, token,
				userId,
				(String) objects[1], (String) objects[2], (GENDER) objects[3],
				(String) objects[4], (String) objects[5], (String) objects[6]
		);
		return ProfileSync.fetchUserById(environment, token, userId);
	}
}
