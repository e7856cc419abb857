/*
 * Shows the posts of one forum topic as a paged, swipe-refreshable list, with native ads woven
 * into the adapter and a reply box under it. The topic id comes from the arguments built by
 * createArguments, and every handler reads it back from there. Typed replies go to CyvitiaService
 * as a create-post intent, and the answer comes back through a ResultReceiver. Forum-update
 * broadcasts and EventBus events (reports, likes, shares) feed into the base class's handleError
 * or show toasts. Both listeners are live only between onStart and onStop.
 */
package com.cyvitia.core.activity.main.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.AdManager;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.application.ReportPostEvent;
import com.cyvitia.core.application.ReportTopicEvent;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.application.ForumReporter;
import com.cyvitia.core.application.TopicLikeEvent;
import com.cyvitia.core.datatype.OutboxForumParcel;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.social.ShareResult;
import com.cyvitia.core.util.NetUtils;

import de.greenrobot.event.EventBus;

final public class FragmentForumTopicPostsList extends FragmentPaginatedSwipeListBase {
    /**
     * Built in the constructor and not per start, so the one instance registered in onStart is the
     * same one that onStop unregisters.
     */
    private ForumUpdateReceiver broadcastReceiver;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment, and result callbacks are posted there.
     */
    Handler handler;
    private AdManager adapterWrapper;
    /**
     * Handed to the service with each send so the service can report whether the reply was queued.
     */
    LocalResultReceiver resultReceiver;
    /**
     * Filled in by onCreateView; the send button and the text watcher share this same holder.
     */
    ReplyHolder viewHolder;
    
    public FragmentForumTopicPostsList() {
        broadcastReceiver = new ForumUpdateReceiver(this);
        handler = new Handler();
    }
    
    /**
     * Builds the base class's bundle from the DB and remote loader classes plus their topic-scoped
     * arguments, then adds "topic_id" for this class's own lookups.
     */
    public static Bundle createArguments(final String topicId) {
        Bundle result = createArguments(ForumStreamHelper.DBLoaderForumTopicPosts.class, ForumStreamHelper.DBLoaderForumTopicPosts.createArguments(topicId), ForumStreamHelper.RemoteLoaderForumTopicPosts.class, ForumStreamHelper.RemoteLoaderForumTopicPosts.createArguments(topicId));
        result.putString("topic_id", topicId);
        return result;
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the handler from the constructor, so the constructor must run first, which Java
        // guarantees.
        resultReceiver = new LocalResultReceiver(this, this.handler);
        this.adapterWrapper = new AdManager();
    }
    
