package com.cyvitia.core.activity.main.more;

import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.HeaderRenderer;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.LeagueEntryHolder;

import java.util.TreeMap;

/**
 * Renderers keyed by DATA_TYPE ordinal. The keys must match the item types the loaders create and
 * the adapter's empty item.
 */
final class FragmentLeagueTable$1 extends TreeMap<Integer, ItemRenderer> {

	{
		put( FragmentLeagueTable$DATA_TYPE.Header.ordinal(), HeaderRenderer.RENDERER );
		put( FragmentLeagueTable$DATA_TYPE.EmptyList.ordinal(), EmptyListViewFactory.RENDERER);
		put( FragmentLeagueTable$DATA_TYPE.LeagueEntry.ordinal(), LeagueEntryHolder.RENDERER );
	}

}
