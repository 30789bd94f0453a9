package com.zennora.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ToastUtil;

/**
 * The charge panel of a pay bar: when the points chosen cost more than the balance, it offers
 * to charge the shortfall (in whole yuan, PayWayUtils.POINT_RATE points a yuan) with the pay
 * way, behind the pay privacy box while the user has not agreed yet. The pay button goes to the
 * page (OnPayWayClickListener), which then calls pay to create the order.
 */
public class PriceChooseView extends LinearLayout {
    /** The WiFi master app, in which the pay ways of its own are paid. */
    private static final String WIFI_MASTER_PACKAGE = "com.snda.wifilocating";

    /** The pay button was pressed: amount yuan with the pay way and voucher (0 none). */
    public interface OnPayWayClickListener {
        void onPayClick(String payWay, double amount, int voucherId, boolean checked);
    }

    /** What the panel needs from its page. */
    public interface PriceActionListener {
        void dismissLoading();

        void onPrivacyCheckClick(PrivacyCheckBox box);

        Activity getActivity();

        void startActivityForResult(Intent intent, int requestCode);

        /** The panel was closed. */
        void onClose();

        /** The amount to charge changed. */
        void onPriceChanged(double amount, boolean checked);
    }

    private final TextView tipView;
    private final PrivacyCheckBox privacyCheckBox;
    private final Button payButton;
    private OnPayWayClickListener payWayClickListener;
    private PriceActionListener actionListener;
    private String payWay = "";
    private double amount;
    private CouponBean voucher;

    public PriceChooseView(Context context) {
        this(context, null);
    }

    public PriceChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        tipView = new TextView(context);
        addView(tipView);
        privacyCheckBox = new PrivacyCheckBox(context);
        addView(privacyCheckBox);
        payButton = new Button(context);
        payButton.setText("立即充值");
        payButton.setGravity(Gravity.CENTER);
        addView(payButton);
        PayWaysBean defaultWay = PayWayUtils.getDefaultPayWay(context, null);
        if (defaultWay != null) {
            payWay = defaultWay.getCode();
        }
        privacyCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPrivacyCheckClick(privacyCheckBox);
                    actionListener.onPriceChanged(amount, isPrivacyChecked());
                }
            }
        });
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPrivacyCheck() && !isPrivacyChecked()) {
                    ToastUtil.show("请先阅读并同意《用户协议》和《隐私政策》");
                }
                if (payWayClickListener != null) {
                    payWayClickListener.onPayClick(payWay, amount, getVoucherId(), isPrivacyChecked());
                }
            }
        });
    }

    public void setOnPaywayClickListener(OnPayWayClickListener listener) {
        this.payWayClickListener = listener;
    }

    public void setPriceActionListener(PriceActionListener listener) {
        this.actionListener = listener;
    }

    /** The pay way (its code) the panel pays with. */
    public void setPayWay(String payWay) {
        this.payWay = payWay == null ? "" : payWay;
    }

    /**
     * The points missing to buy what was chosen, and the voucher to charge with (null for none):
     * the panel offers the shortfall rounded up to whole yuan.
     */
    public void setChargeInfo(int shortfallPoints, CouponBean voucher) {
        this.voucher = voucher;
        int rate = PayWayUtils.POINT_RATE.intValue();
        amount = Math.max(1, (shortfallPoints + rate - 1) / rate);
        tipView.setText("余额不足，还差 " + shortfallPoints + " 点，需充值 " + (int) amount + " 元");
        if (actionListener != null) {
            actionListener.onPriceChanged(amount, isPrivacyChecked());
        }
    }

    /**
     * Creates the charge order of amount yuan (useBalance) with the pay way and voucher (0 none);
     * the ChargeRespBean is posted tagged with tag. The user's consent to the pay terms, when the
     * box was shown and checked, is stored and sent first.
     */
    public void pay(String payWay, double useBalance, int voucherId, int sourceId, String tag, int chargeSourceId) {
        if (TextUtils.isEmpty(payWay)) {
            ToastUtil.show("暂无支付方式");
            if (actionListener != null) {
                actionListener.dismissLoading();
            }
            return;
        }
        if (hasPrivacyCheck() && isPrivacyChecked()) {
            PrefConfig.setHasAgreeProvancy(true);
            ChargePresenter.getInstance().reportPrivacyAgreed();
        }
        payButton.setEnabled(false);
        ChargePresenter.getInstance().createChargeOrder(payWay, useBalance, true, 0, sourceId, null, null, tag, 0, 0, 0,
                voucherId > 0 ? String.valueOf(voucherId) : "", chargeSourceId);
    }

    public boolean hasPrivacyCheck() {
        return privacyCheckBox.getVisibility() == VISIBLE;
    }

    public boolean isPrivacyChecked() {
        return privacyCheckBox.isChecked();
    }

    /** The height the panel takes at the width it has (or the screen's before it is laid out). */
    public float getViewNeedHeight() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    /** The pay bar closed the panel. */
    public void onCollapsed() {
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    /** Ready to pay again: a payment ended (paid, cancelled or failed) or the page came back. */
    public void reset() {
        payButton.setEnabled(true);
        privacyCheckBox.setVisibility(PrefConfig.isHasAgreeProvancy() ? GONE : VISIBLE);
    }

    /** Opens the WiFi master app, where the order of its own pay ways is paid. */
    public void openWifiMaster() {
        Activity activity = actionListener != null ? actionListener.getActivity() : null;
        Context context = activity != null ? activity : getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WIFI_MASTER_PACKAGE);
        if (intent == null) {
            ToastUtil.show("WiFi万能钥匙未安装");
            return;
        }
        context.startActivity(intent);
    }

    private int getVoucherId() {
        if (voucher == null || TextUtils.isEmpty(voucher.id)) {
            return 0;
        }
        try {
            return Integer.parseInt(voucher.id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
