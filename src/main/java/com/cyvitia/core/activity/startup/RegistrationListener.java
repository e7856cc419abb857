package com.cyvitia.core.activity.startup;

/**
 * Creates the account the registration form was filled in for; implemented by StartupActivity.
 */
public interface RegistrationListener {

    void registerUser(RegistrationData registrationData);

}
