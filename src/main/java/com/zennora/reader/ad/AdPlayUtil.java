package com.zennora.reader.ad;

import android.text.TextUtils;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/** How an ad is played and followed. */
public class AdPlayUtil {

    /** A tap on the ad opens its deep link (it has one). */
    public static boolean isDeeplinkAd(WFADRespBean.DataBean.AdsBean ad) {
        return ad != null && ad.getMaterial() != null && !TextUtils.isEmpty(ad.getMaterial().getDeeplink_url());
    }

    /** A video ad plays by itself when shown (in the given scene). */
    public static boolean isAutoPlay(WFADRespBean.DataBean.AdsBean ad, int scene) {
        return ad != null && ad.isVideoAdBean();
    }
}
