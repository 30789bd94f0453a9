package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.RewardEndReportResp;

/**
 * Posted with the server's answer to a reward video's end report: the answer, the tag the page
 * that showed the video gave it, and the book involved (0 for none).
 */
public class RewardVideoEndReportRespEvent {
    private final int code;
    private final Object tag;
    private final int bookID;
    private final RewardEndReportResp data;

    public RewardVideoEndReportRespEvent(RewardEndReportResp data, Object tag, int bookID) {
        this.code = data == null ? -1 : data.getCode();
        this.data = data;
        this.tag = tag;
        this.bookID = bookID;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public int getBookID() {
        return bookID;
    }

    public RewardEndReportResp getData() {
        return data;
    }
}
