package com.cyvitia.core.view;

/**
 * Fixed colour lists for the tab strip; a position past the end of a list wraps around to its
 * start.
 */
final class TabColors implements TabColorizer {
    int[] indicatorColors;
    int[] dividerColors;

    @Override
    public int getIndicatorColor(int position) {
        return indicatorColors[position % indicatorColors.length];
    }

    @Override
    public int getDividerColor(int position) {
        return dividerColors[position % dividerColors.length];
    }
}
