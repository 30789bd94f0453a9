/*
 * Builds a frame holding a horizontal scroll view, which holds a content frame in which the title
 * row and the indicator overlap. setAdapter reads the adjust-mode and indicator-on-top flags, so
 * those setters must come before it. After each layout of the title row, the indicator is given
 * the title views. onPageSelected deselects the old title, selects the new one, scrolls it to the
 * pivot and snaps the indicator to it.
 */
package com.zennora.reader.view.indicator.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zennora.reader.view.indicator.commonnavigator.base.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.base.IndicatorView;
import com.zennora.reader.view.indicator.commonnavigator.base.PagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles with an indicator under the selected one, built from a
 * CommonNavigatorAdapter. The row scrolls sideways when it is wider than the view, keeping the
 * selected title at the scroll pivot (a fraction of the width).
 */
public class CommonNavigator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    /**
     * The title row and the indicator share this frame, so the indicator can be drawn above or
     * below the titles.
     */
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private final List<View> titleViews = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IndicatorView indicator;
    private float scrollPivotX = 0.5f;
    /**
     * -1 means no title is selected, which lets the first onPageSelected run.
     */
    private int selected = -1;
    private boolean adjustMode;
    private boolean indicatorOnTop = true;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Fill-viewport lets a narrow title row stretch to the full width, which adjust mode
        // needs.
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Where the selected title is kept when the row scrolls: 0 the left edge, 1 the right. */
    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /** Titles share the row's width equally instead of scrolling. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /** Whether the indicator is drawn over the titles (the default) or under them. */
    public void setIndicatorOnTop(boolean indicatorOnTop) {
        this.indicatorOnTop = indicatorOnTop;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        titleViews.clear();
        // The row's layout params already exist because the constructor added the row to the
        // content frame.
        titleContainer.getLayoutParams().width = adjustMode ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (indicator != null) {
            // The old indicator is removed before the adapter supplies a new one, so two are never
            // stacked.
            content.removeView((View) indicator);
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each title must be a View that implements PagerTitleView, because onPageSelected
            // casts it back to that type.
            View title = (View) adapter.getTitleView(getContext(), i);
            // In adjust mode each title gets width 0 and weight 1, so three titles in a 900 px row
            // are 300 px each.
            titleContainer.addView(title, adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            titleViews.add(title);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            // Index -1 appends the indicator after the row, so it draws on top. Index 0 puts it
            // behind the titles.
            content.addView((View) indicator, indicatorOnTop ? -1 : 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The indicator needs the titles' positions, which exist only after layout. The listener
        // reads the indicator field when it fires, so it always uses the current indicator.
        titleContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                if (indicator != null) {
                    indicator.onTitlesLaidOut(titleViews);
                }
            }
        });
        // Clearing the selection stops the position == selected check from skipping the first
        // selection of the new titles.
        selected = -1;
        onPageSelected(0);
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        // Reselecting the current page, an index out of range, or having no adapter all change
        // nothing.
        if (adapter == null || position < 0 || position >= titleViews.size() || position == selected) {
            return;
        }
        int count = titleViews.size();
        if (selected >= 0 && selected < count) {
            ((PagerTitleView) titleViews.get(selected)).onDeselected(selected, count);
        }
        selected = position;
        ((PagerTitleView) titleViews.get(position)).onSelected(position, count);
        View title = titleViews.get(position);
        // For example, a title with left 400 and width 200, in a 600 px view with pivot 0.5, gives
        // 400 + 100 − 300 = 200, which puts the title's centre at the middle.
        int target = (int) (title.getLeft() + title.getWidth() / 2f - scrollView.getWidth() * scrollPivotX);
        // Targets left of the start are clamped to 0.
        scrollView.smoothScrollTo(Math.max(0, target), 0);
        // Snaps the indicator under the newly selected title with no scroll offset.
        onPageScrolled(position, 0f);
    }
}
