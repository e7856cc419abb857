/*
 * Shared base for the inbox fragments that drives navigation inside the child container: it keeps
 * the action bar's up button in step with the child back stack, opens profiles, followers,
 * followees and attended events, and loads a user from the server before showing a profile that
 * has no name. At most one profile load is tracked in currentTask; a new selection cancels the old
 * one, onStop cancels it and hides its progress dialog, and the task reports back through
 * onProfileLoaded.
 */
package com.cyvitia.core.activity.main.inbox;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.CommentListener;
import com.cyvitia.core.activity.main.profile.FragmentAttendedEvents;
import com.cyvitia.core.activity.main.profile.FragmentFollowees;
import com.cyvitia.core.activity.main.profile.FragmentFollowers;
import com.cyvitia.core.activity.main.profile.FragmentUserProfile;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.activity.main.profile.ProfileTextListener;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.BackStackFragment;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;

/**
 * Base class for our inbox fragments
 */
public class InboxBaseFragment extends BackStackFragment implements CommentListener, ProfileTextListener {

    /**
     * The running ProfileLoadTask, or null; cleared when it reports back or is cancelled in
     * onStop.
     */
    protected ApiTask<?, ?, ?> currentTask;

    @Override
    public final boolean handleBackPress() {
        //We check to see if we need to disable the up button
        final boolean isPopping = getChildFragmentManager().getBackStackEntryCount() == 2;
        if (isPopping) ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), false);
        return super.handleBackPress();
    }

    @Override
    public void onStart() {
        super.onStart();
        final FragmentManager fm = getChildFragmentManager();
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        //We check to see if we can go up.
        ProgressDialogs.setHomeUpEnabled(activity, fm.getBackStackEntryCount() > 1);
        activity.getSupportActionBar().setTitle(StringResources.title_inbox);
    }

    @Override
    public void onStop() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
            // Hides the progress dialog that ProfileLoadTask.onStart showed, since the load has
            // been abandoned.
            ProgressDialogs.setProgressVisible(getChildFragmentManager(), "progress_tag", false, null);
        }
        super.onStop();
    }

    final void openProfile(DBUser user) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity)getActivity(), true);
        boolean hasBiog = true;
        // Popping the Profile entry inclusively removes an earlier profile and everything above
        // it, so profiles do not pile up on the back stack.
        if (getChildFragmentManager().findFragmentByTag("fragment_profile") != null)
            getChildFragmentManager().popBackStackImmediate("Profile", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        final FragmentUserProfile fragment = new FragmentUserProfile();
        // TextUtils.isEmpty treats a null biography and an empty one alike.
        if (TextUtils.isEmpty(user.featuredBiog)) hasBiog = false;
        fragment.setArguments(FragmentUserProfile.newInstance(user.cyvitiaUserId, hasBiog));
        // The name Profile is the one the pop above searches for.
        replaceChildFragment(fragment, ViewIds.container_fragments, "fragment_profile", "Profile");
    }

    @Override
    public final void onUserSelected(DBUser user) {
        // A nameless user is fetched first only when online; offline, the profile opens with the
        // local data.
        if (ProfileSync.hasNoName(user) && NetUtils.isOnline(getActivity())) {
            //We need to load the user from the server.  We cannot show a name right now
            if (currentTask != null) {
                currentTask.cancel(true);
            }
            final ProfileLoadTask task = new ProfileLoadTask(this);
            // Loads by the user's cyvitiaUserId; the result comes back through ProfileLoadTask to
            // onProfileLoaded.
            task.execute(new String[] { user.cyvitiaUserId });
            currentTask = task;
        } else {
            //We open the profile
            openProfile(user);
        }
    }

    final void onProfileLoaded(DBUser user, Exception exc) {
        currentTask = null;
        if (!isAdded()) {
            //If our fragment is not added, then there is nothing to do.
        } else if (exc != null) {
            // The connect toast appears only when handleServerError returns true.
            if (AppUtils.handleServerError(exc, getActivity())) {
                Toast.makeText(getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
            }
        } else {
            //Otherwise we open the profile
            openProfile(user);
        }
    }

    @Override
    public final void onFirstFieldChanged(String value) {
        //We open the followers
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        final FragmentFollowers followers = new FragmentFollowers();
        followers.setArguments(FragmentFollowers.createArguments(value));
        replaceChildFragment(followers, ViewIds.container_fragments, "fragment_followers", null);
    }

    @Override
    public final void onSecondFieldChanged(String accountId) {
        //We open the followees
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        final FragmentFollowees followees = new FragmentFollowees();
        followees.setArguments(FragmentFollowees.createArguments(accountId));
        replaceChildFragment(followees, ViewIds.container_fragments, "fragment_followees", null);
    }

    @Override
    public final void onThirdFieldChanged(String value) {
        //We open the event attended
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        final FragmentAttendedEvents events = new FragmentAttendedEvents();
        events.setArguments(FragmentAttendedEvents.newInstance(value));
        replaceChildFragment(events, ViewIds.container_fragments, "fragment_attended", null);
    }

    /**
     * Left empty: the fourth profile field opens nothing from the inbox.
     */
    @Override
    public final void onFourthFieldChanged(String value) {
        //We do not use this field here
    }
}
