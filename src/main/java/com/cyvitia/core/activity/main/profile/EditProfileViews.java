/*
 * Looks up the edit-profile screen's input and display views once, from the given root view. It
 * keeps them in final fields alongside the owning FragmentEditProfile, so other code can reach
 * them through one object.
 */
package com.cyvitia.core.activity.main.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.cyvitia.core.ViewIds;

final class EditProfileViews {
    final EditText nameField;
    final EditText surnameField;
    final com.cyvitia.core.view.CustomTextView emailField;
    final com.cyvitia.core.view.CustomTextView sexField;
    final ImageView pictureView;
    final View involvedDivider;
    final com.cyvitia.core.view.CustomTextView involvedTitleView;
    final com.cyvitia.core.view.CustomTextView involvedTextView;
    final RadioGroup ageConfirmationGroup;
    final EditText fallbackTextField;
    final FragmentEditProfile profile;

    /**
     * Each cast assumes the layout's view at that id has that type; a mismatch throws
     * ClassCastException, and an id absent from the layout leaves the field null.
     */
    EditProfileViews(FragmentEditProfile profile, View viewGroup) {
        this.profile = profile;

        nameField = (EditText) viewGroup.findViewById(ViewIds.editTextName);
        surnameField = (EditText) viewGroup.findViewById(ViewIds.editTextSurname);
        ageConfirmationGroup = (RadioGroup) viewGroup.findViewById(ViewIds.radioGroupAgeConfirmation);
        emailField = (com.cyvitia.core.view.CustomTextView) viewGroup.findViewById(ViewIds.editTextEmail);
        // Unlike the others, this field uses the platform id android.R.id.text1 rather than one
        // from ViewIds.
        fallbackTextField = (EditText) viewGroup.findViewById(android.R.id.text1);
        sexField = (com.cyvitia.core.view.CustomTextView) viewGroup.findViewById(ViewIds.textViewSex);
        pictureView = (ImageView) viewGroup.findViewById(ViewIds.imageViewProfilePicture);
        involvedTitleView = (com.cyvitia.core.view.CustomTextView) viewGroup.findViewById(ViewIds.textViewTitleHowInvolved);
        involvedDivider = viewGroup.findViewById(ViewIds.dividerHowInvolved);
        involvedTextView = (com.cyvitia.core.view.CustomTextView) viewGroup.findViewById(ViewIds.textViewHowInvolved);
    }
}
