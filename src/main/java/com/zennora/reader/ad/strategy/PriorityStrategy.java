/*
 * Orders platform slots by ascending priority number only; the sort keeps ties in their configured
 * order, so joining the groups gives the same result as one stable sort.
 */
package com.zennora.reader.ad.strategy;

import com.zennora.reader.ad.strategy.profile.PlAdSlot;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests platform slots by priority, lowest priority number first.
 */
class PriorityStrategy extends BaseStrategy {

    PriorityStrategy(String mapSlotId, ProfileProperties properties, List<Integer> supportDspIds,
                     String reqId, boolean isSupportReserved) {
        super(mapSlotId, properties, supportDspIds, reqId, isSupportReserved);
    }

    @Override
    protected List<PlAdSlot> order(List<PlAdSlot> slots) {
        List<PlAdSlot> result = new ArrayList<>();
        // Priorities A:2, B:1, C:2 give the order B, A, C.
        for (List<PlAdSlot> group : groupByPriority(slots)) {
            result.addAll(group);
        }
        return result;
    }
}
