/*
 * Shows the inherited web page as a sheet pinned to the bottom of the screen. The window gravity
 * is set before creation, the content area is sized to the screen height minus 62dp, two inherited
 * views are hidden and a close icon is shown. When the intent's "use_web_cache" flag is set and
 * WebViewCacheUtils holds a WebView for chapterOffset, that WebView is moved into the container,
 * and shouldCreateWebView then answers false. Closing by the icon or the back key finishes the
 * activity and, for sourceType 0 or 1, posts a CloseBottomDialogWebViewEvent carrying 0 for the
 * icon and 1 for back.
 */
package com.zennora.reader.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.novel.reader.lian.R;
import com.zennora.reader.event.CloseBottomDialogWebViewEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.webview.WebViewCacheUtils;

import org.greenrobot.eventbus.EventBus;

public class WebViewBottomDialogActivity extends WebViewActivity {
    /**
     * Set only after a cached WebView has been attached here; it later decides both
     * shouldCreateWebView and whether onDestroy detaches the view.
     */
    private boolean webViewAdded;
    private boolean useWebCache;

    @Override
    public void setupWebContent() {
        super.setupWebContent();
        // Reuse a preloaded WebView for this URL when one is cached
        if (useWebCache && WebViewCacheUtils.hasCachedWebView(chapterOffset)) {
            bookReportWindow = WebViewCacheUtils.getCachedWebView(chapterOffset);
            // The cached view may still sit in an earlier parent, and Android's addView throws
            // IllegalStateException for a child that already has one.
            WebViewCacheUtils.removeFromParent(bookReportWindow);
            FrameLayout webViewContainer = (FrameLayout) findViewById(R.id.webView_container);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            webViewContainer.addView(bookReportWindow, layoutParams);
            webViewContainer.setVisibility(View.VISIBLE);
            webViewAdded = true;
            StatParams statParams = StatParams.create();
            statParams.put("url", chapterOffset);
            // Records a custom stat event for each cache hit, keyed by the page URL.
            StatManager.getInstance().onCustomEvent(null, null, null, "wkr27010576", -1, null, System.currentTimeMillis(), statParams);
        }
    }

    @Override
    protected boolean parseIntentData() {
        // Read before delegating, so the flag is set whatever the parent returns.
        useWebCache = getIntent().getBooleanExtra("use_web_cache", false);
        return super.parseIntentData();
    }

    @Override
    protected void initView() {
        super.initView();
        RelativeLayout rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        rl_content.setBackground(null);
        // Example: a 2000px-tall screen at density 3 gives 2000 - 186 = 1814px.
        rl_content.getLayoutParams().height = DensityUtil.getScreenHeight(this) - DensityUtil.dp2px(62.0f);

        readView2.setVisibility(View.INVISIBLE);
        animatorSet.setVisibility(View.INVISIBLE);

        ImageView ivClose = (ImageView) findViewById(R.id.iv_dialog_close);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Only source types 0 and 1 are told of the close; the 0 payload marks the close
                // icon.
                if (sourceType == 0 || sourceType == 1) {
                    EventBus.getDefault().post(new CloseBottomDialogWebViewEvent(0));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (sourceType == 0 || sourceType == 1) {
                // Back is consumed here, so the parent's back handling never runs; the payload 1
                // marks a back-key close.
                EventBus.getDefault().post(new CloseBottomDialogWebViewEvent(1));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gravity must be on the window attributes before super.onCreate builds the content; the
        // width and height are set after it, so the sheet spans the full width and wraps its
        // height.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onDestroy() {
        // Only an adopted cached view is detached, taking it out of this container before the
        // parent's teardown runs.
        if (webViewAdded) {
            WebViewCacheUtils.removeFromParent(bookReportWindow);
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldCreateWebView() {
        // Returns false once a cached view is in place, so the parent does not build a second one.
        if (webViewAdded) {
            return false;
        } else {
            return true;
        }
    }
}
