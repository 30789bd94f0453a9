package com.zennora.reader.dialog.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * A message with a close button and a confirm button; either button closes the dialog and tells
 * the listener which one was pressed.
 */
public class ConfirmDialog extends Dialog {

    private final TextView contentView;
    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        contentView = new TextView(context);
        contentView.setPadding(0, 0, 0, padding);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setPadding(padding, 0, padding, 0);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        buttons.addView(closeView);
        TextView confirmView = new TextView(context);
        confirmView.setText("确定");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        buttons.addView(confirmView);
        root.addView(buttons);
        setContentView(root);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onCloseClick();

        void onConfirmClick();
    }
}
