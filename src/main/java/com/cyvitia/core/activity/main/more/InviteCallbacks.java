package com.cyvitia.core.activity.main.more;

/**
 * Invites friends to the app, for the invite screen: on Facebook, on Twitter or by email. Each
 * returns whether the invite went ahead.
 */
public interface InviteCallbacks
{
	boolean inviteViaFacebook();

	boolean inviteViaTwitter();

	boolean inviteByEmail(String message);
}
