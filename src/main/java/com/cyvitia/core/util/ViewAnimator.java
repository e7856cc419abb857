package com.cyvitia.core.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cyvitia.core.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Small view animations and visibility switches used by the lists (NineOldAndroids).
 * Hidden views stay in the layout (INVISIBLE), so rows keep their size while their state changes.
 */
public final class ViewAnimator {
    private static final long DURATION = 300;

    private ViewAnimator() {
    }

    /**
     * Shows the last view in place of the ones before it (hidden): show(label, icon) gives a
     * two-view button its pending look, the icon in place of the label.
     */
    public static void show(View... views) {
        for (View view : views) {
            view.setVisibility(view == views[views.length - 1] ? View.VISIBLE : View.INVISIBLE);
            // A view shown in its settled state ends a loading pulse (startLoadingAnimation), e.g.
            // a list row's star rebound once its bookmark request is over.
            final Object running = view.getTag(R.id.tag_id_view_animation);
            if (running instanceof Animator) {
                view.setTag(R.id.tag_id_view_animation, null);
                ((Animator) running).cancel();
                com.nineoldandroids.view.ViewHelper.setAlpha(view, 1f);
            }
        }
    }

    /**
     * Hides the last view and shows the ones before it in its place: hide(label, icon) gives a
     * two-view button its resting look, the label.
     */
    public static void hide(View... views) {
        for (View view : views) {
            view.setVisibility(view == views[views.length - 1] ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static void resize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * The "on" state of a two-view control: the first view hidden, the alternative shown.
     */
    public static void switchOn(View view, View altView) {
        hide(view);
        show(altView);
    }

    /**
     * The "off" state of a two-view control: the first view shown, the alternative hidden.
     */
    public static void switchOff(View view, View altView) {
        show(view);
        hide(altView);
    }

    /**
     * Swaps which of the two views is shown, fading one out and the other in.
     */
    public static void animateToggle(View first, View second) {
        final boolean firstShown = first.getVisibility() == View.VISIBLE;
        final View out = firstShown ? first : second;
        final View in = firstShown ? second : first;
        fadeSwap(out, in, View.INVISIBLE, DURATION, null);
    }

    /**
     * Fades from one view to the other in the platform's medium animation time; the faded view
     * ends GONE when gone is true, else INVISIBLE. The listener (may be null) hears the end.
     */
    public static void crossFade(Context context, View from, View to, boolean gone,
            Animator.AnimatorListener listener) {
        final long duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        fadeSwap(from, to, gone ? View.GONE : View.INVISIBLE, duration, listener);
    }

    private static void fadeSwap(final View out, final View in, final int outVisibility, long duration,
            Animator.AnimatorListener listener) {
        in.setVisibility(View.VISIBLE);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(out, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(in, "alpha", 0f, 1f));
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                out.setVisibility(outVisibility);
                com.nineoldandroids.view.ViewHelper.setAlpha(out, 1f);
            }
        });
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Pulses the view until fadeIn or fadeOut replaces the animation.
     */
    public static void startLoadingAnimation(View view) {
        final ObjectAnimator pulse = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f);
        pulse.setDuration(DURATION * 2);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        replaceAnimation(view, pulse);
    }

    public static void fadeIn(View view) {
        replaceAnimation(view, ObjectAnimator.ofFloat(view, "alpha", 1f).setDuration(DURATION));
    }

    public static void fadeOut(View view) {
        replaceAnimation(view, ObjectAnimator.ofFloat(view, "alpha", 0f).setDuration(DURATION));
    }

    private static void replaceAnimation(View view, Animator animator) {
        final Object running = view.getTag(R.id.tag_id_view_animation);
        if (running instanceof Animator) {
            ((Animator) running).cancel();
        }
        view.setTag(R.id.tag_id_view_animation, animator);
        animator.start();
    }

    /**
     * Shrinks the view to no height, then sets it GONE. Not started.
     */
    public static AnimatorSet collapse(final View view) {
        final AnimatorSet set = new AnimatorSet();
        set.play(animateHeight(view, view.getHeight(), 0));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        return set;
    }

    /**
     * Fades the view out while it shrinks to no height: for a row about to be removed. Not
     * started.
     */
    public static AnimatorSet createRemoveAnimator(View view) {
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                animateHeight(view, view.getHeight(), 0));
        set.setDuration(DURATION);
        return set;
    }

    /**
     * Animates the layout height of the view. Not started; at its end the height is left to the
     * layout again when it grew, so later content changes still fit.
     */
    public static ValueAnimator animateHeight(final View view, int from, final int to) {
        final ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        if (to > from) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(params);
                }
            });
        }
        return animator;
    }

    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View view,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }
}
