package com.cyvitia.core.datatype.jsonmodel;

/**
 * The reply to a registration. isOver18 is not a key of the reply: the app sets it from the
 * reply's ageLimits.
 */
public class RegisterReply extends AuthReplyBase {

    public boolean isOver18;
}
