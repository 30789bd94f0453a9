package com.zennora.reader.categrory;

import android.content.Intent;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.CategorySearchActivity;

/**
 * Books of one category. Extras: "page_title", "cate1_id", "cate2_id", "is_audio", "channel_id"
 * and "params_new_cate_list_type" (the list's sort, 0 or more): the extras of the category book
 * list, CategorySearchActivity, which this page opens with them in its place.
 */
public class CategoryDetailActivity extends BaseActivity {

    @Override
    protected void initContent() {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, CategorySearchActivity.class);
        startActivity(intent);
        finish();
    }
}
