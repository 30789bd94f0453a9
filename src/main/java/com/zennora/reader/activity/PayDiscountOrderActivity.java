/*
 * Shows a pending discounted recharge order and sends the user on to pay it, either on a tap or
 * when a countdown runs out. initContent reads the order id and source from the intent or from
 * ARouter injection, then asks ChargePresenter for the order details under TAG. Two EventBus
 * handlers filter events by TAG: one fills the tips, payment method and countdown, and the other
 * shows a VIP or balance dialog once a charge check succeeds. The countdown task, the chosen
 * payment method and the loaded order info are shared fields read by the click, countdown and
 * charge paths.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.event.PayDiscountSuccessEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.PayDiscountOrderInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/go/discountorder")
public class PayDiscountOrderActivity extends BaseActivity implements StateView.StateListener, View.OnClickListener {

    private static final String TAG = PayDiscountOrderActivity.class.getSimpleName();

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 10.0 prints as "10" and 12.5
     * prints as "12.5".
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#.##");

    private Toolbar toolbar;
    private StateView stateView;

    private TextView orderTipsView1;
    private TextView orderTipsView2;

    private LinearLayout payWayLayout;
    private ImageView payWayIcon;
    private TextView payWayText;

    private TextView countDownText;
    private TextView confirmButton;

    @Autowired(name = "last_order_id")
    public long lastOrderId;

    @Autowired(name = "from")
    public int sourceType;

    private PayDiscountOrderInfoRespBean.DataBean orderInfo;

    private PayWaysBean selectedPayWay;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private CountDownTask countDownTask = null;
    /**
     * This starting value is replaced by the order's count_down_time in bindOrderInfo before any
     * task is posted.
     */
    private long countDownSeconds = 3;

    /**
     * Evaluated once when the activity object is built, not each time the VIP dialog opens.
     */
    private boolean showVipInfo = VipUtil.isContinueBuyVip();

    /**
     * Registered in initData only when the order id is valid, and unregistered in onDestroy.
     */
    private ActivityCallbackHelper.ActivityCallback lifecycleCallback = null;

    /**
     * Sets the task's cancelled flag and also removes it from the handler. The flag stops a run
     * that is already under way from posting itself again; removing the callback stops a run that
     * is still queued. Zeroing the counter and hiding the text make the stop visible. This does
     * nothing if no countdown was ever started.
     */
    private void cancelCountDown() {
        if (countDownTask != null) {
            countDownTask.cancel();
            mainHandler.removeCallbacks(countDownTask);
            countDownSeconds = 0;
            countDownText.setVisibility(View.GONE);
        }
    }

    private void bindOrderInfo() {
        if (orderInfo == null) {
            return;
        }
        // Type 1 shows a bonus-points offer; every other type shows a rate offer. The span offsets
        // here are fixed character positions, so they only line up while the string resource puts
        // the amount at index 3 and the point value 4 characters after it. For example, amount 30
        // and point 3000 give bold spans over 3..5 and 9..13.
        if (orderInfo.discount_type == 1) {
            String orderTipsStr = getString(R.string.wait_to_pay_give_tips1, String.valueOf(orderInfo.amount), orderInfo.point);
            SpannableString tipsStr1 = new SpannableString(orderTipsStr);
            int amountLength = String.valueOf(orderInfo.amount).length();
            int pointLength = String.valueOf(orderInfo.point).length();
            StyleSpan span1 = new StyleSpan(Typeface.BOLD);
            tipsStr1.setSpan(span1, 3, amountLength + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan span2 = new StyleSpan(Typeface.BOLD);
            tipsStr1.setSpan(span2, amountLength + 3 + 4, amountLength + 3 + 4 + pointLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            orderTipsView1.setText(tipsStr1);

            String orderTipsStr2 = getString(R.string.wait_to_pay_give_tips2, orderInfo.give_point, orderInfo.point + "+" + orderInfo.give_point);
            SpannableString tipsStr2 = new SpannableString(orderTipsStr2);
            int giveLength = String.valueOf(orderInfo.give_point).length();
            // The second tip shows give_point in large red text at the start, and the
            // "point+give_point" text in red 5 characters after it. For example, point 3000 and
            // give_point 500 give giveLength 3, so the red "3000+500" covers 8..16.
            int pointGiveLength = (orderInfo.point + "+" + orderInfo.give_point).length();
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_main));
            tipsStr2.setSpan(colorSpan1, 0, giveLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) 36, true);
            tipsStr2.setSpan(sizeSpan, 0, giveLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_main));
            tipsStr2.setSpan(colorSpan2, giveLength + 5, giveLength + 5 + pointGiveLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            orderTipsView2.setText(tipsStr2);
        } else {
            int rate = orderInfo.rate;
            // A rate that is a multiple of 10 is shortened by one digit: 80 becomes 8, while 85
            // stays 85 and 0 stays 0.
            if (rate % 10 == 0) {
                rate = rate / 10;
            }
            String orderTipsStr = getString(R.string.wait_to_pay_rate_tips1, PRICE_FORMAT.format(orderInfo.amount), rate);
            SpannableString tipsStr1 = new SpannableString(orderTipsStr);
            int amountLength = PRICE_FORMAT.format(orderInfo.amount).length();
            int rateLength = String.valueOf(rate).length();
            StyleSpan span1 = new StyleSpan(Typeface.BOLD);
            tipsStr1.setSpan(span1, 3, amountLength + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The rate is bolded and coloured at a fixed offset of 16 characters past the amount.
            // With the amount "10", that is index 18, and a rate of 8 covers 18..19.
            int startIndex = amountLength + 3 + 4 + 1 + 8;
            StyleSpan span2 = new StyleSpan(Typeface.BOLD);
            tipsStr1.setSpan(span2, startIndex, startIndex + rateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_main));
            tipsStr1.setSpan(colorSpan, startIndex, startIndex + rateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            orderTipsView1.setText(tipsStr1);

            String orderTipsStr2 = getString(R.string.wait_to_pay_rate_tips2, PRICE_FORMAT.format(orderInfo.rate_amount));
            SpannableString tipsStr2 = new SpannableString(orderTipsStr2);
            int rateAmountLength = PRICE_FORMAT.format(orderInfo.rate_amount).length();
            ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_main));
            tipsStr2.setSpan(colorSpan3, 3, 3 + rateAmountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan((int) 36, true);
            tipsStr2.setSpan(sizeSpan2, 3, 3 + rateAmountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            orderTipsView2.setText(tipsStr2);
        }

        // The payment method is chosen here rather than in initView because it is needed only once
        // an order has loaded.
        refreshPayWay(true);

        // The first tick is posted one second later and the text shows the full count until then.
        // With a count of 3, the text reads 3, then 2 after one second, then 1, and the auto jump
        // fires after three seconds. A value of 0 or less skips the countdown, so the user must
        // tap confirm.
        countDownSeconds = orderInfo.count_down_time;
        if (countDownSeconds > 0) {
            countDownText.setText(getString(R.string.jump_to_pay_count_down, countDownSeconds));
            countDownTask = new CountDownTask();
            mainHandler.postDelayed(countDownTask, 1000);
        } else {
            countDownText.setVisibility(View.GONE);
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("from", sourceType);
            // Reporting failures are caught and printed so they never block the page from binding.
            StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr18501", "wkr1850101", -1, null, System.currentTimeMillis(), -1, obj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void jumpToCharge() {
        // Without both a payment method and loaded order info there is nothing to pay, so the tap
        // or countdown end does nothing.
        if (selectedPayWay == null || orderInfo == null) {
            return;
        }

        // Every value the recharge page needs travels as a query parameter, including TAG as
        // charge_success_tag; handleChargeCheck only accepts events whose tag equals TAG.
        String uri = Uri.parse("wkwnreader://app/go/deepcharge")
                .buildUpon()
                .appendQueryParameter("amount", String.valueOf(orderInfo.amount))
                .appendQueryParameter("source", "wkr1850101")
                .appendQueryParameter("fromitemcode", "wkr1850101")
                .appendQueryParameter("sourceid", String.valueOf(31))
                .appendQueryParameter("option_type", String.valueOf(6))
                .appendQueryParameter("pay_way", selectedPayWay.getCode())
                .appendQueryParameter("buy_vip", String.valueOf(orderInfo.buy_vip))
                .appendQueryParameter("from", String.valueOf(sourceType))
                .appendQueryParameter("rate_amount", String.valueOf(orderInfo.rate_amount))
                .appendQueryParameter("last_order_id", String.valueOf(lastOrderId))
                .appendQueryParameter("charge_success_tag", TAG)
                .toString();
        ActivityNavigator.openUrl(this, uri);
    }

    private void parseIntentArgs() {
        Intent intent = getIntent();
        // When this extra is present, the @Autowired fields are filled by ARouter injection;
        // otherwise they are read as plain extras. Absent extras leave them at 0, and initData
        // treats an order id of 0 or less as a reason to finish.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            if (intent.hasExtra("last_order_id")) {
                lastOrderId = intent.getLongExtra("last_order_id", 0);
            }
            if (intent.hasExtra("from")) {
                sourceType = intent.getIntExtra("from", 0);
            }
        }
    }

    private void refreshPayWay(boolean isDefault) {
        if (isDefault) {
            selectedPayWay = PayWayUtils.getDefaultPayWay(this, null);
        } else {
            selectedPayWay = PayWayUtils.getDefaultPayWay(this, null);
        }

        // With no usable payment method, the icon is hidden and a placeholder text is shown.
        // jumpToCharge will then do nothing, whether the user taps or the countdown ends.
        if (selectedPayWay == null) {
            payWayIcon.setVisibility(View.GONE);
            payWayText.setText("暂无支付方式");
            return;
        }

        String name = selectedPayWay.getName();
        payWayText.setText(name);

        String icon = selectedPayWay.getIcon();
        // A remote icon is loaded with the application context, and the bundled logo appears if
        // loading fails. Otherwise the icon string is a key: "alipay" and "wechat" map to bundled
        // logos, and any other value gets the default logo.
        if (!TextUtils.isEmpty(icon) && (icon.startsWith("http") || icon.startsWith("https"))) {
            Glide.with(WKRApplication.get())
                    .load(icon)
                    .asBitmap()
                    .error(R.drawable.wk_logo)
                    .into(payWayIcon);
        } else if ("alipay".equals(icon)) {
            payWayIcon.setImageResource(R.drawable.alipay_logo);
        } else if ("wechat".equals(icon)) {
            payWayIcon.setImageResource(R.drawable.wx_logo);
        } else {
            payWayIcon.setImageResource(R.drawable.wk_logo);
        }
    }

    private void showVipDialog(@NonNull VipInfoBean vipInfo, int newSupplementSignCount, int payCoupon) {
        // The dialog is skipped while the activity is finishing, because showing it would attach a
        // window to a closing activity.
        if (isFinishing()) {
            return;
        }

        VipBuyDialog dialog = new VipBuyDialog(this, vipInfo, newSupplementSignCount, payCoupon, showVipInfo, false);
        // Dismissing the dialog in any way also closes this screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    private void initData() {
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.pay_order_discount);

        // An order id of 0 or less ends the screen before any request is sent or the background
        // callback is registered.
        if (lastOrderId <= 0) {
            finish();
            return;
        }

        stateView.showLoading();
        // The answer arrives as a PayDiscountOrderInfoRespBean event tagged with TAG and is
        // handled by handlePayDiscountOrderInfoEvent.
        ChargePresenter.getInstance().loadPayDiscountOrderInfo(TAG, lastOrderId);

        if (sourceType == 1) {
            StatManager.getInstance().reportClick(extSourceId(), "wkr59", "wkr5901", "wkr590107", -1, null, System.currentTimeMillis(), -1, null);
        }

        if (lifecycleCallback == null) {
            lifecycleCallback = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {
                    // Each time the app goes to the background while this screen is registered, a
                    // toast with the app name is shown.
                    ToastUtil.show(String.format(getString(R.string.back_home_care_tips), getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {

                }
            };
        }
        // The helper is reached through the Application here and through WKRApplication.get() in
        // onDestroy.
        ActivityCallbackHelper.getInstance(getApplication()).register(lifecycleCallback);
    }

    private void initView() {
        setContentView(R.layout.activity_pay_discount_order);
        toolbar = findViewById(R.id.toolbar);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);

        orderTipsView1 = findViewById(R.id.tv_order_tips1);
        orderTipsView2 = findViewById(R.id.tv_order_tips2);

        payWayLayout = findViewById(R.id.ll_pay_way);
        payWayIcon = findViewById(R.id.iv_pay_way);
        payWayText = findViewById(R.id.tv_pay_way);

        countDownText = findViewById(R.id.tv_count_down);

        confirmButton = findViewById(com.zalroro.ad.yzz.R.id.tv_confirm);

        confirmButton.setOnClickListener(this);
        payWayLayout.setOnClickListener(this);
    }


    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isToolbarTransparent() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isStatusBarFitEnabled() {
        return true;
    }

    @Override
    public void onOpenSettings(int id) {
        // Invoked from the StateView's state listener. The resulting activity result is routed
        // back to the StateView through onActivityResult.
        ActivityNavigator.openSystemSettingsForResult(this, id, true);
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        ChargePresenter.getInstance().loadPayDiscountOrderInfo(TAG, lastOrderId);
    }

    public void showBalanceDialog(int balance) {
        if (isFinishing()) {
            return;
        }
        BalanceDialog dialog = new BalanceDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.showBalance(balance);
    }

    @Override
    protected void initContent() {
        parseIntentArgs();
        initView();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean event) {
        if (!TAG.equals(event.getTag())) {
            return;
        }

        // Only a successful response with state 2 counts as paid. If the order asked for VIP and
        // VIP info is present, the VIP dialog is shown; otherwise the balance dialog shows balance
        // plus coupon, so balance 100 and coupon 20 show 120. Either dialog closes the screen when
        // dismissed.
        if (event.getCode() == 0 && event.getData() != null && event.getData().getState() == 2) {
            if (orderInfo != null && orderInfo.buy_vip == 1 && event.getData().getVip_info() != null) {
                int newSupplementSignCount = event.getData().getNew_supplement_sign_count();
                int payCoupon = event.getData().getPay_coupon();
                showVipDialog(event.getData().getVip_info(), newSupplementSignCount, payCoupon);
            } else {
                showBalanceDialog(event.getData().getBalance() + event.getData().getCoupon());
            }

            // The success event is posted in both cases, even when the dialog was skipped because
            // the activity was finishing.
            EventBus.getDefault().post(new PayDiscountSuccessEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayDiscountOrderInfoEvent(PayDiscountOrderInfoRespBean event) {
        if (!TAG.equals(event.getTag())) {
            return;
        }
        if (event.getCode() == 0) {
            stateView.hide();
            orderInfo = event.getData();
            bindOrderInfo();
        } else {
            // This code closes the screen and any other failure offers a retry; both paths show
            // the server message, or a generic network tip when the message is empty.
            if (event.getCode() == 101039) {
                finish();
            } else {
                stateView.showRetry();
            }
            ToastUtil.show(TextUtils.isEmpty(event.getMessage()) ? getString(R.string.network_exception_tips) : event.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 207 matches the request code used when opening PayWayActivity in onClick.
        if (requestCode == 207 && resultCode == RESULT_OK) {
            refreshPayWay(false);
        }
        // Every result is also passed to the StateView, whatever the request code.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_pay_way) {
            // The countdown is stopped first so the auto jump cannot fire while the user is
            // choosing a method; it stays stopped even if the charge type data is missing and
            // nothing opens.
            cancelCountDown();
            ChargeValueTypeResBean.DataBean data = ReaderSettings.getInstance().getChargeValueType();
            if (data == null) {
                return;
            }
            Intent intent = new Intent(this, PayWayActivity.class);
            intent.putExtra("wkwnreader.intent.extra.CHARGE_WAY", data);
            if (selectedPayWay != null) {
                intent.putExtra("wkwnreader.intent.extra.CHARGE_WAY_CODE", selectedPayWay.getCode());
            }
            startActivityForResult(intent, 207);
        } else if (id == com.zalroro.ad.yzz.R.id.tv_confirm) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("from", sourceType);
                obj.put("is_auto", 0);
                StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr18501", "wkr1850101", -1, null, System.currentTimeMillis(), -1, obj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The countdown is cancelled before jumping so an auto jump cannot follow this manual
            // one.
            cancelCountDown();
            jumpToCharge();
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before teardown so no queued tick touches the views after the
        // activity is destroyed.
        cancelCountDown();
        super.onDestroy();
        ActivityCallbackHelper.getInstance(WKRApplication.get()).unregister(lifecycleCallback);
    }

    /**
     * Runs on the main looper through mainHandler, one tick per second, and posts itself again
     * until the count reaches zero or it is cancelled.
     */
    private class CountDownTask implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // The counter is clamped at 0 on the last tick, the text is hidden, and the page jumps
            // with is_auto set to 1. The task does not post itself again after that, so it fires
            // only once.
            countDownSeconds--;
            if (countDownSeconds <= 0) {
                countDownSeconds = 0;
                countDownText.setText(getString(R.string.jump_to_pay_count_down, countDownSeconds));
                countDownText.setVisibility(View.GONE);
                jumpToCharge();

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("from", sourceType);
                    obj.put("is_auto", 1);
                    StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr18501", "wkr1850101", -1, null, System.currentTimeMillis(), -1, obj);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                countDownText.setText(getString(R.string.jump_to_pay_count_down, countDownSeconds));
                mainHandler.postDelayed(this, 1000);
            }
        }
    }
}
