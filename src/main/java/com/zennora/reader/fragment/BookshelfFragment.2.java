package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BookManageActivity;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.adapter.ShelfBannerAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BookshelfDialog;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.dialog.popup.PopupMenuItem;
import com.zennora.reader.dialog.popup.ShelfPopupMenu;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.engine.ad.bubble.BubbleAdManager;
import com.zennora.reader.event.SignInIconShowReadyEvent;
import com.zennora.reader.listener.ShelfCallback;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChapterListPresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.AdvertStyleUtil;
import com.zennora.reader.util.ConfigDefaults;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKImageView;
import com.zennora.reader.view.WKTextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements
        BookshelfAdapter.OnItemClickListener, BookshelfAdapter.OnItemLongClickListener,
        StateView.StateListener, StateView.RetryListener, com.scwang.smartrefresh.layout.d.c_2,
        com.scwang.smartrefresh.layout.d.a, View.OnClickListener,
        ShelfCallback, BookshelfAdapter.OnRecommendBookListener,
        BookshelfAdapter.OnHeaderActionListener, DownloadProgressListener {

    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * A single window, in milliseconds, serves both as the deep-link timeout delay and as the
     * limit for counting a background event as success.
     */
    private static long adDisplayDuration = 5000L;
    private BookshelfAdapter shelfAdapter;
    private List<BookShelfModel> shelfBooks;
    private ActivityCallbackHelper.ActivityCallback activityLifecycleCallback = null;
    private TextView titleText;
    private WKImageView coverImage;
    private TextView bottomAdDesc;
    private ImageView adCloseButton;
    private ImageView adRedDot;
    private FrameLayout adContainer;
    private FrameLayout bottomAdLayout;
    private TextView durationValueText;
    private TextView durationTagText;
    private TextView actionText;
    private TextView couponTitleText;
    private TextView couponTitleWideText;
    private WKTextView signInButtonText;
    private View durationDivider;
    private ImageView durationIcon;
    private View bannerPlaceholder;
    private TextView bottomTextView;
    private ExpandBannerView bannerView;
    private ImageView durationBgImage;
    private SmartRefreshLayout refreshLayout;
    private ViewGroup bannerContainer;
    private Toolbar toolbar;
    private boolean gridMode;
    private boolean editing = false;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private boolean pendingRefresh;
    private long lastRefreshTime;
    private BookshelfListener bookshelfListener;
    private boolean fragmentVisible;
    private boolean dataLoaded;
    private Context context;
    private LoginCircleView loginCircleView;
    /**
     * The timestamp suffix makes the tag differ between fragment instances.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private ShelfBannerAdapter bannerAdapter = null;
    private VipSubscribeView vipSubscribeView = null;
    private BookshelfDialog bookshelfDialog = null;
    private ShelfPopupMenu shelfPopupMenu = null;
    private boolean isFirstLoad = true;
    private boolean bubbleShown = false;
    private boolean bubbleShown2 = false;
    private long lastClickTime = 0L;
    private DeepLinkTimeoutTask refreshTask = null;
    /**
     * Timeout tasks run on the main thread, so they can touch views and fragment state directly.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private WFADRespBean.DataBean.AdsBean deepLinkAd = null;
    private boolean firstResume = true;
    private boolean durationHeaderShown = false;

    class DeepLinkTimeoutTask implements java.lang.Runnable {
        boolean fromDeepLink;

        public DeepLinkTimeoutTask(boolean fromDeepLink) {
            this.fromDeepLink = fromDeepLink;
        }

        @Override
        public void run() {
            // This runs only if the app did not go to the background within the window. It records
            // the failure, passes the ad to handleAdClick and reports status 1.
            if (deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();
                handleAdClick(fromDeepLink, deepLinkAd);
                // 如果超时了 显示的是 1
                AdReportUtil.reportDeepLink(getReportTag(),
                        deepLinkAd,
                        deepLinkAd.getAdPageType(), 1, "");
            }
        }
    }

    private void registerDeepLinkWatch(boolean fromDeepLink, WFADRespBean.DataBean.AdsBean adsBean) {
        deepLinkAd = adsBean;
        lastClickTime = System.currentTimeMillis();
        // The task is created once and then reused. Removing it before posting leaves at most one
        // pending timeout, and a second click restarts the 5000 ms countdown.
        if(refreshTask == null) {
            refreshTask = new DeepLinkTimeoutTask(fromDeepLink);
        }
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.postDelayed(refreshTask, adDisplayDuration);

        if(activityLifecycleCallback == null) {
            activityLifecycleCallback = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onAppBackground(Activity activity) {
                    // A background event counts as a deep-link success only within
                    // adDisplayDuration (5000 ms) of the click. A click at t=0 followed by
                    // backgrounding at t=3000 reports success, while backgrounding at t=6000 is
                    // ignored.
                    if(System.currentTimeMillis() - lastClickTime > adDisplayDuration) {
                        return;
                    }
                    if(deepLinkAd != null) {
                        deepLinkAd.reportDeepLinkSuccess();
                        mainHandler.removeCallbacks(refreshTask);
                        // 跳转成功时 显示的是 0
                        AdReportUtil.reportDeepLink(getReportTag(),
                                deepLinkAd,
                                deepLinkAd.getAdPageType(), 0, "");
                    }
                    // Resetting to 0 makes later background events fall outside the window,
                    // because now minus 0 always exceeds 5000 ms. So one click reports success at
                    // most once.
                    lastClickTime = 0;
                }

                @Override
                public void onAppForeground(Activity activity) {
                }
            };
        }
        // The callback object is created once, but it is handed to addCallback on every call.
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).addCallback(activityLifecycleCallback);
    }

    /**
     * Stat failures are swallowed so that reporting never interrupts the click path. Every event
     * carries bookshelf_type "1".
     */
    private void reportBookshelfEvent(String pageId, String moduleId) {
        try {
            JSONObject object = new JSONObject();
            object.put("bookshelf_type", "1");
            StatManager.getInstance().onClick(
                    getExtSourceId(),
                    getPageCode(),
                    pageId,
                    moduleId,
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1, object);
        } catch (Exception e) {
        }
    }

    private void openBookManage(int bookId, String bookName) {

        Intent intent = new Intent(context, BookManageActivity.class);
        intent.putExtra("book_id", bookId);
        // Request code 202 identifies this result when it returns.
        startActivityForResult(intent, 202);
    }


    private int authState;
    private int loadCount;


    /**
     * Only one pending target is handled per call, in priority order: pending read book, then
     * cover-list URL, then pending book detail. Each navigation is posted 100 ms later on
     * refreshLayout, and the pending value is cleared inside the runnable only after navigating.
     */
    private void jumpToPendingTarget() {
        if (WKRApplication.getInstance().getPendingReadBookId() > 0) {
            final int currentMode = WKRApplication.getInstance().getPendingReadBookId();
            authState = currentMode;
            ChargePresenter.getInstance().markBookOpened(currentMode);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityNavigator.openReadBook(context, currentMode);
                    ChapterListPresenter.getInstance().reportJumpRead(1, currentMode);
                    // -1 marks "no pending book", since the branch above requires a value greater
                    // than 0.
                    WKRApplication.getInstance().setPendingReadBookId(-1);
                }
            }, 100);

        } else if (!StringUtil.isEmpty(WKRApplication.getInstance().getJumpCoverListUrl())) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The URL is checked again because it may have been cleared to "" during the
                    // 100 ms delay. Without this check, an empty URL would be opened.
                    if (!StringUtil.isEmpty(WKRApplication.getInstance().getJumpCoverListUrl())) {
                        ActivityNavigator.openUrl(context, WKRApplication.getInstance().getJumpCoverListUrl());
                        ChapterListPresenter.getInstance().reportJumpUrl(WKRApplication.getInstance().getJumpCoverListUrl());
                        WKRApplication.getInstance().setJumpCoverListUrl("");
                    }
                }
            }, 100);
        } else {
            if (ConfigDefaults.getPendingBookDetailId() > 0) {
                int bookId = loadCount = ConfigDefaults.getPendingBookDetailId();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityNavigator.openBookDetail(context, bookId);
                        ChapterListPresenter.getInstance().reportJumpBookDetail(bookId);
                        ConfigDefaults.setPendingBookDetailId(-1);
                    }
                }, 100);
            }
        }
    }


    /**
     * This is the show-event counterpart of reportBookshelfEvent, with the same bookshelf_type and
     * the same swallowed exceptions.
     */
    private void reportBookshelfAction(String ModuleId, String PosId) {
        try {
            JSONObject object = new JSONObject();
            object.put("bookshelf_type", "1");
            StatManager.getInstance().onShow(
                    getExtSourceId(),
                    getPageCode(),
                    ModuleId,
                    PosId,
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1, object);
        } catch (Exception e) {
        }
    }


    /**
     * An expanded banner is collapsed first. The banner and its placeholder are shown only when
     * the banner adapter has at least one item.
     */
    private void updateShelfVisibility() {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
        if (shelfBooks != null && shelfBooks.size() > 0) {
            if (bannerAdapter != null && bannerAdapter.getItemCount() > 0) {
                bannerView.setVisibility(View.VISIBLE);
                bannerPlaceholder.setVisibility(bannerAdapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
                bannerPlaceholder.setVisibility(View.GONE);
            }
        } else {
            if (bannerAdapter != null && bannerAdapter.getItemCount() > 0) {
                bannerView.setVisibility(View.VISIBLE);
                bannerPlaceholder.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
                bannerPlaceholder.setVisibility(View.GONE);
            }
            if (shelfAdapter != null && shelfAdapter.getBookCount() > 0) {
                shelfAdapter.setBooks(shelfBooks);
            }
        }
    }

    /**
     * Both storage permissions must be granted. The loop returns false at the first one that is
     * not.
     */
    private boolean hasStoragePermissions() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 气泡广告已失效时隐藏
    private void hideExpiredBubbleAd() {
        // The layout is hidden only when bubbleShown2 is set, and the disappearance is reported
        // only if an ad is held.
        if (bubbleShown2) {
            bottomAdLayout.setVisibility(View.GONE);
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
        }
    }

    /**
     * A recommendation is loaded only when the insert style is non-zero and the adapter accepts an
     * insert at this position.
     */
    private void syncBookState(int bookId, int position) {
        if (ReaderPrefs.getBookShelfInsertRecommendConfStyle() != 0) {
            if (shelfAdapter.canInsertRecommend(position)) {
                BookShelfDataManager.getInstance().loadRecommendBooks(bookId, position);
            }
        }
    }

    /**
     * The first call to Q passes false, so every path without a header, or with a shelf status
     * other than 1 or 2, ends with false.
     */
    private void updateRefreshEnabled() {
        refreshLayout.Q(false);
        if (shelfAdapter == null) {
            return;
        }

        if (shelfAdapter.hasHeader()) {
            if (shelfAdapter.getShelfStatus() == 1) {
                refreshLayout.Q(true);
            } else if (shelfAdapter.getShelfStatus() == 2) {
                refreshLayout.Q(true);
            }
        }
    }


    /**
     * When the benefit center is enabled, the sign-in item and red dot are always hidden.
     * Otherwise they show only for a logged-in user whose sign-in status is 1.
     */
    private void updateSignInIcon() {
        if (ReaderPrefs.isBenefitCenterEnabled()) {
            if (toolbar.getMenu() != null) {
                if (toolbar.getMenu().findItem(R.id.action_signin) != null) {
                    toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
                    View redDot = toolbar.findViewById(R.id.ic_signin_white_dot);
                    if (redDot != null && redDot.getVisibility() != View.GONE) {
                        redDot.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (UserUtils.isLoggedIn() && ReaderSettings.getInstance().getSigninStatus() == 1) {
                if (toolbar.getMenu() != null) {
                    if (toolbar.getMenu().findItem(R.id.action_signin) != null) {
                        MenuItem item = toolbar.getMenu().findItem(R.id.action_signin);
                        // The show stat and SignInIconShowReadyEvent fire only when the item goes
                        // from hidden to visible, so repeated calls do not report again.
                        // loadSignInIcon and loadSignInStatus still run every time.
                        if (!item.isVisible()) {
                            item.setVisible(true);
                            StatManager.getInstance().onShow(
                                    getExtSourceId(),
                                    getPageCode(),
                                    "wkr106",
                                    "wkr10601",
                                    -1,
                                    query(),
                                    System.currentTimeMillis(),
                                    -1, null);
                            EventBus.getDefault().post(new SignInIconShowReadyEvent());
                        }
                        loadSignInIcon();
                    }
                }
                ChargePresenter.getInstance().loadSignInStatus();
            } else {
                if (toolbar.getMenu() != null) {
                    if (toolbar.getMenu().findItem(R.id.action_signin) != null) {
                        toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
                    }
                }
                View redDot = toolbar.findViewById(R.id.ic_signin_white_dot);
                if (redDot != null && redDot.getVisibility() != View.GONE) {
                    redDot.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Item order is manage, history, auto-buy (only when the flag is off), then layout toggle
     * (only when the shelf has books). With the flag on and an empty shelf, the list has just two
     * items.
     */
    private List<PopupMenuItem> buildShelfMenuItems() {
        List<PopupMenuItem> menuItems = new ArrayList<>();
        PopupMenuItem manageItem = new PopupMenuItem();
        manageItem.setIconRes(R.drawable.icon_batch_manage);
        manageItem.setTitle(getString(R.string.books_manage));
        menuItems.add(manageItem);
        PopupMenuItem historyItem = new PopupMenuItem();
        historyItem.setIconRes(R.drawable.icon_recent_read);
        historyItem.setTitle(getString(R.string.history));
        menuItems.add(historyItem);

        if (!ReadConfigUtil.isFlagEnabled()) {
            PopupMenuItem autoBuyItem = new PopupMenuItem();
            autoBuyItem.setIconRes(R.drawable.icon_auto_buy);
            autoBuyItem.setTitle(getString(R.string.account_autobuy));
            menuItems.add(autoBuyItem);
        }
        PopupMenuItem layoutItem = new PopupMenuItem();
        if (shelfBooks != null && !shelfBooks.isEmpty()) {
            // The toggle offers the mode opposite to the current one: grid mode shows "list", and
            // list mode shows "grid".
            if (gridMode) {
                layoutItem.setIconRes(R.drawable.icon_list_mode);
                layoutItem.setTitle(getString(R.string.list_mode));
            } else {
                layoutItem.setIconRes(R.drawable.icon_wall_mode);
                layoutItem.setTitle(getString(R.string.grid_mode));
            }
            menuItems.add(layoutItem);
        }
        return menuItems;
    }


    private void updateReadDurationHeader(ReadDurationResp.DataBean timerResp) {
        LogUtil.debug("fhpfhp", "updateTimerDurationHeader() -> " + timerResp);
        // A null response has two layouts. Read-duration style shows only actionText, as "0分钟"
        // unless the text is custom. Otherwise the title, divider, bottom text and icon are shown,
        // and the title and divider are hidden again if a benefit-phone URL exists.
        if (timerResp == null) {
            if (VipUtil.isReadDurationStyle()) {
                bannerContainer.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                durationDivider.setVisibility(View.GONE);
                bottomTextView.setVisibility(View.GONE);
                durationIcon.setVisibility(View.GONE);
                actionText.setVisibility(View.VISIBLE);
                durationBgImage.setVisibility(View.GONE);
                actionText.setTextColor(getResources().getColor(R.color.white_main));
                if (!VipUtil.isDurationTextCustom()) {
                    actionText.setText("0分钟");
                }
                StatManager.getInstance().onShow(getExtSourceId(), getPageCode(), "wkr1047", "wkr104701", -1, query(), System.currentTimeMillis(), -1, null);
            } else {
                bannerContainer.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                durationDivider.setVisibility(View.VISIBLE);
                bottomTextView.setVisibility(View.VISIBLE);
                durationIcon.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.GONE);
                durationBgImage.setVisibility(View.GONE);

                if (ReadConfigUtil.hasBenefitPhoneUrl()) {
                    titleText.setVisibility(View.GONE);
                    durationDivider.setVisibility(View.GONE);
                }
            }
            return;
        }
        // A non-null response hides the sign-in and benefit-phone items. Both items must exist in
        // the toolbar menu, because findItem is not null-checked here.
        toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_benefit_phone).setVisible(false);
        bannerContainer.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        durationDivider.setVisibility(View.GONE);
        bottomTextView.setVisibility(View.GONE);
        durationIcon.setVisibility(View.GONE);

        // A value of zero or less is shown in gray, and any positive value in red.
        if (timerResp.getReadTimeChecked() <= 0) {
            durationValueText.setTextColor(getContext().getResources().getColor(R.color.gray_33));
            durationTagText.setTextColor(getContext().getResources().getColor(R.color.gray_66));
        } else {
            durationValueText.setTextColor(getContext().getResources().getColor(R.color.red_main));
            durationTagText.setTextColor(getContext().getResources().getColor(R.color.red_main));
        }

        durationValueText.setText(String.valueOf(timerResp.getReadTimeChecked()));

        // Values of 9999 or more get a "+" suffix before the minutes string. For example, 120
        // gives "120" and 9999 gives "9999+".
        String tag = timerResp.getReadTimeChecked() >= 9999 ? "+" : "";

        String durationText = String.format(Locale.CHINA, "%d%s", timerResp.getReadTimeChecked(), tag + getResources().getString(R.string.minutes));
        actionText.setText(durationText);
        if (ReadConfigUtil.isTimeRewardButtonEnabled()) {
            couponTitleWideText.setText(timerResp.getGain_coupon_title());
            couponTitleWideText.setVisibility(View.VISIBLE);
            couponTitleText.setVisibility(View.GONE);
            signInButtonText.setTextSize(11);
            // The layout params are changed in place, moving the sign-in button between "below the
            // duration" and "vertically centered".
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signInButtonText.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.tv_read_duration);
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            couponTitleText.setText(timerResp.getGain_coupon_title());
            couponTitleText.setVisibility(View.VISIBLE);
            couponTitleWideText.setVisibility(View.GONE);
            signInButtonText.setTextSize(14);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signInButtonText.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        durationTagText.setText(tag + getResources().getString(R.string.minutes));
        // Sign status 2 shows "signed", 1 shows "supplement", and any other value shows "receive
        // coupon".
        if (timerResp.getSign_status() == 2) {
            signInButtonText.setText(getContext().getResources().getString(R.string.account_signed));
        } else if (timerResp.getSign_status() == 1) {
            signInButtonText.setText(getContext().getResources().getString(R.string.signin_supply));
        } else {
            signInButtonText.setText(getContext().getResources().getString(R.string.signin_receive_coupon));
        }
        Glide.with(getContext()).load(timerResp.getBg_url()).placeholder(R.drawable.icon_shelf_read_duration_header_bg).error(R.drawable.icon_shelf_read_duration_header_bg).into(durationBgImage);
        durationBgImage.setVisibility(View.VISIBLE);
        durationBgImage.setOnClickListener(this);
        signInButtonText.setOnClickListener(this);
    }


    /**
     * Nothing is deleted unless the user confirms, and then only this single book id is removed.
     */
    private void confirmDeleteLocalBook(int bookId) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("本地文件不存在，是否删除");
        dialog.setConfirmText("删除");
        dialog.setListener(new ConfirmDialog.AdDownloadDialogListener() {
            @Override
            public void onConfirm() {
                List<Integer> deleteList = new ArrayList<>();
                deleteList.add(bookId);
                BookShelfDataManager.getInstance().delete(deleteList);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * The checks run in a fixed order: finishing activity, visible login circle, VIP or ad-free,
     * then strategy config. Each early exit reports the held bubbleAd as disappeared, if there is
     * one. The exits log states 5, 1, 4 and 2, and state 0 means the ad continues.
     */
    private void refreshBottomBubbleAd() {
        if (getActivity().isFinishing()) {
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            return;
        }
        boolean hideRedDot = (loginCircleView.getVisibility() == View.VISIBLE);
        if (hideRedDot) {
            AdReportUtil.reportBubbleAdState(5, 3);
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            return;
        }
        if (UserUtils.getAccountInfo().isVip() || VipUtil.isAdFree()) {
            AdReportUtil.reportBubbleAdState(1, 3);
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            return;
        }

        BottomBubbleAdConfBean config = GlobalConfigManager.getInstance().getBottomBubbleAdConf(getPageCode());
        boolean isStrategyBubbleEnabled = (ReaderPrefs.getBubbleAdConf() == 1);
        if (isStrategyBubbleEnabled && config != null && !StringUtil.isEmpty(config.getPositionId()) && (config.getAdtype() != 0)) {
            // With close type 1, a dismissed bubble or an unfinished timer span returns here with
            // state 4. The layout's visibility is left as it was.
            if (config.getCloseType() == 1 && (isBubbleAdDismissed() || !config.isTimerSpanEnd())) {

                AdReportUtil.reportBubbleAdState(4, 3);
                return;
            }
            // The config timer is stored as the close button's tag, as an Integer.
            adCloseButton.setTag(Integer.valueOf(config.getTimer()));
            AdReportUtil.reportBubbleAdState(0, 3);
            // A new ad is fetched only when none is held or the last one was flagged by
            // bubbleShown2. If the fetch returns null, the previous bubbleAd stays, but
            // bubbleShown2 is still cleared.
            if (bubbleAd == null || bubbleShown2) {

                WFADRespBean.DataBean.AdsBean ads = BubbleAdManager.getInstance().getBubbleAd(
                        config,
                        getExtSourceId()
                );
                if (ads != null) {
                    // bubbleShown is reset only when a new ad replaces the old one, so the image
                    // below is loaded once per ad.
                    bubbleShown = false;
                    bubbleAd = ads;
                }
                bubbleShown2 = false;
            }

            if (bubbleAd == null) {
                bottomAdLayout.setVisibility(View.GONE);
            } else {
                if (config.getCloseType() == 1) {
                    adCloseButton.setVisibility(View.VISIBLE);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("adtype", bubbleAd == null ? 0 : bubbleAd.getBubbleAdType());
                        object.put("slotid", bubbleAd == null ? 0 : bubbleAd.getSlot_id());
                        StatManager.getInstance().onShow(getExtSourceId(), "wkr92", "wkr9201", "wkr920102", -1,
                                null, System.currentTimeMillis(), -1, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    adCloseButton.setVisibility(View.GONE);
                }

                // This repeats the close-button visibility set just above with the same rule. The
                // red dot can appear only when close type is not 1 and isShowDot is 1.
                int closureType = config.getCloseType();
                adCloseButton.setVisibility(closureType == 1 ? View.VISIBLE : View.GONE);
                int flagShowDot = 0;
                if (closureType != 1) {
                    flagShowDot = config.getIsShowDot();
                    adRedDot.setVisibility(flagShowDot == 1 ? View.VISIBLE : View.GONE);
                } else {
                    adRedDot.setVisibility(View.GONE);
                }
                if (StringUtil.isEmpty(config.getDesc())) {
                    bottomAdDesc.setVisibility(View.GONE);
                } else {
                    // When the description equals either built-in ad label, the shown label
                    // follows the personal-ad setting instead of the config text.
                    if (getString(R.string.advert).equals(config.getDesc())
                            || getString(R.string.personal_advert).equals(config.getDesc())) {
                        final boolean adAmending = AdvertStyleUtil.isPersonalAdEnabled();
                        bottomAdDesc.setText(getString(adAmending ? R.string.personal_advert : R.string.advert));
                    } else {
                        bottomAdDesc.setText(config.getDesc());
                    }
                    bottomAdDesc.setVisibility(View.VISIBLE);
                }

                if (!bubbleShown) {
                    Glide.with(BookshelfFragment.this).load(BubbleAdManager.getInstance().getImageUrl(
                            bubbleAd
                    )).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // VIP or ad-free status is checked again because the image arrives
                            // asynchronously. In that case only the red dot is hidden and the
                            // layout stays as it was.
                            boolean hideRedDot = (UserUtils.getAccountInfo().isVip() || VipUtil.isAdFree());
                            if (hideRedDot) {
                                adRedDot.setVisibility(View.GONE);
                            } else {
                                if (resource.isAnimated()) {
                                    // Animated images loop forever and start here, because an
                                    // animated drawable does not play until start() is called.
                                    resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
                                    resource.start();
                                }
                                coverImage.setImageDrawable(resource);
                                bottomAdLayout.setVisibility(View.VISIBLE);
                                AdReportUtil.reportAdAppear(bubbleAd.getSlot_id(), 3, "wkr27010177", bubbleAd);
                                // The bubble and adContainer are never left visible together.
                                if (adContainer.getVisibility() == View.VISIBLE) {
                                    adContainer.setVisibility(View.GONE);
                                }
                                isFirstLoad = false;
                                bubbleAd.reportShow();
                                bubbleShown = true;
                                reportBubbleAdShown();
                            }
                        }
                    });
                }
                // This runs on every refresh that holds an ad, whether or not the image load has
                // finished.
                reportBubbleAdShown();
            }
        } else {
            bottomAdLayout.setVisibility(View.GONE);
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            AdReportUtil.reportBubbleAdState(2, 3);
        }
    }

}
