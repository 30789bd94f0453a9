/*
 * The three public callbacks differ only in the action name they pass to report, which builds one
 * event object per call. pageTag, set beforehand, goes on every event and is left out when never
 * set, since putting null removes the key.
 */
package com.zennora.reader.stat;

import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what happens to the download-confirm dialog of an ad on one page: shown, confirmed,
 * dismissed.
 */
public class AdStatHelper {
    private String pageTag;

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void onShow(int adPageType, WFADRespBean.DataBean.AdsBean ad) {
        report("show", adPageType, ad);
    }

    public void onConfirm(int adPageType, WFADRespBean.DataBean.AdsBean ad) {
        report("confirm", adPageType, ad);
    }

    public void onDismiss(int adPageType, WFADRespBean.DataBean.AdsBean ad) {
        report("dismiss", adPageType, ad);
    }

    private void report(String action, int adPageType, WFADRespBean.DataBean.AdsBean ad) {
        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            data.put("page_tag", pageTag);
            data.put("adPageType", adPageType);
            // A null ad still yields an event with the action, page tag and page type, only
            // without the ad's ids.
            if (ad != null) {
                data.put("uniqid", ad.getUniqid());
                data.put("id", ad.getAd_id());
                data.put("slotid", ad.getSlot_id());
                data.put("source_data_type", ad.getSource_data_type());
            }
            EventReporter.get().reportEvent("wx_ad_download_dialog_event", data);
        } catch (JSONException e) {
            // A JSON failure drops this one event after printing its trace, and callers are not
            // told.
            e.printStackTrace();
        }
    }
}
