/*
 * Gives the wall-clock time in milliseconds since the Unix epoch.
 */
package com.zennora.reader.ad.base.utils;

public class AkTimeUtils {
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
