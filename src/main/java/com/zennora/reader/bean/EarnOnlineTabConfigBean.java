package com.zennora.reader.bean;

/**
 * Earn online tab: its style and the image shown on it.
 */
public class EarnOnlineTabConfigBean {
    public int style;
    public String image_url;
}
