package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.util.DateUtil;

/**
 * Tells the user a VIP purchase went through: until when the membership runs, and the sign-in
 * make-up chances and vouchers the payment brought. Closed with its button.
 */
public class VipBuyDialog extends Dialog {

    /**
     * renewal is true when the purchase extended a membership; h5Pay when it was paid on a web
     * page (the result was confirmed by the server after the user came back).
     */
    public VipBuyDialog(Context context, VipInfoBean vipInfo, int supplementSignDays, int couponCount,
                        boolean renewal, boolean h5Pay) {
        super(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(text(context, renewal ? "续费成功" : "开通成功", 18));
        if (vipInfo != null && vipInfo.getVip_endtime() > 0) {
            root.addView(text(context, "会员有效期至 " + DateUtil.formatDate("yyyy/MM/dd", vipInfo.getVip_endtime()), 14));
        }
        if (supplementSignDays > 0) {
            root.addView(text(context, "获得" + supplementSignDays + "次补签机会", 14));
        }
        if (couponCount > 0) {
            root.addView(text(context, "获得" + couponCount + "张代金券", 14));
        }
        TextView button = text(context, "我知道了", 16);
        button.setPadding(padding, padding / 2, padding, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(button);
        setContentView(root);
    }

    private static TextView text(Context context, String text, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
