package com.zennora.reader.ad.strategy;

import com.zennora.reader.ad.strategy.profile.AdSlotInfo;

/**
 * One way of ordering a mapped slot's platform slots for requesting.
 */
interface IStrategy {

    /**
     * The slot info whose queue holds the platform slots in request order, the same object on
     * every call; null when the mapped slot is not configured.
     */
    AdSlotInfo getStrategy();
}
