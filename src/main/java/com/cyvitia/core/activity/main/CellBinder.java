/*
 * Static helpers that copy model objects into the views of list and detail cells: posts, news,
 * videos, events, match results, commentary, forum topics, chats, notifications, polls and several
 * entry rows. Each public bind method reads one model, fills the holder's text views, sets
 * visibility and button states, and starts image loads through the static ImageLoader.loadImage,
 * mostly sized from the image view's layout params. Shared private helpers do the repeated work:
 * formatCount and formatTimeAgo build count and age strings, bindPost and bindOutboxPost fill the
 * common post parts, and bindEventSummary, bindEventButtons, bindScorers and loadDefaultBackground
 * serve the event cells. The only shared state is a set of static constant tables, so calls can
 * come in any order. Most branches set a view in both the present and absent case, so a reused
 * holder does not keep values from an earlier item.
 */
package com.cyvitia.core.activity.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.R;
import com.cyvitia.core.TimeConstants;
import com.cyvitia.core.activity.main.events.EventSync;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.viewholder.ActivityHolder;
import com.cyvitia.core.viewholder.EventActionViewHolder;
import com.cyvitia.core.viewholder.ResultsHolder;
import com.cyvitia.core.viewholder.EventImageViewHolder;
import com.cyvitia.core.viewholder.EventCardHolder;
import com.cyvitia.core.viewholder.EventActionHolder;
import com.cyvitia.core.viewholder.MessageHolder;
import com.cyvitia.core.viewholder.ChatHolder;
import com.cyvitia.core.viewholder.NewsCardHolder;
import com.cyvitia.core.viewholder.NewsRowHolder;
import com.cyvitia.core.viewholder.NotificationHolder;
import com.cyvitia.core.viewholder.EntryViewHolder;
import com.cyvitia.core.viewholder.PostHolder;
import com.cyvitia.core.viewholder.CommentaryHolder;
import com.cyvitia.core.viewholder.CommentaryHolder2;
import com.cyvitia.core.viewholder.EventDetailHolder;
import com.cyvitia.core.viewholder.CheckInHolder;
import com.cyvitia.core.viewholder.PostHolder2;
import com.cyvitia.core.viewholder.CommentEntryRenderer;
import com.cyvitia.core.viewholder.VideoHolder;
import com.cyvitia.core.viewholder.EventButtonsHolder;
import com.cyvitia.core.viewholder.ForumTopicDetailHolder;
import com.cyvitia.core.viewholder.ForumTopicHolder;
import com.cyvitia.core.viewholder.EventHeaderHolder;
import com.cyvitia.core.viewholder.ImagePostRenderer;
import com.cyvitia.core.viewholder.InfoPageHolder;
import com.cyvitia.core.viewholder.EventPairHolder;
import com.cyvitia.core.viewholder.EventTitleHolder;
import com.cyvitia.core.viewholder.PhotoPostHolder;
import com.cyvitia.core.viewholder.PollContainerHolder;
import com.cyvitia.core.datatype.dbmodel.DBChat;
import com.cyvitia.core.datatype.dbmodel.DBCommentBase;
import com.cyvitia.core.datatype.dbmodel.DBCommentaryPost;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.datatype.dbmodel.DBForumPost;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.datatype.dbmodel.DBInfoPage;
import com.cyvitia.core.datatype.dbmodel.DBMatchResult;
import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBMessageStream;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBNewsComment;
import com.cyvitia.core.datatype.dbmodel.DBNotification;
import com.cyvitia.core.datatype.dbmodel.DBOutboxForum;
import com.cyvitia.core.datatype.dbmodel.DBOutboxPost;
import com.cyvitia.core.datatype.dbmodel.DBPoll;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.datatype.dbmodel.DBPostComment;
import com.cyvitia.core.datatype.dbmodel.DBResults;
import com.cyvitia.core.datatype.dbmodel.DBScorer;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.dbmodel.DBVideo;
import com.cyvitia.core.util.AppUtils;

import java.text.DateFormat;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no instance state; every member is static, and callers use the bind methods directly on a
 * holder and a model.
 */
public class CellBinder {
    /**
     * Tag passed to Crashlytics.log when an event has no start time.
     */
    private static final String logTag = CellBinder.class.getName();
    /**
     * Suffixes indexed by how many times formatCount divided by 1000; index 0 is never used for
     * output, because that case prints the plain integer.
     */
    private static final String[] unitSuffixes = new String[]{"", "k", "m", "b"};
    /**
     * Ordered unit table for formatTimeAgo; each entry pairs a plurals resource with the divisor
     * that turns that unit into the next one.
     */
    private static final List<AbstractMap.SimpleEntry<Integer, Long>> agoIntervals = new AgoIntervals();
    /**
     * Maps a match event type's ordinal to its icon; types with no entry get no icon in
     * bindCommentary.
     */
    private static final SparseIntArray matchIconIds = new SparseIntArray() {
        {
            this.put(DBCommentaryPost.MATCH_TYPE.goal.ordinal(), R.drawable.ic_goal);
            this.put(DBCommentaryPost.MATCH_TYPE.red_card.ordinal(), R.drawable.ic_red_card);
            this.put(DBCommentaryPost.MATCH_TYPE.yellow_card.ordinal(), R.drawable.ic_yellow_card);
        }
    };

    /**
     * Fills the shared event header: day, short month name and year from the start time, venue
     * name, title and, where the layout has one, a time range line; it is called first by the
     * event binders.
     */
    private static void bindEventSummary(EventHeaderHolder holder, DBEvent event) {
        // The calendar uses the default time zone and locale, so the shown day and month follow
        // the device settings.
        if(event.starts != null) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(event.starts);
            holder.dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            holder.monthText.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
            holder.yearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        } else {
            // The date fields are cleared so a recycled header
            // does not show another event's date.
            Crashlytics.log(Log.ERROR, logTag, "Event start time is not set for event: " + event.toString());
            holder.dayText.setText(null);
            holder.monthText.setText(null);
            holder.yearText.setText(null);
        }

        // An event with no venue gets an empty venue line rather than keeping a reused view's old
        // text.
        if(event.venue != null) {
            holder.venueText.setText(event.venue.name);
        } else {
            holder.venueText.setText("");
        }

