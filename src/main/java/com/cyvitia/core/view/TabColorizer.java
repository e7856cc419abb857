package com.cyvitia.core.view;

/**
 * Gives the colours the tab strip paints for each tab position.
 */
interface TabColorizer {

    int getIndicatorColor(int position);

    int getDividerColor(int position);
}
