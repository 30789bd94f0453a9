/*
 * Records where the latest touch went down and where it was lifted, in this layout's own
 * coordinates, before passing every event on unchanged. Both points are single reused objects that
 * each new gesture overwrites, and the getters return them directly.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** A relative layout that keeps the points of the last touch down and up in it. */
public class WKRelativeLayout extends RelativeLayout implements ClickPointView {
    /**
     * Callers of the getters hold this same object, so a later touch changes what they see.
     */
    private final Point pointDown = new Point();
    private final Point pointUp = new Point();

    public WKRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            pointDown.set((int) ev.getX(), (int) ev.getY());
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            pointUp.set((int) ev.getX(), (int) ev.getY());
        }
        // Recording happens before dispatch, so a child that consumes the touch still leaves the
        // points updated.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Point getPointDown() {
        return pointDown;
    }

    @Override
    public Point getPointUp() {
        return pointUp;
    }
}
