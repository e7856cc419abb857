package com.cyvitia.core.activity.main.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBInfoPage;
import com.cyvitia.core.datatype.jsonmodel.InfoPage;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lists info pages from the local DB and the server. Tapping a page opens it, fetching its HTML
 * first when none is stored.
 */
public final class FragmentInfoList extends FragmentPaginatedSwipeListBase {

	static Comparator<InfoPage> pageComparator = new Comparator<InfoPage>() {
		@Override
		public final int compare( InfoPage lhs, InfoPage rhs ) {
			// Ascending weight, with equal weights comparing as 0. Arrays.sort on objects is
			// stable, so ties keep their server order.
			return lhs.weight > rhs.weight ? 1 : lhs.weight < rhs.weight ? -1 : 0;
		}
	};

	/**
	 * Creates the arguments for this fragment.
	 * @return arguments naming the DB and remote loaders
	 */
	public static Bundle createInfoArguments() {
		return createArguments(
				FragmentInfoList$DBLoaderInfo.class,
				null,
				FragmentInfoList$RemoteLoaderInfo.class,
				null
		);
	}

	ActivityTask fetchTask;

	public FragmentInfoList()
	{
		super();
	}

	@Override
	protected final int getLoadMoreItemId() {
		return 19;
	}

	@Override
	public final void onListItemClick( ListView lv, View v, int position, long id )
	{
		final ContainerListener c = AppUtils.findInstance( ContainerListener.class,
				new Object[] { getParentFragment(), getActivity() });

		if (c != null) {
			final ListItem item = (ListItem)((InfoListAdapter)getListAdapter()).getItem( position );

			// Only type 21 rows, built by toListItems around a DBInfoPage, react to a click.
			if (item.type == 21) {

				final DBInfoPage page = (DBInfoPage)item.data;

				// the article text is fetched on demand
				if (TextUtils.isEmpty( page.html )) {
					if (NetUtils.isOnline( getActivity() )) {

						ProgressDialogs.setProgressVisible( getChildFragmentManager(), "progress_fragment", true, null );
						final InfoPageLoader l = new InfoPageLoader( this );
						l.execute( page );
						// Kept so onStop can detach the running fetch from this fragment.
						fetchTask = l;
					} else {
						ProgressDialogs.showAlert(this, "dialogue_fragment", StringResources.warning,
							StringResources.error_no_net_to_read_article, FragmentInfoList$DIALOGUE_ID.NoNet);
					}
				} else {
					c.showInfoPage( page );
				}
			}
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		final InfoListAdapter adapter = new InfoListAdapter( this, getActivity(),
			EventListAdapter.viewTypes
		);
		// The empty row uses type 17 with the no-info text.
		adapter.setEmptyItem( 17, StringResources.list_empty_no_info );
		setListAdapter( adapter );
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onStop()
	{
		// A fetch still running after stop loses its owner reference and the progress dialog is
		// hidden, so it no longer holds this fragment.
		ProgressDialogs.setProgressVisible( getChildFragmentManager(), "progress_fragment", false, null );
		if (fetchTask != null) {
			fetchTask.activityRef.clear();
			fetchTask = null;
		}
		super.onStop();
	}

	final static List<ListItem> toListItems( List<DBInfoPage> infoPages )
	{
		final List<ListItem> list = new ArrayList<ListItem>( infoPages.size() );
		for (DBInfoPage page : infoPages) {
			list.add( new ListItem( 21, page) );
		}
		return list;
	}

}
