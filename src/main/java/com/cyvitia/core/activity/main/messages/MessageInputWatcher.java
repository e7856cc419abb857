package com.cyvitia.core.activity.main.messages;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the send button only while the message input holds something to send.
 */
final class MessageInputWatcher implements TextWatcher {

    final FragmentMessagesStream fragment;
    final MessagesViewHolder holder;

    MessageInputWatcher(FragmentMessagesStream fragment, MessagesViewHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Blank input (spaces and line breaks only) counts as nothing to send.
        holder.sendButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
    }
}
