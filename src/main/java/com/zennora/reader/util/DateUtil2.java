package com.zennora.reader.util;

import java.util.Calendar;

/**
 * Date helpers.
 */
public class DateUtil2 {
    /**
     * Today's date as a number, yyyyMMdd, that changes once a day.
     */
    public static long getTodayTag() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
    }
}
