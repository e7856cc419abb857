package com.cyvitia.core.activity.main.forum;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.cyvitia.core.LayoutRes;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.AdManager;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.application.ReportPostEvent;
import com.cyvitia.core.application.ReportTopicEvent;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.application.TopicLikeEvent;
import com.cyvitia.core.fragment.FragmentPaginatedSwipeListBase;
import com.cyvitia.core.social.ShareResult;

import de.greenrobot.event.EventBus;

final public class FragmentForumTopicPostsList extends FragmentPaginatedSwipeListBase {
    private ForumUpdateReceiver broadcastReceiver;
    Handler handler;
    private AdManager adapterWrapper;
    FragmentForumTopicPostsList$LocalResultReceiver resultReceiver;
    ReplyHolder viewHolder;
    
    public FragmentForumTopicPostsList() {
        // The receiver and handler are created once per fragment instance. The handler is made on
        // the thread constructing the fragment.
        broadcastReceiver = new ForumUpdateReceiver(this, (byte) 0);
        handler = new Handler();
    }
    
    public static Bundle createArguments(final String topicId) {
        // The argument bundle carries one set of arguments for the database loader and one for the
        // remote loader. topic_id is also stored at the top level, because getStreamId and the
        // event handlers read it from there.
        Bundle result = createArguments(ForumStreamHelper$DBLoaderForumTopicPosts.class, ForumStreamHelper$DBLoaderForumTopicPosts.createArguments(topicId), ForumStreamHelper$RemoteLoaderForumTopicPosts.class, ForumStreamHelper$RemoteLoaderForumTopicPosts.createArguments(topicId));
        result.putString("topic_id", topicId);
        return result;
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = new FragmentForumTopicPostsList$LocalResultReceiver(this, this.handler);
        this.adapterWrapper = new AdManager();
    }
    
    public final void onEventMainThread(final ReportTopicEvent event) {
        // Only a successful report for this fragment's topic shows a toast. isAdded prevents a
        // toast after the fragment is detached.
        if (this.isAdded() && event.error == null && this.getArguments().getString("topic_id").equals(event.topicId)) {
            Toast.makeText(this.getActivity(), StringResources.thank_you_report_forum_topic, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public final void onResume() {
        // Ads are requested before the base class resumes.
        this.adapterWrapper.loadAds(this.getString(StringResources.mopub_forum_native_ad));
        super.onResume();
    }
    
    @Override
    public final void onStop() {
        // This must stay paired with the registration in onStart. Android throws when
        // unregistering a receiver that is not registered.
        this.getActivity().unregisterReceiver(this.broadcastReceiver);
        EventBus.a().a(this);
        super.onStop();
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(CyvitiaService.ACTION_FORUM_UPDATED);
        this.getActivity().registerReceiver(this.broadcastReceiver, filter);
        EventBus.a().a(this, false);
    }
    
    public final void onEventMainThread(final ShareResult event) {
        this.handleError((Exception) null);
    }
    
    /**
     * Returns null when the fragment has no arguments.
     */
    @Override
    protected final String getStreamId() {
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
        // When the wrapper returns null, no adapter is set at all.
        final ListAdapter wrappedAdapter = this.adapterWrapper.getAdapter(this, adapter);
        if (wrappedAdapter != null) {
            super.setListAdapter(wrappedAdapter);
        }
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.createContentView(LayoutRes.fragment_topic_posts_stream, inflater, container, savedInstanceState);
        this.viewHolder = new ReplyHolder(this, view);
        final ReplyHolder holder = this.viewHolder;
        holder.editText.addTextChangedListener(new FragmentForumTopicPostsList$1(this, holder));
        // The send button starts hidden, because 8 is View.GONE.
        holder.sendButton.setVisibility(8);
        holder.sendButton.setOnClickListener(new FragmentForumTopicPostsList$2(this, holder));
        this.refreshHolder.listView.setFastScrollEnabled(true);
        return view;
    }
    
    @Override
    public final ListAdapter getListAdapter() {
        return this.adapterWrapper.adapterHolder.adapter;
    }
    
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        // A placeholder item with the no_forum_posts text is added before the adapter is set. The
        // adapter is in place before the base class runs onActivityCreated.
        final PostsAdapter adapter = new PostsAdapter(this, this.getActivity(), EventListAdapter.viewTypes);
        adapter.setEmptyItem(17, Integer.valueOf(StringResources.no_forum_posts));
        this.setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public final void onDestroy() {
        this.adapterWrapper.release();
        super.onDestroy();
    }
    
    public final void onEventMainThread(final TopicLikeEvent event) {
        this.handleError(event.error);
    }
    
    @Override
    protected final int getLoadMoreItemId() {
        return 19;
    }
    
}
