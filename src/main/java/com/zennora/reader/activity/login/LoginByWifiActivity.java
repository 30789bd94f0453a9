/*
 * Offers one-tap login for a masked phone number passed in the intent, and falls back to
 * LoginByPhoneActivity when that number is empty or the SDK call fails. initContent reads the
 * canSkip/canBack flags and login params. When no masked number is present, it forwards them at
 * once to the phone screen and finishes. Once the agreement box is checked, tapping the login area
 * requests a login code; a code of 11 or more characters is posted as a wifi_auth_success
 * WifiEvent and the page closes. Like the phone screen, it also closes on a LoginSkipEvent or a
 * successful "wifi-login" AccountInfoRespBean from EventBus.
 */
package com.zennora.reader.activity.login;

import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.openapi.OAuthApi;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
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
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Wifi一键登录页面
 */
public class LoginByWifiActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneTextView;

    /**
     * The masked number from the intent. When it is empty, initContent forwards the user to the
     * phone screen.
     */
    private String maskedPhone;

    private AppCompatCheckBox serviceCheckBox;

    private View skipLoginView;

    private Toolbar toolbar;

    private boolean canSkip;

    /**
     * Set in initContent, where it defaults to true when the extra is absent.
     */
    private boolean canBack;

    /**
     * Read from the same extra key that carries the login params. When non-empty it is shown
     * instead of the masked number.
     */
    private String nickname;

    private LoginEntry.LoginParams loginParams;

    private LoadingDialog loadingDialog = null;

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
        return "wkr136";
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * getLoginParams never returns null, so a StatParams carrying the caller's page code, or a
     * default one, is always returned.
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

    /**
     * Creates default params lazily, so forwarded intents and stats always carry an object.
     */
    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }

    /**
     * Skipped while finishing. The dialog may still be null if showLoading never ran.
     */
    private void dismissLoading() {
        if (isFinishing())
            return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the dialog on first use. An empty message shows the dialog's default text.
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

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_login_wifi);
        // canSkip defaults to false and canBack to true when the extras are missing.
        canSkip = getIntent().getBooleanExtra("wkwnreader.intent.extra.CAN_SKIP", false);
        canBack = getIntent().getBooleanExtra("wkwnreader.intent.extra.CAN_BACK", true);
        // Accepted only when the extra is a LoginParams. Otherwise getLoginParams later supplies
        // defaults.
        if (getIntent().getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME") instanceof LoginEntry.LoginParams) {
            loginParams = (LoginEntry.LoginParams) getIntent().getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME");
        }
        skipLoginView = findViewById(R.id.skip_login);
        toolbar = findViewById(R.id.toolbar);
        // Same visibility rules as the phone screen: skip link and toolbar with canSkip, and the
        // toolbar hidden only when neither flag allows leaving.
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
        maskedPhone = getIntent().getStringExtra("wkwnreader.intent.extra.EXTRA_MASK_CODE");
        nickname = getIntent().getStringExtra("wkwnreader.intent.extra.EXTRA_NIKENAME");
        setSupportActionBar(toolbar);
        setToolbarTitle("");
        // Forwards params, canSkip and canBack, then finishes. The return skips all view setup
        // below, so serviceCheckBox and phoneTextView stay null on this path.
        if (StringUtil.isEmpty(maskedPhone)) { //为空调用短信一键登录
            Intent intent = new Intent(this, LoginByPhoneActivity.class);
            intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
            intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
            intent.putExtra("wkwnreader.intent.extra.CAN_BACK", canBack);
            startActivity(intent);
            finish();
            return;
        }
        phoneTextView = findViewById(R.id.text_phone);
        serviceCheckBox = findViewById(R.id.service_selected);
        TextView switchPhone = findViewById(R.id.text_switch_phone);
        TextView bottomInfoView = (TextView) findViewById(R.id.wifi_login_bottom_desc);
        // Fills the bottom description's format string with the app_name resource.
        bottomInfoView.setText(String.format(getResources().getString(R.string.wifi_login_bottom_desc), getResources().getString(com.qq.e.R.string.app_name)));
        // A non-empty nickname takes precedence over the masked number.
        if (!StringUtil.isEmpty(nickname)) {
            phoneTextView.setText(nickname);
        } else {
            phoneTextView.setText(maskedPhone);
        }
        findViewById(R.id.lay_wifi_login).setOnClickListener(this);
        findViewById(R.id.tv_pricacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_service_agreement).setOnClickListener(this);
        findViewById(R.id.tv_login_desc).setOnClickListener(this);
        switchPhone.setOnClickListener(this);

        // Same default rule as the phone screen: conf 0 forces unchecked, otherwise stored consent
        // or disabled login rules pre-check the box.
        if (ReaderSettings.getInstance().getAgreementConf() == 0) {
            serviceCheckBox.setChecked(false);
        } else {
            serviceCheckBox.setChecked(!PrefConfig.isLoginRulesFlag() || WKRApplication.getInstance().getPrivacyAgreeStatus() == 1 || PrefConfig.isHasAgreeProvancy() && PrefConfig.isHasAgreeServiceProvancy());
        }
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reports each toggle, including toggles made by tapping the description text.
                LoginReporter.getInstance().reportWifiAgreementChecked(getPageCode(), isChecked);
            }
        });
    }


    /**
     * Runs ahead of lower-priority subscribers. Only "wifi-login" beans clear the dialog, and only
     * code 0 closes the page.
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
     * Ignores its argument and asks the SDK for a login code with USERINFO scope. onClick calls it
     * directly with null, and any posted AuthRespBean also triggers it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthRespBean(AuthRespBean authRespBean) {
        OAuthApi.setPermissions(3);
        OAuthApi.getLoginCode(5000L, "USERINFO", new BLCallback() {
            @Override
            public void run(int code, String msg, Object obj) {
                // Cleared first, so both the success and failure branches leave no dialog.
                dismissLoading();
                // The code arrives in msg, not obj. Code 1 with 11 or more characters posts
                // wifi_auth_success and closes this page. A 6-character msg, or any other code,
                // falls through to the phone screen.
                if (code == 1 && !StringUtil.isEmpty(msg) && msg.length() > 10) {
                    EventBus.getDefault().post(new WifiEvent("wifi_auth_success", msg));
                    finish();
                } else {
                    // The phone screen receives params and canSkip but not canBack, so it uses
                    // canBack's default of true. This page is not finished and stays beneath it.
                    ToastUtil.show("验证失败，跳转短信登录");
                    Intent intent = new Intent(LoginByWifiActivity.this, LoginByPhoneActivity.class);
                    intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                    intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Finishes on any LoginSkipEvent, including the one this page posts itself.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginSkip(LoginSkipEvent event) {
        finish();
    }

    /**
     * canBack false posts WelcomeFinishEven whatever canSkip is, and canBack true posts
     * LoginSkipEvent only with canSkip. With canSkip true and canBack false this posts
     * WelcomeFinishEven, where the phone screen would post LoginSkipEvent.
     */
    @Override
    public void onBackPressed() {
        if (canBack) {
            if (canSkip) {
                EventBus.getDefault().post(new LoginSkipEvent());
            }
        } else {
            EventBus.getDefault().post(new WelcomeFinishEven());
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Opens the phone screen without finishing this one, passing params and canSkip only.
        if (v.getId() == R.id.text_switch_phone) {
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13601", "wkr1360102", -1, query(), System.currentTimeMillis(), -1, null);
            Intent intent = new Intent(this, LoginByPhoneActivity.class);
            intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
            intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
            startActivity(intent);
        } else if (v.getId() == R.id.lay_wifi_login) {
            // Login proceeds only once the agreement box is checked.
            if (!serviceCheckBox.isChecked()) {
                ToastUtil.show("请勾选并同意《隐私政策》和《服务协议》");
                return;
            }
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13601", "wkr1360101", -1, query(), System.currentTimeMillis(), -1, null);
            // Turns the stored flag on before it is read, so the check below sees it enabled.
            if (!PrefConfig.isWifiAuthEnabled()) {
                PrefConfig.setWifiAuthEnabled(true);
            }
            // Shown before the SDK call, and cleared by its callback or by handleAccountInfo.
            showLoading("");
            if (PrefConfig.isWifiAuthEnabled()) {
                // Direct call with null, since the argument is never read.
                handleAuthRespBean(null);
            } else {
                PrefConfig.setAuthPending(true);
                PrefConfig.setLoginPending(true);
                ChargePresenter.getInstance().startAuth();
                ChargePresenter.getInstance().startLogin();
            }
        } else if (v.getId() == R.id.tv_pricacy_policy) {
            ActivityNavigator.openUrl(this, "https://readact.novel.example/static/read/i/policy_wan.html");
        } else if (v.getId() == R.id.tv_service_agreement) {
            ActivityNavigator.openUrl(this, "https://readact.novel.example/static/read/i/protocol_wan.html");
        } else if (v.getId() == R.id.tv_login_desc) {
            // Toggling here fires the listener, so the change is reported as well.
            serviceCheckBox.setChecked(!serviceCheckBox.isChecked());
        } else if (v.getId() == R.id.skip_login) {
            // Reports the click, then posts the event that this page's handleLoginSkip answers by
            // finishing.
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13601", "wkr1360103", -1, query(), System.currentTimeMillis(), -1, null);
            EventBus.getDefault().post(new LoginSkipEvent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow runs the same back logic and event posts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
