package com.zennora.reader.util;

import android.content.Context;

import java.util.UUID;

/**
 * Helpers around ad clicks. The dedup key identifies this run of the app in ad requests, so the
 * ad server does not serve the same ad twice in one run; init() starts a new run's key.
 */
public class ClickUtils {
    private static String dedupKey;

    public static synchronized void init(Context context) {
        dedupKey = UUID.randomUUID().toString();
    }

    public static synchronized String getDedupKey() {
        if (dedupKey == null) {
            dedupKey = UUID.randomUUID().toString();
        }
        return dedupKey;
    }
}
