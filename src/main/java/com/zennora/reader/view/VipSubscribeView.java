/*
 * Shows a bottom panel for buying a VIP plan and drives the payment flow through to the result
 * dialog. show() saves the caller's context and calls showContent(), which picks the pay way,
 * filters the price items, selects an item and its best coupon, draws the price and slides the
 * panel in. The action button calls submitOrder(), which asks ChargePresenter for an order. The
 * replies arrive as EventBus events: handleChargeOrder and handleChargeCheck match them by
 * requestTag, and the pay SDK handlers match them by comparing orderId with the application's
 * sessionStartTime. The host supplies a VipSubscribeHelper for its activity, the loading UI and
 * lifecycle callbacks, and events are received only between onAttachedToWindow and
 * onDetachedFromWindow.
 */
package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.PayWayActivity;
import com.zennora.reader.adapter.VipPriceAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.constant.VipType;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.CouponSelectDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.dialog.VipRightsDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.ReaderStat;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.animation.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Consumes its own touches and clicks. It keeps one order in progress at a time, held in orderId,
 * chargeData, payResult and isQuickPay, and one current selection, held in selectedVipItem,
 * selectedCoupon and couponPrice, which the price text and every stat JSON read.
 */
public class VipSubscribeView extends LinearLayout implements View.OnClickListener {

    /**
     * Duration in milliseconds of both the slide-in in showContent() and the slide-out in hide().
     */
    private static final int SHOW_FADE_IN_DELAY = 300;

    /**
     * Host callbacks. Null until setVipSubscribeHelper, and set back to null by releaseHelper and
     * onDetachedFromWindow, so most callers check it before use.
     */
    private VipSubscribeHelper helper;

    private View rootView;
    private View viewStub;
    private ImageView backButton;
    private TextView tipsText;
    private LinearLayout payWayLayout;
    private LinearLayout choosePayLayout;
    private ImageView choosePayIcon;
    private TextView choosePayName;
    private TextView realPayText;
    private TextView originalPriceText;
    private TextView singleSubscribeTips;
    private Button actionButton;
    private RecyclerView priceRecycler;
    private VipPriceAdapter priceAdapter;
    private View itemsStyle2View;
    private View originPriceDivider;
    private TextView vipRightsText;
    private PrivacyCheckBox privacyBox;

    private VipRightsDialog rightsDialog;
    private BalanceDialog balanceDialog;

    /**
     * The price item the adapter has selected; coupon filtering, the shown price, the order
     * request and the stat JSON all read it.
     */
    private VipListRespBean.DataBean.VipItemsBean selectedVipItem;

    /**
     * Shared by show and hide; each cancels the running animator before starting a new one so the
     * two slides never fight over translationY.
     */
    private ObjectAnimator slideAnimator = null;

    private int sourceId;
    private String source;
    private int chapterIndex;
    private VipListRespBean.DataBean vipData;
    /**
     * Rebuilt from the current time on every show(); charge and check replies whose tag differs
     * are ignored, so replies to an earlier panel or another view are dropped.
     */
    private String requestTag="";
    private boolean isVipBuyType;
    private String statExtra;
    private String statExtraSecond;
    /**
     * VIP state captured in show(); buildRightsJson reports vipbuytype 0 only when it equals
     * VipType.NOT_VIP.
     */
    private int vipType;
    /**
     * Whether the back button is shown and whether hide() calls helper.onHiding. showChargeResult
     * sets it to false so the final hide skips onHiding.
     */
    private boolean showClose;
    private PayWaysBean payWay;
    private int vipBookType;
    private int pageType;
    /**
     * Set from the item's real_point in submitOrder; the click stat multiplies it by 100 and
     * buildOrderJson subtracts couponPrice from it.
     */
    private double originPrice;
    /**
     * Code of the chosen pay way, or empty when bindPayWay found none; sent with every order,
     * check and stat.
     */
    private String payWayCode;
    /**
     * Result of ChargeHelper.pay for the current order. needCheck makes refreshPayResult query the
     * order, and payType 1 changes the pay-check dialog's result type and the VipBuyDialog flag.
     */
    private PayWayUtils.PayResult payResult = null;
    private ChargeHelper chargeHelper;
    /**
     * Zero until handleChargeOrder stores a new order; the SDK event handlers act only when it
     * equals WKRApplication.sessionStartTime.
     */
    private long orderId;
    private ChargeRespBean.DataBean chargeData;
    /**
     * fast_pay of the order reply; when it is 1 the order is checked at once, without launching a
     * pay SDK.
     */
    private int isQuickPay;

    private View couponItemView;
    private TextView couponText;
    private CouponSelectDialog couponDialog;
    private List<CouponBean> couponList;
    private CouponBean selectedCoupon;
    /**
     * Discount of selectedCoupon on the selected item's real price; refreshPrice subtracts it, and
     * getCouponText shows it.
     */
    private double couponPrice;
    /**
     * Set to true only inside the posted slide-in runnable and set to false in hide(); show, hide
     * and refreshPayResult all read it.
     */
    private boolean isShown = false;
    private PayCheckDialog payCheckDialog;
    private boolean isAnimating;

    /**
     * Sent as vipsourceid in every order stat.
     */
    private static final int VIP_SOURCE_ID = 0;

    /**
     * All three constructors end in initView, so the layout is inflated however the view is
     * created.
     */
    public VipSubscribeView(Context context) {
        super(context);
        initView(context);
    }

    public VipSubscribeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VipSubscribeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the panel into this vertical LinearLayout, looks up its child views and wires their
     * clicks. The back button gets its listener later, in showContent, and only when showClose is
     * true.
     */
    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        LinearLayout.inflate(context, R.layout.view_vip_subscribe, this);

        rootView = findViewById(R.id.ll_vip_subscribe_root);
        viewStub = findViewById(R.id.view_stub);
        backButton = findViewById(R.id.iv_vip_subscribe_back);
        tipsText = findViewById(R.id.tv_vip_subscribe_tips);
        payWayLayout = findViewById(R.id.ll_pay_way_choose);
        choosePayLayout = findViewById(R.id.choose_pay_layout);
        choosePayIcon = findViewById(R.id.choose_pay_icon);
        choosePayName = findViewById(R.id.choose_pay_name);
        realPayText = findViewById(R.id.tv_real_pay);
        originalPriceText = findViewById(R.id.tv_original_price);
        actionButton = findViewById(R.id.action_btn);
        vipRightsText = findViewById(R.id.tv_vip_rights);
        priceRecycler = findViewById(R.id.rl_vip_prices);
        itemsStyle2View = findViewById(R.id.ll_vip_items_style2);
        originPriceDivider = findViewById(R.id.v_origin_price_divider);
        singleSubscribeTips = findViewById(R.id.tv_single_subscribe_tips);

