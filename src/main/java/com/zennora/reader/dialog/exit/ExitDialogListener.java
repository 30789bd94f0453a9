package com.zennora.reader.dialog.exit;

import android.app.Dialog;

/**
 * Told which button of the "add to shelf before leaving?" dialog was pressed.
 */
public interface ExitDialogListener {
    /** Leave without adding the book. */
    void onLeave(Dialog dialog);

    /** The dialog was closed from its close button (the page stays). */
    void onDismissClick(Dialog dialog);

    /** The dialog was cancelled (back key, tap outside). */
    void onCancel(Dialog dialog);

    /** Add the book to the shelf, then leave. */
    void onAddShelf(Dialog dialog);
}
