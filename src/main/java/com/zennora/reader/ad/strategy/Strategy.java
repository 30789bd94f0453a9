/*
 * Holds one mapped slot id and, on first use, picks the request-mode strategy that yields its
 * AdSlotInfo. The mode is read from ProfileProperties: 3 builds CompleteStrategy, 1
 * ProportionStrategy, 4 or 5 MixedStrategy (which also receives the mode), and any other value
 * PriorityStrategy.
 */
package com.zennora.reader.ad.strategy;

import com.zennora.reader.ad.strategy.profile.AdSlotInfo;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import java.util.List;

class Strategy {

    private IStrategy mStrategy;
    private ProfileProperties mProperties;
    private String mSlotId;
    private String reQid;

    public Strategy(String mapSlotId, ProfileProperties properties, String reQid) {
        mSlotId = mapSlotId;
        this.reQid = reQid;
        this.mProperties = properties;
    }

    AdSlotInfo getReqAdSpace(List<Integer> dsp_ids, boolean isSupportReserved) {
        // Passes the request id given at construction, not a per-call one.
        return getStrategy(dsp_ids, reQid, isSupportReserved).getStrategy();
    }

    /**
     * Synchronized so that concurrent first calls build only one strategy; it is built with the
     * dsp ids and reserved flag of the first call, and later arguments are ignored.
     */
    private synchronized IStrategy getStrategy(List<Integer> supportDspIds, String reqId,
                                    boolean isSupportReserved) {
        if (mStrategy == null) {
            int reqMode = mProperties.getReqMode(mSlotId);
            switch (reqMode) {
                case 3://complete
                    mStrategy = new CompleteStrategy(mSlotId, mProperties, supportDspIds, reqId, isSupportReserved);
                    break;
                case 1://proportion
                    mStrategy = new ProportionStrategy(mSlotId, mProperties, supportDspIds, reqId,
                            isSupportReserved);
                    break;
                case 4://mixed
                case 5://mixed
                    mStrategy = new MixedStrategy(mSlotId, reqMode, mProperties, supportDspIds,
                            reqId, isSupportReserved);
                    break;
                default://"priority" 默认就是按照优先级
                    mStrategy = new PriorityStrategy(mSlotId, mProperties, supportDspIds, reqId,
                            isSupportReserved);
                    break;
            }
        }
        return mStrategy;
    }


}
