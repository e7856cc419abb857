/*
 * Routes taps on the three profile counters to the ProfileTextListener found through the parent
 * fragment or activity, choosing the callback by the tapped view's id and passing the argument
 * user id.
 */
package com.cyvitia.core.activity.main.profile;

import android.view.View;

import com.cyvitia.core.R;
import com.cyvitia.core.util.AppUtils;

final class ProfileCounterClickListener implements View.OnClickListener {

    final FragmentUserProfile profile;

    ProfileCounterClickListener(final FragmentUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(final View v) {
        // resolve listeners from parent / activity target
        final ProfileTextListener textListener = AppUtils.findInstance(ProfileTextListener.class,
                profile.getParentFragment(), profile.getActivity());

        // Without a listener the tap does nothing.
        if (textListener != null) {
            final int id = v.getId();
            final String userId = profile.getArguments().getString("arg_user_id");
            // Each counter container id maps to one callback; taps on views with any other id are
            // ignored.
            if (id == R.id.container_counter_1) {
                textListener.onFirstFieldChanged(userId);
            } else if (id == R.id.container_counter_2) {
                textListener.onSecondFieldChanged(userId);
            } else if (id == R.id.container_counter_3) {
                textListener.onThirdFieldChanged(userId);
            }
        }
    }

}
