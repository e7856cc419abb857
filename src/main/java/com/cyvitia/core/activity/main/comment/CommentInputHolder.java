package com.cyvitia.core.activity.main.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cyvitia.core.ViewIds;
import com.cyvitia.core.view.CustomEditText;

/**
 * Holds the views of the comment input bar. root must be a ViewGroup that contains the send button
 * and the message input.
 */
final class CommentInputHolder {

	/**
	 * The base fragment
	 */
	final FragmentCommentsStream stream;

	/**
	 * This is the container, which contains all the below views inside
	 */
	final ViewGroup container;

	/**
	 * The button to send message to server
	 */
	final ImageButton sendButton;

	/**
	 * The input view
	 */
	final CustomEditText messageInput;

	/**
	 * findViewById yields null fields if the ids are missing from root.
	 */
	protected CommentInputHolder(FragmentCommentsStream parent, View root) {
		stream=parent;
		container=(ViewGroup)root;
		sendButton=(ImageButton)root.findViewById(ViewIds.buttonSendNow);
		messageInput=(CustomEditText)root.findViewById(ViewIds.editTextMessage);
	}
}
