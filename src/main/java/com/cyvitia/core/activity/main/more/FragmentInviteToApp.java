package com.cyvitia.core.activity.main.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvitia.core.LayoutRes;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.util.ViewAnimator;

/**
 * Invite to application.
 */
public final class FragmentInviteToApp extends Fragment {

	/**
	 * Invite screen with a note that, once closed, stays hidden.
	 */
	EditText emailField;
	ViewGroup noteContainer;

	public FragmentInviteToApp()
	{
		super();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate( LayoutRes.fragment_appinvite, container, false );
		emailField = (EditText)v.findViewById( ViewIds.editTextEmail );
		noteContainer = (ViewGroup)v.findViewById( ViewIds.container_note );
		final FragmentInviteToApp$1 listener = new FragmentInviteToApp$1( this );

		// Once the flag is set the note is gone on every later view. The close button is wired
		// only while the note is shown.
		if(AppPreferences.getBoolean( "hide_app_invite_note" )) {
			noteContainer.setVisibility( View.GONE );
		} else {
			noteContainer.findViewById( ViewIds.buttonClose ).setOnClickListener( listener );
		}

		v.findViewById( ViewIds.buttonInvite ).setOnClickListener( listener );
		v.findViewById( ViewIds.buttonInviteFacebook ).setOnClickListener( listener );
		v.findViewById( ViewIds.buttonInviteTwitter ).setOnClickListener( listener );
		return v;
	}

	static void hideInviteNote( View noteView )
	{
		final AppPreferences appPrefs = Application.getPreferences();
		// Committed right away so the note stays hidden even if the screen closes during the
		// collapse animation.
		appPrefs.setFlag( "hide_app_invite_note" );
		appPrefs.commit();
		ViewAnimator.collapse( noteView ).start();
	}

}
