package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.CouponBean;

/**
 * Server answer of taking a voucher: the voucher now the user's (code 6000: already taken).
 */
public class GainVoucherRespBean extends BaseRespBean<CouponBean> {
}
