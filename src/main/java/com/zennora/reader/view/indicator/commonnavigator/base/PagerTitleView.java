package com.zennora.reader.view.indicator.commonnavigator.base;

/**
 * A tab title of a CommonNavigator, told when its page is selected or left.
 */
public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
