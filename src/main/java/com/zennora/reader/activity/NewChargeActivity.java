/*
 * Runs the account top-up screen. It reads launch options, asks ChargePresenter for pay ways and
 * price tiers, lets the user pick a tier, pay way and coupon, then creates an order and follows
 * its payment to a checked result. Server replies and payment-SDK outcomes arrive as EventBus
 * events, filtered by the "new_account_recharge" tag or by matching the app-wide sessionStartTime
 * to orderId. The shared fields originPrice, couponDiscount, fastPayDiscount, selectedCoupon and
 * selectedPayWay feed getPayAmount, the button label and every stat payload, so updatePayInfo must
 * run after any selection changes. Within this class, orders are created only in submitCharge,
 * which first clears the previous order state.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BannerAdapter;
import com.zennora.reader.adapter.PriceAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.CouponDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.NewChargeSuccessEvent;
import com.zennora.reader.event.WeiXinBusinessEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.fragment.ChargeFragment;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.subscribe.constant.SubscribeSource;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.EventUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.util.WechatPayHelper;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.FastPayCheckView;
import com.zennora.reader.view.PayWayDynamicView;
import com.zennora.reader.view.PrivacyCheckBox;
import com.zennora.reader.view.StateView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened through the ARouter path "/go/newcharge". The activity acts as its own click listener for
 * the pay-way slots, voucher row, VIP tip, privacy box and recharge button, as the StateView retry
 * listener and as the PayWayDynamicView change listener.
 */
@Route(path = "/go/newcharge")
public class NewChargeActivity extends BaseActivity implements View.OnClickListener, StateView.StateListener, PayWayDynamicView.PayWayChangeListener {

    private StateView stateView;
    private LinearLayout supplementTipLayout;
    private TextView supplementTipText;
    private ExpandBannerView bannerView;
    private RelativeLayout payWayContainer;
    private PayWayDynamicView payWayDynamicView;
    private RecyclerView priceRecyclerView;
    private LinearLayout voucherLayout;
    private TextView voucherValueText;
    private TextView chargeTipText;
    private TextView vipTipText;
    private TextView rechargeButton;
    private PrivacyCheckBox privacyCheckBox;
    private FastPayCheckView fastPayCheckView;

    private LinearLayout payAboveLayout;
    private LinearLayout payBelowLayout;
    private LinearLayout payWayOneLayout;
    private LinearLayout payWayTwoLayout;
    private LinearLayout payWayThreeLayout;
    private LinearLayout payWayFourLayout;
    private ImageView payWayArrow;
    private LinearLayout payWayExpandLayout;

    /**
     * Created on first use in showPayConfirmDialog and reused afterwards. onResume checks whether
     * it is showing to decide whether to query the current order again.
     */
    private PayCheckDialog payDialog = null;
    private CouponDialog couponDialog = null;
    /**
     * Holds the balance dialog after a successful charge. It is dismissed and dropped in onDestroy
     * so it does not outlive the activity.
     */
    private BalanceDialog resultDialog;

    /**
     * Charge-way response data after trimPriceItems has run. It stays null until a successful
     * reply arrives, and every price or pay-way helper checks for that null.
     */
    private ChargeWayRespBean.DataBean chargeWayData;
    /**
     * Data of the most recent order reply. submitCharge clears it, and showDiscountOrderDialog
     * needs it to be non-null to offer a discounted retry.
     */
    private ChargeRespBean.DataBean chargeData;
    private CouponBean selectedCoupon;
    /**
     * The pay way in use. It is set by bindPayWays, by slot clicks and by onPayWayChanged, and
     * getPayWayCode prefers it over the saved preference.
     */
    private PayWaysBean selectedPayWay;

    private PriceAdapter priceAdapter;
    private BannerAdapter bannerAdapter;
    /**
     * Application-level foreground/background callback. It is registered in initView and
     * unregistered in onDestroy.
     */
    private ActivityCallbackHelper.ActivityCallback backListener = null;

    private ChargeHelper payResultHandler;
    /**
     * Set from the pay result's needCheck after a successful SDK launch. The next onResume then
     * queries the order once and clears the flag.
     */
    private boolean pendingPayResult = false;
    /**
     * Id of the order being paid. It is 0 before an order exists and after submitCharge resets it,
     * and payment-SDK events are accepted only when the app-wide sessionStartTime equals this
     * value.
     */
    private long orderId;
    @Autowired(name = "is_supplement")
    public boolean isSupplement = false;
    @Autowired(name = "signin_date")
    public String signinDate = null;
    @Autowired(name = "wkwnreader.intent.extra.FROM_ITEM_CODE")
    public String fromItemCode;
    @Autowired(name = "user_voucher_id")
    public String userVoucherId;
    @Autowired(name = "is_user_voucher")
    public boolean isUserVoucher = true;
    @Autowired(name = "need_charge_point")
    public int needChargePoint;
    @Autowired(name = "new_charge_from_tag")
    public String newChargeFromTag;
    @Autowired(name = "wkwnreader.intent.extra.CHARGE_SOURCE")
    public int chargeSource;
    /**
     * Not injected. It is read only on the plain-Intent path and is reported as button_type in the
     * stat payloads.
     */
    public String buttonType;
    @Autowired(name = "supplement_source")
    public String supplementSource;

    private List<CouponBean> couponList;
    private LoadingDialog loadingDialog;
    private String callbackUrl;

    /**
     * chargeDouble takes the selected tier's double-charge flag in submitCharge. couponMinLimit
     * records the min_limit of the coupon matched in findBestPriceIndex.
     */
    private int chargeDouble, couponMinLimit;
    private int chargePoint;
    /**
     * originPrice is the first argument of the latest updatePayInfo call. couponDiscount is the
     * deduction of the applied coupon in the same unit, because DateUtil.pointToYuan converts it
     * back from hundredths.
     */
    private double originPrice, couponDiscount;

    /**
     * Set from the order reply's fast_pay field. When it is 1, handleChargeOrder skips the SDK and
     * queries the order result straight away.
     */
    private int fastPayFlag;
    private String wechatOrderId;
    /**
     * fastPayFailCharge becomes 1 when a fast-pay attempt falls back to a normal charge, and it is
     * reported in stats. fastPayDiscountId is sent with createChargeOrder and is reset to 0 on
     * fallback.
     */
    private int fastPayFailCharge, fastPayDiscountId;

    /**
     * Time of the last accepted recharge-button tap, used for the 1000 ms debounce.
     */
    private long lastClickTime = 0L;

    @Override
    public void onBookItemClick(int book_id) {
        ActivityNavigator.openBookDetailById(NewChargeActivity.this, book_id, true);
    }

