/*
 * Broadcast receiver tied to one messages stream fragment that handles two service actions. A chat
 * update restarts the fragment's database loader when it names the fragment's chat, and cancels
 * the notification id the broadcast carries. A chat id change that names the fragment's current id
 * switches the fragment to the new id, removes a stored state flag and restarts the loader. Both
 * actions check the fragment's "chat_id" argument, and an empty one matches nothing.
 */
package com.cyvitia.core.activity.main.messages;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvitia.core.application.CyvitiaService;

final class MessagesStreamReceiver extends BroadcastReceiver {

	final FragmentMessagesStream fragment;

	MessagesStreamReceiver(FragmentMessagesStream fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onReceive( Context context, Intent intent )
	{
		if (CyvitiaService.ACTION_CHAT_UPDATED.equals( intent.getAction() )) {
			final String fragmentChatId = fragment.getArguments().getString( "chat_id" );
			if (!TextUtils.isEmpty( fragmentChatId ) && fragmentChatId.equals(
					intent.getStringExtra( "result_chat_id" ) ))
			{
				fragment.restartDbLoader();
			}

			final int notificationId = intent.getIntExtra( "notification_id", -1 );
			// -1 is the default when the extra is missing, so only a positive id cancels a
			// notification.
			if (notificationId > 0) {
				((NotificationManager)fragment.getActivity().getSystemService(
						Context.NOTIFICATION_SERVICE)).cancel( notificationId );
			}

		} else if (CyvitiaService.ACTION_CHAT_ID_CHANGED.equals( intent.getAction() )) {
			final String fragmentChatId = fragment.getArguments().getString( "chat_id" );
			if (!TextUtils.isEmpty( fragmentChatId ) && fragmentChatId.equals(
					intent.getStringExtra( "old_chat_id" ) ))
			{
				fragment.setChatId( intent.getStringExtra( "result_chat_id" ) );
				fragment.getStateBundle().remove(
						":no_remote_older_data" );
				fragment.restartDbLoader();
			}
		}
	}

}
