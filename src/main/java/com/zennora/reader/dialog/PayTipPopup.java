package com.zennora.reader.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.util.DensityUtil;

/**
 * A small popup over the pay panel's tip icon that breaks the price down: the original price,
 * what the VIP discount takes off and what the voucher takes off, in points.
 */
public class PayTipPopup extends PopupWindow {
    private final TextView originText;
    private final TextView vipText;
    private final TextView couponText;

    public PayTipPopup(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dp2px(activity, 10);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.text_main));
        originText = addLine(content);
        vipText = addLine(content);
        couponText = addLine(content);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    private static TextView addLine(LinearLayout content) {
        TextView line = new TextView(content.getContext());
        line.setTextColor(ContextCompat.getColor(content.getContext(), R.color.white_main));
        line.setTextSize(12);
        content.addView(line);
        return line;
    }

    /** The original price, the VIP reduction and the voucher reduction, in points. */
    public void setPriceInfo(int originPrice, int vipDiscount, int couponDiscount) {
        originText.setText("原价：" + originPrice + "点");
        vipText.setText("会员优惠：-" + vipDiscount + "点");
        vipText.setVisibility(vipDiscount > 0 ? View.VISIBLE : View.GONE);
        couponText.setText("优惠券：-" + couponDiscount + "点");
        couponText.setVisibility(couponDiscount > 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows the popup just above the anchor, its left edges lined up. */
    public void showAt(View anchor) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight());
    }
}
