/*
 * Parses one platform slot entry of the ad slot config from a JSON object into typed fields. The
 * constructor stores the object and parses it at once. A constructed PlAdSlot therefore starts
 * with a non-empty platform slot id and a dsp id of at least 1; otherwise construction throws.
 * Optional fields fall back to 0 when absent, and proportion is never read back as negative.
 */
package com.zennora.reader.ad.strategy.profile;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略模块对广告位的封装
 */

public class PlAdSlot {
    /**
     * The source entry; error messages from convertJSON include it.
     */
    private JSONObject adResponse;
    private int dsp_id;
    private String adSlotId;
    private String plSlotId;
    /**
     * 优先级
     */
    private int priority;
    /**
     * 比例策略时配置
     */
    private int proportion;
    /**
     * 成交价
     */
    private int dealPrice;

    /**
     * Short JSON keys of a slot entry; convertJSON reads di, si, dp, pr, pp, rt and wt.
     */
    private static final String DSP_ID = "di";
    private static final String SLOT_ID = "si";
    private static final String AD_LEVEL = "ll";
    private static final String PRIORITY = "pr";
    private static final String PROPORTION = "pp";
    private static final String AD_PRICE = "pe";
    private static final String DEAL_PRICE = "dp";
    private static final String AD_WEIGHT = "wt";
    private static final String AD_MULTI_PRICE = "mp";
    private static final String AD_COUNT = "ac";
    private static final String RENDER_TYPE = "rt";

    /**
     * 广告位渲染的类型
     */
    private int renderType;
    /**
     * 权重
     */
    private double weight;

    /**
     * Throws rather than leaving a partly filled object when the JSON is unusable; see convertJSON
     * for the cases.
     */
    public PlAdSlot(JSONObject adResponse) throws Throwable {
        setAdResponse(adResponse);
        convertJSON();
    }

    /**
     * 解析json数据
     */
    public void convertJSON() throws JSONException {
        if (adResponse != null) {
            // An object with no keys at all throws in the else branch below.
            if (adResponse.keys().hasNext()) {
                setDsp_id(adResponse.optInt(DSP_ID));
                setPlSlotId(adResponse.optString(SLOT_ID));
                // optInt gives 0 for a missing or non-numeric di and optString gives an empty
                // string for a missing si, so for example {"di": 0, "si": "a"} and {"di": 2} both
                // throw here.
                if (TextUtils.isEmpty(getPlSlotId()) || getDsp_id() < 1) {
                    throw new JSONException("广告位配置文件，下发的数据异常:plSlotId: " + getPlSlotId() + " dsp_id" +
                            getDsp_id() + " ==>" + getAdResponse());
                }
                //成交价
                setDealPrice(adResponse.optInt(DEAL_PRICE));
                // Missing pr, pp, rt and dp become 0 and a missing wt becomes 0.0, so entries
                // without them still parse.
                setPriority(adResponse.optInt(PRIORITY));
                setProportion(adResponse.optInt(PROPORTION, 0));
                setRenderType(adResponse.optInt(RENDER_TYPE, 0));
                setWeight(adResponse.optDouble(AD_WEIGHT, 0d));
            } else {
                throw new JSONException("广告位配置文件，list列表为没配置，0个： ==>" + getAdResponse());
            }
        } else {
            // A null object throws too, so each unusable input ends in a JSONException.
            throw new JSONException("广告位配置文件，list列表为null");
        }
    }

    public JSONObject getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(JSONObject adResponse) {
        this.adResponse = adResponse;
    }

    public int getDsp_id() {
        return dsp_id;
    }

    public void setDsp_id(int dsp_id) {
        this.dsp_id = dsp_id;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public String getPlSlotId() {
        return plSlotId;
    }

    public void setPlSlotId(String plSlotId) {
        this.plSlotId = plSlotId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getProportion() {
        // A negative configured proportion reads as 0: a pp of -5 yields 0 here, while the stored
        // field and toString keep -5.
        if (proportion < 0) {
            return 0;
        }
        return proportion;
    }

    public void setProportion(int proportion) {
        this.proportion = proportion;
    }

    public int getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(int dealPrice) {
        this.dealPrice = dealPrice;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    @Override
    public String toString() {
        // Lists only the parsed fields, not the raw JSON.
        return "PlAdSlot{" +
                "dsp_id=" + dsp_id +
                ", adSlotId='" + adSlotId + '\'' +
                ", plSlotId='" + plSlotId + '\'' +
                ", priority=" + priority +
                ", proportion=" + proportion +
                ", dealPrice=" + dealPrice +
                ", renderType=" + renderType +
                ", weight=" + weight +
                '}';
    }

}
