package com.cyvitia.core.datatype.jsonmodel;

/**
 * The reply to a login.
 */
public class LoginReply extends AuthReplyBase {
}
