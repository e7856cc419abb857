/*
 * Fetches the full HTML of one info page in the background and then opens it. doWork needs a
 * stored DBInfoPage as its first argument, downloads the page with the saved access token, writes
 * the html column of that row and returns the same object with html filled in. onResult runs
 * against the FragmentInfoList it was built with, clears its fetchTask, hides its progress dialog
 * and either hands the page to a ContainerListener or reports the error.
 */
package com.cyvitia.core.activity.main.more;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.activeandroid.query.Update;
import com.google.gson.JsonObject;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ActivityTask;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBInfoPage;
import com.cyvitia.core.datatype.jsonmodel.InfoPage;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.NetUtils.SERVER_ERROR;

import org.springframework.http.HttpStatus;

final class InfoPageLoader extends ActivityTask
{
	protected InfoPageLoader(FragmentInfoList fragment) {
		super(fragment);
	}

	@Override
	protected Object doWork(final Object[] args) 
	{
		final DBInfoPage infoPage = ((DBInfoPage[]) args)[0];
		
		Environment environment = Application.getEnvironment();
		String accessToken = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
		
		// A missing token fails early as an unauthorized server error, before any network call.
		if (TextUtils.isEmpty(accessToken))
		{
			throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, SERVER_ERROR.INVALID_ACCESS_TOKEN);
		}
		
		
		//load the details page from server
		final String cyvitiaId = infoPage.cyvitiaInfoPageId;
		if (null == environment || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(cyvitiaId))
		{
			throw new IllegalArgumentException("Environment, token or id are invalid");
		}
		
		//build url
		final Uri uri = environment.buildUrl("info-pages/{infopageid}?token={TOKEN}");
		
		//fetch info page from server
		JsonObject infoPageReply = environment.restTemplate.getForObject(uri.toString(), JsonObject.class, cyvitiaId, accessToken);
		if (!infoPageReply.has("infoPage"))
		{
			throw NetUtils.createServerException(HttpStatus.INTERNAL_SERVER_ERROR, SERVER_ERROR.INVALID_SERVER_REPLY);
		}

		// Only the html field of the parsed InfoPage is used afterwards.
		final JsonObject map = infoPageReply.getAsJsonObject("infoPage");
		final InfoPage newsDetail = environment.gson.fromJson(map, InfoPage.class);
		
		//update info page html string
		new Update(DBInfoPage.class)
			.set("html=?", newsDetail.html)
			.where("_id=?", infoPage.getId())
			.execute();
		
		//update info page
		infoPage.html = newsDetail.html;
		
		return infoPage;
	}

	@Override
	protected void onResult(Object result) 
	{
		final DBInfoPage infoPage = (DBInfoPage) result;
		final FragmentInfoList fragment = (FragmentInfoList) activityRef.get();
		if (null != fragment)
		{
			final Exception exception = getError();
			// fetchTask is cleared whenever the fragment still exists, attached or not; the UI
			// steps below run only while it is added.
			fragment.fetchTask = null;
			
			if (fragment.isAdded())
			{
				ProgressDialogs.setProgressVisible(fragment.getChildFragmentManager(), "progress_fragment", false, null);
				if (null == exception)
				{
					final ContainerListener containerListener = AppUtils.findInstance(ContainerListener.class, new Object[]{fragment.getParentFragment(), fragment.getActivity()});
					if (null != containerListener)
					{
						containerListener.showInfoDetails(infoPage);
					}
				}
				else
				{
					// A toast asking to connect appears only when AppUtils.handleServerError
					// returns true.
					if (AppUtils.handleServerError(exception, fragment.getActivity()))
					{
						Toast.makeText(fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
