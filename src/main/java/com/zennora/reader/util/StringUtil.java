package com.zennora.reader.util;

/**
 * Text helpers.
 */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
