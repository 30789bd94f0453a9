package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/**
 * Sticky event carrying a splash ad the user clicked, so the page named by tag handles the click
 * once it is up.
 */
public class SplashAdStickyEvent {
    private WFADRespBean.DataBean.AdsBean adsBean;
    private int formType;
    private String tag;

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }

    public String getTag() {
        return tag;
    }
}
