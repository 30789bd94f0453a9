package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;

import com.novel.reader.lian.R;
import com.zennora.reader.fragment.SignInFragment;

/**
 * The daily sign-in page: hosts SignInFragment. Extras: "wkwnreader.intent.extra.REQUEST_CODE" and
 * "wkwnreader.intent.extra.RESULT_CODE", the request the page was opened for (4097 after a
 * charge to make up a missed sign-in) and how that request ended; they are handed to the
 * fragment as the result of that request.
 */
public class SignInActivity extends BaseActivity {
    private int requestCode;
    private int resultCode;

    @Override
    protected void initContent() {
        requestCode = getIntent().getIntExtra("wkwnreader.intent.extra.REQUEST_CODE", 0);
        resultCode = getIntent().getIntExtra("wkwnreader.intent.extra.RESULT_CODE", 0);
        setContentView(R.layout.activity_sign_in);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle("签到");
        if (getSupportFragmentManager().findFragmentById(R.id.sign_in_container) == null) {
            SignInFragment fragment = new SignInFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sign_in_container, fragment).commitNow();
            if (requestCode != 0) {
                fragment.onActivityResult(requestCode, resultCode, null);
            }
        }
    }
}
