/*
 * Draws a thumb whose height within the bar tracks the list's top row, and maps touches on the bar
 * back to a row. The list's owner passes the top row through setPosition, and the bar reads the
 * item count from the list's adapter. Dragging scrolls a LinearLayoutManager and moves the thumb
 * itself; setOnlyShow turns touch off.
 */
package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.novel.reader.lian.R;

/**
 * A fast scroll bar beside a long list: its thumb shows where the list's top row is, and dragging
 * it jumps the list to the same place.
 */
public class RecyclerViewFastScrollBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbHeight;
    private RecyclerView recyclerView;
    private int position;

    public RecyclerViewFastScrollBar(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.gray_99));
        // The thumb is 40 dp tall, so the travel left for it is the view height less this.
        thumbHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** The adapter position of the list's top row. */
    public void setPosition(int position) {
        this.position = Math.max(0, position);
        invalidate();
    }

    private int getItemCount() {
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemCount();
        // With one row or none there is no range to map, and count - 1 would be zero.
        if (count <= 1) {
            return;
        }
        // Example: 101 rows, top row 50, height 440 px, thumb 40 px gives top = 400 × 50/100 =
        // 200; positions past the last row are clamped to the bottom.
        float top = (getHeight() - thumbHeight) * Math.min(1f, position / (float) (count - 1));
        canvas.drawRect(getWidth() / 3f, top, getWidth() * 2 / 3f, top + thumbHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemCount();
        // A null list gives a count of 0, so the cast below is reached only with a list and a
        // linear layout manager.
        if (count <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                // Example: a touch at y 220 of 440 with 101 rows gives fraction 0.5 and row 50,
                // scrolled to the top with no offset.
                int target = Math.round(fraction * (count - 1));
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(target, 0);
                setPosition(target);
                return true;
            default:
                return true;
        }
    }

    /** True when the bar only shows the place in the list and takes no touches. */
    private boolean onlyShow;

    public void setOnlyShow(boolean onlyShow) {
        this.onlyShow = onlyShow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While onlyShow is set, the bar handles no part of any touch.
        return !onlyShow && super.dispatchTouchEvent(event);
    }
}
