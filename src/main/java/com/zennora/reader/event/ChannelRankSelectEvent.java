package com.zennora.reader.event;

/**
 * Posted when the user picked a period on the rank page: the channel tab shown (its name as tag,
 * and its id) and the period chosen.
 */
public class ChannelRankSelectEvent {
    private String tag;
    private int periodId;
    private int channelId;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPeriodId() {
        return periodId;
    }

    public void setPeriodId(int periodId) {
        this.periodId = periodId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
