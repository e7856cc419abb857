/*
 * Robolectric tests that drive the login page of StartupActivity against the test backend that
 * BackendApp provides. Before each test, showLogin builds the activity and idles until the login
 * button exists. After each test, stop shuts the backend down. Each test works the page by typing
 * and clicking, then checks the outcome with two helpers. assertMainOpened waits for the startup
 * activity to finish and reads the activity it started. assertSignedInAs compares the backend's
 * stored user record with the saved preferences, the local user row and the device token.
 * Registration goes through openRegisterFormWithPhoto or a social button, then fill or typing,
 * then submit. The social tests sign in a second time through signInAgain, which builds a fresh
 * activity.
 */
package com.cyvitia.core.activity.startup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.util.DeviceTokenProvider;
import com.cyvitia.testsupport.BackendApp;
import com.cyvitia.testsupport.TestBackend;
import com.cyvitia.testsupport.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in from the login page: log in, the login errors, register with a photo, reset the
 * password, Facebook and Google+.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SignInTest {

    /**
     * The activity under test. signInAgain replaces it, so every helper reads this field to act on
     * the newest instance.
     */
    private StartupActivity activity;

    @Before
    public void showLogin() {
        // setup() runs create, start, resume and visible. The login button only appears once
        // loading has finished, so the test idles until it exists.
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Ui.idleUntil("the login page", () -> activity.findViewById(R.id.buttonLogin) != null);
    }

    @After
    public void stop() {
        // Runs after every test, including a failed one, so the backend never outlives its test.
        TestBackend.stop();
    }

    /**
     * Only types and clicks and never waits. Callers wait for the dialog or screen they expect.
     */
    private void logIn(String email, String password) {
        Ui.type(activity.findViewById(com.cyvitia.core.ViewIds.editTextEmail), email);
        Ui.type(activity.findViewById(com.cyvitia.core.ViewIds.editTextPassword), password);
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    private void assertMainOpened() {
        // The startup activity finishes itself when it hands over to the main screen. Waiting for
        // isFinishing first means the start intent has already been recorded when the next line
        // reads it.
        Ui.idleUntil("the main screen", () -> activity.isFinishing());
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next activity that was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.cyvitia.specialolympicswg2015.activity.main.MultiEventMainActivity.class.getName(),
                started.getComponent().getClassName());
    }

    private void assertSignedInAs(String email) {
        // The backend's stored record decides which user id the app must have saved under USER_ID.
        JsonObject user = TestBackend.get().store().userByEmail(email);
        String userId = user.get("userId").getAsString();
        assertEquals(userId, AppPreferences.getString(PrefKeys.USER_ID));
        // Only checks that a secret was saved, not its value.
        assertNotNull(AppPreferences.getString(PrefKeys.SECRET));
        // The user was fetched with the stored token, so the server accepted the session.
        DBUser dbUser = DBUser.loadByCyvitiaId(userId);
        assertEquals(email, dbUser.email);
        // The device token the server keeps for the user under _devicetoken must equal this
        // device's token.
        assertEquals(DeviceTokenProvider.getDeviceToken().toString(), user.get("_devicetoken").getAsString());
    }

    @Test
    public void logInWithEmailAndPassword() {
        logIn("anna@example.com", "secret1");

        assertMainOpened();
        assertSignedInAs("anna@example.com");
    }

    @Test
    public void wrongPasswordUnknownUserAndBadEmailShowTheirMessages() {
        // Each row holds an email, a password and the dialog text expected for that pair. The rows
        // run one after another on the same login page.
        String[][] cases = {
                { "anna@example.com", "wrong", activity.getString(R.string.error_incorrect_password) },
                { "nobody@example.com", "secret1", activity.getString(R.string.error_account_not_found) },
                { "not-an-email", "secret1", activity.getString(R.string.error_invalid_email) } };
        for (final String[] c : cases) {
            logIn(c[0], c[1]);
            Ui.idleUntil(c[2], () -> Ui.dialogTexts().contains(c[2]));
            // Dismissing each dialog with OK is needed so that the next attempt's dialog is the
            // one Ui.dialog() finds.
            Ui.click(Ui.dialog().getWindow().getDecorView(), activity.getString(android.R.string.ok));
        }
        // After all three failures no access token is stored and the login page is still open.
        assertNull(AppPreferences.getString(PrefKeys.ACCESS_TOKEN));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void registerWithPhoto() throws Exception {
        FragmentRegister register = openRegisterFormWithPhoto();
        fill(register, "eva@example.com");
        submit(register);

        assertMainOpened();
        assertSignedInAs("eva@example.com");
        JsonObject user = TestBackend.get().store().userByEmail("eva@example.com");
        // The backend keeps the submitted password under _password, so "secret5" from fill() is
        // expected.
        assertEquals("secret5", user.get("_password").getAsString());
        // userPhoto names a media item, and the store holding it shows that the photo upload
        // reached the server.
        assertNotNull(TestBackend.get().store().media(user.get("userPhoto").getAsString()));
    }

    @Test
    public void failedPhotoUploadShowsItsDialogWhoseOkOpensMain() throws Exception {
        FragmentRegister register = openRegisterFormWithPhoto();
        fill(register, "fay@example.com");
        // The processed photo is gone by the time it is uploaded.
        assertTrue(new File(register.imageUri.getPath()).delete());
        // The form is submitted after its processed photo file has been deleted.
        submit(register);

        final String failed = activity.getString(R.string.error_profile_photo_upload_failed);
        Ui.idleUntil(failed, () -> Ui.dialogTexts().contains(failed));
        // The account is created and signed in even though the upload failed, and this already
        // holds while the failure dialog is showing.
        assertSignedInAs("fay@example.com");
        // The main screen opens only after OK is pressed on the upload-failure dialog.
        Ui.click(Ui.dialog().getWindow().getDecorView(), activity.getString(android.R.string.ok));
        assertMainOpened();
    }

    /** Opens the registration form and picks a photo in the gallery picker. */
    private FragmentRegister openRegisterFormWithPhoto() throws Exception {
        // The login page's register button opens the form fragment tagged register_fragment.
        activity.findViewById(R.id.buttonRegister).performClick();
        final FragmentRegister register = awaitRegisterForm();

        register.views.profilePictureView.performClick();
        // Tapping the picture starts ImageSelectorActivity for a result. The test answers that
        // request itself instead of running the picker.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.cyvitia.core.activity.ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Writes a 40×30 PNG into the cache directory to serve as the picked gallery image.
        File photo = new File(activity.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers RESULT_OK with the file's URI as data, which is the shape a picker's reply
        // takes.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // imageUri is only set once the picked photo has been processed. Callers rely on it being
        // non-null, and the upload-failure test deletes the file it points to.
        Ui.idleUntil("the processed photo", () -> register.imageUri != null);
        return register;
    }

    private void fill(FragmentRegister register, String email) {
        // Both password fields get the same value, so the form's confirmation matches.
        Ui.type(register.views.nameField, "Eva");
        Ui.type(register.views.surnameField, "Lind");
        Ui.type(register.views.emailField, email);
        Ui.type(register.views.passwordField, "secret5");
        Ui.type(register.views.confirmPasswordField, "secret5");
    }

    @Test
    public void resetPasswordSendsTheMailAndReturnsToLogin() {
        final String success = activity.getString(R.string.reset_password_success);
        final String unknown = activity.getString(R.string.error_account_not_found);

        // The unknown address goes first. Its error dialog is closed with OK while the reset form
        // stays up for the second request.
        requestReset("nobody@example.com");
        Ui.idleUntil(unknown, () -> Ui.dialogTexts().contains(unknown));
        Ui.click(Ui.dialog().getWindow().getDecorView(), activity.getString(android.R.string.ok));

        requestReset("ben@example.com");
        Ui.idleUntil(success, () -> Ui.dialogTexts().contains(success));
        // Only the successful request is recorded by the backend, so the list holds exactly one
        // address.
        assertEquals(java.util.Collections.singletonList("ben@example.com"), TestBackend.get().store().passwordResets());
        // After a successful reset the reset fragment is gone, which leaves the login page
        // showing.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("remind_fragment"));
    }

    private void requestReset(String email) {
        // Opens the form only when it is not already shown. The second call after an error
        // therefore reuses the open form instead of clicking the link underneath it.
        if (activity.getSupportFragmentManager().findFragmentByTag("remind_fragment") == null) {
            activity.findViewById(R.id.textViewForgottenPassword).performClick();
        }
        // Waits for both the fragment and its view, because the view is created later than the
        // fragment is added.
        Ui.idleUntil("the reset form", () -> activity.getSupportFragmentManager().findFragmentByTag("remind_fragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("remind_fragment").getView() != null);
        android.view.View form = activity.getSupportFragmentManager().findFragmentByTag("remind_fragment").getView();
        Ui.type(form.findViewById(com.cyvitia.core.ViewIds.editTextEmail), email);
        form.findViewById(com.cyvitia.core.ViewIds.buttonReset).performClick();
    }

    @Test
    public void facebookSignInRegistersAnUnknownPersonThenLogsIn() {
        activity.findViewById(R.id.buttonFacebook).performClick();

        // The configured Facebook person has no account yet: the form opens filled from the profile.
        FragmentRegister register = awaitRegisterForm();
        assertEquals("Sam", register.views.nameField.getText().toString());
        assertEquals("Taylor", register.views.surnameField.getText().toString());
        assertEquals("sam.taylor@example.org", register.views.emailField.getText().toString());
        // Submits the pre-filled form unchanged.
        submit(register);
        assertMainOpened();
        assertSignedInAs("sam.taylor@example.org");
        JsonObject user = TestBackend.get().store().userByEmail("sam.taylor@example.org");
        // _extsrc records which social provider created the account.
        assertEquals("facebook", user.get("_extsrc").getAsString());

        // The second Facebook sign-in goes straight to the main screen without the form, because
        // the account now exists.
        signInAgain(R.id.buttonFacebook);
        assertSignedInAs("sam.taylor@example.org");
    }

    @Test
    public void googlePlusSignInRegistersAnUnknownPersonThenLogsIn() {
        activity.findViewById(R.id.buttonGooglePlus).performClick();

        FragmentRegister register = awaitRegisterForm();
        // The test types the name and email itself before submitting.
        Ui.type(register.views.nameField, "Alex");
        Ui.type(register.views.surnameField, "Morgan");
        Ui.type(register.views.emailField, "alex.morgan@example.org");
        submit(register);
        assertMainOpened();
        assertSignedInAs("alex.morgan@example.org");
        JsonObject user = TestBackend.get().store().userByEmail("alex.morgan@example.org");
        assertEquals("google", user.get("_extsrc").getAsString());

        signInAgain(R.id.buttonGooglePlus);
        assertSignedInAs("alex.morgan@example.org");
    }

    @Test
    public void googlePlusSignInWithoutAnAccountShowsTheErrorWhoseOkFreesTheLoginPage() {
        // The stand-in's setting for a device without a Google account.
        System.setProperty("stubs.google.account", "none");
        try {
            activity.findViewById(R.id.buttonGooglePlus).performClick();
            // Waits for a dialog and for the fragment tagged google_error_dialogue.
            Ui.idleUntil("the Google error", () -> Ui.dialog() != null
                    && activity.getSupportFragmentManager().findFragmentByTag("google_error_dialogue") != null);
            Ui.click(Ui.dialog().getWindow().getDecorView(), activity.getString(android.R.string.ok));

            // Pressing OK must also remove the progress fragment, otherwise the login page would
            // stay blocked.
            Ui.idleUntil("the progress gone", () -> activity.getSupportFragmentManager().findFragmentByTag("progress_dialogue") == null);
        } finally {
            System.clearProperty("stubs.google.account");
        }
    }

    private FragmentRegister awaitRegisterForm() {
        Ui.idleUntil("the registration form", () -> activity.getSupportFragmentManager().findFragmentByTag("register_fragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("register_fragment").getView() != null);
        // Shared by the email registration and both social flows.
        return (FragmentRegister) activity.getSupportFragmentManager().findFragmentByTag("register_fragment");
    }

    private void submit(FragmentRegister register) {
        // The registration button is looked up inside the form's own view, because the login page
        // also has a view with the id buttonRegister (clicked when opening the form).
        register.getView().findViewById(R.id.radioYes).performClick();
        register.views.acceptTermsCheckBox.setChecked(true);
        register.getView().findViewById(R.id.buttonRegister).performClick();
    }

    /** Signs out, starts the app again and signs in with the same social account. */
    private void signInAgain(int button) {
        // Clearing the session signs the user out. A fresh activity is then built, so the login
        // page shows again.
        com.cyvitia.core.application.Environment.clearSession();
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Ui.idleUntil("the login page", () -> activity.findViewById(R.id.buttonLogin) != null);
        activity.findViewById(button).performClick();
        // Only checks that the main screen opens. The caller checks which user is signed in.
        assertMainOpened();
    }
}
