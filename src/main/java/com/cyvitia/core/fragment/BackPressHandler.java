package com.cyvitia.core.fragment;

/**
 * A fragment that may consume the back key before its activity does.
 */
public interface BackPressHandler {

    /**
     * @return true when the press was handled here
     */
    boolean handleBackPress();
}
