package com.zennora.reader.event;

/**
 * Posted when the user comes back from the WeChat business view (the fast-pay signing page):
 * the signing order's id, whose fast-pay status the page then asks the server for.
 */
public class WeiXinBusinessEvent {
    private final String orderId;

    public WeiXinBusinessEvent(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
