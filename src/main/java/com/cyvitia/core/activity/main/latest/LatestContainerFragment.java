/*
 * Hosts the latest tab's navigation stack inside the container_fragments view. The latest list is
 * added once as the "Home" back-stack entry, and each show or field callback replaces it with a
 * detail screen: comments, check-ins, bookmarks, news HTML, profile, followers, followees,
 * attended events, messages or profile editing. The action bar's home-up button follows the stack
 * depth: it is enabled when a detail is pushed and disabled when back press is about to return to
 * the list. Posts and events are handed to a LatestListener on the activity. A user without a name
 * is loaded first by a UserLoadTask held in loadTask.
 */
package com.cyvitia.core.activity.main.latest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.activeandroid.Model;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.CommentListener;
import com.cyvitia.core.activity.main.comment.FragmentCommentsStream;
import com.cyvitia.core.activity.main.fixtures.FragmentEventCheckedIn;
import com.cyvitia.core.activity.main.fixtures.FragmentEventsBookmarked;
import com.cyvitia.core.activity.main.messages.FragmentMessagesStream;
import com.cyvitia.core.activity.main.messages.MessageListener;
import com.cyvitia.core.activity.main.profile.FragmentAttendedEvents;
import com.cyvitia.core.activity.main.profile.FragmentEditProfile;
import com.cyvitia.core.activity.main.profile.FragmentFollowees;
import com.cyvitia.core.activity.main.profile.FragmentFollowers;
import com.cyvitia.core.activity.main.profile.FragmentUserProfile;
import com.cyvitia.core.activity.main.profile.ProfileTextListener;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.activity.main.profile.ProfileUpdateListener;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.BackStackFragment;
import com.cyvitia.core.fragment.FragmentWebView;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

public class LatestContainerFragment extends BackStackFragment implements LatestItemActions, MessageListener, CommentListener, ProfileUpdateListener, ProfileTextListener {
    /**
     * The running UserLoadTask, or null. Only one is kept: a new selection cancels the previous
     * task, and onStop cancels it and hides the "progress_tag" progress dialog.
     */
    ApiTask<?, ?, ?> loadTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This guard stops the list being added a second time when the fragment is recreated from
        // saved state or the list is already present.
        if ((savedInstanceState == null) && (this.getChildFragmentManager().findFragmentByTag("latest_list_fragment") == null)) {
            Fragment fragment = new LatestStreamFragment();
            fragment.setArguments(LatestStreamFragment.canLoadMore());
            // Adding the list to the back stack makes it entry one. That is why home-up is enabled
            // only above one entry and why back press at two entries returns to the list.
            this.getChildFragmentManager().beginTransaction().add(ViewIds.container_fragments, fragment, "latest_list_fragment").addToBackStack("Home").commit();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        final FragmentManager fm = getChildFragmentManager();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // After a restart the stack may still hold detail screens, so home-up is set from the
        // current depth: on when there is more than one entry.
        ProgressDialogs.setHomeUpEnabled(activity, fm.getBackStackEntryCount() > 1);
        activity.getSupportActionBar().setTitle(StringResources.title_latest);
    }

