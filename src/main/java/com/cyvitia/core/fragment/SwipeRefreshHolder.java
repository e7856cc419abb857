package com.cyvitia.core.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.cyvitia.core.R;

/**
 * The views of a BaseListFragment content view: the pull-to-refresh layout (null when the layout
 * has none) and the list.
 */
public final class SwipeRefreshHolder {
    public final SwipeRefreshLayout swipeLayout;
    public final ListView listView;

    public SwipeRefreshHolder(View root) {
        swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.list_swipe_container);
        listView = (ListView) root.findViewById(android.R.id.list);
    }
}
