/*
 * Shows the VIP purchase page reached from sign-in. It loads price items and vouchers, lets the
 * user pick a price, coupon and pay way, creates a charge order, confirms payment and then shows
 * an outcome dialog. Server responses and payment SDK results arrive as EventBus events on the
 * main thread. The response handlers filter on the "vip_sign_charge" tag and the payment handlers
 * on the current orderId, because ChargePresenter is a shared singleton. selectedVipItem,
 * selectedCoupon and couponDiscount are shared state, so applyCoupon must run after the item
 * changes and updatePriceText after applyCoupon. Payment runs submitPayment, handleChargeOrder, a
 * pay event or onResume, checkCharge, handleChargeCheck, then showSignInOutcome, which finishes
 * the activity when its dialog closes.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.VipPriceAdapter;
import com.zennora.reader.adapter.VipMenuAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.EnjoyReadByVipConfigBean;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.constant.VipType;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.CancelChargeDialog;
import com.zennora.reader.dialog.CouponSelectDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.PayDiscountOrderInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.StatusBarUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.PrivacyCheckBox;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Registered under this ARouter path but also started by plain Intents; parseIntentExtras handles
 * both launch styles.
 */
@Route(path = "/go/signvip")
public class SignInVipActivity extends BaseActivity {
    /**
     * Sent as "source"/"fromitemcode" in stats; filled by injection or by the FROM_ITEM_CODE
     * extra, and the extra wins when both are present.
     */
    @Autowired(name = "fromitemcode")
    public String fromItemCode = null;
    /**
     * When empty, the go-charge link stays hidden. It is also passed to the charge page and
     * returned in the activity result.
     */
    @Autowired(name = "signin_date")
    public String signinDate = null;
    /**
     * Its coupon, looked up through findCouponById, decides which price item starts selected.
     */
    @Autowired(name = "user_voucher_id")
    public String userVoucherId;
    /**
     * Set only on the ARouter launch path. When set, its query parameters are merged into stat
     * payloads and no activity result is set before finishing.
     */
    private String originUrl = null;
    private StateView stateView;
    private RecyclerView rightsRecycler;
    private RecyclerView pricesRecycler;
    private TextView payWayNameView;
    private ImageView payWayIconView;
    private TextView payButton;
    private View couponItemView;
    private TextView couponAmountView;
    private ImageView couponArrowView;
    private CouponSelectDialog couponDialog;
    private PayCheckDialog payWaitDialog = null;
    private LoadingDialog loadingDialog = null;
    private VipPriceAdapter vipItemAdapter;
    /**
     * The user's vouchers from the VIP list response; an entry is removed when a type-2
     * VoucherChangeEvent names it.
     */
    private List<CouponBean> vouchers;
    /**
     * Unfiltered price items from the server, kept so they can be filtered again after the pay way
     * changes.
     */
    private List<VipListRespBean.DataBean.VipItemsBean> vipItems;
    private CouponBean selectedCoupon;
    private int vipType;
    /**
     * Current charge order, or 0 when there is none. Pay events are matched to it through
     * WKRApplication.sessionStartTime.
     */
    private long orderId = 0L;
    private ChargeRespBean.DataBean chargeData;
    /**
     * 1 when the order response says it was paid without the pay SDK; sent as is_quickpay in
     * stats.
     */
    private int isQuickPay;
    /**
     * needCheck makes onResume query the order once after the pay app returns; payType 1 picks the
     * H5 variants of the wait and VIP dialogs.
     */
    private PayWayUtils.PayResult payResult = null;
    private ChargeHelper payLauncher;
    /**
     * Retention offer shown on leaving. It stays null until the charge-activity request succeeds
     * and is reset when that dialog closes.
     */
    private CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge;
    /**
     * Starts true. It is cleared by a paid check result, by a charge order that carries a discount
     * offer, or by opening the retention dialog, so that dialog appears at most once.
     */
    private boolean discountCheckPending = true;
    private VipListRespBean.DataBean.VipItemsBean selectedVipItem = null;
    /**
     * Money taken off by selectedCoupon for selectedVipItem; only applyCoupon recomputes it.
     */
    private double couponDiscount;
    /**
     * Chosen pay way, read from PayWayUtils on create and again after the pay-way picker returns.
     */
    private PayWaysBean payWay = null;
    private PrivacyCheckBox privacyCheckBox;
    private LinearLayout enjoyReadLayout;
    private LinearLayout enjoyReadCardLayout;
    /**
     * Decides the vipbuytype stat value and the renewal wording passed to VipBuyDialog.
     */
    private boolean isVipBuyType;

