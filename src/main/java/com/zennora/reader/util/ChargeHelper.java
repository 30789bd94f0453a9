package com.zennora.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lantern.auth.openapi.OAuthApi;
import com.zennora.reader.activity.WifiH5PayActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;

/**
 * Starts paying a created charge order the way the order says: a web page (H5), an app's pay
 * scheme, or a pay SDK by the order's pay way code.
 */
public class ChargeHelper {

    public PayWayUtils.PayResult pay(Activity activity, ChargeRespBean.DataBean data) {
        PayWayUtils.PayResult result = new PayWayUtils.PayResult();
        if (data.is_h5()) {
            String url = data.getH5_url();
            if (TextUtils.isEmpty(url)) {
                result.errorCode = "c_30001";
                result.errorMessage = "request order success, but h5 pay url is empty";
                return result;
            }
            if (url.startsWith("http")) {
                Intent intent = new Intent(activity, WifiH5PayActivity.class);
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", url);
                activity.startActivity(intent);
            } else if (AppUtils.isAppInstalled(WKRApplication.get(), "com.tencent.mm")) {
                // a pay scheme of the WeChat app
                ActivityNavigator.openUrl(activity, url);
            } else {
                result.errorCode = "c_30001";
                result.errorMessage = "need wechat, but wechat not install";
                return result;
            }
            result.payType = 1;
            result.needCheck = true;
            result.success = true;
            return result;
        }
        String code = data.getCode();
        if ("wechatgirl".equals(code)) {
            ChargeRespBean resp = new ChargeRespBean();
            resp.setData(data);
            PayWayUtils.startWeChatPay(null, resp, activity);
        } else if ("alisdkgirlnew".equals(code)) {
            PayWayUtils.startAliPay(activity, data);
        } else if ("wifigirlsdk".equals(code)) {
            PayWayUtils.startWifiSdkPay(activity, data);
        } else if ("wifigirlsdk_alipay".equals(code) || "wifigirlsdk_wechat".equals(code)) {
            PayWayUtils.startWifiChannelPay(activity, data);
        } else if (!OAuthApi.isWkAppInstalled()) {
            // other pay ways are paid in the WiFi master app
            ChargePresenter.getInstance().cancelOrder(data.getOrder_id());
            result.errorCode = "c_40003";
            result.errorMessage = "need wifi master, but wifi master not install";
            return result;
        }
        result.success = true;
        return result;
    }
}
