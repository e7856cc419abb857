package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * The summary at the top of an event row: date, name, time range and venue.
 */
public class EventHeaderHolder extends ViewHolder {
    public final TextView dayText;
    public final TextView monthText;
    public final TextView yearText;
    public final TextView titleText;
    /**
     * Not every event layout has a time range, so this may be null.
     */
    public final TextView timeRangeText;
    public final TextView venueText;

    public EventHeaderHolder(View root) {
        super(root);
        dayText = (TextView) root.findViewById(R.id.dayText);
        monthText = (TextView) root.findViewById(R.id.monthText);
        yearText = (TextView) root.findViewById(R.id.yearText);
        titleText = (TextView) root.findViewById(R.id.titleText);
        timeRangeText = (TextView) root.findViewById(R.id.timeRangeText);
        venueText = (TextView) root.findViewById(R.id.venueText);
    }
}
