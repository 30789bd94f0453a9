/*
 * Builds the voucher picker entirely in code: a centered title over a scrollable column of text
 * rows, anchored at the bottom at full width. Each setData call rebuilds every row: one per
 * non-null voucher, then a last row for no voucher, with the selected row prefixed by a check
 * mark. Each row's click closes the dialog and passes the listener that row's voucher, or null
 * from the last row.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.CouponBean;

import java.util.List;

/**
 * Lets the user pick one of their vouchers for a charge, or none. The chosen one is marked; a
 * pick closes the dialog and goes to the listener (null for none).
 */
public class CouponDialog extends Dialog {

    private final CouponSelectListener listener;
    private final LinearLayout listLayout;

    public CouponDialog(Context context, CouponSelectListener listener) {
        super(context, R.style.IOSDialogStyle);
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText("选择代金券");
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        ScrollView scrollView = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        // Wrapped height lets the list grow with its rows; the ScrollView scrolls once they
        // outgrow the dialog.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The vouchers to offer and the one in use now (or null). */
    public void setData(List<CouponBean> coupons, CouponBean selected) {
        // Cleared first so a second setData replaces the rows instead of adding to them.
        listLayout.removeAllViews();
        if (coupons != null) {
            for (CouponBean coupon : coupons) {
                if (coupon == null) {
                    continue;
                }
                // Row text is the title (the name when the title is null), then two spaces and the
                // description if there is one; for example, title null, name "A" and desc "B" give
                // "A  B".
                String text = (coupon.title != null ? coupon.title : coupon.name) + (coupon.desc != null ? "  " + coupon.desc : "");
                // Matched by id, so a selected voucher with a null id marks no voucher row.
                addRow(text, coupon, selected != null && selected.id != null && selected.id.equals(coupon.id));
            }
        }
        // The no-voucher row is marked only when nothing is selected.
        addRow("不使用代金券", null, selected == null);
    }

    private void addRow(String text, final CouponBean coupon, boolean checked) {
        TextView row = new TextView(getContext());
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        row.setText(checked ? "✓ " + text : text);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before notifying, so the listener can open another dialog without this
                // one still on screen.
                dismiss();
                if (listener != null) {
                    listener.onCouponSelected(coupon);
                }
            }
        });
        listLayout.addView(row);
    }

    public interface CouponSelectListener {
        /** The picked voucher, null for none. */
        void onCouponSelected(CouponBean coupon);
    }
}
