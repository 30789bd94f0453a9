/*
 * Builds an AdSlot that asks for one ad for the slot, with requestId as its dedup key, and starts
 * the load through LianWxAd. The callback then gets one of three results: code 1 with a bean
 * wrapping the first ad, code 0 with "no ad" for an empty result, or the module's own failure code
 * and message.
 */
package com.zennora.reader.engine.ad.loader;

import android.app.Activity;

import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.shell.LianWxAd;
import com.zennora.reader.core.callback.AdCallback;
import com.zennora.reader.engine.ad.AdxAdWrapper;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

import java.util.List;

/**
 * Loads one native ad for a page's slot through the ad module and hands it to the callback as an
 * ad bean (code 1), or the module's failure code and message.
 */
public class AdLoader {
    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    public void loadAd(String requestId, Activity activity, int slotId, String extSourceId, final AdCallback callback) {
        AdSlot slot = new AdSlot.Builder().setSlotId(String.valueOf(slotId)).setDedupKey(requestId).setAdCount(1).build();
        LianWxAd.loadAdvNativeAd(slot, activity, new NativeAdListener<List<WXAdvNativeAd>>() {
            @Override
            public void onAdLoadSuccess(List<WXAdvNativeAd> ads) {
                // A null or empty list is reported as code 0 with no bean. Code 1 therefore always
                // comes with a bean that holds an ad.
                if (ads == null || ads.isEmpty()) {
                    callback.run(0, "no ad", null);
                    return;
                }
                WFADRespBean.DataBean.AdsBean bean = new WFADRespBean.DataBean.AdsBean();
                AdxAdWrapper wrapper = new AdxAdWrapper();
                // Only the first ad is wrapped, matching the ad count of 1 requested in the slot.
                wrapper.setNativeAd(ads.get(0));
                // The load time is stamped here, so AdxAdWrapper.isValid counts the ad's 30
                // minutes from when it arrived.
                wrapper.setCreateTime(System.currentTimeMillis());
                bean.setAdModel(wrapper);
                callback.run(1, "", bean);
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                callback.run(code, msg, null);
            }
        }).loadAds();
    }
}
