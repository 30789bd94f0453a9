package com.zennora.reader.mvp.presenter;

import com.zennora.reader.stat.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics of the sign-in pages: each step is sent as a custom event of the page that took it.
 */
public class LoginReporter {
    private static final LoginReporter instance = new LoginReporter();

    public static LoginReporter getInstance() {
        return instance;
    }

    /** The agreement box of the phone sign-in page was ticked or cleared. */
    public void reportPhoneAgreementChecked(String pageCode, boolean checked) {
        report(pageCode, "wkr2701084", "checked", checked ? 1 : 0);
    }

    /** The agreement box of the WiFi master sign-in page was ticked or cleared. */
    public void reportWifiAgreementChecked(String pageCode, boolean checked) {
        report(pageCode, "wkr2701083", "checked", checked ? 1 : 0);
    }

    /** The phone number and code were answered with code (1 signed in, 0 refused, -1 no answer). */
    public void reportLoginResult(String pageCode, int code) {
        report(pageCode, "wkr2701085", "code", code);
    }

    private void report(String pageCode, String itemCode, String key, int value) {
        JSONObject ext = new JSONObject();
        try {
            ext.put(key, value);
        } catch (JSONException e) {
            return;
        }
        StatManager.getInstance().onCustomEvent(null, pageCode, null, itemCode, -1, null, System.currentTimeMillis(), ext);
    }
}
