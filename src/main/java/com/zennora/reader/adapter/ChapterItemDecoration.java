/*
 * Paints each visible row's divider on top of the rows, after they are drawn.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.novel.reader.lian.R;

/**
 * Draws a thin divider line under each row of a chapter list.
 */
public class ChapterItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public ChapterItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.gray_99));
        // Half the density in whole pixels, never under 1: 1px at density 2 or 3, 2px at density
        // 4.
        height = Math.max(1, (int) (context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding the translation keeps the line with a row while it moves. The line sits just
            // inside the row's bottom edge and stays within the list's side padding.
            float bottom = child.getBottom() + child.getTranslationY();
            canvas.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(),
                    bottom, paint);
        }
    }
}
