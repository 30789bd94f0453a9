package com.zennora.reader.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.novel.reader.lian.R;

/**
 * Offers a new version whose apk is already downloaded, for install: title, release notes, an
 * install button, a "later" button and a close button. The buttons only notify the listener,
 * which closes the dialog itself.
 */
public class ForceUpdateDialog extends BaseUpdateDialog {
    private Listener listener;

    public ForceUpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews(R.layout.dialog_force_update, R.id.force_update_title, R.id.force_update_content,
                R.id.force_update_confirm, R.id.force_update_cancel);
        findViewById(R.id.force_update_close).setOnClickListener(this);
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
