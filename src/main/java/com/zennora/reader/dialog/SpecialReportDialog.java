package com.zennora.reader.dialog;

import android.content.Context;

/** The special report dialog (type 3): an option is the user's sex, taken straight in. */
public class SpecialReportDialog extends DefaultReportDialog {

    public SpecialReportDialog(Context context) {
        super(context);
    }

    @Override
    protected void onOptionClick(int option) {
        if (dialogListener != null) {
            dialogListener.clickIntoStone(option);
        }
        dismiss();
    }
}
