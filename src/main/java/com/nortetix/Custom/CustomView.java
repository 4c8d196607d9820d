/*
 * Inflates the rating layout and fills its star bar and text label from one Double, returning a
 * view with no parent for the caller to attach.
 */
package com.nortetix.Custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nortetix.R;
import com.nortetix.Utils.Utils;

public class CustomView {

    public static View rating(Context context, Double rating) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_rating_with_count, null);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        TextView textView = view.findViewById(R.id.textViewRating);

        // The Double goes through its string form to become the bar's float value; a null rating
        // throws here.
        ratingBar.setRating(Float.valueOf(rating.toString()));
        textView.setText(Utils.ratingFormat(rating));

        return view;
    }

}
