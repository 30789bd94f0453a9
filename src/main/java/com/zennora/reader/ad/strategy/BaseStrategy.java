package com.zennora.reader.ad.strategy;

import com.zennora.reader.ad.base.log.AkLogUtils;
import com.zennora.reader.ad.strategy.profile.AdSlotInfo;
import com.zennora.reader.ad.strategy.profile.PlAdSlot;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Common part of the concrete strategies. On first use it reads the mapped slot from the profile,
 * keeps the platform slots whose DSP is supported, queues them in the order the subclass gives
 * and keeps the reserved slot only when reserved slots are supported and its DSP is too.
 */
abstract class BaseStrategy implements IStrategy {
    private static final Random RANDOM = new Random();

    private final String mSlotId;
    private final ProfileProperties mProperties;
    private final List<Integer> mSupportDspIds;
    private final String mReqId;
    private final boolean isSupportReserved;
    private AdSlotInfo mAdSlotInfo;
    private boolean mBuilt;

    BaseStrategy(String mapSlotId, ProfileProperties properties, List<Integer> supportDspIds,
                 String reqId, boolean isSupportReserved) {
        mSlotId = mapSlotId;
        mProperties = properties;
        mSupportDspIds = supportDspIds;
        mReqId = reqId;
        this.isSupportReserved = isSupportReserved;
    }

    /**
     * The supported platform slots in request order.
     */
    protected abstract List<PlAdSlot> order(List<PlAdSlot> slots);

    @Override
    public synchronized AdSlotInfo getStrategy() {
        if (!mBuilt) {
            mBuilt = true;
            mAdSlotInfo = mProperties.getDspAdSlotInfo(mSlotId);
            if (mAdSlotInfo != null) {
                List<PlAdSlot> supported = new ArrayList<>();
                for (PlAdSlot slot : mAdSlotInfo.getAdSlots()) {
                    if (mSupportDspIds.contains(slot.getDsp_id())) {
                        supported.add(slot);
                    }
                }
                mAdSlotInfo.setAdSlotQueue(new ArrayDeque<>(order(supported)));
                PlAdSlot reserved = mAdSlotInfo.getReservedPlAdSlot();
                if (reserved != null && (!isSupportReserved
                        || !mSupportDspIds.contains(reserved.getDsp_id()))) {
                    mAdSlotInfo.setReservedPlAdSlot(null);
                }
                AkLogUtils.debug("策略队列 reqId: " + mReqId + " mapSlotId: " + mSlotId + " "
                        + mAdSlotInfo.getAdSlotQueue());
            }
        }
        return mAdSlotInfo;
    }

    /**
     * Lowest priority number first; equal priorities keep their configured order.
     */
    static List<List<PlAdSlot>> groupByPriority(List<PlAdSlot> slots) {
        List<PlAdSlot> sorted = new ArrayList<>(slots);
        Collections.sort(sorted, new Comparator<PlAdSlot>() {
            @Override
            public int compare(PlAdSlot a, PlAdSlot b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        List<List<PlAdSlot>> groups = new ArrayList<>();
        List<PlAdSlot> group = null;
        for (PlAdSlot slot : sorted) {
            if (group == null || group.get(0).getPriority() != slot.getPriority()) {
                group = new ArrayList<>();
                groups.add(group);
            }
            group.add(slot);
        }
        return groups;
    }

    /**
     * Highest deal price first; equal prices keep their given order.
     */
    static List<PlAdSlot> byDealPrice(List<PlAdSlot> slots) {
        List<PlAdSlot> sorted = new ArrayList<>(slots);
        Collections.sort(sorted, new Comparator<PlAdSlot>() {
            @Override
            public int compare(PlAdSlot a, PlAdSlot b) {
                return Integer.compare(b.getDealPrice(), a.getDealPrice());
            }
        });
        return sorted;
    }

    /**
     * A random order in which each next slot is drawn with odds equal to its share of the
     * remaining proportions. Slots with proportion 0 come last, in their given order.
     */
    static List<PlAdSlot> byProportion(List<PlAdSlot> slots) {
        List<PlAdSlot> rest = new ArrayList<>(slots);
        List<PlAdSlot> result = new ArrayList<>();
        while (true) {
            int total = 0;
            for (PlAdSlot slot : rest) {
                total += slot.getProportion();
            }
            if (total <= 0) {
                break;
            }
            int draw = RANDOM.nextInt(total);
            for (int i = 0; i < rest.size(); i++) {
                draw -= rest.get(i).getProportion();
                if (draw < 0) {
                    result.add(rest.remove(i));
                    break;
                }
            }
        }
        result.addAll(rest);
        return result;
    }
}
