package com.zennora.reader.event;

/**
 * Posted when the device authorization at start-up ends. The action tells how:
 * "wkwnreader.intent.action.AUTH_FAILED" or "wkwnreader.intent.action.INIT_COMPLETELY".
 */
public class DeviceAuthEvent {
    private final String action;

    public DeviceAuthEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /** True when the authorization completed ("wkwnreader.intent.action.INIT_COMPLETELY"). */
    public boolean isSuccess() {
        return "wkwnreader.intent.action.INIT_COMPLETELY".equals(action);
    }
}
