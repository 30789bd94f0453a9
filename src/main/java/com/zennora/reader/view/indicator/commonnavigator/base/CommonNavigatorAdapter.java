package com.zennora.reader.view.indicator.commonnavigator.base;

import android.content.Context;

/**
 * Gives a CommonNavigator its tabs: how many, each tab's title view and the indicator view.
 */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract IndicatorView getIndicator(Context context);
}
