/*
 * Renders a bottom panel that lets a reader download a book's free chapters or buy a batch of paid
 * chapters, and tops up the balance through a pay channel when the balance falls short. setData
 * loads the server price data and chooses either three fixed option rows or a seek bar over a
 * chapter list. updateBottomPriceInfo then turns the current selection, the VIP state and the
 * chosen coupon into the payable points and decides whether the charge row appears. Purchases go
 * through BookCachePresenter and charges through ChargePresenter. Their results come back as
 * EventBus events matched by the per-request tag, while pay SDK results are matched by comparing
 * the application's sessionStartTime with orderId. Panel movement uses translationY animations,
 * and clicks are ignored while one runs or a purchase is pending.
 */
package com.zennora.reader.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantern.auth.openapi.OAuthApi;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.DownloadActivity;
import com.zennora.reader.activity.WifiH5PayActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.AutoBuyUtils;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.constant.VipType;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.dialog.CouponSelectDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.dialog.PriceDetailPopup;
import com.zennora.reader.dialog.VipBuyDialog;
import com.zennora.reader.dialog.VipRightsDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.AutoBuyChangeEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.ChapterBatchDownloadEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.BatchSubscribeDiscountBean;
import com.zennora.reader.mvp.model.BookReadModel;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.BookReadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterBatchBuyRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeValueTypeResBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.VipInfoBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.ReaderStat;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.subscribe.SubscribeTagManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AppUtils;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.CouponUtil;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.animation.SimpleAnimatorListener;
import com.zennora.reader.view.listener.BatchSubscribeCallback;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Clicks on every child wired up in initViews arrive at onClick. It drops them while animating is
 * true, while a purchase is pending, or when ClickUtils reports a too-fast click.
 */
public class NewChapterBatchSubscribeView extends LinearLayout implements View.OnClickListener {
    private TextView betsDiscountWord;
    private ImageView payTipIcon;
    private TextView betsChapterWord;
    /**
     * Created on the first tap of the coupon row and reused afterwards; its listener reads the
     * view's current fields, so it stays valid across later setData calls.
     */
    private CouponSelectDialog couponSelectionDialog;
    private TextView betsChapterDiscountWord;
    /**
     * Taken from the price data's voucher list in setData; removeCoupon deletes a spent voucher
     * from this same list after a successful purchase.
     */
    private List<CouponBean> couponList;
    private TextView betsPayNumberWord;
    private CouponBean selectedCoupon;
    private TextView betsPayButton;
    /**
     * Deduction in points that selectedCoupon gives against the current selection's price,
     * recomputed by selectCoupon; the payable amount is the option's points minus this value.
     */
    private int couponMoney;
    private SeekBar betsSeekBar;
    /**
     * Voucher id handed to setData. applyIntentCoupon clears it once a coupon with that id is
     * found in couponList; it stays set if no match is found.
     */
    private String couponId;
    private View betsWordSpace;
    private PriceDetailPopup priceDetailPopup;
    private View betsWordSpace2;
    /**
     * Set by onInterceptTouchEvent when an ACTION_DOWN closed the price popup.
     * showPriceDetailPopup consumes it, so the same tap on the tip icon does not reopen the popup
     * it just closed.
     */
    private boolean popupDismissedOnTouch;
    private boolean vipNewStyle;
    /**
     * 3dp in pixels; the price info block moves up by this much while the charge row is shown and
     * returns to 0 when it is hidden.
     */
    private float gapHeight;
    private int bookId;
    private String posSource;
    private int chapterId;
    private String posSource2;
    /**
     * When true, the free-download row is hidden in setData, a paid option becomes the default
     * row, and the row-0 button reads as re-download.
     */
    private boolean hasLoadingDownloaded;
    private boolean fromCurrentChapter;
    /**
     * Chapters that the seek bar prices, in order. The first getSeekBarCount entries are summed,
     * and a null or empty list turns seek mode off in isCanShow.
     */
    private List<BookChapterModel> seekBarChapters;
    /**
     * Server price data for the batch. Many methods call its getters without a null check, so
     * setData must run before any refresh or click handling.
     */
    private ChapterSubscribeFaceValueRespBean.DataBean subscribePrice;
    private ChargeValueTypeResBean.DataBean chargeValueBean;
    private BatchSubscribeCallback batchSubscribeListener;
    private View contentRootView;
    private TextView freeTitleText;
    private PayWaysBean payWay;
    private TextView batchSubscribeTitleText;
    /**
     * Amount to charge for the missing points, produced by DateUtil.pointToYuan; 0.0 whenever the
     * balance covers the payable points.
     */
    private double payAmount;
    private TextView beginChapterText;
    /**
     * Charge order currently in flight, or 0 when there is none. submitCharge and submitSubscribe
     * reset it, and the pay event handlers ignore events whose sessionStartTime differs from it.
     */
    private long orderId;
    private View ll_row_normal_one;
    /**
     * fast_pay flag from the order response. A value of 1 makes handleChargeResponse query the
     * result at once; it is reported in stats as is_quickpay.
     */
    private int quickPay;
    private TextView gradientOneText;
    /**
     * Last order response, kept so showDiscountOrderDialog can offer its discount_pay after a
     * cancelled or failed payment.
     */
    private ChargeRespBean.DataBean chargeRespBean;
    private TextView gradientOneTagText;
    /**
     * Set when an external pay page or H5 page was opened; onActivityResume clears it and queries
     * the order result once when the user comes back.
     */
    private boolean needCheckPayResult;
    private TextView gradientTwoText;
    private TextView gradientTwoTagText;
    private View ll_row_normal_two;
    private TextView gradientAllText;
    private TextView gradientAllTagText;
    private String sourcePage;
    private String fromItemCode;
    private View batchPriceContainer;
    private TextView buyPointsText;
    /**
     * Passed through to stats. needShowVipTips hides the VIP tip row when it equals 3.
     */
    private int vipBookType;
    private TextView chargeGetDoubleText;
    private TextView balanceText;
    private LinearLayout vipTipsLayout;
    private Button batchBuyButton;
    private TextView vipTipsText;
    private View payContainer;
    private ImageView vipBenefitsIcon;
    private ImageView singleChapterPayIconImage;
    private ImageView vipArrowIcon;
    private TextView singleChapterPayPriceText;
    private ImageView vipSelectedIcon;
    private View singleChapterPriceButton;
    private View loadingView;
    private PrivacyCheckBox privacyCheckBox;
    private View checkPayLayout;
    private View couponContainer;
    private View batchBottomContainer;
    private View couponSeparator;
    private LinearLayout betsContainer;
    private TextView couponText;
    /**
     * Full panel height in pixels. setData builds it from a fixed dp base plus the coupon, privacy
     * and VIP tip rows, and refreshVipTips adds or removes the tip row. hideWithAnimation slides
     * the panel down by exactly this amount.
     */
    private float contentHeight = 0.0F;
    /**
     * Height of the charge row. Translating the content down by it pushes that row past the bottom
     * edge, so the panel rests there while no charge is needed. It is 74dp when the privacy box
     * shows and 50dp otherwise.
     */
    private float bottomBarHeight = 0.0F;
    /**
     * Slide animation used by showWithAnimation and hideWithAnimation; a running one is cancelled
     * before a new one starts, so the two never fight over translationY.
     */
    private Animator priceAnimator = null;
    /**
     * Set of four animations that swaps the buy button for the charge row and back.
     */
    private AnimatorSet batchViewAnimatorSet = null;
    /**
     * True while any panel animation runs; onClick and submitCharge refuse to act while it is set.
     */
    private boolean animating = false;
    /**
     * True from the moment a purchase or download request is sent. It blocks all clicks and is
     * cleared only on the failure and download-finished paths.
     */
    private boolean isSubmitSubscribe = false;
    /**
     * Selected row: 0 is the free-download row, and 1 to 3 map to options index 0 to 2.
     * getSelectGradientOption returns null for 0.
     */
    private int currentRow = 0;
    /**
     * Request tag, renewed per purchase or charge as the prefix plus the current time. Every
     * server-result handler drops events with another tag, so replies to older requests do
     * nothing.
     */
    private String tag = "";
    private PayCheckDialog payCheckDialog = null;
    private boolean needAddNavigationHeight = false;
    private int navigationBarHeight = 0;
    private int statusBarHeight = 0;
    private int bookDetailActivityStyle = -1;
    /**
     * Read once when the view is built, then again before each order and after each successful
     * charge; only reported in stats.
     */
    private int chargeGetDouble = UserUtils.getUser().charge_get_double;
    /**
     * Set when the generic charge page is opened. onActivityResume compares the balance with
     * balanceBeforeCharge and re-prices only if it changed.
     */
    private boolean isOtherCharging = false;
    private int balanceBeforeCharge = 0;
    /**
     * Set by updateBottomPriceInfo. isExperienceVipSelected reads it, so any price computed before
     * that update still reflects the previous state.
     */
    private boolean showExperienceVip = false;
    /**
     * 1 if the experience VIP box was ticked when the order was created. After a successful charge
     * it triggers the VIP dialog and its event.
     */
    private int experienceVipFlag = 0;
    /**
     * True after the user picked no coupon in the dialog. updateBottomPriceInfo then stops
     * choosing a best coupon on its own, until a selectCoupon call with resetCancel clears the
     * flag.
     */
    private boolean couponCancelled = false;

    /**
     * Every constructor goes through initView, so the layout is inflated and all child views are
     * bound before any setter or setData can run.
     */
    public NewChapterBatchSubscribeView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Empty string until refreshPayWayIcon has resolved a pay way, so stats and charge checks
     * never see null.
     */
    private String getPayWayCode() {
        PayWaysBean payWay = this.payWay;
        return payWay == null ? "" : payWay.getCode();
    }

