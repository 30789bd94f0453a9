package com.zennora.reader.ad.core.requester;

import android.os.Handler;
import android.os.Looper;

import com.zennora.reader.ad.base.log.AkLogUtils;
import com.zennora.reader.ad.bases.base.PlSlotInfo;
import com.zennora.reader.ad.bases.base.ReqInfo;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.log.TorchTk;
import com.zennora.reader.ad.strategy.RequestStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One ad request of a loader: asks each platform slot the request strategy hands out for the app's
 * slot, through the loader's adapter (configAdapter), in turn. In the bidding modes (complete 3,
 * mixed 4 and 5) the ads found are handed over at the end by onHandleReqCompleteResult; otherwise
 * each ad goes out as it comes and, when no platform had one, the request fails with 11040001.
 */
public abstract class AdRequester<T> implements AdRequestListener<T> {
    private final ReqInfo mReqInfo;
    private final List<T> mCompleteResults = new ArrayList<>();
    private final StringBuilder mErrors = new StringBuilder();
    private final AtomicBoolean mCalled = new AtomicBoolean(false);
    private int mReqTimeOut;
    private int mReqMode;
    private boolean mHasAd;

    public AdRequester(ReqInfo reqInfo) {
        mReqInfo = reqInfo;
    }

    protected abstract void configAdapter(ReqInfo reqInfo);

    /** After this many milliseconds onRequestTimeOver is called; 0 for no limit. */
    public AdRequester<T> setReqTimeOut(int millis) {
        mReqTimeOut = millis;
        return this;
    }

    public void request() {
        AdSlot slot = mReqInfo.getAdSpaceInfo();
        IStrategy strategy = new RequestStrategy(mReqInfo.getReqId());
        List<Integer> dspIds = strategy.supportDspIds(mReqInfo.getSupportPl());
        mReqMode = strategy.reqStrategyConf(slot.getSlotId(), slot.getAbTypeStatus(), dspIds).getReqMode();
        if (mReqTimeOut > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRequestTimeOver(mReqInfo.getAdType());
                }
            }, mReqTimeOut);
        }
        PlSlotInfo plSlot;
        while ((plSlot = strategy.next(slot.getSlotId(), slot.getAbTypeStatus(), dspIds)) != null) {
            mReqInfo.setDspId(plSlot.getDspId());
            configAdapter(mReqInfo);
        }
        if (mReqMode == 3 || isEnableMixedCompete()) {
            onHandleReqCompleteResult();
        } else if (!mHasAd) {
            onRequestFailed(11040001, "all dsp req failed");
        }
    }

    public void onHandleReqCompleteResult() {
        AkLogUtils.debug("竞价结束 reqId: " + mReqInfo.getReqId() + " results: " + mCompleteResults.size());
    }

    public List<T> getCompleteResults() {
        return mCompleteResults;
    }

    protected boolean isEnableMixedCompete() {
        return mReqMode == 4 || mReqMode == 5;
    }

    /** Whether the loader's listener has not been answered yet. */
    protected boolean canCalled() {
        return !mCalled.get();
    }

    protected void called() {
        mCalled.set(true);
    }

    /** The platforms' failures so far, one "dspId:code:msg" per line. */
    public String getErrors() {
        return mErrors.toString();
    }

    @Override
    public void onRequestSuccess(int type, SuccessResult<T> successResult) {
        mHasAd = true;
        mCompleteResults.add(successResult.ads);
    }

    @Override
    public void onRequestBackup(int type, SuccessResult<T> successResult) {
        mHasAd = true;
    }

    @Override
    public void onRequestDspFailed(ReqInfo reqInfo, int dspId, boolean sendTk, int code, String msg) {
        mErrors.append(dspId).append(':').append(code).append(':').append(msg).append('\n');
        if (sendTk) {
            new TorchTk(reqInfo, "sdk_ad_dsp_request_failed").addErrorMsgWithType(1, code, msg).send();
        }
    }

    public void onRequestFailed(int code, String msg) {
        mErrors.append(code).append(':').append(msg).append('\n');
    }

    public void onRequestTimeOver(int type) {
        AkLogUtils.debug("请求超时 reqId: " + mReqInfo.getReqId());
    }

    protected void onRequestResultFilter(ReqInfo reqInfo, int dspId, int code, String msg, SuccessResult<T> successResult) {
        onRequestDspFailed(reqInfo, dspId, successResult.sendTk, code, msg);
    }

    protected void uploadFilterCode(ReqInfo reqInfo, T ads, int ecpm, boolean sendTk, int code,
                                    Map<String, String> tkBean, int filterType, String filterValue) {
        if (sendTk) {
            new TorchTk(tkBean, "sdk_ad_filter").addErrorMsgWithType(filterType, code, filterValue).send();
        }
    }
}
