/*
 * Shows the progress of one cash-out order, identified by orderId, and polls until the order
 * reaches its last step. initContent reads the launch parameters, builds the views, shows the
 * loading state and asks ChargePresenter for the result. Results reach this class only through
 * handleCashOut, which runs on the main thread. handleCashOut fills the amount, the platform, the
 * step list and the title from the item at index state. While responses succeed with code 0 and
 * the last step is not reached, a 15 second CountDownTimer requests the status again. On the last
 * step, reachedFinalStage stops the polling and a success dialog offers inviteUrl; onDestroy
 * cancels any pending timer.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.CashOutProcessAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.AppConfigManager;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.guide.GuideManager;
import com.zennora.reader.mvp.model.RespBean.CashOutSuccessRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/cashoutsuccess")
public class CashOutSuccessActivity extends BaseActivity implements StateView.StateListener, View.OnClickListener {


    private StateView stateView;
    private CountDownTimer countDownTimer;
    private TextView amountView;
    private TextView processView;
    private View dividerView;
    private LinearLayout reachedTimeLayout;
    private TextView reachedTimeView;
    private TextView platformView;
    private TextView checkBalanceView;
    /**
     * Set once a response's state is the last item index; while true, handleCashOut starts no new
     * countdown.
     */
    private boolean reachedFinalStage;
    /**
     * Taken from the latest response and read only when the dialog's confirm button is clicked, so
     * the click uses the newest value; when empty, confirm does nothing.
     */
    private String inviteUrl;
    private CashOutProcessAdapter processAdapter;
    private RecyclerView recyclerView;

    /**
     * Filled either by ARouter injection or by readIntentParams, and must be set before
     * loadCashOutStatus runs.
     */
    @Autowired(name = "order_id")
    String orderId;
    /**
     * Only the value 2 shows the check-balance button; any other value hides it.
     */
    @Autowired(name = "cash_out_transfer_type")
    int transferType;


    private void readIntentParams() {
        Intent intent = getIntent();
        // With this extra present, ARouter fills the @Autowired fields and the manual reads below
        // are skipped.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            ARouter.getInstance().inject(this);
            return;
        }
        if (intent.hasExtra("order_id")) {
            orderId = intent.getStringExtra("order_id");
            // An extra that exists but holds an empty id shows a toast and closes the page.
            if (StringUtil.isEmpty(orderId)) {
                ToastUtil.showToast(getApplicationContext(), R.string.missing_params);
                finish();
            }
        }
        if (intent.hasExtra("cash_out_transfer_type")) {
            transferType = intent.getIntExtra("cash_out_transfer_type", -1);
        }
    }

    private void loadCashOutStatus() {
        // The call returns nothing here; the answer is handled in handleCashOut.
        ChargePresenter.getInstance().loadCashOutResult(orderId);
    }

    private void showSuccessDialog(String money) {
        // money arrives already formatted by DateUtil.formatYuan and fills the placeholder in the
        // content string.
        String content = String.format(getString(R.string.cash_out_success_content), money);
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(content);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCloseClick() {

            }

            @Override
            public void onConfirmClick() {
                if (StringUtil.isEmpty(inviteUrl)) {
                    return;
                }
                ActivityNavigator.openUrl(CashOutSuccessActivity.this, inviteUrl);
            }
        });
        dialog.show();
    }

    private void initView() {
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        amountView = findViewById(R.id.tv_cash_out_amount);
        processView = findViewById(R.id.tv_cash_out_process);
        dividerView = findViewById(R.id.v_reached_divider);
        reachedTimeLayout = findViewById(R.id.ll_reached_time);
        reachedTimeView = findViewById(R.id.tv_cash_reached_time);
        platformView = findViewById(R.id.tv_cash_out_platform);
        checkBalanceView = findViewById(R.id.tv_check_balance);
        checkBalanceView.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        // The second setLayoutManager call below replaces this one; either way the step list is a
        // vertical LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        processAdapter = new CashOutProcessAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(processAdapter);

    }

    // Polls the cash out status again once the 15 second timer runs out.
    public void startCountDown() {
        // The timer is created once and reused; onTick does nothing, so only onFinish matters, and
        // start() begins a fresh 15 second wait.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(15000L, 1000L) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    loadCashOutStatus();
                }
            };
        }
        countDownTimer.start();
    }


    @Override
    public void onEmptyClick() {

    }

    @Override
    public void onRetry() {
        // Shows loading first because handleCashOut hides the state view when the reply arrives.
        stateView.showLoading();
        loadCashOutStatus();
    }

    @Override
    protected String getPageCode() {
        return "wkr177";
    }

    @Override
    protected void initContent() {
        // Parameters are read before anything loads, so orderId is set when loadCashOutStatus runs
        // below.
        readIntentParams();
        setContentView(R.layout.activity_cash_out_success);
        initView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.cash_out_success));
        stateView.showLoading();
        loadCashOutStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCashOut(CashOutSuccessRespBean resp) {
        // Hidden up front; the no-data and retry branches below show it again when needed.
        stateView.hide();
        if (resp != null && resp.hasData()) {
            CashOutSuccessRespBean.DataBean data = resp.getData();
            // state is an index into items, and this bound check protects the title lookup; for
            // example, with 3 items and state 1, the second item's title is used.
            if (data.getState() < data.getItems().size()) {
                if (data.getItems().get(data.getState()) != null) {
                    setToolbarTitle(data.getItems().get(data.getState()).getTitle());
                    processView.setText(data.getItems().get(data.getState()).getTitle());
                }
            }
            inviteUrl = data.getInvite_url();
            amountView.setText(DateUtil.formatYuan(data.getMoney()));
            platformView.setText(data.getTitle());
            checkBalanceView.setText(String.format(getString(R.string.check_balance_in_cash_out), data.getTitle()));
            if (transferType == 2) {
                checkBalanceView.setVisibility(View.VISIBLE);
                // The last step, for example state 2 of 3 items, shows the reached time from that
                // item and enables the button; earlier steps hide the time row and disable it.
                if (data.getState() == data.getItems().size() - 1) {
                    dividerView.setVisibility(View.VISIBLE);
                    reachedTimeLayout.setVisibility(View.VISIBLE);
                    reachedTimeView.setText(data.getItems().get(data.getState()).getTime());
                    checkBalanceView.setEnabled(true);
                } else {
                    dividerView.setVisibility(View.GONE);
                    reachedTimeLayout.setVisibility(View.GONE);
                    checkBalanceView.setEnabled(false);
                }
            } else {
                checkBalanceView.setVisibility(View.GONE);
            }
            processAdapter.setData(data.getItems(), data.getState());
            // Marks the final step, which stops polling at the check below, and shows the success
            // dialog with the formatted amount.
            if (data.getState() == data.getItems().size() - 1) {
                reachedFinalStage = true;
                showSuccessDialog(DateUtil.formatYuan(data.getMoney()));
            }
        } else {
            // Code 0 with no data means an empty result; any other code offers a retry.
            if (resp.getCode() == 0) {
                stateView.showNoData();
            } else {
                stateView.showRetry();
            }

        }
        // Code -3 gets the network tip; any other non-zero code shows the server message, or a
        // generic retry text when that message is empty.
        if (resp.getCode() == -3) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
        }else if(resp.getCode() != 0) {
            ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(resp.getMessage()) ? getString(R.string.load_failed_retry) : resp.getMessage());
        }
        // Polling goes on only after a successful reply that is not yet final, so a failed request
        // ends polling until the user retries.
        if (resp.getCode() == 0 && !reachedFinalStage) {
            startCountDown();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps.
        if (ClickUtils.isClickTooFast()) {
            return;
        }
        int vId = v.getId();
        if (vId == R.id.tv_check_balance) {
            GuideManager.Builder builder = GuideManager.with(this);
            builder.setLabel("wallet_guide");
            // If the wallet guide has not been shown yet, the account tab opens instead of the
            // wallet itself.
            if (!builder.getController().isShown("wallet_guide")) {
                ActivityNavigator.navigateToAccountTab(this, true);
            } else {
                AppConfigManager.getInstance().openWallet(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from sending one more request after the page is gone.
        reachedFinalStage = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onOpenSettings(int colorId) {
        ActivityNavigator.openSystemSettingsForResult(this, colorId, true);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
