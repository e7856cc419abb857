/*
 * Loads one news item by its server id for a FragmentMoreContainerBase, preferring the local
 * cache. doWork returns the cached DBNews when it already has HTML; otherwise it fetches the full
 * item with the stored access token, creates the row if needed, then fills and saves it. onResult
 * passes the item and any error to the container's onNewsLoaded.
 */
package com.cyvitia.core.activity.main.more;

import android.text.TextUtils;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.activity.main.news.NewsApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.jsonmodel.News;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import org.springframework.http.HttpStatus;

final class NewsByIdLoader extends ActivityTask
{
	protected NewsByIdLoader(FragmentMoreContainerBase activity) {
		super(activity);
	}

	@Override
	protected Object doWork(final Object[] args) 
	{
		final String id = ((String[])args)[0];
		
		//Sanity check
		if (null == id)
		{
			throw new IllegalArgumentException("Specified news id is null!!");
		}
		
		//Try and load this news from cache
		DBNews news = DBNews.loadByCyvitiaId(id);
		// A cached row without HTML counts as incomplete and is refetched, reusing that row.
		if (null == news || TextUtils.isEmpty(news.html))
		{
			//grab environment
			Environment environment = Application.getEnvironment();
	   	
	      //Grab access token
	   	String accessToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
	   	
	   	//check access token
	   	if (TextUtils.isEmpty(accessToken))
	   	{
	   		// The token is checked only on the network path, so cached items load without one.
	   		throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, SERVER_ERROR.INVALID_ACCESS_TOKEN);
	   	}
	   	
	   	//Fetch the news with details
	      News newsDetail = NewsApi.fetchNews(environment, accessToken, id);

	   	//if this news isn't in the cache, create and save it here.
		   if (null == news)
			{
				news = new DBNews();
				news.cyvitiaNewsId = id;
			}
			
			DataTypeUtils.populateFromJsonNews(environment.config.getUrls().getMedia(), news, newsDetail);
			news.Save();
		}
		return news;
	}

	@Override
	protected void onResult(Object result) 
	{
		final DBNews news = (DBNews)result;
		final FragmentMoreContainerBase containerBase = (FragmentMoreContainerBase)activityRef.get();
		if (null != containerBase)
		{
			// The error is passed along with the result, leaving the container to decide what to
			// show.
			containerBase.onNewsLoaded(news, getError());
		}
	}
}
