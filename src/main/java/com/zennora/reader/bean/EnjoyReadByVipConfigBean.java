package com.zennora.reader.bean;

/**
 * Enjoy read by VIP config.
 */
public class EnjoyReadByVipConfigBean {
    /** 1 when the enjoy-read membership is offered. */
    public int status;
    /** The page that sells it. */
    public String url;
    /** The card's title and text on the sign-in VIP page. */
    public String title;
    public String description;
}
