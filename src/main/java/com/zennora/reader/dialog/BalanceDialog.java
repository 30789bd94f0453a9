package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Tells the user a charge succeeded and shows the balance of points it left; the button closes
 * it.
 */
public class BalanceDialog extends Dialog {

    private final TextView balanceView;

    public BalanceDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText("充值成功");
        titleView.setTextSize(18);
        root.addView(titleView);
        balanceView = new TextView(context);
        balanceView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(balanceView);
        TextView okView = new TextView(context);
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

    /** Shows the dialog with the balance in points. */
    public void showBalance(int balance) {
        balanceView.setText("当前余额：" + balance + " 点");
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Shows the dialog with the balance under this title (instead of the charge one) and, when
     * given, a line of description under the balance.
     */
    public void show(int balance, String title, String desc) {
        LinearLayout root = (LinearLayout) balanceView.getParent();
        ((TextView) root.getChildAt(0)).setText(title);
        balanceView.setText(desc == null ? "当前余额：" + balance + " 点" : "当前余额：" + balance + " 点\n" + desc);
        if (!isShowing()) {
            show();
        }
    }
}
