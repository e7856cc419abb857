/*
 * Binds list rows for events, posts, news, polls, forums and chat, choosing the work by each
 * ListItem's integer type. bindItemView does the setup that depends on the parent, such as sizing
 * and fixed labels, and reads only item.type. bindItemData casts item.data, and for some types
 * item.extras, to the model class for that type and passes it to CellBinder. It then shows or
 * hides check-in, bookmark and like indicators using CheckInStore, BookmarkStore and LikeManager.
 * ViewTypeMap supplies a default renderer for every type from 1 to 37, so a ListItem's type must
 * agree with its data class and with the holder its renderer creates, or the casts throw
 * ClassCastException.
 */
package com.cyvitia.core.activity.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.BookmarkStore;
import com.cyvitia.core.application.CheckInStore;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.application.LikeManager;
import com.cyvitia.core.viewholder.ActionButtonsHolder;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.ActivityHolder;
import com.cyvitia.core.viewholder.CaptionItemRenderer;
import com.cyvitia.core.viewholder.ChatHolder;
import com.cyvitia.core.viewholder.CheckInHolder;
import com.cyvitia.core.viewholder.CommentEntryRenderer;
import com.cyvitia.core.viewholder.CommentaryHolder;
import com.cyvitia.core.viewholder.CommentaryHolder2;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.EventActionHolder;
import com.cyvitia.core.viewholder.EventActionViewHolder;
import com.cyvitia.core.viewholder.EventCardHolder;
import com.cyvitia.core.viewholder.EventDetailHolder;
import com.cyvitia.core.viewholder.EventImageViewHolder;
import com.cyvitia.core.viewholder.EventPairHolder;
import com.cyvitia.core.viewholder.ForumTopicDetailHolder;
import com.cyvitia.core.viewholder.ForumTopicHolder;
import com.cyvitia.core.viewholder.ImagePostRenderer;
import com.cyvitia.core.viewholder.InfoPageHolder;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.MessageHolder;
import com.cyvitia.core.viewholder.NewsCardHolder;
import com.cyvitia.core.viewholder.NewsRowHolder;
import com.cyvitia.core.viewholder.PhotoPostHolder;
import com.cyvitia.core.viewholder.PollContainerHolder;
import com.cyvitia.core.viewholder.PostActionBar;
import com.cyvitia.core.viewholder.PostHolder2;
import com.cyvitia.core.viewholder.ResultsHolder;
import com.cyvitia.core.viewholder.TextHolder;
import com.cyvitia.core.viewholder.ProgressViewFactory;
import com.cyvitia.core.viewholder.ViewHolder;
import com.cyvitia.core.viewholder.VideoHolder;
import com.cyvitia.core.datatype.dbmodel.DBChat;
import com.cyvitia.core.datatype.dbmodel.DBCommentaryPost;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBInfoPage;
import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBMessageStream;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBOutboxPost;
import com.cyvitia.core.datatype.dbmodel.DBPoll;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBResults;
import com.cyvitia.core.datatype.dbmodel.DBVideo;
import com.cyvitia.core.util.ViewAnimator;

import java.util.List;
import java.util.TreeMap;
import java.util.SortedMap;

public class EventListAdapter extends ItemAdapter {
  /**
   * Default renderer for each view type, shared by every instance. The constructor does not read
   * it, so callers pass it, or another map, as specificViewTypes. Being a TreeMap, it iterates
   * keys in ascending order whatever the put order in ViewTypeMap.
   */
  public static final SortedMap<Integer, ItemRenderer> viewTypes = new ViewTypeMap();
  /**
   * Obtained from Application when the adapter is constructed, then handed to the CellBinder calls
   * that take it (types 3, 4, 7, 11, 12, 13, 14, 26, 27, 29, 36 and 37).
   */
  protected final ImageLoader imageLoader = Application.getImageLoader();

