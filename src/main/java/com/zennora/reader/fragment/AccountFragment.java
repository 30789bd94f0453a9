/*
 * Renders the account tab: a user header, VIP and forward-read cards, balance, voucher and
 * earn-online rows, config-driven entry rows, a rating row and one native ad slot. onCreateView
 * inflates the layout, bindViews looks up the views and routes their clicks to onClick, and
 * refreshAll plus refreshUserInfo then fill them from the global config, ReaderSettings,
 * ReaderPrefs and the current user account. Fresh data comes back through EventBus subscribers on
 * the main thread, chiefly the account-info response that ChargePresenter is asked for on resume,
 * when the tab is shown again and on pull-to-refresh. Ads are requested through AdLoader and drawn
 * into one of three containers, after which a pending wallet guide may be shown. Most shows and
 * clicks also send a statistics event through StatManager.
 */
package com.zennora.reader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bx.xmsdk.bean.MaterialBean;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.AccountSettingActivity;
import com.zennora.reader.activity.CashOutActivity;
import com.zennora.reader.activity.ChargeHistoryActivity;
import com.zennora.reader.activity.CouponHistoryActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.MessageActivity;
import com.zennora.reader.activity.MyEarnInfoActivity;
import com.zennora.reader.activity.RecommendSettingActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.ad.core.base.AdMediaView;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.core.base.WxAdvNativeContentAdView;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BenefitActivityConfigBean;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.bean.LuckyPlateConfigBean;
import com.zennora.reader.config.AppConfigManager;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.core.callback.AdCallback;
import com.zennora.reader.dialog.AdDialog;
import com.zennora.reader.dialog.BalancePopup;
import com.zennora.reader.dialog.ad.AdCloseDialog;
import com.zennora.reader.engine.ad.loader.AdLoader;
import com.zennora.reader.engine.ad.AdManager;
import com.zennora.reader.event.AccountRefreshEvent;
import com.zennora.reader.event.AdPersonalSettingOperationEvent;
import com.zennora.reader.event.AvatartModifyEvent;
import com.zennora.reader.event.BenefitActivityUIEvent;
import com.zennora.reader.event.ConfIncSuccessEvent;
import com.zennora.reader.event.NicknameModifyEvent;
import com.zennora.reader.event.RefreshFreeWifiStatusEvent;
import com.zennora.reader.event.RefreshSignInStatusEvent;
import com.zennora.reader.event.SexChangeEevnt;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.event.UserChangedUpdatedEvent;
import com.zennora.reader.event.UserLevelChangedEvent;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.guide.GuideManager;
import com.zennora.reader.guide.ShapeType;
import com.zennora.reader.mvp.model.EarnOnlineInfoBean;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.UserGuidePresenter;
import com.zennora.reader.op.OpDataEvent;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDialogHelper;
import com.zennora.reader.op.OpPage;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.AccountManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdConfigUtil;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.AdvertStyleUtil;
import com.zennora.reader.util.AppUtils;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtil;
import com.zennora.reader.util.FavoriteBubbleUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.CircleImageView;
import com.zennora.reader.view.CommonItemView;
import com.zennora.reader.view.EasyScrollView;
import com.zennora.reader.view.WKAppRateView;
import com.zennora.reader.view.WKBadgeView;
import com.zennora.reader.view.WKRelativeLayout;
import com.zennora.reader.view.WKTextView;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The ad helpers used here (setAd, getAd, onAdViewClick, mainHandler) come from AbsAdFragment. The
 * implemented interfaces make this one object the pull-to-refresh listener, the click listener for
 * most bound views and the listener of the three rating views.
 */
