/*
 * A lazily created singleton that requests, caches and shows one full-screen video ad at a time
 * through the ad SDK and reports each stage to the event reporter. Four package-visible fields
 * (fullVideoAd, cached, loading and showing) are shared with the load and interaction listeners,
 * which flip them as SDK callbacks arrive. loadFullScreenVideoAd refuses to start while any of
 * cached, loading or showing is true. A fresh loadId per request ties together the request, load,
 * impression and click events through buildParams. showFullVideoAd plays a cached ad if one is
 * ready and otherwise starts a load.
 */
package com.zennora.reader.mvp.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceIdUtil;
import com.zennora.openapi.common.utils.Md5Util;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.UserUtils;

import java.util.UUID;

public class FullVideoChapterAdPresenter {

    private static FullVideoChapterAdPresenter instance;

    private boolean initialized = false;


    private TTAdManager adManager;
    private TTAdNative adNative;

    TTFullScreenVideoAd fullVideoAd;//全屏视频
    boolean cached;//是否缓存
    boolean loading;//是否正在加载
    boolean showing;//是否正在显示
    /**
     * A new random id is made for each request and is sent as qid, sid and loadid. It is null
     * until the first load.
     */
    private String loadId;

    /**
     * If SDK setup throws, initialized stays false and both public methods return at once for the
     * life of the singleton.
     */
    private FullVideoChapterAdPresenter() {
        initAdSdk();
    }


    /**
     * Builds the fields shared by every event. The device identifiers are sent only as MD5 hashes.
     * user_id is added only when a user exists and has a non-empty id.
     */
    final StatParams buildParams(String adCodeId, String path) {
        StatParams params = new StatParams();
        params.put("appkey", String.valueOf(14));
        params.put("sceneid", "14");

        params.put("pl_appkey", "YOUR_PANGLE_APP_ID");
        params.put("pl_slotid", adCodeId);
        params.put("slotid", path);
        params.put("dsp_id", 3);
        params.put("qid", loadId);
        params.put("imeimd5", Md5Util.md5(DeviceIdUtil.getImei(WKRApplication.getInstance())));
        params.put("aidmd5", Md5Util.md5(DeviceIdUtil.getAndroidId(WKRApplication.getInstance())));
        params.put("oaid", ReaderPrefs.getDeviceOaid());
        params.put("sid", loadId);
        if (UserUtils.getUser() != null && !TextUtils.isEmpty(UserUtils.getUser().id)) {
            params.put("user_id", UserUtils.getUser().id);
        }
        params.put("displaytype", 5);
        return params;

    }

    /**
     * The second null check inside the lock stops a thread that waited on the lock from building
     * another instance.
     */
    public static FullVideoChapterAdPresenter getInstance() {
        if (instance == null) {
            synchronized (FullVideoChapterAdPresenter.class) {
                if (instance == null) {
                    instance = new FullVideoChapterAdPresenter();
                }
            }
        }
        return instance;
    }

    private boolean isInitialized() {
        return initialized;
    }

