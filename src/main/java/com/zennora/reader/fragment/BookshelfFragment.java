package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.adapter.BookshelfBannerAdapter;
import com.zennora.reader.adapter.GridSpacingItemDecoration;
import com.zennora.reader.adapter.RecommendAdapter;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.application.AppEventRegistry;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerHelper;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.BuyTypes;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PromotionDialog;
import com.zennora.reader.dialog.popup.ShelfMenuPopup;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.listener.OnPageEventListener;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.BookShelfSyncManager;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.RewardAdHelper;
import com.zennora.reader.mvp.presenter.RewardAdManager;
import com.zennora.reader.mvp.presenter.VoucherPresenter;
import com.zennora.reader.mvp.stat.BookshelfStatManager;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.AdConfigUtil;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TouchHoleView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKCoordinatorLayout;
import com.zennora.reader.view.WKImageView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.WKTextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements BookshelfAdapter.OnBookClickListener,
        BookshelfAdapter.OnRecommendClickListener, StateView.StateListener, StateView.RetryListener,
        com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a, View.OnClickListener,
        OnPageEventListener, BookshelfAdapter.OnNodeClickListener, BookshelfAdapter.OnInsertBookClickListener,
        DownloadProgressListener {

    public interface ActionCallback {
        void onPanelShown();

        void onPanelHidden();
    }

    public static class CacheViewHolder {
        public LinearLayout layout;
        public TextView cacheText;

        public CacheViewHolder(LinearLayout a) {
            layout = a;
            cacheText = (TextView) a.findViewById(R.id.txt_cache);
        }
    }

    /**
     * Falls back to the regular ad click handling when the deep link did not open in time.
     */
    class DeepLinkTimeoutTask implements Runnable {
        boolean fromDeepLink;

        public DeepLinkTimeoutTask(boolean a) {
            fromDeepLink = a;
        }

        @Override
        public void run() {
            // Reports the timeout, then runs the regular click handling as the fallback, then
            // reports the failure with code 1 and an empty message.
            if (deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();
                handleAdClick(fromDeepLink, deepLinkAd);
                AdReportUtil.reportDeepLinkFail(getAdPageName(), deepLinkAd, deepLinkAd.getAdPageType(), 1, "");
            }
        }
    }

    private static int pendingLoadRound;
    private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Static and bound to the main looper, so it is shared by every instance and outlives any
     * single fragment view.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 5000 ms, that is 5 seconds.
     */
    private static long adDisplayDuration = 5000L;
    private long lastAdTime;
    private ConfirmDialog confirmDialog;
    private CacheViewHolder cacheViewHolder;
    AlertDialog downloadDialog;
    private WKCoordinatorLayout coordinatorLayout;
    private int bannerHeight;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RelativeLayout headerContainer;
    private ViewGroup bannerContainer;
    private TextView durationTagText;
    private boolean feedAdInserted;
    private TextView durationValueText;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private TextView couponTitleText;
    private TextView actionText;
    private WKTextView signInButtonText;
    private ImageView signInHeadButton;
    private ReadDurationResp.DataBean readDurationData;
    private View durationDivider;
    private View bannerPlaceholder;
    private ImageView durationIcon;
    private TextView durationTipText;
    private BaseActivity.ActivityCallback activityCallback;
    private int adCount;
    private GestureDetector gestureDetector;
    ReadDownloadAdConfigBean downloadAdConfig;
    PromotionDialog promotionDialog;
    private boolean adDisabled;
    private long lastLoadTime;
    private boolean adapterCleared;
    private LoadingDialog loadingDialog;
    private long createTime;
    private ActionCallback panelListener;
    private boolean dataRequested;
    private View contentView;
    private boolean shelfShownReported;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView titleText;
    private BookshelfAdapter shelfAdapter;
    private TextView bottomTextView;
    private SmartRefreshLayout refreshLayout;
    private WKRecyclerView recyclerView2;
    private GridLayoutManager gridLayoutManager;
    private FrameLayout adContainer;
    private Context context;
    private FrameLayout bottomAdLayout;
    private List<BookShelfModel> shelfBooks;
    private WKImageView coverImage;
    private boolean gridMode;
    private ImageView adCloseButton;
    private boolean hasPendingRead;
    private ImageView adRedDot;
    private TextView bottomAdDesc;
    private TouchHoleView touchHoleView;
    private ExpandBannerView bannerView;
    private StateView stateView;
    private int pageIndex;
    private CustomDialogViewGroup dialogGroup;
    private int loadCount;
    private LoginCircleView loginCircleView;
    private long lastFeedAdTime;
    /**
     * The millisecond timestamp suffix makes the tag differ between instances created at different
     * moments.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private RecommendAdapter headerAdapter = null;
    private GridSpacingItemDecoration itemDecoration = null;
    private BookshelfBannerAdapter bannerAdapter = null;
    private boolean isLoading = false;
    private boolean isFinished = false;
    private boolean isFirstLoad2 = false;
    private boolean hasLoadedData = false;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private boolean isBatchSubscribing = false;
    private NewEpubSubscribeView epubSubscribeView = null;
    private boolean isEpubSubscribing = false;
    private VipSubscribeView vipSubscribeView = null;
    private boolean isVipSubscribing = false;
    private String pendingTag = null;
    private String pendingAction = null;
    private BalanceDialog dialogHelper = null;
    private BookShelfModel selectedBook = null;
    private ShelfMenuPopup menuPopup = null;
    private boolean enabled = true;
    private boolean bubbleAdLoaded = false;
    private boolean bubbleShown = false;
    private long deepLinkStartTime = 0L;
    private DeepLinkTimeoutTask deepLinkTimeoutTask = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private ActivityCallbackHelper.ActivityCallback activityLifecycleCallback = null;
    private WFADRespBean.DataBean.AdsBean deepLinkAd = null;
    private boolean deepLinkLeft = false;
    private boolean adClicked = false;
    private boolean firstResume = true;
    private boolean vipDialogPending = false;
    private int retryCount = 0;
    private boolean headerAdShown = false;
    private boolean isFirstLoad = true;
    private boolean isReadPending = false;
    private boolean firstSyncDone = false;
    private int currentPage = 1;
    /**
     * One decimal place with at least one integer digit, e.g. 3.14 becomes "3.1" and 0.5 becomes
     * "0.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    private boolean isBookOpening = false;
    private AudioPlayerHelper.AudioPlayListener audioListener = new AudioPlayerHelper.AudioPlayListener() {
        @Override
        public void onChapterChanged(AudioChapterInfo a) {
            refreshAudioItems(a);
        }

        @Override
        public void onPlay() {
            refreshAudioItems(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onStopped() {
            refreshAudioItems(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onPause() {
            refreshAudioItems(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onAudioChanged(AudioChapterInfo a) {
            refreshAudioItems(a);
        }
    };
    public AppEventRegistry.Listener userStateListener = new AppEventRegistry.Listener() {
        // Acts only when the shelf has at least one item and its adapter is the one attached to
        // the list. Otherwise nothing is refreshed or deferred.
        @Override
        public void onAppForeground() {
            if (shelfAdapter != null && shelfAdapter.getItemCount() >= 1 && shelfAdapter == recyclerView2.getAdapter()) {
                // Refresh mode 0 also requires a network connection; any other mode refreshes
                // without checking the network.
                if (UserUtils.getShelfRefreshMode() == 0) {
                    if (isVisible() && isResumed() && !bannerView.isExpanded() && NetworkUtil.isConnected(getContext())) {
                        isFinished = true;
                        isFirstLoad2 = false;
                        BookShelfDataManager.getInstance().loadShelf(1, false, false);
                    } else {
                        // The page is not in a state to reload now, so the flag records that a
                        // reload is still owed.
                        isFirstLoad2 = true;
                    }
                } else if (isVisible() && isResumed() && !bannerView.isExpanded()) {
                    isFinished = true;
                    isFirstLoad2 = false;
                    BookShelfDataManager.getInstance().loadShelf(1, false, false);
                } else {
                    isFirstLoad2 = true;
                }
            }
        }
    };
    private ExposureScrollListener bannerExposureHelper = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            try {
                // When the banner is collapsed, only positions 1 to getRealCount() are reported,
                // so position 0 and anything past the real items are skipped. When it is expanded,
                // every position is passed on.
                if (!bannerView.isExpanded() && (position <= 0 || position > bannerAdapter.getRealCount())) {
                    return;
                }
                BookshelfAdRespBean.DataBean adBean = bannerAdapter.getBannerItem(position);
                if (adBean == null) {
                    return;
                }
                LogUtil.debug("BookshelfFragment", "banner item show " + position);
                JSONObject ext = new JSONObject();
                ext.put("tag_url", adBean.getTake_tag_info());
                ext.put("upack", adBean.getUpack_rec_id());
                ext.put("cpack", adBean.getCpack_uni_rec_id());
                EventReporter.getInstance().onEvent("native", getExtSourceId(), getPageCode(),
                        "wkr101", "wx_user_event", adBean.getBookid(),
                        query(), System.currentTimeMillis(), adBean.getItemcode(), ext);
                StatManager.getInstance().onShowEvent(getExtSourceId(),
                        getPageCode(),
                        "wkr101",
                        adBean.getItemcode(),
                        -1,
                        query(), System.currentTimeMillis(), adBean.getBookid(), ext);
                // The estr value is reported only for items that carry a non-empty key and a
                // non-empty estr.
                if (!TextUtils.isEmpty(adBean.getKey())) {
                    TextUtils.isEmpty(adBean.getAthena_url());
                    String estr = adBean.getEstr();
                    if (!TextUtils.isEmpty(estr)) {
                        ChargePresenter.getInstance().reportEstr(estr, 0, 0);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    });
    private ExposureScrollListener itemExposureHelper = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int i) {
            if (shelfAdapter == null) {
                return;
            }
            try {
                Object item = shelfAdapter.getItem(i);
                if (item == null) {
                    return;
                }
                if (item instanceof BookShelfModel) {
                    reportBookShow((BookShelfModel) item);
                } else if (item instanceof ShelfNodeDataWraper) {
                    ShelfNodeDataWraper uiNode = (ShelfNodeDataWraper) item;
                    final int type = uiNode.getItemViewType();

                    // Types 1000, 999, 998 and 9999 report no exposure at all.
                    if (type != 1000 && type != 999
                            && type != 998 && type != 9999) {
                        // Type 988 is checked before the data type, so it is reported with the
                        // shelf type whatever data it holds.
                        if (type == 988) {
                            StatParams params = new StatParams();
                            params.put("type", UserUtils.getShelfType());
                            StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr1045",
                                    "wkr104501", -1, query(),
                                    System.currentTimeMillis(), -1, params);
                            return;
                        }
                        if (uiNode.getData() instanceof BookshelfRecommendRespBean.DataBean) {
                            BookshelfRecommendRespBean.DataBean rec = (BookshelfRecommendRespBean.DataBean) uiNode.getData();
                            // Types 974 to 979 are reported as banner nodes, 982 as a VIP node,
                            // and 991, 801, 1, 2, 5, 6 and 7 as recommend nodes. Type 3 is
                            // reported as a recommend book with its position, and 4 through
                            // BookshelfStatManager. Any other type reports nothing.
                            if (type != 979 && type != 978 && type != 977 && type != 974 && type != 975 && type != 976) {
                                if (type == 982) {
                                    reportVipNodeShow(uiNode);
                                } else if (type != 991 && type != 801 && type != 1 && type != 2 && type != 5 && type != 6 && type != 7) {
                                    if (type == 3) {
                                        reportRecommendBookShow(rec, i);
                                    } else if (type == 4) {
                                        BookshelfStatManager.getInstance().reportRecommendShow(getReportParams(), rec);
                                    }
                                } else {
                                    reportRecommendNodeShow(uiNode, i);
                                }
                            } else {
                                reportBannerNodeShow(uiNode);
                            }
                        } else if (uiNode.getData() instanceof BookShelfInsertRecommendBookRespBean.DataBean) {
                            reportInsertRecommendShow((BookShelfInsertRecommendBookRespBean.DataBean) uiNode.getData());
                        }
                    }
                }
            } catch (Exception e) {
                // exposure statistics must never break scrolling
            }
        }
    });
    private int lastExposedPosition = -1;

    private void refreshVoucherPanel() {
        // The balance dialog is created once against the current activity and reused on later
        // calls.
        if (this.isPageInvalid()) {
            return;
        }
        if (this.dialogHelper == null) {
            this.dialogHelper = new BalanceDialog(this.getActivity());
        }
        this.dialogHelper.showBalance(User.get().getBalance());
    }

    private void reportBubbleAdShown() {
        // bubbleShown makes the in-view and show reports happen at most once. Nothing is reported
        // while the fragment is hidden or the bubble layout is not visible. bubbleAd must be set
        // before this runs.
        if (isHidden() || bubbleShown) {
            return;
        }
        if (bottomAdLayout.getVisibility() == View.VISIBLE) {
            bubbleShown = true;
            bubbleAd.reportInView();
            JSONObject extras = new JSONObject();
            try {
                extras.put("adtype", bubbleAd.getBubbleAdType());
                extras.put("slotid", bubbleAd.getSlot_id());
                extras.put("reddot", adRedDot.getVisibility() == View.VISIBLE ? 1 : 0);
                extras.put("close", adCloseButton.getVisibility() == View.VISIBLE ? 1 : 0);
                extras.put("uniqid", bubbleAd.getUniqid());
                extras.put("adId", bubbleAd.getAd_id());
                extras.put("adType", bubbleAd.isVideoAdBean() ? 1 : 0);
                extras.put("source", bubbleAd.getSource());
                extras.put("qid", bubbleAd.getQid());
                extras.put("sid", bubbleAd.getSid());
                // Page type 3 is sent as a fixed value for the bubble ad.
                extras.put("adPageType", 3);
                StatManager.getInstance().onShowEvent(
                        getExtSourceId(),
                        "wkr92", "wkr9201",
                        "wkr920101",
                        -1, null,
                        System.currentTimeMillis(),
                        -1,
                        extras);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshAudioItems(AudioChapterInfo audioChapterInfo) {
        if (shelfAdapter == null) {
            return;
        }
        // If the layout manager is not a LinearLayoutManager, both positions stay 0.
        // GridLayoutManager is a LinearLayoutManager, so grid mode is still covered.
        int startPos = 0;
        int endPos = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView2.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) layoutManager;
            startPos = linearLayout.findFirstVisibleItemPosition();
            endPos = linearLayout.findLastVisibleItemPosition();
        }
        // With no visible items, the find methods return -1. Clamping keeps the range start valid,
        // so position 0 is still notified.
        if (startPos < 0) {
            startPos = 0;
        }
        if (endPos < 0) {
            endPos = 0;
        }
        // The chapter is passed as the payload so the adapter can do a partial rebind for audio
        // state.
        shelfAdapter.notifyItemRangeChanged(startPos, endPos + 1, audioChapterInfo);
    }

    final void showRewardVideoForDownload(int isClose, int rewardActionType, int rewardSource, int bookId) {
        // Shows nothing once the activity is finishing or destroyed, so the reward callbacks never
        // run against a dead activity.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            // Reset runs before the new request so state from an earlier reward video does not
            // carry over.
            RewardAdManager.getInstance().reset();
            VideoPageConfig config = new VideoPageConfig();
            config.setIs_close(isClose);
            config.setRewardActionType(rewardActionType);
            config.setScenes(15);
            RewardAdManager.getInstance().showRewardVideo(getActivity(), -1, 5, config, new RewardAdHelper.RewardAdCallback() {
                @Override
                public void onRequestError(int adType, WFADRespBean.DataBean.AdsBean bean, int code) {
                    super.onRequestError(adType, bean, code);
                }

                @Override
                public void onRewardLoaded(WFADRespBean.DataBean.AdsBean bean) {
                    super.onRewardLoaded(bean);
                    RewardAdManager.getInstance().reportRewardLoaded(-1, -1, bean, RewardAdManager.getInstance().getRequestKey(),
                            config.getRewardActionType(), rewardSource, 0, null, config);
                }

                @Override
                public void onRequesting(int adType) {
                    super.onRequesting(adType);
                    ToastUtil.show(BookshelfFragment.this.getString(R.string.requesting_reward_video));
                }

                @Override
                public void onRewardClosed(WFADRespBean.DataBean.AdsBean bean, boolean rewarded, int actionType) {
                    super.onRewardClosed(bean, rewarded, actionType);
                }

                @Override
                public void onRewardGranted(WFADRespBean.DataBean.AdsBean bean, int status) {
                    // Only a granted reward starts the download. It also turns on auto-buy and
                    // records the book id in ReaderPrefs.
                    super.onRewardGranted(bean, status);
                    BookCachePresenter.getInstance().downloadBook(bookId, 0);
                    RewardAdManager.getInstance().reportRewardFinished(-1, -1, bean, RewardAdManager.getInstance().getRequestKey(),
                            0, status, config.getRewardActionType(), rewardSource, "", 0, null, config);
                    BookshelfFragment.this.toggleAutoBuy(true);
                    ReaderPrefs.setRewardDownloadBook(bookId);
                    ToastUtil.show(BookshelfFragment.this.getString(R.string.has_join_download_list));
                }
            });
        }
    }

    private int getBubbleAdSlotId() {
        // Slot 7 takes priority whenever the header ad can show. A configured slot id of 0 is
        // treated as unset and falls back to 22.
        if (canShowHeaderAd()) {
            return 7;
        }
        if (AdConfigUtil.getInstance().getBubbleAdConfig().getSlot_id() == 0) {
            return 22;
        }
        return AdConfigUtil.getInstance().getBubbleAdConfig().getSlot_id();
    }

    private void showShelf(boolean notifyChanged) {
        showShelfList(notifyChanged, true);
    }

    final boolean isSelectedBookVipDownloadable() {
        if (selectedBook == null) {
            return false;
        }
        boolean downloadable = false;
        // True only when payment is not disabled, the user is VIP or super VIP, the book has
        // in_app == 1 and its buy type is not free.
        if (!ReadConfigUtil.isPayDisabled() && (VipUtil.isVip() || VipUtil.isSuperVip())) {
            if (selectedBook.in_app == 1 && !BuyTypes.isFreeType(selectedBook.buy_type)) {
                downloadable = true;
            }
        }
        return downloadable;
    }

    private void showShelfList(boolean notifyChanged, boolean loadAd) {
        // The decoration is removed before it is added so that repeated calls never stack the same
        // decoration twice.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        boolean feedAdLoading = true;
        try {
            // The time since creation is reported only on the first display for this fragment
            // instance.
            if (!shelfShownReported) {
                shelfShownReported = true;
                JSONObject object = new JSONObject();
                object.put("time", System.currentTimeMillis() - createTime);
                object.put("showType", 2);
                WKRApplication.getInstance().reportTiming("wkr2701094", 58, object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (shelfAdapter == null) {
            initShelfAdapter();
        }
        shelfAdapter.setSdkShelfAdEnabled(isSdkShelfAdEnabled());
        itemExposureHelper.attach(recyclerView2);
        // The header count is sampled before setBooks, so a change caused by the new books can be
        // detected below.
        int headerCount = shelfAdapter.getHeaderCount();
        if (shelfBooks == null) {
            shelfBooks = new ArrayList<>();
        }
        shelfAdapter.setBooks(shelfBooks);
        // The adapter is set only when it differs from the current one, since setAdapter rebinds
        // every view.
        if (recyclerView2.getAdapter() != shelfAdapter) {
            recyclerView2.setAdapter(shelfAdapter);
        }
        // Spacing and span sizes depend on how many header rows come first, so they are recomputed
        // only when that count changed.
        if (headerCount != shelfAdapter.getHeaderCount()) {
            updateItemDecoration();
            updateSpanSize();
        }
        if (notifyChanged) {
            AppEventRegistry.getInstance().restart();
        }
        PopupWindow window = menuPopup;
        if (window != null && window.isShowing()) {
            menuPopup.setItems(getMenuItems());
        }
        refreshLayout.T(true);
        recyclerView2.setVisibility(View.VISIBLE);
        // A feed ad load starts when ads are allowed and the adapter lacks the feed ad or it was
        // never inserted. When ads are not allowed, an existing feed ad is removed and the
        // inserted flag is cleared.
        if (loadAd && canShowFeedAd() && shelfAdapter != null && (!shelfAdapter.hasFeedAd() || !feedAdInserted)) {
            loadFeedAd(true);
        } else {
            if (!canShowFeedAd() && shelfAdapter.hasFeedAd()) {
                shelfAdapter.removeFeedAd();
                notifyShelfItemsChanged(2, shelfAdapter.getHeaderCount());
                feedAdInserted = false;
            }
            feedAdLoading = false;
        }
        // The shelf sync runs here only when no feed ad load was started and a change notification
        // was requested.
        if (!feedAdLoading && notifyChanged) {
            BookShelfSyncManager.getInstance().sync();
        }
        reportShelfShow();
        refreshBottomViews();
    }

    private void clearShelfAdapter() {
        if (shelfAdapter != null) {
            shelfAdapter.clear();
        }
        // The flag is set even when no adapter exists yet.
        adapterCleared = true;
    }

    private void showLoadingState() {
        if (stateView != null) {
            // When the optimize flag is on, the loading view appears only after the configured
            // delay, so fast loads never flash it.
            if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
                stateView.showLoadingWithDelay(GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
            } else {
                stateView.showLoading();
            }
        }
    }

    private void notifyMainActivity() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onBookshelfUpdated();
        }
    }

    private void showVipSubscribeView(VipListRespBean.DataBean bean, int source) {
        // A ViewStub can inflate only once and then leaves the hierarchy, so the view and its
        // helper are created on the first call and reused afterwards.
        if (vipSubscribeView == null) {
            vipSubscribeView = (VipSubscribeView) ((ViewStub) getActivity().findViewById(R.id.viewStub_buy_vip)).inflate();
            vipSubscribeView.setVipSubscribeHelper(new VipSubscribeView.VipSubscribeHelper() {
                @Override
                public void onSubscribeSuccess(int type) {
                    refreshBookshelf();
                    refreshUserInfo();
                }

                @Override
                public void dismissLoadingDialog() {
                    BookshelfFragment.this.dismissLoadingDialog();
                }

                @Override
                public String getPageCode() {
                    return BookshelfFragment.this.getPageCode();
                }

                @Override
                public void onDismiss() {
                    // Dismissal clears both the subscribing flag and the pending VIP dialog flag.
                    isVipSubscribing = false;
                    vipDialogPending = false;
                }

                @Override
                public void showLoadingDialog(String message) {
                    BookshelfFragment.this.showLoadingDialog(message);
                }

                @Override
                public Activity getActivity() {
                    return BookshelfFragment.this.getActivity();
                }

                @Override
                public void onCouponClick(int type) {
                    // Only coupon type 2 is handled. Its voucher request reads
                    // selectedBook.book_id, so a book must be selected when vouchers are enabled.
                    if (type == 2) {
                        if (ReadConfigUtil.isVoucherEnabled()) {
                            showLoadingDialog(null);
                            VoucherPresenter.getInstance().requestVouchers(voucherTag, 2, selectedBook.book_id);
                        } else {
                            showCouponList(false, false, null);
                        }
                    }
                }

                @Override
                public String getExtSourceId() {
                    return BookshelfFragment.this.getExtSourceId();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    BookshelfFragment.this.startActivityForResult(intent, requestCode);
                }

                @Override
                public void onVipOpened(int type) {
                    // Type 1 resumes the batch chapter subscribe view and type 2 the epub one.
                    // Each is resumed only if it has been created.
                    if (type == 1) {
                        if (batchSubscribeView != null) {
                            batchSubscribeView.onVipBought();
                            isBatchSubscribing = true;
                        }
                    } else if (type == 2 && epubSubscribeView != null) {
                        epubSubscribeView.onVipOpened();
                        isEpubSubscribing = true;
                    }
                }

                @Override
                public void onClose() {}
            });
        }
        int bookId;
        int inApp;
        // With no selected book, the VIP list is shown with book id 0 and in_app 0.
        if (selectedBook != null) {
            inApp = selectedBook.in_app;
            bookId = selectedBook.book_id;
        } else {
            bookId = 0;
            inApp = 0;
        }
        vipSubscribeView.showVipList(bean, bookId, 0, inApp, source, "wkr101104");
        isVipSubscribing = true;
    }
}
