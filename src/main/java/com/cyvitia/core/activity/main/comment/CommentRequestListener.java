package com.cyvitia.core.activity.main.comment;

/**
 * Implemented by a parent fragment which can show the comments
 * when the comment button of an item is pressed.
 */
public interface CommentRequestListener {

	/**
	 * Takes no item, so the implementer decides which comments to show.
	 */
	public void onCommentRequested();
}
