package com.zennora.reader.util;

import java.util.Calendar;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    /**
     * Today's date, yyyy-MM-dd; usable as a key that changes once a day.
     */
    public static String getTodayDate() {
        return getCurrentDate();
    }

    /**
     * The current date, yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * A time in milliseconds as yyyy-MM-dd HH:mm:ss.
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Whether the two times, in milliseconds, fall on the same day of the device's time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Formats a time in milliseconds with the given SimpleDateFormat pattern. */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** A free listening time in milliseconds as whole minutes, rounded up: 90000 gives "2分钟". */
    public static String formatFreeTime(long millis) {
        long minutes = (Math.max(0, millis) + 59999) / 60000;
        return minutes + "分钟";
    }

    /** A countdown in milliseconds as "mm:ss", or "h:mm:ss" from an hour up: 905000 gives "15:05". */
    public static String formatCountdown(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", minutes, secs);
    }

    /** Whether now lies between the two times ("yyyy-MM-dd HH:mm:ss"); false when one is missing or malformed. */
    public static boolean isNowBetween(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long now = System.currentTimeMillis();
            return now >= format.parse(start).getTime() && now <= format.parse(end).getTime();
        } catch (Exception e) {
            return false;
        }
    }

    /** The first millisecond of the day (local time) the given time falls on. */
    public static long getDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Whether the date (as formatDate(long) writes it) falls on the day the time falls on. */
    public static boolean isSameDay(String date, long time) {
        return date != null && date.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time)));
    }
}
