/*
 * Handles a tap on a note's action button in the topics list. It stores a hide flag for the forum
 * note in app preferences and commits it, then marks the note hidden on the fragment. Last, it
 * collapses the row and hands the item to a listener that acts when the collapse animation ends.
 */
package com.cyvitia.core.activity.main.forum;

import android.view.View;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.util.ViewAnimator;
import com.nineoldandroids.animation.AnimatorSet;

final class HideNoteClickListener implements View.OnClickListener
{
	final TopicsAdapter adapter;

	HideNoteClickListener ( TopicsAdapter adapter )
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick ( View view )
	{
		int position = ( Integer )view.getTag( ViewIds.tag_id_position );
		ListItem item = ( ListItem )adapter.getItem( position );
		// TopicsAdapter.bindItemView puts the row's holder on the action view under this tag for
		// type 22 rows.
		ActionViewHolder holder = ( ActionViewHolder )view.getTag( ViewIds.tag_id_parent_view_container );
		FragmentForumTopicsList fragment = adapter.fragment;

		View container = holder.rootView;
		AppPreferences pref = Application.getPreferences();
		pref.setFlag( "hide_forum_note" );
		pref.commit();

		fragment.setNoteHidden( true );

		AnimatorSet animator = ViewAnimator.collapse( container );
		animator.addListener( new FragmentForumTopicsList.NoteHiddenListener( fragment, item ) );
		animator.start();
	}
}
