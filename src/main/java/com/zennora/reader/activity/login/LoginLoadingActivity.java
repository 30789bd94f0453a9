/*
 * Picks the login screen to open and shows no UI of its own. It reads the extras, reports the
 * start, and tries carrier auto login through AutoLoginActivity when the server config and the
 * privacy check allow it. Otherwise, or when no auto login type is available, it asks the wifi SDK
 * for a profile, and the callback's result reaches the handler as a GetMobileEvent. The handler
 * opens either the wifi login page or the phone login page. Every branch forwards the login
 * params, canSkip and canBack and then finishes. A successful "wifi-login" account response or a
 * skip event also closes it.
 */
package com.zennora.reader.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.openapi.OAuthApi;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.helper.LoginSwitchHelper;
import com.zennora.reader.event.GetMobileEvent;
import com.zennora.reader.event.LoginSkipEvent;
import com.zennora.reader.mvp.presenter.LoginReporter;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginLoadingActivity extends BaseActivity {


    /**
     * canSkip and canBack are not used here; they are passed unchanged to whichever login screen
     * follows.
     */
    private boolean canSkip;
    private boolean canBack;
    /**
     * Stays null when no params extra arrived; read it through getLoginParams, which creates an
     * empty instance on first use.
     */
    private LoginEntry.LoginParams loginParams;

    // what == 1: result of the wifi profile lookup, what == 2: fall back to phone number login
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false is harmless, since a plain Handler's own handleMessage does nothing.
            if (msg == null) return false;
            int what = msg.what;
            Object object = msg.obj;
            if (what == 1) {
                if (object instanceof GetMobileEvent) {
                    GetMobileEvent event = (GetMobileEvent) object;
                    LogUtil.d("LoginLoadingActivity", "wifi api login -> event.getCode():" + event.toString());
                    // Only code 1 with a valid event leads to the wifi page. Any other code,
                    // including an SDK timeout, is reported as a failure and falls through to
                    // phone login, so the user always reaches some login screen.
                    if (event.getCode() == 1 && event.hasValid()) {
                        LoginReporter.getInstance().reportWifiLogin(getLoginParams(), event, true);

                        Intent intent = new Intent(context, LoginByWifiActivity.class);
                        intent.putExtra("wkwnreader.intent.extra.EXTRA_MASK_CODE", event.getMobile());
                        intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", event.getNickname());
                        intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                        intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
                        intent.putExtra("wkwnreader.intent.extra.CAN_BACK", canBack);

                        startActivity(intent);
                        // Finishing removes this blank loading page from the back stack.
                        finish();
                    } else {
                        LogUtil.d("LoginLoadingActivity", "wifi api login error!");
                        LoginReporter.getInstance().reportWifiLogin(getLoginParams(), event, false);
                        sendPhoneLoginMessage();
                    }
                }
            } else if (what == 2) {
                LogUtil.d("LoginLoadingActivity", "phone number login");
                LoginReporter.getInstance().reportLoginType(getLoginParams(), 2);
                Intent intent = new Intent(context, LoginByPhoneActivity.class);
                intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
                intent.putExtra("wkwnreader.intent.extra.CAN_BACK", canBack);

                startActivity(intent);
                finish();
            }
            return false;
        }
    });

    /**
     * Called from the SDK callback. Posting through the handler runs the navigation on the looper
     * the handler was built on, 300 ms later. After onDestroy the field is null, so a late result
     * is dropped.
     */
    private void sendWifiLoginMessage(GetMobileEvent event) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(1, event);
        handler.sendMessageDelayed(message, 300);
    }

    /**
     * Same null guard as sendWifiLoginMessage, but the message is sent without delay.
     */
    private void sendPhoneLoginMessage() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(2);
        handler.sendMessage(message);
    }


    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }

    /**
     * The params extra is kept only when it has the LoginParams type. If the extras are missing,
     * canSkip defaults to false and canBack to true.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent.getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME") instanceof LoginEntry.LoginParams) {
            loginParams = (LoginEntry.LoginParams) intent.getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME");
        }
        canSkip = intent.getBooleanExtra("wkwnreader.intent.extra.CAN_SKIP", false);
        canBack = intent.getBooleanExtra("wkwnreader.intent.extra.CAN_BACK", true);
    }

    /**
     * Auto login needs all three conditions: a config, server_shortcut == 1 and a passed privacy
     * check. For example, server_shortcut 0 goes straight to the wifi lookup.
     */
    private void startLoginFlow() {
        LoginReporter.getInstance().reportLoginStart(getLoginParams());
        AuthRespBean.DataBean.MobileAutoConfig config = GlobalConfigManager.getInstance().getMobileAutoConfig();
        if (config != null && config.getServer_shortcut() == 1
                && PrefConfig.isPrivacyCheckPassed()) {
            startAutoLogin();
        } else {
            startWifiApiLogin();
        }
    }

    /**
     * When the login rules flag is off, the SDK is never called and phone login follows at once.
     * The callback always builds an event, even on failure. Mobile, nickname and avatar are filled
     * only from a JSONObject result, and optString yields "" for missing keys.
     */
    private void startWifiApiLogin() {
        boolean loginRulesFlag = PrefConfig.isLoginRulesFlag();
        if (loginRulesFlag) {
            LogUtil.d("LoginLoadingActivity", "wifi api login");
            LoginReporter.getInstance().reportWifiLoginStart(getLoginParams());
            OAuthApi.getSimpleProfile(3000, new BLCallback() {
                @Override
                public void run(int code, String message, Object result) {
                    GetMobileEvent event = new GetMobileEvent();
                    if (result != null && result instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) result;
                        event.setMobile(jsonObject.optString("mobile"));
                        event.setNickname(jsonObject.optString("nickname"));
                        event.setAvatar(jsonObject.optString("avatar"));
                    }
                    event.setCode(code);
                    event.setMsg(message);
                    sendWifiLoginMessage(event);
                }
            });
        } else {
            sendPhoneLoginMessage();
        }
    }


    /**
     * Sends no params extra, so the activity falls back to empty LoginParams.
     */
    public static void start(Context context, boolean canSkip, boolean canBack) {
        Intent intent = new Intent(context, LoginLoadingActivity.class);
        intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
        intent.putExtra("wkwnreader.intent.extra.CAN_BACK", canBack);
        context.startActivity(intent);
    }

    public static void startWithParams(Context context, boolean canSkip, boolean canBack, LoginEntry.LoginParams loginParams) {
        Intent intent = new Intent(context, LoginLoadingActivity.class);
        intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", loginParams);
        intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
        intent.putExtra("wkwnreader.intent.extra.CAN_BACK", canBack);
        context.startActivity(intent);
    }

    private void startAutoLogin() {
        // Permissions are set before the type is queried. The force-wifi switch overrides whatever
        // type the SDK reports.
        OAuthApi.setPermissions(3);
        int type = OAuthApi.getAutoLoginType("cmccSwitch_Implicit");
        Log.e("LoginLoadingActivity", "autoLoginType = " + type);
        if (LoginSwitchHelper.isForceWifiLogin()){
            type = 2;
        }
        // type 2 means no carrier auto login is available
        if (type != 2) {
            // Any type other than 2 is handed to AutoLoginActivity as TYPE_UPLINK.
            Intent intent = new Intent(context, AutoLoginActivity.class);
            intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
            intent.putExtra("wkwnreader.intent.extra.TYPE_UPLINK", type);
            intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
            intent.putExtra("wkwnreader.intent.extra.CAN_BACK", canBack);
            startActivity(intent);
            finish();
        } else {
            startWifiApiLogin();
        }
    }

    @Override
    protected void initContent() {
        // Extras must be parsed first, because startLoginFlow reads loginParams, canSkip and
        // canBack.
        parseIntentExtras();
        startLoginFlow();
        StatManager.getInstance().flush();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    protected boolean isSwipeBackDisabled() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }


    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void handleAccountInfo(AccountInfoRespBean responseBean) {
        // Ignores account responses with other tags. Only code 0 finishes; a failed response
        // leaves this page open.
        if (!"wifi-login".equals(responseBean.getTag())) {
            return;
        }
        if (responseBean.getCode() == 0) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void handleLoginSkip(LoginSkipEvent event) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The skip event is posted before the normal back handling, so other login screens that
        // subscribe to it finish too.
        EventBus.getDefault().post(new LoginSkipEvent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Pending delayed messages are dropped. Nulling the field makes the send methods
            // ignore any SDK callback that arrives later.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }
}
