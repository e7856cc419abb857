/*
 * Posts list adapter for one forum topic, adding topic-specific behaviour on top of
 * EventListAdapter's rendering. When a row's views are set up, it wires shared click listeners
 * into the header's action bar and into each post's menu button. When data is bound, it requests
 * the next page for the footer row and syncs the header's like indicator with LikeManager.
 */
package com.cyvitia.core.activity.main.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.LikeManager;
import com.cyvitia.core.viewholder.CommentEntryRenderer;
import com.cyvitia.core.viewholder.ForumTopicDetailHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.util.ViewAnimator;

import java.util.SortedMap;

final class PostsAdapter extends EventListAdapter
{
	/**
	 * All rows share one instance of each listener. All but the reply listener find their row
	 * through the clicked view's position tag.
	 */
	private View.OnClickListener
			replyListener = new ReplyClickListener( this ),
			shareListener = new ShareClickListener( this ),
			likeListener = new LikeClickListener( this ),
			menuListener = new MenuClickListener( this );

	public PostsAdapter ( FragmentForumTopicPostsList fragment, Context context, SortedMap< Integer, ItemRenderer > eventItemsMap )
	{
		super( context, eventItemsMap );
		this.fragment = fragment;
	}

	final FragmentForumTopicPostsList fragment;

	@Override
	protected final void bindItemView ( ViewHolder viewHolder, ListItem item, int position, ViewGroup parent )
	{
		super.bindItemView( viewHolder, item, position, parent );
		switch ( item.type )
		{
			// detailed topic header
			case 24:
				ForumTopicDetailHolder topicHolder = ( ForumTopicDetailHolder ) viewHolder;
				// Header action buttons go through bindClickListener, while menuListener is set
				// directly on the menu button's root view.
				bindClickListener( topicHolder.actionBar.commentButton, replyListener );
				bindClickListener( topicHolder.actionBar.shareButton, shareListener );
				bindClickListener( topicHolder.actionBar.likeButton, likeListener );
				topicHolder.actionBar.menuButton.rootView.setOnClickListener( menuListener );
				break;
			// post of the topic
			case 25:
				CommentEntryRenderer postHolder = ( CommentEntryRenderer ) viewHolder;
				// The post menu button is made visible here, and only for type 25 rows.
				postHolder.menuButton.setVisibility( View.VISIBLE );
				postHolder.menuButton.setOnClickListener( menuListener );
				break;
		}
	}

	@Override
	protected final void bindItemData ( ViewHolder viewHolder, ListItem item, int position, ViewGroup parent )
	{
		super.bindItemData( viewHolder, item, position, parent );
		switch ( item.type )
		{
			// footer loader
			case 19:
				// Binding the footer loader row is what requests the next page, so each time that
				// row is bound another page load is asked for.
				fragment.loadNextPage();
				break;

			// detailed topic header
			case 24:
				ForumTopicDetailHolder topicHolder = ( ForumTopicDetailHolder ) viewHolder;
				// Like state is looked up in LikeManager by cyvitiaTopicId. Both branches set the
				// view, so a reused header never keeps the previous topic's state.
				if ( LikeManager.isTopicLiked( ( ( DBForumTopic ) item.data ).cyvitiaTopicId ) )
				{
					ViewAnimator.switchOn( topicHolder.actionBar.likeButton.label, topicHolder.actionBar.likeButton.icon );
				}
				else
				{
					ViewAnimator.switchOff( topicHolder.actionBar.likeButton.label, topicHolder.actionBar.likeButton.icon );
				}
				break;
		}
	}
}
