package com.cyvitia.core.fragment;

final class MessageDialogFragment$1 implements com.afollestad.materialdialogs.h {

    final MessageDialogFragment dialogFragment;

    MessageDialogFragment$1(MessageDialogFragment messageDialogFragment) {

        dialogFragment = messageDialogFragment;
    }

    /**
     * Reports the chosen index and returns true for every selection.
     */
    @Override
    public final boolean a(int which) {

        dialogFragment.notifyChoice(which);

        return true;
    }
}
