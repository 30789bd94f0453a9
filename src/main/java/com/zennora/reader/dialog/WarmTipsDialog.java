package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Second chance after the privacy dialog was refused: explains that the app needs the
 * agreement and asks again. It cannot be cancelled, so the user leaves it only by agreeing or
 * refusing, and the listener decides what follows.
 */
public class WarmTipsDialog extends Dialog implements View.OnClickListener {
    private CharSequence title;
    private Listener listener;

    public WarmTipsDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warm_tips);
        ((TextView) findViewById(R.id.warm_tips_title)).setText(title);
        findViewById(R.id.warm_tips_agree).setOnClickListener(this);
        findViewById(R.id.warm_tips_disagree).setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.warm_tips_agree) {
            listener.onAgreeClick(this);
        } else if (v.getId() == R.id.warm_tips_disagree) {
            listener.onDisagreeClick(this);
        }
    }

    public interface Listener {
        void onAgreeClick(DialogInterface dialog);

        void onDisagreeClick(DialogInterface dialog);
    }
}
