package com.zennora.reader.dialog;

import android.content.Context;

/** The report dialog of a server-given type (5 or 6): its options are reported as first and second. */
public class TypedReportDialog extends DefaultReportDialog {

    private final int type;

    public TypedReportDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onOptionClick(int option) {
        if (dialogListener != null) {
            dialogListener.onDialogClick();
            if (option == 1) {
                dialogListener.onFirstOptionClick();
            } else {
                dialogListener.onSecondOptionClick();
            }
        }
        dismiss();
    }
}
