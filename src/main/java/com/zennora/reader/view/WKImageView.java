package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that remembers where the last touch went down and up, for the click trackers of the
 * ad it shows. In splash-ad mode the image fills the view, cropping what does not fit.
 */
public class WKImageView extends ImageView {
    private final Point pointDown = new Point();
    private final Point pointUp = new Point();

    public WKImageView(Context context) {
        super(context);
    }

    public WKImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WKImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowSplashAd(boolean showSplashAd) {
        if (showSplashAd) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pointDown.set((int) event.getX(), (int) event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            pointUp.set((int) event.getX(), (int) event.getY());
        }
        return super.onTouchEvent(event);
    }

    /** Where the last touch went down, in view coordinates. */
    public Point getPointDown() {
        return pointDown;
    }

    /** Where the last touch went up, in view coordinates. */
    public Point getPointUp() {
        return pointUp;
    }
}
