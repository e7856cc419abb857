package com.cyvitia.core.activity.main;

import com.cyvitia.core.R;

import java.util.AbstractMap;
import java.util.LinkedList;

/**
 * Pairs each plural format with how many of that unit make up the next one (60 seconds per minute,
 * 24 hours per day), smallest unit first. The list keeps this insertion order.
 */
final class CellPopulator$1 extends LinkedList<AbstractMap.SimpleEntry<Integer, Long>> {
    CellPopulator$1() {
        add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.seconds_passed_fmt), Long.valueOf(60)));
        add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.minutes_passed_fmt), Long.valueOf(60)));
        add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.hours_passed_fmt), Long.valueOf(24)));
        add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.days_passed_fmt), Long.valueOf(365)));
        add(new AbstractMap.SimpleEntry(Integer.valueOf(R.plurals.years_passed_fmt), Long.valueOf(1)));
    }
}
