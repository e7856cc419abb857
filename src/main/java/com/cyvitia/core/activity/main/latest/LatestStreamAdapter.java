/*
 * Extends the shared event list adapter for the latest stream: it attaches click handlers to each
 * row type's buttons and renders poll rows either as answer options or as vote results.
 * bindItemView runs the base binding first and then hooks one shared listener instance per action
 * onto the row. Each listener later finds its ListItem through the position in the clicked view's
 * tag_id_position tag, and finds the button holder in tag_id_parent_view_container. The work then
 * goes to the fragment (bookmark, check-in, option menus), to a LatestItemActions found from the
 * parent fragment or activity, or to LikeManager and PollVoteStore.
 */
package com.cyvitia.core.activity.main.latest;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.EventListAdapter;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.application.LikeManager;
import com.cyvitia.core.application.PollVoteStore;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPoll;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.fragment.ProgressDialogs;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.ViewAnimator;
import com.cyvitia.core.viewholder.ActionButtonsHolder;
import com.cyvitia.core.viewholder.ActionViewHolder;
import com.cyvitia.core.viewholder.ActivityHolder;
import com.cyvitia.core.viewholder.ButtonHolder;
import com.cyvitia.core.viewholder.CommentaryHolder2;
import com.cyvitia.core.viewholder.EventCardHolder;
import com.cyvitia.core.viewholder.EventDetailHolder;
import com.cyvitia.core.viewholder.EventPairHolder;
import com.cyvitia.core.viewholder.PhotoPostHolder;
import com.cyvitia.core.viewholder.PollAnswerHolder;
import com.cyvitia.core.viewholder.PollContainerHolder;
import com.cyvitia.core.viewholder.PollResultHolder;
import com.cyvitia.core.viewholder.ViewHolder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.SortedMap;

/**
 * List adapter for the latest stream.
 * Stream adapter that wires the dismiss action onto note rows.
 */
public class LatestStreamAdapter extends EventListAdapter {
    /**
     * Host used by every listener for the activity, resources and actions. The constructor fills
     * it from its LatestStreamFragment argument, so it refers to the same object as
     * latestFragment.
     */
    final FragmentLatestStreamBase fragment;
	/**
	 * The same fragment under its concrete type, read by LatestStreamAdapterClickListener to reach
	 * the fragment's arguments and its list adapter.
	 */
	final LatestStreamFragment latestFragment;
	/**
	 * Single handler for every type 22 note row, created in the constructor with a reference back
	 * to this adapter.
	 */
	View.OnClickListener clickListener;

    /** constructor */
	public LatestStreamAdapter(LatestStreamFragment fragment, FragmentLatestStreamBase host, SortedMap availableHeaders) {
        // The activity for the base adapter comes from host, but every listener below
        // works through fragment, which is stored in the field.
        super(host.getActivity(), availableHeaders);
        this.fragment = fragment;
        // The listener reads latestFragment only when a click happens, so assigning that field on
        // the next line is early enough.
        clickListener = new LatestStreamAdapterClickListener(this);
		this.latestFragment = fragment;
	}

    // item click listeners

