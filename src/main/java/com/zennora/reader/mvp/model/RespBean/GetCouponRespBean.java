package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to taking the vouchers a level benefit gives; code 0 when they were added.
 */
public class GetCouponRespBean extends BaseRespBean<Object> {
}
