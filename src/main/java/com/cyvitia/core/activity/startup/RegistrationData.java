package com.cyvitia.core.activity.startup;

import android.net.Uri;

import com.cyvitia.core.datatype.dbmodel.DBUser;

/**
 * What the registration form sends: the person, the password (email accounts) or the external id
 * and provider (Facebook, Google), the groups as "id1,id2", and the optional photo.
 */
public final class RegistrationData {

    /** "yes" when the person confirmed the age limit, "no" otherwise. */
    public String ageCheck;
    public DBUser.GENDER gender;
    public String email;
    public String extid;
    public String extsrc;
    public String fbtoken;
    public String firstName;
    public String lastName;
    public String password;
    public String groupIds;
    public Uri photoUri;
}
