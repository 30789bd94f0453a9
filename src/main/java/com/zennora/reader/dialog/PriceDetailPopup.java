package com.zennora.reader.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The breakdown of a chapter purchase's price, shown above the price's tip icon: the full price,
 * then what VIP, the batch discount and the voucher take off.
 */
public class PriceDetailPopup extends PopupWindow {
    private final TextView textView;
    private int originAmount;
    private int vipSaving;
    private int couponDeduction;
    private int discount = 100;
    private int discountSaving;

    public PriceDetailPopup(Activity activity) {
        super(activity);
        textView = new TextView(activity);
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xCC000000);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /** The full price in points, what VIP takes off it and what the voucher takes off. */
    public void setPriceBreakdown(int originAmount, int vipSaving, int couponDeduction) {
        this.originAmount = originAmount;
        this.vipSaving = vipSaving;
        this.couponDeduction = couponDeduction;
    }

    /** The batch discount in percent of the price (90 is 10% off) and what it takes off. */
    public void setDiscountBreakdown(int discount, int discountSaving) {
        this.discount = discount;
        this.discountSaving = discountSaving;
    }

    public void showAtAnchor(View anchor) {
        StringBuilder text = new StringBuilder("原价 ").append(originAmount).append(" 点");
        if (vipSaving > 0) {
            text.append("\n会员优惠 -").append(vipSaving).append(" 点");
        }
        if (discountSaving > 0) {
            text.append("\n批量").append(discount % 10 == 0 ? discount / 10 : discount).append("折 -")
                    .append(discountSaving).append(" 点");
        }
        if (couponDeduction > 0) {
            text.append("\n代金券 -").append(couponDeduction).append(" 点");
        }
        textView.setText(text);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, 0, -anchor.getHeight() - textView.getMeasuredHeight());
    }
}
