package com.zennora.reader.op;

/**
 * A page that shows the operation pop-ups (OpDialogHelper) of its page code.
 */
public interface OpPage {
}
