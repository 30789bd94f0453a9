package com.zennora.reader.constant;

/**
 * Result codes the pay SDK events carry: WeChat's error codes in WeiXinPayEvent, Alipay's result
 * status in AliPayEvent.
 */
public class PayEventCodes {
    public static final int WX_PAY_SUCCESS = 0;
    public static final int WX_PAY_FAILURE = -1;
    public static final int WX_PAY_CANCEL = -2;

    public static final int ALI_PAY_SUCCESS = 9000;
    public static final int ALI_PAY_FAILURE = 4000;
    public static final int ALI_PAY_CANCEL = 6001;
}
