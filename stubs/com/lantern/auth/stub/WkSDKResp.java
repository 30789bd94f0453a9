package com.lantern.auth.stub;

import android.content.Intent;

/**
 * Stand-in for the WiFi master SDK's answer (sign-in or payment) that the WiFi master app sends
 * back to WifiCallbackActivity. It reads the answer's fields from the intent's extras ("what",
 * "data", "retcode", "retmsg"); an intent without "what" is no SDK answer (null).
 */
public class WkSDKResp {
    public String mWhat;
    public String mData;
    public int mRetCode;
    public String mRetMsg;

    public static WkSDKResp decode(Intent intent) {
        if (intent == null || !intent.hasExtra("what")) {
            return null;
        }
        WkSDKResp resp = new WkSDKResp();
        resp.mWhat = intent.getStringExtra("what");
        resp.mData = intent.getStringExtra("data");
        resp.mRetCode = intent.getIntExtra("retcode", -1);
        resp.mRetMsg = intent.getStringExtra("retmsg");
        return resp;
    }
}
