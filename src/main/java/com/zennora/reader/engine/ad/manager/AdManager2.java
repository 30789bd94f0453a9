package com.zennora.reader.engine.ad.manager;

import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/** Starts the download of a GDT download ad's app (clickType: which part was tapped, tag: the page). */
public class AdManager2 {
    private static final AdManager2 instance = new AdManager2();

    public static AdManager2 getInstance() {
        return instance;
    }

    public void requestGdtDownload(WFADRespBean.DataBean.AdsBean ad, int clickType, String tag) {
        AdDownloadManager.getInstance().onAdClick(ad, clickType, tag);
    }
}
