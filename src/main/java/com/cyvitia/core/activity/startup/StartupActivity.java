/*
 * Entry screen of the app. It waits for the Environment to initialise, showing a splash fragment
 * and a progress dialog meanwhile. It then opens the main activity if an access token is stored,
 * or adds the login pager. Login, registration and password-reset requests from the fragments each
 * start one AsyncTask held in currentTask, and while that task is set, further requests are
 * ignored. currentState records which flow is running and is saved as an ordinal so it can be
 * restored after recreation. For Facebook and Google+, an account with an id goes to LoginTask,
 * while an empty id opens a prefilled registration fragment.
 */
package com.cyvitia.core.activity.startup;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.facebook.FacebookOperationCanceledException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.ActivityFactory;
import com.cyvitia.core.activity.base.BaseActivity;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.analytics.Analytics;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.AuthReplyBase;
import com.cyvitia.core.datatype.jsonmodel.ServerSideSettingsReply;
import com.cyvitia.core.datatype.jsonmodel.UserGroup;
import com.cyvitia.core.fragment.ChoiceCallback;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.social.DismissListener;
import com.cyvitia.core.social.FacebookSession;
import com.cyvitia.core.social.GooglePlusClient;
import com.cyvitia.core.social.PlusProfile;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

public class StartupActivity extends BaseActivity implements StartupActions, RegistrationListener, PasswordResetHandler, ChoiceCallback, Observer, DismissListener {

    private static final String TAG = StartupActivity.class.getName();

    /**
     * Saved under "current_state" as its enum ordinal, so reordering CURRENT_STATE changes what a
     * saved value restores to.
     */
    CURRENT_STATE currentState;

