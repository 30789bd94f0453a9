package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Book search page. Extras: "search_key_word", a word to search for at once, and
 * "home_search_key_word", the word the home page suggested, shown as the search box's hint.
 */
public class SearchActivity extends BaseActivity {
    private String keyword;
    private String homeKeyword;

    @Override
    protected void initContent() {
        keyword = getIntent().getStringExtra("search_key_word");
        homeKeyword = getIntent().getStringExtra("home_search_key_word");
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_search);
        if (keyword != null) {
            ((TextView) findViewById(R.id.simple_text)).setText(keyword);
        } else if (homeKeyword != null) {
            ((TextView) findViewById(R.id.simple_text)).setHint(homeKeyword);
        }
    }
}