        holder.titleText.setText(event.name);
        // Some header layouts have no time range view, so the field can be null and is then
        // skipped.
        if(holder.timeRangeText != null) {
            DateFormat timeFormat;
            if(event.starts != null && event.ends != null) {
                holder.timeRangeText.setVisibility(View.VISIBLE);
                Context context = holder.timeRangeText.getContext();
                timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                DateFormat mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
                // Shows start time, end date and end time; an event from 15:00 to 16:45 on one day
                // fills the format with "15:00", the medium end date and "16:45".
                holder.timeRangeText.setText(context.getString(StringResources.event_time_fmt, timeFormat.format(event.starts), mediumDateFormat.format(event.ends), timeFormat.format(event.ends)));
            } else {
                // Without both start and end the line is removed from the layout, not just
                // blanked.
                holder.timeRangeText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shortens a count to one decimal with a unit suffix once it passes 1000; 999 and 1000 print
     * as "999" and "1000", while 1500 prints as "1.5k".
     */
    private static String formatCount(int size) {
        float count = size;

        int index;
        // Divides while the value stays above 1000: 2,500,000 becomes 2500 after one pass and 2.5
        // after two, leaving index 2 and giving "2.5m". An int never needs more than three passes,
        // so the index stays inside the suffix array.
        for(index = 0; index < unitSuffixes.length && count > 1000; ++index) {
            count /= 1000;
        }

        // String.format uses the default locale, so the decimal separator may be a comma on some
        // devices.
        return index == 0?String.format("%d", new Object[]{Integer.valueOf(size)}):String.format("%.1f%s", new Object[]{Float.valueOf(count), unitSuffixes[index]});
    }

    /**
     * Builds a localized age such as "3 hours" from the gap between two dates, walking
     * agoIntervals from seconds up to years and stopping at the first unit whose next division
     * gives zero. created must not be null.
     */
    private static String formatTimeAgo(Resources r, Date created, Date now) {
        // A time in the future gives an empty string; callers such as formatTimeAgoWithLocation
        // treat empty as having no age.
        if(created.after(now)) {
            return "";
        } else {
            // Whole seconds; milliseconds are truncated.
            long count = (now.getTime() - created.getTime()) / 1000L;
            if(count < 0L) {
                count = 0L;
            }

            // Example: 11,400 seconds gives 11400/60 = 190 minutes, then 190/60 = 3 hours, then
            // 3/24 = 0, so the hours plural is used with 3.
            Iterator iterator = agoIntervals.iterator();
            long value;
            while(iterator.hasNext()) {
                AbstractMap.SimpleEntry interval = (AbstractMap.SimpleEntry)iterator.next();
                value = count / ((Long)interval.getValue()).longValue();
                if(value == 0L) {
                    // The quantity picks the plural form and the same number fills the format; the
                    // cast to int matters only for counts beyond the int range.
                    return String.format(r.getQuantityString(((Integer)interval.getKey()).intValue(), (int)count), new Object[]{Long.valueOf(count)});
                }

                count = value;
            }

            // Reached only after the last entry, years with divisor 1, has been passed; count then
            // holds the number of whole 365-day years and the last entry's plural is used.
            value = (long)((Integer)agoIntervals.get(agoIntervals.size() - 1).getKey()).intValue();
            return String.format(r.getQuantityString((int)value, (int)count), new Object[]{Long.valueOf(count)});
        }
    }

    /**
     * Returns null when the date is in the future; otherwise the age alone, or the age with the
     * city when a city is given.
     */
    private static String formatTimeAgoWithLocation(Resources r, Date created, String city) {
        String ago = formatTimeAgo(r, created, new Date());
        return TextUtils.isEmpty(ago)?null:(TextUtils.isEmpty(city)?r.getString(StringResources.ago_fmt, new Object[]{ago}):r.getString(StringResources.ago_with_location_fmt, new Object[]{ago, city}));
    }

    /**
     * Binds a photo post in the feed style: like count, the large photo at the view's laid-out
     * size, a header naming the poster in the secondary colour, then the shared post fields.
     */
    public static void bindPhotoPost(ImageLoader loader, PhotoPostHolder holder, DBPost newPost) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.likesText.setText(formatCount(newPost.numLikes));
        // The layout params give the load size, so the view must already have fixed width and
        // height params; a size constant such as MATCH_PARENT would be passed through as a
        // negative number.
        LayoutParams params = holder.photoImage.getLayoutParams();
        ImageLoader.loadImage(holder.photoImage, newPost.photo, -1, params.width, params.height);
        String msg = r.getString(StringResources.added_new_photo_fmt, new Object[]{newPost.user.userName});
        SpannableString spanText = new SpannableString(msg);
        // The colour span covers the first userName.length() characters. added_new_photo_fmt must
        // therefore begin with the user name. If the formatted text were shorter than the name,
        // setSpan would throw.
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, newPost.user.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.headerText.setText(spanText);
        bindPost(holder, newPost);
    }

    /**
     * Same steps as bindPhotoPost for the card holder type; a change to one usually belongs in
     * both.
     */
    public static void bindPhotoPostCard(ImageLoader loader, ImagePostRenderer holder, DBPost newPost) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.likesText.setText(formatCount(newPost.numLikes));
        LayoutParams params = holder.photoImage.getLayoutParams();
        ImageLoader.loadImage(holder.photoImage, newPost.photo, -1, params.width, params.height);
        String msg = r.getString(StringResources.added_new_photo_fmt, new Object[]{newPost.user.userName});
        SpannableString spanText = new SpannableString(msg);
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, newPost.user.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.headerText.setText(spanText);
        bindPost(holder, newPost);
    }

