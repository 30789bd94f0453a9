package com.zennora.reader.bean;

/**
 * The shelf's bottom bubble ad as the server configures it for a page (bottom_bubble_ad_conf):
 * which ad position fills it, how it closes and what it says.
 */
public class BottomBubbleAdConfBean {
    private String position_id = "";
    private int adtype;
    /** 1: the bubble has a close button, and once closed stays away for timer seconds. */
    private int close_type;
    private int timer;
    private int is_show_dot;
    private String desc;

    public String getPositionId() {
        return position_id == null ? "" : position_id;
    }

    public int getAdtype() {
        return adtype;
    }

    public int getCloseType() {
        return close_type;
    }

    public int getTimer() {
        return timer;
    }

    public int getIsShowDot() {
        return is_show_dot;
    }

    public String getDesc() {
        return desc;
    }

    /** True when the span of timer seconds since the user closed the bubble has run out. */
    public boolean isTimerSpanEnd() {
        return System.currentTimeMillis() - com.zennora.reader.util.ReaderPrefs.getBookShelfBubbleCloseTime() >= timer * 1000L;
    }
}
