package com.zennora.reader.bean;

/**
 * Ad shown on the chapter pay page; slot_id is its ad slot.
 */
public class ChapterPayAdConfigBean {
    public int slot_id;
}