    @Override
    public void onStop() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            ProgressDialogs.setProgressVisible(getChildFragmentManager(), "progress_tag", false, null);
        }

        super.onStop();
    }

    @Override
    public final boolean handleBackPress() {
        // With two entries, this press pops back to the list alone, so home-up is switched off
        // first.
        if (getChildFragmentManager().getBackStackEntryCount() == 2) {
            ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), false);
        }

        return super.handleBackPress();
    }

    /**
     * Shared path for detail screens: enables home-up, then replaces the container content under
     * the given tag and back-stack name.
     */
    private void showFragment(Fragment fragment, String fragmentTag, String backStackName) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        replaceChildFragment(fragment, ViewIds.container_fragments, fragmentTag, backStackName);
    }

    @Override
    public final void showComments(String cyvitiaId, String entityType, Class<? extends Model> activeAndroidModelClass) {
        FragmentCommentsStream fragment = new FragmentCommentsStream();
        fragment.setArguments(FragmentCommentsStream.newArguments(cyvitiaId, entityType, activeAndroidModelClass));
        showFragment(fragment, "fragment_comments_stream", null);
    }

    @Override
    public final void openPost(DBPost post) {
        // Posts are not shown inside this container. The activity's LatestListener opens them, and
        // the call is ignored when there is none.
        LatestListener listener = AppUtils.findInstance(LatestListener.class, getActivity());
        if (listener != null) {
            listener.onPostSelected(post);
        }
    }

    @Override
    public final void openEvent(DBEvent event) {
        LatestListener listener = AppUtils.findInstance(LatestListener.class, getActivity());
        if (listener != null) {
            listener.onEventSelected(event);
        }
    }

    @Override
    public final void showEventCheckins(DBEvent event) {
        FragmentEventCheckedIn fragment = new FragmentEventCheckedIn();
        fragment.setArguments(FragmentEventCheckedIn.newArguments(event.cyvitiaEventId));
        showFragment(fragment, ":fragment_event_checkins", null);
    }

    @Override
    public final void showEventBookmarks(DBEvent event) {
        FragmentEventsBookmarked fragment = new FragmentEventsBookmarked();
        fragment.setArguments(FragmentEventsBookmarked.newInstance(event.cyvitiaEventId));
        showFragment(fragment, ":fragment_event_bookmarks", null);
    }

    @Override
    public final void showNews(DBNews news) {
        FragmentWebView fragment = new FragmentWebView();
        fragment.setArguments(FragmentWebView.createArgsForHtml(news.html));
        showFragment(fragment, "fragment_news_details", null);
    }

    /**
     * Keeps only one profile in the stack: if a profile is already present, the stack is popped
     * back through the "Profile" entry before the new profile is pushed under that name. The
     * biography is requested only when featuredBiog is non-empty.
     */
    final void showUserProfile(DBUser user) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        if (getChildFragmentManager().findFragmentByTag(":fragment_profile") != null) {
            getChildFragmentManager().popBackStackImmediate("Profile", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Fragment fragment = new FragmentUserProfile();
        boolean shouldLoadBiog = !TextUtils.isEmpty(user.featuredBiog);
        fragment.setArguments(FragmentUserProfile.newInstance(user.cyvitiaUserId, shouldLoadBiog));
        showFragment(fragment, ":fragment_profile", "Profile");
    }

    @Override
    public final void onUserSelected(DBUser user) {
        // A user without a name is fetched first when the device is online. When offline, or when
        // the user has a name, the profile opens straight away with the data at hand.
        if (ProfileSync.hasNoName(user) && NetUtils.isOnline(getActivity())) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            // The task is given this fragment and the user's id. Its handle is stored so that
            // onStop or a later selection can cancel it.
            UserLoadTask task = new UserLoadTask(this);
            task.execute(new String[] { user.cyvitiaUserId });
            loadTask = task;
        } else {
            showUserProfile(user);
        }
    }

    /**
     * The four profile field callbacks each enable home-up and replace the container with a screen
     * for userId: followers here, then followees, attended events and profile editing.
     */
    @Override
    public final void onFirstFieldChanged(String userId) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        FragmentFollowers fragment = new FragmentFollowers();
        fragment.setArguments(FragmentFollowers.createArguments(userId));
        replaceChildFragment(fragment, ViewIds.container_fragments, "fragment_followers", null);
    }

    @Override
    public final void onSecondFieldChanged(String userId) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        FragmentFollowees fragment = new FragmentFollowees();
        fragment.setArguments(FragmentFollowees.createArguments(userId));
        replaceChildFragment(fragment, ViewIds.container_fragments, "fragment_followees", null);
    }

    @Override
    public final void onThirdFieldChanged(String userId) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        FragmentAttendedEvents fragment = new FragmentAttendedEvents();
        fragment.setArguments(FragmentAttendedEvents.newInstance(userId));
        replaceChildFragment(fragment, ViewIds.container_fragments, "fragment_attended", null);
    }

    @Override
    public final void showMessages(DBUser user) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        Fragment fragment = new FragmentMessagesStream();
        // Messages are opened for the user's id, with a null first argument.
        fragment.setArguments(FragmentMessagesStream.createArguments(null, user.cyvitiaUserId));
        replaceChildFragment(fragment, ViewIds.container_fragments, "fragment_messages_stream", null);
    }

    @Override
    public final void onFourthFieldChanged(String userId) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        Fragment fragment = new FragmentEditProfile();
        fragment.setArguments(FragmentEditProfile.createArguments(userId));
        replaceChildFragment(fragment, ViewIds.container_fragments, "edit_profile_fragment", null);
    }

    @Override
    public final void onProfileUpdated() {
        // After a profile update, one back-stack entry is popped.
        getChildFragmentManager().popBackStack();
    }
}
