/*
 * Collects a payee name and account for an Alipay cash-out of an amount passed in the launching
 * Intent, submits it through ChargePresenter and reacts to the WithDrawRespBean delivered over
 * EventBus. initContent reads the Intent extras first and stops before any layout is set if the
 * amount is invalid. Two text watchers keep the confirm button enabled only while both trimmed
 * fields are non-empty. A confirm click shows a loading dialog and sends the request tagged
 * "AliPayCashOutActivity", and handleCashOutResult skips any response carrying another tag.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.mvp.model.RespBean.WithDrawRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AliPayCashOutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "cash_out_amount" extra; any value below 1, including the -1 default for a
     * missing extra, ends the activity before the layout is built.
     */
    private int cashOutAmount;
    /**
     * Defaults to 1 when the extra is absent and is passed to cashOut unchanged.
     */
    private int cashOutTransferType;
    private TextView amountText;
    private EditText nameInput;
    private EditText accountInput;
    private TextView confirmButton;
    private TextView reminderText;

    /**
     * Created lazily by the first showLoading call and reused after that.
     */
    private LoadingDialog loadingDialog = null;


    /**
     * Returns true only when an Intent exists and the amount is at least 1. Example: with no
     * "cash_out_amount" extra the amount becomes -1, so it shows a toast, finishes and returns
     * false. With a null Intent it returns false without finishing.
     */
    private boolean readIntentParams() {
        if (getIntent() != null) {
            cashOutAmount = getIntent().getIntExtra("cash_out_amount", -1);
            cashOutTransferType = getIntent().getIntExtra("cash_out_transfer_type", 1);
            if (cashOutAmount < 1) {
                ToastUtil.showToast(getApplicationContext(), R.string.missing_params);
                finish();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The loading dialog is shown before the request so that handleCashOutResult can close it. The
     * last argument is the tag that handleCashOutResult compares against, so changing one without
     * the other makes every result be dropped after the dialog closes.
     */
    private void submitCashOut(String name, String account) {
        showLoading("");
        ChargePresenter.getInstance().cashOut(cashOutAmount, cashOutTransferType, 0, account, name,
                "", "AliPayCashOutActivity");
    }

    /**
     * Skipped while the activity is finishing, so no dialog call is made on a window that is going
     * away.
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
     * Null or empty text uses the dialog's default showLoading; submitCashOut always passes "".
     */
    private void showLoading(String text) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(text)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(text);
        }

    }

    private void initView() {
        amountText = findViewById(R.id.tv_cash_out_amount);
        nameInput = findViewById(R.id.et_name);
        accountInput = findViewById(R.id.et_account);
        reminderText = findViewById(R.id.tv_reminder);
        confirmButton = findViewById(R.id.tv_confirm_cash_out);
        confirmButton.setOnClickListener(this);
        // Starts disabled because both fields start empty; the watchers below enable it.
        confirmButton.setEnabled(false);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply the same rule, each reading the other field, so an edit in
                // either one re-checks both. Input made only of spaces counts as empty after trim.
                String name = s.toString().trim();
                String account = accountInput.getText().toString().trim();
                if (name.length() > 0 && account.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = s.toString().trim();
                String name = nameInput.getText().toString().trim();
                if (name.length() > 0 && account.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

            }
        });

        // The amount is already known to be at least 1 here, because initContent returns before
        // initView otherwise.
        amountText.setText(DateUtil.formatYuan(cashOutAmount));

        // Html.fromHtml turns the <br> tags of this fixed reminder text into line breaks.
        reminderText.setText(Html.fromHtml("温馨提示<br><br>1.使用支付宝提现需要您已注册支付宝并在支付宝中实名认证过。<br><br>2.支付宝帐号是您注册支付宝的手机号或者邮箱号，您可登陆支付宝查看。<br><br>3.我们不会保存您的姓名和支付宝帐号，每次提现都需要您重新输入相关信息。"));
    }

    @Override
    protected void initContent() {
        // Must come before setContentView: on invalid params the activity finishes without
        // inflating a layout, and initView is never reached with missing views.
        if (!readIntentParams()) {
            return;
        }
        setContentView(R.layout.activity_alipay_cash_out);
        initView();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getString(R.string.type_in_cash_out_account));

    }

    /**
     * Runs on the main thread, so it can touch views directly. The dialog is dismissed before the
     * null and tag checks, so it closes on every event of this type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCashOutResult(WithDrawRespBean withDrawRespBean) {
        dismissLoading();
        if (withDrawRespBean == null) {
            return;
        }
        if (!"AliPayCashOutActivity".equals(withDrawRespBean.getTag())) {
            return;
        }
        // Success needs both data and code 0; it opens the success screen with the order id and
        // transfer type, then finishes. Code 0 without data gives neither navigation nor a toast,
        // because the branches below require a nonzero code.
        if (withDrawRespBean.hasData() && withDrawRespBean.getCode() == 0) {
            ActivityNavigator.openCashOutSuccess(this, withDrawRespBean.getData().getOrder_id(), withDrawRespBean.getData().getTransfer_type());
            finish();
        }
        // Code -3 shows the network tip; any other nonzero code shows the server message, or a
        // generic retry text when the message is empty.
        if (withDrawRespBean.getCode() == -3) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
        } else if (withDrawRespBean.getCode() != 0) {
            ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(withDrawRespBean.getMessage()) ? getString(R.string.load_failed_retry)
                    : withDrawRespBean.getMessage());

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils reports as too fast are dropped before any submission.
        if (ClickUtils.isClickTooFast()) return;
        if (v.getId() == R.id.tv_confirm_cash_out) {
            // The fields are read again at click time and trimmed the same way the watchers trim
            // them.
            String account = accountInput.getText().toString().trim();
            String name = nameInput.getText().toString().trim();
            submitCashOut(name, account);
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
