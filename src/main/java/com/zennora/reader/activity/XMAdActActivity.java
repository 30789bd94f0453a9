/*
 * Hosts an ad campaign page, a CampaignFragment built by AdManager for a placement id, and can be
 * opened by ARouter path or by a plain intent. placeId and from come from ARouter injection, with
 * intent extras used when placeId is empty. The progress listener copies the page title into the
 * toolbar and the load progress into a bar, and reports "sdk_xiaoman_page_complete" once, the
 * first time progress reaches 100. Back presses go to the fragment, which decides whether the
 * activity may close.
 */
package com.zennora.reader.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bx.xmsdk.CampaignFragment;
import com.novel.reader.lian.R;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.engine.ad.AdManager;
import com.zennora.reader.util.LogUtil;

import org.json.JSONObject;

/**
 * 小满广告页
 */
@Route(path = "/go/xmactivity")
public class XMAdActActivity extends BaseActivity {
    /**
     * Assigned by ARouter.inject in initContent from the route's extras.
     */
    @Autowired
    String placeId;
    @Autowired
    int from;

    private CampaignFragment campaignFragment;
    private boolean pageCompleted = false;

    @Override
    protected void initContent() {
        // Reset on each initContent so the completion report can fire once for this page.
        pageCompleted = false;
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_xm_ad);
        // The extras are only read when injection left placeId empty; in that case from is also
        // re-read, defaulting to 0 and replacing any injected value.
        if (TextUtils.isEmpty(placeId)) {
            placeId = getIntent().getStringExtra("placeId");
            from = getIntent().getIntExtra("from", 0);
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final ProgressBar progressBar = (ProgressBar) findViewById(com.lantern.auth.R.id.progressbar);
        setSupportActionBar(toolbar);
        LogUtil.d(TAG, "小满活动页面  from=" + from + "    placeId=" + placeId);
        campaignFragment = AdManager.getInstance().createCampaignFragment(this, placeId, from, null, new AdManager.ProgressListener() {
            @Override
            public void onTitleChanged(String title) {
                toolbar.setTitle(title);
            }

            @Override
            public void onProgressChanged(int progress) {
                progressBar.setProgress(progress);
                // At 100 the bar is hidden. The report goes out only while pageCompleted is false,
                // and the flag is set even when building or sending the report fails, so later
                // 100s never report again.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (!pageCompleted) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("from", from);
                            EventReporter.getInstance().reportEvent("sdk_xiaoman_page_complete", data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    pageCompleted = true;
                }
            }
        });

        // When no fragment is created, nothing is attached, and back presses fall through to the
        // default behaviour.
        if (campaignFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_layout, campaignFragment);
            // Allowing state loss lets the add go through even after state has been saved, at the
            // cost of it not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(R.color.transparent);
    }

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
        return true;
    }

    @Override
    public void onBackPressed() {
        if (campaignFragment != null) {
            // The activity closes only when the fragment calls onSuccess; onFailure does nothing,
            // so that back press is consumed.
            campaignFragment.backButtonClick(new CampaignFragment.CallBack() {
                @Override
                public void onSuccess(String msg) {
                    // Qualified super reaches the activity's own parent back handling from inside
                    // the anonymous callback.
                    XMAdActActivity.super.onBackPressed();
                }

                @Override
                public void onFailure(String code, String msg) {

                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
