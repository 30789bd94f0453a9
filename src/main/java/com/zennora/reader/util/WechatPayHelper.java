package com.zennora.reader.util;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zennora.reader.mvp.model.RespBean.FastPayInfoRespBean;

/**
 * Opens the WeChat business view that signs fast pay (paying without a pay screen) for the
 * user. currentOrderId is the signing order last sent to WeChat; the answer comes back as a
 * WeiXinBusinessEvent once the user returns.
 */
public class WechatPayHelper {

    /** The signing order last handed to WeChat, or null. */
    public static String currentOrderId;

    /**
     * Hands the signing order to WeChat; appId null uses the app's registered id. Returns false
     * when WeChat is not installed (a toast says so) or did not take the request.
     */
    public static boolean openBusinessView(String appId, FastPayInfoRespBean.WechatInfo info, Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, TextUtils.isEmpty(appId) ? null : appId);
        if (!api.isWXAppInstalled()) {
            ToastUtil.show("微信未安装");
            return false;
        }
        currentOrderId = info.getOrder_id();
        WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
        req.businessType = info.getBusiness_type();
        req.query = info.getQuery();
        return api.sendReq(req);
    }

    /**
     * Opens the Alipay signing page (the order's query is its link); the answer comes back as an
     * AlipayBusinessEvent once the user returns. Returns false when Alipay is not installed.
     */
    public static boolean openAlipayBusiness(Activity activity, FastPayInfoRespBean.WechatInfo info) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(info.getQuery()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtil.show("支付宝未安装");
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
