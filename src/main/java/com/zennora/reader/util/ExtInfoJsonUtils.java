package com.zennora.reader.util;

import com.zennora.reader.bean.LocalPushDataBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra data of a local push as the fields of its statistics events, and the daily counts of
 * shown pushes.
 */
public class ExtInfoJsonUtils {

    /** The push's extra data put into base (a new object when null); null when there is none. */
    public static JSONObject toJson(LocalPushDataBean.ExtInfoData extInfo, JSONObject base) {
        if (extInfo == null) {
            return null;
        }
        JSONObject json = base != null ? base : new JSONObject();
        try {
            json.put("push_id", extInfo.push_id);
            json.put("push_type", extInfo.push_type);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /** Counts one more local push shown today. */
    public static void onPushShown() {
        ReaderPrefs.setDailyLocalPushCount(ReaderPrefs.getDailyLocalPushCount() + 1);
    }

    /** Notes that a push was shown inside the app today. */
    public static void markInAppShown() {
        ReaderPrefs.setNcDialogShownForRead(true);
    }
}
