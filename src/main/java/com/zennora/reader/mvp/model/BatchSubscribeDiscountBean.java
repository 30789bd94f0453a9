package com.zennora.reader.mvp.model;

import org.json.JSONObject;

/**
 * One entry of the batch subscribe discount list ("batch_sub_dc"): the discount in percent of
 * the full price.
 */
public class BatchSubscribeDiscountBean {
    public int discount;
    /** The entry holds for chapter counts from min_count up to max_count (excluded; -1 no end). */
    public int min_count;
    public int max_count;

    /**
     * An entry without a discount is at full price (100).
     */
    public BatchSubscribeDiscountBean(JSONObject jsonObject) {
        discount = jsonObject.optInt("discount", 100);
        min_count = jsonObject.optInt("min_count", 0);
        max_count = jsonObject.optInt("max_count", -1);
    }
}