  /**
   * Forwards the renderer map unchanged to ItemAdapter. The switches below handle only the type
   * numbers they list, so any other type in specificViewTypes gets no binding here.
   */
  public EventListAdapter(Context ctx, SortedMap<Integer, ItemRenderer> specificViewTypes) {
    super(ctx, specificViewTypes);
  }

  /**
   * Sets only fixed text on the like, comment and share buttons, not their state. bindItemView
   * calls it for types 3, 4, 11, 12 and 14; like visibility for 3, 4, 11 and 12 is set separately
   * in bindItemData.
   */
  public static void bindEventHeader(PostActionBar holder) {
    // Labels
    holder.likeButton.label.setText(StringResources.like);
    holder.commentButton.label.setText(StringResources.comment);
    holder.shareButton.label.setText(StringResources.share);
  }

  /**
   * Also stores the holder on the root view under tag_id_parent_view_container, so code handed the
   * clicked view can get the holder back with getTag on that id.
   */
  public static void bindClickListener(ActionButtonsHolder holder, View.OnClickListener listener) {
    holder.rootView.setOnClickListener(listener);
    holder.rootView.setTag(ViewIds.tag_id_parent_view_container, holder);
  }

  /**
   * Reads only item.type and never item.data, so everything set here depends on the parent's
   * measured size, resources and fixed strings rather than on the model. Widths come from
   * parent.getMeasuredWidth(), so the parent must already be measured for the sizes to mean
   * anything.
   */
  @Override protected void bindItemView(ViewHolder viewHolder, ListItem item,
      final int position, final ViewGroup parent) {
    Resources res = parent.getResources();

    // Types with no case here, such as 5, 7, 9 or 19, get no view setup.
    switch (item.type) {
      case 2: {
        ListItemBinder.bindMatchSummary((EventActionHolder) viewHolder);
        break;
      }

      case 1: {
        EventCardHolder holder = (EventCardHolder) viewHolder;
        ListItemBinder.bindMatchHolder(holder);
        break;
      }

      case 3: {
        PhotoPostHolder holder = (PhotoPostHolder) viewHolder;
        // The square's side is the parent width minus a small margin on each side; the shift left
        // by one doubles the margin, and getDimension's float is truncated before doubling.
        // Example: width 1080 and margin 16.0 give 1080 - 32 = 1048, so the photo becomes 1048 by
        // 1048.
        int size = parent.getMeasuredWidth() - ((int) res.getDimension(R.dimen.default_margin_small) << 1);

        ViewAnimator.resize(holder.photoImage, size, size);
        bindEventHeader(holder.actionBar);
        break;
      }

      case 4: {
        ActivityHolder holder = (ActivityHolder) viewHolder;
        bindEventHeader(holder.actionBar);
        break;
      }

      // Types 20 and 6 share this sizing: the image is as wide as the parent, with a fixed height
      // from min_image_post_height.
      case 20:
      case 6: {
        NewsRowHolder holder = (NewsRowHolder) viewHolder;
        int imageW = parent.getMeasuredWidth();
        int imageH = (int) res.getDimension(R.dimen.min_image_post_height);

        ViewAnimator.resize(holder.image, imageW, imageH);
        break;
      }

      case 11: {
        PostHolder2 postHolder = (PostHolder2) viewHolder;
        bindEventHeader(postHolder.actionBar);
        break;
      }

      case 12:
      case 14: {
        ImagePostRenderer holder = (ImagePostRenderer) viewHolder;
        // Same square sizing as type 3, followed by the same fixed action-bar labels.
        int size = parent.getMeasuredWidth() - ((int) res.getDimension(R.dimen.default_margin_small) << 1);

        ViewAnimator.resize(holder.photoImage, size, size);
        bindEventHeader(holder.actionBar);
        break;
      }

      case 17: {
        EmptyListViewFactory holder = (EmptyListViewFactory) viewHolder;
        // Width and height are set as minimums, not fixed sizes, so the row covers at least the
        // parent's area and can still grow.
        int w = parent.getMeasuredWidth();
        int h = parent.getMeasuredHeight();

        // Inside a ListView the top list padding is subtracted from the minimum height. Example:
        // parent height 1600 and top padding 100 give a minimum height of 1500; bottom padding is
        // not subtracted.
        if (parent instanceof ListView) {
          h -= ((ListView) parent).getListPaddingTop();
        }

        holder.rootView.setMinimumHeight(h);
        holder.rootView.setMinimumWidth(w);
        break;
      }

      // ListItemBinder does the setup for types 26, 27 and 37. Types 27 and 37 share CheckInHolder
      // and differ only in the first stats label set there.
      case 26: {
        ListItemBinder.bindSharedRow(parent, (EventDetailHolder) viewHolder);
        break;
      }

      case 27: {
        ListItemBinder.bindFixtureRow(parent, (CheckInHolder) viewHolder);
        break;
      }

      case 29: {
        EventImageViewHolder holder = (EventImageViewHolder) viewHolder;
        int w = parent.getMeasuredWidth();
        // Height is kept from the image's current layout params; only the width follows the
        // parent.
        int h = holder.backgroundImage.getLayoutParams().height;
        ViewAnimator.resize(holder.backgroundImage, w, h);
        break;
      }

      case 37: {
        ListItemBinder.bindPostFixtureRow(parent, (CheckInHolder) viewHolder);
        break;
      }

      // Same resize as type 26 gets in bindSharedRow, but here the first stat is labelled with
      // posts instead of checked_in, and the bookmark action also gets a label.
      case 36: {
        EventDetailHolder holder = (EventDetailHolder) viewHolder;

        int w = parent.getMeasuredWidth();
        int h = holder.container.getLayoutParams().height;
        ViewAnimator.resize(holder.container, w, h);

        // Stats
        holder.stats.checkedIn.label.setText(StringResources.posts);
        holder.stats.bookmarked.label.setText(StringResources.bookmarked);
        holder.stats.shares.label.setText(StringResources.shares);

        // Actions
        holder.actions.bookmark.label.setText(StringResources.add_post);
        holder.actions.share.label.setText(StringResources.share);
        break;
      }
    }
  }

