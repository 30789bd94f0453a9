package com.zennora.reader.activity;

import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.util.ActivityNavigator;

/**
 * In-app web page for the link in the extra "wkwnreader.intent.extra.WEBVIEW_URL". Web links load
 * in the page; other links (app links, other schemes) go through ActivityNavigator.openUrl. The
 * dialog forms (WebViewDialogActivity, WebViewBottomDialogActivity) extend it through its hooks.
 */
public class WebViewActivity extends BaseActivity {

    /** The toolbar over the page. */
    protected View readView2;
    /** The loading bar under the toolbar, shown while the page loads. */
    protected View animatorSet;
    /** The link the page shows. */
    protected String chapterOffset;
    /** The web view showing the link. */
    protected WebView bookReportWindow;
    /** What the page was opened for (extra "use_web_sence"), -1 when not given. */
    protected int sourceType = -1;

    private TextView titleView;

    @Override
    protected void initContent() {
        if (!parseIntentData()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_web_view);
        initView();
        setupWebContent();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    /** Reads the extras; false (the page then closes) when there is no link. */
    protected boolean parseIntentData() {
        chapterOffset = getIntent().getStringExtra("wkwnreader.intent.extra.WEBVIEW_URL");
        sourceType = getIntent().getIntExtra("use_web_sence", -1);
        return !TextUtils.isEmpty(chapterOffset);
    }

    /** Looks up the views; the back button goes back in the page, the close button closes it. */
    protected void initView() {
        readView2 = (Toolbar) findViewById(R.id.toolbar);
        animatorSet = (ProgressBar) findViewById(R.id.progressbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookReportWindow != null && bookReportWindow.canGoBack()) {
                    bookReportWindow.goBack();
                    return;
                }
                onBackPressed();
            }
        });
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookReportWindow != null) {
                    bookReportWindow.reload();
                }
            }
        });
    }

    /** True lets setupWebContent set up the page's own web view and load the link in it. */
    protected boolean shouldCreateWebView() {
        return true;
    }

    /** Sets up the page's web view (when shouldCreateWebView) and loads the link. */
    public void setupWebContent() {
        if (!shouldCreateWebView()) {
            return;
        }
        bookReportWindow = (WebView) findViewById(R.id.webView);
        bookReportWindow.getSettings().setJavaScriptEnabled(true);
        bookReportWindow.getSettings().setDomStorageEnabled(true);
        bookReportWindow.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    return false;
                }
                ActivityNavigator.openUrl(WebViewActivity.this, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                animatorSet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                animatorSet.setVisibility(View.GONE);
            }
        });
        bookReportWindow.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ((ProgressBar) animatorSet).setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        bookReportWindow.loadUrl(chapterOffset);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && bookReportWindow != null && bookReportWindow.canGoBack()) {
            bookReportWindow.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
