/*
 * Opts out of night mode and a page code, and leaves initContent empty, so it sets no content view
 * of its own.
 */
package com.zennora.reader.activity;

public class WifiAppNoInstalledActivity extends BaseActivity {
    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isNightModeSupported() {
        return false;
    }

    @Override
    protected void initContent() {

    }
}
