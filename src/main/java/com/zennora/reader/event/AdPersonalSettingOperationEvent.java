package com.zennora.reader.event;

/** The personalised-ads switch was turned on or off. */
public class AdPersonalSettingOperationEvent {
    private final boolean openPersonalAd;

    public AdPersonalSettingOperationEvent(boolean openPersonalAd) {
        this.openPersonalAd = openPersonalAd;
    }

    public boolean isOpenPersonalAd() {
        return openPersonalAd;
    }
}
