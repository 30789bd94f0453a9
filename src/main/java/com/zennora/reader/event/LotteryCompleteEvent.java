package com.zennora.reader.event;

/**
 * Posted when a lottery draw answered, with the answer's code (0 for a prize won).
 */
public class LotteryCompleteEvent {
    public final int code;

    public LotteryCompleteEvent(int code) {
        this.code = code;
    }
}
