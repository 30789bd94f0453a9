/*
 * Loads native ads for one slot and delivers them as a list to a NativeAdListener. loadAds builds
 * a ReqInfo with the slot's DSPs merged into the semi-native platform list, then starts an
 * anonymous AdRequester whose adapter is built through CoreBirdgeProxy with the held activity.
 * Per-DSP results pass through onRequestSuccess, which drops a batch whose first ad matches a
 * filter field. The bid's end goes through onHandleReqCompleteResult, which delivers the first
 * result group, or the first N groups merged in top-N mode. Every listener call is posted to the
 * main thread and re-checks mLoaderlistener, so after destroy() nothing reaches the caller.
 */
package com.zennora.reader.ad.core.loader.adv;

import android.app.Activity;
import android.util.Log;

import com.zennora.reader.ad.base.context.ApplicationHelper;
import com.zennora.reader.ad.base.utils.AkStringUtil;
import com.zennora.reader.ad.bases.base.LoaderInfo;
import com.zennora.reader.ad.bases.base.ReqInfo;
import com.zennora.reader.ad.bases.config.SupportPlConfig;
import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.core.bridge.CoreBirdgeProxy;
import com.zennora.reader.ad.core.loader.utils.AdFilterUtils;
import com.zennora.reader.ad.core.requester.AdRequestListener;
import com.zennora.reader.ad.core.requester.AdRequester;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告加载
 */
public class WxAdvNativeAdImpl implements WxAdvNativeAdLoader {
    /**
     * Slot description; destroy() sets it to null, after which loadAds throws.
     */
    private AdSlot mTorchAdSpace;
    /**
     * Caller's listener, read when each posted runnable runs rather than when it is posted, so
     * clearing it in destroy() also silences callbacks already queued.
     */
    private NativeAdListener<List<WXAdvNativeAd>> mLoaderlistener;
    /**
     * Held weakly so the loader does not keep the Activity alive; activity.get() can return null
     * by the time configAdapter runs, and that null is passed on unchanged.
     */
    private WeakReference<Activity> activity;

    /**
     * Requester from the most recent loadAds call; each call replaces it.
     */
    private AdRequester mAdRequest;
    /**
     * False except for the single forced failure sent from onHandleReqCompleteResult's
     * empty-result branch.
     */
    private boolean feedAdCallFlag = false;

