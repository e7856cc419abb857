/*
 * Robolectric tests of StartupActivity's first launch. With BackendApp, the settings load from the
 * test backend and the login page appears, even when the activity is recreated before the settings
 * reply is handled. With OfflineApp and no cached settings, the please-connect dialog shows, and
 * its OK finishes the activity. The backend is stopped after each test.
 */
package com.cyvitia.core.activity.startup;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.OfflineApp;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the settings load from the server, then a new user sees the login page; without the
 * server and without cached settings the "please connect" dialog shows and its OK closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    @Config(application = BackendApp.class)
    public void newUserSeesLoginAfterSettingsLoad() {
        // A fresh test run has no signed-in user, so the startup activity shows the login page
        // once the settings are in.
        final StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();

        Ui.idleUntil("the login page", () -> activity.findViewById(R.id.buttonLogin) != null);

        assertTrue(Ui.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.login)));
        // The API URL from the loaded settings must be the backend's /api address. A trailing
        // slash is removed before comparing, so ".../api/" is compared as ".../api".
        assertEquals(TestBackend.get().url("/api"),
                Application.getEnvironment().config.getUrls().getApi().toString().replaceAll("/$", ""));
        // The loaded settings are also cached in preferences.
        assertNotNull(AppPreferences.getString(PrefKeys.SETTINGS));
    }

    @Test
    @Config(application = BackendApp.class)
    public void newUserRotatingWhileSettingsLoadSeesLoginOnceTheyHaveLoaded() {
        // The main looper does not run before the rotation, so the settings reply is not handled yet.
        ActivityController<StartupActivity> start = Robolectric.buildActivity(StartupActivity.class).create().start().resume();
        // recreate() destroys the activity and builds a new one. start.get() after it returns the
        // new instance, which must still reach the login page.
        start.recreate();
        final StartupActivity activity = start.get();

        Ui.idleUntil("the login page", () -> activity.findViewById(R.id.buttonLogin) != null);
        assertTrue(Ui.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.login)));
    }

    @Test
    @Config(application = OfflineApp.class)
    public void withoutServerOrCachedSettingsPleaseConnectShowsAndOkCloses() {
        final StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        final String pleaseConnect = activity.getString(R.string.please_connect);

        Ui.idleUntil("the please-connect dialog", () -> Ui.dialogTexts().contains(pleaseConnect));
        Ui.click(Ui.dialog().getWindow().getDecorView(), activity.getString(android.R.string.ok));
        // Pressing OK closes the app, which shows here as the activity finishing.
        Ui.idleUntil("the app to close", activity::isFinishing);
    }
}
