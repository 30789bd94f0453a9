/*
 * Draws a "position/duration" time text over a seek bar, placed at the thumb's horizontal position
 * and centred vertically. setTime sets the text, and updateThumb redraws after the progress moves;
 * onDraw does all the placing.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.zennora.reader.util.DateUtil2;

/**
 * A seek bar that writes the play time ("position/duration") over its thumb.
 */
public class TextSeekBar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /**
     * Empty until setTime is first called, and onDraw draws nothing while it stays empty.
     */
    private String timeText = "";

    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Shows the position and the duration, in milliseconds, on the thumb. */
    public void setTime(long position, long duration) {
        timeText = DateUtil2.formatCountdown(position) + "/" + DateUtil2.formatCountdown(duration);
        invalidate();
    }

    /** Redraws the thumb with its text where the progress now puts it. */
    public void updateThumb() {
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of 0 or less would divide by zero below, so no text is drawn then.
        if (timeText.isEmpty() || getMax() <= 0) {
            return;
        }
        textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: width 300 with padding 10 on each side gives a track of 280, and progress 50 of
        // max 200 gives 10 + 280 * 50 / 200 = 80.
        float thumbX = getPaddingLeft() + trackWidth * getProgress() / (float) getMax();
        // Centres the text on the thumb, then clamps it inside the view. With text 60 wide and
        // thumbX 80, x is 50; near either end it stops at 0 or at width - 60.
        float x = Math.max(0, Math.min(getWidth() - textBounds.width(), thumbX - textBounds.width() / 2f));
        // exactCenterY is negative because text bounds sit above the baseline, so subtracting it
        // puts the text's middle on the view's middle.
        float y = getHeight() / 2f - textBounds.exactCenterY();
        canvas.drawText(timeText, x, y, textPaint);
    }
}
