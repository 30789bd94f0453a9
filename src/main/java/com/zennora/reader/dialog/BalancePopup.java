/*
 * Popup that shows the balance tip string as light text on a dark padded box, sized to its text
 * and dropped below an anchor view.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.util.DensityUtil;

/** A small popup under the account tab's balance that tells what the balance is. */
public class BalancePopup extends PopupWindow {

    public BalancePopup(Activity activity) {
        super(activity);
        TextView content = new TextView(activity);
        // 10dp converted to pixels by DensityUtil.
        int padding = DensityUtil.dp2px(activity, 10);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.text_main));
        content.setTextColor(ContextCompat.getColor(activity, R.color.white_main));
        content.setText(R.string.account_balance_tip);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, set together with outside touchable, lets a tap outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /** Shows the popup just below the anchor. */
    public void showAt(View anchor) {
        // Uses no offset, so the popup's top-left corner sits at the anchor's bottom-left corner.
        showAsDropDown(anchor);
    }
}
