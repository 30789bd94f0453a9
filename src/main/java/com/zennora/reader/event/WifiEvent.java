package com.zennora.reader.event;

/**
 * Posted when the WiFi master app answers a sign-in or a payment: tag says what happened (e.g.
 * "wifi_auth_success", "wifi_sdk_pay_success", "wifi_sdk_pay_cancel", "wifi_sdk_pay_failure"),
 * data carries the answer's payload, e.g. the auth code.
 */
public class WifiEvent {
    private final String tag;
    private final String data;

    public WifiEvent(String tag, String data) {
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
