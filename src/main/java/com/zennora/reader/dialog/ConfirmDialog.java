package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * A message with a cancel button and a confirm button (their texts can be set); either button
 * closes the dialog and tells the listener which one was pressed.
 */
public class ConfirmDialog extends Dialog {

    /** Told which button closed the dialog. */
    public interface AdDownloadDialogListener {
        void onCancel();

        void onConfirm();
    }

    /** A listener also told when the dialog is closed (back key) without either button. */
    public interface ExitConfirmListener extends AdDownloadDialogListener {
        void onClose();
    }

    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    private AdDownloadDialogListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.IOSDialogStyle);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        contentView = new TextView(context);
        contentView.setPadding(0, 0, 0, padding);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelView = new TextView(context);
        cancelView.setText(R.string.cancel);
        cancelView.setPadding(padding, 0, padding, 0);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        buttons.addView(cancelView);
        confirmView = new TextView(context);
        confirmView.setText(R.string.confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        buttons.addView(confirmView);
        root.addView(buttons);
        setContentView(root);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener instanceof ExitConfirmListener) {
                    ((ExitConfirmListener) listener).onClose();
                }
            }
        });
    }

    /** Shows a title over the text. */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setConfirmText(CharSequence text) {
        confirmView.setText(text);
    }

    public void setCancelText(CharSequence text) {
        cancelView.setText(text);
    }

    public void setListener(AdDownloadDialogListener listener) {
        this.listener = listener;
    }

    /** The cancel button acts as the close button of a ConfirmListener. */
    public void setListener(final ConfirmListener confirmListener) {
        if (confirmListener == null) {
            this.listener = null;
            return;
        }
        this.listener = new AdDownloadDialogListener() {
            @Override
            public void onCancel() {
                confirmListener.onCloseClick();
            }

            @Override
            public void onConfirm() {
                confirmListener.onConfirmClick();
            }
        };
    }

    /** Told which button closed the dialog: close (the cancel button) or confirm. */
    public interface ConfirmListener {
        void onCloseClick();

        void onConfirmClick();
    }

    /**
     * The page's side of a dialog with a positive and a negative button, a further action button
     * and a close button; each call gets the dialog, which the page closes as it sees fit.
     */
    public interface Listener {
        void onPositive(Dialog dialog);

        /** The dialog came on screen. */
        void onShow(Dialog dialog);

        void onNegative(Dialog dialog);

        /** The further action button was tapped; action says which (1 the only one). */
        void onCancelAction(Dialog dialog, int action);

        void onClose(Dialog dialog);
    }
}
