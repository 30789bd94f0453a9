package com.zennora.reader.event;

/**
 * Posted when the charge page opened by a page (named by tag) was paid: the paid order's id.
 */
public class NewChargeSuccessEvent {
    private String tag;
    private long orderId;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
