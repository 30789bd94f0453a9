/*
 * Pairs a builder of an ext object holding a download id with a reporter that sends it under a
 * caller-given item code.
 */
package com.zennora.reader.report.download;

import com.zennora.reader.stat.StatManager;

import org.json.JSONObject;

/** Download manager operations as custom stat events. */
public class DownloadEventStat {
    public static JSONObject buildExtra(long downloadId) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("download_id", downloadId);
        } catch (Exception ignore) {
        }
        return extra;
    }

    public static void report(String funId, JSONObject extra) {
        // The event has no page or book and carries the current time.
        StatManager.getInstance().onCustomEvent(null, null, null, funId, -1, null, System.currentTimeMillis(), extra);
    }
}
