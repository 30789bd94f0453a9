package com.zennora.reader.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Money and date helpers for the pay screens: exact decimal arithmetic on prices (so 30.0 - 5.1
 * gives 24.9, not 24.900000000000002), points to yuan (100 points a yuan), and date formatting.
 */
public class DateUtil {

    /** The value rounded half up to two decimals. */
    public static double toDouble(double value) {
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** a - b, computed exactly in decimal. */
    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    /** A price without trailing zeros: 30.0 gives "30", 12.50 gives "12.5". */
    public static String formatPrice(double price) {
        return BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
    }

    /** Points in yuan: 150 gives 1.5. */
    public static double pointToYuan(long points) {
        return BigDecimal.valueOf(points).divide(BigDecimal.valueOf(100)).doubleValue();
    }

    /** Points as a yuan text without trailing zeros: 150 gives "1.5", 200 gives "2". */
    public static String formatYuan(long points) {
        return formatPrice(pointToYuan(points));
    }

    /** A time in seconds since the epoch, in the given SimpleDateFormat pattern. */
    public static String formatDate(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** a + b, computed exactly in decimal. */
    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }
}
