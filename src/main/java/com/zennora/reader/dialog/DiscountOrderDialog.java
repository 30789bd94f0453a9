/*
 * The main button is used twice. The first tap picks the default pay way and asks for a discounted
 * order tagged with TAG. When the order reply arrives over EventBus and ChargeHelper accepts it,
 * orderId is stored and the button text changes. The next tap asks for that order's state, and a
 * reply with state 2 closes the dialog and goes to the listener. The dialog registers with
 * EventBus in show and unregisters in dismiss, so it receives replies only while it is shown.
 */
package com.zennora.reader.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Offers the cheaper re-order of an order the user did not pay. "Pay" creates the discounted order
 * (replacing last_order_id) with the default pay way and hands it to its pay way; "paid" then asks
 * the server for its state, and a paid order goes to the listener. Replies are matched by this
 * dialog's own tag.
 */
public class DiscountOrderDialog extends ChargeOfferDialog {
    /**
     * Sent with each request and compared on each reply, so replies to other requesters of the
     * same events are ignored.
     */
    private static final String TAG = "discount_order_dialog";

    private ChargeRespBean.DiscountPayBean discountPay;
    private ChargeCheckListener listener;
    private DiscountCancelListener cancelListener;
    /**
     * Pay way code from order creation, reused for the state check of the same order.
     */
    private String payWayCode;
    /**
     * Stays 0 until a pay way accepted the order; a non-zero value turns the main button from
     * creating into checking.
     */
    private long orderId;
    /**
     * The main button returned by setOfferContent; it is rebuilt on each show.
     */
    private TextView payView;
    /** The page the dialog is shown on, which starts the payment; null when not an Activity. */
    private final Activity activity;

    public DiscountOrderDialog(Context context) {
        super(context);
        activity = context instanceof Activity ? (Activity) context : null;
    }

    public void setDiscountPay(ChargeRespBean.DiscountPayBean discountPay) {
        this.discountPay = discountPay;
    }

    public void setChargeCheckListener(ChargeCheckListener listener) {
        this.listener = listener;
    }

    /** Told when the user gives the offer up. */
    public void setCancelListener(DiscountCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void show() {
        // Without offer data, nothing is built and the dialog does not appear.
        if (discountPay == null) {
            return;
        }
        // For example, amount 6 and origin_amount 12 give "仅需6元（原价12元）".
        String price = "仅需" + discountPay.amount + "元（原价" + discountPay.origin_amount + "元）";
        // The description, if any, sits above the price on its own line; a missing title falls
        // back to a default one.
        payView = setOfferContent(TextUtils.isEmpty(discountPay.title) ? "限时优惠" : discountPay.title,
                TextUtils.isEmpty(discountPay.desc) ? price : discountPay.desc + "\n" + price,
                "放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                },
                "立即支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPayClick();
                    }
                });
        // Guarded because show can run more than once, and EventBus rejects a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.show();
        reportShow(null);
    }

    @Override
    public void dismiss() {
        // Both ways of closing, giving up and a paid check, go through here, so the dialog stops
        // receiving replies once closed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    private void onPayClick() {
        reportClick(null);
        if (orderId != 0) {
            // the order was handed to its pay way: ask whether it is paid
            ChargePresenter.getInstance().checkCharge(payWayCode, orderId, TAG, 0);
            return;
        }
        // With no usable pay way, a message is shown and no order is requested.
        PayWaysBean payWay = PayWayUtils.getDefaultPayWay(getContext(), null);
        if (payWay == null || TextUtils.isEmpty(payWay.getCode())) {
            ToastUtil.show("暂无可用的支付方式");
            return;
        }
        payWayCode = payWay.getCode();
        // Creates the order at the discounted amount, linked to the unpaid order through
        // last_order_id.
        ChargePresenter.getInstance().createChargeOrder(payWayCode, discountPay.amount, true, 0, 0, "", "", TAG,
                0, 0, 0, 0, "", 1, 0, 0, discountPay.last_order_id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean resp) {
        if (!TAG.equals(resp.getTag())) {
            return;
        }
        // On a failed reply, or when there is no Activity to pay from, orderId stays 0, so the
        // next tap requests a new order.
        if (resp.getCode() != 0 || !resp.hasData() || activity == null) {
            ToastUtil.show(TextUtils.isEmpty(resp.getMessage()) ? "请求支付异常，请重试" : resp.getMessage());
            return;
        }
        PayWayUtils.PayResult result = new ChargeHelper().pay(activity, resp.getData());
        if (result.isSuccess()) {
            // Only after the pay way accepted the order does the button switch to "paid" and start
            // checking.
            orderId = resp.getData().getOrder_id();
            payView.setText("我已支付");
        } else {
            ToastUtil.show("请求支付异常，请重试");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean resp) {
        if (!TAG.equals(resp.getTag())) {
            return;
        }
        // Only state 2 counts as paid; any other reply leaves the dialog open so the user can
        // check again.
        if (resp.getCode() == 0 && resp.hasData() && resp.getData().getState() == 2) {
            dismiss();
            if (listener != null) {
                listener.onChargeChecked(resp);
            }
        } else {
            ToastUtil.show("未查询到支付结果，请稍后再试");
        }
    }

    public interface ChargeCheckListener {
        void onChargeChecked(ChargeCheckRespBean checkResp);
    }

    public interface DiscountCancelListener {
        void onCancel();
    }
}