    /**
     * Only stores its arguments; no request is made until loadAds.
     */
    public WxAdvNativeAdImpl(AdSlot torchAdSpace, Activity activity,
                             NativeAdListener<List<WXAdvNativeAd>> listener) {
        this.mTorchAdSpace = torchAdSpace;
        this.mLoaderlistener = listener;
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Drops references but does not stop a request already running; its callbacks still arrive but
     * find no listener.
     */
    @Override
    public void destroy() {
        this.mTorchAdSpace = null;
        this.mLoaderlistener = null;
        this.mAdRequest = null;
    }

    @Override
    public void loadAds() {
        if (null == mTorchAdSpace) {
            throw new IllegalStateException("params cannot be empty");
        }
        LoaderInfo loaderInfo = new LoaderInfo();
        // Request type and display type are both 3 for this loader.
        ReqInfo reqInfo = new ReqInfo(3)
                .setAdSpaceInfo(mTorchAdSpace)
                .setLoaderInfo(loaderInfo)
                .setDisplayType(3);
        reqInfo.setSupportPl(SupportPlConfig.mergeList(mTorchAdSpace.getSupportDsps(), SupportPlConfig.getSupportSemiNativePl()));
        // The overrides below read the outer fields at callback time, so they see any destroy()
        // that happens after loadAds.
        mAdRequest = new AdRequester<List<WXAdvNativeAd>>(reqInfo) {

            @Override
            protected void configAdapter(ReqInfo reqInfo) {
                CoreBirdgeProxy.getInstance().buildAdvNativeAdRequestAdapter(reqInfo, activity.get(), this);
            }

            @Override
            public void onHandleReqCompleteResult() {
                // The parent's handling runs first; the listener is only reached when canCalled()
                // still allows it, and called() is marked before either branch.
                super.onHandleReqCompleteResult();
                //返回竞价的结果
                Log.d("zd", "竞价成功:" + canCalled());
                if (canCalled()) {
                    called();
                    // A null or empty result list counts as a failed bid and takes the else
                    // branch.
                    if (null != getCompleteResults() && !getCompleteResults().isEmpty()) {
                        ApplicationHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoaderlistener == null) {
                                    return;
                                }
                                //如果支持topn轮播
                                if(mTorchAdSpace != null && mTorchAdSpace.getTopNInCompeteMode() > 0){
                                    Log.d("zd2", "TOPN 竞价模式:"+mTorchAdSpace.getTopNInCompeteMode());
                                    List<WXAdvNativeAd> data = new ArrayList<>();
                                    List<List<WXAdvNativeAd>> completeResults = getCompleteResults();
                                    Log.d("zd2", "completeResults.size():"+completeResults.size());
                                    for (int i = 0; i < completeResults.size(); i++){
                                        // Stops at N groups; if fewer groups exist, all of them
                                        // are used.
                                        if(i >= mTorchAdSpace.getTopNInCompeteMode()){
                                            break;
                                        }
                                        if(null != completeResults.get(i)) {
                                            Log.d("zd2", "index:"+i+"completeResults.get(i).size():"+completeResults.get(i).size());
                                            for (int j = 0; j < completeResults.get(i).size(); j++){
                                                data.add(completeResults.get(i).get(j));
                                            }
                                        }
                                    }
                                    // Delivered as a success even when every group read was empty,
                                    // in which case data is an empty list.
                                    mLoaderlistener.onAdLoadSuccess(data);
                                }else {//不支持topn轮播
                                    // Without top-N only the first group is delivered; any later
                                    // groups are dropped.
                                    mLoaderlistener.onAdLoadSuccess(getCompleteResults().get(0));
                                }

                            }
                        });
                    } else {
                        // called() has already run above, so canCalled() alone no longer lets
                        // onRequestFailed report. This flag forces the failure through, and
                        // onRequestFailed clears it again.
                        feedAdCallFlag = true;
                        onRequestFailed(11040001, "all dsp req failed-1");
                    }
                }
            }

            @Override
            public void onRequestSuccess(int type, final AdRequestListener.SuccessResult<List<WXAdvNativeAd>> successResult) {
                //命中过滤条件的广告直接过滤
                if (successResult.ads.size()>0) {
                    // Only the first ad's tracking bean is checked, and a match rejects the whole
                    // batch.
                    String filterKey = AdFilterUtils.getFilterKey(((WXAdvNativeAd) successResult.ads.get(0)).getTKBean());
                    String filterPackageName = AdFilterUtils.getFilterPackageName(((WXAdvNativeAd) successResult.ads.get(0)).getTKBean());
                    String filterImageUrl = AdFilterUtils.getFilterImageUrl(((WXAdvNativeAd) successResult.ads.get(0)).getTKBean());
                    String filterActionUrl = AdFilterUtils.getFilterActionUrl(((WXAdvNativeAd) successResult.ads.get(0)).getTKBean());
                    String filterDeepLinkUrl = AdFilterUtils.getFilterDeepLinkUrl(((WXAdvNativeAd) successResult.ads.get(0)).getTKBean());
                    String filterVideoUrl = AdFilterUtils.getFilterVideoUrl(((WXAdvNativeAd) successResult.ads.get(0)).getTKBean());
                    String filterVideoCoverUrl = AdFilterUtils.getFilterVideoCoverUrl(((WXAdvNativeAd) successResult.ads.get(0)).getTKBean());
                    // 7种过滤字段，满足其中一个即认为是过滤广告
                    String filterValue = null;
                    int filterType = -1;
                    // Each of the seven values counts as a hit when AkStringUtil.isEmpty is false
                    // for it.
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

                        // The match is reported with code 12010006 and the batch is failed with
                        // 11040006; the return skips super.onRequestSuccess and the listener.
                        uploadFilterCode(successResult.reqInfo, successResult.ads,
                                successResult.ecpm, true, 12010006,
                                successResult.ads.get(0).getTKBean(), filterType, filterValue);
                        onRequestResultFilter(successResult.reqInfo, successResult.dspId,
                                11040006,
                                "ad filter by key or package", successResult);
                        return;
                    }
                }
                // The parent records the result before the listener is told.
                super.onRequestSuccess(type,successResult);
                //type 为3 时不回调
                if(type != 3) {
                    ApplicationHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty batch is turned into a DSP failure with code 11040005
                            // instead of an empty success.
                            if (successResult.ads.size() > 0) {
                                if (mLoaderlistener != null) {
                                    mLoaderlistener.onAdLoadSuccess(successResult.ads);
                                }
                            } else {
                                onRequestDspFailed(successResult.reqInfo, successResult.dspId, successResult.sendTk, 11040005, "all ads are disliked.");
                            }
                        }
                    });
                }
            }

            @Override
            public void onRequestFailed(final int code, final String msg) {
                super.onRequestFailed(code, msg);
                // A failure reaches the listener only while the gate is open, or when the bid's
                // end has set feedAdCallFlag.
                if (canCalled() || feedAdCallFlag) {
                    // Marks the result as delivered and resets the flag, so a later failure is not
                    // forced through again.
                    called();
                    feedAdCallFlag = false;
                    ApplicationHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLoaderlistener != null) {
                                mLoaderlistener.onAdLoadFailed(code, msg);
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
        mAdRequest.request();
    }
}
