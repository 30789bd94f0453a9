/*
 * Sells a book or chapter for reading points from a sliding bottom panel, and when the balance
 * falls short it tops the balance up through a pay channel first. setPurchaseData takes prices,
 * coupons and mode flags, sizes the panel and calls refreshPriceView, which works out the points
 * due and moves the panel to its buy or pay position. The buy button goes through submitBuy. The
 * pay button goes through startCharge, whose order reply, pay-channel results and charge check
 * arrive over EventBus, filtered by requestTag or by orderId against the app's sessionStartTime,
 * and then lead to startPayPolling. The host supplies an EpubSubscribeCallback and calls onResume.
 */
package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantern.auth.openapi.OAuthApi;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.WifiH5PayActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.dialog.CouponDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PayTipPopup;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.FileUtils;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.animation.SimpleAnimatorListener;
import com.zennora.reader.view.helper.EpubSubscribeCallback;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * EventBus handlers below use ThreadMode.MAIN, so they run on the same thread as clicks and
 * animator callbacks and are handled one at a time alongside them.
 */
public class NewEpubSubscribeView extends LinearLayout implements View.OnClickListener {
    /**
     * Sent with stats only when above 0; refreshVipTips and the VIP click stat include it whenever
     * it is not 0.
     */
    private int chapterIndex;
    /**
     * When true the price is taken as 0 and the coupon row is hidden; together with
     * isWholeBookDownloaded it picks the buy button label.
     */
    private boolean isWholeBook;
    /**
     * The caller's own list object; removeUsedCoupon removes entries from it in place, so the
     * caller sees the removal.
     */
    private List<CouponBean> coupons;
    /**
     * Coupon id to preselect; applyPendingCoupon clears it only once the coupon is found and
     * usable at the current VIP price.
     */
    private String pendingCouponId;
    /**
     * Current charge order, 0 before one exists and after startCharge resets it. Pay-channel
     * events are acted on only when the app's sessionStartTime equals this value.
     */
    private long orderId;
    /**
     * Copied from the order's fast_pay; 1 makes handleChargeResponse check the charge at once
     * instead of opening a channel, and it is reported as is_quickpay.
     */
    private int vipDiscountAmount;
    /**
     * Last successful order reply; its discount_pay feeds showDiscountPayDialog. startCharge
     * resets it to null before each new order.
     */
    private ChargeRespBean.DataBean chargeData;
    /**
     * Rebuilt from the current time by submitBuy and startCharge; order, check, purchase and
     * download replies whose tag differs are dropped.
     */
    private String requestTag = "";
    private boolean isWholeBookDownloaded;
    private int originPrice;
    private String fromItemCode;
    /**
     * Set by refreshPriceView from the point shortfall through DateUtil.pointToYuan; 0.0 when the
     * balance covers the price. startCharge orders this amount.
     */
    private double rmbAmount;
    /**
     * True between start and end of any panel animation; onClick ignores taps meanwhile.
     */
    private boolean isAnimating;
    private PayWaysBean payWay;
    private int bookId;
    /**
     * Set when a purchase request goes out; onClick ignores taps until a download or failed
     * purchase reply clears it.
     */
    private boolean isPurchasing;
    private String statParamA;
    private String statParamB;
    /**
     * Read from the user when the view is created and again at each startCharge, then copied into
     * charge stats.
     */
    private int chargeGetDouble = UserUtils.getUser().charge_get_double;
    private EpubSubscribeCallback helper;
    /**
     * Set when the other-charge screen opens, so onResume rereads balance and pay way once on
     * return.
     */
    private boolean needRefresh;
    private String pageType;
    private int vipBookType;
    /**
     * Set after an H5 pay URL is handed to another screen or app, so onResume checks the order
     * once when the user returns.
     */
    private boolean pendingWechatPay;
    /**
     * Panel height in pixels: 231dp, plus 49dp with VIP tips, plus 24dp with the privacy box. Used
     * as the hidden translation and the loading layer height.
     */
    private float contentHeight;
    /**
     * Balance when the other-charge screen opened; onResume redraws prices only if the balance
     * differs from it.
     */
    private int balanceBeforeCharge;
    private PayCheckDialog payDialog;
    /**
     * Downward offset of the buy state, showing only part of the panel: 74dp with the privacy box,
     * 50dp without, set in setPurchaseData.
     */
    private float collapsedHeight;
    private CouponBean selectedCoupon;
    /**
     * Slides rootLayout in or out (show, hide); separate from panelAnimatorSet, which switches
     * between the buy and pay states.
     */
    private Animator panelAnimator;
    private AnimatorSet panelAnimatorSet;
    private CouponDialog couponDialog;

    private View couponItemLayout;
    private View couponDivider;
    private TextView couponValueText;
    private ImageView payTipIcon;

    private PayTipPopup payTipPopup;
    /**
     * Set when a touch-up just closed the tip popup, so the click on the tip icon that follows
     * does not reopen it.
     */
    private boolean dismissedByTouch;
    private PrivacyCheckBox privacyCheck;
    private View checkPayLayout;
    private View actionLayout;

    private View rootLayout;
    private TextView buyBookText;
    private TextView epubTipText;
    private ImageView vipArrowIcon;
    private LinearLayout vipTipsLayout;
    private TextView vipTipsText;
    private View priceInfoLayout;
    private TextView realPayText;
    private TextView chargeGetDoubleText;
    private TextView originalPriceText;
    private Button buyButton;
    private View payLayout;
    private View payButtonLayout;
    private ImageView payWayIcon;
    private TextView rmbAmountText;
    private View loadingLayout;
    /**
     * Points the selected coupon takes off the VIP price; reset to 0 whenever the selection is
     * cleared.
     */
    private int couponDiscount;
    /**
     * Refreshed from getAddNavigationBarHeight, which returns 0, before each translation target is
     * computed.
     */
    private int navigationBarHeight = 0;
    /**
     * 3dp upward shift of the price row in the pay state.
     */
    private float translateOffset;

    public NewEpubSubscribeView(Context context) {
        super(context);
        init(context);
    }