    /**
     * Throwable is caught so that an SDK failure cannot break construction. initialized is set
     * only after both calls succeed.
     */
    private void initAdSdk() {
        try {
            adManager = TTAdSdk.getAdManager();
            adNative = adManager.createAdNative(WKRApplication.getInstance());
            initialized = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    final void reportLoadEnd(String adCodeId, String path, int status, int errcode, String errmsg) {
        StatParams params = buildParams(adCodeId, path);
        params.put("status", status);
        params.put("errcode", errcode);
        params.put("errmsg", errmsg);
        EventReporter.getInstance().reportEvent("sdk_ad_res_load_end", params);
    }

    final void reportLoadStart(String adCodeId, String path) {
        StatParams params = buildParams(adCodeId, path);
        EventReporter.getInstance().reportEvent("sdk_ad_res_load_start", params);
    }

    final void reportClick(String adCodeId, String path, int clkType) {
        StatParams params = buildParams(adCodeId, path);
        params.put("clktype", clkType);
        params.put("cachetype", 1);
        EventReporter.getInstance().reportEvent("sdk_ad_click", params);
    }

    final void reportImpression(String adCodeId, String path, int clkType) {
        StatParams params = buildParams(adCodeId, path);
        params.put("clktype", clkType);
        params.put("cachetype", 1);
        params.put("image_mode", 3);
        EventReporter.getInstance().reportEvent("sdk_ad_impl", params);
    }

    private void reportRequestBegin(String adCodeId, String path) {
        StatParams params = buildParams(adCodeId, path);
        params.put("reqnum", 1);
        params.put("reqtime", System.currentTimeMillis());
        params.put("loadid", loadId);
        params.put("cachestatus", 0);
        params.put("reqtype", 2);
        EventReporter.getInstance().reportEvent("sdk_ad_request_beign", params);
        EventReporter.getInstance().reportEvent("sdk_ad_dsp_request_start", params);
    }

    /**
     * resnum follows status: 0 gives 1 and any failure gives 0. errcode and errmsg are added only
     * on failure. The same params are sent under both event names.
     */
    final void reportRequestEnd(String adCodeId, String path, int status, int errcode, String errmsg) {
        StatParams params = buildParams(adCodeId, path);
        params.put("reqnum", 1);
        params.put("resnum", status == 0 ? 1 : 0);
        params.put("status", status);
        if (status != 0) {
            params.put("errcode", errcode);
            params.put("errmsg", errmsg);
        }
        params.put("loadid", loadId);
        params.put("cachestatus", 0);
        params.put("reqtype", 2);
        EventReporter.getInstance().reportEvent("sdk_ad_dsp_request_end", params);
        EventReporter.getInstance().reportEvent("sdk_ad_request_faied", params);
    }

    /**
     * 加载全屏视频广告；未初始化、已缓存、加载中或正在显示时不重复请求
     */
    public synchronized void loadFullScreenVideoAd(String adCodeId, String path) {
        // These guards mean only one request is in flight at a time. They also skip requests while
        // an ad is cached or on screen.
        if (!isInitialized()) {
            return;
        }
        if (cached) {//已经缓存,不再预加载
            return;
        }
        if (loading) {//请求加载中,不重复请求
            return;
        }
        if (showing) {//广告正在显示,不重复请求
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId)
                .setSupportDeepLink(true)
                //模板全屏视频---传入期望的size，单位dp,此尺寸为期望view大小，不一定是视频实际播放大小
                .setExpressViewAcceptedSize(DensityUtil.getScreenWidth
                        (WKRApplication.getInstance()), DensityUtil.getScreenHeight(WKRApplication.getInstance()))
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        LogUtil.debug("FullVideoChapterAdPresenter", "loadFullScreenVideoAd");


        // The id is replaced before reportRequestBegin, so the begin event and every later event
        // of this request carry the new value.
        loadId = UUID.randomUUID().toString();

        reportRequestBegin(adCodeId, path);

        // loading is set before the SDK call so that overlapping calls return early. fullVideoAd
        // is cleared so onError can tell a request failure from a load failure.
        loading = true;
        fullVideoAd = null;
        //加载全屏视频广告
        adNative.loadFullScreenVideoAd(adSlot, new FullVideoAdLoadListener(this, adCodeId, path));
    }

    /**
     * 展示全屏播放视频；没有可用的已缓存广告时改为加载广告
     */
    public void showFullVideoAd(String adCodeId, String path, Activity activity) {
        if (!isInitialized()) {
            return;
        }
        // The ad plays only when it is cached, stored and not already showing. For example, if
        // cached is true but showing is also true, control falls to loadFullScreenVideoAd, which
        // then returns at its cached check without doing anything.
        if (!showing && cached && fullVideoAd != null) {
            LogUtil.debug("FullVideoChapterAdPresenter", "showFullVideoAd-->showFullScreenVideoAd");
            fullVideoAd.showFullScreenVideoAd(activity);
        } else {
            LogUtil.debug("FullVideoChapterAdPresenter", "showFullVideoAd-->checkExpiredAdDateAndFillData");
            loadFullScreenVideoAd(adCodeId, path);
        }
    }

}