    /**
     * Recomputes everything below the options: the experience VIP offer, VIP tips, coupon, payable
     * points, discount text and balance. It also decides between the buy button and the charge
     * row. animate chooses between sliding and jumping to the new layout.
     */
    private void updateBottomPriceInfo(boolean animate) {
        int balance = UserUtils.getUser().balance;
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean selectGradientOption = getSelectGradientOption();
        int seekBarOriginAmount;
        int discount;
        // In seek mode the original price is the sum of the chosen chapters and the tier discount
        // uses the chapter count; otherwise both come from the selected option, and row 0 gives 0
        // points.
        if (isCanShow()) {
            seekBarOriginAmount = getSeekBarOriginAmount();
            discount = getDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), getSeekBarCount());
        } else {
            if (selectGradientOption == null) {
                seekBarOriginAmount = 0;
            } else {
                seekBarOriginAmount = selectGradientOption.getAmount();
            }
            discount = getOptionDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), selectGradientOption);
        }
        boolean experienceVipEnabled = VipUtil.isExperienceVipEnabled();
        CouponBean bestCoupon = null;
        if (experienceVipEnabled) {
            // Worked case: original 300 points at a VIP rate of 80 gives 240, and a tier discount
            // of 90 gives experiencePoints 216. A coupon, if usable at that price, is subtracted
            // before comparing with the balance.
            double vipAmount = Math.floor(UserUtils.getUser().getVipDiscountRate() * seekBarOriginAmount / 100);
            double discountRate = discount;
            int experiencePoints = (int) Math.floor(vipAmount * discountRate / 100.0);
            CouponBean experienceCoupon;
            // A coupon the user already chose is kept while it is still usable at the VIP price;
            // otherwise the best one for that price is taken, or none after the user cancelled.
            if (!couponCancelled) {
                CouponBean coupon = selectedCoupon;
                if (coupon != null && CouponUtil.isCouponUsable(2, experiencePoints, null, coupon)) {
                    experienceCoupon = selectedCoupon;
                } else {
                    experienceCoupon = CouponUtil.getBestCoupon(2, experiencePoints, null, couponList);
                }
            } else {
                experienceCoupon = null;
            }
            // Offer the experience VIP only when the balance cannot cover the VIP price
            showExperienceVip = balance < (experienceCoupon != null
                    ? experiencePoints - CouponUtil.getCouponDeduction(experiencePoints, experienceCoupon)
                    : experiencePoints);
        } else {
            showExperienceVip = false;
        }
        // Must follow the showExperienceVip assignment, because the tip text and icons depend on
        // it. It may also change contentHeight, which is applied to the loading view at the end.
        refreshVipTips(bookId, chapterId, seekBarOriginAmount);
        // Read only after showExperienceVip is settled, because getOptionPoints uses the VIP rate
        // when the experience VIP is ticked.
        int optionPoints = getOptionPoints(selectGradientOption);
        // Re-picks the coupon against the final price so couponMoney matches realPay; when
        // couponCancelled is set, bestCoupon stays null and the selection is cleared.
        if (VipUtil.isExperienceVipEnabled()) {
            if (!couponCancelled) {
                CouponBean coupon = selectedCoupon;
                bestCoupon = coupon != null && CouponUtil.isCouponUsable(2, optionPoints, null, coupon)
                        ? selectedCoupon : CouponUtil.getBestCoupon(2, optionPoints, null, couponList);
            }
            selectCoupon(bestCoupon, false);
        }
        // Example: 216 points with a 20-point coupon gives realPay 196. The value can go negative
        // only if the coupon deduction exceeds the price.
        int realPay = optionPoints - couponMoney;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getResources().getString(R.string.real_pay));
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        int start = builder.length();
        builder.append(String.valueOf(realPay));
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                R.color.red_main)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(15, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        builder.append(getResources().getString(R.string.unit_point));
        if (needShowCoupon()) {
            // Savings shown are the gap between the original and final option price plus the
            // coupon; the tip icon that opens the breakdown popup appears only when that sum is
            // positive.
            int discountAmount = seekBarOriginAmount - getOptionPoints(selectGradientOption);
            if (couponMoney + discountAmount > 0) {
                builder.append(getResources()
                        .getString(R.string.discount_coupon_point, String.valueOf(discountAmount + couponMoney)));
                payTipIcon.setVisibility(View.VISIBLE);
            } else {
                payTipIcon.setVisibility(View.GONE);
            }
        } else {
            // Without the coupon row, a struck-through original price is appended only when it
            // exceeds what is paid.
            if (seekBarOriginAmount > realPay) {
                builder.append(" (");
                builder.append(getResources().getString(R.string.original_price));
                builder.append(" ");
                int strikeStart = builder.length();
                builder.append(String.valueOf(seekBarOriginAmount));
                builder.append(getResources().getString(R.string.unit_point));
                int strikeEnd = builder.length();
                builder.setSpan(new StrikethroughSpan(), strikeStart, strikeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(")");
            }
            payTipIcon.setVisibility(View.GONE);
        }
        buyPointsText.setText(builder);
        refreshBalance();
        // Example: balance 100 and realPay 196 leave 96 points missing. The charge row then
        // appears with payAmount from DateUtil.pointToYuan(96); a balance of 196 or more hides the
        // row and sets payAmount to 0.
        if (balance >= realPay) {
            payAmount = 0.0;
            hidePayLayout(animate);
            chargeGetDoubleText.setVisibility(View.GONE);
        } else {
            int lackPoints = realPay - balance;
            long lackAmount = lackPoints;
            payAmount = DateUtil.pointToYuan(lackAmount);
            showPayLayout(animate);
            // The bonus line repeats the missing points and is suppressed whenever
            // hasPriceDiscount reports a VIP price or a selected coupon.
            if (ReadConfigUtil.isChargeGetDoubleEnabled() && !hasPriceDiscount()) {
                StringBuilder doubleText = new StringBuilder()
                        .append(getResources().getString(R.string.first_charge_double))
                        .append(getResources().getString(R.string.symbol_split_point))
                        .append("\u9001").append(lackPoints)
                        .append(getResources().getString(R.string.unit_point));
                chargeGetDoubleText.setText(doubleText);
                chargeGetDoubleText.setVisibility(View.VISIBLE);
            } else {
                chargeGetDoubleText.setVisibility(View.GONE);
            }
            singleChapterPayPriceText.setText(getResources().getString(R.string.rmb_string_format,
                    DateUtil.formatYuan(lackAmount)));
        }
        // Row 0 only downloads, so the button wording depends on whether the free chapters were
        // downloaded before; any paid row reads as buy.
        if (currentRow == 0) {
            if (hasLoadingDownloaded) {
                batchBuyButton.setText(R.string.re_download);
            } else {
                batchBuyButton.setText(R.string.download_only);
            }
        } else {
            batchBuyButton.setText(R.string.buy);
        }
        // Stretches the loading overlay to the current contentHeight, which may have just changed
        // through refreshVipTips.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        layoutParams.height = (int) contentHeight;
        loadingView.setLayoutParams(layoutParams);
    }

    /**
     * Resolves the default pay way from the price data's pay ways, stores it in payWay and sets
     * the pay button's icon and background to match.
     */
    private void refreshPayWayIcon() {
        Context context = getContext();
        ChapterSubscribeFaceValueRespBean.DataBean data = subscribePrice;
        payWay = PayWayUtils.getDefaultPayWay(context, data == null ? null : data.getPayways());
        String icon = payWay.getIcon();
        // A URL icon is loaded with Glide and falls back to the default icon on error; in that
        // case the button background is left as it was.
        if (!TextUtils.isEmpty(icon) && (icon.startsWith("http") || icon.startsWith("https"))) {
            Glide.with(getContext()).load(icon).asBitmap().error(R.drawable.ic_48wifipay)
                    .into(singleChapterPayIconImage);
        } else if ("alipay".equals(icon)) {
            singleChapterPayIconImage.setImageResource(R.drawable.ic_alipay);
            singleChapterPriceButton.setBackgroundResource(R.drawable.ali_pay_bakcground_select);
        } else if ("wechat".equals(icon)) {
            singleChapterPayIconImage.setImageResource(R.drawable.ic_wxpay);
            singleChapterPriceButton.setBackgroundResource(R.drawable.weixin_pay_background_select);
        } else {
            singleChapterPayIconImage.setImageResource(R.drawable.ic_48wifipay);
            singleChapterPriceButton.setBackgroundResource(R.drawable.wifi_pay_bakcground_select);
        }
    }

    /**
     * Shows which chapter the batch starts from. In seek mode the text goes to the title view,
     * otherwise to the line under it.
     */
    private void refreshBeginChapter() {
        String chapterName;
        // When opened from the current chapter and the price data starts at that same chapter, a
        // fixed label replaces the chapter name.
        if (fromCurrentChapter && subscribePrice.getChapter_id() == chapterId) {
            chapterName = "\u5f53\u524d\u7ae0";
        } else if (TextUtils.isEmpty(subscribePrice.getChapter_name())) {
            chapterName = "";
        } else {
            chapterName = subscribePrice.getChapter_name();
        }
        // Names longer than 15 characters are cut to their first 15.
        String shortName = chapterName.length() > 15 ? chapterName.substring(0, 15) : chapterName;
        String text = getResources().getString(R.string.begin_chapter_format, shortName);
        if (isCanShow()) {
            batchSubscribeTitleText.setText(text);
        } else {
            beginChapterText.setText(text);
        }
    }

    /**
     * Fills the three option rows from the price data's options, in list order. Lists with fewer
     * than three entries leave the remaining rows untouched, and a null list leaves all three rows
     * untouched.
     */
    private void refreshGradients() {
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribePrice.getOptions();
        if (options == null) {
            return;
        }
        ReadConfigUtil.getBatchSubscribeDiscountList();
        int size = options.size();
        String allVipAmountText = "";
        // Each enabled row shows its title in bold and a smaller price line beneath; disabled rows
        // show only the title and are set not enabled.
        if (size > 0) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = options.get(0);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(option.getTitle());
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!option.isDisable()) {
                String amountText = getResources()
                        .getString(R.string.charge_custom_point, Integer.valueOf(option.getAmount()));
                String vipAmountText;
                // A VIP price is shown only for a VIP whose option has a nonzero VIP price below
                // the normal one.
                if (UserUtils.getUser().isVip() && option.getVip_amount() != 0
                        && option.getVip_amount() < option.getAmount()) {
                    vipAmountText = getResources()
                            .getString(R.string.charge_custom_point, Integer.valueOf(option.getVip_amount()))
                            + getResources().getString(R.string.symbol_split_point);
                } else {
                    vipAmountText = "";
                }
                builder.append("\n");
                int start = builder.length();
                int vipLength = vipAmountText.length();
                builder.append(vipAmountText + amountText);
                int end = builder.length();
                builder.setSpan(new TextAppearanceSpan(getContext(), R.style.ChapterSubscribeSubTitle), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(vipAmountText)) {
                    // The span starts after the VIP price text, so only the normal price is struck
                    // through; for example, "240 pts · 300 pts" strikes just "300 pts".
                    builder.setSpan(new StrikethroughSpan(), start + vipLength, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            gradientOneText.setText(builder);
            gradientOneText.setEnabled(!option.isDisable());
            String tagText = SubscribeTagManager.getInstance().getTag(option);
            if (!TextUtils.isEmpty(tagText) && !option.isDisable()) {
                gradientOneTagText.setText(tagText);
                gradientOneTagText.setVisibility(View.VISIBLE);
            } else {
                gradientOneTagText.setVisibility(View.GONE);
            }
        }
        if (options.size() > 1) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = options.get(1);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(option.getTitle());
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!option.isDisable()) {
                String amountText = getResources()
                        .getString(R.string.charge_custom_point, Integer.valueOf(option.getAmount()));
                String vipAmountText;
                if (UserUtils.getUser().isVip() && option.getVip_amount() != 0
                        && option.getVip_amount() < option.getAmount()) {
                    vipAmountText = getResources()
                            .getString(R.string.charge_custom_point, Integer.valueOf(option.getVip_amount()))
                            + getResources().getString(R.string.symbol_split_point);
                } else {
                    vipAmountText = "";
                }
                builder.append("\n");
                int vipLength = vipAmountText.length();
                int start = builder.length();
                builder.append(vipAmountText + amountText);
                int end = builder.length();
                builder.setSpan(new TextAppearanceSpan(getContext(), R.style.ChapterSubscribeSubTitle), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(vipAmountText)) {
                    builder.setSpan(new StrikethroughSpan(), start + vipLength, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            gradientTwoText.setText(builder);
            gradientTwoText.setEnabled(!option.isDisable());
            String tagText = SubscribeTagManager.getInstance().getTag(option);
            if (!TextUtils.isEmpty(tagText) && !option.isDisable()) {
                gradientTwoTagText.setText(tagText);
                gradientTwoTagText.setVisibility(View.VISIBLE);
            } else {
                gradientTwoTagText.setVisibility(View.GONE);
            }
        }
        if (options.size() > 2) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = options.get(2);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(option.getTitle());
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!option.isDisable()) {
                String amountText = getResources()
                        .getString(R.string.charge_custom_point, Integer.valueOf(option.getAmount()));
                // The third row also states its chapter count before the prices.
                String chapterCountText = getResources()
                        .getString(R.string.chapter_count_name, Integer.valueOf(option.getChapter_count()))
                        + getResources().getString(R.string.symbol_split_point);
                if (UserUtils.getUser().isVip() && option.getVip_amount() != 0
                        && option.getVip_amount() < option.getAmount()) {
                    allVipAmountText = getResources()
                            .getString(R.string.charge_custom_point, Integer.valueOf(option.getVip_amount()))
                            + getResources().getString(R.string.symbol_split_point);
                }
                builder.append("\n");
                int start = builder.length();
                builder.append(chapterCountText + allVipAmountText + amountText);
                int end = builder.length();
                builder.setSpan(new TextAppearanceSpan(getContext(), R.style.ChapterSubscribeSubTitle), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(allVipAmountText)) {
                    // The strike is measured back from the end because the chapter count and VIP
                    // price come first.
                    builder.setSpan(new StrikethroughSpan(), end - amountText.length(), end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            gradientAllText.setText(builder);
            gradientAllText.setEnabled(!option.isDisable());
            String tagText = SubscribeTagManager.getInstance().getTag(option);
            if (!TextUtils.isEmpty(tagText) && !option.isDisable()) {
                gradientAllTagText.setText(tagText);
                gradientAllTagText.setVisibility(View.VISIBLE);
            } else {
                gradientAllTagText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exactly one of the four row views is marked selected, following currentRow; any other value
     * leaves all four unselected.
     */
    private void refreshGradientSelection() {
        freeTitleText.setSelected(false);
        gradientOneText.setSelected(false);
        gradientTwoText.setSelected(false);
        gradientAllText.setSelected(false);
        int row = currentRow;
        if (row != 0) {
            if (row != 1) {
                if (row != 2) {
                    if (row == 3) {
                        gradientAllText.setSelected(true);
                    }
                } else {
                    gradientTwoText.setSelected(true);
                }
            } else {
                gradientOneText.setSelected(true);
            }
        } else {
            freeTitleText.setSelected(true);
        }
    }

    /**
     * Binds every child view and registers this view as the click listener for the interactive
     * ones; onClick dispatches on their ids.
     */
    private void initViews() {
        findViewById(R.id.view_stub).setOnClickListener(this);
        contentRootView = findViewById(R.id.layout_root);
        contentRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Keep touches from reaching the views underneath
                return true;
            }
        });
        freeTitleText = (TextView) findViewById(R.id.tv_free);
        freeTitleText.setOnClickListener(this);
        batchSubscribeTitleText = (TextView) findViewById(R.id.tv_subscribe_title);
        beginChapterText = (TextView) findViewById(R.id.tv_begin_chapter);
        ll_row_normal_one = findViewById(R.id.layout_fv_row1);
        gradientOneText = (TextView) findViewById(R.id.tv_gradient1);
        gradientOneText.setOnClickListener(this);
        gradientOneTagText = (TextView) findViewById(R.id.tv_gradient1_tag);
        gradientTwoText = (TextView) findViewById(R.id.tv_gradient2);
        gradientTwoText.setOnClickListener(this);
        gradientTwoTagText = (TextView) findViewById(R.id.tv_gradient2_tag);
        ll_row_normal_two = findViewById(R.id.layout_fv_row2);
        gradientAllText = (TextView) findViewById(R.id.tv_gradient_all);
        gradientAllText.setOnClickListener(this);
        gradientAllTagText = (TextView) findViewById(R.id.tv_gradient_all_tag);
        findViewById(R.id.tv_custom).setOnClickListener(this);
        vipTipsLayout = (LinearLayout) findViewById(R.id.ll_vip_tips);
        vipTipsText = (TextView) findViewById(R.id.tv_vip_tips);
        vipBenefitsIcon = (ImageView) findViewById(R.id.iv_vip_benefits);
        vipBenefitsIcon.setOnClickListener(this);
        vipSelectedIcon = (ImageView) findViewById(R.id.iv_experience_vip_selector);
        vipSelectedIcon.setSelected(true);
        vipSelectedIcon.setOnClickListener(this);
        vipArrowIcon = (ImageView) findViewById(R.id.iv_vip_arrow);
        vipTipsLayout.setOnClickListener(this);
        batchPriceContainer = findViewById(R.id.ll_price_info);
        buyPointsText = (TextView) findViewById(R.id.tv_real_pay);
        chargeGetDoubleText = (TextView) findViewById(R.id.tv_charge_get_double);
        balanceText = (TextView) findViewById(R.id.tv_original_price);
        batchBuyButton = (Button) findViewById(R.id.btn_buy);
        batchBuyButton.setOnClickListener(this);
        payContainer = findViewById(R.id.ll_pay);
        singleChapterPriceButton = findViewById(R.id.btn_pay);
        singleChapterPriceButton.setOnClickListener(this);
        singleChapterPayIconImage = (ImageView) findViewById(R.id.iv_pay_way_icon);
        singleChapterPayPriceText = (TextView) findViewById(R.id.tv_charge_amount);
        findViewById(R.id.btn_other_charge).setOnClickListener(this);
        loadingView = findViewById(R.id.layout_loading);
        // The loading overlay swallows all touches, so nothing under it reacts while a request is
        // running.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        couponContainer = findViewById(R.id.ll_coupon_item);
        couponSeparator = findViewById(R.id.v_coupon_divider);
        couponText = (TextView) findViewById(R.id.tv_coupon_value);
        payTipIcon = (ImageView) findViewById(R.id.iv_pay_tip_icon);
        couponContainer.setOnClickListener(this);
        payTipIcon.setOnClickListener(this);
        privacyCheckBox = (PrivacyCheckBox) findViewById(R.id.privacy_checkbox);
        checkPayLayout = findViewById(R.id.ll_check_pay);
        batchBottomContainer = findViewById(R.id.ll_action);
        betsContainer = (LinearLayout) findViewById(R.id.ll_seek);
        betsDiscountWord = (TextView) findViewById(R.id.tv_seek_discount);
        betsChapterWord = (TextView) findViewById(R.id.tv_seek_chapter_count);
        betsChapterDiscountWord = (TextView) findViewById(R.id.tv_seek_discount_amount);
        betsPayNumberWord = (TextView) findViewById(R.id.tv_seek_amount);
        betsPayButton = (TextView) findViewById(R.id.tv_seek_buy);
        betsSeekBar = (SeekBar) findViewById(R.id.sb_seek_chapter_progress);
        betsPayButton.setOnClickListener(this);
        betsWordSpace = findViewById(R.id.v_seek_space1);
        betsWordSpace2 = findViewById(R.id.v_seek_space2);
        // Each progress change recomputes the tier discount, the chapter count and the two price
        // labels. It then picks the best coupon for the new amount and reprices the bottom area
        // without animation.
        betsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int chapterDiscount = getDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), getSeekBarCount());
                // Show e.g. 90 as 9
                if (chapterDiscount % 10 == 0) {
                    chapterDiscount /= 10;
                }
                betsDiscountWord.setText(getResources()
                        .getString(R.string.discount_int_format, Integer.valueOf(chapterDiscount)));
                betsChapterWord.setText(getResources()
                        .getString(R.string.next_chapters, Integer.valueOf(getSeekBarCount())));
                betsChapterDiscountWord.setText(getResources()
                        .getString(R.string.charge_custom_point, Integer.valueOf(getSeekBarSubscribeRateAmount())));
                SpannableStringBuilder builder = new SpannableStringBuilder(getResources()
                        .getString(R.string.charge_custom_point, Integer.valueOf(getSeekBarOriginAmount())));
                // A value of 10 after the reduction means a discount of 100, i.e. no discount, so
                // the discount labels and spacers are hidden and the text is centred.
                if (chapterDiscount == 10) {
                    betsWordSpace.setVisibility(View.GONE);
                    betsWordSpace2.setVisibility(View.GONE);
                    betsDiscountWord.setVisibility(View.GONE);
                    betsChapterDiscountWord.setVisibility(View.GONE);
                    betsChapterWord.setGravity(Gravity.CENTER_HORIZONTAL);
                    betsPayNumberWord.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    betsWordSpace.setVisibility(View.VISIBLE);
                    betsWordSpace2.setVisibility(View.VISIBLE);
                    betsDiscountWord.setVisibility(View.VISIBLE);
                    betsChapterDiscountWord.setVisibility(View.VISIBLE);
                    betsChapterWord.setGravity(Gravity.START);
                    betsPayNumberWord.setGravity(Gravity.START);
                    builder.setSpan(new StrikethroughSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                betsPayNumberWord.setText(builder);
                // Passing true also clears couponCancelled, so moving the seek bar always returns
                // to automatic coupon choice.
                selectCoupon(CouponUtil.getBestCoupon(2, getSelectGradientPoints(), null, couponList), true);
                updateBottomPriceInfo(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds the confirm dialog once per view. Confirm queries the server again for the current
     * orderId, and cancel offers the discount order if one came with the response.
     */
    private void showPayCheckDialog() {
        if (batchSubscribeListener == null) {
            return;
        }
        if (payCheckDialog == null) {
            payCheckDialog = new PayCheckDialog(batchSubscribeListener.getActivity());
            payCheckDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
                    ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, 0, tag);
                }

                @Override
                public void onCancel() {
                    showDiscountOrderDialog();
                }
            });
        }
        payCheckDialog.show();
    }

    /**
     * Sends the purchase or free download for the current selection. The reply arrives as
     * ChapterBatchBuyRespBean or as download events carrying the new tag.
     */
    private void submitSubscribe() {
        // The network check applies only when the login type is 0; other login types send the
        // request regardless.
        if (UserUtils.getLoginType() == 0 && !NetworkUtil.isNetworkConnected(getContext())) {
            ToastUtil.showToast(getContext(), R.string.network_exception_tips);
            return;
        }
        // Clears the fields of any earlier charge so stats and result handlers do not use a
        // previous order.
        orderId = 0L;
        quickPay = 0;
        String extSourceId = null;
        chargeRespBean = null;
        ReaderStat readerStat = batchSubscribeListener;
        String pageCode;
        if (readerStat != null) {
            extSourceId = readerStat.extSourceId();
            pageCode = batchSubscribeListener.pageCode();
        } else {
            pageCode = null;
        }
        loadingView.setVisibility(View.VISIBLE);
        tag = "new_chapter_batch_" + System.currentTimeMillis();
        int selectGradientChapterCount = getSelectGradientChapterCount();
        List<BatchSubscribeDiscountBean> discountList = ReadConfigUtil.getBatchSubscribeDiscountList();
        // Tells the server whether a tier discount list is configured: 1 for a non-empty list,
        // otherwise 0.
        int hasDiscount = discountList != null && !discountList.isEmpty() ? 1 : 0;
        // Row 0 outside seek mode means download free chapters only; every other case buys
        // getSelectGradientChapterCount chapters for getSelectGradientPoints points, with the
        // selected voucher id or an empty string.
        if (currentRow == 0 && !isCanShow()) {
            BookCachePresenter.getInstance().downloadFreeChapters(bookId, tag);
        } else {
            CouponBean coupon = selectedCoupon;
            String voucherId = coupon == null ? "" : coupon.id;
            BookCachePresenter.getInstance().batchSubscribe(subscribePrice.getBook_id(), subscribePrice.getChapter_id(),
                    selectGradientChapterCount, getSelectGradientPoints(), hasDiscount, tag, extSourceId, pageCode,
                    getPosCode(), fromItemCode, voucherId);
        }
        // Set before the request returns, so further clicks are ignored until a result handler
        // clears it.
        isSubmitSubscribe = true;
        BookShelfDataManager.getInstance().addToBookShelf(bookId, true, null, extSourceId, pageCode, posSource,
                posSource2, false);
        StatManager.getInstance()
                .reportClick(getExtSourceId(), getPageCode(), getPosCode(), getStatCode(false), bookId, null,
                        System.currentTimeMillis(), -1, buildOrderStat(false));
    }

    /**
     * Shows the price breakdown next to the tip icon. It uses the same steps as getOptionPoints:
     * original price, then the VIP price, then the tier discount, then the coupon.
     */
    private void showPriceDetailPopup() {
        // Returns early when the same tap already closed the popup in onInterceptTouchEvent.
        if (popupDismissedOnTouch) {
            popupDismissedOnTouch = false;
            return;
        }
        if (priceDetailPopup == null) {
            priceDetailPopup = new PriceDetailPopup(batchSubscribeListener.getActivity());
        }
        int originAmount;
        int vipAmount;
        int discount;
        if (isCanShow()) {
            originAmount = getSeekBarOriginAmount();
            if (isExperienceVipSelected() && UserUtils.getUser().isVipDisCountRateAble()
                    || UserUtils.getUser().isVip()) {
                vipAmount = (int) Math.floor(UserUtils.getUser().getVipDiscountRate() * originAmount / 100);
            } else {
                vipAmount = originAmount;
            }
            discount = getDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), getSeekBarCount());
        } else {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean selectGradientOption = getSelectGradientOption();
            if (selectGradientOption == null) {
                return;
            }
            originAmount = selectGradientOption.getAmount();
            vipAmount = isExperienceVipSelected() && UserUtils.getUser().isVipDisCountRateAble()
                    ? (int) Math.floor(UserUtils.getUser().getVipDiscountRate() * originAmount / 100)
                    : UserUtils.getUser().isVip() && selectGradientOption.getVip_amount() != 0
                    && selectGradientOption.getVip_amount() < selectGradientOption.getAmount()
                    ? selectGradientOption.getVip_amount() : originAmount;
            discount = getOptionDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), selectGradientOption);
        }
        // Example: original 300, VIP price 240, discount 90 gives 216. The popup receives 300, a
        // VIP saving of 60 and the coupon deduction at 216, and then 90 with a discount saving of
        // 24.
        int subscribeAmount = (int) Math.floor(vipAmount * discount / 100);
        int couponDeduction = CouponUtil.getCouponDeduction(subscribeAmount, selectedCoupon);
        priceDetailPopup.setPriceBreakdown(originAmount, originAmount - vipAmount, couponDeduction);
        priceDetailPopup.setDiscountBreakdown(discount, vipAmount - subscribeAmount);
        priceDetailPopup.showAtAnchor(payTipIcon);
    }

    /**
     * True only for a non-null, non-empty coupon list.
     */
    private boolean hasCoupons() {
        List<CouponBean> coupons = couponList;
        return coupons != null && coupons.size() != 0;
    }

    /**
     * Slides the content to its resting position: the top edge, or lowered by bottomBarHeight when
     * the charge row is hidden outside seek mode.
     */
    private void showWithAnimation() {
        if (this.contentRootView.getVisibility() != View.VISIBLE) {
            this.contentRootView.setVisibility(View.VISIBLE);
        }
        Animator animator = priceAnimator;
        if (animator != null && animator.isRunning()) {
            priceAnimator.cancel();
        }
        // getAddNavigationBarHeight returns 0, so the base target is 0.
        float targetY = -getAddNavigationBarHeight();
        if (payContainer.getVisibility() != View.VISIBLE && !isCanShow()) {
            targetY += bottomBarHeight;
        }
        // Skips the animation if the panel is already there, so animating is never set for a
        // no-op.
        if (this.contentRootView.getTranslationY() == targetY) {
            return;
        }
        View contentRootView = this.contentRootView;
        priceAnimator = ObjectAnimator.ofFloat(contentRootView, View.TRANSLATION_Y,
                new float[]{contentRootView.getTranslationY(), targetY});
        priceAnimator.setDuration(300L);
        priceAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }
        });
        priceAnimator.start();
    }

    /**
     * Applies the voucher id passed to setData. In seek mode couponFit may move the seek bar to a
     * range where the coupon works, and the coupon is dropped if none exists. Otherwise it may
     * switch rows.
     */
    private void applyIntentCoupon(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options) {
        if (!TextUtils.isEmpty(couponId)) {
            List<CouponBean> coupons = couponList;
            if (coupons != null) {
                for (CouponBean coupon : coupons) {
                    if (coupon != null && couponId.equals(coupon.id)) {
                        selectedCoupon = coupon;
                        couponId = null;
                        break;
                    }
                }
                if (isCanShow()) {
                    if (!couponFit(selectedCoupon)) {
                        selectedCoupon = null;
                    }
                    return;
                }
                int row = findGradientForCoupon(options, selectedCoupon);
                // When the current row cannot use the coupon but another enabled row can, the row
                // switches and the coupon is kept; otherwise an unusable coupon is dropped.
                if (row > 0 && !CouponUtil.isCouponUsable(2, getSelectGradientPoints(), null, selectedCoupon)) {
                    currentRow = row;
                    return;
                }
                if (selectedCoupon != null
                        && !CouponUtil.isCouponUsable(2, getSelectGradientPoints(), null, selectedCoupon)) {
                    selectedCoupon = null;
                }
                return;
            }
        }
    }

    /**
     * Delegates to the listener; nothing is shown when no listener is set.
     */
    private void showLoading(String text) {
        BatchSubscribeCallback listener = batchSubscribeListener;
        if (listener != null) {
            listener.showLoading(text);
        }
    }

    /**
     * Starts a charge order for payAmount on the chosen pay way. The result comes back as
     * ChargeRespBean with the new tag, and handleChargeResponse continues from there.
     */
    private void submitCharge() {
        StatManager.getInstance()
                .reportClick(getExtSourceId(), getPageCode(), getPosCode(), getStatCode(true), bookId, null,
                        System.currentTimeMillis(), -1, buildOrderStat(true));
        // When the privacy box is shown it must be ticked; ticking it and paying stores the
        // agreement and reports it, so the box stays hidden on later setData calls.
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            if (!privacyCheckBox.isChecked()) {
                ToastUtil.showToast(R.string.privacy_toast_tips);
                return;
            }
            PrefConfig.setHasAgreeProvancy(true);
            ChargePresenter.getInstance().reportPrivacyAgreed();
        }
        // The click is still reported above even if the order is not created because an animation
        // runs or no listener or pay way is set.
        if (!animating && batchSubscribeListener != null && payWay != null) {
            orderId = 0L;
            quickPay = 0;
            chargeRespBean = null;
            tag = "new_chapter_batch_" + System.currentTimeMillis();
            showLoading(null);
            chargeGetDouble = UserUtils.getUser().charge_get_double;
            experienceVipFlag = isExperienceVipSelected() ? 1 : 0;
            ChargePresenter.getInstance().createChargeOrder(payWay.getCode(), payAmount, true, 0, 5, "", "", tag, 0, 0,
                    experienceVipFlag, 0, "", 2, 0, 0, 0L);
            ReaderStat readerStat = batchSubscribeListener;
            String extSourceId;
            String pageCode;
            if (readerStat != null) {
                extSourceId = readerStat.extSourceId();
                pageCode = batchSubscribeListener.pageCode();
            } else {
                extSourceId = null;
                pageCode = null;
            }
            BookShelfDataManager.getInstance().addToBookShelf(bookId, true, null, extSourceId, pageCode, false);
        }
    }

    /**
     * Shows or hides the VIP tip row for the given price and returns its kind: 2 for the
     * experience VIP offer, 1 for the plain VIP prompt, 0 otherwise.
     */
    private int refreshVipTips(int statBookId, int statChapterId, int amount) {
        float tipsHeight = DensityUtil.dp2px(49.0F);
        CharSequence tips = getVipTipsText(amount);
        boolean show = needShowVipTips(tips);
        int tipsType = 0;
        if (show) {
            vipTipsText.setText(tips);
            // contentHeight gains or loses the 49dp row only when its visibility actually changes,
            // so repeated calls do not add it twice.
            if (vipTipsLayout.getVisibility() != View.VISIBLE) {
                contentHeight += tipsHeight;
            }
            vipTipsLayout.setVisibility(View.VISIBLE);
            if (showExperienceVip) {
                vipBenefitsIcon.setVisibility(View.VISIBLE);
                vipArrowIcon.setVisibility(View.GONE);
                vipSelectedIcon.setVisibility(View.VISIBLE);
                tipsType = 2;
            } else if (!UserUtils.getUser().isVip() && !VipUtil.isVipTextHidden()) {
                vipBenefitsIcon.setVisibility(View.GONE);
                vipArrowIcon.setVisibility(View.VISIBLE);
                vipSelectedIcon.setVisibility(View.GONE);
                tipsType = 1;
            } else {
                vipBenefitsIcon.setVisibility(View.GONE);
                vipArrowIcon.setVisibility(View.GONE);
                vipSelectedIcon.setVisibility(View.GONE);
            }
            // The exposure event is sent on every visible refresh except for the experience VIP
            // offer.
            if (!showExperienceVip) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("vipbooktype", vipBookType);
                    if (statChapterId != 0) {
                        object.put("chapter", statChapterId);
                    }
                    StatManager.getInstance()
                            .reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getVipTipsItemCode(),
                                    statBookId, null, System.currentTimeMillis(), -1, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (vipTipsLayout.getVisibility() == View.VISIBLE) {
                contentHeight -= tipsHeight;
            }
            vipTipsLayout.setVisibility(View.GONE);
        }
        return tipsType;
    }

    /**
     * Stores the coupon and recomputes couponMoney against the current selection's points, so it
     * must be called after currentRow or the seek bar is set.
     */
    private void selectCoupon(CouponBean coupon, boolean resetCancel) {
        if (resetCancel) {
            couponCancelled = false;
        }
        selectedCoupon = coupon;
        couponMoney = CouponUtil.getCouponDeduction(getSelectGradientPoints(), selectedCoupon);
        couponText.setText(getCouponText());
        // The arrow and darker text show that the row opens the coupon dialog; without coupons the
        // row is plain grey.
        if (hasCoupons()) {
            couponText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.choose_pay_way_arrow, 0);
            couponText.setTextColor(getResources().getColor(R.color.gray_33));
        } else {
            couponText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            couponText.setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    /**
     * Reveals the charge row. In seek mode it swaps views instantly; otherwise it moves the
     * content to the top and the price info up by gapHeight, fades out the buy button and fades in
     * the check-pay block.
     */
    private void showPayLayout(boolean animate) {
        if (isCanShow()) {
            // The exposure stat is sent only when the seek-mode layout actually changes, not on
            // every repricing.
            if (betsPayButton.getVisibility() == View.VISIBLE || payContainer.getVisibility() != View.VISIBLE) {
                StatManager.getInstance()
                        .reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getStatCode(true), bookId, null,
                                System.currentTimeMillis(), -1, buildOrderStat(true));
            }
            betsPayButton.setVisibility(View.INVISIBLE);
            payContainer.setVisibility(View.VISIBLE);
            this.batchBuyButton.setVisibility(View.INVISIBLE);
            this.checkPayLayout.setVisibility(View.VISIBLE);
            this.checkPayLayout.setAlpha(1.0F);
        } else {
            AnimatorSet set = batchViewAnimatorSet;
            if (set != null && set.isRunning()) {
                batchViewAnimatorSet.cancel();
            }
            navigationBarHeight = getAddNavigationBarHeight();
            float targetY = -navigationBarHeight;
            // Already at the target means the row is shown; returning also skips the exposure
            // stat.
            if (this.contentRootView.getTranslationY() == targetY) {
                return;
            }
            StatManager.getInstance()
                    .reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getStatCode(true), bookId, null,
                            System.currentTimeMillis(), -1, buildOrderStat(true));
            // The non-animated path sets the same end state the animation would reach.
            if (!animate) {
                batchPriceContainer.setTranslationY(-gapHeight);
                this.batchBuyButton.setAlpha(0.0F);
                this.batchBuyButton.setVisibility(View.INVISIBLE);
                payContainer.setVisibility(View.VISIBLE);
                this.checkPayLayout.setAlpha(1.0F);
                this.checkPayLayout.setVisibility(View.VISIBLE);
                return;
            }
            View contentRootView = this.contentRootView;
            ObjectAnimator rootAnimator = ObjectAnimator.ofFloat(contentRootView, View.TRANSLATION_Y,
                    new float[]{contentRootView.getTranslationY(), targetY});
            View priceContainer = batchPriceContainer;
            ObjectAnimator priceInfoAnimator = ObjectAnimator.ofFloat(priceContainer, View.TRANSLATION_Y,
                    new float[]{priceContainer.getTranslationY(), -gapHeight});
            Button buyButton = this.batchBuyButton;
            ObjectAnimator buyButtonAnimator = ObjectAnimator.ofFloat(buyButton, View.ALPHA,
                    new float[]{buyButton.getAlpha(), 0.0F});
            View checkPayLayout = this.checkPayLayout;
            ObjectAnimator checkPayAnimator = ObjectAnimator.ofFloat(checkPayLayout, View.ALPHA,
                    new float[]{checkPayLayout.getAlpha(), 1.0F});
            batchViewAnimatorSet = new AnimatorSet();
            batchViewAnimatorSet.setDuration(300L);
            batchViewAnimatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    NewChapterBatchSubscribeView.this.batchBuyButton.setVisibility(View.INVISIBLE);
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    NewChapterBatchSubscribeView.this.checkPayLayout.setVisibility(View.VISIBLE);
                    payContainer.setVisibility(View.VISIBLE);
                    animating = true;
                }
            });
            batchViewAnimatorSet.playTogether(rootAnimator, priceInfoAnimator, buyButtonAnimator, checkPayAnimator);
            batchViewAnimatorSet.start();
        }
    }

    /**
     * Returns true only when the popup was open and got closed.
     */
    private boolean dismissPopup() {
        PopupWindow window = priceDetailPopup;
        if (window != null && window.isShowing()) {
            priceDetailPopup.dismiss();
            return true;
        }
        return false;
    }

    private void showVipRightDialog() {
        if (batchSubscribeListener != null && subscribePrice.getVip_right() != null) {
            new VipRightsDialog(batchSubscribeListener.getActivity(), subscribePrice.getVip_right()).show();
        }
    }

    /**
     * The dialog appears only when the returned VIP info marks the user as VIP.
     */
    private void showVipBuyDialog(VipInfoBean vipInfo, int supplementSignCount, int payCoupon) {
        if (vipInfo != null && vipInfo.getIs_vip() == VipType.VIP) {
            new VipBuyDialog(getContext(), vipInfo, supplementSignCount, payCoupon, vipNewStyle, false).show();
        }
    }

    /**
     * Runs after the server confirms the charge. It closes the check dialog, reports the result,
     * shows the VIP dialog if an experience VIP was bought, and then buys the chapters with the
     * new balance.
     */
    private void onChargeSuccess(ChargeCheckRespBean bean) {
        Dialog payCheckDialog = this.payCheckDialog;
        if (payCheckDialog != null && payCheckDialog.isShowing()) {
            this.payCheckDialog.dismiss();
        }
        ToastUtil.showToast(WKRApplication.getInstance(), "\u5145\u503c\u6210\u529f");
        chargeGetDouble = UserUtils.getUser().charge_get_double;
        // A non-discount order is reported under the failure event code alongside the success
        // handling.
        if (bean.getData().isNotDiscountOrder()) {
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "" + bean.getCode()));
        }
        if (experienceVipFlag > 0) {
            int newSupplementSignCount = bean.getData().getNew_supplement_sign_count();
            int payCoupon = bean.getData().getPay_coupon();
            showVipBuyDialog(bean.getData().getVip_info(), newSupplementSignCount, payCoupon);
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010253", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "" + bean.getCode()));
        }
        if (batchSubscribeListener != null) {
            batchSubscribeListener.onVoucherRefresh();
        }
        subscribeAfterCharge();
    }

    /**
     * Offers the discount order attached to the last charge response. It returns false when there
     * is none or no Activity, and callers then do nothing more.
     */
    private boolean showDiscountOrderDialog() {
        ChargeRespBean.DataBean chargeData = this.chargeRespBean;
        if (chargeData != null && chargeData.discount_pay != null) {
            BatchSubscribeCallback listener = batchSubscribeListener;
            if (listener != null && listener.getActivity() != null) {
                ChargeRespBean.DataBean lastCharge = this.chargeRespBean;
                // Links the offer to the order that just failed or was cancelled before the dialog
                // uses it.
                lastCharge.discount_pay.last_order_id = lastCharge.getOrder_id();
                DiscountOrderDialog dialog = new DiscountOrderDialog(batchSubscribeListener.getActivity());
                dialog.setStatParams(getPageCode(), getStatCode(true), getExtSourceId());
                dialog.setDiscountPay(this.chargeRespBean.discount_pay);
                dialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
                    @Override
                    public void onChargeChecked(ChargeCheckRespBean bean) {
                        NewChapterBatchSubscribeView.this.onChargeSuccess(bean);
                    }
                });
                dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Drops a spent voucher from couponList and clears the selection if it was that voucher. Null
     * lists and empty ids are ignored.
     */
    private void removeCoupon(String voucherId) {
        if (couponList != null && !TextUtils.isEmpty(voucherId)) {
            Iterator<CouponBean> iterator = couponList.iterator();
            while (iterator.hasNext()) {
                if (voucherId.equals(iterator.next().id)) {
                    iterator.remove();
                    break;
                }
            }
            CouponBean coupon = selectedCoupon;
            if (coupon != null && voucherId.equals(coupon.id)) {
                selectedCoupon = null;
                couponMoney = 0;
            }
            return;
        }
    }

    /**
     * The offer counts only while showExperienceVip is set and the tick icon is both visible and
     * selected; setData and initViews start it selected.
     */
    private boolean isExperienceVipSelected() {
        return showExperienceVip && vipSelectedIcon.getVisibility() == View.VISIBLE && vipSelectedIcon.isSelected();
    }

    /**
     * Returns the 1-based row of the first enabled option among the first three, or 0 if none is
     * enabled; null entries are skipped.
     */
    private int getFirstEnabledGradient(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options) {
        if (options.size() > 0) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = options.get(0);
            if (option != null && !option.isDisable()) {
                return 1;
            }
        }
        if (options.size() > 1) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = options.get(1);
            if (option != null && !option.isDisable()) {
                return 2;
            }
        }
        if (options.size() > 2) {
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = options.get(2);
            if (option != null && !option.isDisable()) {
                return 3;
            }
        }
        return 0;
    }

    private JSONObject buildStatJson(long orderId, String status) {
        return buildStatJson(orderId, status, null);
    }

    /**
     * Builds the charge stats payload. It repeats the pricing steps of getOptionPoints to report
     * each saving separately, and adds coupon, pay way and VIP fields only when they apply.
     */
    private JSONObject buildStatJson(long orderId, String status, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderid", orderId);
            object.put("amount", "" + payAmount);
            object.put("status", status);
            if (!TextUtils.isEmpty(message)) {
                object.put("message", message);
            }
            object.put("payway", getPayWayCode());
            object.put("source", fromItemCode);
            object.put("charge_get_double", chargeGetDouble);
            if (getSelectGradientChapterCount() != 0) {
                object.put("chaptercount", getSelectGradientChapterCount());
            }
            object.put("sourceid", 5);
            object.put("charge_source_id", 2);
            int chapter = chapterId;
            if (chapter != 0) {
                object.put("chapter", chapter);
            }
            CouponBean coupon = selectedCoupon;
            if (coupon != null) {
                object.put("coupon_id", coupon.id);
                object.put("coupon_original_id", selectedCoupon.voucher_id);
            }
            if (showExperienceVip) {
                object.put("experience_vip", experienceVipFlag);
            }
            int vipFlag = experienceVipFlag;
            int originAmount = 0;
            if (vipFlag > 0) {
                object.put("vipsourceid", 2);
                object.put("vipbuytype", 0);
                object.put("vipdays", 1);
            }
            int vipAmount;
            int subscribeAmount;
            int couponDeduction;
            // Example: original 300, VIP price 240, subscribe price 216 and a coupon of 20 give
            // orig_amount 300, vip_amount 60, subscribe_amount 24 and coupon_amount 20; zero
            // savings are left out.
            if (isCanShow()) {
                originAmount = getSeekBarOriginAmount();
                if (isExperienceVipSelected() && UserUtils.getUser().isVipDisCountRateAble()
                        || UserUtils.getUser().isVip()) {
                    vipAmount = (int) Math.floor(UserUtils.getUser().getVipDiscountRate() * originAmount / 100);
                } else {
                    vipAmount = originAmount;
                }
                subscribeAmount = (int) Math.floor(
                        getDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), getSeekBarCount()) * vipAmount / 100);
                couponDeduction = CouponUtil.getCouponDeduction(subscribeAmount, selectedCoupon);
            } else {
                ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean selectGradientOption = getSelectGradientOption();
                if (selectGradientOption != null) {
                    originAmount = selectGradientOption.getAmount();
                    if (isExperienceVipSelected() && UserUtils.getUser().isVipDisCountRateAble()) {
                        vipAmount = (int) Math.floor(UserUtils.getUser().getVipDiscountRate() * originAmount / 100);
                    } else if (UserUtils.getUser().isVip() && selectGradientOption.getVip_amount() != 0
                            && selectGradientOption.getVip_amount() < selectGradientOption.getAmount()) {
                        vipAmount = selectGradientOption.getVip_amount();
                    } else {
                        vipAmount = originAmount;
                    }
                    subscribeAmount = (int) Math.floor(
                            getOptionDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), selectGradientOption)
                                    * vipAmount / 100);
                    couponDeduction = CouponUtil.getCouponDeduction(subscribeAmount, selectedCoupon);
                } else {
                    vipAmount = 0;
                    subscribeAmount = 0;
                    couponDeduction = 0;
                }
            }
            object.put("orig_amount", originAmount);
            if (originAmount > vipAmount) {
                object.put("vip_amount", originAmount - vipAmount);
            }
            if (vipAmount > subscribeAmount) {
                object.put("subscribe_amount", vipAmount - subscribeAmount);
            }
            if (couponDeduction > 0) {
                object.put("coupon_amount", couponDeduction);
            }
            object.put("is_quickpay", quickPay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Chooses the starting row after the price data arrives. With remembering off it uses the
     * first enabled option when free chapters are already downloaded, else row 0.
     */
    private void initSelectedGradient(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options) {
        if (!ReadConfigUtil.isRememberGradientEnabled()) {
            if (hasLoadingDownloaded) {
                currentRow = findFirstEnabledGradient(options);
            } else {
                currentRow = 0;
            }
            return;
        }
        // A remembered row is kept only if that option exists and is enabled. Example: remembered
        // 3 with option 3 disabled and option 2 enabled falls back to row 2; with all options
        // disabled it falls back to 0.
        currentRow = ReaderSettings.getInstance().getBatchSubscribeGradient();
        if (currentRow == 0) {
            if (hasLoadingDownloaded) {
                currentRow = findFirstEnabledGradient(options);
            }
            return;
        }
        if (options != null && !options.isEmpty()) {
            int firstEnabled = -1;
            for (int i = 0; i < options.size(); i++) {
                if (!options.get(i).isDisable()) {
                    if (firstEnabled < 0) {
                        firstEnabled = i + 1;
                    }
                    if (currentRow == i + 1) {
                        return;
                    }
                }
            }
            if (firstEnabled > 0) {
                currentRow = firstEnabled;
            } else {
                currentRow = 0;
            }
        } else {
            currentRow = 0;
        }
    }

    /**
     * Returns the discount of the first tier whose range holds chapterCount, or 100 when none
     * does; max_count of -1 means no upper bound. Example: tiers {10..50: 90} and {50..-1: 80}
     * give 90 for 20 chapters, 80 for 60 and 100 for 5. The list must not be null.
     */
    private int getDiscount(List<BatchSubscribeDiscountBean> discountList, int chapterCount) {
        for (BatchSubscribeDiscountBean bean : discountList) {
            if (chapterCount >= bean.min_count) {
                int maxCount = bean.max_count;
                if (chapterCount >= maxCount && maxCount != -1) {
                    continue;
                }
                return bean.discount;
            }
        }
        return 100;
    }

    /**
     * Payload for the purchase result event; amount is the option's points minus the coupon
     * deduction.
     */
    private JSONObject buildSubscribeStat(long orderId, String status) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderid", orderId);
            object.put("amount", getSelectGradientPoints()
                    - CouponUtil.getCouponDeduction(getSelectGradientPoints(), selectedCoupon));
            if (getSelectGradientOption() != null) {
                object.put("origin_price", getSelectGradientOption().getAmount());
            }
            object.put("status", status);
            object.put("source", fromItemCode);
            if (getSelectGradientChapterCount() != 0) {
                object.put("chaptercount", getSelectGradientChapterCount());
            }
            object.put("sourceid", 5);
            object.put("charge_source_id", 2);
            int chapter = chapterId;
            if (chapter != 0) {
                object.put("chapter", chapter);
            }
            CouponBean coupon = selectedCoupon;
            if (coupon != null) {
                object.put("coupon_id", coupon.id);
                object.put("coupon_original_id", selectedCoupon.voucher_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Payload for click and exposure stats. With withPrivacy set, privacy_check is 0 only while a
     * visible box is unticked.
     */
    private JSONObject buildOrderStat(boolean withPrivacy) {
        JSONObject object = new JSONObject();
        try {
            if (getSelectGradientChapterCount() != 0) {
                object.put("chaptercount", getSelectGradientChapterCount());
            }
            object.put("charge_get_double", chargeGetDouble);
            object.put("fromitemcode", fromItemCode);
            object.put("payamount", String.valueOf(payAmount));
            int chapter = chapterId;
            if (chapter != 0) {
                object.put("chapter", chapter);
            }
            PayWaysBean payWay = this.payWay;
            if (payWay != null) {
                object.put("paychannel", payWay.getCode());
            }
            if (withPrivacy) {
                object.put("privacy_check",
                        privacyCheckBox.getVisibility() == View.VISIBLE && !privacyCheckBox.isChecked() ? 0 : 1);
            }
            if (getBookDetailActivityStyle() != -1) {
                object.put("bookDetail_style", getBookDetailActivityStyle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Like getFirstEnabledGradient but accepts null and any list length, returning 0 when nothing
     * is enabled.
     */
    private int findFirstEnabledGradient(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options) {
        if (options != null && !options.isEmpty()) {
            for (int i = 0; i < options.size(); i++) {
                if (!options.get(i).isDisable()) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    private int getBookDetailActivityStyle() {
        return bookDetailActivityStyle;
    }

    /**
     * Coupon row text has three cases: no coupons at all, coupons but none usable at the current
     * price, or usable ones, in which case the selected title or a no-coupon label is shown.
     */
    private String getCouponText() {
        List<CouponBean> usableCoupons = CouponUtil.getUsableCoupons(2, getSelectGradientPoints(), null, couponList);
        List<CouponBean> coupons = couponList;
        if (coupons != null && coupons.size() != 0) {
            if (usableCoupons != null && usableCoupons.size() != 0) {
                CouponBean coupon = selectedCoupon;
                if (coupon == null) {
                    return getResources().getString(R.string.not_use_coupon);
                }
                return coupon.title;
            }
            return getResources().getString(R.string.position_no_can_use_coupon);
        }
        return getResources().getString(R.string.no_can_use_coupon);
    }

    private String getExtSourceId() {
        ReaderStat readerStat = batchSubscribeListener;
        return readerStat == null ? null : readerStat.extSourceId();
    }

    private String getPageCode() {
        ReaderStat readerStat = batchSubscribeListener;
        return readerStat == null ? null : readerStat.pageCode();
    }

    /**
     * Maps sourcePage to a position code for stats; unknown pages give null.
     */
    private String getPosCode() {
        return "BookDetail".equals(sourcePage) ? "wkr703"
                : "BookChapter".equals(sourcePage) ? "wkr2301"
                : "ReadBook".equals(sourcePage) ? "wkr2507" : "BookShelf".equals(sourcePage) ? "wkr1011" : null;
    }

    /**
     * Seek-mode payable points. The chosen chapters' prices are summed, reduced by the VIP rate
     * when the user is VIP or has the experience VIP ticked with VIP discount available, then by
     * the tier discount.
     */
    private int getSeekBarAmount() {
        if (seekBarChapters == null) {
            return 0;
        }
        int seekBarCount = getSeekBarCount();
        int discount = getDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), seekBarCount);
        int vipDiscountRate = UserUtils.getUser().getVipDiscountRate();
        int seekBarOriginAmount = getSeekBarOriginAmount();
        double amount;
        if (isExperienceVipSelected() && UserUtils.getUser().isVipDisCountRateAble()
                || UserUtils.getUser().isVip()) {
            // Integer division truncates first, so floor has no further effect here. Example: 250
            // at rate 80 is 200, then 90 percent gives 180; without VIP, 250 at 90 percent gives
            // 225.
            double vipAmount = Math.floor(seekBarOriginAmount * vipDiscountRate / 100);
            double discountRate = discount;
            amount = Math.floor(vipAmount * discountRate / 100.0);
        } else {
            amount = Math.floor(seekBarOriginAmount * discount / 100);
        }
        return (int) amount;
    }

    private int getSeekBarCount() {
        if (seekBarChapters == null) {
            return 0;
        }
        // Each seek bar step stands for 10 chapters
        int chapterCount = betsSeekBar.getProgress() * 10;
        // Example: 23 chapters with progress 3 gives 30, capped to 23.
        return chapterCount > seekBarChapters.size() ? seekBarChapters.size() : chapterCount;
    }

    private int getSeekBarOriginAmount() {
        if (seekBarChapters == null) {
            return 0;
        }
        int seekBarCount = getSeekBarCount();
        int amount = 0;
        for (int i = 0; i < seekBarCount; i++) {
            BookChapterModel model = seekBarChapters.get(i);
            amount += model == null ? 0 : model.price;
        }
        return amount;
    }

    /**
     * Tier-discounted price without the VIP rate; the seek bar's discount label shows it.
     */
    private int getSeekBarSubscribeRateAmount() {
        if (seekBarChapters == null) {
            return 0;
        }
        int seekBarCount = getSeekBarCount();
        int discount = getDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), seekBarCount);
        return (int) Math.floor(getSeekBarOriginAmount() * discount / 100);
    }

    /**
     * Chapter count of the current selection: the seek count in seek mode, the option's count for
     * rows 1 to 3, and 0 for row 0.
     */
    private int getSelectGradientChapterCount() {
        if (isCanShow()) {
            return getSeekBarCount();
        }
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean selectGradientOption = getSelectGradientOption();
        return selectGradientOption == null ? 0 : selectGradientOption.getChapter_count();
    }

    /**
     * Null for row 0, for a null or empty options list, and for any row outside 1 to 3.
     */
    private ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean getSelectGradientOption() {
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribePrice.getOptions();
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = null;
        if (options != null && !options.isEmpty()) {
            int row = currentRow;
            if (row == 1) {
                option = options.get(0);
            } else if (row == 2) {
                option = options.get(1);
            } else if (row == 3) {
                option = options.get(2);
            }
        }
        return option;
    }

    private int getSelectGradientPoints() {
        return getOptionPoints(getSelectGradientOption());
    }

    /**
     * Maps sourcePage to the item code of the VIP tip row; unknown pages give null.
     */
    private String getVipTipsItemCode() {
        return "BookDetail".equals(sourcePage) ? "wkr70303"
                : "BookChapter".equals(sourcePage) ? "wkr230105"
                : "ReadBook".equals(sourcePage) ? "wkr250705" : "BookShelf".equals(sourcePage) ? "wkr101104" : null;
    }

    /**
     * A null list or option means no discount, 100.
     */
    private int getOptionDiscount(List<BatchSubscribeDiscountBean> discountList,
            ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option) {
        if (discountList != null && option != null) {
            return getDiscount(discountList, option.getChapter_count());
        }
        return 100;
    }

    /**
     * Picks the charge or the purchase item code for the page; unknown pages give null.
     */
    private String getStatCode(boolean charge) {
        return "BookDetail".equals(sourcePage) ? charge ? "wkr70302" : "wkr70301"
                : "BookChapter".equals(sourcePage) ? charge ? "wkr230102" : "wkr230101"
                : "ReadBook".equals(sourcePage) ? charge ? "wkr250702" : "wkr250701"
                : "BookShelf".equals(sourcePage) ? charge ? "wkr101102" : "wkr101101" : null;
    }

    /**
     * Payable points for an option before coupons. Seek mode ignores the option and returns
     * getSeekBarAmount, and a null option gives 0.
     */
    private int getOptionPoints(ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option) {
        if (isCanShow()) {
            return getSeekBarAmount();
        }
        if (option == null) {
            return 0;
        }
        int discount = getOptionDiscount(ReadConfigUtil.getBatchSubscribeDiscountList(), option);
        double points;
        // The experience VIP rate applies to the normal price; otherwise a real VIP uses the
        // option's own VIP price when it is nonzero and lower. Example: 300 at rate 80 is 240,
        // then discount 90 gives 216.
        if (isExperienceVipSelected() && UserUtils.getUser().isVipDisCountRateAble()) {
            double vipAmount = Math.floor(option.getAmount() * UserUtils.getUser().getVipDiscountRate() / 100);
            double discountRate = discount;
            points = Math.floor(vipAmount * discountRate / 100.0);
        } else {
            points = UserUtils.getUser().isVip() && option.getVip_amount() != 0
                    && option.getVip_amount() < option.getAmount() ? Math.floor(option.getVip_amount() * discount / 100)
                    : Math.floor(option.getAmount() * discount / 100);
        }
        return (int) points;
    }

    /**
     * show marks an exposure and omits the checked state; clicks include it as 1 or 0.
     */
    private JSONObject buildPrivacyStat(boolean show, boolean checked) {
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(fromItemCode)) {
                object.put("fromitemcode", fromItemCode);
            }
            if (!show) {
                object.put("privacy_check", checked ? 1 : 0);
            }
            object.put("type", 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Picks the configured tip template for the user's VIP state and fills its placeholders. Null
     * is possible when the config has no text; needShowVipTips treats that as nothing to show.
     */
    private CharSequence getVipTipsText(int amount) {
        if (VipUtil.isVipTextHidden()) {
            return "";
        }
        int vipDiscountRate = UserUtils.getUser().getVipDiscountRate();
        // The saving is computed before the rate is shortened for display. Example: amount 300 at
        // rate 80 gives a saving of 60 and the text shows 8 and 60.
        int vipAmount = amount * vipDiscountRate / 100;
        if (vipDiscountRate % 10 == 0) {
            vipDiscountRate /= 10;
        }
        boolean vip = UserUtils.getUser().isVip();
        boolean vipExpired = UserUtils.getUser().isVipExpired();
        String tips = null;
        try {
            if (showExperienceVip) {
                tips = ReadConfigUtil.getExperienceVipTips();
            } else {
                if (vipExpired) {
                    tips = ReadConfigUtil.getBatchSubVipExpiredText(amount > 0);
                } else if (vip) {
                    tips = ReadConfigUtil.getBatchSubVipText(amount > 0);
                } else {
                    tips = ReadConfigUtil.getBatchSubText(amount > 0);
                }
            }
            if (tips != null && tips.contains("[discount]")) {
                tips = tips.replace("[discount]", String.valueOf(vipDiscountRate));
            }
            if (tips != null && tips.contains("[amount]")) {
                tips = tips.replace("[amount]", String.valueOf(amount - vipAmount));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tips;
    }

    /**
     * Hides the charge row. Seek mode shows its own buy button instantly; otherwise the content is
     * lowered by bottomBarHeight, the price info returns to 0 and the buy button fades back in.
     */
    private void hidePayLayout(boolean animate) {
        if (isCanShow()) {
            if (betsPayButton.getVisibility() != View.VISIBLE || payContainer.getVisibility() == View.VISIBLE) {
                StatManager.getInstance()
                        .reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getStatCode(true), bookId, null,
                                System.currentTimeMillis(), -1, buildOrderStat(true));
            }
            betsPayButton.setVisibility(View.VISIBLE);
            payContainer.setVisibility(View.INVISIBLE);
            this.batchBuyButton.setVisibility(View.INVISIBLE);
            this.checkPayLayout.setVisibility(View.VISIBLE);
            this.checkPayLayout.setAlpha(1.0F);
        } else {
            AnimatorSet set = batchViewAnimatorSet;
            if (set != null && set.isRunning()) {
                batchViewAnimatorSet.cancel();
            }
            navigationBarHeight = getAddNavigationBarHeight();
            // Resting offset equals bottomBarHeight because the navigation term is 0; an equal
            // translation means the row is already hidden.
            float targetY = -navigationBarHeight + bottomBarHeight;
            if (this.contentRootView.getTranslationY() == targetY) {
                return;
            }
            StatManager.getInstance()
                    .reportExposure(getExtSourceId(), getPageCode(), getPosCode(), getStatCode(false), bookId, null,
                            System.currentTimeMillis(), -1, buildOrderStat(false));
            if (!animate) {
                batchPriceContainer.setTranslationY(0.0F);
                this.batchBuyButton.setAlpha(1.0F);
                this.batchBuyButton.setVisibility(View.VISIBLE);
                payContainer.setVisibility(View.INVISIBLE);
                this.checkPayLayout.setAlpha(0.0F);
                this.checkPayLayout.setVisibility(View.INVISIBLE);
                return;
            }
            View contentRootView = this.contentRootView;
            ObjectAnimator rootAnimator = ObjectAnimator.ofFloat(contentRootView, View.TRANSLATION_Y,
                    new float[]{contentRootView.getTranslationY(), targetY});
            View priceContainer = batchPriceContainer;
            ObjectAnimator priceInfoAnimator = ObjectAnimator.ofFloat(priceContainer, View.TRANSLATION_Y,
                    new float[]{priceContainer.getTranslationY(), 0.0F});
            Button buyButton = this.batchBuyButton;
            ObjectAnimator buyButtonAnimator = ObjectAnimator.ofFloat(buyButton, View.ALPHA,
                    new float[]{buyButton.getAlpha(), 1.0F});
            View checkPayLayout = this.checkPayLayout;
            ObjectAnimator checkPayAnimator = ObjectAnimator.ofFloat(checkPayLayout, View.ALPHA,
                    new float[]{checkPayLayout.getAlpha(), 0.0F});
            batchViewAnimatorSet = new AnimatorSet();
            batchViewAnimatorSet.setDuration(300L);
            batchViewAnimatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    NewChapterBatchSubscribeView.this.checkPayLayout.setVisibility(View.INVISIBLE);
                    payContainer.setVisibility(View.INVISIBLE);
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    NewChapterBatchSubscribeView.this.batchBuyButton.setVisibility(View.VISIBLE);
                    animating = true;
                }
            });
            batchViewAnimatorSet.playTogether(rootAnimator, priceInfoAnimator, buyButtonAnimator, checkPayAnimator);
            batchViewAnimatorSet.start();
        }
    }

    /**
     * Sizes are taken in pixels before inflating, so bottomBarHeight has a value even before
     * setData adjusts it.
     */
    private void initView(Context context) {
        bottomBarHeight = DensityUtil.dp2px(context, 74.0F);
        gapHeight = DensityUtil.dp2px(3.0F);
        statusBarHeight = DensityUtil.getStatusBarHeight(WKRApplication.getInstance());
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(context, R.layout.view_new_batch_subscribe, this);
        initViews();
    }

    /**
     * The seek bar has one step per 10 chapters, rounded up: 23 chapters give max 3. It starts at
     * the stored progress, which setProgress keeps within 0 to max.
     */
    private void initSeekBar() {
        betsSeekBar.setProgress(0);
        int size = seekBarChapters.size();
        int remainder = size % 10;
        int steps = size / 10;
        int max = remainder > 0 ? steps + 1 : steps;
        betsSeekBar.setMax(max);
        betsSeekBar.setProgress(ReaderPrefs.getBatchSubscribeProgress());
    }

    /**
     * True for a VIP whose option has a lower VIP price, or whenever a coupon is selected; row 0
     * gives false.
     */
    private boolean hasPriceDiscount() {
        ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean selectGradientOption = getSelectGradientOption();
        if (selectGradientOption == null) {
            return false;
        }
        return UserUtils.getUser().isVip()
                && selectGradientOption.getVip_amount() < selectGradientOption.getAmount() || selectedCoupon != null;
    }

    /**
     * Returns the 1-based row of the first enabled option whose payable points make the coupon
     * usable, or -1 when none does or the inputs are null.
     */
    private int findGradientForCoupon(List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options,
            CouponBean coupon) {
        if (coupon != null && options != null) {
            for (int i = 0; i < options.size(); i++) {
                ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean option = options.get(i);
                if (!option.isDisable() && CouponUtil.isCouponUsable(2, getOptionPoints(option), null, coupon)) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * True if the coupon works at the current seek amount. Otherwise it adds chapters one by one,
     * applying the VIP rate and the tier discount, and stops at the first count where the coupon
     * works.
     */
    private boolean couponFit(CouponBean coupon) {
        if (coupon != null && seekBarChapters != null) {
            if (CouponUtil.isCouponUsable(2, getSelectGradientPoints(), null, coupon)) {
                return true;
            }
            int vipRate = VipUtil.isVipDiscountEnabled() ? UserUtils.getUser().getVipDiscountRate() : 100;
            int index = 0;
            int amount = 0;
            // Find the smallest chapter count whose price makes the coupon usable
            while (index < seekBarChapters.size()) {
                BookChapterModel model = seekBarChapters.get(index);
                amount += model == null ? 0 : model.price;
                List<BatchSubscribeDiscountBean> discountList = ReadConfigUtil.getBatchSubscribeDiscountList();
                index++;
                int discount = getDiscount(discountList, index);
                double vipAmount = Math.floor(amount * vipRate / 100);
                double discountRate = discount;
                if (CouponUtil.isCouponUsable(2, (int) Math.floor(vipAmount * discountRate / 100.0), null, coupon)) {
                    SeekBar seekBar = betsSeekBar;
                    // Rounds the chapter count up to whole steps: a coupon usable from 13 chapters
                    // sets progress 2, i.e. 20 chapters, and the progress listener reprices.
                    int remainder = index % 10;
                    int steps = index / 10;
                    seekBar.setProgress(remainder > 0 ? steps + 1 : steps);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seek mode needs the feature switch, a discount state of 1 and at least one seek chapter;
     * otherwise the three option rows are used.
     */
    private boolean isCanShow() {
        boolean seekEnabled = ReadConfigUtil.isBatchSubscribeSeekEnabled();
        if (seekEnabled && ReadConfigUtil.getBatchSubscribeDiscountState() == 1) {
            List<BookChapterModel> chapters = seekBarChapters;
            if (chapters != null && chapters.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tips need VIP enabled, non-empty text, options present, vipBookType other than 3 and VIP
     * discount available.
     */
    private boolean needShowVipTips(CharSequence tips) {
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribePrice.getOptions();
        return UserUtils.getUser().isVipOpen() && !TextUtils.isEmpty(tips) && options != null
                && !options.isEmpty() && vipBookType != 3 && UserUtils.getUser().isVipDisCountRateAble();
    }

    /**
     * The coupon row depends only on options being present and the app feature switch, not on
     * whether coupons exist.
     */
    private boolean needShowCoupon() {
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribePrice.getOptions();
        return options != null && !options.isEmpty() && ReadConfigUtil.isAppFeatureEnabled();
    }

    /**
     * Buys the selected chapters right after a successful charge, under the same tag as the
     * charge, so handleBatchSubscribe accepts the reply. The buttons switch to a 0 percent
     * progress text until download events arrive.
     */
    private void subscribeAfterCharge() {
        updateBottomPriceInfo(true);
        ReaderStat readerStat = batchSubscribeListener;
        String extSourceId = null;
        String pageCode;
        if (readerStat != null) {
            extSourceId = readerStat.extSourceId();
            pageCode = batchSubscribeListener.pageCode();
            batchSubscribeListener.setPaying(true);
        } else {
            pageCode = null;
        }
        loadingView.setVisibility(View.VISIBLE);
        isSubmitSubscribe = true;
        List<BatchSubscribeDiscountBean> discountList = ReadConfigUtil.getBatchSubscribeDiscountList();
        int hasDiscount = discountList != null && !discountList.isEmpty() ? 1 : 0;
        CouponBean coupon = selectedCoupon;
        String voucherId = coupon == null ? "" : coupon.id;
        BookCachePresenter.getInstance().batchSubscribe(subscribePrice.getBook_id(), subscribePrice.getChapter_id(),
                getSelectGradientChapterCount(), getSelectGradientPoints(), hasDiscount, tag, extSourceId, pageCode,
                getPosCode(), fromItemCode, voucherId);
        betsPayButton.setText(String.format(getResources().getString(R.string.downloading_progress),
                Integer.valueOf(0)));
        batchBuyButton.setText(String.format(getResources().getString(R.string.downloading_progress),
                Integer.valueOf(0)));
        BookShelfDataManager.getInstance().addToBookShelf(bookId, true, null, extSourceId, pageCode, posSource,
                posSource2, false);
    }

    /**
     * Runs when the host Activity resumes and does nothing while the panel is hidden.
     */
    public void onActivityResume() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // An external pay page was opened, so the result is queried once now; otherwise the query
        // repeats only while the confirm dialog is still open for a live order.
        if (needCheckPayResult) {
            needCheckPayResult = false;
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, tag, 0);
        } else if (orderId != 0L) {
            Dialog payCheckDialog = this.payCheckDialog;
            if (payCheckDialog != null && payCheckDialog.isShowing()) {
                ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, tag, 0);
            }
        }
        if (isOtherCharging) {
            isOtherCharging = false;
            if (UserUtils.getUser().balance != balanceBeforeCharge) {
                updateBottomPriceInfo(true);
            }
            refreshPayWayIcon();
        }
    }

    /** The user just became VIP (from this panel's VIP offer): the prices are worked out again. */
    public void onVipBought() {
        updateBottomPriceInfo(true);
    }

    /**
     * Applies only when the host enabled needAddNavigationHeight. A change of the stored height
     * shifts the content by statusBarHeight, only while the content is at or above its resting
     * position.
     */
    public void onNavigationBarChanged() {
        if (!needAddNavigationHeight) {
            return;
        }
        int addNavigationBarHeight = getAddNavigationBarHeight();
        if (navigationBarHeight == addNavigationBarHeight) {
            return;
        }
        navigationBarHeight = addNavigationBarHeight;
        if (this.contentRootView.getTranslationY() <= 0.0F) {
            if (addNavigationBarHeight <= 0) {
                View contentRootView = this.contentRootView;
                contentRootView.setTranslationY(contentRootView.getTranslationY() + statusBarHeight);
            } else {
                View contentRootView = this.contentRootView;
                contentRootView.setTranslationY(contentRootView.getTranslationY() - statusBarHeight);
            }
        }
    }

    /**
     * Dispatches a created charge order to its pay channel. Without a listener the panel just
     * closes. The SDK branches store orderId in the application's sessionStartTime, which the pay event
     * handlers compare with this view's orderId.
     */
    protected void handleChargeResponse(ChargeRespBean bean) {
        if (batchSubscribeListener == null) {
            hideLoading();
            hideWithAnimation(null);
            return;
        }
        ChargeRespBean.DataBean data = bean.getData();
        orderId = data.getOrder_id();
        quickPay = data.fast_pay;
        chargeRespBean = data;
        StatManager.getInstance()
                .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701016", bookId, null,
                        System.currentTimeMillis(), buildStatJson(orderId, "" + bean.getCode()));
        // A fast-pay order needs no pay screen: sessionStartTime is set and the result is queried
        // straight away.
        if (quickPay == 1) {
            WKRApplication.getInstance().sessionStartTime = orderId;
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, tag, 0);
            return;
        }
        // An H5 order with an empty URL is reported as failed and stops here.
        if (data.is_h5()) {
            String h5Url = data.getH5_url();
            if (TextUtils.isEmpty(h5Url)) {
                ToastUtil.showToast(WKRApplication.getInstance(),
                        "\u8bf7\u6c42\u652f\u4ed8\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                hideLoading();
                StatManager.getInstance()
                        .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                                System.currentTimeMillis(),
                                buildStatJson(orderId, "c_30001", "request order success, but h5 pay url is empty"));
                return;
            }
            // A URL that is not http(s) is opened only when the package checked by
            // AppUtils.isAppInstalled is present; needCheckPayResult makes onActivityResume query
            // the result after returning.
            if (!h5Url.startsWith("http") && !h5Url.startsWith("https")) {
                if (AppUtils.isAppInstalled(WKRApplication.getInstance(), "com.tencent.mm")) {
                    ActivityNavigator.openUrl(batchSubscribeListener.getActivity(), h5Url);
                    needCheckPayResult = true;
                } else {
                    needCheckPayResult = false;
                    ToastUtil.showToast(WKRApplication.getInstance(), "\u5fae\u4fe1\u672a\u5b89\u88c5");
                    StatManager.getInstance()
                            .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                                    System.currentTimeMillis(),
                                    buildStatJson(orderId, "c_30001", "need wechat, but wechat not install"));
                }
                hideLoading();
                return;
            }
            // http(s) URLs open in WifiH5PayActivity, and the result is queried on resume.
            Intent intent = new Intent(batchSubscribeListener.getActivity(), WifiH5PayActivity.class);
            intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", h5Url);
            batchSubscribeListener.getActivity().startActivity(intent);
            needCheckPayResult = true;
            hideLoading();
            return;
        }
        // Each SDK channel stores orderId in sessionStartTime first, so its pay event reaches the
        // matching handler below.
        if (data.getCode().equals("wechatgirl")) {
            hideLoading();
            WKRApplication.getInstance().sessionStartTime = orderId;
            PayWayUtils.startWeChatPay(null, bean, batchSubscribeListener.getActivity());
            return;
        }
        if (data.getCode().equals("wifigirlsdk")) {
            hideLoading();
            WKRApplication.getInstance().sessionStartTime = orderId;
            PayWayUtils.startWifiSdkPay(batchSubscribeListener.getActivity(), data);
            return;
        }
        if (data.getCode().equals("alisdkgirlnew")) {
            hideLoading();
            WKRApplication.getInstance().sessionStartTime = orderId;
            PayWayUtils.startAliPay(batchSubscribeListener.getActivity(), data);
            return;
        }
        // For any code other than those handled above and the two listed channel codes, no pay
        // screen is started. The order is cancelled, the panel closes and a failure is reported
        // only when OAuthApi reports its app missing.
        if (!data.getCode().equals("wifigirlsdk_alipay") && !data.getCode().equals("wifigirlsdk_wechat")) {
            hideLoading();
            try {
                WKRApplication.getInstance().sessionStartTime = orderId;
                if (!OAuthApi.isWkAppInstalled()) {
                    ChargePresenter.getInstance().cancelOrder(data.getOrder_id());
                    hideLoading();
                    hideWithAnimation(null);
                    StatManager.getInstance()
                            .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                                    System.currentTimeMillis(),
                                    buildStatJson(orderId, "c_40003", "need wifi master, but wifi master not install"));
                }
            } catch (Exception e) {
                Log.e("NewBatchSubscribeView", "invoke wkapi exception", e);
                hideWithAnimation(null);
            }
            return;
        }
        hideLoading();
        WKRApplication.getInstance().sessionStartTime = orderId;
        PayWayUtils.startWifiChannelPay(batchSubscribeListener.getActivity(), data);
    }

    /**
     * Makes the view visible and slides the content to its resting position; it does not reload
     * data.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        showWithAnimation();
    }

    /**
     * Shows the current balance with the number in red; called after each repricing and after a
     * purchase.
     */
    public void refreshBalance() {
        int balance = UserUtils.getUser().balance;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getResources().getString(R.string.balance_label));
        builder.append(" ");
        int start = builder.length();
        builder.append(String.valueOf(balance));
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_main)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        builder.append(getResources().getString(R.string.unit_point));
        balanceText.setText(builder);
        balanceText.setContentDescription("balance");
    }

    public void setStatParams(String posSource, String posSource2) {
        this.posSource = posSource;
        this.posSource2 = posSource2;
    }

    /**
     * Loads price data and resets per-book state, then lays out the panel and prices it. Calls
     * with bookId below 1 are ignored.
     */
    public void setData(String sourcePage, String fromItemCode, int bookId, int chapterId, boolean hasLoadingDownloaded,
            ChapterSubscribeFaceValueRespBean.DataBean data, boolean needTransPrice, boolean fromCurrentChapter,
            int vipBookType, String voucherId, List<BookChapterModel> seekBarChapters) {
        if (bookId < 1) {
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        this.sourcePage = sourcePage;
        this.fromItemCode = fromItemCode;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.hasLoadingDownloaded = hasLoadingDownloaded;
        subscribePrice = data;
        this.fromCurrentChapter = fromCurrentChapter;
        this.vipBookType = vipBookType;
        // Coupon state is reset here; the passed voucher id is applied later by applyIntentCoupon
        // once the row is known.
        couponList = data.getVoucher_list();
        couponId = voucherId;
        selectedCoupon = null;
        couponMoney = 0;
        payAmount = 0.0;
        this.seekBarChapters = seekBarChapters;
        vipNewStyle = VipUtil.isNewVipStyle();
        vipSelectedIcon.setSelected(true);
        vipTipsLayout.setVisibility(View.GONE);
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribePrice.getOptions();
        // Seek mode hides the free and option rows. Otherwise the base height depends on whether
        // the free row is shown: 353dp without it, 413dp with it, and 140dp when there are no
        // options.
        if (isCanShow()) {
            betsContainer.setVisibility(View.VISIBLE);
            freeTitleText.setVisibility(View.GONE);
            ll_row_normal_one.setVisibility(View.GONE);
            ll_row_normal_two.setVisibility(View.GONE);
            beginChapterText.setText(R.string.chapter_batch_subscribe_title);
            betsPayButton.setText(R.string.buy);
            contentHeight = DensityUtil.dp2px(getContext(), 326.0F);
            initSeekBar();
        } else {
            betsContainer.setVisibility(View.GONE);
            freeTitleText.setVisibility(View.VISIBLE);
            ll_row_normal_one.setVisibility(View.VISIBLE);
            ll_row_normal_two.setVisibility(View.VISIBLE);
            batchSubscribeTitleText.setText(R.string.chapter_batch_subscribe_title);
            if (options != null && !options.isEmpty()) {
                if (hasLoadingDownloaded) {
                    // This default row can be replaced by initSelectedGradient below.
                    currentRow = getFirstEnabledGradient(options);
                    freeTitleText.setVisibility(View.GONE);
                    contentHeight = DensityUtil.dp2px(getContext(), 353.0F);
                } else {
                    currentRow = 0;
                    freeTitleText.setVisibility(View.VISIBLE);
                    contentHeight = DensityUtil.dp2px(getContext(), 413.0F);
                }
                batchSubscribeTitleText.setVisibility(View.VISIBLE);
                beginChapterText.setVisibility(View.VISIBLE);
                ll_row_normal_one.setVisibility(View.VISIBLE);
                ll_row_normal_two.setVisibility(View.VISIBLE);
            } else {
                freeTitleText.setVisibility(View.VISIBLE);
                batchSubscribeTitleText.setVisibility(View.GONE);
                beginChapterText.setVisibility(View.GONE);
                ll_row_normal_one.setVisibility(View.GONE);
                ll_row_normal_two.setVisibility(View.GONE);
                contentHeight = DensityUtil.dp2px(getContext(), 140.0F);
            }
            if (hasLoadingDownloaded) {
                freeTitleText.setText(R.string.all_free_chapter_downloaded);
            } else {
                freeTitleText.setText(R.string.all_free_chapter);
            }
        }
        // Coupon and privacy rows add their heights to contentHeight so the hide distance covers
        // the whole panel.
        float couponHeight = DensityUtil.dp2px(50.0F);
        if (needShowCoupon()) {
            couponSeparator.setVisibility(View.VISIBLE);
            couponContainer.setVisibility(View.VISIBLE);
            contentHeight += couponHeight;
        } else {
            couponSeparator.setVisibility(View.GONE);
            couponContainer.setVisibility(View.GONE);
        }
        if (ReadConfigUtil.isPrivacyCheckEnabled() && !PrefConfig.isHasAgreeProvancy()) {
            privacyCheckBox.setVisibility(View.VISIBLE);
            contentHeight += (float) DensityUtil.dp2px(24.0F);
        } else {
            privacyCheckBox.setVisibility(View.GONE);
        }
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            StatManager.getInstance()
                    .reportExposure(getExtSourceId(), getPageCode(), "wkr13501", "wkr1350101", -1, null,
                            System.currentTimeMillis(), -1, buildPrivacyStat(true, false));
            privacyCheckBox.setOnClickListener(this);
        }
        // With the privacy box the bottom area grows from 114dp to 138dp and the resting offset
        // from 50dp to 74dp, matching the extra 24dp.
        if (privacyCheckBox.getVisibility() == View.VISIBLE) {
            bottomBarHeight = DensityUtil.dp2px(getContext(), 74.0F);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) batchBottomContainer.getLayoutParams();
            params.height = DensityUtil.dp2px(138.0F);
            batchBottomContainer.setLayoutParams(params);
        } else {
            bottomBarHeight = DensityUtil.dp2px(getContext(), 50.0F);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) batchBottomContainer.getLayoutParams();
            params.height = DensityUtil.dp2px(114.0F);
            batchBottomContainer.setLayoutParams(params);
        }
        int addNavigationBarHeight = navigationBarHeight = getAddNavigationBarHeight();
        // Starting the content a full contentHeight down lets showWithAnimation at the end slide
        // it in from below.
        if (needTransPrice) {
            contentRootView.setTranslationY(contentHeight - addNavigationBarHeight);
        }
        refreshBeginChapter();
        refreshGradients();
        // Stores the pay ways and charge options from this response in ReaderSettings as a charge
        // value type.
        chargeValueBean = new ChargeValueTypeResBean.DataBean();
        chargeValueBean.setPayWays(data.getPayways());
        chargeValueBean.setCharge_options(data.getCharge_options());
        ReaderSettings.getInstance().setChargeValueType(chargeValueBean);
        // Order matters: the row is chosen first, then the voucher from the caller may change it,
        // then the selection is drawn. Coupon and price are computed last, once the row is final.
        initSelectedGradient(options);
        applyIntentCoupon(options);
        refreshGradientSelection();
        refreshPayWayIcon();
        CouponBean coupon = selectedCoupon;
        // A coupon already matched from the passed id is kept; otherwise the best usable one for
        // the chosen row is selected.
        selectCoupon(coupon == null ? CouponUtil.getBestCoupon(2, getSelectGradientPoints(), null, couponList) : coupon,
                true);
        updateBottomPriceInfo(false);
        showWithAnimation();
    }

    public void hideLoading() {
        BatchSubscribeCallback listener = batchSubscribeListener;
        if (listener != null) {
            listener.dismissLoading();
        }
    }

    public String getFromItemCode() {
        return fromItemCode;
    }

    /**
     * Pay SDK results are broadcast, so only the one for this view's order, matched through
     * sessionStartTime, is handled. Success queries the server; cancel and failure cancel the order and
     * offer the discount order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if (PayEventCodes.ALI_PAY_SUCCESS == event.getCode()) {
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, tag, 0);
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "0", event.getStatCode()));
        } else if (PayEventCodes.ALI_PAY_CANCEL == event.getCode()) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "c_80002", event.getStatCode()));
            showDiscountOrderDialog();
        } else if (PayEventCodes.ALI_PAY_FAILURE == event.getCode()) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "c_80001", event.getStatCode()));
            showDiscountOrderDialog();
        }
    }

    /**
     * Result of the purchase sent with the current tag. On success the loading state stays;
     * handleChapterBatchDownloadEvent, matched by the same tag, clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBatchSubscribe(ChapterBatchBuyRespBean bean) {
        if (!tag.equals(bean.getTag())) {
            return;
        }
        StatManager.getInstance()
                .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701059", bookId, null,
                        System.currentTimeMillis(),
                        buildSubscribeStat(orderId, String.valueOf(ChargeErrorUtil.getErrorCode(bean))));
        int code = bean.getCode();
        String voucherId = null;
        if (code == 0) {
            BatchSubscribeCallback listener = batchSubscribeListener;
            if (listener != null) {
                listener.onSubscribeSuccess();
            }
            refreshBalance();
            if (batchSubscribeListener != null && bean.getData() != null) {
                batchSubscribeListener.onChaptersSubscribed(bean.getData().getChapter_ids());
            }
            // Removes the voucher the server reports as spent; a null voucher id leaves the list
            // unchanged.
            removeCoupon(bean.getData() != null ? bean.getData().getUser_voucher_id() : voucherId);
        } else {
            ToastUtil.show("\u8d2d\u4e70\u5931\u8d25", true);
            updateBottomPriceInfo(true);
            isSubmitSubscribe = false;
            loadingView.setVisibility(View.GONE);
            hideWithAnimation(null);
            hideLoading();
        }
        // After any result, auto-buy may be switched on for this book if it is globally open and
        // the user never set it. Login type 0 additionally requires a network connection.
        if (UserUtils.getLoginType() == 0) {
            if (AutoBuyUtils.isAutoBuyOpen(ReaderSettings.getInstance().getSwitchForceAutoBuyOpen())
                    && !ReaderSettings.getInstance().isHandledAutoBuyByUser(bookId)
                    && NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                // Reads the stored read status on a worker thread and acts only when auto-buy is
                // still off for this book.
                WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BookReadStatusModel model = BookShelfDao.getInstance().getBookReadStatus(bookId);
                        if (model != null && model.auto_buy <= 0) {
                            BookCachePresenter.getInstance().setAutoBuy(bookId, 1);
                            ToastUtil.showToast(R.string.show_auto_buy_tips);
                            EventBus.getDefault().post(new AutoBuyChangeEvent(1, bookId));
                        }
                    }
                });
            }
        } else if (AutoBuyUtils.isAutoBuyOpen(ReaderSettings.getInstance().getSwitchForceAutoBuyOpen())
                && !ReaderSettings.getInstance().isHandledAutoBuyByUser(bookId)) {
            WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
                @Override
                public void run() {
                    BookReadStatusModel model = BookShelfDao.getInstance().getBookReadStatus(bookId);
                    if (model != null && model.auto_buy <= 0) {
                        BookCachePresenter.getInstance().setAutoBuy(bookId, 1);
                        ToastUtil.showToast(R.string.show_auto_buy_tips);
                        EventBus.getDefault().post(new AutoBuyChangeEvent(1, bookId));
                    }
                }
            });
        }
    }

    /**
     * Shows the download progress of this view's request on both buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadProgress(DownloadProgressEvent event) {
        if (tag.equals(event.getTag()) && event.getBookId() == bookId) {
            batchBuyButton.setText(String.format(getResources().getString(R.string.downloading_progress),
                    Integer.valueOf(event.getProgress())));
            betsPayButton.setText(String.format(getResources().getString(R.string.downloading_progress),
                    Integer.valueOf(event.getProgress())));
        }
    }

    /**
     * End of the free or purchased download for this tag and book. Any code ends the request,
     * reprices, closes the panel and unlocks clicks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadEvent(ChapterBatchDownloadEvent event) {
        if (!tag.equals(event.getTag())) {
            return;
        }
        if (event.getBookId() != bookId) {
            return;
        }
        if (event.getCode() == 0) {
            ToastUtil.show("\u4e0b\u8f7d\u5b8c\u6210");
        } else if (event.getCode() == -2) {
            ToastUtil.show("\u6ca1\u6709\u514d\u8d39\u3001\u5df2\u8d2d\u4e70\u7684\u7ae0\u8282");
        } else {
            ToastUtil.show("\u4e0b\u8f7d\u5931\u8d25");
        }
        updateBottomPriceInfo(true);
        hideWithAnimation(null);
        isSubmitSubscribe = false;
        loadingView.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * Forwards each chapter downloaded for this tag to the listener, but only when chapterId is
     * positive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterDownload(BookReadRespBean bean) {
        if (tag.equals(bean.getTag()) && bean.getCode() == 0) {
            BookReadModel data = bean.getData();
            if (data != null && chapterId > 0) {
                BatchSubscribeCallback listener = batchSubscribeListener;
                if (listener != null) {
                    listener.onChapterDownloaded(data.getChapter_id());
                }
            }
        }
    }

    /**
     * Server answer to a charge check for this tag. State 2 counts as paid and leads to
     * onChargeSuccess; any other state keeps the order and shows the confirm dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean bean) {
        if (!tag.equals(bean.getTag())) {
            return;
        }
        // A nonzero code is a failed check: a network toast for -3, a generic failure toast
        // otherwise, and the paying flag is cleared.
        if (bean.getCode() != 0) {
            if (bean.getCode() == -3) {
                ToastUtil.show(getResources().getString(R.string.network_exception_tips), true);
            } else {
                ToastUtil.show("\u5145\u503c\u5931\u8d25", true);
            }
            String message = bean.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = "check charge from server failed";
            }
            hideLoading();
            BatchSubscribeCallback listener = batchSubscribeListener;
            if (listener != null) {
                listener.setPaying(false);
            }
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(),
                            buildStatJson(orderId, String.valueOf(ChargeErrorUtil.getErrorCode(bean)), message));
            return;
        }
        hideLoading();
        if (bean != null && bean.getData() != null && bean.getData().getState() == 2) {
            onChargeSuccess(bean);
        } else {
            BatchSubscribeCallback listener = batchSubscribeListener;
            if (listener != null) {
                listener.setPaying(false);
            }
            showPayCheckDialog();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(),
                            buildStatJson(orderId, "c_10001",
                                    "state_" + (bean.getData() == null ? "" : bean.getData().getState())));
        }
    }

    /**
     * Order creation result for this tag. Success hands off to handleChargeResponse; errors show a
     * toast and report the code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean bean) {
        if (!tag.equals(bean.getTag())) {
            return;
        }
        if (bean.getCode() == 0 && bean.getData() != null) {
            handleChargeResponse(bean);
        } else {
            String message = bean.getMessage();
            if (bean.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else if (bean.getCode() == 101023) {
                ToastUtil.showToast(WKRApplication.getInstance(),
                        TextUtils.isEmpty(message)
                                ? "\u8bf7\u6c42\u652f\u4ed8\u5f02\u5e38\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f"
                                : message);
            } else if (bean.getCode() != 1) {
                ToastUtil.showToast(WKRApplication.getInstance(),
                        TextUtils.isEmpty(message) ? "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5" : message);
            }
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701016", bookId, null,
                            System.currentTimeMillis(),
                            buildStatJson(orderId, "" + ChargeErrorUtil.getErrorCode(bean)));
        }
    }

    /**
     * Re-reads the default pay way when another screen changes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePriceChoose(ChangeChoosePayEvent event) {
        refreshPayWayIcon();
    }

    /**
     * Same flow as the other pay handlers, keyed on the response code of the WeiXinPayEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        int tagResp = event.getTagResp();
        if (tagResp == PayEventCodes.WX_PAY_SUCCESS) {
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, tag, 0);
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, event.getStatCode(), event.getStatMsg()));
        } else if (tagResp == PayEventCodes.WX_PAY_CANCEL) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, event.getStatCode(), event.getStatMsg()));
            showDiscountOrderDialog();
        } else if (tagResp == PayEventCodes.WX_PAY_FAILURE) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, event.getStatCode(), event.getStatMsg()));
            showDiscountOrderDialog();
        }
    }

    /**
     * Unlike the other pay handlers, cancel and failure here do not offer the discount order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, tag, 0);
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "0", "wifi pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "c_40002", "wifi pay cancel"));
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "c_40001", "wifi pay failed"));
        }
    }

    /**
     * Success queries the server, while cancel and failure cancel the order and offer the discount
     * order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent event) {
        if (WKRApplication.getInstance().sessionStartTime != orderId) {
            return;
        }
        if ("wifi_sdk_pay_success".equals(event.getTag())) {
            showLoading("\u6b63\u5728\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c...");
            ChargePresenter.getInstance().checkCharge(getPayWayCode(), orderId, tag, 0);
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr27010111", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "0", "wifi sdk pay success"));
        } else if ("wifi_sdk_pay_cancel".equals(event.getTag())) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "c_70002", "wifi sdk pay cancel"));
            showDiscountOrderDialog();
        } else if ("wifi_sdk_pay_failure".equals(event.getTag())) {
            ChargePresenter.getInstance().cancelOrder(orderId);
            hideLoading();
            StatManager.getInstance()
                    .onCustomEvent(getExtSourceId(), getPageCode(), getPosCode(), "wkr2701017", bookId, null,
                            System.currentTimeMillis(), buildStatJson(orderId, "c_70001", "wifi sdk pay failed"));
            showDiscountOrderDialog();
        }
    }

    /**
     * Slides the content down by contentHeight, then hides the view, runs the runnable and tells
     * the listener. Callers pass a runnable when a follow-up must wait until the panel is gone.
     */
    public void hideWithAnimation(final Runnable runnable) {
        Animator animator = priceAnimator;
        if (animator != null && animator.isRunning()) {
            priceAnimator.cancel();
        }
        navigationBarHeight = getAddNavigationBarHeight();
        View contentRootView = this.contentRootView;
        priceAnimator = ObjectAnimator.ofFloat(contentRootView, View.TRANSLATION_Y,
                new float[]{contentRootView.getTranslationY(), contentHeight - navigationBarHeight});
        priceAnimator.setDuration(300L);
        priceAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                NewChapterBatchSubscribeView.this.setVisibility(View.GONE);
                if (runnable != null) {
                    runnable.run();
                }
                animating = false;
                if (batchSubscribeListener != null) {
                    batchSubscribeListener.onViewHidden();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }
        });
        priceAnimator.start();
        // Runs right after the slide starts, so an open popup does not outlive the panel.
        dismissPopup();
        // Only a nonzero seek position is remembered for initSeekBar, so a seek bar left at 0 does
        // not wipe the stored one.
        if (isCanShow() && betsSeekBar.getProgress() > 0) {
            ReaderPrefs.setBatchSubscribeProgress(betsSeekBar.getProgress());
        }
    }

    /**
     * The view receives events only while attached; onDetachedFromWindow unregisters it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        if (!animating && !isSubmitSubscribe && !com.zennora.reader.util.ClickUtils.isClickTooFast()) {
            switch (view.getId()) {
                case R.id.btn_buy:
                    submitSubscribe();
                    break;
                case R.id.btn_other_charge: {
                    BatchSubscribeCallback listener = batchSubscribeListener;
                    if (listener != null) {
                        Activity activity = listener.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            ActivityNavigator.openChargeFromItem(activity, fromItemCode, 5);
                            isOtherCharging = true;
                            balanceBeforeCharge = UserUtils.getUser().balance;
                        }
                    }
                    break;
                }
                case R.id.btn_pay:
                    submitCharge();
                    break;
                case R.id.iv_experience_vip_selector:
                    // Toggling the experience VIP changes isExperienceVipSelected, so prices are
                    // recomputed at once.
                    if (vipSelectedIcon.isSelected()) {
                        vipSelectedIcon.setSelected(false);
                    } else {
                        vipSelectedIcon.setSelected(true);
                    }
                    updateBottomPriceInfo(true);
                    break;
                case R.id.iv_pay_tip_icon:
                    showPriceDetailPopup();
                    break;
                case R.id.iv_vip_benefits:
                    showVipRightDialog();
                    break;
                case R.id.ll_coupon_item:
                    // Opens the coupon dialog only when coupons exist. It lists the coupons usable
                    // at the current price, or all of them when none is usable.
                    if (hasCoupons()) {
                        if (couponSelectionDialog == null) {
                            couponSelectionDialog = new CouponSelectDialog(batchSubscribeListener.getActivity(),
                                    new CouponSelectDialog.CouponSelectListener() {
                                        @Override
                                        public void onCouponSelected(CouponBean coupon) {
                                            // When no coupon fits the current price, a chosen
                                            // coupon moves the seek bar or switches to a row that
                                            // can use it; if none can, a toast is shown and the
                                            // selection stays as it was.
                                            if (CouponUtil.getUsableCoupons(2, getSelectGradientPoints(), null,
                                                    couponList).size() == 0 && coupon != null) {
                                                if (isCanShow()) {
                                                    if (!couponFit(coupon)) {
                                                        ToastUtil.showToast(R.string.voucher_cant_use_tips);
                                                    }
                                                } else {
                                                    int row = findGradientForCoupon(subscribePrice.getOptions(), coupon);
                                                    if (row > 0) {
                                                        currentRow = row;
                                                        refreshGradientSelection();
                                                        selectCoupon(coupon, true);
                                                        updateBottomPriceInfo(true);
                                                    } else {
                                                        ToastUtil.showToast(R.string.voucher_cant_use_tips);
                                                    }
                                                }
                                            } else {
                                                selectCoupon(coupon, true);
                                                // Choosing no coupon sets couponCancelled, so later
                                                // repricing does not pick one by itself.
                                                couponCancelled = coupon == null;
                                                updateBottomPriceInfo(true);
                                            }
                                        }
                                    });
                        }
                        List<CouponBean> usableCoupons = CouponUtil.getUsableCoupons(2, getSelectGradientPoints(), null,
                                couponList);
                        couponSelectionDialog.setData(usableCoupons.size() == 0 ? couponList : usableCoupons,
                                selectedCoupon);
                        couponSelectionDialog.show();
                    }
                    break;
                case R.id.ll_vip_tips:
                    // The plain VIP prompt opens the VIP page after the panel has slid away; it is
                    // not acted on while the experience offer shows or for a VIP.
                    if (!showExperienceVip && !UserUtils.getUser().isVip() && batchSubscribeListener != null) {
                        hideWithAnimation(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("vipbooktype", vipBookType);
                                    if (chapterId != 0) {
                                        object.put("chapter", chapterId);
                                    }
                                    StatManager.getInstance()
                                            .reportClick(getExtSourceId(), getPageCode(), getPosCode(),
                                                    getVipTipsItemCode(), bookId, null, System.currentTimeMillis(), -1,
                                                    object);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                batchSubscribeListener.openVipPage();
                            }
                        });
                    }
                    break;
                case R.id.privacy_checkbox:
                    StatManager.getInstance()
                            .reportClick(getExtSourceId(), getPageCode(), "wkr13501", "wkr1350101", -1, null,
                                    System.currentTimeMillis(), -1, buildPrivacyStat(false, privacyCheckBox.isChecked()));
                    break;
                case R.id.tv_custom:
                    // Custom range: the panel closes first, then DownloadActivity starts for
                    // result with the book, chapter and the server's config options.
                    hideWithAnimation(new Runnable() {
                        @Override
                        public void run() {
                            if (batchSubscribeListener == null) {
                                return;
                            }
                            Activity activity = batchSubscribeListener.getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                Intent intent = new Intent(activity, DownloadActivity.class);
                                intent.putExtra("wkwnreader.intent.extra.BOOK_ID", bookId);
                                intent.putExtra("wkwnreader.intent.extra.CHAPTER_ID", chapterId);
                                intent.putExtra("wkwnreader.intent.extra.SUBSCRIBE_GRADIENT",
                                        (Serializable) subscribePrice.getConfig_options());
                                batchSubscribeListener.startActivityForResult(intent, 205);
                            }
                        }
                    });
                    break;
                // Selecting the free row clears the coupon, since nothing is bought.
                case R.id.tv_free:
                    if (currentRow != 0) {
                        currentRow = 0;
                        if (ReadConfigUtil.isRememberGradientEnabled()) {
                            ReaderSettings.getInstance().setBatchSubscribeGradient(currentRow);
                        }
                        refreshGradientSelection();
                        selectCoupon(null, true);
                        updateBottomPriceInfo(true);
                    }
                    break;
                case R.id.tv_gradient1:
                    // Rows switch only to a different row that exists; the row is remembered when
                    // enabled, the best coupon is picked and the panel reprices.
                    if (currentRow != 1 && isGradientAvailable(1)) {
                        currentRow = 1;
                        if (ReadConfigUtil.isRememberGradientEnabled()) {
                            ReaderSettings.getInstance().setBatchSubscribeGradient(currentRow);
                        }
                        refreshGradientSelection();
                        selectCoupon(CouponUtil.getBestCoupon(2, getSelectGradientPoints(), null, couponList), true);
                        updateBottomPriceInfo(true);
                    }
                    break;
                case R.id.tv_gradient2:
                    if (currentRow != 2 && isGradientAvailable(2)) {
                        currentRow = 2;
                        if (ReadConfigUtil.isRememberGradientEnabled()) {
                            ReaderSettings.getInstance().setBatchSubscribeGradient(currentRow);
                        }
                        refreshGradientSelection();
                        selectCoupon(CouponUtil.getBestCoupon(2, getSelectGradientPoints(), null, couponList), true);
                        updateBottomPriceInfo(true);
                    }
                    break;
                case R.id.tv_gradient_all:
                    if (currentRow != 3 && isGradientAvailable(3)) {
                        currentRow = 3;
                        if (ReadConfigUtil.isRememberGradientEnabled()) {
                            ReaderSettings.getInstance().setBatchSubscribeGradient(currentRow);
                        }
                        refreshGradientSelection();
                        selectCoupon(CouponUtil.getBestCoupon(2, getSelectGradientPoints(), null, couponList), true);
                        updateBottomPriceInfo(true);
                    }
                    break;
                // A zero chapter count happens at progress 0; it is refused with a toast before
                // any request is sent.
                case R.id.tv_seek_buy:
                    if (getSeekBarCount() == 0) {
                        ToastUtil.showToast(R.string.please_choose_valid_chapters);
                        return;
                    }
                    submitSubscribe();
                    break;
                case R.id.view_stub:
                    hideWithAnimation(null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * On every ACTION_DOWN the price popup is closed and the result is remembered for
     * showPriceDetailPopup. The event still goes on to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            popupDismissedOnTouch = dismissPopup();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * True from a purchase request until a failure or download-finished handler clears it.
     */
    public boolean isSubscribing() {
        return isSubmitSubscribe;
    }

    public void setBatchSubscribeListener(BatchSubscribeCallback listener) {
        batchSubscribeListener = listener;
    }

    public void setBookDetailActivityStyle(int style) {
        bookDetailActivityStyle = style;
    }

    public void setNeedAddNavigationHeight(boolean needAddNavigationHeight) {
        this.needAddNavigationHeight = needAddNavigationHeight;
    }

    /**
     * Row 0 is always available. Row 1 needs one option, row 2 needs two, and any higher row needs
     * three. A null options list makes every paid row unavailable.
     */
    public boolean isGradientAvailable(int row) {
        if (row == 0) {
            return true;
        }
        List<ChapterSubscribeFaceValueRespBean.DataBean.OptionsBean> options = subscribePrice.getOptions();
        if (options == null) {
            return false;
        }
        if (row == 1) {
            return options.size() > 0;
        }
        if (row == 2) {
            return options.size() > 1;
        }
        return options.size() > 2;
    }

    /**
     * Drops the listener. Later callbacks skip the calls that check for null, and
     * handleChargeResponse just closes the panel.
     */
    public void release() {
        batchSubscribeListener = null;
    }

    public NewChapterBatchSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewChapterBatchSubscribeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Returns 0, so every navigation bar offset computed from it is zero.
     */
    private int getAddNavigationBarHeight() {
        return 0;
    }
}
