package com.zennora.reader.bean;

/**
 * Tip shown on the reader pay page.
 */
public class ReadPayPageTipConfig {
    public String pay_chapter_tip;
}
