package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/**
 * Detail of the red packets earned online. Extra: "wkwnreader.intent.extra.data", the
 * detail's kind.
 */
public class RedPacketEarnOnlineDetailActivity extends BaseActivity {
    private int dataType;

    @Override
    protected void initContent() {
        dataType = getIntent().getIntExtra("wkwnreader.intent.extra.data", 0);
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.g7_title_red_packet_earn_online);
    }
}
