package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/**
 * Rank of the books most rewarded, opened for a result (request code 209). Extra:
 * "wkwnreader.intent.extra.BOOK_RANK_OPEN", the rank to open.
 */
public class RewardBookRankActivity extends BaseActivity {
    private int rankOpen;

    @Override
    protected void initContent() {
        rankOpen = getIntent().getIntExtra("wkwnreader.intent.extra.BOOK_RANK_OPEN", 0);
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_reward_book_rank);
    }
}
