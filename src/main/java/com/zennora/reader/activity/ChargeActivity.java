/*
 * Runs the account top-up screen. It asks ChargePresenter for pay ways, price items, vouchers and
 * banners, builds a selectable list of amounts, and turns the chosen amount, coupon and pay way
 * into a charge order. Presenter replies arrive as EventBus events on the main thread and are
 * filtered by tag, so replies meant for other screens are dropped. Once an order exists, an SDK,
 * web page or fast-pay flow runs; its result event triggers a server check, and the checked state
 * chooses between the balance dialog and a wait dialog. Shared fields such as selectedIndex,
 * selectedPrice, couponAmount, payWay and orderId hold the selection, so any change must refresh
 * the coupon and the pay button together.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.lantern.auth.openapi.OAuthApi;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BannerAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.dialog.AccountChangeDialog;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.CancelChargeDialog;
import com.zennora.reader.dialog.CouponDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.WeiXinBusinessEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeWayRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.FastPayInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.EventUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.util.WechatPayHelper;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.FastPayCheckView;
import com.zennora.reader.view.PayWayDynamicView;
import com.zennora.reader.view.PrivacyCheckBox;
import com.zennora.reader.view.SelectionObservedEditText;
import com.zennora.reader.view.StateView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/go/charge")
public class ChargeActivity extends BaseActivity implements StateView.StateListener, PayWayDynamicView.PayWayChangeListener {

    /**
     * "#.##" prints at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and
     * 30.0 shows as "30".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#.##");

    private View statusBarPlaceholder;
    private Toolbar toolbar;
    private View topDivider;
    private LinearLayout supplementTipLayout;
    private ImageView tipIconView;
    private TextView supplementTipText;
    private ImageView jumpMarkView;
    private NestedScrollView scrollView;
    private ExpandBannerView bannerView;
    private LinearLayout faceValueLayout;
    private View chargeSpaceView;
    private TextView vipTipView;
    private TextView chargeTipView;
    private Button rechargeButton;
    private StateView stateView;
    private PrivacyCheckBox privacyCheckBox;
    private FastPayCheckView fastPayCheckView;

    private BalanceDialog balanceDialog;
    private LoadingDialog loadingDialog;
    /**
     * Created lazily by showPayWaitDialog; while it is showing, onResume asks the server again
     * about the current order.
     */
    private PayCheckDialog payWaitDialog = null;

    /**
     * Time of the last accepted tap on the recharge button, used by onRecharge to drop taps less
     * than 1000 ms apart.
     */
    private long lastRechargeTime = 0;
    /**
     * Set when a web payment page or URL is launched, and cleared in onResume, which then checks
     * the order because no SDK event reports the result.
     */
    private boolean isH5Paying = false;

    /**
     * Order id of the fast-pay sign-up started in handleFastPayInfo; handleWeiXinBusinessEvent
     * acts only when WechatPayHelper.currentOrderId still matches it.
     */
    private String wechatOrderId;

    /**
     * Position of the selected child in faceValueLayout: 0 is the pay-way row, 1..n are price
     * items, then the custom-amount entry and the coupon row. pickDefaultIndex can return -1000,
     * which createCustomFaceValueView replaces with the custom entry's position.
     */
    private int selectedIndex = 1;
    /**
     * Last amount typed into the custom entry, in yuan. It is restored into selectedPrice when
     * that entry gains focus again.
     */
    private double customPrice = 0;

    private TextView couponTextView;
    private View customPriceView;

    /**
     * Set to 1 by onFastPayFailed and reset to 0 on each recharge tap; reported as
     * is_fast_pay_fail_charge in the order statistics.
     */
    private int fastPayFailFlag;
    /**
     * Holds the fast-pay reduction computed by getFastPayDiscount, not a coupon value. It is added
     * to couponAmount for the discount shown on the pay button.
     */
    private double couponDiscount = 0;
    /**
     * Full price of the chosen item before its own discount, or the custom amount. getPayAmount
     * subtracts the coupon and fast-pay reductions from it.
     */
    private double selectedPrice = 0;
    /**
     * Server id of the chosen price item; 0 whenever a custom amount is selected.
     */
    private int itemId;

    /**
     * When non-empty, the charge source becomes 6, a successful charge only shows a toast and
     * closes the screen, and the URL's query parameters are copied into every order statistic.
     */
    private String extraUrl;

    @Autowired(name = "supplement_source")
    public String supplementSource;

    /**
     * True when the selected child is the custom-amount entry, as decided by updateSelectedState.
     * It steers refreshFaceValues and tryShowCancelDialog.
     */
    private boolean isCustomSelected = false;
    @Autowired(name = "wkwnreader.intent.extra.CHARGE_SOURCE")
    public int chargeSource;

    @Autowired(name = "is_supplement")
    public boolean isSupplement = false;
    @Autowired(name = "user_voucher_id")
    public String userVoucherId;
    @Autowired(name = "signin_date")
    public String signinDate = null;

    private ChargeWayRespBean.DataBean chargeWayData;
    /**
     * Snapshot of the user's double-points setting for the statistics; doCharge reads it again
     * before each order.
     */
    private int chargeGetDouble = UserUtils.getUser().charge_get_double;

    /**
     * Last value of isFirstCharge(), kept so onChargeSuccess can tell when the first-charge offer
     * ends and rebuild the title and price list.
     */
    private boolean isFirstCharge;

    @Autowired(name = "wkwnreader.intent.extra.FROM_ITEM_CODE")
    public String fromItemCode;

    private List<CouponBean> couponList;
    private CouponDialog couponDialog;
    private CouponBean selectedCoupon;

    private View couponView;
    private double couponAmount = 0;
    /**
     * Fast-pay discount id read from fastPayCheckView on each recharge tap and sent with the
     * order; onFastPayFailed sets it to 0.
     */
    private int fastPayDiscountId;

    private BannerAdapter bannerAdapter;
    /**
     * Lets the retention dialog appear at most once. It is cleared when a charge succeeds, when an
     * order comes back with a discount offer, or when the dialog is tried.
     */
    private boolean canShowCancelDialog = true;
    /**
     * Retention offer from the server, filled by handleCommonChargeActivity; tryShowCancelDialog
     * does nothing while it is null.
     */
    private CommonChargeActivityRespBean.DataBean.CancelCharge cancelCharge;

    private PayWaysBean payWay;
    private int fastPayFlag;
    /**
     * Id of the order in progress, 0 when none. Every pay-result handler compares it with
     * WKRApplication.sessionStartTime to ignore callbacks for other orders.
     */
    private long orderId;
    private ChargeRespBean.DataBean chargeData;
    /**
     * Threshold of the voucher passed in, in hundredths of a yuan (it is compared with price *
     * 100). pickDefaultIndex sets it, and it seeds the custom amount when no fixed price meets it.
     */
    private int couponMinLimit;

    private ActivityCallbackHelper.ActivityCallback appForegroundListener = null;

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        // Page code sent with every statistics event from this screen.
        return "wkr12";
    }

    /**
     * 获得快速充值减免金额
     * 当订单金额满足快速充值设置的减免要求，可获得快速充值减免金额，可与优惠券减免金额相加
     * @return 快速充值减免金额
     */
    private double getFastPayDiscount() {
        double discount = 0;
        // Applies only while the fast-pay box is checked, a pay way is chosen and the offer has
        // type 0; other types give no reduction.
        if (isFastPayEnabled() && payWay != null && payWay.fast_pay_discount != null && payWay.fast_pay_discount.type == 0) {
            double amount = DateUtil.pointToYuan(payWay.fast_pay_discount.amount);
            // The order must stay strictly above the reduction after the coupon. If the converted
            // amount is 3, a price of 30 with a 5 coupon gives 25 > 3, so 3 is granted; a price of
            // 8 with a 5 coupon gives 3, which is not above 3, so nothing is granted.
            if (DateUtil.subtract(selectedPrice, couponAmount) > amount) {
                discount = amount;
            }
        }
        return discount;
    }

    /**
     * Returns the points shown for the child at this list position, or 0 for positions that are
     * not price items.
     */
    private int getPointsForItem(int index) {
        int points = 0;
        ChargeWayRespBean.DataBean.ItemsBean item = getItemAt(index);
        if (item != null) {
            points = item.getPoint();
            // During the first-charge offer, the server's point count is replaced by the price
            // times PayWayUtils.POINT_RATE, truncated to an int and then doubled.
            if (isFirstCharge()) {
                BigDecimal b1 = new BigDecimal(item.getPrice()).setScale(4, RoundingMode.HALF_UP);
                BigDecimal b2 = b1.multiply(PayWayUtils.POINT_RATE);
                points = b2.intValue() * 2;
            }
        }
        return points;
    }

    /**
     * @return 当前支付方式的code
     */
    private String getPayWayCode() {
        String code = null;
        // The pay way chosen on screen wins. Before one exists, the code saved in ReaderSettings
        // is used, and then the first pay way from the server.
        if (payWay != null) {
            code = payWay.getCode();
        } else {
            code = ReaderSettings.getInstance().getPayWay();
            if (TextUtils.isEmpty(code) && hasValidPayWays()) {
                code = chargeWayData.getItems().get(0).getCode();
            }
        }
        return code;
    }

    /**
     * Builds child 0 of the list. With style 1 it embeds a PayWayDynamicView that lists every pay
     * way and reports choices to onPayWayChanged. Otherwise it shows one row for the given pay way
     * that opens the pay-way page.
     */
    private View createPayWayView(PayWaysBean payWay) {
        //style为1时所有支付方式展示在同一个view
        if (chargeWayData != null && chargeWayData.getStyle() == 1) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_old_charge_pay_way_dynamic, faceValueLayout, false);
            PayWayDynamicView payWayDynamicView = view.findViewById(R.id.pwdv_pay_way);
            payWayDynamicView.setPayWayChangeDListener(this);
            payWayDynamicView.setStatParams(getExtSourceId(), getPageCode(), "wkr1201", "wkr120103", "wkr120101");
            payWayDynamicView.setPayWays(chargeWayData.getItems());
            return view;
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.item_charge_way, faceValueLayout, false);
            ImageView ivIcon = view.findViewById(R.id.iv_icon);
            TextView tvName = view.findViewById(R.id.tv_name);
            String icon = payWay.getIcon();
            // Icons starting with "http" load through Glide, falling back to the app logo; the
            // plain keywords "alipay" and "wechat" map to bundled drawables, and anything else
            // gets the app logo.
            if (!TextUtils.isEmpty(icon) && (icon.startsWith("http") || icon.startsWith("https"))) {
                Glide.with(WKRApplication.getInstance()).load(icon).asBitmap().error(R.drawable.wk_logo).into(ivIcon);
            } else {
                if ("alipay".equals(icon)) {
                    ivIcon.setImageResource(R.drawable.alipay_logo);
                } else if ("wechat".equals(icon)) {
                    ivIcon.setImageResource(R.drawable.wx_logo);
                } else {
                    ivIcon.setImageResource(R.drawable.wk_logo);
                }
            }
            tvName.setText(payWay.getName());
            // The page opens with request code 207; onActivityResult rebuilds the list when it
            // returns RESULT_OK.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPayWayPage();
                }
            });
            return view;
        }
    }

    private List<ChargeWayRespBean.DataBean.ItemsBean> getPriceItems() {
        // Null until handleChargeWay has stored a response; callers treat null like an empty list.
        if (chargeWayData == null) {
            return null;
        }
        return chargeWayData.getPrice_items();
    }

    private double getPayAmount() {
        // Amount actually charged: price minus coupon minus fast-pay reduction, e.g. 30 - 5 - 3 =
        // 22.
        double amount = DateUtil.subtract(
                DateUtil.subtract(selectedPrice, couponAmount),
                couponDiscount
        );
        // A coupon larger than the price would give a negative amount, so it is clamped to 0;
        // onRecharge then refuses to pay.
        return amount > 0 ? amount : 0;
    }

    @Override
    protected void initContent() {
        // Must run before the views are set up, because isSupplement, signinDate and extraUrl
        // decide the title, the tip bar, the padding and the request made by loadChargeData.
        parseIntentExtras();

        setContentView(R.layout.activity_charge);

        // Field lookups must precede setSupportActionBar and every later step, since those steps
        // use the toolbar, stateView and bannerView fields.
        initView();
        setSupportActionBar(toolbar);
        updateTitle();

        stateView.setStateListener(this);

        bannerView.getIndicator().setGravity(Gravity.CENTER);
        // Asynchronous; the reply arrives in handleChargeWay, which builds the list and hides the
        // loading state.
        loadChargeData();

        updateSupplementTip();
        updateBottomPadding();

        //Banner 调整为屏幕宽度的四分之一
        int screenWidth = DensityUtil.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
        layoutParams.width = screenWidth;
        // For example, a 1080 px wide screen gives a 1080 x 270 banner.
        layoutParams.height = layoutParams.width / 4;
        bannerView.setLayoutParams(layoutParams);

        // Fetches the retention offer used by the back-press dialog; the reply is stored by
        // handleCommonChargeActivity.
        if (ReadConfigUtil.isPageCancelActivityEnabled()) {
            ChargePresenter.getInstance().requestChargeActivity("account_recharge", 1, 4);
        }
        // While this screen is registered, moving the app to the background shows a reminder
        // toast; onDestroy unregisters the listener.
        if (appForegroundListener == null) {
            appForegroundListener = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {
                    ToastUtil.show(String.format(getString(R.string.back_home_care_tips), getString(com.qq.e.R.string.app_name)));
                }

                @Override
                public void onForeground(Activity activity) {
                }
            };
        }
        ActivityCallbackHelper.getInstance(getApplication()).register(appForegroundListener);
    }

    private boolean parseIntentExtras() {
        Intent intent = getIntent();
        // When this extra is present its value becomes extraUrl and ARouter injects the other
        // extras; otherwise each known extra is read by hand, and fields whose extras are missing
        // keep their defaults.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            extraUrl = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            extraUrl = null;
            if (intent.hasExtra("wkwnreader.intent.extra.IS_SUPPLEMENT")) {
                isSupplement = intent.getBooleanExtra(
                        "wkwnreader.intent.extra.IS_SUPPLEMENT",
                        false);
            }

            if (intent.hasExtra("wkwnreader.intent.extra.SIGNIN_DATE")) {
                signinDate = intent.getStringExtra("wkwnreader.intent.extra.SIGNIN_DATE");
            }

            if (intent.hasExtra("user_voucher_id")) {
                userVoucherId = getIntent().getStringExtra(
                        "user_voucher_id");
            }

            if (intent.hasExtra("wkwnreader.intent.extra.CHARGE_SOURCE")) {
                chargeSource = intent.getIntExtra("wkwnreader.intent.extra.CHARGE_SOURCE", -1);
            }

            if (intent.hasExtra("wkwnreader.intent.extra.FROM_ITEM_CODE")) {
                fromItemCode = intent.getStringExtra("wkwnreader.intent.extra.FROM_ITEM_CODE");
            }

            if (intent.hasExtra("supplement_source")) {
                supplementSource = intent.getStringExtra(
                        "supplement_source");
            }
        }

        // Without a positive source from the caller, one is derived: 6 when an extraUrl is given,
        // 1000 for a supplement charge, and 1 otherwise.
        if (chargeSource <= 0) {
            if (TextUtils.isEmpty(extraUrl)) {
                chargeSource = (isSupplement ? 1000 : 1);
            } else {
                chargeSource = 6;
            }
        }

        return true;
    }

    private void loadChargeData() {
        stateView.showLoading();
        // TAG is passed as the reply tag so that handleChargeWay accepts only the reply to this
        // request.
        ChargePresenter.getInstance().requestChargeWays(
                1,
                extraUrl,
                TAG,
                (isSupplement ? 1 : 0),
                1,
                0,
                0);
    }

    private void initView() {
        statusBarPlaceholder = findViewById(R.id.status_bar_ph);
        toolbar = findViewById(R.id.toolbar);
        topDivider = findViewById(R.id.v_top_divider);
        supplementTipLayout = findViewById(R.id.layout_tip_supplement);
        tipIconView = findViewById(R.id.iv_tips_icon);
        supplementTipText = findViewById(R.id.tv_tip_supplement);
        jumpMarkView = findViewById(R.id.iv_jump_mark);
        scrollView = findViewById(R.id.sv_charge);
        bannerView = findViewById(R.id.bannerView);
        faceValueLayout = findViewById(R.id.layout_face_value);
        chargeSpaceView = findViewById(R.id.v_charge_space);
        vipTipView = findViewById(R.id.tv_charge_vip);
        chargeTipView = findViewById(R.id.charge_tip);
        rechargeButton = findViewById(R.id.btn_recharge);
        stateView = findViewById(R.id.stateView);
        privacyCheckBox = findViewById(R.id.pcb_privacy);
        // Tapping the privacy box only records a click statistic with its new checked state;
        // doCharge reads the box itself.
        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject extJson = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(fromItemCode)) {
                        extJson.put("fromitemcode", fromItemCode);
                    }
                    extJson.put("type", 1);
                    extJson.put("privacy_check", privacyCheckBox.isChecked() ? 1 : 0);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                StatManager.getInstance().onClickEvent(null, getPageCode(), "wkr13501", "wkr1350101",
                        -1, null, System.currentTimeMillis(), -1, extJson);
            }
        });

        // The box's visibility comes from the layout here, so the show statistic is sent once,
        // when the views are created.
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            JSONObject extJson = new JSONObject();
            try {
                if (!TextUtils.isEmpty(fromItemCode)) {
                    extJson.put("fromitemcode", fromItemCode);
                }
                extJson.put("type", 1);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            StatManager.getInstance().onShowEvent(null, getPageCode(), "wkr13501", "wkr1350101",
                    -1, null, System.currentTimeMillis(), -1, extJson);
        }

        fastPayCheckView = findViewById(R.id.fpcv_fast_pay);
        // The fast-pay box drives three updates: the start statistic when it appears, a new pay
        // amount when it is toggled, and new bottom padding when its visibility changes.
        fastPayCheckView.setFastPayChangedListener(new FastPayCheckView.FastPayChangedListener() {

            @Override
            public void onFastPayShown() {
                reportChargeStart();
            }

            @Override
            public void onFastPayCheckedChanged(boolean isChecked) {
                updatePayAmountView(selectedPrice);
            }

            @Override
            public void onVisibilityChanged() {
                updateBottomPadding();
            }
        });
    }

    private boolean hasCoupons() {
        // True only when the server sent at least one voucher, usable or not.
        return !(couponList == null || couponList.size() == 0);
    }

    private boolean hasValidPayWays() {
        // Data is usable only if the first pay way has a code and at least one price item exists;
        // otherwise handleChargeWay shows the retry state.
        if (chargeWayData == null) {
            return false;
        }

        List<PayWaysBean> payWays = chargeWayData.getItems();
        if (payWays == null || payWays.isEmpty()) {
            return false;
        }

        PayWaysBean payWay = payWays.get(0);
        if (payWay == null) {
            return false;
        }

        if (TextUtils.isEmpty(payWay.getCode())) {
            return false;
        }

        if (getPriceItems() == null || getPriceItems().isEmpty()) {
            return false;
        }

        return true;
    }

    private void applyCoupon(CouponBean coupon) {
        // The coupon row exists only when the app feature flag is on; without it this returns
        // early, leaving selectedCoupon and couponAmount unchanged.
        if (couponTextView == null) {
            return;
        }
        selectedCoupon = coupon;
        // The deduction is computed on the price in hundredths and converted back, e.g. a price of
        // 30 passes 3000 to CouponUtil.
        couponAmount = DateUtil.pointToYuan(CouponUtil.getCouponDeduction(
                (int) (selectedPrice * 100), coupon));
        couponTextView.setText(getCouponText());
        // The arrow and dark text show only when vouchers exist, i.e. when tapping the row can
        // open the coupon dialog.
        if (hasCoupons()) {
            couponTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_right_l, 0);
            couponTextView.setTextColor(getResources().getColor(R.color.gray_33));
        } else {
            couponTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            couponTextView.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    @Override
    public void onRetry() {
        loadChargeData();
    }

    /**
     * Returns a list position, not a price index, because position 0 is the pay-way row; -1000
     * asks for the custom entry. The voucher threshold is checked first, then the saved choice,
     * then the cheapest item with a gift or discount, then the cheapest item.
     */
    private int pickDefaultIndex(List<ChargeWayRespBean.DataBean.ItemsBean> prices, String
            userVoucherId) {
        int defaultIndex = 1;

        //若带入了优惠券，优先选择满足该券门槛的最低面额
        if (!TextUtils.isEmpty(userVoucherId) && couponList != null && prices != null) {
            couponMinLimit = 0;
            for (CouponBean couponBean : couponList) {
                if (userVoucherId.equals(couponBean.id)) {
                    couponMinLimit = couponBean.min_limit;
                    break;
                }
            }
            if (couponMinLimit > 0) {
                int target = -1;
                for (int i = 0; i < prices.size(); i++) {
                    ChargeWayRespBean.DataBean.ItemsBean itemBean = prices.get(i);
                    // Takes the cheapest item that meets the threshold. With a min_limit of 3000
                    // and prices 6, 30 and 50, both 30 and 50 qualify, and 30 at index 1 gives
                    // position 2.
                    if (itemBean != null && couponMinLimit <= (itemBean.getPrice()*100)
                            && (target < 0 || itemBean.getPrice() < prices.get(target).getPrice())) {
                        target = i;
                    }
                }
                if (target >= 0) {
                    return target + 1;
                } else if (chargeWayData != null && chargeWayData.isCustomize()) {
                    // No fixed price meets the threshold, but custom amounts are allowed, so the
                    // caller should select the custom entry and fill in the threshold.
                    return -1000;
                }
            }
        }
        // A saved position is reused only while it still falls within the price items; a list that
        // has shrunk falls through to the rules below.
        int pid = ReaderSettings.getInstance().getChargeDefaultFaceValueIndex();
        int size = (prices == null ? 0 : prices.size());
        if (pid > 0 && pid <= size) {
            return pid;
        }

        int index = -1;
        double firstGiveGiftOrDiscountItemPrice = 0;
        double lowestPrice = 0;
        int lowestPriceIndex = -1;
        // One pass finds both the cheapest item with a gift or discount and the cheapest item
        // overall. A running value of 0 means "none found yet".
        for (int i = 0; i < size; i++) {
            ChargeWayRespBean.DataBean.ItemsBean item = prices.get(i);
            if (item.getGive() > 0 || item.getDiscount() > 0) {
                if (firstGiveGiftOrDiscountItemPrice == 0 ||
                        item.getPrice() < firstGiveGiftOrDiscountItemPrice) {
                    firstGiveGiftOrDiscountItemPrice = item.getPrice();
                    index = i;
                }
            }

            if (lowestPrice == 0 ||
                    item.getPrice() < lowestPrice) {
                lowestPrice = item.getPrice();
                lowestPriceIndex = i;
            }
        }

        // For prices 6 (plain), 30 (with gift) and 50 (with discount), index 1 wins and position 2
        // is saved as the future default.
        if (index >= 0) {
            defaultIndex = index + 1;//第0项为支付方式视图
            ReaderSettings.getInstance().setChargeDefaultFaceValueIndex(defaultIndex);
            return defaultIndex;
        }

        if (lowestPriceIndex >= 0) {
            defaultIndex = lowestPriceIndex + 1;
            ReaderSettings.getInstance().setChargeDefaultFaceValueIndex(defaultIndex);
            return defaultIndex;
        }

        return defaultIndex;
    }

    private void updateTitle() {
        if (isFirstCharge()) {
            setTitle(R.string.first_charge_get_double);
        } else {
            setTitle("充值");
        }
    }

    private void updateBottomPadding() {
        // The VIP tip shows only for users without an active VIP who opened the screen with a
        // signin date and for whom VIP is open; it also logs a show event.
        if ((!(VipUtil.isVip() && !UserUtils.getUser().isVipExpired()) && !TextUtils.isEmpty(signinDate)
                && UserUtils.getUser().isVipOpen())
        ) {
            vipTipView.setVisibility(View.VISIBLE);
            // Bottom padding in dp keeps the last items clear of the bottom area: for example, 163
            // with the privacy box plus 28 for the fast-pay box gives 191 dp when the VIP tip is
            // hidden.
            int paddingPx = 179;
            if (privacyCheckBox.getVisibility() == View.VISIBLE) {
                paddingPx = 213;
            }
            if (fastPayCheckView.getVisibility() == View.VISIBLE) {
                paddingPx += 28;
            }
            scrollView.setPadding(
                    0,
                    0,
                    0,
                    DensityUtil.dp2px(paddingPx));
            StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr1201", "wkr120102",
                    -1, null, System.currentTimeMillis(), -1, null);
        } else {
            vipTipView.setVisibility(View.GONE);
            int paddingPx = 129;
            if (privacyCheckBox.getVisibility() == View.VISIBLE) {
                paddingPx = 163;
            }
            if (fastPayCheckView.getVisibility() == View.VISIBLE) {
                paddingPx += 28;
            }
            scrollView.setPadding(
                    0,
                    0,
                    0,
                    DensityUtil.dp2px(paddingPx));
        }
    }

    public void initBanner() {
        // Runs after handleChargeWay stores chargeWayData; without banners the banner view is
        // hidden.
        if (bannerView == null || chargeWayData == null) {
            return;
        }
        final List<BannerInfoBean> listBean =  chargeWayData.getBanner_list();
        if (listBean != null && listBean.size() > 0) {
            //设置Banner
            bannerAdapter = new BannerAdapter(this);
            bannerView.setVisibility(View.VISIBLE);
            bannerAdapter.setData(listBean);
            bannerView.setAdapter(bannerAdapter);
            bannerAdapter.setOnBannerPageClickListener(new BannerAdapter.OnBannerPageClickListener() {
                @Override
                public void onPageClick(int position, View itemView, BannerInfoBean bean) {
                    // Ignores empty items and rapid repeated taps before opening the banner's
                    // decoded URL.
                    if (bean == null || ClickUtils.isClickTooFast()) {
                        return;
                    }
                    if (TextUtils.isEmpty(bean.getUrl())) {
                        return;
                    }
                    String url = Uri.decode(bean.getUrl());
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    ActivityNavigator.openUrl(ChargeActivity.this, url);
                    // wkr1202栏目下埋点
                    if (!TextUtils.isEmpty(bean.getItemcode())) {
                        StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1202", bean.getItemcode(),
                                -1, null, System.currentTimeMillis(), -1, null);
                    }
                }
            });

            bannerAdapter.setOnBannerItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
                @Override
                public void onItemShow(BannerInfoBean bean) {
                    // wkr1202栏目下埋点
                    if (!TextUtils.isEmpty(bean.getItemcode())) {
                        StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr1202", bean.getItemcode(),
                                -1, null, System.currentTimeMillis(), -1, null);
                    }
                }
            });
            bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
                @Override
                public void onCollapsed() {

                }

                @Override
                public void onExpanded() {

                }

                @Override
                public boolean canAutoScroll() {
                    // Auto-scrolling stops once the activity is finishing, so the banner does not
                    // keep working for a closing screen.
                    if (listBean.isEmpty()) {
                        return false;
                    }
                    if (isFinishing()) {
                        return false;
                    }
                    return true;
                }

                @Override
                public void onPageSelected() {

                }
            });
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private boolean canUseCoupon(List<ChargeWayRespBean.DataBean.ItemsBean> prices, CouponBean
            coupon) {
        // With custom amounts allowed, any voucher threshold can be met by typing an amount, so
        // every voucher counts as usable.
        if (chargeWayData != null && chargeWayData.isCustomize()) {
            return true;
        }
        for (ChargeWayRespBean.DataBean.ItemsBean ib : prices) {
            if (ib == null) {
                continue;
            }
            double price = ib.getPrice();
            double discount = ib.getDiscount();
            // Each item is tested at its net price (price minus item discount) in hundredths, e.g.
            // 30 - 2 = 28 is tested as 2800.
            double selectedPrice = new BigDecimal(price).setScale(4,
                    RoundingMode.HALF_UP).subtract(new BigDecimal(discount).setScale
                    (4, RoundingMode.HALF_UP)).doubleValue();
            if (CouponUtil.isCouponUsable(0, (int) (selectedPrice * 100), null, coupon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole amount list from chargeWayData, picks the pay way and default selection,
     * then sets price, coupon and pay-button text. It is called on first load, after the pay-way
     * page returns, and when the first-charge offer ends.
     */
    private void refreshFaceValues() {
        faceValueLayout.removeAllViews();

        PayWaysBean payWay = choosePayWay();
        if (payWay == null) {
            return;
        }

        // The chosen pay way is stored before the children are built, because the face-value and
        // coupon updates read payWay.
        this.payWay = payWay;

        List<ChargeWayRespBean.DataBean.ItemsBean> list = getPriceItems();

        int count = 0;
        // Three price items with the feature flag on give 6 slots: 0 pay way, 1-3 items, 4 custom,
        // 5 coupon. With the flag off there are 5 slots and the custom entry is last.
        count += list == null ? 0 : list.size();
        if (ReadConfigUtil.isAppFeatureEnabled()) {
            count += 3;//支付方式、优惠券和自定义价格各占一个位置
        } else {
            count += 2;//支付方式和自定义价格各占一个位置
        }

        selectedIndex = pickDefaultIndex(list, userVoucherId);
        View view;
        //提前创建优惠券视图
        if (ReadConfigUtil.isAppFeatureEnabled()) {
            // The coupon row is built before the loop because creating the custom entry sets its
            // text, which can call applyCoupon, and applyCoupon does nothing until couponTextView
            // exists.
            getCouponView();
        }

        for (int i = 0; i < count; i++) {
            view = null;
            if (i == 0) {
                view = createPayWayView(payWay);
            } else if (i == count - 1) {
                if (ReadConfigUtil.isAppFeatureEnabled()) {
                    view = getCouponView();
                } else {
                    if (chargeWayData.isCustomize()) {
                        view = createCustomFaceValueView(i);
                    }
                }
            } else if (i == count - 2) {
                if (ReadConfigUtil.isAppFeatureEnabled()) {
                    if (chargeWayData.isCustomize()) {
                        view = createCustomFaceValueView(i);
                    }
                } else {
                    view = createFaceValueView(getItemAt(i));
                }
            } else {
                view = createFaceValueView(getItemAt(i));
            }
            if (view != null) {
                // Each view is tagged with its slot number; click handlers copy this tag into
                // selectedIndex.
                view.setTag(i);
                faceValueLayout.addView(view);
            }
        }

        updateSelectedState();
        // When the custom entry is selected, its text watcher has already set the price and
        // coupon, so only fixed items are priced here.
        if (!isCustomSelected){
            ChargeWayRespBean
                    .DataBean
                    .ItemsBean item = getItemAt(selectedIndex);
            double price = 0;
            if (item == null) {
                price = 0;
            } else {
                price = item.getPrice();
            }
            double discount = item != null ? item.getDiscount() : 0;
            // This net price (after the item discount) feeds only the chapter tip; the field keeps
            // the full price, which getPayAmount and the coupon use.
            double selectedPrice = new BigDecimal(price).setScale(4,
                    RoundingMode.HALF_UP).subtract(new BigDecimal(discount).setScale
                    (4, RoundingMode.HALF_UP)).doubleValue();
            this.selectedPrice = price;
            this.itemId = item == null ? 0 : item.getId();
            CouponBean coupon = CouponUtil.getBestCoupon(0, (int) (this.selectedPrice * 100), null, couponList);
            applyCoupon(coupon);
            updatePayAmountView(selectedPrice);
        }
    }

    private void hideKeyboard(View editTextView) {
        InputMethodManager imm = (InputMethodManager) editTextView.getContext().getSystemService
                (INPUT_METHOD_SERVICE);
        // Hides the soft keyboard that the custom-amount field opened.
        imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
    }

    private View createCustomFaceValueView(int position) {
        // Resolves the -1000 request from pickDefaultIndex: this entry becomes selected and is
        // pre-filled with the voucher threshold converted to yuan.
        if (selectedIndex == -1000) {
            selectedIndex = position;
            selectedPrice = customPrice = DateUtil.pointToYuan(couponMinLimit);
            itemId = 0;
        }
        customPriceView = LayoutInflater.from(this).inflate(R.layout.item_charge_face_value_custom,
                faceValueLayout, false);
        TextView tvPoints = customPriceView.findViewById(R.id.tv_points);
        TextView tvDiscount = customPriceView.findViewById(R.id.tv_discount_mark);
        SelectionObservedEditText etPrice = customPriceView.findViewById(R.id.et_price);
        bindCustomInput(etPrice, tvPoints, tvDiscount, position);

        //若初始金额有效
        if (customPrice > 0) {
            // Setting the text runs the watcher from bindCustomInput, which computes points and,
            // if this entry is selected, the price and coupon.
            etPrice.setText(moneyFormat.format(customPrice));
        } else {
            etPrice.setText("");
        }
        // Tapping the row outside the field selects the entry and moves focus into the field,
        // which shows the keyboard.
        customPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = (int) v.getTag();
                updateSelectedState();
                etPrice.requestFocus();
                etPrice.requestFocusFromTouch();
            }
        });
        return customPriceView;
    }

    private void bindCustomInput(SelectionObservedEditText et, TextView tvPoints, TextView
            tvDiscount, int position) {
        // The keyboard's Done action only hides the keyboard; the amount is already applied while
        // typing.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The ￥ prefix added by afterTextChanged, thousands separators and dots are
                // stripped before the digits are checked.
                String text = s.toString().trim().replace("￥", "").replace(",", "").replace(".",
                        "");
                // Every branch that rewrites the text returns at once, because setText runs this
                // watcher again with the cleaned text. For example, "05" becomes "5".
                if (text.startsWith("0") && text.length() > 1) {//当首位为0
                    text = "" + Integer.valueOf(text);
                    et.setText(text);
                    et.setSelection(text.length() + 1);//设置光标在最后
                    return;
                }

                if (text.startsWith(".")) {//以点开头时前面补0或去掉点
                    if (text.length() <= 1) {
                        text = "0" + text;
                    } else {
                        text = text.substring(text.indexOf(".") + 1, text.length());
                    }
                    et.setText(text);
                    et.setSelection(text.length() + 1);//设置光标在最后
                    return;
                }

                int point = text.indexOf(".");
                int lastPoint = text.lastIndexOf(".");
                if (point != lastPoint) {//多个点时截去最后一个点及其后内容
                    text = text.substring(0, lastPoint);
                    et.setText(text);
                    et.setSelection(text.length() + 1);//设置光标在最后
                    return;
                }

                if (point != -1 && text.length() - point > 3) {//只保留小数点后两位
                    text = text.substring(0, point + 3);
                    et.setText(text);
                    et.setSelection(text.length() + 1);//设置光标在最后
                    return;
                }

                // Amounts above the configured limit are replaced by the limit itself, and the
                // watcher then reruns with that value.
                int limit = ReadConfigUtil.getChargeLimit();
                if (!TextUtils.isEmpty(text)) {
                    int value = Integer.valueOf(text);
                    if (value > limit) {
                        text = String.valueOf(limit);
                        et.setText(text);
                        et.setSelection(text.length() + 1);//设置光标在最后
                        return;
                    }
                }

                // An empty field counts as 0, so points show 0 and a selected custom entry gets a
                // price of 0.
                if (text.isEmpty()) {
                    text = "0";
                }
                // Points are the amount times 100, doubled during the first-charge offer: "12"
                // gives 1200, or 2400 with the offer, whose label then shows 12 and 1200.
                BigDecimal b = new BigDecimal(text);
                b = b.setScale(4);
                int points = b.multiply(new BigDecimal("100")).intValue();
                if (isFirstCharge()) {
                    points = points * 2;
                }
                if (points > 0) {
                    tvPoints.setText(String.valueOf(points));
                } else {
                    tvPoints.setText("0");
                }

                if (points > 0 && isFirstCharge()) {
                    tvDiscount.setText(getString(R.string.charge_give_format, moneyFormat.format(b
                            .doubleValue()), String.valueOf(points / 2)));
                    tvDiscount.setVisibility(View.VISIBLE);
                } else {
                    tvDiscount.setVisibility(View.GONE);
                }

                // The price and coupon follow the typed amount only while this entry is selected;
                // typing into an unselected entry updates only its labels.
                if (selectedIndex == position) {
                    text = moneyFormat.format(b.doubleValue());
                    // DecimalFormat uses the default locale, which may print a comma as the
                    // decimal separator, so it is turned back into a dot before parseDouble.
                    text = text.replaceAll(",", ".");
                    selectedPrice = Double.parseDouble(text);
                    itemId = 0;
                    customPrice = selectedPrice;
                    CouponBean coupon = CouponUtil.getBestCoupon(0, (int) (selectedPrice
                            * 100), null, couponList);
                    applyCoupon(coupon);
                    updatePayAmountView(selectedPrice);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = et.getText().toString();
                if (!text.isEmpty() && !et.getText().toString().startsWith("￥")) {
                    s.insert(0, "￥");
                } else if (text.equals("￥")) {
                    s.clear();
                }
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus selects the custom entry and restores its last typed amount; the
                // early return avoids redoing this when it is already selected.
                if (hasFocus) {
                    if (selectedIndex == position) {
                        return;
                    }
                    selectedIndex = position;
                    updateSelectedState();
                    selectedPrice = customPrice;
                    itemId = 0;
                    CouponBean coupon = CouponUtil.getBestCoupon(0, (int) (selectedPrice
                            * 100), null, couponList);
                    applyCoupon(coupon);
                    updatePayAmountView(selectedPrice);
                    // Dropping the voucher id stops later rebuilds from forcing the voucher-based
                    // default over the user's choice.
                    userVoucherId = null;
                } else {
                    hideKeyboard(v);
                }
            }
        });

        et.setOnSelectionChangedListener(new SelectionObservedEditText.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                String text = et.getText().toString();
                int index = text.indexOf("￥");
                if (index == -1) {
                    return;
                }
                // Keeps the cursor and the selection start after the ￥, so the prefix cannot be
                // edited or typed before.
                if (selStart > index) {
                    return;
                }
                if (selEnd <= selStart) {
                    et.setSelection(index + 1);
                } else {
                    et.setSelection(index + 1, selEnd);
                }
            }
        });

    }

    /**
     * Marks the child at selectedIndex as selected and records whether that child is the custom
     * entry. selectedIndex is compared with child positions, not view tags.
     */
    private void updateSelectedState() {
        View child;
        for (int i = 0; i < faceValueLayout.getChildCount(); i++) {
            child = faceValueLayout.getChildAt(i);
            if (this.selectedIndex == i) {
                // The custom entry is the last child when the coupon row is absent, and the second
                // to last when the feature flag adds the coupon row.
                if (chargeWayData != null && chargeWayData.isCustomize() && ((!ReadConfigUtil.isAppFeatureEnabled() &&
                        i == faceValueLayout.getChildCount() - 1) || (ReadConfigUtil.isAppFeatureEnabled() && i ==
                        faceValueLayout.getChildCount() - 2))) {
                    isCustomSelected = true;
                } else {
                    isCustomSelected = false;
                }
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

    private boolean isFirstCharge() {
        // The first-charge offer applies until the server reports a charge (is_charge_ac != 0) and
        // only while the config enables it; with no data loaded yet, only the config decides.
        int is_charge_ac = chargeWayData == null ? 0 : chargeWayData.getIs_charge_ac();
        return is_charge_ac == 0 && ReadConfigUtil.isFirstChargeDiscountEnabled();
    }

    /**
     * Created once and reused across rebuilds, so couponTextView stays valid after
     * refreshFaceValues clears the list.
     */
    private View getCouponView() {
        if (couponView == null) {
            couponView = LayoutInflater.from(this).inflate(R.layout.item_charge_coupon,
                    faceValueLayout, false);
            couponTextView = couponView.findViewById(R.id.tv_amount);
            couponView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasCoupons()) {
                        if (couponDialog == null) {
                            couponDialog = new CouponDialog(ChargeActivity.this,
                                    new CouponDialog.CouponSelectListener() {

                                        @Override
                                        public void onCouponSelected(CouponBean coupon) {

                                            // If no voucher fits the current price, choosing one
                                            // tries to move the selection to an amount that fits
                                            // it.
                                            int count = CouponUtil.getUsableCoupons(0, (int) (selectedPrice*100),
                                                    null, couponList)
                                                    .size();

                                            if (count == 0
                                                    && coupon != null
                                                    && null != getPriceItems()
                                                    && faceValueLayout != null) {
                                                // 选中第一个满足该券的面额，若无则使用自定义金额
                                                if (canUseCoupon(getPriceItems(), coupon)) {
                                                    int position = pickDefaultIndex(getPriceItems(),
                                                            coupon.id);
                                                    // A fixed item is selected by simulating its click,
                                                    // which also sets the price and runs the coupon
                                                    // logic.
                                                    if (position >= 0 && position < faceValueLayout
                                                            .getChildCount()) {
                                                        faceValueLayout.getChildAt(position)
                                                                .performClick();
                                                    } else if (position == -1000
                                                            && customPriceView != null
                                                            && couponMinLimit > 0) {
                                                        // When only a custom amount can meet the voucher,
                                                        // the custom entry is selected and filled with the
                                                        // threshold converted to yuan.
                                                        selectedIndex = (Integer) customPriceView
                                                                .getTag();
                                                        selectedPrice = customPrice = DateUtil.pointToYuan
                                                                (couponMinLimit);
                                                        itemId = 0;
                                                        SelectionObservedEditText et =
                                                                customPriceView.findViewById
                                                                        (R.id.et_price);
                                                        et.setText(moneyFormat.format
                                                                (customPrice));
                                                        updateSelectedState();
                                                    }
                                                    applyCoupon(coupon);
                                                    updatePayAmountView(selectedPrice);
                                                } else {
                                                    // No fixed price or custom amount can use this
                                                    // voucher, so the current selection is kept.
                                                    ToastUtil.showToast(R.string.voucher_cant_use_tips);
                                                }
                                            } else{
                                                applyCoupon(coupon);
                                                updatePayAmountView(selectedPrice);
                                            }
                                        }
                                    });
                        }

                        List<CouponBean> availableCoupons = CouponUtil.getUsableCoupons(0, (int) (selectedPrice
                                        * 100),
                                null, couponList);
                        // Shows only the vouchers usable at the current price; when none fit, the
                        // full list is shown so that one can be picked and the price adjusted.
                        couponDialog.setData(availableCoupons.size() == 0 ? couponList :
                                availableCoupons, selectedCoupon);
                        couponDialog.show();
                    }
                }
            });
        }

        return couponView;
    }

    /**
     * @return 优惠券的显示文案
     */
    private String getCouponText() {
        List<CouponBean> availableCoupons = CouponUtil.getUsableCoupons(0, (int) (selectedPrice*100), null,
                couponList);
        if (couponList == null || couponList.size() == 0) {
            return getString(R.string.no_can_use_coupon);
        } else if (availableCoupons == null || availableCoupons.size() == 0) {
            return getString(R.string.position_no_can_use_coupon);
        } else {
            if (selectedCoupon == null) {
                return getString(R.string.not_use_coupon);
            } else {
                return getString(R.string.unit_rmb_cn_reduce, couponAmount + "");
            }
        }
    }

    /**
     * Drops a voucher after it has been spent; if it was the selected one, the best remaining
     * voucher for the current price takes its place.
     */
    public void removeUsedCoupon(String voucherId) {
        if (couponList == null || voucherId == null) {
            return;
        }
        Iterator<CouponBean> iterator = couponList.iterator();
        while (iterator.hasNext()) {
            CouponBean coupon = iterator.next();
            if (voucherId.equals(coupon.id)) {
                iterator.remove();
                break;
            }
        }

        if (selectedCoupon != null && voucherId.equals(selectedCoupon.id)) {
            CouponBean bestCoupon = CouponUtil.getBestCoupon(0, (int) (selectedPrice * 100), null,
                    couponList);
            applyCoupon(bestCoupon);
            updatePayAmountView(selectedPrice);
        }
    }

    /**
     * Builds one price row and returns null for a missing item, so refreshFaceValues skips that
     * slot.
     */
    private View createFaceValueView(@Nullable ChargeWayRespBean.DataBean.ItemsBean
                                             faceValueItem) {
        if (faceValueItem == null) {
            return null;
        }
        View view;
        view = LayoutInflater.from(this).inflate(R.layout.item_charge_face_value, faceValueLayout,
                false);
        TextView tvPoints = view.findViewById(R.id.tv_points);
        TextView tvDiscount = view.findViewById(R.id.tv_discount_mark);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        BigDecimal b1 = new BigDecimal(faceValueItem.getPrice()).setScale(4, RoundingMode.HALF_UP);
        BigDecimal b2 = new BigDecimal(faceValueItem.getDiscount()).setScale(4, RoundingMode.HALF_UP);

        double price = 0;
        // During the first-charge offer the full price is shown and the item discount is ignored;
        // otherwise the price after the item discount is shown.
        if (isFirstCharge()) {
            price = b1.doubleValue();
        } else {
            price = b1.subtract(b2).doubleValue();
        }

        tvPrice.setText(getString(R.string.rmb_string_format, moneyFormat.format(price)));

        int points = faceValueItem.getPoint();
        // Same point rule as getPointsForItem: the price times POINT_RATE, truncated and doubled.
        if (isFirstCharge()) {
            BigDecimal b3 = b1.multiply(PayWayUtils.POINT_RATE);
            points = b3.intValue() * 2;
        }

        tvPoints.setText(String.valueOf(points));

        // The offer label shows the price and the base points; otherwise the item's own text is
        // shown, or the label is hidden when the text is empty.
        if (isFirstCharge()) {
            tvDiscount.setText(getString(R.string.charge_give_format, moneyFormat.format(price),
                    String.valueOf(points / 2)));
            tvDiscount.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(faceValueItem.getText())) {
            tvDiscount.setVisibility(View.GONE);
        } else {
            tvDiscount.setText(faceValueItem.getText());
            tvDiscount.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus from the custom field keeps its focus handler from selecting it
                // again right after this row was chosen.
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                // Saving the position makes it the default the next time the list is built.
                selectedIndex = (int) v.getTag();
                ReaderSettings.getInstance().setChargeDefaultFaceValueIndex(selectedIndex);
                updateSelectedState();
                // The field holds the full price and the coupon is matched against it; the net
                // price below feeds only the chapter tip.
                selectedPrice = faceValueItem.getPrice();
                itemId = faceValueItem.getId();
                double selectedPrice = new BigDecimal(faceValueItem.getPrice()).setScale
                        (4, RoundingMode.HALF_UP).subtract(new
                        BigDecimal(faceValueItem.getDiscount()).setScale(4, RoundingMode.HALF_UP)).doubleValue();
                CouponBean coupon = CouponUtil.getBestCoupon(0, (int) (ChargeActivity.this.selectedPrice
                        * 100), null, couponList);
                applyCoupon(coupon);
                updatePayAmountView(selectedPrice);
                userVoucherId = null;
            }
        });

        return view;
    }

    public void updatePayAmountView(double selectedPrice) {
        // getPayAmount here still uses the fast-pay reduction from the previous call; it is
        // recomputed on the next line, and the button text uses the new value.
        fastPayCheckView.setPayInfo(payWay, getPayAmount());

        couponDiscount = getFastPayDiscount();

        String format = String.format(getString(R.string.pay_with_money), String.valueOf
                (getPayAmount()));
        SpannableStringBuilder ssb = new SpannableStringBuilder(format);
        // Total savings appear in smaller 11 dp text after the amount; for example, a coupon of 5
        // and a fast-pay reduction of 3 show 8.
        if (DateUtil.add(couponAmount, couponDiscount) > 0) {
            String couponFormat = String.format(getString(R.string.discount_coupon_price),
                    String.valueOf(DateUtil.add(couponAmount, couponDiscount)));
            ssb.append(couponFormat);
            ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(11f)), format.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        rechargeButton.setText(ssb);

        StringBuilder sbTips = new StringBuilder();
        if (isFirstCharge()) {
            sbTips.append(getString(R.string.first_charge_get_double_tips));
        } else {
            if (selectedPrice > 0) {
                // 按每章15点估算可阅读章节数
                int points = (int) ((selectedPrice * 100) / 15.0);
                if (points > 0) {
                    String tip = String.format(getResources().getString(R.string.charge_read_chapter_tip), String.valueOf(selectedPrice), String.valueOf(points));
                    sbTips.append(tip);
                    sbTips.append(getString(R.string.cn_comma));
                    sbTips.append(getString(R.string.point_use_tips));
                } else {
                    sbTips.append(getString(R.string.point_use_tips));
                }
            } else {
                sbTips.append(getString(R.string.point_use_tips));
            }
        }

        sbTips.append("，充值成功后，如需退款，可联系客服协助处理，客服QQ：100000000");
        chargeTipView.setText(sbTips);
        chargeTipView.setVisibility(View.VISIBLE);
    }

    @Nullable
    public ChargeWayRespBean.DataBean.ItemsBean getItemAt(int index) {
        // Converts a list position to a price index, because position 0 is the pay-way row:
        // position 1 maps to prices[0], and 0 or any position past the end returns null.
        index--;
        List<ChargeWayRespBean.DataBean.ItemsBean> prices = getPriceItems();
        int count = (prices == null ? 0 : prices.size());
        count--;

        if (index < 0 || index > count) {
            return null;
        }
        //列表下标从0开始
        return prices == null ? null : prices.get(index);
    }


    protected void handleChargeOrderSuccess(ChargeRespBean resp) {
        // A successful reply without data cannot start a payment, so only a statistic is logged
        // and the loading dialog is closed.
        if (resp.getData() == null) {
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701016", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(orderId, "-1"));
            dismissLoading();
            return;
        }

        ChargeRespBean.DataBean dataBean = resp.getData();
        // Order id, fast-pay flag and response are kept for the later check, the statistics and
        // the discount-order dialog.
        orderId = dataBean.getOrder_id();
        fastPayFlag = dataBean.fast_pay;
        chargeData = dataBean;

        if (isSupplement) {
            try {
                JSONObject object = new JSONObject();
                object.put("orderid", orderId);
                object.put("amount", getPayAmount());
                object.put("charge_get_double", chargeGetDouble);
                StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                        "wkr2701041", -1, null,
                        System.currentTimeMillis(), object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                "wkr2701016", getBookId(), query(),
                System.currentTimeMillis(), buildStatJson(orderId, "" + resp.getCode()));

        // A fast-pay order is charged on the server, so the payment is checked at once without any
        // client SDK.
        if (this.fastPayFlag == 1) {
            WKRApplication.getInstance().sessionStartTime = orderId;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "account_recharge", 0);
        } else if (dataBean.is_h5()) {
            String url = dataBean.getH5_url();
            if (TextUtils.isEmpty(url)) {
                ToastUtil.showToast(context, "请求支付异常，请退出重试");
                this.dismissLoading();
                StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                        "wkr2701017", getBookId(), query(), System
                        .currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_30001", "request order success, but h5 pay url is empty"));
                return;
            }

            if (url.startsWith("http") || url.startsWith("https")) {
                Intent intent = new Intent(this, WifiH5PayActivity.class);
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", url);
                startActivity(intent);
                isH5Paying = true;
            } else if (com.zennora.reader.util.AppUtils.isAppInstalled(this, "com.tencent.mm")) {
                ActivityNavigator.openUrl(ChargeActivity.this, url);
                isH5Paying = true;
            } else {
                isH5Paying = false;
                ToastUtil.showToast(ChargeActivity.this.getApplicationContext(), "微信未安装");
                StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                        "wkr2701017", getBookId(), query(), System
                        .currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_30002", "need wechat, but wechat not install"));
            }
            this.dismissLoading();
        } else if (dataBean.getCode().equals("wechatgirl")) {
            this.dismissLoading();
            WKRApplication.getInstance().sessionStartTime = orderId;
            PayWayUtils.startWeChatPay(null, resp, ChargeActivity.this);
        } else if (dataBean.getCode().equals("wifigirlsdk")) {
            this.dismissLoading();
            WKRApplication.getInstance().sessionStartTime = orderId;
            PayWayUtils.startWifiSdkPay(this, dataBean);
        } else if (dataBean.getCode().equals("alisdkgirlnew")) {
            this.dismissLoading();
            WKRApplication.getInstance().sessionStartTime = orderId;
            PayWayUtils.startAliPay(this, dataBean);
        } else if (dataBean.getCode().equals("wifigirlsdk_alipay") ||
                dataBean.getCode().equals("wifigirlsdk_wechat")) {
            this.dismissLoading();
            WKRApplication.getInstance().sessionStartTime = orderId;
            PayWayUtils.startWifiChannelPay(this, dataBean);
        } else {
            // Any other pay code needs OAuthApi.isWkAppInstalled() to be true; when it is false,
            // the new order is cancelled and a failure statistic is logged.
            this.dismissLoading();
            try {
                WKRApplication.getInstance().sessionStartTime = orderId;
                if (!OAuthApi.isWkAppInstalled()) {
                    ChargePresenter.getInstance().cancelOrder(resp.getData().getOrder_id());
                    StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                            "wkr2701017", getBookId(), query(), System
                            .currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_40003", "need wifi master, but wifi master not install"));
                }
            } catch (Exception e) {
                Log.e(TAG, "invoke wkapi exception", e);
            }
        }
    }

    private boolean showDiscountOrderDialog() {
        // Offers the server's discount on the last order after a failed or cancelled payment.
        // Returns whether the dialog was shown; a charge it completes goes through
        // onChargeSuccess.
        if (chargeData != null && chargeData.discount_pay != null) {
            chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
            DiscountOrderDialog discountOrderDialog = new DiscountOrderDialog(this);
            discountOrderDialog.setDiscountPay(chargeData.discount_pay);
            discountOrderDialog.setStatParams(getPageCode(), "wkr120101", getExtSourceId());
            discountOrderDialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
                @Override
                public void onChargeChecked(ChargeCheckRespBean checkResp) {
                    onChargeSuccess(checkResp);
                }
            });
            discountOrderDialog.show();
            return true;
        }
        return false;
    }

    private void reportChargeStart() {
        try {
            JSONObject object = new JSONObject();
            // Logged when the data first loads, when fast pay first shows, and after a pay-way
            // change, with the current channel, amount and fast-pay state.
            object.put("paychannel", getPayWayCode());
            object.put("payamount", getPayAmount());
            object.put("charge_get_double", chargeGetDouble);
            if (!TextUtils.isEmpty(fromItemCode)) {
                object.put("fromitemcode", fromItemCode);
            }
            object.put("is_quickpay", isFastPayEnabled() ? 1 : 0);
            object.put("fast_pay_show_count", ReaderPrefs.getFastPayShowTimes());

            StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr120101", -1, query(),
                    System.currentTimeMillis(), -1, object);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private boolean isFastPayEnabled() {
        // True only when the fast-pay box is checked and a pay way is chosen.
        return fastPayCheckView.isFastPayChecked() && payWay != null;
    }

    private void reportPayWayChange(PayWaysBean origin, PayWaysBean changed) {
        try {
            JSONObject object = new JSONObject();
            if (origin != null) {
                object.put("orig_payway", origin.getCode());
            }
            if (changed != null) {
                object.put("now_payway", changed.getCode());
            }
            object.put("fromitemcode", "wkr120101");

            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr120103", -1, query(),
                    System.currentTimeMillis(), -1, object);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private void reportFastPayStatus(int fastPayStatus) {
        try {
            // Maps the server status to the statistic value: 1 becomes 0, and any other status
            // becomes -1.
            int status = (fastPayStatus == 1) ? 0 : -1;
            JSONObject extJson = new JSONObject();
            extJson.put("source", fromItemCode);
            extJson.put("status", status);
            extJson.put("payway", payWay.getIcon());
            extJson.put("fast_pay_show_count", ReaderPrefs.getFastPayShowTimes());
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr2701", "wkr27010397",
                    -1, null, System.currentTimeMillis(), extJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFastPayWay() {
        // Pay ways with the icon "alipay" or "wifi" support fast pay directly in the order
        // request; other icons must first go through the sign-up flow started in onRecharge.
        return isFastPayEnabled() && payWay != null &&
                ("alipay".equals(payWay.getIcon()) || "wifi"
                        .equals(payWay.getIcon()));
    }

    private void onFastPayFailed() {
        // Falls back to a normal order: fast pay is unchecked, its discount id is dropped and the
        // failure flag is set for the statistics.
        fastPayCheckView.setChecked(false);
        fastPayFailFlag = 1;
        fastPayDiscountId = 0;
        doCharge();
    }

    private void doCharge() {
        chargeGetDouble = UserUtils.getUser().charge_get_double;

        // A visible privacy box must be checked before any order is made; a check records and
        // reports the consent.
        if (privacyCheckBox.getVisibility() == View.VISIBLE && !privacyCheckBox.isChecked()) {
            ToastUtil.show(getString(R.string.privacy_toast_tips));
            return;
        }

        if (privacyCheckBox.getVisibility() == View.VISIBLE && privacyCheckBox.isChecked()) {
            PrefConfig.setHasAgreeProvancy(true);
            ChargePresenter.getInstance().reportPrivacyAgreed();
        }

        // Clears the previous order so that late events and checks for it no longer match orderId.
        orderId = 0;
        fastPayFlag = 0;
        chargeData = null;
        // In network check mode 0 an offline device stops here with a -3 statistic; other modes
        // let the request itself fail.
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, "加载失败，请检查网络后重试");
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701016", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(-1, "-3"));
            return;
        }

        showLoading(null);
        CouponBean coupon = selectedCoupon;
        String voucherId = coupon == null ? "" : coupon.id;
        int quickPayFlag = isFastPayWay() ? 1 : 0;

        // The order carries the full selectedPrice and the item id, not the amount left after
        // discounts. The reply comes back through handleChargeOrder.
        ChargePresenter.getInstance().createChargeOrder(getPayWayCode(), selectedPrice, true,
                itemId, chargeSource, extraUrl, signinDate, "account_recharge",
                0, 0, 0, 0, voucherId, 1,
                quickPayFlag, fastPayDiscountId, 0L);
    }

    private void handleCheckResult(ChargeCheckRespBean checkResp) {
        this.dismissLoading();
        // Only state 2 counts as paid; any other state opens the wait dialog, where the user can
        // ask for another check.
        if (checkResp != null
                && checkResp.getData() != null
                && checkResp.getData().getState() == 2) {
            onChargeSuccess(checkResp);
        } else {
            showPayWaitDialog();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_10001", "state_" +
                            (checkResp.getData() == null ? "" : checkResp.getData().getState())));
        }
    }

    private void onChargeSuccess(ChargeCheckRespBean checkResp) {
        if (payWaitDialog != null && payWaitDialog.isShowing()) {
            payWaitDialog.dismiss();
        }

        if (checkResp.getData().isNotDiscountOrder()) {
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(orderId, "" + checkResp.getCode()));
        }

        //展示余额
        if (!TextUtils.isEmpty(this.extraUrl)) {
            ToastUtil.show("充值成功", false);
            finish();
        } else {
            this.showBalanceDialog(checkResp.getData().getBalance() + checkResp.getData()
                    .getCoupon());

            if (this.isSupplement) {
                if (checkResp.getData().isNotDiscountOrder()) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("orderid", orderId);
                        object.put("amount", getPayAmount());
                        object.put("source", supplementSource);
                        StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                                "wkr2701042", -1, null, System.currentTimeMillis(),
                                object);
                        StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                                "wkr2701043", -1, null, System.currentTimeMillis(),
                                object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Supplement charges move on to SignInActivity after 3000 ms, unless the activity
                // has been destroyed by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            //跳转补签
                            Intent intent = new Intent(ChargeActivity.this, SignInActivity.class);
                            intent.putExtra("wkwnreader.intent.extra.REQUEST_CODE", 4097);
                            intent.putExtra("wkwnreader.intent.extra.RESULT_CODE", Activity
                                    .RESULT_OK);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 3000);
            }
        }

        // Any success ends the first-charge offer locally, so isFirstCharge() turns false if it
        // was true.
        if (chargeWayData != null) {
            chargeWayData.setIs_charge_ac(1);
        }

        boolean isFirstCharge = isFirstCharge();
        // Only a change of the offer needs a new title and list, since prices and points are drawn
        // differently during the offer.
        if (ChargeActivity.this.isFirstCharge != isFirstCharge) {
            ChargeActivity.this.isFirstCharge = isFirstCharge;
            updateTitle();
            refreshFaceValues();
        }

        // Discount-order payments skip the voucher removal and fast-pay status update done for
        // normal orders.
        if (checkResp.getData().isNotDiscountOrder()) {
            removeUsedCoupon(checkResp.getData().getUser_voucher_id());

            if (isFastPayWay() && payWay.fast_pay_status != checkResp.getData().getFast_pay_status()) {
                payWay.fast_pay_status = checkResp.getData().getFast_pay_status();
                updatePayAmountView(selectedPrice);
            }
        }
    }

    /**
     * Picks the pay way to show and saves its code: an exact match of the saved code wins, then
     * the first way that fits whether WeChat is installed, then the first valid way. Returns null
     * when no pay ways exist.
     */
    private PayWaysBean choosePayWay() {
        if (chargeWayData == null ||
                chargeWayData.getItems() == null ||
                chargeWayData.getItems().isEmpty()) {
            return null;
        }

        String code = ReaderSettings.getInstance().getPayWay();

        // 上次使用微信类支付但未安装微信时，不再沿用
        boolean isInstall = com.zennora.reader.util.AppUtils.isAppInstalled(this, "com.tencent.mm");
        boolean isWechatOrWxPay;
        if (TextUtils.isEmpty(code)) {
            isWechatOrWxPay = false;
        } else if (code.contains("wechat") || code.contains("nowpay")) {
            isWechatOrWxPay = true;
        } else {
            isWechatOrWxPay = false;
        }
        // A saved code containing "wechat" or "nowpay" is ignored when the WeChat package is
        // missing, so the user is not sent to an app they cannot open.
        if (!TextUtils.isEmpty(code) && isWechatOrWxPay && !isInstall) {
            code = null;
        }

        PayWaysBean firstWay = null;
        PayWaysBean matchedByInstallPayWay = null;
        PayWaysBean matchedByCodePayWay = null;
        // Ways with an empty code or icon are skipped. An exact code match ends the loop;
        // otherwise the first valid way and the first install match are kept.
        for (PayWaysBean payWay : chargeWayData.getItems()) {
            String payCode = payWay.getCode();
            String payIcon = payWay.getIcon();
            if (TextUtils.isEmpty(payCode) || TextUtils.isEmpty(payIcon)) {
                continue;
            }
            //与上次使用的支付方式一致
            if (!TextUtils.isEmpty(code) && payCode.equals(code)) {
                matchedByCodePayWay = payWay;
                break;
            }

            if (firstWay == null) {
                firstWay = payWay;
            }

            // With WeChat installed, ways whose icon contains "wechat" are preferred; without it,
            // ways whose icon does not.
            if ((isInstall && payIcon.contains("wechat")) || (!isInstall && !payIcon.contains
                    ("wechat"))) {
                if (matchedByInstallPayWay == null) {
                    matchedByInstallPayWay = payWay;
                }
            }
        }

        PayWaysBean payWay = matchedByCodePayWay != null ? matchedByCodePayWay :
                (matchedByInstallPayWay != null ? matchedByInstallPayWay : firstWay);
        if (payWay != null) {
            // The saved code is rewritten only when the choice differs, which also covers the case
            // where the saved code was dropped above.
            if (payWay.getCode() != null && !payWay.getCode().equals(code)) {
                ReaderSettings.getInstance().setPayWay(payWay.getCode());
            }
        }
        return payWay;
    }

    public void onRecharge(View v) {
        //prevent click frequency
        long nowTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted one are ignored, so a double tap cannot create
        // two orders.
        if ((nowTime - lastRechargeTime) < 1000) {
            return;
        }
        lastRechargeTime = nowTime;

        try {
            JSONObject object = new JSONObject();
            object.put("paychannel", getPayWayCode());
            object.put("payamount", getPayAmount());
            object.put("charge_get_double", chargeGetDouble);//是否开启读点翻倍
            if (!TextUtils.isEmpty(fromItemCode)) {
                object.put("fromitemcode", fromItemCode);
            }
            object.put("privacy_check", privacyCheckBox.isChecked() ? 1 : 0);
            object.put("is_quickpay", isFastPayEnabled() ? 1 : 0);
            object.put("fast_pay_show_count", ReaderPrefs.getFastPayShowTimes());

            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr120101", -1, query(),
                    System.currentTimeMillis(), -1, object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The click is logged first; an amount of 0 or less, such as one where the coupon covers
        // the whole price, is refused with a toast.
        if (getPayAmount() <= 0) {
            ToastUtil.showToast(R.string.amount_error_limit);
            return;
        }

        fastPayFailFlag = 0;
        fastPayDiscountId = fastPayCheckView.getFastPayDiscountId();
        // Without fast pay, or with a pay way that supports it directly, the order is made now.
        // Otherwise the pay-info request starts the sign-up flow handled by handleFastPayInfo,
        // handleWeiXinBusinessEvent and handleFastPayCheckEvent, which ends in doCharge.
        if (!isFastPayEnabled() || isFastPayWay()) {
            doCharge();
        } else {
            showLoading(null);
            ChargePresenter.getInstance().requestPayInfo(payWay.getIcon(), fastPayDiscountId, "account_recharge");
        }
    }

    public void chargeVip(View view) {
        // Closes this screen and logs a click on the VIP tip.
        finish();
        StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr1201", "wkr120102", -1, null, System
                .currentTimeMillis(), -1, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch-down closes the fast-pay tips, and the event is still delivered as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fastPayCheckView.dismissTips();
        }
        return super.dispatchTouchEvent(event);
    }

    // 展示充值后的余额
    public void showBalanceDialog(int balance) {

        // The dialog is created once and reused; nothing is shown while the activity is finishing.
        if (!isFinishing()) {
            if (balanceDialog == null) {
                balanceDialog = new BalanceDialog(this);
            }

            balanceDialog.showBalance(balance);
        }

    }

    private void showPayWaitDialog() {
        if (isFinishing()) {
            return;
        }
        if (payWaitDialog == null) {
            payWaitDialog = new PayCheckDialog(this);
            // Confirm checks the current order again with the server; cancel offers the
            // discount-order dialog, if the server sent one.
            payWaitDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("正在查询支付结果...");
                    ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, 0, "account_recharge");
                }

                @Override
                public void onCancel() {
                    showDiscountOrderDialog();
                }
            });
        }

        payWaitDialog.show();
    }

    private void showLoading(String content) {
        // Both helpers skip their work while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(content)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(content);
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
     * Statistics payload for order events; the amount, pay way, coupon and fast-pay fields are
     * read from the current fields when it is built.
     */
    private JSONObject buildStatJson(long orderId, String status) {
        return buildStatJsonWithMessage(orderId, status, null);
    }
    private JSONObject buildStatJsonWithMessage(long orderId, String status, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderid", orderId);
            object.put("amount", getPayAmount());
            object.put("origin_price", selectedPrice);
            object.put("status", status);
            object.put("charge_get_double", chargeGetDouble);//是否开启读点翻倍
            if (!TextUtils.isEmpty(message)) {
                object.put("message", message);
            }
            object.put("payway", getPayWayCode());
            object.put("sourceid", chargeSource);
            object.put("charge_source_id", 1);
            if (!TextUtils.isEmpty(fromItemCode)) {
                object.put("source", fromItemCode);
            }

            if (selectedCoupon != null) {
                object.put("coupon_id", selectedCoupon.id);
                object.put("coupon_original_id", selectedCoupon.voucher_id);
            }

            object.put("is_quickpay", fastPayFlag);
            object.put("is_fast_pay_fail_charge", fastPayFailFlag);

            // Each non-empty query parameter of extraUrl is added under its own name, replacing
            // any field above with the same key.
            if (!TextUtils.isEmpty(extraUrl)) {
                Uri uri = Uri.parse(extraUrl);
                Set<String> params = uri.getQueryParameterNames();
                if (params != null && params.size() > 0) {
                    for (String p : params) {
                        String paramValue = uri.getQueryParameter(p);
                        if (!TextUtils.isEmpty(paramValue)) {
                            object.put(p, paramValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private void updateSupplementTip() {
        // The supplement bar is shown with fixed styling and no click action; handleChargeWay may
        // later replace its text with server text.
        if (isSupplement) {
            tipIconView.setVisibility(View.VISIBLE);
            supplementTipText.setText(R.string.tip_supplement);
            supplementTipText.setTextColor(ContextCompat.getColor(this, R.color.gray_99));
            supplementTipText.setTextSize(2, 11f);
            supplementTipText.setVisibility(View.VISIBLE);
            jumpMarkView.setVisibility(View.GONE);
            supplementTipLayout.setBackgroundResource(R.color.yellow_fe);
            supplementTipLayout.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
            supplementTipLayout.setOnClickListener(null);
        } else {
            supplementTipLayout.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            supplementTipLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press and the toolbar home button both try the retention dialog first and leave
        // only if it was not shown.
        if (!tryShowCancelDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (tryShowCancelDialog()) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean tryShowCancelDialog() {
        if (canShowCancelDialog && cancelCharge != null) {
            // The flag is cleared before the points are checked, so even when no dialog appears
            // the next back press leaves normally.
            canShowCancelDialog = false;

            int pointCount = 0;
            double abountMoney = 0L;
            int itemId = 0;
            // A fixed item uses its own points and price; a custom entry with no amount falls back
            // to the first price item, and a typed amount uses amount times POINT_RATE, doubled
            // during the first-charge offer.
            if (!isCustomSelected) {
                pointCount = getPointsForItem(selectedIndex);
                abountMoney = selectedPrice;
                itemId = this.itemId;
            } else {
                pointCount = 0;
                abountMoney = 0;
                if (selectedPrice <= 0) {
                    pointCount = getPointsForItem(1);
                    ChargeWayRespBean.DataBean.ItemsBean firstPayItem = getItemAt(1);
                    itemId = firstPayItem != null ? firstPayItem.getId() : 0;
                    abountMoney = firstPayItem != null ? firstPayItem.getPrice() : 0;
                } else {
                    BigDecimal b = new BigDecimal(selectedPrice).setScale(4, RoundingMode.HALF_UP);
                    abountMoney = selectedPrice;
                    pointCount = b.multiply(PayWayUtils.POINT_RATE).intValue();
                    if (isFirstCharge()) {
                        pointCount = pointCount * 2;
                    }
                }
            }

            // The dialog is shown only when there are points to offer; returning true consumes the
            // back action.
            if (pointCount > 0) {
                CancelChargeDialog dialog = new CancelChargeDialog(this);
                dialog.setCancelCharge(cancelCharge);
                dialog.setFromType(4);
                dialog.setStatParams(getPageCode(), "wkr120101", getExtSourceId());
                dialog.setChargeSource(1);
                dialog.setAmount(abountMoney);
                dialog.setPoints(pointCount);
                dialog.setItemId(itemId);
                dialog.setListener(new CancelChargeDialog.OrderRetainListener() {
                    @Override
                    public void onClose(boolean showCancel) {
                        canShowCancelDialog = false;
                        cancelCharge = null;
                    }

                    @Override
                    public void onError() {
                        finish();
                    }

                    @Override
                    public void onChargeSuccess(ChargeCheckRespBean checkResp, int mode) {

                    }
                });
                dialog.show();

                return true;
            }
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean checkResp) {
        // A paid check disables the retention dialog before the tag filter, so paid checks from
        // other screens also turn it off.
        if (checkResp.getCode() == 0 && checkResp.getData() != null && checkResp.getData().getState() == 2) {
            canShowCancelDialog = false;
        }
        if (!"account_recharge".equals(checkResp.getTag())) {
            return;
        }
        // Fast-pay status is reported for every check reply with data while a direct fast-pay way
        // is in use.
        if (isFastPayWay() && checkResp.hasData()) {
            reportFastPayStatus(checkResp.getData().getFast_pay_status());
        }
        if (checkResp.getCode() == 0) {
            handleCheckResult(checkResp);
        } else {
            String message = checkResp.getMessage();
            // Code -3 shows a network toast, code 1 shows nothing, and other codes show a generic
            // failure; every failure is logged.
            if (checkResp.getCode() == -3) {
                ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
            } else if (checkResp.getCode() != 1) {
                ToastUtil.show("充值失败");
            }

            TextUtils.isEmpty(message);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(orderId, "" + ChargeErrorUtil.getErrorCode
                            (checkResp)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean resp) {
        // An order reply that carries a discount offer also disables the retention dialog,
        // whatever its tag.
        if (resp.getCode() == 0 && resp.hasData() && resp.getData().discount_pay != null) {
            canShowCancelDialog = false;
        }
        if (!"account_recharge".equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() != 0) {
            String message = resp.getMessage();
            // Code 101023 asks for another pay way unless the server sent a message; code 1 shows
            // no toast; other codes show the server message or a generic one.
            if (resp.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (resp.getCode() == 101023) {
                ToastUtil.showToast(WKRApplication.getInstance(),
                        TextUtils.isEmpty(message) ? "请求支付异常，请选择其他支付方式" : message);
            } else if (resp.getCode() != 1) {
                ToastUtil.showToast(WKRApplication.getInstance(),
                        TextUtils.isEmpty(message) ? "加载失败，请重试" : message);
            }
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701016", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJson(0L, "" + ChargeErrorUtil.getErrorCode(resp)));
            return;
        }
        handleChargeOrderSuccess(resp);
    }


    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean resp) {
        // Runs at priority 2, so it receives account updates before subscribers with the default
        // priority.
        updateSupplementTip();
        handleAccountChange(resp);
    }

    private void handleAccountChange(AccountInfoRespBean accountInfoRespBean) {
        String itemCode = StatManager.getInstance().getCurrentItemCode();
        // Acts only for successful replies while the current statistics item code is one of these
        // two.
        if (accountInfoRespBean.getCode() != 0
                || (!"wkr120201".equals(itemCode)
                && !"wkr120301".equals(itemCode))
        ) {
            return;
        }

        AccountInfoRespBean.DataBean dataBean = accountInfoRespBean.getData();
        if (dataBean == null) {
            return;
        }

        // A notice already handled, or an account_change other than 1, means nothing to show.
        if (dataBean.isAccountChangeHandled() || dataBean.getAccount_change() != 1) {
            //当前帐号不存在异常情况
            return;
        }

        //账号存在变更，提示用户
        String msg = dataBean.getAccount_change_msg();
        String chatUrl = dataBean.getChat_url();
        if (!TextUtils.isEmpty(msg)) {
            // The data object is marked handled before the dialog is shown, so later deliveries of
            // the same object are skipped.
            dataBean.setAccountChangeHandled(true);
            AccountChangeDialog dialog = new AccountChangeDialog(ChargeActivity.this, getPageCode());
            dialog.setMessage(msg);
            dialog.setChatUrl(chatUrl);
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommonChargeActivity(CommonChargeActivityRespBean resp) {
        if (!"account_recharge".equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() == 0) {
            // Stores the retention offer used by tryShowCancelDialog; a failed reply keeps the
            // previous value.
            cancelCharge =
                    resp.getData().cancel_charge;
        }
    }

    @Override
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent loginEvent) {
        // Login status 0 shows the loading dialog and status 1 hides it; other statuses change
        // nothing.
        if (loginEvent.getStatus() == 0) {
            this.showLoading(null);
        } else if (loginEvent.getStatus() == 1) {
            this.dismissLoading();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        // Success starts a server check, cancel shows a toast and cancels the order, and failure
        // cancels the order. Unlike the other SDK handlers, this one offers no discount-order
        // dialog.
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;//非同一订单充值，回调都忽略
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "account_recharge", 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr27010111", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_40001", "wifi pay failed"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;//非同一订单充值，回调都忽略
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "account_recharge", 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr27010111", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_70002", "wifi sdk pay cancel"));
            // After a cancel or failure, the discount offer from the order reply is presented if
            // there is one.
            showDiscountOrderDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_70001", "wifi sdk pay failed"));
            showDiscountOrderDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;//非同一订单充值，回调都忽略
        }
        // Same flow as the other SDK handlers, with the SDK's own stat code passed into the
        // statistics message.
        if (PayEventCodes.ALI_PAY_SUCCESS == event.getCode()) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "account_recharge", 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr27010111", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "0", event.getStatCode()));
        } else if (PayEventCodes.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_80002", event.getStatCode()));
            showDiscountOrderDialog();
        } else if (PayEventCodes.ALI_PAY_FAILURE == event.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, "c_80001", event.getStatCode()));
            showDiscountOrderDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent weiXinPayResp) {

        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;//非同一订单充值，回调都忽略
        }
        // WeChat results carry their own stat code and message, which are logged in place of fixed
        // strings.
        if (weiXinPayResp.getTagResp() == PayEventCodes.WX_PAY_SUCCESS) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "account_recharge", 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr27010111", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, weiXinPayResp.getStatCode(), weiXinPayResp.getStatMsg()));
        } else if (weiXinPayResp.getTagResp() == PayEventCodes.WX_PAY_CANCEL) {
            ToastUtil.showToast(context, R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, weiXinPayResp.getStatCode(), weiXinPayResp.getStatMsg()));

            showDiscountOrderDialog();
        } else if (weiXinPayResp.getTagResp() == PayEventCodes.WX_PAY_FAILURE) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.dismissLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), "wkr1201",
                    "wkr2701017", getBookId(), query(),
                    System.currentTimeMillis(), buildStatJsonWithMessage(orderId, weiXinPayResp.getStatCode(), weiXinPayResp.getStatMsg()));

            showDiscountOrderDialog();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeWay(ChargeWayRespBean resp) {
        // Accepts only the reply to loadChargeData, which sent TAG as its tag.
        if (!TAG.equals(resp.getTag())) {
            return;
        }

        if (resp.getCode() != 0) {
            //fail
            stateView.showRetry();
        } else {

            EventUtil.record("account", 0, 0, "3");
            chargeWayData = resp.getData();
            // The first-charge state and voucher list must be stored before the list is built,
            // because refreshFaceValues and the coupon logic read them.
            isFirstCharge = isFirstCharge();
            couponList = resp.getData() == null ? null : resp.getData().getVoucher_list();

            // A reply with code 0 but unusable data still shows the retry view, whose onRetry
            // requests the data again.
            if (!hasValidPayWays()) {
                stateView.showRetry();
            } else {
                updateTitle();
                initBanner();
                refreshFaceValues();
                if (isSupplement && chargeWayData != null && chargeWayData.getRepair_signin_top_text() != null) {
                    supplementTipText.setText(chargeWayData.getRepair_signin_top_text());
                }
                stateView.hide();
                reportChargeStart();
            }
            if (resp.getData() != null) {
                // The pay-way style is also passed to BookCachePresenter whenever data is present,
                // even if the data was rejected above.
                BookCachePresenter.getInstance().setChargeStyle(resp.getData().getStyle());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayInfo(FastPayInfoRespBean resp) {

        if (!"account_recharge".equals(resp.getTag())) {
            return;
        }

        dismissLoading();

        if (resp.getCode() == 0 && resp.getData() != null) {
            if (resp.getData().getWechat_info() != null) {
                // The order id is stored both here and in WechatPayHelper, so the later
                // business-view result can be matched to this sign-up.
                WechatPayHelper.currentOrderId = wechatOrderId = resp.getData().getWechat_info().getOrder_id();
                WechatPayHelper.openBusinessView(null, resp.getData().getWechat_info(), ChargeActivity.this);
            } else {
                onFastPayFailed();
            }
        } else {
            onFastPayFailed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFastPayCheckEvent(FastPayCheckRespBean resp) {
        if (!"account_recharge".equals(resp.getTag())) {
            return;
        }

        dismissLoading();

        if (resp.getCode() == 0 && resp.hasData()) {
            if (payWay != null) {
                payWay.fast_pay_status = resp.getData().getStatus();
            }
            // Status 1 means fast pay is now active: the box is hidden, padding is recalculated
            // and the order is made; any other status or error falls back to a normal order.
            if (resp.getData().getStatus() == 1) {
                if (fastPayCheckView.getVisibility() == View.VISIBLE) {
                    fastPayCheckView.setVisibility(View.GONE);
                    updateBottomPadding();
                }
                ToastUtil.showToast(R.string.open_success);

                doCharge();
            } else {
                onFastPayFailed();
            }
        } else {
            onFastPayFailed();
        }

        if (resp.hasData()) {
            reportFastPayStatus(resp.getData().getStatus());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinBusinessEvent(WeiXinBusinessEvent resp) {
        // Ignores business-view results that belong to another sign-up, or that arrive before one
        // was started here.
        if (TextUtils.isEmpty(wechatOrderId) ||
                !wechatOrderId.equals(WechatPayHelper.currentOrderId)) {
            return;
        }
        if (payWay == null) {
            return;
        }
        showLoading(getResources().getString(R.string.fast_pay_check_tips));
        ChargePresenter.getInstance().checkFastPayStatus("account_recharge", payWay.getIcon(), wechatOrderId, payWay.fast_pay_status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 207 is the pay-way page; on success the pay way is chosen again from the saved
        // code, the change is logged and the list is rebuilt.
        if (requestCode == 207
                && resultCode == Activity.RESULT_OK) {
            reportPayWayChange(payWay, choosePayWay());
            refreshFaceValues();
            reportChargeStart();
        }

        // Every result is also passed to stateView, which may have opened system settings through
        // onOpenSettings.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    private void openPayWayPage() {
        Intent intent = new Intent(this, PayWayActivity.class);
        // The whole pay-way data is passed in the Intent; the choice comes back through
        // ReaderSettings, which choosePayWay reads in onActivityResult.
        intent.putExtra("wkwnreader.intent.extra.CHARGE_WAY", chargeWayData);
        startActivityForResult(intent, 207);
    }

    @Override
    public void onOpenSettings(int requestCode) {
        ActivityNavigator.openSystemSettingsForResult(this, requestCode, true);
    }

    @Override
    public void onEmptyClick() {
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onPayWayChanged(PayWaysBean clickPayWay, boolean isFastPayChecked) {
        // The inline pay-way view applies its choice at once; the choice is saved and the start
        // statistic is logged only when isFastPayChecked is true.
        payWay = clickPayWay;
        updatePayAmountView(selectedPrice);

        if (isFastPayChecked) {
            reportChargeStart();
            if (this.payWay != null) {//记录选择的支付方式
                ReaderSettings.getInstance().setPayWay(this.payWay.getCode());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a web payment always triggers a check; returning from a native SDK checks
        // again only while the wait dialog is still showing.
        if (isH5Paying) {//h5支付回调
            isH5Paying = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "account_recharge", 0);
        } else if (orderId != 0) {//native回调
            if (payWaitDialog != null && payWaitDialog.isShowing()) {
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, "account_recharge", 0);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the balance dialog so it does not outlive this screen; the background listener is
        // unregistered after the base class cleanup.
        if (balanceDialog != null && balanceDialog.isShowing()) {
            balanceDialog.dismiss();
            balanceDialog = null;
        }
        super.onDestroy();
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(appForegroundListener);
    }
}
