package com.zennora.reader.op;

/**
 * Posted when the operations data (popups) of a page changed, so that the page asks for it again.
 */
public class OpDataEvent {
    public String pageCode;

    public OpDataEvent(String pageCode) {
        this.pageCode = pageCode;
    }
}
