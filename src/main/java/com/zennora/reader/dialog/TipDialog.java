package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.novel.reader.lian.R;

/**
 * The tip shown when single-hand reading is turned on: explains that a tap on either side of the
 * page turns to the next page. Its button closes it.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_hand_tip);
        findViewById(R.id.tip_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
