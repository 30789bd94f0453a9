package com.zennora.reader.localpush;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;

/**
 * The home recommendation screen shown over the app (ActivityNavigator.showHomeAdDelayed). Extras:
 * "wkwnreader.intent.extra.data" (the recommendation's config), "slot_id" (its ad slot) and
 * "count_down_time" (seconds until the screen closes by itself; 0 or less keeps it open).
 */
public class HomeRecommendAdActivity extends BaseActivity {
    private String adConfig;
    private int slotId;
    private int countDownTime;

    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void initContent() {
        adConfig = getIntent().getStringExtra("wkwnreader.intent.extra.data");
        slotId = getIntent().getIntExtra("slot_id", 0);
        countDownTime = getIntent().getIntExtra("count_down_time", 0);
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_home_recommend);
        ((TextView) findViewById(R.id.simple_text)).setText(adConfig);
        if (countDownTime > 0) {
            getWindow().getDecorView().postDelayed(closeTask, countDownTime * 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().getDecorView().removeCallbacks(closeTask);
        super.onDestroy();
    }
}
