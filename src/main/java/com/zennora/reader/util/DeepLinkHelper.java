package com.zennora.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Keeps the deep link the app was last opened with: the data of a VIEW intent, or the link
 * handed over in the "wkwnreader.intent.extra.URL" extra.
 */
public class DeepLinkHelper {
    private static Uri lastDeepLink;

    public static void handleIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        } else if (intent.hasExtra("wkwnreader.intent.extra.URL")) {
            uri = intent.getParcelableExtra("wkwnreader.intent.extra.URL");
        }
        if (uri != null) {
            lastDeepLink = uri;
            LogUtil.debug("deeplink", activity.getClass().getSimpleName() + " opened with " + uri);
        }
    }
}
