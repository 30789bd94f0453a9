package com.zennora.reader.subscribe.constant;

/**
 * Tags the chapter-subscription panels give the charge page they open (as new_charge_from_tag),
 * so the charge page knows the charge is for an order of chapters.
 */
public class SubscribeSource {
    /** The single-chapter subscription panel. */
    public static final String ORDER_SOURCE = "subscribe_order";
    /** The batch subscription panel. */
    public static final String ORDER_SOURCE_ALT = "batch_subscribe_order";
}
