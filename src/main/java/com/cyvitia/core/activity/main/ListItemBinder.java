/*
 * Static helpers that EventListAdapter's bindItemView uses to prepare event rows before any data
 * is bound. They size containers from the parent, or logos from a dimension resource, and set
 * fixed stat and action labels from StringResources. Two of them also tint a goal icon and place
 * it beside both scorer texts. None of them reads model data, so they depend only on the holder,
 * the parent and resources.
 */
package com.cyvitia.core.activity.main;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.ViewGroup;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.viewholder.CheckInHolder;
import com.cyvitia.core.viewholder.EventActionHolder;
import com.cyvitia.core.viewholder.EventCardHolder;
import com.cyvitia.core.viewholder.EventDetailHolder;
import com.cyvitia.core.util.ViewAnimator;

public final class ListItemBinder {
  /**
   * Used for type 26: the width follows the parent, the height stays as the layout params give it,
   * and only the share action is labelled.
   */
  public static void bindSharedRow(ViewGroup parent, EventDetailHolder holder) {
    int w = parent.getMeasuredWidth();
    int h = holder.container.getLayoutParams().height;
    ViewAnimator.resize(holder.container, w, h);

    // Stats
    holder.stats.checkedIn.label.setText(StringResources.checked_in);
    holder.stats.bookmarked.label.setText(StringResources.bookmarked);
    holder.stats.shares.label.setText(StringResources.shares);
    // Actions
    holder.actions.share.label.setText(StringResources.share);
  }

  /**
   * Differs from bindPostFixtureRow only in the first stat label: checked_in here, posts there.
   */
  public static void bindFixtureRow(ViewGroup parent, CheckInHolder holder) {
    int w = parent.getMeasuredWidth();
    int h = holder.container.getLayoutParams().height;
    ViewAnimator.resize(holder.container, w, h);

    // Stats
    holder.stats.checkedIn.label.setText(StringResources.checked_in);
    holder.stats.bookmarked.label.setText(StringResources.bookmarked);
    holder.stats.shares.label.setText(StringResources.shares);

    // Actions
    holder.shareFixture.setText(StringResources.share_fixture);
    holder.shareExperience.setText(StringResources.share_experience);
  }

  /**
   * Both the home and away images are made square at match_score_logo_size.
   */
  public static void bindMatchHolder(EventCardHolder holder) {
    // Resize the icons
    Resources res = holder.rootView.getResources();
    int size = (int) res.getDimension(R.dimen.match_score_logo_size);
    ViewAnimator.resize(holder.scoreHeader.homeImage, size, size);
    ViewAnimator.resize(holder.scoreHeader.awayImage, size, size);

    // Stats
    holder.stats.checkedIn.label.setText(StringResources.checked_in);
    holder.stats.bookmarked.label.setText(StringResources.bookmarked);
    holder.stats.shares.label.setText(StringResources.shares);

    // Labels
    Drawable ic = DrawableCompat.wrap(res.getDrawable(R.drawable.ic_goal)).mutate();
    DrawableCompat.setTint(ic, res.getColor(R.color.primary_text_inverse));

    // One tinted drawable instance is placed to the left of both scorer texts.
    holder.homeScorersText.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
    holder.awayScorersText.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);

    // Actions
    holder.actions.share.label.setText(StringResources.share);
  }

  /**
   * Sets the same stat labels and goal icon as bindMatchHolder, but does not resize logos or label
   * the share action. Instead it sets the shareFixture and shareExperience texts.
   */
  public static void bindMatchSummary(EventActionHolder holder) {
    Resources res = holder.rootView.getResources();

    holder.shareFixture.setText(StringResources.share_fixture);
    holder.shareExperience.setText(StringResources.share_experience);

    // Stats
    holder.stats.checkedIn.label.setText(StringResources.checked_in);
    holder.stats.bookmarked.label.setText(StringResources.bookmarked);
    holder.stats.shares.label.setText(StringResources.shares);

    // Labels
    Drawable ic = DrawableCompat.wrap(res.getDrawable(R.drawable.ic_goal)).mutate();
    DrawableCompat.setTint(ic, res.getColor(R.color.primary_text_inverse));

    holder.homeScorersText.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
    holder.awayScorersText.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
  }

  public static void bindPostFixtureRow(ViewGroup parent, CheckInHolder holder) {
    int w = parent.getMeasuredWidth();
    int h = holder.container.getLayoutParams().height;
    ViewAnimator.resize(holder.container, w, h);

    // Stats
    holder.stats.checkedIn.label.setText(StringResources.posts);
    holder.stats.bookmarked.label.setText(StringResources.bookmarked);
    holder.stats.shares.label.setText(StringResources.shares);

    // Actions
    holder.shareFixture.setText(StringResources.share_fixture);
    holder.shareExperience.setText(StringResources.share_experience);
  }
}
