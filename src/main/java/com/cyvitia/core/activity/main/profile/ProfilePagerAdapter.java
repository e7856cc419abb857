/*
 * Pager adapter for the user profile's tabs that hands each ProfileFragment page the profile's
 * gestureDetector and its userId when the page is created or restored, and clears it when the page
 * is destroyed. Pages of other types pass through unchanged.
 */
package com.cyvitia.core.activity.main.profile;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.cyvitia.core.fragment.IntroPagerAdapter;
import com.cyvitia.core.fragment.ProfileFragment;

final class ProfilePagerAdapter extends IntroPagerAdapter {
    final FragmentUserProfile profile;

    public ProfilePagerAdapter(FragmentUserProfile profile, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.profile = profile;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment item = super.getItem(position);
        if (ProfileFragment.class.isInstance(item)) {
            ProfileFragment fragment = (ProfileFragment) item;
            fragment.setUser(profile.gestureDetector);
            fragment.setUserId(profile.gestureDetector.userId);
        }
        return item;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (ProfileFragment.class.isInstance(object)) {
            ProfileFragment fragment = (ProfileFragment) object;
            // Cleared before the base class destroys the page.
            fragment.clearUser(profile.gestureDetector);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);

        // Pages rebuilt from saved state are wired here the same way getItem wires new ones;
        // findFragment may return null for a position, which isInstance rejects.
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = findFragment(i);
            if (ProfileFragment.class.isInstance(fragment)) {
                ProfileFragment profileFragment = (ProfileFragment) fragment;
                profileFragment.setUser(profile.gestureDetector);
                profileFragment.setUserId(profile.gestureDetector.userId);
            }
        }
    }
}
