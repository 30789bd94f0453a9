package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Offers a new version for download: title, release notes, an update button and a "later"
 * button. The buttons only notify the listener, which closes the dialog itself.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private CharSequence title;
    private CharSequence content;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private Listener listener;

    public UpdateDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.update_title)).setText(title);
        ((TextView) findViewById(R.id.update_content)).setText(content);
        TextView confirmView = (TextView) findViewById(R.id.update_confirm);
        TextView cancelView = (TextView) findViewById(R.id.update_cancel);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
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
        if (v.getId() == R.id.update_confirm) {
            listener.onConfirmClick();
        } else if (v.getId() == R.id.update_cancel) {
            listener.onCancelClick();
        }
    }

    public interface Listener {
        void onConfirmClick();

        void onCancelClick();
    }
}
