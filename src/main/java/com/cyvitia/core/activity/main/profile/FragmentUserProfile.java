/*
 * Shows a user's profile header (picture, name, counters, follow and message buttons) above a
 * pager holding a bookmarks tab and an optional biography tab. Data comes from two chained
 * loaders. The local loader starts in onActivityCreated and reads the stored user row. When that
 * finishes while online, and the id has not yet been refreshed, the remote loader fetches the user
 * from the server. A successful fetch is recorded in getLoadedUserIds, bound to the header, and
 * both loaders are destroyed. Follow results arriving on the EventBus between onStart and onStop
 * restart the local loader, and the gesture detector's offset and state are kept in savedState
 * across view recreation.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.application.FollowManager;
import com.cyvitia.core.application.FollowResult;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.fragment.BaseFilterFragment;
import com.cyvitia.core.fragment.ProfileFragment;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.QueryLoader;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.ProfileCountersHolder;

import java.util.LinkedList;

import de.greenrobot.event.EventBus;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import org.springframework.http.HttpStatus;

public class FragmentUserProfile extends BaseFilterFragment
        implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Distinct ids for the local and remote user loaders; onCreateLoader and onLoadFinished switch
     * on them.
     */
    private final int userLoaderId = 1;
    private final int remoteUserLoaderId = 2;
    ProfileHeaderHolder profileViews;
    FragmentProfileUtils.ProfileGestureDetector gestureDetector;
    /**
     * Null until bindUser stores a user; the options menu and the action click listener do nothing
     * for the profile while it is null.
     */
    DBUser user = null;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Without this call onCreateOptionsMenu would not run, and the edit item could never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The edit item appears only after bindUser has stored the logged-in user's own profile.
        // bindUser invalidates the menu for the user's own profile so that this runs again.
        if (user != null && user.cyvitiaUserId.equals(AppPreferences.getString(PrefKeys.USER_ID))) {
            inflater.inflate(R.menu.edit_profile, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // The edit action forwards the argument user id to the ProfileTextListener found through
        // the parent fragment or activity. The item counts as consumed even when no listener is
        // found.
        if (item.getItemId() == R.id.action_edit_profile) {
            consumed = true;
            final ProfileTextListener listener = AppUtils.findInstance(ProfileTextListener.class,
                    getParentFragment(), getActivity());
            if (listener != null) listener.onFourthFieldChanged(getArguments().getString("arg_user_id"));
        }

        // if the actions weren't consumed, default them
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Returns only the arguments bundle, not a fragment; show_biog decides whether onCreateView
     * adds the biography tab.
     */
    public static Bundle newInstance(final String userId, final boolean showBiography) {
        final Bundle savedState = new Bundle();
        savedState.putString("arg_user_id", userId);
        savedState.putBoolean("show_biog", showBiography);
        return savedState;
    }

    @Override
    final protected String getUserId() {
        final String userId;
        if (getArguments() != null) {
            userId = getArguments().getString("arg_user_id");
        } else {
            userId = null;
        }
        return userId;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The child fragment manager keeps the tab pages nested inside this fragment.
        final FragmentManager fm = getChildFragmentManager();
        // create the pager adapter with the bookmarks tab and, optionally, the biography tab
        final String userId = getArguments().getString("arg_user_id");
        final boolean showBiog = getArguments().getBoolean("show_biog", false);
        final Resources res = inflater.getContext().getResources();
        final ProfilePagerAdapter adapter = new ProfilePagerAdapter(this, fm);
        // The bookmarks tab is always added and always comes first; the biography tab follows only
        // when show_biog is true.
        adapter.addTab(FragmentUserBookmarks.class, FragmentUserBookmarks.buildArguments(userId), res.getString(R.string.tab_profile_bookmarked));
        if (showBiog) {
            adapter.addTab(FragmentBiography.class, FragmentBiography.newInstance(userId), res.getString(R.string.tab_profile_biography));
        }

        // View holder
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false);
        profileViews = new ProfileHeaderHolder(layout, adapter);
        // Both action buttons start hidden; bindUser fades them in only for a profile that is not
        // the logged-in user's own.
        profileViews.followButtonContainer.rootView.setVisibility(View.GONE);
        profileViews.messageButtonContainer.rootView.setVisibility(View.GONE);
        final ProfileActionClickListener clickListener = new ProfileActionClickListener(this);
        profileViews.followButtonContainer.setClickListener(clickListener);
        profileViews.messageButtonContainer.setClickListener(clickListener);
        profileViews.tabLayout.setVisibility(View.VISIBLE);
        // The detector drives the header, tab bar and pager, and is seeded from savedState, which
        // onDestroyView filled from the previous view's detector.
        gestureDetector = new FragmentProfileUtils.ProfileGestureDetector(inflater.getContext(), savedState,
                profileViews.headerContainer, profileViews.tabLayout, profileViews.contentPager);
        gestureDetector.userId = userId;
        // assign instance listeners to the click container
        final ProfileCounterClickListener listener = new ProfileCounterClickListener(this);
        // All three counters share one listener, which tells them apart by view id.
        profileViews.countersHolder.followersCounter.rootView.setOnClickListener(listener);
        profileViews.countersHolder.followingCounter.rootView.setOnClickListener(listener);
        profileViews.countersHolder.attendedCounter.rootView.setOnClickListener(listener);
        return profileViews.rootView;
    }

    @Override
    public void onDestroyView() {
        // keep the gesture detector's state for the next view
        final FragmentProfileUtils.ProfileGestureDetector detector = this.gestureDetector;
        // Offset and state are saved under the detector's own keys so the detector built in the
        // next onCreateView can restore them.
        savedState.putInt(FragmentProfileUtils.ProfileGestureDetector.KEY_OFFSET, detector.offset);
        savedState.putSerializable(FragmentProfileUtils.ProfileGestureDetector.KEY_STATE, detector.state);
        // hand the gesture detector to the profile pages
        final ProfilePagerAdapter adapter = (ProfilePagerAdapter) profileViews.contentPager.getAdapter();
        // Each page implementing ProfileFragment gets the detector reached through the adapter's
        // profile. isInstance is false for a null page, so pages not yet created are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            final Fragment page = adapter.findFragment(i);
            if (ProfileFragment.class.isInstance(page)) {
                ((ProfileFragment) page).setGestureDetector(adapter.profile.gestureDetector);
            }
        }
        // The references are cleared only after the loop, which still reads the pager and the
        // detector.
        profileViews = null;
        this.gestureDetector = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to onStart through onStop, so FollowResult events reach the
        // fragment only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus delivers this on the main thread. While visible, a failed follow shows a connection
     * toast (only if the page is user-visible), then the local loader is restarted to read the
     * updated user. When hidden but still attached, the local loader is dropped.
     */
    public void onEventMainThread(final FollowResult result) {
        if (isVisible()) {
            if (getUserVisibleHint() && result.error != null) {
                Toast.makeText(getActivity(), R.string.please_connect, Toast.LENGTH_SHORT).show();
            }
            getLoaderManager().restartLoader(userLoaderId, getArguments(), this);
        } else if (getActivity() != null) {
            getLoaderManager().destroyLoader(userLoaderId);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the local loader starts here; the remote loader is chained from onLoadFinished.
        getLoaderManager().initLoader(userLoaderId, getArguments(), this);
    }

    private void bindUser(final DBUser user, final Exception error) {
        // With an error nothing is bound, so the header keeps whatever it showed before.
        if (error == null) {
            this.user = user;
            // bind stats
            ProfileCountersHolder counters = profileViews.countersHolder;
            counters.followersCounter.valueView.setText(String.valueOf(user.numFollowers));
            counters.followingCounter.valueView.setText(String.valueOf(user.numFollowees));
            counters.attendedCounter.valueView.setText(String.valueOf(user.numAttended));
            // bind views
            ProfileHeaderHolder holder = profileViews;
            final int size = (int)getResources().getDimension(R.dimen.profile_picture_size);
            ImageLoader.loadImage(holder.profilePictureView, user.userPhoto, R.drawable.user_profile_holder, size, size);
            holder.nameView.setText(user.userName);
            // update buttons
            final String loggedInUserId = AppPreferences.getString(PrefKeys.USER_ID);
            // cyvitiaUserId must not be null here. Comparing against the logged-in id separates
            // the own profile, which gets the edit menu, from the follow and message buttons.
            final boolean isMyAccount = user.cyvitiaUserId.equals(loggedInUserId);
            // if it's not my account, display follow status
            // and the "send a message" button
            if (!isMyAccount) {
                final Resources res = getResources();
                // An animation still running from an earlier bind is ended first. Its listener
                // then clears this tag and applies its final message-button visibility before the
                // new state is set.
                final Animator currentAnimator = (Animator) holder.followButtonContainer.rootView.getTag(R.id.tag_id_view_animation);
                if (currentAnimator != null) {
                    currentAnimator.end();
                }
                // A follow button still GONE is being shown for the first time: it is made visible
                // at alpha 0 and faded in by the set below.
                final boolean initFollowBtn = (holder.followButtonContainer.rootView.getVisibility() == View.GONE);
                if (initFollowBtn) {
                    ViewHelper.setAlpha(holder.followButtonContainer.rootView, 0f);
                    holder.followButtonContainer.rootView.setVisibility(View.VISIBLE);
                }
                final LinkedList<Animator> animators = new LinkedList<Animator>();
                final int finishVisibility;
                // When following, the label reads unfollow and the message button should end
                // visible, fading in if it was GONE. Otherwise it reads follow, and a visible
                // message button fades out and is set GONE by the listener when the set ends.
                if (user.amIFollowing()) {
                    holder.followButtonContainer.label.setText(R.string.unfollow);
                    finishVisibility = View.VISIBLE;
                    final boolean initChatBtn = (holder.messageButtonContainer.rootView.getVisibility() == View.GONE);
                    if (initChatBtn) {
                        ViewHelper.setAlpha(holder.messageButtonContainer.rootView, 0f);
                        holder.messageButtonContainer.rootView.setVisibility(View.VISIBLE);
                        animators.add(ObjectAnimator.ofFloat(holder.messageButtonContainer.rootView, "alpha", new float[]{0f, 1f}));
                    }
                } else {
                    holder.followButtonContainer.label.setText(R.string.follow);
                    finishVisibility = View.GONE;
                    if (holder.messageButtonContainer.rootView.getVisibility() == View.VISIBLE) {
                        animators.add(ObjectAnimator.ofFloat(holder.messageButtonContainer.rootView, "alpha", new float[]{1f, 0f}));
                    }
                }
                if (initFollowBtn) {
                    animators.add(ObjectAnimator.ofFloat(holder.followButtonContainer.rootView, "alpha", new float[]{0f, 1f}));
                }
                // if pending state, show progress
                final boolean op = FollowManager.isFollowPending(user.cyvitiaUserId);
                if (op) {
                    ViewAnimator.switchOn(holder.followButtonContainer.label, holder.followButtonContainer.icon);
                } else {
                    ViewAnimator.switchOff(holder.followButtonContainer.label, holder.followButtonContainer.icon);
                }
                // if the alpha of buttons needs to be animated, animate them
                if (animators.size() > 0) {
                    final AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animators);
                    animatorSet.setDuration(res.getInteger(android.R.integer.config_mediumAnimTime));
                    animatorSet.addListener(new ProfileAnimationListener(this, holder, finishVisibility));
                    holder.followButtonContainer.rootView.setTag(R.id.tag_id_view_animation, animatorSet);
                    animatorSet.start();
                }
            } else {
                // the visible profile is my account: invalidate the
                // options menu to show the edit profile menu item
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(final int id, final Bundle args) {
        // Any other id yields a null loader.
        ApiLoader loader = null;
        switch (id) {
            // The local user is queried by cyvitiaUserId taken from the loader args.
            case userLoaderId:
                final String queryUserId = args.getString("arg_user_id");
                final From query = new Select().from(DBUser.class).where("cyvitiaUserId =?", queryUserId);
                // QueryLoader is assigned to an ApiLoader variable here, which is why
                // onLoadFinished can cast every loader it receives to ApiLoader.
                loader = new QueryLoader<DBUser>(getActivity(), query);
                break;
            case remoteUserLoaderId:
                loader = new LocalRemoteUserLoader(getActivity(), args);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Object> loader, final Object data) {
        final ApiLoader apiLoader = (ApiLoader) loader;
        final Exception error = apiLoader.error;
        switch (loader.getId()) {
            case userLoaderId:
                final DBUser user = (DBUser) data;
                // When no local row exists and there is no error, nothing is bound and the header
                // waits for the remote result.
                if (user != null || error != null) {
                    bindUser(user, error);
                }
                // The remote refresh runs at most once per user id, tracked in getLoadedUserIds(),
                // and only while the network is available. The id comes from the arguments, so
                // data may be null here.
                if (NetUtils.isOnline(getActivity()) && !getLoadedUserIds().containsKey(getUserId())) {
                    getLoaderManager().initLoader(remoteUserLoaderId, getArguments(), this);
                }
                break;
            case remoteUserLoaderId:
                // On failure the id is not recorded, so a later local load may start the remote
                // loader again.
                if (error != null) {
                    AppUtils.handleServerError(error, getActivity());
                } else {
                    final DBUser savedUser = (DBUser) data;
                    final Bundle successResult = getLoadedUserIds();
                    if (savedUser != null) {
                        // The id is stored as both key and value; only the key is checked with
                        // containsKey.
                        successResult.putString(savedUser.cyvitiaUserId, savedUser.cyvitiaUserId);
                    }
                    bindUser(savedUser, error);
                    // destroy the loader which updated the user object
                    getLoaderManager().destroyLoader(userLoaderId);
                }
                // The remote loader is destroyed on success and failure alike, so a later
                // initLoader with this id creates a new loader instead of reusing this finished
                // one.
                getLoaderManager().destroyLoader(remoteUserLoaderId);
                break;
        }
    }

    @Override
    public void onLoaderReset(final Loader<Object> loader) {
    }

    /**
     * Runs in the background and returns a user from the server: the logged-in user's own record
     * when the ids match, otherwise the requested user.
     */
    static class LocalRemoteUserLoader extends ApiLoader {

        public LocalRemoteUserLoader(final Context context, final Bundle args) {
            super(context, args);
        }

        @Override
        protected final Object load() {
            final String userId = args.getString("arg_user_id");
            DBUser item;
            final Environment env = Application.getEnvironment();
            final String token = AppPreferences.getString(PrefKeys.ACCESS_TOKEN);
            final String loggedInUserId = AppPreferences.getString(PrefKeys.USER_ID);
            // A missing access token or logged-in user id fails as an unauthorized server error
            // before any request is made.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(loggedInUserId)) {
                throw NetUtils.createServerException(HttpStatus.UNAUTHORIZED, NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN);
            } else if (loggedInUserId.equals(userId)) {
                // loading current logged in user (to always have up-to-date info)
                item = ProfileSync.fetchCurrentUser(env, token, loggedInUserId);
            } else {
                // Any id other than the logged-in user's is fetched by id with the same token.
                item = ProfileSync.fetchUserById(env, token, userId);
            }
            return item;
        }
    }

}
