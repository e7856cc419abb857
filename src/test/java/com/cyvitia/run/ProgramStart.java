package com.cyvitia.run;

import android.app.Activity;
import android.content.Intent;

import com.cyvitia.core.activity.startup.StartupActivity;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The README's start command (not part of the test run): starts the backend replacement, then the
 * app from its launcher activity through the manifest and the app's Application, and prints the
 * texts the screen shows once the settings have loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

	@BeforeClass
	public static void startBackend() {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Ui.idleUntil("the first screen", () -> activity.findViewById(com.cyvitia.core.R.id.buttonLogin) != null
				|| Ui.dialogTexts().contains(activity.getString(com.cyvitia.core.R.string.please_connect)) || Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
		System.out.println("=== " + (next != null ? "opens " + next.getComponent().getClassName() : activity.getClass().getSimpleName()) + " shows:");
		for (String text : Ui.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		for (String text : Ui.dialogTexts()) {
			System.out.println("  [dialog] " + text);
		}
	}
}
