package com.zennora.reader.bean;

/**
 * Enjoy read by VIP config.
 */
public class EnjoyReadByVipConfigBean {
}
