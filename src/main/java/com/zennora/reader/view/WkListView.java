package com.zennora.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An expandable list whose header view stays pinned at the top, showing the group of the first
 * visible row (drawn over the list, not part of its adapter).
 */
public class WkListView extends ExpandableListView {
    private View headerView;

    public WkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View view) {
        headerView = view;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView == null || getExpandableListAdapter() == null || getChildCount() == 0) {
            return;
        }
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (group < 0) {
            return;
        }
        getExpandableListAdapter().getGroupView(group, true, headerView, this);
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
        drawChild(canvas, headerView, getDrawingTime());
    }
}
