/*
 * Shows the password-reset screen and hands a typed email address to the host activity. The Send
 * key on the soft keyboard and the reset button both lead to requestPasswordReset, which looks up
 * a PasswordResetHandler from the activity through AppUtils.findInstance. An empty field opens a
 * warning dialog in this fragment's child fragment manager instead of sending anything. The
 * fragment implements ChoiceCallback so it can receive that dialog's callbacks, and both callbacks
 * do nothing.
 */
package com.cyvitia.core.activity.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.fragment.ChoiceCallback;
import com.cyvitia.core.fragment.MessageDialogFragment;
import com.cyvitia.core.util.AppUtils;

import java.io.Serializable;

public final class FragmentResetPassword extends Fragment implements ChoiceCallback {

    enum DIALOGUE_ID {
        ErrorParameters
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        final EditText editTextEmail = (EditText) view.findViewById(ViewIds.editTextEmail);

        /* SEND action on virtual keyboard */
        editTextEmail.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEND is consumed; any other editor action returns false, so the
                // editor's default handling still runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        // The TextView passed in here is the email EditText itself, so it reads
                        // the same text as the button path.
                        requestPasswordReset(v);
                        return true;
                }
                return false;
            }
        });

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* REMIND PASSWORD */
                if (v.getId() == ViewIds.buttonReset) {
                    requestPasswordReset(editTextEmail);
                }
            }
        };

        view.findViewById(ViewIds.buttonReset).setOnClickListener(clickListener);

        return view;
    }

    final void requestPasswordReset(TextView emailText) {
        // If the activity provides no PasswordResetHandler, container is null and the request is
        // dropped without any message.
        PasswordResetHandler container = AppUtils.findInstance(PasswordResetHandler.class, getActivity());
        if (container != null) {
            CharSequence email = emailText.getText();
            // isEmpty is true for null or zero-length text only, so a value such as "  " passes
            // and is forwarded unchanged.
            if (TextUtils.isEmpty(email)) {
                String message = getString(StringResources.error_reset_email_missing);
                // The dialog carries DIALOGUE_ID.ErrorParameters as its id, and that id comes back
                // to the no-op ChoiceCallback methods below.
                MessageDialogFragment.newMessageDialogWithText(getResources(), DIALOGUE_ID.ErrorParameters, StringResources.warning, message)
                        .show(getChildFragmentManager(), ":_dialogue_tag");
            } else {
                container.requestPasswordReset(email.toString());
            }
        }
    }

    @Override
    public final void onDialogueButtonClicked(Serializable dialogueId, int which) {
        /* Nothing to handle for the error dialogue. */
    }

    @Override
    public final void onDialogueItemsChosen(Serializable dialogueId, int[] chosenIds, CharSequence[] chosenItems) {
        /* Nothing to handle for the error dialogue. */
    }
}
