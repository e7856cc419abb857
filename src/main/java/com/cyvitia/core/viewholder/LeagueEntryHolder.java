/*
 * Wraps one line of the league table. RENDERER inflates row_league_entry, and the constructor
 * finds the five column views. All of them are TextViews, so the binder must turn numbers such as
 * points into strings first, because an int passed to setText is read as a string resource id.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A team of the league table: position, name, played, goal difference and points.
 */
public class LeagueEntryHolder extends ViewHolder {
    public static final ItemRenderer<LeagueEntryHolder> RENDERER =
            new ItemRenderer<LeagueEntryHolder>(R.layout.row_league_entry) {
                @Override
                protected LeagueEntryHolder createHolder(View root) {
                    return new LeagueEntryHolder(root);
                }
            };

    public final TextView position;
    public final TextView name;
    public final TextView played;
    public final TextView goalDiff;
    public final TextView points;

    public LeagueEntryHolder(View root) {
        super(root);
        position = (TextView) root.findViewById(R.id.position);
        name = (TextView) root.findViewById(R.id.name);
        played = (TextView) root.findViewById(R.id.played);
        goalDiff = (TextView) root.findViewById(R.id.goalDiff);
        // These are plain view references; the holder keeps no team data of its own between binds.
        points = (TextView) root.findViewById(R.id.points);
    }
}
