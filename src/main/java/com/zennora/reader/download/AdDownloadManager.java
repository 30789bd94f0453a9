package com.zennora.reader.download;

import android.content.Intent;
import android.net.Uri;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

/** The downloads of the apps that ads offer. */
public class AdDownloadManager {
    private static final AdDownloadManager instance = new AdDownloadManager();

    public static AdDownloadManager getInstance() {
        return instance;
    }

    /**
     * A GDT download ad was tapped (clickType: which part, from: which page): the app's download
     * link (the ad's click URL) is opened in the system's browser.
     */
    public void onAdClick(WFADRespBean.DataBean.AdsBean ad, int clickType, String from) {
        String url = ad.getMaterial() == null ? null : ad.getMaterial().getDownload_url();
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WKRApplication.get().startActivity(intent);
    }
}
