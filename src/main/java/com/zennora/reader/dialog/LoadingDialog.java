package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * A small dialog with a spinner and a line of text, shown while a request runs. It cannot be
 * dismissed by the user.
 */
public class LoadingDialog extends Dialog {
    private static final String DEFAULT_TEXT = "加载中...";

    private final TextView textView;

    public LoadingDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        root.addView(textView);
        setContentView(root);
    }

    /** Shows the dialog with the default text. */
    public void showLoading() {
        showLoading(null);
    }

    /** Shows the dialog with the text, or the default text when it is empty. */
    public void showLoading(String text) {
        textView.setText(TextUtils.isEmpty(text) ? DEFAULT_TEXT : text);
        if (!isShowing()) {
            show();
        }
    }

    /** A loading dialog the user may dismiss (back key, outside touch) when cancelable. */
    public LoadingDialog(Context context, boolean cancelable) {
        this(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
