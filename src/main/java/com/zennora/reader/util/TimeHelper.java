package com.zennora.reader.util;

/**
 * The app's clock: the one place the current time is read from.
 */
public class TimeHelper {
    private static final TimeHelper instance = new TimeHelper();

    public static TimeHelper getInstance() {
        return instance;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
