package com.zennora.reader.bean;

/**
 * Chapters read before the pay feedback info refreshes.
 */
public class PayFeedbackConfigBean {
    public int chapter_num;
}
