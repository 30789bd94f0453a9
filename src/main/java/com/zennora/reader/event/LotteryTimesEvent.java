package com.zennora.reader.event;

/**
 * Posted after a sign-in lottery draw: the draws the user has left.
 */
public class LotteryTimesEvent {
    private final int lottery_times;

    public LotteryTimesEvent(int lottery_times) {
        this.lottery_times = lottery_times;
    }

    public int getLottery_times() {
        return lottery_times;
    }
}
