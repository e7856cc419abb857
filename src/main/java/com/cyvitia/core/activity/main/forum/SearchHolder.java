/*
 * Looks up and keeps the search bar views of the topics list: the search container, then its
 * search view, filter button and filters container.
 */
package com.cyvitia.core.activity.main.forum;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvitia.core.ViewIds;

final class SearchHolder
{
	final FragmentForumTopicsList fragment;
	final ViewGroup container;
	final SearchView searchView;
	final Button filterButton;
	final ViewGroup filtersContainer;

	SearchHolder ( FragmentForumTopicsList fragment, View view )
	{
		this.fragment = fragment;
		// The other three views are looked up inside this container, not the whole view, so they
		// must be its descendants.
		this.container = ( ViewGroup )view.findViewById( ViewIds.container_search );
		this.searchView = ( SearchView )container.findViewById( ViewIds.search );
		this.filterButton = ( Button )container.findViewById( ViewIds.button_filter );
		this.filtersContainer = ( ViewGroup )container.findViewById( ViewIds.container_filters );
	}
}
