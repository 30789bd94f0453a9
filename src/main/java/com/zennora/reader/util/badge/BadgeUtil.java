package com.zennora.reader.util.badge;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.util.ReaderPrefs;

/**
 * The number shown on the launcher icon's badge, as last stored by the app.
 */
public class BadgeUtil {
    private static final String KEY_BADGE_COUNT = "key_badge_count";

    public static int getBadgeCount() {
        if (WKRApplication.getInstance() == null) {
            return 0;
        }
        return (Integer) ReaderPrefs.getPrefValue(WKRApplication.getInstance(), KEY_BADGE_COUNT, 0);
    }
}