  /**
   * Each case casts item.data to the model class for its type, has CellBinder fill the views, then
   * sets the state indicators. Each store check shows or hides in both branches, so the result
   * never depends on what an earlier bind left on the same views.
   */
  @Override protected void bindItemData(ViewHolder viewHolder, ListItem item,
      final int position, final ViewGroup parent) {
    // A type with no case here, such as 19, binds no data.
    switch (item.type) {
      case 1: {
        DBEvent event = (DBEvent) item.data;
        EventCardHolder match = (EventCardHolder) viewHolder;
        CellBinder.bindLiveEvent(match, event);

        // The check-in indicator follows CheckInStore for this event id.
        if (CheckInStore.isCheckedIn(event.cyvitiaEventId)) {
          ViewAnimator.show(match.actions.checkIn.label, match.actions.checkIn.icon);
        } else {
          ViewAnimator.hide(match.actions.checkIn.label, match.actions.checkIn.icon);
        }

        // Bookmark state is read from BookmarkStore by cyvitiaEventId, separately from the
        // check-in state above.
        if (BookmarkStore.isBookmarked(event.cyvitiaEventId)) {
          ViewAnimator.show(match.actions.bookmark.label, match.actions.bookmark.icon);
        } else {
          ViewAnimator.hide(match.actions.bookmark.label, match.actions.bookmark.icon);
        }

        break;
      }

      case 2: {
        DBEvent event = (DBEvent) item.data;
        CellBinder.bindFullTimeEvent((EventActionHolder) viewHolder, event);
        break;
      }

      case 3: {
        DBPost post = (DBPost) item.data;
        PhotoPostHolder holder = (PhotoPostHolder) viewHolder;
        CellBinder.bindPhotoPost(imageLoader, holder, post);

        // Like state is looked up by event id and post id together, so post.event must be non-null
        // or this throws NullPointerException.
        if (LikeManager.isPostLiked(post.event.cyvitiaEventId, post.cyvitiaPostId)) {
          ViewAnimator.show(holder.actionBar.likeButton.label, holder.actionBar.likeButton
              .icon);
        } else {
          ViewAnimator
              .hide(holder.actionBar.likeButton.label, holder.actionBar.likeButton.icon);
        }
        break;
      }

      case 4: {
        DBPost post = (DBPost) item.data;
        ActivityHolder holder = (ActivityHolder) viewHolder;
        CellBinder.bindSaidPost(imageLoader, holder, post);

        if (LikeManager.isPostLiked(post.event.cyvitiaEventId, post.cyvitiaPostId)) {
          ViewAnimator.show(holder.actionBar.likeButton.label, holder.actionBar.likeButton
              .icon);
        } else {
          ViewAnimator
              .hide(holder.actionBar.likeButton.label, holder.actionBar.likeButton.icon);
        }
        break;
      }

      // Type 6 binds with CommentaryHolder2, and its like state is keyed by the news id alone.
      case 6: {
        DBNews news = (DBNews) item.data;
        CommentaryHolder2 holder = (CommentaryHolder2) viewHolder;
        CellBinder.bindNewsPost(holder, news);

        if (LikeManager.isNewsLiked(news.cyvitiaNewsId)) {
          ViewAnimator.show(holder.actionBar.likeButton.label, holder.actionBar.likeButton.icon);
        } else {
          ViewAnimator.hide(holder.actionBar.likeButton.label, holder.actionBar.likeButton.icon);
        }
        break;
      }

      // Type 20 takes the same DBNews model as type 6 but sets no like state.
      case 20: {
        DBNews news = (DBNews) item.data;
        NewsRowHolder holder = (NewsRowHolder) viewHolder;
        CellBinder.bindNewsRow(holder, news);
        break;
      }

      // Types 5, 8, 15 and 16 all bind as commentary rows with the same holder.
      case 5:
      case 8:
      case 15:
      case 16: {
        DBCommentaryPost post = (DBCommentaryPost) item.data;
        CommentaryHolder holder = (CommentaryHolder) viewHolder;
        CellBinder.bindCommentary(holder, post);
        break;
      }

      // Pair row. The first event is item.data and the second is item.extras[0]. extras must hold at
      // least one element.
      case 7: {
        EventPairHolder pairHolder = (EventPairHolder) viewHolder;
        DBEvent currentEvent = (DBEvent) item.data;
        DBEvent nextEvent = (DBEvent) item.extras[0];
        CellBinder.bindEventPair(imageLoader, pairHolder, currentEvent, nextEvent);

        // Each card's action button shows when its own event is checked in or bookmarked. Example:
        // if the current event is checked in and the next is neither, only the current card shows
        // it.
        if (CheckInStore.isCheckedIn(currentEvent.cyvitiaEventId) || BookmarkStore.isBookmarked(currentEvent
            .cyvitiaEventId)) {
          ViewAnimator.show(pairHolder.currentEventCard.actionButton.label, pairHolder.currentEventCard.actionButton.icon);
        } else {
          ViewAnimator.hide(pairHolder.currentEventCard.actionButton.label, pairHolder.currentEventCard.actionButton.icon);
        }

        if (CheckInStore.isCheckedIn(nextEvent.cyvitiaEventId) || BookmarkStore.isBookmarked(nextEvent
            .cyvitiaEventId)) {
          ViewAnimator.show(pairHolder.nextEventCard.actionButton.label, pairHolder.nextEventCard.actionButton.icon);
        } else {
          ViewAnimator.hide(pairHolder.nextEventCard.actionButton.label, pairHolder.nextEventCard.actionButton.icon);
        }
        break;
      }

      case 17:
        // Null data leaves the text as it was. Otherwise data must be an Integer; it is unboxed
        // and passed to setText(int), which treats it as a string resource id.
        if (item.data != null) {
          EmptyListViewFactory list = (EmptyListViewFactory) viewHolder;
          int drawableId = (int) item.data;
          list.text.setText(drawableId);
        }
        break;

      // Uses the same Integer resource id as type 17 but has no null check, so null data throws
      // NullPointerException while unboxing.
      case 18: {
        ((CaptionItemRenderer) viewHolder).caption.setText((int) (Integer) item.data);
        break;
      }

      case 35: {
        CellBinder.bindResults((ResultsHolder) viewHolder, (DBResults) item.data);
        break;
      }

      case 9: {
        DBPoll poll = (DBPoll) item.data;
        PollContainerHolder pollContainer = (PollContainerHolder) viewHolder;
        CellBinder.bindPoll(pollContainer, poll);
        break;
      }

      case 10: {
        DBNews news = (DBNews) item.data;
        NewsCardHolder cardHolder = (NewsCardHolder) viewHolder;
        CellBinder.bindNewsCard(cardHolder, news);
        break;
      }

      // Type 12 shares ImagePostRenderer with type 14, but it binds a DBPost and also sets like
      // state.
      case 12: {
        DBPost post = (DBPost) item.data;
        ImagePostRenderer imagePostHolder = (ImagePostRenderer) viewHolder;
        CellBinder.bindPhotoPostCard(imageLoader, imagePostHolder, post);

        if (LikeManager.isPostLiked(post.event.cyvitiaEventId, post.cyvitiaPostId)) {
          ViewAnimator.show(imagePostHolder.actionBar.likeButton.label, imagePostHolder.actionBar
              .likeButton.icon);
        } else {
          ViewAnimator.hide(imagePostHolder.actionBar.likeButton.label, imagePostHolder
              .actionBar.likeButton.icon);
        }
        break;
      }

      case 29: {
        EventImageViewHolder eventPost = (EventImageViewHolder) viewHolder;
        DBEvent event = (DBEvent) item.data;
        CellBinder.bindWideEvent(imageLoader, eventPost, event);

        // Visibility is read after bindWideEvent has run, so that call must stay first. When the
        // button is GONE its icon is left untouched.
        if (eventPost.bookmarkButton.getVisibility() != View.GONE) {
          updateBookmarkIcon(eventPost.bookmarkButton, event);
        }

        break;
      }

      case 28: {
        EventActionViewHolder eventAction = (EventActionViewHolder) viewHolder;
        DBEvent event = (DBEvent) item.data;
        CellBinder.bindEventCard(eventAction, event);

        // Same rule as type 29: the GONE check must follow bindEventCard.
        if (eventAction.bookmarkButton.getVisibility() != View.GONE) {
          updateBookmarkIcon(eventAction.bookmarkButton, event);
        }

        break;
      }

      case 34: {
        CellBinder.bindVideoCard((VideoHolder) viewHolder, (DBVideo) item.data);
        break;
      }

      case 30: {
        ChatHolder chatHolder = (ChatHolder) viewHolder;
        DBChat chat = (DBChat) item.data;
        // A raw List taken from extras[0]. Its element type is not checked here.
        List messages = (List) item.extras[0];
        CellBinder.bindChat(chatHolder, chat, messages);
        break;
      }

      case 31:
      case 32: {
        MessageHolder messageHolder = (MessageHolder) viewHolder;
        DBMessage message = (DBMessage) item.data;
        // Falls back to the standard type when extras is null or empty.
        DBMessageStream.TYPE type = DBMessageStream.TYPE.standard;

        if (item.extras != null && item.extras.length > 0) {
          type = (DBMessageStream.TYPE) item.extras[0];
        }

        CellBinder.bindMessage(messageHolder, message, type);
        break;
      }

      case 33: {
        TextHolder messageHolder = (TextHolder) viewHolder;
        // Calls toString() on data, so null data throws NullPointerException.
        messageHolder.text.setText(item.data.toString());
        break;
      }

      // Type 36 shares EventDetailHolder with type 26 but sets only the check-in indicator, with
      // no bookmark indicator.
      case 36: {
        EventDetailHolder holder = (EventDetailHolder) viewHolder;
        DBEvent event = (DBEvent) item.data;
        CellBinder.bindEventWithPosts(imageLoader, holder, event);

        if (CheckInStore.isCheckedIn(event.cyvitiaEventId)) {
          ViewAnimator.show(holder.actions.checkIn.label, holder.actions.checkIn.icon);
        } else {
          ViewAnimator.hide(holder.actions.checkIn.label, holder.actions.checkIn.icon);
        }

        break;
      }

      // Types 37 and 27 share CheckInHolder but use different CellBinder calls, and neither sets
      // any indicator.
      case 37: {
        CheckInHolder holder = (CheckInHolder) viewHolder;
        DBEvent event = (DBEvent) item.data;
        CellBinder.bindEventCompactPostCount(imageLoader, holder, event);
        break;
      }

      case 27: {
        CheckInHolder holder = (CheckInHolder) viewHolder;
        DBEvent event = (DBEvent) item.data;
        CellBinder.bindEventCompact(imageLoader, holder, event);
        break;
      }

      // Type 26 sets both the check-in and the bookmark indicators, each from its own store.
      case 26: {
        EventDetailHolder holder = (EventDetailHolder) viewHolder;
        DBEvent event = (DBEvent) item.data;
        CellBinder.bindEventPostCount(imageLoader, holder, event);

        if (CheckInStore.isCheckedIn(event.cyvitiaEventId)) {
          ViewAnimator.show(holder.actions.checkIn.label, holder.actions.checkIn.icon);
        } else {
          ViewAnimator.hide(holder.actions.checkIn.label, holder.actions.checkIn.icon);
        }

        if (BookmarkStore.isBookmarked(event.cyvitiaEventId)) {
          ViewAnimator.show(holder.actions.bookmark.label, holder.actions.bookmark.icon);
        } else {
          ViewAnimator.hide(holder.actions.bookmark.label, holder.actions.bookmark.icon);
        }
        break;
      }

      case 11: {
        DBPost post = (DBPost) item.data;
        PostHolder2 holder = (PostHolder2) viewHolder;
        CellBinder.bindTextPost(imageLoader, holder, post);

        if (LikeManager.isPostLiked(post.event.cyvitiaEventId, post.cyvitiaPostId)) {
          ViewAnimator.show(holder.actionBar.likeButton.label, holder.actionBar.likeButton
              .icon);
        } else {
          ViewAnimator
              .hide(holder.actionBar.likeButton.label, holder.actionBar.likeButton.icon);
        }

        break;
      }

      // Types 14 and 13 bind outbox posts (DBOutboxPost) with the same holders as types 12 and 11,
      // but set no like state.
      case 14: {
        DBOutboxPost post = (DBOutboxPost) item.data;
        ImagePostRenderer imagePostHolder = (ImagePostRenderer) viewHolder;
        CellBinder.bindOutboxPhotoPost(imageLoader, imagePostHolder, post);
        break;
      }

      case 13: {
        DBOutboxPost post = (DBOutboxPost) item.data;
        PostHolder2 holder = (PostHolder2) viewHolder;
        CellBinder.bindOutboxTextPost(imageLoader, holder, post);
        break;
      }

      // data must be a non-null Integer, used as a string resource id for noteText.
      case 22: {
        ((ActionViewHolder) viewHolder).noteText.setText(((int) (Integer) item.data));
        break;
      }

      case 21: {
        CellBinder.bindInfoPage((InfoPageHolder) viewHolder, (DBInfoPage) item.data);
        break;
      }

      case 23: {
        CellBinder.bindForumTopic((ForumTopicHolder) viewHolder, (DBForumTopic) item.data);
        break;
      }

      case 25: {
        CellBinder.bindForumPost((CommentEntryRenderer) viewHolder, (DBForumPost) item.data);
        break;
      }

      // The topic comes from item.data and the post from item.extras[0]. extras must be non-empty.
      case 24: {
        CellBinder.bindForumTopicDetail((ForumTopicDetailHolder) viewHolder, (DBForumTopic) item
            .data, (DBForumPost) item.extras[0]);
        break;
      }
    }
  }

