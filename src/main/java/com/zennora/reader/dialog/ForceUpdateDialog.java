package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Offers a new version whose apk is already downloaded, for install: title, release notes, an
 * install button, a "later" button and a close button. The buttons only notify the listener,
 * which closes the dialog itself.
 */
public class ForceUpdateDialog extends Dialog implements View.OnClickListener {
    private CharSequence title;
    private CharSequence content;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private Listener listener;

    public ForceUpdateDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_force_update);
        ((TextView) findViewById(R.id.force_update_title)).setText(title);
        ((TextView) findViewById(R.id.force_update_content)).setText(content);
        TextView confirmView = (TextView) findViewById(R.id.force_update_confirm);
        TextView cancelView = (TextView) findViewById(R.id.force_update_cancel);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        findViewById(R.id.force_update_close).setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.force_update_confirm) {
            listener.onConfirmClick();
        } else if (id == R.id.force_update_cancel) {
            listener.onCancelClick();
        } else if (id == R.id.force_update_close) {
            listener.onCloseClick();
        }
    }

    public interface Listener {
        void onCancelClick();

        void onConfirmClick();

        void onCloseClick();
    }
}
