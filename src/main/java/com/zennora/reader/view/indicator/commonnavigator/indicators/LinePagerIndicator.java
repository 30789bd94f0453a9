/*
 * Draws the line as a rectangle lineHeight tall whose bottom sits yOffset above the view's bottom.
 * Its left and right edges are blended between the current title and the next one by the pager's
 * scroll fraction. The title views come from CommonNavigator after layout, and the position and
 * fraction come from the pager. Either setter triggers a redraw.
 */
package com.zennora.reader.view.indicator.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.indicator.commonnavigator.base.IndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * A line under the selected tab title that slides with the pager. In MODE_MATCH_EDGE it is as
 * wide as the title view, in MODE_WRAP_CONTENT as wide as the title's text.
 */
public class LinePagerIndicator extends View implements IndicatorView {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineHeight;
    private int mode = MODE_MATCH_EDGE;
    private float yOffset;
    /**
     * Starts empty, so nothing is drawn before the titles are first laid out.
     */
    private List<View> titleViews = new ArrayList<>();
    private int position;
    /**
     * Runs from 0 to 1 as the pager moves from position toward position + 1.
     */
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = DensityUtil.dp2px(context, 3);
        paint.setColor(ContextCompat.getColor(context, R.color.g3_indicator_line));
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    /** The line's colour (the first one given). */
    public void setColors(int... colors) {
        paint.setColor(colors[0]);
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** Distance in pixels between the line and the bottom edge. */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    @Override
    public void onTitlesLaidOut(List<View> titleViews) {
        this.titleViews = titleViews;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn when there are no titles or the position is past the last one.
        if (titleViews.isEmpty() || position >= titleViews.size()) {
            return;
        }
        float[] current = edges(titleViews.get(position));
        // The last title has no next title, so the line stays on it.
        float[] next = position + 1 < titleViews.size() ? edges(titleViews.get(position + 1)) : current;
        // For example, current edges [0, 200] and next edges [200, 500] at offset 0.5 give left
        // 100 and right 350.
        float left = current[0] + (next[0] - current[0]) * positionOffset;
        float right = current[1] + (next[1] - current[1]) * positionOffset;
        // yOffset is measured upward from the bottom edge.
        float bottom = getHeight() - yOffset;
        canvas.drawRect(left, bottom - lineHeight, right, bottom, paint);
    }

    private float[] edges(View title) {
        if (mode == MODE_WRAP_CONTENT && title instanceof TextView) {
            TextView text = (TextView) title;
            // The text is measured with the title's own paint and centred on the view, so padding
            // is left out. For example, a view spanning 100 to 300 with 80 px of text gives 160 to
            // 240.
            float textWidth = text.getPaint().measureText(text.getText().toString());
            float center = (title.getLeft() + title.getRight()) / 2f;
            return new float[]{center - textWidth / 2f, center + textWidth / 2f};
        }
        // Titles that are not TextViews, or MODE_MATCH_EDGE, use the view's full left and right.
        return new float[]{title.getLeft(), title.getRight()};
    }
}
