/*
 * Runs the ProcessImageTask processing for the registration form and reports the outcome to
 * FragmentRegister. onStart shows a progress dialog under ":dialogue_tag". onResult clears the
 * fragment's imageTask, dismisses that dialog, and then either shows the bitmap or shows a toast.
 */
package com.cyvitia.core.activity.startup;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ProcessImageTask;
import com.cyvitia.core.fragment.ProgressDialogs;

final class ProfileImageTask extends ProcessImageTask {

    final FragmentRegister register;

    public ProfileImageTask(FragmentRegister register, Context context) {
        super(context);
        this.register = register;
    }

    @Override
    protected final void onResult(Object result) {
        // The result is cast without a check, so the superclass must deliver a Bitmap or null.
        Bitmap image = (Bitmap) result;

        FragmentRegister register = this.register;

        // The fragment's reference to this task is cleared before any other step, whether the
        // processing succeeded or not.
        register.imageTask = null;
        // The progress dialog is touched only while the fragment is resumed, which matches the
        // condition under which onStart showed it.
        if (register.isResumed()) {
            ProgressDialogs.dismiss(register.getChildFragmentManager(), ":dialogue_tag");
        }

        final Uri imageUri = this.imageUri;
        // A non-null imageUri from the superclass is the success signal. The URI is stored on the
        // form so it can be submitted later, and the bitmap becomes the preview.
        if (imageUri != null) {
            register.imageUri = imageUri;
            register.views.profilePictureView.setImageBitmap(image); /* we have some loaded profile picture */
        } else {
            final FragmentActivity activity = register.getActivity();
            // If the fragment is detached, getActivity is null and the error toast is skipped.
            if (activity != null) {
                Toast.makeText(activity, StringResources.error_couldnt_process_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected final void onStart() {
        final FragmentRegister register = this.register;

        if (register.isResumed()) { /* show progress only when we are visible */
            ProgressDialogs.setProgressVisible(register.getChildFragmentManager(), ":dialogue_tag", true, register.getString(StringResources.wait_image_processing));
        }
    }
}
