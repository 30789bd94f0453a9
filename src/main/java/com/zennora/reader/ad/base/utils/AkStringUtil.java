/*
 * True for a null or zero-length string, through Android's TextUtils.
 */
package com.zennora.reader.ad.base.utils;

import android.text.TextUtils;

public class AkStringUtil {
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
