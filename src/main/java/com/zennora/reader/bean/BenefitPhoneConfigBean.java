package com.zennora.reader.bean;

/**
 * Phone benefit gift page; url is the page to open.
 */
public class BenefitPhoneConfigBean {
    public String url;
}
