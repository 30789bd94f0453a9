package com.zennora.reader.activity;

public class WifiAppNoInstalledActivity extends BaseActivity {
    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected void initView() {

    }
}
