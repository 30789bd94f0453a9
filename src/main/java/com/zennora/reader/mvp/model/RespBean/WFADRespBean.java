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

        /** The book a book ad promotes. */
        public static class AdBook {
            private int id;
            private String cover;

            public String getCover() {
                return cover;
            }
        }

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
            private int slot_id;
            private String qid;
            private String sid;
            private String source;
            private int source_data_type;
            private String img_url;
            private boolean can_skip;
            private int duration;
            private int expose_num;
            private int action_type;
            private AdAppInfoBean ad_app_info;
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

            public int getSlot_id() {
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

            public AdAppInfoBean getAd_app_info() {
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
            public static class AdAppInfoBean {
                private String app_name;
                private String pkg_name;
                /** How the app's permissions are shown before the download; 0 when not given. */
                private int permission_style;

                public String getApp_name() {
                    return app_name;
                }

                public String getPkg_name() {
                    return pkg_name;
                }

                public int getPermissionStyle() {
                    return permission_style;
                }
            }

            /** What the ad shows and where a click leads. */
            public static class MaterialBean {
                private List<String> image_urls;
                private String deeplink_url;
                private String redirect_url;
                private String download_url;
                private VideoInfo video_info;

                public List<String> getImage_urls() {
                    return image_urls;
                }

                public String getDeeplink_url() {
                    return deeplink_url;
                }

                public String getDownload_url() {
                    return download_url;
                }

                public VideoInfo getVideo_info() {
                    return video_info;
                }

                /** GDT's answer for a content click, with where the app's file is. */
                private transient GDTDownloadRespBean gdtDownloadRespBean;

                public void setGDTDownloadRespBean(GDTDownloadRespBean gdtDownloadRespBean) {
                    this.gdtDownloadRespBean = gdtDownloadRespBean;
                }

                public static class VideoInfo {
                    private String video_url;
                    private String video_cover_url;

                    public String getVideo_url() {
                        return video_url;
                    }

                    public String getVideo_cover_url() {
                        return video_cover_url;
                    }
                }
            }

            /** action_type of an ad whose click opens a page. */
            public static final int ACTION_REDIRECT = 0;
            /** creative_type of a video ad. */
            public static final int CREATIVE_VIDEO = 2;
            /** How long a loaded ad may be shown, in milliseconds. */
            private static final long EFFECTIVE_MILLIS = 30 * 60 * 1000L;

            private String id;
            private int creative_type;
            private int render_type;
            private int bubble_ad_type;
            private MaterialBean material;
            private AdBook book_info;
            private List<String> click_urls;
            private List<String> deeplink_pre_click_urls;
            private List<String> deeplink_success_urls;
            private List<String> deeplink_5s_fail_urls;
            private List<String> deeplink_uninstalled_fail_urls;
            private List<String> deeplink_app_installed_urls;
            private List<String> deeplink_app_uninstalled_urls;
            private List<String> deeplink_app_no_install_info_urls;
            /** Where the ad came from: 3 an ADX SDK ad; set by the app. */
            private transient int adFromType;
            private transient com.zennora.reader.engine.ad.AdxAdWrapper adModel;
            private transient long createTime;
            private transient int chapterid;
            private transient boolean wifi;
            private transient boolean autoPlay;
            private transient List<String> local_path = new java.util.ArrayList<>();

            public String getId() {
                return id;
            }

            public int getCreative_type() {
                return creative_type;
            }

            public int getRender_type() {
                return render_type;
            }

            public int getBubbleAdType() {
                return bubble_ad_type;
            }

            public MaterialBean getMaterial() {
                return material;
            }

            public AdBook getBook_info() {
                return book_info;
            }

            public boolean isVideoAdBean() {
                return creative_type == CREATIVE_VIDEO;
            }

            public boolean isRedirectType() {
                return action_type == ACTION_REDIRECT;
            }

            /** Ads from the GDT network (source "guangdiantong"). */
            public boolean isGuangDianTongSource() {
                return "guangdiantong".equals(source);
            }

            /** Still fit to be shown: loaded less than EFFECTIVE_MILLIS ago. */
            public boolean isEffective() {
                return System.currentTimeMillis() - createTime < EFFECTIVE_MILLIS;
            }

            /** The files of the ad's images kept on the device. */
            public List<String> getLocal_path() {
                return local_path;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public void setQid(String qid) {
                this.qid = qid;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setRender_type(int render_type) {
                this.render_type = render_type;
            }

            public void setAd_app_info(AdAppInfoBean ad_app_info) {
                this.ad_app_info = ad_app_info;
            }

            public void setAdFromType(int adFromType) {
                this.adFromType = adFromType;
            }

            public void setAdModel(com.zennora.reader.engine.ad.AdxAdWrapper adModel) {
                this.adModel = adModel;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setChapterid(int chapterid) {
                this.chapterid = chapterid;
            }

            public void setWIfi(boolean wifi) {
                this.wifi = wifi;
            }

            public void setAutoPlay(boolean autoPlay) {
                this.autoPlay = autoPlay;
            }

            public void reportClick() {
                callTrackers(click_urls);
            }

            public void reportDeepLinkPreClick() {
                callTrackers(deeplink_pre_click_urls);
            }

            public void reportDeepLinkSuccess() {
                callTrackers(deeplink_success_urls);
            }

            public void reportDeepLink5sFail() {
                callTrackers(deeplink_5s_fail_urls);
            }

            public void reportDeepLinkUninstalledFail() {
                callTrackers(deeplink_uninstalled_fail_urls);
            }

            public void reportDeeplinkAppInstalledUrls() {
                callTrackers(deeplink_app_installed_urls);
            }

            public void reportDeepLinkAppUninstalledUrls() {
                callTrackers(deeplink_app_uninstalled_urls);
            }

            public void reportDeepLinkAppNoInstallInfoUrls() {
                callTrackers(deeplink_app_no_install_info_urls);
            }

            /** Opens the ad's page (its redirect URL) in the app's web page. */
            public void executeRedirectClick(android.app.Activity activity) {
                if (activity != null && material != null && material.redirect_url != null) {
                    com.zennora.reader.util.ActivityNavigator.openUrl(activity, material.redirect_url);
                }
            }

            /** The ad's extra button ("attached creative"): what a tap on it opens or downloads. */
            public static class AttachDetail {
                /** 0: the button opens click_url in a web page; 1: it downloads the app. */
                private int btn_action;
                private String click_url;
                private String download_url;
                private transient GDTDownloadRespBean gdtDownloadRespBean;

                public String getClick_url() {
                    return click_url;
                }

                public void setGDTDownloadRespBean(GDTDownloadRespBean gdtDownloadRespBean) {
                    this.gdtDownloadRespBean = gdtDownloadRespBean;
                }
            }

            private AttachDetail attach_detail;
            /** The text of the download confirm dialog; empty for the default. */
            private String dl_confirm;
            private int ad_type;
            private List<String> btn_click_urls;
            private List<String> deep_click_urls;
            /** Set by the app once the ad's app was downloaded. */
            private transient boolean adIsDownload;
            /** Where the video stood and how long it is, in ms; set by the video player. */
            private transient int videoSeekIndex;
            private transient int videoDuration;

            public AttachDetail getAttach_detail() {
                return attach_detail;
            }

            public String getDl_confirm() {
                return dl_confirm;
            }

            public int getAd_type() {
                return ad_type;
            }

            public com.zennora.reader.engine.ad.AdxAdWrapper getAdModel() {
                return adModel;
            }

            public int getAdFromType() {
                return adFromType;
            }

            public boolean isAdIsDownload() {
                return adIsDownload;
            }

            public String getVideoUrl() {
                return material == null || material.video_info == null ? null : material.video_info.video_url;
            }

            public int getVideoSeekIndex() {
                return videoSeekIndex;
            }

            public int getVideoDuration() {
                return videoDuration;
            }

            public boolean isBtnToH5() {
                return attach_detail != null && attach_detail.btn_action == 0;
            }

            public boolean isBtnToDownLoad() {
                return attach_detail != null && attach_detail.btn_action == 1;
            }

            public void reportBtnClick() {
                callTrackers(btn_click_urls);
            }

            public void reportDeepClick() {
                callTrackers(deep_click_urls);
            }

            /** Starts the download of the button's app (its download URL) in the system's browser. */
            public void executeBtnDownloadClick(android.app.Activity activity, int from) {
                if (activity != null && attach_detail != null && attach_detail.download_url != null) {
                    activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse(attach_detail.download_url)));
                }
            }

            /** Starts the download of the ad's app (its download URL) in the system's browser. */
            public void executeDownloadClick(android.app.Activity activity, int from) {
                if (activity != null && material != null && material.download_url != null) {
                    activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse(material.download_url)));
                }
            }
        }
    }
}
