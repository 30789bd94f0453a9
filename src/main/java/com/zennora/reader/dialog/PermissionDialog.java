/*
 * Reuses the update dialog's layout and BaseUpdateDialog's binding to show a title, a message and
 * two buttons for a permission request. Each click handled by onClick closes the dialog first and,
 * when a listener is set, reports confirm for the confirm button and cancel for everything else.
 */
package com.zennora.reader.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.novel.reader.lian.R;

/**
 * Tells why a permission is needed and offers to grant it in the settings; both buttons close
 * the dialog after telling the listener.
 */
public class PermissionDialog extends BaseUpdateDialog {
    private PermissionDialogListener listener;

    public PermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews(R.layout.dialog_update, R.id.update_title, R.id.update_content, R.id.update_confirm,
                R.id.update_cancel);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setMessageText(CharSequence message) {
        setContent(message);
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        // Any view id other than the confirm button that reaches here is treated as a cancel.
        if (v.getId() == R.id.update_confirm) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    public interface PermissionDialogListener {
        void onConfirm();

        void onCancel();
    }
}
