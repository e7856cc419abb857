/*
 * Opens a popup menu anchored on the tapped menu button of a posts list row. The row type picks
 * both the menu resource and its handler. The topic header (24) gets the topic menu, handled by
 * TopicClickListener. A post row (25) gets the post menu, handled by PostClickListener. Any other
 * type does nothing.
 */
package com.cyvitia.core.activity.main.forum;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;

final class MenuClickListener implements View.OnClickListener
{
	final PostsAdapter adapter;

	MenuClickListener ( PostsAdapter adapter )
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick ( View view )
	{
		// The position tag on the button selects the row, and item.data is then cast to the topic
		// or post type that matches the row type.
		ListItem item = ( ListItem )adapter.getItem( ( Integer )view.getTag( ViewIds.tag_id_position ) );
		// detailed topic header
		if ( item.type == 24 )
		{
			DBForumTopic topic = ( DBForumTopic )item.data;
			FragmentForumTopicPostsList fragment = adapter.fragment;

			PopupMenu popupMenu = new PopupMenu( fragment.getActivity(), view );
			MenuInflater menuInflater = popupMenu.getMenuInflater();
			menuInflater.inflate( R.menu.forum_topic_post, popupMenu.getMenu() );
			popupMenu.setOnMenuItemClickListener( new FragmentForumTopicPostsList.TopicClickListener( fragment, topic ) );
			popupMenu.show();
		}
		// post of the topic
		else if ( item.type == 25 )
		{
			DBForumPost post = ( DBForumPost )item.data;
			FragmentForumTopicPostsList fragment = adapter.fragment;

			PopupMenu popupMenu = new PopupMenu( fragment.getActivity(), view );
			MenuInflater menuInflater = popupMenu.getMenuInflater();
			menuInflater.inflate( R.menu.forum_post, popupMenu.getMenu() );
			popupMenu.setOnMenuItemClickListener( new FragmentForumTopicPostsList.PostClickListener( fragment, post ) );
			popupMenu.show();
		}
	}
}
