package com.cyvitia.core.fragment;

import com.cyvitia.core.activity.main.profile.FragmentProfileUtils.ProfileGestureDetector;

/**
 * A page of the profile pager (ProfilePagerAdapter). Its scrolling drives the profile's collapsing
 * header through the profile's gesture detector.
 */
public interface ProfileFragment {

    /**
     * Binds the page to the profile's header detector: the page's scrolling moves the header.
     */
    void setUser(ProfileGestureDetector detector);

    /**
     * Unbinds the page from the detector it was bound to with setUser.
     */
    void clearUser(ProfileGestureDetector detector);

    /**
     * The id of the user whose profile shows this page.
     */
    void setUserId(String userId);

    /**
     * Hands the page the detector to bind to when its view is built again.
     */
    void setGestureDetector(ProfileGestureDetector detector);
}
