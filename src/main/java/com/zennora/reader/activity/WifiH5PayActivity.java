/*
 * Loads a payment URL from the intent into a WebView and reports, through the activity result,
 * whether the user got past the entry page. shouldOverrideUrlLoading updates payPageReached on
 * each navigation away from the start URL. It also closes the activity on the app scheme or the
 * game play prefix, appends bgcolor=1 to order pages, loads http and https links in place and
 * hands other schemes to an ACTION_VIEW intent. finish turns payPageReached into RESULT_OK or
 * RESULT_CANCELED, and the page can also close itself through the "BookPro" JavaScript bridge.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.novel.reader.lian.R;

public class WifiH5PayActivity extends BaseActivity {
    private WebView webView;
    private String url = null;
    private LinearLayout rootLayout;
    //在支付页面则finish成功，否则finish失败
    private boolean payPageReached = false;


    private void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        // These calls are grouped so that an exception from any of them is only printed, and the
        // cache mode and client setup below still run.
        try {
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);

            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Pages reach JsBridge.closeWebView through the JavaScript name "BookPro".
        webView.addJavascriptInterface(new JsBridge(), "BookPro");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigating back to the start URL leaves the flag as it was. A game play URL
                // without "show_ad" and "extdata" clears it, and any other URL sets it. Example: a
                // game play URL carrying "extdata" sets the flag, then the check below finishes
                // the activity with RESULT_OK.
                if (!TextUtils.isEmpty(url) && !url.equals(WifiH5PayActivity.this.url)) {
                    if (url.startsWith("http://act1.pay-portal.example/h5/game/play") && !url.contains("show_ad") && !url.contains("extdata")) {
                        payPageReached = false;
                    } else {
                        payPageReached = true;
                    }
                }
                // Both the app scheme and the game play prefix end the flow here, so neither is
                // ever loaded.
                if (url.startsWith("com.sampleplay://") || url.startsWith("http://act1.pay-portal.example/h5/game/play")) {
                    finish();
                    return true;
                }

                // Inside this callback, url is the parameter, which hides the field; reassigning
                // it only changes what loads next. Example: "...order?id=5" becomes
                // "...order?id=5&bgcolor=1".
                if (url.startsWith("http://act1.pay-portal.example/index.php/h5/order")) {
                    StringBuilder sb = new StringBuilder(url);
                    if (url.contains("?")) {
                        sb.append("&bgcolor=1");
                    } else {
                        sb.append("?bgcolor=1");
                    }
                    url = sb.toString();
                }
                // Loading the URL here and returning true means the WebView does not also handle
                // the same navigation.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                    return true;
                } else {
                    //处理scheme
                    try {
                        // Other schemes go to whatever app handles them; if none does, the
                        // exception is logged and the navigation is still consumed.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(WifiH5PayActivity.this.requestTag, ex.toString());
                    }
                    return true;
                }
            }

        });


    }

    @Override
    protected void initContent() {
        // The start URL is kept in the field so later navigations can be compared with it.
        if (getIntent().hasExtra("wkwnreader.intent.extra.WEBVIEW_URL")) {
            url = getIntent().getStringExtra("wkwnreader.intent.extra.WEBVIEW_URL");
        }
        // A missing or empty URL finishes at once, before webView is assigned, and the null check
        // in onDestroy depends on that.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // The inflated root is kept so onDestroy can detach the WebView from it.
        rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_wifi_pay_h5, null);
        setContentView(rootLayout);
        Toolbar toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("账户充值");
        webView = (WebView) rootLayout.findViewById(R.id.wv_pay);
        initWebView();
        webView.loadUrl(url);

    }

    @Override
    protected String getPageCode() {
        return "wkr54";
    }

    @Override
    protected boolean isNightModeSupported() {
        return false;
    }


    @Override
    public void finish() {
        // Every exit path, whether the back key, a URL rule or the bridge, reports its outcome
        // through this flag.
        if (payPageReached) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();

    }

    @Override
    protected void onDestroy() {
        // The WebView is blanked, detached from its parent and only then destroyed.
        if (webView != null) {
            //移除webview
            webView.loadUrl("about:blank");
            rootLayout.removeView(webView);
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void setStatusBarColor(int color) {
        // The argument is ignored, so the status bar is always transparent here.
        super.setStatusBarColor(R.color.transparent);
    }


    public class JsBridge {
        /**
         * 关闭webview
         *
         * @param payResult
         */

        @JavascriptInterface
        public void closeWebView(int payResult) {
            // payResult is not used; the activity result still comes from payPageReached.
            finish();
        }
    }


}
