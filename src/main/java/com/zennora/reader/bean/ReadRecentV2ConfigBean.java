package com.zennora.reader.bean;

/**
 * Page for rescuing new users; url is the page to open.
 */
public class ReadRecentV2ConfigBean {
    public String url;
}
