package com.cyvitia.testsupport;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.startup.StartupActivity;
import com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs in from the launcher's login page as a user does (email, password, "Log in"), so the app
 * holds that user's session; then a push notification can be tapped as that user.
 */
public final class SignIn {

	private SignIn() {
	}

	public static void asUser(String email, String password) {
		final StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Ui.idleUntil("the login page", () -> start.findViewById(R.id.buttonLogin) != null);
		Ui.type(start.findViewById(ViewIds.editTextEmail), email);
		Ui.type(start.findViewById(ViewIds.editTextPassword), password);
		start.findViewById(R.id.buttonLogin).performClick();
		Ui.idleUntil("the signed-in session", () -> start.isFinishing());
	}

	/**
	 * Taps the status-bar notification carrying the push: its intent reaches the launcher through a
	 * Parcel, as from the system, and the launcher hands it to the main screen.
	 */
	public static ActivityController<MultiEventMainActivity> openNotification(Parcelable push) {
		Parcel parcel = Parcel.obtain();
		new Intent("com.cyvitia.intent.NOTIFICATION_OPENED").putExtra("com.cyvitia.push_data", push).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent tap = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		final StartupActivity start = Robolectric.buildActivity(StartupActivity.class, tap).setup().get();
		Ui.idleUntil("the main screen", start::isFinishing);
		return Robolectric.buildActivity(MultiEventMainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
	}
}
