/*
 * Receives the payment SDK's result intent, turns it into a WifiPaySdkEvent on EventBus, and
 * closes immediately without any transition. The result is handled both on first launch and
 * through onNewIntent when the activity is already running, so every delivered intent produces at
 * most one event.
 */
package com.zennora.reader.activity;

import android.content.Intent;

import com.novel.reader.lian.R;
import com.zennora.reader.event.WifiPaySdkEvent;

import org.greenrobot.eventbus.EventBus;

public class PayResultActivity extends BaseActivity {
    @Override
    protected boolean isStatusBarFitEnabled() {
        return false;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_wifi_callback);
        final Intent intent = getIntent();
        handlePayResult(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePayResult(intent);
    }

    /**
     * Posts the pay SDK result read from "retcode" and closes this screen.
     */
    private void handlePayResult(Intent intent) {
        // An intent with no extras produces no event at all; the screen just closes.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }

        try {
            // A missing "retcode" defaults to -1, which falls into the failure branch.
            int code = intent.getIntExtra("retcode", -1);
            String msg = (String) intent.getExtras().get("retmsg");
            if (code != 0) {
                // -3 is reported as a cancel, 0 as a success, and every other code as a failure.
                if (code == -3) {
                    EventBus.getDefault().post(new WifiPaySdkEvent("wifi_sdk_pay_cancel", null));
                } else {
                    EventBus.getDefault().post(new WifiPaySdkEvent("wifi_sdk_pay_failure", null));
                }
            } else {
                EventBus.getDefault().post(new WifiPaySdkEvent("wifi_sdk_pay_success", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placed after the try block so the screen closes even if reading the extras throws.
        finish();
    }
}
