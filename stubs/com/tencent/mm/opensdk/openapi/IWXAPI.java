package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API object. There is no WeChat behind it: it is never installed
 * and sends no request, so no payment is made.
 */
public class IWXAPI {

    public boolean registerApp(String appId) {
        return false;
    }

    public boolean isWXAppInstalled() {
        return false;
    }

    public boolean sendReq(PayReq req) {
        return false;
    }

    public boolean sendReq(WXOpenBusinessView.Req req) {
        return false;
    }
}
