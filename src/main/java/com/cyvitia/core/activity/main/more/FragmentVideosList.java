/*
 * Shows a paginated, swipe-refreshable list of videos backed by a local cache. The base list is
 * given two loader classes: DBLoaderVideos reads cached videos joined to their stream rows, and
 * RemoteLoaderVideos fetches a page from the server, rewrites the cache inside one transaction and
 * returns only the rows it added. Stream rows record which videos belong to the list, so their
 * count also decides the next page to request. Taps on video rows go to a VideoSelectListener
 * found on the parent fragment or the activity.
 */
package com.cyvitia.core.activity.main.more;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.api.VideoService;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBVideo;
import com.cyvitia.core.datatype.dbmodel.DBVideoStream;
import com.cyvitia.core.datatype.jsonmodel.Video;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class FragmentVideosList extends FragmentPaginatedSwipeListBase
{
	public static Bundle createArguments()
	{
		// Both loader argument bundles are null; the remote loader adds its own page size in its
		// constructor.
		return FragmentPaginatedSwipeListBase.createArguments(
			DBLoaderVideos.class, 
			null, 
			RemoteLoaderVideos.class, 
			null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		VideosListAdapter adapter = new VideosListAdapter(this, getActivity(), EventListAdapter.viewTypes);
		//empty list item
		adapter.setEmptyItem(17, Integer.valueOf(StringResources.empty_video_list));
		setListAdapter(adapter);
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) 
	{
		// Looks for the listener among the parent fragment and the activity; if neither implements
		// it, the tap is dropped.
		final VideoSelectListener listener = AppUtils.findInstance(VideoSelectListener.class, new Object[]{getParentFragment(), getActivity()});
		if (null != listener)
		{
			final ListItem listItem = (ListItem)((VideosListAdapter)getListAdapter()).getItem(position);
			
			switch(listItem.type)
			{
				// Only video rows react; header, empty and load-more rows fall through the switch.
				case 34: //video item
					listener.onVideoSelected((DBVideo)listItem.data);
					break;
			}
		}
	}

	@Override
	protected int getLoadMoreItemId() 
	{
		return 19;
	}
	
	static Collection<ListItem> loadCachedVideos()
	{
		Collection<ListItem> videos = Collections.<ListItem>emptyList();

		// The inner join keeps only videos that have a stream row, so a DBVideo with no matching
		// stream row is left out.
		final List<DBVideo> streams = 
			new Select()
				.from(DBVideo.class)
				.innerJoin(DBVideoStream.class)
				.on("VideoStream.video = Video._id")
				.execute();
		
		final int count = streams.size();
		// With no cached rows the immutable empty list is returned without a category header.
		if (count > 0)
		{
			videos = new ArrayList<ListItem>(count);
         //category header
         videos.add(new ListItem(18, Integer.valueOf(StringResources.videos)));
			for(final DBVideo video: streams)
			{
				final ListItem listItem = new ListItem(34, video);
				videos.add(listItem);
			}
		}
		return videos;
	}
	
	static class DBLoaderVideos extends ApiLoader
	{
		public DBLoaderVideos(Context context, Bundle args) 
		{
			super(context, args);
		}

		@Override
		protected Object load()
		{
			return loadCachedVideos();
		}
	}

	static class RemoteLoaderVideos extends ApiLoader
	{
		private List<ListItem> loadVideos()
		{
			List<ListItem> videos = Collections.<ListItem>emptyList();
			
   		REQUEST_DIRECTION requestDirection = (REQUEST_DIRECTION) args.getSerializable("arg_request_direction");
   		int pageSize = args.getInt("arg_request_page_size");
   		boolean loadingFromTop = false;
   		
   		int page = 0;
   		// A top or full request restarts at page 0 and later clears the cache; any other direction
   		// continues after the rows already stored, e.g. 25 stream rows with a page size of 10 give
   		// page 2.
   		switch(requestDirection)
   		{
   			case RequestAll:
   			case RequestFromTop:
   				loadingFromTop = true;
   				page = 0;
   				break;
   				
   			default:
   				final int pageSizeInDB = new Select().from(DBVideoStream.class).count();
   				page = pageSizeInDB/pageSize;
   				break;
   		}

   		final Environment environment = Application.getEnvironment();
   		String accessToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
   		final List<Video> videosToLoad = 
   			VideoService.fetchVideos(
   				environment, 
   				accessToken, 
   				page, 
   				pageSize);
		   
			// An empty reply skips the transaction, leaving the cache untouched and returning the
			// empty list.
			if (videosToLoad.size() > 0)
		   {
				// Success is marked only after the whole loop, and endTransaction runs in finally,
				// so a failure partway through a page commits none of the deletes or inserts.
				ActiveAndroid.beginTransaction();
			   try
			   {
			   	if (loadingFromTop)
			   	{
			   		// Clearing the stream rows first means every fetched video gets a fresh stream
			   		// row and appears in the returned list.
			   		new Delete().from(DBVideoStream.class).execute();
			   	}
			   	
			   	Uri mediaBaseUri = environment.config.getUrls().getMedia();
			   	
			   	int insertCount = 0;
					LinkedList<ListItem> list = new LinkedList<ListItem>();
					if (loadingFromTop)
					{
				      list.add(new ListItem(18, Integer.valueOf(StringResources.videos)));
					}
			   	// Each reply video is matched to a cached DBVideo by its server id, refreshed from
			   	// the JSON and saved; void_idList records whether a stream row was created for it.
			   	for(int i = 0, count = videosToLoad.size(); i < count; ++i)
			   	{
						boolean void_idList = false;
						
			   		final Video jsonVideo = videosToLoad.get(i);
			   		
			   		DBVideo dbVideo = DBVideo.loadByCyvitiaId(jsonVideo.videoId);
			   		if (null == dbVideo)
			   		{
			   			dbVideo = new DBVideo();
			   			dbVideo.cyvitiaVideoId = jsonVideo.videoId;
			   			
			   			DataTypeUtils.populateFromJsonVideo(mediaBaseUri, dbVideo, jsonVideo);
			   			dbVideo.Save();
			   			
			   			final DBVideoStream videoStream = new DBVideoStream();
			   			videoStream.video = dbVideo;
			   			videoStream.Save();
			   			
			   			void_idList = true;
			   		}
			   		else
			   		{
			   			DataTypeUtils.populateFromJsonVideo(mediaBaseUri, dbVideo, jsonVideo);
			   			dbVideo.Save();
			   			
			   			DBVideoStream stream = null;
			   			// On a top load the stream table was just cleared, so the lookup is
			   			// skipped and stream stays null.
			   			if (!loadingFromTop)
			   			{
			   				stream = 
			   					new Select()
			   						.from(DBVideoStream.class)
			   						.where("video = ?", dbVideo.getId())
			   						.executeSingle();
			   			}
			   			// On a later page, a video that already has a stream row gets no second
			   			// row and is not added to the list again.
			   			void_idList = (null == stream);
			   			if (void_idList)
			   			{
			   				final DBVideoStream videoStream = new DBVideoStream();
			   				videoStream.video = dbVideo;
			   				videoStream.Save();
			   			}
			   		}
			   		
			   		if (void_idList)
			   		{
			   			list.add(new ListItem(34, dbVideo));
			   		}
			   		
			   		//throttle the inserts
			   		insertCount = AppUtils.throttleTransaction(insertCount);
			   	}
			   	
			   	ActiveAndroid.setTransactionSuccessful();
			   	
			   	videos = list;
			   }
			   finally
			   {
			   	ActiveAndroid.endTransaction();
			   }
		   }
			return videos;
		}
		
		/**
		 * Every remote load pages by 10 items, written into the loader's args before any load
		 * runs.
		 */
		public RemoteLoaderVideos(Context context, Bundle args) 
		{
			super(context, args);
			
			//Set the page size
         this.args.putInt("arg_request_page_size", 10);
		}

		@Override
		protected Object load() 
		{
			return loadVideos();
		}
	}
}
