/*
 * Drives a sign-in screen: it renders a month calendar of up to 31 day cells from a server detail
 * response, signs the user in or back-fills missed days, opens a lottery child fragment and prize
 * dialogs, and runs a one-off charge flow for an activity banner. Requests go out through
 * ChargePresenter, and results are received by @Subscribe handlers on the main thread. Requests
 * and their handlers therefore share state through fields such as signInType, autoSignIn,
 * pendingSupplementDate, orderId and signInDetail. A charge starts in startChargePay, is answered
 * in handleChargeOrder, continues through one of the pay-event handlers, and ends in
 * handleChargeCheck; the order id stored in the application's sessionStartTime decides which pay
 * events are acted on. initView runs from onCreateView before any handler touches views, because
 * it binds the cells and measures the row height that expand and collapse animate to.
 */
package com.zennora.reader.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.ChargeActivity;
import com.zennora.reader.activity.NewChargeActivity;
import com.zennora.reader.activity.SignInVipActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.fragment.BigPrizeDialog;
import com.zennora.reader.dialog.DiscountOrderDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PayCheckDialog;
import com.zennora.reader.event.AliPayEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.LotteryTimesEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.WeiXinPayEvent;
import com.zennora.reader.event.WifiEvent;
import com.zennora.reader.event.WifiPaySdkEvent;
import com.zennora.reader.mvp.model.RespBean.ActivityRespBean;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.mvp.model.RespBean.PayWaysBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInDetailStateViewBean;
import com.zennora.reader.mvp.model.RespBean.SignInIndexRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.RewardAdManager;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.constant.PayEventCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ChargeErrorUtil;
import com.zennora.reader.util.ChargeHelper;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.PayWayUtils;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.RippleBackground;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Sign-in fragment with calendar, lottery, activity banner, luxury sign-in, and payment dialogs.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener {

    // ===== Layout / container =====
    private View vipBanner;
    /**
     * Text inside the VIP banner; handleSignInDetail fills it either with a buy-VIP prompt or with
     * a supplement-count message whose number is drawn in red.
     */
    private TextView vipSignTips;
    private ImageView vipArrow;
    /**
     * Regular sign-in block; updateLuxurySignIn shows it only while the luxury entry is hidden, so
     * one of the two is visible at a time.
     */
    private LinearLayout contactedSignInLayout;

    // ===== Sign-in info =====
    private TextView signInDays;
    /**
     * Main button with three states set in handleSignInDetail: enabled and unselected to sign in,
     * disabled once signed with no draws left, enabled and selected to open the lottery; onClick
     * reads the selected flag to choose between signIn and showLotteryDialog.
     */
    private TextView signInBtn;
    private TextView signInAllDays;
    /**
     * Remaining-draw label, made visible only while the main button is in its lottery state.
     */
    private TextView signInLotteryCount;
    /**
     * Shows the year and month of the server time from the latest detail response.
     */
    private TextView signInTime;
    /**
     * Link to the month's winning list; expandList shows it only with a non-empty draw URL, and
     * updateExpandLayout hides it again when the calendar collapses.
     */
    private TextView monthWinningList;

    // ===== Calendar month container =====
    private TextView expandButton;

    // ===== First week row =====
    private LinearLayout signInTimesLayout1;
    /**
     * The numbered day cells are read only by initView, which copies them into dayTextViews in day
     * order; everything else reaches the cells through that list.
     */
    private TextView signInTimes1;
    private TextView signInTimes2;
    private TextView signInTimes3;
    private TextView signInTimes4;
    private TextView signInTimes5;
    private TextView signInTimes6;
    private TextView signInTimes7;

    // ===== Second week row =====
    private LinearLayout signInTimesLayout2;
    private TextView signInTimes8;
    private TextView signInTimes9;
    private TextView signInTimes10;
    private TextView signInTimes11;
    private TextView signInTimes12;
    private TextView signInTimes13;
    private TextView signInTimes14;

    // ===== Third week row =====
    private LinearLayout signInTimesLayout3;
    private TextView signInTimes15;
    private TextView signInTimes16;
    private TextView signInTimes17;
    private TextView signInTimes18;
    private TextView signInTimes19;
    private TextView signInTimes20;
    private TextView signInTimes21;

    // ===== Fourth week row =====
    private LinearLayout signInTimesLayout4;
    private TextView signInTimes22;
    private TextView signInTimes23;
    private TextView signInTimes24;
    private TextView signInTimes25;
    private TextView signInTimes26;
    private TextView signInTimes27;
    private TextView signInTimes28;

    // ===== Fifth week row =====
    private LinearLayout signInTimesLayout5;
    private TextView signInTimes29;
    private TextView signInTimes30;
    private TextView signInTimes31;

    /**
     * The cell for day N sits at index N-1; refilled in initView for each new view.
     */
    private List<TextView> dayTextViews = new ArrayList<>();

    // ===== Fragments / Dialogs =====
    private SignInLotteryFragment lotteryDialogFragment;
    /**
     * Last big prize dialog, kept so showBigPrizeDialog can skip opening a second one while this
     * one is still showing.
     */
    private BigPrizeDialog bigPrizeDialog;
    /**
     * Created once on first use; its confirm action re-queries the current order and its cancel
     * action offers the discount dialog; onResume also re-queries while it is showing.
     */
    private PayCheckDialog payDialog;
    /**
     * Created once on first use and reused for every coupon result.
     */
    private BalanceDialog couponDialog;

    /**
     * Captured in onCreateView and used afterwards for dialogs, intents and toasts.
     */
    private Context context;

    // ===== Measured height of one calendar row =====
    private int signInTimesLayoutHeight;

    // ===== Activity banner =====
    private RelativeLayout redPacketLayout;
    /**
     * Holds the banner text built by showRedPacketBanner, with any marked part styled.
     */
    private TextView redPacketText;
    /**
     * Activity behind the banner; replaced by each successful detail response and by lottery
     * callbacks, and read by startChargePay as the activity being paid for.
     */
    private ActivityRespBean.DataBean activityBean = null;

    /**
     * Ripple runs only while the main button is in its lottery state; every path that touches it
     * null-checks it first.
     */
    private RippleBackground rippleBackground;

    // ===== Luxury sign-in =====
    private RelativeLayout luxurySignInLayout;
    /**
     * Rocked back and forth by luxuryAnimator while the luxury entry is visible.
     */
    private ImageView luxurySignInClock;
    private TextView luxurySignInBg;
    private TextView luxurySignInName;
    /**
     * Created lazily once, repeats without end, and is cancelled when the luxury entry hides or
     * the fragment is destroyed.
     */
    private ValueAnimator luxuryAnimator;

    /** Data from server for sign-in detail. */
    private SignInDetailRespBean signInDetail = null;

    /** Activity for payment flow. */
    private ActivityRespBean.DataBean payActivityBean = null;

    // ===== Stat flags =====
    private boolean firstViewStat = true;
    /**
     * Each first*Stat flag lets its exposure be reported once per fragment instance rather than on
     * every detail refresh.
     */
    private boolean firstLotteryStat = true;
    private boolean firstDetailStat = true;

    /**
     * Shared by sign-in and payment requests; created lazily in showLoading and dismissed by the
     * response handlers.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Set before a refresh whose result should open the lottery; handleSignInDetail acts on it
     * when draws remain and clears it at its end, whether the response succeeded or not.
     */
    private boolean showLotteryOnResume = false;

    // ===== Sign-in flow state =====
    /** 1 = sign-in, 2 = charge / refresh, 3 = supplement sign-in */
    private int signInType = 1;
    /**
     * When true, the next detail response showing today unsigned starts a silent signIn, which
     * only does anything for a logged-in user; it starts true so the first load signs in, and is
     * cleared after one use, on load failure, and on failed login.
     */
    private boolean autoSignIn = true;
    /**
     * Day number parsed from the last tapped cell's text; it is 1-based, so the cell for day 3
     * reads list index 2.
     */
    private int clickedDay = 0;
    /**
     * Missed date tapped while logged out; handleSignInDetail replays it after login and then
     * clears it, and handleLoginEvent drops it if login fails.
     */
    private String pendingSupplementDate = null;
    /**
     * Source code set from outside by setSupplementSource; forwarded to the charge page and used
     * in sign-in stats, where wkr40301 replaces null.
     */
    private String supplementSource;

    // ===== Payment state =====
    private ChargeRespBean.DataBean chargeData;
    /**
     * fast_pay from the last order; 1 means the order is checked straight away without launching a
     * payment, and the value is reported as is_quickpay.
     */
    private int fastPayFlag;
    /**
     * Created lazily by handleChargeOrder on the first non-fast-pay order and reused.
     */
    private ChargeHelper chargeHelper;
    /**
     * Set from the pay result's needCheck after a successful launch and consumed once by the next
     * onResume.
     */
    private boolean pendingPayResult;             // query the order result on resume
    /**
     * Id of the current order, -1 when none; startChargePay resets it so late pay events for an
     * old order no longer equal sessionStartTime and are ignored.
     */
    private long orderId = -1;
    /**
     * Item code of the click that started the charge, attached to every charge stat; it may be
     * null when the charge came from a banner or lottery tap.
     */
    private String payItemCode = null;
    /**
     * Item code of the last banner whose exposure was reported, so the same banner is not reported
     * again on each refresh.
     */
    private String clickedItemCode = null;

    /**
     * Show the red packet banner and move the expand button from
     * center-horizontal to align-parent-end.
     *
     * @param activityBean the activity data to display
     * @param reportStat whether to report the banner-shown stat
     */
    private void showRedPacketBanner(ActivityRespBean.DataBean activityBean, boolean reportStat) {
        // Builds the banner text from the activity title, where one <red>...</red> pair marks a
        // part drawn in red at 15dp; an empty title returns before the banner or the expand button
        // are touched.
        String content = activityBean.getTitle();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Example: for "Get <red>5</red> coins", startIndex is 4 and endIndex is 10; the builder
        // holds "Get 5 coins" and the spans run from 4 to 10-5=5, covering "5", because dropping
        // the five-character opening tag moves the end back by five.
        int startIndex = content.indexOf("<red>");
        int endIndex = content.indexOf("</red>");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // startIndex must be above 0, so a tag at the very start is not parsed and the raw title,
        // tags included, is shown.
        if (startIndex > 0 && endIndex > 0 && endIndex > startIndex) {
            builder.append(content.substring(0, startIndex));
            builder.append(content.substring(startIndex + 5, endIndex));
            builder.append(content.substring(endIndex + 6));
            builder.setSpan(
                    new ForegroundColorSpan(
                            WKRApplication.get()
                                    .getResources()
                                    .getColor(R.color.red_del)),
                    startIndex,
                    endIndex - 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            builder.setSpan(
                    new AbsoluteSizeSpan(15, true),
                    startIndex,
                    endIndex - 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            builder.append(content);
        }
        redPacketText.setText(builder);
        redPacketLayout.setVisibility(View.VISIBLE);
        String itemCode = activityBean.getItem_code();
        // Exposure is reported only when the caller asks and only for an item code different from
        // the last one reported; lottery reward taps pass false.
        if (reportStat && itemCode != null && !itemCode.equals(clickedItemCode)) {
            clickedItemCode = itemCode;
            StatManager.getInstance().reportExposure(
                    getPageName(),
                    getPageId(),
                    "wkr6304",
                    itemCode,
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1,
                    null
            );
        }

        // Swap the center-horizontal constraint with alignParentEnd on the expand button
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) expandButton.getLayoutParams();
        // With the banner shown, the expand button becomes 57dp tall and moves from the centre to
        // the end edge; hideRedPacket reverses these rule and padding changes.
        layoutParams.height = DensityUtil.dp2px(57.0F);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        expandButton.setLayoutParams(layoutParams);
        // Bottom padding is 0 here, against the 8dp hideRedPacket restores when the button is
        // centred again.
        expandButton.setPaddingRelative(
                DensityUtil.dp2px(6.5F), 0, DensityUtil.dp2px(6.0F), DensityUtil.dp2px(0.0F)
        );
    }

    /**
     * Handle a click on a calendar day cell. Triggers sign-in or supplement-sign
     * depending on the day's current status.
     */
    private void handleDayClick(View dayView) {
        // Needs a loaded detail with a non-empty day list; the cell's tag, set by setDayState,
        // carries that day's status code.
        if (signInDetail == null) {
            return;
        }
        List<SignInDetailRespBean.SignInDetailList> signInList =
                signInDetail.getData().getSignin_list();
        if (signInList == null || signInList.isEmpty()) {
            return;
        }
        Object status = dayView.getTag();
        // Only cells tagged by setDayState pass; any other view sent here from onClick's default
        // branch is ignored.
        if (!(dayView instanceof TextView) || !(status instanceof Integer)) {
            return;
        }
        String dateDesc;
        try {
            // The day number comes from the cell text and indexes the list from 1, so tapping "12"
            // reads entry 11; non-numeric text or a day past the end of the list throws and the
            // tap is dropped.
            clickedDay = Integer.parseInt(((TextView) dayView).getText().toString());
            SignInDetailRespBean.SignInDetailList dayData = signInList.get(clickedDay - 1);
            dateDesc = dayData.getDate();
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        // A zero day or an entry with no date is ignored before any action or stat.
        if (clickedDay <= 0 || TextUtils.isEmpty(dateDesc)) {
            return;
        }
        int statusCode = ((Integer) status).intValue();
        // Status 4 starts an ordinary signIn and status 5 a supplementSignIn for that entry's
        // date; any other status only gets the click stat below.
        if (statusCode == 4) {
            // Not signed — trigger sign-in
            signIn(false, "wkr6303", "wkr630302");
        } else if (statusCode == 5) {
            // Missed — trigger supplement sign
            supplementSignIn(dateDesc);
        }

        // The click stat is sent for every accepted tap whatever the status, with the entry's date
        // as the day parameter.
        try {
            JSONObject param = new JSONObject();
            param.put("day", dateDesc);
            StatManager.getInstance().reportClick(
                    getPageName(),
                    getPageId(),
                    "wkr6303",
                    "wkr630302",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1,
                    param
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle supplement sign-in for a missed day.
     *
     * Behavior depends on user state:
     * - Logged out → remember the date and ask for login
     * - Supplement sign-ins left → call the API directly
     * - Not a VIP and VIP is open → open the VIP sign-in page
     * - Otherwise → open the charge page for this date
     *
     * @param supplementDate the missed date
     */
    private void supplementSignIn(@NonNull String supplementDate) {
        // Callers must have a loaded signInDetail, since its data is read without a null check;
        // handleDayClick checks it and handleSignInDetail assigns it before calling.
        if (VipUtil.isLogin()) {
            // Free supplement sign-ins left are spent directly; signInType 3 makes
            // handleSignInIndexl show the free-supplement toast and report under the supplement
            // stat codes.
            if (signInDetail.getData().getSupplement_sign_count() > 0) {
                showLoading(null);
                signInType = 3;
                ChargePresenter.getInstance().signInDay(supplementDate);
                return;
            }
            // Non-VIPs go to the VIP sign-in page when VIP purchase is open; request code 4112
            // lets onActivityResult sign the returned date or refresh.
            if (!VipUtil.isVip() && UserUtils.getUser().isVipOpen()) {
                Intent vipIntent = new Intent(context, SignInVipActivity.class);
                vipIntent.putExtra(
                        "wkwnreader.intent.extra.FROM_ITEM_CODE",
                        "wkr630302"
                );
                vipIntent.putExtra(
                        "wkwnreader.intent.extra.SIGNIN_DATE",
                        supplementDate
                );
                startActivityForResult(vipIntent, 4112);
                return;
            }
            // Otherwise the charge page is opened with the date and a supplement flag; signInType
            // 2 makes a later sign-in response open the lottery without its default style and
            // report under wkr6303.
            signInType = 2;
            Intent chargeIntent = new Intent();
            // Config decides between the new and the older charge page; both get the same extras.
            if (ReadConfigUtil.isNewChargeEnabled()) {
                chargeIntent.setClass(context, NewChargeActivity.class);
            } else {
                chargeIntent.setClass(context, ChargeActivity.class);
            }
            chargeIntent.putExtra(
                    "wkwnreader.intent.extra.REQUEST_CODE",
                    4097
            );
            chargeIntent.putExtra(
                    "wkwnreader.intent.extra.IS_SUPPLEMENT",
                    true
            );
            chargeIntent.putExtra(
                    "wkwnreader.intent.extra.SIGNIN_DATE",
                    supplementDate
            );
            chargeIntent.putExtra(
                    "wkwnreader.intent.extra.FROM_ITEM_CODE",
                    "wkr630302"
            );
            chargeIntent.putExtra(
                    "supplement_source",
                    supplementSource
            );
            startActivity(chargeIntent);
        } else {
            // Logged out: the date is remembered for handleSignInDetail to replay after login, and
            // auto sign-in is turned off so the refreshed detail does not also sign in for today.
            pendingSupplementDate = supplementDate;
            autoSignIn = false;
            StatManager.getInstance().reportPageView(
                    getPageName(),
                    getPageId(),
                    "wkr6303",
                    "wkr630302"
            );
            VipUtil.startLogin(getActivity());
        }
    }

    /**
     * Collapse a view with an optional animation.
     *
     * @param expandViewLayout the calendar row to collapse
     * @param animate whether to animate the collapse
     */
    private void collapseView(View expandViewLayout, boolean animate) {
        // A null row is ignored, so callers can pass any of the five row fields.
        if (expandViewLayout == null) {
            return;
        }
        // A running expand on the same row is cancelled first, so two animators never write the
        // height at the same time.
        if (expandViewLayout.getTag(R.id.sign_in_animation_open) != null
                && expandViewLayout.getTag(R.id.sign_in_animation_open)
                instanceof ValueAnimator) {
            ValueAnimator openAnimator = (ValueAnimator) expandViewLayout.getTag(
                    R.id.sign_in_animation_open
            );
            if (openAnimator.isStarted()) {
                openAnimator.cancel();
            }
        }
        if (animate) {
            // The close animator cached on the view by createHeightAnimator is reused when
            // present; a reused one runs from the height it was created with, not the current
            // height.
            ValueAnimator closeAnimator = null;
            if (expandViewLayout.getTag(R.id.sign_in_animation_close) != null
                    && expandViewLayout.getTag(R.id.sign_in_animation_close)
                    instanceof ValueAnimator) {
                closeAnimator = (ValueAnimator) expandViewLayout.getTag(
                        R.id.sign_in_animation_close
                );
            }
            if (closeAnimator == null) {
                closeAnimator = createHeightAnimator(
                        expandViewLayout,
                        expandViewLayout.getHeight(),
                        0
                );
            }
            closeAnimator.start();
        } else {
            // Without animation the row drops to 0 height at once, as when a detail response
            // rerenders the calendar.
            setViewHeight(expandViewLayout, 0);
        }
    }

    /**
     * Expand a view with an optional animation.
     *
     * @param expandViewLayout the calendar row to expand
     * @param animate whether to animate the expansion
     */
    private void expandView(View expandViewLayout, boolean animate) {
        if (expandViewLayout == null) {
            return;
        }
        // Height is read before any cancel, so the comparison below uses the size the row had when
        // the call started.
        int currentHeight = expandViewLayout.getHeight();
        if (expandViewLayout.getTag(R.id.sign_in_animation_close) != null
                && expandViewLayout.getTag(R.id.sign_in_animation_close)
                instanceof ValueAnimator) {
            ValueAnimator closeAnimator = (ValueAnimator) expandViewLayout.getTag(
                    R.id.sign_in_animation_close
            );
            if (closeAnimator.isStarted()) {
                closeAnimator.cancel();
            }
        }
        // Rows already at the measured height are left alone; signInTimesLayoutHeight comes from
        // measuring row 1 in initView, so all five rows open to that same height.
        if (currentHeight != signInTimesLayoutHeight) {
            if (animate) {
                ValueAnimator openAnimator = null;
                if (expandViewLayout.getTag(R.id.sign_in_animation_open) != null
                        && expandViewLayout.getTag(R.id.sign_in_animation_open)
                        instanceof ValueAnimator) {
                    openAnimator = (ValueAnimator) expandViewLayout.getTag(
                            R.id.sign_in_animation_open
                    );
                }
                if (openAnimator == null) {
                    openAnimator = createHeightAnimator(
                            expandViewLayout,
                            currentHeight,
                            signInTimesLayoutHeight
                    );
                }
                // A cached open animator keeps the start height it was built with, as in
                // collapseView.
                openAnimator.start();
            } else {
                setViewHeight(expandViewLayout, signInTimesLayoutHeight);
            }
        }
    }

    /**
     * Bind all views from the inflated layout.
     */
    private void bindViews(View view) {
        // Mostly lookups; the VIP banner and luxury entry get listeners here, while the day cells,
        // button, expand toggle and banner get theirs in initView.
        signInDays = (TextView) view.findViewById(R.id.sign_in_days);
        signInBtn = (TextView) view.findViewById(R.id.sign_in_btn);
        signInAllDays = (TextView) view.findViewById(R.id.sign_in_all_days);
        signInLotteryCount = (TextView) view.findViewById(R.id.sign_in_lottery_count);
        signInTime = (TextView) view.findViewById(R.id.sign_in_time);

        // First week row
        signInTimesLayout1 = (LinearLayout) view.findViewById(R.id.sign_in_times_layout1);
        signInTimes1 = (TextView) view.findViewById(R.id.sign_in_times_1);
        signInTimes2 = (TextView) view.findViewById(R.id.sign_in_times_2);
        signInTimes3 = (TextView) view.findViewById(R.id.sign_in_times_3);
        signInTimes4 = (TextView) view.findViewById(R.id.sign_in_times_4);
        signInTimes5 = (TextView) view.findViewById(R.id.sign_in_times_5);
        signInTimes6 = (TextView) view.findViewById(R.id.sign_in_times_6);
        signInTimes7 = (TextView) view.findViewById(R.id.sign_in_times_7);

        // Second week row
        signInTimesLayout2 = (LinearLayout) view.findViewById(R.id.sign_in_times_layout2);
        signInTimes8 = (TextView) view.findViewById(R.id.sign_in_times_8);
        signInTimes9 = (TextView) view.findViewById(R.id.sign_in_times_9);
        signInTimes10 = (TextView) view.findViewById(R.id.sign_in_times_10);
        signInTimes11 = (TextView) view.findViewById(R.id.sign_in_times_11);
        signInTimes12 = (TextView) view.findViewById(R.id.sign_in_times_12);
        signInTimes13 = (TextView) view.findViewById(R.id.sign_in_times_13);
        signInTimes14 = (TextView) view.findViewById(R.id.sign_in_times_14);

        // Third week row
        signInTimesLayout3 = (LinearLayout) view.findViewById(R.id.sign_in_times_layout3);
        signInTimes15 = (TextView) view.findViewById(R.id.sign_in_times_15);
        signInTimes16 = (TextView) view.findViewById(R.id.sign_in_times_16);
        signInTimes17 = (TextView) view.findViewById(R.id.sign_in_times_17);
        signInTimes18 = (TextView) view.findViewById(R.id.sign_in_times_18);
        signInTimes19 = (TextView) view.findViewById(R.id.sign_in_times_19);
        signInTimes20 = (TextView) view.findViewById(R.id.sign_in_times_20);
        signInTimes21 = (TextView) view.findViewById(R.id.sign_in_times_21);

        // Fourth week row
        signInTimesLayout4 = (LinearLayout) view.findViewById(R.id.sign_in_times_layout4);
        signInTimes22 = (TextView) view.findViewById(R.id.sign_in_times_22);
        signInTimes23 = (TextView) view.findViewById(R.id.sign_in_times_23);
        signInTimes24 = (TextView) view.findViewById(R.id.sign_in_times_24);
        signInTimes25 = (TextView) view.findViewById(R.id.sign_in_times_25);
        signInTimes26 = (TextView) view.findViewById(R.id.sign_in_times_26);
        signInTimes27 = (TextView) view.findViewById(R.id.sign_in_times_27);
        signInTimes28 = (TextView) view.findViewById(R.id.sign_in_times_28);

        // Fifth week row
        signInTimesLayout5 = (LinearLayout) view.findViewById(R.id.sign_in_times_layout5);
        signInTimes29 = (TextView) view.findViewById(R.id.sign_in_times_29);
        signInTimes30 = (TextView) view.findViewById(R.id.sign_in_times_30);
        signInTimes31 = (TextView) view.findViewById(R.id.sign_in_times_31);

        monthWinningList = (TextView) view.findViewById(R.id.sign_in_month_winning_list);
        expandButton = (TextView) view.findViewById(R.id.sign_in_expand);

        // VIP banner
        vipBanner = view.findViewById(R.id.ll_vip_banner);
        // This listener is later removed or set again by handleSignInDetail depending on
        // membership and VIP availability.
        vipBanner.setOnClickListener(this);
        vipSignTips = (TextView) vipBanner.findViewById(R.id.tv_vip_sign_tips);
        vipArrow = (ImageView) vipBanner.findViewById(R.id.iv_vip_arrow);

        // Regular sign-in layout
        contactedSignInLayout = (LinearLayout) view.findViewById(R.id.ll_contacted_sign_in);

        // Luxury sign-in entry
        luxurySignInLayout = (RelativeLayout) view.findViewById(R.id.rl_luxury_sign_in);
        luxurySignInBg = (TextView) view.findViewById(R.id.tv_luxury_sign_in_bg);
        luxurySignInName = (TextView) view.findViewById(R.id.tv_luxury_sign_in_name);
        luxurySignInClock = (ImageView) view.findViewById(R.id.iv_luxury_sign_in_clock);
        luxurySignInLayout.setOnClickListener(this);
    }

    /**
     * Initiate a payment for the given activity and amount.
     *
     * @param amount the charge amount
     * @param itemCode the item code for stats
     */
    private void startChargePay(double amount, String itemCode) {
        // When the privacy check is on, charging is blocked with a toast until consent is
        // recorded.
        if (ReadConfigUtil.isPrivacyCheckEnabled() && !PrefConfig.isHasAgreeProvancy()) {
            ToastUtil.showToast(R.string.privacy_toast_tips);
            return;
        }
        // payItemCode is stored before the amount and pay-way checks, so it changes even when no
        // order is created.
        payItemCode = itemCode;
        if (amount <= 0.0) {
            return;
        }
        // An empty code means no default pay way was found, and the charge stops without a
        // message.
        String payWayCode = getPayWayCode();
        if (TextUtils.isEmpty(payWayCode)) {
            return;
        }
        // Clearing the previous order keeps stats and pay-event matching from using its id,
        // fast-pay flag or discount offer.
        orderId = -1;
        fastPayFlag = 0;
        chargeData = null;
        // Only network check mode 0 tests connectivity up front; the failure is reported under
        // wkr2701016 with status -3, the same event code as order errors.
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(getActivity())) {
            ToastUtil.showToast(getActivity(), "加载失败，请检查网络后重试");
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    itemCode,
                    "wkr2701016",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("-3", null)
            );
            return;
        }
        showLoading(null);
        // The banner activity becomes the paying one, so callers must set activityBean to the
        // clicked activity first; buildStatParams reads payActivityBean for ac_id, amount and
        // source.
        payActivityBean = activityBean;
        // The sign_charge argument matches the tag handleChargeOrder and handleChargeCheck filter
        // on; the activity's pay params are appended to the wkwnreader link only when an activity
        // is set, otherwise an empty string is sent.
        ChargePresenter.getInstance().createChargeOrder(
                payWayCode,
                amount,
                true,
                0,
                6,
                payActivityBean == null ? "" : "wkwnreader://com.novel.reader.lian?"
                        + payActivityBean.getPay_params(),
                "",
                "sign_charge",
                0,
                0,
                1,
                "",
                10
        );
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so every handler can
     * call it unconditionally.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Trigger a sign-in request.
     *
     * @param silent if true, skip the login prompt
     * @param pageId stat page ID for the login redirect
     * @param itemCode stat item code for the login redirect
     */
    private void signIn(boolean silent, String pageId, String itemCode) {
        // Logged out: a silent call does nothing, while a tap reports the page view, opens login
        // and arms autoSignIn so the detail refresh after a successful login signs in
        // automatically.
        if (!VipUtil.isLogin()) {
            if (!silent) {
                StatManager.getInstance().reportPageView(
                        getPageName(),
                        getPageId(),
                        pageId,
                        itemCode
                );
                VipUtil.startLogin(getActivity());
                autoSignIn = true;
            }
            return;
        }
        // signInType 1 marks an ordinary sign-in, which handleSignInIndexl answers with the
        // lottery in its default style and wkr6301 stats; no date is passed, unlike the supplement
        // path.
        showLoading("");
        signInType = 1;
        ChargePresenter.getInstance().signInDay(null);
    }

    /**
     * Update the expand button text and collapse the calendar to the
     * week row that contains the current server day.
     */
    private void updateExpandLayout(SignInDetailRespBean detailResponse, boolean animate) {
        // Collapsing resets the toggle text and hides the winning-list link that expandList may
        // have shown.
        expandButton.setText(R.string.sign_in_expand_more);
        // The day of month of the server time picks the single row left open.
        int currentDay = Integer.parseInt(new SimpleDateFormat("dd").format(detailResponse.getData().getServertime()));
        monthWinningList.setVisibility(View.INVISIBLE);
        // This gives (day-1)/7 in effect: day 14 gives 14/7=2, and since 14%7 is 0 it drops to 1,
        // the row with days 8-14; day 15 gives 2, the third row; days 29-31 give 4 and reach the
        // last branch.
        int weekRow = currentDay / 7;
        if (currentDay % 7 == 0) {
            weekRow--;
        }
        // In every branch one row is expanded and the other four collapsed.
        if (weekRow == 0) {
            expandView(signInTimesLayout1, animate);
            collapseView(signInTimesLayout2, animate);
            collapseView(signInTimesLayout3, animate);
            collapseView(signInTimesLayout4, animate);
            collapseView(signInTimesLayout5, animate);
        } else if (weekRow == 1) {
            collapseView(signInTimesLayout1, animate);
            expandView(signInTimesLayout2, animate);
            collapseView(signInTimesLayout3, animate);
            collapseView(signInTimesLayout4, animate);
            collapseView(signInTimesLayout5, animate);
        } else if (weekRow == 2) {
            collapseView(signInTimesLayout1, animate);
            collapseView(signInTimesLayout2, animate);
            expandView(signInTimesLayout3, animate);
            collapseView(signInTimesLayout4, animate);
            collapseView(signInTimesLayout5, animate);
        } else if (weekRow == 3) {
            collapseView(signInTimesLayout1, animate);
            collapseView(signInTimesLayout2, animate);
            collapseView(signInTimesLayout3, animate);
            expandView(signInTimesLayout4, animate);
            collapseView(signInTimesLayout5, animate);
        } else {
            // Fifth week row
            collapseView(signInTimesLayout1, animate);
            collapseView(signInTimesLayout2, animate);
            collapseView(signInTimesLayout3, animate);
            collapseView(signInTimesLayout4, animate);
            expandView(signInTimesLayout5, animate);
        }
    }

    /**
     * Create a height animator for smooth expand/collapse transitions.
     */
    private ValueAnimator createHeightAnimator(View target, int fromHeight, int toHeight) {
        // Each frame writes the animated value into the target's layout height through
        // setViewHeight.
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (Integer) valueAnimator.getAnimatedValue();
                setViewHeight(target, height);
            }
        });
        // Stored under the close tag when shrinking and the open tag when growing, so each row
        // keeps at most one cached animator per direction for expandView and collapseView to reuse
        // or cancel.
        target.setTag(
                fromHeight > toHeight
                        ? R.id.sign_in_animation_close
                        : R.id.sign_in_animation_open,
                animator
        );
        return animator;
    }

    /**
     * Handle successful charge/coupon check response.
     * Dismisses the check dialog, reports stats, shows the coupon dialog,
     * and refreshes the sign-in detail.
     */
    private void onChargeCheckSuccess(ChargeCheckRespBean handleChargeCheck) {
        // A still-open pay check dialog is closed because the order is now settled.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        // Only orders flagged as non-discount get the wkr2701017 stat here.
        if (handleChargeCheck.getData().isNotDiscountOrder()) {
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams(
                            String.valueOf(handleChargeCheck.getCode()),
                            handleChargeCheck.getMessage()
                    )
            );
        }
        // The dialog shows balance plus pay coupon; for example 500 and 100 show 600.
        showCouponDialog(
                handleChargeCheck.getData().getBalance()
                        + handleChargeCheck.getData().getPay_coupon()
        );
        // Refreshing the detail updates the calendar, button and draw count after the charge.
        ChargePresenter.getInstance().refreshSignInDetail();
    }

    /**
     * Show the discount order dialog if applicable.
     *
     * @return true if the discount dialog was shown
     */
    private boolean showDiscountDialog() {
        // Needs a discount offer on the last order, a host activity and a visible fragment;
        // otherwise nothing is shown and false is returned.
        if (chargeData == null
                || chargeData.discount_pay == null
                || getActivity() == null
                || !isVisible()) {
            return false;
        }
        // The offer is tied to the order it came with through last_order_id.
        chargeData.discount_pay.last_order_id = chargeData.getOrder_id();
        DiscountOrderDialog dialog = new DiscountOrderDialog(getActivity());
        dialog.setDiscountPay(chargeData.discount_pay);
        String itemCode = activityBean == null
                ? ""
                : activityBean.getItem_code();
        dialog.setStatParams(getPageId(), itemCode, getPageName());
        // A successful check made inside the discount dialog ends the same way as an ordinary
        // successful check.
        dialog.setChargeCheckListener(new DiscountOrderDialog.ChargeCheckListener() {
            @Override
            public void onChargeChecked(ChargeCheckRespBean handleChargeCheck) {
                SignInFragment.this.onChargeCheckSuccess(handleChargeCheck);
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Expand all calendar rows and update the expand button text.
     */
    private void expandList(boolean animate) {
        // Sets the collapse text and opens all five rows; the caller keeps the toggle's selected
        // flag in step.
        expandButton.setText(R.string.sign_in_collapse);
        // The winning-list link appears only when the detail has a non-empty draw URL.
        if (signInDetail != null
                && signInDetail.getData() != null
                && !signInDetail.getData().getDraw_url().isEmpty()) {
            monthWinningList.setVisibility(View.VISIBLE);
        }
        expandView(signInTimesLayout1, animate);
        expandView(signInTimesLayout2, animate);
        expandView(signInTimesLayout3, animate);
        expandView(signInTimesLayout4, animate);
        expandView(signInTimesLayout5, animate);
    }

    /**
     * Build stat parameters for charge-related events.
     *
     * @param statusCode the error/status code to report
     * @param message the error/status message
     * @return JSONObject with all required stat fields
     */
    private JSONObject buildStatParams(String statusCode, String message) {
        // Reads the shared order fields, so values describe the order set by handleChargeOrder;
        // before any order orderId is -1 and the ac_id and amount fall back to empty strings when
        // no activity is set.
        JSONObject params = new JSONObject();
        try {
            params.put(
                    "ac_id",
                    payActivityBean == null ? "" : payActivityBean.getAc_id()
            );
            params.put("orderid", orderId);
            params.put(
                    "amount",
                    payActivityBean == null ? "" : payActivityBean.getAmount()
            );
            params.put("payway", getPayWayCode());
            params.put("sourceid", 6);
            params.put("charge_source_id", 10);
            // Status and message are left out of the object when empty.
            if (!TextUtils.isEmpty(statusCode)) {
                params.put("status", statusCode);
            }
            if (!TextUtils.isEmpty(message)) {
                params.put("message", message);
            }
            // The paying activity's item code, when present, is sent as source.
            if (payActivityBean != null && !TextUtils.isEmpty(payActivityBean.getItem_code())) {
                params.put("source", payActivityBean.getItem_code());
            }
            params.put("is_quickpay", fastPayFlag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Show the loading dialog with an optional message.
     */
    private void showLoading(String message) {
        // A null or empty message shows the dialog's default text; any failure while showing is
        // swallowed.
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            if (TextUtils.isEmpty(message)) {
                loadingDialog.showLoading();
            } else {
                loadingDialog.showLoading(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle the response from a charge/coupon check API call.
     */
    private void handleChargeCheckResult(ChargeCheckRespBean handleChargeCheck) {
        // State 2 means the order is settled and goes to onChargeCheckSuccess; any other state
        // reopens the pay check dialog so the user can query again or cancel, and is reported as
        // c_10001 with state_ plus the state number.
        dismissLoading();
        if (handleChargeCheck != null
                && handleChargeCheck.getData() != null
                && handleChargeCheck.getData().getState() == 2) {
            onChargeCheckSuccess(handleChargeCheck);
        } else {
            showPayDialog();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams(
                            "c_10001",
                            "state_" + (handleChargeCheck.getData() == null
                                    ? ""
                                    : handleChargeCheck.getData().getState())
                    )
            );
        }
    }

    /**
     * Hide the red packet banner and restore the expand button layout.
     */
    private void hideRedPacket() {
        // Returns early when already hidden, so the expand button layout is only restored after
        // showRedPacketBanner changed it.
        if (redPacketLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        redPacketLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) expandButton.getLayoutParams();
        layoutParams.height = -2; // WRAP_CONTENT
        // Back to centred with 8dp bottom padding, the reverse of showRedPacketBanner.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        expandButton.setLayoutParams(layoutParams);
        expandButton.setPaddingRelative(
                DensityUtil.dp2px(6.5F), 0, DensityUtil.dp2px(6.0F), DensityUtil.dp2px(8.0F)
        );
    }

    /**
     * Show or hide the luxury sign-in entry and start/stop its clock animation.
     */
    private void updateLuxurySignIn() {
        // Needs signInDetail assigned; it is called at the end of handleSignInDetail after
        // assignment. Without a link URL the regular block shows and any running clock animation
        // stops.
        if (signInDetail.getData() == null
                || signInDetail.getData().getLuxury_sign_in_data() == null
                || TextUtils.isEmpty(signInDetail.getData().getLuxury_sign_in_data().getLink_url())) {
            contactedSignInLayout.setVisibility(View.VISIBLE);
            luxurySignInLayout.setVisibility(View.GONE);
            if (luxuryAnimator != null) {
                luxuryAnimator.cancel();
            }
            return;
        }
        contactedSignInLayout.setVisibility(View.GONE);
        luxurySignInLayout.setVisibility(View.VISIBLE);
        // An empty name or description falls back to the string resources.
        String title = signInDetail.getData().getLuxury_sign_in_data().getName();
        String description = signInDetail.getData().getLuxury_sign_in_data().getDescription();
        luxurySignInName.setText(
                TextUtils.isEmpty(title)
                        ? WKRApplication.get().getResources().getString(R.string.luxury_sign_in)
                        : title
        );
        luxurySignInBg.setText(
                TextUtils.isEmpty(description)
                        ? WKRApplication.get().getResources().getString(R.string.luxury_sign_in_tip)
                        : description
        );
        // Built once and kept: values -1, 0, 1, 0, -1 times 10 rock the clock between -10 and 10
        // degrees every 200 ms, and repeat count -1 repeats it without end.
        if (luxuryAnimator == null) {
            luxuryAnimator = ValueAnimator.ofFloat(-1.0F, 0.0F, 1.0F, 0.0F, -1.0F);
            luxuryAnimator.setRepeatCount(-1);
            luxuryAnimator.setDuration(200L);
            luxuryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    luxurySignInClock.setRotation(
                            ((Float) valueAnimator.getAnimatedValue()).floatValue() * 10.0F
                    );
                }
            });
        }
        // Starting only when not running limits the exposure stat to each time the entry appears,
        // not every refresh.
        if (!luxuryAnimator.isRunning()) {
            luxuryAnimator.start();
            StatManager.getInstance().reportExposure(
                    getPageName(),
                    getPageId(),
                    "wkr6301",
                    "wkr630103",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1,
                    null
            );
        }
    }

    /**
     * Initialize the view: bind sub-views, set click listeners,
     * collect calendar day views, and measure the first row height.
     */
    private void initView(View rootView) {
        // Views are bound before any listener is set on them below.
        bindViews(rootView);
        signInBtn.setOnClickListener(this);
        monthWinningList.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        rippleBackground = (RippleBackground) rootView.findViewById(R.id.ripple_bg);

        // Activity red packet banner
        redPacketLayout = (RelativeLayout) rootView.findViewById(R.id.red_packet_layout);
        redPacketLayout.setOnClickListener(this);
        redPacketText = (TextView) rootView.findViewById(R.id.tv_sign_red_packet);

        // Collect all 31 day views into the tracking list
        dayTextViews.clear();
        // The list is cleared first so a recreated view replaces the old cells; day N sits at
        // index N-1, which handleSignInDetail and handleDayClick rely on.
        if (dayTextViews.size() == 0) {
            dayTextViews.add(signInTimes1);
            dayTextViews.add(signInTimes2);
            dayTextViews.add(signInTimes3);
            dayTextViews.add(signInTimes4);
            dayTextViews.add(signInTimes5);
            dayTextViews.add(signInTimes6);
            dayTextViews.add(signInTimes7);
            dayTextViews.add(signInTimes8);
            dayTextViews.add(signInTimes9);
            dayTextViews.add(signInTimes10);
            dayTextViews.add(signInTimes11);
            dayTextViews.add(signInTimes12);
            dayTextViews.add(signInTimes13);
            dayTextViews.add(signInTimes14);
            dayTextViews.add(signInTimes15);
            dayTextViews.add(signInTimes16);
            dayTextViews.add(signInTimes17);
            dayTextViews.add(signInTimes18);
            dayTextViews.add(signInTimes19);
            dayTextViews.add(signInTimes20);
            dayTextViews.add(signInTimes21);
            dayTextViews.add(signInTimes22);
            dayTextViews.add(signInTimes23);
            dayTextViews.add(signInTimes24);
            dayTextViews.add(signInTimes25);
            dayTextViews.add(signInTimes26);
            dayTextViews.add(signInTimes27);
            dayTextViews.add(signInTimes28);
            dayTextViews.add(signInTimes29);
            dayTextViews.add(signInTimes30);
            dayTextViews.add(signInTimes31);
        }

        // Day cells share the fragment as listener and reach handleDayClick through onClick's
        // default branch.
        for (TextView dayView : dayTextViews) {
            dayView.setOnClickListener(this);
        }

        // Measure the first row to determine the expand height
        int unSpecWidth = View.MeasureSpec.makeMeasureSpec(0, 0);
        // makeMeasureSpec(0, 0) is an UNSPECIFIED spec, so row 1 is measured at its natural height
        // before layout; that height becomes the open height for all rows.
        int unSpecHeight = View.MeasureSpec.makeMeasureSpec(0, 0);
        signInTimesLayout1.measure(unSpecWidth, unSpecHeight);
        signInTimesLayoutHeight = signInTimesLayout1.getMeasuredHeight();

        // The reward ad is preloaded only when sign-in video is configured; handleLoginEvent
        // repeats this after a login.
        if (ReadConfigUtil.isSignInVideoReady()) {
            RewardAdManager.getInstance().preloadAd(
                    getActivity(),
                    3,
                    null,
                    false
            );
        }
    }

    /**
     * Handle a click on an activity banner: navigate to the link URL if available,
     * otherwise start a payment with the activity amount.
     */
    private void onActivityItemClick(ActivityRespBean.DataBean bean, String itemCode) {
        // A null bean, as when no banner activity is set, does nothing.
        if (bean == null) {
            return;
        }
        // A link URL wins: the item code is added as a source query parameter, so a link ending
        // ?a=1 with item code x becomes ?a=1&source=x. Only without a link does a positive amount
        // start a charge; zero or less does nothing.
        if (!TextUtils.isEmpty(bean.getLink_url())) {
            String linkUrl = Uri.parse(bean.getLink_url())
                    .buildUpon()
                    .appendQueryParameter("source", bean.getItem_code())
                    .build()
                    .toString();
            ActivityNavigator.openUrl(getActivity(), linkUrl);
        } else if (bean.getAmount() > 0.0) {
            startChargePay(bean.getAmount(), itemCode);
        }
    }

    /**
     * Notify the event bus that the user has signed in today.
     */
    private void notifySignedIn() {
        // Marks today signed app-wide and posts a synthetic check-day response with is_signin 1,
        // so other subscribers to that type update without a new request.
        WKRApplication.get().setSignInChecked(true);
        BaseRespBean<SignInChkdayRespBean.DataBean> respBean =
                new SignInChkdayRespBean();
        SignInChkdayRespBean.DataBean data = new SignInChkdayRespBean.DataBean();
        data.setIs_signin(1);
        respBean.setData(data);
        EventBus.getDefault().post(respBean);
    }

    /**
     * Apply the visual state (drawable + color) for a calendar day cell.
     *
     * Status values:
     * - 0, 1: signed
     * - 2: not signed
     * - 3: prize day
     * - 5: missed (supplement available)
     * - 6: prize day (opened)
     * - other: default icon
     */
    private void setDayState(TextView dayView, int statusCode) {
        // Makes the cell visible and stores the status as its tag for handleDayClick; status 4
        // takes the default icon branch here but is the status handleDayClick signs in on.
        dayView.setVisibility(View.VISIBLE);
        dayView.setTag(statusCode);
        Drawable drawable;
        // Each branch sets bounds to the icon's minimum size because setCompoundDrawables draws a
        // drawable with the bounds it already has.
        if (statusCode == 0 || statusCode == 1) {
            // Signed in
            drawable = WKRApplication.get().getResources().getDrawable(R.drawable.ic_28had);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dayView.setTextColor(WKRApplication.get().getResources().getColor(R.color.gray_99));
        } else if (statusCode == 2) {
            // Not signed
            drawable = WKRApplication.get().getResources().getDrawable(R.drawable.ic_28not);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dayView.setTextColor(WKRApplication.get().getResources().getColor(R.color.gray_99));
        } else if (statusCode == 3) {
            // Prize day (not opened)
            drawable = WKRApplication.get().getResources().getDrawable(R.drawable.ic_28prize);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dayView.setTextColor(WKRApplication.get().getResources().getColor(R.color.yellow_f1));
        } else if (statusCode == 5) {
            // Missed — supplement available
            drawable = WKRApplication.get().getResources().getDrawable(R.drawable.icon28sup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dayView.setTextColor(WKRApplication.get().getResources().getColor(R.color.gray_99));
        } else if (statusCode == 6) {
            // Prize day (opened)
            drawable = WKRApplication.get().getResources().getDrawable(R.drawable.icon28prizeop);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dayView.setTextColor(WKRApplication.get().getResources().getColor(R.color.yellow_f1));
        } else {
            // Any other status
            drawable = WKRApplication.get().getResources().getDrawable(R.drawable.ic_28un);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dayView.setTextColor(WKRApplication.get().getResources().getColor(R.color.gray_33));
        }
        // The icon is placed above the day number.
        dayView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Set the height of a view by creating or updating its LayoutParams.
     */
    private void setViewHeight(View target, int heightPx) {
        // A view with no params yet gets new ones from its current size before the height is
        // replaced.
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(target.getWidth(), target.getHeight());
        }
        layoutParams.height = heightPx;
        target.setLayoutParams(layoutParams);
    }

    /**
     * Show the payment check dialog.
     */
    private void showPayDialog() {
        // Nothing is shown without a live host activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Built once with its listener; later calls only show it again.
        if (payDialog == null && getActivity() != null) {
            payDialog = new PayCheckDialog(getActivity());
            payDialog.setListener(new PayCheckDialog.PayCheckListener() {
                @Override
                public void onConfirm() {
                    // Re-queries the current orderId with loading shown; the answer arrives in
                    // handleChargeCheck.
                    showLoading("正在查询支付结果...");
                    ChargePresenter.getInstance().checkCharge(
                            getPayWayCode(),
                            orderId,
                            0,
                            "sign_charge"
                    );
                }

                @Override
                public void onCancel() {
                    // Cancelling offers the discount dialog when the last order carried one.
                    showDiscountDialog();
                }
            });
        }
        if (payDialog != null) {
            payDialog.show();
        }
    }

    /**
     * Show the big prize dialog for the current continuous sign-in days.
     */
    private void showBigPrizeDialog(int coupon) {
        // A dialog already on screen is left alone, and nothing opens without a loaded detail.
        if (bigPrizeDialog != null && bigPrizeDialog.isShowing()) {
            return;
        }
        if (signInDetail == null || signInDetail.getData() == null) {
            return;
        }
        // A new dialog each time with the current continuous-day count; back and outside taps
        // cannot dismiss it.
        BigPrizeDialog dialog = new BigPrizeDialog(context);
        dialog.setContinueSignInDays(signInDetail.getData().getContinue_signin_days());
        dialog.setCoupon(coupon);
        bigPrizeDialog = dialog;
        bigPrizeDialog.setCancelable(false);
        bigPrizeDialog.setCanceledOnTouchOutside(false);
        bigPrizeDialog.show();
    }

    /**
     * Show the lottery fragment. Creates the fragment on first call,
     * then re-shows it on subsequent calls.
     *
     * @param defaultStyle flag passed on to the lottery fragment
     */
    private synchronized void showLotteryDialog(boolean defaultStyle) {
        // The fragment and its listener are built once and reused on later calls.
        if (lotteryDialogFragment == null) {
            Bundle args = new Bundle();
            args.putString("extSourceId", getPageName());
            lotteryDialogFragment = new SignInLotteryFragment();
            lotteryDialogFragment.setArguments(args);
            lotteryDialogFragment.setListener(new SignInLotteryFragment.OnLotteryActionListener() {
                @Override
                public void onRewardClicked(ActivityRespBean.DataBean reward) {
                    // Reward tap: the reward becomes the banner activity, is shown without an
                    // exposure stat, and is acted on at once by opening its link or starting a
                    // charge.
                    activityBean = reward;
                    showRedPacketBanner(reward, false);
                    onActivityItemClick(reward, null);
                }

                @Override
                public void onDismissed(ActivityRespBean.DataBean dismissedActivity) {
                    // On dismissal the banner shows the dismissed activity when the sign-activity
                    // pref is on and one was passed; otherwise it is hidden.
                    if (!PrefConfig.isSignAc() || dismissedActivity == null) {
                        hideRedPacket();
                    } else {
                        activityBean = dismissedActivity;
                        showActivityBanner(dismissedActivity);
                    }
                }
            });
        }
        try {
            // Added under its tag the first time and only shown afterwards; the tag lookup also
            // finds an instance the child fragment manager already holds.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!lotteryDialogFragment.isAdded()
                    && getChildFragmentManager().findFragmentByTag("sign_in_lottery_dialog_fragment") == null) {
                transaction.add(lotteryDialogFragment, "sign_in_lottery_dialog_fragment");
            } else {
                transaction.show(lotteryDialogFragment);
            }
            try {
                StatManager.getInstance().reportExposure(
                        getPageName(),
                        getPageId(),
                        "wkr6304",
                        "",
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        -1,
                        null
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            // commitAllowingStateLoss lets this run after state is saved, and
            // executePendingTransactions attaches the fragment before setDefaultStyle is called on
            // it.
            transaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
            lotteryDialogFragment.setDefaultStyle(defaultStyle);
        } catch (Exception e) {
            // Any failure in the transaction is swallowed, leaving the lottery unshown.
            e.printStackTrace();
        }
    }

    /**
     * Show the activity banner and report the view stat.
     */
    private void showActivityBanner(ActivityRespBean.DataBean activityData) {
        // The activity banner path always asks for the exposure stat, unlike the lottery reward
        // path.
        showRedPacketBanner(activityData, true);
    }

    /**
     * Show the coupon dialog with the awarded coupon amount.
     */
    public void showCouponDialog(int couponAmount) {
        // Nothing is shown without a live host activity; the dialog is created once and reused.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (couponDialog == null && getActivity() != null) {
            couponDialog = new BalanceDialog(getActivity());
        }
        if (couponDialog != null) {
            couponDialog.show(
                    couponAmount,
                    WKRApplication.get().getResources().getString(R.string.charge_coupon_get),
                    null
            );
        }
    }

    /**
     * Get the pay way code from the user's selected payment method.
     */
    public String getPayWayCode() {
        // An empty string means no default pay way; startChargePay treats that as a reason to
        // stop.
        PayWaysBean payWay = PayWayUtils.getDefaultPayWay(getActivity(), null);
        return payWay == null ? "" : payWay.getCode();
    }

    /**
     * Handle Alipay SDK payment result events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAliPaySdkEvent(AliPayEvent event) {
        // Events for any order other than the one stored in sessionStartTime are ignored, so pay
        // results from other screens or old orders do nothing here.
        if (WKRApplication.get().sessionStartTime != orderId) {
            return;
        }
        // Success still goes through a server check; cancel and failure cancel the order, dismiss
        // loading, report c_80002 or c_80001 with the event's stat code, and offer the discount
        // dialog.
        if (PayEventCodes.ALI_PAY_SUCCESS == event.getCode()) {
            // Payment succeeded — check the order result on server
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(
                    getPayWayCode(),
                    orderId,
                    "sign_charge",
                    0
            );
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr27010111",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("0", event.getStatCode())
            );
        } else if (PayEventCodes.ALI_PAY_CANCEL == event.getCode()) {
            // User cancelled — cancel the order and report stats
            ToastUtil.showToast(getActivity(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("c_80002", event.getStatCode())
            );
            showDiscountDialog();
        } else if (PayEventCodes.ALI_PAY_FAILURE == event.getCode()) {
            // Payment failed — cancel the order and report stats
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("c_80001", event.getStatCode())
            );
            showDiscountDialog();
        }
    }

    /**
     * Handle charge/coupon check results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeCheck(ChargeCheckRespBean handleChargeCheck) {
        // Only checks tagged sign_charge belong to this screen; all others are ignored.
        if (!"sign_charge".equals(handleChargeCheck.getTag())) {
            return;
        }
        // Code 0 is a completed request whose state handleChargeCheckResult inspects; otherwise -3
        // gets the network toast, 1 gets no toast, and any other code the generic failure toast.
        if (handleChargeCheck.getCode() == 0) {
            handleChargeCheckResult(handleChargeCheck);
        } else {
            if (handleChargeCheck.getCode() == -3) {
                ToastUtil.showToast(getActivity(), R.string.network_exception_tips);
            } else if (handleChargeCheck.getCode() != 1) {
                ToastUtil.show("充值失败");
            }
            // A missing server message is replaced so the failure stat always carries one.
            String message = handleChargeCheck.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = "check charge from server failed";
            }
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams(
                            String.valueOf(ChargeErrorUtil.getErrorCode(handleChargeCheck)),
                            message
                    )
            );
        }
    }

    /**
     * Handle charge order creation responses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChargeOrder(ChargeRespBean chargeResp) {
        // Only orders tagged sign_charge, as created by startChargePay, are handled.
        if (!"sign_charge".equals(chargeResp.getTag())) {
            return;
        }
        if (chargeResp.getCode() == 0 && chargeResp.hasData()) {
            // Order id, fast-pay flag and data are stored before the stat because buildStatParams
            // reads them.
            orderId = chargeResp.getData().getOrder_id();
            fastPayFlag = chargeResp.getData().fast_pay;
            chargeData = chargeResp.getData();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701016",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams(
                            String.valueOf(chargeResp.getCode()),
                            chargeResp.getMessage()
                    )
            );
            // Fast pay skips the payment launch: the order becomes the session order and is
            // checked immediately.
            if (fastPayFlag == 1) {
                // Fast-pay flow — directly verify payment result
                WKRApplication.get().sessionStartTime = orderId;
                showLoading("正在查询支付结果...");
                ChargePresenter.getInstance().checkCharge(
                        getPayWayCode(),
                        orderId,
                        "sign_charge",
                        0
                );
                return;
            }
            if (chargeHelper == null) {
                chargeHelper = new ChargeHelper();
            }
            // ChargeHelper launches the payment; on success the order becomes the session order so
            // its pay events are accepted, and needCheck defers a check to onResume.
            PayWayUtils.PayResult payResult = chargeHelper.pay(
                    getActivity(),
                    chargeResp.getData()
            );
            dismissLoading();
            if (payResult.isSuccess()) {
                WKRApplication.get().sessionStartTime = orderId;
                pendingPayResult = payResult.needCheck;
            } else {
                // A failed launch is reported with the helper's own error code and message, and no
                // order is recorded in the session.
                StatManager.getInstance().onCustomEvent(
                        getPageName(),
                        getPageId(),
                        payItemCode,
                        "wkr2701017",
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        buildStatParams(payResult.errorCode, payResult.errorMessage)
                );
            }
        } else {
            String message = chargeResp.getMessage();
            // -3 gets the network toast, 101023 the server message or a pay-way fallback, other
            // codes except 1 the message or a generic retry text; code 1 shows nothing.
            if (chargeResp.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.get(), R.string.network_exception_tips);
            } else if (chargeResp.getCode() == 101023) {
                ToastUtil.showToast(
                        WKRApplication.get(),
                        TextUtils.isEmpty(message) ? "请求支付异常，请选择其他支付方式" : message
                );
            } else if (chargeResp.getCode() != 1) {
                ToastUtil.showToast(
                        WKRApplication.get(),
                        TextUtils.isEmpty(message) ? "加载失败，请重试" : message
                );
            }
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701016",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams(
                            String.valueOf(ChargeErrorUtil.getErrorCode(chargeResp)),
                            chargeResp.getMessage()
                    )
            );
        }
    }

    /**
     * Handle enjoy-read subscription status changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event) {
        // Any change in this subscription refetches the detail so the banner and supplement count
        // follow it.
        ChargePresenter.getInstance().refreshSignInDetail();
    }

    /**
     * Handle login state changes.
     */
    @Subscribe(
            priority = 2,
            threadMode = ThreadMode.MAIN
    )
    public void handleLoginEvent(LoginEvent loginEvent) {
        // Status 0 shows loading while login runs; status 1 ends it, where code 0 refreshes the
        // detail so autoSignIn and pendingSupplementDate can act, and any other code drops both
        // and hides loading. Priority 2 puts this before lower-priority subscribers for the same
        // event.
        if (loginEvent.getStatus() == 0) {
            showLoading(null);
        } else if (loginEvent.getStatus() == 1) {
            if (loginEvent.getCode() == 0) {
                if (ReadConfigUtil.isSignInVideoReady()) {
                    RewardAdManager.getInstance().preloadAd(
                            getActivity(),
                            3,
                            null,
                            false
                    );
                }
                ChargePresenter.getInstance().refreshSignInDetail();
            } else {
                pendingSupplementDate = null;
                autoSignIn = false;
                dismissLoading();
            }
        }
    }

    /**
     * Handle sign-in detail response from the server.
     * Populate all calendar day views, update sign-in stats,
     * show/hide the red packet and luxury sign-in, and handle lottery state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInDetail(SignInDetailRespBean signInDetailResp) {
        // Non-zero codes clear autoSignIn, toast for -3 and -1 only, and post a false state bean;
        // the successful branch renders everything below.
        if (signInDetailResp.getCode() == 0) {
            signInDetail = signInDetailResp;
            // A date left by a logged-out tap is replayed only if that day is still missed (status
            // 5); signInDetail is assigned first because supplementSignIn reads it. Responses
            // tagged refresh leave the date pending.
            if (!TextUtils.isEmpty(pendingSupplementDate)
                    && !"refresh".equals(signInDetailResp.getTag())) {
                if (signInDetailResp.getData() != null) {
                    for (SignInDetailRespBean.SignInDetailList item :
                            signInDetailResp.getData().getSignin_list()) {
                        if (item != null
                                && pendingSupplementDate.equals(item.getDate())
                                && item.getSignin_status() == 5) {
                            supplementSignIn(item.getDate());
                        }
                    }
                }
                // Cleared after one pass whether or not a matching day was found.
                pendingSupplementDate = null;
            }

            // Update sign-in stats
            signInDays.setText(String.valueOf(signInDetailResp.getData().getContinue_signin_days()));
            // The total shows the length of the day list.
            signInAllDays.setText(
                    String.valueOf(signInDetailResp.getData().getSignin_list().size())
            );

            // is_signin 0 means not yet signed: an armed autoSignIn starts a silent sign-in and
            // the button returns to plain sign-in mode.
            if (signInDetailResp.getData().getIs_signin() == 0) {
                // User has not signed in today
                if (firstViewStat) {
                    firstViewStat = false;
                    try {
                        JSONObject stat = new JSONObject();
                        stat.put("type", 0);
                        StatManager.getInstance().reportExposure(
                                getPageName(),
                                getPageId(),
                                "wkr6301",
                                "wkr630101",
                                -1,
                                query(),
                                System.currentTimeMillis(),
                                -1,
                                stat
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (autoSignIn) {
                    autoSignIn = false;
                    signIn(true, null, null);
                }
                if (rippleBackground != null) {
                    rippleBackground.stopRippleAnimation();
                }
                signInBtn.setEnabled(true);
                signInBtn.setSelected(false);
                signInBtn.setText(R.string.sign_in);
                signInLotteryCount.setVisibility(View.INVISIBLE);
            } else {
                // User already signed in today
                notifySignedIn();
                // Already signed: autoSignIn is cleared; draw_num 0 disables the button as signed,
                // otherwise it becomes the selected lottery button with the remaining count and
                // ripple.
                autoSignIn = false;
                if (signInDetailResp.getData().getDraw_num() == 0) {
                    if (rippleBackground != null) {
                        rippleBackground.stopRippleAnimation();
                    }
                    signInBtn.setEnabled(false);
                    signInBtn.setText(R.string.sign_in_signed);
                    signInLotteryCount.setVisibility(View.INVISIBLE);
                } else {
                    if (firstLotteryStat) {
                        firstLotteryStat = false;
                        try {
                            JSONObject stat = new JSONObject();
                            stat.put("type", 1);
                            StatManager.getInstance().reportExposure(
                                    getPageName(),
                                    getPageId(),
                                    "wkr6301",
                                    "wkr630101",
                                    -1,
                                    query(),
                                    System.currentTimeMillis(),
                                    -1,
                                    stat
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    signInBtn.setEnabled(true);
                    signInBtn.setSelected(true);
                    signInBtn.setText(R.string.sigh_in_lottery);
                    if (rippleBackground != null) {
                        rippleBackground.startRippleAnimation();
                    }
                    signInLotteryCount.setVisibility(View.VISIBLE);
                    // For draw_num 3 the label reads the count 3 in the format string.
                    signInLotteryCount.setText(
                            String.format("剩余%d次", signInDetailResp.getData().getDraw_num())
                    );
                }
            }

            // Show big prize dialog if applicable
            if (signInDetailResp.getData().getShow_big_prize() == 1) {
                // A big prize takes precedence over the lottery that showLotteryOnResume asked
                // for.
                showBigPrizeDialog(
                        signInDetailResp.getData().getEnd().getCoupon()
                );
            } else if (showLotteryOnResume && signInDetailResp.getData().getDraw_num() != 0) {
                // The lottery opens from a refresh only when draws remain.
                showLotteryDialog(false);
            }

            // Update month/year display
            String yearMonth = new SimpleDateFormat("yyyy年MM月").format(
                    signInDetailResp.getData().getServertime()
            );
            // Year and month come from the server time, not the device clock.
            signInTime.setText(yearMonth);

            // Update monthly winning list
            String monthNumber = new SimpleDateFormat("MM").format(
                    signInDetailResp.getData().getServertime()
            );
            // Parsing the month as an int drops the leading zero, so 03 shows as 3.
            monthWinningList.setText(
                    String.format("%d月中奖名单", Integer.parseInt(monthNumber))
            );

            // Update expand/collapse state
            if (expandButton.isSelected()) {
                // The toggle's selected flag remembers whether the full month was opened, so a
                // refresh keeps that choice without animation.
                expandList(false);
            } else {
                updateExpandLayout(signInDetailResp, false);
            }

            // Reset all day views to hidden, then set states for days with data
            for (TextView dayView : dayTextViews) {
                // Hiding all 31 cells first leaves the trailing cells of shorter months invisible;
                // the day list must not exceed 31 entries, since index i reads cell i.
                dayView.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < signInDetailResp.getData().getSignin_list().size(); i++) {
                setDayState(
                        dayTextViews.get(i),
                        signInDetailResp.getData().getSignin_list().get(i).getSignin_status()
                );
            }

            // Sent once: the missed dates are joined with commas, e.g. dates A and B give "A,B",
            // and 0 is sent when none are missed.
            if (firstDetailStat) {
                firstDetailStat = false;
                try {
                    JSONObject stat = new JSONObject();
                    StringBuilder supplementDays = new StringBuilder();
                    for (SignInDetailRespBean.SignInDetailList item :
                            signInDetailResp.getData().getSignin_list()) {
                        if (item.getSignin_status() == 5) {
                            supplementDays.append(item.getDate()).append(",");
                        }
                    }
                    stat.put(
                            "day",
                            supplementDays.length() > 0
                                    ? supplementDays.substring(0, supplementDays.length() - 1)
                                    : 0
                    );
                    StatManager.getInstance().reportExposure(
                            getPageName(),
                            getPageId(),
                            "wkr6303",
                            "wkr630302",
                            -1,
                            query(),
                            System.currentTimeMillis(),
                            -1,
                            stat
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Dark text for today's number, except on the last cell
            int today = Integer.parseInt(
                    new SimpleDateFormat("dd").format(
                            signInDetailResp.getData().getServertime()
                    )
            );
            // Today's cell text is darkened; the comparison with the list size, 31, skips this on
            // day 31, which keeps its state color.
            if (today != dayTextViews.size()) {
                dayTextViews.get(today - 1).setTextColor(
                        WKRApplication.get().getResources().getColor(R.color.gray_33)
                );
            }

            // VIP banner logic
            int vipLastVisibility = vipBanner.getVisibility();
            // Visibility before the update is kept so exposure is reported only when the banner
            // turns visible.
            if (!VipUtil.isVip()
                    && !VipUtil.hasEnjoyRead()
                    && !!VipUtil.isFirstChargeUser()) {
                // Not a member
                if (UserUtils.getUser().isVipOpen()) {
                    // Expired VIPs get the continue prompt, others the buy prompt; the banner
                    // stays tappable toward the VIP sign-in page.
                    if (UserUtils.getUser().isVipExpired()) {
                        vipSignTips.setText(R.string.buy_vip_continue_sign_tips);
                    } else {
                        vipSignTips.setText(R.string.buy_vip_sign_tips);
                    }
                    vipArrow.setVisibility(View.VISIBLE);
                    vipBanner.setVisibility(View.VISIBLE);
                    vipBanner.setOnClickListener(this);
                } else {
                    vipBanner.setVisibility(View.GONE);
                    vipBanner.setOnClickListener(null);
                }
            } else {
                // Member
                vipArrow.setVisibility(View.GONE);
                // Members see the banner only with supplement sign-ins left; the first occurrence
                // of the count in the text is colored red, e.g. count 3 colors the first "3".
                // Their banner is not tappable.
                int supplementCount = signInDetailResp.getData().getSupplement_sign_count();
                if (supplementCount > 0) {
                    vipArrow.setVisibility(View.GONE);
                    String tipText = WKRApplication.get().getResources().getString(
                            VipUtil.isVip()
                                    ? R.string.vip_supplement_sign_format
                                    : R.string.vip_supplement_sign_format_ex,
                            supplementCount
                    );
                    SpannableString spannableString = new SpannableString(tipText);
                    int redStart = tipText.indexOf(String.valueOf(supplementCount));
                    spannableString.setSpan(
                            new ForegroundColorSpan(
                                    WKRApplication.get().getResources().getColor(R.color.red_main)
                            ),
                            redStart,
                            redStart + String.valueOf(supplementCount).length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    vipSignTips.setText(spannableString);
                    vipBanner.setVisibility(View.VISIBLE);
                } else {
                    vipBanner.setVisibility(View.GONE);
                }
                vipBanner.setOnClickListener(null);
            }
            int vipCurrentVisibility = vipBanner.getVisibility();
            // Only a change to visible counts, so a banner that stays visible is not reported
            // again.
            if (vipLastVisibility != vipCurrentVisibility
                    && vipCurrentVisibility == View.VISIBLE) {
                StatManager.getInstance().reportExposure(
                        getPageName(),
                        getPageId(),
                        "wkr6308",
                        "wkr630801",
                        -1,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        null
                );
            }

            // Activity banner
            if (signInDetailResp.getData() != null) {
                // The banner activity always follows the latest detail, null included.
                activityBean = signInDetailResp.getData().getActivity();
            } else {
                activityBean = null;
            }
            // The banner needs both the sign-activity pref and an activity.
            if (!PrefConfig.isSignAc() || activityBean == null) {
                hideRedPacket();
            } else {
                showActivityBanner(activityBean);
            }

            // signInDetail is already assigned, which updateLuxurySignIn relies on.
            updateLuxurySignIn();

            // Notify that the sign-in detail view has loaded
            EventBus.getDefault().post(
                    new SignInDetailStateViewBean(true)
            );
        } else {
            autoSignIn = false;
            if (signInDetailResp.getCode() == -3) {
                ToastUtil.showToast(context, R.string.network_exception_tips);
            } else if (signInDetailResp.getCode() == -1) {
                ToastUtil.showToast(context, R.string.load_failed_retry);
            }
            EventBus.getDefault().post(
                    new SignInDetailStateViewBean(false)
            );
        }
        // Loading is dismissed and showLotteryOnResume cleared for every response, success or
        // failure.
        dismissLoading();
        if (showLotteryOnResume) {
            showLotteryOnResume = false;
        }
    }

    /**
     * Handle lottery, sign-in, and supplement sign-in index responses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInIndexl(SignInIndexRespBean signInIndexResp) {
        // Answers the signInDay requests from signIn, supplementSignIn and onActivityResult;
        // signInType tells which one was sent.
        dismissLoading();
        if (signInIndexResp.getCode() == 0) {
            int signInCoupon = 0;
            // Type end is the streak reward: the end request is sent and the big prize dialog
            // shown instead of the lottery, and the stat type becomes 1.
            if ("end".equals(signInIndexResp.getData().getType())) {
                ChargePresenter.getInstance().requestSignInEnd(null);
                signInCoupon = 1;
                showBigPrizeDialog(
                        signInIndexResp.getData().getEnd().getCoupon()
                );
            } else {
                // Other results open the lottery 300 ms later on the main looper; signInType is
                // read when the delay ends, and only 1 gives the default style.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLotteryDialog(signInType == 1);
                    }
                }, 300L);
            }
            // Supplement sign-ins get a toast whose wording depends on VIP status.
            if (signInType == 3) {
                ToastUtil.show(
                        WKRApplication.get().getResources().getString(
                                VipUtil.isVip()
                                        ? R.string.vip_supplement_sign_free
                                        : R.string.vip_supplement_sign_free_ex
                        ),
                        true
                );
            }
            try {
                // Ordinary sign-ins report under wkr6301 and wkr2701033, all other types under
                // wkr6303 and wkr2701043.
                String pageCode = signInType == 1 ? "wkr6301" : "wkr6303";
                String itemCode = signInType == 1 ? "wkr2701033" : "wkr2701043";
                JSONObject stat = new JSONObject();
                stat.put("type", signInCoupon);
                stat.put(
                        "source",
                        supplementSource == null ? "wkr40301" : supplementSource
                );
                stat.put(
                        "continuity",
                        signInIndexResp.getData().getEnd().getContinue_signin_days()
                );
                StatManager.getInstance().onCustomEvent(
                        getPageName(),
                        getPageId(),
                        pageCode,
                        itemCode,
                        -1,
                        null,
                        System.currentTimeMillis(),
                        stat
                );
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Other subscribers learn about the sign-in only on success.
            notifySignedIn();
        } else {
            // Errors show the network toast for -3, otherwise the server message.
            if (signInIndexResp.getCode() == -3) {
                ToastUtil.showToast(context, R.string.network_exception_tips);
            } else {
                ToastUtil.showToast(context, signInIndexResp.getMessage());
            }
        }
    }

    /**
     * Handle lottery times updates to refresh the display count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInLotteryTimes(LotteryTimesEvent event) {
        // Writes the new draw count into the cached detail and posts it again, so
        // handleSignInDetail rerenders the button and count without a network request.
        if (event == null || signInDetail == null || signInDetail.getData() == null) {
            return;
        }
        signInDetail.getData().setDraw_num(event.getLottery_times());
        EventBus.getDefault().post(signInDetail);
    }

    /**
     * Handle VIP status changes to refresh sign-in data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStateChangedEvent(VipStatusChangedEvent event) {
        // A VIP change refetches the detail so the banner and supplement options follow it.
        ChargePresenter.getInstance().refreshSignInDetail();
    }

    /**
     * Handle WeChat payment result events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWeiXinPayEvent(WeiXinPayEvent weiXinPayEvent) {
        // Ignored unless the event belongs to the order stored in sessionStartTime.
        if (WKRApplication.get().sessionStartTime != orderId) {
            return;
        }
        int respCode = weiXinPayEvent.getTagResp();
        // Same three outcomes as the AliPayEvent handler, but every stat carries the event's own
        // code and message instead of fixed status codes.
        if (respCode == PayEventCodes.WX_PAY_SUCCESS) {
            // WeChat payment succeeded — verify on server
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(
                    getPayWayCode(),
                    orderId,
                    "sign_charge",
                    0
            );
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr27010111",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams(
                            weiXinPayEvent.getStatCode(),
                            weiXinPayEvent.getStatMsg()
                    )
            );
        } else if (respCode == PayEventCodes.WX_PAY_CANCEL) {
            // User cancelled — cancel the order and report stats
            ToastUtil.showToast(getActivity(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams(
                            weiXinPayEvent.getStatCode(),
                            weiXinPayEvent.getStatMsg()
                    )
            );
            showDiscountDialog();
        } else if (respCode == PayEventCodes.WX_PAY_FAILURE) {
            // Payment failed — cancel the order and report stats
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams(
                            weiXinPayEvent.getStatCode(),
                            weiXinPayEvent.getStatMsg()
                    )
            );
            showDiscountDialog();
        }
    }

    /**
     * Handle WifiEvent payment results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(WifiEvent wifiEvent) {
        // Ignored unless the event belongs to the order stored in sessionStartTime.
        if (WKRApplication.get().sessionStartTime != orderId) {
            return;
        }
        // Cancel and failure report c_40002 or c_40001 and, unlike the other pay handlers, do not
        // offer the discount dialog.
        if ("wifi_sdk_pay_success".equals(wifiEvent.getTag())) {
            // Payment succeeded — verify on server
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(
                    getPayWayCode(),
                    orderId,
                    "sign_charge",
                    0
            );
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr27010111",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("0", "wifi pay success")
            );
        } else if ("wifi_sdk_pay_cancel".equals(wifiEvent.getTag())) {
            // User cancelled — cancel the order and report stats
            ToastUtil.showToast(getActivity(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("c_40002", "wifi pay cancel")
            );
        } else if ("wifi_sdk_pay_failure".equals(wifiEvent.getTag())) {
            // Payment failed — cancel the order and report stats
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("c_40001", "wifi pay failed")
            );
        }
    }

    /**
     * Handle WiFi SDK payment results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiPaySdkEvent(WifiPaySdkEvent wifiPaySdkEvent) {
        // Ignored unless the event belongs to the order stored in sessionStartTime.
        if (WKRApplication.get().sessionStartTime != orderId) {
            return;
        }
        // Cancel and failure report c_70002 or c_70001 and then offer the discount dialog.
        if ("wifi_sdk_pay_success".equals(wifiPaySdkEvent.getTag())) {
            // Payment succeeded — verify on server
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(
                    getPayWayCode(),
                    orderId,
                    "sign_charge",
                    0
            );
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr27010111",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("0", "wifi sdk pay success")
            );
        } else if ("wifi_sdk_pay_cancel".equals(wifiPaySdkEvent.getTag())) {
            // User cancelled — cancel the order and report stats
            ToastUtil.showToast(getActivity(), R.string.cancel_charge);
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("c_70002", "wifi sdk pay cancel")
            );
            showDiscountDialog();
        } else if ("wifi_sdk_pay_failure".equals(wifiPaySdkEvent.getTag())) {
            // Payment failed — cancel the order and report stats
            ChargePresenter.getInstance().cancelOrder(orderId);
            dismissLoading();
            StatManager.getInstance().onCustomEvent(
                    getPageName(),
                    getPageId(),
                    payItemCode,
                    "wkr2701017",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    buildStatParams("c_70001", "wifi sdk pay failed")
            );
            showDiscountDialog();
        }
    }

    /**
     * Refresh the sign-in detail and show the lottery once it arrives.
     */
    public void enableHeadRefresh() {
        // showLotteryOnResume makes the refreshed detail open the lottery if draws remain;
        // signInType 2 sets how a later sign-in response is styled and reported.
        showLotteryOnResume = true;
        signInType = 2;
        ChargePresenter.getInstance().refreshSignInDetail();
    }

    /**
     * Handle results from the charge and VIP sign-in pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097 OK refreshes the detail and opens the lottery once it arrives, if draws remain.
        if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
            // Charge succeeded — refresh sign-in detail
            showLotteryOnResume = true;
            ChargePresenter.getInstance().refreshSignInDetail();
        } else if (requestCode == 4112 && resultCode == Activity.RESULT_OK) {
            // VIP supplement sign completed
            showLoading(null);
            // 4112 OK from the VIP sign-in page: with a date and a positive new supplement count
            // the date is signed as a supplement (signInType 3); otherwise the detail is
            // refreshed. Loading stays up until either response dismisses it.
            String date = null;
            int newSupplementCount = 0;
            if (data != null) {
                if (data.hasExtra("wkwnreader.intent.extra.SIGNIN_DATE")) {
                    date = data.getStringExtra("wkwnreader.intent.extra.SIGNIN_DATE");
                }
                if (data.hasExtra("wkwnreader.intent.extra.NEW_SUPPLEMENT_SIGNIN_COUNT")) {
                    newSupplementCount = data.getIntExtra("wkwnreader.intent.extra.NEW_SUPPLEMENT_SIGNIN_COUNT", 0);
                }
            }
            if (!TextUtils.isEmpty(date) && newSupplementCount > 0) {
                signInType = 3;
                ChargePresenter.getInstance().signInDay(date);
            } else {
                ChargePresenter.getInstance().refreshSignInDetail();
            }
        }
    }

    /**
     * Handle all click events dispatched from the view's click listeners.
     */
    @Override
    public void onClick(View clickedView) {
        // Matched ids are the fixed views; any other id is treated as a calendar day cell.
        switch (clickedView.getId()) {
            case R.id.ll_vip_banner:
                // Navigate to VIP sign-in page
                Intent vipIntent = new Intent(context, SignInVipActivity.class);
                // Opened for result 4112 so onActivityResult can refresh or sign a returned date.
                vipIntent.putExtra(
                        "wkwnreader.intent.extra.FROM_ITEM_CODE",
                        "wkr630801"
                );
                startActivityForResult(vipIntent, 4112);
                StatManager.getInstance().reportClick(
                        getPageName(),
                        getPageId(),
                        "wkr6308",
                        "wkr630801",
                        -1,
                        null,
                        System.currentTimeMillis(),
                        -1,
                        null
                );
                break;
            case R.id.red_packet_layout:
                // Handle red packet banner click
                onActivityItemClick(activityBean, null);
                // The click stat carries the banner's item code, or an empty one without an
                // activity.
                StatManager.getInstance().reportClick(
                        getPageName(),
                        getPageId(),
                        "wkr6304",
                        activityBean == null ? "" : activityBean.getItem_code(),
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        -1,
                        null
                );
                break;
            case R.id.rl_luxury_sign_in:
                // Handle luxury sign-in entry click
                if (signInDetail != null
                        && signInDetail.getData() != null
                        && signInDetail.getData().getLuxury_sign_in_data() != null) {
                    // Only the luxury data is checked here; updateLuxurySignIn hides the entry
                    // when its link URL is empty.
                    ActivityNavigator.openUrl(
                            getActivity(),
                            signInDetail.getData().getLuxury_sign_in_data().getLink_url()
                    );
                    StatManager.getInstance().reportClick(
                            getPageName(),
                            getPageId(),
                            "wkr6301",
                            "wkr630103",
                            -1,
                            query(),
                            System.currentTimeMillis(),
                            -1,
                            null
                    );
                }
                break;
            case R.id.sign_in_btn:
                // Sign-in or lottery based on current button state
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                // The click stat is sent before the action, for both sign-in and lottery taps.
                try {
                    JSONObject stat = new JSONObject();
                    stat.put("type", 1);
                    StatManager.getInstance().reportClick(
                            getPageName(),
                            getPageId(),
                            "wkr6301",
                            "wkr630101",
                            -1,
                            query(),
                            System.currentTimeMillis(),
                            -1,
                            stat
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Selected means lottery mode, as set by handleSignInDetail.
                if (clickedView.isSelected()) {
                    showLotteryDialog(true);
                } else {
                    signIn(false, "wkr6301", "wkr630101");
                }
                break;
            case R.id.sign_in_expand:
                // Toggle expand/collapse of all calendar rows
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                // Toggling needs a loaded detail, since collapsing reads its server time.
                if (signInDetail == null || signInDetail.getData() == null) {
                    break;
                }
                // Selected means fully expanded: collapsing returns to today's row with animation,
                // expanding opens all rows and reports the click.
                if (clickedView.isSelected()) {
                    clickedView.setSelected(false);
                    updateExpandLayout(signInDetail, true);
                } else {
                    StatManager.getInstance().reportClick(
                            getPageName(),
                            getPageId(),
                            "wkr6303",
                            "wkr630301",
                            -1,
                            query(),
                            System.currentTimeMillis(),
                            -1,
                            null
                    );
                    clickedView.setSelected(true);
                    expandList(true);
                }
                break;
            case R.id.sign_in_month_winning_list:
                // Open the monthly winning list page
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                // Only a loaded detail supplies the draw URL for the web page.
                if (signInDetail != null) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra(
                            "wkwnreader.intent.extra.WEBVIEW_URL",
                            signInDetail.getData().getDraw_url()
                    );
                    startActivity(intent);
                }
                break;
            default:
                // Handle calendar day click
                handleDayClick(clickedView);
                break;
        }
    }

    /**
     * Inflate the sign-in header view.
     *
     * @param inflater layout inflater
     * @param container parent container view
     * @param savedInstanceState saved state bundle (unused)
     * @return the inflated header view
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Context is captured before initView since showLoading and the intents use it.
        context = getContext();
        View headerView = LayoutInflater.from(context).inflate(
                R.layout.layout_sign_in_header, container, false
        );
        initView(headerView);
        return headerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the update listener before cancelling drops its reference to the clock view.
        if (luxuryAnimator != null) {
            luxuryAnimator.removeAllUpdateListeners();
            luxuryAnimator.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Query a pending payment result if needed and refresh the sign-in data.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A deferred check from handleChargeOrder runs once here with loading shown; otherwise, if
        // the pay check dialog is up for a real order, the order is re-queried without loading.
        if (pendingPayResult) {
            pendingPayResult = false;
            showLoading("正在查询支付结果...");
            ChargePresenter.getInstance().checkCharge(
                    getPayWayCode(),
                    orderId,
                    "sign_charge",
                    0
            );
        } else if (orderId > 0 && payDialog != null && payDialog.isShowing()) {
            ChargePresenter.getInstance().checkCharge(
                    getPayWayCode(),
                    orderId,
                    "sign_charge",
                    0
            );
        }
        // Every resume requests sign-in info with the refresh tag.
        ChargePresenter.getInstance().requestSignInInfo("refresh");
    }

    /**
     * Post a preloaded sign-in detail if none has been received yet.
     */
    public void cacheSignInDetail(SignInDetailRespBean signInDetailResp) {
        // Posted through the bus so handleSignInDetail renders it like a server response; ignored
        // once real data has arrived.
        if (signInDetail == null && signInDetailResp != null) {
            EventBus.getDefault().post(signInDetailResp);
        }
    }

    /**
     * Set the supplement sign-in source for stat tracking.
     */
    public void setSupplementSource(String source) {
        // Read by supplementSignIn for the charge page extras and by handleSignInIndexl's stats.
        supplementSource = source;
    }

    protected String getStatSource() {
        return null;
    }

    /**
     * Page id sent with every stat this fragment reports.
     */
    @Override
    protected String getPageId() {
        return "wkr63";
    }

    protected boolean isLoginRequired() {
        return true;
    }
}
