/*
 * List of info pages that the base class fills from two loaders named in the arguments. The
 * database loader reads stored pages in stream order. The remote loader fetches a page of items
 * from the server, stores them in one transaction and returns only pages that had no stream entry
 * before. Every page becomes a list item of type 21. Tapping a page row shows it through a
 * ContainerListener when its html is stored; otherwise the html is fetched by an InfoPageLoader
 * behind a progress dialog, or a warning appears when offline. onStop hides that dialog and clears
 * the pending fetch.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBInfoPage;
import com.cyvitia.core.datatype.dbmodel.DBInfoPageStream;
import com.cyvitia.core.datatype.jsonmodel.InfoPage;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase.REQUEST_DIRECTION;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;
import com.cyvitia.core.util.NetUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpStatus;

public final class FragmentInfoList extends FragmentPaginatedSwipeListBase {

	/**
	 * Orders pages by ascending weight; equal weights compare as 0, and since Arrays.sort on
	 * objects is stable, such pages keep their order from the reply.
	 */
	static Comparator<InfoPage> pageComparator = new Comparator<InfoPage>() {
		@Override
		public final int compare( InfoPage lhs, InfoPage rhs ) {
			return lhs.weight > rhs.weight ? 1 : lhs.weight < rhs.weight ? -1 : 0;
		}
	};

	/**
	 * Creates the arguments for this fragment.
	 * @return arguments naming the DB and remote loaders
	 */
	public static Bundle createInfoArguments() {
		// Both loaders get null extra arguments; the remote loader adds its own page size in its
		// constructor.
		return createArguments(
				DBLoaderInfo.class,
				null,
				RemoteLoaderInfo.class,
				null
		);
	}

	/**
	 * The fetch started by the last tap on a page without html, kept so onStop can clear its
	 * activity reference.
	 */
	ActivityTask fetchTask;

	/**
	 * Identifies the "no net" dialog shown when an article must be fetched offline.
	 */
	enum DIALOGUE_ID {
		NoNet
	}

	public FragmentInfoList()
	{
		super();
	}

	@Override
	protected final int getLoadMoreItemId() {
		// Type 19 marks the load-more row of this list.
		return 19;
	}

	@Override
	public final void onListItemClick( ListView lv, View v, int position, long id )
	{
		// The listener is searched for among the parent fragment and the activity; if neither
		// provides one, the tap does nothing.
		final ContainerListener c = AppUtils.findInstance( ContainerListener.class,
				new Object[] { getParentFragment(), getActivity() });

		if (c != null) {
			final ListItem item = (ListItem)((InfoListAdapter)getListAdapter()).getItem( position );

			// Only page rows (type 21) react to taps; the empty row (type 17) and the load-more
			// row (type 19) are ignored.
			if (item.type == 21) {

				final DBInfoPage page = (DBInfoPage)item.data;

				// the article text is fetched on demand
				if (TextUtils.isEmpty( page.html )) {
					// Without a connection the html can't be fetched, so a warning dialog tagged
					// with DIALOGUE_ID.NoNet is shown instead of the progress dialog.
					if (NetUtils.isOnline( getActivity() )) {

						ProgressDialogs.setProgressVisible( getChildFragmentManager(), "progress_fragment", true, null );
						final InfoPageLoader l = new InfoPageLoader( this );
						l.execute( new DBInfoPage[] { page } );
						// Stored so onStop can detach the task if the fragment stops before the
						// fetch ends.
						fetchTask = l;
					} else {
						ProgressDialogs.showAlert(this, "dialogue_fragment", StringResources.warning,
							StringResources.error_no_net_to_read_article, DIALOGUE_ID.NoNet);
					}
				} else {
					c.showInfoDetails( page );
				}
			}
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		// The adapter is set before super.onActivityCreated runs, so it is already in place for
		// the base class.
		final InfoListAdapter adapter = new InfoListAdapter( this, getActivity(),
			EventListAdapter.viewTypes
		);
		// Type 17 is the empty-list row, shown with the no-info message.
		adapter.setEmptyItem( 17, StringResources.list_empty_no_info );
		setListAdapter( adapter );
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onStop()
	{
		// The progress dialog is hidden on every stop, whether or not a fetch was running, so it
		// is not left on screen.
		ProgressDialogs.setProgressVisible( getChildFragmentManager(), "progress_fragment", false, null );
		if (fetchTask != null) {
			fetchTask.activityRef.clear();
			fetchTask = null;
		}
		super.onStop();
	}

	/**
	 * Wraps each stored page in a type-21 row and keeps the given order; an empty list gives an
	 * empty list.
	 */
	final static List<ListItem> toListItems( List<DBInfoPage> infoPages )
	{
		final List<ListItem> list = new ArrayList<ListItem>( infoPages.size() );
		for (DBInfoPage page : infoPages) {
			list.add( new ListItem( 21, page) );
		}
		return list;
	}

	static class DBLoaderInfo extends ApiLoader {

		public DBLoaderInfo( Context context, Bundle args )
		{
			super( context, args );
		}

		@Override
		protected final Object load()
		{
			// The inner join returns only pages that have a stream entry, ordered by the weight
			// stored in that entry when they were fetched.
			List<DBInfoPage> infoPages = new Select().from( DBInfoPage.class ).innerJoin( DBInfoPageStream.class )
				.on( "InfoPage._id=InfoPageStream.infoPage" ).orderBy( "InfoPageStream.weight" )
				.execute();

			if (infoPages.size() > 0) {
				List<ListItem> items = FragmentInfoList.toListItems( infoPages );
				// The page list is no longer needed once its pages are wrapped; the items hold the
				// pages themselves.
				infoPages.clear();
				return items;
			} else {
				return Collections.EMPTY_LIST;
			}
		}

	}

	static class RemoteLoaderInfo extends ApiLoader {

		@Override
		protected final Object load() {
			return fetchRemoteItems();
		}

		public RemoteLoaderInfo( Context context, Bundle args ) {
			super( context, args );
			// Page size 25 is set here, so every request from this loader asks for 25 items.
			this.args.putInt( "arg_request_page_size", 25 );
		}

		private Collection<ListItem> fetchRemoteItems()
		{
			final REQUEST_DIRECTION requestDirection =
			    (REQUEST_DIRECTION)args.getSerializable(
					"arg_request_direction");

			final int pageSize = args.getInt( "arg_request_page_size" );

			int page = 0;
			final boolean resetDataSet;
			// RequestAll and RequestFromTop start again at page 0 and reset the stored stream;
			// every other direction continues after the stored entries.
			switch (requestDirection) {
			case RequestAll:
			case RequestFromTop:
				resetDataSet = true;
				page = 0;
				break;
			default:
				resetDataSet = false;
				// continue after the pages already stored
				final int count = new Select().from(
					DBInfoPageStream.class ).count();

				if (count == 0) {
					page = 0;
				} else {
					// Pages are zero-based. With 50 stored entries and a size of 25, 50 / 25 = 2
					// asks for the third page. With 30 stored, 30 / 25 = 1 asks for the
					// part-filled page again, and its already listed pages produce no new rows.
					page = count / pageSize;
				}
				break;
			}

			final Environment environment = Application.getEnvironment();
			final  String token = AppPreferences.getString( PrefKeys.ACCESS_TOKEN );
			// A missing environment or access token stops the load with IllegalArgumentException
			// before any request is made.
			if (environment == null || TextUtils.isEmpty( token ) || page < 0) { // sanity
				throw new IllegalArgumentException("Environment, token or page parameters are invalid");
			}

			final Uri uri = environment.buildUrl( "info-pages?token={token}&page={page}&limit={limit}" );
			// token, page and pageSize are passed as URI variables and fill the template
			// placeholders in that order.
			final JsonObject reply = environment.restTemplate.getForObject( uri.toString(),
					JsonObject.class, token, page, pageSize);

			// A reply without an infoPages field is reported as an invalid server reply with
			// status 500.
			if (!reply.has( "infoPages" )) { // Server error
				throw NetUtils.createServerException( HttpStatus.INTERNAL_SERVER_ERROR,
						NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY );
			}

			final InfoPage[] items = environment.gson.fromJson(
					reply.getAsJsonArray( "infoPages" ), InfoPage[].class );

			if (items.length > 0) {

				// Sorting by weight makes the returned new rows follow weight order.
				Arrays.sort( items, FragmentInfoList.pageComparator );

				final List<ListItem> newItems = new LinkedList<ListItem>();
				try {
					// The reset and all page and stream saves run in one transaction.
					// endTransaction in finally ends it either way, so if a step throws before
					// setTransactionSuccessful, none of the changes are kept.
					ActiveAndroid.beginTransaction();
					if (resetDataSet) {
						// A reset removes every stream entry and blanks each page's html, so each
						// page's html is fetched again on its next tap; the page records
						// themselves stay.
						new Delete().from( DBInfoPageStream.class ).execute();
						new Update( DBInfoPage.class ).set(
							"html=?", "" ).execute();
					}

					final Uri media = environment.config.getUrls().getMedia();
					DBInfoPage dbPage;
					DBInfoPageStream dbStream;
					for (InfoPage item : items) {
						// Pages are matched by their server id, so a page seen before is updated
						// in place, not duplicated.
						dbPage = DBInfoPage.loadByCyvitiaId( item.infoPageId );

						if (dbPage == null) {
							dbPage = new DBInfoPage();
							dbPage.cyvitiaInfoPageId = item.infoPageId;
							dbStream = null;
						} else {
							// On a reset every stream entry was just deleted, so the lookup is
							// skipped; otherwise an existing entry means the page is already
							// listed.
							dbStream = resetDataSet ? null : (DBInfoPageStream)
								new Select().from( DBInfoPageStream.class ).where(
									"infoPage=?", dbPage.getId())
								.executeSingle();
						}

						DataTypeUtils.populateFromJsonInfoPage( dbPage, item, media );
						dbPage.Save();

						// Only pages without a stream entry get one, with the weight from the
						// server, and only these are returned as new rows; listed pages are
						// updated but not returned.
						if (dbStream == null) {
							dbStream = new DBInfoPageStream();
							dbStream.infoPage = dbPage;
							dbStream.weight = item.weight;
							dbStream.Save();

							newItems.add( new ListItem( 21, dbPage ) );
						} // else it was already loaded from DB
					}
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
				}

				return newItems;
			} else {
				return Collections.EMPTY_LIST;
			}
		}

	}
}
