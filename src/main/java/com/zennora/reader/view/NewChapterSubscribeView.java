/*
 * Charges the points a chapter purchase lacks, then reports back through Callback; the host buys
 * the chapters itself. load fills the texts and either pays a given order at once or waits for the
 * pay button. submitCharge asks ChargePresenter for an order; its answer, the payment SDK events
 * and the check result all come back over EventBus. The tag matches presenter answers to the
 * latest attempt, and orderId, compared with the application's sessionStartTime, matches payment
 * events to this order.
 */
package com.zennora.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.activity.PayWayActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The panel that charges the shortfall for buying chapters: shows what the chapters cost, the
 * balance and what is missing, lets the user choose the pay way, then makes the charge order
 * (or pays the one it was given), pays it and has the server confirm it. The host hears whether
 * the money is there to buy (onSubscribeFinished) and buys the chapters itself.
 */
public class NewChapterSubscribeView extends LinearLayout {

    /** The page hosting the panel. */
    public interface Callback {
        /** Paying failed: type 1 the order could not be made or paid, 2 the payment was left. */
        void onFailed(int type, long seqToCheck);

        void onCancel();

        void dismissLoading();

        void showMessage(String msg);

        String getPageCode();

        Activity getActivity();

        String getPageSource();

        void startActivityForResult(Intent intent, int requestCode);

        /** The panel is done: success when the balance now covers the chapters. */
        void onSubscribeFinished(boolean success, long seqToCheck);

        void onSubscribeClosed();
    }

    /** What to charge for: the book, the points it needs, and how the order is described. */
    public static class SubscribeRequest {
        private int bookId;
        private int needPoint;
        private int scene;
        private String fromItemCode;
        private int propId;
        private int orderType;
        private ChargeRespBean.DataBean chargeData;

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setNeedPoint(int needPoint) {
            this.needPoint = needPoint;
        }

        /** Where the charge is made from, sent as the order's source. */
        public void setScene(int scene) {
            this.scene = scene;
        }

        public void setFromItemCode(String fromItemCode) {
            this.fromItemCode = fromItemCode;
        }

        public void setPropId(int propId) {
            this.propId = propId;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        /** An order already made for the shortfall, paid at once; null to make one. */
        public void setChargeData(ChargeRespBean.DataBean chargeData) {
            this.chargeData = chargeData;
        }
    }

    private final TextView priceText;
    private final TextView payWayText;
    private final Button payButton;

    private SubscribeRequest request;
    private Callback callback;
    private PayWaysBean payWay;
    /**
     * Unique per charge attempt: a prefix plus the current time. Presenter answers carrying any
     * other tag are ignored.
     */
    private String tag = "";
    /**
     * The order being paid: 0 before any order, and reset to 0 when a new charge starts. SDK
     * events count only while the application's sessionStartTime equals it.
     */
    private long orderId;
    /**
     * The outcome of handing the order to ChargeHelper; its needCheck flag makes onHostResume ask
     * the server once.
     */
    private PayWayUtils.PayResult payResult;

    public NewChapterSubscribeView(Context context) {
        this(context, null);
    }

