/*
 * Runs one charge from start to finish on a transparent, full-screen page and reports the outcome
 * to the caller. readIntentParams fills the routed fields, and requestCharge asks ChargePresenter
 * for an order. handleChargeOrder then either checks a quick-pay order at once or hands the order
 * to ChargeHelper.pay. The pay-channel EventBus handlers act only on events whose application-wide
 * sessionStartTime equals orderId, and a success leads to checkCharge. handleChargeCheck and
 * onChargeStateChecked then end in handleChargeCheckSuccess or in the query dialog. The handlers
 * share orderId, chargeTag, isPaying and payResult. Each ending reports through
 * PayWayUtils.notifyPayResult and a stat event, then finishes.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.BaseEvent;
import com.zennora.reader.event.DeepChargeCancelEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/go/deepcharge")
public class DeepChargeActivity extends BaseActivity {


    /**
     * Read straight from the intent. It is the order URL unless deepChargeParams replaces it, and
     * every query parameter it carries is copied into each stat JSON object.
     */
    private String chargeUrl;//充值url
    @Autowired(name = "amount")
    public double chargeAmount;
    @Autowired(name = "buy_vip")
    public int buyVip;
    @Autowired(name = "charge_item_id")
    public int chargeItemId;

    /**
     * Unique for each instance because it ends in the creation time. It goes out with
     * createChargeOrder and checkCharge, and the order and check handlers drop any response whose
     * tag differs, so replies meant for other screens are ignored.
     */
    public String chargeTag = "deep_charge" + System.currentTimeMillis();
    @Autowired(name = "action_type")
    public int actionType;
    @Autowired(name = "pay_way")
    public String payWay;
    @Autowired(name = "request_code")
    public String requestCode;//请求码
    @Autowired(name = "sourceid")
    public int sourceId;
    @Autowired(name = "charge_source_id")
    public int chargeSourceId;
    @Autowired(name = "charge_success_tag")
    public String chargeSuccessTag;
    @Autowired(name = "option_type")
    public int optionType;
    @Autowired(name = "last_order_id")
    public long lastOrderId;
    @Autowired(name = "rate_amount")
    public double rateAmount;
    @Autowired(name = "fromitemcode")
    public String fromItemCode;
    @Autowired(name = "deep_charge_params")
    public String deepChargeParams;
    @Autowired(name = "use_params")
    public int useParams;

    @Autowired(name = "show_charge_result")
    public int showChargeResult = 1;//充值成功后，是否显示充值反馈

    @Autowired(name = "from_book_id")
    public int fromBookId = -1;

    /**
     * 0 means no order exists yet. It is set from the create-order response and is the key that
     * pay-channel events must match through sessionStartTime.
     */
    private long orderId;
    /**
     * Copied from fast_pay. A value of 1 skips ChargeHelper.pay and goes straight to checkCharge.
     * It is reported as "is_quickpay".
     */
    private int quickPayFlag;
    private LoadingDialog loadingDialog;
    /**
     * Created lazily the first time an order needs an external payment, then reused.
     */
    private ChargeHelper payHelper;
    private BalanceDialog balanceDialog;
    /**
     * Taken from VipUtil.isVip in readIntentParams, before payment. It becomes vipbuytype 1 or 0
     * in stats and is passed to VipBuyDialog.
     */
    private boolean isVipBuy;
    /**
     * Kept so that showDiscountOrderDialog can offer its discount_pay after a cancel or failure.
     * requestCharge clears it for each new order.
     */
    private ChargeRespBean.DataBean chargeData;

    /**
     * 支付结果回调
     * @param resultType 1：支付成功  -1：支付失败
     */
    private void reportPayResult(int resultType) {
        // The result payload is the order id as text. For example, a network failure before any
        // order is made reports -1 with "0".
        callResultCallback(resultType, String.valueOf(orderId));
    }

    private void callResultCallback(int resultCode, String result) {
        // Without a request code there is nobody to notify, so the call is skipped.
        if (!TextUtils.isEmpty(requestCode)) {
            PayWayUtils.notifyPayResult(requestCode, result, resultCode);
        }
    }

    @Override
    protected String getPageCode() {
        // This null is also passed as the page code to DiscountOrderDialog's stat parameters.
        return null;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected int getBackgroundColorRes() {
        // Together with full screen and no title bar, the transparent background keeps the screen
        // beneath visible behind the loading and result dialogs.
        return com.novel.reader.lian.R.color.transparent;
    }

    @Override
    protected boolean isStatusBarLightMode() {
        return false;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initContent() {
        //FLAG_NOT_TOUCHABLE | FLAG_WATCH_OUTSIDE_TOUCH
        getWindow().addFlags(262160);
        // Must run before the amount check, because injection is what fills chargeAmount.
        readIntentParams();

        // A non-positive amount closes the page without calling reportPayResult, so the caller
        // gets no result.
        if (chargeAmount <= 0) {
            finish();
            return;
        }
        // ensurePayWay has already called finish when it returns false. The layout is never set in
        // that case.
        if(!ensurePayWay()){
            return;
        }
        setContentView(com.novel.reader.lian.R.layout.activity_deep_charge);
        View debugLayout = findViewById(com.novel.reader.lian.R.id.v_debug);
        // Clears the debug view's background to colour 0 so that it stays fully transparent.
        debugLayout.setBackgroundColor(0);
        // Starts the asynchronous order request. The reply arrives in handleChargeOrder.
        requestCharge();

        // The callback is built only once per instance. When the app goes to the background it
        // shows a formatted tip containing the app name.
        if (activityCallback == null) {
            activityCallback = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity){
                    ToastUtil.show(String.format(getString(com.novel.reader.lian.R.string.back_home_care_tips), getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity){

                }
            };
        }
        // Registered on every initContent call. onDestroy removes it again.
        ActivityCallbackHelper.getInstance(getApplication()).register(activityCallback);
    }

    /**
     * Shows the sum passed in by handleChargeCheckSuccess. Dismissing this dialog closes the page,
     * so the dialog owns the rest of the flow.
     */
    public void showBalanceDialog(int balance) {
        if (isFinishing()) {
            return;
        }
        balanceDialog = new BalanceDialog(this);
        balanceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //关闭充值界面
                finish();
            }
        });
        balanceDialog.showBalance(balance);
    }

    /**
     * The outcome of ChargeHelper.pay. needCheck makes onResume run a check. payType 1 selects
     * result type 2 in the query dialog and sets the new-flow flag for VipBuyDialog.
     */
    private PayWayUtils.PayResult payResult = null;

    /**
     * While a payment is in progress and none of the loading, balance or query dialogs is showing,
     * any touch counts as giving up: -1 is reported and the page finishes. The touch is still
     * dispatched afterwards. When no payment is in progress, touches pass through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isPaying) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                //等待加载框消失
                return super.dispatchTouchEvent(ev);
            }
            if (balanceDialog != null && balanceDialog.isShowing()) {
                //充值成功弹框出现，后续操作由该弹框处理
                return super.dispatchTouchEvent(ev);
            }
            if (payQueryDialog != null && payQueryDialog.isShowing()) {
                //正在进行支付查询
                return super.dispatchTouchEvent(ev);
            }
            //进行支付结果查询失败
            reportPayResult(-1);
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 请求充值(获取订单号)
     */
    public void requestCharge() {
        // Clears the previous attempt's state so that a stale order id can't match new pay events
        // or appear in reports.
        orderId = 0;
        quickPayFlag = 0;
        chargeData = null;
        // Connectivity is checked here only when getNetworkCheckMode returns 0. Otherwise the
        // request goes out, and a failure comes back as code -3 in handleChargeOrder.
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, "加载失败，请检查网络后重试");
            // No order exists yet, so the stat uses orderid -1 and status "-3".
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701016",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStat(-1, "-3"));
            // Here finish comes before reportPayResult. The report still carries orderId 0,
            // because it was just reset.
            finish();
            reportPayResult(-1);
            return;
        }
        showLoading(null);
        // Set before the reply arrives so that a touch outside the dialogs during the request
        // aborts the flow.
        isPaying = true;
        // For example, useParams 1 with deepChargeParams "a=1" sends "a=1". useParams 0 sends
        // chargeUrl, which may be null when the extra was missing.
        final String last_url = (TextUtils.isEmpty(deepChargeParams) || useParams != 1) ? chargeUrl : deepChargeParams;
        // The reply is posted on EventBus as a ChargeRespBean tagged with chargeTag and handled in
        // handleChargeOrder.
        ChargePresenter.getInstance().createChargeOrder(payWay, chargeAmount, true,
                chargeItemId, sourceId, last_url, "", chargeTag, optionType, buyVip,
                0, actionType, "", chargeSourceId, 0, 0, lastOrderId);
    }

    /**
     * hasPayWay is true only when the caller named a pay way, and only then does a success save it
     * to settings. Otherwise the default pay way is used. When there is none, or its code is
     * empty, the page finishes and this returns false.
     */
    private boolean ensurePayWay() {
        if (!TextUtils.isEmpty(payWay)) {
            hasPayWay = true;
        } else {
            hasPayWay = false;
            PayWaysBean defaultPayWay = PayWayUtils.getDefaultPayWay(this, null);
            if (defaultPayWay == null || TextUtils.isEmpty(defaultPayWay.getCode())) {
                finish();
                return false;
            }
            this.payWay = defaultPayWay.getCode();
        }
        return true;
    }

    @NonNull
    private JSONObject buildStatParams(long orderId, String status) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("orderid", orderId);
            // For example, rateAmount 4.5 with chargeAmount 6 gives amount 4.5 and origin_price 6.
            // rateAmount 0 gives amount 6.
            if (rateAmount > 0) {
                jSONObject.put("amount", rateAmount);
            } else {
                jSONObject.put("amount", chargeAmount);
            }
            jSONObject.put("origin_price", chargeAmount);
            jSONObject.put("status", status);
            jSONObject.put("sourceid", sourceId);
            jSONObject.put("charge_source_id", chargeSourceId);
            if (buyVip == 1) {
                if (!isVipBuy) {
                    jSONObject.put("vipbuytype",0);
                } else {
                    jSONObject.put("vipbuytype",1);
                }
                jSONObject.put("vippriceid",chargeItemId);
                jSONObject.put("vipsourceid", 0);
            }
            if (!TextUtils.isEmpty(chargeUrl)) {
                Uri uri = Uri.parse(chargeUrl);
                Set<String> names = uri.getQueryParameterNames();
                if (names != null && names.size() > 0) {
                    for (String name : names) {
                        String value = uri.getQueryParameter(name);
                        // Parameters with empty values are skipped and don't overwrite fixed keys.
                        if (!TextUtils.isEmpty(value)) {
                            jSONObject.put(name, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    @NonNull
    private JSONObject buildOrderStat(long orderId, String status) {
        // A null message means no "message" key is added.
        return buildOrderStatWithMsg(orderId, status, null);
    }

    @NonNull
    private JSONObject buildOrderStatWithMsg(long orderId, String status, String msg) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("orderid", orderId);
            if (rateAmount > 0) {
                jSONObject.put("amount", rateAmount);
            } else {
                jSONObject.put("amount", chargeAmount);
            }
            jSONObject.put("origin_price", chargeAmount);
            jSONObject.put("status", status);
            if (!TextUtils.isEmpty(msg)) {
                jSONObject.put("message", msg);
            }
            jSONObject.put("payway", payWay);
            jSONObject.put("sourceid", sourceId);
            jSONObject.put("charge_source_id", chargeSourceId);
            if (buyVip == 1) {
                if (!isVipBuy) {
                    jSONObject.put("vipbuytype",0);
                } else {
                    jSONObject.put("vipbuytype",1);
                }
                jSONObject.put("vipsourceid", 0);
                jSONObject.put("vippriceid", chargeItemId);
            }
            // Read at call time, so it is 0 for stats sent before an order response and for error
            // responses.
            jSONObject.put("is_quickpay", quickPayFlag);
            if (!TextUtils.isEmpty(chargeUrl)) {
                Uri uri = Uri.parse(chargeUrl);
                Set<String> names = uri.getQueryParameterNames();
                if (names != null && names.size() > 0) {
                    for (String name : names) {
                        String value = uri.getQueryParameter(name);
                        if (!TextUtils.isEmpty(value)) {
                            jSONObject.put(name, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * When the intent lacks the checked extra, chargeUrl stays null and no field is injected.
     * chargeAmount is then 0, and initContent closes the page.
     */
    private void readIntentParams() {
        isVipBuy = VipUtil.isVip();
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            chargeUrl = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        }
        // For example, buyVip 1 with sourceId 0 gives 11, and buyVip 0 gives 6. A positive
        // injected sourceId is kept.
        if (sourceId <= 0) {
            sourceId = buyVip == 1 ? 11 : 6;
        }
    }

    /**
     * Skipped once the page is finishing, when the dialog goes away together with the window.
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
     * Set in requestCharge and cleared on every ending path. dispatchTouchEvent reads it to decide
     * whether a touch aborts the flow.
     */
    private boolean isPaying = false;

    /**
     * A single dialog is reused for every loading state. An empty message shows its default text.
     */
    private void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(message);
        }

    }

    /**
     * Built once, so its listener is bound once and reused across re-checks.
     */
    private PayCheckDialog payQueryDialog = null;

    private void showPayQueryDialog() {
        if (isFinishing()) {
            return;
        }
        if (payQueryDialog == null) {
            payQueryDialog = new PayCheckDialog(this);
            payQueryDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("正在查询支付结果...");
                    ChargePresenter.getInstance().checkCharge(payWay, orderId, buyVip, chargeTag);
                }

                @Override
                public void onCancel() {
                    if (!showDiscountOrderDialog()) {
                        isPaying = false;
                        //退出充值界面
                        //进行支付结果查询失败
                        reportPayResult(-1);
                        finish();
                    }
                    sendCancelEvent();
                }
            });
        }
        // Set again on every show, because payResult can change between orders.
        payQueryDialog.setResultType((payResult != null && payResult.payType == 1) ? 2 : 1);
        payQueryDialog.show();
    }

    private boolean isPayResultPending() {
        // True only after ChargeHelper.pay asked for a check on return. onResume clears the flag.
        if (payResult != null && payResult.needCheck) {
            return true;
        }
        return false;
    }

    private boolean hasPayWay = false;
    private ActivityCallbackHelper.ActivityCallback activityCallback = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback registered in initContent so that background toasts stop once the
        // page is gone.
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(activityCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needCheck is cleared before the check so that a later resume doesn't check again. When
        // an order exists and the query dialog is open, a resume instead re-checks quietly,
        // without the loading dialog.
        if (isPayResultPending()) {
            payResult.needCheck = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWay, orderId, chargeTag, buyVip);
        } else if (orderId != 0) {
            Dialog dialogQuery = payQueryDialog;
            if (dialogQuery != null && dialogQuery.isShowing()) {
                ChargePresenter.getInstance().checkCharge(payWay, orderId, chargeTag, buyVip);
            }
        }
    }

    /**
     * Dismissing it closes the page, just as with the balance dialog.
     */
    private void showVipDialog(@NonNull VipInfoBean vipInfo, int coupon, int allcoupon) {
        if (isFinishing()) {
            return;
        }
        boolean isNewPayFlow = payResult != null && payResult.payType == 1;
        VipBuyDialog dialog = new VipBuyDialog(this, vipInfo, coupon, allcoupon, isVipBuy, isNewPayFlow);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Reached from onChargeStateChecked when the state is 2, and from the discount dialog's check
     * listener. The order of steps is: report success, clear isPaying, then show a dialog or
     * finish, then forward the result.
     */
    private void handleChargeCheckSuccess(ChargeCheckRespBean checkRespBean) {
        if (payQueryDialog != null && payQueryDialog.isShowing()) {
            payQueryDialog.dismiss();
        }
        // Discount orders skip these stats and the saving of the pay way.
        if(checkRespBean.getData().isNotDiscountOrder()){
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStat(orderId, "" + checkRespBean.getCode()));
            // The pay way is saved only when the caller supplied it and the config allows saving.
            if (hasPayWay && ReadConfigUtil.isSavePayWayEnabled()) {
                ReaderSettings.getInstance().setPayWay(payWay);
            }
            if(buyVip == 1){
                StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                        "wkr27010253",
                        getBookId(),
                        query(),
                        System.currentTimeMillis(),
                        buildOrderStat(orderId, "" + checkRespBean.getCode()));
                StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                        "wkr2701059",
                        getBookId(), null,
                        System.currentTimeMillis(),
                        buildStatParams(orderId, String.valueOf(0)));
            }
        }
        reportPayResult(1);
        // Cleared before any dialog opens so that touches no longer abort the flow.
        isPaying = false;
        if (showChargeResult == 1) {
            //展示充值成功弹框
            if (buyVip == 1 && checkRespBean.getData().getVip_info() != null) {
                //充值成功
                int coupon = checkRespBean.getData().getNew_supplement_sign_count();
                int allcoupon = checkRespBean.getData().getPay_coupon();
                showVipDialog(checkRespBean.getData().getVip_info(), coupon, allcoupon);
            } else {
                // The figure shown is balance plus coupon; for example, 100 and 20 show 120.
                showBalanceDialog(checkRespBean.getData().getBalance() + checkRespBean.getData().getCoupon());
            }
        } else {
            finish();
        }
        //发送回调信息
        if (!TextUtils.isEmpty(chargeSuccessTag)) {
            // The tag is changed on the same bean before it is posted to the listener that uses
            // chargeSuccessTag.
            checkRespBean.setTag(chargeSuccessTag);
            EventBus.getDefault().post(checkRespBean);
        }

    }

    /**
     * Returns true when a discount offer was shown; the caller then must not finish. last_order_id
     * is set to the current order so the new offer refers to it. The dialog's success runs
     * handleChargeCheckSuccess, and its cancel reports -1 and finishes.
     */
    private boolean showDiscountOrderDialog() {
        //显示优惠订单
            if (chargeData != null && chargeData.discount_pay != null) {
                chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
                DiscountOrderDialog dialog = new DiscountOrderDialog(this);
                dialog.setDiscountPay(chargeData.discount_pay);
                dialog.setStatParams(getPageCode(),fromItemCode, getExtSourceId());
                dialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
                    @Override
                    public void onChargeChecked(ChargeCheckRespBean chargeCheckRespBean) {
                        handleChargeCheckSuccess(chargeCheckRespBean);
                    }
                });
                dialog.setCancelListener(new DiscountOrderDialog.DiscountCancelListener() {
                    @Override
                    public void onCancel() {
                        isPaying = false;
                        //退出充值界面
                        //进行支付结果查询失败
                        reportPayResult(-1);
                        finish();
                    }
                });
                dialog.show();
                return true;
            }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent wifiPaySdkEvent) {
        // sessionStartTime is set to orderId only in handleChargeOrder, so events for other orders
        // or sessions are ignored.
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        // Success goes to checkCharge. Cancel shows a toast, closes the order, offers a discount
        // and posts the cancel event. Failure does the same without the toast or the cancel event.
        // Their status codes are c_70002 and c_70001.
        if ("wifi_sdk_pay_success".equals(wifiPaySdkEvent.getTag())) {
            //支付成功
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWay, orderId, chargeTag, buyVip);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr27010111",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "0", "wifi sdk pay success"));

        } else if ("wifi_sdk_pay_cancel".equals(wifiPaySdkEvent.getTag())) {
            //支付取消
            ToastUtil.showToast(context, com.novel.reader.lian.R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "c_70002", "wifi sdk pay cancel"));
            //展示优惠订单
            if (!showDiscountOrderDialog()) {
                isPaying = false;
                //退出充值界面
                //进行支付结果查询失败
                reportPayResult(-1);
                finish();
            }
            sendCancelEvent();
        } else if ("wifi_sdk_pay_failure".equals(wifiPaySdkEvent.getTag())) {
            //进行订单关闭
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();

            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "c_70001", "wifi sdk pay failed"));
            //展示优惠订单
            if (!showDiscountOrderDialog()) {
                isPaying = false;
                //退出充值界面
                //进行支付结果查询失败
                reportPayResult(-1);
                finish();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent wifiEvent) {
        // Same guard as the SDK handler. Here cancel and failure finish directly, without offering
        // a discount order.
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(wifiEvent.getTag())) {
            //支付成功
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWay, orderId, chargeTag, buyVip);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr27010111",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "0", "wifi pay success"));

        } else if ("wifi_sdk_pay_cancel".equals(wifiEvent.getTag())) {
            //支付取消
            ToastUtil.showToast(context, com.novel.reader.lian.R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            // Status c_40002 marks a cancel from this event type, and c_40001 below marks a
            // failure.
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "c_40002", "wifi pay cancel"));
            isPaying = false;
            //退出充值界面
            //进行支付结果查询失败
            reportPayResult(-1);
            finish();
            sendCancelEvent();
        } else if ("wifi_sdk_pay_failure".equals(wifiEvent.getTag())) {
            //进行订单关闭
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "c_40001", "wifi pay failed"));

            isPaying = false;
            //退出充值界面
            //进行支付结果查询失败
            reportPayResult(-1);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean checkRespBean) {
        // Only replies to this page's own checkCharge calls are handled.
        if (!chargeTag.equals(checkRespBean.getTag())) {
            return;
        }
        // Any non-zero code ends the flow with -1. Code -3 shows the network tip, code 1 shows no
        // toast, and any other code shows the failure toast.
        if (checkRespBean.getCode() != 0) {
            if (checkRespBean.getCode() == -3) {
                ToastUtil.showToast(getApplicationContext(), com.novel.reader.lian.R.string.network_exception_tips);
            } else if (checkRespBean.getCode() != 1) {
                ToastUtil.show("充值失败");
            }
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStat(orderId, "" + ChargeErrorUtil.getErrorCode(checkRespBean)));
            isPaying = false;
            //退出充值界面
            //进行支付结果查询失败
            reportPayResult(-1);
            finish();
        } else {
            onChargeStateChecked(checkRespBean);
        }
    }

    /**
     * Only state 2 counts as paid. Any other state, or missing data, opens the query dialog so the
     * user can check again or cancel. Either way the loading dialog is dismissed first.
     */
    private void onChargeStateChecked(ChargeCheckRespBean checkRespBean) {
        dismissLoading();
        if (checkRespBean == null || checkRespBean.getData() == null || checkRespBean.getData().getState() != 2) {
            showPayQueryDialog();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "c_10001", "state_" + (checkRespBean.getData() == null ? "" : checkRespBean.getData().getState())));

        } else {
            handleChargeCheckSuccess(checkRespBean);
        }
    }

    private void sendCancelEvent() {
        // Carries the order id and chargeSuccessTag. It is posted even when a discount offer keeps
        // the page open.
        BaseEvent event = new DeepChargeCancelEvent(orderId);
        event.setTag(chargeSuccessTag);
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean chargeRespBean) {
        // Create-order replies for other tags belong to other screens and are ignored.
        if (!chargeTag.equals(chargeRespBean.getTag())) {
            return;
        }
        // Non-zero codes end the flow. -3 shows the network tip, 101023 asks for another pay way,
        // codes other than 1 show the server message or a default, and 1 shows nothing. The stat
        // uses orderid 0, because no order was made.
        if (chargeRespBean.getCode() != 0) {
            String errMsg = chargeRespBean.getMessage();
            if (chargeRespBean.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), com.novel.reader.lian.R.string.network_exception_tips);
            } else if (chargeRespBean.getCode() == 101023) {
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "请求支付异常，请选择其他支付方式";
                }
                ToastUtil.showToast(WKRApplication.getInstance(), errMsg);
            } else if (chargeRespBean.getCode() != 1) {
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "加载失败，请重试";
                }
                ToastUtil.showToast(WKRApplication.getInstance(), errMsg);
            }
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701016",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStat(0, "" + ChargeErrorUtil.getErrorCode(chargeRespBean)));
            isPaying = false;
            //退出充值界面
            //进行支付结果查询失败
            reportPayResult(-1);
            finish();
        } else {
            // Stored before the stat so that the report and later events see the new order.
            orderId = chargeRespBean.getData().getOrder_id();
            quickPayFlag = chargeRespBean.getData().fast_pay;
            chargeData = chargeRespBean.getData();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701016",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStat(orderId, "" + chargeRespBean.getCode()));
            // A quick-pay order needs no external payment. The session key is set and the result
            // checked at once.
            if (quickPayFlag == 1) {
                WKRApplication.getInstance().sessionStartTime = orderId;
                showLoading("正在查询支付结果...");
                ChargePresenter.getInstance().checkCharge(payWay, orderId, chargeTag, buyVip);
            } else {
                if (payHelper == null) {
                    payHelper = new ChargeHelper();
                }
                // Starts the external payment. On success the session key is set so that channel
                // events for this order pass the guard. On failure, ChargeHelper's error code and
                // message are reported and the page closes.
                payResult = payHelper.pay(this, chargeRespBean.getData());
                dismissLoading();
                if (payResult.isSuccess()) {
                    WKRApplication.getInstance().sessionStartTime = orderId;
                } else {
                    StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                            "wkr2701017",
                            getBookId(),
                            query(),
                            System.currentTimeMillis(),
                            buildOrderStatWithMsg(orderId, payResult.errorCode, payResult.errorMessage));
                    isPaying = false;
                    //退出充值界面
                    //进行支付结果查询失败
                    reportPayResult(-1);
                    finish();
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent weiXinPayEvent) {
        // Same order guard as the other pay-channel handlers. Here the stat code and message come
        // from the event itself.
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        int tagResp = weiXinPayEvent.getTagResp();

        // Success checks the order. Cancel shows a toast, closes the order, offers a discount and
        // posts the cancel event. Failure does the same without the toast or the cancel event.
        if (tagResp == PayEventCodes.WX_PAY_SUCCESS) {
            //待查询状态
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWay, orderId, chargeTag, buyVip);

            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr27010111",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));

        } else if (tagResp == PayEventCodes.WX_PAY_CANCEL) {
            //取消支付
            ToastUtil.showToast(context, com.novel.reader.lian.R.string.cancel_charge);//充值取消
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));
            //展示优惠订单
            if (!showDiscountOrderDialog()) {
                isPaying = false;
                //退出充值界面
                //进行支付结果查询失败
                reportPayResult(-1);
                finish();
            }
            sendCancelEvent();
        } else if (tagResp == PayEventCodes.WX_PAY_FAILURE) {
            //进行订单关闭
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();

            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, weiXinPayEvent.getStatCode(), weiXinPayEvent.getStatMsg()));
            //展示优惠订单
            if (!showDiscountOrderDialog()) {
                isPaying = false;
                //退出充值界面
                //进行支付结果查询失败
                reportPayResult(-1);
                finish();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent aliPayEvent) {
        // Same order guard. Cancel and failure are reported as c_80002 and c_80001, with the
        // event's stat code as the message.
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        // The handling matches the WeiXin handler: a check on success, and on cancel or failure
        // the order is closed and a discount is offered.
        if (PayEventCodes.ALI_PAY_SUCCESS == aliPayEvent.getCode()) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWay, orderId, chargeTag, buyVip);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr27010111",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "0", aliPayEvent.getStatCode()));
        } else if (PayEventCodes.ALI_PAY_CANCEL == aliPayEvent.getCode()) {
            ToastUtil.showToast(context, com.novel.reader.lian.R.string.cancel_charge);//充值取消
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "c_80002", aliPayEvent.getStatCode()));
            //展示优惠订单
            if (!showDiscountOrderDialog()) {
                isPaying = false;
                //退出充值界面
                //进行支付结果查询失败
                reportPayResult(-1);
                finish();
            }
            sendCancelEvent();
        } else if (PayEventCodes.ALI_PAY_FAILURE == aliPayEvent.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), "wkr27", null,
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildOrderStatWithMsg(orderId, "c_80001", aliPayEvent.getStatCode()));
            //展示优惠订单
            if (!showDiscountOrderDialog()) {
                isPaying = false;
                //退出充值界面
                //进行支付结果查询失败
                reportPayResult(-1);
                finish();
            }
        }
    }

    @Override
    protected int getBookId() {
        // fromBookId, which stays -1 unless injected. It is the book id sent with every stat event
        // here.
        return fromBookId;
    }

}
