/*
 * Reads the book id, title, recommendation tab key and favour tag from the intent, then shows the
 * simple page layout and its toolbar, titled with the given title or a fixed string resource.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/**
 * More books recommended at the end of a book. Extras: "book_id", "title", "tab_key" (the
 * recommendation list) and "favor_tag".
 */
public class BookRecommendEndMoreV3Activity extends BaseActivity {
    private int bookId;
    private String pageTitle;
    private String tabKey;
    private String favorTag;

    @Override
    protected void initContent() {
        // A missing "book_id" yields 0, which getBookId then returns.
        bookId = getIntent().getIntExtra("book_id", 0);
        pageTitle = getIntent().getStringExtra("title");
        tabKey = getIntent().getStringExtra("tab_key");
        favorTag = getIntent().getStringExtra("favor_tag");
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(pageTitle != null ? pageTitle : getString(R.string.g7_title_book_end_more));
    }

    @Override
    protected int getBookId() {
        return bookId;
    }
}
