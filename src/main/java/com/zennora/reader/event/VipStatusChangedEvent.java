package com.zennora.reader.event;

import com.zennora.reader.mvp.model.VipInfoBean;

/**
 * Posted when the user's VIP state changed, with the new state.
 */
public class VipStatusChangedEvent {
    private final VipInfoBean vipInfo;

    public VipStatusChangedEvent(VipInfoBean vipInfo) {
        this.vipInfo = vipInfo;
    }

    public VipInfoBean getVipInfo() {
        return vipInfo;
    }
}
