/*
 * Maps the four filter popup choices to the activity's selection methods and sets the filter
 * title; ids 0 to 3 match the FilterItem list built in FilterClickListener, and any other id does
 * nothing.
 */
package com.zennora.reader.activity;

import com.zennora.reader.dialog.popup.FilterPopupWindow;

class FilterChoiceListener implements FilterPopupWindow.FilterSelectListener {
  final FilterClickListener owner;

  FilterChoiceListener(FilterClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onChoice(int id) {
    switch (id) {
      case 0:
        owner.activity.clearFilter();
        owner.titleView.setText("筛选");
        break;
      case 1:
        owner.activity.selectAll();
        owner.titleView.setText("全选");
        break;
      case 2:
        owner.activity.selectFree();
        owner.titleView.setText("所有免费");
        break;
      case 3:
        owner.activity.selectPurchased();
        owner.titleView.setText("所有购买");
        break;
    }
  }
}
