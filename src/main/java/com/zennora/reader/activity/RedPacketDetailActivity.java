/*
 * Reads the red packet id from the launch intent, then shows the shared simple page layout with
 * its toolbar as the action bar and the detail title.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/**
 * One red packet's detail. Extra: "red_package_id".
 */
public class RedPacketDetailActivity extends BaseActivity {
    private String redPackageId;

    @Override
    protected void initContent() {
        // getStringExtra gives null when the extra is missing.
        redPackageId = getIntent().getStringExtra("red_package_id");
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_red_packet_detail);
    }
}
