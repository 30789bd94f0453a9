package com.zennora.reader.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that tells, when a touch on it ends, how far the finger moved vertically
 * (positive when it moved down), for the pages' scroll statistics.
 */
public class WKRecyclerView extends RecyclerView {

    /** Told the vertical distance of each finished touch. */
    public interface OnTouchChangedListener {
        void onTouchChanged(float distance);
    }

    private OnTouchChangedListener onTouchChangedListener;
    private float downY;

    public WKRecyclerView(Context context) {
        super(context);
    }

    public WKRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchChangedListener(OnTouchChangedListener listener) {
        this.onTouchChangedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onTouchChangedListener != null) {
                    onTouchChangedListener.onTouchChanged(ev.getY() - downY);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
