package com.cyvitia.core.activity.main.forum;

import android.support.v7.widget.am;
import android.view.MenuInflater;
import android.view.View;

import com.cyvitia.core.LayoutIds;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;

/**
 * Overflow menu for a row. Topic headers (type 24) use forum_topic_post with TopicClickListener.
 * Posts (type 25) use forum_post with PostClickListener. Any other row type ignores the click.
 */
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
		// The position tag on the button must match the row it was last bound to, or the wrong
		// item is used.
		ListItem item = ( ListItem )adapter.getItem( ( Integer )view.getTag( ViewIds.tag_id_position ) );
		// detailed topic header
		if ( item.type == 24 )
		{
			DBForumTopic topic = ( DBForumTopic )item.data;
			FragmentForumTopicPostsList fragment = adapter.fragment;

			am popupMenu = new am( fragment.getActivity(), view );
			MenuInflater menuInflater = popupMenu.a();
			menuInflater.inflate( LayoutIds.forum_topic_post, popupMenu.a );
			popupMenu.c = new FragmentForumTopicPostsList.TopicClickListener( fragment, topic );
			popupMenu.b_3.b();
		}
		// post of the topic
		else if ( item.type == 25 )
		{
			// In a post row, item.data is a DBForumPost. In the header row it is a DBForumTopic.
			DBForumPost post = ( DBForumPost )item.data;
			FragmentForumTopicPostsList fragment = adapter.fragment;

			am popupMenu = new am( fragment.getActivity(), view );
			MenuInflater menuInflater = popupMenu.a();
			menuInflater.inflate( LayoutIds.forum_post, popupMenu.a );
			popupMenu.c = new FragmentForumTopicPostsList.PostClickListener( fragment, post );
			popupMenu.b_3.b();
		}
	}
}
