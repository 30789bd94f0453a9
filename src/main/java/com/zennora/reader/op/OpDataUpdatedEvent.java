package com.zennora.reader.op;

/**
 * Posted when the operations pop-ups of a page code changed on the server.
 */
public class OpDataUpdatedEvent {
    public final String pageCode;

    public OpDataUpdatedEvent(String pageCode) {
        this.pageCode = pageCode;
    }
}