        // swallow touches so they do not reach the views below the panel
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // A click on view_stub hides the panel, the same as the back button.
        viewStub.setOnClickListener(this);
        choosePayLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        vipRightsText.setOnClickListener(this);
        singleSubscribeTips.setOnClickListener(this);

        couponItemView = findViewById(R.id.ll_coupon_item);
        couponText = findViewById(R.id.tv_coupon_value);

        // The coupon row's visibility is decided once, at inflation, by the feature flag; later
        // calls do not change it.
        if(ReadConfigUtil.isAppFeatureEnabled()) {
            couponItemView.setVisibility(VISIBLE);
        } else {
            couponItemView.setVisibility(GONE);
        }

        // The row does nothing when there are no coupons. The selection dialog is created on first
        // use and reused after that, so its listener always works on this view's current fields.
        couponItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(hasCoupons()) {
                    if (couponDialog == null) {
                        couponDialog = new CouponSelectDialog(helper.getActivity(), new CouponSelectDialog.CouponSelectListener() {
                            @Override
                            public void onCouponSelected(CouponBean coupon) {
                                // If no coupon fits the selected item and the user picked a real
                                // coupon, the selection moves to the first price item that accepts
                                // that coupon; if no item accepts it, a toast is shown and nothing
                                // changes. Otherwise the coupon is applied to the current item.
                                if (CouponUtil.getUsableCoupons(1, 0, selectedVipItem, couponList).size() == 0
                                        && coupon != null) {
                                    if(hasCouponFor(priceAdapter.getItems(), coupon)){
                                        if(priceAdapter != null) {
                                            int selectedPos = findSelectedIndex(priceAdapter.getItems(), coupon);
                                            priceAdapter.setSelectedPosition(selectedPos);
                                            priceAdapter.notifyDataSetChanged();
                                            selectedVipItem = (VipListRespBean.DataBean.VipItemsBean) priceAdapter.getSelectedItem();
                                            selectCoupon(coupon);
                                            refreshPrice();
                                        }
                                    } else {
                                       ToastUtil.showToast(R.string.voucher_cant_use_tips);
                                    }
                                } else {
                                    selectCoupon(coupon);
                                    refreshPrice();
                                }
                                }
                        });
                    }

                    // The local list shadows the field. The dialog lists only the coupons usable
                    // on the selected item, or every coupon when none is usable, so that picking
                    // one can move the selection through the branch above.
                    List<CouponBean> couponList = CouponUtil.getUsableCoupons(1, 0, selectedVipItem, VipSubscribeView.this.couponList);
                    couponDialog.setData(couponList.size() == 0 ? VipSubscribeView.this.couponList : couponList, selectedCoupon);
                    couponDialog.show();

                }
            }
        });

        privacyBox = findViewById(R.id.pcb_privacy);
        privacyBox.setOnClickListener(this);
    }

    /**
     * Returns the index of the first item that accepts the coupon. Failing that, it returns the
     * index of the price id saved by the last selection, and failing that, 0. For example, with
     * ids [11, 12, 13], a null coupon and saved id 13 it returns 2; with saved id 99 it returns 0.
     * An empty or null list returns 0.
     */
    private int findSelectedIndex(List<VipListRespBean.DataBean.VipItemsBean> items, CouponBean coupon) {
        int result = 0;

        if(items == null || items.isEmpty()) {
            return result;
        }

        int couponIndex = -1;
        if(coupon != null) {
            for (int i = 0; i < items.size(); i++) {
                if (CouponUtil.isCouponUsable(1, 0, items.get(i), coupon)) {
                    couponIndex = i;
                    break;
                }
            }
        }

        // fall back to the price item the user picked last time
        if(couponIndex == -1) {
            int vipBuyPriceId = ReaderSettings.getInstance().getVipBuyPriceId();
            for (int i = 0; i < items.size(); i++) {
                if (vipBuyPriceId == items.get(i).getId()) {
                    couponIndex = i;
                    break;
                }
            }
        }

        if(couponIndex != -1) {
            result = couponIndex;
        }

        return result;
    }

    /**
     * True when any non-null item accepts the coupon; a null coupon gives false. items must not be
     * null.
     */
    private boolean hasCouponFor(List<VipListRespBean.DataBean.VipItemsBean> items, CouponBean coupon) {
        if(coupon == null) {
            return false;
        }

        for (VipListRespBean.DataBean.VipItemsBean item : items) {
            if(item != null) {
                boolean isCouponMatch = CouponUtil.isCouponUsable(1, 0, item, coupon);
                if(isCouponMatch) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the charge value type from settings and hides the pay-way row when it or its pay-way
     * list is missing. Otherwise it takes the default pay way, stores it in payWay and payWayCode,
     * and shows its name and icon. It must run before filterVipItems, which reads payWay.
     */
    private void bindPayWay() {
        ChargeValueTypeResBean.DataBean chargeValueType = ReaderSettings.getInstance().getChargeValueType();
        if(chargeValueType == null || chargeValueType.getPayWays() == null) {
            payWayLayout.setVisibility(GONE);
        } else {
            payWay = PayWayUtils.getDefaultPayWay(WKRApplication.getInstance(), chargeValueType.getPayWays());
            // No usable pay way: the name shows a placeholder text, payWayCode becomes empty and
            // the row's visibility is left as it was.
            if(payWay == null) {
                choosePayName.setText("暂无支付方式");
                payWayCode = "";
                choosePayIcon.setImageResource(R.color.white_main);
            } else {
                payWayCode = payWay.getCode();
                String payName = payWay.getName();
                choosePayName.setText(payName);
                String payIcon = payWay.getIcon();
                // Icons starting with http are loaded with Glide, falling back to the app logo on
                // error. The two known names map to bundled drawables, and any other value also
                // gets the logo.
                if(!TextUtils.isEmpty(payIcon) && (payIcon.startsWith("http") || payIcon.startsWith("https"))) {
                    Glide.with(WKRApplication.getInstance()).load(payIcon).asBitmap().error(R.drawable.wk_logo).into(choosePayIcon);
                } else if("alipay".equals(payIcon)) {
                    choosePayIcon.setImageResource(R.drawable.alipay_logo);
                } else if("wechat".equals(payIcon)) {
                    choosePayIcon.setImageResource(R.drawable.wx_logo);
                } else {
                    choosePayIcon.setImageResource(R.drawable.wk_logo);
                }
                payWayLayout.setVisibility(VISIBLE);
            }
        }
    }

    private boolean hasCoupons() {
        return couponList != null && couponList.size() != 0;
    }

    /**
     * True after ChargeHelper.pay reported that the result still has to be queried from the
     * server.
     */
    private boolean isWaiting() {
        return payResult != null && payResult.needCheck;
    }

    /**
     * Drops the host; later calls that check helper become no-ops, and show() refuses to run until
     * a new helper is set.
     */
    public void releaseHelper() {
        helper = null;
    }

    /**
     * Does nothing while hidden. If a result is pending, it clears needCheck first so that a
     * second call does not query again, then shows loading and checks the order. Otherwise, with
     * an order placed and the pay-check dialog open, it checks again without a loading message.
     */
    public void refreshPayResult() {
        if(!isShown) {
            return;
        }

        if(isWaiting()) {
            payResult.needCheck = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWayCode, orderId, requestTag, 1);
        } else if(orderId != 0) {
            if(payCheckDialog != null && payCheckDialog.isShowing()) {
                ChargePresenter.getInstance().checkCharge(payWayCode, orderId, requestTag, 1);
            }
        }
    }

    /**
     * Two extra stat values passed to reportVipBuy when an order is submitted.
     */
    public void setExtra(String extra, String extSecond) {
        this.statExtra = extra;
        this.statExtraSecond = extSecond;
    }

    public void setVipSubscribeHelper(VipSubscribeHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns early when there is no helper, no price item, or the panel is already shown.
     * Otherwise it saves the context, makes a fresh requestTag, computes showClose and the VIP
     * flags, builds the content and reports an exposure with the started pay-page code.
     */
    public void show(VipListRespBean.DataBean vipData, int sourceId, int chapterIndex, int vipBookType, int pageType, String source) {
        if(helper == null || vipData == null || vipData.getVipitems() == null || vipData.getVipitems().isEmpty()) {
            return;
        }

        if(isShown) {
            return;
        }

        if(slideAnimator != null) {
            slideAnimator.cancel();
        }

        this.sourceId = sourceId;
        this.chapterIndex = chapterIndex;
        this.vipData = vipData;
        this.couponList = vipData.getVoucher_list();
        this.source = source;
        this.vipBookType = vipBookType;
        this.pageType = pageType;
        this.requestTag="VipSubscribeView"+System.currentTimeMillis();
        this.vipType = UserUtils.getUser().getIsVip();
        // For example, pageType 0 gives no close button, pageType 1 gives one for any source, and
        // pageType 2 or 3 gives one except for source "wkr250509".
        this.showClose = pageType != 0;
        if ((pageType == 3 || pageType == 2) && "wkr250509".equals(this.source)) {
            this.showClose = false;
        }
        this.isVipBuyType = VipUtil.isVip();
        showContent();

        StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), getPosCode(),
                getPayPageCode(true), sourceId,
                null, System.currentTimeMillis(), -1,
                getShowExt());
    }

    /**
     * Null when no helper is set, and then passed to StatManager as null.
     */
    private String getPageCode() {
        return helper == null ? null : helper.pageCode();
    }

    /**
     * Maps the source to a position code; sources not listed give null.
     */
    private String getPosCode() {
        String code = null;
        if("wkr250509".equals(source)
                || "wkr250705".equals(source)
                || "wkr2502606".equals(source)
                || "wkr2501103".equals(source)
                || "wkr2503501".equals(source)
                || "wkr250303".equals(source)
        ) {
            code = "wkr25064";
        } else if("wkr101104".equals(source)){
            code = "wkr1017";
        }else if("wkr230105".equals(source)){
            code = "wkr2305";
        }else if("wkr70303".equals(source)){
            code = "wkr7015";
        }

        return code;
    }

    /**
     * Uses the same source groups as getPosCode, but yields the codes for the rights item.
     */
    private String getRightsItemCode() {
        String code = null;
        if("wkr250509".equals(source)
                || "wkr250705".equals(source)
                || "wkr2502606".equals(source)
                || "wkr2501103".equals(source)
                || "wkr2503501".equals(source)
                || "wkr250303".equals(source)
        ) {
            code = "wkr2506403";
        } else if("wkr101104".equals(source)){
            code = "wkr101703";
        }else if("wkr230105".equals(source)){
            code = "wkr230503";
        }else if("wkr70303".equals(source)){
            code = "wkr701503";
        }

        return code;
    }

    /**
     * Its first group lists only four sources, so "wkr2503501" and "wkr250303" fall through and
     * return null here while the other mappers give them codes.
     */
    private String getGiveUpVipItemCode() {
        String code = null;
        if("wkr250509".equals(source)
                || "wkr250705".equals(source)
                || "wkr2502606".equals(source)
                || "wkr2501103".equals(source)
        ) {
            code = "wkr2506404";
        } else if("wkr101104".equals(source)){
            code = "wkr101704";
        }else if("wkr230105".equals(source)){
            code = "wkr230504";
        }else if("wkr70303".equals(source)){
            code = "wkr701504";
        }

        return code;
    }

    private String getExtSourceId() {
        return helper == null ? null : helper.extSourceId();
    }

    /**
     * Same source groups as getPosCode; isStarted chooses between the two codes of each group.
     */
    private String getPayPageCode(boolean isStarted) {
        String code = null;
        if("wkr250509".equals(source)
                || "wkr250705".equals(source)
                || "wkr2502606".equals(source)
                || "wkr2501103".equals(source)
                || "wkr2503501".equals(source)
                || "wkr250303".equals(source)
        ) {
            code = isStarted ? "wkr2506402" : "wkr2506401";
        } else if("wkr101104".equals(source)){
            code = isStarted ? "wkr101702" : "wkr101701";
        }else if("wkr230105".equals(source)){
            code = isStarted ? "wkr230502" : "wkr230501";
        }else if("wkr70303".equals(source)){
            code = isStarted ? "wkr701502" : "wkr701501";
        }

        return code;
    }

    /**
     * Builds the visible content for the data saved by show(). The pay way is bound first because
     * filterVipItems depends on it. The first selection comes from findSelectedIndex with no
     * coupon, that is, the saved price id or index 0. Each exposure stat is reported while
     * building.
     */
    private void showContent() {
        bindPayWay();

        itemsStyle2View.setVisibility(VISIBLE);

        LinearLayoutManager layoutManager;
        // Dialog style 2 lays the prices out in one horizontal row; any other style uses a
        // two-column grid.
        if (ReadConfigUtil.getVipDialogStyle() == 2) {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new GridLayoutManager(helper.getActivity(), 2);
        }

        priceRecycler.setLayoutManager(layoutManager);

        List<VipListRespBean.DataBean.VipItemsBean> priceList = filterVipItems(vipData.getVipitems());

        priceAdapter = new VipPriceAdapter(helper.getActivity(),
                priceList,
                new VipPriceAdapter.OnPriceSelectListener() {
                    @Override
                    public void onPriceSelected(int position, VipListRespBean.DataBean.VipItemsBean item) {
                        selectedVipItem = item;

                        CouponBean bestCoupon = CouponUtil.getBestCoupon(1, 0, item,
                                VipSubscribeView.this.couponList);
                        selectCoupon(bestCoupon);

                        refreshPrice();
                        ReaderSettings.getInstance().setVipBuyPriceId(selectedVipItem.getId());
                    }
                }, findSelectedIndex(priceList, null));
        priceRecycler.setAdapter(priceAdapter);

        // Applies the same steps as the tap listener to the initial selection, so the price and
        // coupon text are correct before any tap.
        selectedVipItem = priceAdapter.getSelectedItem();
        CouponBean bestCoupon = CouponUtil.getBestCoupon(1, 0, selectedVipItem, couponList);
        selectCoupon(bestCoupon);

        refreshPrice();

        StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getRightsItemCode(),
                sourceId, null,
                System.currentTimeMillis(), -1, getShowExt());

        String originSlogan = ReadConfigUtil.getSingleSubscribeOriginSlogan();
        // The underlined give-up text and its divider appear only for pageType 1, 2 or 3 with a
        // non-empty configured slogan; in all other cases both are hidden.
        if(pageType == 0 || TextUtils.isEmpty(originSlogan)
                || (pageType != 1 && pageType != 2 && pageType != 3)) {
            originPriceDivider.setVisibility(GONE);
            singleSubscribeTips.setVisibility(GONE);
        } else {
            SpannableString sp = new SpannableString(originSlogan);
            sp.setSpan(new UnderlineSpan(), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            singleSubscribeTips.setText(sp);

            singleSubscribeTips.setVisibility(VISIBLE);
            originPriceDivider.setVisibility(VISIBLE);

            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getGiveUpVipItemCode(),
                    sourceId, null,
                    System.currentTimeMillis(), -1, getShowExt());
        }

        String tips = getSloganText(vipBookType);
        if(TextUtils.isEmpty(tips)) {
            tipsText.setVisibility(GONE);
        } else {
            tipsText.setText(tips);
            tipsText.setVisibility(VISIBLE);
        }

        if (showClose) {
            backButton.setVisibility(VISIBLE);
            backButton.setOnClickListener(this);
        } else {
            backButton.setVisibility(GONE);
        }

        // The privacy check box appears only while the flag is on and the user has not yet agreed.
        // submitOrder then requires it to be ticked.
        if(ReadConfigUtil.isNeverEnabled() && !PrefConfig.isHasAgreeProvancy()) {
            privacyBox.setVisibility(VISIBLE);
            JSONObject jo = new JSONObject();
            try {
                if(!TextUtils.isEmpty(source)) {
                    jo.put("fromitemcode", source);
                }
                jo.put("type", 1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            StatManager.getInstance().reportExposure(null, getPageCode(), "wkr13501",
                    "wkr1350101",
                    -1, null, System.currentTimeMillis(), -1, jo);
        } else {
            privacyBox.setVisibility(GONE);
        }

        // hide() leaves the view GONE after its slide-out, so it must be made visible again before
        // sliding in.
        if(getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        // start off screen, then slide in once the panel has been measured
        rootView.setTranslationY(DensityUtil.dp2px(1000));
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Once the layout has run, the start offset becomes the panel's own height, so the
                // slide covers exactly that distance. isShown turns true only here, after layout.
                rootView.setTranslationY(rootView.getMeasuredHeight());
                slideAnimator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y,
                        rootView.getTranslationY(), 0);
                slideAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }
                });
                slideAnimator.setDuration(SHOW_FADE_IN_DELAY);
                slideAnimator.start();
                isShown = true;
            }
        });

        StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), getPosCode(), null,
                sourceId, null,
                System.currentTimeMillis(), -1, getShowExt());
    }

    /**
     * Picks one of four texts. If there are no coupons at all, or none that fit the selected item,
     * or one that fits but none is chosen, each gets its own text. When a coupon is chosen, the
     * text shows couponPrice as a reduction. The local list shadows the field.
     */
    private String getCouponText() {
        List<CouponBean> couponList = CouponUtil.getUsableCoupons(1, 0, selectedVipItem, this.couponList);
        String couponText = "";
        if(this.couponList == null || this.couponList.size() == 0) {
            couponText = getResources().getString(R.string.no_can_use_coupon);
        } else if(couponList == null || couponList.size() == 0) {
            couponText = getResources().getString(R.string.position_no_can_use_coupon);
        } else if(selectedCoupon == null){
            couponText = getResources().getString(R.string.not_use_coupon);
        } else{
            couponText = getResources().getString(R.string.unit_rmb_cn_reduce, String.valueOf(couponPrice));
        }

        return couponText;
    }

    /**
     * Returns at most four items for display. A null input gives an empty list.
     */
    private List<VipListRespBean.DataBean.VipItemsBean> filterVipItems(List<VipListRespBean.DataBean.VipItemsBean> vipItems) {
        List<VipListRespBean.DataBean.VipItemsBean> result = new ArrayList<>();

        if(vipItems == null) {
            return result;
        }

        List<VipListRespBean.DataBean.VipItemsBean> list = new ArrayList<>();

        String payIconCode = "";
        boolean isH5Pay = false;
        if(payWay!=null) {
            payIconCode = payWay.getIcon();
            // A pay way counts as H5 when is_h5 is 1; payIconCode is the pay way's icon value,
            // which is matched against each item's support_pay_way.
            isH5Pay = payWay.is_h5==1;
        }
        // continuous-buy items are dropped for H5 pay ways and pay ways they do not support
        for (VipListRespBean.DataBean.VipItemsBean vipItem : vipItems) {
            if(vipItem.continue_buy == 1) {
                if(isH5Pay) {
                    continue;
                } else {
                    List<String> payWays = vipItem.support_pay_way;
                    // An item with no support list is kept for any non-H5 pay way.
                    if(payWays == null || payWays.contains(payIconCode)) {
                        list.add(vipItem);
                    }
                }
            } else {
                list.add(vipItem);
            }
        }

        // more than 4 items: keep at most 4, one per expire time
        if(list.size() > 4) {
            List<Integer> exptimeList = new ArrayList<>();
            for (VipListRespBean.DataBean.VipItemsBean vipItem : list) {
                int expireTime = vipItem.getExpire_time();
                if(exptimeList.contains(expireTime)) {
                    continue;
                }

                result.add(vipItem);
                exptimeList.add(expireTime);

                if(result.size() >= 4) {
                    return result;
                }
            }
        } else {
            result.addAll(list);
        }

        return result;
    }

    /**
     * Stores the coupon and recomputes couponPrice against the selected item's real price, using 0
     * when no item is selected, then updates the coupon text. It does not redraw the price, so
     * callers follow it with refreshPrice.
     */
    private void selectCoupon(CouponBean coupon) {
        selectedCoupon = coupon;
        couponPrice = DateUtil.toDouble(CouponUtil.getDiscountAmount(selectedVipItem == null ? 0: selectedVipItem.getReal_price(), selectedCoupon));
        couponText.setText(getCouponText());
        // With coupons available the row shows an arrow and darker text; with none it shows no
        // arrow, 8dp end padding and lighter text.
        if(hasCoupons()) {
            couponText.setPaddingRelative(0, 0, 0, 0);
            couponText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.choose_pay_way_arrow, 0);
            couponText.setTextColor(getResources().getColor(R.color.gray_66));
        } else {
            couponText.setPaddingRelative(0, 0,
                    DensityUtil.dp2px(8), 0);
            couponText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    0, 0);
            couponText.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    /**
     * Book type 1 uses the ad-book slogans, 2 and 4 share the VIP-book slogans, and every other
     * type uses the pay-book slogans. Each pair has an expired-VIP text and a normal text. Any
     * exception while reading the config yields null, and the tips line is then hidden.
     */
    private String getSloganText(int vipBookType) {
        String sloganText = null;
        try {
            if (vipBookType == 1) {
                sloganText = UserUtils.getUser().isVipExpired() ? GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getAd_book_vip_expired_slogan() : GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getAd_book_slogan();
            } else if (vipBookType == 2) {
                sloganText = UserUtils.getUser().isVipExpired() ? GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_book_vip_expired_slogan() : GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_book_slogan();
            } else if (vipBookType == 4) {
                sloganText = UserUtils.getUser().isVipExpired() ? GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_book_vip_expired_slogan() : GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getVip_book_slogan();
            } else {
                sloganText = UserUtils.getUser().isVipExpired() ? GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getPay_book_vip_expired_slogan() : GlobalConfigManager.getInstance().getConfig().getVip_slogan_info().getPay_book_slogan();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return sloganText;
    }

    /**
     * Extra JSON for exposure and click stats; chapter is left out when the index is 0.
     */
    private JSONObject getShowExt() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("vipbooktype", this.vipBookType);
            if (this.chapterIndex != 0) {
                jo.put("chapter", this.chapterIndex);
            }
            jo.put("source", this.source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Shows the real price minus couponPrice, in the real-pay format. For example, a real price of
     * 30 with a coupon of 5 shows 25 and appends the coupon note for 5. The size and colour spans
     * run from the fourth character up to but not including the last one, so the fixed start and
     * end of the format string keep their normal style.
     */
    private void refreshPrice() {
        if(selectedVipItem == null) {
            return;
        }

        String price = String.valueOf(DateUtil.subtract(DateUtil.toDouble(selectedVipItem.getReal_price()), couponPrice));
        String priceText = getResources().getString(R.string.real_pay_price_format, price);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(priceText);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(WKRApplication.getInstance(), 15)), 3, priceText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_main)), 3, priceText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The coupon note is added only for a positive discount and is drawn at 11sp, after the
        // main text.
        if (couponPrice > 0) {
            spannableStringBuilder.append(getResources().getString(R.string.discount_coupon_price, "" + couponPrice));
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(WKRApplication.getInstance(), 11)), priceText.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        realPayText.setText(spannableStringBuilder);

        // The struck-through original price appears only when the real price is lower. The strike
        // starts at the fourth character, so the format's leading label stays unstruck.
        if(selectedVipItem.getReal_price()< selectedVipItem.getPrice()) {
            String originPriceText = getResources().getString(R.string.origin_price_format,
                    DateUtil.formatPrice(selectedVipItem.getPrice()));
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(originPriceText);
            stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_88)),
                    0, originPriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new StrikethroughSpan(), 3, originPriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceText.setText(stringBuilder);

            originalPriceText.setVisibility(VISIBLE);
        } else {
            originalPriceText.setVisibility(GONE);
        }
    }

    private void showLoading(String text) {
        if(helper != null) {
            helper.showLoading(text);
        }
    }

    /**
     * Does nothing without a helper or rights data. The dialog is built once and given fresh
     * rights on later calls.
     */
    private void showRightsDialog() {
        if(helper == null || vipData.getVip_right() == null) {
            return;
        }

        if(rightsDialog == null) {
            rightsDialog = new VipRightsDialog(helper.getActivity(), vipData.getVip_right());
        } else {
            rightsDialog.updateRights(vipData.getVip_right());
        }

        rightsDialog.show();
    }

    /**
     * Slides the panel down by its measured height from wherever it is now, then sets it to GONE
     * when the animation ends. helper.onHidden and isShown = false happen right away, not after
     * the animation, so a new show() may start while the slide-out is still running.
     */
    public void hide() {
        if(!isShown) {
            return;
        }

        // onHiding is sent only for closable panels, and showChargeResult clears showClose first
        // so that a finished purchase does not send it.
        if(showClose && helper!= null) {
            helper.onHiding(pageType);
        }

        if(getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        if(slideAnimator != null) {
            slideAnimator.cancel();
        }
        slideAnimator = ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y,
                rootView.getTranslationY(), rootView.getMeasuredHeight());
        slideAnimator.setDuration(SHOW_FADE_IN_DELAY);
        slideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                isAnimating = false;
            }
        });
        slideAnimator.start();

        if(helper != null) {
            helper.onHidden();
        }
        isShown = false;
    }

    /**
     * Starts a new order for the selected item. Clearing orderId, isQuickPay and chargeData first
     * keeps later events from matching the previous order. An unticked visible privacy box stops
     * the order with a toast; a ticked one records and reports the agreement. The reply comes back
     * in handleChargeOrder.
     */
    private void submitOrder() {
        if(helper == null || selectedVipItem == null) {
            return;
        }

        orderId = 0;
        isQuickPay = 0;
        chargeData = null;
        // Set before the privacy check, so the click stat in onClick reports this amount even when
        // the order is stopped.
        originPrice = DateUtil.toDouble(selectedVipItem.getReal_point());

        if(privacyBox.getVisibility() == VISIBLE && !privacyBox.isChecked()) {
            ToastUtil.show(getResources().getString(R.string.privacy_toast_tips));
            return;
        } else if(privacyBox.getVisibility() == VISIBLE && privacyBox.isChecked()) {
            PrefConfig.setHasAgreeProvancy(true);
            ChargePresenter.getInstance().reportPrivacyAgreed();
        }

        showLoading(null);

        String pageId = null;
        String extSourceId = null;
        if (helper != null) {
            extSourceId = helper.extSourceId();
            pageId = helper.pageCode();
        }
        BookShelfDataManager.getInstance().reportVipBuy(sourceId, true, null, extSourceId, pageId, statExtra, statExtraSecond, false);

        // No coupon is sent as an empty id.
        String couponOriginId = selectedCoupon == null? "": selectedCoupon.id;
        ChargePresenter.getInstance().createChargeOrder(payWayCode, originPrice, true,
                selectedVipItem.getId(), 11,
                null, "", requestTag, 0, 1, 0, couponOriginId, 8);
    }

    private void hideLoadingIfAny() {
        if(helper != null) {
            helper.hideLoading();
        }
    }


    /**
     * Needs a live activity. The dialog is built once. Confirm checks the order again, and cancel
     * offers the discount order if the charge reply had one. payType 1 selects result type 2;
     * every other case selects 1.
     */
    private void showPayCheckDialog() {
        if(helper == null) {
            return;
        }

        final Activity activity = helper.getActivity();
        if(activity != null && !activity.isFinishing()) {
            if(payCheckDialog == null) {
                payCheckDialog = new PayCheckDialog(activity);
                payCheckDialog.setListener(new PayCheckDialog.PayCheckListener() {
                    @Override
                    public void onConfirm() {
                        showLoading("正在查询支付结果...");
                        ChargePresenter.getInstance().checkCharge(payWayCode, orderId, 1, requestTag);
                    }

                    @Override
                    public void onCancel() {
                        showDiscountDialog();
                    }
                });
            }

            payCheckDialog.setResultType((payResult != null && payResult.payType == 1)? 2: 1);
            payCheckDialog.show();
        }
    }

    /**
     * Shows a new BalanceDialog on each call, and only while the host activity is alive.
     */
    public void showBalance(int isMonthly) {
        if(helper == null) {
            return ;
        }
        final Activity activity = helper.getActivity();
        if(activity == null || activity.isFinishing()) {
            return;
        }

        BalanceDialog dialog = new BalanceDialog(activity);
        dialog.showBalance(isMonthly);
    }

    /**
     * Handles order-check replies for this panel's tag. Code 0 with state 2 is a paid order. Code
     * 0 with any other state reports failure, opens the pay-check dialog and records the state,
     * for example state_1 as "state_1". Code -3 shows the network toast, and any other code shows
     * a generic toast. Every case except the paid one calls onChargeFailed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean respBean) {
        if(!requestTag.equals(respBean.getTag())) {
            return ;
        }

        hideLoadingIfAny();

        if (respBean.getCode() == 0) {
            if (respBean.getData() != null && respBean.getData().getState() == 2) {
                onDiscountChecked(respBean);
            } else {
                if(helper != null) {
                    helper.onChargeFailed();
                }
                showPayCheckDialog();

                StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                        sourceId, null, System.currentTimeMillis(),
                        buildOrderJson(orderId, "c_10001", "state_" + (respBean.getData() != null? respBean.getData().getState(): "")));
            }
        } else if (respBean.getCode() == -3) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildPayJson(orderId, "" + ChargeErrorUtil.getErrorCode(respBean)));
        } else {
            ToastUtil.show("对账异常", true);
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildPayJson(orderId, "" + ChargeErrorUtil.getErrorCode(respBean)));
        }
    }

    /**
     * Handles a paid order, both from this view's own checks and from the discount dialog. It
     * closes the pay-check dialog and shows the result. For orders that are not discount orders it
     * reports three stats and drops the coupon that was spent.
     */
    private void onDiscountChecked(ChargeCheckRespBean respBean) {
        if(payCheckDialog!= null && payCheckDialog.isShowing()) {
            payCheckDialog.dismiss();
        }

        int supplySignDays = respBean.getData().getNew_supplement_sign_count();
        int couponCount = respBean.getData().getPay_coupon();
        showChargeResult(respBean.getData().getVip_info(), supplySignDays, couponCount);

        if(respBean.getData().isNotDiscountOrder()) {
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr2701017",
                    sourceId, null,
                    System.currentTimeMillis(), buildPayJson(orderId, respBean.getCode() + ""));
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr27010253",
                    sourceId, null,
                    System.currentTimeMillis(), buildPayJson(orderId, respBean.getCode() + ""));
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(),
                    "wkr2701059",
                    sourceId, null,
                    System.currentTimeMillis(), buildRightsJson(orderId, "0"));

            removeCoupon(respBean.getData().getUser_voucher_id());
        }
    }

    /**
     * Offers the discount order attached to the last charge reply. It returns false when there is
     * none or no activity. last_order_id links the discount to the current order, and the dialog's
     * check result goes through onDiscountChecked like any other paid order.
     */
    private boolean showDiscountDialog() {
        if(chargeData == null || chargeData.discount_pay == null) {
            return false;
        }

        if(helper == null || helper.getActivity() == null) {
            return false;
        }

        chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
        DiscountOrderDialog dialog = new DiscountOrderDialog(helper.getActivity());
        dialog.setStatParams(getPageCode(), getPayPageCode(true), getExtSourceId());
        dialog.setDiscountPay(chargeData.discount_pay);
        dialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean bean) {
                onDiscountChecked(bean);
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Removes the first coupon with this id from couponList. If it was the selected coupon, the
     * best remaining coupon is selected and the price is redrawn. A null list or empty id does
     * nothing.
     */
    private void removeCoupon(String couponId) {
        if(couponList == null || TextUtils.isEmpty(couponId)) {
            return;
        }

        Iterator<CouponBean> iterator= couponList.iterator();
        while(iterator.hasNext()) {
            CouponBean coupon = iterator.next();
            if(couponId.equals(coupon.id)) {
                iterator.remove();
                break;
            }
        }

        if(selectedCoupon != null && couponId.equals(selectedCoupon.id)) {
            CouponBean bestCoupon = CouponUtil.getBestCoupon(1, 0,
                    selectedVipItem, couponList);
            selectCoupon(bestCoupon);
            refreshPrice();
        }
    }

    /**
     * A VIP result calls onVipSuccess and shows the purchase dialog, whose dismissal calls
     * onVipDismissed. Any other result shows the balance and calls onVipDismissed at once. In both
     * cases the panel then hides without calling onHiding.
     */
    private void showChargeResult(VipInfoBean vipInfo, int supplySignDays, int couponCount) {
        if(vipInfo != null && vipInfo.getIs_vip() == VipType.VIP) {
            Dialog payDialog;
            boolean isH5Pay = payResult != null && payResult.payType == 1;
            if(helper != null) {
                helper.onVipSuccess();
            }
            payDialog = new VipBuyDialog(getContext(), vipInfo, supplySignDays, couponCount, isVipBuyType, isH5Pay);
            payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(helper != null) {
                        helper.onVipDismissed(pageType);
                    }

                }
            });
            payDialog.show();
        } else {
            this.showBalance(UserUtils.getUser().getIsVip());
            if(helper != null) {
                helper.onVipDismissed(pageType);
            }
        }

        showClose = false;
        hide();
    }

    /**
     * Click-stat JSON. privacy_check is 0 only when the box is visible and unticked. A null
     * selected item throws at vippriceid, is caught, and leaves the later keys out.
     */
    private JSONObject buildPrivacyJson(int amount) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("soucrce", source);
            jo.put("amount", amount);
            if(!TextUtils.isEmpty(payWayCode)) {
                jo.put("payway", payWayCode);
            }
            jo.put("vippriceid", selectedVipItem.getId());
            jo.put("vipbooktype", vipBookType);
            if(chapterIndex != 0){
                jo.put("chapter", chapterIndex);
            }
            jo.put("privacy_check",
                    privacyBox.getVisibility() == VISIBLE && !privacyBox.isChecked()? 0: 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Order-stat JSON. amount is originPrice minus couponPrice, the coupon keys appear only when a
     * coupon is selected, and the message key appears only when msg is non-empty.
     */
    private JSONObject buildOrderJson(long orderId, String code, String msg){
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderid", orderId);
            jo.put("amount", DateUtil.subtract(originPrice, couponPrice));
            jo.put("origin_price", originPrice);
            jo.put("status", code);
            if(!TextUtils.isEmpty(msg)){
                jo.put("message", msg);
            }
            jo.put("payway", payWayCode);
            jo.put("source", source);
            jo.put("sourceid", 11);
            jo.put("charge_source_id", 8);
            if(chapterIndex != 0){
                jo.put("chapter", chapterIndex);
            }
            jo.put("vippriceid", selectedVipItem.getId());
            jo.put("vipsourceid", VIP_SOURCE_ID);
            if(selectedCoupon != null) {
                jo.put("coupon_id", selectedCoupon.id);
                jo.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            if(isVipBuyType){
                jo.put("vipbuytype", 1);
            }else{
                jo.put("vipbuytype", 0);
            }
            jo.put("is_quickpay", isQuickPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    private JSONObject buildPayJson(long orderId, String code){
        return buildOrderJson(orderId, code, null);
    }
    /**
     * Rights-stat JSON. The coupon is scaled by 100 against real_point: for example, real_point
     * 3000 with couponPrice 5 gives amount 2500.
     */
    private JSONObject buildRightsJson(long orderId, String code){
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderid", orderId);
            jo.put("amount", selectedVipItem.getReal_point() - couponPrice * 100);
            jo.put("origin_price", selectedVipItem.getReal_point());
            jo.put("status", code);
            jo.put("source", source);
            jo.put("sourceid", 11);
            jo.put("charge_source_id", 8);
            if(chapterIndex != 0){
                jo.put("chapter", chapterIndex);
            }
            if(vipType == VipType.NOT_VIP){
                jo.put("vipbuytype", 0);
            }else{
                jo.put("vipbuytype", 1);
            }
            jo.put("vippriceid", selectedVipItem.getId());
            if(selectedCoupon != null) {
                jo.put("coupon_id", selectedCoupon.id);
                jo.put("coupon_original_id", selectedCoupon.voucher_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Handles the order reply for this panel's tag. On success it stores the order. A quick-pay
     * order is checked at once; any other order is handed to ChargeHelper.pay, whose SDK result
     * arrives later as an event. On failure it shows a message for the code, calls onChargeFailed,
     * hides loading and reports the error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean chargeRespBean) {
        if (!requestTag.equals(chargeRespBean.getTag())) {
            return;
        }

        if(chargeRespBean.getCode() == 0 && chargeRespBean.getData() != null) {
            orderId = chargeRespBean.getData().getOrder_id();
            isQuickPay = chargeRespBean.getData().fast_pay;
            chargeData = chargeRespBean.getData();

            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701016",
                    sourceId, null, System.currentTimeMillis(),
                    buildPayJson(orderId, "" + chargeRespBean.getCode()));
            if(isQuickPay == 1) {
                // sessionStartTime is shared across the app; the SDK event handlers compare it
                // with orderId, so only the view that placed the latest order reacts to pay
                // results.
                WKRApplication.getInstance().sessionStartTime = orderId;
                showLoading("正在查询支付结果...");
                ChargePresenter.getInstance().checkCharge(payWayCode, orderId, requestTag, 1);
            } else {
                if(chargeHelper == null) {
                    chargeHelper = new ChargeHelper();
                }
                payResult = chargeHelper.pay(helper.getActivity(), chargeRespBean.getData());
                hideLoadingIfAny();
                if(payResult.isSuccess()) {
                    WKRApplication.getInstance().sessionStartTime = orderId;
                } else {
                    StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                            sourceId, null, System.currentTimeMillis(),
                            buildOrderJson(orderId, payResult.errorCode, payResult.errorMessage));
                }
            }
        } else {
            String errorMessage = chargeRespBean.getMessage();
            // Code -3 uses the network message. Code 101023 and any other code except 1 show the
            // server message or a default text. Code 1 shows no toast, but still counts as a
            // failure.
            if (chargeRespBean.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (chargeRespBean.getCode() == 101023) {
                if(TextUtils.isEmpty(errorMessage)) {
                    errorMessage ="请求支付异常，请选择其他支付方式";
                }
                ToastUtil.showToast(WKRApplication.getInstance(), errorMessage);
            } else if (chargeRespBean.getCode() != 1) {
                if(TextUtils.isEmpty(errorMessage)) {
                    errorMessage ="加载失败，请重试";
                }
                ToastUtil.showToast(WKRApplication.getInstance(), errorMessage);
            }
            if(helper != null) {
                helper.onChargeFailed();
            }
            hideLoadingIfAny();

            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701016",
                    sourceId, null, System.currentTimeMillis(),
                    buildPayJson(orderId, "" + ChargeErrorUtil.getErrorCode(chargeRespBean)));
        }
    }

    /**
     * WifiEvent result for the current order. Success triggers a check. Cancel shows a toast,
     * cancels the order and reports c_40002. Failure cancels silently and reports c_40001. Unlike
     * the other SDK handlers, it never offers the discount order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if(orderId != WKRApplication.getInstance().sessionStartTime) {
            return;
        }

        if("wifi_sdk_pay_success".equals(event.getTag())){
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWayCode, orderId, requestTag, 1);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId,"0", "wifi pay success"));
        } else if("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoadingIfAny();
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, "c_40002", "wifi pay cancel"));
        } else if("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoadingIfAny();
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, "c_40001", "wifi pay failed"));
        }
    }

    /**
     * Same flow as handleWifiEvent with codes c_70002 and c_70001, except that cancel and failure
     * then offer the discount order, if the last charge reply had one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if(orderId != WKRApplication.getInstance().sessionStartTime) {
            return;
        }

        if("wifi_sdk_pay_success".equals(event.getTag())){
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWayCode, orderId, requestTag, 1);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId,"0", "wifi sdk pay success"));
        } else if("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoadingIfAny();
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, "c_70002", "wifi sdk pay cancel"));
            showDiscountDialog();
        } else if("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoadingIfAny();
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, "c_70001", "wifi sdk pay failed"));
            showDiscountDialog();
        }
    }

    /**
     * AliPayEvent result for the current order, matched by event code. It follows the same flow
     * with codes c_80002 and c_80001 and the event's own stat code as the message, and offers the
     * discount order after cancel or failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if(orderId != WKRApplication.getInstance().sessionStartTime) {
            return;
        }

        if(PayEventCodes.ALI_PAY_SUCCESS == event.getCode()) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWayCode, orderId, requestTag, 1);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId,"0", event.getStatCode()));
        } else if(PayEventCodes.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoadingIfAny();
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, "c_80002", event.getStatCode()));
            showDiscountDialog();
        } else if(PayEventCodes.ALI_PAY_FAILURE == event.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoadingIfAny();
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, "c_80001", event.getStatCode()));
            showDiscountDialog();
        }
    }

    /**
     * WeiXinPayEvent result for the current order. It follows the same flow, but every stat takes
     * its status and message from the event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        if(WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }

        int code = event.getTagResp();
        if (code == PayEventCodes.WX_PAY_SUCCESS) {
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(payWayCode, orderId, requestTag, 1);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, event.getStatCode(), event.getStatMsg()));
        } else if (code == PayEventCodes.WX_PAY_CANCEL) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoadingIfAny();
            if (helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, event.getStatCode(), event.getStatMsg()));
            showDiscountDialog();
        } else if (code == PayEventCodes.WX_PAY_FAILURE) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoadingIfAny();
            if(helper != null) {
                helper.onChargeFailed();
            }
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017",
                    sourceId, null, System.currentTimeMillis(),
                    buildOrderJson(orderId, event.getStatCode(), event.getStatMsg()));
            showDiscountDialog();
        }
    }

    /**
     * Runs after the pay way changes. Because continuous-buy items depend on the pay way, the way
     * is rebound, the items are filtered again and handed to the adapter, and the item and coupon
     * are picked again. show() must have run first, since vipData and priceAdapter are used
     * without checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePriceChoose(ChangeChoosePayEvent event) {
        bindPayWay();

        List<VipListRespBean.DataBean.VipItemsBean> list = filterVipItems(vipData.getVipitems());
        priceAdapter.setItems(list);
        selectedVipItem = priceAdapter.getSelectedItem();
        CouponBean bestCoupon = CouponUtil.getBestCoupon(1, 0, selectedVipItem, couponList);
        selectCoupon(bestCoupon);
        refreshPrice();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach limits event handling to the time the view
        // is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        // Dropping the helper stops callbacks into a host that may be going away.
        helper = null;
        if(balanceDialog != null && balanceDialog.isShowing()) {
            balanceDialog.dismiss();
            balanceDialog = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this view, so touches do not pass through the panel.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_stub) {
            hide();
        }else if (id == R.id.action_btn) {
            // The stat after the order reads originPrice as set by submitOrder: for example, 30.0
            // becomes amount 3000. It is reported even when the order was stopped.
            submitOrder();

            int amount = (int) (originPrice * 100);
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), getPosCode(), getPayPageCode(true),
                    sourceId, null, System.currentTimeMillis(), -1,  buildPrivacyJson(amount));
        } else if (id == R.id.choose_pay_layout) {
            if(helper == null) {
                return;
            }

            Activity activity = helper.getActivity();
            if(activity == null || activity.isFinishing()) {
                return;
            }

            // Opens the pay-way picker with the current charge types, using request code 207
            // through the host.
            Intent intent = new Intent(activity, PayWayActivity.class);
            intent.putExtra("wkwnreader.intent.extra.CHARGE_WAY", ReaderSettings.getInstance().getChargeValueType());
            helper.startActivityForResult(intent, 207);
        } else if (id == R.id.iv_vip_subscribe_back) {
            hide();
        } else if (id == R.id.tv_single_subscribe_tips) {
            if(helper != null) {
                // onGiveUp is sent only when the panel is not closable and pageType is 2 or 3,
                // which happens with source "wkr250509" or after a charge result.
                if(!showClose && (pageType == 3 || pageType == 2)) {
                    helper.onGiveUp(pageType);
                }
                hide();
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), getPosCode(), getGiveUpVipItemCode(), sourceId, null, System.currentTimeMillis(), -1, getShowExt());
            }
        } else if (id == R.id.tv_vip_rights) {// 查看会员权益
            showRightsDialog();
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), getPosCode(),
                    getRightsItemCode(),
                    sourceId, null, System.currentTimeMillis(), -1, getShowExt());
        } else if(id == R.id.pcb_privacy) {
            // Stats the box tap. privacy_check reflects the box after the tap.
            JSONObject jo = new JSONObject();
            try {
                if(!TextUtils.isEmpty(source)) {
                    jo.put("fromitemcode", source);
                }
                jo.put("type", 1);
                jo.put("privacy_check",privacyBox.getVisibility() == VISIBLE && !privacyBox.isChecked()?0:1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            StatManager.getInstance().reportClick(null, getPageCode(), "wkr13501",
                    "wkr1350101",
                    -1, null, System.currentTimeMillis(), -1, jo);
        }
    }

    /**
     * Host contract. getActivity is used for dialogs, the adapter and payment. showLoading and
     * hideLoading frame server requests. onVipSuccess comes before the purchase dialog, and
     * onVipDismissed comes when the result is closed. onHiding is sent only by closable panels,
     * onHidden is sent at the start of every hide, and onGiveUp is sent only by the give-up text.
     */
    public interface VipSubscribeHelper extends ReaderStat {
        Activity getActivity();
        void startActivityForResult(Intent intent, int requestCode);

        void showLoading(String loadingText);
        void hideLoading();
        /** A charge was not paid or could not be made; hosts with nothing to undo keep this. */
        default void onChargeFailed() {
        }
        void onVipSuccess();
        void onVipDismissed(int pageType);
        void onHiding(int pageType);
        void onHidden();
        void onGiveUp(int pageType);
        /** A coupon of the given type was tapped (the shelf's panel). */
        default void onCouponClick(int type) {
        }
        /** The VIP opened from the batch (1) or epub (2) subscribe panel. */
        default void onVipOpened(int type) {
        }
    }

}
