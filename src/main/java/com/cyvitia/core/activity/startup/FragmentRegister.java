/*
 * Collects a new account's details and hands them, as RegistrationData, to the activity's
 * RegistrationListener. Starting values come from the Bundle built by createArguments. onCreate
 * takes the photo, gender and group choices from the saved state when there is one, else from
 * those arguments, and onSaveInstanceState writes the same three keys back. Gender and groups are
 * picked in MessageDialogFragment dialogs whose answers return through the ChoiceCallback methods,
 * which update the fields and redraw the labels. A gallery pick starts a ProfileImageTask, at most
 * one at a time, which is cancelled in onDestroy.
 */
package com.cyvitia.core.activity.startup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.R;
import com.cyvitia.core.activity.ImageSelectorActivity;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.UserGroup;
import com.cyvitia.core.fragment.ChoiceCallback;
import com.cyvitia.core.fragment.MessageDialogFragment;
import com.cyvitia.core.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The registration form: name, email, password (email accounts only), gender, the age check, the
 * groups from the settings, acceptance of the terms, and an optional photo from the gallery. A
 * Facebook or Google+ sign-in that found no account opens it filled from the profile. A form that
 * passes its checks goes to the activity's RegistrationListener.
 */
public final class FragmentRegister extends Fragment implements ChoiceCallback {

    public static final String TAG = FragmentRegister.class.getName();

    /** The shortest password accepted. */
    static final int PASSWORD_MINIMUM = 6;

    /**
     * Request code matched in onActivityResult; results with other codes go to the superclass.
     */
    static final int REQUEST_IMAGE = 1;

    /**
     * Tags the dialogs so the ChoiceCallback methods know which answer they got; answers to Error
     * are ignored.
     */
    enum DIALOGUE_ID {
        Gender,
        Groups,
        Error
    }

    /** The picture being processed, null when none is. */
    ProfileImageTask imageTask;

    /** The processed photo, null when none was picked. */
    Uri imageUri;

    /**
     * Holds the inflated form's views; it is null until onCreateView runs, so register, showGender
     * and showGroups need the view to exist.
     */
    RegisterViews views;

    /**
     * Never null after onCreate, which falls back to unspecified; its ordinal indexes genderLabels
     * and preselects the gender dialog.
     */
    private DBUser.GENDER gender;
    /**
     * One flag per offered group, in the same order and of the same length as the user_groups
     * argument; read by showGroups, the group dialog and register.
     */
    private boolean[] selectedGroups;

