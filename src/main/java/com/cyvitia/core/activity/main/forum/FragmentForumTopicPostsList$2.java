package com.cyvitia.core.activity.main.forum;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.datatype.OutboxForumParcel;

/**
 * Sends the typed reply to CyvitiaService as a create-post request, then clears the input.
 */
final class FragmentForumTopicPostsList$2 implements View.OnClickListener {
    final FragmentForumTopicPostsList fragment;
    final ReplyHolder holder;
    
    FragmentForumTopicPostsList$2(final FragmentForumTopicPostsList fragment, final ReplyHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }
    
    @Override
    public final void onClick(final View v) {
        final FragmentForumTopicPostsList fragment = this.fragment;
        String message = holder.editText.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            // The second emptiness check is needed because this replacement can leave nothing
            // behind. In that case nothing is sent.
            message = message.replaceAll(".*(\\\\n)+$", "");
        }
        if (!TextUtils.isEmpty(message)) {
            final Intent service = new Intent(fragment.getActivity().getApplicationContext(), CyvitiaService.class);
            final OutboxForumParcel parcel = new OutboxForumParcel(fragment.getArguments().getString("topic_id"), null, message.toString(), null);
            service.setAction(CyvitiaService.ACTION_CREATE_POST);
            service.putExtra("forum_parameter", parcel);
            // The fragment's result receiver is passed along so the service's outcome comes back
            // to this fragment.
            service.putExtra("action_listener", fragment.resultReceiver);
            fragment.getActivity().startService(service);
        }
        // The input is cleared and the keyboard hidden even when nothing was sent.
        holder.editText.setText(null);
        ((InputMethodManager)this.fragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(holder.editText.getWindowToken(), 0);
    }
}
