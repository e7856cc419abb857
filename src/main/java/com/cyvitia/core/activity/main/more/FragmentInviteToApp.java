/*
 * Screen for inviting others to the app by email, Facebook or Twitter. onCreateView inflates the
 * layout and attaches one shared click listener to the invite buttons and to the close button of a
 * note. The note is hidden at once when the hide_app_invite_note preference is set. The listener
 * finds an InviteCallbacks on the parent fragment or activity and passes each invite to it. An
 * email address is trimmed and checked first, and an invalid one brings up a warning dialog
 * instead.
 */
package com.cyvitia.core.activity.main.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.fragment.MessageDialogFragment;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ViewAnimator;

/**
 * Invite to application.
 */
public final class FragmentInviteToApp extends Fragment {

	EditText emailField;
	ViewGroup noteContainer;

	/**
	 * Identifies the warning shown for an invalid email address.
	 */
	enum DIALOGUE_ID {
		ErrorParameters
	}

	public FragmentInviteToApp()
	{
		super();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate( R.layout.fragment_appinvite, container, false );
		emailField = (EditText)v.findViewById( ViewIds.editTextEmail );
		noteContainer = (ViewGroup)v.findViewById( ViewIds.container_note );
		final InviteClickListener listener = new InviteClickListener( this );

		// The close button gets the listener only while the note is shown; once the flag is set,
		// the note stays hidden on every later view.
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

	/**
	 * The flag is set and committed before the collapse animation starts, so the note stays hidden
	 * the next time the view is created.
	 */
	static void hideInviteNote( View noteView )
	{
		final AppPreferences appPrefs = Application.getPreferences();
		appPrefs.setFlag( "hide_app_invite_note" );
		appPrefs.commit();
		ViewAnimator.collapse( noteView ).start();
	}

	static final class InviteClickListener implements View.OnClickListener {

		final FragmentInviteToApp fragment;

		InviteClickListener( FragmentInviteToApp fragment ) { this.fragment = fragment; }

		@Override
		public final void onClick(View v)
		{
			final int id = v.getId();
			if (id == ViewIds.buttonClose) {

				FragmentInviteToApp.hideInviteNote( fragment.noteContainer );

			} else if (id == ViewIds.buttonInviteFacebook) {
				final InviteCallbacks c = AppUtils.findInstance( InviteCallbacks.class,
					fragment.getParentFragment(), fragment.getActivity() );
				// If neither the parent fragment nor the activity provides InviteCallbacks, the
				// tap does nothing.
				if (c != null) {
					c.inviteViaFacebook();
				}
			} else if (id == ViewIds.buttonInvite) {

				final String email = fragment.emailField.getText().toString().trim();

				if(AppUtils.isValidEmail( email )) {
					final InviteCallbacks c = AppUtils.findInstance( InviteCallbacks.class,
						fragment.getParentFragment(), fragment.getActivity() );

					if(c != null) {
						// The field is cleared only when the callback returns true, so the typed
						// address stays otherwise.
						if (c.inviteByEmail( email )) {
							fragment.emailField.setText( null );
						}
					}
				} else {
					// An invalid address shows a warning dialog tagged with
					// DIALOGUE_ID.ErrorParameters, and no callback is called.
					MessageDialogFragment.newMessageDialogWithText( fragment.getResources(), DIALOGUE_ID.ErrorParameters,
						StringResources.warning, fragment.getString( StringResources.error_invalid_email ) )
					.show( fragment.getChildFragmentManager(), "_dialogue_tag" );
				}
			} else if (id == ViewIds.buttonInviteTwitter) {
				final InviteCallbacks c = AppUtils.findInstance( InviteCallbacks.class,
					fragment.getParentFragment(), fragment.getActivity() );
				if (c != null) {
					c.inviteViaTwitter();
				}
			}
		}

	}
}
