/*
 * Lays out a title, an intro text and an OK text in code. setData fills the first two and can run
 * before or after the dialog is shown. A tap on OK dismisses the dialog, then calls onConfirmClick
 * if a listener is set.
 */
package com.zennora.reader.dialog.income;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Explains the earnings: a title and an HTML text; its button closes it and the listener hears
 * the tap.
 */
public class IncomeIntroDialog extends Dialog {

    public interface Listener {
        void onConfirmClick();

        void onCloseClick();
    }

    private final TextView titleView;
    private final TextView introView;
    private Listener listener;

    public IncomeIntroDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFFFFFFF);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        root.addView(titleView);
        introView = new TextView(context);
        // Half the padding above and below keeps the intro apart from the title and from the OK
        // text.
        introView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(introView);
        TextView okView = new TextView(context);
        okView.setText("我知道了");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener is told, so the listener may open the next
                // screen at once.
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        root.addView(okView);
        setContentView(root);
    }

    public void setData(String title, String intro) {
        titleView.setText(title);
        // Html.fromHtml turns markup such as line breaks or bold tags into styled text. A string
        // with no tags shows as written.
        introView.setText(Html.fromHtml(intro));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
