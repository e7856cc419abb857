package com.cyvitia.core.activity.main.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvitia.core.application.CyvitiaService;

/**
 * Calls refresh on the topics list only for CyvitiaService.ACTION_REFRESH. Every other action is
 * ignored.
 */
final class RefreshReceiver extends BroadcastReceiver
{
	final FragmentForumTopicsList fragment;

	RefreshReceiver ( FragmentForumTopicsList fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public final void onReceive ( Context context, Intent intent )
	{
		if ( CyvitiaService.ACTION_REFRESH.equals( intent.getAction() ) )
		{
			fragment.refresh();
		}
	}
}