    /**
     * Called on create and from onNewIntent after setIntent, so it always reads the latest Intent.
     */
    private void parseIntentExtras() {
        isVipBuyType = VipUtil.isContinueBuyVip();
        Intent intent = getIntent();
        // On the route path, the route URL is stored and injection fills all three @Autowired
        // fields. A plain Intent only has user_voucher_id copied here.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            originUrl = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            originUrl = null;
            if (intent.hasExtra("user_voucher_id")) {
                userVoucherId = getIntent().getStringExtra("user_voucher_id");
            }
        }
        // These extras are read after injection, so they override the injected values whenever
        // present.
        if (intent.hasExtra("wkwnreader.intent.extra.FROM_ITEM_CODE")) {
            fromItemCode = intent.getStringExtra("wkwnreader.intent.extra.FROM_ITEM_CODE");
        }
        if (intent.hasExtra("wkwnreader.intent.extra.SIGNIN_DATE")) {
            signinDate = intent.getStringExtra("wkwnreader.intent.extra.SIGNIN_DATE");
        }
    }

    @Override
    protected void initContent() {
        // Extras are parsed before the views are built because initViews shows or hides the
        // go-charge link based on signinDate.
        parseIntentExtras();
        setContentView(R.layout.activity_sign_in_vip);
        initViews();
        stateView.showLoading();
        // The pay way must be set before the VIP list arrives, because handleVipListRequest
        // filters items by it.
        updatePayWayView();
        // The answer comes back as a VipListRespBean event handled by handleVipListRequest.
        ChargePresenter.getInstance().requestVipList("vip_sign_charge", "sign");
        // The retention offer is fetched only when the page-cancel feature is enabled;
        // handleCommonChargeActivity stores it for back handling.
        if (ReadConfigUtil.isPageCancelActivityEnabled()) {
            ChargePresenter.getInstance().requestChargeActivity("vip_sign_charge", 1, 2);
        }
        // The listener is built once and registered with the app-wide helper, then unregistered in
        // onDestroy. Moving the app to the background shows a reminder toast.
        if (lifecycleListener == null) {
            lifecycleListener = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(getString(R.string.back_home_care_tips), getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {

                }
            };
        }
        ActivityCallbackHelper.getInstance(getApplication()).register(lifecycleListener);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Expired VIPs get the continue-sign wording in the title; everyone else gets the plain
        // sign wording.
        if (UserUtils.getUser().isVipExpired()) {
            toolbar.setTitle(R.string.buy_vip_continue_sign_tips);
        } else {
            toolbar.setTitle(R.string.buy_vip_sign_tips);
        }
        stateView = (StateView) findViewById(R.id.sv_vip_list);
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onEmptyClick() {
            }

            // Retry shows the spinner again and repeats the same list request.
            @Override
            public void onRetry() {
                stateView.showLoading();
                ChargePresenter.getInstance().requestVipList("vip_sign_charge", "sign");
            }

            @Override
            public void onOpenSettings(int requestCode) {
                // The settings screen's result returns through onActivityResult, which forwards it
                // to stateView.
                ActivityNavigator.openSystemSettingsForResult(SignInVipActivity.this, requestCode, true);
            }
        });

        rightsRecycler = findViewById(R.id.rl_vip_rights);
        // Rights scroll in one horizontal row, while prices lay out two per row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rightsRecycler.setLayoutManager(layoutManager);

        pricesRecycler = findViewById(R.id.rl_vip_prices);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        pricesRecycler.setLayoutManager(gridLayoutManager);

        findViewById(R.id.ll_pay_way).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInVipActivity.this, PayWayActivity.class);
                intent.putExtra("wkwnreader.intent.extra.CHARGE_WAY", ReaderSettings.getInstance().getChargeValueType());
                // Request code 207 is matched in onActivityResult, which refreshes the pay way and
                // filters the price items again.
                startActivityForResult(intent, 207);
            }
        });
        payWayNameView = findViewById(R.id.tv_pay_way_name);
        payWayIconView = findViewById(R.id.iv_pay_way_icon);
        couponItemView = findViewById(R.id.ll_coupon_item);
        couponAmountView = findViewById(R.id.tv_coupon_amount);
        couponArrowView = findViewById(R.id.iv_coupon_arrow);
        if (ReadConfigUtil.isAppFeatureEnabled()) {
            couponItemView.setVisibility(View.VISIBLE);
        } else {
            couponItemView.setVisibility(View.GONE);
        }
        // No item is selected at this point, so this returns without touching the button; it only
        // has effect once the list loads.
        updatePriceText();

        findViewById(R.id.tv_vip_sub_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openUrl(SignInVipActivity.this, "https://reader.example/static/read/i/vip_rule_new.html");
            }
        });

        payButton = findViewById(R.id.tv_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps are dropped so a single press cannot create two orders.
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                try {
                    // The stat call is wrapped so a failure inside it cannot block payment.
                    StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr9501", "wkr950101", readStatFlag(), query(),
                            System.currentTimeMillis(), -1, buildStatParams(null, null));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Consent is recorded only when the box is shown and ticked. An unticked box gets
                // a toast, and submitPayment then stops on the same check.
                if (privacyCheckBox.getVisibility() == View.VISIBLE) {
                    if (privacyCheckBox.isChecked()) {
                        PrefConfig.setHasAgreeProvancy(true);
                        ChargePresenter.getInstance().reportPrivacyAgreed();
                    } else {
                        ToastUtil.show(getString(R.string.privacy_toast_tips));
                    }
                }
                submitPayment();
            }
        });

        final TextView goChargeView = findViewById(R.id.tv_go_charge);
        goChargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The remote flag picks which charge screen opens for the supplement flow.
                if(ReadConfigUtil.isRemadButtonOn()){
                    intent.setClass(SignInVipActivity.this, NewChargeActivity.class);
                }else {
                    intent.setClass(SignInVipActivity.this, ChargeActivity.class);
                }
                intent.putExtra("wkwnreader.intent.extra.IS_SUPPLEMENT",true);
                intent.putExtra("wkwnreader.intent.extra.SIGNIN_DATE", signinDate);
                intent.putExtra("wkwnreader.intent.extra.REQUEST_CODE", 4097);
                intent.putExtra("wkwnreader.intent.extra.FROM_ITEM_CODE", "wkr630302");
                startActivity(intent);
                StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr9501", "wkr950102", -1, null, System.currentTimeMillis(), -1, null);
            }
        });
        // Hidden for VIPs and when no sign-in date was given; the exposure stat fires only when
        // the link is shown.
        if (VipUtil.isVip() || TextUtils.isEmpty(signinDate)) {
            goChargeView.setVisibility(View.GONE);
        } else {
            goChargeView.setVisibility(View.VISIBLE);
            StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr9501", "wkr950102", -1, null, System.currentTimeMillis(), -1, null);
        }

        couponItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while the user has no vouchers.
                if (!hasVouchers()) {
                    return;
                }
                // The dialog is built once on the first tap and reused afterwards.
                if (couponDialog == null) {
                    couponDialog = new CouponSelectDialog(SignInVipActivity.this, new CouponSelectDialog.CouponSelectListener() {
                        @Override
                        public void onCouponSelected(CouponBean coupon) {
                            // If the current item accepts some coupon, or the user picked none,
                            // the pick is applied as is. Otherwise the selection moves to an item
                            // that accepts the picked coupon.
                            if (CouponUtil.getUsableCoupons(1, 0, selectedVipItem, vouchers).size() != 0 || coupon == null) {
                                applyCoupon(coupon);
                                updatePriceText();
                                return;
                            }
                            // A coupon that fits no item is refused with a toast. Example: the
                            // current item takes no coupon and the pick fits only the third item,
                            // so index 2 becomes selected.
                            if (!canUseCoupon(vipItemAdapter.getItems(), coupon)) {
                                ToastUtil.showToast(R.string.voucher_cant_use_tips);
                                return;
                            }
                            if (vipItemAdapter != null) {
                                int selectedIndex = findSelectedVipItemIndex(vipItemAdapter.getItems(), coupon);
                                vipItemAdapter.setSelectedPosition(selectedIndex);
                                vipItemAdapter.notifyDataSetChanged();
                                // selectedVipItem is updated before applyCoupon because the
                                // discount is computed from the selected item's real price.
                                selectedVipItem = vipItemAdapter.getSelectedItem();
                                applyCoupon(coupon);
                                updatePriceText();
                            }
                        }
                    });
                }
                // When no coupon fits the current item, the dialog lists every voucher, so the
                // user can pick one that moves the selection.
                List<CouponBean> coupons = CouponUtil.getUsableCoupons(1, 0, selectedVipItem, vouchers);
                couponDialog.setData(coupons.size() != 0 ? coupons : vouchers, selectedCoupon);
                couponDialog.show();
            }
        });

        privacyCheckBox = findViewById(R.id.cb_privacy);
        // Each tap reports the box's new checked state.
        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fromitemcode", fromItemCode);
                    jsonObject.put("type", 1);
                    jsonObject.put("privacy_check", privacyCheckBox.isChecked() ? 1 : 0);
                    StatManager.getInstance().reportClick(null, "wkr135", "wkr13501", "wkr1350101", -1, null,
                            System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // The exposure stat is sent only if the box is visible when the page is built.
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fromitemcode", fromItemCode);
                jsonObject.put("type", 1);
                jsonObject.put("privacy_check", privacyCheckBox.isChecked() ? 1 : 0);
                StatManager.getInstance().reportExposure(null, "wkr135", "wkr13501", "wkr1350101", -1, null,
                        System.currentTimeMillis(), -1, jsonObject);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        enjoyReadLayout = findViewById(R.id.ll_enjoy_read);
        enjoyReadCardLayout = findViewById(R.id.ll_enjoy_read_card);
        bindEnjoyReadCard();
    }

    /**
     * True only between launching the pay SDK and the first onResume that consumes needCheck.
     */
    private boolean isPayPending() {
        return payResult != null && payResult.needCheck;
    }

    /**
     * Returns true when the coupon is usable on at least one non-null item; returns false for a
     * null coupon or an empty list.
     */
    private boolean canUseCoupon(List<VipListRespBean.DataBean.VipItemsBean> vipItems, CouponBean coupon) {
        if (coupon == null) {
            return false;
        }
        for (VipListRespBean.DataBean.VipItemsBean item : vipItems) {
            if (item == null) {
                continue;
            }
            if (CouponUtil.isCouponUsable(1, 0, item, coupon)) {
                return true;
            }
        }
        return false;
    }

    private void bindEnjoyReadCard() {
        final EnjoyReadByVipConfigBean enjoyConfig = ReadConfigUtil.getEnjoyReadByVipConfig();
        // Shown only with a config present, in the continue-buy state, and to a non-VIP user.
        if (enjoyConfig == null || !VipUtil.isContinueBuyVip() || VipUtil.isVip()) {
            enjoyReadLayout.setVisibility(View.GONE);
        } else {
            enjoyReadLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(enjoyConfig.title)) {
                ((TextView) findViewById(R.id.tv_enjoy_read_title)).setText(enjoyConfig.title);
            }
            if (!TextUtils.isEmpty(enjoyConfig.description)) {
                ((TextView) findViewById(R.id.tv_enjoy_read_description)).setText(enjoyConfig.description);
            }
            StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr9501", "wkr950103", -1, query(), System.currentTimeMillis(), -1, null);
        }

        // The click listener is attached even when the card is hidden; it opens a page only when
        // the config has a URL.
        enjoyReadCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatManager.getInstance().reportClick(extSourceId(), getPageCode(), "wkr9501", "wkr950103", -1, query(), System.currentTimeMillis(), -1, null);
                if (enjoyConfig != null && !TextUtils.isEmpty(enjoyConfig.url)) {
                    // Adds source=wkr950103 to the configured URL's query while keeping its
                    // existing parameters.
                    String url = Uri.parse(enjoyConfig.url).buildUpon().appendQueryParameter("source", "wkr950103").toString();
                    ActivityNavigator.openUrl(SignInVipActivity.this, url);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.setLightStatusBar(this, true);
        // needCheck is cleared before querying, so each return from the pay app triggers only one
        // check.
        if (isPayPending()) {
            payResult.needCheck = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_sign_charge", 1);
        } else if (orderId != 0) {
            if (payWaitDialog != null && payWaitDialog.isShowing()) {
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_sign_charge", 1);
            }
        }
    }

    /**
     * Creates one LoadingDialog on first use. Null or empty text shows its default message, and
     * the method does nothing once the activity is finishing.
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

    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private boolean hasVouchers() {
        return vouchers != null && vouchers.size() != 0;
    }

    /**
     * Sets the coupon, recomputes the discount and refreshes the coupon row. The arrow and darker
     * text show only while any voucher exists.
     */
    private void applyCoupon(CouponBean coupon) {
        selectedCoupon = coupon;
        // A null selectedVipItem passes 0 as the price, so no item means the discount is computed
        // against zero.
        couponDiscount = DateUtil.toDouble(CouponUtil.getDiscountAmount(selectedVipItem == null ? 0 : selectedVipItem.getReal_price(), selectedCoupon));
        couponAmountView.setText(couponHintText());
        if (hasVouchers()) {
            couponArrowView.setVisibility(View.VISIBLE);
            couponAmountView.setTextColor(getResources().getColor(R.color.gray_66));
        } else {
            couponArrowView.setVisibility(View.GONE);
            couponAmountView.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    /**
     * Checks run in this order: no vouchers, none usable for this item, none chosen, then the
     * money-off text built from couponDiscount.
     */
    private String couponHintText() {
        List<CouponBean> coupons = CouponUtil.getUsableCoupons(1, 0, selectedVipItem, vouchers);
        if (vouchers == null || vouchers.size() == 0) {
            return getString(R.string.no_can_use_coupon);
        }
        if (coupons == null || coupons.size() == 0) {
            return getString(R.string.position_no_can_use_coupon);
        }
        if (selectedCoupon == null) {
            return getString(R.string.not_use_coupon);
        }
        return getString(R.string.unit_rmb_cn_reduce, couponDiscount + "");
    }

    /**
     * Falls back to an empty code when no pay way is known.
     */
    private String getPayWayCode() {
        return payWay == null ? "" : payWay.getCode();
    }

    /**
     * Starts a new charge order for the selected item; the order result returns through
     * handleChargeOrder.
     */
    private void submitPayment() {
        if (privacyCheckBox.getVisibility() == View.VISIBLE && !privacyCheckBox.isChecked()) {
            return;
        }
        // Nothing happens without both a pay way and a selected item. The order fields are reset
        // so that stats and pay events cannot refer to the previous order.
        if (payWay != null && selectedVipItem != null) {
            orderId = 0;
            isQuickPay = 0;
            chargeData = null;
            // In network-check mode 0 with no connection, the request is skipped and a creation
            // stat with status -3 is reported.
            if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(context)) {
                ToastUtil.showToast(context, "加载失败，请检查网络后重试");
                StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701016", readStatFlag(), query(),
                        System.currentTimeMillis(), buildStatParams(String.valueOf(-3), null));
                return;
            }
            showLoading(null);
            // The item's full real price is sent together with the coupon id, not the discounted
            // amount.
            double chargeAmount = DateUtil.toDouble(selectedVipItem.getReal_price());
            String couponId = selectedCoupon == null ? "" : selectedCoupon.id;
            ChargePresenter.getInstance().createChargeOrder(getPayWayCode(), chargeAmount, true, selectedVipItem.getId(),
                    12, originUrl, "", "vip_sign_charge",
                    0, 1, 0, couponId, 7);
        }
    }

    /**
     * Fills the page from the list response. On any failure or empty data it shows the retry state
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean bean) {
        // Lists requested by other pages share this event type, so only this page's tag is
        // handled.
        if (!"vip_sign_charge".equals(bean.getTag())) {
            return;
        }
        if (bean.getCode() == 0 && bean.hasData()) {
            vouchers = bean.getData().getVoucher_list();
            VipInfoBean vipInfo = bean.getData().getVip_info();
            // Defaults to NOT_VIP when the response has no vip info; buildChargeStatParams reads
            // this value.
            if (vipInfo != null) {
                vipType = vipInfo.getIs_vip();
            } else {
                vipType = VipType.NOT_VIP;
            }
            List<VipListRespBean.DataBean.VipMenuBean> vipMenus = bean.getData().getVipmenu();
            rightsRecycler.setAdapter(new VipMenuAdapter(this, vipMenus, new VipMenuAdapter.VipMenuClickListener() {
                @Override
                public void onMenuClick(int index, VipListRespBean.DataBean.VipMenuBean menu) {
                    ActivityNavigator.openUrl(SignInVipActivity.this, menu.getAction());
                }
            }));

            vipItems = bean.getData().getVipitems();
            // The same filter runs in onActivityResult when the pay way changes, so both must stay
            // in step.
            List<VipListRespBean.DataBean.VipItemsBean> expectVipItems = new ArrayList<>();
            if (vipItems != null) {
                String payWayIcon = payWay == null ? "" : payWay.getIcon();
                boolean isH5Pay = (payWay != null && payWay.is_h5 == 1);
                for (VipListRespBean.DataBean.VipItemsBean item : vipItems) {
                    // continue_buy items are dropped for an H5 pay way, or when they list
                    // supported pay ways that lack the current pay way's icon key. Example: icon
                    // "alipay" with a list of ["wechat"] drops the item. Other items are always
                    // kept.
                    if (item.continue_buy == 1) {
                        if (isH5Pay) {
                            continue;
                        }
                        List<String> payIdList = item.support_pay_way;
                        if (payIdList != null && !payIdList.contains(payWayIcon)) {
                            continue;
                        }
                    }
                    expectVipItems.add(item);
                }
            }
            // The starting index comes from the coupon named by userVoucherId, or else the saved
            // price id. Later picks re-choose the best coupon and save the new price id.
            vipItemAdapter = new VipPriceAdapter(this, expectVipItems, new VipPriceAdapter.OnPriceSelectListener() {
                @Override
                public void onPriceSelected(int index, VipListRespBean.DataBean.VipItemsBean item) {
                    selectedVipItem = item;
                    applyCoupon(CouponUtil.getBestCoupon(1, 0, item, vouchers));
                    updatePriceText();
                    ReaderSettings.getInstance().setVipBuyPriceId(selectedVipItem.getId());
                }
            },
                    findSelectedVipItemIndex(expectVipItems, findCouponById(userVoucherId)));
            pricesRecycler.setAdapter(vipItemAdapter);

            // The selection is read back from the adapter, so the starting item and its best
            // coupon match what is highlighted.
            selectedVipItem = ((VipPriceAdapter) pricesRecycler.getAdapter()).getSelectedItem();
            CouponBean coupon = CouponUtil.getBestCoupon(1, 0, selectedVipItem, vouchers);
            applyCoupon(coupon);
            updatePriceText();
            stateView.hide();

            StatManager.getInstance().reportExposure(extSourceId(), getPageCode(), "wkr9501", "wkr950101", readStatFlag(), query(),
                    System.currentTimeMillis(), -1, buildStatParams(null, null));
        } else {
            stateView.showRetry();
        }
    }

    /**
     * Example: with items A, B and C, a coupon usable only on B returns 1. With no coupon and a
     * saved price id equal to C's id, it returns 2. Otherwise it returns 0, and a null or empty
     * list also returns 0.
     */
    private int findSelectedVipItemIndex(List<VipListRespBean.DataBean.VipItemsBean> vipItems, CouponBean selectedCoupon) {
        int selectedIndex = -1;
        if (vipItems == null || vipItems.isEmpty()) {
            return 0;
        }

        if (selectedCoupon != null) {
            for (int i = 0; i < vipItems.size(); i++) {
                if (CouponUtil.isCouponUsable(1, 0, vipItems.get(i), selectedCoupon)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // Runs only when no coupon chose an item; it falls back to the price id saved by the last
        // selection.
        if (selectedIndex == -1) {
            int buyPriceId = ReaderSettings.getInstance().getVipBuyPriceId();
            for (int i = 0; i < vipItems.size(); i++) {
                int vipId = vipItems.get(i).getId();
                if (buyPriceId == vipId) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        return selectedIndex == -1 ? 0 : selectedIndex;
    }

    /**
     * Returns the first voucher whose id equals the given id. It returns null for an empty id,
     * before vouchers have loaded, or when nothing matches.
     */
    private CouponBean findCouponById(String vid) {
        if (!TextUtils.isEmpty(vid) && vouchers != null) {
            for (CouponBean coupon : vouchers) {
                if (coupon == null) {
                    continue;
                }
                if (vid.equals(coupon.id)) {
                    return coupon;
                }
            }
        }
        return null;
    }

    private void updatePayWayView() {
        payWay = PayWayUtils.getDefaultPayWay(this, null);
        payWayNameView.setText(payWay.getName());
        String iconPath = payWay.getIcon();
        // Network icons load through Glide with wk_logo on error. The keys "alipay" and "wechat"
        // map to bundled drawables, and any other value uses wk_logo.
        if (!TextUtils.isEmpty(iconPath) && (iconPath.startsWith("http") || iconPath.startsWith("https"))) {
            Glide.with(WKRApplication.getInstance()).load(iconPath).asBitmap().error(R.drawable.wk_logo).into(payWayIconView);
        } else {
            if ("alipay".equals(iconPath)) {
                payWayIconView.setImageResource(R.drawable.alipay_logo);
            } else if ("wechat".equals(iconPath)) {
                payWayIconView.setImageResource(R.drawable.wx_logo);
            } else {
                payWayIconView.setImageResource(R.drawable.wk_logo);
            }
        }
    }

    private void updatePriceText() {
        if (selectedVipItem == null) {
            return;
        }
        // Example: real price 30 with discount 5 puts 25 in the pay text. The original price
        // always goes on a second line.
        final String realPrice = String.valueOf(DateUtil.subtract(DateUtil.toDouble(selectedVipItem.getReal_price()), couponDiscount));
        String payText = getString(R.string.pay_with_money, realPrice);
        String originPrice = "\n" + getString(R.string.origin_price_format, DateUtil.formatPrice(selectedVipItem.getPrice()));
        String couponDiscountText = getString(R.string.discount_coupon_price, String.valueOf(couponDiscount));
        String buttonText;
        // The coupon line sits between the pay text and the original price only when there is a
        // discount.
        if (couponDiscount > 0) {
            buttonText = payText + couponDiscountText + originPrice;
        } else {
            buttonText = payText + originPrice;
        }
        SpannableString spannableString = new SpannableString(buttonText);
        if (couponDiscount > 0) {
            // The 12dp span covers exactly the coupon text inserted after payText.
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(12.0F)), payText.length(),
                    payText.length() + couponDiscountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Everything from the line break to the end, meaning the original-price line, is drawn at
        // 11dp.
        int lineBreakIndex = buttonText.indexOf("\n");
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(11.0F)), lineBreakIndex,
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // strike through the original price, skipping the line break and the first three characters of its text
        spannableString.setSpan(new StrikethroughSpan(), lineBreakIndex + 1 + 3,
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payButton.setText(spannableString);
    }

    /**
     * Shared stat payload for this page. status and message are added only when non-empty. Each
     * non-empty query parameter of originUrl is merged in and replaces any same-named key.
     */
    private JSONObject buildStatParams(String status, String messageParam) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderId);
            jsonObject.put("amount", DateUtil.subtract(DateUtil.toDouble(selectedVipItem.getReal_price()), couponDiscount));
            jsonObject.put("origin_price", DateUtil.toDouble(selectedVipItem.getReal_price()));
            if (!TextUtils.isEmpty(status)) {
                jsonObject.put("status", status);
            }
            if (!TextUtils.isEmpty(messageParam)) {
                jsonObject.put("message", messageParam);
            }
            if (selectedVipItem != null) {
                jsonObject.put("vippriceid", selectedVipItem.getId());
            }
            if (!TextUtils.isEmpty(fromItemCode)) {
                jsonObject.put("source", fromItemCode);
                jsonObject.put("fromitemcode", fromItemCode);
            }
            jsonObject.put("payway", getPayWayCode());
            jsonObject.put("sourceid", 12);
            jsonObject.put("charge_source_id", 7);

            jsonObject.put("vipsourceid", 0);
            if (selectedCoupon != null) {
                jsonObject.put("coupon_id", selectedCoupon.id);
                jsonObject.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            if (isVipBuyType) {
                jsonObject.put("vipbuytype", 1);
            } else {
                jsonObject.put("vipbuytype", 0);
            }
            if (!TextUtils.isEmpty(originUrl)) {
                Uri uri = Uri.parse(originUrl);
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        String value = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            jsonObject.put(key, value);
                        }
                    }
                }
            }
            // Reports 1 when the privacy box is hidden, otherwise its checked state.
            jsonObject.put("privacy_check", privacyCheckBox.getVisibility() == View.VISIBLE ? (privacyCheckBox.isChecked() ? 1 : 0) : 1);
            jsonObject.put("is_quickpay", isQuickPay);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommonChargeActivity(CommonChargeActivityRespBean bean) {
        if (!"vip_sign_charge".equals(bean.getTag())) {
            return;
        }
        // Only a successful response sets the offer; a failure leaves any earlier value in place.
        if (bean.getCode() == 0) {
            cancelCharge = bean.getData().cancel_charge;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean checkResult) {
        // This runs before the tag filter, so a paid result for any tag clears
        // discountCheckPending.
        if (checkResult.getCode() == 0 && checkResult.getData() != null && checkResult.getData().getState() == 2) {
            discountCheckPending = false;
        }
        if (!"vip_sign_charge".equals(checkResult.getTag())) {
            return;
        }

        if (checkResult.getCode() == 0) {
            onChargeCheckSuccess(checkResult);
        } else {
            // Code -3 gets a network toast, code 1 gets no toast, and any other code gets a
            // generic failure toast. Every failure is reported with its mapped error code.
            if (checkResult.getCode() == -3) {
                ToastUtil.showToast(this.getApplicationContext(), R.string.network_exception_tips);
            } else if (checkResult.getCode() != 1) {
                ToastUtil.show("充值失败");
            }
            String errMsg = checkResult.getMessage();
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "check charge from server failed";
            }
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams(String.valueOf(ChargeErrorUtil.getErrorCode(checkResult)), errMsg));
        }
    }

    /**
     * Any state other than 2 opens the wait dialog and reports status c_10001 with the state.
     * State 2 goes on to the outcome.
     */
    private void onChargeCheckSuccess(ChargeCheckRespBean result) {
        dismissLoading();
        if (result == null || result.getData() == null || result.getData().getState() != 2) {
            showPayWaitDialog();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams("c_10001",
                            "state_" + (result.getData() == null ? "" : result.getData().getState())));
            return;
        }
        onDiscountCheckResult(result);
    }

    /**
     * Also serves as the callback of DiscountOrderDialog. It closes the wait dialog first, and
     * non-discount orders send three extra stats before the outcome.
     */
    private void onDiscountCheckResult(ChargeCheckRespBean checkResult) {
        if (payWaitDialog != null && payWaitDialog.isShowing()) {
            payWaitDialog.dismiss();
        }
        if (checkResult.getData().isNotDiscountOrder()) {
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams(String.valueOf(checkResult.getCode()), checkResult.getMessage()));
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr27010253", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams(String.valueOf(checkResult.getCode()), checkResult.getMessage()));
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701059", readStatFlag(), null,
                    System.currentTimeMillis(), buildChargeStatParams(orderId, "0"));
        }
        showSignInOutcome(checkResult);
    }

    /**
     * Non-VIP results show a balance dialog with balance plus coupon, for example 300 and 50
     * giving 350. VIP results show VipBuyDialog, and closing it finishes the activity.
     */
    private void showSignInOutcome(ChargeCheckRespBean result) {
        final VipInfoBean vipInfo = result.getData().getVip_info();
        if (vipInfo == null || vipInfo.getIs_vip() != VipType.VIP) {
            int balance = result.getData().getBalance();
            int totalBalance = balance + result.getData().getCoupon();
            showSupplementResult(totalBalance);
            return;
        }
        final int newSupplementSignInCount = result.getData().getNew_supplement_sign_count();
        int payCoupon = result.getData().getPay_coupon();
        boolean isH5Pay = payResult != null && payResult.payType == 1;
        final Dialog vipBuyDialog = new VipBuyDialog(this, vipInfo, newSupplementSignInCount, payCoupon, isVipBuyType, isH5Pay);
        vipBuyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The result Intent is set only on the plain-Intent path; route launches just
                // finish.
                if (TextUtils.isEmpty(originUrl)) {
                    Intent intent = new Intent();
                    intent.putExtra("wkwnreader.intent.extra.VIP_INFO", (Parcelable) vipInfo);
                    intent.putExtra("wkwnreader.intent.extra.SIGNIN_DATE", signinDate);
                    intent.putExtra("wkwnreader.intent.extra.NEW_SUPPLEMENT_SIGNIN_COUNT", newSupplementSignInCount);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        vipBuyDialog.show();
    }

    /**
     * Closing the balance dialog finishes the activity; nothing is shown once it is already
     * finishing.
     */
    public void showSupplementResult(int balance) {
        if (this.isFinishing()) {
            return;
        }
        final BalanceDialog balanceDialog = new BalanceDialog(this);
        balanceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        balanceDialog.showBalance(balance);
    }

    /**
     * Stores the new order and then either checks it directly or launches the pay SDK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean result) {
        // Checked before the tag filter, so a discount offer on any tag's order clears
        // discountCheckPending.
        if (result.getCode() == 0 && result.hasData() && result.getData().discount_pay != null) {
            discountCheckPending = false;
        }
        if (!"vip_sign_charge".equals(result.getTag())) {
            return;
        }
        if (result.getCode() == 0 && result.hasData()) {
            orderId = result.getData().getOrder_id();
            isQuickPay = result.getData().fast_pay;
            chargeData = result.getData();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701016", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams(String.valueOf(result.getCode()), result.getMessage()));
            // A quick-paid order skips the SDK and goes straight to the check.
            if (isQuickPay == 1) {
                WKRApplication.getInstance().sessionStartTime = orderId;
                showLoading("正在查询支付结果...");
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_sign_charge", 1);
                return;
            }
            // The helper is created on first use and reused for later orders.
            if (payLauncher == null) {
                payLauncher = new ChargeHelper();
            }
            payResult = payLauncher.pay(this, result.getData());
            dismissLoading();
            // Stamping sessionStartTime with the order id lets the pay-event handlers recognise
            // results for this order.
            if (payResult.isSuccess()) {
                WKRApplication.getInstance().sessionStartTime = orderId;
            } else {
                StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                        System.currentTimeMillis(), buildStatParams(payResult.errorCode, payResult.errorMessage));
            }
        } else {
            // Code -3 gets a network toast, code 101023 gets the server message or a hint to pick
            // another pay way, and code 1 stays silent.
            String msg = result.getMessage();
            if (result.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (result.getCode() == 101023) {
                ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "请求支付异常，请选择其他支付方式" : msg);
            } else if (result.getCode() != 1) {
                ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "加载失败，请重试" : msg);
            }
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701016", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams(String.valueOf(ChargeErrorUtil.getErrorCode(result)), result.getMessage()));
        }
    }

    /**
     * Ignores events for other orders. Success checks the order, while cancel and failure cancel
     * it; unlike the three handlers below, this one does not offer the discount dialog.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_sign_charge", 1);
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr27010111", readStatFlag(),
                    query(), System.currentTimeMillis(), buildStatParams("0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams("c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams("c_40001", "wifi pay failed"));
        }
    }

    /**
     * Same flow as handleWifiEvent, reporting c_70002 or c_70001, and it then offers the discount
     * dialog after a cancel or failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_sign_charge", 1);
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr27010111", readStatFlag(),
                    query(), System.currentTimeMillis(), buildStatParams("0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams("c_70002", "wifi sdk pay cancel"));
            showDiscountOrderDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams("c_70001", "wifi sdk pay failed"));
            showDiscountOrderDialog();
        }
    }


    /**
     * Same flow for AliPayEvent codes, reporting c_80002 or c_80001 and passing the event's stat
     * code as the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if (PayEventCodes.ALI_PAY_SUCCESS == event.getCode()) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_sign_charge", 1);
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr27010111", readStatFlag(),
                    query(), System.currentTimeMillis(), buildStatParams("0", event.getStatCode()));
        } else if (PayEventCodes.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams("c_80002", event.getStatCode()));
            showDiscountOrderDialog();
        } else if (PayEventCodes.ALI_PAY_FAILURE == event.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(), query(),
                    System.currentTimeMillis(), buildStatParams("c_80001", event.getStatCode()));
            showDiscountOrderDialog();
        }
    }

    /**
     * Same flow for WeiXinPayEvent, with its response code deciding the branch and the event's own
     * stat code and message reported.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        int code = event.getTagResp();
        if (code == PayEventCodes.WX_PAY_SUCCESS) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "vip_sign_charge", 1);
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr27010111", readStatFlag(),
                    query(), System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
        } else if (code == PayEventCodes.WX_PAY_CANCEL) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(),
                    query(), System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
            showDiscountOrderDialog();
        } else if (code == PayEventCodes.WX_PAY_FAILURE) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().reportStat(extSourceId(), getPageCode(), "wkr9501", "wkr2701017", readStatFlag(),
                    query(), System.currentTimeMillis(), buildStatParams(event.getStatCode(), event.getStatMsg()));
            showDiscountOrderDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherChangeEvent(VoucherChangeEvent event) {
        if (vouchers == null || TextUtils.isEmpty(event.getVoucherId())) {
            return;
        }
        // Only type 2 changes are handled here; any other type is ignored.
        if (event.getType() != 2) {
            return;
        }
        for (CouponBean coupon : vouchers) {
            if (event.getVoucherId().equals(coupon.id)) {
                // The loop breaks right after removing, so iteration never continues over the
                // modified list.
                vouchers.remove(coupon);
                break;
            }
        }
        // Unless the removed voucher was the selected one, the current pricing stays as it is.
        if (selectedCoupon == null || !event.getVoucherId().equals(selectedCoupon.id)) {
            return;
        }
        CouponBean coupon = CouponUtil.getBestCoupon(1, 0, selectedVipItem, vouchers);
        applyCoupon(coupon);
        updatePriceText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChanged(VipStatusChangedEvent event) {
        // Reloads the list so prices, vouchers and vip info reflect the new status.
        stateView.showLoading();
        ChargePresenter.getInstance().requestVipList("vip_sign_charge", "sign");
        if (VipUtil.isVip()) {
            enjoyReadLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event) {
        // Leaves the page as soon as the user no longer has enjoy-read.
        if (!VipUtil.hasEnjoyRead()) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // When no retention dialog is shown, the home case falls through to the default
            // handling.
            case android.R.id.home:
                if (handleBackDiscount()) {
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (handleBackDiscount()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns true when it opened the retention dialog instead of leaving. That happens only once,
     * while an offer exists and no discount check has cleared the flag.
     */
    private boolean handleBackDiscount() {
        if (discountCheckPending && cancelCharge != null) {
            // Cleared before showing, so a second back press leaves normally.
            discountCheckPending = false;

            CancelChargeDialog cancelChargeDialog = new CancelChargeDialog(this);
            cancelChargeDialog.setCancelCharge(cancelCharge);
            cancelChargeDialog.setFromType(2);
            cancelChargeDialog.setStatParams(getPageCode(), "wkr950101", extSourceId());
            // A purchase made in the dialog goes straight to the outcome, closing it drops the
            // offer, and an error closes the page.
            cancelChargeDialog.setListener(new CancelChargeDialog.OrderRetainListener() {
                @Override
                public void onChargeSuccess(ChargeCheckRespBean checkResult, int dialogType) {
                    showSignInOutcome(checkResult);
                }

                @Override
                public void onClose(boolean discountEnable) {
                    discountCheckPending = false;
                    cancelCharge = null;
                }

                @Override
                public void onError() {
                    finish();
                }
            });
            cancelChargeDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Returns false when the latest order carries no discount offer; otherwise it shows the offer
     * and returns true.
     */
    private boolean showDiscountOrderDialog() {
        if (chargeData == null || chargeData.discount_pay == null) {
            return false;
        }
        // The offer is told which order it replaces before the dialog opens.
        chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
        DiscountOrderDialog discountOrderDialog = new DiscountOrderDialog(this);
        discountOrderDialog.setDiscountPay(chargeData.discount_pay);
        discountOrderDialog.setStatParams(getPageCode(), "wkr950101", extSourceId());
        discountOrderDialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean bean) {
                onDiscountCheckResult(bean);
            }
        });
        discountOrderDialog.show();
        return true;
    }

    /**
     * Unlike buildStatParams, this uses the item's real_point values. Example: real point 3000
     * with couponDiscount 5 gives an amount of 2500. orderid is omitted when it is 0.
     */
    private JSONObject buildChargeStatParams(long orderId, String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (orderId != 0) {
                jsonObject.put("orderid", orderId);
            }
            if (selectedVipItem != null) {
                jsonObject.put("amount", selectedVipItem.getReal_point() - couponDiscount * 100);
                jsonObject.put("origin_price", selectedVipItem.getReal_point());
            }
            jsonObject.put("status", status);
            if (!TextUtils.isEmpty(fromItemCode)) {
                jsonObject.put("source", fromItemCode);
            }
            jsonObject.put("sourceid", 12);
            jsonObject.put("charge_source_id", 7);
            if (selectedVipItem != null) {
                jsonObject.put("vippriceid", selectedVipItem.getId());
            }
            // Here vipbuytype comes from the list's vip info rather than isVipBuyType.
            if (vipType == VipType.NOT_VIP) {
                jsonObject.put("vipbuytype", 0);//购买VIP
            } else {
                jsonObject.put("vipbuytype", 1);//续费VIP
            }
            if (selectedCoupon != null) {
                jsonObject.put("coupon_id", selectedCoupon.id);
                jsonObject.put("coupon_original_id", selectedCoupon.voucher_id);
            }

            if (!TextUtils.isEmpty(originUrl)) {
                Uri uri = Uri.parse(originUrl);
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        String value = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            jsonObject.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * One dialog is created and reused. Confirm re-checks the order, and cancel offers the
     * discount dialog if the order has one.
     */
    private void showPayWaitDialog() {
        if (isFinishing()) {
            return;
        }
        if (payWaitDialog == null) {
            payWaitDialog = new PayCheckDialog(this);
            payWaitDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("正在查询支付结果...");
                    ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, 1, "vip_sign_charge");
                }

                @Override
                public void onCancel() {
                    showDiscountOrderDialog();
                }
            });
        }
        // Type 2 is used after H5 payments (payType 1); every other case uses type 1.
        payWaitDialog.setResultType(payResult != null && payResult.payType == 1 ? 2 : 1);
        payWaitDialog.show();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that parseIntentExtras reads the new Intent through getIntent.
        setIntent(intent);
        parseIntentExtras();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the pay-way picker started with code 207; only a confirmed choice refreshes
        // the pay way and filters the items again.
        if (requestCode == 207 && resultCode == Activity.RESULT_OK) {
            updatePayWayView();
            List<VipListRespBean.DataBean.VipItemsBean> expectVipItems = new ArrayList<>();
            if (vipItems != null) {
                String payWayIcon = payWay == null ? "" : payWay.getIcon();
                boolean isH5Pay = (payWay != null && payWay.is_h5 == 1);
                for (VipListRespBean.DataBean.VipItemsBean item : vipItems) {
                    if (item.continue_buy == 1) {
                        if (isH5Pay) {
                            continue;
                        }
                        List<String> payIdList = item.support_pay_way;
                        if (payIdList != null && !payIdList.contains(payWayIcon)) {
                            continue;
                        }
                    }
                    expectVipItems.add(item);
                }
            }
            // The adapter is null until the list has loaded; the unfiltered items are then
            // re-filtered and the best coupon is chosen for the new selection.
            if (vipItemAdapter != null) {
                vipItemAdapter.setItems(expectVipItems);
                selectedVipItem = vipItemAdapter.getSelectedItem();
                CouponBean coupon = CouponUtil.getBestCoupon(1, 0, selectedVipItem, vouchers);
                applyCoupon(coupon);
                updatePriceText();
            }
        }
        // Forwarded for every request code so stateView can react when the settings screen
        // returns.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    public boolean isToolbarTransparent() {
        return false;
    }

    @Override
    protected boolean isStatusBarLightMode() {
        return true;
    }

    @Override
    public boolean isTitleBarHidden() {
        return false;
    }

    /**
     * Built once in initContent and unregistered in onDestroy.
     */
    private ActivityCallbackHelper.ActivityCallback lifecycleListener = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(lifecycleListener);
    }

    @Override
    protected String getPageCode() {
        // Page code reported as the page in every stat call made here.
        return "wkr95";
    }
}
