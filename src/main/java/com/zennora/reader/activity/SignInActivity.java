package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;

/**
 * The daily sign-in page. Extras: "wkwnreader.intent.extra.REQUEST_CODE" and
 * "wkwnreader.intent.extra.RESULT_CODE", the request the page was opened for (4097 after a
 * charge to make up a missed sign-in) and how that request ended.
 */
public class SignInActivity extends BaseActivity {
    private int requestCode;
    private int resultCode;

    @Override
    protected void initContent() {
        requestCode = getIntent().getIntExtra("wkwnreader.intent.extra.REQUEST_CODE", 0);
        resultCode = getIntent().getIntExtra("wkwnreader.intent.extra.RESULT_CODE", 0);
        setContentView(R.layout.activity_simple_page);
        setSupportActionBar((Toolbar) findViewById(R.id.simple_toolbar));
        setToolbarTitle("签到");
    }
}
