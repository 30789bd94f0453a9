/*
 * Turns each download broadcast into one custom stat event whose ext object carries the file and
 * ad fields read from the intent extras.
 */
package com.zennora.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennora.reader.stat.StatManager;

import org.json.JSONObject;

/**
 * Takes the end of each download (DownLoadNotificationTask.sendDownLoadStatus: type 0 done,
 * 1 storage full, 2 failed) and reports it with its file, ad slot and ad id.
 */
public class WKRDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject ext = new JSONObject();
        // All the puts share one try, so if one throws, the later fields are left out, but the
        // event is still reported with what was put.
        try {
            ext.put("url", intent.getStringExtra("wkwnreader.intent.extra.FILE_URI"));
            ext.put("name", intent.getStringExtra("wkwnreader.intent.extra.FILE_NAME"));
            // Absent extras give 0 for the slot and -1 for the type. Absent strings are null, and
            // putting null removes the key.
            ext.put("slot_id", intent.getIntExtra("wkwnreader.intent.extra.FILE_SLOT_ID", 0));
            ext.put("type", intent.getIntExtra("wkwnreader.intent.extra.FILE_DOWNLOAD_TYPE", -1));
            ext.put("msg", intent.getStringExtra("wkwnreader.intent.extra.FILE_DOWNLOAD_MSG"));
            ext.put("adid", intent.getStringExtra("wkwnreader.intent.extra.FILE_DOWNLOAD_ADID"));
        } catch (Exception ignore) {
        }
        StatManager.getInstance().onCustomEvent(null, null, null, "wkr_download_status", -1, null,
                System.currentTimeMillis(), ext);
    }
}
