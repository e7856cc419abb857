/*
 * Edits the profile of the user whose id is in the arguments, reading that user's stored row each
 * time it is needed. onCreate loads every stored group and builds a boolean selection that runs in
 * step with that group list, taking the gender and selection from saved state when there is some
 * and otherwise from the stored user. onCreateView fills the form and wires the photo, gender and
 * groups pickers, whose answers come back through onActivityResult and the ChoiceCallback methods.
 * save() checks the form and hands the collected values to ProfileUpdateTask behind a progress
 * dialog.
 */
package com.cyvitia.core.activity.main.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.cyvitia.core.R;
import com.cyvitia.core.activity.ImageSelectorActivity;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DBUserGroup;
import com.cyvitia.core.datatype.dbmodel.DBUserGroupMembers;
import com.cyvitia.core.fragment.ChoiceCallback;
import com.cyvitia.core.fragment.MessageDialogFragment;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.NetUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the signed-in user's profile: name, surname, gender, the age check, the groups ("how
 * involved"), a contact email and the photo (picked with ImageSelectorActivity, scaled by
 * ProfileImageTask). Saving goes through ProfileUpdateTask; on success the ProfileUpdateListener
 * closes the screen.
 */
public final class FragmentEditProfile extends Fragment implements ChoiceCallback {

    /**
     * onActivityResult handles only this request code and passes every other one to the
     * superclass.
     */
    static final int REQUEST_IMAGE = 1;

    /**
     * Each dialog is shown with one of these as its id, so the callbacks can tell which dialog
     * answered; only Gender and Groups are acted on, while NoInternet and Error just tag alerts.
     */
    enum DIALOGUE_TAG {
        NoInternet,
        Gender,
        Groups,
        Error
    }

    /**
     * Set in onCreateView, so it is null before the view exists.
     */
    EditProfileViews views;

    /** The picked picture while ProfileImageTask processes it, else null. */
    Uri pendingImageUri;

    /** The processed new photo, null while the photo is unchanged. */
    Uri imageUri;

    /**
     * Never null once onCreate ends; its ordinal indexes genderLabels(), so the labels must follow
     * the order of the GENDER values.
     */
    private DBUser.GENDER gender;
    /**
     * All stored groups in query order; selectedGroups[i] is true when groups.get(i) is chosen, so
     * the two must always have the same length and order.
     */
    private List<DBUserGroup> groups;
    private boolean[] selectedGroups;

    /**
     * onCreate, onCreateView and save() all read the user id back from this key.
     */
    public static Bundle createArguments(String userId) {
        final Bundle args = new Bundle();
        args.putString("arg_user_id", userId);
        return args;
    }

    /**
     * Null when no user with this id is stored; every caller checks for that.
     */
    private DBUser loadUser() {
        return DBUser.loadByCyvitiaId(getArguments().getString("arg_user_id"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        final DBUser user = loadUser();
        groups = new Select().from(DBUserGroup.class).execute();
        // Saved state wins over the database so that unsaved choices survive a recreate.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
            gender = (DBUser.GENDER) savedInstanceState.getSerializable("gender");
            selectedGroups = savedInstanceState.getBooleanArray("selected_groups");
        } else {
            gender = user != null ? user.gender : null;
            selectedGroups = new boolean[groups.size()];
            if (user != null) {
                // Marks each group the user is a member of by matching ids; for example, a
                // membership in the group at index 2 sets selectedGroups[2].
                final List<DBUserGroupMembers> memberships = new Select().from(DBUserGroupMembers.class)
                        .where("user = ?", user.getId()).execute();
                for (DBUserGroupMembers membership : memberships) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (membership.userGroup != null
                                && groups.get(i).getId().equals(membership.userGroup.getId())) {
                            selectedGroups[i] = true;
                        }
                    }
                }
            }
        }
        // The stored or restored gender can be null, and unspecified is used then so that the
        // ordinal lookups always have a value.
        if (gender == null) {
            gender = DBUser.GENDER.unspecified;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        views = new EditProfileViews(this, root);
        final DBUser user = loadUser();
        // Names are filled only on first creation, because on a recreate the text fields restore
        // their own edited text.
        if (savedInstanceState == null && user != null) {
            views.nameField.setText(user.firstName);
            views.surnameField.setText(user.lastName);
        }
        if (user != null) {
            views.emailField.setText(user.email);
        }
        // A processed new photo is shown in place of the stored one until the profile is saved.
        if (imageUri != null) {
            views.pictureView.setImageURI(imageUri);
        } else if (user != null) {
            ImageLoader.loadImageWithPlaceholder(views.pictureView, user.userPhoto, R.drawable.user_profile_holder);
        }
        views.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one picture is processed at a time.
                if (pendingImageUri == null) {
                    startActivityForResult(ImageSelectorActivity.createIntent(getActivity(), null, null,
                            MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"), REQUEST_IMAGE);
                }
            }
        });

