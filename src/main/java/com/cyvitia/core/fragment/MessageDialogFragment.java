package com.cyvitia.core.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.util.AppUtils;

import java.io.Serializable;

/**
 * A class that displays a message.
 * <p>
 * To receive Yes/No notifications and notifications for single/multiple choice
 * items, the parent context or fragment must implement ChoiceCallback
 *
 * @see ChoiceCallback
 *
 */
public final class MessageDialogFragment extends DialogFragment {

    /**
     * Read from the arguments in onCreate and passed back with every result, so the receiver can
     * tell dialogs apart.
     */
    Serializable uniqueId;

    private Bundle extraBundle;

    /**
     * Constructs an instance of MessageDialogFragment to display a message.
     * The following resources will be used: <br>
     * android.R.string.ok
     *
     * @param r
     *            - the resources manager
     * @param uniqueId
     *            - an identifier for identifying this dialog when notifications
     *            are sent to the parent context
     *
     * @see ChoiceCallback
     *
     */
    public static MessageDialogFragment newMessageDialog(Resources r, Serializable uniqueId, int title,
                                                         int message) {

        // The message resource is resolved here. The OK label is chosen inside newDialogInstance
        // regardless of the positive argument.
        return newDialogInstance(r, uniqueId, -1, title, r.getString(message), android.R.string.ok, -1, null);
    }

    /**
     * Constructs an instance of MessageDialogFragment to display a message.
     * The following resources will be used: <br>
     * android.R.string.ok
     *
     * @param r
     *            - the resources manager
     * @param uniqueId
     *            - an identifier for identifying this dialog when notifications
     *            are sent to the parent context
     *
     * @see ChoiceCallback
     *
     */
    public static MessageDialogFragment newMessageDialogWithText(Resources r, Serializable uniqueId, int title,
                                                                 CharSequence message) {

        return newDialogInstance(r, uniqueId, -1, title, message, android.R.string.ok, -1, null);
    }


    /**
     * Constructs an instance of MessageDialogFragment for asking for a single choice
     *
     * @param r
     *            - the resources manager
     * @param uniqueId
     *            - an identifier for identifying this dialog when notifications
     *            are sent to the parent context
     * @param options
     * - the available options
     *
     */
    public static com.cyvitia.core.fragment.MessageDialogFragment newSingleChoiceDialog(Resources r, Serializable uniqueId,
                                                                                        int title, CharSequence[] options, int defaultChoice) {

        // A single choice dialog needs at least one option.
        if (uniqueId == null || r == null || options == null || options.length == 0) {
            throw new IllegalArgumentException();
        }

        final MessageDialogFragment dlg = new MessageDialogFragment();

        Bundle args = new Bundle();

        args.putSerializable("unique_id", uniqueId);
        args.putCharSequenceArray("single_choices", options);
        args.putInt("default_choice", defaultChoice);

        // A title resource ID of 0 or below means no title.
        if (title > 0) {
            args.putString("title", r.getString(title));
        }

        dlg.setArguments(args);

        return dlg;
    }

    /**
     * Constructs an instance of {@link com.cyvitia.core.fragment.MessageDialogFragment MessageDialogFragment} for asking for
     * multiple choices.
     *
     * @param r
     *            - the resources manager
     * @param uniqueId
     *            - an identifier for identifying this dialog when notifications
     *            are sent to the parent context
     *
     * @see ChoiceCallback
     *
     */
    public static com.cyvitia.core.fragment.MessageDialogFragment newMultiChoiceDialog(Resources r,
                                                                                        Serializable uniqueId,
                                                                                        CharSequence[] options,
                                                                                        int[] preselectedItems, int positiveLabel) {

        // options must be non-empty. preselectedItems may be null, which means nothing is
        // preselected.
        if (uniqueId == null || r == null || options.length == 0) {
            throw new IllegalArgumentException();
        }

        final MessageDialogFragment dlg = new MessageDialogFragment();

        Bundle args = new Bundle();

        args.putSerializable("unique_id", uniqueId);
        args.putCharSequenceArray("multiple_choices", options);
        // This shares the default_choice key with single choice dialogs, but holds an int array.
        // onCreateDialog reads it according to which choice key is present.
        args.putIntArray("default_choice", preselectedItems);

        // positiveLabel must be a valid string resource; it labels the button that confirms the
        // selection.
        args.putCharSequence("positive_text", r.getString(positiveLabel));

        dlg.setArguments(args);

        return dlg;
    }

    /**
     * Create an instance of a MessageDialogFragment that shows a message with an
     * OK button. The icon, button and bundle parameters are not used.
     *
     * @param r - the resources object
     * @param uniqueId - a unique identifier for identifying the notifications sent to the parent
     * context
     */
    private static MessageDialogFragment newDialogInstance(Resources r, Serializable uniqueId, int iconId, int title, CharSequence message, int positive, int negative, Bundle bundle) {
        if (uniqueId == null || r == null) {
            throw new IllegalArgumentException("Unique ID and resource manager must be specified.");
        }

        // A title of 0 or below gives a dialog without a title.
        final CharSequence t = (title > 0 ? r.getString(title) : null);
        final CharSequence p = r.getString(android.R.string.ok);

        // Message dialogs never get an icon, a negative button or an extra bundle.
        return newCustomDialog(uniqueId, -1, t, message, p, null, null);
    }

