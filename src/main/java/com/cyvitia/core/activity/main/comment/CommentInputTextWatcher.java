package com.cyvitia.core.activity.main.comment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the send button of the comment input bar only while the input holds something to send.
 */
final class CommentInputTextWatcher implements TextWatcher {

	/**
	 * The input bar whose send button is shown or hidden
	 */
	final CommentInputHolder holder;

	/**
	 * The screen is the one the input bar belongs to (holder.stream).
	 */
	CommentInputTextWatcher(FragmentCommentsStream stream, CommentInputHolder holder) {
		this.holder=holder;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Blank input (spaces and line breaks only) counts as nothing to send.
		holder.sendButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
	}
}
