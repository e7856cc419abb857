package com.cyvitia.core.activity.main.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvitia.core.application.CyvitiaService;

/**
 * Hands the typed message to CyvitiaService, which queues it in the shown chat (or, for a new
 * conversation, in a chat with the shown user) and sends it; then clears the input.
 */
final class SendButtonListener implements View.OnClickListener {

    final FragmentMessagesStream fragment;
    final MessagesViewHolder holder;

    SendButtonListener(FragmentMessagesStream fragment, MessagesViewHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        final String message = holder.messageInput.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            final Bundle args = fragment.getArguments();
            final Intent service = new Intent(fragment.getActivity().getApplicationContext(), CyvitiaService.class);
            service.setAction(CyvitiaService.ACTION_SEND_MESSAGE);
            service.putExtra("message", message);
            service.putExtra("chat_id", args.getString("chat_id"));
            service.putExtra("chat_user_id", args.getString("chat_user_id"));
            // The outcome comes back to the fragment, which then shows the queued message.
            service.putExtra("action_listener", fragment.resultReceiver);
            fragment.getActivity().startService(service);
        }
        holder.messageInput.setText(null);
        ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(holder.messageInput.getWindowToken(), 0);
    }
}
