package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;

/** The shelf's promotion dialog. */
public class PromotionDialog extends Dialog {
    public PromotionDialog(Context context) {
        super(context);
    }
}
