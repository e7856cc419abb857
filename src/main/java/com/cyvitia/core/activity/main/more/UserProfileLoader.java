/*
 * Wraps a user load for a FragmentMoreContainerBase in a progress dialog: onStart shows it under
 * progress_tag, and onResult hides the same tag before handing the user and any error to
 * onUserLoaded.
 */
package com.cyvitia.core.activity.main.more;

import com.cyvitia.core.activity.main.profile.LoadUserTask;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.ProgressDialogs;

final class UserProfileLoader extends LoadUserTask
{
	final FragmentMoreContainerBase container;
	
	UserProfileLoader(FragmentMoreContainerBase container) 
	{
		this.container = container;
	}

	@Override
	protected void onStart() 
	{
		ProgressDialogs.setProgressVisible(container.getChildFragmentManager(), "progress_tag", true, null);
	}

	@Override
	protected void onResult(Object result) 
	{
		final DBUser user = (DBUser) result;

		ProgressDialogs.setProgressVisible(container.getChildFragmentManager(), "progress_tag", false, null);
		container.onUserLoaded(user, getError());
	}
}
