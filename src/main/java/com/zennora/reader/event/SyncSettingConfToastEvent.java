package com.zennora.reader.event;

/**
 * Posted (sticky) after the reading settings were synchronised with the server: the message to
 * toast and whether to show it.
 */
public class SyncSettingConfToastEvent {
    private final String info;
    private final boolean showTips;

    public SyncSettingConfToastEvent(String info, boolean showTips) {
        this.info = info;
        this.showTips = showTips;
    }

    public String getInfo() {
        return info;
    }

    public boolean isShowTips() {
        return showTips;
    }
}
