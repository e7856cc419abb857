/*
 * Requests a password reset in the background and reports the outcome on the StartupActivity.
 * doWork always returns null, so onResult judges the result only by getError(). It hides the
 * progress dialog, clears currentTask, sets the state back to Ready, and then either maps the
 * failure to an error dialog or pops the back stack and shows a success alert.
 */
package com.cyvitia.core.activity.startup;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.NetUtils;

import org.springframework.web.client.HttpStatusCodeException;

final class PasswordResetTask extends ActivityTask {

  protected PasswordResetTask(StartupActivity activity) {
    super(activity);
  }

  @Override
  protected final Object doWork(Object[] params) {
    String[] ids = (String[]) params;
    final Context context = activityRef.get();
    Environment environment = Application.getInstance();

    if (context == null || environment == null) {
      throw new IllegalArgumentException("Environment or issued parent are not valid");
    }
    // Only the first entry of params, the email, is used.
    LoginService.requestPasswordReset(context, environment, ids[0]);
    return null;
  }

  @Override
  protected final void onResult(Object object) {
    final StartupActivity parent = activityRef.get();
    if (parent != null) {
      Exception e = getError();
      FragmentManager fm = parent.getSupportFragmentManager();
      ProgressDialogs.setProgressVisible(fm, "progress_dialogue", false, null);
      parent.currentTask = null;
      // restoring user interaction
      parent.currentState = StartupActivity.CURRENT_STATE.Ready;
      // HTTP status errors NO_SUCH_USER and INVALID_EMAIL_ADDRESS get their own text. Any other
      // status, or a non-HTTP exception, shows error_reset_password.
      if (e != null) {
        String message;
        if (e != null && e instanceof HttpStatusCodeException) {
          HttpStatusCodeException restE = (HttpStatusCodeException) e;
          NetUtils.SERVER_ERROR serverError = NetUtils.SERVER_ERROR.fromException(restE);
          switch (serverError) {
            case NO_SUCH_USER:
              message = parent.getString(StringResources.error_account_not_found);
              break;
            case INVALID_EMAIL_ADDRESS:
              message = parent.getString(StringResources.error_invalid_email);
              break;
            default:
              message = parent.getString(StringResources.error_reset_password);
              break;
          }
        } else {
          message = parent.getString(StringResources.error_reset_password);
        }
        parent.showErrorDialogue(message, StartupActivity.DIALOG_IDS.ERROR_PASSWORD_RESET);
      } else {
        // Once the fragment manager is destroyed, a successful reset shows nothing. Otherwise the
        // back stack is popped before the success alert is shown.
        if (!parent.getSupportFragmentManager().isDestroyed()) {
          parent.getSupportFragmentManager().popBackStack();
          ProgressDialogs.showAlert(parent,
              "fragment_dialogue",
              StringResources.success,
              parent.getString(StringResources.reset_password_success),
              StartupActivity.DIALOG_IDS.SUCCESS_PASSWORD_RESET
          );
        }
      }
    }
  }
}
