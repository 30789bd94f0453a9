/*
 * Forwards a ViewPager's page-change callbacks to a WKReaderIndicator: the scroll fraction and the
 * selected page pass through, and scroll-state changes are dropped. Each call adds another
 * listener to the pager.
 */
package com.zennora.reader.view.indicator;

import android.support.v4.view.ViewPager;

/**
 * Ties a WKReaderIndicator to a ViewPager, so the tabs follow the pager's scrolling and pages.
 */
public final class IndicatorBinder {
    /**
     * Holds only a static helper, so it is never instantiated.
     */
    private IndicatorBinder() {
    }

    public static void bind(final WKReaderIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pixel offset is dropped, because the indicator interpolates only from the 0
                // to 1 fraction.
                indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
