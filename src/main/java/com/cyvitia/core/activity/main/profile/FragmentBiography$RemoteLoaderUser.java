package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.os.Bundle;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;

class FragmentBiography$RemoteLoaderUser extends ApiLoader {
	
	@Override
	protected final Object load() {
		// FragmentBiography casts this result to DBUser, so fetchUserById must return a DBUser or
		// null.
		return ProfileSync.fetchUserById(Application.getEnvironment(), AppPreferences.getString(PrefKeys.ACCESS_TOKEN), args.getString("arg_user_id"));
	}

	public FragmentBiography$RemoteLoaderUser(Context context, Bundle bundle) {
		super(context, bundle);
	}

}
