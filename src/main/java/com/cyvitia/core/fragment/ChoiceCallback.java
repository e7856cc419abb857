package com.cyvitia.core.fragment;

import java.io.Serializable;

/**
 * Receives the results of a MessageDialogFragment; implemented by the fragment or activity that
 * shows it. The dialogue id is the one the dialog was created with.
 */
public interface ChoiceCallback {

    /**
     * A button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) or a single-choice item (its
     * index) was picked.
     */
    void onDialogueButtonClicked(Serializable dialogueId, int which);

    /**
     * The items of a multiple-choice dialog were confirmed.
     */
    void onDialogueItemsChosen(Serializable dialogueId, int[] chosenIds, CharSequence[] chosenItems);
}
