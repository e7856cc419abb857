package com.cyvitia.core.activity.main.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.view.SlidingTabLayout;

/**
 * Helpers of the profile screen.
 */
public final class FragmentProfileUtils {

    private FragmentProfileUtils() {
    }

    /**
     * Lets the detector follow the scrolling of a profile page's list (null: stop following).
     */
    static void followScrolling(ListFragment page, ProfileGestureDetector detector) {
        if (page.getView() != null) {
            page.getListView().setOnTouchListener(detector);
        }
    }

    /**
     * Collapses the profile header as the page below it is scrolled up, and opens it again as the
     * page is scrolled down. The header is pulled up by a negative top margin, so the tabs and the
     * pager follow it and the pager grows into the freed space.
     */
    public static final class ProfileGestureDetector extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener {

        public static final String KEY_OFFSET = ":profile_header_offset";
        public static final String KEY_STATE = ":profile_header_state";

        public enum STATE {
            Expanded,
            Partial,
            Collapsed,
        }

        /**
         * How far the header is pulled up, in pixels (0 = fully shown).
         */
        public int offset;
        public STATE state = STATE.Expanded;
        /**
         * The user whose profile this header shows.
         */
        public String userId;

        final ViewGroup header;
        final SlidingTabLayout tabs;
        final ViewPager pager;
        private final GestureDetector detector;

        public ProfileGestureDetector(Context context, Bundle savedState, ViewGroup header,
                                      SlidingTabLayout tabs, ViewPager pager) {
            this.header = header;
            this.tabs = tabs;
            this.pager = pager;
            this.detector = new GestureDetector(context, this);
            if (savedState != null && savedState.containsKey(KEY_STATE)) {
                offset = savedState.getInt(KEY_OFFSET);
                state = (STATE) savedState.getSerializable(KEY_STATE);
                applyOffset();
            }
        }

        /**
         * Feeds the touches of a page's scrolling view; the touch is not consumed, so the page
         * still scrolls.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detector.onTouchEvent(event);
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only vertical drags move the header; horizontal ones belong to the pager.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                offset = Math.max(0, Math.min(header.getHeight(), offset + (int) distanceY));
                applyOffset();
            }
            return false;
        }

        private void applyOffset() {
            if (offset <= 0) {
                state = STATE.Expanded;
            } else if (offset >= header.getHeight()) {
                state = STATE.Collapsed;
            } else {
                state = STATE.Partial;
            }
            final ViewGroup.LayoutParams params = header.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = -offset;
                header.setLayoutParams(params);
            }
        }
    }
}
