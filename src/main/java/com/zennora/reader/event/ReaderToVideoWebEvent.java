package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/** An ad's landing page (web or video) was opened for this ad. */
public class ReaderToVideoWebEvent {
    private final WFADRespBean.DataBean.AdsBean ad;

    public ReaderToVideoWebEvent(WFADRespBean.DataBean.AdsBean ad) {
        this.ad = ad;
    }

    public WFADRespBean.DataBean.AdsBean getAd() {
        return ad;
    }
}
