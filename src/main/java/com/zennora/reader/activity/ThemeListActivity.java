package com.zennora.reader.activity;

import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.dao.ThemeDbHelper;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;

import org.greenrobot.eventbus.EventBus;

/**
 * The reading themes stored on the device, each shown in its colours with the start of the page
 * being read ("book_current_chapter_first_page_content"); the theme in use ("current_theme_id")
 * is marked. Choosing one posts it on EventBus, for the reader to apply, and closes the page.
 */
public class ThemeListActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_theme_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("阅读主题");
        int currentId = getIntent().getIntExtra("current_theme_id", -1);
        String preview = getIntent().getStringExtra("book_current_chapter_first_page_content");
        LinearLayout list = findViewById(R.id.ll_theme_list);
        for (final ThemeClassifyResourceModel theme : ThemeDbHelper.getInstance().getThemeList()) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_theme, list, false);
            TextView title = row.findViewById(R.id.theme_title);
            TextView content = row.findViewById(R.id.theme_preview);
            title.setText(theme.getTitle() + (theme.getId() == currentId ? "（使用中）" : ""));
            content.setText(preview);
            try {
                row.setBackgroundColor(Color.parseColor(theme.getBackgroundColor()));
                content.setTextColor(Color.parseColor(theme.getMainColor()));
                title.setTextColor(Color.parseColor(theme.getMainColor()));
            } catch (RuntimeException e) {
                // a theme without valid colours is shown in the default ones
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(theme);
                    finish();
                }
            });
            list.addView(row);
        }
    }
}
