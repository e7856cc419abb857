/*
 * Requests the login screens send to their host activity: opening other screens, starting social
 * logins, and logging in by email and password.
 */
package com.cyvitia.core.activity.startup;

public interface StartupActions {

    void showRegisterScreen();
    void showResetPasswordScreen();

    /* Social login actions */
    void onFacebookLoginRequested();
    void onGooglePlusLoginRequested();

    void logInWithCyvitia(CharSequence email, CharSequence password);

}