    public NewEpubSubscribeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewEpubSubscribeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Makes the coupon current, recomputes its deduction on the VIP price and redraws the row
     * label; the row is dark with an arrow when the list has coupons and gray without an arrow
     * when it is empty. Callers that change the price call refreshPriceView afterwards.
     */
    private void updateCoupon(CouponBean coupon) {
        selectedCoupon = coupon;
        couponDiscount = CouponUtil.getCouponDeduction(getVipPriceIfCan(), selectedCoupon);
        couponValueText.setText(getCouponText());
        if (hasCoupons()) {
            couponValueText.setTextColor(getResources().getColor(R.color.gray_33));
            couponValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.choose_pay_way_arrow, 0);
        } else {
            couponValueText.setTextColor(getResources().getColor(R.color.gray_99));
            couponValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Returns whether a showing popup was closed; onInterceptTouchEvent stores the result in
     * dismissedByTouch.
     */
    private boolean dismissPayPopup() {
        if (payTipPopup == null || !payTipPopup.isShowing()) {
            return false;
        }
        payTipPopup.dismiss();
        return true;
    }

    /**
     * Runs once a check reports the charge as paid: closes the confirm dialog and continues to the
     * purchase through startPayPolling, reusing requestTag and the selected coupon.
     */
    private void onChargeSuccess(ChargeCheckRespBean bean) {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        ToastUtil.showToast(WKRApplication.getInstance(), "充值成功");
        startPayPolling();
        boolean discountPay = bean.getData().isNotDiscountOrder();
        // The extra stat is sent only when the order reports isNotDiscountOrder.
        if (discountPay) {
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(), this.getPosCode(),
                    "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildPayStat(this.orderId, "" + bean.getCode()));
        }
    }

    /**
     * Offers the last order's discount_pay deal after a cancel or failure. Returns false and shows
     * nothing without order data, without discount_pay, or without an activity; a charge the
     * dialog confirms goes through onChargeSuccess like a normal one.
     */
    private boolean showDiscountPayDialog() {
        if (this.chargeData == null || this.chargeData.discount_pay == null) {
            return false;
        }
        if(helper == null || helper.getActivity() == null) return false;
        // Links the offer to the order that was just abandoned.
        this.chargeData.discount_pay.last_order_id = this.chargeData.getOrder_id();
        DiscountOrderDialog discountOrderDialog = new DiscountOrderDialog(helper.getActivity());
        discountOrderDialog.setStatParams(getPageCode(), this.getStatItemCode(true), this.getExtSourceId());
        discountOrderDialog.setDiscountPay(this.chargeData.discount_pay);
        discountOrderDialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean bean) {
                NewEpubSubscribeView.this.onChargeSuccess(bean);
            }
        });
        discountOrderDialog.show();
        return true;
    }

    /**
     * After a purchase consumes a coupon, drops the first entry with that id and clears the
     * selection and its deduction if it was selected. A null list or empty id does nothing.
     */
    private void removeUsedCoupon(String couponId) {
        if (coupons == null || TextUtils.isEmpty(couponId)) {
            return;
        }
        Iterator<CouponBean> iterator = coupons.iterator();
        while (iterator.hasNext()) {
            if (couponId.equals(iterator.next().id)) {
                iterator.remove();
                break;
            }
        }
        // The selection may hold a coupon object the list no longer contains, so it is matched by
        // id separately.
        if (selectedCoupon != null && couponId.equals(selectedCoupon.id)) {
            selectedCoupon = null;
            couponDiscount = 0;
        }
    }

    private JSONObject buildPayStat(long orderId, String status) {
        return this.buildChargeStat(orderId, status, null);
    }

    /**
     * Builds charge stat extras from the current fields, so it reads whatever order, amount, pay
     * way and coupon are current at call time. message is added only when non-empty, chapter only
     * above 0, coupon ids only with a selection. A JSON error is printed and the partly filled
     * object returned.
     */
    private JSONObject buildChargeStat(long orderId, String status, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderid", orderId);
            json.put("amount", "" + rmbAmount);
            json.put("status", status);
            json.put("charge_get_double", chargeGetDouble);
            if (!TextUtils.isEmpty(message)) {
                json.put("message", message);
            }
            json.put("payway", getPayWayCode());
            // The same 9 and 4 are passed as source ids to createChargeOrder in startCharge.
            json.put("sourceid", 9);
            json.put("charge_source_id", 4);
            json.put("source", fromItemCode);
            if (chapterIndex > 0) {
                json.put("chapter", chapterIndex);
            }
            if (selectedCoupon != null) {
                json.put("coupon_id", selectedCoupon.id);
                json.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            json.put("is_quickpay", vipDiscountAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * amount is recomputed here as VIP price minus coupon deduction: origin 100 at rate 80 with a
     * 10-point coupon gives amount 70 and origin_price 100.
     */
    private JSONObject buildWholeBuyStat(long orderId, String status) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderid", orderId);
            int vipPrice = this.getVipPriceIfCan();
            int couponDiscount = CouponUtil.getCouponDeduction(vipPrice, selectedCoupon);
            json.put("amount", vipPrice - couponDiscount);
            json.put("origin_price", originPrice);
            json.put("status", status);
            json.put("source", fromItemCode);
            json.put("sourceid", 9);
            json.put("charge_source_id", 4);

            if (chapterIndex > 0) {
                json.put("chapter", chapterIndex);
            }
            if (selectedCoupon != null) {
                json.put("coupon_id", selectedCoupon.id);
                json.put("coupon_original_id", selectedCoupon.voucher_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Extras for buy or pay exposure and clicks; payamount is always the undiscounted price.
     */
    private JSONObject buildPayClickStat(boolean withPrivacy) {
        JSONObject json = new JSONObject();
        try {
            json.put("payamount", originPrice);
            json.put("fromitemcode", fromItemCode);
            if (chapterIndex > 0) {
                json.put("chapter", chapterIndex);
            }
            if (payWay != null) {
                json.put("paychannel", payWay.getCode());
            }
            if (withPrivacy) {
                // 0 is View.VISIBLE, so privacy_check is 0 only when the box shows and is
                // unchecked, and 1 in every other case.
                json.put("privacy_check", privacyCheck.getVisibility() == 0 && !privacyCheck.isChecked() ? 0 : 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Maps pageType to an item code, with payPanel choosing the pay-state code; an unknown
     * pageType yields null.
     */
    private String getStatItemCode(boolean payPanel) {
        if ("BookDetail".equals(pageType)) {
            if (payPanel) {
                return "wkr70302";
            }
            return "wkr70301";
        } else if ("BookChapter".equals(pageType)) {
            if (payPanel) {
                return "wkr230102";
            }
            return "wkr230101";
        } else if ("ReadBook".equals(pageType)) {
            if (payPanel) {
                return "wkr250702";
            }
            return "wkr250701";
        } else if ("BookShelf".equals(pageType)) {
            if (payPanel) {
                return "wkr101102";
            }
            return "wkr101101";
        }
        return null;
    }

    /**
     * isShow true reports an exposure without privacy_check; false reports a click with the box's
     * checked state as 1 or 0.
     */
    private JSONObject buildPrivacyStat(boolean isShow, boolean checked) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(fromItemCode)) {
                json.put("fromitemcode", fromItemCode);
            }
            if (!isShow) {
                json.put("privacy_check", checked ? 1 : 0);
            }
            json.put("type", 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Switches to the buy state: panel down at collapsedHeight, price row at 0, buy button shown,
     * pay rows hidden. Returns early without the exposure stat when rootLayout already sits at
     * that offset. With animate false only the child views are set, not rootLayout's position;
     * animateBuyPanelIn sets that afterwards from payLayout's visibility.
     */
    private void showBuyPanel(boolean animate) {
        // A running switch is cancelled so this one starts from wherever that one stopped.
        if (panelAnimatorSet != null && panelAnimatorSet.isRunning()) {
            panelAnimatorSet.cancel();
        }

        navigationBarHeight = getAddNavigationBarHeight();
        float addNavigationBarHeight;
        // With navigationBarHeight 0 the target is collapsedHeight, e.g. 50dp in pixels when the
        // privacy box is hidden.
        addNavigationBarHeight = (-this.navigationBarHeight) + collapsedHeight;
        if (rootLayout.getTranslationY() == addNavigationBarHeight) {
            return;
        }
        StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getStatItemCode(false), bookId, null, System.currentTimeMillis(), -1, buildPayClickStat(false));
        if (!animate) {
            priceInfoLayout.setTranslationY(0.0f);
            buyButton.setAlpha(1f);
            buyButton.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.INVISIBLE);
            checkPayLayout.setAlpha(0f);
            checkPayLayout.setVisibility(View.INVISIBLE);
            return;
        }
        ObjectAnimator alphaAnimator1;
        ObjectAnimator objectAnimator2;
        ObjectAnimator objectAnimator3;
        // Every animator starts from the view's current value, so reversing mid-animation
        // continues smoothly.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(rootLayout, TRANSLATION_Y, rootLayout.getTranslationY(), addNavigationBarHeight);
        objectAnimator2 = ObjectAnimator.ofFloat(priceInfoLayout, TRANSLATION_Y, priceInfoLayout.getTranslationY(), 0.0f);
        alphaAnimator1 = ObjectAnimator.ofFloat(buyButton, ALPHA, buyButton.getAlpha(), 1f);
        objectAnimator3 = ObjectAnimator.ofFloat(checkPayLayout, ALPHA, checkPayLayout.getAlpha(), 0f);
        panelAnimatorSet = new AnimatorSet();
        panelAnimatorSet.setDuration(300);
        panelAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Pay rows are hidden only at the end, after checkPayLayout has faded out.
                checkPayLayout.setVisibility(View.INVISIBLE);
                payLayout.setVisibility(View.INVISIBLE);
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible at the start so the fade-in can be seen.
                buyButton.setVisibility(View.VISIBLE);
                isAnimating = true;
            }
        });
        panelAnimatorSet.playTogether(objectAnimator1, objectAnimator2, alphaAnimator1, objectAnimator3);
        panelAnimatorSet.start();
    }

    /**
     * collapsedHeight gets a default here that setPurchaseData replaces. The layout is inflated
     * into this view and children bound, so every view field is set once a constructor returns.
     */
    private void init(Context context) {
        collapsedHeight = DensityUtil.dp2px(context, 74f);
        translateOffset = DensityUtil.dp2px(3f);
        DensityUtil.initDensity(WKRApplication.getInstance());
        inflate(context, R.layout.view_new_epub_subscribe, this);
        bindViews();
    }

    /**
     * Looks for pendingCouponId; the first entry with that id ends the search. It becomes
     * selectedCoupon only if usable at the VIP price; otherwise nothing is selected and
     * pendingCouponId stays set.
     */
    private void applyPendingCoupon() {
        if (TextUtils.isEmpty(pendingCouponId) || coupons == null) {
            return;
        }
        Iterator iterator = coupons.iterator();
        while (iterator.hasNext()) {
            CouponBean coupon = (CouponBean) iterator.next();
            if (coupon == null || !pendingCouponId.equals(coupon.id)) {
                continue;
            }
            if (CouponUtil.isCouponUsable(2, this.getVipPriceIfCan(), null, coupon)) {
                selectedCoupon = coupon;
                pendingCouponId = null;
            }
            return;
        }
    }

    /**
     * && binds tighter than ||: true for a VIP with an applicable rate, or for any selected
     * coupon. refreshPriceView uses it to hide the first-charge text when a discount already
     * applies.
     */
    private boolean hasDiscount() {
        return UserUtils.getUser().isVip() && UserUtils.getUser().isVipDisCountRateAble() || selectedCoupon != null;
    }

    /**
     * Needs VIP open, non-empty text, vipBookType other than 3 and tipsAble; type 0 further needs
     * the VIP rate to apply to this user.
     */
    private boolean shouldShowVipTips(boolean tipsAble, String tips) {
        boolean showTips = (UserUtils.getUser().isVipOpen() && !TextUtils.isEmpty(tips) && vipBookType != 3 && tipsAble) ? true : false;
        if (showTips && vipBookType == 0) {
            return UserUtils.getUser().isVipDisCountRateAble();
        }
        return showTips;
    }

    /**
     * Runs after a paid charge to go on with the purchase: redraws prices with the new balance,
     * tells the host, covers the panel with the loading layer and sets isPurchasing. The pending
     * charge is stored in ChapterCache under the existing requestTag and coupon id before
     * BookShelfDataManager is asked to load the book; replies with that tag reach the handlers
     * below.
     */
    private void startPayPolling() {
        refreshPriceView(true);
        if (helper != null) {
            helper.onPayStart();
        }

        loadingLayout.setVisibility(View.VISIBLE);
        isPurchasing = true;
        String couponId;
        if (selectedCoupon == null) {
            couponId = "";
        } else {
            couponId = selectedCoupon.id;
        }
        String sourceId = null;
        String pageCode = null;
        ChapterCache.getInstance().setPendingCharge(bookId, requestTag, couponId);
        if (helper != null) {
            sourceId = helper.getSourceId();
            pageCode = helper.getPageCode();
        }
        BookShelfDataManager.getInstance().loadBookInfo(bookId, true, null,
                sourceId, pageCode, statParamA, statParamB, false);
    }

    private String getPayWayCode() {
        return payWay == null ? "" : payWay.getCode();
    }

    /**
     * Works out the points due and picks a state. Whole books cost 0; otherwise the VIP rate (when
     * VIP discount is enabled and the rate applies) then the coupon: origin 100, rate 80, coupon
     * 10 gives 70. With balance 50 the shortfall is 20, rmbAmount becomes pointToYuan(20) and the
     * pay state shows; with balance 70 or more rmbAmount is 0.0 and the buy state shows.
     */
    private void refreshPriceView(boolean animate) {
        int balance = User.get().getBalance();
        int price;
        if (isWholeBook) {
            price = 0;
        } else {
            int vipPrice = originPrice;
            if (VipUtil.isVipDiscountEnabled() && UserUtils.getUser().isVipDisCountRateAble()) {
                // Integer division floors: origin 99 at rate 85 gives 8415 / 100 = 84.
                vipPrice = originPrice * UserUtils.getUser().getVipDiscountRate() / 100;
            }
            price = vipPrice - couponDiscount;
        }
        SpannableStringBuilder realPayBuilder = new SpannableStringBuilder();
        realPayBuilder.append(getResources().getString(R.string.real_pay));
        realPayBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, realPayBuilder.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        realPayBuilder.append(" ");
        int priceStart = realPayBuilder.length();
        realPayBuilder.append(String.valueOf(price));
        int priceEnd = realPayBuilder.length();
        realPayBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)), priceStart, priceEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPayBuilder.setSpan(new AbsoluteSizeSpan(15, true), priceStart, priceEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPayBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), priceStart, priceEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        realPayBuilder.append(" ");
        int unitStart = realPayBuilder.length();
        realPayBuilder.append(getResources().getString(R.string.unit_point));
        int unitEnd = realPayBuilder.length();
        realPayBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)), unitStart, unitEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With the feature on, the saving is appended as text and the tip icon is shown only when
        // price is above 0 and below the origin; otherwise the struck-through original price is
        // appended instead.
        if (ReadConfigUtil.isAppFeatureEnabled()) {
            if (price > 0) {
                int discount = originPrice - price;
                if (discount > 0) {
                    realPayBuilder.append(getResources().getString(R.string.discount_coupon_point, String.valueOf(discount)));
                    payTipIcon.setVisibility(View.VISIBLE);
                } else {
                    payTipIcon.setVisibility(View.GONE);
                }
            } else {
                payTipIcon.setVisibility(View.GONE);
            }

        } else {
            // Shown only when something was saved and price is still above 0, e.g. 70 with origin
            // 100.
            if (originPrice > price && price > 0) {
                realPayBuilder.append(" (");
                realPayBuilder.append(getResources().getString(R.string.original_price));
                realPayBuilder.append(" ");
                int originStart = realPayBuilder.length();
                realPayBuilder.append(String.valueOf(originPrice));
                realPayBuilder.append(getResources().getString(R.string.unit_point));
                int originEnd = realPayBuilder.length();
                realPayBuilder.setSpan(new android.text.style.StrikethroughSpan(), originStart, originEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                realPayBuilder.append(")");
            }
        }
        realPayText.setText(realPayBuilder);
        refreshBalanceText();
        // A balance equal to the price counts as enough.
        if (balance >= price) {
            rmbAmount = 0.0;
            showBuyPanel(animate);
            chargeGetDoubleText.setVisibility(View.GONE);
        } else {
            int charge = price - balance;
            rmbAmount = DateUtil.pointToYuan(charge);
            showPayPanel(animate);
            // The first-charge text shows the shortfall, e.g. 20 points, and only when the feature
            // is on and no VIP rate or coupon applies.
            boolean firstDiscount = ReadConfigUtil.isFirstChargeDiscountEnabled() && !this.hasDiscount();
            if (firstDiscount) {
                String doubleText = getResources().getString(R.string.first_charge_double)
                        + getResources().getString(R.string.symbol_split_point)
                        + "送" + charge + getResources().getString(R.string.unit_point);
                chargeGetDoubleText.setText(doubleText);
                chargeGetDoubleText.setVisibility(View.VISIBLE);
            } else {
                chargeGetDoubleText.setVisibility(View.GONE);
            }

            rmbAmountText.setText(getResources().getString(R.string.rmb_string_format, DateUtil.formatYuan(charge)));
        }

        if (isWholeBookDownloaded) {
            buyButton.setText(R.string.re_download);
        } else if (isWholeBook) {
            buyButton.setText(R.string.download);
        } else {
            buyButton.setText(R.string.buy);
        }

        // The loading layer is resized to the panel height every time, since contentHeight changes
        // with VIP tips and the privacy box.
        FrameLayout.LayoutParams loadingParams = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
        loadingParams.height = (int) contentHeight;
        loadingLayout.setLayoutParams(loadingParams);

        // Only single purchases rewrite the title: with a saving, the new price in bold over a
        // smaller struck-through original line; without, the original price in bold.
        if (!isWholeBookDownloaded && !isWholeBook) {
            if (originPrice - price > 0) {
                buyBookText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                String priceInfo = String.format(WKRApplication.getInstance().getResources().getString(R.string.buy_book), price);
                String orginPriceInfo = String.format(WKRApplication.getInstance().getResources().getString(R.string.origin_pay_amout), originPrice);
                orginPriceInfo = "\n" + orginPriceInfo;
                SpannableStringBuilder spannableString = new SpannableStringBuilder(priceInfo + orginPriceInfo);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(WKRApplication.getInstance(), 12)), priceInfo.length(), spannableString.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new android.text.style.StrikethroughSpan(), priceInfo.length(), spannableString.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, priceInfo.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                buyBookText.setText(spannableString);
            } else {
                buyBookText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                String priceInfo = String.format(WKRApplication.getInstance().getResources().getString(R.string.buy_book), originPrice);
                buyBookText.setText(priceInfo);
            }
        }
    }

    /**
     * Sets payWay, which startCharge requires. A URL icon is loaded with Glide and leaves the
     * button background unchanged; the values "alipay" and "wechat" pick local icons and
     * backgrounds; anything else gets the fallback icon and background.
     */
    private void refreshPayWayIcon() {
        payWay = PayWayUtils.getDefaultPayWay(this.getContext(), null);
        String iconUrl = payWay.getIcon();
        if (!TextUtils.isEmpty(iconUrl) && (iconUrl.startsWith("http") || iconUrl.startsWith("https"))) {
            Glide.with(getContext()).load(iconUrl).asBitmap().error(R.drawable.ic_48wifipay).into(payWayIcon);
        } else if ("alipay".equals(iconUrl)) {
            payWayIcon.setImageResource(R.drawable.ic_alipay);
            payButtonLayout.setBackgroundResource(R.drawable.ali_pay_bakcground_select);
        } else if ("wechat".equals(iconUrl)) {
            payWayIcon.setImageResource(R.drawable.ic_wxpay);
            payButtonLayout.setBackgroundResource(R.drawable.weixin_pay_background_select);
        } else {
            payWayIcon.setImageResource(R.drawable.ic_48wifipay);
            payButtonLayout.setBackgroundResource(R.drawable.wifi_pay_bakcground_select);
        }

    }

    /**
     * Balance line with the number in red, written into originalPriceText; called again after a
     * purchase spends points.
     */
    private void refreshBalanceText() {
        int balance = User.get().getBalance();
        SpannableStringBuilder balanceBuilder = new SpannableStringBuilder();
        balanceBuilder.append(getResources().getString(R.string.balance_label));
        balanceBuilder.append(" ");
        int balanceStart = balanceBuilder.length();
        balanceBuilder.append(String.valueOf(balance));
        int balanceEnd = balanceBuilder.length();
        balanceBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)), balanceStart, balanceEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceBuilder.append(" ");
        balanceBuilder.append(getResources().getString(R.string.unit_point));
        originalPriceText.setText(balanceBuilder);
    }

    /**
     * Shown when a check returns a state other than 2. The dialog is built once per view and
     * reused; confirm rechecks the same order, cancel offers the discount retry. Nothing appears
     * without a live activity.
     */
    private void showChargeConfirmDialog() {
        if (helper == null) {
            return;
        }

        Activity activity = helper.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (payDialog == null) {
            payDialog = new PayCheckDialog(activity);
            payDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    NewEpubSubscribeView.this.showLoading("正在查询支付结果...");
                    ChargePresenter.getInstance().checkCharge(NewEpubSubscribeView.this.getPayWayCode(),
                            NewEpubSubscribeView.this.orderId, 0, NewEpubSubscribeView.this.requestTag);
                }

                @Override
                public void onCancel() {
                    NewEpubSubscribeView.this.showDiscountPayDialog();
                }
            });
        }
        payDialog.show();
    }

    /**
     * Shows the price breakdown at the tip icon: origin, VIP saving and coupon deduction, e.g.
     * 100, 20 and 10. A tap whose touch-up just closed the popup only clears dismissedByTouch, so
     * tapping the icon toggles it.
     */
    private void showPayTipPopup() {
        if (dismissedByTouch) {
            dismissedByTouch = false;
            return;
        }
        if (payTipPopup == null) {
            payTipPopup = new PayTipPopup(helper.getActivity());
        }
        int originPrice = this.originPrice;
        int vipPrice = getVipPriceIfCan();
        int couponDiscount = CouponUtil.getCouponDeduction(vipPrice, selectedCoupon);
        payTipPopup.setPriceInfo(originPrice, originPrice - vipPrice, couponDiscount);
        payTipPopup.showAt(payTipIcon);
    }

    /**
     * Slides rootLayout to 0 when payLayout is visible (pay state) or to collapsedHeight otherwise
     * (buy state); skips animating when already there.
     */
    private void animateBuyPanelIn() {
        if (rootLayout.getVisibility() != View.VISIBLE) {
            rootLayout.setVisibility(View.VISIBLE);
        }
        if (panelAnimator != null && panelAnimator.isRunning()) {
            panelAnimator.cancel();
        }
        float dst = -getAddNavigationBarHeight();
        if (payLayout.getVisibility() != View.VISIBLE) {
            dst += collapsedHeight;
        }
        if (rootLayout.getTranslationY() == dst) {
            return;
        }
        panelAnimator = ObjectAnimator.ofFloat(rootLayout, TRANSLATION_Y, rootLayout.getTranslationY(), dst);
        panelAnimator.setDuration(300);
        panelAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }
        });
        panelAnimator.start();
    }

    /**
     * Checks run in order: an empty list also has no usable coupons, so the no-coupons label must
     * win before the none-usable one, and the title shows only when a usable list exists and a
     * coupon is chosen.
     */
    private String getCouponText() {
        List<CouponBean> usableCoupons = CouponUtil.getUsableCoupons(2, this.getVipPriceIfCan(), null, coupons);
        if (coupons == null || coupons.size() == 0) {
            return getResources().getString(R.string.no_can_use_coupon);
        } else if (usableCoupons == null || usableCoupons.size() == 0) {
            return getResources().getString(R.string.position_no_can_use_coupon);
        } else if (selectedCoupon == null) {
            return getResources().getString(R.string.not_use_coupon);
        } else {
            return selectedCoupon.title;
        }
    }

    /**
     * Null without a host; stats then go out with a null source id.
     */
    private String getExtSourceId() {
        return helper == null ? null : helper.getSourceId();
    }

    private String getPageCode() {
        return helper == null ? null : helper.getPageCode();
    }

    /**
     * Position code for stats by pageType; an unknown pageType yields null.
     */
    private String getPosCode() {
        if ("BookDetail".equals(pageType)) {
            return "wkr703";
        } else if ("BookChapter".equals(pageType)) {
            return "wkr2301";
        } else if ("ReadBook".equals(pageType)) {
            return "wkr2507";
        } else if ("BookShelf".equals(pageType)) {
            return "wkr1011";
        }
        return null;
    }

    /**
     * Price coupons are checked against: origin times rate over 100 for a VIP with an applicable
     * rate, else origin; e.g. 100 at rate 80 gives 80.
     */
    private int getVipPriceIfCan() {
        return UserUtils.getUser().isVip() && UserUtils.getUser().isVipDisCountRateAble() ? originPrice * UserUtils.getUser().getVipDiscountRate() / 100 : originPrice;
    }

    /**
     * Null when VIP text is hidden. For vipBookType 1, 2 or 4 with a positive unlock price and VIP
     * discount disabled, returns an unlock offer built from that price. Otherwise fills the
     * configured template's [discount] and [amount] placeholders; errors are printed and whatever
     * text was built so far is returned.
     */
    private String getVipTips() {
        if (VipUtil.isVipTextHidden()) {
            return null;
        }
        String text = null;
        try {
            double unlock_cost = ChargePresenter.getInstance().getUnlockPrice();
            if (unlock_cost > 0 && (vipBookType == 2 || vipBookType == 4 || vipBookType == 1) && !VipUtil.isVipDiscountEnabled()) {
                return unlock_cost + "元立即解锁全部章节";
            }

            int price = originPrice;
            int discount = UserUtils.getUser().getVipDiscountRate();
            int vipPrice = originPrice * discount / 100;
            // A rate divisible by 10 is shown divided by 10: 80 becomes 8, while 85 stays 85.
            discount = discount % 10 == 0 ? discount / 10 : discount;
            text = ReadConfigUtil.getVipTextForAdType(vipBookType);
            if (text != null && text.contains("[discount]")) {
                text = text.replace("[discount]", String.valueOf(discount));
            }
            if (text != null && text.contains("[amount]")) {
                // [amount] is the VIP saving: origin 100 at rate 80 gives formatYuan(20).
                text = text.replace("[amount]", DateUtil.formatYuan(price - vipPrice));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Item code for VIP tip exposure and clicks by pageType; null for an unknown pageType.
     */
    private String getVipTipsItemCode() {
        if ("BookDetail".equals(pageType)) {
            return "wkr70303";
        } else if ("BookChapter".equals(pageType)) {
            return "wkr230105";
        } else if ("ReadBook".equals(pageType)) {
            return "wkr250705";
        } else if ("BookShelf".equals(pageType)) {
            return "wkr101104";
        }
        return null;
    }

    /**
     * The host draws the loading message; nothing happens without a helper. startCharge passes
     * null.
     */
    private void showLoading(String text) {
        if (helper != null) {
            helper.onLoadingMessage(text);
        }
    }

    /**
     * Opposite of showBuyPanel: panel at 0, price row lifted by translateOffset, buy button faded
     * out, pay rows faded in. Returns early without the exposure stat when rootLayout is already
     * at 0, leaving the child views as they were. With animate false only the child views are set.
     */
    private void showPayPanel(boolean animate) {
        if (panelAnimatorSet != null && panelAnimatorSet.isRunning()) {
            panelAnimatorSet.cancel();
        }
        navigationBarHeight = getAddNavigationBarHeight();
        float dst = -navigationBarHeight;
        if (rootLayout.getTranslationY() == dst) {
            return;
        }
        StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getStatItemCode(true), bookId, null, System.currentTimeMillis(), -1, buildPayClickStat(true));
        ObjectAnimator alphaAnimator1;
        ObjectAnimator objectAnimator1;
        ObjectAnimator objectAnimator2;
        ObjectAnimator objectAnimator3;
        if (!animate) {
            priceInfoLayout.setTranslationY(-translateOffset);
            buyButton.setAlpha(0f);
            buyButton.setVisibility(View.INVISIBLE);
            payLayout.setVisibility(View.VISIBLE);
            checkPayLayout.setAlpha(1f);
            checkPayLayout.setVisibility(View.VISIBLE);
            return;
        }
        objectAnimator1 = ObjectAnimator.ofFloat(rootLayout, TRANSLATION_Y, rootLayout.getTranslationY(), dst);
        objectAnimator2 = ObjectAnimator.ofFloat(priceInfoLayout, TRANSLATION_Y, priceInfoLayout.getTranslationY(), -translateOffset);
        alphaAnimator1 = ObjectAnimator.ofFloat(buyButton, ALPHA, buyButton.getAlpha(), 0f);
        objectAnimator3 = ObjectAnimator.ofFloat(checkPayLayout, ALPHA, checkPayLayout.getAlpha(), 1f);
        panelAnimatorSet = new AnimatorSet();
        panelAnimatorSet.setDuration(300);
        panelAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The buy button is hidden only after its fade-out ends.
                buyButton.setVisibility(View.INVISIBLE);
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Pay rows become visible at the start so their fade-in can be seen.
                checkPayLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                isAnimating = true;
            }
        });
        panelAnimatorSet.playTogether(objectAnimator1, objectAnimator2, alphaAnimator1, objectAnimator3);
        panelAnimatorSet.start();
    }

    /**
     * Adds 49dp to contentHeight when tips show, so it runs after contentHeight is reset in
     * setPurchaseData and before that height is used for the hidden translation. Each showing also
     * reports an exposure.
     */
    private void refreshVipTips(boolean tipsAble) {
        final float tips_height = DensityUtil.dp2px(49f);
        String vipTips = getVipTips();
        if (shouldShowVipTips(tipsAble, vipTips)) {
            contentHeight += tips_height;

            vipTipsText.setText(vipTips);
            vipTipsLayout.setVisibility(View.VISIBLE);
            if (!UserUtils.getUser().isVip()) {
                vipArrowIcon.setVisibility(View.VISIBLE);
            } else {
                vipArrowIcon.setVisibility(View.GONE);
            }
            try {
                JSONObject extJson = new JSONObject();
                extJson.put("vipbooktype", vipBookType);
                if (chapterIndex != 0) {
                    extJson.put("chapter", chapterIndex);
                }
                StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getVipTipsItemCode(), bookId, null, System.currentTimeMillis(), -1, extJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            vipTipsLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        // Tapping the area outside the panel hides it through onClick.
        findViewById(R.id.view_stub).setOnClickListener(this);
        rootLayout = findViewById(R.id.layout_root);
        // rootLayout consumes every touch so taps on empty panel space do not reach the views
        // behind it.
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        buyBookText = findViewById(R.id.tv_free);
        buyBookText.setSelected(true);
        epubTipText = findViewById(R.id.tv_epub_tip);
        vipTipsLayout = findViewById(R.id.ll_vip_tips);
        vipTipsText = findViewById(R.id.tv_vip_tips);

        vipArrowIcon = findViewById(R.id.iv_vip_arrow);
        vipTipsLayout.setOnClickListener(this);
        priceInfoLayout = findViewById(R.id.ll_price_info);
        realPayText = findViewById(R.id.tv_real_pay);
        chargeGetDoubleText = findViewById(R.id.tv_charge_get_double);
        originalPriceText = findViewById(R.id.tv_original_price);
        buyButton = findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(this);
        payLayout = findViewById(R.id.ll_pay);
        payButtonLayout = findViewById(R.id.btn_pay);
        payButtonLayout.setOnClickListener(this);
        payWayIcon = findViewById(R.id.iv_pay_way_icon);
        rmbAmountText = findViewById(R.id.tv_charge_amount);
        findViewById(R.id.btn_other_charge).setOnClickListener(this);
        loadingLayout = findViewById(R.id.layout_loading);
        // The loading layer also consumes every touch, blocking the controls under it while a
        // request is running.
        loadingLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        couponItemLayout = findViewById(R.id.ll_coupon_item);
        couponDivider = findViewById(R.id.v_coupon_divider);
        couponValueText = findViewById(R.id.tv_coupon_value);
        payTipIcon = findViewById(R.id.iv_pay_tip_icon);
        couponItemLayout.setOnClickListener(NewEpubSubscribeView.this);
        payTipIcon.setOnClickListener(NewEpubSubscribeView.this);

        privacyCheck = findViewById(R.id.privacy_checkbox);
        checkPayLayout = findViewById(R.id.ll_check_pay);
        actionLayout = findViewById(R.id.ll_action);
    }

    /**
     * Buy path when the balance covers the price. When network check mode is 0 and the device is
     * offline, only a toast is shown. Otherwise it shows loading, sets isPurchasing, makes a new
     * requestTag, stores the pending charge with the coupon id, asks for the book info and reports
     * the click.
     */
    private void submitBuy() {
        if (helper == null) {
            return;
        }
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(getContext())) {
            ToastUtil.showToast(getContext(), R.string.network_exception_tips);
            return;
        } else {
            String sourceId = helper.getSourceId();
            String pageCode = helper.getPageCode();
            loadingLayout.setVisibility(View.VISIBLE);
            isPurchasing = true;
            // A time-based tag lets the handlers tell this request's replies from those of earlier
            // requests.
            requestTag = "new_epub_sub_view_" + System.currentTimeMillis();
            String couponId;
            if (selectedCoupon == null) {
                couponId = "";
            } else {
                couponId = selectedCoupon.id;
            }
            ChapterCache.getInstance().setPendingCharge(bookId, requestTag, couponId);
            BookShelfDataManager.getInstance().loadBookInfo(bookId, true, null,
                    sourceId, pageCode, statParamA, statParamB, false);

            StatManager.getInstance().reportClick(sourceId, pageCode, this.getPosCode(),
                    this.getStatItemCode(false), bookId, null, System.currentTimeMillis(), -1,
                    this.buildPayClickStat(false));
        }
    }

    private boolean hasCoupons() {
        return coupons != null && coupons.size() != 0;
    }

    public void hideLoading() {
        if (helper != null) {
            helper.onHideLoading();
        }
    }

    /**
     * Slides the panel down by contentHeight, then sets this view GONE, runs onHidden, clears
     * isAnimating and tells the host. The popup closes at once rather than after the slide. A
     * running slide is cancelled first; panelAnimatorSet is left alone.
     */
    public void hideView(Runnable onHidden) {
        if (panelAnimator != null && panelAnimator.isRunning()) {
            panelAnimator.cancel();
        }
        navigationBarHeight = getAddNavigationBarHeight();
        float translateTo = contentHeight - navigationBarHeight;
        panelAnimator = ObjectAnimator.ofFloat(rootLayout, TRANSLATION_Y, rootLayout.getTranslationY(), translateTo);
        panelAnimator.setDuration(300);
        panelAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(View.GONE);
                if (onHidden != null) {
                    onHidden.run();
                }
                isAnimating = false;
                if (helper != null) {
                    helper.onViewHidden();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }
        });
        panelAnimator.start();
        dismissPayPopup();
    }

    public boolean isPurchasing() {
        return isPurchasing;
    }

    /**
     * Afterwards, paths that check helper return early or close the panel.
     */
    public void clearHelper() {
        helper = null;
    }

    /** The user just became VIP (from this panel's VIP offer): the price is worked out again. */
    public void onVipOpened() {
        refreshPriceView(true);
    }

    /**
     * After an H5 hand-off it checks the order once; otherwise it rechecks while the confirm
     * dialog is open for an existing order. After the other-charge screen it redraws prices only
     * if the balance changed, and always reloads the pay way.
     */
    public void onResume() {
        if (pendingWechatPay) {
            pendingWechatPay = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, requestTag, 0);
        } else if (orderId != 0 && payDialog != null && payDialog.isShowing()) {
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, requestTag, 0);
        }
        if (needRefresh) {
            needRefresh = false;
            if (User.get().getBalance() != balanceBeforeCharge) {
                refreshPriceView(true);
            }
            refreshPayWayIcon();
        }
    }

    /**
     * Takes a successful order reply: stores its id, fast_pay and data, reports it, then either
     * checks at once or starts the channel the reply's code names. Without a host it hides loading
     * and closes the panel. Each channel launch first sets sessionStartTime to the order id, so
     * only this order's result events pass the handlers' filter.
     */
    protected void handleChargeResponse(ChargeRespBean bean) {
        if (helper == null) {
            hideLoading();
            hideView(null);
            return;
        }

        ChargeRespBean.DataBean data = bean.getData();
        orderId = data.getOrder_id();
        vipDiscountAmount = data.fast_pay;
        chargeData = data;
        StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                this.getPosCode(), "wkr2701016", bookId, null, System.currentTimeMillis(),
                this.buildPayStat(orderId, bean.getCode() + ""));
        // fast_pay 1 means no channel is opened; the server is asked about the order straight
        // away.
        if (vipDiscountAmount == 1) {
            WKRApplication.getInstance().sessionStartTime = orderId;
            this.showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, requestTag, 0);
        } else {
            // H5 orders: an empty URL aborts with a toast; an http or https URL opens the in-app
            // web pay screen; any other URL is opened only when the app with the checked package
            // id is installed.
            if (data.is_h5()) {
                String h5Url = data.getH5_url();
                if (TextUtils.isEmpty(h5Url)) {
                    ToastUtil.showToast(WKRApplication.getInstance(), "请求支付异常，请重试");
                    this.hideLoading();
                    StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                            this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                            this.buildChargeStat(orderId, "c_30001", "request order success, but h5 pay url is empty"));
                    return;
                }
                if (h5Url.startsWith("http") || h5Url.startsWith("https")) {
                    Intent intent = new Intent(helper.getActivity(), WifiH5PayActivity.class);
                    intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", h5Url);
                    helper.getActivity().startActivity(intent);
                    // The result comes back only through onResume, which checks the order when
                    // this flag is set.
                    pendingWechatPay = true;
                    this.hideLoading();
                    return;
                }
                if (com.zennora.reader.util.AppUtils.isAppInstalled(WKRApplication.getInstance(), "com.tencent.mm")) {
                    ActivityNavigator.openUrl(helper.getActivity(), h5Url);
                    pendingWechatPay = true;
                } else {
                    pendingWechatPay = false;
                    ToastUtil.showToast(WKRApplication.getInstance(), "微信未安装");
                    StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                            this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                            this.buildChargeStat(orderId, "c_30002", "need wechat, but wechat not install"));
                }
                this.hideLoading();
            } else if (data.getCode().equals("wechatgirl")) {
                this.hideLoading();
                WKRApplication.getInstance().sessionStartTime = orderId;
                PayWayUtils.startWeChatPay(null, bean, helper.getActivity());
            } else if (data.getCode().equals("wifigirlsdk")) {
                this.hideLoading();
                WKRApplication.getInstance().sessionStartTime = orderId;
                PayWayUtils.startWifiSdkPay(helper.getActivity(), data);
            } else if (data.getCode().equals("alisdkgirlnew")) {
                this.hideLoading();
                WKRApplication.getInstance().sessionStartTime = orderId;
                PayWayUtils.startAliPay(helper.getActivity(), data);
            } else if (!data.getCode().equals("wifigirlsdk_alipay") && !data.getCode().equals("wifigirlsdk_wechat")) {
                this.hideLoading();
                try {
                    WKRApplication.getInstance().sessionStartTime = orderId;
                    if (!OAuthApi.isWkAppInstalled()) {
                        ChargePresenter.getInstance().cancelOrder(data.getOrder_id());
                        this.hideLoading();
                        this.hideView(null);
                        StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                                this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                                this.buildChargeStat(orderId, "c_40003", "need wifi master, but wifi master not install"));
                        return;
                    }
                } catch (Throwable e) {
                    Log.e("NewEpubSubscribeView", "invoke wkapi exception", e);
                    this.hideView(null);
                }
            } else {
                this.hideLoading();
                WKRApplication.getInstance().sessionStartTime = orderId;
                PayWayUtils.startWifiChannelPay(helper.getActivity(), data);
            }

        }
    }

    /**
     * Makes the view visible and slides the panel to the offset of its current state.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        animateBuyPanelIn();
    }

    /**
     * Passed through to every loadBookInfo call made by this view.
     */
    public void setStatParams(String statParamA, String statParamB) {
        this.statParamA = statParamA;
        this.statParamB = statParamB;
    }

    /**
     * Main entry; a bookId below 1 is ignored. Resets coupon selection, sets title texts for the
     * mode, sizes the panel, places it hidden at contentHeight, applies the pending or best
     * coupon, draws prices without animation and slides the panel in. price is the undiscounted
     * point price; readPrice above 0 adds a tip line.
     */
    public void setPurchaseData(int type, int bookId, int price, long readPrice, String pageType,
                                String fromItemCode, int chapterIndex, int vipBookType,
                                boolean isWholeBook, boolean isWholeBookDownloaded,
                                List<CouponBean> coupons, String pendingCouponId) {
        if (bookId < 1) {
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // Clears any loading layer left from the previous purchase.
        loadingLayout.setVisibility(View.GONE);
        this.bookId = bookId;
        originPrice = price;
        this.pageType = pageType;
        this.fromItemCode = fromItemCode;
        this.chapterIndex = chapterIndex;
        this.vipBookType = vipBookType;
        this.isWholeBook = isWholeBook;
        this.isWholeBookDownloaded = isWholeBookDownloaded;
        this.coupons = coupons;
        this.pendingCouponId = pendingCouponId;
        // Reset so a coupon chosen for an earlier book does not carry over.
        selectedCoupon = null;
        couponDiscount = 0;
        if (isWholeBookDownloaded) {
            buyBookText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            buyBookText.setText(this.getResources().getString(R.string.whole_book_downloaded));
            couponDivider.setVisibility(View.GONE);
            couponItemLayout.setVisibility(View.GONE);
        } else if (isWholeBook) {
            buyBookText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            buyBookText.setText(this.getResources().getString(R.string.whole_book_buy));
            couponDivider.setVisibility(View.GONE);
            couponItemLayout.setVisibility(View.GONE);
        } else {
            if (ReadConfigUtil.isAppFeatureEnabled()) {
                couponDivider.setVisibility(View.VISIBLE);
                couponItemLayout.setVisibility(View.VISIBLE);
                buyBookText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                String priceInfo = String.format(WKRApplication.getInstance().getResources().getString(R.string.buy_book), price);
                buyBookText.setText(priceInfo);
            } else {
                couponDivider.setVisibility(View.GONE);
                couponItemLayout.setVisibility(View.GONE);
            }
        }

        if (readPrice > 0) {
            String tip = String.format(WKRApplication.getInstance().getResources().getString(R.string.buy_book_tip), FileUtils.formatNumber(readPrice));
            epubTipText.setText(tip);
            epubTipText.setVisibility(View.VISIBLE);
        } else {
            epubTipText.setVisibility(View.GONE);
        }
        final boolean vipTipsAble = !isWholeBookDownloaded && !isWholeBook;
        // Reset before refreshVipTips and the privacy box add to it, so repeated calls do not
        // stack heights.
        contentHeight = DensityUtil.dp2px(231f);
        refreshVipTips(vipTipsAble);
        // The privacy box shows only when that config is on and the user has not agreed yet;
        // startCharge then refuses to pay until it is checked.
        if (ReadConfigUtil.isNeverEnabled() && !PrefConfig.isHasAgreeProvancy()) {
            privacyCheck.setVisibility(View.VISIBLE);
            contentHeight += (float) DensityUtil.dp2px(24f);
        } else {
            privacyCheck.setVisibility(View.GONE);
        }
        if (privacyCheck.getVisibility() == View.VISIBLE) {
            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, buildPrivacyStat(true, false));
            privacyCheck.setOnClickListener(this);
        }
        // Both heights grow by the privacy box's 24dp: 74 versus 50dp collapsed, 138 versus 114dp
        // for the action area.
        if (privacyCheck.getVisibility() == View.VISIBLE) {
            collapsedHeight = DensityUtil.dp2px(getContext(), 74f);
            LinearLayout.LayoutParams params = (LayoutParams) actionLayout.getLayoutParams();
            params.height = DensityUtil.dp2px(138f);
            actionLayout.setLayoutParams(params);
        } else {
            collapsedHeight = DensityUtil.dp2px(getContext(), 50f);

            LinearLayout.LayoutParams params = (LayoutParams) actionLayout.getLayoutParams();
            params.height = DensityUtil.dp2px(114f);
            actionLayout.setLayoutParams(params);
        }
        navigationBarHeight = getAddNavigationBarHeight();
        // Start fully hidden so animateBuyPanelIn slides the panel up from below.
        rootLayout.setTranslationY(contentHeight - navigationBarHeight);
        // A usable pending coupon is applied first; only without one is the best coupon for the
        // VIP price chosen.
        applyPendingCoupon();
        refreshPayWayIcon();
        CouponBean couponBean = selectedCoupon;
        if (couponBean == null) {
            couponBean = CouponUtil.getBestCoupon(2, getVipPriceIfCan(), null, this.coupons);
        }
        updateCoupon(couponBean);
        refreshPriceView(false);
        animateBuyPanelIn();
    }

    public String getFromItemCode() {
        return fromItemCode;
    }

    /**
     * Acted on only for the order whose id matches sessionStartTime. Success asks the server to
     * check the order; cancel and failure cancel the order, hide loading, report and offer the
     * discount retry. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if (PayEventCodes.ALI_PAY_SUCCESS == event.getCode()) {
            this.showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, requestTag, 0);
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr27010111", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, "0", event.getStatCode()));
        } else if (PayEventCodes.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.hideLoading();
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, "c_80002", event.getStatCode()));
            this.showDiscountPayDialog();
        } else if (PayEventCodes.ALI_PAY_FAILURE == event.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.hideLoading();
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, "c_80001", event.getStatCode()));
            this.showDiscountPayDialog();
        }
    }

    /**
     * Shows download progress on the buy button for this book only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadProgress(DownloadProgressEvent event) {
        if (event.getBookId() != bookId) {
            return;
        }
        buyButton.setText(String.format(getResources().getString(R.string.downloading_progress), event.getProgress()));
    }

    /**
     * Ends a download for this tag and book: code 0 tells the host and toasts success, any other
     * code toasts failure; either way the panel closes and purchase state clears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadEvent(BookDownloadRespBean bean) {
        if (!requestTag.equals(bean.getTag()) || bean.getData().getBookId() != bookId) {
            return;
        }
        if (bean.getCode() == 0) {
            helper.onDownloadFinished();
            ToastUtil.show("下载完成");
        } else {
            ToastUtil.show("下载失败");
        }
        hideView(null);
        isPurchasing = false;
        loadingLayout.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * Reply to checkCharge for this tag. A non-zero code toasts (network text for -3), hides
     * loading and reports. Code 0 with state 2 is a paid charge; code 0 with any other state or no
     * data opens the confirm dialog so the user can ask again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean bean) {
        if (requestTag.equals(bean.getTag())) {
            if (bean.getCode() != 0) {
                final String msg = bean.getMessage();
                if (bean.getCode() == -3) {
                    ToastUtil.show(getResources().getString(R.string.network_exception_tips), true);
                } else {
                    ToastUtil.show("充值失败", true);
                }
                TextUtils.isEmpty(msg);
                this.hideLoading();
                StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                        this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                        this.buildPayStat(orderId, "" + ChargeErrorUtil.getErrorCode(bean)));
                return;
            }

            this.hideLoading();
            if (bean != null && bean.getData() != null && bean.getData().getState() == 2) {
                onChargeSuccess(bean);
            } else {
                this.showChargeConfirmDialog();
                StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                        this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                        this.buildChargeStat(orderId, "c_10001", "state_" + (bean.getData() != null ? bean.getData().getState() : "")));
            }
        }
    }
    /**
     * Reply to createChargeOrder for this tag. Code 1 shows no toast, 101023 falls back to asking
     * for another pay way, other errors show the server message or a default. A success with data
     * goes on to handleChargeResponse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean bean) {
        if (!requestTag.equals(bean.getTag())) {
            return;
        }
        if (bean.getCode() != 0 || bean.getData() == null) {
            final String msg = bean.getMessage();
            if (bean.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (bean.getCode() == 101023) {
                String message = TextUtils.isEmpty(msg) ? "请求支付异常，请选择其他支付方式" : msg;
                ToastUtil.showToast(WKRApplication.getInstance(), message);
            } else if (bean.getCode() != 1) {
                String message = TextUtils.isEmpty(msg) ? "加载失败，请重试" : msg;
                ToastUtil.showToast(WKRApplication.getInstance(), message);
            }

            this.hideLoading();
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr2701016", bookId, null, System.currentTimeMillis(),
                    this.buildPayStat(orderId, String.valueOf(ChargeErrorUtil.getErrorCode(bean))));
        } else {
            handleChargeResponse(bean);
        }
    }

    /**
     * Same flow as handleAliPaySdkEvent, with stat codes and messages taken from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        int code = event.getTagResp();
        if (code == PayEventCodes.WX_PAY_SUCCESS) {
            this.showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, requestTag, 0);
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr27010111", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, event.getStatCode(), event.getStatMsg()));
        } else if (code == PayEventCodes.WX_PAY_CANCEL) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.hideLoading();
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, event.getStatCode(), event.getStatMsg()));
            this.showDiscountPayDialog();
        } else if (code == PayEventCodes.WX_PAY_FAILURE) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.hideLoading();
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, event.getStatCode(), event.getStatMsg()));
            this.showDiscountPayDialog();
        }
    }

    /**
     * Purchase reply for this tag; the stat is sent only for non-whole-book purchases. On success
     * the host is told (or, with no host, the panel closes and state clears), the used coupon is
     * removed and the balance text redrawn; isPurchasing stays set when a host is present. On
     * failure a toast shows and state clears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWholeBuyBookRespBean(BuyWholeBookRespBean bean) {
        if (!requestTag.equals(bean.getTag())) {
            return;
        }
        if (!isWholeBook) {
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr2701059", bookId, null, System.currentTimeMillis(),
                    this.buildWholeBuyStat(orderId, "" + ChargeErrorUtil.getErrorCode(bean)));
        }
        hideLoading();
        if (bean.getCode() == 0 && bean.getData() != null) {
            if (helper != null) {
                helper.onWholeBuySuccess(bean.getData(), requestTag);
            } else {
                loadingLayout.setVisibility(View.GONE);
                isPurchasing = false;
                hideLoading();
                hideView(null);
            }
            removeUsedCoupon(bean.getData().getUser_voucher_id());
            refreshBalanceText();
        } else {
            ToastUtil.show("购买失败");
            loadingLayout.setVisibility(View.GONE);
            isPurchasing = false;
            hideLoading();
        }
    }

    /**
     * Same filter as handleWifiPaySdkEvent, but cancel and failure only cancel the order and
     * report; no discount retry is offered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            this.showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, requestTag, 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(),
                    getPosCode(), "wkr27010111", bookId, null,
                    System.currentTimeMillis(), buildChargeStat(orderId, "0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.hideLoading();
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(), this.getPosCode(),
                    "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, "c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.hideLoading();
            StatManager.getInstance().onCustomEvent(this.getExtSourceId(), this.getPageCode(),
                    this.getPosCode(), "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, "c_40001", "wifi pay failed"));
        }
    }

    /**
     * Acted on only for the matching order; success checks the order, cancel and failure cancel
     * it, report and offer the discount retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            this.showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, requestTag, 0);
            StatManager.getInstance().onCustomEvent(getExtSourceId(), this.getPageCode(), this.getPosCode(),
                    "wkr27010111", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, "0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.hideLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), this.getPageCode(), this.getPosCode(),
                    "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, "c_70002", "wifi sdk pay cancel"));
            this.showDiscountPayDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            this.hideLoading();
            StatManager.getInstance().onCustomEvent(getExtSourceId(), this.getPageCode(), this.getPosCode(),
                    "wkr2701017", bookId, null, System.currentTimeMillis(),
                    this.buildChargeStat(orderId, "c_70001", "wifi sdk pay failed"));
            this.showDiscountPayDialog();
        }
    }

    /**
     * Paired with unregister in onDetachedFromWindow; events posted while detached are not
     * received.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        // Taps during an animation or an in-flight purchase are ignored.
        if (isAnimating || isPurchasing) {
            return;
        }
        // Repeated taps within ClickUtils' window are dropped.
        if (ClickUtils.isClickTooFast()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_buy:
                submitBuy();
                break;
            case R.id.btn_other_charge:
                if (helper == null) {
                    return;
                }
                Activity activity = helper.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ActivityNavigator.openChargeFromItem(activity, fromItemCode, 9);
                    // Balance is recorded as the other-charge screen opens, so onResume can tell
                    // whether it changed.
                    needRefresh = true;
                    balanceBeforeCharge = User.get().getBalance();
                }
                break;
            case R.id.btn_pay:
                startCharge();
                break;
            case R.id.view_stub:
                hideView(null);
                break;
            case R.id.ll_coupon_item:
                // The dialog is built once and lists usable coupons, or every coupon when none
                // fits, with the current choice marked. Picking a coupon while none is usable is
                // refused with a toast; picking none is accepted.
                if (hasCoupons()) {
                    if (couponDialog == null) {
                        couponDialog = new CouponDialog(helper.getActivity(), new CouponDialog.CouponSelectListener() {
                            @Override
                            public void onCouponSelected(CouponBean coupon) {
                                if (CouponUtil.getUsableCoupons(2, NewEpubSubscribeView.this.getVipPriceIfCan(), null,
                                        NewEpubSubscribeView.this.coupons).size() == 0 && coupon != null) {
                                    ToastUtil.showToast(R.string.voucher_cant_use_tips);
                                } else {
                                    NewEpubSubscribeView.this.updateCoupon(coupon);
                                    NewEpubSubscribeView.this.refreshPriceView(true);
                                }
                            }
                        });
                    }
                    List<CouponBean> usableCoupons = CouponUtil.getUsableCoupons(2, getVipPriceIfCan(), null, coupons);
                    couponDialog.setData(usableCoupons.size() == 0 ? coupons : usableCoupons, selectedCoupon);
                    couponDialog.show();
                }
                break;
            case R.id.iv_pay_tip_icon:
                showPayTipPopup();
                break;
            case R.id.ll_vip_tips:
                // Only for non-VIP users with a host: the panel slides away first, then the click
                // is reported and the host opens the VIP offer.
                if (!UserUtils.getUser().isVip() && helper != null) {
                    this.hideView(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject extJson = new JSONObject();
                                extJson.put("vipbooktype", vipBookType);
                                if (chapterIndex != 0) {
                                    extJson.put("chapter", chapterIndex);
                                }
                                StatManager.getInstance().reportClick(NewEpubSubscribeView.this.getExtSourceId(),
                                        NewEpubSubscribeView.this.getPageCode(),
                                        NewEpubSubscribeView.this.getPosCode(),
                                        NewEpubSubscribeView.this.getVipTipsItemCode(),
                                        NewEpubSubscribeView.this.bookId,
                                        null,
                                        System.currentTimeMillis(), -1, extJson);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            NewEpubSubscribeView.this.helper.onVipTipsClicked();
                        }
                    });
                }
                break;
            case R.id.privacy_checkbox:
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr13501", "wkr1350101", -1, null, System.currentTimeMillis(), -1, buildPrivacyStat(false, privacyCheck.isChecked()));
                break;
            default:
                break;
        }
    }

    /**
     * The helper is dropped too, so later paths that check it do nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        helper = null;
        super.onDetachedFromWindow();
    }

    /**
     * On each touch-up, closes the tip popup and remembers whether it did; interception is left to
     * the default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            dismissedByTouch = dismissPayPopup();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Consumes all touches reaching this view so they do not pass to the content below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Cleared again on detach and by clearHelper; most actions and stats need it.
     */
    public void setEpubSubscribeHelper(EpubSubscribeCallback helper) {
        this.helper = helper;
    }

    /**
     * Pay path when the balance is short; needs a host and payWay. Reports the click, enforces the
     * privacy box (checking it stores agreement and clears pending pay), resets order state, makes
     * a new requestTag, orders rmbAmount and asks for the book info.
     */
    public void startCharge() {
        if (helper == null) {
            return;
        }
        if (payWay == null) {
            return;
        } else {
            String sourceId = helper.getSourceId();
            String pageCode = helper.getPageCode();
            StatManager.getInstance().reportClick(sourceId, pageCode, this.getPageCode(),
                    this.getStatItemCode(true), bookId, null, System.currentTimeMillis(), -1,
                    this.buildPayClickStat(true));
            if (privacyCheck.getVisibility() == View.VISIBLE) {
                if (!privacyCheck.isChecked()) {
                    ToastUtil.showToast(R.string.privacy_toast_tips);
                    return;
                }
                PrefConfig.setHasAgreeProvancy(true);
                ChargePresenter.getInstance().clearPendingPay();
            }
            // Reset so data from an earlier order is not reused while the new order is pending.
            orderId = 0;
            vipDiscountAmount = 0;
            chargeData = null;
            showLoading(null);
            chargeGetDouble = UserUtils.getUser().charge_get_double;
            requestTag = "new_epub_sub_view_" + System.currentTimeMillis();
            ChargePresenter.getInstance().createChargeOrder(getPayWayCode(), rmbAmount, true, 0, 9, null,
                    null, requestTag, 0, 0, 0, 0, "", 4, 0, 0, 0L);
            BookShelfDataManager.getInstance().loadBookInfo(bookId, true, null,
                    sourceId, pageCode, statParamA, statParamB, false);
        }
    }

    /**
     * Returns 0, so every translation target reduces to 0, collapsedHeight or contentHeight.
     */
    private int getAddNavigationBarHeight() {
        return 0;
    }
}