    /**
     * Binds a photo post that exists only locally; DBOutboxPost has no counts, so the like count
     * is a fixed "0" and bindOutboxPost fills the rest.
     */
    public static void bindOutboxPhotoPost(ImageLoader loader, ImagePostRenderer holder, DBOutboxPost newPost) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.likesText.setText("0");
        LayoutParams params = holder.photoImage.getLayoutParams();
        ImageLoader.loadImage(holder.photoImage, newPost.photo, -1, params.width, params.height);
        String msg = r.getString(StringResources.added_new_photo_fmt, new Object[]{newPost.user.userName});
        SpannableString spanText = new SpannableString(msg);
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, newPost.user.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.headerText.setText(spanText);
        bindOutboxPost(holder, newPost);
    }

    /**
     * Shared part of the local post binders: zero comment and share counts, the author photo at
     * the small cell size, the body text, the age with city, and a like label that is always
     * "like".
     */
    private static void bindOutboxPost(PostHolder holder, DBOutboxPost newPost) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.commentsText.setText("0");
        holder.statsBar.sharesText.setText("0");
        int imageSize = (int)r.getDimension(R.dimen.cell_image_size_xsmall);
        ImageLoader.loadImage(holder.userPhotoImage, newPost.user.userPhoto, R.drawable.user_profile_holder, imageSize, imageSize);
        holder.bodyText.setText(newPost.text);
        // Empty text hides the body so the cell shrinks instead of showing a blank line.
        holder.bodyText.setVisibility(TextUtils.isEmpty(newPost.text)?View.GONE:View.VISIBLE);
        // The city comes only from the post's event venue; without an event or venue the age is
        // shown alone.
        String location = newPost.event != null && newPost.event.venue != null?newPost.event.venue.city:null;
        String timeAgo = formatTimeAgoWithLocation(r, newPost.created, location);
        holder.statsBar.timeText.setText(timeAgo);
        holder.actionBar.likeButton.label.setText(StringResources.like);
    }

    /**
     * Shared part of the posted post binders: formatted comment and share counts, author photo,
     * body, age with the event venue's city, and a like button label that follows the post's liked
     * state.
     */
    private static void bindPost(PostHolder holder, DBPost post) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.commentsText.setText(formatCount(post.numComments));
        holder.statsBar.sharesText.setText(formatCount(post.numShares));
        int imageSize = (int)r.getDimension(R.dimen.cell_image_size_xsmall);
        ImageLoader.loadImage(holder.userPhotoImage, post.user.userPhoto, R.drawable.user_profile_holder, imageSize, imageSize);
        // Both branches set visibility, so a reused view that was hidden for an empty post becomes
        // visible again.
        if(TextUtils.isEmpty(post.text)) {
            holder.bodyText.setVisibility(View.GONE);
        } else {
            holder.bodyText.setVisibility(View.VISIBLE);
            holder.bodyText.setText(post.text);
        }

        String location = post.event != null && post.event.venue != null?post.event.venue.city:null;
        String timeAgo = formatTimeAgoWithLocation(r, post.created, location);
        holder.statsBar.timeText.setText(timeAgo);
        // The label names the action the tap performs, so a liked post offers "unlike".
        if(post.isLiked()) {
            holder.actionBar.likeButton.label.setText(StringResources.unlike);
        } else {
            holder.actionBar.likeButton.label.setText(StringResources.like);
        }

    }

    /**
     * Text-only variant of the local post binder; it shows a fixed zero like count and a said_fmt
     * header.
     */
    public static void bindOutboxTextPost(ImageLoader loader, PostHolder2 holder, DBOutboxPost newPost) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.likesText.setText("0");
        // said_fmt, like added_new_photo_fmt, has to begin with the user name for the colour span
        // to cover it.
        String msg = r.getString(StringResources.said_fmt, new Object[]{newPost.user.userName});
        SpannableString spanText = new SpannableString(msg);
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, newPost.user.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.headerText.setText(spanText);
        holder.bodyText.setText(newPost.text);
        bindOutboxPost(holder, newPost);
    }

    /**
     * Binds a posted text post; the body is set here and again by bindPost, which also hides it
     * when empty.
     */
    public static void bindTextPost(ImageLoader loader, PostHolder2 holder, DBPost newPost) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.likesText.setText(formatCount(newPost.numLikes));
        String msg = r.getString(StringResources.said_fmt, new Object[]{newPost.user.userName});
        SpannableString spanText = new SpannableString(msg);
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, newPost.user.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.headerText.setText(spanText);
        holder.bodyText.setText(newPost.text);
        bindPost(holder, newPost);
    }

    /**
     * Same steps as bindTextPost for an ActivityHolder; the two share no code, so they must be
     * kept in line by hand.
     */
    public static void bindSaidPost(ImageLoader loader, ActivityHolder holder, DBPost newPost) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.likesText.setText(formatCount(newPost.numLikes));
        String msg = r.getString(StringResources.said_fmt, new Object[]{newPost.user.userName});
        SpannableString spanText = new SpannableString(msg);
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, newPost.user.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.headerText.setText(spanText);
        holder.bodyText.setText(newPost.text);
        bindPost(holder, newPost);
    }

    /**
     * Binds a news card with its three formatted counts, title, summary, age from the publish date
     * and picture.
     */
    public static void bindNewsCard(NewsCardHolder holder, DBNews news) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.commentsText.setText(formatCount(news.numComments));
        holder.statsBar.sharesText.setText(formatCount(news.numShares));
        holder.statsBar.likesText.setText(formatCount(news.numLikes));
        holder.titleText.setText(news.title);
        holder.summaryText.setText(news.summary);
        // A null city always gives the plain ago_fmt form; a publish date in the future yields a
        // null age and an empty time line.
        String timeAgo = formatTimeAgoWithLocation(r, news.pubDate, null);
        holder.statsBar.timeText.setText(timeAgo);
        LayoutParams params = holder.image.getLayoutParams();
        ImageLoader.loadImage(holder.image, news.image, -1, params.width, params.height);
    }

    /**
     * Binds only title, summary and picture; videos carry no counts or age here.
     */
    public static void bindVideoCard(VideoHolder holder, DBVideo video) {
        holder.titleText.setText(video.title);
        holder.summaryText.setText(video.summary);
        LayoutParams params = holder.image.getLayoutParams();
        ImageLoader.loadImage(holder.image, video.image, -1, params.width, params.height);
    }

    /**
     * Same fields as bindNewsCard without the title, in list-row form.
     */
    public static void bindNewsRow(NewsRowHolder holder, DBNews news) {
        Resources r = holder.rootView.getResources();
        holder.statsBar.commentsText.setText(formatCount(news.numComments));
        holder.statsBar.sharesText.setText(formatCount(news.numShares));
        holder.statsBar.likesText.setText(formatCount(news.numLikes));
        holder.summaryText.setText(news.summary);
        LayoutParams params = holder.image.getLayoutParams();
        ImageLoader.loadImage(holder.image, news.image, -1, params.width, params.height);
        String timeAgo = formatTimeAgoWithLocation(r, news.pubDate, null);
        holder.statsBar.timeText.setText(timeAgo);
    }

    /**
     * A news item with its action bar (latest and comment streams): the news row, and the fixed
     * labels of the like, comment and share buttons.
     */
    public static void bindNewsPost(CommentaryHolder2 holder, DBNews news) {
        // CommentaryHolder2 is passed where a NewsRowHolder is expected, so it is a subtype, and
        // the row fields are filled before the button labels.
        bindNewsRow(holder, news);
        holder.actionBar.likeButton.label.setText(StringResources.like);
        holder.actionBar.commentButton.label.setText(StringResources.comment);
        holder.actionBar.shareButton.label.setText(StringResources.share);
    }

    /**
     * Percentage, 0 to 100, of a period that has passed since the given start; a missing start or
     * a period of zero or less gives 0 instead of dividing by zero.
     */
    private static int percentElapsed(Date eventStartTime, long periodMillis) {
        int timeElapsed;
        if(eventStartTime == null || periodMillis <= 0L) {
            timeElapsed = 0;
        } else {
            Date now = new Date();
            // The share of the period passed since its start: 0 before it starts, 100 once it is
            // over. For a 45 minute half started 9 minutes ago this is 20.
            timeElapsed = eventStartTime.after(now)?0:(int)Math.min(100L, (now.getTime() - eventStartTime.getTime()) * 100L / periodMillis);
        }

        return timeElapsed;
    }

    /**
     * Binds the large event card: header, live badge and two half progress bars when live or
     * kick-off time otherwise, team crests, scores and scorers, counts and the bookmark and
     * check-in buttons.
     */
    public static void bindLiveEvent(EventCardHolder holder, DBEvent event) {
        bindEventSummary(holder.header, event);
        Resources r = holder.rootView.getResources();
        // A cancelled event is never treated as live, whatever EventSync.isLive reports.
        boolean isLive = !event.isCancelled() && EventSync.isLive(event);
        if(isLive) {
            holder.scoreHeader.statusText.setText(StringResources.live);
            holder.scoreHeader.statusText.setBackgroundResource(R.drawable.live_bg);
            holder.scoreHeader.statusText.setTextColor(r.getColor(R.color.header_event_live));
            holder.matchProgress.rootView.setVisibility(View.VISIBLE);
            // firstHalfProgress starts at 100, so every phase after the first half shows a full first bar.
            int firstHalfProgress = 100;
            int secondHalfProgress;
            // With no phase both bars stay empty even though the event is live.
            if(event.phase != null) {
                switch(event.phase) {
                    // At half time the first bar stays full from its start value of 100 and the
                    // second is empty.
                    case HalfTime:
                        secondHalfProgress = 0;
                        break;
                    // The second half is assumed to start midway between the event's start and
                    // end, and its progress is measured from there over half the total length.
                    case SecondHalf:
                        secondHalfProgress = 0;
                        if(event.ends != null && event.starts != null) {
                            long startMillis = event.starts.getTime();
                            long endMillis = event.ends.getTime();
                            // Subtraction binds tighter than the shift, so this halves the whole
                            // duration: start 15:00 and end 16:30 give 45 minutes and a second
                            // half from 15:45.
                            long halfDuration = endMillis - startMillis >> 1;
                            Date secondHalfStart = new Date(startMillis + halfDuration);
                            secondHalfProgress = percentElapsed(secondHalfStart, halfDuration);
                        }
                        break;
                    // The first bar runs from the event start over half the duration; without both
                    // times it stays at 0.
                    case FirstHalf:
                        firstHalfProgress = 0;
                        if(event.ends != null && event.starts != null) {
                            firstHalfProgress = percentElapsed(event.starts, event.ends.getTime() - event.starts.getTime() >> 1);
                        }
                        secondHalfProgress = 0;
                        break;
                    // A finished live event shows both bars full.
                    case Finished:
                        secondHalfProgress = firstHalfProgress = 100;
                        break;
                    // Any other phase resets both bars to empty, overriding the initial full first
                    // bar.
                    default:
                        firstHalfProgress = 0;
                        secondHalfProgress = 0;
                }
            } else {
                firstHalfProgress = 0;
                secondHalfProgress = 0;
            }

            holder.matchProgress.firstHalfProgress.setProgress(firstHalfProgress);
            holder.matchProgress.secondHalfProgress.setProgress(secondHalfProgress);
        } else {
            // This branch formats event.starts, so it expects a start time; the progress bars are
            // hidden.
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(holder.rootView.getContext());
            holder.scoreHeader.statusText.setText(r.getString(StringResources.kick_off_fmt, new Object[]{timeFormat.format(event.starts)}));
            // Removes the live badge background that a reused view may still carry.
            holder.scoreHeader.statusText.setBackgroundDrawable(null);
            holder.scoreHeader.statusText.setTextColor(r.getColor(R.color.header_event_not_live));
            holder.matchProgress.rootView.setVisibility(View.GONE);
        }

        Uri image;
        LayoutParams params;
        // A present team gets its crest, score and scorers; an absent one is shown as a blank
        // crest, a zero score and an invisible scorers line.
        if(event.home != null) {
            // An empty image string becomes Uri.EMPTY rather than a parsed empty URI.
            image = TextUtils.isEmpty(event.home.image)?Uri.EMPTY:Uri.parse(event.home.image);
            params = holder.scoreHeader.homeImage.getLayoutParams();
            ImageLoader.loadImage(holder.scoreHeader.homeImage, image, -1, params.width, params.height);
            holder.scoreHeader.homeScoreText.setText(String.valueOf(event.home.score));
            bindScorers(holder.homeScorersText, event.home.getScorers());
        } else {
            holder.scoreHeader.homeImage.setImageDrawable(null);
            holder.scoreHeader.homeScoreText.setText(StringResources.zero);
            bindScorers(holder.homeScorersText, null);
        }

        if(event.away != null) {
            image = TextUtils.isEmpty(event.away.image)?Uri.EMPTY:Uri.parse(event.away.image);
            params = holder.scoreHeader.awayImage.getLayoutParams();
            ImageLoader.loadImage(holder.scoreHeader.awayImage, image, -1, params.width, params.height);
            holder.scoreHeader.awayScoreText.setText(String.valueOf(event.away.score));
            bindScorers(holder.awayScorersText, event.away.getScorers());
        } else {
            holder.scoreHeader.awayImage.setImageDrawable(null);
            holder.scoreHeader.awayScoreText.setText(StringResources.zero);
            bindScorers(holder.awayScorersText, null);
        }

        // The scorers row is removed only when neither side is visible, so one team's scorers
        // still leave space for the other side.
        if(holder.awayScorersText.getVisibility() != View.VISIBLE && holder.homeScorersText.getVisibility() != View.VISIBLE) {
            holder.scorersContainer.setVisibility(View.GONE);
        } else {
            holder.scorersContainer.setVisibility(View.VISIBLE);
        }

        // Counts are printed raw with String.valueOf, not shortened by formatCount.
        holder.countsBar.primaryCount.label.setText(String.valueOf(event.numCheckins));
        holder.countsBar.bookmarksCount.label.setText(String.valueOf(event.numBookmarks));
        holder.countsBar.sharesCount.label.setText(String.valueOf(event.numShares));
        // Buttons are bound last; they read only the event's bookmarked and checked-in states.
        bindEventButtons(holder.buttons, event);
    }

    /**
     * Binds a finished match card: header, a full-time badge, crests, scores, scorers and counts;
     * it has no progress bars and no buttons.
     */
    public static void bindFullTimeEvent(EventActionHolder holder, DBEvent event) {
        bindEventSummary(holder.header, event);
        holder.scoreHeader.statusText.setText(StringResources.full_time);
        // Reuses the live badge background for the full-time label.
        holder.scoreHeader.statusText.setBackgroundResource(R.drawable.live_bg);
        Uri image;
        LayoutParams params;
        if(event.home != null) {
            image = TextUtils.isEmpty(event.home.image)?Uri.EMPTY:Uri.parse(event.home.image);
            params = holder.scoreHeader.homeImage.getLayoutParams();
            ImageLoader.loadImage(holder.scoreHeader.homeImage, image, -1, params.width, params.height);
            holder.scoreHeader.homeScoreText.setText(String.valueOf(event.home.score));
            bindScorers(holder.homeScorersText, event.home.getScorers());
        } else {
            holder.scoreHeader.homeImage.setImageDrawable(null);
            holder.scoreHeader.homeScoreText.setText(StringResources.zero);
            bindScorers(holder.homeScorersText, null);
        }

        if(event.away != null) {
            image = TextUtils.isEmpty(event.away.image)?Uri.EMPTY:Uri.parse(event.away.image);
            params = holder.scoreHeader.awayImage.getLayoutParams();
            ImageLoader.loadImage(holder.scoreHeader.awayImage, image, -1, params.width, params.height);
            holder.scoreHeader.awayScoreText.setText(String.valueOf(event.away.score));
            bindScorers(holder.awayScorersText, event.away.getScorers());
        } else {
            holder.scoreHeader.awayImage.setImageDrawable(null);
            holder.scoreHeader.awayScoreText.setText(StringResources.zero);
            holder.awayScorersText.setVisibility(View.GONE);
            bindScorers(holder.awayScorersText, null);
        }

        if(holder.awayScorersText.getVisibility() != View.VISIBLE && holder.homeScorersText.getVisibility() != View.VISIBLE) {
            holder.scorersContainer.setVisibility(View.GONE);
        } else {
            holder.scorersContainer.setVisibility(View.VISIBLE);
        }

        holder.countsBar.primaryCount.label.setText(String.valueOf(event.numCheckins));
        holder.countsBar.bookmarksCount.label.setText(String.valueOf(event.numBookmarks));
        holder.countsBar.sharesCount.label.setText(String.valueOf(event.numShares));
    }

    /**
     * Fills a scorers line from a map of scorers, or makes it invisible when the map is null or
     * empty.
     */
    private static void bindScorers(TextView tv, Map<?, DBScorer> scoreres) {
        if(scoreres != null && scoreres.size() > 0) {
            tv.setVisibility(View.VISIBLE);
            CharSequence text = formatScorers(scoreres);
            tv.setText(text);
            // Marks the view as selected; a TextView set to marquee ellipsizing scrolls only while
            // selected.
            tv.setSelected(true);
        } else {
            // INVISIBLE keeps the view's space so the two sides stay aligned; the caller then
            // decides whether to remove the whole row.
            tv.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sets text, background and text colour on the bookmark and check-in buttons, each from its
     * own flag; the active state uses the inverse text colour on its own selector background.
     */
    private static void bindEventButtons(EventButtonsHolder holder, DBEvent event) {
        int bookmarkedResId;
        int bookmarkedBg;
        int bookmarkedTextColor;
        if(event.isBookmarked()) {
            bookmarkedResId = StringResources.bookmarked;
            bookmarkedBg = R.drawable.bookmarked_button_bg_selector;
            bookmarkedTextColor = R.color.button_text_inverse;
        } else {
            bookmarkedResId = StringResources.bookmark;
            bookmarkedBg = R.drawable.default_button_bg_selector;
            bookmarkedTextColor = R.color.button_text;
        }

        holder.bookmarkButton.label.setText(bookmarkedResId);
        holder.bookmarkButton.label.setBackgroundResource(bookmarkedBg);
        holder.bookmarkButton.label.setTextColor(holder.rootView.getResources().getColor(bookmarkedTextColor));
        int checkedinBg;
        int checkedinResId;
        int checkedinTextColor;
        if(event.isCheckedIn()) {
            checkedinBg = R.drawable.checkedin_button_bg_selector;
            checkedinResId = StringResources.checked_in;
            checkedinTextColor = R.color.button_text_inverse;
        } else {
            checkedinBg = R.drawable.default_button_bg_selector;
            checkedinResId = StringResources.check_in;
            checkedinTextColor = R.color.button_text;
        }

        holder.checkIn.label.setText(checkedinResId);
        holder.checkIn.label.setBackgroundResource(checkedinBg);
        holder.checkIn.label.setTextColor(holder.rootView.getResources().getColor(checkedinTextColor));
    }

    /**
     * Binds a comment: author photo, text, a said_fmt header with the name coloured, and the
     * created date in the device's short date format.
     */
    public static void bindCommentItem(CommentEntryRenderer holder, DBCommentBase comment) {
        Resources r = holder.rootView.getResources();
        int imageSize = (int)r.getDimension(R.dimen.cell_image_size_xsmall);
        ImageLoader.loadImage(holder.userPhotoImage, comment.user.userPhoto, R.drawable.user_profile_holder, imageSize, imageSize);
        holder.bodyText.setText(comment.text);
        String msg = r.getString(StringResources.said_fmt, new Object[]{comment.user.userName});
        SpannableString spanText = new SpannableString(msg);
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, comment.user.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.headerText.setText(spanText);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(holder.rootView.getContext());
        holder.dateText.setText(dateFormat.format(comment.created));
    }

    /**
     * Binds the compact match card: bookmark and check-in buttons, both crests, the kick-off time
     * and either the score or dashes.
     */
    public static void bindEventCard(EventActionViewHolder holder, DBEvent event) {
        bindEventButtons(holder.buttons, event);
        // A crest load is always started, with Uri.EMPTY when the team or its image is missing, so
        // the view is not left on an earlier event's crest.
        Uri imageHomeUri = event.home != null && !TextUtils.isEmpty(event.home.image)?Uri.parse(event.home.image):Uri.EMPTY;
        LayoutParams params = holder.homeImage.getLayoutParams();
        ImageLoader.loadImage(holder.homeImage, imageHomeUri, -1, params.width, params.height);
        params = holder.awayImage.getLayoutParams();
        Uri imageAwayUri = event.away != null && !TextUtils.isEmpty(event.away.image)?Uri.parse(event.away.image):Uri.EMPTY;
        ImageLoader.loadImage(holder.awayImage, imageAwayUri, -1, params.width, params.height);
        Resources r = holder.rootView.getResources();
        if(event.starts != null) {
            DateFormat info = android.text.format.DateFormat.getTimeFormat(holder.rootView.getContext());
            holder.kickOffText.setText(r.getString(StringResources.kick_off_fmt, new Object[]{info.format(event.starts)}));
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Event start time is not set!!!");
            holder.kickOffText.setText(null);
        }

        // Dashes are shown before the start and whenever either team is missing; otherwise the two
        // scores are filled in home first.
        boolean hasNotStarted = EventSync.hasNotStarted(event);
        if(hasNotStarted || event.home == null || event.away == null) {
            holder.scoreText.setText(r.getString(StringResources.score_fmt, new Object[]{"-", "-"}));
        } else {
            holder.scoreText.setText(r.getString(StringResources.score_fmt, new Object[]{String.valueOf(event.home.score), String.valueOf(event.away.score)}));
        }

    }

    /**
     * Wraps the compact card with a wide background image that falls back to the theme's default
     * event background.
     */
    public static void bindWideEvent(ImageLoader loader, EventImageViewHolder holder, DBEvent event) {
        bindEventCard(holder.eventCard, event);
        loadDefaultBackground(holder.backgroundImage, event.wideImage);
    }

    /**
     * Loads an image with the current theme's default_simple_event_background as the resource
     * argument, the slot where other calls pass a placeholder drawable.
     */
    private static void loadDefaultBackground(ImageView imageView, Uri image) {
        int[] attrs = new int[]{R.attr.default_simple_event_background};
        Context context = imageView.getContext();
        TypedArray ta = context.obtainStyledAttributes(attrs);
        // A theme that does not define the attribute yields -1, the same value other calls pass
        // when they want no placeholder.
        int resId = ta.getResourceId(0, -1);
        // The TypedArray must be recycled after reading; the id stays valid after that.
        ta.recycle();
        LayoutParams params = imageView.getLayoutParams();
        ImageLoader.loadImage(imageView, image, resId, params.width, params.height);
    }

    /**
     * Binds a match commentary line; a timed entry gets an icon and a two-line minute badge, a
     * plain commentary entry clears both.
     */
    public static void bindCommentary(CommentaryHolder holder, DBCommentaryPost post) {
        holder.bodyText.setText(post.text);
        switch(post.type) {
            case Timed:
                // SparseIntArray.get returns 0 for a missing key, which is treated as having no
                // icon.
                int matchEventIcon = matchIconIds.get(post.matchEventType.ordinal());
                if(matchEventIcon != 0) {
                    holder.iconImage.setImageResource(matchEventIcon);
                } else {
                    holder.iconImage.setImageDrawable(null);
                }

                Resources r = holder.rootView.getResources();
                // The badge background is set here because the commentary branch removes it, and
                // the view may be reused between the two kinds.
                holder.minuteText.setBackgroundResource(R.drawable.score_time_bg);
                String minutes = String.valueOf(post.postMinute);
                String unit = r.getString(StringResources.mins);
                int end = minutes.length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(minutes + "\n" + unit);
                // For post minute 45 and unit "mins", the text is "45\nmins". The bold span
                // covers "45", indices 0 to 2.
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The unit appearance covers the newline and the unit, from index 2 to the end.
                ssb.setSpan(new TextAppearanceSpan(holder.rootView.getContext(), R.style.AppTextAppearance_ScorePost_TimeUnit), minutes.length(), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.minuteText.setText(ssb);
                break;
            case Commentary:
                holder.iconImage.setImageDrawable(null);
                holder.minuteText.setText(null);
                holder.minuteText.setBackgroundDrawable(null);
                break;
            // Other post types leave the icon and minute badge as they were.
            default:
                break;
        }

    }

    /**
     * Binds a notification: text, age from its update time against the caller's stdNow, sender
     * photo, and an unread mark when it has not been read.
     */
    public static void bindNotification(DBNotification notification, Date stdNow, NotificationHolder holder) {
        Resources r = holder.rootView.getResources();
        holder.bodyText.setText(notification.text);
        // Using the caller's stdNow lets a whole list compute ages from one moment; an update time
        // after it gives an empty age inside ago_fmt.
        String posted = formatTimeAgo(r, notification.updated, stdNow);
        holder.timeText.setText(r.getString(StringResources.ago_fmt, new Object[]{posted}));
        LayoutParams params = holder.userPhotoImage.getLayoutParams();
        ImageLoader.loadImage(holder.userPhotoImage, notification.userSender.userPhoto, R.drawable.user_profile_holder, params.width, params.height);
        if(notification.isRead()) {
            holder.unreadMarkImage.setImageDrawable(null);
        } else {
            holder.unreadMarkImage.setImageResource(R.drawable.ic_notification_mark_small);
        }

    }

    /**
     * Binds a forum topic row: title, a started-by line with author and age, a responses line with
     * the reply count, and the author photo.
     */
    public static void bindForumTopic(ForumTopicHolder holder, DBForumTopic topic) {
        Resources r = holder.rootView.getResources();
        holder.titleText.setText(topic.title);
        String timeAgo = formatTimeAgo(r, topic.created, new Date());
        // The started-by label is read separately so its length can bound the bold span.
        String started = r.getString(StringResources.started_by);
        // started_by_suffix_fmt must begin with the started-by text, because the bold span
        // covers only its length.
        String spacerText = r.getString(StringResources.started_by_suffix_fmt, new Object[]{started, topic.user.userName, timeAgo});
        SpannableStringBuilder spacer = new SpannableStringBuilder(spacerText);
        spacer.setSpan(new StyleSpan(Typeface.BOLD), 0, started.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.startedByText.setText(spacer);
        String responses = r.getString(StringResources.responses);
        // The count is appended right after the label, so any spacing has to be part of the
        // responses string; "Responses: " and 12 give "Responses: 12" with the label in bold.
        SpannableStringBuilder ssb = new SpannableStringBuilder(responses + topic.numReplies);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, responses.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.responsesText.setText(ssb);
        LayoutParams params = holder.userPhotoImage.getLayoutParams();
        ImageLoader.loadImage(holder.userPhotoImage, topic.user.userPhoto, R.drawable.user_profile_holder, params.width, params.height);
    }

    /**
     * Binds a conversation row for the other participant, falling back to the last poster, with
     * the last summary, its age and a mark when someone else wrote last.
     */
    public static void bindChat(ChatHolder holder, DBChat conversation, List<DBUser> participants) {
        // A probe user carrying only the stored user id, used for the participant search and the
        // last-poster check.
        DBUser me = new DBUser();
        me.cyvitiaUserId = AppPreferences.getString(PrefKeys.USER_ID);
        // OtherUserMatch returns 0 for any participant whose id differs from the probe, so the
        // search looks for someone other than the current user.
        DBUser other = AppUtils.findMatch(participants, me, new OtherUserMatch());
        // With no such participant, for example a list holding only the current user, the last
        // poster names the row.
        if(other == null) {
            other = conversation.lastUser;
        }

        holder.userNameText.setText(other.userName);
        holder.summaryText.setText(conversation.lastSummary);
        Resources r = holder.rootView.getResources();
        String posted = formatTimeAgo(r, conversation.lastPosted, new Date());
        holder.timeText.setText(r.getString(StringResources.ago_fmt, new Object[]{posted}));
        LayoutParams params = holder.userPhotoImage.getLayoutParams();
        ImageLoader.loadImage(holder.userPhotoImage, other.userPhoto, R.drawable.user_profile_holder, params.width, params.height);
        // The mark appears when the last message came from anyone but the current user; lastUser
        // and its id must be set.
        if(conversation.lastUser.cyvitiaUserId.equals(me.cyvitiaUserId)) {
            holder.unreadMarkImage.setImageDrawable(null);
        } else {
            holder.unreadMarkImage.setImageResource(R.drawable.ic_chat_bubble_small);
        }

    }

    /**
     * Binds a chat message: body, a time line that depends on whether the message was sent or is
     * still waiting, and the author photo.
     */
    public static void bindMessage(MessageHolder holder, DBMessage chatMessage, DBMessageStream.TYPE requestType) {
        holder.bodyText.setText(chatMessage.body);
        switch(requestType) {
            // A sent message shows its posted time in the device's time format.
            case standard:
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(holder.rootView.getContext());
                holder.timeText.setText(timeFormat.format(chatMessage.posted).toString());
                break;
            // A message still waiting to go out shows the sending label instead of a time.
            case outbox:
                holder.timeText.setText(StringResources.sending);
                break;
            // Other stream types leave the time line as it was.
            default:
                break;
        }

        LayoutParams params = holder.userPhotoImage.getLayoutParams();
        ImageLoader.loadImage(holder.userPhotoImage, chatMessage.user.userPhoto, R.drawable.user_profile_holder, params.width, params.height);
    }

    /**
     * Binds the head of a forum topic page: started-by line, title, the first post's body, author
     * photo, counts, age and the like, comment and share labels.
     */
    public static void bindForumTopicDetail(ForumTopicDetailHolder holder, DBForumTopic topic, DBForumPost newPost) {
        Resources r = holder.rootView.getResources();
        String started_by = r.getString(StringResources.started_by);
        // Unlike bindForumTopic, the author name is appended right after the label, so the label
        // must carry its own trailing space.
        SpannableStringBuilder ssb = new SpannableStringBuilder(started_by + topic.user.userName);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, started_by.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.startedByText.setText(ssb);
        holder.titleText.setText(topic.title);
        holder.bodyText.setText(newPost.body);
        LayoutParams params = holder.userPhotoImage.getLayoutParams();
        ImageLoader.loadImage(holder.userPhotoImage, topic.user.userPhoto, R.drawable.user_profile_holder, params.width, params.height);
        // Raw counts, not shortened by formatCount.
        holder.statsBar.commentsText.setText(String.valueOf(topic.numReplies));
        holder.statsBar.sharesText.setText(String.valueOf(topic.numShares));
        holder.statsBar.likesText.setText(String.valueOf(topic.numLikes));
        // The age has no city; a created time in the future leaves the time line empty.
        holder.statsBar.timeText.setText(formatTimeAgoWithLocation(r, topic.created, null));
        if(topic.isLiked()) {
            holder.actionBar.likeButton.label.setText(StringResources.unlike);
        } else {
            holder.actionBar.likeButton.label.setText(StringResources.like);
        }

        holder.actionBar.commentButton.label.setText(StringResources.comment);
        holder.actionBar.shareButton.label.setText(StringResources.share);
    }

    /**
     * Same layout as bindCommentItem for a forum post, using body and posted in place of text and
     * created.
     */
    public static void bindForumPost(CommentEntryRenderer holder, DBForumPost newPost) {
        Resources r = holder.rootView.getResources();
        int imageSize = (int)r.getDimension(R.dimen.cell_image_size_xsmall);
        ImageLoader.loadImage(holder.userPhotoImage, newPost.user.userPhoto, R.drawable.user_profile_holder, imageSize, imageSize);
        holder.bodyText.setText(newPost.body);
        String msg = r.getString(StringResources.said_fmt, new Object[]{newPost.user.userName});
        SpannableString spanText = new SpannableString(msg);
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, newPost.user.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.headerText.setText(spanText);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(holder.rootView.getContext());
        holder.dateText.setText(dateFormat.format(newPost.posted));
    }

    /**
     * Binds an event header with counts showing check-ins, both buttons and the wide background.
     */
    public static void bindEventWithPosts(ImageLoader loader, EventDetailHolder holder, DBEvent event) {
        bindEventSummary(holder.header, event);
        holder.countsBar.primaryCount.label.setText(String.valueOf(event.numCheckins));
        holder.countsBar.bookmarksCount.label.setText(String.valueOf(event.numBookmarks));
        holder.countsBar.sharesCount.label.setText(String.valueOf(event.numShares));
        bindEventButtons(holder.buttons, event);
        loadDefaultBackground(holder.backgroundImage, event.wideImage);
    }

    /**
     * Like bindEventWithPosts but with no buttons; CheckInHolder gets only the header, counts and
     * background.
     */
    public static void bindEventCompact(ImageLoader loader, CheckInHolder holder, DBEvent event) {
        bindEventSummary(holder.header, event);
        holder.countsBar.primaryCount.label.setText(String.valueOf(event.numCheckins));
        holder.countsBar.bookmarksCount.label.setText(String.valueOf(event.numBookmarks));
        holder.countsBar.sharesCount.label.setText(String.valueOf(event.numShares));
        loadDefaultBackground(holder.backgroundImage, event.wideImage);
    }

    /**
     * The first count shows posts instead of check-ins, and only the bookmark button is bound; the
     * check-in button keeps whatever it showed before.
     */
    public static void bindEventPostCount(ImageLoader loader, EventDetailHolder holder, DBEvent event) {
        bindEventSummary(holder.header, event);
        holder.countsBar.primaryCount.label.setText(String.valueOf(event.numPosts));
        holder.countsBar.bookmarksCount.label.setText(String.valueOf(event.numBookmarks));
        holder.countsBar.sharesCount.label.setText(String.valueOf(event.numShares));
        int text;
        int bookmarkedResId;
        int bookmarkedBg;
        if(event.isBookmarked()) {
            bookmarkedResId = StringResources.bookmarked;
            bookmarkedBg = R.drawable.bookmarked_button_bg_selector;
            text = R.color.button_text_inverse;
        } else {
            bookmarkedResId = StringResources.bookmark;
            bookmarkedBg = R.drawable.default_button_bg_selector;
            text = R.color.button_text;
        }

        // Same bookmark states as in bindEventButtons, written out here because only one button is
        // set.
        holder.buttons.bookmarkButton.label.setText(bookmarkedResId);
        holder.buttons.bookmarkButton.label.setBackgroundResource(bookmarkedBg);
        holder.buttons.bookmarkButton.label.setTextColor(holder.buttons.rootView.getResources().getColor(text));
        loadDefaultBackground(holder.backgroundImage, event.wideImage);
    }

    /**
     * Post-count variant of bindEventCompact.
     */
    public static void bindEventCompactPostCount(ImageLoader loader, CheckInHolder holder, DBEvent event) {
        bindEventSummary(holder.header, event);
        holder.countsBar.primaryCount.label.setText(String.valueOf(event.numPosts));
        holder.countsBar.bookmarksCount.label.setText(String.valueOf(event.numBookmarks));
        holder.countsBar.sharesCount.label.setText(String.valueOf(event.numShares));
        loadDefaultBackground(holder.backgroundImage, event.wideImage);
    }

    /**
     * Binds title, body and picture, with no placeholder resource.
     */
    public static void bindInfoPage(InfoPageHolder holder, DBInfoPage infoPage) {
        holder.titleText.setText(infoPage.title);
        holder.bodyText.setText(infoPage.text);
        LayoutParams params = holder.image.getLayoutParams();
        ImageLoader.loadImage(holder.image, infoPage.imageUri, -1, params.width, params.height);
    }

    /**
     * Binds two event cards side by side: the current event, whose button and count depend on
     * whether it is live, and the next event, which shows bookmarks.
     */
    public static void bindEventPair(ImageLoader loader, EventPairHolder holder, DBEvent currentEvent, DBEvent nextEvent) {
        bindEventTitle(loader, currentEvent, holder.currentEventCard);
        // As in bindLiveEvent, cancellation overrides liveness.
        boolean isLive = EventSync.isLive(currentEvent) && !currentEvent.isCancelled();
        int checkedinBg;
        int checkedinResId;
        int checkedinTextColor;
        // bindEventTitle has already set the action button to the bookmark state; this branch
        // overwrites it with the check-in state, so the two calls must stay in this order.
        if(isLive) {
            if(currentEvent.isCheckedIn()) {
                checkedinBg = R.drawable.checkedin_button_bg_selector;
                checkedinResId = StringResources.checked_in;
                checkedinTextColor = R.color.button_text_inverse;
            } else {
                checkedinBg = R.drawable.default_button_bg_selector;
                checkedinResId = StringResources.check_in;
                checkedinTextColor = R.color.button_text;
            }

            holder.currentEventCard.actionButton.label.setText(checkedinResId);
            holder.currentEventCard.actionButton.label.setBackgroundResource(checkedinBg);
            holder.currentEventCard.actionButton.label.setTextColor(holder.currentEventCard.rootView.getResources().getColor(checkedinTextColor));
            holder.currentEventCard.countInfo.captionText.setText(StringResources.checked_in);
            holder.currentEventCard.countInfo.valueText.setText(String.valueOf(currentEvent.numCheckins));
        } else {
            holder.currentEventCard.countInfo.captionText.setText(StringResources.bookmarked);
            holder.currentEventCard.countInfo.valueText.setText(String.valueOf(currentEvent.numBookmarks));
        }

        bindEventTitle(loader, nextEvent, holder.nextEventCard);
        // Only the value is set on the next card; its caption is left as the layout or an earlier
        // bind set it.
        holder.nextEventCard.countInfo.valueText.setText(String.valueOf(nextEvent.numBookmarks));
    }

    /**
     * Fills a title card with name, location, background and the bookmark button; event.venue must
     * not be null.
     */
    private static void bindEventTitle(ImageLoader loader, DBEvent event, EventTitleHolder holder) {
        holder.nameText.setText(event.name);
        // Passes county and country to EventSync.joinNonEmpty, which builds the location line.
        String location = EventSync.joinNonEmpty(event.venue.county, event.venue.country);
        holder.locationText.setText(location);
        loadDefaultBackground(holder.backgroundImage, event.wideImage);
        int bookmarkedResId;
        int bookmarkedBg;
        int bookmarkedTextColor;
        if(event.isBookmarked()) {
            bookmarkedBg = R.drawable.bookmarked_button_bg_selector;
            bookmarkedResId = StringResources.bookmarked;
            bookmarkedTextColor = R.color.button_text_inverse;
        } else {
            bookmarkedBg = R.drawable.default_button_bg_selector;
            bookmarkedResId = StringResources.bookmark;
            bookmarkedTextColor = R.color.button_text;
        }

        holder.actionButton.label.setText(bookmarkedResId);
        holder.actionButton.label.setBackgroundResource(bookmarkedBg);
        holder.actionButton.label.setTextColor(holder.rootView.getResources().getColor(bookmarkedTextColor));
    }

    /**
     * Binds a poll header with the poll name, or the app name when it has none, coloured at the
     * start of the title, plus the question and a picture with the launcher icon as placeholder.
     */
    public static void bindPoll(PollContainerHolder holder, DBPoll poll) {
        Resources r = holder.rootView.getResources();
        String title = TextUtils.isEmpty(poll.name)?r.getString(StringResources.app_name):poll.name;
        String msg = r.getString(StringResources.poll_title_fmt, new Object[]{title});
        SpannableString spanText = new SpannableString(msg);
        // The span covers title.length() characters, so poll_title_fmt has to begin with the
        // title.
        spanText.setSpan(new ForegroundColorSpan(r.getColor(R.color.secondary_color)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.titleText.setText(spanText);
        holder.questionText.setText(poll.question);
        LayoutParams params = holder.image.getLayoutParams();
        ImageLoader.loadImage(holder.image, poll.imageUri, R.drawable.ic_launcher, params.width, params.height);
    }

    /**
     * Binds a result row: crests, a home-versus-away name, the score or dashes before the start,
     * and each team's scorers; home, away and dateStart must be set.
     */
    public static void bindResults(ResultsHolder holder, DBResults results) {
        Resources r = holder.rootView.getResources();
        Uri imageHomeUri = TextUtils.isEmpty(results.home.image)?Uri.EMPTY:Uri.parse(results.home.image);
        LayoutParams params = holder.homeImage.getLayoutParams();
        ImageLoader.loadImage(holder.homeImage, imageHomeUri, -1, params.width, params.height);
        params = holder.awayImage.getLayoutParams();
        Uri imageAwayUri = TextUtils.isEmpty(results.away.image)?Uri.EMPTY:Uri.parse(results.away.image);
        ImageLoader.loadImage(holder.awayImage, imageAwayUri, -1, params.width, params.height);
        holder.nameText.setText(r.getString(StringResources.result_name_fmt, new Object[]{results.home.teamName, results.away.teamName}));
        // Both times are divided by the same TimeConstants.TIME_UNIT_MS, so the check ignores any
        // difference smaller than that unit.
        Date now = new Date(new Date().getTime() / TimeConstants.TIME_UNIT_MS);
        Date eventTimeWithoutMinutes = new Date(results.dateStart.getTime() / TimeConstants.TIME_UNIT_MS);
        // A start in the same unit as now is not after it, so the row shows the score instead of
        // dashes.
        boolean hasNotStarted = eventTimeWithoutMinutes.after(now);
        if(hasNotStarted) {
            holder.scoreText.setText(r.getString(StringResources.score_fmt, new Object[]{"-", "-"}));
        } else {
            holder.scoreText.setText(r.getString(StringResources.score_fmt, new Object[]{String.valueOf(results.home.score), String.valueOf(results.away.score)}));
        }

        // Same logic as bindScorers, except getScorers() must not return null here.
        if(results.home.getScorers().size() > 0) {
            holder.homeScorersText.setVisibility(View.VISIBLE);
            CharSequence text = formatScorers(results.home.getScorers());
            holder.homeScorersText.setText(text);
            holder.homeScorersText.setSelected(true);
        } else {
            holder.homeScorersText.setVisibility(View.INVISIBLE);
        }

        if(results.away.getScorers().size() > 0) {
            holder.awayScorersText.setVisibility(View.VISIBLE);
            CharSequence awayText = formatScorers(results.away.getScorers());
            holder.awayScorersText.setText(awayText);
            holder.awayScorersText.setSelected(true);
        } else {
            holder.awayScorersText.setVisibility(View.INVISIBLE);
        }

        // The row is removed only when neither side is visible.
        if(holder.awayScorersText.getVisibility() != View.VISIBLE && holder.homeScorersText.getVisibility() != View.VISIBLE) {
            holder.scorersContainer.setVisibility(View.GONE);
        } else {
            holder.scorersContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Joins scorers as "name minute'" separated by commas, in the map's value order; two scorers
     * give "Smith 23', Jones 67'" and an empty map gives an empty string.
     */
    private static String formatScorers(Map<?, DBScorer> scoreres) {
        StringBuilder sb = new StringBuilder(128);
        Iterator iterator = scoreres.values().iterator();

        while(iterator.hasNext()) {
            DBScorer scorer = (DBScorer)iterator.next();
            if(sb.length() > 0) {
                sb.append(", ");
            }

            // The comma is added before every entry but the first, so the text has no trailing
            // separator.
            sb.append(scorer.playerName).append(" ").append(scorer.time).append("\'");
        }

        return sb.toString();
    }

    /**
     * Returns a team's image URI only when the result belongs to the given team id and has a
     * non-empty image; otherwise null.
     */
    private static Uri teamImageUri(long teamId, DBMatchResult teamResult) {
        return teamResult != null && teamResult.teamId == teamId && !TextUtils.isEmpty(teamResult.image)?Uri.parse(teamResult.image):null;
    }

    /**
     * Picks an event's image: its own image if set and not empty, else the image of whichever
     * team, home checked first, has the given id; null if none fits.
     */
    public static Uri eventImageUri(DBEvent event, String awayId) {
        Uri uri = null;
        if(event.image != null && !Uri.EMPTY.equals(event.image)) {
            uri = event.image;
        } else if(!TextUtils.isEmpty(awayId)) {
            // Long.valueOf throws NumberFormatException for text that is not a whole number, so
            // awayId must be numeric when non-empty.
            long teamId = Long.valueOf(awayId).longValue();
            // With awayId "42" and a home result whose teamId is 42 and has an image, the home
            // image is returned and the away team is not checked.
            uri = teamImageUri(teamId, event.home);
            if(uri == null) {
                uri = teamImageUri(teamId, event.away);
            }
        }

        return uri;
    }

    /**
     * Binds a pending post as an entry row: text, the event it is posted in and its photo with the
     * outbox placeholder; outboxPost.event must be set.
     */
    public static void bindOutboxItem(EntryViewHolder viewHolder, DBOutboxPost outboxPost) {
        Resources r = viewHolder.rootView.getResources();
        viewHolder.bodyText.setText(outboxPost.text);
        viewHolder.postedInText.setText(r.getString(StringResources.posted_in_fmt, new Object[]{outboxPost.event.name}));
        LayoutParams params = viewHolder.image.getLayoutParams();
        ImageLoader.loadImage(viewHolder.image, outboxPost.photo, R.drawable.ic_placeholder_outbox, params.width, params.height);
    }

    /**
     * Same row for a post comment, naming and picturing the commented post and its event.
     */
    public static void bindPostCommentItem(EntryViewHolder viewHolder, DBPostComment postComment) {
        Resources r = viewHolder.rootView.getResources();
        viewHolder.bodyText.setText(postComment.text);
        viewHolder.postedInText.setText(r.getString(StringResources.posted_in_fmt, new Object[]{postComment.post.event.name}));
        LayoutParams params = viewHolder.image.getLayoutParams();
        ImageLoader.loadImage(viewHolder.image, postComment.post.photo, R.drawable.ic_placeholder_outbox, params.width, params.height);
    }

    /**
     * Same row for a news comment, naming the news title and using its picture.
     */
    public static void bindNewsCommentItem(EntryViewHolder viewHolder, DBNewsComment newsComment) {
        Resources r = viewHolder.rootView.getResources();
        viewHolder.bodyText.setText(newsComment.text);
        viewHolder.postedInText.setText(r.getString(StringResources.posted_in_fmt, new Object[]{newsComment.news.title}));
        LayoutParams params = viewHolder.image.getLayoutParams();
        ImageLoader.loadImage(viewHolder.image, newsComment.news.image, R.drawable.ic_placeholder_outbox, params.width, params.height);
    }

    /**
     * Same row for a pending forum post, naming the topic.
     */
    public static void bindOutboxForumItem(EntryViewHolder viewHolder, DBOutboxForum outboxForum) {
        Resources r = viewHolder.rootView.getResources();
        viewHolder.bodyText.setText(outboxForum.forumPost.body);
        viewHolder.postedInText.setText(r.getString(StringResources.posted_in_fmt, new Object[]{outboxForum.forumTopic.title}));
        LayoutParams params = viewHolder.image.getLayoutParams();
        // No image URI is passed, only the outbox placeholder resource.
        ImageLoader.loadImage(viewHolder.image, null, R.drawable.ic_placeholder_outbox, params.width, params.height);
    }

    /**
     * Same row for a message, naming the recipient and using the recipient's photo with the
     * profile placeholder.
     */
    public static void bindMessageItem(EntryViewHolder viewHolder, DBMessage message, DBUser toUser) {
        Resources r = viewHolder.rootView.getResources();
        viewHolder.bodyText.setText(message.body);
        viewHolder.postedInText.setText(r.getString(StringResources.posted_to_fmt, new Object[]{toUser.userName}));
        Uri image = toUser.userPhoto;
        LayoutParams params = viewHolder.image.getLayoutParams();
        ImageLoader.loadImage(viewHolder.image, image, R.drawable.user_profile_holder, params.width, params.height);
    }

    /**
     * Order decides the walk in formatTimeAgo; the divisors are 60 seconds per minute, 60 minutes
     * per hour, 24 hours per day and 365 days per year.
     */
    static final class AgoIntervals extends java.util.LinkedList<AbstractMap.SimpleEntry<Integer, Long>> {
        AgoIntervals() {
            add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.seconds_passed_fmt), Long.valueOf(60)));
            add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.minutes_passed_fmt), Long.valueOf(60)));
            add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.hours_passed_fmt), Long.valueOf(24)));
            add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.days_passed_fmt), Long.valueOf(365)));
            // Years come last with divisor 1, so the walk never stops inside them and the fallback
            // after the loop uses this entry.
            add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.years_passed_fmt), Long.valueOf(1)));
        }
    }

    /**
     * For AppUtils.findMatch with the current user as the probe: reports a match (0) for the first
     * participant who is someone else, the person a conversation row is named after.
     */
    static final class OtherUserMatch implements java.util.Comparator<DBUser> {
        @Override
        public int compare(DBUser me, DBUser participant) {
            // TextUtils.equals treats two null ids as equal, so a participant without an id
            // matches the current user only when that user has no id either.
            return TextUtils.equals(me.cyvitiaUserId, participant.cyvitiaUserId) ? 1 : 0;
        }
    }
}
