/*
 * Gives each grid cell offsets from its column and row, and counts one column when the layout
 * manager is not a GridLayoutManager.
 */
package com.zennora.reader.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.util.DensityUtil;

/**
 * Spacing of the category grid: a 10dp gap round the edges and between the cells, split evenly
 * between neighbouring columns.
 */
public class CategorySpaceDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx = DensityUtil.dp2px(10f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // A view with no adapter position, such as one being removed, keeps zero offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // With 3 columns and a 30px gap, left/right come out as 30/10, 20/20 and 10/30, so each
        // inner gap is 30px.
        outRect.left = spacePx - column * spacePx / spanCount;
        outRect.right = (column + 1) * spacePx / spanCount;
        outRect.top = position < spanCount ? spacePx : 0;
        outRect.bottom = spacePx;
    }
}
