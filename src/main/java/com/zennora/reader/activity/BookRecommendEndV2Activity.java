package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/**
 * The end-of-book page, style 1 (ReadConfigUtil.getBookEndRecommendStyle). Extras: "book_id" and
 * "is_finished" (whether the book is complete or still being written).
 */
public class BookRecommendEndV2Activity extends BaseActivity {
    private int bookId;
    private boolean isFinished;

    @Override
    protected void initContent() {
        bookId = getIntent().getIntExtra("book_id", 0);
        isFinished = getIntent().getBooleanExtra("is_finished", false);
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_book_end);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }
}
