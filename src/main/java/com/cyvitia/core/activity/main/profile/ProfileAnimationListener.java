/*
 * Finishes a profile button fade by clearing the follow button's animation tag and setting the
 * message button to the visibility chosen when the fade began.
 */
package com.cyvitia.core.activity.main.profile;

import com.cyvitia.core.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class ProfileAnimationListener extends AnimatorListenerAdapter {

    final FragmentUserProfile profile;
    final ProfileHeaderHolder holder;
    final int visibility;

    ProfileAnimationListener(final FragmentUserProfile profile,
                             final ProfileHeaderHolder holder, final int visibility) {
        this.profile = profile;
        this.holder = holder;
        this.visibility = visibility;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        // An empty tag tells the next bindUser call that no animation is left to end.
        holder.followButtonContainer.rootView
                .setTag(R.id.tag_id_view_animation, null);
        // Sets the message button to the stored visibility only when it differs, which is how a
        // faded-out button ends GONE.
        if (visibility != holder.messageButtonContainer.rootView.getVisibility()) {
            holder.messageButtonContainer.rootView.setVisibility(visibility);
        }
    }

}
