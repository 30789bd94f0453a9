package com.zennora.reader.bean;

/**
 * VIP text links.
 */
public class VipTextLinkConfigBean {
}
