/*
 * Builds one horizontal row in code: an icon, a name that takes the spare width, and a five-star
 * rating bar. bindData fills the icon from a url and sets the name. A rating the user picks is
 * passed to the listener as a whole number of stars, and ratings set from code are not reported.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zennora.reader.glide.GlideUtils;

/** The "rate the app" row: icon, title and five stars; a rating the user gives goes to the listener. */
public class WKAppRateView extends LinearLayout {
    private final ImageView iconView;
    private final TextView nameText;
    /**
     * Optional, and may be set or replaced at any time; ratings given while it is null are
     * dropped.
     */
    private OnRateChangeListener rateChangeListener;

    public WKAppRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameText = new TextView(context);
        // Zero width with weight 1 lets the name fill whatever the icon and stars leave.
        addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step of 1 limits ratings to whole stars.
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // fromUser is false for ratings set from code, so only touches reach the listener.
                if (fromUser && rateChangeListener != null) {
                    rateChangeListener.onRateChanged(rating);
                }
            }
        });
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRateChangeListener(OnRateChangeListener rateChangeListener) {
        this.rateChangeListener = rateChangeListener;
    }

    public void bindData(String icon, String name) {
        // Loading goes through the app's Glide helper, so the image may arrive after this returns.
        GlideUtils.loadImgFromUrl(getContext(), icon, iconView);
        nameText.setText(name);
    }

    public interface OnRateChangeListener {
        void onRateChanged(float rating);
    }
}
