package com.cyvitia.core.activity.main.profile;

import android.os.Bundle;

import com.cyvitia.core.StringResources;

/**
 * List of the users a user follows.
 */
public final class FragmentFollowees extends FragmentUsersBase {


	/**
	 * The user id goes into the arguments shared by both loaders and into the returned bundle,
	 * where getUserId reads it.
	 */
	public static Bundle createArguments(String cyvitiaId) {
		final Bundle args = new Bundle();
		args.putString("arg_user_id", cyvitiaId);
		final Bundle result =
				createArguments(FragmentFollowees$DBLoaderFolloweesUsers.class, args,
				                      FragmentFollowees$RemoteLoaderFolloweesUsers.class, args);
		result.putString("arg_user_id", cyvitiaId);
		return result;
	}


	@Override
	protected final String getUserId() {
		return getArguments() != null ? getArguments().getString("arg_user_id") : null;
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// Must run first: the cast below requires the list adapter to already be a
		// ProfileUsersAdapter.
		super.onActivityCreated(savedInstanceState);

		((ProfileUsersAdapter) getListAdapter()).setEmptyItem(
		    FragmentUsersBase$DATA_TYPE.EmptyList.ordinal(), StringResources.list_empty_followees);
	}
}
