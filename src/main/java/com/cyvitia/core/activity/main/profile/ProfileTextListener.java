/*
 * Callbacks for changes to four text inputs, each given that input's new text.
 */
package com.cyvitia.core.activity.main.profile;

public interface ProfileTextListener {

    void onFirstFieldChanged(String input);

    void onSecondFieldChanged(String input);

    void onThirdFieldChanged(String input);

    void onFourthFieldChanged(String input);
}
