package com.zennora.reader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.adapter.BannerAdapter;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.application.AppEventRegistry;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.callback.DownloadProgressListener;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BookOptionsDialog;
import com.zennora.reader.dialog.EarnCoinsDialog;
import com.zennora.reader.dialog.subscribe.BookSubscribeHelper;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.listener.ScrollEventListener;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfAdManager;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChapterListPresenter;
import com.zennora.reader.mvp.presenter.DownloadManager;
import com.zennora.reader.mvp.presenter.PreloadManager;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.param.StatParams;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.TimerHelper;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TouchHoleView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKCoordinatorLayout;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.wkvideo.VideoPlayHelper;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Bookshelf screen: the book grid, expandable banner, back-to-top container, bottom bubble ad and
 * the subscribe views. Callbacks from the adapter, state view, refresh layout and download manager
 * all arrive here.
 */
public class BookshelfFragment extends BaseFragment implements BookshelfAdapter.OnBookItemClickListener,
        BookshelfAdapter.OnItemLongClickListener, StateView.StateListener, StateView.GoBookStoreListener,
        com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener, ScrollEventListener,
        BookshelfAdapter.OnRecommendClickListener, BookshelfAdapter.OnShelfChangeListener, DownloadProgressListener {

    /**
     * Static, so every instance shares it. onCreate sets it from saved state only when both keys
     * are present; otherwise it comes from UserUtils.getTriggerCount().
     */
    private static int lastShelfIndex;
    /**
     * Static and bound to the main looper. onDestroy clears every pending callback on it,
     * including the showMainActivityPage post from onResume.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private BookshelfAdapter shelfAdapter;
    private boolean downloadAllPending = false;
    private Context context;
    private boolean isFinished = false;
    private List<BookShelfModel> shelfBooks;
    private boolean isFirstLoad2 = false;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private boolean isBatchSubscribing = false;
    private NewEpubSubscribeView epubSubscribeView = null;
    private boolean isEpubSubscribing = false;
    private VipSubscribeView vipSubscribeView = null;
    private boolean isVipSubscribing = false;
    private WKCoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TouchHoleView touchHoleView;
    private BookShelfModel selectedBook = null;
    private BookSubscribeHelper bookSubscribeHelper = null;
    private boolean isFirstLoad = true;
    private DeepLinkTimeoutTask refreshTask = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ActivityCallbackHelper.ActivityCallback activityLifecycleCallback = null;
    private View rootView;
    private boolean enabled = true;
    private boolean hasLoadedData = false;
    private int bannerHeight = 0;
    private boolean isBannerLoaded = false;
    private FrameLayout adContainer;
    private long createTime;
    private int currentStatus = -1;
    private View durationDivider;
    private TextView actionText;
    private ReadDurationResp.DataBean readDurationData;
    private long lastFeedAdTime;
    private CacheViewHolder deepLinkAd;
    AlertDialog downloadDialog;
    private boolean hasShownSubscribe;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private BaseActivity.ActivityCallback activityCallback;
    private int pageIndex2;
    private boolean adDisabled;
    private ActionCallback panelListener;
    private boolean isShelfReady;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView bottomTextView;
    private SmartRefreshLayout refreshLayout;
    private WKRecyclerView recyclerView2;
    private GridLayoutManager gridLayoutManager;
    private FrameLayout bottomAdLayout;
    private ImageView headerIconView;
    private ImageView headerBgView;
    private ExpandBannerView bannerView;
    private StateView stateView;
    /**
     * The current time is appended so that each fragment instance gets a distinct tag.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private BannerAdapter bannerAdapter = null;
    private String pendingSource = null;
    private String pendingAction = null;
    private BookOptionsDialog dialogHelper = null;
    private WFADRespBean.DataBean.AdsBean pendingAd = null;
    private boolean hasPendingRead = false;
    private boolean hasReadTarget = false;
    private boolean isReadPending = false;

    public interface ActionCallback {
        void onPanelShown();
        void onPanelHidden();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 202 with result 100 returns the chosen ids under "book_ids". They are marked
        // selected in the adapter, downloadAllPending is set and the ids are added to the shelf. A
        // missing or empty list changes nothing.
        if (requestCode == 202 && resultCode == 100) {
            ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("book_ids");
            if (selectedIds != null && selectedIds.size() > 0) {
                if (shelfAdapter != null) {
                    shelfAdapter.setSelectedIds(selectedIds, true);
                }
                downloadAllPending = true;
                BookCachePresenter.getInstance().addToBookshelf(selectedIds);
            }
        } else if (requestCode == 207 && resultCode == -1) {
            EventBus.getDefault().post(new ChangeChoosePayEvent());
        }
        // The state view receives every result, whatever the request code.
        stateView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back_top:
                recyclerView2.scrollToPosition(0);
                reportBookshelfEvent("wkr1018", "wkr101801");
                break;
            case R.id.bottom_ad_img:
            case R.id.bottom_ad_close:
                onBottomAdClick(v);
                break;
            case R.id.tv_signin_status_button:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", readDurationData != null ? readDurationData.getSign_status() : 0);
                    StatManager.getInstance().reportEvent(getExtSourceId(), getStatPrefix(), "wkr1047", "wkr104702",
                            -1, query(), System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                intent.putExtra("sign_in_ext_source_id", "wkr104702");
                startActivity(intent);
                break;
            case R.id.tv_toolbar_read_duration:
                // Fast repeat taps are dropped before the login check. Logged-out users get
                // neither the stat nor any action.
                if (ClickUtils.isFastClick()) {
                    break;
                }
                if (!VipUtil.isLoggedIn()) {
                    break;
                }
                StatManager.getInstance().reportEvent(getExtSourceId(), getStatPrefix(), "wkr1047", "wkr104701",
                        -1, query(), System.currentTimeMillis(), -1, null);
                if (VipUtil.canShowReadEarnDialog()) {
                    // The tag on actionText may hold the earn-coins data. Any other tag, or none,
                    // gives the dialog a null bean.
                    ReadEarnCoinsRespBean.DataBean dataBean =
                            actionText.getTag() instanceof ReadEarnCoinsRespBean.DataBean
                                    ? (ReadEarnCoinsRespBean.DataBean) actionText.getTag() : null;
                    EarnCoinsDialog dialog = new EarnCoinsDialog(getActivity(), dataBean);
                    dialog.show();
                    StatManager.getInstance().exposeEvent(getExtSourceId(), getStatPrefix(), "wkr1048", "wkr104801",
                            -1, query(), System.currentTimeMillis(), -1, null);
                } else {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).clickEarnTab();
                    }
                }
                break;
            case R.id.iv_header_bg:
                StatManager.getInstance().reportEvent(getExtSourceId(), getStatPrefix(), "wkr1047", "wkr104701",
                        -1, query(), System.currentTimeMillis(), -1, null);
                ActivityNavigator.openReadTaskPage(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved count is used only when both keys exist in the bundle.
        if (savedInstanceState != null && savedInstanceState.containsKey("key_taichi_recommend_book_state")
                && savedInstanceState.containsKey("key_taichi_recommend_book_trigger_count")) {
            lastShelfIndex = savedInstanceState.getInt("key_taichi_recommend_book_trigger_count");
        } else {
            lastShelfIndex = UserUtils.getTriggerCount();
        }
        // True when the last shelf animation time falls on the same day as the start of today.
        adDisabled = DateUtil2.isSameDay(ReaderPrefs.getBookshelfBookLastAnimTime(), DateUtil2.getDayStart(System.currentTimeMillis()));
        // Holds the full screen height. onScrolled uses twice this value as its threshold; for
        // example, a 1920 px screen gives 3840 px.
        bannerHeight = DensityUtil.getScreenHeight(WKRApplication.getInstance());
        // Syncs the shelf only when the bubble config is 1 and the page config has an empty
        // position id.
        if (ReaderPrefs.getBubbleAdConf() == 1 && GlobalConfigManager.getInstance().getPageConfig(getStatPrefix()).getPositionId().isEmpty()) {
            BookCachePresenter.getInstance().syncShelf();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookshelf_new, container, false);
        initViews();
        WKRApplication.getInstance().reportStepFailure("wkr2701094",55,"");
        this.createTime = System.currentTimeMillis();
        bannerView.setBannerListener(bannerClickHelper);
        bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
            @Override
            public void onStartAnimation() {
                // Touch on the coordinator stays off from the start of the animation until
                // onExpandChanged turns it back on. onEndAnimation does not re-enable it.
                coordinatorLayout.setEnabled(false);
            }

            @Override
            public void onEndAnimation() {

            }

            @Override
            public void onExpandChanged() {
                // Posted so the relayout runs on the next frame, before touch is enabled again.
                collapsingToolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        collapsingToolbar.requestLayout();
                        coordinatorLayout.setEnabled(true);
                    }
                });
            }

            @Override
            public void onAdClosed() {
                touchHoleView.setVisibility(View.GONE);
            }

            @Override
            public boolean canShowBanner() {
                // The banner may show only when it has at least one item and the fragment is
                // added, visible and resumed.
                return bannerAdapter != null && bannerAdapter.getCount() > 0
                        && isAdded() && isVisible() && isResumed();
            }
        });
        recyclerView2.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {
            @Override
            public void onTouchChanged(float yOffset) {
                try {
                    // A positive offset is reported as -1. Zero or a negative offset is reported
                    // as 1.
                    int direction = yOffset > 0 ? -1 : 1;
                    JSONObject mJsonObject = new JSONObject();
                    mJsonObject.put("direction", direction);
                    StatManager.getInstance().reportSlide(getExtSourceId(),
                            getStatPrefix(), null, "wkr27010277", -1, query(),
                            System.currentTimeMillis(), mJsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView2.addOnScrollListener(itemClickHelper);
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                // This is a hysteresis. The back-to-top container appears past the threshold only
                // on an upward scroll of more than 10 px (dy < -10). It hides on a downward scroll
                // of more than 10 px or below the threshold. The bottom ad is hidden while the
                // container shows. isBannerLoaded records that this logic hid it, so it comes back
                // only in that case.
                if (adContainer.getVisibility() != View.VISIBLE && computeVerticalScrollOffset > bannerHeight * 2 && dy < -10) {
                    adContainer.setVisibility(View.VISIBLE);
                    showTipView();
                    reportBookshelfAction("wkr1018", "wkr101801");
                    if (bottomAdLayout.getVisibility() == View.VISIBLE) {
                        isBannerLoaded = true;
                        bottomAdLayout.setVisibility(View.GONE);
                    }
                } else if (adContainer.getVisibility() == View.VISIBLE && (dy > 10 || computeVerticalScrollOffset < bannerHeight * 2)) {
                    adContainer.setVisibility(View.GONE);
                    showTipView();
                    if (bottomAdLayout.getVisibility() != View.VISIBLE && isBannerLoaded) {
                        isBannerLoaded = false;
                        bottomAdLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Videos in the visible range start only once scrolling settles. Detached children
                // release theirs below.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoPlayHelper.playVisibleVideos(recyclerView, gridLayoutManager.findFirstVisibleItemPosition(), gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).checkPendingPrompt();
                    }
                }
            }
        });
        recyclerView2.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                VideoPlayHelper.releaseVideo(child, R.id.videoView);
            }
        });
        adContainer.setOnClickListener(this);
        try {
            StatManager.getInstance().exposeEvent(getExtSourceId(), getStatPrefix(), "wkr106", "wkr10605", -1, query(), System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setTitle("");
        this.titleText.setText(getResources().getString(R.string.my_book_shelf_lib));
        // The listener reads context at click time. By then it has been assigned a few lines
        // below.
        this.bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StatManager.getInstance().reportEvent(getExtSourceId(), getStatPrefix(), "wkr106", "wkr10605", -1, query(), System.currentTimeMillis(), -1, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityNavigator.startBookStoreActivity(context);
            }
        });
        context = getContext();
        stateView.setStateListener(this);
        stateView.setGoBookStoreListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        PreloadManager.getInstance().release();
        AppEventRegistry.getInstance().unregister();
        // All callbacks are removed, not only this instance's, because the handler is static.
        mainHandler.removeCallbacksAndMessages(null);
        if (dialogHelper != null && dialogHelper.isShowing()) {
            dialogHelper.dismiss();
            dialogHelper = null;
        }
        if (batchSubscribeView != null) {
            batchSubscribeView.detachListener();
        }
        if (epubSubscribeView != null) {
            epubSubscribeView.clearHelper();
        }
        if (vipSubscribeView != null) {
            vipSubscribeView.release();
        }
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).register(activityLifecycleCallback);
        DownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Adapters are nulled and detached once the view is gone. Later callbacks such as onStop
        // and onHiddenChanged therefore check shelfAdapter for null.
        shelfAdapter = null;
        bannerAdapter = null;
        recyclerView2.setAdapter(null);
        bannerView.setAdapter(null);
        AudioPlayerManager.unregisterListener(audioListener);
        if (activityCallback != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeActivityCallback(activityCallback);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            setStatusBarMode(false);
            onWrapperStop();
            if (isResumed()) {
                playVideoInView();
            }
        } else {
            setStatusBarMode(true);
            onWrapperStart();
            checkBannerAd(true);
        }
        // Account mode 0 refreshes only with a network connection. Other modes refresh regardless.
        if (UserUtils.getAccountMode() == 0) {
            if (!hidden && stateView.isEmptyShown() && NetworkUtil.isNetworkAvailable(getContext())) {
                refreshBookshelfData(true);
                dismissBanner(false);
            } else if (!hidden && NetworkUtil.isNetworkAvailable(getContext())) {
                // isFirstLoad2 is a one-shot flag. It is cleared and isFinished is set before the
                // first load, so loadShelfData(1, ...) runs once. onResume follows the same rule.
                if (isFirstLoad2) {
                    isFirstLoad2 = false;
                    isFinished = true;
                    BookShelfDataManager.getInstance().loadShelfData(1, false, false);
                } else if (isReadPending) {
                    LogUtil.log("告发生点击后再次进入书架 需要刷新页面");
                    BookShelfDataManager.getInstance().loadShelfData(
                            0, true, false);
                }
            } else if (!isHidden()) {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        } else {
            if (!hidden && stateView.isEmptyShown()) {
                refreshBookshelfData(true);
                dismissBanner(false);
            } else if (!hidden) {
                if (isFirstLoad2) {
                    isFirstLoad2 = false;
                    isFinished = true;
                    BookShelfDataManager.getInstance().loadShelfData(1, false, false);
                } else if (isReadPending) {
                    LogUtil.log("告发生点击后再次进入书架 需要刷新页面");
                    BookShelfDataManager.getInstance().loadShelfData(0, true, false);
                }
            } else if (!isHidden()) {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        }
        if (hidden) {
            hideBubbleAd();
            // The pending count is read and reported before clearAdapterState runs.
            if (isShelfWithinLimit() && shelfAdapter != null && shelfAdapter.hasPendingItems()) {
                reportNewUserRec(1, shelfAdapter.getPendingCount());
            }
            clearAdapterState();
        } else {
            toggleEditMode();
            refreshBottomBubbleAd();
            reportShelfType();
            if (isShelfWithinLimit() && shelfAdapter != null) {
                // With pending items, the code is wkr27010103 before the subscribe view has shown
                // and wkr27010102 after. Nothing is reported without pending items.
                if (!hasShownSubscribe && shelfAdapter.hasPendingItems()) {
                    reportNewUserStart("wkr27010103");
                } else if (hasShownSubscribe && shelfAdapter.hasPendingItems()) {
                    reportNewUserStart("wkr27010102");
                }
            }
        }
        if (!hidden) {
            // The timer restarts every time the shelf becomes visible.
            TimerHelper.getInstance().resetTimer(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bubble ad is reported with type 3 only while its layout is visible and an ad is
        // held.
        if (bottomAdLayout.getVisibility() == View.VISIBLE && bubbleAd != null) {
            AdReportUtil.report(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
        }
        playVideoInView();
    }

    @Override
    public void onProgressChanged(int bookId, int progress) {
        // Progress shows only when a book is selected, the cache view holder exists and the
        // download dialog is showing. The cache layout stops taking clicks while the matching book
        // downloads.
        if (selectedBook == null || deepLinkAd == null) {
            return;
        }
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            return;
        }
        if (selectedBook.book_id == bookId) {
            if (downloadDialog.isShowing()) {
                deepLinkAd.layout.setClickable(false);
                deepLinkAd.cacheText.setText(String.format(getResources().getString(R.string.downloading_progress_ex), progress));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            setStatusBarMode(true);
            checkBannerAd(true);
        }
        if (UserUtils.getAccountMode() == 0) {
            if (isFirstLoad2 && NetworkUtil.isNetworkAvailable(getContext())) {
                isFirstLoad2 = false;
                isFinished = true;
                BookShelfDataManager.getInstance().loadShelfData(
                        1, false, false);
            } else {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        } else {
            if (isFirstLoad2) {
                isFirstLoad2 = false;
                isFinished = true;
                BookShelfDataManager.getInstance().loadShelfData(
                        1, false, false);
            } else {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        }
        toggleEditMode();
        if (isBatchSubscribing && batchSubscribeView != null) {
            batchSubscribeView.onResume();
        }
        if (isEpubSubscribing && epubSubscribeView != null) {
            epubSubscribeView.onResume();
        }
        if (vipSubscribeView != null && isVipSubscribing) {
            vipSubscribeView.onResume();
        }
        refreshBottomBubbleAd();
        if (shelfBooks != null) {
            reportShelfType();
        }
        // Posted so it runs after onResume returns. It is skipped while a batch or epub subscribe
        // is running, or once data has loaded.
        if (!isBatchSubscribing && !isEpubSubscribing && !hasLoadedData) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMainActivityPage();
                }
            });
        }
        if (!enabled && hasPendingRead && hasReadTarget && pageIndex2 != 0) {
            String schemeUrl = null;
            try {
                schemeUrl = String.format("wkwnreader://app/go/read?bookid=%d&chapterid=%d", pageIndex2, 0);
                ActivityNavigator.openDeepLink(getActivity(), schemeUrl);
            } catch (Exception e) {
                e.printStackTrace();
                ActivityNavigator.startReaderActivity(getActivity(), pageIndex2);
            }
            ChapterListPresenter.getInstance().loadChapters(0, pageIndex2);
            hasPendingRead = false;
            hasReadTarget = false;
            pageIndex2 = 0;
        }
        // Preloads only when no ad is cached for the slot.
        if (!enabled && isAdShown() && BookShelfAdManager.getInstance().getCachedCount(getAdSlotId()) < 1) {
            BookShelfAdManager.getInstance().preloadAds(getActivity(), isSdkShelfAdEnabled(), getAdSlotId());
        }
        if (enabled) {
            enabled = false;
        }
        if (!isHidden()) {
            refreshVisibleVideos();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The count is saved under the trigger-count key only.
        outState.putInt("key_taichi_recommend_book_trigger_count", getShelfIndex());
    }

    @Override
    public void onStart() {
        // The wrapper start runs before super.onStart and the wrapper stop before super.onStop,
        // and only while the fragment is not hidden. onHiddenChanged makes the same calls on hide
        // and show, which keeps them paired.
        if (!isHidden()) {
            onWrapperStart();
        }
        super.onStart();
        if (!isHidden() && shelfAdapter != null && isShelfWithinLimit()) {
            if (!hasShownSubscribe && shelfAdapter.hasPendingItems()) {
                reportNewUserStart("wkr27010103");
            } else if (hasShownSubscribe && shelfAdapter.hasPendingItems()) {
                reportNewUserStart("wkr27010102");
            }
        }
    }

    @Override
    public void onStop() {
        if (!isHidden()) {
            onWrapperStop();
        }
        super.onStop();
        hideBubbleAd();
        if (!isHidden()) {
            if (shelfAdapter != null && isShelfWithinLimit() && shelfAdapter.hasPendingItems()) {
                reportNewUserRec(1, shelfAdapter != null ? shelfAdapter.getPendingCount() : 0);
            }
            clearAdapterState();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler();
        initDialogListener();
        initMenu();
        // Applies the current config once at creation through the same handler that config events
        // use.
        handleGlobalConfigChanged(new SwitchConfSuccess());
        initGesture();
    }

    @Override
    public void onBookItemClick(int position, BookInfoBean book) {
        StatManager.getInstance().reportEventCode("wkr104602");
        StatParams statParams = new StatParams();
        statParams.put("book_id",book.getId());
        StatManager.getInstance().reportEvent(this.getExtSourceId(), getStatPrefix(), "wkr1046",
                "wkr104602", position, query(),
                System.currentTimeMillis(), book.getId(), statParams);
        // Config 1 opens the reader directly. Any other value opens the book detail page.
        if (ReaderSettings.getInstance().getBookshelfRecReadConf() == 1) {
            ActivityNavigator.startReaderActivity(getActivity(), book.getId());
        } else {
            ActivityNavigator.startBookDetailActivity(getActivity(), book.getId(), true);
        }
    }

    public void setShelfChangeListener(ActionCallback listener) {
        this.panelListener = listener;
    }

    public boolean isReturnAfterLongAbsence() {
        long now = System.currentTimeMillis();
        // True only when lastFeedAdTime is set (non-zero) and more than 300000 ms have passed. For
        // example, 300001 ms later gives true and exactly 300000 ms gives false.
        return lastFeedAdTime != 0 && now - lastFeedAdTime > 5 * 60 * 1000;
    }

    @Override
    public void openBookFromShelf(int bookId) {
        ActivityNavigator.openReaderFromFragment(this, bookId, true);
        // Navigation happens first. A failure while reporting the stat is swallowed silently.
        try {
            StatManager.getInstance().reportEvent(this.getExtSourceId(), getStatPrefix(), "wkr1013",
                    "wkr101301", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
        }
    }
}
