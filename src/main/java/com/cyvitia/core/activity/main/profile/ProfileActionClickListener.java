/*
 * Handles taps on the profile's follow and message buttons. It acts only once a user is bound and
 * the tapped view is visible, and tells the two buttons apart by comparing the root view id of the
 * ActionButtonsHolder in the view's tag against the header's button containers. Follow asks
 * FollowManager for the opposite of the current follow state. Message hands the user to a
 * MessageListener found through the parent fragment or activity.
 */
package com.cyvitia.core.activity.main.profile;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvitia.core.R;
import com.cyvitia.core.activity.main.messages.MessageListener;
import com.cyvitia.core.application.FollowManager;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.ActionButtonsHolder;

final class ProfileActionClickListener implements View.OnClickListener {

    final FragmentUserProfile profile;

    ProfileActionClickListener(final FragmentUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(final View v) {
        final FragmentUserProfile gui = profile;
        if (gui.user != null && v.getVisibility() == View.VISIBLE) {
            // Views without an ActionButtonsHolder tag are ignored.
            final ActionButtonsHolder actions = (ActionButtonsHolder) v.getTag(R.id.tag_id_parent_view_container);
            if (actions != null) {
                final ProfileHeaderHolder header = gui.profileViews;
                if (actions.rootView.getId() == header.followButtonContainer.rootView.getId()) {
                    final boolean followPending = FollowManager
                            .requestFollow(gui.user.cyvitiaUserId, !gui.user.amIFollowing());
                    // Progress shows only when a request is pending; the label is set again when a
                    // FollowResult later leads to a new bind.
                    if (followPending) {
                        ViewAnimator.switchOn(header.followButtonContainer.label,
                                header.followButtonContainer.icon);
                    }
                } else if (actions.rootView.getId() == header.messageButtonContainer.rootView.getId()) {
                    // try to resolve the message listener
                    Fragment target = gui.getParentFragment();
                    Activity activityTarget = gui.getActivity();
                    // Nothing happens when neither the parent fragment nor the activity provides a
                    // MessageListener.
                    MessageListener findListener = AppUtils.findInstance(
                            MessageListener.class, target, activityTarget);
                    if (findListener != null) {
                        findListener.showMessages(gui.user);
                    }
                }
            }
        }
    }

}
