/*
 * Shows the login form and sends each control's action to the hosting activity's StartupActions.
 * That host is looked up through AppUtils.findInstance on every click rather than kept, so a click
 * while no such host is reachable does nothing. The password keyboard's GO action and the login
 * button both go through logIn, which checks the two fields before handing them on. The fragment
 * is its own ChoiceCallback so that the missing-fields warning, shown in the child fragment
 * manager, has a listener, and its answers need no handling.
 */
package com.cyvitia.core.activity.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.fragment.ChoiceCallback;
import com.cyvitia.core.fragment.MessageDialogFragment;
import com.cyvitia.core.util.AppUtils;

import java.io.Serializable;

/**
 * The login page: email and password, and the ways to register, reset the password or sign in
 * with Facebook or Google+. Every action goes to the activity's StartupActions.
 */
public final class FragmentLogin extends Fragment implements ChoiceCallback {

    /**
     * Tags the warning dialog for the ChoiceCallback methods; it is the only dialog this page
     * opens.
     */
    enum DIALOGUE_ID {
        MissingParameters
    }

    private EditText emailField;
    private EditText passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        emailField = (EditText) view.findViewById(ViewIds.editTextEmail);
        passwordField = (EditText) view.findViewById(ViewIds.editTextPassword);

        /* GO action on the password's keyboard logs in */
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true only for GO consumes that action; any other editor action falls
                // through to the keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    logIn();
                    return true;
                }
                return false;
            }
        });

        // One listener serves all five controls and tells them apart by view id; an id not listed
        // does nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartupActions actions = AppUtils.findInstance(StartupActions.class, getActivity());
                if (actions == null) {
                    return;
                }
                // The login button goes through logIn, which looks up the host again, so the field
                // checks apply however login is started.
                int id = v.getId();
                if (id == R.id.buttonLogin) {
                    logIn();
                } else if (id == R.id.buttonRegister) {
                    actions.showRegisterScreen();
                } else if (id == R.id.textViewForgottenPassword) {
                    actions.showResetPasswordScreen();
                } else if (id == R.id.buttonFacebook) {
                    actions.onFacebookLoginRequested();
                } else if (id == R.id.buttonGooglePlus) {
                    actions.onGooglePlusLoginRequested();
                }
            }
        };
        view.findViewById(R.id.buttonLogin).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonRegister).setOnClickListener(clickListener);
        view.findViewById(R.id.textViewForgottenPassword).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonFacebook).setOnClickListener(clickListener);
        view.findViewById(R.id.buttonGooglePlus).setOnClickListener(clickListener);

        return view;
    }

    /**
     * Both fields are needed; without them a warning shows instead.
     */
    final void logIn() {
        StartupActions actions = AppUtils.findInstance(StartupActions.class, getActivity());
        if (actions != null) {
            // The email is trimmed but the password is passed as typed, so surrounding spaces
            // count as part of it, and a password of only spaces passes the empty check.
            CharSequence email = emailField.getText().toString().trim();
            CharSequence password = passwordField.getText();
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                // The warning is shown in the child fragment manager, which delivers its answers
                // back to this fragment's ChoiceCallback methods.
                MessageDialogFragment.newMessageDialog(getResources(), DIALOGUE_ID.MissingParameters, R.string.warning,
                        R.string.error_login_parameters_missing).show(getChildFragmentManager(), ":_dialogue_tag");
            } else {
                actions.logInWithCyvitia(email, password);
            }
        }
    }

    @Override
    public void onDialogueButtonClicked(Serializable dialogueId, int which) {
        /* Nothing to handle for the warning. */
    }

    @Override
    public void onDialogueItemsChosen(Serializable dialogueId, int[] chosenIds, CharSequence[] chosenItems) {
        /* Nothing to handle for the warning. */
    }
}
