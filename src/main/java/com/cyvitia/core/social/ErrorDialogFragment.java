package com.cyvitia.core.social;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cyvitia.core.util.AppUtils;

/**
 * The error dialogue displayed when a connection error of the client has no resolution.
 */
public final class ErrorDialogFragment extends DialogFragment {
	/**
	 * Packs the error code with a fixed request code, distinct from the one GooglePlusClient uses
	 * when starting a resolution.
	 */
	public static Bundle createArguments(final int errorCode) {
		Bundle bundle = new Bundle();

		bundle.putInt("arg_dialog_error", errorCode);
		bundle.putInt("arg_request_code", 151032290);

		return bundle;
	}

	@Override
	public final Dialog onCreateDialog(final Bundle unused) {
		return GooglePlayServicesUtil.getErrorDialog(getArguments().getInt("arg_dialog_error"),
				getActivity(),
				getArguments().getInt("arg_request_code"));
	}

	/**
	 * Tells the host activity when it implements DismissListener; otherwise dismissal only
	 * removes this fragment.
	 */
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		DismissListener instance = AppUtils.findInstance(DismissListener.class,
				getActivity());
		if (instance != null) {
			instance.onDismissed();
		}
	}
}
