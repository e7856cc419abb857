package com.cyvitia.core.activity.main.more;

import android.view.View;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.fragment.MessageDialogFragment;
import com.cyvitia.core.util.AppUtils;

/**
 * One listener serves the close and three invite buttons, dispatched by view id. Unknown ids do
 * nothing.
 */
final class FragmentInviteToApp$1 implements View.OnClickListener {

	final FragmentInviteToApp fragment;

	FragmentInviteToApp$1( FragmentInviteToApp fragment ) { this.fragment = fragment; }

	@Override
	public final void onClick(View v)
	{
		final int id = v.getId();
		if (id == ViewIds.buttonClose) {

			FragmentInviteToApp.hideInviteNote( fragment.noteContainer );

		} else if (id == ViewIds.buttonInviteFacebook) {
			// The callbacks are looked up among the parent fragment and the activity. If neither
			// provides them the click does nothing.
			final InviteCallbacks c = AppUtils.findInstance( InviteCallbacks.class,
				fragment.getParentFragment(), fragment.getActivity() );
			if (c != null) {
				c.inviteViaFacebook();
			}
		} else if (id == ViewIds.buttonInvite) {

			final String email = fragment.emailField.getText().toString().trim();

			if(AppUtils.isValidEmail( email )) {
				final InviteCallbacks c = AppUtils.findInstance( InviteCallbacks.class,
					fragment.getParentFragment(), fragment.getActivity() );

				if(c != null) {
					if (c.inviteByEmail( email )) {
						// The field is cleared only when inviteByEmail returns true, so a failed
						// invite keeps the typed address.
						fragment.emailField.setText( null );
					}
				}
			} else {
				// An invalid address shows a warning dialog and reaches no callback.
				MessageDialogFragment.newMessageDialogWithText( fragment.getResources(), FragmentInviteToApp$DIALOGUE_ID.ErrorParameters,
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