public class AccountFragment extends AbsAdFragment implements OpPage,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener,
        View.OnClickListener, WKAppRateView.OnRateChangeListener {

    /**
     * Set by markNeedRefresh. The next onResume that reloads account info clears it instead of
     * calling loadAd(0), so one ad load is skipped. If that resume skips reloading altogether, the
     * flag stays set for a later one.
     */
    private boolean skipNextLoadFlag;

    /**
     * The hosting activity, captured in onCreateView and used for inflation, image loads, toasts
     * and navigation; it is null until the view is created.
     */
    private Context context;
    private SmartRefreshLayout refreshLayout;

    /**
     * Both guides target the wallet row with the same layout and label. walletGuide is built by
     * loadAd when ads are disabled, and accountGuide by showAdView after an ad renders. Each is
     * created once and then reused, toggling between show and dismiss.
     */
    private GuideManager walletGuide;
    private GuideManager accountGuide;

    private View accountLayout;
    private CircleImageView avatarView;
    private TextView nameText;
    private View userNameLayout;
    private TextView loginTipText;
    private TextView loginBoonText;
    private LinearLayout loginBoonLayout;
    private View loginArrowView;

    /**
     * The full VIP card, the full forward-read card and the compact littleVipView row that holds
     * both. updateVipCard leaves at most one of these groups visible; when none is shown,
     * userInfoLine shows instead.
     */
    private View vipCardView;
    private TextView vipSloganText;
    private View forwardReadView;
    private TextView forwardReadSloganText;
    private TextView openForwardReadButton;
    private View littleVipView;
    private View vipCardLittleView;
    private TextView vipSloganLittleText;
    private View forwardReadLittleView;
    private TextView forwardReadSloganLittleText;
    private View crownItemView;
    private TextView vipBuyButton;
    private ImageView userLevelLogo;


    private View balanceLayout;
    private TextView balanceText;
    private TextView couponText;
    private View chargeLayout;
    private View chargeLineView;
    private CommonItemView browseHistoryItem;
    private CommonItemView chargeHistoryItem;
    private CommonItemView myCouponItem;
    private CommonItemView feedbackItem;
    private CommonItemView beWriterItem;
    private CommonItemView benefitActivityItem;
    private TextView sloganText;
    /**
     * Created on the first balance tap and shared by the old and new balance rows. It is dismissed
     * by a second tap, by scrolling, by hiding the tab and by hidePopupOnTouch.
     */
    private BalancePopup balancePopup = null;
    private TextView messageCountText;
    private View messageLayout;
    private View couponLayout;
    private TextView couponContentText;
    private CommonItemView nightModeItem;
    private CommonItemView settingItem;
    private ImageView rechargeSloganIcon;
    private TextView belowTipsText;
    /**
     * True by default. An AccountRefreshEvent that arrives while the tab is visible overwrites it
     * with isForce(). onResume reloads only when it is true, and resets a false value back to
     * true.
     */
    private boolean needRefreshOnResume = true;
    /**
     * Raised by refreshUserInfo when the tip text switches to the login prompt, and cleared by
     * onResume after it reports the login-reward exposure. That exposure is therefore sent once
     * per switch into the logged-out header.
     */
    private boolean needRefreshLogin;
    /**
     * Which rating row (0, 1 or 2) updateEntries made visible; it is sent as the position with
     * each rating report.
     */
    private int rateIndex;

    private ViewGroup sexSelectLayout;
    private TextView sexSubTitleText;
    private View sexRedDotView;

    private View freeWifiLayout;
    private ImageView freeWifiRedDot;
    private TextView signInStatusText;
    private View signInLayout;
    /**
     * Badges are built lazily on first use and bound to their target view. They are set to -1 when
     * the target needs a mark and to 0 to clear it.
     */
    private WKBadgeView signInBadge;
    private LinearLayout voucherLayout;
    private View signInLineView;
    private ImageView vipCrownIcon;
    private LinearLayout newVoucherLayout;
    private View newBalanceLayout;
    private TextView newBalanceText;
    private View newCouponLayout;
    private TextView newCouponText;
    private TextView newCouponContentText;
    private WKBadgeView voucherBadge;
    private WKBadgeView benefitBadge;
    private CommonItemView configItemOne;
    private CommonItemView configItemTwo;
    private CommonItemView configItemThree;
    private CommonItemView wifiGameItem;
    private TextView readSloganText;

    private CommonItemView freeInternetCardItem;
    private WKAppRateView rateViewOne;
    private WKAppRateView rateViewTwo;
    private WKAppRateView rateViewThree;
    private View chargeHistoryLineView;
    private View benefitCenterLineView;
    private View benefitCenterLayout;
    private TextView benefitSubText;
    private ImageView benefitSubIcon;
    private View myCouponLineView;
    private CommonItemView luckyPlateItem;
    /**
     * The three possible ad slots; the ad config's position picks which one receives the ad view.
     */
    private FrameLayout adContainerPosition;
    private FrameLayout adContainerPosition1;
    private FrameLayout adContainerPosition2;
    private TextView adAppVersionText;
    /**
     * Rebound by bindAdViews from each newly inflated ad layout, so they refer to the ad layout
     * inflated most recently. Until an ad is shown they are null.
     */
    private WKRelativeLayout adIconLayout;
    private TextView adSourceText;
    private TextView adTagText;
    private TextView adDescText;
    private WKTextView adActionButton;
    private TextView adTitleText;
    private WxAdvNativeContentAdView nativeAdView;
    private AdMediaView adMediaView;
    private CommonItemView inviteFriendItem;
    private CommonItemView friendManageItem;
    private View friendDivider;
    private View earnOnlineDivider;
    private LinearLayout earnOnlineLayout;
    private RelativeLayout coinLayout;
    private RelativeLayout cashLayout;
    private RelativeLayout cashOutLayout;
    private TextView coinText;
    private TextView cashText;
    private View cashOutDot;
    private EasyScrollView scrollView;
    private CommonItemView myWalletItem;
    private View myWalletLineView;
    private View userInfoLine;
    /**
     * Set through setNeedRefresh. When earn-online is enabled, the wallet guide is toggled once
     * after the next ad renders, or after the next loadAd call when ads are disabled, and the flag
     * is then cleared.
     */
    private boolean pendingGuideFlag;
    /**
     * Assigned only near the end of bindViews, which is why refreshMyCollect checks it for null.
     */
    private CommonItemView bookListItem;


    @Override
    protected String getFragmentName() {
        return "AccountFragment";
    }

    @Override
    protected String getPageId() {
        // The page code passed with the StatManager events from this tab and compared against the
        // pageCode of incoming op-data events.
        return "wkr4";
    }

    @Override
    protected boolean shouldReportPage() {
        return true;
    }

    /**
     * Logged out here means the account's union value is null or empty. The click handlers test
     * VipUtil.isLogin instead.
     */
    private boolean isNotLoggedIn(){
        return TextUtils.isEmpty(UserUtils.getUser().union);
    }

    /**
     * Compares against the view's on-screen rectangle, with inclusive edges; a null view is never
     * hit. Example: a view located at (100, 200) and measured 50 by 30 covers x 100 to 150 and y
     * 200 to 230, so (150, 230) is inside and (151, 230) is not.
     */
    private boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the header exposure event with login_reward 1 when the login-reward strip is visible
     * and 0 otherwise. JSON or reporting errors are caught and printed, so a failed report does
     * not stop the caller.
     */
    private void reportLoginReward() {
        try {
            int show = loginBoonLayout.getVisibility() == View.VISIBLE ? 1 : 0;
            JSONObject extJson = new JSONObject();
            extJson.put("login_reward", show);
            StatManager.getInstance()
                    .onShowEvent(getPageName(), getPageId(), "wkr402", "wkr40202", -1, null,
                            System.currentTimeMillis(), -1, extJson);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Does nothing outside full mode. When logged out it reports the header click with the same
     * login_reward flag and starts login; when logged in it opens profile editing for a result.
     * Then it reports a second click whose status, 0 or 1, is read from the login state at that
     * moment.
     */
    private void onAccountClick() {
        if (!UserUtils.isFullMode()) {
            return;
        }
        if (isNotLoggedIn()) {
            try {
                int show = loginBoonLayout.getVisibility() == View.VISIBLE ? 1 : 0;
                JSONObject extJson = new JSONObject();
                extJson.put("login_reward", show);
                StatManager.getInstance()
                        .onClickEvent(getPageName(), getPageId(), "wkr402", "wkr40202", -1, null,
                                System.currentTimeMillis(), -1, extJson);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            startLogin();
        } else {
            ActivityNavigator.openEditUserInfoForResult(this);
        }
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("status", isNotLoggedIn() ? 0 : 1);
            StatManager.getInstance()
                    .onClickEvent(getPageName(), getPageId(), "wkr402", "wkr40201", -1, null,
                            System.currentTimeMillis(), -1, extJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-evaluates the sign-in row first. The benefit center shows when ReaderPrefs enables it and
     * the global config carries slogan info. Its icon, exposure event and click listener are set
     * only on the switch from hidden to visible, so repeated calls report one exposure per
     * appearance.
     */
    private void refreshBenefitCenter() {
        updateSignInVisibility();
        if (ReaderPrefs.isMyAccountBenefitCenterEnabled() && GlobalConfigManager.getInstance().getConfig() != null
                && GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info() != null) {
            if (benefitCenterLayout.getVisibility() != View.VISIBLE) {
                benefitCenterLayout.setVisibility(View.VISIBLE);
                benefitCenterLineView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info()
                        .getBenefit_center_icon())) {
                    GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig()
                            .getAccount_slogan_info().getBenefit_center_icon(), benefitSubIcon);
                    benefitSubIcon.setVisibility(View.VISIBLE);
                }
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401019", -1, query(), System
                        .currentTimeMillis(), -1, null);
                benefitCenterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() == null) {
                            return;
                        }
                        StatManager.getInstance()
                                .onClickEvent(getPageName(), getPageId(), "wkr401",
                                        "wkr401019", -1, query(),
                                        System.currentTimeMillis(), -1, null);
                        // The URL is read from ReaderPrefs at tap time, so a later change is
                        // picked up without binding the listener again.
                        String url = ReaderPrefs.getBenefitCenterUrl();
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", url);
                        intent.putExtra("wkwnreader.intent.extra.FINISH_WHEN_JUMP", false);
                        startActivity(intent);
                    }
                });
            }
        } else {
            benefitCenterLayout.setVisibility(View.GONE);
            benefitCenterLineView.setVisibility(View.GONE);
        }

    }

    /**
     * Shown only when my_collect_conf equals 1. An exposure is reported on every call that finds
     * it enabled: from bindViews, after a global-config switch and each time the tab is shown
     * again.
     */
    private void refreshMyCollect() {
        if (bookListItem != null) {
            if (GlobalConfigManager.getInstance().getConfig() != null &&
                    GlobalConfigManager.getInstance().getConfig().getMy_collect_conf() == 1) {
                bookListItem.setVisibility(View.VISIBLE);
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(),
                        "wkr4015",
                        "wkr401501", -1,
                        null, System.currentTimeMillis(), -1, null);
            } else {
                bookListItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The row appears only when ReaderPrefs' set-sex-show value is 1. The subtitle has one label
     * for sex 1 and another for sex 2, and is empty for any other value, including an unset one.
     */
    private void updateSexText() {
        if (sexSelectLayout == null) {
            return;
        }

        if (ReaderPrefs.getSetSexShow() == 1) {
            sexSelectLayout.setVisibility(View.VISIBLE);
            if (User.get().getSex() == 1) {
                sexSubTitleText.setText("男生书籍");
            } else if (User.get().getSex() == 2) {
                sexSubTitleText.setText("女生书籍");
            } else {
                sexSubTitleText.setText("");
            }
        } else {
            sexSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both the app-feature switch and a sign-in status of 1; the divider line follows the
     * row.
     */
    private void updateSignInVisibility() {
        if (ReadConfigUtil.isAppFeatureEnabled() && ReaderSettings.getInstance().getSigninStatus() == 1) {
            signInLayout.setVisibility(View.VISIBLE);
            signInLineView.setVisibility(View.VISIBLE);
        } else {
            signInLayout.setVisibility(View.GONE);
            signInLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the app-feature switch, a non-zero free-wifi status and a non-empty URL. The exposure
     * is reported only when the row goes from hidden to visible.
     */
    private void updateFreeWifiVisibility() {
        if (ReadConfigUtil.isAppFeatureEnabled() && ReaderSettings.getInstance().getFreeWifiStatus() != 0
                && !StringUtil.isEmpty(ReaderSettings.getInstance().getFreeWifiUrl())) {
            if (freeWifiLayout.getVisibility() != View.VISIBLE) {
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(),
                        "wkr401", "wkr401017",
                        -1, null, System.currentTimeMillis(), -1, null);
                freeWifiLayout.setVisibility(View.VISIBLE);
            }
        } else {
            freeWifiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the store launch for a five-star rating succeeded; a JSON failure is printed
     * and dropped.
     */
    private void reportRateResult(boolean rateResult) {

        try {
            JSONObject extension = new JSONObject();
            extension.put("isSuccess", rateResult);
            StatManager.getInstance().onCustomEvent(getPageName(), getPageId(),
                    "wkr401", "wkr401034", -1, null, System.currentTimeMillis(), extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the star value together with rateIndex, the row the rating came from.
     */
    private void reportRateCount(float rate) {
        try {
            JSONObject extension = new JSONObject();
            extension.put("rateCount", rate);
            extension.put("position", rateIndex);
            StatManager.getInstance().onCustomEvent(getPageName(), getPageId(),
                    "wkr401", "wkr401033", -1, null, System.currentTimeMillis(), extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the placeId query parameter is copied from the entry URL into a fresh MaterialBean.
     * Exposures come from updateEntries and clicks from onClick. A URL without placeId sends a
     * null id, and parse or report failures are printed and dropped.
     */
    private void reportPlaceAd(String url, boolean isExposure) {
        try {
            Uri uri = Uri.parse(url);
            String placeId = uri.getQueryParameter("placeId");
            MaterialBean materialBean = new MaterialBean();
            materialBean.setPlaceId(placeId);
            if (isExposure) {
                AdManager.getInstance().reportExposure(materialBean, 0);
            } else {
                AdManager.getInstance().reportClick(materialBean, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on every refreshUserInfo. It flags on the application that the account page has been
     * shown and, when sign-in is enabled, asks ChargePresenter to load the sign-in status; a
     * SignInChkdayRespBean on the bus is handled by handleSignInChkday.
     */
    private void markAdShown() {
        WKRApplication.getInstance().setAccountPageShown(true);
        if (ReaderSettings.getInstance().getSigninStatus() == 1) {
            ChargePresenter.getInstance().loadSignInStatus();
        }
    }

    /**
     * The sex-row red dot follows UserGuidePresenter; tapping the row clears it in onClick through
     * FavoriteBubbleUtil.
     */
    private void updateRedDot() {

        if (UserGuidePresenter.needShowSexRedDot()) {
            sexRedDotView.setVisibility(View.VISIBLE);
        } else {
            sexRedDotView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the badge on the first call, anchored top-end on the status text. Signing in today
     * clears the mark; otherwise the mark is set. With response data the text is prefixed with the
     * continuous-sign-in day count, so 3 days puts 3 into the prefix before " | " and the status
     * string. bindViews passes null, which shows the status string alone.
     */
    private void updateSignInBadge(SignInChkdayRespBean resp) {
        if (signInBadge == null) {
            WKBadgeView badgeView = new WKBadgeView(getActivity());
            badgeView.bindTarget(signInStatusText);
            badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
            badgeView.setGravityOffset(0f, 0f, false);
            badgeView.setBadgePadding(4f, true);
            badgeView.setShowShadow(false);
            signInBadge = badgeView;
        }
        if (WKRApplication.getInstance().isSignedInToday()) {
            signInBadge.setBadgeNumber(0);
            if (resp != null && resp.getData() != null) {
                signInStatusText.setText("连签" + resp.getData().getContinue_signin_days() + "天 | " + getString(R.string
                        .sign_in_status_yes));
            } else {
                signInStatusText.setText(getString(R.string.sign_in_status_yes));
            }
        } else {
            signInBadge.setBadgeNumber(-1);
            if (resp != null && resp.getData() != null) {
                signInStatusText.setText("连签" + resp.getData().getContinue_signin_days() + "天 | " + getString(R.string
                        .sign_in_status_no));
            } else {
                signInStatusText.setText(getString(R.string.sign_in_status_no));
            }
        }
    }

    /**
     * 设置顶部状态栏的样式
     */
    private void setStatusBarStyle(boolean isTranslucent) {
        // The cast means the fragment must be hosted by MainActivity. The shown state (true) uses
        // the white status bar color with the flag set, and the hidden state switches back to the
        // red color with the flag cleared.
        if (isTranslucent) {
            ((MainActivity) getActivity()).updateStatusBar(R.color.white_main, true);
        } else {
            ((MainActivity) getActivity()).updateStatusBar(R.color.red_main, false);
        }
    }

    /**
     * Hides all ad slots first; nothing more happens unless the bean carries a native ad. The bean
     * is stored through setAd. The smaller template is used when ad_template is 1 and the bigger
     * one otherwise. The view goes into slot 0, 1 or 2; any other position leaves it detached,
     * though its content is still bound.
     */
    private void showAdView(int pos, WFADRespBean.DataBean.AdsBean adsBean) {
        setAdContainerVisible(false);
        if (adsBean != null && adsBean.getAdModel() != null && adsBean.getAdModel().getNativeAd() != null) {
            setAd(adsBean);
            if (AdConfigUtil.getInstance().getConfig().getAd_template() == 1) {
                adView = LayoutInflater.from(context).inflate(R.layout.layout_account_style_ad_smaller, null, false);
            } else {
                adView = LayoutInflater.from(context).inflate(R.layout.layout_account_style_ad_bigger, null, false);
            }
            bindAdViews(adView, adsBean);
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            switch (pos) {
                case 0:
                    adContainerPosition.setVisibility(View.VISIBLE);
                    adContainerPosition.removeAllViews();
                    adContainerPosition.addView(adView);
                    break;
                case 1:
                    adContainerPosition1.setVisibility(View.VISIBLE);
                    adContainerPosition1.removeAllViews();
                    adContainerPosition1.addView(adView);
                    break;
                case 2:
                    adContainerPosition2.setVisibility(View.VISIBLE);
                    adContainerPosition2.removeAllViews();
                    adContainerPosition2.addView(adView);
                    break;
            }
            // bindAdContent runs after attaching and reads the widget fields that bindAdViews has
            // just set.
            bindAdContent(pos, adsBean);
            // With a pending wallet guide, the scroll view is first moved to the wallet row's
            // screen position, and the guide is built 300 ms later. The guide layout's y offset is
            // the row's top minus 2.2 row heights: a top of 1200 px and a height of 100 px gives
            // 1200 - 220 = 980.
            if (VipUtil.isEarnOnlineEnabled() && pendingGuideFlag) {
                int[] location = new int[2];
                myWalletItem.getLocationOnScreen(location);
                scrollView.scrollTo(location[0], location[1]);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        myWalletItem.getLocationOnScreen(location);
                        if (accountGuide == null) {
                            GuideManager.Builder builder = GuideManager.with(getContext());
                            builder.setTarget(myWalletItem, ShapeType.RECTANGLE);
                            builder.setGuideLayout(R.layout.account_fragment_guide, 0, location[1] - (int) (myWalletItem
                                    .getHeight() * 2.2));
                            builder.setLabel("wallet_guide");
                            builder.setShowOnce(false);
                            builder.setDismissOnTouch(true);
                            builder.setBackgroundColor(Integer.MIN_VALUE);
                            accountGuide = builder.build();
                        }
                        // The same guide toggles, so a second trigger while it is showing
                        // dismisses it instead.
                        if (accountGuide.isShowing()) {
                            accountGuide.dismiss();
                        } else {
                            accountGuide.show();
                        }
                        pendingGuideFlag = false;
                    }
                }, 300);
            }
        }
    }

    /**
     * Created on first use by showAdDialog and reused for every later ad.
     */
    private AdDialog adDialog;

    /**
     * Called from the ad's app-info text with the current ad; a null bean is ignored before any
     * report. It reports a click carrying the ad's identifiers, then shows the dialog and reports
     * its exposure only if the dialog is not already up.
     */
    private void showAdDialog(WFADRespBean.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            return;
        }
        // These nine identifiers match the set bindAdContent sends with the app-info exposure, so
        // click and exposure reports carry the same keys.
        StatParams statParams = new StatParams();
        statParams.put("uniqid", adsBean.getUniqid());
        statParams.put("slotId", adsBean.getSlot_id());
        statParams.put("adId", adsBean.getAd_id());
        statParams.put("adType", adsBean.isVideoAdBean() ? 1 : 0);
        statParams.put("source", adsBean.getSource());
        statParams.put("qid", adsBean.getQid());
        statParams.put("sid", adsBean.getSid());
        statParams.put("render_type", adsBean.getRender_type());
        statParams.put("adFromType", adsBean.getAdFromType());
        StatManager.getInstance()
                .onClickEvent(getPageName(), getPageId(),
                        "wkr4014", "wkr401404",
                        getBookId(), query(), System.currentTimeMillis(), -1, statParams);

        // One dialog is created and then reused; later ads replace its bean and its dismiss report.
        if (adDialog == null) {
            adDialog = new AdDialog(getActivity(), adsBean);
        } else {
            adDialog.setAdBean(adsBean);
        }
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StatManager.getInstance()
                        .onClickEvent(getPageName(), getPageId(),
                                "wkr4017",
                                "wkr401701", getBookId(), query(),
                                System.currentTimeMillis(), -1, statParams);
            }
        });

        if (!adDialog.isShowing()) {
            adDialog.show();
            StatManager.getInstance()
                    .onShowEvent(getPageName(), getPageId(), "wkr4017",
                            "wkr401701", getBookId(), query(),
                            System.currentTimeMillis(), -1, statParams);
        }
    }

    /**
     * Needs a live activity. The close dialog gets a default PageCloseAdConfModel and no settings
     * entry; if its settings callback fires anyway, it reports the click and opens recommendation
     * settings.
     */
    private void showCloseAdDialog(final WFADRespBean.DataBean.AdsBean adsBean) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ReadConfigBean.PageCloseAdConfModel model = new ReadConfigBean.PageCloseAdConfModel();
        final AdCloseDialog closeDialog = new AdCloseDialog(getActivity());
        closeDialog.setCloseAdConf(model);
        closeDialog.setShowSetting(false);
        closeDialog.initView();
        closeDialog.setCallback(new AdCloseDialog.Callback() {
            @Override
            public void onSettingClick(Dialog dialog, View view) {
                try {
                    StatManager.getInstance()
                            .onClickEvent(getPageName(), getPageId(),
                                    "wkr25084", "wkr2508405",
                                    getBookId(), query(),
                                    System.currentTimeMillis(), -1, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                RecommendSettingActivity.startActivity(getActivity());
            }

            @Override
            public void onCloseClick(Dialog dialog, View view, int type) {
                // Closing reports an ad click with flag false, the close code and the configured
                // position, hides every ad slot and tells the native ad it was closed.
                dialog.dismiss();
                AdReportUtil.reportAdClick(0, getAd(), false, "wkr401403", AdConfigUtil.getInstance().getConfig().getPosition());
                setAdContainerVisible(false);
                if (adsBean.getAdModel() != null && adsBean.getAdModel().getNativeAd() != null) {
                    adsBean.getAdModel().getNativeAd().onAdClosed();
                }
            }

            @Override
            public void onReportClick(Dialog dialog, View view) {

            }

            @Override
            public void onDislikeClick(Dialog dialog, View view) {

            }

            @Override
            public void onOtherClick(Dialog dialog, View view) {

            }
        });
        closeDialog.show();
    }


    /**
     * Opens MainActivity's sex chooser with this page code, the given source and 3; under any
     * other host it does nothing.
     */
    private void reportSexClick(String source) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showSexChooser(getPageId(), source, 3);
        }
    }

    /**
     * Acts only while isVisible(); otherwise the slots keep their current visibility. All three
     * slots change together.
     */
    private void setAdContainerVisible(boolean visible) {
        if (isVisible()) {
            adContainerPosition.setVisibility(visible ? View.VISIBLE : View.GONE);
            adContainerPosition1.setVisibility(visible ? View.VISIBLE : View.GONE);
            adContainerPosition2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * source tells the callers apart in the request report: 0 from onResume, 1 from
     * onHiddenChanged when shown again, 2 from onRefresh.
     */
    private void loadAd(int source) {
        // Requests are made only when ad_enable is 1. A random request id ties the request report
        // to its result report, and each outcome reports under that id: 0 with the bean on
        // success, 102 when the tab is no longer visible at delivery, 1 for an empty bean, or the
        // loader's own code and message on failure.
        LogUtil.d("DebugTag", "source: " + source);
        if (AdConfigUtil.getInstance().getConfig().getAd_enable() == 1) {
            final String requestId = UUID.randomUUID().toString();
            AdReportUtil.reportAdRequest(requestId, 5, 0, "" + source, null, "wkr27010426");
            AdLoader.getInstance().loadAd(requestId, getActivity(), 12, getPageName(), new AdCallback() {
                @Override
                public void run(int code, String message, Object data) {
                    if (code == 1) {
                        final WFADRespBean.DataBean.AdsBean adsBean = (WFADRespBean.DataBean.AdsBean) data;
                        if (adsBean != null && adsBean.getAdModel() != null) {
                            // The bean is rendered through AbsAdFragment.mainHandler, so the view
                            // work happens on the main thread whatever thread the callback runs
                            // on.
                            AbsAdFragment.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isVisible()) {
                                        AdReportUtil.reportAdRequest(requestId, 5, 0, "", adsBean, "wkr27010427");
                                        showAdView(AdConfigUtil.getInstance().getConfig().getPosition(), adsBean);
                                    } else {
                                        AdReportUtil.reportAdRequest(requestId, 5, 102, "页面不存在", null,
                                                "wkr27010427");
                                    }
                                }
                            });
                        } else {
                            AdReportUtil.reportAdRequest(requestId, 5, 1, "解析内容为空", null, "wkr27010427");
                        }
                    } else {
                        AdReportUtil.reportAdRequest(requestId, 5, code, message, null, "wkr27010427");
                    }
                }
            });
        } else if (VipUtil.isEarnOnlineEnabled() && pendingGuideFlag) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    myWalletItem.getLocationOnScreen(location);
                    if (walletGuide == null) {
                        GuideManager.Builder builder = GuideManager.with(getContext());
                        builder.setTarget(myWalletItem, ShapeType.RECTANGLE);
                        builder.setGuideLayout(R.layout.account_fragment_guide, 0, location[1] - (int) (myWalletItem
                                .getHeight() * 2.2));
                        builder.setLabel("wallet_guide");
                        builder.setShowOnce(false);
                        builder.setDismissOnTouch(true);
                        builder.setBackgroundColor(Integer.MIN_VALUE);
                        walletGuide = builder.build();
                    }
                    if (walletGuide.isShowing()) {
                        walletGuide.dismiss();
                    } else {
                        walletGuide.show();
                    }
                    pendingGuideFlag = false;
                }
            }, 100);
        }
    }

    private void bindAdContainers(View contentView) {
        adContainerPosition = (FrameLayout) contentView.findViewById(R.id.ad_container_position);
        adContainerPosition1 = (FrameLayout) contentView.findViewById(R.id.ad_container_position1);
        adContainerPosition2 = (FrameLayout) contentView.findViewById(R.id.ad_container_position2);
    }

    /**
     * Looks up the ad widgets in the newly inflated ad layout, replacing the previous ad's
     * references. The close icon captures this bean for the close dialog, while the app-info text
     * asks getAd() at tap time.
     */
    private void bindAdViews(View contentView, final WFADRespBean.DataBean.AdsBean adsBean) {
        adsBean.isVideoAdBean();
        nativeAdView = (WxAdvNativeContentAdView) contentView.findViewById(R.id.root_layout);
        adMediaView = (AdMediaView) contentView.findViewById(R.id.ad_media);
        adTitleText = (TextView) contentView.findViewById(R.id.ad_title);
        adIconLayout = (WKRelativeLayout) contentView.findViewById(com.zalroro.ad.yzz.R.id.ad_layout);
        adTagText = (TextView) contentView.findViewById(R.id.ad_tag);
        adSourceText = (TextView) contentView.findViewById(R.id.ad_source);
        adAppVersionText = (TextView) contentView.findViewById(R.id.account_ad_app_version_info);
        ((ImageView) contentView.findViewById(R.id.iv_ad_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseAdDialog(adsBean);
            }
        });
        adAppVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdDialog(getAd());
            }
        });
        // Description and action button may be missing from a template; a null result leaves the
        // field null and bindAdContent skips it.
        try {
            adDescText = (TextView) contentView.findViewById(R.id.ad_desc);
            adActionButton = (WKTextView) contentView.findViewById(R.id.ad_action_btn);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Looks up every view, attaches the listeners and sets each section's first state from
     * settings and config before any account data is shown; refreshAll and refreshUserInfo fill in
     * the rest.
     */
    private void bindViews(View contentView) {

        benefitCenterLayout = contentView.findViewById(R.id.layout_benefit_center);
        // The benefit-center child views are looked up inside the benefit-center layout rather
        // than the whole page.
        TextView benefitInfoText = (TextView) benefitCenterLayout
                .findViewById(R.id.tv_benefit_info);
        benefitSubText = (TextView) benefitCenterLayout
                .findViewById(R.id.tv_benefit_sub_info);
        benefitSubIcon = (ImageView) benefitCenterLayout.findViewById(R.id.iv_benefit_sub_icon);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.srl_account);
        // Pull-to-refresh ends up in onRefresh. The spinner stops when handleAccountInfo receives
        // a response.
        refreshLayout.setOnRefreshListener(this);
        avatarView = (CircleImageView) contentView.findViewById(R.id.civ_account_head);
        accountLayout = contentView.findViewById(R.id.layout_account);
        accountLayout.setOnClickListener(this);

        userInfoLine = contentView.findViewById(R.id.user_info_line);

        nameText = (TextView) contentView.findViewById(R.id.tv_user_name);
        userNameLayout = contentView.findViewById(R.id.user_name_layout);
        loginTipText = (TextView) contentView.findViewById(R.id.tv_login_tip);

        vipCardView = contentView.findViewById(R.id.rl_vip_card);
        vipCardView.setOnClickListener(this);
        vipBuyButton = (TextView) contentView.findViewById(R.id.vip_buy_btn);
        vipSloganText = (TextView) contentView.findViewById(R.id.tv_vip_slogan);

        forwardReadView = contentView.findViewById(R.id.rl_forward_read);
        forwardReadView.setOnClickListener(this);
        openForwardReadButton = (TextView) contentView.findViewById(R.id.open_forward_read_btn);
        forwardReadSloganText = (TextView) contentView.findViewById(R.id.tv_forward_read_slogan);

        littleVipView = contentView.findViewById(R.id.ll_little_view);
        vipCardLittleView = contentView.findViewById(R.id.rl_vip_card_little);
        vipCardLittleView.setOnClickListener(this);
        vipSloganLittleText = (TextView) contentView.findViewById(R.id.tv_vip_slogan_little);
        forwardReadLittleView = contentView.findViewById(R.id.rl_forward_read_little);
        forwardReadLittleView.setOnClickListener(this);
        forwardReadSloganLittleText = (TextView) contentView.findViewById(R.id.tv_forward_read_slogan_little);
        crownItemView = contentView.findViewById(R.id.icon_vip_crown_item);
        vipCrownIcon = (ImageView) contentView.findViewById(R.id.icon_vip_crown);

        voucherLayout = (LinearLayout) contentView.findViewById(R.id.layout_voucher);

        balanceText = (TextView) contentView.findViewById(R.id.tv_balance);
        balanceLayout = contentView.findViewById(R.id.layout_balance);
        balanceLayout.setOnClickListener(this);
        couponText = (TextView) contentView.findViewById(R.id.tv_coupon);
        chargeLayout = contentView.findViewById(R.id.layout_charge);
        chargeLineView = contentView.findViewById(R.id.layout_charge_line);
        chargeLayout.setOnClickListener(this);
        contentView.findViewById(R.id.btn_charge).setOnClickListener(this);
        freeWifiRedDot = (ImageView) contentView.findViewById(R.id.free_wifi_reddot);
        browseHistoryItem = (CommonItemView) contentView.findViewById(R.id.layout_browse_history);
        browseHistoryItem.setOnClickListener(this);
        sexSelectLayout = (ViewGroup) contentView.findViewById(R.id.civ_sex_select);
        TextView sexText = (TextView) sexSelectLayout.findViewById(R.id.sex_text);
        sexRedDotView = sexSelectLayout.findViewById(R.id.sex_reddot);
        sexSubTitleText = (TextView) sexSelectLayout.findViewById(R.id.tv_sex_sub_title);

        sexSelectLayout.setOnClickListener(this);

        chargeHistoryItem = (CommonItemView) contentView.findViewById(R.id.layout_charge_history);
        chargeHistoryItem.setOnClickListener(this);
        myCouponItem = (CommonItemView) contentView.findViewById(R.id.layout_my_coupon);
        myCouponItem.setOnClickListener(this);
        // Puts 4 dp of padding on each side of the coupon subtitle; DensityUtil converts it to
        // pixels for this screen.
        int padding = DensityUtil.dp2px(4.0f);
        myCouponItem.getTvSubText().setPadding(padding, padding, padding, padding);
        feedbackItem = (CommonItemView) contentView.findViewById(R.id.layout_feedback);
        feedbackItem.setOnClickListener(this);
        beWriterItem = (CommonItemView) contentView.findViewById(R.id.layout_be_writer);
        beWriterItem.setOnClickListener(this);
        benefitActivityItem = (CommonItemView) contentView.findViewById(R.id.layout_benefit_activity);
        benefitActivityItem.setOnClickListener(this);
        sloganText = (TextView) contentView.findViewById(R.id.slogan_tv);
        loginBoonText = (TextView) contentView.findViewById(R.id.tv_login_boon);
        loginBoonLayout = (LinearLayout) contentView.findViewById(R.id.ll_login_boon);
        messageLayout = contentView.findViewById(R.id.rl_message);
        messageLayout.setOnClickListener(this);
        messageCountText = (TextView) contentView.findViewById(R.id.tv_message_count);

        couponLayout = contentView.findViewById(R.id.layout_coupon);
        couponLayout.setOnClickListener(this);
        couponContentText = (TextView) contentView.findViewById(R.id.tv_coupon_content);

        nightModeItem = (CommonItemView) contentView.findViewById(R.id.layout_night_mode);
        freeWifiLayout = contentView.findViewById(R.id.layout_free_wifi);
        settingItem = (CommonItemView) contentView.findViewById(R.id.layout_setting);
        freeWifiLayout.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        freeInternetCardItem = (CommonItemView) contentView.findViewById(R.id.layout_free_internet_card);
        freeInternetCardItem.setOnClickListener(this);

        rechargeSloganIcon = (ImageView) contentView.findViewById(R.id.iv_recharge_slogan_icon);
        belowTipsText = (TextView) contentView.findViewById(R.id.tv_below_tips);
        readSloganText = (TextView) contentView.findViewById(R.id.account_read_slogan);
        loginArrowView = contentView.findViewById(R.id.tv_login_arrow);
        userLevelLogo = (ImageView) contentView.findViewById(R.id.userlevel_logo);
        userLevelLogo.setOnClickListener(this);

        // The bottom tip shows the app name string.
        belowTipsText.setText(getString(com.qq.e.R.string.app_name));

        // Two app variants use their own reading tip and hide the message entry; any other build
        // keeps the default tip and the entry.
        if (ReadConfigUtil.isWifiFreeApp()) {
            readSloganText.setText(getString(R.string.account_read_tips_wififree));
            messageLayout.setVisibility(View.GONE);
        } else if (ReadConfigUtil.isWannengApp()) {
            readSloganText.setText(getString(R.string.account_read_tips_wanneng));
            messageLayout.setVisibility(View.GONE);
        } else {
            readSloganText.setText(getString(R.string.account_read_tips));
        }


        signInStatusText = (TextView) contentView.findViewById(R.id.tv_signin_status);
        signInLayout = contentView.findViewById(R.id.lay_signin);
        signInLineView = contentView.findViewById(R.id.line_signin);

        bindAdContainers(contentView);

        signInLayout.setOnClickListener(this);

        configItemOne = (CommonItemView) contentView.findViewById(R.id.layout_configurable_item_one);
        configItemOne.setOnClickListener(this);
        configItemTwo = (CommonItemView) contentView.findViewById(R.id.layout_configurable_item_two);
        configItemTwo.setOnClickListener(this);
        configItemThree = (CommonItemView) contentView.findViewById(R.id.layout_configurable_item_three);
        configItemThree.setOnClickListener(this);

        wifiGameItem = (CommonItemView) contentView.findViewById(R.id.layout_wifi_game);
        wifiGameItem.setOnClickListener(this);

        rateViewOne = (WKAppRateView) contentView.findViewById(R.id.layout_rate_one);
        rateViewOne.setRateChangeListener(this);
        rateViewTwo = (WKAppRateView) contentView.findViewById(R.id.layout_rate_two);
        rateViewTwo.setRateChangeListener(this);
        rateViewThree = (WKAppRateView) contentView.findViewById(R.id.layout_rate_three);
        rateViewThree.setRateChangeListener(this);

        chargeHistoryLineView = contentView.findViewById(R.id.layout_charge_history_line);
        benefitCenterLineView = contentView.findViewById(R.id.layout_benefit_center_line);

        myCouponLineView = contentView.findViewById(R.id.layout_my_coupon_line);

        luckyPlateItem = (CommonItemView) contentView.findViewById(R.id.layout_lucky_plate);

        newVoucherLayout = (LinearLayout) contentView.findViewById(R.id.layout_voucher_new);
        newBalanceLayout = contentView.findViewById(R.id.layout_balance_new);
        newBalanceLayout.setOnClickListener(this);
        newBalanceText = (TextView) contentView.findViewById(R.id.tv_balance_new);
        newCouponLayout = contentView.findViewById(R.id.layout_coupon_new);
        newCouponLayout.setOnClickListener(this);
        newCouponText = (TextView) contentView.findViewById(R.id.tv_coupon_new);
        newCouponContentText = (TextView) contentView.findViewById(R.id.tv_coupon_content_new);

        earnOnlineDivider = contentView.findViewById(R.id.v_earn_online_divider);
        earnOnlineLayout = (LinearLayout) contentView.findViewById(R.id.layout_earn_online);
        coinLayout = (RelativeLayout) contentView.findViewById(R.id.layout_coin);
        cashLayout = (RelativeLayout) contentView.findViewById(R.id.layout_cash);
        cashOutLayout = (RelativeLayout) contentView.findViewById(R.id.layout_cash_out);
        coinText = (TextView) contentView.findViewById(R.id.tv_coin);
        cashText = (TextView) contentView.findViewById(R.id.tv_cash);
        cashOutDot = contentView.findViewById(R.id.cash_out_dot);
        coinLayout.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        cashOutLayout.setOnClickListener(this);

        friendDivider = contentView.findViewById(R.id.friend_divider);
        inviteFriendItem = (CommonItemView) contentView.findViewById(R.id.layout_invite_friend);
        inviteFriendItem.setOnClickListener(this);
        friendManageItem = (CommonItemView) contentView.findViewById(R.id.layout_friend_management);
        friendManageItem.setOnClickListener(this);

        myWalletItem = (CommonItemView) contentView.findViewById(R.id.layout_my_wallet);
        myWalletLineView = contentView.findViewById(R.id.layout_my_wallet_line);
        myWalletItem.setOnClickListener(this);

        scrollView = (EasyScrollView) contentView.findViewById(R.id.scroll_view);
        // Any scroll dismisses the balance popup, because the listener passes a null event to
        // hidePopupOnTouch.
        scrollView.setOnScrollListener(new EasyScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                hidePopupOnTouch(null);
            }
        });

        // Sets the first state before any response arrives: status text without the streak prefix,
        // the sex red dot and the rows gated on settings.
        updateSignInBadge(null);
        updateRedDot();
        updateSignInVisibility();
        updateFreeWifiVisibility();
        refreshBenefitCenter();
        // The free-wifi red dot stays until the row is tapped; the tap saves the flag through
        // ReaderSettings.
        if (!ReaderSettings.getInstance().isFreeWifiRedDot()) {
            freeWifiRedDot.setVisibility(View.VISIBLE);
        }
        updateMenuVisibility();
        updateDividerVisibility();
        // Bound last; refreshMyCollect follows so the item exists when it runs.
        bookListItem = (CommonItemView) contentView.findViewById(R.id.layout_book_list);
        bookListItem.setOnClickListener(this);

        refreshMyCollect();

    }


    /**
     * 下次回到页面时不加载广告
     */
    public void markNeedRefresh() {
        // Only the ad load is skipped; the account-info refresh on that resume still runs.
        skipNextLoadFlag = true;
    }

    /**
     * 设置是否展示钱包引导
     *
     * @param need
     */
    public void setNeedRefresh(boolean need) {
        // Read by showAdView and loadAd. The guide also needs earn-online to be enabled, and both
        // paths clear the flag once the guide has been toggled.
        pendingGuideFlag = need;
    }

    /**
     * The "refresh" tag makes a failed response show a toast in handleAccountInfo, and source 2
     * marks the ad request as coming from a pull.
     */
    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        ChargePresenter.getInstance().refreshAccountInfo("refresh");
        loadAd(2);
    }

    /**
     * The most recently inflated ad layout, replaced on each showAdView.
     */
    private View adView;

    /**
     * Fills the bound widgets from the native ad and registers them with nativeAdView before
     * setNativeAd is called. The tag text follows the personal-ad setting. The app-info line
     * appears only when the bean has app info with a non-zero permission style, and its exposure
     * is reported with the same identifier set that showAdDialog uses for the click.
     */
    protected void bindAdContent(int pos, WFADRespBean.DataBean.AdsBean adsBean) {
        // The cast expects the loader to have delivered a WXAdvNativeAd.
        WXAdvNativeAd ad = (WXAdvNativeAd) adsBean.getAdModel().getNativeAd();
        if (adTitleText != null) {
            adTitleText.setText(ad.getTitle());
            nativeAdView.setTitleView(adTitleText);
        }
        if (adDescText != null) {
            adDescText.setText(ad.getDesc());
            nativeAdView.setDescView(adDescText);
        }

        if (adSourceText != null && !TextUtils.isEmpty(ad.getSource())) {
            adSourceText.setText(ad.getSource());
        }

        if (adTagText != null) {
            if (AdvertStyleUtil.isPersonalAdvert()) {
                adTagText.setText(getString(R.string.personal_advert));
            } else {
                adTagText.setText(getString(R.string.advert));
            }
        }

        if (adActionButton != null) {
            adActionButton.setText(ad.getButtonText());
            nativeAdView.setCallToActionView(adActionButton);
        }

        nativeAdView.setIconView(adIconLayout);
        nativeAdView.setMediaView(adMediaView);
        nativeAdView.setNativeAd(ad);

        WFADRespBean.DataBean.AdsBean.AdAppInfoBean adAppInfoBean = adsBean.getAd_app_info();
        if (adAppInfoBean != null && adAppInfoBean.getPermissionStyle() != 0) {
            adAppVersionText.setVisibility(View.VISIBLE);
            String adAppInfo = String.format(getResources().getString(R.string.ad_app_version_info_string),
                    adAppInfoBean.getApp_name());
            adAppVersionText.setText(adAppInfo);
            StatParams statParams = new StatParams();
            statParams.put("uniqid", adsBean.getUniqid());
            statParams.put("slotId", adsBean.getSlot_id());
            statParams.put("adId", adsBean.getAd_id());
            statParams.put("adType", adsBean.isVideoAdBean() ? 1 : 0);
            statParams.put("source", adsBean.getSource());
            statParams.put("qid", adsBean.getQid());
            statParams.put("sid", adsBean.getSid());
            statParams.put("render_type", adsBean.getRender_type());
            statParams.put("adFromType", adsBean.getAdFromType());
            StatManager.getInstance().onShowEvent(getPageName(), getPageId(),
                    "wkr4014", "wkr401404",
                    getBookId(), query(), System.currentTimeMillis(), -1, statParams);
        } else {
            adAppVersionText.setVisibility(View.GONE);
        }
    }

    /**
     * Every rating is reported and marks the app as rated, which hides the rating rows on the next
     * resume or show. Exactly 5.0 opens the store page for this package and reports whether that
     * worked. Any lower value opens feedback with source "1", while the feedback row uses "0".
     */
    @Override
    public void onRateChanged(float rating) {
        reportRateCount(rating);
        ReaderSettings.getInstance().setHasRateApp(1);

        if (rating == 5.0f) {
            reportRateResult(AppUtils.launchAppStore(context, context.getPackageName()));
        } else {
            ActivityNavigator.openFeedback(context, "1");
        }
    }

    /**
     * Sends a local broadcast with the open or close action depending on the mode; it does nothing
     * once the fragment is detached.
     */
    public void sendNightModeBroadcast(boolean isNightMode) {
        if (getActivity() == null) {
            return;
        }
        if (isNightMode) {
            Intent intent = new Intent("night_broadcast_open");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("night_broadcast_close");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Priority 1 lets this subscriber receive the response ahead of lower-priority subscribers of
     * the same type on the same thread mode.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode
            .MAIN)
    public void handleAccountInfo(AccountInfoRespBean event) {
        // The spinner stops on success and failure alike, before any other work.
        refreshLayout.finishRefresh();
        // Code 0 means success. On failure, only a load tagged "refresh" (from onRefresh) shows the
        // toast, so loads started with a null tag fail silently.
        if (event.getCode() == 0) {
            refreshUserInfo();
            updateBenefitCenter(event);
            if (event.getData() != null) {

                // The server's set-sex-show value is stored first because updateSexText reads it
                // back from ReaderPrefs.
                ReaderPrefs.setSetSexShow(event.getData().getSet_sex_show());
                updateSexText();
            }
        } else {
            if ("refresh".equals(event.getTag())) {
                ToastUtil.showToast(WKRApplication.getInstance(), "加载失败，请重试");
            }
        }

    }

    /**
     * Ignored while the tab is hidden. A non-forced event makes the next resume skip its reload
     * once; a forced one keeps reloads on.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleAccountRefreshEvent(AccountRefreshEvent event) {
        if (isVisible()) {
            needRefreshOnResume = event.isForce();
        }
    }

    /**
     * Loads the new avatar with the default image as placeholder and error image, then records the
     * URL in AccountManager. A missing account or an empty URL leaves the current image.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleAvatarUpdated(AvatartModifyEvent event) {
        User.UserAccount account = UserUtils.getAccount();
        if (account == null) {
            return;
        }

        String url = account.avatar;
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
            final String avatar_url = account.avatar;
            AccountManager.getInstance().setCurrentAvatar(avatar_url);
        }
    }

    /**
     * An incremental config update can change the lucky-plate entry, so only that row is rebuilt.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleConfigIncChanged(ConfIncSuccessEvent event) {
        updateLuckyPlate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeWifiStatus(RefreshFreeWifiStatusEvent event) {
        updateFreeWifiVisibility();
    }


    /**
     * Re-runs the header, the benefit center and the collection row after a global config switch.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleGlobalConfigChanged(SwitchConfSuccess event) {
        refreshUserInfo();
        refreshBenefitCenter();
        refreshMyCollect();
    }

    /**
     * Sets the nickname from the account as is; refreshUserInfo cuts it to 22 characters on its
     * next run.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleNicknameUpdated(NicknameModifyEvent event) {
        User.UserAccount account = UserUtils.getAccount();
        if (account == null) {
            return;
        }

        nameText.setText(account.nickname);
    }

    /**
     * Reacts only to data for this page's code, and only while the tab is visible, user-visible
     * and resumed. Anything else is dropped, not queued.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean data) {
        String pagecode = data.pageCode;
        if (TextUtils.isEmpty(pagecode) || !pagecode.equals(getPageId())) {
            return;
        }
        if (isVisible() && getUserVisibleHint() && isResumed()) {
            OpDialogHelper.show(getActivity(), getPageId(), data);
        }
    }

    /**
     * Uses the same filter; a matching update triggers a fresh op-data load for this page.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleOpDataUpdated(OpDataEvent event) {
        String pagecode = event.pageCode;
        if (TextUtils.isEmpty(pagecode) || !pagecode.equals(getPageId())) {
            return;
        }
        if (isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataHelper.refreshOpData(pagecode);
        }
    }

    /**
     * Updates the ad tag once an ad is bound; before the first ad the field is null and the event
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handlePersonalAdSettingChange(AdPersonalSettingOperationEvent event) {
        if (event != null && adTagText != null) {
            adTagText.setText(getResources().getString(event.isOpenPersonalAd() ?
                    R.string.personal_advert : R.string.advert));
        }
    }

    /**
     * Ignored when the event has no data; otherwise the subtitle is redrawn from User.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleSexChanedResponseEvent(SexChangeEevnt event) {
        if (event.getData() == null) {
            return;
        }
        updateSexText();
    }

    /**
     * Responses without data are dropped. Otherwise the sign-in badge and text are redrawn and a
     * UserMessageEvent(true) is posted for other listeners.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleSignInChkday(SignInChkdayRespBean resp) {
        if (resp == null || !resp.hasData()) {
            return;
        }
        updateSignInBadge(resp);
        EventBus.getDefault().post(new UserMessageEvent(true));
    }

    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleSignInStatus(RefreshSignInStatusEvent event) {
        updateSignInVisibility();
    }

    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleUserLevelChangedEvent(UserLevelChangedEvent event) {
        updateLevelLogo();
    }

    /**
     * A user switch requests account info with a null tag, so a failed response shows no toast.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleUserSwitchEvent(UserChangedUpdatedEvent event) {
        ChargePresenter.getInstance().refreshAccountInfo(null);
    }

    /**
     * A VIP change redraws both the header VIP state and the card set.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void handleVipStatusChangeEvent(VipStatusChangedEvent event) {
        refreshVipAndSlogan();
    }

    /**
     * Rebuilds the header, the balance, voucher and earn-online area, the message marker and the
     * night-mode switch from the current account, and needs a non-null account from
     * UserUtils.getAccount(). refreshVipAndSlogan and updateVoucher run last; updateVipState
     * rewrites the login tip text and color set earlier in this method, so its result is the one
     * that stays.
     */
    public void refreshUserInfo() {

        markAdShown();
        User.UserAccount account = UserUtils.getAccount();
        String url = account.avatar;
        if (url != null && !url.isEmpty()) {
            Glide.with(getContext()).load(url).asBitmap().centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
        }

        SpannableStringBuilder nameStr = new SpannableStringBuilder();
        if(isNotLoggedIn()){
            // Compares the current tip with the login prompt, so needRefreshLogin is raised only
            // when the header switches into the logged-out state.
            if (!getString(R.string.account_login_info).equals(loginTipText.getText())) {
                needRefreshLogin = true;
            }
            loginTipText.setText(R.string.account_login_info);
            nameText.setTextColor(getResources().getColor(R.color.red_main));
            nameStr.append(getString(R.string.click_login));
            UnderlineSpan us = new UnderlineSpan();
            // Underlines the whole click-to-login text, from index 0 to its length.
            nameStr.setSpan(us, 0, nameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The login-reward strip shows only when the account has a login slogan;
            // reportLoginReward later reads this visibility.
            if (!TextUtils.isEmpty(account.login_slogan)) {
                loginBoonText.setText(account.login_slogan);
                loginBoonLayout.setVisibility(View.VISIBLE);
            } else {
                loginBoonText.setText("");
                loginBoonLayout.setVisibility(View.GONE);
            }
            loginArrowView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(account.nickname)) {
                String nickname = account.nickname;
                // Nicknames longer than 22 characters are cut to their first 22, so a 30-character
                // name shows 22.
                if (nickname.length() > 22) {
                    nickname = nickname.substring(0, 22);
                }
                nameStr.append(nickname);
            }
            nameText.setTextColor(getResources().getColor(R.color.gray_33));
            // The tip shows the account's mobile_simple_code when present and the app name
            // otherwise.
            if (UserUtils.getAccount() != null && !StringUtil.isEmpty(UserUtils.getAccount().mobile_simple_code)) {
                loginTipText.setText(UserUtils.getAccount().mobile_simple_code);
            } else {
                loginTipText.setText(getString(com.qq.e.R.string.app_name));
            }
            loginBoonText.setText("");
            loginBoonLayout.setVisibility(View.GONE);
            loginArrowView.setVisibility(View.VISIBLE);

        }
        updateLevelLogo();

        // Set after both branches, so a logged-in account with no nickname shows an empty name.
        nameText.setText(nameStr);

        // Outside full mode the header is reduced: no reward strip and no tip, and the nickname
        // (cut to 22) or a fixed default name replaces the underlined login text.
        if (!UserUtils.isFullMode()) {
            loginBoonLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(account.nickname)) {
                String nickname = account.nickname;
                if (nickname.length() > 22) {
                    nickname = nickname.substring(0, 22);
                }
                nameText.setText(nickname);
            } else {
                nameText.setText("书友");
            }
            loginTipText.setVisibility(View.GONE);

        }

        // Colors the account_coupon string red from index 8 to its end; for a 12-character string
        // that is characters 8 to 11.
        SpannableString mCouponText = new SpannableString(getString(R.string.account_coupon));
        mCouponText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_main)), 8,
                mCouponText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Earn-online mode swaps the old voucher block for the new one plus the coin, cash and
        // wallet rows. The new voucher block and its divider also need the app-feature switch.
        if (VipUtil.isEarnOnlineEnabled()) {
            voucherLayout.setVisibility(View.GONE);

            if (ReadConfigUtil.isAppFeatureEnabled()) {
                newVoucherLayout.setVisibility(View.VISIBLE);
                earnOnlineDivider.setVisibility(View.VISIBLE);
            } else {
                newVoucherLayout.setVisibility(View.GONE);
                earnOnlineDivider.setVisibility(View.GONE);
            }
            earnOnlineLayout.setVisibility(View.VISIBLE);

            myWalletItem.setVisibility(View.VISIBLE);
            myCouponLineView.setVisibility(View.VISIBLE);

            EarnOnlineInfoBean earnOnlineInfoBean = account.earn_online_info;
            // Coins are shown as a plain number and cash through DateUtil.formatYuan; the cash-out
            // dot shows when can_cash_out is 1. Without earn-online info the previous texts stay.
            if (earnOnlineInfoBean != null) {
                coinText.setText(String.valueOf(earnOnlineInfoBean.online_coin));
                cashText.setText(DateUtil.formatYuan(account.earn_online_info.online_amount));
                if (account.earn_online_info.can_cash_out == 1) {
                    cashOutDot.setVisibility(View.VISIBLE);
                } else {
                    cashOutDot.setVisibility(View.GONE);
                }
            }
            newBalanceText.setText(String.valueOf(account.balance));
            newCouponText.setText(String.valueOf(account.coupon));
            newCouponContentText.setText(mCouponText);

            // The invite row and the friend-list row each need their own action. The shared
            // divider is set by both checks and the invite check runs second, so it decides the
            // result: with a friend-list action but no invite action, the divider ends up hidden.
            if (ReadConfigUtil.getInviteFriendConfig() != null) {
                if (!StringUtil.isEmpty(ReadConfigUtil.getInviteFriendConfig().getFriend_list_action())) {
                    friendManageItem.setVisibility(View.VISIBLE);
                    friendDivider.setVisibility(View.VISIBLE);
                    StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                            "wkr401037", -1, query(), System
                                    .currentTimeMillis(), -1, null);
                } else {
                    friendManageItem.setVisibility(View.GONE);
                    friendDivider.setVisibility(View.GONE);
                }
                if (!StringUtil.isEmpty(ReadConfigUtil.getInviteFriendConfig().getInvite_action())) {
                    inviteFriendItem.setVisibility(View.VISIBLE);
                    friendDivider.setVisibility(View.VISIBLE);
                    StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                            "wkr401036", -1, query(), System
                                    .currentTimeMillis(), -1, null);
                } else {
                    inviteFriendItem.setVisibility(View.GONE);
                    friendDivider.setVisibility(View.GONE);
                }
                inviteFriendItem.getTvSubText().setText(ReadConfigUtil.getInviteFriendConfig().getSub_title());
            } else {
                inviteFriendItem.setVisibility(View.GONE);
                friendManageItem.setVisibility(View.GONE);
                friendDivider.setVisibility(View.GONE);
            }
            // Wallet and earn-online exposures are sent on every refresh in this mode.
            StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                    "wkr401035", -1, query(), System
                            .currentTimeMillis(), -1, null);
            StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr4016",
                    "wkr401601", -1, query(), System
                            .currentTimeMillis(), -1, null);

        } else {
            // Without earn-online, the old voucher block shows only with the app-feature switch,
            // and all earn-online and friend rows are hidden.
            if (ReadConfigUtil.isAppFeatureEnabled()) {
                voucherLayout.setVisibility(View.VISIBLE);
            } else {
                voucherLayout.setVisibility(View.GONE);
            }

            newVoucherLayout.setVisibility(View.GONE);
            earnOnlineDivider.setVisibility(View.GONE);
            earnOnlineLayout.setVisibility(View.GONE);
            balanceText.setText(String.valueOf(account.balance));
            couponText.setText(String.valueOf(account.coupon));

            couponContentText.setText(mCouponText);
            myWalletItem.setVisibility(View.GONE);
            myCouponLineView.setVisibility(View.GONE);
            inviteFriendItem.setVisibility(View.GONE);
            friendManageItem.setVisibility(View.GONE);
            friendDivider.setVisibility(View.GONE);
        }

        updateSlogan();
        // Only whether the count is positive matters: the view is shown with empty text as a plain
        // marker.
        int message_count = User.get().getMessageCount();
        if (message_count > 99) {
            message_count = 99;
        }
        if (message_count > 0) {
            messageCountText.setText("");
            messageCountText.setVisibility(View.VISIBLE);
        } else {
            messageCountText.setVisibility(View.GONE);
        }

        // The switch is synced to the stored mode before a new listener is installed. The listener
        // from the previous refresh is still attached during setChecked, and its equality check
        // turns that call into a no-op.
        nightModeItem.getSwitchCheck()
                .setChecked(ReaderSettings.getInstance().isNightModeEnabled());
        nightModeItem.getSwitchCheck()
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Returning when the state already matches the stored mode keeps a programmatic
                // sync from broadcasting or reporting again.
                if (isChecked == ReaderSettings.getInstance().isNightModeEnabled()) {
                    return;
                }
                // The new mode is saved before the broadcast and then reported as "on" or "off".
                ReaderSettings.getInstance().setNightMode(isChecked);
                sendNightModeBroadcast(isChecked);
                try {
                    JSONObject extendJson = new JSONObject();
                    extendJson.put("status", isChecked ? "on" : "off");
                    StatManager.getInstance()
                            .onClickEvent(getPageName(), getPageId(),
                                    "wkr401014", null, -1,
                                    query(), System.currentTimeMillis(), -1, extendJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        refreshVipAndSlogan();
        updateVoucher();
    }

    /**
     * Dispatches clicks by view id. The rows that need an account (wallet, coins, cash, cash-out,
     * invite, friends) instead set the login position and start login when VipUtil.isLogin is
     * false, and open nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_browse_history:
                EventTracker.get().setEntranceCode(StatCodes.ACCOUNT_BROWSE_HISTORY.code, -1);
                ActivityNavigator.openBookHistory(getActivity());
                break;
            case R.id.btn_charge:
            case R.id.layout_charge:
                // A fast repeat tap is dropped before anything opens or is reported.
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                ActivityNavigator.openChargeFromItem(getContext(), "wkr40107", 1);
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                        "wkr40107", -1, query(), System
                                .currentTimeMillis(), -1, null);
                break;
            case R.id.layout_invite_friend:
                // Logged-out users get the sign-in page, with the login position set to this
                // entry, and nothing opens.
                if (!VipUtil.isLogin()) {
                    StatManager.getInstance().setLoginPosition(getPageName(), getPageId(), "wkr401",
                            "wkr401036");
                    VipUtil.startLogin(getActivity());
                    return;
                }
                // The invite page opens and the click is reported only when the invite config has
                // a non-empty action.
                if (ReadConfigUtil.getInviteFriendConfig() != null && !TextUtils.isEmpty(ReadConfigUtil.getInviteFriendConfig()
                        .getInvite_action())) {
                    ActivityNavigator.openUrl(getActivity(), ReadConfigUtil.getInviteFriendConfig().getInvite_action());
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(),
                            "wkr401", "wkr401036", -1,
                            query(), System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.layout_friend_management:
                if (!VipUtil.isLogin()) {
                    StatManager.getInstance().setLoginPosition(getPageName(), getPageId(), "wkr401",
                            "wkr401037");
                    VipUtil.startLogin(getActivity());
                    return;
                }
                if (ReadConfigUtil.getInviteFriendConfig() != null && !TextUtils.isEmpty(ReadConfigUtil.getInviteFriendConfig()
                        .getFriend_list_action())) {
                    ActivityNavigator.openUrl(getActivity(), ReadConfigUtil.getInviteFriendConfig().getFriend_list_action());
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(),
                            "wkr401", "wkr401037", -1,
                            query(), System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.layout_my_wallet:
                if (!VipUtil.isLogin()) {
                    StatManager.getInstance().setLoginPosition(getPageName(), getPageId(), "wkr401",
                            "wkr401035");
                    VipUtil.startLogin(getActivity());
                    return;
                }
                AppConfigManager.getInstance().openWallet(getActivity());
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401035", -1, query(), System
                                .currentTimeMillis(), -1, null);
                break;
            // The URL comes from the admy config when present; an empty or missing value falls
            // back to the built-in URL.
            case R.id.layout_free_internet_card:
                ConfigRespBean.DataBean dataBean = GlobalConfigManager.getInstance().getConfig();
                String url = "";
                if (dataBean!=null&&dataBean.getAdmy() != null) {
                    url = dataBean.getAdmy().getUrl();
                }
                if (TextUtils.isEmpty(url)) {
                    url = "https://simcard.example/h5/apply_22.html?utm_source=TD0584&utm_campaign=profile" +
                            "&utm_keyword=N&v=t14_u13&card_type=3&display=0110&channel=100";
                }
                ActivityNavigator.openUrl(getActivity(), url);
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401025", -1, null, System
                                .currentTimeMillis(), -1, null);
                break;
            // Opening the coupon list on a day with an expired voucher marks the tap, which clears
            // the voucher badge on the next updateVoucher.
            case R.id.layout_my_coupon:
                if (UserUtils.getAccount().hasExpiredVoucherToday()) {
                    ReaderSettings.getInstance().markAccountMyCouponClick();
                }
                ActivityNavigator.openMyCouponIndexZero(getActivity());
                break;
            case R.id.layout_be_writer:
                String beWriterUrl = "";
                if (GlobalConfigManager.getInstance().getConfig() != null &&
                        GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info() != null) {
                    beWriterUrl = GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info().getBe_writer_url();
                }
                // Falls back to the built-in URL when the config has none.
                if (TextUtils.isEmpty(beWriterUrl)) {
                    beWriterUrl = "https://writer.example/writer/apply.html?invite=888&pagecode=wkr21";
                }
                ActivityNavigator.openUrl(getActivity(), beWriterUrl);
                break;
            case R.id.layout_benefit_activity:
                // Throttled, and ignored without config. Recording the click first clears today's
                // benefit badge and updates the tab badge before the page opens.
                if (!ClickUtils.isClickTooFast() && ReadConfigUtil.getBenefitActivityConfig() != null) {
                    updateBenefitActivityUI(new BenefitActivityUIEvent());
                    ActivityNavigator.openUrl(getActivity(), ReadConfigUtil.getBenefitActivityConfig().benefit_activity_url);
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr4015",
                            "wkr401038", -1, null, System
                                    .currentTimeMillis(), -1, null);
                }
                break;
            case R.id.userlevel_logo:
                ActivityNavigator.openUserLevel(getActivity());
                break;
            case R.id.layout_coupon:
            case R.id.layout_coupon_new:
                // With vouchers enabled, both coupon rows open the coupon list at index one;
                // otherwise they open the coupon history screen.
                if (ReadConfigUtil.isVoucherEnabled()) {
                    ActivityNavigator.openMyCouponIndexOne(getActivity());
                } else {
                    intent = new Intent(getActivity(), CouponHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            // The coin and cash rows open the same activity, with earn_type 0 for coins and 1 for
            // cash.
            case R.id.layout_coin:
                if (!VipUtil.isLogin()) {
                    StatManager.getInstance().setLoginPosition(getPageName(), getPageId(), "wkr4016",
                            "");
                    VipUtil.startLogin(getActivity());
                    return;
                }
                intent = new Intent(getActivity(), MyEarnInfoActivity.class);
                intent.putExtra("earn_type", 0);
                startActivity(intent);
                break;

            case R.id.layout_cash:
                if (!VipUtil.isLogin()) {
                    StatManager.getInstance().setLoginPosition(getPageName(), getPageId(), "wkr4016",
                            "");
                    VipUtil.startLogin(getActivity());
                    return;
                }
                intent = new Intent(getActivity(), MyEarnInfoActivity.class);
                intent.putExtra("earn_type", 1);
                startActivity(intent);
                break;

            case R.id.layout_cash_out:
                if (!VipUtil.isLogin()) {
                    StatManager.getInstance().setLoginPosition(getPageName(), getPageId(), "wkr4016",
                            "wkr401601");
                    VipUtil.startLogin(getActivity());
                    return;
                }
                intent = new Intent(getActivity(), CashOutActivity.class);
                startActivity(intent);
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr4016",
                        "wkr401601", -1, query(), System
                                .currentTimeMillis(), -1, null);
                break;
            case R.id.layout_charge_history:
                intent = new Intent(getActivity(), ChargeHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_feedback:
                ActivityNavigator.openFeedback(context, "0");
                break;
            case R.id.civ_sex_select:
                StatParams sex = new StatParams();
                // The current sex value goes into the click report before the chooser opens. The
                // red dot is cleared, and a UserMessageEvent(false) posted, only while the dot is
                // still due.
                sex.put("sex", User.get().getSex());
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(),
                        "wkr4012", "wkr401201",
                        -1, query(), System.currentTimeMillis(),
                        -1, sex);
                reportSexClick("wkr401201");
                if (UserGuidePresenter.needShowSexRedDot()) {
                    EventBus.getDefault().post(new UserMessageEvent(false));
                    FavoriteBubbleUtil.setSexRedDotClicked(true);
                    updateRedDot();
                }
                break;
            case R.id.layout_account:
                onAccountClick();
                break;
            case R.id.layout_balance:
                // Ignored while the tab is hidden. Both balance rows share one popup, which
                // toggles and anchors at the row that was tapped.
                if (isHidden()) {
                    return;
                }
                if (balancePopup == null) {
                    balancePopup = new BalancePopup(getActivity());
                }
                if (balancePopup.isShowing()) {
                    balancePopup.dismiss();
                } else {
                    balancePopup.showAt(balanceLayout);
                }
                break;

            case R.id.layout_balance_new:
                if (isHidden()) {
                    return;
                }
                if (balancePopup == null) {
                    balancePopup = new BalancePopup(getActivity());
                }
                if (balancePopup.isShowing()) {
                    balancePopup.dismiss();
                } else {
                    balancePopup.showAt(newBalanceLayout);
                }
                break;
            case R.id.layout_setting:
                intent = new Intent(getActivity(), AccountSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_message:
                // The message flag and count are cleared and announced before the message screen
                // opens.
                User.get().setHasNewMessage(false);
                User.get().setMessageCount(0);
                EventBus.getDefault().post(new UserMessageEvent(false));
                intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_vip_card:
            case R.id.rl_vip_card_little:
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr402",
                        "wkr40203", -1, null, System.currentTimeMillis(), -1, null);
                // Opens the VIP screen from this fragment, passing the card's source code.
                ActivityNavigator.openVipFromFragment(this, "wkr40203");
                break;
            case R.id.rl_forward_read:
            case R.id.rl_forward_read_little:
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr402",
                        "wkr40204", -1, null, System.currentTimeMillis(), -1, null);
                // Adds a source query parameter to the configured URL; with an empty URL the click
                // is still reported but nothing opens.
                String wxCardUrl = ReadConfigUtil.getWxCardUrl();
                if (!StringUtil.isEmpty(wxCardUrl)) {
                    wxCardUrl = Uri.parse(wxCardUrl).buildUpon().appendQueryParameter("source",
                            "wkr40204").toString();
                    ActivityNavigator.openUrl(getActivity(), wxCardUrl);
                }
                break;
            case R.id.layout_configurable_item_one:
                // Each configurable row opens its configured URL when one is set, and a URL with
                // the xmactivity prefix also reports a place-ad click. The row click itself is
                // reported either way.
                if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getUp_jisu() != null && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl())) {
                    ActivityNavigator.openUrl(getActivity(), GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl());
                    if (GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl().startsWith("wkwnreader://app/go/xmactivity")){
                        reportPlaceAd(GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl(),false);
                    }
                }
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401022", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_configurable_item_two:
                if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getUp_humiao() != null && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl())) {
                    ActivityNavigator.openUrl(getActivity(), GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl());
                    if (GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl().startsWith("wkwnreader://app/go/xmactivity")){
                        reportPlaceAd(GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl(),false);
                    }
                }
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401023", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_configurable_item_three:
                if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getUp_yijian() != null && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl())) {
                    ActivityNavigator.openUrl(getActivity(), GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl());
                    if (GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl().startsWith("wkwnreader://app/go/xmactivity")){
                        reportPlaceAd(GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl(),false);
                    }
                }
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401024", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_wifi_game:
                if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getGame_wifi() != null && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getGame_wifi().getUrl())) {
                    ActivityNavigator.openUrl(getActivity(), GlobalConfigManager.getInstance().getConfig().getGame_wifi().getUrl());
                }
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401028", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_free_wifi:
                try {
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                            "wkr401017", -1, null, System.currentTimeMillis(), -1, null);
                    // An installed package's launch intent is preferred; with no such app or no
                    // launch intent, the configured URL opens instead. Then the red dot is hidden
                    // and saved as seen. Any exception is printed and dropped.
                    if (AppUtils.isAppInstalled(getActivity(), "com.quararex.lantern.wifilocating")) {
                        intent = getActivity().getPackageManager()
                                .getLaunchIntentForPackage("com.quararex.lantern.wifilocating");
                    }
                    if (intent == null) {
                        if (!StringUtil.isEmpty(ReaderSettings.getInstance().getFreeWifiUrl())) {
                            ActivityNavigator.openUrl(getActivity(), ReaderSettings.getInstance().getFreeWifiUrl());
                        }
                    } else {
                        startActivity(intent);
                    }
                    if (freeWifiRedDot.getVisibility() == View.VISIBLE) {
                        freeWifiRedDot.setVisibility(View.GONE);
                    }
                    ReaderSettings.getInstance().setFreeWifiRedDot(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lay_signin:
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                        "wkr40108", -1, null, System.currentTimeMillis(), -1, null);
                intent = new Intent(getActivity(), SignInActivity.class);
                // The sign-in screen gets a fixed source id as an extra.
                intent.putExtra("sign_in_ext_source_id", "wkr40301");
                startActivity(intent);
                break;
            case R.id.layout_book_list:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                ActivityNavigator.openBookListCollect(getContext());
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr4015",
                        "wkr401502", -1, null, System.currentTimeMillis(), -1, null);
                break;
            case R.id.layout_lucky_plate:
                // Opens the lucky-plate URL with web launch mode 1 and reports the click, but only
                // when its config is valid.
                if (ReadConfigUtil.isLuckyPlateValid()) {
                    LuckyPlateConfigBean bean = ReadConfigUtil.getLuckyPlateConfig();
                    Bundle bundle = new Bundle();
                    bundle.putInt("wkwnreader.intent.extra.WEBVIEW_URL_LAUNCH_MODE", 1);
                    ActivityNavigator.openUrlWithBundle(getContext(),
                            bean.url,
                            bundle);
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr401",
                            "wkr401027", -1, null, System.currentTimeMillis(), -1, null);
                }
                break;
            case R.id.ad_action_btn:
                // The action button reports its click with flag true and the ad icon layout with
                // false, both with the configured position, before onAdViewClick handles the
                // click.
                AdReportUtil.reportAdClick(0, getAd(), true, "wkr401401", AdConfigUtil.getInstance().getConfig().getPosition());
                onAdViewClick(v, true);
                break;
            case com.zalroro.ad.yzz.R.id.ad_layout:
                AdReportUtil.reportAdClick(0, getAd(), false, "wkr401401", AdConfigUtil.getInstance().getConfig().getPosition());
                onAdViewClick(v, false);
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is created and filled here; onViewCreated then runs refreshUserInfo.
        context = getActivity();
        final View mContentView = LayoutInflater.from(context).inflate(R.layout
                .fragment_account, container, false);
        bindViews(mContentView);
        refreshAll();
        return mContentView;
    }

    /**
     * The slogan and the be-writer row depend on the config's slogan info and are left unchanged
     * without it. The be-writer subtitle and icon are set only when a slogan text is present. The
     * remaining sections are refreshed in every case.
     */
    private void refreshAll() {

        if (GlobalConfigManager.getInstance().getConfig() != null && GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info() != null) {
            updateSlogan();
            if (ReadConfigUtil.isAppFeatureEnabled()) {
                beWriterItem.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info().getBe_writer_slogan())) {
                    beWriterItem.getTvSubText()
                            .setText(GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info().getBe_writer_slogan());
                    GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getAccount_slogan_info().getBe_writer_slogan_icon(), beWriterItem.getIvSubIcon());
                    beWriterItem.getIvSubIcon().setVisibility(View.VISIBLE);
                }
            } else {
                beWriterItem.setVisibility(View.GONE);
            }
        }

        updateEntries();
        refreshVipAndSlogan();
        updateVoucher();
        updateLuckyPlate();
        updateBenefitActivity();
    }

    /**
     * The wallet divider follows the lucky-plate row. Its click listener is attached here rather
     * than in bindViews, and the exposure is reported on every call that finds the config valid.
     */
    private void updateLuckyPlate() {
        if (ReadConfigUtil.isLuckyPlateValid()) {
            myWalletLineView.setVisibility(View.VISIBLE);
            luckyPlateItem.setVisibility(View.VISIBLE);
            LuckyPlateConfigBean bean = ReadConfigUtil.getLuckyPlateConfig();
            GlideUtils.loadImgFromUrl(context, bean.getIcon(), luckyPlateItem.getIvIcon());
            luckyPlateItem.getMainText().setText(bean.getText());
            luckyPlateItem.setOnClickListener(this);
            StatManager.getInstance().onShowEvent(getPageName(), getPageId(),
                    "wkr401",
                    "wkr401027", -1,
                    null, System.currentTimeMillis(), -1, null);
        } else {
            myWalletLineView.setVisibility(View.GONE);
            luckyPlateItem.setVisibility(View.GONE);
        }
    }

    /**
     * The benefit-center subtitle comes from the account response; a null response, null data or
     * empty text hides it.
     */
    private void updateBenefitCenter(AccountInfoRespBean event) {
        if (event == null
                || event.getData() == null
                || StringUtil.isEmpty(event.getData().getBenefit_center_text())) {
            benefitSubText.setVisibility(View.GONE);
        } else {
            benefitSubText.setVisibility(View.VISIBLE);
            benefitSubText.setText(event.getData().getBenefit_center_text());
        }
    }

    /**
     * Runs in a post on the row so the text can be measured. The mark shows when the last click
     * was not on the current day. The horizontal offset is the text view's measured width minus
     * the drawn text width minus 16 dp: a 300 px view holding 120 px of text at 3x density gives
     * 300 - 120 - 48 = 132 px.
     */
    private void updateBenefitBadge() {
        benefitActivityItem.post(new Runnable() {
            @Override
            public void run() {
                boolean isToday = DateUtil2.isSameDay(ReaderPrefs.getBenefitActivityClickTime(), DeviceUtil.getInstance().getCurrentTime());
                if (!isToday) {
                    if (benefitBadge == null) {
                        float mTextWidth = benefitActivityItem.getMainText().getPaint()
                                .measureText("" + benefitActivityItem.getMainText().getText());
                        WKBadgeView badgeView = new WKBadgeView(getActivity());
                        badgeView.bindTarget(benefitActivityItem.getMainText());
                        badgeView.setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        badgeView.setGravityOffset(benefitActivityItem.getMainText().getMeasuredWidth() - mTextWidth - DensityUtil
                                .dp2px(16.0f), 0f, false);
                        badgeView.setBadgePadding(4f, true);
                        badgeView.setShowShadow(false);
                        benefitBadge = badgeView;
                    }
                    benefitBadge.setBadgeNumber(-1);
                } else {
                    if (benefitBadge != null) {
                        benefitBadge.setBadgeNumber(0);
                    }
                }
            }
        });
    }

    /**
     * Toggles the charge row and its line together, following the app-feature switch.
     */
    private void updateDividerVisibility() {
        if (ReadConfigUtil.isAppFeatureEnabled()) {
            chargeLayout.setVisibility(View.VISIBLE);
            chargeLineView.setVisibility(View.VISIBLE);
        } else {
            chargeLayout.setVisibility(View.GONE);
            chargeLineView.setVisibility(View.GONE);
        }
    }

    /**
     * The charge-history row is hidden when its config sets is_menu_show to 0 or the app-feature
     * switch is off; with no config it shows whenever the switch is on. Its label comes from the
     * config's menu_text, or the default string when that is empty.
     */
    private void updateMenuVisibility() {
        if ((ReadConfigUtil.getChargeHistoryConfig() != null && ReadConfigUtil.getChargeHistoryConfig().is_menu_show == 0) || !ReadConfigUtil.isAppFeatureEnabled()) {
            chargeHistoryItem.setVisibility(View.GONE);
            chargeHistoryLineView.setVisibility(View.GONE);
        } else {
            chargeHistoryItem.setVisibility(View.VISIBLE);
            chargeHistoryLineView.setVisibility(View.VISIBLE);
        }
        if (ReadConfigUtil.getChargeHistoryConfig() != null && !TextUtils.isEmpty(ReadConfigUtil.getChargeHistoryConfig().menu_text)) {
            chargeHistoryItem.getMainText().setText(ReadConfigUtil.getChargeHistoryConfig().menu_text);
        } else {
            chargeHistoryItem.getMainText().setText(R.string.account_charge_history);
        }
    }

    /**
     * The double-charge offer takes precedence. Otherwise the slogan and icon come from the
     * config's slogan info, and without it the previous slogan stays.
     */
    private void updateSlogan() {
        if (ReadConfigUtil.isChargeGetDoubleEnabled()) {
            sloganText.setText(R.string.charge_100_get_200);
            rechargeSloganIcon.setImageResource(R.drawable.ic_list_charge_get_double);
        } else {
            ConfigRespBean.DataBean config = GlobalConfigManager.getInstance().getConfig();
            ConfigRespBean.AccountSloganInfo info = config == null ? null : config.getAccount_slogan_info();
            if (info != null) {
                sloganText.setText(info.getRecharge_slogan());
                GlideUtils.loadImgFromUrl(context, info.getRecharge_slogan_icon(), rechargeSloganIcon);
            }
        }
    }

    /**
     * The coupon row needs vouchers and the app-feature switch. The subtitle shows the available
     * count when it is positive. The badge stays marked while the account has a voucher expiring
     * today and the row has not been tapped.
     */
    private void updateVoucher() {

        if (ReadConfigUtil.isVoucherEnabled() && ReadConfigUtil.isAppFeatureEnabled()) {
            myCouponItem.setVisibility(View.VISIBLE);

            if (UserUtils.getAccount().getAvailableVoucherCount() > 0) {
                myCouponItem.getTvSubText().setText(String.format(getResources().getString(R.string
                        .my_voucher_count_tip), UserUtils.getAccount().getAvailableVoucherCount()));
            } else {
                myCouponItem.getTvSubText().setText("");
            }

            if (voucherBadge == null) {
                WKBadgeView badgeView = new WKBadgeView(getActivity());
                badgeView.bindTarget(myCouponItem.getTvSubText());
                badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
                badgeView.setGravityOffset(0f, 0f, false);
                badgeView.setBadgePadding(4f, true);
                badgeView.setShowShadow(false);
                voucherBadge = badgeView;
            }
            if (UserUtils.getAccount().hasExpiredVoucherToday() && !ReaderSettings.getInstance()
                    .isAccountMyCouponClicked()) {
                if (voucherBadge != null) {
                    voucherBadge.setBadgeNumber(-1);
                }
            } else {
                if (voucherBadge != null) {
                    voucherBadge.setBadgeNumber(0);
                }
            }
        } else {
            myCouponItem.setVisibility(View.GONE);
        }
    }

    /**
     * The arrow shows beside the level icon only when the icon id is non-zero; a zero id also
     * clears the image.
     */
    private void updateLevelLogo() {
        if (VipUtil.isUserLevelOpen()) {
            loginArrowView.setVisibility(View.VISIBLE);
            userLevelLogo.setVisibility(View.VISIBLE);
            if (VipUtil.getUserLevelIcon() == 0) {
                loginArrowView.setVisibility(View.GONE);
            }
            userLevelLogo.setImageResource(VipUtil.getUserLevelIcon());
        } else {
            loginArrowView.setVisibility(View.GONE);
            userLevelLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the header VIP state first, then the card set.
     */
    private void refreshVipAndSlogan() {
        updateVipState();
        updateVipCard();
    }

    /**
     * VIP status needs both isVipOpen and isVip. Then the crown shows, the name gets 4.5 dp of
     * left padding and the tip shows the VIP text. Otherwise the crown becomes invisible but keeps
     * its space, and the tip returns to the login prompt, mobile_simple_code or the app name.
     */
    private void updateVipState() {
        if (UserUtils.getAccount().isVipOpen() && UserUtils.getAccount().isVip()) {
            vipCrownIcon.setVisibility(View.VISIBLE);
            crownItemView.setVisibility(View.VISIBLE);
            userNameLayout.setPadding(DensityUtil.dp2px(4.5f), 0, 0, 0);
            loginTipText.setText(R.string.enjoy_vip);
            loginTipText.setTextColor(getResources().getColor(R.color.vip_user_info_tip));
        } else {
            vipCrownIcon.setVisibility(View.INVISIBLE);
            crownItemView.setVisibility(View.GONE);
            userNameLayout.setPadding(0, 0, 0, 0);
            loginTipText.setTextColor(getResources().getColor(R.color.gray_99));
            if(isNotLoggedIn()){
                loginTipText.setText(R.string.account_login_info);
            }else{
                if (UserUtils.getAccount() != null && !StringUtil.isEmpty(UserUtils.getAccount().mobile_simple_code)) {
                    loginTipText.setText(UserUtils.getAccount().mobile_simple_code);
                } else {
                    loginTipText.setText(getString(com.qq.e.R.string.app_name));
                }
            }
        }
    }

    /**
     * Picks one card set, in this order: VIP open with enjoy-read gives the compact row with both
     * cards; VIP open alone gives the full VIP card; enjoy-read alone gives the forward-read card;
     * with neither, userInfoLine shows. Exposures are reported only when the chosen set was GONE
     * before, so repeated refreshes do not resend them.
     */
    private void updateVipCard() {
        if (UserUtils.getAccount().isVipOpen() && VipUtil.isEnjoyReadEnabled()) {
            if (littleVipView.getVisibility() == View.GONE) {
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr402", "wkr40203",
                        -1, null, System.currentTimeMillis(), -1, null);
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr402", "wkr40204",
                        -1, null, System.currentTimeMillis(), -1, null);
            }
            userInfoLine.setVisibility(View.GONE);
            littleVipView.setVisibility(View.VISIBLE);
            vipCardView.setVisibility(View.GONE);
            forwardReadView.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(UserUtils.getAccount().vip_slogan)) {
                vipSloganLittleText.setText(String.format(WKRApplication.getInstance()
                        .getString(R.string.vip_forward_read_slogan), UserUtils.getAccount().vip_slogan));
            }
            if (!StringUtil.isEmpty(VipUtil.getForwardReadSlogan())) {
                forwardReadSloganLittleText.setText(String.format(WKRApplication.getInstance()
                        .getString(R.string.vip_forward_read_slogan), VipUtil.getForwardReadSlogan()));
            }
        } else if (UserUtils.getAccount().isVipOpen()) {
            if (vipCardView.getVisibility() == View.GONE) {
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr402", "wkr40203",
                        -1, null, System.currentTimeMillis(), -1, null);
            }
            littleVipView.setVisibility(View.GONE);
            vipCardView.setVisibility(View.VISIBLE);
            forwardReadView.setVisibility(View.GONE);
            userInfoLine.setVisibility(View.GONE);
            vipSloganText.setText(UserUtils.getAccount().vip_slogan);
            // Expired and active VIPs both see the continue text; everyone else sees the open-now
            // text.
            if (UserUtils.getAccount().isVipExpired()) {
                vipBuyButton.setText(R.string.vip_open_continue);
            } else if (UserUtils.getAccount().isVip()) {
                vipBuyButton.setText(R.string.vip_open_continue);
            } else {
                vipBuyButton.setText(R.string.vip_open_immediately);
            }
        } else if (VipUtil.isEnjoyReadEnabled()) {
            if (forwardReadView.getVisibility() == View.GONE) {
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr402", "wkr40204",
                        -1, null, System.currentTimeMillis(), -1, null);
            }
            littleVipView.setVisibility(View.GONE);
            forwardReadView.setVisibility(View.VISIBLE);
            vipCardView.setVisibility(View.GONE);
            userInfoLine.setVisibility(View.GONE);
            forwardReadSloganText.setText(VipUtil.getForwardReadSlogan());
            // The open button hides once the user already has enjoy-read.
            if (VipUtil.hasEnjoyRead()) {
                openForwardReadButton.setVisibility(View.GONE);
            } else {
                openForwardReadButton.setText(R.string.vip_open_immediately);
                openForwardReadButton.setVisibility(View.VISIBLE);
            }
        } else {
            littleVipView.setVisibility(View.GONE);
            vipCardView.setVisibility(View.GONE);
            forwardReadView.setVisibility(View.GONE);
            userInfoLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The login position is set first so the login that follows is attributed to the header entry,
     * and the account is reloaded before the network check.
     */
    private void startLogin() {
        StatManager.getInstance().setLoginPosition(getPageName(), getPageId(), "wkr402",
                "wkr40202");

        AccountManager.getInstance().loadAccount();

        // Login mode 0 requires a connection. Without one, a toast is shown, login entry result 1 is
        // recorded and login does not start.
        if (UserUtils.getLoginType() == 0 && !NetworkUtil.isNetworkConnected(getActivity())) {
            ToastUtil.showToast(context, getString(R.string.load_failed_retry));
            StatManager.getInstance().reportLoginEntry(1);
            return;
        }

        // Login runs through LoginEntry with this page code.
        new LoginEntry.Builder()
                .pageCode(getPageId())
                .build()
                .wifiLogin(getActivity());

    }

    /**
     * Each row needs a non-empty name and URL in config. The admy row and the three up_ rows also
     * need the app-feature switch; game_wifi does not. Exposures, and place-ad exposures for
     * xmactivity URLs, are sent each time a row is found showable.
     */
    private void updateEntries() {
        if (GlobalConfigManager.getInstance().getConfig() != null) {
            if (ReadConfigUtil.isAppFeatureEnabled() && GlobalConfigManager.getInstance().getConfig().getAdmy() != null && !TextUtils.isEmpty
                    (GlobalConfigManager.getInstance().getConfig().getAdmy().getName())
                    && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getAdmy().getUrl())) {
                freeInternetCardItem.getMainText().setText(GlobalConfigManager.getInstance().getConfig().getAdmy().getName());
                GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getAdmy().getIcon(), freeInternetCardItem.getIvIcon());
                freeInternetCardItem.setVisibility(View.VISIBLE);
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401025", -1,
                        null, System.currentTimeMillis(), -1, null);
            } else {
                freeInternetCardItem.setVisibility(View.GONE);
            }

            if (ReadConfigUtil.isAppFeatureEnabled() && GlobalConfigManager.getInstance().getConfig().getUp_jisu() != null && !TextUtils.isEmpty
                    (GlobalConfigManager.getInstance().getConfig().getUp_jisu().getName())
                    && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl())) {
                configItemOne.getMainText().setText(GlobalConfigManager.getInstance().getConfig().getUp_jisu().getName());
                GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getUp_jisu().getIcon(), configItemOne.getIvIcon());
                configItemOne.getIvIcon().setVisibility(View.VISIBLE);
                configItemOne.setVisibility(View.VISIBLE);

                if(GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl().startsWith("wkwnreader://app/go/xmactivity")){
                    reportPlaceAd(GlobalConfigManager.getInstance().getConfig().getUp_jisu().getUrl(),true);

                }
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401022", -1,
                        null, System.currentTimeMillis(), -1, null);
            } else {
                configItemOne.setVisibility(View.GONE);
            }

            if (ReadConfigUtil.isAppFeatureEnabled() && GlobalConfigManager.getInstance().getConfig().getUp_humiao() != null && !TextUtils.isEmpty
                    (GlobalConfigManager.getInstance().getConfig().getUp_humiao().getName())
                    && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl())) {
                configItemTwo.getMainText().setText(GlobalConfigManager.getInstance().getConfig().getUp_humiao().getName());
                GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getUp_humiao().getIcon(), configItemTwo.getIvIcon());
                configItemTwo.getIvIcon().setVisibility(View.VISIBLE);
                configItemTwo.setVisibility(View.VISIBLE);

                if(GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl().startsWith("wkwnreader://app/go/xmactivity")){
                    reportPlaceAd(GlobalConfigManager.getInstance().getConfig().getUp_humiao().getUrl(),true);
                }

                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401023", -1,
                        null, System.currentTimeMillis(), -1, null);
            } else {
                configItemTwo.setVisibility(View.GONE);
            }

            if (ReadConfigUtil.isAppFeatureEnabled() && GlobalConfigManager.getInstance().getConfig().getUp_yijian() != null && !TextUtils.isEmpty
                    (GlobalConfigManager.getInstance().getConfig().getUp_yijian().getName())
                    && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl())) {
                configItemThree.getMainText().setText(GlobalConfigManager.getInstance().getConfig().getUp_yijian().getName());
                GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getUp_yijian().getIcon(), configItemThree.getIvIcon());
                configItemThree.getIvIcon().setVisibility(View.VISIBLE);
                configItemThree.setVisibility(View.VISIBLE);
                if(GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl().startsWith("wkwnreader://app/go/xmactivity")){
                    reportPlaceAd(GlobalConfigManager.getInstance().getConfig().getUp_yijian().getUrl(),true);
                }
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401024", -1,
                        null, System.currentTimeMillis(), -1, null);
            } else {
                configItemThree.setVisibility(View.GONE);
            }

            if (GlobalConfigManager.getInstance().getConfig().getGame_wifi() != null && !TextUtils.isEmpty
                    (GlobalConfigManager.getInstance().getConfig().getGame_wifi().getName())
                    && !TextUtils.isEmpty(GlobalConfigManager.getInstance().getConfig().getGame_wifi().getUrl())) {
                wifiGameItem.getMainText().setText(GlobalConfigManager.getInstance().getConfig().getGame_wifi().getName());
                GlideUtils.loadImgFromUrl(context, GlobalConfigManager.getInstance().getConfig().getGame_wifi().getIcon(), wifiGameItem.getIvIcon());
                wifiGameItem.getIvIcon().setVisibility(View.VISIBLE);
                wifiGameItem.setVisibility(View.VISIBLE);
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                        "wkr401028", -1,
                        null, System.currentTimeMillis(), -1, null);
            } else {
                wifiGameItem.setVisibility(View.GONE);
            }

            if (GlobalConfigManager.getInstance().getConfig().getRate_conf() != null) {
                // The rate config's pos picks one of the three rating rows and sets rateIndex; a
                // value outside 0 to 2 shows none and keeps the old rateIndex.
                switch (GlobalConfigManager.getInstance().getConfig().getRate_conf().getPos()) {
                    case 0:
                        rateIndex = 0;
                        rateViewOne.setVisibility(View.VISIBLE);
                        rateViewOne.bindData(GlobalConfigManager.getInstance().getConfig().getRate_conf().getIcon(), GlobalConfigManager.getInstance()
                                .getConfig().getRate_conf().getName());
                        StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                                "wkr401029", -1,
                                null, System.currentTimeMillis(), -1, null);
                        break;
                    case 1:
                        rateIndex = 1;
                        rateViewTwo.setVisibility(View.VISIBLE);
                        rateViewTwo.bindData(GlobalConfigManager.getInstance().getConfig().getRate_conf().getIcon(), GlobalConfigManager.getInstance()
                                .getConfig().getRate_conf().getName());
                        StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                                "wkr401031", -1,
                                null, System.currentTimeMillis(), -1, null);
                        break;
                    case 2:
                        rateIndex = 2;
                        rateViewThree.setVisibility(View.VISIBLE);
                        rateViewThree.bindData(GlobalConfigManager.getInstance().getConfig().getRate_conf().getIcon(), GlobalConfigManager.getInstance()
                                .getConfig().getRate_conf().getName());
                        StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                                "wkr401032", -1,
                                null, System.currentTimeMillis(), -1, null);
                        break;
                }
            } else {
                rateViewOne.setVisibility(View.GONE);
                rateViewTwo.setVisibility(View.GONE);
                rateViewThree.setVisibility(View.GONE);
            }


        } else {
            freeInternetCardItem.setVisibility(View.GONE);
            configItemOne.setVisibility(View.GONE);
            configItemTwo.setVisibility(View.GONE);
            configItemThree.setVisibility(View.GONE);
            wifiGameItem.setVisibility(View.GONE);

            rateViewOne.setVisibility(View.GONE);
            rateViewTwo.setVisibility(View.GONE);
            rateViewThree.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the tab requests account info with a null tag, loads an ad with source 1, reports
     * header and charge exposures and hides the rating rows again if the app is already rated.
     * Hiding restores the other status-bar style, closes the balance popup and re-checks the
     * charge rows.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ChargePresenter.getInstance().refreshAccountInfo(null);
            setStatusBarStyle(true);
            loadAd(1);
            try {
                JSONObject extJson = new JSONObject();
                extJson.put("status", isNotLoggedIn() ? 0 : 1);
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr402",
                        "wkr40201", -1, null, System.currentTimeMillis(), -1, extJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotLoggedIn()) {
                reportLoginReward();
            }

            if (ReaderSettings.getInstance().isHasRateApp()) {
                rateViewOne.setVisibility(View.GONE);
                rateViewTwo.setVisibility(View.GONE);
                rateViewThree.setVisibility(View.GONE);
            }
            refreshMyCollect();

            StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                    "wkr40107", -1, query(), System
                            .currentTimeMillis(), -1, null);

            updateBenefitActivity();
        } else {
            setStatusBarStyle(false);
            hidePopupOnTouch(null);
            updateMenuVisibility();
            updateDividerVisibility();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The block below runs only while the tab is not hidden; the login-reward and rating
        // checks after it run on every resume.
        if (!isHidden()) {
            if (needRefreshOnResume) {
                ChargePresenter.getInstance().refreshAccountInfo(null);
                if (skipNextLoadFlag) {
                    skipNextLoadFlag = false;
                } else {
                    loadAd(0);
                }
            } else {
                // An AccountRefreshEvent with isForce() false skips exactly one resume
                // reload. Resetting to true here restores the default for later resumes.
                needRefreshOnResume = true;
            }
            setStatusBarStyle(true);

            // The account is reloaded when logged out, or when logged in but the account still
            // needs a nickname set.
            if (!VipUtil.isLogin() || VipUtil.isLogin() && UserUtils.getAccount().need_set_nickname()) {
                AccountManager.getInstance().loadAccount();
            }
            updateBenefitActivity();
        }

        // Sends the login-reward exposure once after refreshUserInfo has switched the header into
        // the logged-out state.
        if (isNotLoggedIn() && needRefreshLogin) {
            needRefreshLogin = false;
            reportLoginReward();
        }
        updateSlogan();

        if (ReaderSettings.getInstance().isHasRateApp()) {
            rateViewOne.setVisibility(View.GONE);
            rateViewTwo.setVisibility(View.GONE);
            rateViewThree.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from cached account data right after creation and reports the first
     * exposures; onHiddenChanged covers later shows.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshUserInfo();
        if(isNotLoggedIn()){
            reportLoginReward();
        }
        StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr401",
                "wkr40107", -1, query(), System
                        .currentTimeMillis(), -1, null);
    }

    /**
     * True when either wallet guide is on screen.
     */
    public boolean isGuideShowing() {
        return (accountGuide != null && accountGuide.isShowing()) ||
                (walletGuide != null && walletGuide.isShowing());
    }

    /**
     * Dismisses whichever guides are showing; a guide that was never built is skipped.
     */
    public void dismissGuides() {
        if (accountGuide != null && accountGuide.isShowing()) {
            accountGuide.dismiss();
        }

        if (walletGuide != null && walletGuide.isShowing()) {
            walletGuide.dismiss();
        }
    }

    /**
     * A null event, as passed on scroll and on hide, dismisses a showing popup. A touch event
     * dismisses it only when the point lies outside balanceLayout; newBalanceLayout is not tested.
     */
    public void hidePopupOnTouch(MotionEvent ev) {
        if (ev == null || ev != null && !isPointInView(balanceLayout, (int) ev.getX(), (int) ev.getY())) {
            if (balancePopup != null && balancePopup.isShowing()) {
                balancePopup.dismiss();
            }
        }
    }

    /**
     * Runs only in full mode. With a config the row shows. Its subtitle and icon appear inside the
     * slogan time window when a slogan is set, and are hidden outside that window. The name and
     * name icon are replaced only when non-empty, and the badge and exposure are refreshed on each
     * call.
     */
    public void updateBenefitActivity() {
        if (!UserUtils.isFullMode()) {
            return;
        }
        BenefitActivityConfigBean data = ReadConfigUtil.getBenefitActivityConfig();


        if (data != null ) {

            benefitActivityItem.setVisibility(View.VISIBLE);
            if (DateUtil2.isNowBetween(data.slogan_start_time, data
                    .slogan_end_time)) {
                if(!TextUtils.isEmpty(data.benefit_activity_slogan)){

                    benefitActivityItem.getTvSubText().setText(data.benefit_activity_slogan);
                    GlideUtils.loadImgFromUrl(context, data.benefit_activity_icon, benefitActivityItem.getIvSubIcon());
                    benefitActivityItem.getTvSubText().setVisibility(View.VISIBLE);
                    benefitActivityItem.getIvSubIcon().setVisibility(View.VISIBLE);
                }

            } else {
                benefitActivityItem.getTvSubText().setVisibility(View.GONE);
                benefitActivityItem.getIvSubIcon().setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(data.benefit_activity_name)) {
                benefitActivityItem.getMainText().setText(data.benefit_activity_name);
            }
            if (!TextUtils.isEmpty(data.benefit_activity_name_icon)) {
                GlideUtils.loadImgFromUrl(context, data.benefit_activity_name_icon, benefitActivityItem.getIvIcon());
            }
            updateBenefitBadge();
            StatManager.getInstance().onShowEvent(getPageName(), getPageId(),
                    "wkr4015",
                    "wkr401038", -1, null,
                    System.currentTimeMillis(), -1, null);

        } else {
            benefitActivityItem.setVisibility(View.GONE);
        }
    }

    /**
     * Also called directly from onClick. Stores the current time as the last click, asks
     * MainActivity to update the tab badge, then redraws this badge, which clears because the
     * stored time is today.
     */
    @Subscribe(threadMode = ThreadMode
            .MAIN)
    public void updateBenefitActivityUI(BenefitActivityUIEvent event) {
        ReaderPrefs.setBenefitActivityClickTime(DeviceUtil.getInstance().getCurrentTime());
        ((MainActivity) getActivity()).updateAccountTabBadge();
        updateBenefitBadge();
    }
}
