package com.cyvitia.core.activity.main.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.fragment.BackStackFragment;
import com.cyvitia.core.fragment.ProgressDialogs;

import de.greenrobot.event.EventBus;

/**
 * The Forums tab: the topics list, with a topic's posts pushed onto its child back stack when a
 * topic is tapped or a topic notification is opened (EventBusNotifications.ShowForumTopic).
 */
public class ForumFragment extends BackStackFragment {

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager restores the list itself.
        if (savedInstanceState == null && getChildFragmentManager().findFragmentByTag(":fragment_forum_topics") == null) {
            final FragmentForumTopicsList topics = new FragmentForumTopicsList();
            topics.setArguments(FragmentForumTopicsList.createArguments(null, null,
                    AppPreferences.getBoolean("hide_forum_note")));
            // The "Home" entry makes the list the first back-stack entry, the target of the home
            // button.
            getChildFragmentManager().beginTransaction().add(ViewIds.container_fragments, topics, ":fragment_forum_topics")
                    .addToBackStack("Home").commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ProgressDialogs.setHomeUpEnabled(activity, getChildFragmentManager().getBackStackEntryCount() > 1);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.title_forums);
        }
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean handleBackPress() {
        // Going back to the list leaves nothing to go up to.
        if (getChildFragmentManager().getBackStackEntryCount() == 2) {
            ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), false);
        }
        return super.handleBackPress();
    }

    /**
     * Delivered on the main thread, so the fragment transaction below runs there.
     */
    public void onEventMainThread(final EventBusNotifications.ShowForumTopic event) {
        openTopic(event.topicId);
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Shows the topic's posts above the list; an open topic is replaced, not stacked.
     */
    final void openTopic(final String topicId) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        getChildFragmentManager().popBackStackImmediate("Topic", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        final FragmentForumTopicPostsList posts = new FragmentForumTopicPostsList();
        posts.setArguments(FragmentForumTopicPostsList.createArguments(topicId));
        replaceChildFragment(posts, ViewIds.container_fragments, "fragment_forum_topic", "Topic");
    }
}
