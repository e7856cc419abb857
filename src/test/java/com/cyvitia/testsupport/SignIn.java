package com.cyvitia.testsupport;

import android.app.Activity;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.ActivityFactory;
import com.cyvitia.core.activity.startup.StartupActivity;

import org.robolectric.Robolectric;

/**
 * Signs in from the launcher's login page as a user does (email, password, "Log in"), so the app
 * holds that user's session. Until the app's main activity is in the build, a plain activity
 * stands for it.
 */
public final class SignIn {

	private SignIn() {
	}

	public static void asUser(String email, String password) {
		if (ActivityFactory.getActivityClass(ActivityFactory.CLASS_TAG.ActivityMain) == null) {
			ActivityFactory.activityClasses.put(ActivityFactory.CLASS_TAG.ActivityMain, Activity.class);
		}
		final StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Ui.idleUntil("the login page", () -> start.findViewById(R.id.buttonLogin) != null);
		Ui.type(start.findViewById(ViewIds.editTextEmail), email);
		Ui.type(start.findViewById(ViewIds.editTextPassword), password);
		start.findViewById(R.id.buttonLogin).performClick();
		Ui.idleUntil("the signed-in session", () -> start.isFinishing());
	}
}