    public NewChapterSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        // 16 dp converted to pixels; half of it pads the pay way row.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xFFFFFFFF);
        priceText = new TextView(context);
        payWayText = new TextView(context);
        payWayText.setPadding(0, padding / 2, 0, padding / 2);
        payButton = new Button(context);
        payButton.setText("充值并购买");
        addView(priceText);
        addView(payWayText);
        addView(payButton);
        payWayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                Intent intent = new Intent(callback.getActivity(), PayWayActivity.class);
                // Opens the pay way chooser with request code 207. The panel itself rebinds its
                // pay way whenever a ChangeChoosePayEvent arrives.
                intent.putExtra("wkwnreader.intent.extra.CHARGE_WAY", ReaderSettings.getInstance().getChargeValueType());
                callback.startActivityForResult(intent, 207);
            }
        });
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCharge();
            }
        });
    }

    public void load(SubscribeRequest request, Callback callback) {
        this.request = request;
        this.callback = callback;
        bindPayWay();
        int balance = UserUtils.getUser().balance;
        // For example, needPoint 500 and a balance of 320 leave 180 to charge, shown through
        // DateUtil.formatYuan. With a balance of 600 the shortfall is 0, no charge text is shown
        // and the button only buys.
        int shortfall = getShortfall();
        priceText.setText("需 " + request.needPoint + " 点，余额 " + balance + " 点"
                + (shortfall == 0 ? "" : "，还需充值 ¥" + DateUtil.formatYuan(shortfall)));
        payButton.setText(shortfall == 0 ? "购买" : "充值并购买");
        // A given order skips the order request: a fresh tag is made so the later check answer can
        // be matched, and the order is paid at once.
        if (request.chargeData != null) {
            tag = "new_chapter_subscribe_" + System.currentTimeMillis();
            pay(request.chargeData);
        }
    }

    /** Back closes the panel without charging. */
    public void handleBackPress(boolean fromUser) {
        // fromUser is not read. The host hears cancel, close and then an unsuccessful finish, in
        // that order, with the current orderId (0 if no order was made).
        if (callback == null) {
            return;
        }
        callback.onCancel();
        callback.onSubscribeClosed();
        callback.onSubscribeFinished(false, orderId);
    }

    /** Back from a web payment: asks the server whether it went through. */
    public void onHostResume() {
        // needCheck is cleared before checking, so a second resume does not query the server
        // again.
        if (payResult != null && payResult.needCheck) {
            payResult.needCheck = false;
            checkOrder();
        }
    }

    private int getShortfall() {
        // Never negative: a balance above the need gives 0.
        return Math.max(0, request.needPoint - UserUtils.getUser().balance);
    }

    private void bindPayWay() {
        // May be null when no pay way is available; submitCharge then does nothing.
        payWay = PayWayUtils.getDefaultPayWay(getContext(), null);
        payWayText.setText(payWay == null ? "暂无支付方式" : "支付方式：" + payWay.getName());
    }

    private void submitCharge() {
        if (callback == null || payWay == null) {
            return;
        }
        int shortfall = getShortfall();
        // The balance already covers the chapters, so no order is made and the host buys at once.
        if (shortfall == 0) {
            callback.onSubscribeFinished(true, orderId);
            return;
        }
        // A new attempt starts with no order and a new tag, so late answers from an earlier
        // attempt are dropped.
        orderId = 0;
        tag = "new_chapter_subscribe_" + System.currentTimeMillis();
        callback.showMessage(null);
        // The shortfall is converted to yuan. The answer arrives as a ChargeRespBean with this tag
        // in handleChargeOrder.
        ChargePresenter.getInstance().createChargeOrder(payWay.getCode(), DateUtil.pointToYuan(shortfall), true,
                request.propId, request.scene, "", "", tag, request.orderType, 0, 0, "", request.scene);
    }

    private void pay(ChargeRespBean.DataBean data) {
        orderId = data.getOrder_id();
        // Fast pay runs no SDK: sessionStartTime is set to this order and the server is asked
        // straight away whether it was paid.
        if (data.fast_pay == 1) {
            WKRApplication.getInstance().sessionStartTime = orderId;
            checkOrder();
            return;
        }
        // Hands the order to the pay helper. The outcome arrives later as a WeiXin, Ali or WiFi
        // SDK event, or on onHostResume when payResult.needCheck is set.
        payResult = new ChargeHelper().pay(callback.getActivity(), data);
        callback.dismissLoading();
        if (payResult.isSuccess()) {
            // Marks this order as the one whose payment events the SDK handlers accept.
            WKRApplication.getInstance().sessionStartTime = orderId;
        } else {
            ToastUtil.show("请求支付异常，请选择其他支付方式");
            callback.onFailed(1, orderId);
        }
    }

    private void checkOrder() {
        callback.showMessage("正在查询支付结果...");
        // The answer returns with this tag in handleChargeCheck; with no pay way bound, an empty
        // code is sent.
        ChargePresenter.getInstance().checkCharge(payWay == null ? "" : payWay.getCode(), orderId, tag, 0);
    }

    /** The payment was left or failed: the order is cancelled. */
    private void onPayFailed() {
        // The order is cancelled on the server before the host hears failure type 2.
        ChargePresenter.getInstance().cancelOrder(orderId);
        callback.dismissLoading();
        callback.onFailed(2, orderId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean resp) {
        // Answers for another attempt, or any that arrive before load, are ignored.
        if (callback == null || !tag.equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() == 0 && resp.hasData()) {
            pay(resp.getData());
        } else {
            callback.dismissLoading();
            ToastUtil.show(resp.getMessage() == null ? "加载失败，请重试" : resp.getMessage());
            callback.onFailed(1, orderId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean resp) {
        if (callback == null || !tag.equals(resp.getTag())) {
            return;
        }
        callback.dismissLoading();
        // Only a code-0 answer with data whose state is 2 counts as paid; any other answer is
        // reported as an unfinished payment, type 2.
        if (resp.getCode() == 0 && resp.hasData() && resp.getData().getState() == 2) {
            callback.onSubscribeFinished(true, orderId);
        } else {
            ToastUtil.show("支付未完成");
            callback.onFailed(2, orderId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        // Events for another order, or any before load, are ignored. Success asks the server to
        // confirm; anything else cancels the order.
        if (callback == null || WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if (event.getTagResp() == PayEventCodes.WX_PAY_SUCCESS) {
            checkOrder();
        } else {
            onPayFailed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPayEvent(AliPayEvent event) {
        // Same matching and outcome as the WeiXin handler, keyed on the Ali result code.
        if (callback == null || WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if (event.getCode() == PayEventCodes.ALI_PAY_SUCCESS) {
            checkOrder();
        } else {
            onPayFailed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (callback == null || WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        // This SDK reports success by this tag string; any other tag counts as failure and cancels
        // the order.
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            checkOrder();
        } else {
            onPayFailed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayWayChanged(ChangeChoosePayEvent event) {
        // Rebinds whatever PayWayUtils now gives as the default; the price text is not recomputed.
        bindPayWay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events reach the panel only while it is attached, so answers that come while it is
        // detached are missed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach keeps the bus from holding and calling a view that has left the
        // window.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
