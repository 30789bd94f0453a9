/*
 * Orders platform slots for the mixed modes: slots are grouped by ascending priority number and
 * each group is ordered on its own, so a slot never comes before one with a lower number.
 */
package com.zennora.reader.ad.strategy;

import com.zennora.reader.ad.strategy.profile.PlAdSlot;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Priority first, then another rule within each priority level: by proportion in mode 4, by deal
 * price in mode 5.
 */
class MixedStrategy extends BaseStrategy {
    private static final int MODE_PROPORTION = 4;

    private final int mReqMode;

    MixedStrategy(String mapSlotId, int reqMode, ProfileProperties properties,
                  List<Integer> supportDspIds, String reqId, boolean isSupportReserved) {
        super(mapSlotId, properties, supportDspIds, reqId, isSupportReserved);
        mReqMode = reqMode;
    }

    @Override
    protected List<PlAdSlot> order(List<PlAdSlot> slots) {
        List<PlAdSlot> result = new ArrayList<>();
        for (List<PlAdSlot> group : groupByPriority(slots)) {
            // Any mode other than 4 uses deal-price order, so a group with prices A:100 and B:300
            // becomes B, A.
            result.addAll(mReqMode == MODE_PROPORTION ? byProportion(group) : byDealPrice(group));
        }
        return result;
    }
}
