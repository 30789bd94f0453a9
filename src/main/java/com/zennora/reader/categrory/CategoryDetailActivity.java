package com.zennora.reader.categrory;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;

/**
 * Books of one category. Extras: "page_title", "cate1_id", "cate2_id", "is_audio", "channel_id"
 * and "params_new_cate_list_type" (the list's sort, 0 or more).
 */
public class CategoryDetailActivity extends BaseActivity {
    private String pageTitle;
    private int cate1Id;
    private int cate2Id;
    private boolean isAudio;
    private int channelId;
    private int listType;

    @Override
    protected void initContent() {
        pageTitle = getIntent().getStringExtra("page_title");
        cate1Id = getIntent().getIntExtra("cate1_id", 0);
        cate2Id = getIntent().getIntExtra("cate2_id", 0);
        isAudio = getIntent().getBooleanExtra("is_audio", false);
        channelId = getIntent().getIntExtra("channel_id", 0);
        listType = getIntent().getIntExtra("params_new_cate_list_type", 0);
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(pageTitle != null ? pageTitle : getString(R.string.g7_title_category_detail));
    }
}
