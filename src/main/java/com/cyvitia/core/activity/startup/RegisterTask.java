/*
 * Runs registration in the background and applies the result to the StartupActivity.
 * registerInBackground registers the account and derives the auth token. It uploads the photo if
 * one is given, stores the session and group memberships, registers for push and refreshes topics
 * and categories. A photo-upload failure is held back until all of that is done, so it does not
 * stop the rest. onResult combines registerReply with getError() to tell full success, an account
 * with a failed later step, and a failed registration apart.
 */
package com.cyvitia.core.activity.startup;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.activity.main.forum.TopicLoader;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.RegisterReply;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.push.PushRegistrar;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ErrorLogger;

import java.util.concurrent.CancellationException;

import lombok.SneakyThrows;

final class RegisterTask extends ActivityTask {

  /**
   * Set on the background thread and read in onResult, since doWork always returns
   * null. It stays set when a later step fails.
   */
  private RegisterReply registerReply;

  RegisterTask(StartupActivity activity) {
    super(activity);
    registerReply = null;
  }

  @Override
  protected final Object doWork(Object[] params) {
    return registerInBackground((RegistrationData[]) params);
  }

  @Override
  protected final void onResult(Object object) {
    // Push registration runs here even when the activity is gone.
    if (registerReply != null) {
      // Requesting push message for user
      PushRegistrar.register(registerReply.userId);
    }
    final StartupActivity parent = activityRef.get();
    if (parent != null) {
      RegisterReply newUser = registerReply;
      Exception e = getError();
      FragmentManager fm = parent.getSupportFragmentManager();
      ProgressDialogs.setProgressVisible(fm, "progress_dialogue", false, null);
      parent.currentTask = null;
      parent.currentState = StartupActivity.CURRENT_STATE.Ready; // restoring user interaction
      // A set reply with an error shows the photo-upload message for any error thrown after
      // register returned, not only an upload failure. A null reply means register itself failed.
      if (newUser != null) {
        if (e != null) {
          parent.showErrorDialogue(parent.getString(StringResources.error_profile_photo_upload_failed),
              StartupActivity.DIALOG_IDS.ERROR_PHOTO_UPLOAD);
        } else {
          parent.openMainActivity();
        }
      } else {
        parent.showErrorDialogue(parent.getString(StringResources.error_registration_failed),
            StartupActivity.DIALOG_IDS.ERROR_ACCOUNT_REGISTRATION);
      }
    }
  }

  @SneakyThrows
  private Void registerInBackground(final RegistrationData... params) {
    final Context context = activityRef.get();
    Environment environment = Application.getInstance();

    // A missing context or environment ends the work with CancellationException before any network
    // call.
    if (context == null || environment == null) {
      throw new CancellationException("Registration is not required");
    }

    // Only the first RegistrationData is used.
    RegistrationData data = params[0];
    Exception serverError = null;

    registerReply = RegisterService.register(context, environment, data);

    // The session token is derived the same way as for login, from authtoken and authsecret.
    String authToken = AppUtils.hmacSha1Hex(registerReply.authtoken, registerReply.authsecret);

    // Uploading photo if possible
    if (data.photoUri != null && !Uri.EMPTY.equals(data.photoUri)) {
      try {
        RegisterService.uploadPhoto(context, environment, authToken, registerReply.userId,
            data.photoUri);
      } catch (Exception e) {
        // The failure is kept, not thrown, so the session, push registration and refreshes still
        // happen.
        serverError = e;
      }
    }

    // Saving user session and selected groups if any
    ProfileSync.saveGroupMemberships(
        StartupActivity.storeSessionAndLoadUser(environment, registerReply, authToken),
        TextUtils.isEmpty(data.groupIds) ? null : data.groupIds.split(","));

    // Requesting push message for user
    PushRegistrar.register(registerReply.userId);
    ErrorLogger.setUser(registerReply.email,
        registerReply.firstName + " " + registerReply.lastName, registerReply.userId);
    TopicLoader.refresh(environment, authToken);
    EventSync.refreshCategories(environment, authToken);

    // The failure is rethrown last, so onResult sees both a set registerReply and an error.
    if (serverError != null) {
      throw serverError;
    }

    return null;
  }
}
