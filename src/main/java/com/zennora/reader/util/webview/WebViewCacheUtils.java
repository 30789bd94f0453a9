package com.zennora.reader.util.webview;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * WebViews kept ready by the URL they loaded, so that a page opening that URL can show one at
 * once instead of loading it again.
 */
public class WebViewCacheUtils {
    private static final Map<String, WebView> cache = new HashMap<>();

    public static synchronized boolean hasCachedWebView(String url) {
        return url != null && cache.containsKey(url);
    }

    /** The WebView kept for the URL, or null. */
    public static synchronized WebView getCachedWebView(String url) {
        return url == null ? null : cache.get(url);
    }

    /** Takes the WebView out of the layout it is in, so another one can hold it. */
    public static void removeFromParent(WebView webView) {
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }
}