    private boolean parseIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            callbackUrl = intent.getStringExtra("NTeRQWvye18AkPd6G");
            // Injection runs only on this path, so callbackUrl is set and the Autowired keys are
            // used. For example, is_supplement here and wkwnreader.intent.extra.IS_SUPPLEMENT on
            // the other path.
            ARouter.getInstance().inject(this);
            // A non-empty voucher id forces isUserVoucher to true, whatever the is_user_voucher
            // extra held.
            if (!TextUtils.isEmpty(userVoucherId)) {
                isUserVoucher = true;
            }
        } else {
            callbackUrl = null;
            if (intent.hasExtra("wkwnreader.intent.extra.IS_SUPPLEMENT")) {
                isSupplement = intent.getBooleanExtra("wkwnreader.intent.extra.IS_SUPPLEMENT", false);
            }
            if (intent.hasExtra("wkwnreader.intent.extra.SIGNIN_DATE")) {
                signinDate = intent.getStringExtra("wkwnreader.intent.extra.SIGNIN_DATE");
            }
            if (intent.hasExtra("user_voucher_id")) {
                userVoucherId = getIntent().getStringExtra("user_voucher_id");
            }
            if (intent.hasExtra("is_user_voucher")) {
                isUserVoucher = intent.getBooleanExtra("is_user_voucher", true);
            }
            if (intent.hasExtra("need_charge_point")) {
                needChargePoint = intent.getIntExtra("need_charge_point", 0);
            }

            if (intent.hasExtra("new_charge_from_tag")) {
                newChargeFromTag = intent.getStringExtra("new_charge_from_tag");
            }
            if (intent.hasExtra("wkwnreader.intent.extra.CHARGE_SOURCE")) {
                chargeSource = intent.getIntExtra("wkwnreader.intent.extra.CHARGE_SOURCE", -1);
            }
            if (intent.hasExtra("wkwnreader.intent.extra.FROM_ITEM_CODE")) {
                fromItemCode = intent.getStringExtra("wkwnreader.intent.extra.FROM_ITEM_CODE");
            }
            if (intent.hasExtra("wkwnreader.intent.extra.BUTTON_TYPE")) {
                buttonType = intent.getStringExtra("wkwnreader.intent.extra.BUTTON_TYPE");
            }

            if (intent.hasExtra("supplement_source")) {
                supplementSource = intent.getStringExtra("supplement_source");
            }
        }

        // A missing or non-positive source falls back by launch type: 6 when callbackUrl is
        // non-empty, 1000 for a supplement launch, otherwise 1. For example, a plain launch
        // without a CHARGE_SOURCE extra keeps the default 0 and ends up as 1.
        if (chargeSource <= 0) {
            if (TextUtils.isEmpty(callbackUrl)) {
                if (isSupplement) {
                    chargeSource = 1000;
                } else {
                    chargeSource = 1;
                }
            } else {
                chargeSource = 6;
            }
        }
        return true;
    }

    /**
     * The order matters. initView reads fromItemCode for the privacy stat, so the extras must be
     * parsed first, and initData touches views that initView looks up.
     */
    @Override
    protected void initContent() {
        parseIntentExtras();
        initView();
        initData();
    }


    private void initView() {
        setContentView(R.layout.activity_charge_new3);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        supplementTipLayout = findViewById(R.id.layout_tip_supplement);
        supplementTipText = findViewById(R.id.tv_tip_supplement);
        bannerView = findViewById(R.id.bannerView);
        priceRecyclerView = findViewById(R.id.rl_charge_prices);
        voucherLayout = findViewById(R.id.ll_voucher_item);
        voucherValueText = findViewById(R.id.tv_voucher_value);
        chargeTipText = findViewById(R.id.tv_charge_tip);
        vipTipText = findViewById(R.id.tv_charge_vip_tips);
        rechargeButton = findViewById(R.id.tv_recharge_btn);
        stateView = findViewById(R.id.stateView);

        payAboveLayout = findViewById(R.id.ll_pay_pay_above);
        payBelowLayout = findViewById(R.id.ll_pay_pay_below);
        payWayOneLayout = findViewById(R.id.ll_pay_way_one);
        payWayTwoLayout = findViewById(R.id.ll_pay_way_two);
        payWayThreeLayout = findViewById(R.id.ll_pay_way_three);
        payWayFourLayout = findViewById(R.id.ll_pay_way_four);
        payWayArrow = findViewById(R.id.iv_pay_way_arrow);
        payWayExpandLayout = findViewById(R.id.ll_pay_way_expend);

        payWayOneLayout.setOnClickListener(this);
        payWayTwoLayout.setOnClickListener(this);
        payWayThreeLayout.setOnClickListener(this);
        payWayFourLayout.setOnClickListener(this);
        payWayExpandLayout.setOnClickListener(this);
        stateView.setStateListener(this);
        voucherLayout.setOnClickListener(this);
        vipTipText.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        // Price tiers are laid out three per row. Nested scrolling and item animations are off, so
        // the grid sizes to its content and selection changes do not animate.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        priceRecyclerView.setLayoutManager(manager);
        priceRecyclerView.setNestedScrollingEnabled(false);
        manager.setAutoMeasureEnabled(true);
        priceRecyclerView.setItemAnimator(null);


        bannerView.getIndicator().setGravity(Gravity.CENTER);
        // Makes the banner full screen width with a 4:1 ratio. For example, a 1080 px wide screen
        // gives a 270 px tall banner.
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        layoutParams.width = DensityUtil.getScreenWidth(this);
        layoutParams.height = layoutParams.width / 4;
        bannerView.setLayoutParams(layoutParams);

        privacyCheckBox = findViewById(R.id.pcb_privacy);
        privacyCheckBox.setOnClickListener(this);
        // The privacy-box show event is sent only when the layout shows the box. It carries
        // fromItemCode when present and always type 1.
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            JSONObject btnJson = new JSONObject();
            try {
                if (!TextUtils.isEmpty(fromItemCode)) {
                    btnJson.put("fromitemcode", fromItemCode);
                }
                btnJson.put("type", 1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            StatManager.getInstance().onShowEvent(null,
                    getPageCode(),
                    "wkr13501",
                    "wkr1350101",
                    -1,
                    null, System.currentTimeMillis(), -1, btnJson);
        }
        fastPayCheckView = findViewById(R.id.fpcv_fast_pay);
        // Toggling fast pay recomputes the amount and button label for the current tier. Showing
        // the fast-pay view sends the pay-show stat again.
        fastPayCheckView.setFastPayChangedListener(new FastPayCheckView.FastPayChangedListener() {
            @Override
            public void onFastPayShown() {
                NewChargeActivity.this.reportPayClick();
            }

            @Override
            public void onFastPayCheckedChanged(boolean checked) {
                NewChargeActivity.this.refreshPayInfo(getSelectedPoint(), getSelectedItemId());
            }

            @Override
            public void onVisibilityChanged() {

            }
        });

        payWayContainer = findViewById(R.id.rl_pay_way);
        payWayDynamicView = findViewById(R.id.pwdv_pay_way);
        payWayDynamicView.setPayWayChangeDListener(this);

        // Built only once per activity instance. When the app goes to the background while this
        // listener is registered, it shows a toast built from a string resource and the app name.
        if (backListener == null) {
            backListener = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(NewChargeActivity.this.getString(R.string.back_home_care_tips),
                            NewChargeActivity.this.getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {
                }
            };
        }
        ActivityCallbackHelper.getInstance(this.getApplication()).register(backListener);
    }

    /**
     * Shows the current title and starts the charge-way request. It then sets visibility from
     * launch options: the supplement tip follows isSupplement, and the voucher row needs both the
     * app feature flag and isUserVoucher.
     */
    private void initData() {
        setChargeTitle();
        loadChargeWays();
        if (isSupplement) {
            supplementTipLayout.setVisibility(View.VISIBLE);
            supplementTipText.setVisibility(View.VISIBLE);
        } else {
            supplementTipLayout.setVisibility(View.GONE);
            supplementTipText.setVisibility(View.GONE);
        }
        if (ReadConfigUtil.isAppFeatureEnabled() && isUserVoucher) {
            voucherLayout.setVisibility(View.VISIBLE);
        } else {
            voucherLayout.setVisibility(View.GONE);
        }

        // The VIP tip is hidden for an unexpired VIP, for an empty signinDate, or when VIP is not
        // open for the user. Otherwise it is shown and a show event is sent.
        if ((VipUtil.isVip() && !UserUtils.getUser().isVipExpired()) || TextUtils.isEmpty(signinDate) || !UserUtils.getUser().isVipOpen()) {
            vipTipText.setVisibility(View.GONE);
        } else {
            vipTipText.setVisibility(View.VISIBLE);
            StatManager.getInstance().onShowEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr120102", -1, null,
                    System.currentTimeMillis(), -1, null);
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white_main;
    }

    @Override
    protected String getPageCode() {
        return "wkr12";
    }

    @Override
    public void onPageReady() {

    }

    /**
     * On return to the foreground, a pending SDK result is queried exactly once. If no result is
     * pending but an order exists and the confirm dialog is still up, the order is queried again
     * so the dialog can close on success.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingPayResult) {
            pendingPayResult = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "new_account_recharge", 0);
        } else if (orderId != 0) {
            if (payDialog != null && payDialog.isShowing()) {
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "new_account_recharge", 0);
            }
        }
    }

    /**
     * Dismisses the result dialog before the superclass teardown so it does not stay attached to a
     * finished window. The background callback is then removed.
     */
    @Override
    protected void onDestroy() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        super.onDestroy();
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(backListener);
    }

    /**
     * Shows the loading state and requests pay ways and price tiers tagged "new_account_recharge".
     * The reply arrives in handleChargeWay, and onRetry calls this method again.
     */
    private void loadChargeWays() {
        stateView.showLoading();
        // This local value is separate from the chargeSource field. It is 2 when the from-tag
        // contains ChargeFragment's simple name, 1 for either order source tag, and 0 otherwise.
        int chargeSource = 0;
        if (newChargeFromTag != null && newChargeFromTag.contains(ChargeFragment.class.getSimpleName())) {
            chargeSource = 2;
        } else if (SubscribeSource.ORDER_SOURCE.equals(newChargeFromTag) || SubscribeSource.ORDER_SOURCE_ALT.equals(newChargeFromTag)) {
            chargeSource = 1;
        }
        ChargePresenter.getInstance().requestChargeWays(
                1,
                callbackUrl,
                "new_account_recharge",
                this.isSupplement ? 1 : 0,
                2,
                1,
                chargeSource
        );
    }


    /**
     * Ignores replies with other tags. On success it trims the price tiers and keeps the coupon
     * list, and then, if a usable pay way and at least one price tier exist, binds banner, pay
     * ways and prices before hiding the state view. Otherwise the retry view stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeWay(ChargeWayRespBean respBean) {
        if (!"new_account_recharge".equals(respBean.getTag())) {
            return;
        }
        if (respBean.getCode() != 0) {
            stateView.showRetry();
        } else {
            EventUtil.record("account", 0, 0, "3");
            // Trimming happens before hasPayWayItems, so the emptiness check sees the tiers that
            // will be shown. A reply without data or price items leaves chargeWayData null.
            chargeWayData = trimPriceItems(respBean.getData());
            couponList = respBean.getData() == null ? null : respBean.getData().getVoucher_list();
            if (!hasPayWayItems()) {
                stateView.showRetry();
            } else {
                setChargeTitle();
                initBanner();

                bindPayWays();
                setupPriceList();
                if (this.isSupplement && chargeWayData != null && chargeWayData.getRepair_signin_top_text() != null) {
                    supplementTipText.setText(chargeWayData.getRepair_signin_top_text());
                }
                stateView.hide();
                reportPayClick();
            }
            // The charge style is stored even when the retry view was shown because pay ways or
            // prices were missing.
            if (respBean.getData() != null) {
                BookCachePresenter.getInstance().setChargeStyle(respBean.getData().getStyle());
            }
        }
    }

    /**
     * Style 0 fills up to four fixed slots from the server's pay-way list. Any other style passes
     * the whole list to PayWayDynamicView and hides the fixed container.
     */
    private void bindPayWays() {
        if (chargeWayData == null || chargeWayData.getItems() == null) {
            return;
        }
        if (chargeWayData.getStyle() == 0) {
            PayWaysBean selectedWay = null;
            List<PayWaysBean> nomalWays = new ArrayList<>();
            List<PayWaysBean> moreWays = new ArrayList<>();
            // Splits non-null ways into shown ones (is_show 1) and extra ones. The last way with
            // is_select 1 becomes the preselected one.
            for (PayWaysBean payWay : chargeWayData.getItems()) {
                if (payWay == null) {
                    continue;
                }
                if (payWay.is_show == 1) {
                    nomalWays.add(payWay);
                } else {
                    moreWays.add(payWay);
                }
                if (payWay.is_select == 1) {
                    selectedWay = payWay;
                }
            }

            // If the server marks none as shown, every item, in server order, is treated as shown
            // and there are no extra ways.
            if (nomalWays.size() == 0) {
                moreWays.clear();
                nomalWays.addAll(chargeWayData.getItems());
            }
            // With no is_select flag, the first shown way is preselected. selectedPayWay must be
            // set before bindPayWayView, which marks the matching slot as selected.
            if (selectedWay == null && nomalWays.size() > 0) {
                selectedWay = nomalWays.get(0);
            }
            selectedPayWay = selectedWay;
            // With one or two shown ways, the extras go into slots three and four. Slots three and
            // four are bound only when there are extras, and the lower row stays hidden behind the
            // arrow until it is expanded.
            if (nomalWays.size() == 1) {
                payWayOneLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayOneLayout, nomalWays.get(0));
                payWayTwoLayout.setVisibility(View.GONE);
                payAboveLayout.setVisibility(View.VISIBLE);
                payBelowLayout.setVisibility(View.GONE);
                if (moreWays.size() == 1) {
                    payWayThreeLayout.setVisibility(View.VISIBLE);
                    bindPayWayView(payWayThreeLayout, moreWays.get(0));
                    payWayFourLayout.setVisibility(View.GONE);
                    payWayArrow.setVisibility(View.VISIBLE);
                    payWayArrow.setRotation(0f);
                } else if (moreWays.size() >= 2) {
                    payWayThreeLayout.setVisibility(View.VISIBLE);
                    bindPayWayView(payWayThreeLayout, moreWays.get(0));
                    payWayFourLayout.setVisibility(View.VISIBLE);
                    bindPayWayView(payWayFourLayout, moreWays.get(1));
                    payWayArrow.setVisibility(View.VISIBLE);
                    payWayArrow.setRotation(0f);
                }
            } else if (nomalWays.size() == 2) {
                payWayOneLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayOneLayout, nomalWays.get(0));
                payWayTwoLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayTwoLayout, nomalWays.get(1));
                payAboveLayout.setVisibility(View.VISIBLE);
                payBelowLayout.setVisibility(View.GONE);
                if (moreWays.size() == 1) {
                    payWayThreeLayout.setVisibility(View.VISIBLE);
                    bindPayWayView(payWayThreeLayout, moreWays.get(0));
                    payWayFourLayout.setVisibility(View.GONE);
                    payWayArrow.setVisibility(View.VISIBLE);
                    payWayArrow.setRotation(0f);
                } else if (moreWays.size() >= 2) {
                    payWayThreeLayout.setVisibility(View.VISIBLE);
                    bindPayWayView(payWayThreeLayout, moreWays.get(0));
                    payWayFourLayout.setVisibility(View.VISIBLE);
                    bindPayWayView(payWayFourLayout, moreWays.get(1));
                    payWayArrow.setVisibility(View.VISIBLE);
                    payWayArrow.setRotation(0f);
                }
            } else if (nomalWays.size() == 3) {
                payWayOneLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayOneLayout, nomalWays.get(0));
                payWayTwoLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayTwoLayout, nomalWays.get(1));
                payWayThreeLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayThreeLayout, nomalWays.get(2));
                payWayFourLayout.setVisibility(View.GONE);
                payAboveLayout.setVisibility(View.VISIBLE);
                payBelowLayout.setVisibility(View.VISIBLE);
                payWayArrow.setVisibility(View.INVISIBLE);
            } else {
                payWayOneLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayOneLayout, nomalWays.get(0));
                payWayTwoLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayTwoLayout, nomalWays.get(1));
                payWayThreeLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayThreeLayout, nomalWays.get(2));
                payWayFourLayout.setVisibility(View.VISIBLE);
                bindPayWayView(payWayFourLayout, nomalWays.get(3));
                payAboveLayout.setVisibility(View.VISIBLE);
                payBelowLayout.setVisibility(View.VISIBLE);
                payWayArrow.setVisibility(View.INVISIBLE);
            }

            payWayContainer.setVisibility(View.VISIBLE);
            payWayDynamicView.setVisibility(View.GONE);
        } else {
            payWayDynamicView.setStatParams(getExtSourceId(), getPageCode(), "wkr1201", "wkr120103", "wkr120101");
            payWayDynamicView.setPayWays(chargeWayData.getItems());

            payWayContainer.setVisibility(View.GONE);
            payWayDynamicView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Builds the tier adapter once and replaces its items on later replies. It selects the tier
     * chosen by findBestPriceIndex, using the incoming voucher id, and then recomputes pay info.
     */
    private void setupPriceList() {
        if (priceAdapter == null) {
            priceAdapter = new PriceAdapter(this, new PriceAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    refreshPayInfo(getSelectedPoint(), getSelectedItemId());
                    // After a manual tier pick, the launch voucher id no longer steers selection,
                    // and the picked tier's points are saved as the preferred tier for the next
                    // visit.
                    userVoucherId = null;
                    ReaderPrefs.setNewChargePrice(getSelectedItem() == null ? 0 : getSelectedItem().getPoint());
                }
            }, getPriceItems());
        } else {
            priceAdapter.setItems(getPriceItems());
        }
        int selectedIndex = findBestPriceIndex(getPriceItems(), userVoucherId);
        priceAdapter.setSelectedIndex(selectedIndex);
        priceRecyclerView.setAdapter(priceAdapter);
        refreshPayInfo(getSelectedPoint(), getSelectedItemId());
    }

    /**
     * Returns true only when charge-way data exists, its first pay way is non-null with a
     * non-empty code, and at least one price tier exists.
     */
    private boolean hasPayWayItems() {
        if (chargeWayData == null) {
            return false;
        }
        List<PayWaysBean> payWays = chargeWayData.getItems();
        if (payWays == null || payWays.isEmpty()) {
            return false;
        }
        PayWaysBean firstWay = payWays.get(0);
        if (firstWay == null) {
            return false;
        }
        if (TextUtils.isEmpty(firstWay.getCode())) {
            return false;
        }
        if (getPriceItems() == null || getPriceItems().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Fills a pay-way slot with the way's name and icon and stores the way in the view's tag,
     * which the slot click handlers read back. A null way leaves the slot unchanged.
     */
    private void bindPayWayView(View view, PayWaysBean payWaysBean) {
        if (payWaysBean == null) {
            return;
        }
        TextView titleView = view.findViewById(R.id.tv_pay_way_name);
        ImageView iconView = view.findViewById(R.id.iv_pay_way_icon);
        titleView.setText(payWaysBean.getName());
        String icon = payWaysBean.getIcon();
        // A URL icon loads through Glide, with the app logo as its error image. The keywords
        // alipay and wechat map to bundled logos, and anything else shows the app logo.
        if (!TextUtils.isEmpty(icon) && (icon.startsWith("http") || icon.startsWith("https"))) {
            Glide.with(WKRApplication.getInstance())
                    .load(icon)
                    .asBitmap()
                    .error(R.drawable.wk_logo)
                    .into(iconView);
        } else if ("alipay".equals(icon)) {
            iconView.setImageResource(R.drawable.alipay_logo);
        } else if ("wechat".equals(icon)) {
            iconView.setImageResource(R.drawable.wx_logo);
        } else {
            iconView.setImageResource(R.drawable.wk_logo);
        }
        view.setTag(payWaysBean);
        // Selection is matched by pay-way id against selectedPayWay, so only the preselected slot
        // appears selected after binding.
        if (selectedPayWay != null && selectedPayWay.getId() == payWaysBean.getId()) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
    }

    private void setChargeTitle() {
        setTitle("充值");
    }


    /**
     * Price minus coupon deduction minus fast-pay discount, floored at zero. For example, 30 - 5 -
     * 2 = 23, while 6 with a 10 deduction gives 0, which the recharge button rejects.
     */
    private double getPayAmount() {
        double amount = DateUtil.subtract(DateUtil.subtract(originPrice, couponDiscount), fastPayDiscount);

        if (amount > 0.0d) {
            return amount;
        } else {
            return 0.0d;
        }
    }

    /**
     * Reply to requestPayInfo for WeChat-style fast pay. With WeChat info, it stores the order id
     * and opens the business view, whose return arrives as WeiXinBusinessEvent. Any error or
     * missing info falls back to a normal charge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayInfo(FastPayInfoRespBean dataRespBean) {
        if (!"new_account_recharge".equals(dataRespBean.getTag())) {
            return;
        }
        dismissLoading();
        if (dataRespBean.getCode() != 0 || dataRespBean.getData() == null) {
            resetFastPay();
        } else {
            if (dataRespBean.getData().getWechat_info() != null) {
                wechatOrderId = dataRespBean.getData().getWechat_info().getOrder_id();
                // The id is also stored in the shared static field, so handleWeiXinBusinessEvent
                // can confirm that the returning flow belongs to this activity's request.
                WechatPayHelper.currentOrderId = wechatOrderId;
                WechatPayHelper.openBusinessView(null, dataRespBean.getData().getWechat_info(), this);
            } else {
                resetFastPay();
            }
        }
    }

    /**
     * Reply to checkFastPayStatus. Status 1 hides the fast-pay view and submits the charge as a
     * fast-pay order, and every other status or error falls back to a normal charge. The status is
     * reported whenever data is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayCheckEvent(FastPayCheckRespBean dataRespBean) {
        if (!"new_account_recharge".equals(dataRespBean.getTag())) {
            return;
        }
        dismissLoading();
        if (dataRespBean.getCode() != 0 || !dataRespBean.hasData()) {
            resetFastPay();
        } else {
            if (selectedPayWay != null) {
                // Keeps the server status on the selected way so later checks and the fast-pay
                // view see whether fast pay is already enabled.
                selectedPayWay.fast_pay_status = dataRespBean.getData().getStatus();
            }
            if (dataRespBean.getData().getStatus() == 1) {
                fastPayCheckView.setVisibility(View.GONE);
                ToastUtil.showToast(R.string.open_success);
                submitCharge();
            } else {
                resetFastPay();
            }
        }
        if (dataRespBean.hasData()) {
            reportFastPayStatus(dataRespBean.getData().getStatus());
        }
    }

    /**
     * Unchecks fast pay, marks the attempt as a fallback and drops the fast-pay discount id before
     * submitting. As a result, a failed fast-pay setup still places an ordinary order.
     */
    private void resetFastPay() {
        fastPayCheckView.setChecked(false);
        fastPayFailCharge = 1;
        fastPayDiscountId = 0;
        submitCharge();
    }

    /**
     * Reply to checkCharge. Codes -3 and other non-zero values show a toast (code 1 shows none),
     * close loading and send a failure stat. Code 0 goes on to checkChargeResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean checkRespBean) {
        if (!"new_account_recharge".equals(checkRespBean.getTag())) {
            return;
        }
        // For Alipay or wifi fast pay, the returned fast-pay status is reported before the reply
        // code is checked.
        if (isAlipayOrWifiFastPay() && checkRespBean.hasData()) {
            reportFastPayStatus(checkRespBean.getData().getFast_pay_status());
        }
        if (checkRespBean.getCode() != 0) {
            if (checkRespBean.getCode() == -3) {
                ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
            } else if (checkRespBean.getCode() != 1) {
                ToastUtil.show("充值失败");
            }
            TextUtils.isEmpty(checkRespBean.getMessage());
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObject(orderId, "" + ChargeErrorUtil.getErrorCode(checkRespBean)));
            return;
        }

        checkChargeResult(checkRespBean);
    }

    /**
     * State 2 counts as a completed charge. Any other state, or no data, opens the pay-confirm
     * dialog so the user can query again or cancel, and reports the state as c_10001.
     */
    private void checkChargeResult(ChargeCheckRespBean checkRespBean) {
        dismissLoading();
        if (checkRespBean != null && checkRespBean.getData() != null && checkRespBean.getData().getState() == 2) {
            onChargeSuccess(checkRespBean);
        } else {
            showPayConfirmDialog();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "c_10001", "state_"
                            + (checkRespBean.getData() == null ? "" : String.valueOf(checkRespBean.getData().getState()))));
        }
    }

    /**
     * Reply to createChargeOrder. Errors toast according to code (-3 network, 101023 server
     * message or a fallback, 1 silent) and report with order id 0. On success, orderId,
     * fastPayFlag and chargeData are stored before payment is started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean orderRespBean) {
        if (!"new_account_recharge".equals(orderRespBean.getTag())) {
            return;
        }
        if (orderRespBean.getCode() != 0) {
            String msg = orderRespBean.getMessage();
            if (orderRespBean.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (orderRespBean.getCode() == 101023) {
                ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "请求支付异常，请选择其他支付方式" : msg);
            } else if (orderRespBean.getCode() != 1) {
                ToastUtil.showToast(WKRApplication.getInstance(), TextUtils.isEmpty(msg) ? "加载失败，请重试" : msg);
            }
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701016",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObject(0L, "" + ChargeErrorUtil.getErrorCode(orderRespBean)));
            return;
        }
        // A zero code is taken to mean data is present, and the stored orderId is what the SDK
        // event handlers compare against.
        orderId = orderRespBean.getData().getOrder_id();
        fastPayFlag = orderRespBean.getData().fast_pay;
        chargeData = orderRespBean.getData();

        if (isSupplement) {
            try {
                JSONObject supplementData = new JSONObject();
                supplementData.put("orderid", orderId);
                supplementData.put("amount", getPayAmount());
                supplementData.put("charge_get_double", chargeDouble);
                StatManager.getInstance().onCustomEvent(getExtSourceId(),
                        getPageCode(),
                        "wkr1201",
                        "wkr2701041", -1, null, System.currentTimeMillis(), supplementData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        StatManager.getInstance().onCustomEvent(getExtSourceId(),
                getPageCode(),
                "wkr1201",
                "wkr2701016",
                getPagePosition(),
                query(),
                System.currentTimeMillis(),
                buildStatObject(orderId, "" + orderRespBean.getCode()));
        // A fast-pay order needs no SDK step, so the result is queried at once. sessionStartTime
        // is still set to the order id, as on the normal path.
        if (fastPayFlag == 1) {
            WKRApplication.getInstance().sessionStartTime = orderId;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "new_account_recharge", 0);
            return;
        }

        if (payResultHandler == null) {
            payResultHandler = new ChargeHelper();
        }
        // ChargeHelper launches the payment for the order data. A successful launch ties app-wide
        // SDK events to this order, and needCheck decides whether onResume will query the result.
        PayWayUtils.PayResult payResult = payResultHandler.pay(this, orderRespBean.getData());
        dismissLoading();
        if (payResult.isSuccess()) {
            WKRApplication.getInstance().sessionStartTime = orderId;
            pendingPayResult = payResult.needCheck;
        } else {
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, payResult.errorCode, payResult.errorMessage));
        }
    }

    /**
     * Fires when the WeChat business view returns. It checks fast-pay status only if the returning
     * order id matches the one stored by handleFastPayInfo and a pay way is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinBusinessEvent(WeiXinBusinessEvent businessEvent) {
        if (!TextUtils.isEmpty(wechatOrderId) && wechatOrderId.equals(WechatPayHelper.currentOrderId) && selectedPayWay != null) {
            showLoading(getResources().getString(R.string.fast_pay_check_tips));
            ChargePresenter.getInstance().checkFastPayStatus("new_account_recharge", selectedPayWay.getIcon(), wechatOrderId, selectedPayWay.fast_pay_status);
        }
    }

    /**
     * Handles the Alipay SDK outcome for the current order only. Success queries the result.
     * Cancel and failure cancel the order, close loading, report c_80002 or c_80001 and may offer
     * a discounted retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent aliPayEvent) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if (PayEventCodes.ALI_PAY_SUCCESS == aliPayEvent.getCode()) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "new_account_recharge", 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr27010111",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "0", aliPayEvent.getStatCode()));
        } else if (PayEventCodes.ALI_PAY_CANCEL == aliPayEvent.getCode()) {
            // A cancel additionally shows a toast. The failure branch below shows none.
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "c_80002", aliPayEvent.getStatCode()));
            showDiscountOrderDialog();
        } else if (PayEventCodes.ALI_PAY_FAILURE == aliPayEvent.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "c_80001", aliPayEvent.getStatCode()));
            showDiscountOrderDialog();
        }
    }

    /**
     * Same flow as the Alipay handler for WeChat results, but the stat code and message come from
     * the event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent weChatEvent) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        int result = weChatEvent.getTagResp();
        if (result == PayEventCodes.WX_PAY_SUCCESS) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "new_account_recharge", 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr27010111",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, weChatEvent.getStatCode(), weChatEvent.getStatMsg()));
        } else if (result == PayEventCodes.WX_PAY_CANCEL) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, weChatEvent.getStatCode(), weChatEvent.getStatMsg()));
            showDiscountOrderDialog();
        } else if (result == PayEventCodes.WX_PAY_FAILURE) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, weChatEvent.getStatCode(), weChatEvent.getStatMsg()));
            showDiscountOrderDialog();
        }
    }

    /**
     * Wifi payment result for the current order. Unlike handleWifiPaySdkEvent, the cancel and
     * failure branches here do not offer the discounted retry dialog.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "new_account_recharge", 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr27010111",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "c_40001", "wifi pay failed"));

        }
    }

    /**
     * Wifi SDK result for the current order. Cancel and failure report c_70002 or c_70001 and then
     * may offer the discounted retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "new_account_recharge", 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr27010111",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "c_70002", "wifi sdk pay cancel"));
            showDiscountOrderDialog();

        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObjectWithMessage(orderId, "c_70001", "wifi sdk pay failed"));
            showDiscountOrderDialog();
        }
    }

    /**
     * Sets up the banner from the charge-way data, or hides it when the banner list is empty. Page
     * clicks open the decoded URL, and clicks and shows are reported only for banners with an item
     * code.
     */
    public void initBanner() {
        if (bannerView == null || chargeWayData == null) {
            return;
        }
        final List<BannerInfoBean> banners = chargeWayData.getBanner_list();
        if (banners == null || banners.size() <= 0) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        bannerAdapter = new BannerAdapter(this);
        bannerAdapter.setOnBannerPageClickListener(new BannerAdapter.OnBannerPageClickListener() {
            @Override
            public void onPageClick(int pageposition, View view, BannerInfoBean data) {

                // Taps are ignored for null data, for taps that ClickUtils judges too fast, and
                // for banners without a URL. The URL is checked again after decoding because
                // decoding can yield an empty string.
                if (data == null || ClickUtils.isClickTooFast() || TextUtils.isEmpty(data.getUrl())) {
                    return;
                }
                String url = Uri.decode(data.getUrl());
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                ActivityNavigator.openUrl(NewChargeActivity.this, url);
                if (!TextUtils.isEmpty(data.getItemcode())) {
                    StatManager.getInstance().reportClick(getExtSourceId(),
                            getPageCode(),
                            "wkr1202",
                            data.getItemcode(),
                            -1, null, System.currentTimeMillis(), -1, null);
                }
            }
        });
        bannerAdapter.setOnBannerItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
            @Override
            public void onItemShow(BannerInfoBean data) {
                if (!TextUtils.isEmpty(data.getItemcode())) {
                    StatManager.getInstance().onShowEvent(getExtSourceId(),
                            getPageCode(),
                            "wkr1202",
                            data.getItemcode(),
                            -1, null,
                            System.currentTimeMillis(), -1, null);
                }
            }
        });
        bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
            @Override
            public boolean canAutoScroll() {
                // Auto-scroll stops once the activity is finishing. The list is captured when the
                // listener is created.
                if (banners.isEmpty()) {
                    return false;
                }
                return !NewChargeActivity.this.isFinishing();
            }

            @Override
            public void onExpanded() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onCollapsed() {

            }
        });
        bannerView.setVisibility(View.VISIBLE);
        bannerAdapter.setData(banners);
        bannerView.setAdapter(bannerAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_voucher_item:
                // The coupon dialog opens only when coupons exist and is created once. It lists
                // the coupons usable at the current price, or every coupon when none is usable,
                // with the current choice marked.
                if (hasCoupons()) {
                    if (couponDialog == null) {
                        couponDialog = new CouponDialog(this, new CouponDialog.CouponSelectListener() {
                            @Override
                            public void onCouponSelected(CouponBean couponBean) {
                                // When no coupon fits the current tier, picking one moves the
                                // selection to the cheapest tier that satisfies it, if such a tier
                                // exists, and otherwise shows a toast. When some coupon fits, the
                                // picked one is applied directly.
                                List<CouponBean> useableList = CouponUtil.getUsableCoupons(0, (int) (originPrice * 100),
                                        null, couponList);
                                if (useableList.size() == 0 && couponBean != null && getPriceItems() != null && priceAdapter != null) {
                                    if (canUseCouponOnItems(getPriceItems(), couponBean)) {
                                        int newSelectedIndex = findBestPriceIndex(getPriceItems(), couponBean.id);
                                        int oldSelectedIndex = priceAdapter.getSelectedPosition();
                                        priceAdapter.setSelectedIndex(newSelectedIndex);
                                        // Both the old and new positions are redrawn so only one
                                        // tier appears selected. After that, pay info is
                                        // recomputed with the chosen coupon instead of the best
                                        // one.
                                        priceAdapter.notifyItemChanged(oldSelectedIndex);
                                        priceAdapter.notifyItemChanged(newSelectedIndex);
                                        updatePayInfo(getSelectedPoint(), getSelectedItemId(), true, couponBean);
                                    } else {
                                        ToastUtil.showToast(R.string.voucher_cant_use_tips);
                                    }
                                } else {
                                    updatePayInfo(getSelectedPoint(), getSelectedItemId(), true, couponBean);
                                }
                            }
                        });
                    }
                    List<CouponBean> useableList = CouponUtil.getUsableCoupons(0, (int) (originPrice * 100),
                            null, couponList);
                    couponDialog.setData(useableList.size() == 0 ? couponList : useableList, selectedCoupon);
                    couponDialog.show();
                }
                break;
            case R.id.ll_pay_way_expend:
                // Toggles the lower pay-way row and turns the arrow between 0 and 90 degrees.
                if (payBelowLayout.getVisibility() == View.VISIBLE) {
                    payBelowLayout.setVisibility(View.GONE);
                    payWayArrow.setRotation(0f);
                } else {
                    payBelowLayout.setVisibility(View.VISIBLE);
                    payWayArrow.setRotation(090f);
                }
                break;
            case R.id.ll_pay_way_one:
                // Each slot click reports the old and new way, marks only this slot as selected,
                // adopts the way from the slot's tag, recomputes pay info and saves the code as
                // the preferred way for next time.
                reportPayWayChange(selectedPayWay, (PayWaysBean) payWayOneLayout.getTag());
                payWayOneLayout.setSelected(true);
                payWayTwoLayout.setSelected(false);
                payWayThreeLayout.setSelected(false);
                payWayFourLayout.setSelected(false);
                selectedPayWay = (PayWaysBean) payWayOneLayout.getTag();
                refreshPayInfo(getSelectedPoint(), getSelectedItemId());
                if (selectedPayWay != null) {
                    ReaderSettings.getInstance().setPayWay(selectedPayWay.getCode());
                }
                reportPayClick();
                break;
            case R.id.ll_pay_way_two:
                reportPayWayChange(selectedPayWay, (PayWaysBean) payWayTwoLayout.getTag());
                payWayOneLayout.setSelected(false);
                payWayTwoLayout.setSelected(true);
                payWayThreeLayout.setSelected(false);
                payWayFourLayout.setSelected(false);
                selectedPayWay = (PayWaysBean) payWayTwoLayout.getTag();
                refreshPayInfo(getSelectedPoint(), getSelectedItemId());
                if (selectedPayWay != null) {
                    ReaderSettings.getInstance().setPayWay(selectedPayWay.getCode());
                }
                reportPayClick();
                break;
            case R.id.ll_pay_way_three:
                reportPayWayChange(selectedPayWay, (PayWaysBean) payWayThreeLayout.getTag());
                payWayOneLayout.setSelected(false);
                payWayTwoLayout.setSelected(false);
                payWayThreeLayout.setSelected(true);
                payWayFourLayout.setSelected(false);
                selectedPayWay = (PayWaysBean) payWayThreeLayout.getTag();
                refreshPayInfo(getSelectedPoint(), getSelectedItemId());
                if (selectedPayWay != null) {
                    ReaderSettings.getInstance().setPayWay(selectedPayWay.getCode());
                }
                reportPayClick();
                break;
            case R.id.ll_pay_way_four:
                reportPayWayChange(selectedPayWay, (PayWaysBean) payWayFourLayout.getTag());
                payWayOneLayout.setSelected(false);
                payWayTwoLayout.setSelected(false);
                payWayThreeLayout.setSelected(false);
                payWayFourLayout.setSelected(true);
                selectedPayWay = (PayWaysBean) payWayFourLayout.getTag();
                refreshPayInfo(getSelectedPoint(), getSelectedItemId());
                if (selectedPayWay != null) {
                    ReaderSettings.getInstance().setPayWay(selectedPayWay.getCode());
                }
                reportPayClick();
                break;
            // Reports the privacy box's new checked state.
            case R.id.pcb_privacy:
                JSONObject btnJson = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(fromItemCode)) {
                        btnJson.put("fromitemcode", fromItemCode);
                    }
                    btnJson.put("type", 1);
                    btnJson.put("privacy_check", privacyCheckBox.isChecked() ? 1 : 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                StatManager.getInstance().reportClick(null,
                        getPageCode(),
                        "wkr13501",
                        "wkr1350101",
                        -1, null, System.currentTimeMillis(), -1, btnJson);
                break;
            // Tapping the VIP tip closes this screen before the click is reported.
            case R.id.tv_charge_vip_tips:
                finish();
                StatManager.getInstance().reportClick(getExtSourceId(),
                        getPageCode(),
                        "wkr1201",
                        "wkr120102", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.tv_recharge_btn:
                // Taps less than 1000 ms after the last accepted one are dropped, so one press
                // cannot create two orders.
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = nowTime;
                try {
                    JSONObject json = new JSONObject();
                    json.put("paychannel", getPayWayCode());
                    json.put("payamount", getPayAmount());
                    json.put("charge_get_double", chargeDouble);
                    if (!TextUtils.isEmpty(fromItemCode)) {
                        json.put("fromitemcode", fromItemCode);
                    }
                    json.put("privacy_check", privacyCheckBox.isChecked() ? 1 : 0);
                    json.put("is_quickpay", isFastPayActive() ? 1 : 0);
                    json.put("fast_pay_show_count", ReaderPrefs.getFastPayShowTimes());
                    StatManager.getInstance().reportClick(getExtSourceId(),
                            getPageCode(),
                            "wkr1201",
                            "wkr120101",
                            -1,
                            query(), System.currentTimeMillis(), -1, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A zero amount, for example when coupon and discounts cover the whole price, is
                // refused before any request is made.
                if (getPayAmount() <= 0) {
                    ToastUtil.showToast(R.string.amount_error_limit);
                } else {
                    // Starts a fresh attempt as not being a fallback, with the discount id taken
                    // from the fast-pay view.
                    fastPayFailCharge = 0;
                    fastPayDiscountId = fastPayCheckView.getFastPayDiscountId();
                    // Fast pay through other ways (such as WeChat) first fetches setup info, and
                    // the charge is submitted later from the check reply. Alipay or wifi fast pay,
                    // and plain pay, go straight to submitCharge.
                    if (isFastPayActive() && !isAlipayOrWifiFastPay()) {
                        showLoading(null);
                        ChargePresenter.getInstance().requestPayInfo(selectedPayWay.getIcon(), fastPayDiscountId, "new_account_recharge");
                    } else {
                        submitCharge();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        loadChargeWays();
    }

    /**
     * Does nothing while finishing. The dialog is created lazily and reused, and an empty message
     * uses its default text.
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

    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the given sum in a reused balance dialog, unless the activity is finishing.
     */
    public void showChargeResultDialog(int amount) {
        if (isFinishing()) {
            return;
        }
        if (resultDialog == null) {
            resultDialog = new BalanceDialog(this);
        }
        resultDialog.showBalance(amount);
    }

    /**
     * Fast-pay discount computed in the last updatePayInfo. getPayAmount subtracts it.
     */
    private double fastPayDiscount = 0;

    public void refreshPayInfo(double moneyAmount, int point) {
        updatePayInfo(moneyAmount, point, false, null);
    }

    /**
     * Every caller in this class passes getSelectedPoint() as money and getSelectedItemId() as
     * point. originPrice therefore holds the adapter's selected-point value, and chargePoint holds
     * the item id sent to createChargeOrder. The method applies either the given coupon or the
     * best usable one, then rebuilds the button label and tip.
     */
    public void updatePayInfo(double money, int point, boolean updateSelectedCoupon, CouponBean couponBean) {
        originPrice = money;
        chargePoint = point;
        if (updateSelectedCoupon) {
            applyCoupon(couponBean);
        } else {
            // Without an explicit choice, the best coupon for the current price is picked again,
            // so a tier change can replace the coupon.
            CouponBean finalBean = CouponUtil.getBestCoupon(0, (int) (originPrice * 100), null, couponList);
            applyCoupon(finalBean);
        }
        fastPayCheckView.setPayInfo(selectedPayWay, getPayAmount());
        // The fast-pay discount is recomputed after the coupon is applied, because
        // getFastPayDiscountAmount compares it with originPrice minus couponDiscount.
        fastPayDiscount = getFastPayDiscountAmount();
        String firstText = String.format(getString(R.string.pay_with_money), String.valueOf(getPayAmount()));
        SpannableStringBuilder ssb = new SpannableStringBuilder(firstText);
        // The combined discount is appended in an 11dp span only when it is positive. For example,
        // a 5 coupon plus a 2 fast-pay discount appends 7.0.
        if (DateUtil.add(couponDiscount, fastPayDiscount) > 0) {
            String secondText = String.format(getString(R.string.discount_coupon_price), String.valueOf(DateUtil.add(couponDiscount, fastPayDiscount)));
            ssb.append(secondText);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.dp2px(11f));
            ssb.setSpan(sizeSpan, firstText.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        rechargeButton.setText(ssb);
        //充值提示
        StringBuilder chargeTip = new StringBuilder();
        // A double-charge tier gets its own tip. Otherwise a positive amount is converted to a
        // chapter count by money * 100 / 15.0, truncated.
        if (getSelectedItem() != null && getSelectedItem().getDouble_charge() == 1) {
            chargeTip.append(getString(R.string.first_charge_get_double_tips));
        } else if (money > 0) {
            // For example, money 3.0 gives 300 / 15.0 = 20 chapters, while 0.1 gives 0, so only
            // the general point-use tip is shown.
            int chapterCount = (int) (money * 100 / 15.0);
            if (chapterCount > 0) {
                chargeTip.append(String.format(getResources().getString(R.string.charge_read_chapter_tip),
                        String.valueOf(money), String.valueOf(chapterCount)));
                chargeTip.append(getString(R.string.cn_comma)).append(getString(R.string.point_use_tips));
            } else {
                chargeTip.append(getString(R.string.point_use_tips));
            }
        } else {
            chargeTip.append(getString(R.string.point_use_tips));
        }
        chargeTip.append("，充值成功后，如需退款，可联系客服协助处理，客服QQ：123456789");

        chargeTipText.setText(chargeTip);
        chargeTipText.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null while there is no charge-way data. Callers that iterate the result check for
     * null first.
     */
    private List<ChargeWayRespBean.DataBean.ItemsBean> getPriceItems() {
        if (chargeWayData == null) {
            return null;
        }
        return chargeWayData.getPrice_items();
    }

    /**
     * Falls back to 0 when no adapter or no selected item exists yet.
     */
    private int getSelectedItemId() {
        return getSelectedItem() == null ? 0 : getSelectedItem().getId();
    }

    private ChargeWayRespBean.DataBean.ItemsBean getSelectedItem() {
        if (priceAdapter == null) {
            return null;
        }
        return priceAdapter.getSelectedItem();
    }

    private double getSelectedPoint() {
        if (priceAdapter == null) {
            return 0;
        }
        return priceAdapter.getSelectedPoint();
    }

    /**
     * Resolves the pay-way code in order: the selected way, the saved preference, then the first
     * server item if hasPayWayItems holds. It can return null or empty when none of these exists.
     */
    private String getPayWayCode() {
        if (selectedPayWay != null) {
            return selectedPayWay.getCode();
        }

        String code = ReaderSettings.getInstance().getPayWay();
        if (TextUtils.isEmpty(code)) {
            if (hasPayWayItems()) {
                code = chargeWayData.getItems().get(0).getCode();
            }
        }
        return code;
    }

    private boolean hasCoupons() {
        return couponList != null && couponList.size() != 0;
    }

    /**
     * Returns early, keeping the previous selectedCoupon and couponDiscount, when vouchers are
     * disabled for the app or for this launch. Otherwise it stores the coupon, converts its
     * deduction on the price in hundredths (originPrice * 100, truncated) back to currency, and
     * updates the hint and row style.
     */
    private void applyCoupon(CouponBean couponBean) {
        if (voucherValueText == null || !ReadConfigUtil.isAppFeatureEnabled() || !isUserVoucher) {
            return;
        }
        selectedCoupon = couponBean;
        couponDiscount = DateUtil.pointToYuan(CouponUtil.getCouponDeduction((int) (originPrice * 100), couponBean));
        voucherValueText.setText(getCouponHint());

        if (hasCoupons()) {
            voucherValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_right_l, 0);
            voucherValueText.setTextColor(getResources().getColor(R.color.gray_33));
        } else {
            voucherValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            voucherValueText.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    /**
     * Hint order: no coupons at all, then no coupon usable at this price, then none selected, and
     * finally the deduction amount.
     */
    private String getCouponHint() {
        List<CouponBean> useableList = CouponUtil.getUsableCoupons(0, (int) (originPrice * 100),
                null, couponList);

        if (couponList == null || couponList.size() == 0) {
            return getString(R.string.no_can_use_coupon);
        } else {
            if (useableList == null || useableList.size() == 0) {
                return getString(R.string.position_no_can_use_coupon);
            }
        }
        if (selectedCoupon == null) {
            return getString(R.string.not_use_coupon);
        }

        return getString(R.string.unit_rmb_cn_reduce, "" + couponDiscount);
    }

    /**
     * Picks the tier to preselect. With a voucher id whose coupon has a positive min_limit, it
     * chooses the cheapest tier whose price * 100 reaches that limit. Otherwise, or when no tier
     * qualifies, it chooses the tier with points closest to the saved preference. An empty or null
     * list gives 0.
     */
    private int findBestPriceIndex(List<ChargeWayRespBean.DataBean.ItemsBean> priceItems, String couponId) {
        int minLimit = 0;
        if (isUserVoucher && !TextUtils.isEmpty(couponId) && couponList != null && priceItems != null) {
            couponMinLimit = minLimit;
            for (CouponBean couponBean : couponList) {
                if (couponId.equals(couponBean.id)) {
                    minLimit = couponBean.min_limit;
                    break;
                }
            }
            if (minLimit > 0) {
                couponMinLimit = minLimit;
                int bestIndex = -1;
                // For example, min_limit 3000 with prices 6, 30 and 50 selects the 30 tier,
                // because 3000 <= 3000 and it is cheaper than 50.
                for (int i = 0; i < priceItems.size(); i++) {
                    ChargeWayRespBean.DataBean.ItemsBean item = priceItems.get(i);
                    if (item == null) {
                        continue;
                    }
                    //满足券使用金额，且是最低价格档
                    if (minLimit <= (item.getPrice() * 100) && (bestIndex < 0 || item.getPrice() < priceItems.get(bestIndex).getPrice())) {
                        bestIndex = i;
                    }
                }
                if (bestIndex >= 0) {
                    return bestIndex;
                }
            }
        }

        // otherwise pick the item whose points are closest to the last chosen points
        int point = ReaderPrefs.getNewChargePrice();
        // For example, saved points 1000 with tiers of 600, 1200 and 3000 points give differences
        // 400, 200 and 2000, so index 1 is chosen. Ties keep the earlier tier because the
        // comparison is strict.
        int bestIndex = 0;
        double diffPoint = -1;
        int len = priceItems == null ? 0 : priceItems.size();
        for (int i = 0; i < len; i++) {
            ChargeWayRespBean.DataBean.ItemsBean item = priceItems.get(i);
            if (item == null) {
                continue;
            }
            if (diffPoint == -1 || Math.abs(item.getPoint() - point) < diffPoint) {
                diffPoint = Math.abs(item.getPoint() - point);
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    /**
     * Callback from PayWayDynamicView. Every change recomputes pay info, but only manual changes
     * report the click and save the preferred way.
     */
    @Override
    public void onPayWayChanged(PayWaysBean payWaysBean, boolean manual) {
        selectedPayWay = payWaysBean;
        refreshPayInfo(getSelectedPoint(), getSelectedItemId());
        if (manual) {
            reportPayClick();
            if (selectedPayWay != null) {
                ReaderSettings.getInstance().setPayWay(selectedPayWay.getCode());
            }
        }
    }

    // with more than six price items, keep up to five above the needed points plus the last item
    private ChargeWayRespBean.DataBean trimPriceItems(ChargeWayRespBean.DataBean data) {
        // Lists of six or fewer tiers are kept as they are. Longer lists keep, in order, up to
        // five tiers whose effective points exceed needChargePoint and then add the last tier
        // unless it was already kept. The data's list is replaced in place.
        if (data == null || data.getPrice_items() == null) {
            return null;
        }
        List<ChargeWayRespBean.DataBean.ItemsBean> priceItems = data.getPrice_items();
        if (priceItems.size() <= 6) {
            return data;
        }
        boolean hasSplit = false;
        List<ChargeWayRespBean.DataBean.ItemsBean> newItems = new ArrayList<>();
        for (int i = 0; i < priceItems.size(); i++) {
            ChargeWayRespBean.DataBean.ItemsBean item = priceItems.get(i);
            if (item == null) {
                continue;
            }
            int point = item.getPoint();
            // A double-charge tier counts with twice its points. For example, 300 doubled to 600
            // passes a need of 500.
            if (item.getDouble_charge() == 1) {
                point *= 2;
            }
            if (point > needChargePoint) {
                newItems.add(item);
                // Becomes true only when the tier just kept is the list's final one. For example,
                // with need 500 and points 100, 300, 600, 1000, 2000, 3000, 5000, 8000, the loop
                // keeps five tiers up to 5000, stops, and then appends 8000.
                hasSplit = i == priceItems.size() - 1;
            }
            if (newItems.size() == 5) {
                break;
            }
        }
        if (!hasSplit) {
            newItems.add(priceItems.get(priceItems.size() - 1));
        }
        data.setPrice_items(newItems);
        return data;
    }

    /**
     * Sends the pay-area show event with channel, amount, double flag, fast-pay state and show
     * count. Errors while building it are only printed.
     */
    private void reportPayClick() {
        try {
            JSONObject json = new JSONObject();
            json.put("paychannel", getPayWayCode());
            json.put("payamount", getPayAmount());
            json.put("charge_get_double", chargeDouble);
            if (!TextUtils.isEmpty(fromItemCode)) {
                json.put("fromitemcode", fromItemCode);
            }
            json.put("is_quickpay", isFastPayActive() ? 1 : 0);
            json.put("fast_pay_show_count", ReaderPrefs.getFastPayShowTimes());
            StatManager.getInstance().onShowEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr120101",
                    -1,
                    query(), System.currentTimeMillis(), -1, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps server status 1 to 0 and any other status to -1 in the fast-pay stat.
     */
    private void reportFastPayStatus(int status) {
        int state = status == 1 ? 0 : -1;
        try {
            JSONObject json = new JSONObject();
            json.put("source", fromItemCode);
            json.put("status", state);
            json.put("payway", selectedPayWay.getIcon());
            json.put("fast_pay_show_count", ReaderPrefs.getFastPayShowTimes());
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr2701",
                    "wkr27010397", -1, null, System.currentTimeMillis(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a pay-way switch, including only the codes of the ways that are non-null.
     */
    private void reportPayWayChange(PayWaysBean oldPayWay, PayWaysBean newPayWay) {
        try {
            JSONObject json = new JSONObject();
            if (oldPayWay != null) {
                json.put("orig_payway", oldPayWay.getCode());
            }
            if (newPayWay != null) {
                json.put("now_payway", newPayWay.getCode());
            }
            json.put("fromitemcode", "wkr120101");
            StatManager.getInstance().reportClick(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr120103",
                    -1,
                    query(), System.currentTimeMillis(), -1, json);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the order while a visible privacy box is unchecked, and records consent when it is
     * checked. It then clears the previous order state, refuses to continue when offline under
     * network check mode 0, and requests a new order whose reply lands in handleChargeOrder.
     */
    public void submitCharge() {
        if (privacyCheckBox.getVisibility() == View.VISIBLE && !privacyCheckBox.isChecked()) {
            ToastUtil.show(getString(R.string.privacy_toast_tips));
            return;
        }
        if (privacyCheckBox.getVisibility() == View.VISIBLE && privacyCheckBox.isChecked()) {
            PrefConfig.setHasAgreeProvancy(true);
            ChargePresenter.getInstance().reportPrivacyAgreed();
        }
        // Clearing these first means stale SDK events for an earlier order no longer match
        // orderId, and a later failure cannot offer a discount for the old order.
        orderId = 0;
        fastPayFlag = 0;
        chargeData = null;
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, "加载失败，请检查网络后重试");
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701016",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObject(-1L, "-3"));
            return;
        }
        showLoading(null);

        // No selected coupon is sent as an empty id. The double flag is captured here so the stats
        // for this order report it.
        String couponId = selectedCoupon == null ? "" : selectedCoupon.id;
        chargeDouble = getSelectedItem() == null ? 0 : getSelectedItem().getDouble_charge();
        boolean isAliPayFastPay = isAlipayOrWifiFastPay();

        ChargePresenter.getInstance().createChargeOrder(
                getPayWayCode(),
                originPrice,
                true,
                chargePoint,
                chargeSource,
                callbackUrl,
                signinDate,
                "new_account_recharge",
                0,
                0,
                0,
                0,
                couponId,
                1,
                isAliPayFastPay ? 1 : 0,
                fastPayDiscountId, 0L);
    }

    /**
     * Fast pay counts only when the box is checked and a pay way is selected. The two helpers
     * below rely on that before reading selectedPayWay.
     */
    private boolean isFastPayActive() {
        return fastPayCheckView.isFastPayChecked() && selectedPayWay != null;
    }

    private boolean isAlipayOrWifiFastPay() {
        return isFastPayActive() && ("alipay".equals(selectedPayWay.getIcon()) || "wifi".equals(selectedPayWay.getIcon()));
    }

    /**
     * Only discount type 0 is applied, and only when the price after the coupon is strictly
     * greater than the discount. For example, a 2.0 discount on 25 remaining gives 2.0, while on
     * 1.5 remaining it gives 0.
     */
    private double getFastPayDiscountAmount() {
        double discowntCount = 0;
        if (isFastPayActive() && selectedPayWay.fast_pay_discount != null) {
            PayWaysBean.FastPayDiscount discount = selectedPayWay.fast_pay_discount;
            if (discount.type == 0) {
                double discountDouble = DateUtil.pointToYuan(discount.amount);
                double totalMinDiscount = DateUtil.subtract(originPrice, couponDiscount);
                if (totalMinDiscount > discountDouble) {
                    discowntCount = discountDouble;
                }
            }
        }
        return discowntCount;
    }

    /**
     * Confirming queries the same orderId again, and cancelling may offer the discounted retry.
     * The dialog is created once and shown again on later calls.
     */
    private void showPayConfirmDialog() {
        if (isFinishing()) {
            return;
        }
        if (payDialog == null) {
            payDialog = new PayCheckDialog(this);
            payDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("正在查询支付结果...");
                    ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, 0, "new_account_recharge");
                }

                @Override
                public void onCancel() {
                    NewChargeActivity.this.showDiscountOrderDialog();
                }
            });
        }
        payDialog.show();
    }

    /**
     * Offers a discounted retry only if the last order reply carried discount_pay. The old order
     * id is recorded on it first, and the dialog's own check result flows into onChargeSuccess.
     * The return value reports whether it was shown.
     */
    private boolean showDiscountOrderDialog() {
        if (chargeData != null && chargeData.discount_pay != null) {

            chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
            DiscountOrderDialog discountOrderDialog = new DiscountOrderDialog(this);
            discountOrderDialog.setDiscountPay(chargeData.discount_pay);
            discountOrderDialog.setStatParams(getPageCode(), "wkr120101", getExtSourceId());
            discountOrderDialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
                @Override
                public void onChargeChecked(ChargeCheckRespBean checkRespBean) {
                    NewChargeActivity.this.onChargeSuccess(checkRespBean);
                }
            });
            discountOrderDialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the confirm dialog. A callback launch just shows a toast and finishes. Otherwise it
     * shows balance plus coupon and, for supplements, reports and returns to sign-in after 3
     * seconds.
     */
    private void onChargeSuccess(ChargeCheckRespBean checkRespBean) {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (!TextUtils.isEmpty(callbackUrl)) {
            ToastUtil.show("充值成功", false);
            finish();
        } else {
            showChargeResultDialog(checkRespBean.getData().getBalance() + checkRespBean.getData().getCoupon());
            if (isSupplement) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("orderid", orderId);
                    json.put("amount", getPayAmount());
                    json.put("source", supplementSource);
                    StatManager.getInstance().onCustomEvent(getExtSourceId(),
                            getPageCode(),
                            "wkr1201",
                            "wkr2701042", -1, null, System.currentTimeMillis(), json);
                    StatManager.getInstance().onCustomEvent(getExtSourceId(),
                            getPageCode(),
                            "wkr1201",
                            "wkr2701043", -1, null, System.currentTimeMillis(), json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The delayed step checks isDestroyed because the user may have left within the 3
                // seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NewChargeActivity.this.isDestroyed()) {
                            return;
                        }
                        Intent intent = new Intent(NewChargeActivity.this, SignInActivity.class);
                        intent.putExtra("wkwnreader.intent.extra.REQUEST_CODE", 4097);
                        intent.putExtra("wkwnreader.intent.extra.RESULT_CODE", Activity.RESULT_OK);
                        startActivity(intent);
                        finish();
                    }
                }, 3_000);
            }
        }
        // Only for a result that isNotDiscountOrder reports as true: it reports success, clears a
        // used first-charge double on the tier, removes the spent voucher and syncs the fast-pay
        // status.
        if (checkRespBean.getData().isNotDiscountOrder()) {
            StatManager.getInstance().onCustomEvent(getExtSourceId(),
                    getPageCode(),
                    "wkr1201",
                    "wkr2701017",
                    getPagePosition(),
                    query(),
                    System.currentTimeMillis(),
                    buildStatObject(orderId, "" + checkRespBean.getCode()));
            if (getSelectedItem() != null && getSelectedItem().getDouble_charge() == 1) {
                getSelectedItem().setDouble_charge(0);
                // priceAdapter is non-null here, because getSelectedItem returned an item only
                // through it.
                priceAdapter.notifyItemChanged(priceAdapter.getSelectedPosition());
                refreshPayInfo(getSelectedPoint(), getSelectedItemId());
            }
            removeCouponById(checkRespBean.getData().getUser_voucher_id());
            if (isAlipayOrWifiFastPay()) {
                if (selectedPayWay.fast_pay_status != checkRespBean.getData().getFast_pay_status()) {
                    selectedPayWay.fast_pay_status = checkRespBean.getData().getFast_pay_status();
                    this.refreshPayInfo(getSelectedPoint(), getSelectedItemId());
                }
            }
        }

        // When launched with a from-tag, the success is broadcast with that tag and the order id,
        // and the screen closes.
        if (!TextUtils.isEmpty(newChargeFromTag)) {
            NewChargeSuccessEvent successEvent = new NewChargeSuccessEvent();
            successEvent.setTag(newChargeFromTag);
            successEvent.setOrderId(orderId);
            EventBus.getDefault().post(successEvent);
            finish();
        }
    }

    /**
     * Removes the first coupon with this id. If it was the applied one, the best remaining coupon
     * is applied and pay info recomputed. A null list or id does nothing.
     */
    public void removeCouponById(String id) {

        if (couponList == null || id == null) {
            return;
        }

        Iterator<CouponBean> iterator = couponList.iterator();
        while (iterator.hasNext()) {
            CouponBean couponBean = iterator.next();
            if (id.equals(couponBean.id)) {
                iterator.remove();
                break;
            }
        }

        if (selectedCoupon != null) {
            if (id.equals(selectedCoupon.id)) {
                CouponBean newCoupon = CouponUtil.getBestCoupon(0, (int) (originPrice * 100), null, couponList);
                applyCoupon(newCoupon);
                refreshPayInfo(getSelectedPoint(), getSelectedItemId());
            }
        }
    }

    /**
     * Returns true as soon as one tier's price minus its discount, in hundredths, satisfies the
     * coupon.
     */
    private boolean canUseCouponOnItems(List<ChargeWayRespBean.DataBean.ItemsBean> priceItems, CouponBean coupon) {
        for (ChargeWayRespBean.DataBean.ItemsBean priceItem : priceItems) {
            if (priceItem == null) {
                continue;
            }
            double price = priceItem.getPrice();
            double vip_discount_amount = priceItem.getDiscount();
            // Both values are rounded to 4 places before subtracting. For example, price 30 and
            // discount 5 give 25.0000, checked as 2500.
            BigDecimal bigDecimal = new BigDecimal(price).setScale(4, RoundingMode.HALF_UP);
            BigDecimal subtracted = bigDecimal.subtract(new BigDecimal(vip_discount_amount).setScale(4, RoundingMode.HALF_UP));
            double moneyAmount = subtracted.doubleValue();
            moneyAmount = moneyAmount * 100;
            if (CouponUtil.isCouponUsable(0, (int) moneyAmount, null, coupon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shorthand that builds the stat payload without a message.
     */
    private JSONObject buildStatObject(long orderId, String status) {
        return buildStatObjectWithMessage(orderId, status, null);
    }

    /**
     * Builds the stat payload from the current price, discounts, pay way, source and coupon.
     * Exceptions are only printed, so the JSON built so far is still returned.
     */
    private JSONObject buildStatObjectWithMessage(long orderId, String status, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderid", orderId);
            json.put("amount", getPayAmount());
            json.put("origin_price", originPrice);
            json.put("status", status);
            json.put("charge_get_double", chargeDouble);
            if (!TextUtils.isEmpty(message)) {
                json.put("message", message);
            }
            json.put("payway", getPayWayCode());
            json.put("sourceid", chargeSource);
            json.put("charge_source_id", 1);
            if (!TextUtils.isEmpty(fromItemCode)) {
                json.put("source", fromItemCode);
            }

            if (selectedCoupon != null) {
                json.put("coupon_id", selectedCoupon.id);
                json.put("coupon_original_id", selectedCoupon.voucher_id);
            }

            json.put("button_type", buttonType);
            json.put("is_quickpay", fastPayFlag);
            json.put("is_fast_pay_fail_charge", fastPayFailCharge);

            // Each non-empty query parameter of callbackUrl is added as a key. A parameter named
            // like an earlier key, such as status, replaces it.
            if (!TextUtils.isEmpty(callbackUrl)) {
                Uri uri = Uri.parse(callbackUrl);
                Set<String> params = uri.getQueryParameterNames();
                if (params != null && params.size() > 0) {
                    for (String key : params) {
                        String value = uri.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value)) {
                            json.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Any touch-down first hides the fast-pay tips, then the event is dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fastPayCheckView.dismissTips();
        }
        return super.dispatchTouchEvent(ev);
    }
}
