/*
 * Keeps an ordered list of page descriptions (fragment class, arguments, tab title) and builds
 * each page's fragment by reflection only when FragmentStatePagerAdapter asks for it through
 * getItem. A SparseArray mirrors the fragments that are currently attached: instantiateItem and
 * restoreState add them, destroyItem removes them, and findFragment reads them. addTab may be
 * called after the pager is set up, because it notifies the pager of the new count.
 */
package com.cyvitia.core.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager pages (or tabs) made of fragments, one per added class, in the order added. The pages are
 * created from their class and arguments when the pager first needs them.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * One tab's recipe; the adapter keeps it so the fragment can be rebuilt whenever the pager
     * recreates that position.
     */
    private static final class Page {
        final Class<?> fragmentClass;
        final Bundle arguments;
        final CharSequence title;

        Page(Class<?> fragmentClass, Bundle arguments, CharSequence title) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
            this.title = title;
        }
    }

    /**
     * Kept in a field because restoreState needs it to look up the restored fragments.
     */
    private final FragmentManager fragmentManager;
    private final List<Page> pages = new ArrayList<Page>();
    /**
     * Keyed by page position; holds only fragments the pager has attached or restored, so a
     * missing entry means the page has no fragment at the moment.
     */
    private final SparseArray<Fragment> shownFragments = new SparseArray<Fragment>();

    public IntroPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Adds a page of the fragment class with its arguments; the title names its tab.
     */
    public void addTab(Class<?> fragmentClass, Bundle arguments, CharSequence title) {
        pages.add(new Page(fragmentClass, arguments, title));
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Page page = pages.get(position);
        try {
            // The class needs an accessible no-argument constructor; without one, the reflection
            // exceptions below become an IllegalStateException.
            Fragment fragment = (Fragment) page.fragmentClass.newInstance();
            if (page.arguments != null) {
                // Each new fragment gets a fresh Bundle with the page's values, so the page keeps
                // its own Bundle for later rebuilds.
                fragment.setArguments(new Bundle(page.arguments));
            }
            return fragment;
        } catch (InstantiationException e) {
            throw new IllegalStateException("Cannot create page " + page.fragmentClass, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot create page " + page.fragmentClass, e);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already in the manager for this position, or else
        // the one from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        shownFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        shownFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The restored pages become findable at once.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The class loader lets the saved fragment states be read with the app's own classes.
            bundle.setClassLoader(loader);
            for (String key : bundle.keySet()) {
                // Saved page fragments sit under keys of "f" and the position, so "f2" gives
                // position 2; any other "f" key fails to parse and is skipped.
                if (key.startsWith("f")) {
                    try {
                        int position = Integer.parseInt(key.substring(1));
                        Fragment fragment = fragmentManager.getFragment(bundle, key);
                        if (fragment != null) {
                            shownFragments.put(position, fragment);
                        }
                    } catch (NumberFormatException notAPage) {
                        // other saved values
                    }
                }
            }
        }
    }

    /**
     * The page's fragment while it exists, else null.
     */
    public Fragment findFragment(int position) {
        return shownFragments.get(position);
    }
}
