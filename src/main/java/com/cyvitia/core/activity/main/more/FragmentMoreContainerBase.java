/*
 * Runs the "More" section: its child fragment manager starts with a menu list, and each menu
 * choice, listener callback or sticky event bus event swaps the container view for another child
 * screen such as news, info pages, videos, profiles, followers, comments or messages. Most
 * navigation paths first turn on the action bar's home-up, and handleBackPress turns it off again
 * when popping would leave only the menu. At most one background load, either a user profile or a
 * news item by id, is tracked in loadTask. Starting another load cancels the previous one, onStop
 * cancels it too, and its result comes back through onUserLoaded or onNewsLoaded. Event bus
 * registration is bound to onStart and onStop.
 */
package com.cyvitia.core.activity.main.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.Model;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ApiTask;
import com.cyvitia.core.activity.main.BookmarkHandler;
import com.cyvitia.core.activity.main.CheckInHandler;
import com.cyvitia.core.activity.main.CommentListener;
import com.cyvitia.core.activity.main.comment.FragmentCommentsStream;
import com.cyvitia.core.activity.main.fixtures.DialogLauncher;
import com.cyvitia.core.activity.main.fixtures.FragmentEventCheckedIn;
import com.cyvitia.core.activity.main.fixtures.FragmentEventsBookmarked;
import com.cyvitia.core.activity.main.messages.FragmentMessagesStream;
import com.cyvitia.core.activity.main.messages.MessageListener;
import com.cyvitia.core.activity.main.profile.FragmentAttendedEvents;
import com.cyvitia.core.activity.main.profile.FragmentEditProfile;
import com.cyvitia.core.activity.main.profile.FragmentFollowees;
import com.cyvitia.core.activity.main.profile.FragmentFeaturedProfiles;
import com.cyvitia.core.activity.main.profile.FragmentFollowers;
import com.cyvitia.core.activity.main.profile.FragmentUserProfile;
import com.cyvitia.core.activity.main.profile.ProfileSync;
import com.cyvitia.core.activity.main.profile.ProfileTextListener;
import com.cyvitia.core.activity.main.profile.ProfileUpdateListener;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.datatype.EventBusNotifications.ShowNews;
import com.cyvitia.core.datatype.EventBusNotifications.ShowUserProfile;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBInfoPage;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DBVideo;
import com.cyvitia.core.fragment.BackStackFragment;
import com.cyvitia.core.fragment.FragmentWebView;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.core.util.NetUtils;

import de.greenrobot.event.EventBus;

