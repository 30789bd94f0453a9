package com.zennora.reader.engine.ad;

import com.zennora.reader.ad.core.base.WXAdvNativeAd;

import java.util.ArrayList;
import java.util.List;

/** An ad of the ad SDK (ADX) kept in the shelf's cache, with when it was loaded. */
public class AdxAdWrapper {
    /** How long a loaded ad may be shown, in milliseconds. */
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    private WXAdvNativeAd nativeAd;
    private long createTime;
    private String sid;
    private String qid;
    private int slotId;
    private final List<String> localPaths = new ArrayList<>();

    public WXAdvNativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(WXAdvNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /** The files of the ad's pictures kept on the device. */
    public List<String> getLocalPaths() {
        return localPaths;
    }

    /** Still fit to be shown: loaded less than VALID_MILLIS ago. */
    public boolean isValid() {
        return System.currentTimeMillis() - createTime < VALID_MILLIS;
    }
}
