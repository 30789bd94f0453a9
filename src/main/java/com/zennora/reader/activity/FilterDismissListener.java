/*
 * Turns the filter arrow back to its start angle when the popup closes, undoing the turn made on
 * open.
 */
package com.zennora.reader.activity;

import android.widget.PopupWindow;

class FilterDismissListener implements PopupWindow.OnDismissListener {
  final FilterClickListener owner;

  FilterDismissListener(FilterClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onDismiss() {
    owner.activity.rotateArrow(owner.arrowView, true);
  }
}
