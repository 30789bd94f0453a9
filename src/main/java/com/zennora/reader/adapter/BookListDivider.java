package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.novel.reader.lian.R;

/**
 * Thin grey line under each row of a vertical book list. A row whose view carries the tag
 * {@code R.id.with_divider} set to false gets no line.
 */
public class BookListDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private final int orientation;
    /** Whether a line is drawn above the first row and under the last row (defaults: no, yes). */
    private boolean firstTop;
    private boolean lastBottom = true;

    public BookListDivider(Context context) {
        this(context, LinearLayoutManager.VERTICAL);
    }

    public BookListDivider(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(Color.parseColor("#EEEEEE"));
        height = Math.max(1, (int) (0.5f * context.getResources().getDisplayMetrics().density));
    }

    /** Sets whether a line is drawn above the first row and under the last row. */
    public void configure(boolean firstTop, boolean lastBottom) {
        this.firstTop = firstTop;
        this.lastBottom = lastBottom;
    }

    private boolean hasDivider(View child) {
        Object tag = child.getTag(R.id.with_divider);
        return !(tag instanceof Boolean) || (Boolean) tag;
    }

    private boolean isLast(View child, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        return adapter != null && position >= 0 && position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL && hasDivider(view)) {
            int top = firstTop && parent.getChildAdapterPosition(view) == 0 ? height : 0;
            outRect.set(0, top, 0, !lastBottom && isLast(view, parent) ? 0 : height);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation != LinearLayoutManager.VERTICAL) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child)) {
                continue;
            }
            if (firstTop && parent.getChildAdapterPosition(child) == 0) {
                c.drawRect(left, child.getTop() - height, right, child.getTop(), paint);
            }
            if (!lastBottom && isLast(child, parent)) {
                continue;
            }
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