    /**
     * Create an instance of a MessageDialogFragment that can show a custom message
     *
     * @param uniqueId - a unique identifier for identifying the notifications sent to the parent
     * context
     * @param iconId - the ID of the icon to be displayed
     * @param title - the title bar string
     * @param message - the main text of the dialog
     * @param positive - the text for the next action
     * @param bundle - a bundle of extra information that is sent to the Dialog
     */
    public static MessageDialogFragment newCustomDialog(Serializable uniqueId, int iconId, CharSequence title, CharSequence message, CharSequence positive, CharSequence negative, Bundle bundle) {
        // Only uniqueId is required. Every other value is left out of the bundle when it is null,
        // or in the icon's case when it is not positive.
        if (uniqueId == null) {
            throw new IllegalArgumentException("Unique ID and resource manager must be specified.");
        }

        final MessageDialogFragment dlg = new MessageDialogFragment();

        final Bundle args = new Bundle();
        args.putSerializable("unique_id", uniqueId);

        if (iconId > 0) {
            args.putInt("icon", iconId);
        }

        if (title != null) {
            args.putCharSequence("title", title);
        }

        if (message != null) {
            args.putCharSequence("message", message);
        }

        if (positive != null) {
            args.putCharSequence("positive_text", positive);
        }

        if (negative != null) {
            args.putCharSequence("negative_text", negative);
        }

        if (bundle != null) {
            args.putBundle("bundle", bundle);
        }

        dlg.setArguments(args);

        return dlg;
    }

    // ----- Section: Events

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // The fragment must be created through one of the factory methods, which always set the
        // arguments read here.
        uniqueId = args.getSerializable("unique_id");
        extraBundle = args.getBundle("bundle");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        Application.getInstance(getActivity()).watch(this);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        final Bundle args = getArguments();

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        if (args.containsKey("icon")) {
            builder.iconRes(args.getInt("icon"));
        }

        if (args.containsKey("title")) {
            builder.title(args.getCharSequence("title"));
        }

        // Single and multiple choice keys come from different factories, so at most one of these
        // blocks runs.
        if (args.containsKey("single_choices")) {
            int idx = args.getInt("default_choice");
            builder.items(args.getCharSequenceArray("single_choices"));
            // A negative default becomes -1, meaning no item is preselected.
            builder.itemsCallbackSingleChoice((idx >= 0 ? idx : -1), new SingleChoiceCallback(this));
        }

        if (args.containsKey("multiple_choices")) {

            final int[] idx = args.getIntArray("default_choice");

            Integer[] itemsIdx = null;

            // The int array is boxed for the builder. A null array stays null, meaning nothing is
            // preselected.
            if (idx != null) {
                itemsIdx = new Integer[idx.length];
                int i = 0;
                for (Integer val : idx) {
                    itemsIdx[i++] = val;
                }
            }

            builder.items(args.getCharSequenceArray("multiple_choices"));
            builder.itemsCallbackMultiChoice(itemsIdx, new MultiChoiceCallback(this));
            // Multiple choice dialogs get only the positive button, which confirms the selection.
            // Message and negative text are not set.
            builder.positiveText(args.getCharSequence("positive_text"));
        } else {
            if (args.containsKey("message")) {
                builder.content(args.getCharSequence("message"));
            }

            if (args.containsKey("positive_text")) {
                builder.positiveText(args.getCharSequence("positive_text"));
            }

            if (args.containsKey("negative_text")) {
                builder.negativeText(args.getCharSequence("negative_text"));
            }

            // The button callback reports BUTTON_POSITIVE or BUTTON_NEGATIVE through notifyChoice.
            builder.callback(new ButtonsCallback(this));
        }

        final MaterialDialog dlg = builder.build();
        // Touching outside the dialog does not dismiss it.
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }


    // ----- Section: Other methods
    final void notifyChoice(int which) {

        // The dialog is dismissed before notifying. The result goes to a ChoiceCallback found from
        // the parent fragment or the activity, and is dropped if none is found.
        dismiss();

        final ChoiceCallback notifier =
                AppUtils.findInstance(ChoiceCallback.class, getParentFragment(), getActivity());

        if (notifier != null) {
            notifier.onDialogueButtonClicked(uniqueId, which);
        }
    }

    static final class SingleChoiceCallback implements MaterialDialog.ListCallbackSingleChoice {

        final MessageDialogFragment dialogFragment;

        SingleChoiceCallback(MessageDialogFragment messageDialogFragment) {

            dialogFragment = messageDialogFragment;
        }

        /**
         * Reports the chosen index and returns true for every selection.
         */
        @Override
        public final boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

            dialogFragment.notifyChoice(which);

            return true;
        }
    }

    static final class MultiChoiceCallback implements MaterialDialog.ListCallbackMultiChoice {

        final MessageDialogFragment dialogFragment;

        MultiChoiceCallback(MessageDialogFragment messageDialogFragment) {

            dialogFragment = messageDialogFragment;
        }

        /**
         * Dismisses first, then unboxes the selected indices for ChoiceCallback. A null index array is
         * passed on as null, and nothing is reported when no callback is found.
         */
        @Override
        public final boolean onSelection(MaterialDialog dialog, Integer[] integers, CharSequence[] text) {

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

                notifier.onDialogueItemsChosen(fragment.uniqueId, idx, text);
            }

            return true;
        }
    }

    /**
     * Maps the two buttons to the DialogInterface constants that notifyChoice passes on as the result.
     */
    static final class ButtonsCallback extends MaterialDialog.ButtonCallback {

        final MessageDialogFragment dialogFragment;

        ButtonsCallback(MessageDialogFragment messageDialogFragment) {

            dialogFragment = messageDialogFragment;
        }

        @Override
        public final void onNegative(MaterialDialog dialog) {
            // No
            dialogFragment.notifyChoice(DialogInterface.BUTTON_NEGATIVE);
        }

        @Override
        public final void onPositive(MaterialDialog dialog) {
            // Yes
            dialogFragment.notifyChoice(DialogInterface.BUTTON_POSITIVE);
        }
    }
}