        showGender();
        views.sexField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens with the current gender preselected by its ordinal; the answer arrives in
                // onDialogueButtonClicked.
                MessageDialogFragment.newSingleChoiceDialog(getResources(), DIALOGUE_TAG.Gender, R.string.hint_sex,
                        genderLabels(), gender.ordinal()).show(getChildFragmentManager(), ":dialogue_tag");
            }
        });

        // The groups part shows only when groups are known.
        if (groups.isEmpty()) {
            views.involvedDivider.setVisibility(View.GONE);
            views.involvedTitleView.setVisibility(View.GONE);
            views.involvedTextView.setVisibility(View.GONE);
        } else {
            showGroups();
            views.involvedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the dialog's names and preselected indexes from the current
                    // selection; for example, a selection of {true, false, true} gives preselected
                    // [0, 2].
                    final CharSequence[] names = new CharSequence[groups.size()];
                    final List<Integer> chosen = new ArrayList<Integer>();
                    for (int i = 0; i < names.length; i++) {
                        names[i] = groups.get(i).name;
                        if (selectedGroups[i]) {
                            chosen.add(i);
                        }
                    }
                    final int[] preselected = new int[chosen.size()];
                    for (int i = 0; i < preselected.length; i++) {
                        preselected[i] = chosen.get(i);
                    }
                    // The chosen indexes arrive in onDialogueItemsChosen.
                    MessageDialogFragment.newMultiChoiceDialog(getResources(), DIALOGUE_TAG.Groups, names, preselected,
                            android.R.string.ok).show(getChildFragmentManager(), ":dialogue_tag");
                }
            });
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate.
        outState.putParcelable("image_uri", imageUri);
        outState.putSerializable("gender", gender);
        outState.putBooleanArray("selected_groups", selectedGroups);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE) {
            // pendingImageUri is set before the task starts, so both this check and the picture's
            // click handler refuse another pick while one is set.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && pendingImageUri == null) {
                pendingImageUri = data.getData();
                new ProfileImageTask(this, getActivity()).execute(pendingImageUri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_profile) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private CharSequence[] genderLabels() {
        return new CharSequence[] { getString(R.string.gender_male), getString(R.string.gender_female),
                getString(R.string.gender_unspecified) };
    }

    private void showGender() {
        views.sexField.setText(genderLabels()[gender.ordinal()]);
    }

    private void showGroups() {
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            if (selectedGroups[i]) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(groups.get(i).name);
            }
        }
        if (names.length() > 0) {
            views.involvedTextView.setText(names);
        } else {
            views.involvedTextView.setText(R.string.hint_tap_to_select_groups);
        }
    }

    @Override
    public void onDialogueButtonClicked(Serializable dialogueId, int which) {
        // Ignores negative button codes and any index beyond the GENDER values.
        if (DIALOGUE_TAG.Gender.equals(dialogueId) && which >= 0 && which < DBUser.GENDER.values().length) {
            gender = DBUser.GENDER.values()[which];
            showGender();
        }
    }

    @Override
    public void onDialogueItemsChosen(Serializable dialogueId, int[] chosenIds, CharSequence[] chosenItems) {
        if (DIALOGUE_TAG.Groups.equals(dialogueId)) {
            // The selection is rebuilt from scratch, so any group missing from chosenIds ends up
            // unselected, and a null chosenIds clears them all.
            selectedGroups = new boolean[groups.size()];
            if (chosenIds != null) {
                for (int index : chosenIds) {
                    selectedGroups[index] = true;
                }
            }
            showGroups();
        }
    }

    /**
     * Checks the form and sends it: the first missing field shows its warning; offline shows the
     * "no internet" warning.
     */
    final void save() {
        // The checks run in order: first name, then last name, then connectivity; only the first
        // failure is shown.
        final String firstName = views.nameField.getText().toString().trim();
        final String lastName = views.surnameField.getText().toString().trim();
        final int ageAnswer = views.ageConfirmationGroup.getCheckedRadioButtonId();
        if (TextUtils.isEmpty(firstName)) {
            ProgressDialogs.showAlert(this, ":dialogue_tag", R.string.warning,
                    getString(R.string.error_first_name_required), DIALOGUE_TAG.Error);
        } else if (TextUtils.isEmpty(lastName)) {
            ProgressDialogs.showAlert(this, ":dialogue_tag", R.string.warning,
                    getString(R.string.error_last_name_required), DIALOGUE_TAG.Error);
        } else if (!NetUtils.isOnline(getActivity())) {
            ProgressDialogs.showAlert(this, ":dialogue_tag", R.string.warning,
                    getString(R.string.please_connect), DIALOGUE_TAG.NoInternet);
        } else {
            // Joins the chosen groups' server ids with commas; for example, groups g1 and g3
            // chosen at indexes 0 and 2 give "g1,g3", and no choice gives an empty string.
            final StringBuilder groupIds = new StringBuilder();
            for (int i = 0; i < groups.size(); i++) {
                if (selectedGroups[i]) {
                    if (groupIds.length() > 0) {
                        groupIds.append(',');
                    }
                    groupIds.append(groups.get(i).cyvitiaGroupId);
                }
            }
            // -1 means no radio button is checked, which is sent as null; radioYes gives "yes" and
            // any other checked button gives "no".
            final String ageCheck = ageAnswer == -1 ? null : (ageAnswer == R.id.radioYes ? "yes" : "no");
            // A blank contact email is sent as null, not as an empty string.
            final String auxEmail = views.fallbackTextField.getText().toString().trim();
            ProgressDialogs.setProgressVisible(getChildFragmentManager(), "progress_fragment_tag", true,
                    getString(R.string.profile_saving));
            // The values go in this order: user id, first name, last name, gender, age answer,
            // group ids and contact email.
            new ProfileUpdateTask(this).execute(getArguments().getString("arg_user_id"), firstName, lastName,
                    gender, ageCheck, groupIds.toString(), TextUtils.isEmpty(auxEmail) ? null : auxEmail);
        }
    }
}
