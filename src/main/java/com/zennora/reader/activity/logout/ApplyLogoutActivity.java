package com.zennora.reader.activity.logout;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;

/**
 * Applying to have the account deleted (opened from the settings when the server allows it);
 * the first commit says no more of it than its name, so it stays a short page.
 */
public class ApplyLogoutActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle(R.string.apply_logout_title);
    }
}
