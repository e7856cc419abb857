/*
 * Toggles the like on the topic shown in a posts list header. While offline it only shows a short
 * toast. Otherwise it asks LikeManager to flip the like, and it animates the button on only when
 * that call returns true.
 */
package com.cyvitia.core.activity.main.forum;

import android.view.View;
import android.widget.Toast;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.LikeManager;
import com.cyvitia.core.viewholder.ActionButtonsHolder;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.ViewAnimator;

final class LikeClickListener implements View.OnClickListener
{
	final PostsAdapter adapter;

	LikeClickListener ( PostsAdapter adapter )
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick ( View view )
	{
		int position = ( Integer )view.getTag( ViewIds.tag_id_position );
		ActionButtonsHolder holder = ( ActionButtonsHolder )view.getTag( ViewIds.tag_id_parent_view_container );
		FragmentForumTopicPostsList fragment = adapter.fragment;

		if ( !NetUtils.isOnline( fragment.getActivity() ) )
		{
			Toast.makeText( fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT ).show();
			return;
		}

		// Only type 24 header rows are handled; any other row type does nothing.
		ListItem item = ( ListItem )( ( PostsAdapter )fragment.getListAdapter() ).getItem( position );
		switch ( item.type )
		{
			// detailed topic header
			case 24:
				DBForumTopic topic = ( DBForumTopic )item.data;

				// The new value is the negation of topic.isLiked(), so a liked topic is sent
				// false; a null topic is skipped.
				if ( topic != null && LikeManager.setTopicLiked( topic.cyvitiaTopicId, !topic.isLiked() ) )
				{
					ViewAnimator.switchOn( holder.label, holder.icon );
				}
				break;
		}
	}
}
