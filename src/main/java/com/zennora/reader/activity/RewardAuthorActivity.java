/*
 * Reads three launch extras into fields, then shows the shared simple page with its toolbar as the
 * action bar and the reward-author title; the fields keep those values for the activity's life.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;
import com.zennora.reader.mvp.model.RewardAuthorBean;

/**
 * Reward-the-author page. Extras: "wkwnreader.intent.extra.REWARD_INFO" (a RewardAuthorBean),
 * "wkwnreader.intent.extra.data" (true when opened from the reader) and "fromitemcode".
 */
public class RewardAuthorActivity extends BaseActivity {
    private RewardAuthorBean rewardInfo;
    private boolean fromRead;
    private String fromItemCode;

    @Override
    protected void initContent() {
        // A missing extra gives null; an extra of another Serializable type makes the cast throw
        // ClassCastException.
        rewardInfo = (RewardAuthorBean) getIntent().getSerializableExtra("wkwnreader.intent.extra.REWARD_INFO");
        // Defaults to false when the extra is absent.
        fromRead = getIntent().getBooleanExtra("wkwnreader.intent.extra.data", false);
        fromItemCode = getIntent().getStringExtra("fromitemcode");
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_reward_author);
    }
}
