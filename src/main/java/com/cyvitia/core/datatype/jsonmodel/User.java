package com.cyvitia.core.datatype.jsonmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

/**
 * A user's profile. userPhoto is a path relative to the media URL. following tells whether the
 * current user follows this user. currentEvent is the event the user is checked in to (only its
 * eventId is read), or null. gender is male, female or unspecified.
 */
public class User {

    @Expose
    @Since(1.0)
    public String userId;

    @Expose
    @Since(1.0)
    public String firstName;

    @Expose
    @Since(1.0)
    public String lastName;

    @Expose
    @Since(1.0)
    public String userName;

    @Expose
    @Since(1.0)
    public String email;

    @Expose
    @Since(1.0)
    public String userPhoto;

    @Expose
    @Since(1.0)
    public String gender;

    @Expose
    @Since(1.0)
    public String featuredBiog;

    @Expose
    @Since(1.0)
    public int numFollowers;

    @Expose
    @Since(1.0)
    public int numFollowees;

    @Expose
    @Since(1.0)
    public int numAttended;

    @Expose
    @Since(1.0)
    public boolean following;

    @Expose
    @Since(1.0)
    public Event currentEvent;
}
