package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/** The history of the user's charge coupons, opened from the account tab's coupon row. */
public class CouponHistoryActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.account_coupon_history);
    }
}
