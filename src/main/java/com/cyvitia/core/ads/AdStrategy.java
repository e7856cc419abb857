/*
 * Base for ad strategies that wrap a list adapter with ads. Subclasses attach and load ads, and
 * reset drops the stored unwrapped adapter.
 */
package com.cyvitia.core.ads;

import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

public abstract class AdStrategy {
    public ListAdapter adapter;

    AdStrategy() {
    }

    public abstract ListAdapter attachAdapter(ListFragment fragment, ListAdapter list);

    public abstract void loadAds(String adUnitId);

    public void reset() {
        adapter = null;
    }
}
