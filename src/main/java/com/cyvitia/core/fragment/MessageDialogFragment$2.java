package com.cyvitia.core.fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvitia.core.util.AppUtils;

final class MessageDialogFragment$2 implements com.afollestad.materialdialogs.g {

    final MessageDialogFragment dialogFragment;

    MessageDialogFragment$2(MessageDialogFragment messageDialogFragment) {

        dialogFragment = messageDialogFragment;
    }

    /**
     * Dismisses first, then unboxes the selected indices for ChoiceCallback. A null index array is
     * passed on as null, and nothing is reported when no callback is found.
     */
    @Override
    public final boolean a(MaterialDialog dialog, Integer[] integers, CharSequence[] text) {

        final MessageDialogFragment fragment = dialogFragment;

        fragment.dismiss();

        // Notify parent context or fragment
        final ChoiceCallback notifier =
                AppUtils.findInstance(ChoiceCallback.class, fragment.getParentFragment(), fragment.getActivity());

        if (notifier != null) {

            int[] idx = null;

            if (integers != null) {
                idx = new int[integers.length];
                int i = 0;
                for (Integer val : integers) {
                    idx[i++] = val;
                }
            }

            notifier.onChoicesSelected(fragment.uniqueId, idx, text);
        }

        return true;
    }
}
