package com.zennora.reader.mvp.model.RespBean;

/**
 * GDT's answer to a download ad's click: where the app's file is. The app notes the ad, which
 * part was tapped and (as tag) the page that asked.
 */
public class GDTDownloadRespBean extends BaseRespBean<Object> {

    /** Which part of a GDT ad was tapped. */
    public static class ClickType {
        public static final int CLICK_TYPE_CONTENT = 0;
        public static final int CLICK_TYPE_BTN = 1;
    }

    private transient int clickType;
    private transient WFADRespBean.DataBean.AdsBean adsBean;

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public WFADRespBean.DataBean.AdsBean getAdsBean() {
        return adsBean;
    }

    public void setAdsBean(WFADRespBean.DataBean.AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    public boolean isClickContent() {
        return clickType == ClickType.CLICK_TYPE_CONTENT;
    }
}
