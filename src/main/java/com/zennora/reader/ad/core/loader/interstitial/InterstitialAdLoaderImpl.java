/*
 * Loads one interstitial ad for a slot and shows it on the activity that is still held. loadAds
 * records a start time, builds a ReqInfo with the slot's DSPs merged into the interstitial
 * platform list, and starts an anonymous AdRequester with a 3000 ms timeout. Three routes lead to
 * display: a direct success outside mixed compete mode, the first completed bid result, and a
 * backup result. All three call onHandleInterstitialShow, where the hasShowed flag lets only the
 * first one through. Failures and the timeout go through onRequestFailed, which reports at most
 * once while canCalled() allows it, and uploadTime sends elapsed time with each outcome.
 */
package com.zennora.reader.ad.core.loader.interstitial;

import android.app.Activity;

import com.zennora.reader.ad.base.context.ApplicationHelper;
import com.zennora.reader.ad.base.log.AkLogUtils;
import com.zennora.reader.ad.base.utils.AkStringUtil;
import com.zennora.reader.ad.base.utils.AkTimeUtils;
import com.zennora.reader.ad.bases.base.LoaderInfo;
import com.zennora.reader.ad.bases.base.ReqInfo;
import com.zennora.reader.ad.bases.config.SupportPlConfig;
import com.zennora.reader.ad.bases.listener.AdInterstitialListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WxInterstitialAd;
import com.zennora.reader.ad.core.bridge.CoreBirdgeProxy;
import com.zennora.reader.ad.core.loader.utils.AdFilterUtils;
import com.zennora.reader.ad.core.log.TorchTk;
import com.zennora.reader.ad.core.requester.AdRequestListener;
import com.zennora.reader.ad.core.requester.AdRequester;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插屏广告加载
 */
public class InterstitialAdLoaderImpl implements InterstitialAdLoader {


    /**
     * Caller's listener; it is also passed into the adapter builder and set to null by destroy().
     */
    private AdInterstitialListener mInterstitialLoaderListener;


    private AdSlot mAdSpace;
    private AdRequester mAdRequest;



    /**
     * Weak so the loader does not keep the Activity alive; it is checked for null and
     * isFinishing() before the adapter is built and again before showing.
     */
    private WeakReference<Activity> mWeakActivity;
    /**
     * Set at the start of loadAds; uploadTime reports now minus this. Example: a start at 10000 ms
     * and a show at 11250 ms report 1250.
     */
    private long mStartTime;
    /**
     * Request timeout in milliseconds handed to setReqTimeOut.
     */
    private int mMaxOverTimeMillis = 3000;
    /**
     * Set once and never cleared, so at most one ad per loader instance is passed on to be shown,
     * across all loadAds calls.
     */
    private final AtomicBoolean hasShowed = new AtomicBoolean(false);
    private final int render_support;
    /**
     * Built by loadAds; null before then, which makes uploadTime do nothing.
     */
    private ReqInfo mReqInfo;

    public InterstitialAdLoaderImpl(Activity activity, AdSlot adSpace, AdInterstitialListener interstitialLoaderListener) {
        this.mInterstitialLoaderListener = interstitialLoaderListener;
        this.mAdSpace = adSpace;
        this.mWeakActivity = new WeakReference<>(activity);
        render_support = 1;
    }

    /**
     * Sends an "interstitial_cont" event with the outcome and elapsed time, using qid as both the
     * request id and the sid.
     */
    private void uploadTime(boolean isSuccess, String qid) {
        if (mReqInfo != null) {
            TorchTk tk = new TorchTk(mReqInfo, "interstitial_cont")
                    .addInterstitial(isSuccess, AkTimeUtils.getCurrentTimeMillis() - mStartTime);
            tk.addReqid(qid).addSid(qid);
            tk.send();
        }
    }

    /**
     * Leaves mReqInfo and mWeakActivity in place; the running request is not stopped, and the
     * listener null checks make its later callbacks silent.
     */
    @Override
    public void destroy() {
        mInterstitialLoaderListener = null;
        mAdSpace = null;
        mAdRequest = null;
    }

