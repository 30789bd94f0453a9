package com.zennora.reader.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lantern.auth.openapi.OAuthApi;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * The pay way to offer and the hand-over of a charge order to its pay SDK. Each SDK's answer comes
 * back as an event on EventBus: WeiXinPayEvent, AliPayEvent, WifiPaySdkEvent.
 */
public class PayWayUtils {

    /**
     * How starting a payment went: success when the payment was handed over; payType 1 for a web
     * payment, whose result must be asked from the server once the user is back (needCheck).
     */
    public static class PayResult {
        public boolean success;
        public int payType;
        public boolean needCheck;
        public String errorCode;
        public String errorMessage;

        public boolean isSuccess() {
            return success;
        }
    }

    /** Told the result of a pay page opened with its request code. */
    public interface PayResultListener {
        void onPayResult(String result, int resultCode);
    }

    private static final java.util.Map<String, PayResultListener> payResultListeners = new java.util.HashMap<>();

    public static void setPayResultListener(String requestCode, PayResultListener listener) {
        payResultListeners.put(requestCode, listener);
    }

    /**
     * Tells the listener waiting under requestCode the result (the order id) and its code (1 paid,
     * -1 not), once.
     */
    public static void notifyPayResult(String requestCode, String result, int resultCode) {
        PayResultListener listener = payResultListeners.remove(requestCode);
        if (listener != null) {
            listener.onPayResult(result, resultCode);
        }
    }

    /**
     * The pay way the user chose last (saved by the pay way page) among payWays, else the first
     * one; payWays null means those of the charge config. Null when there is none.
     */
    public static PayWaysBean getDefaultPayWay(Context context, List<PayWaysBean> payWays) {
        if (payWays == null) {
            ChargeValueTypeResBean.DataBean config = ReaderSettings.getInstance().getChargeValueType();
            payWays = config == null ? null : config.getPayWays();
        }
        if (payWays == null || payWays.isEmpty()) {
            return null;
        }
        String saved = ReaderSettings.getInstance().getPayWay();
        if (!TextUtils.isEmpty(saved)) {
            for (PayWaysBean payWay : payWays) {
                if (payWay != null && saved.equals(payWay.getCode())) {
                    return payWay;
                }
            }
        }
        return payWays.get(0);
    }

    /** Sends the order to WeChat; appId null takes the one in the order's pay parameters. */
    public static void startWeChatPay(String appId, ChargeRespBean resp, Activity activity) {
        PayReq req = new PayReq();
        try {
            JSONObject info = new JSONObject(resp.getData().getPay_info());
            req.appId = TextUtils.isEmpty(appId) ? info.optString("appid") : appId;
            req.partnerId = info.optString("partnerid");
            req.prepayId = info.optString("prepayid");
            req.nonceStr = info.optString("noncestr");
            req.timeStamp = info.optString("timestamp");
            req.packageValue = info.optString("package");
            req.sign = info.optString("sign");
        } catch (Exception e) {
            EventBus.getDefault().post(new WeiXinPayEvent(PayEventCodes.WX_PAY_FAILURE, "c_30001", "bad wechat pay info"));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled()) {
            EventBus.getDefault().post(new WeiXinPayEvent(PayEventCodes.WX_PAY_FAILURE, "c_30001", "wechat not installed"));
        } else if (!api.sendReq(req)) {
            EventBus.getDefault().post(new WeiXinPayEvent(PayEventCodes.WX_PAY_FAILURE, "c_30001", "wechat pay request not sent"));
        }
    }

    /** Pays the order with Alipay in the background and posts its answer. */
    public static void startAliPay(final Activity activity, final ChargeRespBean.DataBean data) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(data.getPay_info(), true);
                String status = result == null ? null : result.get("resultStatus");
                int code;
                if ("9000".equals(status)) {
                    code = PayEventCodes.ALI_PAY_SUCCESS;
                } else if ("6001".equals(status)) {
                    code = PayEventCodes.ALI_PAY_CANCEL;
                } else {
                    code = PayEventCodes.ALI_PAY_FAILURE;
                }
                EventBus.getDefault().post(new AliPayEvent(code, status));
            }
        });
    }

    /** Pays the order through the WiFi master app's pay SDK. */
    public static void startWifiSdkPay(Activity activity, ChargeRespBean.DataBean data) {
        startWifiPay(activity, data);
    }

    /** Pays the order through a channel (Alipay or WeChat) of the WiFi master app's pay SDK. */
    public static void startWifiChannelPay(Activity activity, ChargeRespBean.DataBean data) {
        startWifiPay(activity, data);
    }

    /** The WiFi pay SDK works only with the WiFi master app; without it the payment fails. */
    private static void startWifiPay(Activity activity, ChargeRespBean.DataBean data) {
        if (!OAuthApi.isWkAppInstalled()) {
            EventBus.getDefault().post(new WifiPaySdkEvent("wifi_sdk_pay_failure", "wifi master not installed"));
            return;
        }
        EventBus.getDefault().post(new WifiPaySdkEvent("wifi_sdk_pay_failure", "wifi pay sdk not available"));
    }

    /** Points a yuan buys. */
    public static final BigDecimal POINT_RATE = new BigDecimal(100);
}
