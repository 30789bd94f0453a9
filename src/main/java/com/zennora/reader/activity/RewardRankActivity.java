package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/**
 * Rank of a book's rewarders, opened for a result (request code 209). Extra:
 * "wkwnreader.intent.extra.BOOK_ID".
 */
public class RewardRankActivity extends BaseActivity {
    private int bookId;

    @Override
    protected void initContent() {
        bookId = getIntent().getIntExtra("wkwnreader.intent.extra.BOOK_ID", 0);
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_reward_rank);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }
}
