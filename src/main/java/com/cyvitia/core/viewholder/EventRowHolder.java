package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * Base of the event rows (EventCardHolder, EventActionHolder, EventDetailHolder, CheckInHolder):
 * the event summary, the stats bar and the event buttons they all have.
 * <p>
 * The stats bar has a cell for check-ins, bookmarks and shares, each with a count and a caption.
 * It is seen three ways: its captions (stats), its counts (countsBar) and its clickable cells
 * (statsRow).
 */
public class EventRowHolder extends ViewHolder {
    public final EventHeaderHolder header;
    public final Captions stats;
    public final Counts countsBar;
    public final StatsRow statsRow;
    public final EventButtonsHolder buttons;

    public EventRowHolder(View root) {
        super(root);
        header = new EventHeaderHolder(root.findViewById(R.id.header));
        final View statsView = root.findViewById(R.id.statsRow);
        stats = new Captions(statsView);
        countsBar = new Counts(statsView);
        statsRow = new StatsRow(statsView);
        buttons = new EventButtonsHolder(root.findViewById(R.id.buttons));
    }

    /**
     * One text of a cell.
     */
    public static class Label {
        public final TextView label;

        Label(View view) {
            label = (TextView) view;
        }
    }

    /**
     * The captions of the stats cells.
     */
    public static class Captions extends ViewHolder {
        public final Label checkedIn;
        public final Label bookmarked;
        public final Label shares;

        public Captions(View root) {
            super(root);
            checkedIn = new Label(root.findViewById(R.id.checkedInCaption));
            bookmarked = new Label(root.findViewById(R.id.bookmarkedCaption));
            shares = new Label(root.findViewById(R.id.sharesCaption));
        }
    }

    /**
     * The counts of the stats cells. The primary count is check-ins, or posts on the post-count
     * rows.
     */
    public static class Counts extends ViewHolder {
        public final Label primaryCount;
        public final Label bookmarksCount;
        public final Label sharesCount;

        public Counts(View root) {
            super(root);
            primaryCount = new Label(root.findViewById(R.id.primaryCount));
            bookmarksCount = new Label(root.findViewById(R.id.bookmarksCount));
            sharesCount = new Label(root.findViewById(R.id.sharesCount));
        }
    }

    /**
     * The clickable stats cells: the first opens the bookmarks, the second the check-ins.
     */
    public static class StatsRow extends ViewHolder {
        public final ButtonHolder firstStatButton;
        public final ButtonHolder secondStatButton;

        public StatsRow(View root) {
            super(root);
            firstStatButton = new ButtonHolder(root.findViewById(R.id.firstStatButton));
            secondStatButton = new ButtonHolder(root.findViewById(R.id.secondStatButton));
        }
    }

    /**
     * The action row of the large event cards: bookmark, check in, share and a menu.
     */
    public static class Actions extends ViewHolder {
        public final ActionButtonsHolder bookmark;
        public final ActionButtonsHolder checkIn;
        public final ActionButtonsHolder share;
        public final ButtonHolder menu;

        public Actions(View root) {
            super(root);
            bookmark = new ActionButtonsHolder(root.findViewById(R.id.bookmark));
            checkIn = new ActionButtonsHolder(root.findViewById(R.id.checkIn));
            share = new ActionButtonsHolder(root.findViewById(R.id.share));
            menu = new ButtonHolder(root.findViewById(R.id.menu));
        }
    }

    /**
     * Team logos, scores and the match status between them.
     */
    public static class ScoreHeader extends ViewHolder {
        public final ImageView homeImage;
        public final ImageView awayImage;
        public final TextView homeScoreText;
        public final TextView awayScoreText;
        public final TextView statusText;

        public ScoreHeader(View root) {
            super(root);
            homeImage = (ImageView) root.findViewById(R.id.homeImage);
            awayImage = (ImageView) root.findViewById(R.id.awayImage);
            homeScoreText = (TextView) root.findViewById(R.id.homeScoreText);
            awayScoreText = (TextView) root.findViewById(R.id.awayScoreText);
            statusText = (TextView) root.findViewById(R.id.statusText);
        }
    }

    /**
     * Progress of a live match, one bar per half.
     */
    public static class MatchProgress extends ViewHolder {
        public final ProgressBar firstHalfProgress;
        public final ProgressBar secondHalfProgress;

        public MatchProgress(View root) {
            super(root);
            firstHalfProgress = (ProgressBar) root.findViewById(R.id.firstHalfProgress);
            secondHalfProgress = (ProgressBar) root.findViewById(R.id.secondHalfProgress);
        }
    }
}
