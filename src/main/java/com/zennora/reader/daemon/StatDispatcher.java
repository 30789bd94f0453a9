package com.zennora.reader.daemon;

import android.content.Context;

import com.zennora.reader.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the stats that other processes send to the main process and writes them to the log.
 */
public class StatDispatcher {
    private static final StatDispatcher instance = new StatDispatcher();

    public static StatDispatcher getInstance() {
        return instance;
    }

    public void dispatchStat(Context context, HashMap info) {
        if (info == null) {
            return;
        }
        for (Object entry : info.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            LogUtil.debug("stat", e.getKey() + "=" + e.getValue());
        }
    }
}
