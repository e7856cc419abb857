package com.cyvitia.core.fragment;

import android.support.v4.app.Fragment;

/**
 * Hears the scroll position of a BaseListFragment's list (see addPositionListener).
 */
public interface FragmentPositionListener {

    void onPositionChanged(Fragment source, int firstVisible, int visibleCount);
}
