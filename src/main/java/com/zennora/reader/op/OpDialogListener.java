package com.zennora.reader.op;

/**
 * A page that shows operations popups: told when a popup asks the page to load its data again.
 */
public interface OpDialogListener {
    void onOpenDialogRetry();
}
