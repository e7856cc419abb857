/*
 * Holds the views of one match-result row inflated from row_results. The constructor finds each
 * view once by id and exposes it as a public final field for binding code, and RENDERER inflates
 * the layout and wraps its root in a new holder.
 */
package com.cyvitia.core.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvitia.core.R;

/**
 * A match result: team logos, the teams, the score and the scorers.
 */
public class ResultsHolder extends ViewHolder {
    public static final ItemRenderer<ResultsHolder> RENDERER =
            new ItemRenderer<ResultsHolder>(R.layout.row_results) {
                @Override
                protected ResultsHolder createHolder(View root) {
                    return new ResultsHolder(root);
                }
            };

    public final ImageView homeImage;
    public final ImageView awayImage;
    public final TextView nameText;
    public final TextView scoreText;
    /**
     * Kept as a plain View with no cast, so any kind of view under this id in the layout is
     * accepted.
     */
    public final View scorersContainer;
    public final TextView homeScorersText;
    public final TextView awayScorersText;

    public ResultsHolder(View root) {
        super(root);
        homeImage = (ImageView) root.findViewById(R.id.homeImage);
        awayImage = (ImageView) root.findViewById(R.id.awayImage);
        nameText = (TextView) root.findViewById(R.id.nameText);
        scoreText = (TextView) root.findViewById(R.id.scoreText);
        scorersContainer = root.findViewById(R.id.scorersContainer);
        homeScorersText = (TextView) root.findViewById(R.id.homeScorersText);
        awayScorersText = (TextView) root.findViewById(R.id.awayScorersText);
    }
}
