/*
 * Receives login and payment results as intents, decodes them with WkSDKResp and turns each into a
 * WifiEvent posted on the default EventBus. Results arriving at creation through initContent and
 * later through onNewIntent both go through handleSdkResponse. The activity finishes after each
 * result, and every finish suppresses the exit animation.
 */
package com.zennora.reader.activity;

import android.content.Intent;

import com.lantern.auth.stub.WkSDKResp;
import com.novel.reader.lian.R;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class WifiCallbackActivity extends BaseActivity {

    /**
     * 处理一站式登录及SDK支付的回调方法
     *
     * @param intent 参数
     */
    private void handleSdkResponse(Intent intent) {
        WkSDKResp resp = WkSDKResp.decode(intent);
        // An intent that cannot be decoded closes the activity without posting any event.
        if (resp == null) {
            finish();
            return;
        }

        if ("login".equals(resp.mWhat)) {
            String userName = resp.mData;
            // Login counts as success only when mData is non-null and longer than 10 characters;
            // otherwise code 1005 means cancel and any other code means failure. Example: mData
            // "abc" with code 1005 posts "wifi_auth_cancel".
            if (null != userName && userName.length() > 10) {
                // 登录成功
                EventBus.getDefault().post(new WifiEvent("wifi_auth_success", resp.mData));
            } else {
                if (resp.mRetCode == 1005) {
                    // 取消登录
                    EventBus.getDefault().post(new WifiEvent("wifi_auth_cancel", null));

                } else {
                    // 登录失败
                    EventBus.getDefault().post(new WifiEvent("wifi_auth_failure", null));
                }
            }
        } else {
            // SDK支付回调类型
            switch (resp.mRetCode) {
                // Any response whose mWhat is not "login" is treated as payment; only codes 0 and
                // -2 are told apart, and every other code, including unknown ones, posts the
                // cancel event.
                case 0: {
                    // 支付成功
                    EventBus.getDefault().post(new WifiEvent("wifi_sdk_pay_success", null));
                    break;
                }
                // On failure the SDK's message is shown as a toast before the event is posted.
                case -2:
                    // 支付失败
                    ToastUtil.showToast(context, resp.mRetMsg);
                    EventBus.getDefault().post(new WifiEvent("wifi_sdk_pay_failure", null));
                    break;
                default:
                    // 支付取消
                    EventBus.getDefault().post(new WifiEvent("wifi_sdk_pay_cancel", null));
                    break;
            }
        }

        finish();
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_wifi_callback);
        handleSdkResponse(getIntent());
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isNightModeSupported() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition, so the activity closes without a
        // visible flash.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Results delivered to an already running instance are handled the same way as the first
        // one.
        handleSdkResponse(intent);
    }
}
