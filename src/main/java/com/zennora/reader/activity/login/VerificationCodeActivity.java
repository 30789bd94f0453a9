/*
 * Second step of SMS login: checks the code that was sent to a phone number taken from the extras.
 * On entry it shows "+code number", starts a 60-second resend countdown, and enables the next and
 * clear buttons only while the code field is non-empty. Next submits the code to the SDK. An
 * accepted auth code is broadcast as a WifiEvent; every other outcome shows a toast. The statement
 * text doubles as the resend link: it requests a new SMS, restarts the countdown, and resets it on
 * failure. The screen closes on a successful "wifi-login" account response or on a LoginSkipEvent,
 * which its skip button posts.
 */
package com.zennora.reader.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.openapi.LoginInfo;
import com.lantern.auth.openapi.LoginResult;
import com.lantern.auth.openapi.OAuthApi;
import com.lantern.auth.openapi.SMSInfo;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.LoginSkipEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.presenter.LoginReporter;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The "86" default is overwritten by parseIntent with the extra, which is null when the extra
     * is absent.
     */
    private String countryCode = "86";
    private String phoneNum;
    private boolean canSkip;
    private TextView phoneNumberView;
    private TextView statementView;
    private View clearPhoneButton;
    private EditText codeInput;
    private TextView nextButton;
    /**
     * Guards startCountDown so that repeated calls never run two timers; only resetCountDown
     * clears it.
     */
    private boolean timerRunning = false;
    private CountDownTimer countDownTimer;
    /**
     * Created on the first showLoadingDialog call and reused after that.
     */
    private LoadingDialog loadingDialog = null;
    private Toolbar toolbar;
    private View skipLoginView;
    private LoginEntry.LoginParams loginParams;

    /**
     * Returns the statement to its clickable resend state; the 60 is ignored in that mode. It is
     * safe to call with no timer running, as onDestroy and the failure path do.
     */
    private void resetCountDown() {
        timerRunning = false;
        updateStatementText(false, 60);
        if (countDownTimer == null) return;
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * The disabled state sets selected, clears enabled and drops the click listener, so a stray
     * click does nothing. The checks skip redundant state changes.
     */
    private void setNextButtonEnabled(boolean enable) {
        if (nextButton == null) return;
        if (enable) {
            if (nextButton.isSelected()) nextButton.setSelected(false);
            if (!nextButton.isEnabled()) nextButton.setEnabled(true);
            nextButton.setOnClickListener(this);
        } else {
            if (!nextButton.isSelected()) nextButton.setSelected(true);
            if (nextButton.isEnabled()) nextButton.setEnabled(false);
            nextButton.setOnClickListener(null);
        }
    }

    private void setClearButtonVisible(boolean visible) {
        if (clearPhoneButton == null) return;
        clearPhoneButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        clearPhoneButton.setOnClickListener(visible ? this : null);
    }

    /**
     * In countdown mode the text is gray, has no listener and shows count_down_info with the
     * seconds left. Otherwise it is blue and clickable, offering a resend.
     */
    private void updateStatementText(boolean isCountdown, int time) {
        if (statementView == null) return;
        if (isCountdown) {
            statementView.setTextColor(getResources().getColor(R.color.gray_99));
            statementView.setOnClickListener(null);
            statementView.setText(String.format(getResources().getString(R.string.count_down_info), time));
        } else {
            statementView.setTextColor(getResources().getColor(R.color.color_0383EE));
            statementView.setOnClickListener(this);
            statementView.setText("未收到短信?重新发送");
        }
    }

    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }

    /**
     * A null intent changes nothing. The phone number and country code are replaced every time,
     * while loginParams is kept when the new extra is not LoginParams.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) return;
        phoneNum = intent.getStringExtra("key_params_phone_num");
        countryCode = intent.getStringExtra("key_params_country_region_code");
        if (intent.getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME") instanceof LoginEntry.LoginParams) {
            loginParams = (LoginEntry.LoginParams) intent.getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME");
        }
        canSkip = getIntent().getBooleanExtra("wkwnreader.intent.extra.CAN_SKIP", false);
    }

    /**
     * Must run after initView, since it reads and fills the views. The countdown starts on entry,
     * so resend stays unclickable for the first 60 seconds. The final check applies the same rule
     * as the watcher to any text already in the field.
     */
    private void setupInputWatcher() {
        phoneNumberView.setText("+" + countryCode + " " + phoneNum);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s == null ? 0 : s.length();
                LogUtil.d("VerificationCodeActivity", "afterTextChanged() : length = " + length);
                // For example, typing one digit enables next and shows clear; deleting back to
                // empty disables next and hides clear again.
                setNextButtonEnabled(length > 0);
                setClearButtonVisible(length > 0);
            }
        });
        startCountDown();
        Editable text = codeInput.getText();
        boolean canNext = text != null && !StringUtil.isEmpty(text.toString());
        setNextButtonEnabled(canNext);
        setClearButtonVisible(canNext);
    }

    public static void start(Context context, String phoneNum, String countryCode, LoginEntry.LoginParams loginParams, boolean canSkip) {
        Intent intent = new Intent(context, VerificationCodeActivity.class);
        intent.putExtra("key_params_phone_num", phoneNum);
        intent.putExtra("key_params_country_region_code", countryCode);
        intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
        intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", loginParams);

        context.startActivity(intent);
    }

    private void startCountDown() {
        if (timerRunning) return;
        timerRunning = true;
        // Counts 60,000 ms in 1,000 ms ticks. onTick truncates to whole seconds, for example
        // 59,400 ms shows 59, and onFinish restores the resend link.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) (millisUntilFinished / 1000);
                updateStatementText(true, time);
            }

            @Override
            public void onFinish() {
                resetCountDown();
            }
        };
        countDownTimer.start();
    }

    private void dismissLoadingDialog() {
        // Skipped while finishing, so a callback that arrives as the screen closes does not touch
        // the dialog.
        if (isFinishing()) return;
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private void showLoadingDialog(String content) {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // An empty content shows the dialog's default loading text.
        if (TextUtils.isEmpty(content)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(content);
        }
    }

    private void initView() {
        phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
        statementView = (TextView) findViewById(R.id.tv_statement);
        clearPhoneButton = findViewById(R.id.iv_clear_phone_num);
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        nextButton = (TextView) findViewById(R.id.btn_next);
        skipLoginView = findViewById(R.id.skip_login);
        TextView info = (TextView) findViewById(R.id.input_phone_num_info_3);
        info.setText(String.format(getResources().getString(R.string.input_phone_num_info_3), getResources().getString(com.qq.e.R.string.app_name)));
        // The skip view is only shown when canSkip is set. Its listener is attached either way,
        // but a GONE view receives no clicks.
        if (canSkip) {
            skipLoginView.setVisibility(View.VISIBLE);
        } else {
            skipLoginView.setVisibility(View.GONE);
        }
        skipLoginView.setOnClickListener(this);
    }

    @Override
    protected String getPageCode() {
        return "wkr138";
    }

    @Override
    protected JSONObject buildBaseJson() {

        // getLoginParams never returns null, so the params, including the source page code, are
        // always built.
        StatParams params = null;
        if (getLoginParams() != null) {
            params = StatParams.create();
            params.put("fomPageCode", getLoginParams().mPageCode);
        }
        return params;
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.layout_phone_number_input_verification_code);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("");
        // Parsing happens before initView, which reads canSkip. With no phone number the screen
        // finishes before any view is wired.
        parseIntent(getIntent());
        if (StringUtil.isEmpty(phoneNum)) {
            finish();
            return;
        }
        initView();
        setupInputWatcher();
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

    @Override
    protected boolean isStatusBarLightMode() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void handleAccountInfo(AccountInfoRespBean responseBean) {
        if (!"wifi-login".equals(responseBean.getTag())) {
            return;
        }
        // The dialog is dismissed for every "wifi-login" response, but only code 0 closes the
        // screen.
        dismissLoadingDialog();
        if (responseBean.getCode() == 0) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void handleLoginSkip(LoginSkipEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Submits the typed code together with the number and country code from the
                // extras.
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.countryCode = countryCode;
                loginInfo.phoneNum = phoneNum;
                loginInfo.scope = "USERINFO";
                loginInfo.smsCode = codeInput.getText().toString();
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13801", "wkr1380101",
                        -1, query(), System.currentTimeMillis(), -1, null );
                showLoadingDialog("");
                OAuthApi.loginBySMSCode(loginInfo, new BLCallback() {
                    @Override
                    public void run(int code, String message, Object result) {
                        // The dialog is dismissed and the result code reported before any branch,
                        // so both happen for every outcome.
                        dismissLoadingDialog();
                        LoginReporter.getInstance().reportLoginResult(getPageCode(), code);
                        // Code 1 with a result: an auth code longer than 10 characters is posted
                        // as "wifi_auth_success", otherwise the result's message is shown. Code 0
                        // shows the result's message. Any other code shows the callback's message.
                        // For example, a 10-character auth code counts as no code.
                        if (code == 1 && result != null) {
                            LoginResult loginResult = (LoginResult) result;
                            if (loginResult != null ) {
                                String authCode = loginResult.mAuthCode;
                                if (!StringUtil.isEmpty(authCode) && authCode.length() > 10) {
                                    EventBus.getDefault().post(new WifiEvent("wifi_auth_success", authCode));
                                }
                                else {
                                    if (!StringUtil.isEmpty(loginResult.mMsg)) ToastUtil.show(loginResult.mMsg);
                                }
                            }
                        } else if (code == 0 && result != null) {
                            LoginResult loginResult = (LoginResult) result;
                            if (loginResult != null && !StringUtil.isEmpty(loginResult.mMsg)) ToastUtil.show(loginResult.mMsg);
                        } else {
                            if (!StringUtil.isEmpty(message)) ToastUtil.show(message);
                        }
                    }
                });
                break;
            case R.id.iv_clear_phone_num:
                // Clearing the text triggers the watcher, which disables next and hides the clear
                // button.
                codeInput.setText("");
                break;
            case R.id.tv_statement:
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13801", "wkr1380102",
                        -1, query(), System.currentTimeMillis(), -1, null );
                SMSInfo smsInfo = new SMSInfo();
                smsInfo.countryCode = countryCode;
                smsInfo.phoneNum = phoneNum;
                smsInfo.scope = "USERINFO";
                // The countdown starts before the request, so the resend link stops taking clicks
                // at once. Permissions are set before getSMSCode.
                showLoadingDialog("");
                startCountDown();
                OAuthApi.setPermissions(3);
                OAuthApi.getSMSCode(smsInfo, new BLCallback() {
                    @Override
                    public void run(int code, String message, Object result) {
                        dismissLoadingDialog();
                        // On success the screen is started again with the same number, params and
                        // canSkip. On failure a toast appears and the countdown resets so that
                        // resend is clickable again.
                        if (code == 1) {
                            VerificationCodeActivity.start(VerificationCodeActivity.this, phoneNum,
                                    countryCode, getLoginParams(), canSkip);
                        } else {
                            ToastUtil.show("获取验证码失败");
                            resetCountDown();
                        }
                    }
                });
                break;
            case R.id.skip_login:
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13801", "wkr1380103",
                        -1, query(), System.currentTimeMillis(), -1, null );
                // Subscribers to LoginSkipEvent, handleLoginSkip among them, close their screens.
                EventBus.getDefault().post(new LoginSkipEvent());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks from updating views after destroy.
        resetCountDown();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are refreshed; the phone number text shown is not re-rendered here.
        parseIntent(intent);
    }
}
