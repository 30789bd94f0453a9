/*
 * Feedback screen that shows site and service info from the about request, the user's nickname and
 * an identifier string, and accepts feedback text with an optional contact field. Requests go
 * through ChargePresenter, and the replies for about, account info and submission come back as
 * EventBus events on the main thread. A login link is shown to non-VIP users unless a config flag
 * hides it; clicking it starts a login through LoginEntry, whose progress events toggle a loading
 * dialog. A callback registered in initContent and unregistered in onDestroy shows a tip from its
 * onBackground hook.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.User;
import com.zennora.reader.crypto.Rsa;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.mvp.model.RespBean.AboutRespBean;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.AccountManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.DeviceIdUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    /**
     * Empty until the about reply arrives; until then the service click uses a built-in fallback
     * address.
     */
    private String serviceH5Url; // 客服链接

    private Toolbar toolbar;
    private TextView websiteText;
    private TextView nicknameText;
    private TextView identifierText;
    private TextView serviceText;
    private TextView serviceInfoText, loginText, loginTipsText;
    private EditText feedbackInput;
    private EditText contentEdit;
    private EditText qqEdit;
    private Button submitButton;

    /**
     * Read from the "from" intent extra and null when that extra is absent. It feeds
     * buildBaseJson.
     */
    private String fromSource;

    private LoadingDialog loadingDialog = null;
    private ActivityCallbackHelper.ActivityCallback backHomeListener = null;

    private View feedbackView;

    /**
     * Replaces the base JSON with one holding only "from"; if the put throws, the superclass
     * result is used instead.
     */
    @Override
    protected JSONObject buildBaseJson() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("from", fromSource);
        } catch (Exception e) {
            e.printStackTrace();
            return super.buildBaseJson();
        }
        return jsonObject;
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_feedback);
        initView();
        if (getIntent() != null) {
            fromSource = getIntent().getStringExtra("from");
        }
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.feedback);
        // feedbackInput is the same view as contentEdit; the submit handler reads feedbackInput,
        // so it must be set here before any click.
        feedbackInput = contentEdit;
        feedbackInput.setSingleLine(false);
        feedbackInput.setHorizontallyScrolling(false);
        ChargePresenter.getInstance().requestAbout();
        User.UserAccount account = UserUtils.getAccount();
        // Fixed prefix plus app version, followed by "." and the account id when an account
        // exists.
        String identifier = "wf1.0.0." + UserUtils.getAppVersion();
        if (account != null) {
            nicknameText.setText(account.nickname);
            identifier += "." + account.id;
        }
        identifierText.setText(identifier);
        SpannableString spannableString = new SpannableString(getString(R.string.click_login));
        // Underlines the whole login text.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        loginText.setText(spannableString);

        // Non-VIP users get the login link; updateLoginViews may still hide it.
        updateLoginViews(!VipUtil.isVip());

        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(FeedbackActivity.this, WebViewActivity.class);
                    String h5Url;
                    // Uses the server's service address when known, else the fallback. The three
                    // parameters are appended with "&", which fits the fallback because it already
                    // has a query string. Any failure while building or starting the intent is
                    // caught.
                    if (StringUtil.isEmpty(serviceH5Url)) {
                        h5Url = "https://support.example/chat?_type=wpa&qidian=true";
                    } else {
                        h5Url = serviceH5Url;
                    }
                    h5Url += "&qidian_ex1=" + "TD0802";
                    h5Url += "&qidian_ex2=" + UserUtils.getUserKey();
                    h5Url += "&wpaShowItemId=123";

                    intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", h5Url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Created once and kept in a field, so onDestroy can unregister the very instance that was
        // registered.
        if (backHomeListener == null) {
            backHomeListener = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(getString(R.string.back_home_care_tips), getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {

                }
            };
        }
        ActivityCallbackHelper.getInstance(getApplication()).register(backHomeListener);
    }

    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.submit:
                String content = feedbackInput.getText().toString().trim();
                // Content is trimmed first, so whitespace-only input counts as empty.
                if (content.isEmpty()) {
                    ToastUtil.showToast(this.context, "请填写意见内容");
                } else {
                    // Blocks submission when there is no user id (0) and no network.
                    if (UserUtils.getUserId() == 0 && !NetworkUtil.isNetworkConnected(this)) {
                        ToastUtil.showToast(this.context, getString(R.string.network_exception_tips));
                        return;
                    }
                    // Returns before the button is disabled, so a rejected length leaves it
                    // usable.
                    if (content.isEmpty() || !StringUtil.isValidLength(this.context, content)) {
                        return;
                    }
                    // Stays disabled until handleFeedBackAdd re-enables it, which prevents double
                    // submits.
                    submitButton.setEnabled(false);
                    String identifier = getIdentifier(false);
                    ChargePresenter.getInstance().submitFeedback(content, identifier, qqEdit.getText().toString().trim());
                }
                break;
            case R.id.txt_login:
                // Login is offered only when there is no account or its union value is empty.
                if (isUnionIdEmpty()) {
                    StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr1801", "wkr180101",
                            -1, null, System.currentTimeMillis(), -1, null);
                    startWifiLogin();
                }
                break;
            case R.id.report_web_content:
                // Opens an external report page with ACTION_VIEW; a failure, such as no app to
                // handle it, is silently ignored.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.shdf.gov.cn/shdf/channels/740.html");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Strips every non-digit character, so "a1-2b3" becomes "123". A null source throws inside
     * matcher and an empty string is returned.
     */
    private String extractDigits(String src) {
        String digits = "";
        try {
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(src);
            digits = m.replaceAll("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return digits;
    }

    /**
     * Joins device id v1, device id v2 and, when present, the account id with ".". Null device ids
     * become empty strings, so each part keeps its position. With rsa set, each part is encrypted
     * on its own before the join. Example: ids "A" and "B" with account "7" give "A.B.7"; with no
     * account, "A.B".
     */
    public String getIdentifier(boolean rsa) {
        List<String> keys = new ArrayList<>();

        keys.add(DeviceIdUtil.getDeviceIdV1(context));
        keys.add(DeviceIdUtil.getDeviceIdV2(getApplicationContext()));

        User.UserAccount account = UserUtils.getAccount();
        String userId = null;
        if (account != null) {
            userId = account.id;
        }
        if (userId != null) {
            keys.add(userId);
        }

        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) == null) {
                keys.set(i, "");
            }
            if (rsa) {
                keys.set(i, Rsa.encryptNV2(keys.get(i)));
            }
        }
        return TextUtils.join(".", keys);
    }

    private boolean isUnionIdEmpty() {
        User.UserAccount account = UserUtils.getAccount();
        return account == null || TextUtils.isEmpty(account.union);
    }

    /**
     * The config flag always wins and hides the link. Each time the link is shown the background
     * turns gray and an exposure is reported, which includes every account-info event for a
     * non-VIP user.
     */
    private void updateLoginViews(boolean showLogin) {
        boolean ver = ReadConfigUtil.isFlagEnabled();
        if (ver) {
            showLogin = false;
        }
        if (showLogin) {
            loginText.setVisibility(View.VISIBLE);
            loginTipsText.setVisibility(View.VISIBLE);
            feedbackView.setBackgroundColor(getResources().getColor(R.color.gray_f4));
            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr1801", "wkr180101",
                    -1, null, System.currentTimeMillis(), -1, null);
        } else {
            loginText.setVisibility(View.GONE);
            loginTipsText.setVisibility(View.GONE);
            feedbackView.setBackgroundColor(getResources().getColor(R.color.white_main));
        }
    }

    /**
     * Reports the page view and reloads the account first. With no user id and no network it shows
     * a toast, reports the login entry with 1 and stops; otherwise it starts a login tagged with
     * this page code.
     */
    private void startWifiLogin() {
        StatManager.getInstance().reportPageView(getExtSourceId(), getPageCode(), "wkr1801", "wkr180101");
        AccountManager.getInstance().loadAccount();
        if (UserUtils.getUserId() == 0 && !NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showToast(context, getString(R.string.load_failed_retry));
            StatManager.getInstance().reportLoginEntry(1);
            return;
        }
        LoginEntry loginEntry = new LoginEntry.Builder()
                .pageCode(getPageCode())
                .build();
        loginEntry.wifiLogin(this);
    }

    /**
     * Skipped while finishing; the dialog only exists once showLoading has created it.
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
     * The dialog is built lazily and reused; empty tips show its default text.
     */
    private void showLoading(String tips) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(tips)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(tips);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAbout(AboutRespBean event) {
        // Views change only on code 0 with data. serviceH5Url is kept for the service click.
        if (event.getCode() == 0) {
            if (event.hasData() && event.getData() != null) {
                AboutRespBean.DataBean data = event.getData();
                websiteText.setText(data.getWebsite());
                extractDigits(data.getService());
                serviceH5Url = data.getService_h5();
                serviceInfoText.setText(data.getService());
            }
        }
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean event) {
        updateLoginViews(!VipUtil.isVip());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFeedBackAdd(BaseRespBean event) {
        // Only replies tagged "FeedBack" are handled. Both outcomes re-enable the submit button,
        // and only success clears the input.
        if (!"FeedBack".equals(event.getTag())) {
            return;
        }
        if (event.getCode() == 0) {
            feedbackInput.setText("");
            submitButton.setEnabled(true);
            ToastUtil.showToast(getBaseContext(), "您的反馈已收到，谢谢！");
        } else {
            submitButton.setEnabled(true);
            ToastUtil.showToast(getBaseContext(), "保存失败，请稍后重试");
        }
    }


    private void initView() {
        feedbackView = findViewById(R.id.feedback);
        toolbar = findViewById(R.id.toolbar);
        websiteText = findViewById(R.id.txt_website);
        nicknameText = findViewById(R.id.txt_nickname);
        identifierText = findViewById(R.id.txt_identifier);
        serviceText = findViewById(R.id.txt_service);
        serviceInfoText = findViewById(R.id.txt_service_info);
        // The content field is looked up with an id from a different R class than the other views.
        contentEdit = findViewById(com.zalroro.ad.yzz.R.id.content);
        qqEdit = findViewById(R.id.links_qq);
        submitButton = findViewById(R.id.submit);
        loginText = findViewById(R.id.txt_login);
        loginTipsText = findViewById(R.id.txt_login_tips);
    }

    @Override
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        // Status 0 shows the loading dialog, status 1 hides it, and any other status is ignored.
        if (event.getStatus() == 0) {
            showLoading(null);
        } else if (event.getStatus() == 1) {
            dismissLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener registered in initContent, so it stops firing once this screen
        // is gone.
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(backHomeListener);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        // Page code sent with this screen's stat reports and its login entry.
        return "wkr18";
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
