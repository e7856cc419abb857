/*
 * Processes a chosen image for the edit-profile screen: onStart shows a wait dialog, and onResult
 * dismisses it and clears the fragment's pending image. onResult then either shows the new bitmap
 * and stores its Uri, or reports failure.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ProcessImageTask;
import com.cyvitia.core.fragment.ProgressDialogs;

final class ProfileImageTask extends ProcessImageTask {
    final FragmentEditProfile profile;

    public ProfileImageTask(FragmentEditProfile profile, Context context) {
        super(context);
        this.profile = profile;
    }

    @Override
    protected final void onStart() {
        // Shown only while the fragment is resumed; onResult dismisses it by the same tag.
        if (profile.isResumed()) {
            ProgressDialogs.setProgressVisible(profile.getChildFragmentManager(),
                    ":dialogue_tag", true,
                    profile.getString(StringResources.wait_image_processing));
        }
    }

    @Override
    protected final void onResult(Object result) {
        // The result is the processed Bitmap.
        Bitmap processedImage = (Bitmap) result;
        
        FragmentEditProfile editProfile = profile;

        Uri imageUri = this.imageUri;

        editProfile.pendingImageUri = null;

        if (editProfile.isResumed()) {
            ProgressDialogs.dismiss(editProfile.getChildFragmentManager(),
                    ":dialogue_tag");
        }

        // A null Uri is treated as failure: the picture is left unchanged and a toast is shown if
        // the fragment still has an activity.
        if (imageUri != null) {
            editProfile.imageUri = imageUri;
            editProfile.views.pictureView.setImageBitmap(processedImage);
        } else {
            FragmentActivity activity = editProfile.getActivity();
            if (activity != null) {
                Toast.makeText(activity, StringResources.error_couldnt_process_image, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
