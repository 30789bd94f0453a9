package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.util.LogUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Answer of the app's ad server (ADX): the ads under data.
 */
public class WFADRespBean extends BaseRespBean<WFADRespBean.DataBean> {

    public static class DataBean {
        private List<AdsBean> ads;

        public List<AdsBean> getAds() {
            return ads;
        }

        /**
         * One ad: its ids for reporting, the image to show, how long it stays and what a click
         * does. Download ads (action_type 1) carry the app to install in ad_app_info.
         */
        public static class AdsBean {
            /** action_type of an ad whose click downloads an app. */
            public static final int ACTION_DOWNLOAD = 1;

            private static OkHttpClient trackerClient;

            private String uniqid;
            private String ad_id;
            private String slot_id;
            private String qid;
            private String sid;
            private String source;
            private int source_data_type;
            private String img_url;
            private boolean can_skip;
            private int duration;
            private int expose_num;
            private int action_type;
            private AdAppInfo ad_app_info;
            private List<String> show_urls;
            private List<String> inview_urls;
            private boolean cacheAd;
            private boolean usePreCacheImg;
            private AdInfoBean adInfoBean;
            /** Which kind of page shows the ad (e.g. 4 a reward video page); set by the app. */
            private transient int adPageType;

            public int getAdPageType() {
                return adPageType;
            }

            public void setAdPageType(int adPageType) {
                this.adPageType = adPageType;
            }

            public String getUniqid() {
                return uniqid;
            }

            public String getAd_id() {
                return ad_id;
            }

            public String getSlot_id() {
                return slot_id;
            }

            public String getQid() {
                return qid;
            }

            public String getSid() {
                return sid;
            }

            public String getSource() {
                return source;
            }

            public int getSource_data_type() {
                return source_data_type;
            }

            public String getImgUrl() {
                return img_url;
            }

            public boolean isCan_skip() {
                return can_skip;
            }

            /** How long the ad stays on screen, in milliseconds. */
            public int getDuration() {
                return duration;
            }

            /** How many times this ad has been shown before. */
            public int getExpose_num() {
                return expose_num;
            }

            /** True when the ad was taken from the local cache rather than a fresh answer. */
            public boolean isCacheAd() {
                return cacheAd;
            }

            /** True when the image shown was downloaded ahead of time. */
            public boolean isUsePreCacheImg() {
                return usePreCacheImg;
            }

            public boolean isDownloadType() {
                return action_type == ACTION_DOWNLOAD;
            }

            /** A download ad can be offered only when it names the package it installs. */
            public boolean isValidAdAppInfo() {
                return ad_app_info != null && ad_app_info.pkg_name != null && ad_app_info.pkg_name.length() > 0;
            }

            public AdAppInfo getAd_app_info() {
                return ad_app_info;
            }

            /** Keeps the view bounds and click points, which the click trackers report. */
            public void injectAdInfoBean(AdInfoBean adInfoBean) {
                this.adInfoBean = adInfoBean;
            }

            /** Calls the ad's show trackers. */
            public void reportShow() {
                callTrackers(show_urls);
            }

            /** Calls the ad's in-view trackers. */
            public void reportInView() {
                callTrackers(inview_urls);
            }

            private static void callTrackers(List<String> urls) {
                if (urls == null) {
                    return;
                }
                synchronized (AdsBean.class) {
                    if (trackerClient == null) {
                        trackerClient = new OkHttpClient();
                    }
                }
                for (final String url : urls) {
                    if (url == null || url.length() == 0) {
                        continue;
                    }
                    try {
                        trackerClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, java.io.IOException e) {
                                LogUtil.debug("ad", "tracker failed: " + url);
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                response.close();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        LogUtil.debug("ad", "bad tracker url: " + url);
                    }
                }
            }

            /** The app a download ad installs. */
            public static class AdAppInfo {
                private String app_name;
                private String pkg_name;

                public String getApp_name() {
                    return app_name;
                }
            }
        }
    }
}
