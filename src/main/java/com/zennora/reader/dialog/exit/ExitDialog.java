/*
 * Not a Dialog itself. Each show call builds a fresh Dialog on the activity: a message, then a row
 * of three text buttons aligned to the end, in the order close, leave, add to shelf. Every tap and
 * any cancel goes to the listener, if one is set. A call on a null listener is skipped, but the
 * buttons still act on the dialog as they would.
 */
package com.zennora.reader.dialog.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Asks a reader leaving a book's page, the book not on the shelf, whether to add it first: add
 * and leave, leave, or stay (close). The listener is told the choice.
 */
public class ExitDialog {
    /**
     * Read when a button is tapped, not when show runs, so a listener set after show still takes
     * effect.
     */
    private ExitDialogListener listener;

    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // A new Dialog on each call, so calling show twice stacks two dialogs.
        final Dialog dialog = new Dialog(activity, R.style.IOSDialogStyle);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(activity);
        message.setText(R.string.exit_add_shelf_tips);
        message.setPadding(0, 0, 0, padding);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(activity, R.string.exit_close, padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDismissClick(dialog);
                }
            }
        }));
        buttons.addView(button(activity, R.string.exit_leave, padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like close, leave dismisses before it tells the listener, so the dialog is
                // already gone when onLeave runs.
                dialog.dismiss();
                if (listener != null) {
                    listener.onLeave(dialog);
                }
            }
        }));
        buttons.addView(button(activity, R.string.exit_add_shelf, padding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button does not dismiss the dialog. It stays up until the listener closes
                // the Dialog it is handed, e.g. once the book is added.
                if (listener != null) {
                    listener.onAddShelf(dialog);
                }
            }
        }));
        root.addView(buttons);
        dialog.setContentView(root);
        // dismiss does not fire the cancel listener. So close and leave never also reach onCancel;
        // only the back key or an outside tap does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * text is a string resource id. Left padding alone spaces the three buttons apart in the row.
     */
    private static TextView button(Activity activity, int text, int padding, View.OnClickListener onClick) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(padding, 0, 0, 0);
        view.setOnClickListener(onClick);
        return view;
    }
}
