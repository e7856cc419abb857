/*
 * Holds the messages fragment, the given root view as a view group, and the send button and
 * message input found in it by their view ids once at construction.
 */
package com.cyvitia.core.activity.main.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.view.CustomEditText;

final class MessagesViewHolder {

	final FragmentMessagesStream fragment;

	final ViewGroup container;
	final ImageButton sendButton;
	final CustomEditText messageInput;

	protected MessagesViewHolder( FragmentMessagesStream fragment, View v)
	{
		super();
		this.fragment = fragment;
		container = (ViewGroup) v;
		sendButton = (ImageButton) v.findViewById( ViewIds.buttonSendNow );
		messageInput = (CustomEditText) v.findViewById( ViewIds.editTextMessage );
	}

}
