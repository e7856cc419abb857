/*
 * Runs a login in the background and applies the outcome to the StartupActivity. doWork passes
 * five strings to LoginService.login, derives the session auth token, stores the session and
 * refreshes forum topics and event categories. onResult registers for push, hides the progress
 * dialog, sets the state back to Ready, and then either opens the main activity or reacts to the
 * failure according to which login path was active. When activityRef.get() returns null, only the
 * UI part is skipped.
 */
package com.cyvitia.core.activity.startup;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.activity.main.forum.TopicLoader;
import com.cyvitia.core.analytics.Analytics;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.LoginReply;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.push.PushRegistrar;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.core.util.NetUtils;

import org.springframework.web.client.HttpStatusCodeException;

final class LoginTask extends ActivityTask {

  protected LoginTask(StartupActivity activity) {
    super(activity);
  }

  @Override
  protected final Object doWork(Object[] params) {
    // params must be a String array of at least five entries: email, password, extid, extsrc and
    // fbtoken, in LoginService.login's parameter order.
    String[] ids = (String[]) params;
    final Context context = activityRef.get();
    Environment environment = Application.getInstance();

    if (context == null || environment == null) {
      throw new IllegalArgumentException("Environment or issued parent are not valid");
    }

    LoginReply loginInfo =
        LoginService.login(context, environment, ids[0], ids[1], ids[2], ids[3], ids[4]);
    // Later calls use an HMAC hex of authtoken and authsecret, not the raw authtoken.
    String authToken = AppUtils.hmacSha1Hex(loginInfo.authtoken, loginInfo.authsecret);
    // The session is stored before the refreshes, which get the same derived token.
    StartupActivity.storeSessionAndLoadUser(environment, loginInfo, authToken);
    ErrorLogger.setUser(loginInfo.email, loginInfo.firstName + " " + loginInfo.lastName,
        loginInfo.userId);
    TopicLoader.refresh(environment, authToken);
    EventSync.refreshCategories(environment, authToken);
    return loginInfo;
  }

  @Override
  protected final void onResult(Object object) {
    // A null reply means there is no login result. Push registration happens only for a non-null
    // reply, even when the activity is gone.
    LoginReply loginReply = (LoginReply) object;
    if (loginReply != null) {
      PushRegistrar.register(loginReply.userId);
    }
    final StartupActivity parent = activityRef.get();
    if (parent != null) {
      Exception e = getError();
      FragmentManager fm = parent.getSupportFragmentManager();
      ProgressDialogs.setProgressVisible(fm, "progress_dialogue", false, null);
      parent.currentTask = null;
      // restoring user interaction
      StartupActivity.CURRENT_STATE previousState = parent.currentState;
      parent.currentState = StartupActivity.CURRENT_STATE.Ready;
      if (loginReply != null) {
        // The analytics event depends on the login path; any other state opens the main activity
        // without tracking.
        switch (previousState) {
          case LogWithCyvitia:
            Analytics.trackStandardLogin();
            break;
          case LogWithFacebook:
            Analytics.trackFacebookLogin();
            break;
          case LogWithGooglePlus:
            Analytics.trackGoogleLogin();
            break;
          default:
            break;
        }
        parent.openMainActivity();
      } else {
        // On failure only LogWithCyvitia shows an error. LogWithFacebook and LogWithGooglePlus go
        // on to register the external profile, e.g. a failed LogWithFacebook login calls
        // registerFacebookUser with the session's current user.
        switch (previousState) {
          case LogWithCyvitia:
            String message;
            // Only HTTP status exceptions get specific text: INCORRECT_PASSWORD, NO_SUCH_USER and
            // INVALID_EMAIL_ADDRESS each have their own message. Any other status or exception
            // type falls back to error_logging_in.
            if (e != null && e instanceof HttpStatusCodeException) {
              HttpStatusCodeException restE = (HttpStatusCodeException) e;
              NetUtils.SERVER_ERROR serverError = NetUtils.SERVER_ERROR.fromException(restE);
              switch (serverError) {
                case INCORRECT_PASSWORD:
                  message = parent.getString(StringResources.error_incorrect_password);
                break;
                case NO_SUCH_USER:
                  message = parent.getString(StringResources.error_account_not_found);
                break;
                case INVALID_EMAIL_ADDRESS:
                  message = parent.getString(StringResources.error_invalid_email);
                break;
                default:
                  message = parent.getString(StringResources.error_logging_in);
                  break;
              }
            } else {
              message = parent.getString(StringResources.error_logging_in);
            }
            parent.showErrorDialogue(message, StartupActivity.DIALOG_IDS.ERROR_LOGIN);
          break;
          case LogWithFacebook:
            parent.registerFacebookUser(parent.facebookSession.currentUser);
          break;
          case LogWithGooglePlus:
            parent.registerGooglePlusUser(parent.getGooglePlusProfile());
          break;
          default:
            break;
        }
      }
    }
  }
}
