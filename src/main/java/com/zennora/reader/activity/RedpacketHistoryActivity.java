/*
 * Shows the shared simple page layout, sets its toolbar as the action bar and titles it with the
 * red packet history string.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/**
 * The user's red packet history.
 */
public class RedpacketHistoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_red_packet_history);
    }
}
