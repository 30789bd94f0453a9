package com.zennora.reader.event;

/** Whether the user has something new to look at (messages, sign-in, the sex choice). */
public class UserMessageEvent {
    private final boolean hasNew;

    public UserMessageEvent(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public boolean isHasNew() {
        return hasNew;
    }
}
