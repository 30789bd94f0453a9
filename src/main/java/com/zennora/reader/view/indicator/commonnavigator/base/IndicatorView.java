package com.zennora.reader.view.indicator.commonnavigator.base;

import android.view.View;

import java.util.List;

/**
 * The mark under the selected tab title of a CommonNavigator: given the title views once they
 * are laid out, then the pager's scroll position.
 */
public interface IndicatorView {
    void onTitlesLaidOut(List<View> titleViews);

    void onPageScrolled(int position, float positionOffset);
}
