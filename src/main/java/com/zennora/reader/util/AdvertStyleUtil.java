package com.zennora.reader.util;

/**
 * How ads are labelled: "personal ad" while the user keeps personalized recommendations on,
 * plain "ad" otherwise.
 */
public class AdvertStyleUtil {

    public static boolean isPersonalAdvert() {
        return ReaderPrefs.getRecommendSettingLocalState() == 1;
    }
}
