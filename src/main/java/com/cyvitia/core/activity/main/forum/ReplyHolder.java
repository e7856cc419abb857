package com.cyvitia.core.activity.main.forum;

import android.view.View;
import android.widget.EditText;

import com.cyvitia.core.ViewIds;

/**
 * The reply input bar under a topic's posts: the text field and its send button.
 */
final class ReplyHolder
{
	final FragmentForumTopicPostsList fragment;
	final EditText editText;
	final View sendButton;

	ReplyHolder ( FragmentForumTopicPostsList fragment, View view )
	{
		this.fragment = fragment;
		this.editText = ( EditText )view.findViewById( ViewIds.editTextMessage );
		this.sendButton = view.findViewById( ViewIds.buttonSendNow );
	}
}
