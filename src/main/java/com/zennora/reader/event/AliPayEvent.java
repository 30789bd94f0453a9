package com.zennora.reader.event;

/**
 * Posted when the Alipay SDK answers a payment: code is one of the PayEventCodes ALI_PAY_*
 * values, statCode the SDK's own result status, reported with the statistics.
 */
public class AliPayEvent {
    private final int code;
    private final String statCode;

    public AliPayEvent(int code, String statCode) {
        this.code = code;
        this.statCode = statCode;
    }

    public int getCode() {
        return code;
    }

    public String getStatCode() {
        return statCode;
    }
}