    /**
     * Serves as a one-at-a-time guard: while it is non-null, login, registration and reset
     * requests start nothing. onDestroy cancels it.
     */
    AsyncTask<?, ?, ?> currentTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup);

        // Each creation starts at Undefined. The real value is set in onStart or restored in
        // handleInitialisationResult.
        currentState = CURRENT_STATE.Undefined;

        // The splash is added only on a fresh launch while initialisation is unfinished. The
        // launch is tracked only on a fresh launch, so a rotation does not count as a new launch.
        if (savedInstanceState == null) {
            Environment environment = Application.getEnvironment();
            if (!Environment.INITIALISATION_STATE.INITIALISED.equals(environment.initialisationState) && getSupportFragmentManager().findFragmentByTag("splash_fragment") == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(ViewIds.container, SplashFragment.newInstance(), "splash_fragment").commit();
            }

            Analytics.trackAppLaunched();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Environment environment = Application.getEnvironment();
        // Any state other than INITIALISED, including a failed one, shows the progress dialog and
        // waits for the Environment to notify this activity through update.
        if (!Environment.INITIALISATION_STATE.INITIALISED.equals(environment.initialisationState)) {
            ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", true, null);

            // The observer is added here and removed in onStop, so notifications sent while the
            // activity is stopped are missed. This method therefore re-checks the state on every
            // start.
            environment.addObserver(this);

            // Only a failed initialisation is retried. If initialisation is still running, the
            // activity simply waits for the notification.
            if (Environment.INITIALISATION_STATE.INITIALISATION_FAILED.equals(environment.initialisationState)) {
                environment.retryInitialisation(this);
            }

            currentState = CURRENT_STATE.Initialising;
        } else {
            // The environment is already ready, so the result is handled at once without
            // registering as an observer.
            handleInitialisationResult(true);
        }
    }

    @Override
    public void onStop() {
        Application.getEnvironment().deleteObserver(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The ordinal goes into stateBundle, which handleInitialisationResult reads back to
        // recover the flow that was running.
        stateBundle.putInt("current_state", currentState.ordinal());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (currentTask != null) {
            // cancel(true) may interrupt the worker thread, and clearing the field means the task
            // is not cancelled twice.
            currentTask.cancel(true);
            currentTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any notification is treated as the end of initialisation: INITIALISED counts as success
        // and every other state counts as failure.
        handleInitialisationResult(Environment.INITIALISATION_STATE.INITIALISED.equals(Application.getEnvironment().initialisationState));
    }

    private void handleInitialisationResult(boolean initialised) {
        // The progress dialog shown in onStart is hidden first in both branches.
        ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", false, null);

        if (initialised) {
            currentState = CURRENT_STATE.Ready;

            // A stored access token means an earlier session exists, so the login screen is
            // skipped.
            if (AppPreferences.contains(PrefKeys.ACCESS_TOKEN)) {
                openMainActivity();
            } else {
                /* First state recovery */
                int ordinal = stateBundle.getInt("current_state", -1);
                // The Initialising ordinal is ignored so the activity cannot fall back into
                // waiting. For example, a saved LogWithCyvitia becomes the current state and no
                // login pager is added, while a missing value (-1) leaves Ready and shows the
                // login pager.
                if (ordinal >= 0 && ordinal != CURRENT_STATE.Initialising.ordinal()) {
                    currentState = CURRENT_STATE.values()[ordinal];
                }

                if (currentState == CURRENT_STATE.Ready) {
                    showLoginScreen();
                }
            }
        } else {
            /* First state recovery */
            int ordinal = stateBundle.getInt("current_state", -1);
            if (ordinal >= 0) {
                currentState = CURRENT_STATE.values()[ordinal];
            }

            // The null check only guards the case where no state was ever assigned; otherwise the
            // restored or existing value stays.
            if (currentState == null) {
                currentState = CURRENT_STATE.Undefined;
            }

            // The NO_NETWORK dialog's button calls finish, so a failed initialisation ends the
            // activity once the user answers.
            showErrorDialogue(getString(StringResources.please_connect), DIALOG_IDS.NO_NETWORK);
        }
    }

    @Override
    public final void onDialogueButtonClicked(Serializable dialogueId, int which) {
        // Ids of other types are ignored. The alert shown under "fragment_dialogue" is dismissed
        // before acting on the choice.
        if (dialogueId instanceof DIALOG_IDS) {
            DIALOG_IDS dialog = (DIALOG_IDS) dialogueId;
            ProgressDialogs.dismiss(getSupportFragmentManager(), "fragment_dialogue");

            switch (dialog) {
                case ENABLE_GPS:
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE: /* Continue without GPS */
                            showLoginScreen();
                            break;
                        case Dialog.BUTTON_NEGATIVE: /* Enable GPS */
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            break;
                    }
                    break;
                case ERROR_PHOTO_UPLOAD:
                    openMainActivity();
                    break;
                case NO_NETWORK:
                    finish();
                    break;
                // The login, Facebook, Google Play, reset and registration dialogs only need
                // dismissing.
                default:
                    break;
            }
        }
    }

    @Override
    public final void onDialogueItemsChosen(Serializable dialogueId, int[] chosenIds, CharSequence[] chosenItems) {
        /* Not used. We do not have a multi-choice dialogue here. */
    }

    void openMainActivity() {
        /* Check if the current intent holds a notification for its action and forward it if there is one */
        final Intent intent = getIntent();
        // new Intent(intent) keeps the notification's action, data and extras, and setClass only
        // changes the target to the main activity.
        if (intent != null && "com.cyvitia.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            startActivity(new Intent(intent)
                    .setClass(this, ActivityFactory.getActivityClass(ActivityFactory.CLASS_TAG.ActivityMain)));
        } else {
            startActivity(new Intent(this, ActivityFactory.getActivityClass(ActivityFactory.CLASS_TAG.ActivityMain)));
        }
        // Finishing removes this activity, so Back from the main activity does not return here.
        finish();
    }

    private void showLoginScreen() {
        // The tag check stops a second login pager from being added when onStart runs again, and
        // the destroyed check avoids committing to a torn-down manager.
        if (!getSupportFragmentManager().isDestroyed() && getSupportFragmentManager().findFragmentByTag("login_fragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(ViewIds.container, new LoginContainerFragment(), "login_fragment").commit();
        }
    }

    @Override
    public final void onFacebookLoginRequested() {
        Analytics.trackFacebookLoginPressed();

        // A user already cached on the session is logged in directly, without a new Facebook
        // request.
        FacebookSession.FacebookUser user = facebookSession.currentUser;
        if (user == null) {
            // A true return means a Facebook login has started, and its outcome arrives later in
            // onFacebookSessionChanged.
            if (requestFacebookLogin()) {
                ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", true, null);
            } else {
                showErrorDialogue(getString(StringResources.error_fb_user_cannot_load_fmt, getString(StringResources.app_name)),
                        DIALOG_IDS.ERROR_FB_CANNOT_CONNECT);
            }
        } else {
            loginFacebookUser(user);
        }
    }

    @Override
    public final void onGooglePlusLoginRequested() {
        // Outcome codes: -2 means no client or Google Play services unavailable, -1 means a
        // connection or profile load is pending, and 0 means a profile is ready.
        int result = -2;

        if (this.googlePlusClient != null) {
            GooglePlusClient client = this.googlePlusClient;
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                if (client.client.isConnected()) {
                    if (client.profile == null) {
                        client.profile = PlusProfile.fromClient(client.client);
                    }

                    if (client.profile != null) {
                        result = 0;
                    } else {
                        // The client is connected but has no profile, so reconnecting retries the
                        // load. The result later comes to onGooglePlusConnectionResult.
                        client.client.reconnect();
                        result = -1;
                    }
                } else {
                    // A connection error with a resolution is handed to the client to resolve;
                    // otherwise a plain connect is attempted.
                    if (client.connectionResult != null && client.connectionResult.hasResolution()) {
                        client.resolveConnectionError();
                    } else {
                        client.client.connect();
                    }

                    result = -1;
                }
            }
        }

        switch (result) {
            // Any unexpected code takes the same path as -2 and shows the Google Play error.
            default:
            case -2:
                showErrorDialogue(getString(StringResources.error_no_google_play), DIALOG_IDS.ERROR_NO_GOOGLE_PLAY);
                break;
            case -1:
                Analytics.trackGooglePlusLoginPressed();

                // The progress dialog stays up until onGooglePlusConnectionResult or onDismissed
                // hides it.
                ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", true, null);
                break;
            case 0:
                Analytics.trackGooglePlusLoginPressed();

                loginGooglePlusUser(getGooglePlusProfile());
                break;
        }
    }

    /**
     * The fragment is added to the back stack, so Back returns to login. It needs
     * Environment.config for the terms URI and user groups.
     */
    private void showRegisterFragment(final String name, final String surname, final Uri imageUri,
                                      final DBUser.GENDER sex, final String username, final String provider,
                                      final String email, final String credential) {
        // config must already be loaded, which handleInitialisationResult guarantees before any
        // login screen is shown.
        ServerSideSettingsReply reply = Application.getEnvironment().config;

        final Uri tacUri = reply.getUrls().getTac();
        final UserGroup[] userGroups = reply.getUserGroups();

        Fragment fragment = new FragmentRegister();
        fragment.setArguments(FragmentRegister.createArguments(name, surname, imageUri, sex, username, provider, email, credential, tacUri, userGroups));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Committing to a destroyed fragment manager would throw, so the fragment is built but not
        // added in that case.
        if (!fragmentManager.isDestroyed()) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(ViewIds.container, fragment, "register_fragment").addToBackStack(null).commit();
        }
    }

    @Override
    protected final void onFacebookSessionChanged(FacebookSession.FacebookUser user, Exception exception) {
        // A success logs the user in. A failure hides the progress dialog, and a user cancellation
        // ends without an error dialog.
        if (exception == null && user != null) {
            loginFacebookUser(user);
        } else {
            ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", false, null);

            if (!(exception instanceof FacebookOperationCanceledException)) {
                showErrorDialogue(getString(StringResources.error_fb_user_cannot_load_fmt, getString(StringResources.app_name)),
                        DIALOG_IDS.ERROR_FB_CANNOT_CONNECT);
            }
        }
    }

    @Override
    public final void onGooglePlusConnectionResult(GooglePlusClient client, int result) {
        ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", false, null);

        // Only result 0 leads to a login, and every other code just hides the progress dialog.
        if (result == 0) {
            loginGooglePlusUser(client.profile);
        }
    }

    /** The Google+ error dialog closed: the sign-in has ended, so progress goes. */
    @Override
    public final void onDismissed() {
        ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", false, null);
    }

    private void loginGooglePlusUser(final PlusProfile plusProfile) {
        // A missing profile is checked before its id is read; it starts nothing.
        if (plusProfile == null || !TextUtils.isEmpty(plusProfile.id)) {
            if (currentTask == null && plusProfile != null) {
                LoginTask loginTask = new LoginTask(this);
                // Argument order is email, password, external id, provider tag, Facebook token.
                // Password is null for social logins. The profile id is the Google account name,
                // which is also the external id a Google registration stores.
                loginTask.execute(new String[] { plusProfile.id, null, plusProfile.id, "google", null });
                currentTask = loginTask;
                currentState = CURRENT_STATE.LogWithGooglePlus;
            }
        } else {
            ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", false, null);
            registerGooglePlusUser(plusProfile);
        }
    }

    private void loginFacebookUser(final FacebookSession.FacebookUser facebookUser) {
        if (!TextUtils.isEmpty(facebookUser.id)) {
            // A running task makes this call do nothing, and the progress dialog shown by the
            // caller stays up.
            if (currentTask == null) {
                LoginTask loginTask = new LoginTask(this);
                // The arguments are Facebook email, no password, Facebook id, provider tag and
                // access token, in the order LoginTask expects.
                loginTask.execute(new String[] { facebookUser.email, null, facebookUser.id, "facebook", facebookUser.token });
                currentTask = loginTask;
                currentState = CURRENT_STATE.LogWithFacebook;
            }
        } else {
            // A user without a Facebook id is sent to registration with the profile data filled
            // in.
            ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", false, null);
            registerFacebookUser(facebookUser);
        }
    }

    void registerFacebookUser(final FacebookSession.FacebookUser facebookUser) {
        // The gender text is compared without case, so "Male" also maps to male. Empty or unknown
        // values stay unspecified.
        DBUser.GENDER gender = DBUser.GENDER.unspecified;

        if (!TextUtils.isEmpty(facebookUser.gender)) {
            if ("male".equalsIgnoreCase(facebookUser.gender)) {
                gender = DBUser.GENDER.male;
            } else if ("female".equalsIgnoreCase(facebookUser.gender)) {
                gender = DBUser.GENDER.female;
            }
        }

        showRegisterFragment(facebookUser.firstName, facebookUser.lastName, facebookUser.pictureUri,
                gender, facebookUser.username, "facebook", facebookUser.email, facebookUser.id);
    }

    void registerGooglePlusUser(final PlusProfile plusProfile) {
        DBUser.GENDER gender;
        // Code 0 maps to male, 1 maps to female, and every other value maps to unspecified.
        switch (plusProfile.gender) {
            case 0:
                gender = DBUser.GENDER.male;
                break;
            case 1:
                gender = DBUser.GENDER.female;
                break;
            default:
                gender = DBUser.GENDER.unspecified;
                break;
        }

        // The arguments follow showRegisterFragment's parameter order. Email is null, and the
        // profile id is passed as the credential.
        showRegisterFragment(plusProfile.organizationName, plusProfile.organizationTitle, plusProfile.imageUrl,
                gender, plusProfile.displayName, "google", null, plusProfile.id);
    }

    @Override
    public final void showRegisterScreen() {
        Analytics.trackRegistrationPressed();

        // Every field is empty and gender is unspecified, which gives a blank form for manual
        // registration.
        showRegisterFragment(null, null, null, DBUser.GENDER.unspecified, null, null, null, null);
    }

    @Override
    public final void showResetPasswordScreen() {
        Analytics.trackResetPasswordPressed();

        // The tag check stops a second reset screen from stacking while one is already shown.
        if (!getSupportFragmentManager().isDestroyed() && getSupportFragmentManager().findFragmentByTag("remind_fragment") == null) {

            Fragment fragment = new FragmentResetPassword();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(ViewIds.container, fragment, "remind_fragment").addToBackStack(null).commit();
        }
    }

    @Override
    public final void requestPasswordReset(String email) {
        // A request made while another task runs is dropped silently, with no progress dialog and
        // no state change.
        if (currentTask == null) {
            PasswordResetTask passwordResetTask = new PasswordResetTask(this);
            passwordResetTask.execute(new String[] { email });
            currentTask = passwordResetTask;
            ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", true, null);
            currentState = CURRENT_STATE.ResetPassword;
        }
    }

    @Override
    public final void logInWithCyvitia(CharSequence login, CharSequence password) {
        if (currentTask == null) {
            Analytics.trackStandardLoginPressed();

            LoginTask loginTask = new LoginTask(this);
            // login and password must be non-null, because toString is called on both.
            loginTask.execute(new String[] { login.toString(), password.toString(), null, null, null });
            currentTask = loginTask;
            ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", true, null);
            currentState = CURRENT_STATE.LogWithCyvitia;
        }
    }

    @Override
    public final void registerUser(RegistrationData registrationData) {
        // Unlike the other flows, registration leaves currentState unchanged.
        if (currentTask == null) {
            RegisterTask registerTask = new RegisterTask(this);
            registerTask.execute(new RegistrationData[] { registrationData });
            currentTask = registerTask;
            ProgressDialogs.setProgressVisible(getSupportFragmentManager(), "progress_dialogue", true, null);
        }
    }

    final void showErrorDialogue(String message, DIALOG_IDS dialogId) {
        // The "fragment_dialogue" tag is the one onDialogueButtonClicked dismisses.
        ProgressDialogs.showAlert(this, "fragment_dialogue", StringResources.warning, message, dialogId);
    }

    /**
     * The token, secret and user id are committed before the fetch, so they stay stored even if fetching
     * the user fails or returns null.
     */
    static DBUser storeSessionAndLoadUser(final Environment environment, final AuthReplyBase reply, final String accessToken) {
        final AppPreferences preferences = Application.getPreferences();
        preferences.put(PrefKeys.ACCESS_TOKEN, accessToken);
        preferences.put(PrefKeys.USER_ID, reply.userId);
        preferences.put(PrefKeys.SECRET, reply.authsecret);
        preferences.commit();

        return ProfileSync.fetchCurrentUser(environment, accessToken, reply.userId);
    }

    /**
     * The dialogs of the start screen; onDialogueButtonClicked acts on them.
     */
    enum DIALOG_IDS {
        NO_NETWORK,
        ENABLE_GPS,
        ERROR_PHOTO_UPLOAD,
        ERROR_FB_CANNOT_CONNECT,
        ERROR_NO_GOOGLE_PLAY,
        ERROR_LOGIN,
        ERROR_PASSWORD_RESET,
        SUCCESS_PASSWORD_RESET,
        ERROR_ACCOUNT_REGISTRATION
    }

    /**
     * Values are restored by ordinal from the saved state, so new constants belong at the end to
     * keep old saved values meaningful.
     */
    enum CURRENT_STATE {

        Undefined,
        Ready,

        Initialising,

        LogWithCyvitia,
        LogWithFacebook,
        LogWithGooglePlus,

        ResetPassword;
    }

}
