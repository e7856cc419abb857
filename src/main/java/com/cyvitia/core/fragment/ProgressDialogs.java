package com.cyvitia.core.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.cyvitia.core.R;

import java.io.Serializable;

/**
 * The screens' shared dialogs: the progress dialog, message dialogs, the action bar's Up button
 * and the share popup of a list item.
 */
public final class ProgressDialogs {

    private ProgressDialogs() {
    }

    /**
     * Shows (once per tag) or hides the progress dialog with the optional message.
     */
    public static void setProgressVisible(FragmentManager fragmentManager, String tag, boolean visible, String message) {
        Fragment shown = fragmentManager.findFragmentByTag(tag);
        if (visible) {
            if (shown == null && !fragmentManager.isDestroyed()) {
                ProgressFragment progress = new ProgressFragment();
                Bundle args = new Bundle();
                args.putString("message", message);
                progress.setArguments(args);
                progress.setCancelable(false);
                // Added at once, so hiding it right after showing finds it.
                try {
                    fragmentManager.beginTransaction().add(progress, tag).commitNowAllowingStateLoss();
                } catch (IllegalStateException executingTransactions) {
                    fragmentManager.beginTransaction().add(progress, tag).commitAllowingStateLoss();
                }
            }
        } else {
            dismiss(fragmentManager, tag);
        }
    }

    /**
     * The activity's own progress indicator in the action bar.
     */
    public static void showProgress(AppCompatActivity activity, boolean visible) {
        activity.setSupportProgressBarIndeterminateVisibility(visible);
    }

    /**
     * Closes the dialog with the tag, if one is shown.
     */
    public static void dismiss(FragmentManager fragmentManager, String tag) {
        Fragment shown = fragmentManager.findFragmentByTag(tag);
        if (shown instanceof DialogFragment) {
            ((DialogFragment) shown).dismissAllowingStateLoss();
        }
    }

    /**
     * A message with an OK button; the activity (a ChoiceCallback) hears the click with the id.
     */
    public static void showAlert(FragmentActivity activity, String tag, int title, CharSequence message, Serializable dialogueId) {
        show(activity.getSupportFragmentManager(), tag,
                MessageDialogFragment.newMessageDialogWithText(activity.getResources(), dialogueId, title, message));
    }

    /**
     * A message with an OK button shown by a fragment, which (as a ChoiceCallback) hears the click.
     */
    public static void showAlert(Fragment fragment, String tag, int title, CharSequence message, Serializable dialogueId) {
        show(fragment.getChildFragmentManager(), tag,
                MessageDialogFragment.newMessageDialogWithText(fragment.getResources(), dialogueId, title, message));
    }

    public static void showAlert(Fragment fragment, String tag, int title, int message, Serializable dialogueId) {
        showAlert(fragment, tag, title, fragment.getString(message), dialogueId);
    }

    private static void show(FragmentManager fragmentManager, String tag, MessageDialogFragment dialog) {
        if (!fragmentManager.isDestroyed()) {
            fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Shows or hides the Up arrow of the action bar.
     */
    public static void setHomeUpEnabled(AppCompatActivity activity, boolean enabled) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enabled);
            }
        }
    }

    /**
     * The share popup (Facebook, Twitter) of a list item (an event, post or news item), anchored
     * at the clicked view.
     */
    public static void showOptions(Fragment fragment, View anchor, Object item) {
        if (fragment.getActivity() == null || anchor == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(fragment.getActivity(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.social_share, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new ShareMenuCallback(fragment, item));
        popupMenu.show();
    }

    /**
     * The progress dialog.
     */
    public static final class ProgressFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            String message = getArguments() != null ? getArguments().getString("message") : null;
            if (message != null) {
                dialog.setMessage(message);
            }
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
