package com.cyvitia.core.fragment;

import android.content.DialogInterface;

/**
 * Maps the two buttons to the DialogInterface constants that notifyChoice passes on as the result.
 */
final class MessageDialogFragment$3 extends com.afollestad.materialdialogs.d {

    final MessageDialogFragment dialogFragment;

    MessageDialogFragment$3(MessageDialogFragment messageDialogFragment) {

        dialogFragment = messageDialogFragment;
    }

    @Override
    public final void a() {
        // No
        dialogFragment.notifyChoice(DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public final void b() {
        // Yes
        dialogFragment.notifyChoice(DialogInterface.BUTTON_POSITIVE);
    }
}
