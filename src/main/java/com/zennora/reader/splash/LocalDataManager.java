package com.zennora.reader.splash;

import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.event.SplashAdLoadEvent;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.mvp.model.RespBean.SplashRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds what the splash page may show: the splash ad of the current request and the cached book
 * promotion, and reports how showing them went. No ad server is linked into this build, so a
 * request answers "no ad": the ad is cleared and SplashAdLoadEvent is posted, which sends the
 * splash page down its no-ad path. No promotion is cached, so the promotion getters return
 * empty values.
 */
public class LocalDataManager {
    private static final LocalDataManager INSTANCE = new LocalDataManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WFADRespBean.DataBean.AdsBean splashAd;
    private SplashRespBean promotion;

    public static LocalDataManager get() {
        return INSTANCE;
    }

    public static LocalDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the splash ad of the request started at startTime. The answer comes as a
     * SplashAdLoadEvent tagged with startTime; getSplashAd() then returns the ad, null for none.
     */
    public void requestSplashAd(final long startTime, final String welcomeSessionId, int isFromPermission,
                                long delayTime) {
        LogUtil.debug("ad", "requestSplashAd start:" + startTime + " fromPermission:" + isFromPermission
                + " delay:" + delayTime + " -> no ad");
        splashAd = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SplashAdLoadEvent(String.valueOf(startTime), welcomeSessionId, "",
                        startTime, false, 0));
            }
        });
    }

    public WFADRespBean.DataBean.AdsBean getSplashAd() {
        return splashAd;
    }

    public String getSplashAdImageUrl() {
        return splashAd == null ? null : splashAd.getImgUrl();
    }

    /** The ad has been shown; it is dropped so the same answer is not shown again. */
    public void onAdShown(int adPageType, boolean fromCache) {
        splashAd = null;
    }

    public SplashRespBean getPromotionBean() {
        return promotion;
    }

    public String getPromotionId() {
        return promotion == null ? null : promotion.getAc_id();
    }

    public String getPromotionImageUrl() {
        return promotion == null ? null : promotion.getImg_url();
    }

    public String getPromotionUrl() {
        return promotion == null ? null : promotion.getUrl();
    }

    public long getPromotionDuration() {
        return promotion == null ? 0L : promotion.getDuration();
    }

    public boolean isPromotionCanSkip() {
        return promotion != null && promotion.isCan_skip();
    }

    /** The VIP type of the promotion, empty when it is not a VIP promotion. */
    public String getVipType() {
        return promotion == null || promotion.getVip_type() == null ? "" : promotion.getVip_type();
    }

    /** The promotion has been shown once more. */
    public void onPromotionShown() {
        if (promotion != null) {
            promotion.setExpose_num(promotion.getExpose_num() + 1);
        }
    }

    /** Reports that the ad is about to be drawn. */
    public void reportAdPrepare(String uniqid, String adId, int adPageType, int adType, String source, String qid,
                                String sid, int sourceDataType, String welcomeSessionId, int exposeNum, int isSplash,
                                long startTime) {
        try {
            JSONObject data = new JSONObject();
            data.put("uniqid", uniqid);
            data.put("id", adId);
            data.put("adPageType", adPageType);
            data.put("adType", adType);
            data.put("source", source);
            data.put("qid", qid);
            data.put("sid", sid);
            data.put("source_data_type", sourceDataType);
            data.put("welcome_session_id", welcomeSessionId);
            data.put("expose_num", exposeNum);
            data.put("isSplash", isSplash);
            data.put("spend_time", System.currentTimeMillis() - startTime);
            EventReporter.get().reportEvent("wx_splash_prepare_event", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports how drawing the ad ended: status 0 is success, negative values are the timeouts
     * and positive ones the failures the page tells apart.
     */
    public void reportAdRender(WFADRespBean.DataBean.AdsBean ad, int status, int adPageType, long requestTime,
                               long renderStartTime, long startTime, String msg, String welcomeSessionId, int isSplash) {
        if (ad == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("uniqid", ad.getUniqid());
            data.put("id", ad.getAd_id());
            data.put("slotid", ad.getSlot_id());
            data.put("source_data_type", ad.getSource_data_type());
            data.put("status", status);
            data.put("adPageType", adPageType);
            data.put("request_time", requestTime);
            data.put("render_start_time", renderStartTime);
            data.put("spend_time", System.currentTimeMillis() - startTime);
            data.put("msg", msg);
            data.put("welcome_session_id", welcomeSessionId);
            data.put("isSplash", isSplash);
            EventReporter.get().reportEvent("wx_splash_render_event", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The splash page is gone: what it was shown is dropped. */
    public void release() {
        splashAd = null;
    }

    /** Drops the cached splash ad and promotion. */
    public void clear() {
        splashAd = null;
        promotion = null;
    }
}
