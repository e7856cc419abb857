package com.cyvitia.core.activity.main.forum;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cyvitia.core.StringResources;

/**
 * Receives the outcome of a create-post request. Results are delivered through the handler given
 * to the constructor.
 */
class FragmentForumTopicPostsList$LocalResultReceiver extends ResultReceiver {
    final FragmentForumTopicPostsList fragment;
    
    public FragmentForumTopicPostsList$LocalResultReceiver(final FragmentForumTopicPostsList fragment, final Handler handler) {
        super(handler);
        this.fragment = fragment;
    }
    
    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {        
        final FragmentForumTopicPostsList fragment = this.fragment;
        final FragmentActivity activity = fragment.getActivity();
        // A null activity means the fragment is detached, so the result is dropped without a
        // toast.
        if (activity != null) {
            int messageId = 0;
            // -1 is Activity.RESULT_OK. The current adapter count is stored as the list position,
            // which is the end of the list.
            if (resultCode == -1) {
                messageId = StringResources.post_queued;
                final int position = fragment.getListAdapter().getCount();
                fragment.listState.putInt(":list_pos", position);
                fragment.handleError((Exception) null);
            } else {
                messageId = StringResources.error_post_queue_failed;
            }
            Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
        }
    }
}
