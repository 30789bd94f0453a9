package com.zennora.reader.event;

/**
 * Posted when the WeChat pay SDK answers a payment: tagResp is one of the PayEventCodes WX_PAY_*
 * values; statCode and statMsg are the SDK's error code and text, reported with the statistics.
 */
public class WeiXinPayEvent {
    private final int tagResp;
    private final String statCode;
    private final String statMsg;

    public WeiXinPayEvent(int tagResp, String statCode, String statMsg) {
        this.tagResp = tagResp;
        this.statCode = statCode;
        this.statMsg = statMsg;
    }

    public int getTagResp() {
        return tagResp;
    }

    public String getStatCode() {
        return statCode;
    }

    public String getStatMsg() {
        return statMsg;
    }
}
