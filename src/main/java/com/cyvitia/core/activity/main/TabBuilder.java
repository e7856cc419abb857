package com.cyvitia.core.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

/**
 * The listener of one main screen tab: selecting the tab shows its fragment in the activity's
 * content, unselecting it detaches the fragment (which keeps its state until the tab comes back).
 * Each call is then passed on to the screen's own tab listener.
 */
public final class TabBuilder implements ActionBar.TabListener {

    private TabDescriptor descriptor;

    private ActionBar.TabListener listener;

    private Fragment fragment;

    public void setDescriptor(TabDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setListener(ActionBar.TabListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment == null) {
            // After a recreation the fragment manager already holds the tab's fragment.
            fragment = descriptor.activity.getSupportFragmentManager().findFragmentByTag(descriptor.name);
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(descriptor.activity, descriptor.fragmentClass.getName());
            ft.add(android.R.id.content, fragment, descriptor.name);
        }
        else {
            ft.attach(fragment);
        }
        listener.onTabSelected(tab, ft);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            ft.detach(fragment);
        }
        listener.onTabUnselected(tab, ft);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        listener.onTabReselected(tab, ft);
    }
}