    /**
     * Opens the comments of a post or news item.
     */
    View.OnClickListener openDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from a view tag because this one listener instance serves every
            // row in the list.
            int itemPosition = (int) v.getTag(ViewIds.tag_id_position);
            // Searches the parent fragment and the activity for a LatestItemActions; the click is
            // dropped when none is found.
            LatestItemActions events = AppUtils.findInstanceInFragments(LatestItemActions.class, fragment.getParentFragment(), fragment.getActivity());
            if (events == null) { return; }
            // Reads the item through the fragment's current list adapter rather than through this
            // instance.
            ListItem listItem = (ListItem) ((LatestStreamAdapter)fragment.getListAdapter()).getItem(itemPosition);
            switch (listItem.type) {
                case 3: // post
                case 4: { // activity
                    DBPost post = (DBPost) listItem.data;
                    // Post and activity rows pass the event id first and the post id second, with
                    // DBPost.class; the news branch below passes null in place of an event id.
                    events.showComments(post.event.cyvitiaEventId, post.cyvitiaPostId, DBPost.class);
                    break;
                }
                case 6: { // news
                    DBNews news = (DBNews) listItem.data;
                    events.showComments(null, news.cyvitiaNewsId, DBNews.class);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /** First action button of an event item: toggles the bookmark. */
    View.OnClickListener attendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer tag = (Integer) view.getTag(ViewIds.tag_id_position);
            // The tag holds a boxed Integer that is unboxed here; a view bound without this tag
            // would fail on unboxing.
            ListItem item = (ListItem) getItem(tag);
            ActionButtonsHolder buttons = (ActionButtonsHolder) view.getTag(ViewIds.tag_id_parent_view_container);
            DBEvent event = (DBEvent) item.data;
            // The button holder from the parent container tag is passed along with the event, so
            // the fragment gets both the row's data and its buttons.
            fragment.toggleBookmark(buttons, event);
        }
    };

    /** Second action button of a post or news item: toggles the like. */
    View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag(ViewIds.tag_id_position);
            ActionButtonsHolder buttons = (ActionButtonsHolder) view.getTag(ViewIds.tag_id_parent_view_container);
            FragmentLatestStreamBase fragment = LatestStreamAdapter.this.fragment;
            // When offline, a toast is shown and the like state is left untouched.
            if (!NetUtils.isOnline(fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
                return;
            }
            LatestStreamAdapter adapter = ((LatestStreamAdapter)fragment.getListAdapter());
            ListItem listItem = (ListItem) adapter.getItem(position);
            switch (listItem.type) {
                case 3: // post
                case 4: { // activity
                    DBPost post = (DBPost) listItem.data;
                    // Requests the opposite of the current like state, and the button animates
                    // only when LikeManager returns true. For example, a post whose isLiked() is
                    // false asks for true; a false result from LikeManager leaves the button as it
                    // was. A null data object skips the call entirely.
                    if (post != null && LikeManager.setPostLiked(post.event.cyvitiaEventId, post.cyvitiaPostId, !post.isLiked())) {
                        ViewAnimator.animateToggle(buttons.label, buttons.icon);
                    }
                    break;
                }
                case 6: { // news
                    DBNews commentary = (DBNews) listItem.data;
                    // News items follow the same pattern, keyed only by their news id, without an
                    // event id.
                    if (commentary != null && LikeManager.setNewsLiked(commentary.cyvitiaNewsId, !commentary.isLiked())) {
                        ViewAnimator.animateToggle(buttons.label, buttons.icon);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /** Second action button of an event item: checks in. */
    View.OnClickListener leaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer tag = (Integer) view.getTag(ViewIds.tag_id_position);
            ListItem item = (ListItem) getItem(tag);
            ActionButtonsHolder buttons = (ActionButtonsHolder) view.getTag(ViewIds.tag_id_parent_view_container);
            // The fragment receives the same holder and event pair that attendListener sends to
            // toggleBookmark.
            fragment.checkIn(buttons, (DBEvent) item.data);
        }
    };

    /** Menu button of an event item */
    View.OnClickListener eventDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(ViewIds.tag_id_position);
            ListItem item = (ListItem) getItem(position);
            // The cast selects the DBEvent overload of showOptions. The post and news menu
            // listeners below differ from this one only in that cast.
            ProgressDialogs.showOptions(fragment, v, (DBEvent) item.data);
        }
    };

