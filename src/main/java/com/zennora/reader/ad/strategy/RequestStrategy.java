/*
 * Picks, one call at a time, which ad platform slot to request next for a code id and A/B type,
 * and builds the config bean that describes a reserved slot. Both next and reqStrategyConf map the
 * code id to a slot id through ProfileProperties and get an AdSlotInfo from a lazily built
 * Strategy. They then copy the slot's fields and the platform's app key into a PlSlotInfo. A
 * request counter caps how many slots next hands out, setFilterDsps names platforms to skip, and
 * dspNotSupport gives one attempt back to the counter. Mock platform ids read at construction
 * narrow the ids returned by supportDspIds.
 */
package com.zennora.reader.ad.strategy;

import android.text.TextUtils;

import com.zennora.reader.ad.base.log.AkLogUtils;
import com.zennora.reader.ad.bases.base.PlSlotInfo;
import com.zennora.reader.ad.bases.base.ReqStrategyConfBean;
import com.zennora.reader.ad.strategy.profile.AdSlotInfo;
import com.zennora.reader.ad.strategy.profile.AppKeyInfo;
import com.zennora.reader.ad.strategy.profile.PlAdSlot;
import com.zennora.reader.ad.strategy.profile.ProfileProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestStrategy implements com.zennora.reader.ad.core.requester.IStrategy {

    /**
     * Per-request profile data, created from reQid in the constructor; all lookups of slot ids,
     * app keys, slot info and mock ids go through it.
     */
    private ProfileProperties mProperties;
    private String reQid;
    /**
     * Built on the first getAppKey call from the profile's app key list, keyed by dsp id.
     */
    private HashMap<Integer, String> mAppKeyMap;
    /**
     * Created once, with the first non-empty mapped slot id seen; later calls reuse it even when
     * the code id maps to another slot id.
     */
    private Strategy mStrategy;
    //mock数据将返回的dspid 填充到这里
    private List<Integer> mMockDspIds;
    //已过滤的dspid
    private List<Integer> mFilterPls;
    //已请求次数
    private int mReqCount = 0;
    //请求策略最大请求次数
    private int mMaxReqCount = 15;
    /**
     * Passed to the Strategy on every getReqAdSpace call; it stays false until setSupportReserved
     * is called.
     */
    private boolean isSupportReserved;

    public RequestStrategy(String reQid) {
        mProperties = new ProfileProperties(reQid);
        this.reQid = reQid;
        //需要加入mock广告的数据
        coverMockDpsIds();
    }

    /**
     * Copies the profile's mock id list once, so after the constructor mMockDspIds is non-null,
     * and empty when no mock ids are configured.
     */
    private void coverMockDpsIds() {
        if (mMockDspIds == null) {
            mMockDspIds = new ArrayList<>();
            mMockDspIds.addAll(mProperties.getMockDspIdList());
        }
    }

    /**
     * Returns null when the profile lists no app key for this dsp id.
     */
    private String getAppKey(int dpsId) {
        return getAppKeyMap().get(dpsId);
    }

    private HashMap<Integer, String> getAppKeyMap() {
        if (mAppKeyMap == null) {
            mAppKeyMap = new HashMap<>();
            List<AppKeyInfo> appkeys = mProperties.getAppKeyList();
            for (AppKeyInfo appKeyInfo : appkeys) {
                // A dsp id listed twice keeps the app key of its last entry, since put overwrites.
                mAppKeyMap.put(appKeyInfo.getDspId(), appKeyInfo.getAppkey());
            }
        }
        return mAppKeyMap;
    }

    private Strategy getStrategy(String mapSlotId) {
        if (mStrategy == null) {
            mStrategy = new Strategy(mapSlotId, mProperties, reQid);
        }
        return mStrategy;
    }

    @Override
    public void setFilterDsps(int... dspIds) {
        // Each call replaces the previous filter; null or no ids leave an empty list, which
        // hasFilterRule treats as no filter.
        mFilterPls = new ArrayList<>();
        if (dspIds != null && dspIds.length > 0) {
            for (int i : dspIds) {
                mFilterPls.add(i);
            }
        }
    }

    @Override
    public boolean hasConfig(String codeId, String abType) {
        // True only when the code id maps to a non-empty slot id and the profile holds slot info
        // for it; the Strategy is neither built nor used here.
        String mapSlotId = mProperties.getMapSlotId(codeId, abType);
        if (TextUtils.isEmpty(mapSlotId)) {
            return false;
        }
        AdSlotInfo mAdSlotInfo = mProperties.getDspAdSlotInfo(mapSlotId);
        if (mAdSlotInfo == null) {
            return false;
        }
        return true;
    }

    @Override
    public ReqStrategyConfBean reqStrategyConf(String codeId, String abTypeStatus, List<Integer>
            dspIds) {
        // An empty bean is returned when no slot id is mapped or the strategy yields no slot info;
        // nothing is polled from the slot queue here.
        ReqStrategyConfBean result = new ReqStrategyConfBean();
        String mapSlotId = mProperties.getMapSlotId(codeId, abTypeStatus);
        if (!TextUtils.isEmpty(mapSlotId)) {
            AdSlotInfo adSlotInfo = getStrategy(mapSlotId).getReqAdSpace(dspIds,
                    isSupportReserved);
            if (adSlotInfo != null) {
                result.setReqMode(adSlotInfo.getReqMode());
                result.setMapSlotId(mapSlotId);
                result.setReqTimeOut(adSlotInfo.getReqTimeout());
                if (null != adSlotInfo.getReservedPlAdSlot()) {
                    // The reserved slot's own fields and app key, plus the slot-level ad count and
                    // request mode, are copied into a separate PlSlotInfo.
                    PlSlotInfo reservedPlSlotInfo = new PlSlotInfo();
                    reservedPlSlotInfo.setPlSpaceId(adSlotInfo.getReservedPlAdSlot().getPlSlotId());
                    reservedPlSlotInfo.setPlAppKey(getAppKey(adSlotInfo.getReservedPlAdSlot().getDsp_id
                            ()));
                    reservedPlSlotInfo.setECPM(adSlotInfo.getReservedPlAdSlot().getDealPrice());
                    reservedPlSlotInfo.setDspId(adSlotInfo.getReservedPlAdSlot().getDsp_id());
                    reservedPlSlotInfo.setPlAdCount(adSlotInfo.getCount());
                    reservedPlSlotInfo.setRenderType(adSlotInfo.getReservedPlAdSlot().getRenderType());
                    reservedPlSlotInfo.setReqMode(adSlotInfo.getReqMode());
                    reservedPlSlotInfo.setAbTypeStatus(abTypeStatus);
                    result.setReservedPlSlotInfo(reservedPlSlotInfo);
                    reservedPlSlotInfo.setWeight(adSlotInfo.getReservedPlAdSlot().getWeight());
                }
            }
        }
        return result;
    }

    @Override
    public List<Integer> supportDspIds(List<Integer> supportDspIds) {
        // Keeps only supported ids that are also mock ids, in the supported list's order; for
        // example, supported [1, 2, 3] with mock [2, 5] gives [2]. With no mock ids the caller's
        // own list is returned, not a copy.
        if (mMockDspIds != null && !mMockDspIds.isEmpty()) {
            List<Integer> dspIds = new ArrayList<>();
            dspIds.addAll(supportDspIds);
            dspIds.retainAll(mMockDspIds);
            return dspIds;
        } else {
            return supportDspIds;
        }
    }

    /**
     * Returns null when no slot id is mapped, the strategy yields no slot info, or the slot queue
     * is empty.
     */
    private PlSlotInfo selectPl(String codeID, String abTypeStatus, List<Integer> supportDspIds) {
        PlSlotInfo plSlotInfo = null;
        String mapSlotId = mProperties.getMapSlotId(codeID, abTypeStatus);
        AkLogUtils.debugMain("mapSlotId: " + mapSlotId);
        if (!TextUtils.isEmpty(mapSlotId)) {
            AdSlotInfo adSlotInfo = getStrategy(mapSlotId).getReqAdSpace(supportDspIds,
                    isSupportReserved);
            if (adSlotInfo != null) {
                // poll removes the head, so each call hands out a slot that is then gone from this
                // queue.
                PlAdSlot plAdSlot = adSlotInfo.getAdSlotQueue().poll();
                if (plAdSlot != null) {
                    plSlotInfo = new PlSlotInfo();
                    plSlotInfo.setPlSpaceId(plAdSlot.getPlSlotId());
                    // The app key is null when none is configured for this dsp id.
                    plSlotInfo.setPlAppKey(getAppKey(plAdSlot.getDsp_id()));
                    plSlotInfo.setECPM(plAdSlot.getDealPrice());
                    plSlotInfo.setDspId(plAdSlot.getDsp_id());
                    plSlotInfo.setPlAdCount(adSlotInfo.getCount());
                    plSlotInfo.setRenderType(plAdSlot.getRenderType());
                    plSlotInfo.setReqMode(adSlotInfo.getReqMode());
                    plSlotInfo.setAbTypeStatus(abTypeStatus);
                    plSlotInfo.setWeight(plAdSlot.getWeight());
                }
            } else {
                AkLogUtils.debug("策略模块未找到配置信息:" + codeID + " mapSlotId: " + mapSlotId + " adSlotInfo: " +
                        adSlotInfo);
            }
        } else {
            AkLogUtils.debug("策略模块各广告平台都未命中:" + codeID + " dspIds: " + supportDspIds);
        }

        return plSlotInfo;
    }

    /**
     * 要不要有过滤规则
     */
    private boolean hasFilterRule() {
        if (mFilterPls != null && mFilterPls.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public PlSlotInfo next(String codeId, String abTypeStatus, List<Integer> supportDspIds) {
        //控制请求次数
        if (mReqCount < mMaxReqCount) {
            // With a filter, a slot from a filtered platform is discarded and next recurses for
            // another slot without counting it; only a returned, unfiltered slot is counted.
            if (hasFilterRule()) {
                PlSlotInfo slotInfo = selectPl(codeId, abTypeStatus, supportDspIds);
                if (slotInfo == null) {
                    AkLogUtils.debug("策略模块无平台可请求广告");
                    return null;
                }
                if (mFilterPls.contains(slotInfo.getDspId())) {
                    //如果次平台是过滤平台
                    return next(codeId, abTypeStatus, supportDspIds);
                } else {
                    mReqCount++;
                }
                return slotInfo;
            } else {
                // Without a filter the attempt is counted even when selectPl returns null.
                PlSlotInfo info = selectPl(codeId, abTypeStatus, supportDspIds);
                mReqCount++;
                return info;
            }

        } else {
            // With the default limit of 15, fifteen counted attempts pass and the sixteenth call
            // ends here with null, unless dspNotSupport has given attempts back.
            AkLogUtils.debug("策略模块请求次数超过限制:" + mMaxReqCount);
            return null;
        }
    }

    @Override
    public void dspNotSupport() {
        // Gives back one attempt counted by next, so a slot the platform could not serve does not
        // use up the limit.
        mReqCount--;
    }

    @Override
    public void setMaxReqCount(int count) {
        // Takes effect on the next call to next; the count already used is not reset.
        mMaxReqCount = count;
    }

    @Override
    public void setSupportReserved(boolean isSupportReserved) {
        this.isSupportReserved = isSupportReserved;

    }
}
