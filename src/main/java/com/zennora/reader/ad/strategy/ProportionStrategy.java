/*
 * Orders platform slots by a weighted random draw without replacement, so two strategy instances
 * built from the same profile can order the same slots differently.
 */
package com.zennora.reader.ad.strategy;

import com.zennora.reader.ad.strategy.profile.PlAdSlot;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import java.util.List;

/**
 * Requests platform slots in a random order weighted by their configured proportions.
 */
class ProportionStrategy extends BaseStrategy {

    ProportionStrategy(String mapSlotId, ProfileProperties properties, List<Integer> supportDspIds,
                       String reqId, boolean isSupportReserved) {
        super(mapSlotId, properties, supportDspIds, reqId, isSupportReserved);
    }

    @Override
    protected List<PlAdSlot> order(List<PlAdSlot> slots) {
        // Proportions of 3 and 1 put the first slot ahead three times in four; slots with
        // proportion 0 always come last.
        return byProportion(slots);
    }
}
