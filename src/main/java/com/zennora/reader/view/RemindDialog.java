package com.zennora.reader.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that tells its cancel listener when the user backs out of it, then closes.
 */
public class RemindDialog extends Dialog {

    public interface OnCancelListener {
        void onCancel();
    }

    private OnCancelListener cancelListener;

    public RemindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        dismiss();
    }
}