    /**
     * The form's arguments: the known person (all may be null), the provider and its id
     * (credential) for a social account, the terms page and the groups offered.
     */
    public static Bundle createArguments(String name, String surname, Uri imageUri, DBUser.GENDER sex, String username,
                                         String provider, String email, String credential, Uri tacUri, UserGroup[] userGroups) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("surname", surname);
        args.putParcelable("image_uri", imageUri);
        args.putSerializable("gender", sex);
        args.putString("username", username);
        args.putString("provider", provider);
        args.putString("email", email);
        args.putString("credential", credential);
        args.putParcelable("tac_uri", tacUri);
        // user_groups is never stored as null, so userGroups() returns an array, empty when no
        // groups are given, for fragments made with these arguments.
        args.putSerializable("user_groups", userGroups != null ? userGroups : new UserGroup[0]);
        return args;
    }

    /**
     * An account counts as social when a provider name is given; it then skips every password
     * check and sends no password.
     */
    private boolean isSocial() {
        return !TextUtils.isEmpty(getArguments().getString("provider"));
    }

    private UserGroup[] userGroups() {
        return (UserGroup[]) getArguments().getSerializable("user_groups");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // After a recreation the saved choices win over the arguments, so a changed gender or a
        // picked photo is not reset to the starting values.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
            gender = (DBUser.GENDER) savedInstanceState.getSerializable("gender");
            selectedGroups = savedInstanceState.getBooleanArray("selected_groups");
        } else {
            imageUri = args.getParcelable("image_uri");
            gender = (DBUser.GENDER) args.getSerializable("gender");
            // Starts with no group selected, one flag per offered group.
            selectedGroups = new boolean[userGroups().length];
        }
        if (gender == null) {
            gender = DBUser.GENDER.unspecified;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        views = new RegisterViews(this, root);
        Bundle args = getArguments();

        // The fields are filled only on first creation, so a recreation does not overwrite what
        // the user typed with the argument values.
        if (savedInstanceState == null) {
            views.nameField.setText(args.getString("name"));
            views.surnameField.setText(args.getString("surname"));
            views.emailField.setText(args.getString("email"));
        }

        // A social account signs in through its provider, so it has no password.
        if (isSocial()) {
            views.passwordField.setVisibility(View.GONE);
            views.confirmPasswordField.setVisibility(View.GONE);
        }

        showGender();
        views.sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current gender's ordinal preselects the dialog item; the chosen index comes
                // back in onDialogueButtonClicked.
                MessageDialogFragment.newSingleChoiceDialog(getResources(), DIALOGUE_ID.Gender, R.string.hint_sex,
                        genderLabels(), gender.ordinal()).show(getChildFragmentManager(), ":dialogue_tag");
            }
        });

        // The groups part shows only when the settings offer groups.
        if (userGroups().length == 0) {
            views.howInvolvedDivider.setVisibility(View.GONE);
            views.howInvolvedTitleView.setVisibility(View.GONE);
            views.howInvolvedView.setVisibility(View.GONE);
        } else {
            showGroups();
            views.howInvolvedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the name list and the indices of the selected groups; for example,
                    // groups A, B, C with B and C selected give names [A, B, C] and preselected
                    // [1, 2].
                    UserGroup[] groups = userGroups();
                    CharSequence[] names = new CharSequence[groups.length];
                    List<Integer> chosen = new ArrayList<Integer>();
                    for (int i = 0; i < groups.length; i++) {
                        names[i] = groups[i].name;
                        if (selectedGroups[i]) {
                            chosen.add(i);
                        }
                    }
                    int[] preselected = new int[chosen.size()];
                    for (int i = 0; i < preselected.length; i++) {
                        preselected[i] = chosen.get(i);
                    }
                    MessageDialogFragment.newMultiChoiceDialog(getResources(), DIALOGUE_ID.Groups, names, preselected,
                            android.R.string.ok).show(getChildFragmentManager(), ":dialogue_tag");
                }
            });
        }

        root.findViewById(R.id.textViewTermsAndConditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri tacUri = getArguments().getParcelable("tac_uri");
                // Without a terms page URI the link does nothing.
                if (tacUri != null) {
                    AppUtils.openUri(getActivity(), tacUri);
                }
            }
        });

        ImageLoader.loadImageWithPlaceholder(views.profilePictureView, imageUri, R.drawable.ic_action_picture);
        views.profilePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one picture is processed at a time.
                if (imageTask == null) {
                    // Opens the image selector with the newest images first, sorted by DATE_ADDED
                    // descending.
                    startActivityForResult(ImageSelectorActivity.createIntent(getActivity(), null, null,
                            MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"), REQUEST_IMAGE);
                }
            }
        });

        root.findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back after a recreation.
        outState.putParcelable("image_uri", imageUri);
        outState.putSerializable("gender", gender);
        outState.putBooleanArray("selected_groups", selectedGroups);
    }

    @Override
    public void onDestroy() {
        // Stops a still-running image task when the fragment is destroyed and clears the field.
        if (imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE) {
            // Checking imageTask == null again keeps it to one task at a time: a result arriving
            // while a task runs is dropped.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && imageTask == null) {
                imageTask = new ProfileImageTask(this, getActivity());
                imageTask.execute(data.getData());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The labels must follow DBUser.GENDER's order, because both showGender and the gender dialog
     * index this array by ordinal.
     */
    private CharSequence[] genderLabels() {
        return new CharSequence[] { getString(R.string.gender_male), getString(R.string.gender_female),
                getString(R.string.gender_unspecified) };
    }

    private void showGender() {
        views.sexView.setText(genderLabels()[gender.ordinal()]);
    }

    /**
     * Joins the selected names with a comma and space, in offered order; for example, B and C
     * selected show "B, C", and none selected shows the tap-to-select hint.
     */
    private void showGroups() {
        UserGroup[] groups = userGroups();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < groups.length; i++) {
            if (selectedGroups[i]) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(groups[i].name);
            }
        }
        if (names.length() > 0) {
            views.howInvolvedView.setText(names);
        } else {
            views.howInvolvedView.setText(R.string.hint_tap_to_select_groups);
        }
    }

    @Override
    public void onDialogueButtonClicked(Serializable dialogueId, int which) {
        // The range check ignores any index outside the enum, such as a negative which value.
        if (DIALOGUE_ID.Gender.equals(dialogueId) && which >= 0 && which < DBUser.GENDER.values().length) {
            gender = DBUser.GENDER.values()[which];
            showGender();
        }
    }

    @Override
    public void onDialogueItemsChosen(Serializable dialogueId, int[] chosenIds, CharSequence[] chosenItems) {
        if (DIALOGUE_ID.Groups.equals(dialogueId)) {
            // The answer replaces the whole selection: all flags start false and only the chosen
            // indices are set, so a null chosenIds clears every group.
            selectedGroups = new boolean[userGroups().length];
            if (chosenIds != null) {
                for (int index : chosenIds) {
                    selectedGroups[index] = true;
                }
            }
            showGroups();
        }
    }

    private void showError(String message) {
        MessageDialogFragment.newMessageDialogWithText(getResources(), DIALOGUE_ID.Error, R.string.warning, message)
                .show(getChildFragmentManager(), ":dialogue_tag");
    }

    /**
     * Checks the form; the first missing or wrong field shows its warning, else the data goes to
     * the RegistrationListener.
     */
    final void register() {
        RegistrationListener listener = AppUtils.findInstance(RegistrationListener.class, getActivity());
        if (listener == null) {
            return;
        }
        String firstName = views.nameField.getText().toString().trim();
        String lastName = views.surnameField.getText().toString().trim();
        String email = views.emailField.getText().toString().trim();
        String password = views.passwordField.getText().toString();
        // getCheckedRadioButtonId gives -1 while neither age answer is chosen.
        int ageAnswer = views.ageConfirmationGroup.getCheckedRadioButtonId();

        // The checks run in form order and only the first failing one is shown.
        if (TextUtils.isEmpty(firstName)) {
            showError(getString(R.string.error_first_name_required));
        } else if (TextUtils.isEmpty(lastName)) {
            showError(getString(R.string.error_last_name_required));
        } else if (TextUtils.isEmpty(email)) {
            showError(getString(R.string.error_email_required));
        } else if (!AppUtils.isValidEmail(email)) {
            showError(getString(R.string.error_invalid_email));
        } else if (!isSocial() && TextUtils.isEmpty(password)) {
            showError(getString(R.string.error_password_required));
        } else if (!isSocial() && password.length() < PASSWORD_MINIMUM) {
            // The length counts characters as typed, without trimming; for example, "abc12" (5)
            // fails and "abc123" passes.
            showError(getString(R.string.error_password_minimum_fmt, PASSWORD_MINIMUM));
        } else if (!isSocial() && !password.equals(views.confirmPasswordField.getText().toString())) {
            showError(getString(R.string.error_password_match));
        } else if (ageAnswer == -1) {
            showError(getString(R.string.error_age_required));
        } else if (!views.acceptTermsCheckBox.isChecked()) {
            showError(getString(R.string.error_accept_tc));
        } else {
            Bundle args = getArguments();
            RegistrationData data = new RegistrationData();
            data.firstName = firstName;
            data.lastName = lastName;
            data.email = email;
            data.gender = gender;
            // Any checked answer other than radioYes is sent as "no".
            data.ageCheck = ageAnswer == R.id.radioYes ? "yes" : "no";
            // Provider and credential are taken from the arguments as they are, also for an email
            // account.
            data.extsrc = args.getString("provider");
            data.extid = args.getString("credential");
            data.password = isSocial() ? null : password;
            data.photoUri = imageUri;
            UserGroup[] groups = userGroups();
            // Group ids are joined with a bare comma, unlike the displayed names; for example,
            // selected ids 4 and 9 give "4,9", and no selection gives an empty string.
            StringBuilder groupIds = new StringBuilder();
            for (int i = 0; i < groups.length; i++) {
                if (selectedGroups[i]) {
                    if (groupIds.length() > 0) {
                        groupIds.append(',');
                    }
                    groupIds.append(groups[i].groupId);
                }
            }
            data.groupIds = groupIds.toString();
            listener.registerUser(data);
        }
    }
}
