package com.zennora.reader.util;

import com.zennora.reader.stat.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that something happened in a part of the app (a module such as "account"), for a book
 * and chapter when it concerns one (0 otherwise), as a custom statistics event.
 */
public class EventUtil {

    public static void record(String module, int bookId, int chapterId, String action) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("module", module);
            ext.put("chapter_id", chapterId);
            ext.put("action", action);
        } catch (JSONException e) {
            // plain keys and values, so this does not happen
        }
        StatManager.getInstance().onCustomEvent(null, null, module, "event_" + action, bookId, null,
                System.currentTimeMillis(), ext);
    }
}
