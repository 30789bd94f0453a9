package com.zennora.reader.ad.strategy.profile;

import android.content.Context;

import com.zennora.reader.ad.base.log.AkLogUtils;
import com.zennora.reader.application.WKRApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Read access to the stored ad strategy profile: the JSON saved under {@link #KEY_PROFILE} in the
 * {@link #PREFS_NAME} preferences. It is read once per instance. Its form, with the short keys
 * of the slot configuration:
 * <pre>
 * {"ak": [{"di": dspId, "ak": appKey}],
 *  "md": [mock dspIds],
 *  "cm": [{"ci": codeId, "ab": abType, "ms": mapSlotId}],
 *  "sl": {mapSlotId: {"rm": reqMode, "to": reqTimeout, "ac": adCount,
 *                     "ls": [slot], "rs": reserved slot}}}
 * </pre>
 * where a slot is the object PlAdSlot parses.
 */
public class ProfileProperties {
    public static final String PREFS_NAME = "ad_strategy_profile";
    public static final String KEY_PROFILE = "profile";

    private static final String APP_KEYS = "ak";
    private static final String APP_KEY = "ak";
    private static final String DSP_ID = "di";
    private static final String MOCK_DSP_IDS = "md";
    private static final String CODE_MAPS = "cm";
    private static final String CODE_ID = "ci";
    private static final String AB_TYPE = "ab";
    private static final String MAP_SLOT_ID = "ms";
    private static final String SLOTS = "sl";
    private static final String REQ_MODE = "rm";
    private static final String REQ_TIMEOUT = "to";
    private static final String AD_COUNT = "ac";
    private static final String SLOT_LIST = "ls";
    private static final String RESERVED_SLOT = "rs";

    private final String reQid;
    private JSONObject mProfile;

    public ProfileProperties(String reQid) {
        this.reQid = reQid;
    }

    /**
     * The stored profile, or an empty object when none is stored or it is not valid JSON.
     */
    private synchronized JSONObject getProfile() {
        if (mProfile == null) {
            String json = WKRApplication.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_PROFILE, null);
            mProfile = new JSONObject();
            if (json != null) {
                try {
                    mProfile = new JSONObject(json);
                } catch (JSONException e) {
                    AkLogUtils.error("广告策略配置解析失败 reqId: " + reQid + " " + e);
                }
            }
        }
        return mProfile;
    }

    public List<AppKeyInfo> getAppKeyList() {
        List<AppKeyInfo> list = new ArrayList<>();
        JSONArray array = getProfile().optJSONArray(APP_KEYS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new AppKeyInfo(item.optInt(DSP_ID), item.optString(APP_KEY)));
                }
            }
        }
        return list;
    }

    /**
     * DSP ids that requests are narrowed to while mocking; empty when not mocking.
     */
    public List<Integer> getMockDspIdList() {
        List<Integer> list = new ArrayList<>();
        JSONArray array = getProfile().optJSONArray(MOCK_DSP_IDS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optInt(i));
            }
        }
        return list;
    }

    /**
     * The mapped slot id configured for this code id and ab type (a null ab type matches an
     * entry without one), or null when there is none.
     */
    public String getMapSlotId(String codeId, String abType) {
        String ab = abType == null ? "" : abType;
        JSONArray array = getProfile().optJSONArray(CODE_MAPS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && item.optString(CODE_ID).equals(codeId)
                        && item.optString(AB_TYPE).equals(ab)) {
                    return item.optString(MAP_SLOT_ID, null);
                }
            }
        }
        return null;
    }

    /**
     * The request mode of the mapped slot, 0 when it is not configured.
     */
    public int getReqMode(String mapSlotId) {
        JSONObject slot = getSlotJson(mapSlotId);
        return slot == null ? 0 : slot.optInt(REQ_MODE);
    }

    /**
     * A new AdSlotInfo for the mapped slot, or null when it is not configured. Platform slots
     * that fail to parse are left out.
     */
    public AdSlotInfo getDspAdSlotInfo(String mapSlotId) {
        JSONObject slot = getSlotJson(mapSlotId);
        if (slot == null) {
            return null;
        }
        AdSlotInfo info = new AdSlotInfo();
        info.setReqMode(slot.optInt(REQ_MODE));
        info.setReqTimeout(slot.optInt(REQ_TIMEOUT));
        info.setCount(slot.optInt(AD_COUNT));
        List<PlAdSlot> adSlots = new ArrayList<>();
        JSONArray array = slot.optJSONArray(SLOT_LIST);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                PlAdSlot plAdSlot = parseSlot(mapSlotId, array.optJSONObject(i));
                if (plAdSlot != null) {
                    adSlots.add(plAdSlot);
                }
            }
        }
        info.setAdSlots(adSlots);
        JSONObject reserved = slot.optJSONObject(RESERVED_SLOT);
        if (reserved != null) {
            info.setReservedPlAdSlot(parseSlot(mapSlotId, reserved));
        }
        return info;
    }

    private JSONObject getSlotJson(String mapSlotId) {
        JSONObject slots = getProfile().optJSONObject(SLOTS);
        return slots == null || mapSlotId == null ? null : slots.optJSONObject(mapSlotId);
    }

    private PlAdSlot parseSlot(String mapSlotId, JSONObject json) {
        try {
            PlAdSlot plAdSlot = new PlAdSlot(json);
            plAdSlot.setAdSlotId(mapSlotId);
            return plAdSlot;
        } catch (Throwable e) {
            AkLogUtils.error("广告位配置跳过 reqId: " + reQid + " " + e);
            return null;
        }
    }
}
