/*
 * Turns the comment stream's ListItems into rows: the post, news or photo card, comment entries,
 * captions, a load-older button and a progress row. bindItemView sizes images and attaches the
 * shared click listeners, while bindItemData fills views from item.data and reads like state from
 * LikeManager. Both the load-older button and the progress row start the fragment's loader with id
 * 2, with the fragment receiving the callbacks. A non-null loader 2 is read as a remote load in
 * progress, so neither path starts a second one.
 */
package com.cyvitia.core.activity.main.comment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.CellBinder;
import com.cyvitia.core.activity.main.comment.CommentStreamHelper.RemoteCommentsLoader;
import com.cyvitia.core.activity.main.comment.CommentStreamHelper.RemoteCommentsLoader.Request;
import com.cyvitia.core.activity.main.comment.FragmentCommentsStreamList.DATA_TYPE;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.application.LikeManager;
import com.cyvitia.core.datatype.dbmodel.DBCommentBase;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.ActionButtonsHolder;
import com.cyvitia.core.viewholder.CaptionItemRenderer;
import com.cyvitia.core.viewholder.CommentEntryRenderer;
import com.cyvitia.core.viewholder.CommentaryHolder2;
import com.cyvitia.core.viewholder.ImagePostRenderer;
import com.cyvitia.core.viewholder.LoadOlderRenderer;
import com.cyvitia.core.viewholder.PostActionBar;
import com.cyvitia.core.viewholder.PostHolder2;
import com.cyvitia.core.viewholder.ViewHolder;

import java.util.SortedMap;

/**
 * Adapter for the comment stream. item.type must be a DATA_TYPE ordinal, since every switch
 * indexes DATA_TYPE.values() with it and any other value throws.
 */
final class CommentStreamAdapter extends ItemAdapter {

	/**
	 * Owning list fragment; the listeners use it for the activity, its arguments, its loader
	 * manager and, through getListAdapter, the clicked item.
	 */
	final FragmentCommentsStreamList fragment;

	View.OnClickListener commentButtonListener=new View.OnClickListener() {

		@Override
		public final void onClick(View v) {

			// If AppUtils.findInstance returns null for the parent fragment, the click is ignored.
			final CommentRequestListener listener=AppUtils.findInstance(CommentRequestListener.class, fragment.getParentFragment());

			if(listener!=null) {
				listener.onCommentRequested();
			}
		}
	};

