/*
 * Builds its whole layout in code in the constructor: an amount line, an action text and a close
 * text, stacked on white. setAmount fills the amount line and works before or after the dialog is
 * shown. Each of the two texts dismisses the dialog and then calls its own listener method.
 */
package com.zennora.reader.dialog.amount;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Shows the cash (yuan) the user just earned; its button runs the action (e.g. opens the
 * earnings), its close text closes it. The listener hears which one was tapped.
 */
public class OnlineAmountDialog extends Dialog {

    public interface OnActionClickListener {
        void onActionClick();

        void onCloseClick();
    }

    /**
     * Kept so setAmount can change the text after construction.
     */
    private final TextView amountView;
    private OnActionClickListener listener;

    public OnlineAmountDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 20 dp in pixels, e.g. 60 px at density 3.0. The close text gets half of it above.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFFFFFFF);
        amountView = new TextView(context);
        amountView.setTextSize(18);
        root.addView(amountView);
        TextView actionView = new TextView(context);
        actionView.setPadding(0, padding, 0, 0);
        actionView.setText("去看看");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs before the callback, so a listener that opens another dialog or
                // leaves the page finds this one already closed.
                dismiss();
                if (listener != null) {
                    listener.onActionClick();
                }
            }
        });
        root.addView(actionView);
        TextView closeView = new TextView(context);
        closeView.setPadding(0, padding / 2, 0, 0);
        closeView.setText("关闭");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener set, a tap still closes the dialog; it just tells no one.
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        root.addView(closeView);
        setContentView(root);
    }

    public void setAmount(String amount) {
        // The amount goes in as given, between the fixed prefix and the yuan suffix, with no
        // formatting: "0.50" shows as 恭喜获得0.50元.
        amountView.setText("恭喜获得" + amount + "元");
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }
}
