/*
 * Holds the slot settings as mutable fields filled one setter at a time; getDspId is the only
 * value the class hands back out.
 */
package com.zennora.reader.ad.bases.base;

/**
 * One platform ad slot picked by the request strategy: which DSP to ask, with which slot id and
 * app key, and how.
 */
public class PlSlotInfo {
    /**
     * The platform's own slot id and app key, kept as plain strings.
     */
    private String plSpaceId;
    private String plAppKey;
    private int ecpm;
    private int dspId;
    private int plAdCount;
    private int renderType;
    private int reqMode;
    private String abTypeStatus;
    private double weight;

    public void setPlSpaceId(String plSpaceId) {
        this.plSpaceId = plSpaceId;
    }

    public void setPlAppKey(String plAppKey) {
        this.plAppKey = plAppKey;
    }

    public void setECPM(int ecpm) {
        this.ecpm = ecpm;
    }

    public int getDspId() {
        return dspId;
    }

    /**
     * No range check: any int is stored, zero and negatives included.
     */
    public void setDspId(int dspId) {
        this.dspId = dspId;
    }

    public void setPlAdCount(int plAdCount) {
        this.plAdCount = plAdCount;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void setReqMode(int reqMode) {
        this.reqMode = reqMode;
    }

    public void setAbTypeStatus(String abTypeStatus) {
        this.abTypeStatus = abTypeStatus;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
