/*
 * Displays a store's score rounded to one decimal with a word describing it, or a pair of "no
 * ratings" labels when the score is zero. setTotalScore rounds and stores the value, and
 * updateViews swaps which group of child views is visible. The constructor runs updateViews once,
 * so a new view starts in the no-ratings state.
 */
package com.zennetra.Zennetra.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.Zennetra.R;

public class StoreRatingView extends ConstraintLayout {
    private double totalScore = 0;

    private View rootView;
    private TextView ratingView;
    private TextView ratingLabel;
    private TextView noRatingsLabelPart1;
    private TextView noRatingsLabelPart2;
    private View highlightView;

    public StoreRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.store_rating, this, true);

        ratingView = rootView.findViewById(R.id.store_rating);
        ratingLabel = rootView.findViewById(R.id.rating_label);
        noRatingsLabelPart1 = rootView.findViewById(R.id.no_ratings_label_part1);
        noRatingsLabelPart2 = rootView.findViewById(R.id.no_ratings_label_part2);
        highlightView = rootView.findViewById(R.id.highlight_view);

        updateViews();
    }

    /**
     * Scores below 7, negatives included, read as average; from 7 up to but not including 9 as
     * good; 9 and above as excellent. For example, 8.96 is stored as 9.0 and reads as excellent.
     */
    private String getRatingDescription() {
        String description = getResources().getString(R.string.rating_average);
        if (totalScore >= 7 && totalScore < 9) {
            description = getResources().getString(R.string.rating_good);
        } else if (totalScore >= 9) {
            description = getResources().getString(R.string.rating_excellent);
        }
        return description;
    }

    private void updateViews() {
        // The exact zero test works because setTotalScore rounds first; a score of 0.04 rounds to
        // 0.0 and shows the no-ratings labels.
        if (totalScore != 0) {
            ratingView.setVisibility(View.VISIBLE);
            ratingLabel.setVisibility(View.VISIBLE);
            highlightView.setVisibility(View.VISIBLE);

            // Concatenation prints the double as it is, so 9 shows as "9.0" and 8.5 as "8.5".
            ratingView.setText(totalScore + "");
            ratingLabel.setText(getRatingDescription());

            noRatingsLabelPart1.setVisibility(View.GONE);
            noRatingsLabelPart2.setVisibility(View.GONE);
        } else {
            ratingView.setVisibility(View.GONE);
            ratingLabel.setVisibility(View.GONE);
            highlightView.setVisibility(View.GONE);

            noRatingsLabelPart1.setVisibility(View.VISIBLE);
            noRatingsLabelPart2.setVisibility(View.VISIBLE);
        }
    }

    public void setTotalScore(double totalScore) {
        // Rounds to one decimal: 8.46 becomes round(84.6) = 85, then 8.5.
        this.totalScore = Math.round(totalScore * 10) / 10d;
        updateViews();
    }
}
