/*
 * Builds its view in code rather than from a layout: a vertical column holding a message and a
 * tappable text that dismisses the dialog. The two counts are stored by their setters and only
 * written into the message when show runs, so the setters must be called before show; changing
 * them while the dialog is open shows nothing new until show is called again.
 */
package com.zennora.reader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Tells the user a run of sign-ins earned the big prize: the run's length and the coupons it
 * gave; the button closes it.
 */
public class BigPrizeDialog extends Dialog {

    private final TextView messageView;
    private int continueSignInDays;
    private int coupon;

    public BigPrizeDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 20 dp converted to pixels by the screen density and truncated, e.g. density 2.75 gives
        // 55 px; it pads the root and separates the button from the message.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFFFFFFF);
        messageView = new TextView(context);
        messageView.setTextSize(18);
        root.addView(messageView);
        TextView okView = new TextView(context);
        // Top padding only, so the button sits one padding below the message while its text keeps
        // its normal width.
        okView.setPadding(0, padding, 0, 0);
        okView.setText("我知道了");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(okView);
        setContentView(root);
    }

    public void setContinueSignInDays(int continueSignInDays) {
        this.continueSignInDays = continueSignInDays;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    @Override
    public void show() {
        // The message is rebuilt on every show from the current fields; a count whose setter was
        // never called shows as 0.
        messageView.setText("连续签到" + continueSignInDays + "天，获得" + coupon + "赠券");
        super.show();
    }
}
