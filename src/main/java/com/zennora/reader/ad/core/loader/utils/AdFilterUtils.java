package com.zennora.reader.ad.core.loader.utils;

import java.util.Map;

/**
 * Reads the filter marks the ad server puts on an ad's tracking bean: an ad whose key, package,
 * image, action, deep link, video or video cover the user has blocked carries that value under
 * the field's filter name, and is not shown.
 */
public class AdFilterUtils {

    public static String getFilterKey(Map<String, String> tkBean) {
        return get(tkBean, "filter_key");
    }

    public static String getFilterPackageName(Map<String, String> tkBean) {
        return get(tkBean, "filter_pkg");
    }

    public static String getFilterImageUrl(Map<String, String> tkBean) {
        return get(tkBean, "filter_image_url");
    }

    public static String getFilterActionUrl(Map<String, String> tkBean) {
        return get(tkBean, "filter_action_url");
    }

    public static String getFilterDeepLinkUrl(Map<String, String> tkBean) {
        return get(tkBean, "filter_deeplink_url");
    }

    public static String getFilterVideoUrl(Map<String, String> tkBean) {
        return get(tkBean, "filter_video_url");
    }

    public static String getFilterVideoCoverUrl(Map<String, String> tkBean) {
        return get(tkBean, "filter_video_cover_url");
    }

    /** Whether any of the seven filter marks is set. */
    public static boolean isFilter(Map<String, String> tkBean) {
        return tkBean != null && (getFilterKey(tkBean) != null || getFilterPackageName(tkBean) != null
                || getFilterImageUrl(tkBean) != null || getFilterActionUrl(tkBean) != null
                || getFilterDeepLinkUrl(tkBean) != null || getFilterVideoUrl(tkBean) != null
                || getFilterVideoCoverUrl(tkBean) != null);
    }

    private static String get(Map<String, String> tkBean, String name) {
        return tkBean == null ? null : tkBean.get(name);
    }
}