    /** Menu button of a post item */
    View.OnClickListener postDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(ViewIds.tag_id_position);
            ListItem item = (ListItem) getItem(position);
            ProgressDialogs.showOptions(fragment, v, (DBPost) item.data);
        }
    };

    /** Menu button of a news item */
    View.OnClickListener newsDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(ViewIds.tag_id_position);
            ListItem listItem = (ListItem) getItem(position);
            ProgressDialogs.showOptions(fragment, v, (DBNews) listItem.data);
        }
    };

    /** Bookmark(s) button in item */
    private View.OnClickListener bookmarkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the bookmark list for the row's event, and does nothing when no
            // LatestItemActions is found.
            LatestItemActions events = AppUtils.findInstanceInFragments(LatestItemActions.class, fragment.getParentFragment(), fragment.getActivity());
            if (events == null) { return; }
            Integer tag = (Integer) view.getTag(ViewIds.tag_id_position);
            ListItem item = (ListItem) getItem(tag);
            events.showEventBookmarks((DBEvent) item.data);
        }
    };

    /** Check-ins button in item */
    private View.OnClickListener interestListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same lookup as the bookmark list, but opens the event's check-in list instead.
            LatestItemActions events = AppUtils.findInstanceInFragments(LatestItemActions.class, fragment.getParentFragment(), fragment.getActivity());
            if (events == null) { return; }
            Integer tag = (Integer) view.getTag(ViewIds.tag_id_position);
            ListItem item = (ListItem) getItem(tag);
            events.showEventCheckins((DBEvent) item.data);
        }
    };

    /** Buttons and image of the main event in a pair item */
    private View.OnClickListener pollVoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same listener sits on both the action button and the background image, so the
            // clicked view's class chooses the branch. Clicks from views of any other class are
            // ignored.
            if (view instanceof Button) {
                int tag = (Integer) view.getTag(ViewIds.tag_id_position);
                ListItem item = (ListItem) getItem(tag);
                ActionButtonsHolder holder = (ActionButtonsHolder) view.getTag(ViewIds.tag_id_parent_view_container);
                DBEvent event = (DBEvent) item.data;
                // A live event that is not cancelled is checked in; any other event has its
                // bookmark toggled. For example, a live but cancelled event falls through to the
                // bookmark branch.
                if (EventSync.isLive(event) && !event.isCancelled()) {
                    fragment.checkIn(holder, event);
                } else {
                    fragment.toggleBookmark(holder, event);
                }
            } else if (view instanceof ImageView) {
                LatestItemActions events = AppUtils.findInstanceInFragments(LatestItemActions.class, fragment.getParentFragment(), fragment.getActivity());
                if (events == null) { return; }
                int tag = (Integer) view.getTag(ViewIds.tag_id_position);
                ListItem item = (ListItem) getItem(tag);
                // An image click opens the event itself, and only when a LatestItemActions is
                // found.
                events.openEvent((DBEvent) item.data);
            }
        }
    };

    /** Status button of the main event in a pair item */
    private View.OnClickListener pollActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LatestItemActions events = AppUtils.findInstanceInFragments(LatestItemActions.class, fragment.getParentFragment(), fragment.getActivity());
            if (events == null) { return; }
            Integer tag = (Integer) view.getTag(ViewIds.tag_id_position);
            ListItem item = (ListItem) getItem(tag);
            DBEvent event = (DBEvent) item.data;
            // Uses the same live-and-not-cancelled test as pollVoteListener, so the list opened
            // here matches what the action button does for the same event.
            boolean checkedIn = EventSync.isLive(event) && !event.isCancelled();
            if (checkedIn) {
                events.showEventCheckins(event);
            } else {
                events.showEventBookmarks(event);
            }
        }
    };

    /** Buttons and image of the second event in a pair item */
    private View.OnClickListener pollOptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof Button) {
                Integer tag = (Integer) view.getTag(ViewIds.tag_id_position);
                ListItem item = (ListItem) getItem(tag);
                ActionButtonsHolder holder = (ActionButtonsHolder) view.getTag(ViewIds.tag_id_parent_view_container);
                // The second event of a pair is stored in extras[0], not in data. It is only ever
                // bookmarked, even when it is live.
                DBEvent event = (DBEvent) item.extras[0];
                // just toggles bookmark(s) item
                fragment.toggleBookmark(holder, event);
            } else if (view instanceof ImageView) {
                LatestItemActions events = AppUtils.findInstanceInFragments(LatestItemActions.class, fragment.getParentFragment(), fragment.getActivity());
                if (events == null) { return; }
                Integer tag = (Integer) view.getTag(ViewIds.tag_id_position);
                ListItem item = (ListItem) getItem(tag);
                DBEvent event = (DBEvent) item.extras[0];
                events.openEvent(event);
            }
        }
    };

    /** Votes for the clicked poll answer */
    private View.OnClickListener pollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The answer's ActionButtonsHolder comes from the clicked view. bindItemData stored
            // the poll row's position on the holder's root view under tag_id_parent_position.
            ActionButtonsHolder buttons = (ActionButtonsHolder) view.getTag(ViewIds.tag_id_parent_view_container);
            int parentPosition = (int) buttons.rootView.getTag(ViewIds.tag_id_parent_position);
            ListItem item = (ListItem) getItem(parentPosition);
            Object optionId = buttons.rootView.getTag(ViewIds.tag_id_position);
            // A missing answer index on the root view becomes -1 before it is passed to
            // PollVoteStore.
            int pollOption = optionId == null ? -1 : ((Integer) optionId);
            FragmentLatestStreamBase fragment = LatestStreamAdapter.this.fragment;
            DBPoll poll = (DBPoll) item.data;
            // Offline clicks only show a toast. Otherwise the vote is stored for this poll id and
            // answer index, and the answer animates only when setPollVote returns true.
            if (!NetUtils.isOnline(fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
            } else if (PollVoteStore.setPollVote(poll.cyvitiaPollId, pollOption)) {
                ViewAnimator.animateToggle(buttons.label, buttons.icon);
            }
        }
    };


    // static methods

    /** Apply on click listener to the button's layout */
    private static void setupClickable(ButtonHolder holder, View.OnClickListener listener) {
        // apply click listener on button's layout (not on button)
        holder.rootView.setOnClickListener(listener);
        // The layout takes the clicks, so it gets the button selector as its background. The cast
        // below requires rootView to be a ViewGroup.
        holder.rootView.setBackgroundResource(R.drawable.default_borderless_button_bg_selector);
        // block focus on child views
        ((ViewGroup) holder.rootView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }


    // Other methods

    /** Animates from expView to contentView when expView is visible, then clears expView */
    private void toggleExpansion(final View exp, final ViewGroup expView, final ViewGroup contentView) {
        // Nothing happens when expView is already hidden, so rebinding a row that is already in
        // the target state does not start another crossfade.
        if (expView.getVisibility() == View.VISIBLE) {
            // When the animation ends, the group that faded out loses its child views and the
            // row's transient state is released.
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    expView.removeAllViews();
                    ViewCompat.setHasTransientState(exp, false);
                }
            };
            ViewAnimator.crossFade(fragment.getActivity(), expView, contentView, true, listener);
            // Marks the row as having transient state during the fade, so the list keeps this view
            // instead of recycling it until onAnimationEnd clears the flag.
            ViewCompat.setHasTransientState(exp, true);
        }
    }


    /* Item data handlers */

    /**
     * Binds click listeners to the item views.
     */
    @Override
    protected void bindItemView(ViewHolder anyHolder, final ListItem listItem, final int position, ViewGroup parentView) {
        // The base binding runs first; the switch then only adds this stream's click listeners for
        // the row type.
        super.bindItemView(anyHolder, listItem, position, parentView);
        switch (listItem.type) {
            case 1: { // event
                EventCardHolder holder = (EventCardHolder) anyHolder;
                // The bookmark slot gets attendListener and the check-in slot gets leaveListener.
                // In the stats row, the second button opens the check-in list and the first opens
                // the bookmark list.
                setupClickable(holder.actions.bookmark, attendListener);
                setupClickable(holder.actions.checkIn, leaveListener);
                // Menu buttons get their listener directly, without the selector background and
                // focus blocking that setupClickable applies.
                holder.actions.menu.rootView.setOnClickListener(eventDetailsListener);
                setupClickable(holder.statsRow.secondStatButton, interestListener);
                setupClickable(holder.statsRow.firstStatButton, bookmarkListener);
                break;
            }
            case 3: { // post
                PhotoPostHolder postHolder = (PhotoPostHolder) anyHolder;
                // The comment button opens comments and the like button toggles the like; activity
                // and news rows use the same pair.
                setupClickable(postHolder.actionBar.commentButton, openDetailsListener);
                setupClickable(postHolder.actionBar.likeButton, likeListener);
                postHolder.actionBar.menuButton.rootView.setOnClickListener(postDetailsListener);
                break;
            }
            case 4: { // activity
                ActivityHolder activityHolder = (ActivityHolder) anyHolder;
                setupClickable(activityHolder.actionBar.commentButton, openDetailsListener);
                setupClickable(activityHolder.actionBar.likeButton, likeListener);
                activityHolder.actionBar.menuButton.rootView.setOnClickListener(postDetailsListener);
                break;
            }
            case 6: { // news
                CommentaryHolder2 holder = (CommentaryHolder2) anyHolder;
                setupClickable(holder.actionBar.commentButton, openDetailsListener);
                setupClickable(holder.actionBar.likeButton, likeListener);
                bindEventHeader(holder.actionBar);
                holder.actionBar.menuButton.rootView.setOnClickListener(newsDetailsListener);
                break;
            }
            case 7: { // event pair
                EventPairHolder pairHolder = (EventPairHolder) anyHolder;
                // In a pair row, the current event's button and image share pollVoteListener and
                // its countInfo opens check-ins or bookmarks. The next event's button and image
                // share pollOptionListener.
                pairHolder.currentEventCard.actionButton.setClickListener(pollVoteListener);
                pairHolder.currentEventCard.backgroundImage.setOnClickListener(pollVoteListener);
                setupClickable(pairHolder.currentEventCard.countInfo, pollActionListener);
                pairHolder.nextEventCard.actionButton.setClickListener(pollOptionListener);
                pairHolder.nextEventCard.backgroundImage.setOnClickListener(pollOptionListener);
                break;
            }
            case 26: { // event detail
                EventDetailHolder eventDetailHolder = (EventDetailHolder) anyHolder;
                // Event detail rows are wired the same way as type 1 event cards, with the same
                // five listeners.
                setupClickable(eventDetailHolder.actions.bookmark, attendListener);
                setupClickable(eventDetailHolder.actions.checkIn, leaveListener);
                eventDetailHolder.actions.menu.rootView.setOnClickListener(eventDetailsListener);
                setupClickable(eventDetailHolder.statsRow.secondStatButton, interestListener);
                setupClickable(eventDetailHolder.statsRow.firstStatButton, bookmarkListener);
                break;
            }
            // Type 22 rows carry an action that dismisses the dual event note.
            case 22: { // note
                ActionViewHolder actionViewHolder = (ActionViewHolder) anyHolder;
                actionViewHolder.actionView.setOnClickListener(clickListener);
                // Stores the holder on the action view so that LatestStreamAdapterClickListener
                // can read it back from tag_id_parent_view_container.
                actionViewHolder.actionView.setTag(ViewIds.tag_id_parent_view_container, actionViewHolder);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Binds item view's data and sets up tags on views.
     */
    @Override
    protected final void bindItemData(ViewHolder anyHolder, ListItem listItem, int position, ViewGroup parentView) {
        // Only poll rows get extra data binding here. The method is final, so subclasses cannot
        // change how polls are rendered.
        super.bindItemData(anyHolder, listItem, position, parentView);
        switch (listItem.type) {
            case 9: { // poll
                PollContainerHolder pollHolder = (PollContainerHolder) anyHolder;
                DBPoll poll = (DBPoll) listItem.data;
                // A negative myAnswer means the poll is shown as clickable options; zero or more
                // shows the vote results.
                if (poll.myAnswer < 0) {
                    // Ready to answer - display poll options
                    ViewGroup optionGrp = pollHolder.optionsGroup;
                    // Starts true only when PollVoteStore has a vote for this poll. It is cleared
                    // after the first matching answer, so at most one option is shown toggled.
                    boolean isOptionAllowed = PollVoteStore.isPollVoted(poll.cyvitiaPollId);
                    // Clearing first stops a recycled row from keeping the option views of an
                    // earlier bind.
                    optionGrp.removeAllViews();
                    if (poll.answers != null) {
                        for (int index = 0; index < poll.answers.length; index++) {
                            // Each answer gets a newly inflated view. setAnswerIndex receives the
                            // answer's index, and the buttons' root view gets the poll row
                            // position that pollClickListener reads.
                            PollAnswerHolder optHolder = PollAnswerHolder.RENDERER.create(inflater);
                            optHolder.answerText.setText(poll.answers[index].text);
                            optionGrp.addView(optHolder.rootView);
                            optHolder.setAnswerIndex(index);
                            optHolder.buttons.setClickListener(pollClickListener);
                            optHolder.buttons.rootView.setTag(ViewIds.tag_id_parent_position, position);
                            if (isOptionAllowed && PollVoteStore.isVotedOption(poll.cyvitiaPollId, index)) {
                                ViewAnimator.animateToggle(optHolder.buttons.label, optHolder.buttons.icon);
                                isOptionAllowed = false;
                            }
                        }
                    }
                    // Fades out any visible results and shows the options.
                    toggleExpansion(pollHolder.rootView, pollHolder.resultsGroup, pollHolder.optionsGroup);
                } else {
                    // already voted, display poll progress results
                    ViewGroup resultGrp = pollHolder.resultsGroup;
                    // Cleared for the same recycling reason as the options group.
                    resultGrp.removeAllViews();
                    if (poll.answers != null) {
                        int totalVotes = poll.totalVotes;
                        Resources resources = fragment.getResources();
                        // Colors are reused in order through index % length. With three colors,
                        // answer index 4 gets color 1.
                        int[] progressColors = resources.getIntArray(R.array.progress_vote_options);
                        for (int index = 0; index < poll.answers.length; index++) {
                            PollResultHolder resultHolder = PollResultHolder.RENDERER.create(inflater);
                            resultHolder.answerText.setText(poll.answers[index].text);
                            float vote = poll.answers[index].votes;
                            // Float division gives each answer's share of the votes. For example,
                            // 3 votes out of 12 gives 0.25.
                            float percent = vote / totalVotes;
                            if (percent != 0) {
                                // The share is formatted as a whole percent, so 0.25 becomes "25
                                // %". A share of exactly zero is written as "0 %" directly.
                                resultHolder.percentText.setText(String.format("%.0f %%", percent * 100f));
                            } else {
                                resultHolder.percentText.setText("0 %");
                            }
                            // Fill drawable with value
                            LayerDrawable drawable = (LayerDrawable) resultHolder.answerText.getBackground();
                            // The answer text's background must be a LayerDrawable whose
                            // android.R.id.progress layer is a ClipDrawable, or these casts throw.
                            ClipDrawable progressDrawable = (ClipDrawable) drawable.findDrawableByLayerId(android.R.id.progress);
                            // A 0.25 share sets level 2500, which shows a quarter of the progress
                            // layer.
                            progressDrawable.setLevel((int) (percent * 10000)/*10000 is the max Level number*/);
                            // SRC_IN tints the progress layer with the answer's color while
                            // keeping the layer's own shape.
                            progressDrawable.setColorFilter(progressColors[index % progressColors.length], PorterDuff.Mode.SRC_IN);
                            // Attach/render poll item
                            resultGrp.addView(resultHolder.rootView);
                        }
                    }
                    // hide options grid
                    toggleExpansion(pollHolder.rootView, pollHolder.optionsGroup, pollHolder.resultsGroup);
                }
                break;
            }
            default:
                break;
        }
    }
}
