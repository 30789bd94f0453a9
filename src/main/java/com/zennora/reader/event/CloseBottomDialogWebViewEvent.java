package com.zennora.reader.event;

/**
 * Posted when the bottom web dialog closed: how 0 by its close button, 1 by the back key.
 */
public class CloseBottomDialogWebViewEvent {
    private final int how;

    public CloseBottomDialogWebViewEvent(int how) {
        this.how = how;
    }

    public int getHow() {
        return how;
    }
}
