/*
 * Binds the rows of a list of users, where each item's type picks a FragmentUsersBase.DATA_TYPE.
 * bindItemView attaches the shared follow listener to user rows and stretches the empty-list
 * placeholder to fill the list. bindItemData fills in the name, photo and follow button. Binding
 * the Progress row asks usersFragment for the next page. The follow listener finds its row through
 * a position tag on the button and asks FollowManager to toggle following for that user.
 */
package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.FollowManager;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.UserViewHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.List;
import java.util.SortedMap;

public final class ProfileUsersAdapter extends ItemAdapter {
	
	final FragmentUsersBase usersFragment;
	private final ImageLoader imageLoader = Application.getImageLoader();
	/**
	 * Read once, when the adapter is built; each user row is compared against it to find the
	 * viewer's own row.
	 */
	private final String currentUserId = AppPreferences.getString(PrefKeys.USER_ID);
	
	public ProfileUsersAdapter(FragmentUsersBase usersFragment, Context context, SortedMap<Integer, ItemRenderer> data) {
		super(context, data);
		this.usersFragment = usersFragment;
	}

	@Override
	protected final void bindItemView(ViewHolder viewHolder, ListItem item, int position, ViewGroup parent) {
		
		// item.type must be a valid ordinal of DATA_TYPE, or the array lookup throws; types
		// without a case are left unbound here.
		switch (FragmentUsersBase.DATA_TYPE.values()[item.type]) {
		case User:
			UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
			userViewHolder.followButton.setOnClickListener(followClickListener);
			break;

		case EmptyList:
			EmptyListViewFactory emptyListViewFactoryHolder = (EmptyListViewFactory) viewHolder;
			final int parentWidth = parent.getMeasuredWidth();
			final int parentHeight = parent.getMeasuredHeight();
			// Only the list's top padding is taken off, so with a parent 800 px high and 40 px top
			// padding the placeholder gets a minimum height of 760.
			int paddingVertical = parent instanceof ListView ? ((ListView) parent).getListPaddingTop() : 0;
			final int minHeightAvailable =  parentHeight - paddingVertical;
			emptyListViewFactoryHolder.rootView.setMinimumHeight(minHeightAvailable);
			emptyListViewFactoryHolder.rootView.setMinimumWidth(parentWidth);
			break;
		}
	}

	@Override
	protected final void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup parent) {
		
		switch (FragmentUsersBase.DATA_TYPE.values()[item.type]) {
		case User:
			UserViewHolder userViewHolder = (UserViewHolder) holder;
			DBUser user = (DBUser) item.data;
			userViewHolder.name.setText(user.userName);

			final ViewGroup.LayoutParams userPhotoLayoutParams = userViewHolder.photo.getLayoutParams();
			ImageLoader.loadImage(userViewHolder.photo, user.userPhoto, R.drawable.user_profile_holder,
					userPhotoLayoutParams.width, userPhotoLayoutParams.height);
			
			// On the viewer's own row the follow button is blanked and made unclickable, and the
			// break skips updateFollowButton.
			if (user.cyvitiaUserId.equals(currentUserId)) {
				userViewHolder.followButton.setBackgroundDrawable(null);
				userViewHolder.followButton.setImageDrawable(null);
				userViewHolder.followButton.setClickable(false);
				break;
			}
		
			FragmentUsersBase.updateFollowButton(userViewHolder.followButton, user);
			break;

		case EmptyList:
			if (item.data != null) {
				EmptyListViewFactory emptyListViewFactoryHolder = (EmptyListViewFactory) holder;
				// item.data carries a string resource id, so setText(int) resolves it from
				// resources instead of printing the number.
				int staticString = (Integer) item.data;
				emptyListViewFactoryHolder.text.setText(staticString);
			}
			break;
		
		case Progress:
			// Paging is driven by display: each time the Progress row is bound, the next page is
			// requested, and control then falls through to the empty default.
			usersFragment.loadNextPage();
		default:
			break;
		}
	}
	
	/**
	 * Called when follow user is clicked.
	 */
	View.OnClickListener followClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked button must carry its row position under ViewIds.tag_id_position; the
			// position is used to look the item up again.
			final int pos = (Integer)v.getTag(ViewIds.tag_id_position);
			final ListItem item = (ListItem) getItem(pos);
			final FragmentUsersBase fragment = usersFragment;
			final ImageButton button = (ImageButton) v;
			final DBUser user = (DBUser) item.data;
			if (!NetUtils.isOnline(fragment.getActivity())) {
				Toast.makeText(fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
			} else if (user != null && FollowManager.requestFollow(user.cyvitiaUserId, !user.amIFollowing())) {
				ViewAnimator.startLoadingAnimation(button);
				button.setImageDrawable(null);
				button.setClickable(false);
			}
		}
	};
}
