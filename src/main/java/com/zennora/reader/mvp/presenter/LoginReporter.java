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

    /** A sign-in was started (the loading page chooses the way). */
    public void reportLoginStart(com.zennora.reader.bean.LoginEntry.LoginParams params) {
        report(params.mPageCode, "wkr2701086", "from_type", params.fromType);
    }

    /** The WiFi master app was asked for the user's profile. */
    public void reportWifiLoginStart(com.zennora.reader.bean.LoginEntry.LoginParams params) {
        report(params.mPageCode, "wkr2701087", "from_type", params.fromType);
    }

    /** The WiFi master app's profile answer: valid (its page opens) or not (phone sign-in). */
    public void reportWifiLogin(com.zennora.reader.bean.LoginEntry.LoginParams params,
                                com.zennora.reader.event.GetMobileEvent event, boolean valid) {
        report(params.mPageCode, "wkr2701088", "code", valid ? event.getCode() : -event.getCode() - 1);
    }

    /** The way the sign-in goes on (2 phone number). */
    public void reportLoginType(com.zennora.reader.bean.LoginEntry.LoginParams params, int type) {
        report(params.mPageCode, "wkr2701089", "type", type);
    }

    /** The agreement box of the carrier sign-in page was ticked or cleared. */
    public void reportAgreementChecked(String pageCode, boolean checked) {
        report(pageCode, "wkr2701090", "checked", checked ? 1 : 0);
    }

    /** The carrier was asked for the phone's (masked) number. */
    public void reportPreLoginStart(com.zennora.reader.bean.LoginEntry.LoginParams params) {
        report(params.mPageCode, "wkr2701091", "from_type", params.fromType);
    }

    /** The carrier's answer about the phone's number (1 given). */
    public void reportPreLoginResult(com.zennora.reader.bean.LoginEntry.LoginParams params, int code, String msg, Object result) {
        report(params.mPageCode, "wkr2701092", "code", code);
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