    /**
     * The isAdded check keeps getActivity from being used while the fragment is detached, and the
     * id match drops reports about other topics.
     */
    public final void onEventMainThread(final ReportTopicEvent event) {
        if (this.isAdded() && event.error == null && this.getArguments().getString("topic_id").equals(event.topicId)) {
            Toast.makeText(this.getActivity(), StringResources.thank_you_report_forum_topic, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public final void onResume() {
        // Ads are requested on every resume, before the base class's own resume work runs.
        this.adapterWrapper.loadAds(this.getString(StringResources.mopub_forum_native_ad));
        super.onResume();
    }
    
    @Override
    public final void onStop() {
        // These calls must stay paired with the registrations in onStart, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        this.getActivity().unregisterReceiver(this.broadcastReceiver);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(CyvitiaService.ACTION_FORUM_UPDATED);
        this.getActivity().registerReceiver(this.broadcastReceiver, filter);
        // greenrobot EventBus delivers to the onEventMainThread methods on the main thread, and
        // only while this subscription is held.
        EventBus.getDefault().register(this);
    }
    
    /**
     * A share result carries no error check here; it always calls handleError with null.
     */
    public final void onEventMainThread(final ShareResult event) {
        this.handleError(null);
    }
    
    @Override
    protected final String getStreamId() {
        // Returns null when no arguments were set, and ForumUpdateReceiver checks for that case.
        String topicId = null;
        if (getArguments() != null) {
            topicId = this.getArguments().getString("topic_id");
        }
        return topicId;
    }
    
    public final void onEventMainThread(final ReportPostEvent event) {
        if (this.isAdded() && event.error == null && this.getArguments().getString("topic_id").equals(event.topicId)) {
            Toast.makeText(this.getActivity(), StringResources.thank_you_report_forum_post, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public final void setListAdapter(final ListAdapter adapter) {
        // The plain adapter is wrapped by the ad manager, and if the wrapper comes back null, the
        // base class is never given an adapter at all.
        final ListAdapter wrappedAdapter = this.adapterWrapper.getAdapter(this, adapter);
        if (wrappedAdapter != null) {
            super.setListAdapter(wrappedAdapter);
        }
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base class inflates the layout and sets up refreshHolder, which the fast-scroll line
        // below depends on.
        final View view = super.createContentView(R.layout.fragment_topic_posts_stream, inflater, container, savedInstanceState);
        this.viewHolder = new ReplyHolder(this, view);
        final ReplyHolder holder = this.viewHolder;
        holder.editText.addTextChangedListener(new ReplyTextWatcher(this, holder));
        // The send button starts hidden.
        holder.sendButton.setVisibility(View.GONE);
        holder.sendButton.setOnClickListener(new SendClickListener(this, holder));
        this.refreshHolder.listView.setFastScrollEnabled(true);
        return view;
    }
    
    @Override
    public final ListAdapter getListAdapter() {
        // Reads the adapter back from the ad wrapper's strategy rather than from the base class,
        // so callers such as LocalResultReceiver count ad rows too.
        return this.adapterWrapper.strategy.adapter;
    }
    
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        final PostsAdapter adapter = new PostsAdapter(this, this.getActivity(), EventListAdapter.viewTypes);
        adapter.setEmptyItem(17, Integer.valueOf(StringResources.no_forum_posts));
        // The adapter goes through the overridden setListAdapter, and so gets ad-wrapped, before
        // the base class's onActivityCreated runs.
        this.setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public final void onDestroy() {
        // Frees the ad manager that was created in onCreate.
        this.adapterWrapper.release();
        super.onDestroy();
    }
    
    public final void onEventMainThread(final TopicLikeEvent event) {
        // Unlike ShareResult, a like event passes its own error through, which may be null.
        this.handleError(event.error);
    }
    
    @Override
    protected final int getLoadMoreItemId() {
        return 19;
    }
    

    /**
     * Shows the send button only while the reply input holds something to send.
     */
    static final class ReplyTextWatcher implements TextWatcher {
        final FragmentForumTopicPostsList fragment;
        final ReplyHolder holder;

        ReplyTextWatcher(final FragmentForumTopicPostsList fragment, final ReplyHolder holder) {
            this.fragment = fragment;
            this.holder = holder;
        }

        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public final void afterTextChanged(final Editable s) {
            // Blank input (spaces and line breaks only) counts as nothing to send.
            holder.sendButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sends the typed reply to CyvitiaService as a create-post request, then clears the input.
     */
    static final class SendClickListener implements View.OnClickListener {
        final FragmentForumTopicPostsList fragment;
        final ReplyHolder holder;
    
        SendClickListener(final FragmentForumTopicPostsList fragment, final ReplyHolder holder) {
            this.fragment = fragment;
            this.holder = holder;
        }
    
        @Override
        public final void onClick(final View v) {
            final FragmentForumTopicPostsList fragment = this.fragment;
            // trim drops leading and trailing whitespace, real line breaks included, before any
            // checks run.
            String message = holder.editText.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                // The pattern strips trailing repeats of the two-character sequence backslash then
                // n. For example, "hi\n\n" written out literally becomes "hi".
                message = message.replaceAll("(\\\\n)+$", "");
            }
            // Checked a second time because the input may have held nothing but those sequences.
            if (!TextUtils.isEmpty(message)) {
                final Intent service = new Intent(fragment.getActivity().getApplicationContext(), CyvitiaService.class);
                // Only the topic id and the message are filled in; the other two fields of the
                // parcel are null.
                final OutboxForumParcel parcel = new OutboxForumParcel(fragment.getArguments().getString("topic_id"), null, message.toString(), null);
                service.setAction(CyvitiaService.ACTION_CREATE_POST);
                service.putExtra("forum_parameter", parcel);
                // The service answers through this receiver, and its onReceiveResult picks the
                // toast.
                service.putExtra("action_listener", fragment.resultReceiver);
                fragment.getActivity().startService(service);
            }
            // The input is cleared and the keyboard hidden even when nothing was sent, for example
            // for a blank reply.
            holder.editText.setText(null);
            ((InputMethodManager)this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(holder.editText.getWindowToken(), 0);
        }
    }

    static final class PostClickListener implements PopupMenu.OnMenuItemClickListener {
        final FragmentForumTopicPostsList fragment;
        final DBForumPost post;
    
        PostClickListener(final FragmentForumTopicPostsList fragment, final DBForumPost post) {
            this.fragment = fragment;
            this.post = post;
        }
    
        @Override
        public final boolean onMenuItemClick(final MenuItem menuItem) {
            boolean result = false;
            // The report item is consumed (true) whether or not the device is online, and any
            // other item returns false so the menu keeps dispatching it.
            if (menuItem.getItemId() == ViewIds.report) {
                if (NetUtils.isOnline(this.fragment.getActivity())) {
                    // When a ReportPostEvent for this topic later arrives without an error, the
                    // handler above shows the thank-you toast.
                    ForumReporter.reportPost(this.post.topic.cyvitiaTopicId, this.post.cyvitiaPostId);
                } else {
                    Toast.makeText(this.fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
                }
                result = true;
            }
            return result;
        }
    }

    static final class TopicClickListener implements PopupMenu.OnMenuItemClickListener {
        final FragmentForumTopicPostsList fragment;
        final DBForumTopic topic;
    
        TopicClickListener(final FragmentForumTopicPostsList fragment, final DBForumTopic topic) {
            this.fragment = fragment;
            this.topic = topic;
        }
    
        @Override
        public final boolean onMenuItemClick(final MenuItem menuItem) {
            boolean result = false;
            // Follows the same rules as PostClickListener, but reports the whole topic, which
            // ReportTopicEvent later acknowledges.
            if (menuItem.getItemId() == ViewIds.report) {
                if (NetUtils.isOnline(this.fragment.getActivity())) {
                    ForumReporter.reportTopic(this.topic.cyvitiaTopicId);
                } else {
                    Toast.makeText(this.fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
                }
                result = true;
            }
            return result;
        }
    }

    static class LocalResultReceiver extends ResultReceiver {
        final FragmentForumTopicPostsList fragment;
    
        public LocalResultReceiver(final FragmentForumTopicPostsList fragment, final Handler handler) {
            // Passing the fragment's handler makes onReceiveResult run on that handler's thread
            // instead of a binder thread.
            super(handler);
            this.fragment = fragment;
        }
    
        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {        
            final FragmentForumTopicPostsList fragment = this.fragment;
            final FragmentActivity activity = fragment.getActivity();
            // Once the fragment has no activity, the result is dropped without a toast or a list
            // update.
            if (activity != null) {
                int messageId = 0;
                // The current adapter count is stored as the list position,
                // which is the end of the list.
                if (resultCode == Activity.RESULT_OK) {
                    messageId = StringResources.post_queued;
                    final int position = fragment.getListAdapter().getCount();
                    fragment.listState.putInt(":list_pos", position);
                    fragment.handleError(null);
                } else {
                    messageId = StringResources.error_post_queue_failed;
                }
                // Either the queued toast or the failure toast is shown, depending on the result
                // code.
                Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads the topic's page from the database when the service reports a change to this topic
     * (a reply queued, sent or dropped).
     */
    private static final class ForumUpdateReceiver extends BroadcastReceiver {
        final FragmentForumTopicPostsList fragment;

        ForumUpdateReceiver(final FragmentForumTopicPostsList fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Broadcasts for other topics, and any broadcast at all when the fragment has no
            // arguments, are ignored.
            final String topicId = fragment.getStreamId();
            if (topicId != null && topicId.equals(intent.getStringExtra("topic_id"))) {
                fragment.handleError(null);
            }
        }
    }
}
