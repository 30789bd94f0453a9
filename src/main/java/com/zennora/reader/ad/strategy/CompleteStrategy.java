package com.zennora.reader.ad.strategy;

import com.zennora.reader.ad.strategy.profile.PlAdSlot;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import java.util.List;

/**
 * Lets platform slots compete on price: the highest deal price is requested first.
 */
class CompleteStrategy extends BaseStrategy {

    CompleteStrategy(String mapSlotId, ProfileProperties properties, List<Integer> supportDspIds,
                     String reqId, boolean isSupportReserved) {
        super(mapSlotId, properties, supportDspIds, reqId, isSupportReserved);
    }

    @Override
    protected List<PlAdSlot> order(List<PlAdSlot> slots) {
        return byDealPrice(slots);
    }
}
