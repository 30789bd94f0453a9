package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/** The user's charge history, opened from the account tab's charge history row. */
public class ChargeHistoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.account_charge_history);
    }
}