  /**
   * If the event is checked in, the icon is cleared, hidden and made unclickable. Otherwise it is
   * shown as a filled or plain star chosen by event.isBookmarked() rather than BookmarkStore,
   * given a button background and made clickable. Both branches set clickability, so the outcome
   * never depends on the view's previous state.
   */
  private static void updateBookmarkIcon(ImageView icon, DBEvent event) {
    if (CheckInStore.isCheckedIn(event.cyvitiaEventId)) {
      icon.setImageDrawable(null);
      ViewAnimator.hide(icon);
      icon.setClickable(false);
    } else {
      ViewAnimator.show(icon);
      icon.setImageResource(event.isBookmarked() ? R.drawable.ic_start_filled : R.drawable.ic_star);
      icon.setBackgroundResource(R.drawable.default_button_bg_selector);
      icon.setClickable(true);
    }
  }

  /**
   * Registers one renderer for each type from 1 to 37. Several types share a renderer: 11/13,
   * 12/14, 5/8/15/16, 26/36, 27/37 and 31/32. The put order has no effect because TreeMap sorts by
   * key.
   */
  static final class ViewTypeMap extends TreeMap<Integer, ItemRenderer> {
    ViewTypeMap() {
      put(1, EventCardHolder.RENDERER);
      put(2, EventActionHolder.RENDERER);
      put(12, ImagePostRenderer.RENDERER);
      put(11, PostHolder2.RENDERER);
      put(14, ImagePostRenderer.RENDERER);
      put(13, PostHolder2.RENDERER);
      put(15, CommentaryHolder.RENDERER);
      put(16, CommentaryHolder.RENDERER);
      put(3, PhotoPostHolder.RENDERER);
      put(4, ActivityHolder.RENDERER);
      put(5, CommentaryHolder.RENDERER);
      put(8, CommentaryHolder.RENDERER);
      put(6, CommentaryHolder2.RENDERER);
      put(20, NewsRowHolder.RENDERER);
      put(10, NewsCardHolder.RENDERER);
      put(17, EmptyListViewFactory.RENDERER);
      put(18, CaptionItemRenderer.RENDERER);
      put(19, ProgressViewFactory.RENDERER);
      put(21, InfoPageHolder.RENDERER);
      put(22, ActionViewHolder.RENDERER);
      put(23, ForumTopicHolder.RENDERER);
      put(24, ForumTopicDetailHolder.RENDERER);
      put(25, CommentEntryRenderer.RENDERER);
      put(26, EventDetailHolder.RENDERER);
      put(27, CheckInHolder.RENDERER);
      put(28, EventActionViewHolder.RENDERER);
      put(29, EventImageViewHolder.RENDERER);
      put(30, ChatHolder.RENDERER);
      put(31, MessageHolder.RENDERER);
      put(32, MessageHolder.RENDERER);
      put(33, TextHolder.RENDERER);
      put(7, EventPairHolder.RENDERER);
      put(9, PollContainerHolder.RENDERER);
      put(34, VideoHolder.RENDERER);
      put(35, ResultsHolder.RENDERER);
      put(36, EventDetailHolder.RENDERER);
      put(37, CheckInHolder.RENDERER);
    }
  }
}
