/*
 * Runs the VIP membership purchase screen: it loads the price list, lets the user pick a price
 * item, coupon and pay way, then creates an order, hands it to a payment flow and checks the
 * result. Network work goes through the ChargePresenter singleton, and replies come back as
 * EventBus events handled on the main thread. Each handler filters on the "vip_charge" tag, except
 * for a few fields that are updated before the filter. The fields selectedItem, selectedCoupon,
 * couponDiscount and payWay hold the current choice, so applyCoupon and updatePriceView must run
 * again whenever any of them changes. orderId ties each later payment event and charge check to
 * the order created in startPay, by comparing it with the application's sessionStartTime.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.VipMenuAdapter;
import com.zennora.reader.adapter.VipPriceAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.EnjoyReadByVipConfigBean;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.constant.VipType;
import com.zennora.reader.config.User;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.CancelChargeDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.BenefitsNavigator;
import com.zennora.reader.dialog.CouponSelectDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.GetFreeAudioBookEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.view.PrivacyCheckBox;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TermsClickSpan;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Route(path = "/go/vip")
public class VipActivity extends BaseActivity {

    /**
     * Covers the price area with loading and retry states; its retry callback asks for the VIP
     * list again with the same page id and item code as initContent.
     */
    private StateView stateView;

    private RecyclerView rightsList;
    private RecyclerView priceList;

    private TextView payWayNameView;
    private ImageView payWayIconView;

    private TextView vipCardView;
    private TextView vipSloganView;
    private TextView expiryDateView;

    private TextView realPayView;
    private TextView originalPriceView;

    /**
     * fast_pay value from the last order response; 1 means the order is checked right away without
     * launching a payment. It is reset to 0 in startPay and reported as is_quickpay.
     */
    private int quickPayType;

    /**
     * is_vip value from the most recent header update; buildFailStatParams uses it to choose
     * vipbuytype.
     */
    private int vipStatus;

    /**
     * Set from VipUtil each time the intent extras are read; it goes into the result dialog and
     * the vipbuytype stat field in buildStatParams.
     */
    private boolean isContinueBuy;

    /**
     * Created on the first order that is not a quick pay, then reused for later orders.
     */
    private ChargeHelper payHelper;

    private VipPriceAdapter vipPriceAdapter;

    private View couponItemView;
    private TextView couponAmountView;

    private TextView chargeWayLabelView;

    /**
     * Built on the first click of the coupon row and reused; its listener reads the current
     * selectedItem and vouchers at callback time rather than keeping copies of them.
     */
    private CouponSelectDialog couponSelectDialog;
    /**
     * Voucher list from the last VIP list response. handleVoucherChangeEvent removes entries from
     * this same list in place.
     */
    private List<CouponBean> vouchers;
    private CouponBean selectedCoupon;
    /**
     * Discount of selectedCoupon against selectedItem's real price. Only applyCoupon recomputes
     * it, so any change of selectedItem must be followed by applyCoupon, or prices and stats will
     * use a stale discount.
     */
    private double couponDiscount;

    /**
     * Coupon id that findDefaultPosition uses to prefer a price item this coupon can be applied
     * to.
     */
    @Autowired(name = "user_voucher_id")
    String voucherId;

    /**
     * Expire time that, when positive, picks the matching price item by default and takes priority
     * over a coupon match.
     */
    @Autowired(name = "default_vip_time")
    int defaultVipTime;

    /**
     * Caller item code. "wkr2503011" switches the list request to "read_icon", and "wkr1810504"
     * triggers the free audio book event after a purchase.
     */
    @Autowired(name = "fromitemcode")
    String fromItemCode;

    /**
     * Unfiltered items from the last response, kept so the pay-way filter can be run again after
     * the user changes pay way.
     */
    private List<VipListRespBean.DataBean.VipItemsBean> vipItems;

    private PrivacyCheckBox privacyCheckBox;

    /**
     * Retain offer from handleCommonChargeActivity; while non-null it lets tryShowRetainDialog
     * show once.
     */
    private CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge;

    private VipListRespBean.DataBean.VipItemsBean selectedItem = null;
    private PayWaysBean payWay = null;
    /**
     * Current order id, 0 when there is none. Pay events are ignored unless the application's
     * sessionStartTime equals this value.
     */
    private long orderId = 0;

    private LoadingDialog loadingDialog = null;

    /**
     * When non-empty, its query parameters are copied into every stat payload, and the purchase
     * result is not returned to the caller through setResult.
     */
    private String sourceUrl = null;

    /**
     * Created once and reused; shown when a check does not report a finished payment, and
     * dismissed by showChargeResult.
     */
    private PayCheckDialog payingDialog = null;

    private BalanceDialog retainDialog = null;

    /**
     * Starts true and is cleared when the retain dialog is shown or closed, or when a paid check
     * or a discounted order arrives, so back navigation shows the retain offer at most once.
     */
    private boolean backDialogPending = true;

    /**
     * Registered in initContent and unregistered in onDestroy, so it toasts only while this screen
     * exists.
     */
    private ActivityCallbackHelper.ActivityCallback backHomeCallback = null;


    /**
     * Skips the dismiss once the activity is finishing; a null dialog means nothing was ever
     * shown.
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
     * True only for a non-null, non-empty voucher list; both null and empty hide the coupon arrow
     * and block the coupon picker.
     */
    private boolean hasCoupons() {
        return vouchers != null && vouchers.size() != 0;
    }

    /**
     * Creates a charge order for the selected item and pay way; the reply arrives in
     * handleChargeOrder. Nothing happens while the privacy box is visible and unchecked, or before
     * both a pay way and a price item exist.
     */
    private void startPay() {
        if (privacyCheckBox.getVisibility() == View.VISIBLE && !privacyCheckBox.isChecked()) {
            return;
        }
        if (payWay == null || selectedItem == null) {
            return;
        }
        // Clears the state of any earlier order so a late pay event or check for the old order id
        // cannot match this new attempt.
        orderId = 0;
        quickPayType = 0;
        chargeData = null;
        // Network check mode 0 fails early without a request; the failure is logged as status -3
        // with the order-creation event code.
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, "加载失败，请检查网络后重试");
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701016",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(String.valueOf(-3), null));
            return;
        }
        showLoading(null);
        // The order amount comes from real_point, and the coupon id is sent as an empty string
        // when no coupon is chosen.
        double amount = DateUtil.toDouble(selectedItem.getReal_point());
        String couponId = selectedCoupon == null ? "" : selectedCoupon.id;
        ChargePresenter.getInstance().createChargeOrder(getPayWayCode(), amount, true, selectedItem.getId(), 11, sourceUrl, "", "vip_charge", 0, 1, 0, couponId, 6);
    }

    /**
     * Stores the coupon and recomputes couponDiscount from the selected item's real price; with no
     * selected item the price 0 is passed. The caller must then call updatePriceView to redraw the
     * amounts.
     */
    private void applyCoupon(CouponBean coupon) {
        selectedCoupon = coupon;
        couponDiscount = DateUtil.toDouble(CouponUtil.getDiscountAmount(selectedItem == null ? 0 : selectedItem.getReal_price(), selectedCoupon));
        couponAmountView.setText(getCouponText());
        // The arrow and brighter text colour appear only when the user has vouchers to choose
        // from; otherwise the row is shown greyed.
        if (hasCoupons()) {
            couponArrowView.setVisibility(View.VISIBLE);
            couponAmountView.setTextColor(getResources().getColor(R.color.white_alpha_80));
        } else {
            couponArrowView.setVisibility(View.GONE);
            couponAmountView.setTextColor(getResources().getColor(R.color.color_90929A));
        }
    }

    /**
     * Lazily creates one loading dialog that is reused for every wait; an empty message uses the
     * dialog's default text.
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
     * Handles a check that reports the payment finished: hides the paying dialog, logs stats for
     * orders that are not discount orders, and then shows the VIP result.
     */
    private void showChargeResult(ChargeCheckRespBean checkResp) {
        if (payingDialog != null && payingDialog.isShowing()) {
            payingDialog.dismiss();
        }
        // Three stat events are sent here, so a payment reported through this path is counted
        // under each of those event codes.
        if (checkResp.getData().isNotDiscountOrder()) {
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(String.valueOf(checkResp.getCode()), checkResp.getMessage()));
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr27010253",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(String.valueOf(checkResp.getCode()), checkResp.getMessage()));
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701059",
                    getBookId(), null, System.currentTimeMillis(), buildFailStatParams(orderId, String.valueOf(0)));
        }
        // Sign-in supplement count and pay coupon count from the check are passed on as the result
        // dialog's extra figures.
        int new_supplement_sign_count = checkResp.getData().getNew_supplement_sign_count();
        int pay_coupon = checkResp.getData().getPay_coupon();
        showVipResult(checkResp.getData().getVip_info(), new_supplement_sign_count, pay_coupon);
    }

    /**
     * Offers the discounted retry order when the last order response carried discount_pay, and
     * returns whether the dialog was shown. The old order id is copied in so the discount order
     * can refer to it.
     */
    private boolean showDiscountOrderDialog() {
        if (chargeData != null && chargeData.discount_pay != null) {
            chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
            DiscountOrderDialog discountDialog = new DiscountOrderDialog(this);
            discountDialog.setDiscountPay(chargeData.discount_pay);
            discountDialog.setStatParams(getPageCode(), "wkr680101", extSourceId());
            // A successful discount payment goes through the same result path as a normal one.
            discountDialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
                @Override
                public void onChargeChecked(ChargeCheckRespBean checkResp) {
                    showChargeResult(checkResp);
                }
            });
            discountDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Builds the stat payload for the current order attempt. amount is real_price minus
     * couponDiscount, using DateUtil.subtract; for example 30.0 − 5.0 gives 25.0.
     */
    private JSONObject buildStatParams(String status, String message) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderid", orderId);
            jo.put("amount",
                    DateUtil.subtract(DateUtil.toDouble(selectedItem.getReal_price()), couponDiscount));
            jo.put("origin_price", DateUtil.toDouble(selectedItem.getReal_price()));
            // status and message are left out when empty, so clicks and page shows send the
            // payload without them.
            if (!TextUtils.isEmpty(status)) {
                jo.put("status", status);
            }
            if (!TextUtils.isEmpty(message)) {
                jo.put("message", message);
            }
            if (selectedItem != null) {
                jo.put("vippriceid", selectedItem.getId());
            }
            if (!TextUtils.isEmpty(fromItemCode)) {
                jo.put("source", fromItemCode);
            }
            jo.put("payway", getPayWayCode());
            jo.put("sourceid", 11);
            jo.put("charge_source_id", 6);
            jo.put("vipsourceid", 0);
            if (selectedCoupon != null) {
                jo.put("coupon_id", selectedCoupon.id);
                jo.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            // vipbuytype is 1 for a continued purchase and 0 otherwise, based on isContinueBuy
            // rather than the current vipStatus.
            if (isContinueBuy) {
                jo.put("vipbuytype", 1);
            } else {
                jo.put("vipbuytype", 0);
            }

            // Each non-empty query parameter of sourceUrl is added. JSONObject.put replaces
            // existing keys, so a parameter named like an earlier key, such as "source",
            // overwrites it, while privacy_check and is_quickpay, written after this block, always
            // win.
            if (!(TextUtils.isEmpty(sourceUrl))) {
                Uri uri = Uri.parse(sourceUrl);
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        String value = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            jo.put(key, value);
                        }
                    }
                }
            }

            // privacy_check is 0 only while the box is visible and unchecked; a hidden box counts
            // as agreed.
            jo.put("privacy_check", privacyCheckBox.getVisibility() == View.VISIBLE && !privacyCheckBox.isChecked() ? 0 : 1);
            jo.put("is_quickpay", quickPayType);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Linear search by coupon id; an empty id, a null list or no match returns null, which
     * findDefaultPosition treats as having no coupon.
     */
    private CouponBean findCouponById(String couponId) {
        if (!TextUtils.isEmpty(couponId) && vouchers != null) {
            for (CouponBean coupon : vouchers) {
                if (coupon != null && couponId.equals(coupon.id)) {
                    return coupon;
                }
            }
        }
        return null;
    }

    /**
     * Picks the coupon row label. It shows a no-coupon text when the user has none, a different
     * text when CouponUtil returns no coupons for the selected item, a not-used text when nothing
     * is selected, and otherwise the discount amount.
     */
    private String getCouponText() {
        List<CouponBean> disabledVouchers = CouponUtil.getUsableCoupons(1, 0, selectedItem, vouchers);
        if (vouchers == null || vouchers.size() == 0) {
            return getString(R.string.no_can_use_coupon);
        } else if (disabledVouchers == null || disabledVouchers.size() == 0) {
            return getString(R.string.position_no_can_use_coupon);
        } else {
            if (selectedCoupon == null) {
                return getString(R.string.not_use_coupon);
            } else {
                return getString(R.string.unit_rmb_cn_reduce, couponDiscount + "");
            }
        }
    }

    /**
     * Stat payload variant that works from real_point instead of real_price and omits orderid when
     * it is 0.
     */
    private JSONObject buildFailStatParams(long orderId, String status) {
        JSONObject jo = new JSONObject();
        try {
            if (orderId != 0) {
                jo.put("orderid", orderId);
            }
            if (selectedItem != null) {
                // The discount is multiplied by 100 before it is subtracted; for example a
                // real_point of 1800 and a discount of 3.0 give 1800 − 300 = 1500.
                jo.put("amount",
                        selectedItem.getReal_point() - couponDiscount * 100.0d);
                jo.put("origin_price", selectedItem.getReal_point());
            }
            jo.put("status", status);
            if (!TextUtils.isEmpty(fromItemCode)) {
                jo.put("source", fromItemCode);
            }
            jo.put("sourceid", 11);
            jo.put("charge_source_id", 6);
            if (selectedItem != null) {
                jo.put("vippriceid", selectedItem.getId());
            }
            // vipbuytype here follows vipStatus from the header (0 only when not VIP) rather than
            // isContinueBuy.
            if (vipStatus == VipType.NOT_VIP) {
                jo.put("vipbuytype", 0);
            } else {
                jo.put("vipbuytype", 1);
            }
            if (selectedCoupon != null) {
                jo.put("coupon_id", selectedCoupon.id);
                jo.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            // Copies sourceUrl query parameters the same way as buildStatParams, overwriting keys
            // already written.
            if (!(TextUtils.isEmpty(sourceUrl))) {
                Uri uri = Uri.parse(sourceUrl);
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        String value = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            jo.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Chooses the price item to select first. A null or empty list returns 0, and if no rule
     * matches, 0 is returned as well.
     */
    private int findDefaultPosition(List<VipListRespBean.DataBean.VipItemsBean> priceList, CouponBean coupon) {
        int result = 0;
        if (priceList != null && !priceList.isEmpty()) {
            int pos = -1;
            // First rule: the first item the coupon can be applied to.
            if (coupon != null) {
                for (int k = 0; k < priceList.size(); k++) {
                    if (CouponUtil.isCouponUsable(1, 0, priceList.get(k), coupon)) {
                        pos = k;
                        break;
                    }
                }
            }
            // A positive defaultVipTime runs second and replaces any coupon match. Example: with
            // the coupon usable only at index 2 and defaultVipTime matching index 0, the result is
            // 0.
            if (defaultVipTime > 0) {
                for (int k = 0; k < priceList.size(); k++) {
                    if (defaultVipTime == priceList.get(k).getExpire_time()) {
                        pos = k;
                        break;
                    }
                }
            }
            // The last saved price id is tried only when neither earlier rule matched; for
            // example, with no coupon and no defaultVipTime, a saved id at index 1 gives 1.
            if (pos == -1) {
                int priceId = ReaderSettings.getInstance().getVipBuyPriceId();
                for (int k = 0; k < priceList.size(); k++) {
                    if (priceId == priceList.get(k).getId()) {
                        pos = k;
                        break;
                    }
                }
            }
            if (pos != -1) {
                result = pos;
            }
        }
        return result;
    }

    /**
     * An empty string stands for "no pay way" in both order and check requests.
     */
    private String getPayWayCode() {
        return payWay == null ? "" : payWay.getCode();
    }

    // 校验充值结果
    private void onCheckResult(ChargeCheckRespBean checkResp) {
        dismissLoading();
        // Only state 2 counts as paid. Any other state, or missing data, shows the paying dialog
        // so the user can ask for another check, and it is logged with the status "state_"
        // followed by the state.
        if (checkResp == null || checkResp.getData() == null || checkResp.getData().getState() != 2) {
            showPayingDialog();
            StatManager.getInstance().onCustomEvent(extSourceId(),
                    getPageCode(),
                    "wkr6801",
                    "wkr2701017",
                    getBookId(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("c_10001",
                            "state_"
                                    + (checkResp.getData() == null ? "" : checkResp.getData().getState())
                    )
            );
        } else {
            showChargeResult(checkResp);
        }
    }

    private void readIntentExtras() {
        isContinueBuy = VipUtil.isContinueBuyVip();
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            sourceUrl = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            sourceUrl = null;
            if (intent.hasExtra("user_voucher_id")) {
                voucherId = getIntent().getStringExtra("user_voucher_id");
            }
            if (intent.hasExtra("default_vip_time")) {
                defaultVipTime = getIntent().getIntExtra("default_vip_time", 0);
            }
        }
        // fromitemcode is read on both paths, overriding whatever injection set.
        if (intent.hasExtra("fromitemcode")) {
            fromItemCode = intent.getStringExtra("fromitemcode");
        }
    }

    /**
     * Binds views and listeners once per creation; it must run after setContentView and before
     * stateView is used.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Point screenSize = new Point(DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
        View rlCard = findViewById(R.id.rl_vip_card);
        ViewGroup.LayoutParams rlCardLP = rlCard.getLayoutParams();
        rlCardLP.width = screenSize.x;
        // The card keeps a 1080:320 ratio at full screen width; for example a width of 720 gives
        // 320 × 720 / 1080 = 213 after integer division.
        rlCardLP.height = 320 * rlCardLP.width / 1080;
        rlCard.setLayoutParams(rlCardLP);

        View scrollBottom = findViewById(R.id.rl_scroll_bottom);
        // The minimum height makes the lower area fill the screen below the status bar, a 110dp
        // strip and the card.
        scrollBottom.setMinimumHeight(screenSize.y
                - DensityUtil.getStatusBarHeight(getApplicationContext(), 25)
                - DensityUtil.dp2px(110)
                - rlCardLP.height);

        stateView = findViewById(R.id.sv_vip_list);
        // Retry repeats the list request; the "wkr2503011" caller switches the item code to
        // "read_icon", matching initContent and handleVipStatusChanged.
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onRetry() {
                stateView.showLoading();
                String pageId = "vip_charge";
                String itemCode = "vip";
                if ("wkr2503011".equals(fromItemCode)) {
                    itemCode = "read_icon";
                }
                ChargePresenter.getInstance().requestVipList(pageId, itemCode);
            }

            @Override
            public void onOpenSettings(int requestCode) {
                ActivityNavigator.openSystemSettingsForResult(VipActivity.this, requestCode, true);
            }

            @Override
            public void onEmptyClick() {
            }
        });
        rightsList = findViewById(R.id.rl_vip_rights);
        LinearLayoutManager menuLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rightsList.setLayoutManager(menuLinearLayoutManager);
        priceList = findViewById(R.id.rl_vip_prices);
        GridLayoutManager priceGridLayoutManager = new GridLayoutManager(this, 2);
        priceList.setLayoutManager(priceGridLayoutManager);
        vipCardView = findViewById(R.id.tv_vip_card);
        // One listener serves both the card title and the slogan: it opens the benefits page only
        // when the benefits data is valid, but logs the click either way.
        View.OnClickListener sloganOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipBenefits != null && vipBenefits.isValid()) {
                    BenefitsNavigator.open(VipActivity.this, vipBenefits);
                }
                StatManager.getInstance().onClickEvent(
                        extSourceId(),
                        getPageCode(),
                        "wkr6803",
                        "wkr680301",
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        -1,
                        null
                );
            }
        };
        vipCardView.setOnClickListener(sloganOnClickListener);
        vipSloganView = findViewById(R.id.tv_vip_slogan);
        vipSloganView.setOnClickListener(sloganOnClickListener);
        expiryDateView = findViewById(R.id.tv_vip_expiry_date);

        View payWayItem = findViewById(R.id.ll_pay_way);
        payWayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens pay way selection with request code 207; onActivityResult then reloads the
                // pay way and filters the price list again.
                Intent intent = new Intent(VipActivity.this, PayWayActivity.class);
                intent.putExtra("wkwnreader.intent.extra.CHARGE_WAY", ReaderSettings.getInstance().getChargeValueType());
                startActivityForResult(intent, 207);
            }
        });
        payWayNameView = findViewById(R.id.tv_pay_way_name);
        payWayIconView = findViewById(R.id.iv_pay_way_icon);

        couponItemView = findViewById(R.id.ll_coupon_item);
        couponAmountView = findViewById(R.id.tv_coupon_amount);
        couponArrowView = findViewById(R.id.iv_coupon_arrow);

        chargeWayLabelView = findViewById(R.id.tv_charge_way_label);
        // When vouchers are enabled the coupon row replaces the plain charge-way label; exactly
        // one of the two is visible.
        if (ReadConfigUtil.isVoucherEnabled()) {
            couponItemView.setVisibility(View.VISIBLE);
            chargeWayLabelView.setVisibility(View.GONE);
        } else {
            chargeWayLabelView.setVisibility(View.VISIBLE);
            couponItemView.setVisibility(View.GONE);
        }

        // On creation this returns at once because selectedItem is still null until the price list
        // arrives.
        updatePriceView();
        findViewById(R.id.tv_vip_sub_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openUrl(VipActivity.this, "https://readact.reader.example/static/read/i/vip_rule_new.html");
            }
        });
        TextView tvTerms = findViewById(R.id.tv_terms_of_service);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.vip_terms_of_service));
        TermsClickSpan termsClickSpan = new TermsClickSpan();
        // The clickable span covers the text from its second character to the end.
        ssb.setSpan(termsClickSpan, 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTerms.setText(ssb);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openUrl(VipActivity.this, "https://readact.reader.example/static/read/i/vip_rule_new.html");
            }
        });
        realPayView = findViewById(R.id.tv_real_pay);
        originalPriceView = findViewById(R.id.tv_original_price);
        TextView buyVipButton = findViewById(R.id.tv_buy_or_pay);
        // The buy button ignores fast repeat taps, logs the click, and when the privacy box is
        // shown it requires it to be checked and then records agreement before startPay.
        buyVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                try {
                    StatManager.getInstance().onClickEvent(extSourceId(), getPageCode(),
                            "wkr6801", "wkr680101",
                            getBookId(), query(), System.currentTimeMillis(), -1, buildStatParams(null, null));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Agreement is saved and reported only on a real purchase attempt, not when the
                // box is ticked.
                if (privacyCheckBox.getVisibility() == View.VISIBLE) {
                    if (!privacyCheckBox.isChecked()) {
                        ToastUtil.show(getString(R.string.privacy_toast_tips));
                        return;
                    }
                    PrefConfig.setHasAgreeProvancy(true);
                    ChargePresenter.getInstance().reportPrivacyAgreed();
                }

                startPay();
            }
        });
        // The coupon row does nothing without vouchers; otherwise it opens the shared picker.
        couponItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCoupons()) {
                    if (couponSelectDialog == null) {
                        couponSelectDialog = new CouponSelectDialog(VipActivity.this, new CouponSelectDialog.CouponSelectListener() {
                            @Override
                            public void onCouponSelected(CouponBean coupon) {
                                // If CouponUtil finds no coupon for the current item and a coupon
                                // was picked, the selection moves to an item that accepts that
                                // coupon, or a toast is shown when no item does. Otherwise the
                                // coupon, possibly null, is applied to the current item.
                                if (CouponUtil.getUsableCoupons(1, 0, selectedItem, vouchers).size() == 0 && coupon != null) {
                                    if (canUseCoupon(vipPriceAdapter.getItems(), coupon)) {
                                        if (vipPriceAdapter != null) {
                                            // The position comes from findDefaultPosition, so a
                                            // positive defaultVipTime or the coupon rule decides
                                            // which item becomes selected before the coupon is
                                            // applied.
                                            int position = findDefaultPosition(vipPriceAdapter.getItems(), coupon);
                                            vipPriceAdapter.setSelectedPosition(position);
                                            vipPriceAdapter.notifyDataSetChanged();
                                            selectedItem = vipPriceAdapter.getSelectedItem();
                                            applyCoupon(coupon);
                                            updatePriceView();
                                        }
                                    } else {
                                        ToastUtil.showToast(R.string.voucher_cant_use_tips);
                                    }
                                } else {
                                    applyCoupon(coupon);
                                    updatePriceView();
                                }
                            }
                        });
                    }
                    // The picker shows every voucher when CouponUtil returns none for the current
                    // item, and otherwise only the returned list, with the current coupon marked.
                    List<CouponBean> disabledVouchers = CouponUtil.getUsableCoupons(1, 0, selectedItem, vouchers);
                    couponSelectDialog.setData(disabledVouchers.size() == 0 ? vouchers : disabledVouchers, selectedCoupon);
                    couponSelectDialog.show();
                }
            }
        });
        privacyCheckBox = findViewById(R.id.cb_privacy);
        // Logs each tap on the privacy box under the privacy page codes, with the checked state
        // after the tap.
        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("fromitemcode", fromItemCode);
                    jo.put("type", 1);
                    jo.put("privacy_check", privacyCheckBox.isChecked() ? 1 : 0);
                    StatManager.getInstance().onClickEvent(null, "wkr135", "wkr13501",
                            "wkr1350101", -1, null, System.currentTimeMillis(), -1, jo);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // A show event is logged and the terms line is made visible only when the privacy box is
        // visible, so both appear together.
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("fromitemcode", fromItemCode);
                jo.put("type", 1);
                jo.put("privacy_check", privacyCheckBox.isChecked() ? 1 : 0);
                StatManager.getInstance().onShowEvent(null, "wkr135", "wkr13501",
                        "wkr1350101", -1, null, System.currentTimeMillis(), -1, jo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            tvTerms.setVisibility(View.VISIBLE);
        } else {
            tvTerms.setVisibility(View.GONE);
        }

        // Exposure of price items as they scroll into view; only the enjoy-read placeholder,
        // marked by local_type 1, reports a show event.
        priceList.addOnScrollListener(new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
            @Override
            public void onItemExposed(int position) {
                try {
                    VipListRespBean.DataBean.VipItemsBean priceItem = vipPriceAdapter.getItems().get(position);
                    // only the enjoy-read entry reports this exposure
                    if (priceItem == null || priceItem.local_type != 1) {
                        return;
                    }
                    StatManager.getInstance().onShowEvent(
                            extSourceId(),
                            getPageCode(),
                            "wkr6801",
                            "wkr680103",
                            -1,
                            query(), System.currentTimeMillis(),
                            -1,
                            null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * True if any non-null item in the list accepts the coupon; a null coupon or an empty list
     * gives false.
     */
    private boolean canUseCoupon(List<VipListRespBean.DataBean.VipItemsBean> priceList, CouponBean coupon) {
        if (coupon == null) {
            return false;
        }
        for (VipListRespBean.DataBean.VipItemsBean item : priceList) {
            if (item != null && CouponUtil.isCouponUsable(1, 0, item, coupon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True after a payment flow reports that its result still needs checking; onResume clears the
     * flag before it starts the check.
     */
    private boolean hasPendingPayResult() {
        return payResult != null && payResult.needCheck;
    }

    /**
     * A VIP result shows the purchase dialog, and closing that dialog ends the screen. Any other
     * result shows the balance dialog with the user's balance, which also ends the screen when
     * dismissed.
     */
    private void showVipResult(VipInfoBean vipInfoBean, int days, int freeDays) {
        if (vipInfoBean != null && vipInfoBean.getIs_vip() == VipType.VIP) {
            // isFirstPay depends on the last payment result having payType 1.
            boolean isFirstPay = payResult != null && payResult.payType == 1;
            VipBuyDialog vipBuyResultDialog = new VipBuyDialog(this, vipInfoBean, days, freeDays, isContinueBuy, isFirstPay);
            vipBuyResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The VIP info is returned to the caller only when the screen was not opened
                    // through the routing extra.
                    if (TextUtils.isEmpty(sourceUrl)) {
                        Intent data = new Intent();
                        data.putExtra("wkwnreader.intent.extra.VIP_INFO", (Parcelable) vipInfoBean);
                        setResult(RESULT_OK, data);
                    }
                    finish();
                }
            });
            vipBuyResultDialog.show();
            // Callers with code "wkr1810504" also get a GetFreeAudioBookEvent posted after a
            // successful purchase.
            if (!StringUtil.isEmpty(fromItemCode) && "wkr1810504".equals(fromItemCode)) {
                EventBus.getDefault().post(new GetFreeAudioBookEvent());
            }
        } else {
            showRechargeDialog(UserUtils.getUser().balance);
        }

    }

    /**
     * Redraws the card and slogan from the list response; a null vipInfo leaves the header
     * unchanged and vipStatus not updated.
     */
    private void updateVipHeader(String slogan, VipInfoBean vipInfo) {
        if (vipInfo == null) {
            return;
        }
        vipSloganView.setText(slogan);
        // The arrow is drawn next to the slogan only when tapping it will open the benefits page.
        if (vipBenefits != null && vipBenefits.isValid()) {
            vipSloganView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_white, 0);
        } else {
            vipSloganView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        StatManager.getInstance().onShowEvent(
                extSourceId(),
                getPageCode(),
                "wkr6803",
                "wkr680301",
                -1,
                query(),
                System.currentTimeMillis(),
                -1,
                null
        );

        vipStatus = vipInfo.getIs_vip();
        // is_vip 0 shows the plain card, 1 shows the nickname with an icon and end date, and any
        // other value shows the plain card with an expired label.
        if (vipInfo.getIs_vip() == 0) {
            vipCardView.setText(R.string.vip_card);
            vipCardView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            expiryDateView.setVisibility(View.GONE);
        } else if (vipInfo.getIs_vip() == 1) {
            String nickName = UserUtils.getUser().nickname;
            String showText;
            // Nicknames wider than 180dp in the card's paint are cut with an ellipsis at the end.
            float maxWidth = DensityUtil.dp2pxFloat(180.0f);
            float textWidth = vipCardView.getPaint().measureText(nickName);
            if (textWidth > maxWidth) {
                showText = TextUtils.ellipsize(nickName, vipCardView.getPaint(), maxWidth, TextUtils.TruncateAt.END).toString();
            } else {
                showText = nickName;
            }
            vipCardView.setText(showText);
            vipCardView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_vip_gold, 0);

            expiryDateView.setText(DateUtil.formatDate("yyyy/MM/dd", vipInfo.getVip_endtime()) + " 到期");
            expiryDateView.setVisibility(View.VISIBLE);
        } else {
            vipCardView.setText(R.string.vip_card);
            vipCardView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            expiryDateView.setText(R.string.expired);
            expiryDateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the "did you pay" dialog. Confirming starts a new check for the current order, and
     * cancelling offers the discount order if one exists.
     */
    private void showPayingDialog() {
        if (isFinishing()) {
            return;
        }

        if (payingDialog == null) {
            payingDialog = new PayCheckDialog(this);
            payingDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("正在查询支付结果...");
                    ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, 1, "vip_charge");
                }

                @Override
                public void onCancel() {
                    showDiscountOrderDialog();
                }
            });
        }
        // Result type 2 is used when the last payment had payType 1, and 1 otherwise.
        payingDialog.setResultType(payResult != null && payResult.payType == 1 ? 2 : 1);
        payingDialog.show();
    }

    /**
     * Shows the order retain dialog at most once per screen, only when a cancel offer was loaded,
     * and returns whether it did so that back handling stops there.
     */
    private boolean tryShowRetainDialog() {
        if (backDialogPending && cancelCharge != null) {
            backDialogPending = false;
            CancelChargeDialog dialog = new CancelChargeDialog(this);
            dialog.setCancelCharge(cancelCharge);
            dialog.setFromType(2);
            dialog.setStatParams(getPageCode(), "wkr680101", extSourceId());
            dialog.setListener(new CancelChargeDialog.OrderRetainListener() {

                // A purchase made from the retain dialog goes straight to the VIP result, skipping
                // the stats in showChargeResult.
                @Override
                public void onChargeSuccess(ChargeCheckRespBean checkResp, int retainType) {
                    int new_supplement_sign_count = checkResp.getData().getNew_supplement_sign_count();
                    int pay_coupon = checkResp.getData().getPay_coupon();
                    showVipResult(checkResp.getData().getVip_info(), new_supplement_sign_count, pay_coupon);
                }

                @Override
                public void onClose(boolean isConfirmed) {
                    backDialogPending = false;
                    cancelCharge = null;
                }

                // An error in the retain flow closes the screen.
                @Override
                public void onError() {
                    finish();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }


    /**
     * Redraws the pay amount and the crossed-out original price; it needs both a selected item and
     * a pay way. For example, a real_price of 30.0 and a couponDiscount of 5.0 show 25.0, followed
     * by the discount note.
     */
    private void updatePriceView() {
        if (selectedItem == null || payWay == null) {
            return;
        }
        selectedItem.getReal_point();
        String realPayText = String.format(getString(R.string.real_pay_price_format),
                "" + DateUtil.subtract(DateUtil.toDouble(selectedItem.getReal_price()), couponDiscount));
        SpannableStringBuilder span = new SpannableStringBuilder(realPayText);
        // The coupon note is appended only for a positive discount and drawn at 11dp so it reads
        // as secondary text.
        if (couponDiscount > 0) {
            String discount = String.format(getString(R.string.discount_coupon_price), "" + couponDiscount);
            span.append(discount);
            span.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(11)), realPayText.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        realPayView.setText(span);
        // The original price appears only when real_price is below price; the strikethrough starts
        // at the fourth character of the formatted text.
        if (selectedItem.getReal_price() < selectedItem.getPrice()) {
            SpannableString ss = new SpannableString(getString(R.string.origin_price_format, DateUtil.formatPrice(selectedItem.getPrice())));
            ss.setSpan(new StrikethroughSpan(), 3, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceView.setText(ss);
            originalPriceView.setVisibility(View.VISIBLE);
        } else {
            originalPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the default pay way into payWay, which order creation and the continue-buy filter both
     * depend on.
     */
    private void updatePayWayView() {
        payWay = PayWayUtils.getDefaultPayWay(this, null);
        payWayNameView.setText(payWay.getName());
        String icon = payWay.getIcon();
        // Icons that are not web addresses are mapped to bundled logos by the keys "alipay" and
        // "wechat", with a default logo for anything else; web icons load through Glide with the
        // default logo on error.
        if (TextUtils.isEmpty(icon) || !(icon.startsWith("http") || icon.startsWith("https"))) {
            if ("alipay".equals(icon)) {
                payWayIconView.setImageResource(R.drawable.alipay_logo);
            } else if ("wechat".equals(icon)) {
                payWayIconView.setImageResource(R.drawable.wx_logo);
            } else {
                payWayIconView.setImageResource(R.drawable.wk_logo);
            }
        } else {
            Glide.with(WKRApplication.getInstance()).load(icon)
                    .asBitmap().error(R.drawable.wk_logo).into(payWayIconView);
        }
    }

    /**
     * Shows the balance dialog for the given value; dismissing it finishes the screen, and nothing
     * is shown once the activity is finishing.
     */
    public void showRechargeDialog(int type) {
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
        dialog.showBalance(type);
    }

    /**
     * Builds the whole purchase area from a VIP list reply. Only the "vip_charge" and "read_icon"
     * tags are handled, and a failed or empty reply switches the state view to retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean resp) {
        if ("vip_charge".equals(resp.getTag())
                || "read_icon".equals(resp.getTag())) {
            if (resp.getCode() == 0 && resp.hasData()) {
                vouchers = resp.getData().getVoucher_list();
                vipBenefits = resp.getData().getVip_benefits();
                List<VipListRespBean.DataBean.VipMenuBean> menu = resp.getData().getVipmenu();
                rightsList.setAdapter(new VipMenuAdapter(this, menu, new VipMenuAdapter.VipMenuClickListener() {
                    @Override
                    public void onMenuClick(int position, VipListRespBean.DataBean.VipMenuBean item) {
                        ActivityNavigator.openUrl(VipActivity.this, item.getAction());
                    }
                }));
                vipItems = resp.getData().getVipitems();
                List<VipListRespBean.DataBean.VipItemsBean> targetVipItems = new ArrayList<>();
                // Items with continue_buy 1 are dropped when the pay way is a web payment or the
                // item's supported pay ways exclude the current pay way's icon code; other items
                // always stay. onActivityResult repeats this filter, so the two must change
                // together.
                if (vipItems != null) {
                    String iconCode = payWay == null ? "" : payWay.getIcon();
                    int chargeH5Way = payWay != null && payWay.is_h5 == 1 ? 1 : 0;
                    for (VipListRespBean.DataBean.VipItemsBean item : vipItems) {
                        if (item.continue_buy == 1) {
                            if (chargeH5Way != 0) {
                                continue;
                            }
                            if (item.support_pay_way != null && !item.support_pay_way.contains(iconCode)) {
                                continue;
                            }
                        }
                        targetVipItems.add(item);
                    }
                }

                // A placeholder item with local_type 1 is appended for the enjoy-read offer only
                // when its config exists, the feature is on and the user does not have it yet.
                final EnjoyReadByVipConfigBean enjoyConfig = ReadConfigUtil.getEnjoyReadByVipConfig();
                if (enjoyConfig != null && VipUtil.isEnjoyReadEnabled() && !VipUtil.hasEnjoyRead()) {
                    VipListRespBean.DataBean.VipItemsBean enjoyVipItem = new VipListRespBean.DataBean.VipItemsBean();
                    enjoyVipItem.local_type = 1;
                    targetVipItems.add(enjoyVipItem);
                }
                vipPriceAdapter = new VipPriceAdapter(this, targetVipItems, new VipPriceAdapter.OnPriceSelectListener() {

                    @Override
                    public void onPriceSelected(int position, VipListRespBean.DataBean.VipItemsBean item) {
                        // Tapping the placeholder opens the configured page with source
                        // "wkr680103" added and does not change the selection; a real item becomes
                        // selectedItem, gets its best coupon and is saved as the preferred price
                        // id.
                        if (item.local_type == 1) {
                            if (enjoyConfig != null && !TextUtils.isEmpty(enjoyConfig.url)) {
                                String url = Uri.parse(enjoyConfig.url).buildUpon().appendQueryParameter("source", "wkr680103")
                                        .toString();
                                ActivityNavigator.openUrl(VipActivity.this, url);
                            }
                            StatManager.getInstance().onClickEvent(
                                    extSourceId(),
                                    getPageCode(),
                                    "wkr6801",
                                    "wkr680103",
                                    -1,
                                    query(),
                                    System.currentTimeMillis(),
                                    -1,
                                    null);
                        } else {
                            selectedItem = item;
                            applyCoupon(CouponUtil.getBestCoupon(1, 0, selectedItem, vouchers));
                            updatePriceView();

                            ReaderSettings.getInstance().setVipBuyPriceId(selectedItem.getId());
                        }

                    }
                }, findDefaultPosition(targetVipItems, findCouponById(voucherId)));
                priceList.setAdapter(vipPriceAdapter);

                updateVipHeader(resp.getData().getVip_slogan(), resp.getData().getVip_info());
                // selectedItem is read from the adapter so it matches the drawn selection before
                // the best coupon and prices are applied.
                VipPriceAdapter itemAdapter = (VipPriceAdapter) priceList.getAdapter();
                selectedItem = itemAdapter.getSelectedItem();
                applyCoupon(CouponUtil.getBestCoupon(1, 0, selectedItem, vouchers));
                updatePriceView();
                try {
                    StatManager.getInstance().onShowEvent(
                            extSourceId(),
                            getPageCode(),
                            "wkr6801",
                            "wkr680101",
                            getBookId(),
                            query(),
                            System.currentTimeMillis(),
                            -1,
                            buildStatParams(null, null));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The content is revealed only after the selection, coupon and prices have been
                // filled.
                stateView.hide();
            } else {
                stateView.showRetry();
            }
        }
    }

    /**
     * Benefits data from the last list reply; it decides whether the slogan and card open the
     * benefits page.
     */
    private VipListRespBean.DataBean.VipBenefitsBean vipBenefits;


    /**
     * Arrow on the coupon row, shown only when there are vouchers.
     */
    private ImageView couponArrowView;

    /**
     * Type 2 removes the named voucher from the local list. A new best coupon is chosen only if
     * the removed one was selected; events without a voucher id, or arriving before any list was
     * loaded, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherChangeEvent(VoucherChangeEvent event) {
        if (vouchers == null || TextUtils.isEmpty(event.getVoucherId())) {
            return;
        }
        if (event.getType() == 2) {
            Iterator<CouponBean> iter = vouchers.iterator();
            while (iter.hasNext()) {
                CouponBean coupon = iter.next();
                if (event.getVoucherId().equals(coupon.id)) {
                    iter.remove();
                    break;
                }
            }
            if (selectedCoupon != null && event.getVoucherId().equals(selectedCoupon.id)) {
                applyCoupon(CouponUtil.getBestCoupon(1, 0, selectedItem, vouchers));
                updatePriceView();
            }
        }
    }

    /**
     * A VIP status change from anywhere reloads the list with the same item-code rule as
     * initContent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChanged(VipStatusChangedEvent event) {
        stateView.showLoading();
        String pageId = "vip_charge";
        String itemCode = "vip";
        if ("wkr2503011".equals(fromItemCode)) {
            itemCode = "read_icon";
        }
        ChargePresenter.getInstance().requestVipList(pageId, itemCode);
    }

    /**
     * The screen closes once the user has enjoy-read access.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event) {
        if (VipUtil.hasEnjoyRead()) {
            finish();
        }
    }

    /**
     * Request 207 means the pay way changed, so the price list is filtered again with the same
     * rules as handleVipListRequest, and the selection, coupon and prices are refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 207 && resultCode == RESULT_OK) {
            updatePayWayView();

            List<VipListRespBean.DataBean.VipItemsBean> targetVipItems = new ArrayList<>();
            if (vipItems != null) {
                String iconCode = payWay == null ? "" : payWay.getIcon();
                int chargeH5Way = payWay != null && payWay.is_h5 == 1 ? 1 : 0;
                for (VipListRespBean.DataBean.VipItemsBean item : vipItems) {
                    if (item.continue_buy == 1) {
                        if (chargeH5Way != 0) {
                            continue;
                        }
                        if (item.support_pay_way != null && !item.support_pay_way.contains(iconCode)) {
                            continue;
                        }
                    }
                    targetVipItems.add(item);
                }
            }

            if (ReadConfigUtil.getEnjoyReadByVipConfig() != null && VipUtil.isEnjoyReadEnabled() && !VipUtil.hasEnjoyRead()) {
                VipListRespBean.DataBean.VipItemsBean enjoyVipItem = new VipListRespBean.DataBean.VipItemsBean();
                enjoyVipItem.local_type = 1;
                targetVipItems.add(enjoyVipItem);
            }

            // Before the first list reply no adapter exists and only the pay way view is updated.
            if (vipPriceAdapter != null) {
                vipPriceAdapter.setItems(targetVipItems);
                selectedItem = vipPriceAdapter.getSelectedItem();
                applyCoupon(CouponUtil.getBestCoupon(1, 0, selectedItem, vouchers));
                updatePriceView();
            }
        }

        // Every result is also passed to the state view, which covers the settings screen opened
        // from its open-settings callback.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first offers the retain dialog when it is still pending.
     */
    @Override
    public void onBackPressed() {
        if (!tryShowRetainDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a retain dialog that is still showing so it does not outlive the activity, and
        // removes the background callback registered in initContent.
        if (retainDialog != null && retainDialog.isShowing()) {
            retainDialog.dismiss();
        }
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance())
                .unregister(backHomeCallback);
    }

    /**
     * A new launch updates the intent fields but does not reload the price list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras();
    }

    /**
     * The toolbar home button follows the same retain-first rule as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (tryShowRetainDialog()) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Coming back from a payment app starts a check when the pay result asked for one. Otherwise,
     * with an open order and the paying dialog showing, the check is repeated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasPendingPayResult()) {
            payResult.needCheck = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_charge", 1);
        } else if (orderId != 0) {
            if (payingDialog != null && payingDialog.isShowing()) {
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_charge", 1);
            }
        }
    }

    @Override
    protected String getPageCode() {
        return "wkr68";
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    public boolean isTitleBarHidden() {
        return false;
    }

    @Override
    public boolean isSwipeBackDisabled() {
        return false;
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    /**
     * Charge check replies. A paid result clears the retain offer before the tag filter, so a paid
     * check with any tag stops the retain dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean resp) {
        if (resp.getCode() == 0 && resp.getData() != null && resp.getData().getState() == 2) {
            backDialogPending = false;
        }

        if (!"vip_charge".equals(resp.getTag())) {
            return;
        }

        if (resp.getCode() == 0) {
            onCheckResult(resp);
        } else {
            // Code -3 shows a network toast, code 1 shows nothing, and any other error shows a
            // generic failure toast; all of them dismiss loading and are logged.
            if (resp.getCode() == -3) {
                ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
            } else if (resp.getCode() != 1) {
                ToastUtil.show("充值失败");
            }
            String details = resp.getMessage();
            if (TextUtils.isEmpty(details)) {
                details = "check charge from server failed";
            }

            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(String.valueOf(ChargeErrorUtil.getErrorCode(resp)), details));
        }
    }

    /**
     * Outcome of the last ChargeHelper.pay call, read by onResume, the paying dialog and the
     * result dialog.
     */
    private PayWayUtils.PayResult payResult = null;
    /**
     * Data of the last successful order; startPay clears it, and showDiscountOrderDialog reads its
     * discount_pay.
     */
    private ChargeRespBean.DataBean chargeData;

    /**
     * Order creation replies. An order that carries a discount offer also clears the retain offer,
     * checked before the tag filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean resp) {
        if (resp.getCode() == 0 && resp.hasData() && resp.getData().discount_pay != null) {
            backDialogPending = false;
        }
        if (!"vip_charge".equals(resp.getTag())) {
            return;
        }

        if (resp.getCode() == 0 && resp.hasData()) {
            orderId = resp.getData().getOrder_id();
            quickPayType = resp.getData().fast_pay;
            chargeData = resp.getData();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701016",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(String.valueOf(resp.getCode()), resp.getMessage()));
            // A quick pay marks this order as the current session and checks it straight away
            // without opening any payment flow.
            if (quickPayType == 1) {
                WKRApplication.getInstance().sessionStartTime = orderId;
                showLoading("正在查询支付结果...");
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_charge", 1);
                return;
            }

            if (payHelper == null) {
                payHelper = new ChargeHelper();
            }

            // Hands the order to the payment flow; its result drives the onResume check.
            payResult = payHelper.pay(this, resp.getData());

            dismissLoading();
            // Only a successful hand-off sets sessionStartTime, which the payment event handlers
            // compare with orderId before acting.
            if (payResult.isSuccess()) {
                WKRApplication.getInstance().sessionStartTime = orderId;
            } else {
                StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                        getBookId(), query(), System.currentTimeMillis(), buildStatParams(payResult.errorCode, payResult.errorMessage));
            }
        } else {
            // Code -3 shows the network toast, 101023 suggests another pay way, 1 stays silent,
            // and other codes show the server message or a generic one.
            String realMsg = resp.getMessage();
            if (resp.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (resp.getCode() == 101023) {
                ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(realMsg) ? "请求支付异常，请选择其他支付方式" : realMsg);
            } else if (resp.getCode() != 1) {
                ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(realMsg) ? "加载失败，请重试" : realMsg);
            }

            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701016",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(String.valueOf(ChargeErrorUtil.getErrorCode(resp)), resp.getMessage()));
        }
    }

    /**
     * Stores the cancel offer that enables the retain dialog; other tags and error replies leave
     * it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommonChargeActivity(CommonChargeActivityRespBean resp) {
        if (!"vip_charge".equals(resp.getTag())) {
            return;
        }

        if (resp.getCode() == 0) {
            cancelCharge = resp.getData().cancel_charge;
        }
    }

    /**
     * Acts only for the order in the current session. Success starts a check; cancel and failure
     * cancel the order, log it and offer the discount order, and only cancel also shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if (event.getTagResp() == PayEventCodes.WX_PAY_SUCCESS) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_charge", 1);
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr27010111",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
            return;
        }

        if (event.getTagResp() == PayEventCodes.WX_PAY_CANCEL) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
            showDiscountOrderDialog();
            return;
        }
        if (event.getTagResp() == PayEventCodes.WX_PAY_FAILURE) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
            showDiscountOrderDialog();
        }

    }

    /**
     * Same flow as WeiXinPayEvent; cancel is logged as c_80002 and failure as c_80001.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if (PayEventCodes.ALI_PAY_SUCCESS == event.getCode()) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_charge", 1);
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr27010111",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("0", event.getStatCode()));
            return;
        }

        if (PayEventCodes.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("c_80002", event.getStatCode()));
            showDiscountOrderDialog();
            return;
        }
        if (PayEventCodes.ALI_PAY_FAILURE == event.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("c_80001", event.getStatCode()));
            showDiscountOrderDialog();
        }
    }

    /**
     * Wifi pay results for the current order; unlike the other payment handlers, cancel and
     * failure here do not offer the discount order. Cancel logs c_40002 and failure c_40001.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_charge", 1);
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr27010111",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("c_40001", "wifi pay failed"));
        }
    }

    /**
     * Wifi SDK results for the current order: success starts a check, while cancel (c_70002) and
     * failure (c_70001) cancel the order and offer the discount order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_charge", 1);
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr27010111",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("c_70002", "wifi sdk pay cancel"));
            showDiscountOrderDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(extSourceId(), getPageCode(), "wkr6801", "wkr2701017",
                    getBookId(), query(), System.currentTimeMillis(), buildStatParams("c_70001", "wifi sdk pay failed"));
            showDiscountOrderDialog();
        }
    }

    /**
     * Builds the screen. The intent is read first so fromItemCode is known, the views are bound
     * before stateView is used, and payWay is loaded before the list request so the list filter
     * can use it.
     */
    @Override
    protected void initContent() {
        initStatusBar();

        readIntentExtras();
        setContentView(R.layout.activity_vip);
        initViews();
        stateView.showLoading();
        updatePayWayView();
        String pageId = "vip_charge";
        String itemCode = "vip";
        if ("wkr2503011".equals(fromItemCode)) {
            itemCode = "read_icon";
        }
        ChargePresenter.getInstance().requestVipList(pageId, itemCode);
        // The cancel offer is requested only when the feature flag is on; otherwise cancelCharge
        // stays null and back exits directly.
        if (ReadConfigUtil.isPageCancelActivityEnabled()) {
            ChargePresenter.getInstance().requestChargeActivity("vip_charge", 1, 2);
        }
        // The callback is created once and registered for each initContent call; moving to the
        // background shows a care toast with the app name.
        if (backHomeCallback == null) {
            backHomeCallback = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onForeground(Activity activity) {
                }

                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(getString(R.string.back_home_care_tips), getString(R.string.app_name)));
                }
            };
        }
        ActivityCallbackHelper.getInstance(getApplication()).register(backHomeCallback);
    }

}