public class FragmentMoreContainerBase extends BackStackFragment implements DialogLauncher, BookmarkHandler, CheckInHandler, MessageListener, ContainerListener, PositionFilter, NewsSelectionListener, VideoSelectListener,
CommentListener, ProfileUpdateListener, ProfileTextListener
{
	/**
	 * The single pending loader, or null. It is cancelled through cancelLoading before a new one
	 * starts, and it is cleared by the load callbacks so that a finished task is not cancelled
	 * later.
	 */
	protected ApiTask<?, ?, ?> loadTask;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Only on a fresh creation; after a state restore the child fragment manager rebuilds the
		// menu and its back stack itself.
		if (savedInstanceState == null)
		{
			FragmentManager fragmentManager = getChildFragmentManager();
			// Checked by tag so a second menu is never added on top of one the manager already
			// holds.
			if (fragmentManager.findFragmentByTag("fragment_menu") == null)
			{
				String userId = AppPreferences.getString(PrefKeys.USER_ID);
				Fragment fm = new FragmentMoreMenu();
				fm.setArguments(FragmentMoreMenu.createArguments(userId));
				// The menu is pushed as back stack entry "Home", so the entry count is 1 while
				// only the menu is shown; onStart and handleBackPress depend on that count.
				fragmentManager.beginTransaction().add(ViewIds.container_fragments, fm, "fragment_menu").addToBackStack("Home").commit();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FragmentManager fm = getChildFragmentManager();
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		// Home-up appears only when something sits above the menu. For example, the menu plus the
		// news list gives a count of 2, so up is enabled; the menu alone gives 1, so it is hidden.
		ProgressDialogs.setHomeUpEnabled(activity, fm.getBackStackEntryCount() > 1);
		activity.getSupportActionBar().setTitle(StringResources.title_more);
		// Sticky registration also delivers a ShowUserProfile or ShowNews posted while this
		// fragment was stopped; each handler removes its event so it is not replayed on the next
		// start.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onStop()
	{
		// Unregistered first so no event handler starts new work while the progress dialog is
		// hidden and the load is cancelled below.
		EventBus.getDefault().unregister(this);
		FragmentManager fragmentManager = getChildFragmentManager();
		ProgressDialogs.setProgressVisible(fragmentManager, "progress_tag", false, null);
		cancelLoading();
		super.onStop();
	}

	@Override
	public final boolean handleBackPress()
	{
		FragmentManager fm = getChildFragmentManager();
		int backStackEntryCount = fm.getBackStackEntryCount();
		// With exactly two entries the pop leaves only the menu, so home-up is switched off before
		// the base class pops; at any other count it is left unchanged.
		if (backStackEntryCount == 2)
		{
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			ProgressDialogs.setHomeUpEnabled(activity, false);
		}
		return super.handleBackPress();
	}

	@Override
	public boolean accept(int position)
	{
		// Stays false for an unknown id, and for the league entry when no league id is stored, so
		// the caller can tell the click was not handled.
		boolean retVal = false;
		if (position == ViewIds.more_menu_news)
		{
			ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
			showNewsList();
			retVal = true;
		}
		else if (position == ViewIds.more_menu_info)
		{
			// show info page list
			ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
			Fragment infoList = new FragmentInfoList();
			infoList.setArguments(FragmentInfoList.createInfoArguments());
			replaceChildFragment(infoList, ViewIds.container_fragments, "fragment_info_list", null);
			retVal = true;
		}
		else if (position == ViewIds.more_menu_invite_to_app)
		{
			ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
			Fragment fragment = new FragmentInviteToApp();
			replaceChildFragment(fragment, ViewIds.container_fragments, "invite_to_app", null);
			retVal = true;
		}
		else if (position == ViewIds.more_menu_logout)
		{
			// Logout opens no screen here; it asks the nearest Refreshable, looked up through the
			// parent fragment and activity, to refresh, and the click counts as handled even when
			// none is found.
			Refreshable client = AppUtils.findInstance(Refreshable.class, getParentFragment(), getActivity());
			if (client != null)
			{
				client.refresh();
			}
			retVal = true;
		}
		else if (position == ViewIds.more_menu_video)
		{
			// show video list
			ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
			Fragment infoList = new FragmentVideosList();
			infoList.setArguments(FragmentVideosList.createArguments());
			replaceChildFragment(infoList, ViewIds.container_fragments, "fragment_videos", null);
			retVal = true;
		}
		else if (position == ViewIds.more_menu_featured_profile)
		{
			ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
			Fragment featured = new FragmentFeaturedProfiles();
			// Featured profiles get both a local database loader class and a remote loader class,
			// each with an empty argument bundle.
			featured.setArguments(FragmentFeaturedProfiles.createArguments(FragmentFeaturedProfiles.DBLoaderFeaturedUsers.class, new Bundle(),
					FragmentFeaturedProfiles.RemoteLoaderFeaturedUsers.class, new Bundle()));
			replaceChildFragment(featured, ViewIds.container_fragments, "fragment_featured_profiles", null);
			retVal = true;
		}
		else if (position == ViewIds.more_menu_team_profile)
		{
			ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
			FragmentTeamProfileList fragment = new FragmentTeamProfileList();
			fragment.setArguments(FragmentTeamProfileList.createArguments(getString(StringResources.team_id)));
			replaceChildFragment(fragment, ViewIds.container_fragments, "team_profile", null);
			retVal = true;
		}
		else if (position == ViewIds.more_menu_team_league)
		{
			// 0 is both the default and the "no league" value; in that case nothing opens and
			// accept returns false. FragmentMoreMenu lists this entry only when the value is
			// nonzero.
			final long league_id = AppPreferences.getLong("main_league_id", 0L);
			if (league_id != 0L)
			{
				ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
				FragmentLeagueTable fleagueTable = new FragmentLeagueTable();
				fleagueTable.setArguments(FragmentLeagueTable.createLeagueArguments(league_id, getString(StringResources.team_id)));
				replaceChildFragment(fleagueTable, ViewIds.container_fragments, "team_league", null);
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public final void onUserSelected(DBUser user)
	{
		// A user with no name is fetched from the server first, but only when online. A named
		// user, or any user while offline, is shown straight from the given record.
		if (ProfileSync.hasNoName(user) && NetUtils.isOnline(getActivity()))
		{
			// Any earlier load is cancelled; the new task's result arrives in onUserLoaded.
			cancelLoading();
			UserProfileLoader userLoader = new UserProfileLoader(this);
			userLoader.execute(new String[] { user.cyvitiaUserId });
			loadTask = userLoader;
		}
		else
		{
			showUserProfile(user);
		}
	}

	/**
	 * Runs on the main thread for a sticky event. The event is removed after use so a later
	 * registerSticky does not open the same profile again.
	 */
	public void onEventMainThread(ShowUserProfile user)
	{
		showUserProfile(user.dbUser);
		EventBus.getDefault().removeStickyEvent(user);
	}

	public void onEventMainThread(ShowNews newsId)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		// The news list is opened whether or not an article can be loaded.
		showNewsList();
		// Fetching needs both a network connection and an id, so a null id while online also ends
		// in the no-network toast.
		if (NetUtils.isOnline(getActivity()) && newsId.newsId != null)
		{
			cancelLoading();
			NewsByIdLoader newsLoader = new NewsByIdLoader(this);
			newsLoader.execute(new String[] { newsId.newsId });
			loadTask = newsLoader;
			FragmentManager fragmentManager = getChildFragmentManager();
			// The progress dialog stays visible until onNewsLoaded hides it.
			ProgressDialogs.setProgressVisible(fragmentManager, "progress_tag", true, null);
		}
		else
		{
			Toast.makeText(getActivity(), StringResources.error_no_net_to_read_article, Toast.LENGTH_SHORT).show();
		}
		EventBus.getDefault().removeStickyEvent(newsId);
	}

	final void onNewsLoaded(DBNews news, Exception error)
	{
		// Cleared first so a later cancelLoading does not cancel a task that has already finished.
		loadTask = null;
		// The result can arrive after the fragment has been detached; in that case the fragment
		// managers and views are left alone.
		if (isAdded())
		{
			FragmentManager fragmentManager = getChildFragmentManager();
			ProgressDialogs.setProgressVisible(fragmentManager, "progress_tag", false, null);
			
			if (error != null)
			{
				// Any error, of whatever kind, shows the same generic warning dialog tagged
				// "warning_fragment".
				ProgressDialogs.showAlert(this, "warning_fragment", StringResources.warning, StringResources.error_something_went_wrong, DIALOGUE_ID.WarningNotification);
			}
			else
			{

				fragmentManager = getChildFragmentManager();
				// Transactions are skipped on a destroyed manager, where committing them would
				// throw.
				if (!fragmentManager.isDestroyed())
				{
					Fragment details = fragmentManager.findFragmentByTag("fragment_news_details");
					if (details != null)
					{
						// An article detail that is already open is removed first, so only one
						// fragment carries the "fragment_news_details" tag.
						fragmentManager.beginTransaction().remove(details).commit();
					}

					Fragment newsDetails = new FragmentWebView();
					newsDetails.setArguments(FragmentWebView.createArgsForHtml(news.html));
					replaceChildFragment(newsDetails, ViewIds.container_fragments, "fragment_news_details", null);
				}
			}
		}
	}

	final void onUserLoaded(DBUser user, Exception error)
	{
		loadTask = null;
		if (isAdded())
		{
			// The toast shows only when there is an error and handleServerError returns true.
			// The profile is shown only when there is no error.
			if (error != null)
			{
				if (AppUtils.handleServerError(error, getActivity()))
				{
					Toast.makeText(getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				showUserProfile(user);
			}
		}
	}

	private void showNewsList()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		// An existing news list found by tag is reused rather than duplicated. For example, when
		// ShowNews arrives while the list is already shown, only the article load follows.
		Fragment newsList = fragmentManager.findFragmentByTag("fragment_news_list");
		if (newsList == null)
		{
			newsList = new FragmentNewsList();
			newsList.setArguments(FragmentNewsList.canLoadMore());
			replaceChildFragment(newsList, ViewIds.container_fragments, "fragment_news_list", null);
		}
	}

	private void showUserProfile(DBUser user)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		// The profile is compared with the stored USER_ID: the user's own profile gets
		// "fragment_my_profile" and any other user gets "fragment_profile".
		String tag = user.cyvitiaUserId.equals(AppPreferences.getString(PrefKeys.USER_ID)) ? "fragment_my_profile" : "fragment_profile";
		FragmentManager fragmentManager = getChildFragmentManager();
		// If a profile with this tag already exists, the back stack is popped down to and
		// including the last "Profile" entry, so repeated profile openings do not pile up.
		if (fragmentManager.findFragmentByTag(tag) != null)
		{
			fragmentManager.popBackStackImmediate("Profile", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		Fragment profile = new FragmentUserProfile();
		// The second argument is true only when the user has a non-empty featured biography.
		profile.setArguments(FragmentUserProfile.newInstance(user.cyvitiaUserId, (!TextUtils.isEmpty(user.featuredBiog))));
		// Pushed under the back stack name "Profile", which the inclusive pop above searches for.
		replaceChildFragment(profile, ViewIds.container_fragments, tag, "Profile");
	}

	@Override
	public final void onNewsSelected(DBNews news)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment newsDetails = new FragmentWebView();
		newsDetails.setArguments(FragmentWebView.createArgsForHtml(news.html));
		replaceChildFragment(newsDetails, ViewIds.container_fragments, "fragment_news_details", null);
	}

	@Override
	public final void onFirstFieldChanged(String userId)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment followerList = new FragmentFollowers();
		followerList.setArguments(FragmentFollowers.createArguments(userId));
		replaceChildFragment(followerList, ViewIds.container_fragments, "fragment_followers", null);
	}

	@Override
	public final void onSecondFieldChanged(String userId)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment followList = new FragmentFollowees();
		followList.setArguments(FragmentFollowees.createArguments(userId));
		replaceChildFragment(followList, ViewIds.container_fragments, "fragment_followees", null);
	}

	@Override
	public final void onThirdFieldChanged(String userId)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment eventList = new FragmentAttendedEvents();
		eventList.setArguments(FragmentAttendedEvents.newInstance(userId));
		replaceChildFragment(eventList, ViewIds.container_fragments, "fragment_attended", null);
	}

	@Override
	public final void showInfoDetails(DBInfoPage page)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment newsDetails = new FragmentWebView();
		newsDetails.setArguments(FragmentWebView.createArgsForHtml(page.html));
		replaceChildFragment(newsDetails, ViewIds.container_fragments, "fragment_info_details", null);
	}

	/**
	 * Dialog ids passed to ProgressDialogs.showAlert by this fragment.
	 */
	static enum DIALOGUE_ID
	{
		WarningNotification
	}

	@Override
	public final void showBookmarks(DBEvent event)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment profile = new FragmentEventsBookmarked();
		profile.setArguments(FragmentEventsBookmarked.newInstance(event.cyvitiaEventId));
		replaceChildFragment(profile, ViewIds.container_fragments, "fragment_event_bookmarks", null);
	}

	@Override
	public final void showCheckIns(DBEvent event)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment profile = new FragmentEventCheckedIn();
		profile.setArguments(FragmentEventCheckedIn.newArguments(event.cyvitiaEventId));
		replaceChildFragment(profile, ViewIds.container_fragments, "fragment_event_checkins", null);
	}

	@Override
	public final void showDialog(String postId, String postTable, Class<? extends Model> cls)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		FragmentCommentsStream dialog = new FragmentCommentsStream();
		dialog.setArguments(FragmentCommentsStream.newArguments(postId, postTable, cls));
		replaceChildFragment(dialog, ViewIds.container_fragments, "fragment_post_comments", null);
	}

	@Override
	public final void showMessages(DBUser user)
	{
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment dialog = new FragmentMessagesStream();
		dialog.setArguments(FragmentMessagesStream.createArguments(null, user.cyvitiaUserId));
		replaceChildFragment(dialog, ViewIds.container_fragments, "messages_stream", null);
	}

	@Override
	public final void onFourthFieldChanged(String userId)
	{
		// show edit user profile.
		ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
		Fragment fragment = new FragmentEditProfile();
		fragment.setArguments(FragmentEditProfile.createArguments(userId));
		replaceChildFragment(fragment, ViewIds.container_fragments, "edit_profile", null);
	}

	@Override
	public final void onProfileUpdated()
	{
		FragmentManager fm = getChildFragmentManager();
		// popBackStack is asynchronous, so the top entry is removed on the manager's next pending
		// transaction pass rather than immediately.
		fm.popBackStack();
	}

	@Override
	public final void onVideoSelected(DBVideo video)
	{
		try
		{
			// Opens whichever installed app handles a view of the video's URI; if none can, the
			// exception is logged and the user sees nothing.
			Intent intent = new Intent(Intent.ACTION_VIEW, video.url);
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			ErrorLogger.log(getClass().getName(), "Faild to play video.", e);
		}
	}

	private void cancelLoading()
	{
		if (loadTask != null)
		{
			// cancel(false) does not interrupt a task that is already running; the reference is
			// dropped either way.
			loadTask.cancel(false);
			loadTask = null;
		}
	}
}
