/*
 * Carries one mapped slot's request settings (mode, platform timeout, ad count per aggregated
 * request), a list of platform slots, a separate queue from which slots are handed out, and an
 * optional reserved slot. RequestStrategy polls the queue to hand out slots one by one and copies
 * the reserved slot into the config bean.
 */
package com.zennora.reader.ad.strategy.profile;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * 一个代码位下发的对象
 */

public class AdSlotInfo {
    private int reqMode;
    /**
     * 广告平台请求超时时间
     */
    private int reqTimeout;
    /**
     * 每次聚合请求需要请求的广告数目
     */
    private int count;

    /**
     * Creates an empty ArrayDeque on first access, so callers get a queue rather than null;
     * ArrayDeque rejects null elements.
     */
    public Queue<PlAdSlot> getAdSlotQueue() {
        if (adSlotQueue == null) {
            adSlotQueue = new ArrayDeque<>();
        }
        return adSlotQueue;
    }

    private List<PlAdSlot> adSlots;
    /**
     * 实际的队列,用来实现抽屉
     */
    private Queue<PlAdSlot> adSlotQueue;


    private PlAdSlot reservedPlAdSlot;

    public PlAdSlot getReservedPlAdSlot() {
        return reservedPlAdSlot;
    }

    public void setReservedPlAdSlot(PlAdSlot reservedPlAdSlot) {
        this.reservedPlAdSlot = reservedPlAdSlot;
    }

    public void setAdSlotQueue(Queue<PlAdSlot> adSlotQueue) {
        this.adSlotQueue = adSlotQueue;
    }

    public List<PlAdSlot> getAdSlots() {
        return adSlots;
    }

    public void setAdSlots(List<PlAdSlot> adSlots) {
        this.adSlots = adSlots;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getReqMode() {
        return reqMode;
    }

    public void setReqMode(int reqMode) {
        this.reqMode = reqMode;
    }

    public int getReqTimeout() {
        return reqTimeout;
    }

    public void setReqTimeout(int reqTimeout) {
        this.reqTimeout = reqTimeout;
    }
}
