/*
 * Hosts child fragments in a container layout and navigates them through the child fragment
 * manager. replaceChildFragment pushes a child onto the child back stack with slide animations.
 * handleBackPress and the Up item pop that stack, and onStop uses reflection to set the stored
 * enter animations of the topmost entry to 0.
 */
package com.cyvitia.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.R;
import com.cyvitia.core.util.AppUtils;

import java.util.List;

public abstract class BackStackFragment extends BaseFilterFragment implements BackPressHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onStop() {

        // Clear the enter animations of the top back stack entry and of its
        // fragment through reflection
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {

            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);

            // Each reflective write sets an animation field to 0: first on the entry, then on its
            // head operation, then on the fragment that operation carries. The head and the
            // fragment may be absent, hence the null checks.
            AppUtils.setField("mEnterAnim", entry, 0);

            Object head = AppUtils.getField("mHead", entry);

            if (head != null) {
                AppUtils.setField("enterAnim", head, 0);

                Fragment f = (Fragment) AppUtils.getField("fragment", head);
                if (f != null) {
                    AppUtils.setField("mNextAnim", f, 0);
                }
            }
        }

        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With flags 0, states are popped until the entry named "Home" is found, which
                // stays on top. If no entry has that name, nothing is popped.
                getChildFragmentManager().popBackStack("Home", 0);

                ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), false);

                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public boolean handleBackPress() {

        boolean handled = false;

        // Give the current child fragment the opportunity to handle the event
        // first
        FragmentManager fm = getChildFragmentManager();
        // The event is consumed only with two or more entries. With one entry or none this returns
        // false and the caller handles Back, so this path never pops the first child.
        if (fm.getBackStackEntryCount() > 1) {

            handled = true;

            // The last fragment the manager lists is treated as the current child. Whatever
            // AppUtils.findInstance returns for it gets the first chance to handle the event.
            List fragments = fm.getFragments();
            BackPressHandler h = AppUtils.findInstance(BackPressHandler.class,
                    (Fragment) fragments.get(fragments.size() - 1));

            if (h == null || !h.handleBackPress()) {
                fm.popBackStack();
            }
        }

        return handled;
    }

    public final void replaceChildFragment(Fragment f, int idContainer, String tag,
                                           String invisibleTag) {

        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction t = fm.beginTransaction();

        // Set before replace so the first pair applies to this replace, and the last pair runs
        // when this entry is popped, sliding the other way.
        t.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right);

        t.replace(idContainer, f, tag);
        // invisibleTag names the back stack entry, which is the kind of name popBackStack("Home",
        // 0) searches for. tag names the fragment itself.
        t.addToBackStack(invisibleTag);

        t.commit();
    }
}