	View.OnClickListener likeButtonListener=new View.OnClickListener() {

		@Override
		public final void onClick(View v) {

			// The clicked view must carry its row position as an Integer tag and its
			// ActionButtonsHolder under the container tag; a missing position tag fails when
			// unboxed.
			final int position=(Integer) v.getTag(ViewIds.tag_id_position);
			final ActionButtonsHolder holder=(ActionButtonsHolder) v.getTag(ViewIds.tag_id_parent_view_container);

			final FragmentCommentsStreamList container=fragment;

			boolean isSuccessful=false;
			final Activity activity=container.getActivity();

			if(!NetUtils.isOnline(activity)) {
				Toast.makeText(container.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
			}
			else {

				// The item is read back from the fragment's list adapter by position, so the
				// position tag must match the adapter's current contents.
				final ListItem item=(ListItem) ((CommentStreamAdapter) container.getListAdapter()).getItem(position);
				final DATA_TYPE itemType=DATA_TYPE.values()[item.type];

				switch(itemType) {
					case ImagePost:
					case TextPost:
						DBPost ownerPost=(DBPost) item.data;
						boolean currentState=false;

						if(ownerPost!=null) {
							// The requested state is the inverse of the current one: a liked post
							// is sent false, an unliked one true. The view is touched only when
							// LikeManager reports success.
							currentState=!ownerPost.isLiked();
							isSuccessful=LikeManager.setPostLiked(ownerPost.event.cyvitiaEventId, ownerPost.cyvitiaPostId, currentState);

							// Reflect the toggled like state
							if(isSuccessful) {
								ViewAnimator.switchOn(holder.label, holder.icon);
							}
						}
						break;

					case NewsPost:
						DBNews ownerNews;
						currentState=false;

						ownerNews=(DBNews) item.data;
						if(ownerNews!=null) {
							currentState=!ownerNews.isLiked();
							// News likes are keyed by the news id alone, while posts use the event
							// id and post id together.
							isSuccessful=LikeManager.setNewsLiked(ownerNews.cyvitiaNewsId, currentState);

							// Reflect the toggled like state
							if(isSuccessful) {
								ViewAnimator.switchOn(holder.label, holder.icon);
							}
						}
						break;

					default:
						break;
				}
			}
		}
	};

	View.OnClickListener shareButtonListener=new View.OnClickListener() {

		@Override
		public final void onClick(View v) {

			final int position=(Integer) v.getTag(ViewIds.tag_id_position);
			final ActionButtonsHolder holder=(ActionButtonsHolder) v.getTag(ViewIds.tag_id_parent_view_container);

			final FragmentCommentsStreamList container=fragment;

			final Activity activity=container.getActivity();

			if(!NetUtils.isOnline(activity)) {
				Toast.makeText(container.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
			}
			else {

				final ListItem item=(ListItem) ((CommentStreamAdapter) container.getListAdapter()).getItem(position);
				final DATA_TYPE itemType=DATA_TYPE.values()[item.type];

				switch(itemType) {
					case ImagePost:
					case TextPost:
						DBPost ownerPost=(DBPost) item.data;
						// Opens the options for the post or news model through ProgressDialogs,
						// anchored on the button label; offline, only the toast is shown.
						ProgressDialogs.showOptions(container, holder.label, ownerPost);
						break;

					case NewsPost:
						DBNews ownerNews=(DBNews) item.data;
						ProgressDialogs.showOptions(container, holder.label, ownerNews);
						break;

					default:
						break;
				}
			}
		}
	};

	View.OnClickListener loadMoreListener=new View.OnClickListener() {

		@Override
		public final void onClick(View v) {

			final int position=(Integer) v.getTag(ViewIds.tag_id_position);
			final ActionButtonsHolder holder=(ActionButtonsHolder) v.getTag(ViewIds.tag_id_parent_view_container);

			final FragmentCommentsStreamList container=fragment;
			boolean shouldArrangeData=false;
			final Activity activity=container.getActivity();

			// Offline, the click has no visible effect; the animation runs only when a loader was
			// started here.
			if(NetUtils.isOnline(activity)) {
				// Loader 2 fetches the remote comments
				final Loader<Object> loadr=container.getLoaderManager()
					.getLoader(2);

				// An existing loader 2 means a load is already running, so repeated taps do not
				// start a second request.
				if(loadr==null) {
					final Bundle args=container.getArguments();
					// Loader arguments come from the fragment's event id, item id and model class
					// arguments, with Request.FromTop, where the ProgressLatest row uses
					// Request.FromBottom.
					final Bundle loaderArgs=RemoteCommentsLoader.newArguments(
							args.getString(":arg_cyvitia_event_id"),
							args.getString(":arg_cyvitia_id"),
							(Class) args.getSerializable(":arg_model_class"),
							Request.FromTop);

					container.getLoaderManager()
							.initLoader(2, loaderArgs, container);
					shouldArrangeData=true;
				}
			}

			if(shouldArrangeData) {

				// Animate
				ViewAnimator.switchOn(holder.label, holder.icon);
			}
		}
	};

	/**
	 * Image loader passed to CellBinder for text and photo posts.
	 */
	final ImageLoader appConfig=Application.getImageLoader();

	public CommentStreamAdapter(
			FragmentCommentsStreamList container,
			Context ctx,
			SortedMap itemData) {

		super(ctx, itemData);

		this.fragment=container;
	}

	/**
	 * This is the place where the event listeners and the view sizes are bound.
	 */
	@Override
	protected final void bindItemView(ViewHolder holder, ListItem item, int position, ViewGroup viewContainer) {

		// Each case casts holder to the renderer class for that DATA_TYPE, so the holder made for
		// a type must match it or the cast throws.
		switch(DATA_TYPE.values()[item.type]) {

			case NewsPost:
				// News images become a square as wide as the measured parent, e.g. 1080 px gives
				// 1080 x 1080; a parent not yet measured gives 0.
				final int widthPixel=viewContainer.getMeasuredWidth();
				CommentaryHolder2 cholder=(CommentaryHolder2) holder;
				ViewAnimator.resize(cholder.image, widthPixel, widthPixel);

				bindActionLabels(cholder.actionBar);
				cholder.actionBar.commentButton.setClickListener(commentButtonListener);
				cholder.actionBar.likeButton.setClickListener(likeButtonListener);
				cholder.actionBar.shareButton.setClickListener(shareButtonListener);
				break;

			case TextPost:
				PostHolder2 pholder=(PostHolder2) holder;
				bindActionLabels(pholder.actionBar);
				pholder.actionBar.commentButton.setClickListener(commentButtonListener);
				pholder.actionBar.likeButton.setClickListener(likeButtonListener);
				pholder.actionBar.shareButton.setClickListener(shareButtonListener);
				break;

			case ImagePost:

				ImagePostRenderer iholder=(ImagePostRenderer) holder;
				// Photo posts take a square of the width less a small margin on each side: with
				// 1080 px width and a 16 px margin, 1080 - 32 = 1048 px per side. The dimension is
				// truncated to int before doubling.
				final int margin=viewContainer.getMeasuredWidth()
					- (((int) viewContainer.getResources().getDimension(R.dimen.default_margin_small))*2);
				ViewAnimator.resize(iholder.photoImage, margin, margin);

				bindActionLabels(iholder.actionBar);
				iholder.actionBar.commentButton.setClickListener(commentButtonListener);
				iholder.actionBar.likeButton.setClickListener(likeButtonListener);
				iholder.actionBar.shareButton.setClickListener(shareButtonListener);
				break;

			case CommentEntry:
			case CommentCaption:
				// Comment rows and captions only get the default background and take no listeners.
				holder.rootView.setBackgroundResource(R.color.default_background);
				break;

			case LoadOlderComments:
				LoadOlderRenderer lcholder=(LoadOlderRenderer) holder;
				lcholder.rootView.setBackgroundResource(R.color.default_background);
				lcholder.button.setClickListener(loadMoreListener);
				break;

			default:
				break;
		}
	}

	/**
	 * This is the place where all the view are reset and refilled.
	 * bind the holder and the model together.
	 */
	@Override
	protected final void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup viewContainer) {

		switch(DATA_TYPE.values()[item.type]) {

			case NewsPost:
				DBNews cmodel=(DBNews) item.data;
				CommentaryHolder2 cholder=(CommentaryHolder2) holder;
				CellBinder.bindNewsPost(cholder, cmodel);

				// The like icon is switched on or off explicitly so that no state left from an
				// earlier bind of the same view remains.
				if(LikeManager.isNewsLiked(cmodel.cyvitiaNewsId)) {
					ViewAnimator.switchOn(cholder.actionBar.likeButton.label, cholder.actionBar.likeButton.icon);
				}
				else {
					ViewAnimator.switchOff(cholder.actionBar.likeButton.label, cholder.actionBar.likeButton.icon);
				}
				break;

			case TextPost:
				DBPost tmodel=(DBPost) item.data;
				PostHolder2 pholder=(PostHolder2) holder;
				CellBinder.bindTextPost(appConfig, pholder, tmodel);

				if(LikeManager.isPostLiked(tmodel.event.cyvitiaEventId, tmodel.cyvitiaPostId)) {
					ViewAnimator.switchOn(pholder.actionBar.likeButton.label, pholder.actionBar.likeButton.icon);
				}
				else {
					ViewAnimator.switchOff(pholder.actionBar.likeButton.label, pholder.actionBar.likeButton.icon);
				}
				break;

			case ImagePost:
				tmodel=(DBPost) item.data;
				ImagePostRenderer iholder=(ImagePostRenderer) holder;
				CellBinder.bindPhotoPostCard(appConfig, iholder, tmodel);

				if(LikeManager.isPostLiked(tmodel.event.cyvitiaEventId, tmodel.cyvitiaPostId)) {
					ViewAnimator.switchOn(iholder.actionBar.likeButton.label, iholder.actionBar.likeButton.icon);
				}
				else {
					ViewAnimator.switchOff(iholder.actionBar.likeButton.label, iholder.actionBar.likeButton.icon);
				}
				break;

			case CommentEntry:
				CellBinder.bindCommentItem((CommentEntryRenderer) holder, (DBCommentBase) item.data);
				break;

			case CommentCaption:
				CaptionItemRenderer capholder=(CaptionItemRenderer) holder;
				final Resources resources=capholder.rootView.getResources();
				// For captions and the load-older row, item.data is a string resource id held as
				// an Integer, not a model.
				capholder.caption.setText(resources.getString((Integer) item.data));
				break;

			case LoadOlderComments:
				LoadOlderRenderer lcholder=(LoadOlderRenderer) holder;
				final Resources resrx=lcholder.rootView.getResources();
				lcholder.button.label.setText(resrx.getString((Integer) item.data));

				// Are we currently refreshing the comments?
				if(fragment.getLoaderManager().getLoader(2)!=null) {
					ViewAnimator.switchOn(lcholder.button.label, lcholder.button.icon);
				}
				else {
					ViewAnimator.switchOff(lcholder.button.label, lcholder.button.icon);
				}
				break;

			case ProgressLatest:

				// Loader 2 fetches the remote comments
				if(fragment.getLoaderManager().getLoader(2)==null) {

					// Binding the progress row is what starts a FromBottom load, so displaying it
					// triggers the fetch; while loader 2 exists, later binds do nothing.
					final Bundle args=fragment.getArguments();
					final Bundle loaderArgs=RemoteCommentsLoader.newArguments(
							args.getString(":arg_cyvitia_event_id"),
							args.getString(":arg_cyvitia_id"),
							(Class) args.getSerializable(":arg_model_class"),
							Request.FromBottom);

					fragment.getLoaderManager().initLoader(2, loaderArgs, fragment);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Initialize the localized string for each of the comment action strings
	 */
	private static void bindActionLabels(PostActionBar holder) {
		// The three action labels are set from StringResources each time an action bar is bound.
		holder.likeButton.label.setText(StringResources.like);
		holder.commentButton.label.setText(StringResources.comment);
		holder.shareButton.label.setText(StringResources.share);
	}
}
