package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.util.ToastUtil;

/**
 * Book search page. Extras: "search_key_word", a word to search for at once, and
 * "home_search_key_word", the word the home page suggested, shown as the search box's hint.
 * A search opens the results page, SearchListActivity, with the word as "query"; an empty word
 * is not searched.
 */
public class SearchActivity extends BaseActivity {
    private EditText searchEdit;

    @Override
    protected void initContent() {
        String keyword = getIntent().getStringExtra("search_key_word");
        String homeKeyword = getIntent().getStringExtra("home_search_key_word");
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.g7_title_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        if (!TextUtils.isEmpty(homeKeyword)) {
            searchEdit.setHint(homeKeyword);
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            search(keyword);
        }
    }

    private void search(String word) {
        word = word.trim();
        if (word.isEmpty()) {
            ToastUtil.showToast(context, R.string.search_empty_word);
            return;
        }
        Intent intent = new Intent(this, SearchListActivity.class);
        intent.putExtra("query", word);
        startActivity(intent);
    }
}
