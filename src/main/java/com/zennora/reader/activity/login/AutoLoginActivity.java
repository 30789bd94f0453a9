/*
 * Runs a one-tap phone-number login screen. On start it asks the auth SDK to pre-fetch the
 * device's masked number and shows it next to a consent checkbox and agreement links. The login
 * button confirms that pre-login, and the charge presenter exchanges the resulting auth code for
 * an account, whose reply closes the screen. SDK callbacks and EventBus subscriptions bring
 * results back, and a Handler carries three message kinds: 1 refreshes the number and agreement
 * text, 2 carries a profile lookup result, 3 jumps to phone-number login. The switch-phone link
 * either opens phone login directly or first tries a profile lookup that may route to the wifi
 * login screen.
 */
package com.zennora.reader.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantern.auth.core.BLCallback;
import com.lantern.auth.onekey.prelogin.PreLoginResult;
import com.lantern.auth.openapi.LoginResult;
import com.lantern.auth.openapi.OAuthApi;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.GetMobileEvent;
import com.zennora.reader.event.LoginSkipEvent;
import com.zennora.reader.event.WelcomeFinishEven;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.presenter.LoginReporter;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.SaveMobileRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.LinkSpan;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AutoLoginActivity extends BaseActivity implements View.OnClickListener {

    private View skipView;

    private TextView phoneText;
    private TextView switchPhoneText;
    private View loginButton;
    private AppCompatCheckBox serviceCheckBox;
    private TextView agreementText;

    /**
     * Read from the CAN_SKIP extra, default false. It shows the skip button, makes back post
     * LoginSkipEvent, and is forwarded to whichever login screen is opened next.
     */
    private boolean canSkip;
    /**
     * Read from the CAN_BACK extra, default true. When false, back posts WelcomeFinishEven
     * instead, and the toolbar is hidden if skipping is also off.
     */
    private boolean canBack;
    /**
     * Masked number from a successful pre-login or from a save-mobile reply. While it is empty the
     * generic prompt text stays on screen.
     */
    private String maskPhone;
    /**
     * Starts from the TYPE_UPLINK extra (default -1) and is replaced by the pre-login result's
     * mLoginType. It picks the carrier agreement and is added to every stat payload built here.
     */
    private int netType;

    /**
     * Created on the first showLoading and reused afterwards.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Set only when pre-login returns code 1 with data. If it is present, login confirms it
     * directly; otherwise pre-login is rerun in confirm mode.
     */
    private PreLoginResult preLoginResult;
    /**
     * Chosen in setupAgreement. It keeps its previous value when the config is missing or netType
     * is neither 1 nor 4.
     */
    private AuthRespBean.DataBean.MobileAgreementModel mobileAgreement;

    /**
     * Nulled in onDestroy, and every poster checks for null, so SDK callbacks that arrive after
     * the screen is gone do nothing.
     */
    private Handler handler;
    private Toolbar toolbar;
    private View bottomLayout;
    /**
     * Read through getLoginParams, which fills it with an empty instance when the intent carried
     * none.
     */
    private LoginEntry.LoginParams loginParams;

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isNightModeSupported() {
        return false;
    }

    @Override
    protected String getPageCode() {
        return "wkr96";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * getLoginParams never returns null, so the origin page code entry is always put alongside
     * net_type.
     */
    @Override
    protected JSONObject buildBaseJson() {
        StatParams statParams = StatParams.create();
        statParams.put("net_type", netType);
        if (getLoginParams() != null) {
            statParams.put("fomPageCode", getLoginParams().mPageCode);
        }

        return statParams;
    }

    /**
     * Order matters: the handler is created before preLogin, because a successful display-mode
     * pre-login posts message 1 through it.
     */
    @Override
    protected void initContent() {
        initStatusBar();
        setContentView(R.layout.activity_auto_login);
        this.toolbar = findViewById(R.id.toolbar);
        this.bottomLayout = findViewById(R.id.lay_bottom);
        setSupportActionBar(toolbar);
        setToolbarTitle(getResources().getString(R.string.login_phone_title));
        // Without an intent there are no flags or params, so the screen closes before any listener
        // is wired or pre-login starts.
        if (getIntent() == null) {
            finish();
            return;
        }

        canSkip = getIntent().getBooleanExtra("wkwnreader.intent.extra.CAN_SKIP", false);
        canBack = getIntent().getBooleanExtra("wkwnreader.intent.extra.CAN_BACK", true);
        // The params travel under the EXTRA_NIKENAME key. The instanceof test rejects both a
        // missing value and one of another type, leaving the field null for getLoginParams to
        // fill.
        if (getIntent().getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME") instanceof LoginEntry.LoginParams) {
            loginParams = (LoginEntry.LoginParams) getIntent().getSerializableExtra("wkwnreader.intent.extra.EXTRA_NIKENAME");
        }
        skipView = findViewById(R.id.skip_login);
        // If skipping is allowed, both the skip button and the toolbar show. If not, the skip
        // button is removed, and the toolbar is made invisible (keeping its space) only when back
        // is disallowed too.
        if (canSkip) {
            skipView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.GONE);
            if (!canBack) {
                toolbar.setVisibility(View.INVISIBLE);
            }
        }
        skipView.setOnClickListener(this);
        // This value drives the first setupAgreement call; a later pre-login success may change
        // it.
        netType = getIntent().getIntExtra("wkwnreader.intent.extra.TYPE_UPLINK", -1);
        phoneText = findViewById(R.id.tv_phone);
        switchPhoneText = findViewById(R.id.text_switch_phone);
        TextView desc = findViewById(R.id.agree_text);
        loginButton = findViewById(R.id.button_login);
        serviceCheckBox = findViewById(R.id.service_selected);
        agreementText = findViewById(R.id.tv_login_agreement);
        loginButton.setOnClickListener(this);
        switchPhoneText.setOnClickListener(this);
        // Placeholder prompt until a masked number is known.
        phoneText.setText(R.string.login_phone_desc2);
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String pageCode = getPageCode();
                LoginReporter.getInstance().reportAgreementChecked(pageCode, isChecked);
            }
        });
        // A config value of 0 makes the user tick the box every time. Otherwise the box starts
        // ticked if the rules flag is off, if privacy status is 1, or if both stored agreements
        // are true (&& binds before ||). Example: flag on, status 0, only privacy agreed gives an
        // unticked box.
        if (ReaderSettings.getInstance().getAgreementConf() == 0) {
            serviceCheckBox.setChecked(false);
        } else {
            boolean checked = !PrefConfig.isLoginRulesFlag() || WKRApplication.getInstance().getPrivacyAgreeStatus() == 1
                    || PrefConfig.isHasAgreeProvancy() && PrefConfig.isHasAgreeServiceProvancy();
            serviceCheckBox.setChecked(checked);
        }

        findViewById(R.id.tv_pricacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_service_agreement).setOnClickListener(this);

        // Called again from message 1 after pre-login updates netType, so the carrier link can
        // appear later.
        setupAgreement();
        initHandler();
        // needConfirm false only fetches the number for display; confirmation waits for the login
        // button.
        preLogin(false);
    }

    /**
     * Priority 2 puts this ahead of default-priority subscribers. Any LoginSkipEvent, including
     * the one this screen posts from skip or back, closes it.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginSkip(LoginSkipEvent event) {
        finish();
    }

    /**
     * Does nothing while finishing or when no dialog was ever created.
     */
    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * An empty or null message uses the dialog's default text.
     */
    private void showLoading(String msg) {
        if (isFinishing()) {
            return;
        }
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
     * Reports the start, then asks the SDK to pre-login. In the callback, code 1 with a
     * PreLoginResult is success. In confirm mode, failure hides the loading dialog and toasts the
     * SDK message, while success goes straight to confirmLogin. In display mode, success posts
     * message 1 and failure is only reported.
     */
    private void preLogin(final boolean needConfirm) {
        LoginReporter.getInstance().reportPreLoginStart(getLoginParams());
        OAuthApi.setPermissions(3);
        OAuthApi.preLogin(new BLCallback() {
            @Override
            public void run(int i, String s, Object o) {
                LoginReporter.getInstance().reportPreLoginResult(getLoginParams(), i, s, o);
                // Only confirm mode has a loading dialog up, so failures from the background
                // pre-login started in initContent produce no toast.
                if (needConfirm && (i != 1 || o == null)) {
                    dismissLoading();
                    if (!StringUtil.isEmpty(s)) {
                        ToastUtil.show(s);
                    }
                }
                if (i == 1) {
                    LogUtil.debug(TAG, "自动取号成功");
                    // In confirm mode the dialog was already hidden above, so a successful code
                    // with no data just ends here.
                    if (o == null) {
                        return;
                    }
                    preLoginResult = (PreLoginResult) o;
                    if (preLoginResult != null) {
                        netType = preLoginResult.mLoginType;
                        if (!StringUtil.isEmpty(preLoginResult.mMaskPhone)) {
                            // The number is kept locally as well as passed to saveMobile, so
                            // message 1 can show it without waiting for a server reply.
                            ChargePresenter.getInstance().saveMobile(netType, "", preLoginResult.mMaskPhone, 1, 2);
                            maskPhone = preLoginResult.mMaskPhone;
                        }
                        // Confirm mode keeps the loading dialog up through confirmLogin. Display
                        // mode asks the handler to redraw the prompt and agreement text with the
                        // new netType.
                        if (needConfirm) {
                            confirmLogin(preLoginResult);
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Builds one tappable sentence: the login description, a privacy link, a separator, and a
     * service link, plus "and" and a carrier protocol link when configured. netType 1 and 4 pick
     * the two carrier entries of the mobile auto config.
     */
    private void setupAgreement() {
        AuthRespBean.DataBean.MobileAutoConfig config = GlobalConfigManager.getInstance().getMobileAutoConfig();
        if (config != null) {
            if (netType == 1) {
                mobileAgreement = config.getChina_mobile();
            } else if (netType == 4) {
                mobileAgreement = config.getChina_unicom();
            }

        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.login_desc));
        //隐私政策
        SpannableString privacy = new SpannableString(getString(R.string.about_us_copyright_symbol));
        // ClickableSpan only receives taps because LinkMovementMethod is set on the TextView at
        // the end. updateDrawState paints it in the link colour with no underline.
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityNavigator.openUrl(AutoLoginActivity.this, "https://reader.example/static/read/i/policy_wan.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);    //取消下划线
            }
        };
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_2a));
        // Both spans cover the whole inserted string, from 0 to its length.
        privacy.setSpan(clickableSpanPrivacy, 0, privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privacy.setSpan(foregroundColorSpan, 0, privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(privacy);
        spannableStringBuilder.append("、");
        //服务协议
        SpannableString service = new SpannableString(getString(R.string.about_us_agreement_symbol));
        ClickableSpan clickableSpanService = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityNavigator.openUrl(AutoLoginActivity.this, "https://reader.example/static/read/i/protocol_wan.html");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);    //取消下划线
            }
        };
        ForegroundColorSpan serviceSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_2a));
        service.setSpan(clickableSpanService, 0, service.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        service.setSpan(serviceSpan, 0, service.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(service);
        //运营商协议
        if (mobileAgreement != null && !StringUtil.isEmpty(mobileAgreement.getMessage()) && !StringUtil.isEmpty(mobileAgreement.getProtocol())) {
            String serviceContent = mobileAgreement.getProtocol();
            SpannableString serviceProtocol = new SpannableString(serviceContent);
            serviceProtocol.setSpan(new LinkSpan(getResources().getColor(R.color.blue_2a), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mobileAgreement != null && !StringUtil.isEmpty(mobileAgreement.getUrl())) {
                        Intent intent = new Intent(AutoLoginActivity.this, WebViewActivity.class);
                        intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", mobileAgreement.getUrl());
                        startActivity(intent);
                    }
                }
            }), 0, serviceContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(getString(R.string.and));
            spannableStringBuilder.append(serviceProtocol);
        }
        // A highlight colour of 0 is fully transparent, so tapped links get no background flash.
        agreementText.setHighlightColor(0);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableStringBuilder);
    }

    /**
     * Dispatches clicks for the switch-phone, login, skip and two agreement views by id. Each stat
     * report carries net_type, and any reporting exception is printed so the action still runs.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_switch_phone) {
            try {
                JSONObject object = new JSONObject();
                object.put("net_type", netType);
                StatManager.getInstance().reportClick(
                        getExtSourceId(),
                        getPageCode(),
                        "wkr9601",
                        "wkr960102",
                        -1,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        object
                );

            } catch (Exception e) {
                e.printStackTrace();
            }
            requestMobileProfile();
        } else if (view.getId() == R.id.button_login) {
            // Login is blocked until the consent box is ticked; the toast asks the user to accept
            // the privacy policy and service agreement.
            if (!serviceCheckBox.isChecked()) {
                ToastUtil.show("请勾选并同意《隐私政策》和《服务协议》");
                return;
            }
            try {
                JSONObject object = new JSONObject();
                object.put("net_type", netType);
                StatManager.getInstance().reportClick(
                        getExtSourceId(),
                        getPageCode(),
                        "wkr9601",
                        "wkr960101",
                        -1,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        object
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!PrefConfig.isWifiAuthEnabled()) {
                PrefConfig.setWifiAuthEnabled(true);
            }

            // The dialog stays up until a pre-login or confirm failure, reportLoginResult, or an
            // account or save-mobile reply hides it.
            showLoading("");
            if (PrefConfig.isWifiAuthEnabled()) {
                // Calling the subscriber directly uses the same path as a delivered AuthRespBean:
                // confirm the cached pre-login, or rerun pre-login in confirm mode.
                handleAuthRespBean(null);
            } else {
                PrefConfig.setAuthPending(true);
                ChargePresenter.getInstance().startAuth();
                PrefConfig.setLoginPending(true);
                ChargePresenter.getInstance().startLogin();
            }
        } else if (view.getId() == R.id.skip_login) {
            try {
                JSONObject object = new JSONObject();
                object.put("net_type", netType);
                StatManager.getInstance().reportClick(
                        getExtSourceId(),
                        getPageCode(),
                        "wkr9601",
                        "wkr960103",
                        -1,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        object
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posting instead of finishing lets handleLoginSkip close this screen and lets other
            // subscribers react as well.
            EventBus.getDefault().post(new LoginSkipEvent());
        } else if (view.getId() == R.id.tv_pricacy_policy) {
            ActivityNavigator.openUrl(this, "https://reader.example/static/read/i/policy_wan.html");
        } else if (view.getId() == R.id.tv_service_agreement) {
            ActivityNavigator.openUrl(this, "https://reader.example/static/read/i/protocol_wan.html");
        }
    }

    /**
     * Whatever AuthRespBean it gets, including null from the login button, the outcome depends
     * only on whether a pre-login result is cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthRespBean(AuthRespBean authRespBean) {

        if (preLoginResult != null) {
            confirmLogin(preLoginResult);
        } else {
            preLogin(true);
        }
    }

    /**
     * With the rules flag off it goes straight to phone login. Otherwise it asks the SDK for a
     * simple profile, wraps the callback's code and message, and adds mobile, nickname and avatar
     * when the data is a JSONObject. The result goes through message 2.
     */
    private void requestMobileProfile() {
        if (!PrefConfig.isLoginRulesFlag()) {
            postPhoneLogin();
        } else {
            LogUtil.debug(TAG, "wifi api login");
            LoginReporter.getInstance().reportWifiLoginStart(getLoginParams());
            OAuthApi.getSimpleProfile(3000, new BLCallback() {
                @Override
                public void run(int code, String msg, Object data) {
                    GetMobileEvent event = new GetMobileEvent();
                    if (data != null && data instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) data;

                        // optString returns an empty string for a missing key, so the event fields
                        // are never null when the data is JSON.
                        event.setMobile(jsonObject.optString("mobile"));
                        event.setNickname(jsonObject.optString("nickname"));
                        event.setAvatar(jsonObject.optString("avatar"));
                    }
                    event.setCode(code);
                    event.setMsg(msg);
                    postMobileEvent(event);
                }
            });
        }
    }

    /**
     * Message 2 is delivered 300 ms later. It is dropped if the handler is gone.
     */
    private void postMobileEvent(GetMobileEvent event) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(2, event);
        handler.sendMessageDelayed(message, 300L);
    }

    /**
     * Reacts only to the "wifi-login" tag, which is the tag confirmLogin passes to
     * loginByAuthCode. Code 0 closes the screen; any other code just hides the dialog so the user
     * can try again.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean accountInfoRespBean) {
        if (!"wifi-login".equals(accountInfoRespBean.getTag())) {
            return;
        }
        dismissLoading();
        if (accountInfoRespBean.getCode() == 0) {
            finish();
        }
    }

    /**
     * Always hides the dialog. A successful reply with data replaces maskPhone with the server's
     * mask code and shows it in the formatted prompt; a failed reply toasts its message if it has
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSaveMobileRespBeanEvent(SaveMobileRespBean saveMobileRespBean) {
        dismissLoading();
        if (saveMobileRespBean != null && saveMobileRespBean.getCode() == 0 && saveMobileRespBean.hasData()) {
            maskPhone = saveMobileRespBean.getData().getMask_code();
            if (!StringUtil.isEmpty(maskPhone)) {

                phoneText.setText(String.format(getResources().getString(R.string.login_phone_desc), maskPhone));
            }
        } else if (saveMobileRespBean != null && saveMobileRespBean.getMessage() != null) {
            ToastUtil.show(saveMobileRespBean.getMessage());
        }
    }

    /**
     * The toolbar's home arrow goes through onBackPressed, so it posts the same events as the
     * system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With back and skip both allowed, it posts LoginSkipEvent, which also finishes this screen.
     * With back only, it is a plain back. With back disallowed, it posts WelcomeFinishEven before
     * the default back handling.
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
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends message 3 with no delay; it is skipped once the handler is gone.
     */
    private void postPhoneLogin() {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(3);
        handler.sendMessage(message);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    /**
     * Runs the three message kinds posted by preLogin, postMobileEvent and postPhoneLogin. Cases 2
     * and 3 finish this screen after starting the next one.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return false;
                }
                int what = msg.what;
                Object obj = msg.obj;
                // Refreshes the prompt only when a masked number exists, then rebuilds the
                // agreement text so the carrier link follows the updated netType.
                if (what == 1) {
                    if (!StringUtil.isEmpty(maskPhone)) {

                        phoneText.setText(String.format(getResources().getString(R.string.login_phone_desc), maskPhone));
                    }
                    setupAgreement();
                } else if (what == 2) {
                    if (obj instanceof GetMobileEvent) {
                        GetMobileEvent event = (GetMobileEvent) obj;
                        LogUtil.debug(TAG, "wifi api login -> event.getCode():" + event.toString());
                        // Code 1 with a valid event opens the wifi login screen with the mobile
                        // value as the mask code. Any other result is reported and falls back to
                        // phone login.
                        if (event.getCode() == 1 && event.hasValid()) {
                            LoginReporter.getInstance().reportWifiLogin(getLoginParams(), event,true);
                            Intent intent = new Intent(context, LoginByWifiActivity.class);
                            intent.putExtra("wkwnreader.intent.extra.EXTRA_MASK_CODE", event.getMobile());
                            intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", event.getNickname());
                            intent.putExtra("wkwnreader.intent.extra.EXTRA_NIKENAME", getLoginParams());
                            intent.putExtra("wkwnreader.intent.extra.CAN_SKIP", canSkip);
                            intent.putExtra("wkwnreader.intent.extra.CAN_BACK", canBack);
                            startActivity(intent);
                            finish();
                        } else {
                            LogUtil.debug(TAG, "wifi api login error!");
                            LoginReporter.getInstance().reportWifiLogin(getLoginParams(), event,false);
                            postPhoneLogin();
                        }
                    }
                } else if (what == 3) {
                    LogUtil.debug(TAG, "phone number login");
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
    }

    /**
     * Removing all pending messages and nulling the handler turns later posts from SDK callbacks
     * into no-ops.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }

    /**
     * Creates an empty params object on first use, so callers never get null.
     */
    private LoginEntry.LoginParams getLoginParams() {
        if (loginParams == null) {
            loginParams = new LoginEntry.LoginParams();
        }
        return loginParams;
    }


    /**
     * Reports the confirm step, then asks the SDK to confirm with the pre-login result. A code-1
     * LoginResult whose auth code is longer than 10 characters is reported as 1 and exchanged
     * through loginByAuthCode. A shorter non-empty code gives -1 and an empty one gives 0. Any
     * other code just hides the dialog. Example: a 6-character code reports -1, and
     * reportLoginResult hides the dialog.
     */
    private void confirmLogin(PreLoginResult preLoginR) {
        if(null != preLoginR) {
            try {
                // This local uses the carrier from the given result, not the field.
                int netType = preLoginR.mLoginType;
                JSONObject object = new JSONObject();
                object.put("step", 2);
                object.put("type", 1);
                object.put("net_type", netType); //联通登录是4,移动登录是1
                StatManager.getInstance().onCustomEvent(
                        "",
                        getPageCode(),
                        null,
                        "wkr27010162",
                        0,
                        "",
                        System.currentTimeMillis(),
                        object
                );
                OAuthApi.confirmLogin("USERINFO", preLoginR, new BLCallback() {
                    @Override
                    public void run(int i, String s, Object object) {
                        if (1 == i && object != null) {
                            LoginResult result = (LoginResult) object;
                            if (result != null && !StringUtil.isEmpty(result.mAuthCode) && result.mAuthCode.length() > 10) {
                                reportLoginResult(1);

                                // loginParams is set here because preLogin already called
                                // getLoginParams. The fourth flag is true only when the origin
                                // page code equals "wkr26".
                                ChargePresenter.getInstance().loginByAuthCode("wifi-login", WKRApplication.getInstance(), result.mAuthCode, false, "wkr26".equals(loginParams.mPageCode), loginParams.fromType);
                            }else {
                                if (result != null && !StringUtil.isEmpty(result.mAuthCode)) {
                                    reportLoginResult(-1);
                                } else {
                                    reportLoginResult(0);
                                }
                            }
                        } else {
                            dismissLoading();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result 1 means an auth code was accepted for exchange, -1 a code of 10 characters or fewer,
     * and 0 no code. It also hides the dialog, so on success the dialog is gone before the account
     * reply arrives.
     */
    private void reportLoginResult(int result) {
        try {
            JSONObject object = new JSONObject();
            object.put("step", 2);
            object.put("type", 2);
            object.put("result", result);
            object.put("net_type", netType); //联通登录是4,移动登录是1
            StatManager.getInstance().onCustomEvent(
                    "",
                    getPageCode(),
                    null,
                    "wkr27010158",
                    0,
                    "",
                    System.currentTimeMillis(),
                    object
            );
            dismissLoading();
        } catch (Exception e) {

        }


    }
}
