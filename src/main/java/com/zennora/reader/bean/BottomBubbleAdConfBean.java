package com.zennora.reader.bean;

import com.zennora.reader.util.ReaderPrefs;

/** The server's config of a page's bottom bubble ad. */
public class BottomBubbleAdConfBean {
    private String position_id = "";
    private int adtype;
    /** 1 when the bubble shows a close button. */
    private int close_type;
    /** Seconds the bubble stays away after it was closed. */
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

    /** True once the timer has run out since the bubble was last closed. */
    public boolean isTimerSpanEnd() {
        return System.currentTimeMillis() - ReaderPrefs.getBookShelfBubbleCloseTime() >= timer * 1000L;
    }
}
