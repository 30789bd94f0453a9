/*
 * Opens the chapter filter popup from the toolbar action, only once the chapter list is shown and
 * the price panel is not animating. It rotates the arrow, creates the activity's shared
 * FilterPopupWindow on first use, refills its four items on each click and attaches fresh choice
 * and dismiss listeners that keep this listener to reach the activity, arrow and title.
 */
package com.zennora.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.dialog.popup.FilterItem;
import com.zennora.reader.dialog.popup.FilterPopupWindow;

import java.util.ArrayList;
import java.util.List;

class FilterClickListener implements View.OnClickListener {
  final DownloadActivity activity;
  final ImageView arrowView;
  final TextView titleView;

  FilterClickListener(DownloadActivity activity, ImageView img, TextView tv) {
    this.activity = activity;
    this.arrowView = img;
    this.titleView = tv;
  }

  @Override
  public void onClick(View v) {
    if (activity.chaptersReady && !activity.priceAnimating) {
      activity.rotateArrow(arrowView, false);
      if (activity.popupWindow == null) {
        activity.popupWindow = new FilterPopupWindow(activity, 1, 0);
      }
      List<FilterItem> items = new ArrayList<>();
      items.add(new FilterItem(0, "无"));
      items.add(new FilterItem(1, "全选"));
      items.add(new FilterItem(2, "所有免费"));
      items.add(new FilterItem(3, "所有购买"));
      activity.popupWindow.setItems(items);
      activity.popupWindow.setFilterSelectListener(new FilterChoiceListener(this));
      activity.popupWindow.setOnDismissListener(new FilterDismissListener(this));
      activity.popupWindow.show(v);
    }
  }
}
