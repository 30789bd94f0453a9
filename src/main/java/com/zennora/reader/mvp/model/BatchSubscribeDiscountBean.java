package com.zennora.reader.mvp.model;

import org.json.JSONObject;

/**
 * One entry of the batch subscribe discount list ("batch_sub_dc"): the discount in percent of
 * the full price.
 */
public class BatchSubscribeDiscountBean {
    public int discount;

    /**
     * An entry without a discount is at full price (100).
     */
    public BatchSubscribeDiscountBean(JSONObject jsonObject) {
        discount = jsonObject.optInt("discount", 100);
    }
}