    @Override
    public void loadAds() {
        if (null == mAdSpace) {
            throw new IllegalStateException("params cannot be empty");
        }

        // Taken before the request is built so the reported time includes request setup.
        mStartTime = AkTimeUtils.getCurrentTimeMillis();

        // Request type 1 with display type 6; configAdapter sets display type 6 again on the
        // ReqInfo it receives.
        mReqInfo = new ReqInfo(1)
                .setAdSpaceInfo(mAdSpace)
                .setLoaderInfo(new LoaderInfo())
                .setDisplayType(6)
                .setSupportPl(SupportPlConfig.mergeList(mAdSpace.getSupportDsps(), SupportPlConfig.getSupportInterstitialPl()));
        mAdRequest = new AdRequester<WxInterstitialAd>(mReqInfo) {
            @Override
            protected void configAdapter(ReqInfo reqInfo) {
                // An adapter is built only while the activity exists and is not finishing;
                // otherwise that DSP is failed with code 1104002.
                if(mWeakActivity != null && mWeakActivity.get() != null && !mWeakActivity.get().isFinishing()){
                    CoreBirdgeProxy.getInstance()
                            .buildInterstitialRequestAdapter(reqInfo.setDisplayType(6), mWeakActivity.get(), this, mInterstitialLoaderListener);
                }else{
                    onRequestDspFailed(reqInfo,reqInfo.getDspId(),false, 1104002, "not support the ad type.");
                }
            }

            @Override
            public void onHandleReqCompleteResult() {
                super.onHandleReqCompleteResult();
                //返回竞价的结果
                if(null != getCompleteResults() && !getCompleteResults().isEmpty() && null != getCompleteResults().get(0) && !AdFilterUtils.isFilter(getCompleteResults().get(0).getAdBean())){
                    onHandleInterstitialShow(getCompleteResults().get(0));
                }else{
                    onRequestFailed(11040001, "all dsp req failed-1");
                }

            }

            @Override
            public void onRequestSuccess(int type, final AdRequestListener.SuccessResult<WxInterstitialAd> successResult) {
                //根据 key 等进行过滤
                if(null != successResult.ads){
                    // Here the filter fields come from the result's tkBean, not from the ad
                    // object.
                    String filterKey = AdFilterUtils.getFilterKey(successResult.tkBean);
                    String filterPackageName = AdFilterUtils.getFilterPackageName(successResult.tkBean);
                    String filterImageUrl = AdFilterUtils.getFilterImageUrl(successResult.tkBean);
                    String filterActionUrl = AdFilterUtils.getFilterActionUrl(successResult.tkBean);
                    String filterDeepLinkUrl = AdFilterUtils.getFilterDeepLinkUrl(successResult.tkBean);
                    String filterVideoUrl = AdFilterUtils.getFilterVideoUrl(successResult.tkBean);
                    String filterVideoCoverUrl = AdFilterUtils.getFilterVideoCoverUrl(successResult.tkBean);
                    // 7种过滤字段，满足其中一个即认为是过滤广告
                    String filterValue = null;
                    int filterType = -1;
                    // Same seven-field test and package-first priority as the native loader: a hit
                    // reports code 12010006, fails this DSP with 11040006, and returns before the
                    // parent sees it.
                    if (!AkStringUtil.isEmpty(filterKey) || !AkStringUtil.isEmpty(filterPackageName) || !AkStringUtil.isEmpty(filterImageUrl)
                            || !AkStringUtil.isEmpty(filterActionUrl) || !AkStringUtil.isEmpty(filterDeepLinkUrl) || !AkStringUtil.isEmpty(filterVideoUrl)
                            || !AkStringUtil.isEmpty(filterVideoCoverUrl)) {
                        // 若多个字段都不为空，则以packageName优先
                        if (!AkStringUtil.isEmpty(filterPackageName)) {
                            filterValue = filterPackageName;
                            filterType = 0;
                        } else {
                            if (!AkStringUtil.isEmpty(filterKey)) {
                                filterValue = filterKey;
                                filterType = 1;
                            } else {
                                if (!AkStringUtil.isEmpty(filterImageUrl)) {
                                    filterValue = filterImageUrl;
                                    filterType = 2;
                                } else {
                                    if (!AkStringUtil.isEmpty(filterActionUrl)) {
                                        filterValue = filterActionUrl;
                                        filterType = 3;
                                    } else {
                                        if (!AkStringUtil.isEmpty(filterDeepLinkUrl)) {
                                            filterValue = filterDeepLinkUrl;
                                            filterType = 4;
                                        } else {
                                            if (!AkStringUtil.isEmpty(filterVideoUrl)) {
                                                filterValue = filterVideoUrl;
                                                filterType = 5;
                                            } else {
                                                if (!AkStringUtil.isEmpty(filterVideoCoverUrl)) {
                                                    filterValue = filterVideoCoverUrl;
                                                    filterType = 6;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        uploadFilterCode(successResult.reqInfo, successResult.ads,
                                successResult.ecpm, true, 12010006,
                                successResult.tkBean, filterType, filterValue);
                        onRequestResultFilter(successResult.reqInfo, successResult.dspId,
                                11040006,
                                "ad filter by key or package", successResult);
                        return;
                    }
                }
                super.onRequestSuccess(type, successResult);
                //type 为3 时不展示
                //如果不是混排竞价模式则直接进行渲染展示
                if(type != 3 && !isEnableMixedCompete() && successResult.prirtty == 0 && canCalled()){
                    onHandleInterstitialShow(successResult.ads);
                }

            }

            @Override
            public void onRequestBackup(int type, AdRequestListener.SuccessResult<WxInterstitialAd> successResult) {
                super.onRequestBackup(type,successResult);
                // A backup is handed to show only if it is non-null and not filtered; once an ad
                // has been shown, onHandleInterstitialShow ignores it.
                if (null != successResult.ads && !AdFilterUtils.isFilter(successResult.ads.getAdBean())) {
                    if (!hasShowed.get()) {
                        AkLogUtils.error("兜底准备曝光:" + successResult.ads.getQid());
                    }
                    onHandleInterstitialShow(successResult.ads);
                }
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                super.onRequestFailed(code, msg);
                if (canCalled()) {
                    called();
                    // Failure timing is sent under the request's own id, because no ad qid exists
                    // on this path.
                    uploadTime(false, mReqInfo.getReqId());
                    ApplicationHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mInterstitialLoaderListener != null) {
                                // The failure passes on the errors the requester has gathered, not
                                // only this code and message.
                                mInterstitialLoaderListener.onAdLoadFailed(mReqInfo != null ? mReqInfo.getReqId() : "", code, getErrors());
                            }
                        }
                    });
                }
            }

            @Override
            public void onRequestTimeOver(int type) {
                // A timeout becomes a failure only while a listener exists and nothing has been
                // shown; it calls this object's onRequestFailed, so the canCalled() gate still
                // applies.
                super.onRequestTimeOver(type);
                if(mInterstitialLoaderListener!=null&&mAdRequest!=null&&!hasShowed.get()){
                    mAdRequest.onRequestFailed(11000021, "interstitial_time_out");
                }
            }

            /**
             * 处理插屏展示
             */
            private synchronized void onHandleInterstitialShow(final WxInterstitialAd successResult) {
                called();
                if (!hasShowed.get()) {
                    hasShowed.set(true);
                    //成功
                    ApplicationHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null listener (after destroy) or a null ad takes the else branch,
                            // where no one is notified.
                            if (mInterstitialLoaderListener != null && successResult != null) {
                                //判断 activity 是否存活
                                if (mWeakActivity == null || mWeakActivity.get() == null || mWeakActivity.get().isFinishing()) {
                                    uploadTime(false, successResult.getQid());
                                    new TorchTk(successResult.getAdBean(), "sdk_ad_request_faied")
                                            .addErrorMsgWithType(1, 13010007, "插屏依附页面被关闭了 dspId:" + successResult.getDspId()).send();
                                    new TorchTk(successResult.getAdBean(), "sdk_ad_popup")
                                            .addErrorMsgWithType(5, 13010007, "插屏依附页面被关闭了 dspId:" + successResult.getDspId()).send();
                                    mInterstitialLoaderListener.onAdLoadFailed(successResult.getQid(), 13010007, "插屏依附页面被关闭了 dspId:" + successResult.getDspId());
                                    return;
                                }
                                // Success is reported, and timing sent, before show is called.
                                mInterstitialLoaderListener.onAdLoadSuccess(null,successResult.getQid());
                                uploadTime(true, successResult.getQid());
                                //Activity 有可能会被销毁了
                                if (mWeakActivity.get() == null || mWeakActivity.get().isFinishing()) {
                                    return;
                                }
                                successResult.show(mWeakActivity.get());
                            } else {
                                // After destroy the ad is not shown, and only the failure events
                                // are sent.
                                if(null != successResult){
                                    uploadTime(false, successResult.getQid());
                                    new TorchTk(successResult.getAdBean(), "sdk_ad_request_faied")
                                            .addErrorMsgWithType(1, 13010008, "插屏依附页面被销毁了。dspId:" + successResult.getDspId()).send();
                                    new TorchTk(successResult.getAdBean(), "sdk_ad_popup")
                                            .addErrorMsgWithType(5, 13010007, "插屏依附页面被销毁了。dspId:" + successResult.getDspId()).send();
                                }
                            }
                        }
                    });
                }
            }

            // Cached-material notices are ignored by this loader.
            @Override
            public void onRequestMaterialCached(int code, String msg, boolean sendTk) {

            }
        };
        // The timeout is set before request() so that it applies to this request.
        mAdRequest.setReqTimeOut(mMaxOverTimeMillis).request();
    }

}
