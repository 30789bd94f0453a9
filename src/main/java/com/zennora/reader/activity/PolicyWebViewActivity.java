/*
 * Shows a single web page whose address arrives as a percent-encoded intent extra, inside a custom
 * toolbar with back, close and refresh buttons. initContent reads and decodes the address, quits
 * early if it is missing, then builds the view, configures the WebView and loads the page. The
 * WebViewClient and WebChromeClient share the hasLoadError flag. A failed load shows the error
 * layout and hides the WebView; reaching 100% progress shows the WebView again; a finished page
 * hides the error layout only when no error was recorded. Back navigation walks the page history
 * before closing the screen.
 */
package com.zennora.reader.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ToastUtil;

public class PolicyWebViewActivity extends BaseActivity {

    private String url;

    private WebView webView;
    /**
     * Set when a load fails and cleared when the next page starts. It decides whether the error
     * layout is hidden on finish and which progress bar background a reload uses.
     */
    private boolean hasLoadError;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private TextView setNetworkButton;
    private TextView retryButton;
    private TextView titleView;
    private ImageView backButton;
    private ImageView finishButton;
    private ImageView refreshButton;
    View statusHolder;
    Toolbar toolbar;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }


    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Returns false after showing a toast and calling finish when the extra is absent or empty. In
     * that case initContent stops before setContentView, so no views are bound.
     */
    private boolean readUrlFromIntent() {
        getIntent();
        if (getIntent().hasExtra("wkwnreader.intent.extra.WEBVIEW_URL")) {
            url = getIntent().getStringExtra("wkwnreader.intent.extra.WEBVIEW_URL");
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(getString(R.string.missing_params));
            finish();
            return false;
        }
        url = Uri.decode(url);
        return true;
    }

    /**
     * Used by both the refresh button and the retry button. After a failed load the progress bar
     * gets an opaque background, because the WebView is hidden at that point; otherwise the
     * background is transparent.
     */
    private void reloadWebView(int source) {
        if (webView != null) {
            if (hasLoadError) {
                progressBar.setBackgroundColor(getResources().getColor(R.color.white_main));
            } else {
                progressBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            webView.reload();
        }
    }

    private void initView() {
        statusHolder = findViewById(R.id.v_status_holder);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.tv_back);
        finishButton = findViewById(R.id.tv_finish);
        titleView = findViewById(R.id.tv_title);
        refreshButton = findViewById(R.id.refresh);
        webView = findViewById(com.zalroro.ad.yzz.R.id.webView);
        progressBar = findViewById(com.lantern.auth.R.id.progressbar);
        errorLayout = findViewById(R.id.error_layout);
        setNetworkButton = findViewById(R.id.button_set_network);
        retryButton = findViewById(R.id.button_retry);
    }

    @Override
    protected void initContent() {
        // Must run first; every later step dereferences url and the bound views.
        boolean success = readUrlFromIntent();
        if (!success) {
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_web_view);

        initView();

        setSupportActionBar(toolbar);
        setToolbarTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadWebView(2);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The eye-protection overlay is applied only for this one exact address, and only while
        // that reader setting is on.
        if (url.equals("https://readstatic.reader.example/nightview/") &&
                ReaderSettings.getInstance().isProtectEyeMode()) {
            applyProtectEyeMode();
        }

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = webView.getSettings();
        // Keeps the platform's default user agent and appends " app/wkwnreader", so pages can tell
        // they are running inside the app.
        String userAgent = webSettings.getUserAgentString() + " app" + "/" + "wkwnreader";
        webSettings.setUserAgentString(userAgent);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);


        // These calls share one guard. If any of them throws, the exception is only printed, the
        // remaining calls in the block are skipped, and the setup below still runs.
        try {
            webSettings.setSavePassword(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }


        //允许js弹出网页
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load bypasses the HTTP cache, so a refresh or retry always fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // 不显示webview缩放按钮
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowContentAccess(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Web database files go to a "WKRcache" folder under the app's private files directory.
        String databasePath = getFilesDir().getAbsolutePath() + "/WKRcache";
        webSettings.setDatabasePath(databasePath);
        setNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings screen with request code 206 so the user can fix the
                // network connection from the error layout.
                ActivityNavigator
                        .openSystemSettingsForResult(PolicyWebViewActivity.this, 206, true);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadWebView(1);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                LogUtil.debug("onPageFinished() -> " + s);
                String title = webView.getTitle();
                // A non-empty title is shown only when it is not itself a web address; otherwise
                // the title is cleared.
                if (!TextUtils.isEmpty(title) && !Patterns.WEB_URL.matcher(title).matches()) {
                    titleView.setText(title);
                } else {
                    titleView.setText("");
                }
                // After a failed load the error layout stays visible even though the page
                // "finished".
                if (!hasLoadError) {
                    errorLayout.setVisibility(View.GONE);
                    errorLayout.setTag(null);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                LogUtil.debug("onPageStarted() -> " + s);
                hasLoadError = false;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // Stores the failing address as the layout's tag and hides the WebView with both
                // zero alpha and INVISIBLE. onProgressChanged undoes both once progress reaches
                // 100.
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setTag(s);
                ViewCompat.setAlpha(PolicyWebViewActivity.this.webView, 0);
                PolicyWebViewActivity.this.webView.setVisibility(View.INVISIBLE);
                hasLoadError = true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                           SslError sslError) {
                // Any certificate error aborts that load rather than proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning true for an empty address swallows the navigation, so nothing is
                // loaded.
                if (TextUtils.isEmpty(s)) {
                    return true;
                }
                LogUtil.e("shouldOverrideUrlLoading() -> " + s);
                // Anything not starting with "http" (which covers https too) is handed to another
                // app through ACTION_VIEW. If no app can handle it, the exception is only printed.
                // Web addresses are loaded explicitly in this WebView, and true is always returned
                // so the WebView does not also load the address itself.
                if (!s.startsWith("http")) {
                    // 系统支持的其他协议，跳转外部应用
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(s));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    PolicyWebViewActivity.this.webView.loadUrl(s);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView,
                                                    WebResourceRequest webResourceRequest) {
                // The framework's default for this request-based overload delegates to the string
                // overload above, so newer platform versions get the same routing.
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Full progress restores the WebView that an error may have hidden, then hides the
                // bar and resets it to 0 for the next load.
                if (100 == newProgress) {
                    ViewCompat.setAlpha(PolicyWebViewActivity.this.webView, 1);
                    PolicyWebViewActivity.this.webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Same rule as in onPageFinished: a title that is empty or is itself a web address
                // clears the title view.
                if (!TextUtils.isEmpty(title) &&
                        (Patterns.WEB_URL == null || !Patterns.WEB_URL.matcher(title).matches())) {
                    titleView.setText(title);
                } else {
                    titleView.setText("");
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void setStatusBarColor(int color) {
        // Ignores the requested color and always passes transparent.
        super.setStatusBarColor(R.color.transparent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBackPressed() {
        // The system back key first steps back through the page history, matching the toolbar back
        // button.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }


    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads a blank page and detaches the WebView from its parent before destroy, so the
            // view is no longer in the layout when it is released.
            webView.loadUrl("about:blank");
            LogUtil.debug("H5 页面销毁");

            ViewGroup parent = ((ViewGroup) webView.getParent());
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
