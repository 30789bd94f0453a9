package com.zennora.reader.event;

/** Posted when the discounted re-order of an unpaid order was paid. */
public class PayDiscountSuccessEvent {
}
