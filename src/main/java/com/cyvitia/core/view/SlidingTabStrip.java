/*
 * Draws a selection indicator and vertical dividers for a horizontal row of tab views held as
 * children of this LinearLayout. A caller reports scroll progress through setScrollPosition, which
 * stores the current index and fractional offset, moves the selected child when the offset is
 * zero, and invalidates. onDraw then reads those fields to slide the indicator between neighboring
 * tabs and blend its color. Colors come from tabColorizer when it is set, otherwise from
 * defaultColors, which the constructor builds from theme attributes.
 */
package com.cyvitia.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvitia.core.R;

final class SlidingTabStrip extends LinearLayout {

    /**
     * Index of the child currently marked selected, kept so that the old child can be deselected
     * when selection moves.
     */
    private int selectedPosition;

    private final int indicatorHeight;
    /**
     * Optional themed drawable; when present it replaces the bottom bar and is drawn at its
     * intrinsic size, centered horizontally at the top of the indicator span.
     */
    private final Drawable indicatorDrawable;
    private final Paint indicatorPaint;
    private final Paint dividerPaint;
    private final float dividerHeightFraction;

    /**
     * Left tab index and fraction toward the next tab, last set by setScrollPosition and read by
     * onDraw.
     */
    private int currentPosition;
    private float positionOffset;

    TabColorizer tabColorizer;
    final TabColors defaultColors;

    SlidingTabStrip(final Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPosition = 0;
        // LinearLayout skips onDraw by default, so drawing must be enabled for the indicator and
        // dividers to appear.
        setWillNotDraw(false);

        /* Single dp values */
        final float density = getResources().getDisplayMetrics().density;

        /* Read divider color and indicator drawable from the theme attributes */
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingTabTheme, 0, 0);
        final int dividerColor = a.getColor(R.styleable.SlidingTabTheme_tabDividerColor, Color.WHITE);
        indicatorDrawable = a.getDrawable(R.styleable.SlidingTabTheme_tabIndicatorDrawable);
        if (null != indicatorDrawable) {
            indicatorDrawable.setBounds(new Rect(0, 0, indicatorDrawable.getIntrinsicWidth(), indicatorDrawable.getIntrinsicHeight()));
        }
        a.recycle();

        /* Fetch theme attributes */
        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int baseColor = outValue.data;
        final int LIGHT_BLUE = Color.parseColor("#33b5e5");
        final int DIVIDER_ALPHA = 32;

        defaultColors = new TabColors();
        defaultColors.indicatorColors = new int[]{LIGHT_BLUE};
        // White is both the default and the trigger: when the attribute is absent or resolves to
        // white, dividers use the theme foreground color at alpha 32 of 255 instead.
        if (dividerColor == Color.WHITE) {
            defaultColors.dividerColors = new int[]{Color.argb(DIVIDER_ALPHA,
                    Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))};
        } else {
            defaultColors.dividerColors = new int[]{dividerColor};
        }

        indicatorHeight = (int) (5 * density);
        indicatorPaint = new Paint();

        /* 50% of overall Height */
        dividerHeightFraction = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    final void setScrollPosition(int position, float positionOffset) {
        // Selection moves only when the offset is exactly zero; position must be a valid child
        // index, since getChildAt returns null otherwise.
        if (positionOffset == 0) {
            getChildAt(selectedPosition).setSelected(false);
            getChildAt(position).setSelected(true);
            selectedPosition = position;
        }

        this.currentPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        final int height = getHeight();
        // The fraction is clamped to 0..1; with a 48 px strip and 0.5, the divider is 24 px tall
        // and dividerTop below becomes 12.
        final int dividerHeightPy = (int) (Math.min(Math.max(0f, dividerHeightFraction), 1f) * height);

        /* Use either colorizer when setting or use default TabColor */
        final TabColorizer tabColorizer;
        if (null != this.tabColorizer) {
            tabColorizer = this.tabColorizer;
        } else {
            tabColorizer = defaultColors;
        }

        /* Draw underline on the selected item with correct color */
        final int tabCount = getChildCount();
        if (tabCount > 0) {
            final View currentTab = this.getChildAt(currentPosition);
            int selectedIndicatorLeft = currentTab.getLeft();
            int selectedIndicatorRight = currentTab.getRight();
            int color = tabColorizer.getIndicatorColor(currentPosition);

            // Interpolates toward the next tab only while partly scrolled and not on the last tab;
            // e.g. current spans 0..100, next 100..220, offset 0.5 gives 50..160.
            if (positionOffset > 0f && currentPosition < getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(currentPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTab = this.getChildAt(currentPosition + 1);
                selectedIndicatorLeft = (int) (positionOffset * nextTab.getLeft() +
                        (1.0f - positionOffset) * selectedIndicatorLeft);
                selectedIndicatorRight = (int) (positionOffset * nextTab.getRight() +
                        (1.0f - positionOffset) * selectedIndicatorRight);
            }
            indicatorPaint.setColor(color);

            if (null != indicatorDrawable) {
                canvas.save();
                //Move drawable to center on top
                canvas.translate(((selectedIndicatorRight - selectedIndicatorLeft) - indicatorDrawable.getBounds().width()) / 2 + selectedIndicatorLeft, 0);
                indicatorDrawable.draw(canvas);
                canvas.restore();
            } else {
                canvas.drawRect(selectedIndicatorLeft, height - indicatorHeight, selectedIndicatorRight, height, indicatorPaint);
            }
        }

        /* Draw dividers */
        int dividerTop = (height - dividerHeightPy) / 2;

        // One divider at the right edge of every tab except the last; with no children limit is -1
        // and nothing is drawn.
        int limit = tabCount - 1;
        for (int i = 0; i < limit; i++) {
            final View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), dividerTop, child.getRight(), dividerTop + dividerHeightPy, dividerPaint);
        }
    }

    /**
     * Blend the two colors red, green and blue components.
     *
     * @param color1 source 1
     * @param color2 source 2
     * @param ratio  weight of source 1
     * @return unsigned int color as packed ARGB, alpha, red, green, blue
     */
    private static int blendColors(final int color1, final int color2, float ratio) {
        // Linear mix per channel with alpha dropped, so the result is opaque; red 200 and 100 at
        // ratio 0.25 gives 50 + 75 = 125. At the call site color1 is the next tab's color, so it
        // dominates as the offset grows.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        //noinspection UnnecessaryLocalVariable
        final int color = Color.rgb((int) r, (int) g, (int) b);
        return color;
    }
}
