/*
 * Refreshes one already-stored news item from the server and then opens it. doWork always
 * refetches, even when HTML is cached, overwrites the given DBNews from the reply, saves it and
 * returns that same object. onResult runs against the FragmentNewsList it was built with, clears
 * its loadTask, hides its progress dialog and then either passes the item to a
 * NewsSelectionListener or reports the error.
 */
package com.cyvitia.core.activity.main.more;

import android.text.TextUtils;
import android.widget.Toast;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.activity.main.news.NewsApi;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.DataTypeUtils;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.jsonmodel.News;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import org.springframework.http.HttpStatus;

final class NewsRefreshLoader extends ActivityTask 
{
	protected NewsRefreshLoader(FragmentNewsList fragment) {
		super(fragment);
	}

	@Override
	protected Object doWork(final Object[] args) 
	{
		final DBNews newsRef = ((DBNews[])args)[0];
		
		final Environment environment = Application.getEnvironment();
		final String accessToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);

		// Without a token the fetch fails as an unauthorized server error, before any network
		// call.
		if (TextUtils.isEmpty(accessToken))
   	{
   		throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, SERVER_ERROR.INVALID_ACCESS_TOKEN);
   	}
		
		final News newsDetail = NewsApi.fetchNews(environment, accessToken, newsRef.cyvitiaNewsId);
		
		DataTypeUtils.populateFromJsonNews(environment.config.getUrls().getMedia(), newsRef, newsDetail);
		newsRef.Save();

		return newsRef;
	}

	@Override
	protected void onResult(Object result) 
	{
		final DBNews news = (DBNews) result;
		final FragmentNewsList fragment = (FragmentNewsList) activityRef.get();
		if (null != fragment)
		{
			final Exception exception = getError();
			// loadTask is cleared whenever the fragment still exists, even if detached; the UI
			// steps below run only while it is added.
			fragment.loadTask = null;
			
			if (fragment.isAdded())
			{
				ProgressDialogs.setProgressVisible(fragment.getChildFragmentManager(), "progress_fragment", false, null);
				if (null == exception)
				{
					final NewsSelectionListener newsSelectionListener = AppUtils.findInstance(NewsSelectionListener.class, new Object[]{fragment.getParentFragment(), fragment.getActivity()});
					if (null != newsSelectionListener)
					{
						newsSelectionListener.onNewsSelected(news);
					}
				}
				else
				{
					// The connect toast appears only when AppUtils.handleServerError returns true.
					if (AppUtils.handleServerError(exception, fragment.getActivity()))
					{
						Toast.makeText(fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
