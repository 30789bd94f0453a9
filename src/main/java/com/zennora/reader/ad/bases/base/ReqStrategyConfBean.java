package com.zennora.reader.ad.bases.base;

/**
 * The request settings the strategy gives for one code id: request mode, mapped slot id, timeout
 * and the reserved (fallback) platform slot, if any.
 */
public class ReqStrategyConfBean {
    private int reqMode;
    private String mapSlotId;
    private int reqTimeOut;
    private PlSlotInfo reservedPlSlotInfo;

    public int getReqMode() {
        return reqMode;
    }

    public void setReqMode(int reqMode) {
        this.reqMode = reqMode;
    }

    public void setMapSlotId(String mapSlotId) {
        this.mapSlotId = mapSlotId;
    }

    public void setReqTimeOut(int reqTimeOut) {
        this.reqTimeOut = reqTimeOut;
    }

    public void setReservedPlSlotInfo(PlSlotInfo reservedPlSlotInfo) {
        this.reservedPlSlotInfo = reservedPlSlotInfo;
    }
}
