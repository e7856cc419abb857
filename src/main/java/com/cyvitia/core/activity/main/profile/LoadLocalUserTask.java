/*
 * Loads a locally stored user by id, clears and saves its current event once that event has ended,
 * then returns the user.
 */
package com.cyvitia.core.activity.main.profile;

import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.datatype.dbmodel.DBUser;

public class LoadLocalUserTask extends ApiTask {

	@Override
	protected final Object doWork(Object[] objects) {
		// The cast works only if the caller passed a String[]; the user id is its first element.
		String userId = ((String[]) objects)[0];
		DBUser user = DBUser.loadByCyvitiaId(userId);
		
		// clean up event
		if (EventSync.hasEnded(user.currentEvent)) {
			user.currentEvent = null;
			user.Save();
		}
		
		return user;
	}

}
