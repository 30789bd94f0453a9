/*
 * Each instance gets a fixed ad type and its own random request id when built; the slot, loader
 * info, display type, platform list and current DSP id are set afterwards, mostly through setters
 * that return this so calls can be chained.
 */
package com.zennora.reader.ad.bases.base;

import com.zennora.reader.ad.bases.openbase.AdSlot;

import java.util.List;
import java.util.UUID;

/**
 * One ad request: its kind, the app's slot, the platforms (DSP ids) it may go to and the platform
 * asked at the moment.
 */
public class ReqInfo {
    private final int adType;
    /**
     * A random UUID string, fixed for the object's life.
     */
    private final String reqId = UUID.randomUUID().toString();
    private AdSlot adSpaceInfo;
    private LoaderInfo loaderInfo;
    private int displayType;
    private List<Integer> supportPl;
    private int dspId;

    public ReqInfo(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public String getReqId() {
        return reqId;
    }

    public AdSlot getAdSpaceInfo() {
        return adSpaceInfo;
    }

    public ReqInfo setAdSpaceInfo(AdSlot adSpaceInfo) {
        this.adSpaceInfo = adSpaceInfo;
        return this;
    }

    public ReqInfo setLoaderInfo(LoaderInfo loaderInfo) {
        this.loaderInfo = loaderInfo;
        return this;
    }

    public ReqInfo setDisplayType(int displayType) {
        this.displayType = displayType;
        return this;
    }

    public List<Integer> getSupportPl() {
        return supportPl;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getSupportPl.
     */
    public ReqInfo setSupportPl(List<Integer> supportPl) {
        this.supportPl = supportPl;
        return this;
    }

    public int getDspId() {
        return dspId;
    }

    /**
     * Unlike most setters here it returns nothing, so it cannot sit inside a chain.
     */
    public void setDspId(int dspId) {
        this.dspId = dspId;
    }
}
