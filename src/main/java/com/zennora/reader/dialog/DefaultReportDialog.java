package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.novel.reader.lian.R;

/**
 * Asks which books the user likes, with two options (boys, girls). A tap on either is a click on
 * the dialog; the typed and special dialogs treat the options as the user's choice.
 */
public class DefaultReportDialog extends Dialog {

    protected ReportDialogListener dialogListener;

    public DefaultReportDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
    }

    public void setDialogListener(ReportDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        findViewById(R.id.report_first_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick(1);
            }
        });
        findViewById(R.id.report_second_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick(2);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogListener != null) {
                    dialogListener.onDismiss();
                }
            }
        });
    }

    /** {@code option} is 1 for the first option, 2 for the second. */
    protected void onOptionClick(int option) {
        if (dialogListener != null) {
            dialogListener.onDialogClick();
        }
        dismiss();
    }
}
