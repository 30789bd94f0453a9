package com.zennora.reader.event;

/**
 * Posted when the WiFi pay SDK answers a payment: tag is "wifi_sdk_pay_success",
 * "wifi_sdk_pay_cancel" or "wifi_sdk_pay_failure"; data is the SDK's payload.
 */
public class WifiPaySdkEvent {
    private final String tag;
    private final String data;

    public WifiPaySdkEvent(String tag, String data) {
        this.tag = tag;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public String getData() {
        return data;
    }
}
