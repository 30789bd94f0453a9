package com.zennora.reader.daemon;

import android.content.Context;

import com.zennora.reader.stat.StatManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Takes the stats that other processes send to the main process and reports each as the app's
 * custom event: its "item_code" entry names the event, all entries go along as its ext.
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
        Object itemCode = info.get("item_code");
        StatManager.get().onCustomEvent(null, null, null, itemCode == null ? null : itemCode.toString(), -1, null,
                System.currentTimeMillis(), new JSONObject(info));
    }
}
