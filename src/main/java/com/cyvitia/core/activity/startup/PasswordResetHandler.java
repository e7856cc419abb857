package com.cyvitia.core.activity.startup;

/**
 * Asks the server to send a password reset mail; implemented by StartupActivity.
 */
public interface PasswordResetHandler {

    void requestPasswordReset(String email);

}
