/*
 * Collects a phone number and dialing code, checks that the agreement box is ticked, and then asks
 * the OAuth SDK for an SMS code. On success it either posts a wifi_auth_success WifiEvent or opens
 * VerificationCodeActivity. The intent supplies the login params and the canSkip/canBack flags.
 * These flags decide whether the skip link and toolbar show and which event a back press posts.
 * The page closes itself through EventBus on a LoginSkipEvent or on an AccountInfoRespBean tagged
 * "wifi-login" with code 0. A background listener is registered with the application-wide helper
 * in initContent and unregistered in onDestroy.
 */
package com.zennora.reader.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.openapi.LoginResult;
import com.lantern.auth.openapi.OAuthApi;
import com.lantern.auth.openapi.SMSInfo;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.CountryRegionActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.LoginSkipEvent;
import com.zennora.reader.event.WelcomeFinishEven;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.presenter.LoginReporter;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginByPhoneActivity extends BaseActivity implements View.OnClickListener {

    private LoginEntry.LoginParams loginParams;

    private LoadingDialog loadingDialog = null;

    /**
     * Dialing code without the '+'. It starts at 86 and changes only when the country picker
     * returns a non-empty code. The 11-character check in onClick applies only while it is 86.
     */
    private String countryCode = "86";

    /**
     * Captured from the input when the next button is pressed. It is read later by the SMS request
     * and handed to the verification screen.
     */
    private String phoneNum;

    private AppCompatCheckBox serviceCheckBox;

    private Toolbar toolbar;

    private EditText phoneNumInput;

    /**
     * Set from the intent. It defaults to false when the extra is absent.
     */
    private boolean canSkip;

    /**
     * Defaults to true both here and when the intent extra is absent.
     */
    private boolean canBack = true;

    private View skipLoginView;

    /**
     * The listener is registered application-wide. It must be unregistered in onDestroy, or the
     * helper keeps referencing this activity after it closes.
     */
    private ActivityCallbackHelper.ActivityCallback appBackListener = null;

    private TextView phonePrefix;

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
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
    protected boolean isStatusBarLightMode() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr137";
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * getLoginParams creates default params when none were passed, so a StatParams is returned on
     * every call. Its page code comes from the caller's params or from a fresh LoginParams.
     */
    @Override
    protected JSONObject buildBaseJson() {
        StatParams statParams = null;
        if (getLoginParams() != null) {
            statParams = StatParams.create();
            statParams.put("fomPageCode", getLoginParams().mPageCode);
        }
        return statParams;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.layout_phone_number_input);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is used only when it really is a LoginParams. Anything else leaves the
            // field null until getLoginParams fills it with defaults.
            if (intent.getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME") instanceof LoginEntry.LoginParams) {
                loginParams = (LoginEntry.LoginParams) intent.getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME");
            }
            canSkip = intent.getBooleanExtra("wkwnreader.intent.extra.CAN_SKIP", false);
            canBack = intent.getBooleanExtra("wkwnreader.intent.extra.CAN_BACK", true);
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("");
        serviceCheckBox = findViewById(R.id.service_selected);
        phoneNumInput = findViewById(R.id.et_phone_num);
        phonePrefix = findViewById(R.id.tv_phone_prefix);
        skipLoginView = findViewById(R.id.skip_login);
        // With canSkip, the skip link and toolbar show. Otherwise the skip link is gone, and with
        // canBack false the toolbar is also made INVISIBLE, which keeps its layout space but hides
        // the back arrow.
        if (canSkip) {
            skipLoginView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            skipLoginView.setVisibility(View.GONE);
            if (!canBack) {
                toolbar.setVisibility(View.INVISIBLE);
            }
        }
        skipLoginView.setOnClickListener(this);

        TextView infoView = (TextView) findViewById(R.id.tv_info);
        TextView statement = (TextView) findViewById(R.id.tv_statement);
        TextView inputInfoView = (TextView) findViewById(R.id.input_phone_num_info_3);
        // Each of the three texts fills its format string with the app_name resource.
        infoView.setText(String.format(getResources().getString(R.string.input_phone_num_info_1), getResources().getString(com.qq.e.R.string.app_name)));
        statement.setText(String.format(getResources().getString(R.string.input_phone_num_info_2), getResources().getString(com.qq.e.R.string.app_name)));
        inputInfoView.setText(String.format(getResources().getString(R.string.input_phone_num_info_3), getResources().getString(com.qq.e.R.string.app_name)));

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.tv_pricacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_service_agreement).setOnClickListener(this);
        findViewById(R.id.iv_clear_phone_num).setOnClickListener(this);
        findViewById(R.id.tv_login_desc).setOnClickListener(this);
        phonePrefix.setOnClickListener(this);
        // A conf of 0 forces the box unchecked. Otherwise it starts checked when login rules are
        // off, or the privacy status is 1, or both stored agreements are true, because && binds
        // tighter than ||.
        if (ReaderSettings.getInstance().getAgreementConf() == 0) {
            serviceCheckBox.setChecked(false);
        } else {
            serviceCheckBox.setChecked(!PrefConfig.isLoginRulesFlag() || WKRApplication.getInstance().getPrivacyAgreeStatus() == 1 || PrefConfig.isHasAgreeProvancy() && PrefConfig.isHasAgreeServiceProvancy());
        }
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Every toggle is reported, including toggles made by tapping the description
                // text.
                LoginReporter.getInstance().reportPhoneAgreementChecked(getPageCode(), isChecked);
            }
        });

        // Reuses an existing instance, so the object registered is the same one onDestroy
        // unregisters.
        if (appBackListener == null) {
            appBackListener = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {

                    // Shows the reminder toast each time the helper reports the app going to
                    // background while this listener is registered.
                    ToastUtil.show(String.format(LoginByPhoneActivity.this.getString(R.string.back_home_care_tips), LoginByPhoneActivity.this.getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {

                }
            };
        }
        ActivityCallbackHelper.getInstance(getApplication()).register(appBackListener);
    }

    /**
     * Lazily creates default params, so stats and the next screens always receive a non-null
     * object.
     */
    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }

    /**
     * Does nothing while finishing. The dialog exists only after showLoading has run, so it may
     * still be null here.
     */
    private void dismissLoading() {
        if (isFinishing())
            return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the dialog on first use. A null or empty message shows the dialog's default text.
     */
    private void showLoading(String msg) {
        if (isFinishing())
            return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(msg)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(msg);
        }
    }

    /**
     * Priority 2 delivers this ahead of lower-priority subscribers on the same thread mode. Beans
     * with other tags are ignored. Any result clears the dialog, and only code 0 closes the page.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean bean) {
        if (!"wifi-login".equals(bean.getTag())) {
            return;
        }
        dismissLoading();
        if (bean.getCode() == 0) {
            finish();
        }
    }

    /**
     * Ignores its argument and requests an SMS code for the current countryCode and phoneNum, so
     * phoneNum must already be captured. It also runs for any AuthRespBean posted on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthRespBean(AuthRespBean authRespBean) {
        SMSInfo smsInfo = new SMSInfo();
        smsInfo.countryCode = countryCode;
        smsInfo.phoneNum = this.phoneNum;
        smsInfo.scope = "USERINFO";
        OAuthApi.setPermissions(3);
        OAuthApi.getSMSCode(smsInfo, new BLCallback() {
            @Override
            public void run(int code, String msg, Object obj) {
                // The loading dialog is cleared before any branch, so every outcome removes it.
                dismissLoading();
                // Success needs code 1 and a non-null result, which is cast to LoginResult. An
                // auth code of 11 or more characters is posted directly. An empty or shorter code,
                // for example 8 characters, opens VerificationCodeActivity with the number,
                // dialing code, params and canSkip.
                if (code == 1 && obj != null) {
                    LoginResult entry = (LoginResult) obj;
                    //授权码有效时直接发出授权成功事件
                    if (!StringUtil.isEmpty(entry.mAuthCode) && entry.mAuthCode.length() > 10) {
                        EventBus.getDefault().post(new WifiEvent("wifi_auth_success", entry.mAuthCode));
                    } else {
                        //没有token的情况跳到验证码界面
                        VerificationCodeActivity.start(LoginByPhoneActivity.this, phoneNum, countryCode, getLoginParams(), canSkip);
                    }
                } else {
                    // Any other code, or a null result, only shows a toast and leaves the user
                    // here to retry.
                    ToastUtil.show("获取验证码失败");
                }
            }
        });
    }

    /**
     * Finishes on any LoginSkipEvent, including the ones this page posts from its skip link and
     * back press.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginSkip(LoginSkipEvent event) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择国家/地区区号的返回结果
        if (50001 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            // This local shadows the field. The field and the label change only for a non-empty
            // code, so a returned "44" makes the label "+44".
            String countryCode = data.getStringExtra("country_region_code");
            if (!StringUtil.isEmpty(countryCode)) {
                this.countryCode = countryCode;
                phonePrefix.setText("+" + countryCode);
            }
        }
        // Runs for every request code, including 50001, so base handling still sees each result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With canSkip, back posts LoginSkipEvent. Without canSkip and with canBack false, it posts
     * WelcomeFinishEven. super.onBackPressed then runs in every case.
     */
    @Override
    public void onBackPressed() {
        if (canSkip) {
            EventBus.getDefault().post(new LoginSkipEvent());
        } else {
            if (!canBack) {
                EventBus.getDefault().post(new WelcomeFinishEven());
            }
        }
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id. Each branch handles one control wired up in
     * initContent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pricacy_policy) {
            ActivityNavigator.openUrl(this, "https://readact.novel.example/static/read/i/policy_wan.html");
        } else if (v.getId() == R.id.tv_service_agreement) {
            ActivityNavigator.openUrl(this, "https://readact.novel.example/static/read/i/protocol_wan.html");
        } else if (v.getId() == R.id.btn_next) {
            // Nothing below runs until the agreement box is checked.
            if (!serviceCheckBox.isChecked()) {
                ToastUtil.show("请勾选并同意《隐私政策》和《服务协议》");
                return;
            }
            phoneNum = phoneNumInput.getText().toString();
            // Only code 86 is validated: the text must start with 1 and be exactly 11 characters.
            // "13800000000" passes, while "1380000000" (10 characters) returns silently with no
            // toast. Other codes accept any text, even empty.
            if ("86".equals(countryCode)) {
                if (StringUtil.isEmpty(phoneNum) || !phoneNum.startsWith("1") || phoneNum.length() != 11) {
                    return;
                }
            }
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13701", "wkr1370101", -1, query(), System.currentTimeMillis(), -1, null);
            // Turns the stored flag on if it is off, so the check below reads it as enabled.
            if (!PrefConfig.isWifiAuthEnabled()) {
                PrefConfig.setWifiAuthEnabled(true);
            }
            // Shown before the request. It is cleared by the SMS callback or by handleAccountInfo.
            showLoading("");
            if (PrefConfig.isWifiAuthEnabled()) {
                // Called directly with null, since the subscriber never reads its argument.
                handleAuthRespBean(null);
            } else {
                // Each pending flag is set before its matching presenter call starts.
                PrefConfig.setAuthPending(true);
                ChargePresenter.getInstance().startAuth();
                PrefConfig.setLoginPending(true);
                ChargePresenter.getInstance().startLogin();
            }
        } else if (v.getId() == R.id.iv_clear_phone_num) {
            phoneNumInput.setText("");
        } else if (v.getId() == R.id.tv_login_desc) {
            // Tapping the description toggles the box, which also fires the reporting listener.
            serviceCheckBox.setChecked(!serviceCheckBox.isChecked());
        } else if (v.getId() == R.id.skip_login) {
            // The posted event reaches this page's own handleLoginSkip, which finishes it.
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13701", "wkr1370102", -1, query(), System.currentTimeMillis(), -1, null);
            EventBus.getDefault().post(new LoginSkipEvent());
        } else if (v.getId() == R.id.tv_phone_prefix) {
            Intent intent = new Intent(this, CountryRegionActivity.class);
            // Request code 50001 is the one onActivityResult checks for.
            startActivityForResult(intent, 50001);
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13701", "wkr1370103", -1, query(), System.currentTimeMillis(), -1, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same instance registered in initContent.
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(appBackListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow takes the same path as the back key, including its event posts.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
