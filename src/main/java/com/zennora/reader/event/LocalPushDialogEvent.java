package com.zennora.reader.event;

/** Posted when the local push dialog shows (true) and when it is gone (false). */
public class LocalPushDialogEvent {
    private final boolean showing;

    public LocalPushDialogEvent(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }
}
