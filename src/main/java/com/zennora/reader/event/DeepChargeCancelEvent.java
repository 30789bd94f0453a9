package com.zennora.reader.event;

/** Posted when the user gives up the payment of the deep charge page's order. */
public class DeepChargeCancelEvent extends BaseEvent {
    private final long orderId;

    public DeepChargeCancelEvent(long orderId) {
        this.orderId = orderId;
    }

}
