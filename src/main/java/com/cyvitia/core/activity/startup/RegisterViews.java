/*
 * Collects the registration form's views once from the inflated root so FragmentRegister and
 * ProfileImageTask can use them without repeated lookups. Every field is final and set in the
 * constructor. ProfileImageTask, for example, writes its bitmap through
 * register.views.profilePictureView.
 */
package com.cyvitia.core.activity.startup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.view.CustomTextView;

final class RegisterViews {

    final FragmentRegister register;

    final EditText nameField;
    final EditText surnameField;

    final RadioGroup ageConfirmationGroup;
    final EditText emailField;

    final EditText passwordField;
    final EditText confirmPasswordField;

    final CustomTextView sexView;
    final CheckBox acceptTermsCheckBox;
    final ImageView profilePictureView;

    final View howInvolvedDivider;
    final CustomTextView howInvolvedTitleView;
    final CustomTextView howInvolvedView;

    /**
     * Each cast assumes the layout uses the matching widget type for that id. A different type
     * throws ClassCastException here, and an id missing from the layout leaves that field null.
     */
    RegisterViews(FragmentRegister register, View root) {
        this.register = register;

        nameField = (EditText) root.findViewById(ViewIds.editTextName);
        surnameField = (EditText) root.findViewById(ViewIds.editTextSurname);

        ageConfirmationGroup = (RadioGroup) root.findViewById(ViewIds.radioGroupAgeConfirmation);
        emailField = (EditText) root.findViewById(ViewIds.editTextEmail);

        passwordField = (EditText) root.findViewById(ViewIds.editTextPassword);
        confirmPasswordField = (EditText) root.findViewById(ViewIds.editTextConfirmPassword);

        sexView = (CustomTextView) root.findViewById(ViewIds.textViewSex);
        acceptTermsCheckBox = (CheckBox) root.findViewById(ViewIds.checkBoxAcceptTC);
        profilePictureView = (ImageView) root.findViewById(ViewIds.imageViewProfilePicture);

        // The divider is kept as a plain View because no widget-specific calls are made on it.
        howInvolvedDivider = root.findViewById(ViewIds.dividerHowInvolved);
        howInvolvedTitleView = (CustomTextView) root.findViewById(ViewIds.textViewTitleHowInvolved);
        howInvolvedView = (CustomTextView) root.findViewById(ViewIds.textViewHowInvolved);
    }

}
