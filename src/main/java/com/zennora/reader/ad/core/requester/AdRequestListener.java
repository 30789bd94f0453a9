package com.zennora.reader.ad.core.requester;

import com.zennora.reader.ad.bases.base.ReqInfo;

import java.util.Map;

/**
 * What a platform's request adapter tells the requester: an ad, a backup ad, or a failure of its
 * platform.
 */
public interface AdRequestListener<T> {

    void onRequestSuccess(int type, SuccessResult<T> successResult);

    void onRequestBackup(int type, SuccessResult<T> successResult);

    void onRequestDspFailed(ReqInfo reqInfo, int dspId, boolean sendTk, int code, String msg);

    void onRequestMaterialCached(int code, String msg, boolean sendTk);

    /** One platform's answer. */
    class SuccessResult<T> {
        public T ads;
        public ReqInfo reqInfo;
        public int dspId;
        public int ecpm;
        public boolean sendTk;
        public int prirtty;
        public Map<String, String> tkBean;
    }
}
