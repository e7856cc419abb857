package com.cyvitia.core.view;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A list that reloads from the top when the user pulls it down (its SwipeRefreshLayout calls
 * onRefresh).
 */
public interface PaginatedRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
}
