package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.novel.reader.lian.R;

/**
 * Asked when the user closes an ad: remove ads (become VIP), close this ad, or open the
 * personalised recommendation settings. Each choice goes to the listener with the dialog.
 */
public class AdCloseDialog extends Dialog implements View.OnClickListener {
    private AdCloseListener listener;

    public AdCloseDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_close);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        findViewById(R.id.ad_close_remove).setOnClickListener(this);
        findViewById(R.id.ad_close_close).setOnClickListener(this);
        findViewById(R.id.ad_close_setting).setOnClickListener(this);
        findViewById(R.id.ad_close_cancel).setOnClickListener(this);
    }

    public void setListener(AdCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ad_close_cancel || listener == null) {
            dismiss();
        } else if (id == R.id.ad_close_remove) {
            listener.onRemoveAdClick(this, v);
        } else if (id == R.id.ad_close_close) {
            listener.onCloseAd(this, v, 0);
        } else if (id == R.id.ad_close_setting) {
            listener.onSettingClick(this, v);
        }
    }

    public interface AdCloseListener {
        /** "Remove ads" was chosen. */
        void onRemoveAdClick(Dialog dialog, View view);

        /** "Close this ad" was chosen; which is the reason's index (0: not interested). */
        void onCloseAd(Dialog dialog, View view, int which);

        /** The recommendation settings were chosen. */
        void onSettingClick(Dialog dialog, View view);
    }
}
