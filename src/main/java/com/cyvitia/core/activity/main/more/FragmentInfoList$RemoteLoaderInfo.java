package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.JsonObject;
import com.cyvitia.core.PrefKeys;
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
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Fetches one page of info pages, stores them with stream rows and returns only pages that got a
 * new stream row.
 */
class FragmentInfoList$RemoteLoaderInfo extends ApiLoader {

	@Override
	protected final Object load() {
		return fetchRemoteItems();
	}

	public FragmentInfoList$RemoteLoaderInfo( Context context, Bundle args ) {
		super( context, args );
		// The page size is forced to 25 on every construction, replacing any value already in
		// args.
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
		// A missing direction makes this switch throw a NullPointerException.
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
				// Page index is 0-based. With 60 stored rows and size 25 this gives page 2, rows
				// 50 to 74, so the partial last page is fetched again. Rows already stored are
				// skipped below.
				page = count / pageSize;
			}
			break;
		}

		final Environment environment = Application.getEnvironment();
		final  String token = AppPreferences.getString( PrefKeys.ACCESS_TOKEN );
		if (environment == null || TextUtils.isEmpty( token ) || page < 0) { // sanity
			throw new IllegalArgumentException("Environment, token or page parameters are invalid");
		}

		final Uri uri = environment.buildUrl( "info-pages?token={token}&page={page}&limit={limit}" );
		final JsonObject reply = environment.restTemplate.getForObject( uri.toString(),
				JsonObject.class, token, page, pageSize);

		// A reply without "infoPages" is treated as an invalid server reply.
		if (!reply.has( "infoPages" )) { // Server error
			throw NetUtils.createServerException( HttpStatus.INTERNAL_SERVER_ERROR,
					NetUtils.SERVER_ERROR.INVALID_SERVER_REPLY );
		}

		final InfoPage[] items = environment.gson.fromJson(
				reply.getAsJsonArray( "infoPages" ), InfoPage[].class );

		if (items.length > 0) {

			Arrays.sort( items, FragmentInfoList.pageComparator );

			final List<ListItem> newItems = new LinkedList<ListItem>();
			try {
				ActiveAndroid.beginTransaction();
				// A refresh from the top removes all stream rows and blanks every stored article
				// HTML. FragmentInfoList then fetches an article again on the next tap.
				if (resetDataSet) {
					new Delete().from( DBInfoPageStream.class ).execute();
					new Update( DBInfoPage.class ).set(
						"html=?", "" ).execute();
				}

				final Uri media = environment.config.getUrls().getMedia();
				DBInfoPage dbPage;
				DBInfoPageStream dbStream;
				for (InfoPage item : items) {
					dbPage = DBInfoPage.loadByCyvitiaId( item.infoPageId );

					if (dbPage == null) {
						dbPage = new DBInfoPage();
						dbPage.cyvitiaInfoPageId = item.infoPageId;
						dbStream = null;
					} else {
						// After a reset the stream rows were just deleted, so the lookup is
						// skipped.
						dbStream = resetDataSet ? null : (DBInfoPageStream)
							new Select().from( DBInfoPageStream.class ).where(
								"infoPage=?", dbPage.getId())
							.executeSingle();
					}

					DataTypeUtils.populateFromJsonInfoPage( dbPage, item, media );
					dbPage.Save();

					// Only pages without a stream row go into the result, since pages that had one
					// are already shown from the DB.
					if (dbStream == null) {
						dbStream = new DBInfoPageStream();
						dbStream.infoPage = dbPage;
						dbStream.weight = item.weight;
						dbStream.Save();

						newItems.add( new ListItem( 21, dbPage ) );
					} // else it was already loaded from DB
				}
				// Any exception before this rolls back the whole batch, including the reset
				// deletes, in endTransaction.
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
