/*
 * Opens a share popup menu for the tapped row of a posts list. It passes the row's topic
 * (item.data) and post (item.extras[0]) to ShareMenuCallback, which handles the chosen entry.
 */
package com.cyvitia.core.activity.main.forum;

import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.fragment.ShareMenuCallback;

final class ShareClickListener implements View.OnClickListener
{
	final PostsAdapter adapter;

	ShareClickListener ( PostsAdapter adapter )
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick ( View view )
	{
		ListItem item = ( ListItem )adapter.getItem( ( Integer )view.getTag( ViewIds.tag_id_position ) );
		DBForumTopic topic = ( DBForumTopic )item.data;
		// Only the first extra is read, so the row must carry at least one extra, holding a
		// DBForumPost or null.
		DBForumPost post = ( DBForumPost )item.extras[0];
		Fragment fragment = adapter.fragment;

		// A fragment that is no longer attached to an activity gives no context for the PopupMenu,
		// so the tap is dropped.
		if ( fragment.getActivity() == null || view == null )
		{
			return;
		}

		PopupMenu popupMenu = new PopupMenu( fragment.getActivity(), view );
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		// Menu entries come from R.menu.social_share.
		menuInflater.inflate( R.menu.social_share, popupMenu.getMenu() );
		popupMenu.setOnMenuItemClickListener( new ShareMenuCallback( fragment, topic, post ) );
		popupMenu.show();
	}
}
