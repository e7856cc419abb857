package com.cyvitia.core.activity.main;

/**
 * The main screen as the rest of the app reaches it: after the session ended (an invalid token),
 * it goes back to the start screen, which shows login.
 */
public interface MainScreen {

    void returnToStart();
}
