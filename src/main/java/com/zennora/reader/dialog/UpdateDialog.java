package com.zennora.reader.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.novel.reader.lian.R;

/**
 * Offers a new version for download: title, release notes, an update button and a "later"
 * button. The buttons only notify the listener, which closes the dialog itself.
 */
public class UpdateDialog extends BaseUpdateDialog {
    private Listener listener;
    /** Set when only the confirm button is shown. */
    private boolean singleButton;

    public UpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews(R.layout.dialog_update, R.id.update_title, R.id.update_content, R.id.update_confirm,
                R.id.update_cancel);
        if (singleButton) {
            findViewById(R.id.update_cancel).setVisibility(View.GONE);
        }
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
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
