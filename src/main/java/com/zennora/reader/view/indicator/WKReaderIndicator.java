/*
 * Hosts at most one CommonNavigator that fills the whole frame, and passes the pager's scroll and
 * selection calls on to it. Calls that arrive before setNavigator are ignored.
 */
package com.zennora.reader.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;

/**
 * The tab bar over a ViewPager: holds a CommonNavigator and passes it the pager's scrolling and
 * page changes (see IndicatorBinder).
 */
public class WKReaderIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public WKReaderIndicator(Context context) {
        super(context);
    }

    public WKReaderIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Removes any earlier navigator first, so only the newest one is a child and receives
        // calls.
        removeAllViews();
        this.navigator = navigator;
        addView(navigator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called through IndicatorBinder. The null check makes early pager events harmless.
     */
    public void onPageScrolled(int position, float positionOffset) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
