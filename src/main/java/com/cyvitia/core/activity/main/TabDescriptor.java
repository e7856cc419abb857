package com.cyvitia.core.activity.main;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * What a main screen tab shows: the fragment class it opens in the activity, and the tab's name,
 * which is also the tag of that fragment.
 */
public final class TabDescriptor {

    final AppCompatActivity activity;

    final Class<? extends Fragment> fragmentClass;

    final String name;

    public TabDescriptor(AppCompatActivity activity, Class<? extends Fragment> fragmentClass, String name) {
        this.activity = activity;
        this.fragmentClass = fragmentClass;
        this.name = name;
    }
}
