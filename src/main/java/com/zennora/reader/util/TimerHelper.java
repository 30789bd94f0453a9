package com.zennora.reader.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's restartable timers, by id: each holds the time it was last started (the shelf restarts
 * timer 0 whenever it shows).
 */
public class TimerHelper {
    private static final TimerHelper instance = new TimerHelper();
    private final Map<Integer, Long> startTimes = new HashMap<>();

    public static TimerHelper getInstance() {
        return instance;
    }

    /** Starts the timer of the given id again from now. */
    public synchronized void resetTimer(int id) {
        startTimes.put(id, System.currentTimeMillis());
    }
}
