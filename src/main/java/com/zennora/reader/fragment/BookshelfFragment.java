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
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.bean.ReportBaseModel;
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
import com.zennora.reader.mvp.presenter.callback.RewardAdCallback;
import com.zennora.reader.mvp.presenter.RewardAdManager;
import com.zennora.reader.mvp.presenter.ChapterPresenter;
import com.zennora.reader.mvp.report.BookshelfStatManager;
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
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import com.zennora.reader.activity.BookManageActivity;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.localBook.LocalTxtReadBookActivity;
import com.zennora.reader.mvp.presenter.ChapterListPresenter;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AppUtils;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.ColorUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.view.FittableStatusBar;
import com.zennora.reader.wkvideo.VideoPlayHelper;
import java.io.File;
import com.zennora.reader.mvp.presenter.BookShelfAdManager;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.util.ConfigStore;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.mvp.presenter.DownloadManager;
import com.zennora.reader.dialog.popup.PopupMenuItem;
import com.zennora.reader.mvp.presenter.PreloadManager;
import com.zennora.reader.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.event.SplashAdStickyEvent;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import com.zennora.reader.activity.SignInActivity;
import com.zennora.reader.dialog.EarnCoinsDialog;
import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;
import android.graphics.Point;
import com.zennora.reader.ad.AdPlayUtil;
import com.zennora.reader.engine.ad.AdInfoBean;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennora.reader.activity.AutoBuyActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.adapter.ShelfListItemDecoration;
import com.zennora.reader.bean.BenefitPhoneConfigBean;
import com.zennora.reader.event.SignInIconShowReadyEvent;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.util.ConfigDefaults;
import com.zennora.reader.view.SimpleGestureListener;
import org.json.JSONArray;
import com.zennora.reader.event.BookOpenEvent;
import com.zennora.reader.event.BookShelfAdEvent;
import com.zennora.reader.event.BookShelfTabBadgeEvent;
import com.zennora.reader.event.BookShelfWifiStatus;
import com.zennora.reader.event.BookStoreShelfBookUpdateEvent;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.ConfigInitCompletedEvent;
import com.zennora.reader.event.DownloadOnlyInfoEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.FixBookShelfEvent;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean;
import com.zennora.reader.engine.ad.bubble.AdEngine;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.SwitchBubbleConfSuccess;
import com.zennora.reader.event.AuthSuccessEvent;
import android.annotation.SuppressLint;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennora.reader.bean.BottomBubbleAdConfBean;
import com.zennora.reader.engine.ad.bubble.BubbleAdManager;
import com.zennora.reader.util.AdvertStyleUtil;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.TimerHelper;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.OpenBookDetailEvent;
import com.zennora.reader.event.PreloadBooksDecompressedEvent;
import com.zennora.reader.event.PreloadBooksLoadedEvent;
import com.zennora.reader.event.ReadDuartionRespEvent;
import com.zennora.reader.event.ReadProgressChangedEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.RefreshRecommendEven;
import com.zennora.reader.event.SexChangeEevnt;
import com.zennora.reader.event.SignInLogoUrlEvent;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.SexDetectIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.op.OpDataEvent;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDialogHelper;
import com.zennora.reader.util.ReadProgressUtil;
import com.zennora.reader.view.listener.BatchSubscribeCallback;
import com.zennora.reader.wkvideo.VideoAutoPlayHelper;
import android.support.annotation.UiThread;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import com.zennora.reader.activity.BookChapterActivity;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.event.OpenBookEvent;
import com.zennora.reader.event.UserChangedUpdatedEvent;
import com.zennora.reader.event.DeviceAuthEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mark.BookMarkUtils;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.manager.RecommendManager;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.helper.EpubSubscribeCallback;
import com.zennora.reader.wkvideo.Jzvd;
import com.zennora.reader.dao.ChapterDao;

/**
 * Implements the adapter's click listeners, the state view's retry and go-to-store listeners,
 * SmartRefreshLayout's refresh and load-more listeners, view clicks, page events and
 * DownloadProgressListener, so the adapter, the refresh layout, the state view and DownloadManager
 * all call back into this one object and share its fields.
 */
public class BookshelfFragment extends BaseFragment implements BookshelfAdapter.OnBookClickListener,
        BookshelfAdapter.OnRecommendClickListener, StateView.StateListener, StateView.RetryListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener, com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, View.OnClickListener,
        OnPageEventListener, BookshelfAdapter.OnNodeClickListener, BookshelfAdapter.OnInsertBookClickListener,
        DownloadProgressListener {

    /**
     * Lets the host learn when the hot-reading panel in dialogGroup slides in or out. It is set
     * through setShelfChangeListener and called from the panel listener built in
     * initDialogListener: onPanelShown only for a show that does not come from the left,
     * onPanelHidden on every hide.
     */
    public interface ActionCallback {
        void onPanelShown();

        void onPanelHidden();
    }

    /**
     * Holds the download row of the book setting dialog and its label, so progress and
     * download-state events can change the label after the dialog was built. It is created once,
     * from the first dialog's layout, and kept because downloadDialog itself is built once and
     * reused for every book.
     */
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
        /**
         * Passed to handleAdClick as its isDeeplink flag; when false, a redirect ad's fallback
         * click also sets isReadPending so the shelf reloads when it is shown again.
         */
        boolean fromDeepLink;

        public DeepLinkTimeoutTask(boolean a) {
            fromDeepLink = a;
        }

        @Override
        public void run() {
            // deepLinkAd is the ad last handed to registerDeepLinkWatch. The task is posted
            // adDisplayDuration after the deep link was started and is removed by the lifecycle
            // callback when the app went to the background in time, so reaching this line means no
            // background happened; the failure is reported with result 1.
            if (deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();
                handleAdClick(fromDeepLink, deepLinkAd);
                AdReportUtil.reportDeepLinkResult(getPageName(), deepLinkAd, deepLinkAd.getAdPageType(), 1, "");
            }
        }
    }

    private static int pendingLoadRound;
    private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Static, so every instance of this fragment shares it. onDestroy removes everything queued on
     * it, which also drops a pending DeepLinkTimeoutTask and a posted showMainActivityPage.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Window in milliseconds of the deep-link check: the timeout task fires after it, and
     * onBackground counts a leave to the background as success only inside it, e.g. a background
     * 3000 ms after the click is a success, one at 6000 ms is ignored.
     */
    private static long adDisplayDuration = 5000L;
    private long lastAdTime;
    private ConfirmDialog confirmDialog;
    private CacheViewHolder cacheViewHolder;
    /**
     * Bottom sheet of book actions built by showBookSettingDialog and reused for every book; the
     * progress and download handlers check isShowing before touching cacheViewHolder, so events
     * for a closed sheet change nothing.
     */
    AlertDialog downloadDialog;
    private WKCoordinatorLayout coordinatorLayout;
    /**
     * Set in onCreate to the screen height, not to a banner's height. The scroll listener shows
     * the back-to-top button only past twice this offset, e.g. on a 2000 px screen after 4000 px
     * of scrolling.
     */
    private int bannerHeight;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RelativeLayout headerContainer;
    private ViewGroup bannerContainer;
    private TextView durationTagText;
    private boolean feedAdInserted;
    private TextView durationValueText;
    /**
     * The bottom bubble ad bound to bottomAdLayout. refreshBottomBubbleAd asks BubbleAdManager for
     * a new one only while this is null, so the same ad object stays across resumes and tab
     * switches; clicks and show reports all read it.
     */
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private TextView couponTitleText;
    private TextView actionText;
    private WKTextView signInButtonText;
    private ImageView signInHeadButton;
    /**
     * Last read-duration data from handleReadDurationRespEvent. Non-null means the header shows
     * the full duration panel (hasReadDuration), null means the compact toolbar. handUserSwitch
     * clears it for the new account.
     */
    private ReadDurationResp.DataBean readDurationData;
    private View durationDivider;
    private View bannerPlaceholder;
    private ImageView durationIcon;
    private TextView durationTipText;
    /**
     * Touch listener added to the host BaseActivity in initGesture and removed in onDestroyView;
     * it passes the activity's touch events to gestureDetector only while this fragment is
     * visible.
     */
    private BaseActivity.TouchEventListener activityCallback;
    /**
     * Written on a worker thread in loadBookChapter with the read status's chapter_id, or -1 when
     * the book has no read status, and passed on to both the batch and the epub subscribe views.
     */
    private int adCount;
    private GestureDetector gestureDetector;
    /**
     * Read once in initRecycler. When it is null and the selected book needs no purchase, the
     * setting sheet's download row shows the plain download label without checking progress.
     */
    ReadDownloadAdConfigBean downloadAdConfig;
    /**
     * The VIP guide PromotionDialog, built on the first call of showGuideDialogIfNeeded and shown
     * again on later calls.
     */
    PromotionDialog bookshelfPresenter;
    private boolean adDisabled;
    /**
     * Stamped by reportNewUserStart; isBookshelfStale measures five minutes from it and
     * reportNewUserRec reports the time since it as the recommendation duration.
     */
    private long lastLoadTime;
    private boolean adapterCleared;
    private LoadingDialog loadingDialog;
    /**
     * Set in onCreateView; the first shelf show in showShelfList and the first banner data in
     * setBannerData report their delay from this moment.
     */
    private long createTime;
    /**
     * Host callback for the hot-reading panel, set by setShelfChangeListener; may stay null, so
     * the panel listener checks it.
     */
    private ActionCallback panelListener;
    private boolean dataRequested;
    private View contentView;
    /**
     * Makes showShelfList report its first-show timing once per fragment instance.
     */
    private boolean shelfShownReported;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView titleText;
    /**
     * Built lazily by initAdapter on the first showShelfList and set to null in onDestroyView,
     * which is why most handlers null-check it before use.
     */
    private BookshelfAdapter shelfAdapter;
    private TextView bottomTextView;
    private SmartRefreshLayout refreshLayout;
    /**
     * The shelf list. recyclerView refers to the same view (assigned in initRecycler), and both
     * names are used below.
     */
    private WKRecyclerView recyclerView2;
    /**
     * One 12-span manager serves both layouts; list and grid differ only in the decoration and in
     * the adapter's span size lookup, which toggleGridMode swaps.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * The back-to-top button (fl_back_top); the scroll listener shows and hides it, and a click
     * scrolls the list to position 0.
     */
    private FrameLayout adContainer;
    private Context context;
    /**
     * The bottom bubble ad. The scroll listener hides it while back-to-top shows (isBannerLoaded
     * remembers that), and a bubble image that finishes loading hides back-to-top, so the two do
     * not overlap.
     */
    private FrameLayout bottomAdLayout;
    /**
     * The user's shelf books as last received from a sync, delete or add event; the adapter gets
     * them through setBooks. Null until the first event, so readers check for null and empty.
     */
    private List<BookShelfModel> shelfBooks;
    private WKImageView coverImage;
    /**
     * Read from ReaderSettings in initRecycler and flipped by toggleGridMode, which saves it back;
     * also decides the adapter's show type (2 grid, 1 list) when it is built.
     */
    private boolean gridMode;
    private ImageView adCloseButton;
    /**
     * Set after a splash ad click is replayed in handleSplashAdStichy. Together with isReadPending
     * it makes openFirstOpenBook defer its book, and together with hasReadTarget it lets onResume
     * open that book.
     */
    private boolean hasPendingRead;
    private ImageView adRedDot;
    private TextView bottomAdDesc;
    private TouchHoleView touchHoleView;
    private ExpandBannerView bannerView;
    private StateView stateView;
    /**
     * Recommendation page number: reset to 1 by refreshes, raised by onLoadMore and lowered again
     * when a remote page fails in handlePreloadBooksLoadedEvent.
     */
    private int pageIndex;
    private CustomDialogViewGroup dialogGroup;
    /**
     * Receives the pending book-detail id in jumpToPendingTarget; handleOpenBookDetailEvent runs
     * jumpToPendingTarget only while this is still 0.
     */
    private int loadCount;
    private LoginCircleView loginCircleView;
    /**
     * Time the feed ad was last placed by insertFeedAd; isReturnAfterLongAbsence compares it with
     * five minutes.
     */
    private long lastFeedAdTime;
    /**
     * Unique per instance because of the time suffix, so handleVoucherList acts only on voucher
     * lists requested by this fragment.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private RecommendAdapter headerAdapter = null;
    private GridSpacingItemDecoration itemDecoration = null;
    private BookshelfBannerAdapter bannerAdapter = null;
    private boolean isLoading = false;
    /**
     * True while a silent reload started by the foreground listener, onResume or onHiddenChanged
     * runs; handleBookshelfSync then shows no error toast and leaves the state view as it is.
     * onRefresh clears it for a user-started load.
     */
    private boolean isFinished = false;
    /**
     * A shelf reload deferred because the page was hidden, paused, showed an expanded banner or
     * was offline. onResume and onHiddenChanged run it as a silent page-1 load and clear the flag.
     */
    private boolean isFirstLoad2 = false;
    /**
     * Set when a subscribe panel hands over to the VIP flow. While set, closing that panel does
     * not advance MainActivity's dialog queue, onResume posts no queue step, and isBusy reports
     * true; a failed or unavailable VIP list clears it.
     */
    private boolean hasLoadedData = false;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    /**
     * Whether the batch chapter panel is open; with the epub and VIP flags it drives
     * handleBackPressed, onResume and isBusy.
     */
    private boolean isBatchSubscribing = false;
    private NewEpubSubscribeView epubSubscribeView = null;
    private boolean isEpubSubscribing = false;
    private VipSubscribeView vipSubscribeView = null;
    private boolean isVipSubscribing = false;
    /**
     * Tag of the undownloaded-count request sent by onPurchaseClick for a bought whole-book title,
     * e.g. BookshelfFragment42; handleUndownloadedChaptersCountEvent acts only on events with this
     * tag.
     */
    private String pendingTag = null;
    private String pendingAction = null;
    private BalanceDialog dialogHelper = null;
    /**
     * The book whose setting sheet was opened last. Purchases, downloads, auto-buy and the VIP
     * panel all act on it, so it must be set by showBookSettingDialog before those flows start.
     */
    private BookShelfModel selectedBook = null;
    private ShelfMenuPopup menuPopup = null;
    /**
     * True until the first onResume ends. The deferred-book open and the feed ad preload in
     * onResume run only from the second resume on.
     */
    private boolean enabled = true;
    private boolean bubbleAdLoaded = false;
    /**
     * Set once the current bubble ad's image is on screen; while set, refreshBottomBubbleAd does
     * not load the image again and reportBubbleAdShown sends nothing. Cleared when a new ad is
     * taken or VIP or enjoy-read hides the bubble.
     */
    private boolean bubbleShown = false;
    private long deepLinkStartTime = 0L;
    private DeepLinkTimeoutTask deepLinkTimeoutTask = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Built on the first registerDeepLinkWatch and registered with ActivityCallbackHelper; its
     * onBackground marks the watched deep link as a success.
     */
    private ActivityCallbackHelper.ActivityCallback activityLifecycleCallback = null;
    /**
     * Ad whose deep link is being watched; read by DeepLinkTimeoutTask and by the background
     * callback.
     */
    private WFADRespBean.DataBean.AdsBean deepLinkAd = null;
    private boolean deepLinkLeft = false;
    private boolean adClicked = false;
    private boolean firstResume = true;
    private boolean vipDialogPending = false;
    private int retryCount = 0;
    private boolean headerAdShown = false;
    /**
     * Cleared when a bubble image is first shown; after that handleBottomBubbleConfEvent ignores
     * bubble config updates.
     */
    private boolean isFirstLoad = true;
    /**
     * Set when an ad click leaves for a redirect or for the splash transfer page. onHiddenChanged
     * then reloads shelf page 0 when the tab is shown again, and openFirstOpenBook defers its book
     * while hasPendingRead is also set.
     */
    private boolean isReadPending = false;
    /**
     * Starts true so the first non-empty sync takes the branch that inserts a cached feed ad and
     * preloads more; that branch clears it, and later syncs reuse the cache while it is fresh.
     */
    private boolean firstSyncDone = true;
    private int currentPage = 1;
    /**
     * One decimal place for read_percent in shelf-book exposure stats, e.g. 0.456 is sent as
     * "0.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    private boolean isBookOpening = false;
    /**
     * Every playback change repaints the visible shelf rows with the current chapter as payload,
     * so an audio book's play state follows the player. Registered in initDialogListener and
     * removed in onDestroyView.
     */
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
    /**
     * Registered with AppEventRegistry in onActivityCreated. On a return to the foreground it
     * reloads the shelf silently only when shelf rows are attached to the list and the banner is
     * folded; in every other case it sets isFirstLoad2 so onResume or onHiddenChanged runs the
     * reload later.
     */
    public AppEventRegistry.Listener userStateListener = new AppEventRegistry.Listener() {
        @Override
        public void onAppForeground() {
            // Requires at least one item and the shelf adapter attached to the list; an empty or
            // not yet built shelf is left to the normal load path.
            if (shelfAdapter != null && shelfAdapter.getItemCount() >= 1 && shelfAdapter == recyclerView2.getAdapter()) {
                // Refresh mode 0 also needs a network connection and defers the reload when
                // offline; any other mode reloads without checking the network.
                if (UserUtils.getShelfRefreshMode() == 0) {
                    if (isVisible() && isResumed() && !bannerView.isExpanded() && NetworkUtil.isNetworkConnected(getContext())) {
                        // isFinished marks the reload as silent, so a failed result neither toasts
                        // nor shows the empty view.
                        isFinished = true;
                        isFirstLoad2 = false;
                        BookShelfDataManager.getInstance().loadShelf(1, false, false);
                    } else {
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
                EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(),
                        "wkr101", "wx_user_event", adBean.getBookid(),
                        query(), System.currentTimeMillis(), adBean.getItemcode(), ext);
                StatManager.getInstance().onShowEvent(getPageName(),
                        getPageId(),
                        "wkr101",
                        adBean.getItemcode(),
                        -1,
                        query(), System.currentTimeMillis(), adBean.getBookid(), ext);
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
    /** Tells each banner item shown once, for the banner's show statistics. */
    private final ExposureScrollListener bannerClickHelper = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            reportShow("wkr101", "wkr10101", position, -1);
        }
    });

    /**
     * Scroll listener on the shelf list, also attached in showShelfList. For each exposed position
     * it sends the statistic matching the item: shelf books, the header node, the VIP node,
     * banner-style nodes, title-style rows, single recommended books and inserted recommendations.
     * Any exception is caught so a bad item cannot break scrolling.
     */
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
                    reportBookShelfExpose((BookShelfModel) item);
                } else if (item instanceof NodeDataWraper) {
                    NodeDataWraper uiNode = (NodeDataWraper) item;
                    final int type = uiNode.getType();

                    // Node types 1000, 999, 998 and 9999 send nothing here.
                    if (type != 1000 && type != 999
                            && type != 998 && type != 9999) {
                        // Type 988 is reported as the header block with the current shelf type and
                        // ends the handling.
                        if (type == 988) {
                            StatParams params = new StatParams();
                            params.put("type", UserUtils.getShelfType());
                            StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr1045",
                                    "wkr104501", -1, query(),
                                    System.currentTimeMillis(), -1, params);
                            return;
                        }
                        // Only BookshelfRecommendRespBean or inserted-recommendation data is
                        // reported; other data types fall through silently.
                        if (uiNode.getData() instanceof BookshelfRecommendRespBean.DataBean) {
                            BookshelfRecommendRespBean.DataBean rec = (BookshelfRecommendRespBean.DataBean) uiNode.getData();
                            // Types 974 to 979 go to the banner node report, 982 to the VIP node
                            // report, 991, 801, 1, 2, 5, 6 and 7 to the title-style report, 3 to
                            // the single-book report with its position, and 4 to
                            // BookshelfStatManager; other types send nothing.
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
                                    reportRecommendExpose(uiNode);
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
    private boolean downloadAllPending = false;
    private boolean hasReadTarget = false;
    private String chapterSubTag = null;
    private boolean bubbleShown2 = false;
    private boolean tabSelected;
    private long lastLeaveTime;
    private boolean isRefreshing = false;
    private boolean mustRefreshOnResume = true;
    private boolean shouldRefreshOnActivityCreated = false;

    /**
     * Shows the user's balance in a BalanceDialog built on first use; nothing happens while the
     * page is hidden or the activity finishing. Called when the batch subscribe panel asks for a
     * voucher refresh.
     */
    private void refreshVoucherPanel() {
        if (this.isPageInvalid()) {
            return;
        }
        if (this.dialogHelper == null) {
            this.dialogHelper = new BalanceDialog(this.getActivity());
        }
        this.dialogHelper.showBalance(User.get().getBalance());
    }

    /**
     * Sends the bubble's in-view report and show statistic once per bubble ad, only while the
     * fragment is not hidden and the bubble layout is visible. The extras also record whether the
     * red dot and close button were visible at that moment.
     */
    private void reportBubbleAdShown() {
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
                // adPageType 3 is the same value the bubble's appear and disappear reports pass,
                // so all bubble events share one page type.
                extras.put("adPageType", 3);
                StatManager.getInstance().onShowEvent(
                        getPageName(),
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

    /**
     * Repaints only the visible rows, passing the chapter as payload so the adapter can do a
     * partial bind instead of a full rebind. When nothing is visible both ends are -1 and are
     * clamped to 0, so row 0 alone is refreshed.
     */
    private void refreshAudioItems(AudioChapterInfo audioChapterInfo) {
        if (shelfAdapter == null) {
            return;
        }
        int startPos = 0;
        int endPos = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView2.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) layoutManager;
            startPos = linearLayout.findFirstVisibleItemPosition();
            endPos = linearLayout.findLastVisibleItemPosition();
        }
        if (startPos < 0) {
            startPos = 0;
        }
        if (endPos < 0) {
            endPos = 0;
        }
        // Count is end - start + 1, e.g. first visible 3 and last visible 8 refresh 6 rows.
        shelfAdapter.notifyItemRangeChanged(startPos, endPos - startPos + 1, audioChapterInfo);
    }

    /**
     * Plays a rewarded video (scene 15) before a book download. Nothing is downloaded when the
     * video is closed early: only onRewarded starts the download, turns auto-buy on for
     * selectedBook, records the book in ReaderPrefs and toasts. Skipped when the activity is
     * finishing or destroyed.
     */
    final void showRewardVideoForDownload(int isClose, int rewardActionType, int rewardSource, int bookId) {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            RewardAdManager.getInstance().resetState();
            VideoPageConfig config = new VideoPageConfig();
            config.setIs_close(isClose);
            config.setRewardActionType(rewardActionType);
            config.setScenes(15);
            RewardAdManager.getInstance().showRewardVideo(getActivity(), -1, 5, config, new RewardAdCallback() {
                @Override
                public void onAdShown(int adType, WFADRespBean.DataBean.AdsBean bean, int code) {
                    super.onAdShown(adType, bean, code);
                }

                @Override
                public void onAdShow(WFADRespBean.DataBean.AdsBean bean) {
                    super.onAdShow(bean);
                    RewardAdManager.getAdReporter().reportAdPreloaded(-1, -1, bean, RewardAdManager.getInstance().getSessionId(),
                            config.getRewardActionType(), rewardSource, 0, null, config);
                }

                @Override
                public void onAdRequesting(int adType) {
                    super.onAdRequesting(adType);
                    ToastUtil.show(BookshelfFragment.this.getString(R.string.requesting_reward_video));
                }

                @Override
                public void onAdClosed(WFADRespBean.DataBean.AdsBean bean, boolean rewarded, int actionType) {
                    super.onAdClosed(bean, rewarded, actionType);
                }

                // The download uses the bookId argument while toggleAutoBuy uses selectedBook, so
                // both should name the same book when this runs.
                @Override
                public void onRewarded(WFADRespBean.DataBean.AdsBean bean, int status) {
                    super.onRewarded(bean, status);
                    DownloadManager.getInstance().startDownload(bookId, "BookshelfFragment", false);
                    RewardAdManager.getAdReporter().reportAdCompleted(-1, -1, bean, RewardAdManager.getInstance().getSessionId(),
                            0, status, config.getRewardActionType(), rewardSource, "", 0, null, config);
                    BookshelfFragment.this.toggleAutoBuy(true);
                    ReaderPrefs.setRewardDownloadBook(bookId);
                    ToastUtil.show(BookshelfFragment.this.getString(R.string.has_join_download_list));
                }
            });
        }
    }

    private int getBubbleAdSlotId() {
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

    /**
     * True only when payments are not disabled, the user is VIP or super VIP, and the selected
     * book has in_app 1 with a buy type that is not free; false when no book is selected.
     */
    final boolean isSelectedBookVipDownloadable() {
        if (selectedBook == null) {
            return false;
        }
        boolean downloadable = false;
        if (!ReadConfigUtil.isPayDisabled() && (VipUtil.isVip() || VipUtil.isSuperVip())) {
            if (selectedBook.in_app == 1 && !BuyTypes.isFreeType(selectedBook.buy_type)) {
                downloadable = true;
            }
        }
        return downloadable;
    }

    /**
     * Attaches the shelf adapter and the grid decoration to the list, shows it and decides about
     * the feed ad. With loadAd set and shelf ads allowed, a missing feed ad is loaded; otherwise a
     * feed ad that is no longer allowed is removed. A shelf sync starts only when notifyChanged is
     * set and no ad load was begun. It ends with the shelf-show report and a login bubble check.
     */
    private void showShelfList(boolean notifyChanged, boolean loadAd) {
        // Removed before adding, because RecyclerView accepts the same decoration twice and would
        // then apply its spacing twice.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        boolean feedAdLoading = true;
        try {
            // The first show reports its delay since onCreateView with showType 2; setBannerData
            // reports the banner's first show under the same code with showType 1.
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
            initAdapter();
        }
        shelfAdapter.setSdkShelfAdEnabled(isSdkShelfAdEnabled());
        itemExposureHelper.attach(recyclerView2);
        // Header count is read before setBooks, so a header added or removed with the new books
        // triggers fresh decorations and a cleared span cache.
        int headerCount = shelfAdapter.getHeaderCount();
        if (shelfBooks == null) {
            shelfBooks = new ArrayList<>();
        }
        shelfAdapter.setBooks(shelfBooks);
        if (recyclerView2.getAdapter() != shelfAdapter) {
            recyclerView2.setAdapter(shelfAdapter);
        }
        if (headerCount != shelfAdapter.getHeaderCount()) {
            updateItemDecoration();
            updateSpanSize();
        }
        if (notifyChanged) {
            AppEventRegistry.getInstance().restart();
        }
        // An open overflow menu is refreshed so its layout item appears or disappears as the shelf
        // gains or loses books.
        PopupWindow window = menuPopup;
        if (window != null && window.isShowing()) {
            menuPopup.setItems(buildShelfMenuItems());
        }
        refreshLayout.setEnableRefresh(true);
        recyclerView2.setVisibility(View.VISIBLE);
        // loadAd is false on some paths (e.g. the local-books sync after device auth succeeded),
        // which leaves the feed ad untouched.
        if (loadAd && isShelfAdAllowed() && shelfAdapter != null && (!shelfAdapter.hasFeedAd() || !feedAdInserted)) {
            loadFeedAd(true);
        } else {
            if (!isShelfAdAllowed() && shelfAdapter.hasFeedAd()) {
                shelfAdapter.removeFeedAd();
                notifyShelfItemsChanged(2, shelfAdapter.getHeaderCount());
                feedAdInserted = false;
            }
            feedAdLoading = false;
        }
        if (!feedAdLoading && notifyChanged) {
            BookShelfSyncManager.getInstance().sync();
        }
        reportShelfShow();
        showTipView();
    }

    private void clearShelfAdapter() {
        if (shelfAdapter != null) {
            shelfAdapter.clear();
        }
        adapterCleared = true;
    }

    /**
     * With the loading-optimize switch on, the state view gets the configured duration in
     * milliseconds; otherwise it shows the plain loading view.
     */
    private void showLoadingState() {
        if (stateView != null) {
            if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
                stateView.showLoading(GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
            } else {
                stateView.showLoading();
            }
        }
    }

    /**
     * Called at the end of every shelf sync result handled below, so MainActivity can react to the
     * new shelf contents; no-op under another activity.
     */
    private void notifyMainActivity() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onBookshelfUpdated();
        }
    }

    /**
     * Inflates the VIP purchase view from the activity's ViewStub on first use, wires its
     * callbacks and shows it for selectedBook, or for book 0 with in_app 0 when none is selected.
     * source is 1 for the batch panel's request and 2 for the epub panel's, and onVipOpened uses
     * the same numbers to tell the matching panel the purchase went through.
     */
    private void showVipSubscribeView(VipListRespBean.DataBean bean, int source) {
        if (vipSubscribeView == null) {
            // A ViewStub inflates only once, so the view and its helper are made here once and
            // reused for later VIP panels.
            vipSubscribeView = (VipSubscribeView) ((ViewStub) getActivity().findViewById(R.id.viewStub_buy_vip)).inflate();
            vipSubscribeView.setVipSubscribeHelper(new VipSubscribeView.VipSubscribeHelper() {
                @Override
                public void onVipSuccess() {
                    refreshBookshelf();
                    refreshUserInfo();
                }

                @Override
                public void hideLoading() {
                    BookshelfFragment.this.dismissLoadingDialog();
                }

                @Override
                public String pageCode() {
                    return BookshelfFragment.this.getPageId();
                }

                @Override
                public void onVipDismissed(int pageType) {
                    // Clears the VIP flags so back presses and resumes stop treating the panel as
                    // open.
                    isVipSubscribing = false;
                    vipDialogPending = false;
                }

                @Override
                public void showLoading(String message) {
                    BookshelfFragment.this.showLoadingDialog(message);
                }

                @Override
                public Activity getActivity() {
                    return BookshelfFragment.this.getActivity();
                }

                @Override
                public void onCouponClick(int type) {
                    // Type 2 is the epub coupon case: with vouchers enabled the list is fetched
                    // under voucherTag and handleVoucherList reopens the epub panel with it;
                    // otherwise the coupon page opens.
                    if (type == 2) {
                        if (ReadConfigUtil.isVoucherEnabled()) {
                            showLoadingDialog(null);
                            ChapterPresenter.getInstance().requestVoucherList(voucherTag, 2, selectedBook.book_id);
                        } else {
                            showCouponList(false, false, null);
                        }
                    }
                }

                @Override
                public String extSourceId() {
                    return BookshelfFragment.this.getPageName();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    BookshelfFragment.this.startActivityForResult(intent, requestCode);
                }

                @Override
                public void onVipOpened(int type) {
                    // Type 1 tells the batch panel and type 2 the epub panel that VIP was bought,
                    // and marks that panel open again for back handling.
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
                public void onHidden() {}

                @Override
                public void onHiding(int pageType) {}

                @Override
                public void onGiveUp(int pageType) {}

                @Override
                public void onChargeFailed() {}
            });
        }
        int bookId;
        int inApp;
        if (selectedBook != null) {
            inApp = selectedBook.in_app;
            bookId = selectedBook.book_id;
        } else {
            bookId = 0;
            inApp = 0;
        }
        // wkr101104 is the same item code the VIP node's exposure report uses.
        vipSubscribeView.show(bean, bookId, 0, inApp, source, "wkr101104");
        isVipSubscribing = true;
    }

    /**
     * Inflates the layout, finds the views and wires the banner, the list's touch, scroll and
     * attach listeners and the toolbar texts. context is assigned only near the end, so the
     * listeners set up here read it later, at event time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookshelf_new, container, false);
        initViews();
        // Reports step 55 under wkr2701094, the code whose step 58 the first shelf show and first
        // banner show report.
        WKRApplication.getInstance().reportStepFailure("wkr2701094",55,"");
        this.createTime = System.currentTimeMillis();
        bannerView.addExposureListener(bannerClickHelper);
        // While the banner animates the coordinator layout is disabled; onExpandChanged re-enables
        // it on a later frame, after the collapsing toolbar has been asked to lay out again.
        bannerView.setStateChangedListener(new ExpandBannerView.BannerStateListener() {
            @Override
            public void onStartAnimation() {
                coordinatorLayout.setEnabled(false);
            }

            @Override
            public void onEndAnimation() {

            }

            @Override
            public void onCollapsed() {}

            @Override
            public void onExpanded() {}

            @Override
            public void onExpandChanged() {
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

            // Auto-scroll runs only when the banner has items and the fragment is added, visible
            // and resumed, so a hidden tab does not keep scrolling its banner.
            @Override
            public boolean canAutoScroll() {
                return bannerAdapter != null && bannerAdapter.getCount() > 0
                        && isAdded() && isVisible() && isResumed();
            }
        });
        recyclerView2.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {
            @Override
            public void onTouchChanged(float yOffset) {
                try {
                    // A positive offset is reported as direction -1 and any other as 1.
                    int direction = yOffset > 0 ? -1 : 1;
                    JSONObject mJsonObject = new JSONObject();
                    mJsonObject.put("direction", direction);
                    StatManager.getInstance().reportStat(getPageName(),
                            getPageId(), null, "wkr27010277", -1, query(),
                            System.currentTimeMillis(), mJsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView2.addOnScrollListener(itemExposureHelper);
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                // Back-to-top appears when the list is more than two screen heights down and the
                // user scrolls back up by more than 10 px; a bubble ad showing then is hidden, and
                // isBannerLoaded remembers to bring it back.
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
                // On idle the videos in the visible rows start, and MainActivity is asked to check
                // for a pending prompt.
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
                // A row's player is released as the row leaves the window, so off-screen videos
                // stop.
                VideoPlayHelper.releaseVideo(child, R.id.videoView);
            }
        });
        adContainer.setOnClickListener(this);
        try {
            // Reports the read-history link (bottomTextView) as shown; its click listener below
            // reports the same codes and opens the book store URL.
            StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr106", "wkr10605", -1, query(), System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setTitle("");
        this.titleText.setText(getResources().getString(R.string.my_book_shelf_lib));
        this.bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr106", "wkr10605", -1, query(), System.currentTimeMillis(), -1, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityNavigator.openUrl(context, "wkwnreader://app/go/bookstore");
            }
        });
        context = getContext();
        stateView.setStateListener(this);
        stateView.setGoBookStoreListener(this);
        return rootView;
    }

    /**
     * Registers the foreground listener and shows the loading view. When the app does not need
     * device auth the shelf loads here; otherwise loadShelfData runs from handleAuthAutoEvent
     * after a successful DeviceAuthEvent. released and loadedOnCreate only record which path was
     * taken.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        AppEventRegistry.getInstance().register(userStateListener);
        released = false;
        showLoadingState();
        LogUtil.d("fhpfhp", "WKRApplication.get().isNeedAuthAutoFlag() : " + WKRApplication.get().isNeedAuthAutoFlag());
        if (!WKRApplication.get().isNeedAuthAutoFlag()) {
            loadedOnCreate = true;
            loadShelfData();
        } else {
            loadedOnCreate = false;
        }
    }

    /**
     * Starts the chapter-list request under this page's tag and a first-page shelf load with
     * reset, then reads the local shelf from the database. With three books or fewer and nothing
     * shown yet it also starts refreshBookshelfData, e.g. 2 local books and an empty adapter start
     * both loads. Ends with toggleEditMode, which also asks for read duration.
     */
    private void loadShelfData() {
        isLoading = true;
        ChapterListPresenter.getInstance().requestData(getRequestTag());
        BookShelfDataManager.getInstance().loadShelf(1, true, true);
        List<BookShelfModel> allBooks = BookShelfDao.getInstance().queryAll();
        if (null == allBooks || allBooks.size() <= 3) {
            if (shelfAdapter == null || shelfAdapter.isEmpty()) {
                refreshBookshelfData(false);
            }
        }
        toggleEditMode();
    }

    /**
     * Stores the event's books. With books or banner items, and an adapter that is missing or
     * already holds recommendations, the state view hides and the banner is applied; otherwise,
     * when online, the loading view stays up for the data still to come.
     */
    private void handleBookshelfSync2(BookshelfSyncEvent event) {
        shelfBooks = event.getBooks();
        if (shelfBooks != null && shelfBooks.size() != 0 || event.getBannerData() != null && event.getBannerData().size() != 0) {
            if (shelfAdapter == null || shelfAdapter.getRecommendList() != null && shelfAdapter.getRecommendList().size() != 0) {
                stateView.hide();
                setBannerData(event.getBannerData());
                return;
            }
        }
        if (NetworkUtil.isNetworkConnected(getContext())) {
            showLoadingState();
        }
    }

    /**
     * Routes a shelf tap: ad rows are ignored here (onAdItemClick handles them), the add tile
     * (book_id -1) switches to the book store, audio books open the audio reader, online books go
     * through openBook, and local books open in the TXT reader or lead to a delete prompt. The
     * click statistic is sent after the open attempt unless one of the early returns fired.
     */
    @Override
    public void onShelfBookClick(int position, View view, BookShelfModel model) {
        // Taps arriving too fast after the last one are dropped, so a double tap opens one book.
        if (model != null && !ClickUtils.isClickTooFast()) {
            if (model.getAdsBean() != null) {
                return;
            }
            if (model.book_id == -1) {
                resetMainActivityPanel();
                return;
            }
            if (model.audio_flag == 1) {
                ActivityNavigator.openAudioReader(getActivity(), model.book_id);
            } else if (model.is_local_book != 1) {
                openBook(model);
            } else {
                // Without both storage permissions a toast shows and nothing opens.
                if (!hasStoragePermissions()) {
                    ToastUtil.show("\u6682\u65e0\u5b58\u50a8\u6743\u9650\uff0c\u65e0\u6cd5\u6253\u5f00\u672c\u5730\u4e66\u7c4d");
                    return;
                }
                // An empty path or a file that no longer exists leads to the delete prompt instead
                // of the reader.
                if (StringUtil.isEmpty(model.local_book_resources_path)) {
                    confirmDeleteLocalBook(model.book_id);
                    return;
                }
                if (new File(model.local_book_resources_path).exists()) {
                    Intent intent = new Intent(getActivity(), LocalTxtReadBookActivity.class);
                    intent.putExtra("open_local_book_resources", model.local_book_resources_path);
                    intent.putExtra("from_source", 0);
                    getActivity().startActivity(intent);
                } else {
                    confirmDeleteLocalBook(model.book_id);
                }
            }
            try {
                JSONObject object = new JSONObject();
                object.put("shake_anim", model.isNeedAnimWithShelf() ? 1 : 0);
                object.put("reddot", model.isShowDot);
                object.put("is_local_book", model.is_local_book);
                object.put("is_audio_book", model.audio_flag);
                EventReporter.getInstance()
                        .reportEvent("native", getPageName(), getPageId(), "wkr105", "wx_user_event", -1, query(), System.currentTimeMillis(),
                        null, object);
                StatManager.getInstance()
                        .onClickEvent(getPageName(), getPageId(), "wkr105", null, -1, query(), System.currentTimeMillis(), model.book_id, object);
            } catch (Exception e) {}
        }
    }

    /**
     * A book the adapter still finds opens through openBookFromShelf, which reports wkr101301; any
     * other book opens the reader with the shelf model and the shelf entrance code set.
     */
    private void openBook(BookShelfModel bookshelfInfo) {
        int bookid = bookshelfInfo.book_id;
        if (shelfAdapter != null) {
            if (shelfAdapter.findBook(bookid) != null) {
                openBookFromShelf(bookid);
                return;
            }
        }
        EventTracker.get().setEntranceCode(StatCodes.SHELF_OPEN_BOOK.code, -1);
        ActivityNavigator.openReadBookWithShelf(context, bookid, bookshelfInfo);
    }

    /**
     * A long press on a book opens the manage page for that book; ad rows are ignored.
     */
    @Override
    public void onItemLongClick(int position, View view, BookShelfModel book) {
        if (book.getAdsBean() != null) {
            return;
        }
        openBookManage(book == null ? -1 : book.book_id, "long_press");
    }

    /**
     * Opens BookManageActivity for request 202; onActivityResult handles its result 100 with the
     * chosen book ids.
     */
    private void openBookManage(int bookId, String bookName) {

        Intent intent = new Intent(context, BookManageActivity.class);
        intent.putExtra("book_id", bookId);
        startActivityForResult(intent, 202);
    }

    public void onManageClick() {
        StatManager.getInstance().onClickEvent(getPageName(), getPageId(),
                "wkr103", "wkr10303", -1, query(), System.currentTimeMillis(), -1, null);
        openBookManage(-1, "manage");
    }

    /**
     * Called by the state view's go-to-store link; context is cast to MainActivity to switch tabs.
     */
    @Override
    public void onGoBookstore() {
        if (context != null) {
            ((MainActivity) context).selectBookstoreTab(null);
        }
    }

    /**
     * Builds the shelf adapter in the current layout (show type 2 grid, 1 list), ends any
     * load-more spinner, sets whether load-more is allowed, and registers this fragment for item
     * clicks, long presses, recommendation callbacks and header callbacks. Called only from
     * showShelfList when no adapter exists yet.
     */
    private void initAdapter() {
        shelfAdapter = new BookshelfAdapter(BookshelfFragment.this.getContext(), canShowHeaderAd());

        if (gridMode) {
            shelfAdapter.setShowType(2);
        } else {
            shelfAdapter.setShowType(1);
        }
        postAutoRefresh();
        updateRefreshEnabled();
        shelfAdapter.setItemClickListener(this);
        shelfAdapter.setItemLongClickListener(this);
        shelfAdapter.setRecommendListener(this);
        shelfAdapter.setHeaderListener(this);
    }

    /**
     * Finds every view of the layout, including the toolbar's title group and the header's
     * read-duration panel, and installs the app bar listener that fades the toolbar colour in as
     * the header collapses. It ends by drawing the header from readDurationData, which is null on
     * a fresh fragment, so the compact toolbar shows first.
     */
    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        refreshLayout = rootView.findViewById(R.id.srl_book_shelf);
        recyclerView2 = rootView.findViewById(R.id.recycler_view_book_list);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_back_top);
        bottomAdLayout = rootView.findViewById(R.id.bottom_ad);
        coverImage = rootView.findViewById(R.id.bottom_ad_img);
        adCloseButton = rootView.findViewById(R.id.bottom_ad_close);
        adRedDot = rootView.findViewById(R.id.bottom_ad_red_dot);
        bottomAdDesc = rootView.findViewById(R.id.bottom_ad_desc);
        touchHoleView = rootView.findViewById(R.id.view_shadow);
        bannerView = rootView.findViewById(R.id.bannerView);
        stateView = rootView.findViewById(R.id.stateView);
        ViewStub viewStub = rootView.findViewById(R.id.vs_login_tips);
        dialogGroup = rootView.findViewById(R.id.custom_view_group);

        RelativeLayout timerGroup = toolbar.findViewById(R.id.ll_title);
        titleText = toolbar.findViewById(R.id.tv_title);

        durationDivider = toolbar.findViewById(R.id.toolbar_view_line);
        bottomTextView = toolbar.findViewById(R.id.tv_read_history);
        durationIcon = toolbar.findViewById(R.id.iv_read_history_arrow);
        actionText = toolbar.findViewById(R.id.tv_toolbar_read_duration);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        appBarLayout = coordinatorLayout.findViewById(R.id.app_bar_layout);
        collapsingToolbar = coordinatorLayout.findViewById(R.id.collapsingToolbarLayout);
        headerContainer = coordinatorLayout.findViewById(R.id.rl_timer_content_group);
        bannerContainer = coordinatorLayout.findViewById(R.id.rl_content_header);

        durationValueText = bannerContainer.findViewById(R.id.tv_read_duration);
        durationTagText = bannerContainer.findViewById(R.id.tv_duration_tag);
        couponTitleText = bannerContainer.findViewById(R.id.tv_duration_info);
        couponTitleWideText = bannerContainer.findViewById(R.id.tv_duration_info_ex);
        signInButtonText = bannerContainer.findViewById(R.id.tv_signin_status_button);

        durationBgImage = headerContainer.findViewById(R.id.iv_header_bg);
        bannerPlaceholder = coordinatorLayout.findViewById(R.id.banner_placeholder);
        loginCircleView = rootView.findViewById(R.id.login_circle_view);
        loginCircleView.setPageCode(getPageId());
        loginCircleView.setLoginTips(ReadConfigUtil.getFloatLoginText());

        FittableStatusBar statusBar = (FittableStatusBar) rootView.findViewById(R.id.v_status_holder);
        final int toolbarPrimaryColor = ContextCompat.getColor(getContext(), R.color.red_main);

        // lastRatio starts at 1, so a first offset of 0 (fully expanded) differs from it and sets
        // the expanded icon colours at once.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            float lastRatio = 1f;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                //1、动画期间禁止计算
                if (bannerView.isAnimating()) return;

                //2、计算头部区域高度（当期可以滚动的范围）
                int headerAdsOffset = 0;
                // A visible banner does not scroll away, so its height is taken off the scrollable
                // range.
                if (bannerView.getVisibility() == View.VISIBLE) {
                    headerAdsOffset = bannerView.getHeight();
                }
                // Range = header - banner - status bar - toolbar, e.g. 600 - 200 - 60 - 140 leaves
                // 200 px; an offset of -100 then gives a ratio of 0.5, passed to ColorUtil for the
                // toolbar and status bar colour.
                int totalScrollRange = headerContainer.getMeasuredHeight()
                        - headerAdsOffset
                        - statusBar.getMeasuredHeight()
                        - toolbar.getMeasuredHeight();

                // A negative range, or an offset past the range, is ignored, which keeps the ratio
                // between 0 and 1.
                if (totalScrollRange < 0 || (Math.abs(offset) > totalScrollRange)) {
                    return;
                }

                // A zero range counts as fully collapsed (ratio 1).
                float ratio = totalScrollRange != 0
                        ? (Math.abs(offset) * 1f / Math.abs(totalScrollRange))
                        : 1f;
                final int alphaColor = ColorUtil.getAlphaColor(toolbarPrimaryColor, ratio, true);
                statusBar.setBackgroundColor(alphaColor);
                toolbar.setBackgroundColor(alphaColor);

                if (ratio >= 1f && bannerAdapter != null && isEditing()) {
                    bannerView.collapse();
                    setHasHeaderAd(false);
                }
                // Icons are recoloured only when the ratio reaches an end and differs from the
                // last one: fully collapsed calls setMenuTheme(false), fully expanded
                // setMenuTheme(true), and values in between change only the background.
                if (ratio >= 1f && lastRatio != ratio) {
                    themeOff();
                } else if (ratio <= 0 && lastRatio != ratio) {
                    themeOn();
                }
                lastRatio = ratio;
            }

            private void themeOn() {
                if (toolbar == null) return;
                setMenuTheme(true);
            }

            private void themeOff() {
                if (toolbar == null) return;
                setMenuTheme(false);
            }
        });

        updateReadDurationHeader(readDurationData);
    }

    /**
     * Main handler of shelf sync results. Tag show_local_books shows the locally stored books and
     * returns. Otherwise code 1 is ignored; a non-empty book list shows the shelf and places the
     * feed ad, and an empty list shows the empty view unless content is already on screen or a
     * silent reload runs. isShowStateView decides whether BookShelfSyncManager is told the sync is
     * over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookshelfSync(BookshelfSyncEvent event)
    {
        // Every result ends the pull-to-refresh spinner, including ignored ones.
        refreshLayout.finishRefresh(true);

        this.postAutoRefresh();

        if ("show_local_books".equals(event.getTag()))
        {
            if (event.getBannerData() != null && event.getBannerData().size() > 0) {
                setBannerData(event.getBannerData());
            }

            handleBookshelfSync2(event);
            // The feed ad may be loaded here only until handleAuthAutoEvent has seen a successful
            // device auth; after that autoAuthRequired is true and loadAd is false.
            showShelfList(false, !autoAuthRequired);
            if (shelfBooks == null || shelfBooks.size() <= 0)
            {
                reportShelfShow();
                reportShelfType();
            }

            return;
        }

        // Code 1 returns before any state change, so the loading view and the spinner-free list
        // stay as they are.
        if (event.getCode() == 1)
        {
            return;
        }

        // cleared where the sync manager has to be told that this sync is over
        boolean isShowStateView = true;

        // A server book flagged to open on first launch may open the reader before the shelf is
        // drawn.
        openFirstOpenBook(event.getSyncBooks());

        shelfBooks = event.getBooks();
        boolean hasShelfBooks = shelfBooks != null && !shelfBooks.isEmpty();

        setBannerData(event.getBannerData());
        if (hasShelfBooks)
        {
            showShelf(true);
            stateView.hide();
            reportStatusChange(1);

            // Ad mode 0 places feed ads only with a network connection; the other mode runs the
            // same logic offline too.
            if (UserUtils.getShelfAdMode() == 0) {
                if (NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                    boolean cacheExpired = BookShelfAdManager.getInstance().isCacheExpired();
                    // The cached ad is reused only when this is not the first sync, the ad cache
                    // is fresh, the shelf was loaded within five minutes and no more than five
                    // minutes passed since the last feed ad. Otherwise firstSyncDone is cleared, a
                    // cached ad fills an empty slot, and new ads are preloaded when the ad switch
                    // is on.
                    if (!firstSyncDone && !cacheExpired && !isBookshelfStale() && !isReturnAfterLongAbsence()) {
                        BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
                        if (adShelfModel != null) {
                            if (shelfAdapter.getFeedAdModel() == null) {
                                insertFeedAd(adShelfModel, true);
                            }
                        }
                    } else {
                        firstSyncDone = false;
                        if (shelfAdapter.getFeedAdModel() == null) {
                            BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
                            if (adShelfModel != null) {
                                if (shelfAdapter.getFeedAdModel() == null) {
                                    insertFeedAd(adShelfModel, true);
                                }
                            }
                        }
                        if (isAdShown()) {
                            BookShelfAdManager.getInstance().preloadAds(getActivity(), isSdkShelfAdEnabled(), getAdSlotId());
                        }
                    }
                }
            } else {
                boolean cacheExpired = BookShelfAdManager.getInstance().isCacheExpired();
                if (!firstSyncDone && !cacheExpired && !isBookshelfStale() && !isReturnAfterLongAbsence()) {
                    BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
                    if (adShelfModel != null) {
                        if (shelfAdapter.getFeedAdModel() == null) {
                            insertFeedAd(adShelfModel, true);
                        }
                    }
                } else {
                    firstSyncDone = false;
                    if (shelfAdapter.getFeedAdModel() == null) {
                        BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
                        if (adShelfModel != null) {
                            if (shelfAdapter.getFeedAdModel() == null) {
                                insertFeedAd(adShelfModel, true);
                            }
                        }
                    }
                    if (isAdShown()) {
                        BookShelfAdManager.getInstance().preloadAds(getActivity(), isSdkShelfAdEnabled(), getAdSlotId());
                    }
                }
            }
        }
        else if (event.getCode() == 0)
        {
            if (dataRequested && event.getSyncBooks() != null && event.getSyncBooks().size() > 0)
            {
                dataRequested = false;

                WKRApplication.getInstance().getMainHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debug("书架刷新", "请求有数据，但数据返回为空，准备调用");
                                com.zennora.reader.mvp.presenter.BookShelfDataManager.getInstance().loadShelf(1, true, false);
                            }
                        }, 500
                );
                isShowStateView = false;

            } else {
                // Code 0 with no books: the banner hides and, unless the adapter already shows
                // content such as recommendations, the empty view appears.
                dismissBanner(false);
                if (shelfAdapter != null && shelfAdapter.hasContent()) {
                    isShowStateView = false;
                }else{
                    showEmptyView(true);
                }
                reportStatusChange(1);
            }
        }
        else
        {
            // Failure codes with no books: a user-started load shows the empty view unless content
            // is on screen; a silent reload (isFinished) leaves the screen as it is.
            if (!isFinished) {
                dismissBanner(false);
                if (shelfAdapter != null && shelfAdapter.hasContent()) {
                    isShowStateView = false;
                }else{
                    showEmptyView(true);
                }
            } else {
                isShowStateView = false;
            }
        }

        // Code -3 gets the network error toast and any other non-zero code the load-failed toast,
        // both with status 0; silent reloads show neither.
        if (event.getCode() == -3 && !isFinished)
        {
            reportStatusChange(0);
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
        }
        else if (event.getCode() != 0 && !isFinished)
        {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.load_failed_retry);
            reportStatusChange(0);
        }

        // The sync is reported finished only on paths that did not show the empty view or the
        // shelf.
        if (!isShowStateView) {
            BookShelfSyncManager.getInstance().finishSync();
        }
        notifyMainActivity();
    }

    @Override
    protected String getPageId() {
        return "wkr1";
    }

    /**
     * Asks before removing a local book whose file is gone; confirming deletes that one id through
     * BookShelfDataManager, and cancelling keeps the entry.
     */
    private void confirmDeleteLocalBook(int bookId) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setContentText("本地文件不存在，是否删除");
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
     * True only when both write and read external storage are granted; the first missing one
     * returns false.
     */
    private boolean hasStoragePermissions() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * False until a feed ad has been placed (lastFeedAdTime 0); afterwards true once more than 300
     * 000 ms passed, e.g. 300 001 ms after the ad was placed.
     */
    public boolean isReturnAfterLongAbsence() {
        long now = System.currentTimeMillis();
        return lastFeedAdTime != 0 && now - lastFeedAdTime > 5 * 60 * 1000;
    }

    public boolean isSdkShelfAdEnabled() {
        return AdConfigUtil.getInstance().getConfig().getIs_enable_sdk_shelf_ad() == 1;
    }

    /**
     * Posted to the list's queue so it runs after the current layout pass; it ends any load-more
     * spinner and does nothing once the fragment is detached.
     */
    private void postAutoRefresh() {
        recyclerView2.post(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                refreshLayout.finishLoadMore(0);
            }
        });
    }

    /**
     * Folds the banner first. When more online books are on the shelf than the recommendation
     * limit, only a sync runs; otherwise banner visibility is updated and shelf page 1 loads, with
     * needReset passed on.
     */
    private void refreshBookshelfData(boolean needReset) {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
        if (!isShelfWithinLimit()) {
            BookShelfSyncManager.getInstance().sync();
            return;
        }
        updateShelfVisibility();
        pageIndex = 1;
        BookShelfDataManager.getInstance().loadShelf(pageIndex, true, needReset);
    }

    /**
     * Reports the adapter's book count (0 without adapter) under wkr27010101; JSON and stat errors
     * are swallowed so the report cannot break the page.
     */
    private void reportShelfShow() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("booknum", shelfAdapter == null ? 0 : shelfAdapter.getBookCount());
            StatManager.getInstance().onCustomEvent(getPageName(), getPageId(), null, "wkr27010101", -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e) {
        }
    }

    /**
     * n carries the trigger count from getShelfIndex and bookshelf_type is always "1".
     */
    private void reportShelfType() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("book_num", shelfAdapter == null ? 0 : shelfAdapter.getBookCount());
            obj.put("bookshelf_type", "1");
            obj.put("n", getShelfIndex());
            StatManager.getInstance().onCustomEvent(getPageName(), getPageId(), null, "wkr27010131", -1, query(), System.currentTimeMillis(), obj);
        } catch (Exception e) {
        }
    }

    /**
     * Status 1 follows a shown result and 0 a failure; the value is kept in currentStatus.
     */
    private void reportStatusChange(int arg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", arg);
            obj.put("booknum", shelfAdapter == null ? 0 : shelfAdapter.getBookCount());
            StatManager.getInstance().onCustomEvent(getPageName(), getPageId(), null, "wkr2701099", -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e) {
        }
        currentStatus = arg;
    }

    /**
     * Switches the host MainActivity to the book store tab; under another activity nothing
     * happens.
     */
    private void resetMainActivityPanel() {
        FragmentActivity fo = getActivity();
        if (fo instanceof MainActivity) {
            ((MainActivity)fo).selectBookstoreTab(null);
        }
    }

    /**
     * Applies banner items. Nothing changes while the banner is expanded, so items do not move
     * under the user. With items it builds the banner adapter once, sets the data, attaches the
     * exposure helper and updates visibility. An empty or null list hides the banner only when no
     * items remain, then still passes the list to an existing adapter.
     */
    private void setBannerData(List<BookshelfAdRespBean.DataBean> ads) {
        if (bannerView.isExpanded()) {
            Log.d("BookshelfFragment", "receiver banner data, but expand");
            return;
        }
        if (ads != null && ads.size() > 0) {
            try {
                // The first non-empty banner reports its delay since onCreateView with showType 1,
                // once per fragment.
                if (!bannerStatReported) {
                    bannerStatReported = true;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", System.currentTimeMillis() - createTime);
                    jsonObject.put("showType", 1);
                    WKRApplication.getInstance().reportTiming("wkr2701094", 58, jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bannerAdapter == null) {
                bannerAdapter = new BookshelfBannerAdapter(getContext());
                bannerAdapter.setItemListener(new BookshelfBannerAdapter.OnBannerItemListener() {
                    @Override
                    public void onItemClick(int position, View v, BookshelfAdRespBean.DataBean adDataBean) {
                        try {
                            // Taps are ignored during the banner animation, without a URL, and for
                            // items that carry a native ad object.
                            if (bannerView.isAnimating() || adDataBean == null || TextUtils.isEmpty(adDataBean.getUrl())) {
                                return;
                            }
                            if (adDataBean.getWxAdvNativeAd() != null) {
                                return;
                            }
                            String url = Uri.decode(adDataBean.getUrl());
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            // The two in-app book store and discovery URLs switch MainActivity's
                            // tab; any other URL gets the recommendation ids appended and opens
                            // through ActivityNavigator.
                            if (url.startsWith("wkwnreader://app/go/bookstore")) {//书城tab
                                ((MainActivity) context).selectBookstoreTab(null);
                            } else if (url.startsWith("wkwnreader://app/go/discovery")) {//发现tab
                                ((MainActivity) context).selectExploreTab(null);
                            } else {
                                // A URL with a bookid parameter also sets the banner entrance code
                                // for the book it opens.
                                if (!TextUtils.isEmpty(Uri.parse(url).getQueryParameter("bookid"))) {
                                    EventTracker.get().setEntranceCode(StatCodes.BOOKSHELF_BANNER.code, -1);
                                }
                                url += "&upack_rec_id=" + adDataBean.getUpack_rec_id() + "&cpack_uni_rec_id=" + adDataBean.getCpack_uni_rec_id();
                                ActivityNavigator.openUrl(getActivity(), url);
                            }

                            StatManager.getInstance().setLastBlock("wkr101");
                            JSONObject extras = new JSONObject();
                            extras.put("tag_url", adDataBean.getTake_tag_info());
                            extras.put("upack", adDataBean.getUpack_rec_id());
                            extras.put("cpack", adDataBean.getCpack_uni_rec_id());
                            EventReporter.getInstance().reportEvent("native", getPageName(),
                                    getPageId(), "wkr101",
                                    "wx_user_event", -1, query(),
                                    System.currentTimeMillis(), adDataBean.getItemcode(), extras);
                            StatManager.getInstance().reportClick(getPageName(),
                                    getPageId(),
                                    "wkr101",
                                    adDataBean.getItemcode(),
                                    -1,
                                    query(),
                                    System.currentTimeMillis(),
                                    adDataBean.getBookid(),
                                    extras);

                            // Items with a key and an estr report it to ChargePresenter with 1 as
                            // the click flag.
                            if (!TextUtils.isEmpty(adDataBean.getKey())) {
                                String estr = adDataBean.getEstr();
                                if (!TextUtils.isEmpty(estr)) {
                                    ChargePresenter.getInstance().reportEstr(estr, 1, 0);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemTap(int position, View v, BookshelfAdRespBean.DataBean adDataBean) {
                        // Only taps on an expanded banner count as clicks. A tap on a folded
                        // banner shows the touch overlay and then either collapses the app bar
                        // (when the duration header is present) or calls bannerView.collapse().
                        if (bannerView.isExpanded()) {
                            onItemClick(position, v, adDataBean);
                        } else {
                            touchHoleView.setVisibility(View.VISIBLE);
                            if (hasReadDuration()) {
                                setHasHeaderAd(true);
                                appBarLayout.setExpanded(false);
                            } else {
                                bannerView.collapse();
                            }
                        }
                    }
                });
            }
            bannerAdapter.setData(ads);
            // Attaching the helper to the banner's own list makes each banner item report its
            // show.
            bannerClickHelper.attach(bannerView.getRecyclerView());
            // The first data installs the adapter; later data calls refresh(1) on the banner
            // instead of reinstalling it.
            if (bannerView.getAdapter() != bannerAdapter) {
                bannerView.setAdapter(bannerAdapter);
            } else {
                bannerView.refresh(1);
            }
            updateShelfVisibility();
        } else {
            // An empty list hides banner and placeholder only when the adapter is missing or has
            // no items.
            if (bannerAdapter == null || bannerAdapter.getRealCount() == 0) {
                bannerView.setVisibility(View.GONE);
                bannerPlaceholder.setVisibility(View.GONE);
            }
            if (bannerAdapter != null) {
                bannerAdapter.setData(ads);
            }
        }
    }

    /**
     * Tells the data manager whether the read-duration panel is hidden (true while bannerContainer
     * is not visible), then asks for read duration for VIP users, whose answer comes to
     * handleReadDurationRespEvent; other users get the compact header at once.
     */
    private void toggleEditMode() {
        boolean toEdit = bannerContainer.getVisibility() != View.VISIBLE;
        BookShelfDataManager.getInstance().setEditMode("BookShelfFragment", toEdit);
        if (VipUtil.isVip()) {
            BookCachePresenter.getInstance().requestReadDuration(getPageName(), "BookshelfFragment");
        }else{
            updateReadDurationHeader(null);
        }
    }

    /**
     * Load-more is off by default and turned on only when the adapter has a header and its shelf
     * status is 1 or 2.
     */
    private void updateRefreshEnabled() {
        refreshLayout.setEnableLoadMore(false);
        if (shelfAdapter == null) {
            return;
        }

        if (shelfAdapter.hasHeader()) {
            if (shelfAdapter.getShelfStatus() == 1) {
                refreshLayout.setEnableLoadMore(true);
            } else if (shelfAdapter.getShelfStatus() == 2) {
                refreshLayout.setEnableLoadMore(true);
            }
        }
    }

    /**
     * Opens the reader once for the first server book flagged open, tracked by ReaderSettings'
     * init-book flag. Nothing happens when the channel name contains "book", the flag is already
     * set, or the list is empty or has no flagged book.
     */
    private void openFirstOpenBook(List<BookShelfRespBean.DataBean> bookshelfs){
        if(ReaderSettings.getChannel().contains("book")){
            return;
        }
        if(ReaderSettings.getInstance().isInitBookOpened()){
            return;
        }
        if(bookshelfs == null || bookshelfs.size() < 1){
            return;
        }
        boolean isB3Open = false;
        int book_id = -1;
        for(BookShelfRespBean.DataBean bean : bookshelfs){
            if(bean != null){
                if(bean.isOpen()){
                    isB3Open = true;
                    book_id = bean.getBook_id();
                    break;
                }
            }
        }
        if(!isB3Open){
            return;
        }
        // The report and the flag come before the pending checks, so a deferred or skipped book
        // still counts as the first open.
        ChargePresenter.getInstance().reportInitBook(book_id);
        ReaderSettings.getInstance().setInitBookOpened(true);
        // While a splash ad read is pending, the book id is kept in pageIndex2 and hasReadTarget
        // is set, so onResume opens it later.
        if(hasPendingRead && isReadPending){
            pageIndex2 = book_id;
            hasReadTarget = true;
            return;
        }
        // authState holds the pending read book taken by jumpToPendingTarget; the same book is not
        // opened a second time.
        if(authState == book_id ){
            return;
        }
        ActivityNavigator.openReadBook(getContext(),
                book_id);
        BookCachePresenter.getInstance().preloadBookContent(
                book_id, true);
        return;
    }

    /**
     * Places the feed ad after the configured number of books. A shelf not longer than that offset
     * gets the ad first (offset 0), and shelves with fewer than three books pass -1 to the
     * adapter. e.g. offset 4 on 3 books inserts at 0; offset 2 on 5 books stays 2.
     */
    private void insertFeedAd(BookShelfModel bookShelfModel, boolean refresh) {
        int insertAfterOffset = getFeedAdInsertPosition();

        if (shelfBooks != null && !shelfBooks.isEmpty()
                && bookShelfModel.getAdsBean() != null) {
            // Example: 4 books with offset 4 gives size 4 <= 4, so the ad goes to offset 0.
            if (shelfBooks.size() <= insertAfterOffset) {
                insertAfterOffset = 0;
            }

            if (shelfBooks.size() >= 3) {
                shelfAdapter.insertAd(bookShelfModel, insertAfterOffset);
            } else {
                shelfAdapter.insertAd(bookShelfModel, -1);
            }
            feedAdInserted = false;
            deepLinkPending = false;
            if (refresh && shelfAdapter != null) {
                shelfAdapter.refreshData(shelfBooks);
            }
        } else {
            LogUtil.e("insertFeedAd no data");
        }
        feedAdRequestTime = 0;
        if (deepLinkPending) {
            lastFeedAdTime = System.currentTimeMillis();
        }
    }

    /**
     * Show event with bookshelf_type "1"; reportBookshelfEvent sends the matching click event.
     */
    private void reportBookshelfAction(String ModuleId, String PosId) {
        try {
            JSONObject object = new JSONObject();
            object.put("bookshelf_type", "1");
            StatManager.getInstance().onShowEvent(
                    getPageName(),
                    getPageId(),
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
     * Posted so it runs after layout. The login bubble hides for VIP users, for login type 0, and
     * for login type 1 while the shelf is within the limit; otherwise it shows, unless back-to-top
     * is up, and then hides the bubble ad and reports its own show with the login type.
     */
    private void showTipView() {
        if (loginCircleView == null){
            return;
        }
        loginCircleView.post(new Runnable() {
            @Override
            public void run() {
                // Login type 1 shows the bubble only when the shelf holds more online books than
                // the limit; type 2 shows it whatever the count.
                if(VipUtil.isVip() || UserUtils.getLoginType() == 0 || ( isShelfWithinLimit() && UserUtils.getLoginType() ==1)) {
                    loginCircleView.setVisibility(View.GONE);
                }else{
                    if (adContainer.getVisibility() == View.VISIBLE){
                        loginCircleView.setVisibility(View.GONE);
                        return;
                    }
                    hideBubbleAd();
                    loginCircleView.setVisibility(View.VISIBLE);
                    StatParams statParams = new StatParams();
                    statParams.put("type", UserUtils.getLoginType());
                    StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr1045", "wkr104502", -1, query(), System.currentTimeMillis(), -1, statParams);

                }

            }
        });

    }

    private boolean isPageInvalid() {
        return isHidden()
                || getActivity() == null
                || getActivity().isFinishing();
    }

    /**
     * Acts on selectedBook, not on an argument, so selectedBook must be set before the call; true
     * sends 1, false 0.
     */
    final void toggleAutoBuy(boolean isAutoEnable) {
        BookCachePresenter.getInstance().setAutoBuyBook(selectedBook.book_id, isAutoEnable ? 1 : 0);
    }

    /**
     * The loading dialog of the VIP panel, not cancelable (showTip).
     */
    private void showLoadingDialog(String message) {
        showTip(message, false);
    }

    /**
     * Dismisses the shared loader built by showTip, only while the activity exists and is not
     * finishing.
     */
    private void dismissLoadingDialog(){
        if (getActivity() != null && !getActivity().isFinishing()){
            if (dataLoader != null){
                dataLoader.dismiss();
            }
        }
    }

    /**
     * 刷新书架页的状态
     */
    public void refreshBookshelf() {
        // shelfMode 1 blocks the refresh; otherwise it runs the pull-to-refresh path with a null
        // layout and reports refresh location "1".
        if (shelfMode == 1) {
            return;
        }
        onRefresh(null);
        try {
            JSONObject jo=new JSONObject();
            jo.put("refresh_location", "1");
            StatManager.getInstance().onCustomEvent("",getPageId(),null, "wkr27010524",0,"",System.currentTimeMillis(),jo);
        } catch (Exception e) {
        }
    }

    public boolean isEditing() {
        return editing;
    }

    private View rootView;

    /**
     * Set when the first successful DeviceAuthEvent arrives; after that later auth events are
     * ignored and the local-books sync path does not load the feed ad.
     */
    private boolean autoAuthRequired;

    private TextView couponTitleWideText;

    private ImageView durationBgImage;

    /**
     * Remembers that the scroll listener hid the bubble ad to show back-to-top, so it can show the
     * bubble again when back-to-top hides.
     */
    private boolean isBannerLoaded = false;

    private boolean loadedOnCreate;

    private boolean released = false;

    /**
     * Retry from the state view: shows loading and loads shelf page 0. Net mode 0 refuses offline
     * with a toast instead; read duration is requested again either way, and the retry click is
     * reported.
     */
    @Override
    public void onRetry() {
        if (UserUtils.getShelfNetMode() == 0) {
            if (NetworkUtil.isNetworkConnected(getContext())) {
                showLoadingState();
                BookShelfDataManager.getInstance().loadShelf(0, true, false);
            } else {
                ToastUtil.showToast(R.string.network_exception_tips);
            }
        } else {
            showLoadingState();
            BookShelfDataManager.getInstance().loadShelf(0, true, false);
        }

        toggleEditMode();
        try {
            StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr1013", "wkr101302", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
        }
    }

    /**
     * Items in order: manage, history, auto-buy unless ReadConfigUtil's flag is on, and the
     * grid/list switch only when the shelf has books. The switch's icon and title name the mode it
     * switches to.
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

    /**
     * Shelf ads are allowed unless adClosed is set or the server's shelf ad switch is 0.
     */
    public boolean isShelfAdAllowed() {
        return !adClosed && UserUtils.getShelfAdSwitch() != 0;
    }

    /**
     * Pull-to-refresh, also run by refreshBookshelf with a null layout, which is why the field
     * refreshLayout is used to stop the spinner. Net mode 0 stops offline with a toast. Otherwise
     * the silent and deferred flags are cleared, AppEventRegistry restarts, shelf page 0 reloads
     * and, within the recommendation limit, recommendations reload from page 1.
     */
    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        if (UserUtils.getShelfNetMode() == 0) {
            if (!NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                // finishRefresh(false) ends the spinner as failed, since no load was started.
                this.refreshLayout.finishRefresh(false);
                ToastUtil.show(getString(R.string.network_exception_tips), true);
                return;
            }
        }
        isFinished = false;
        isFirstLoad2 = false;
        isLoading = true;
        // Restarted before loading, as showShelfList does for a changed shelf.
        AppEventRegistry.getInstance().restart();
        BookShelfDataManager.getInstance().loadShelf(0, false, false);

        if (UserUtils.getShelfNetMode() == 0) {
            if (isShelfWithinLimit() && NetworkUtil.isNetworkConnected(context)) {
                pageIndex = 1;
                BookShelfDataManager.getInstance().loadRecommendBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        } else {
            if (isShelfWithinLimit()) {
                pageIndex = 1;
                BookShelfDataManager.getInstance().loadRecommendBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        }
        toggleEditMode();
    }

    @Override
    public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        if (shelfAdapter == null) {
            return;
        }
        // Raised before the request; a failed remote page lowers it again in
        // handlePreloadBooksLoadedEvent, so the same page is asked for next time.
        pageIndex++;
        NodeDataWraper adWrapper = this.shelfAdapter.getShelfNodeWrapper();
        BookShelfDataManager.getInstance().loadRecommendBooks(null, 2, "BookshelfFragment", false, false, pageIndex, adWrapper);

        ReaderPrefs.updateHotReadingDialogStats(UserUtils.getCurrentTimestamp(), false);

        // The hot-reading panel opens once the list has scrolled past the configured number of
        // screens, e.g. 2 screens on a 2000 px screen need an offset of 4000 px. Without its data
        // loaded the data load starts instead, so a later load-more can open it.
        int scrollToMainType = ReaderPrefs.getShelfPopupScreenCount();
        // 滑动超过配置的屏数后展示弹窗
        if (scrollToMainType > 0) {
            if (PreloadManager.getInstance().isPopupEnabled() && !dialogGroup.isShowing()) {
                int spaceHeight = recyclerView.computeVerticalScrollOffset();
                if (spaceHeight >= DensityUtil.getScreenHeight(getContext()) * scrollToMainType) {
                    int hotReadType = ReaderPrefs.getHotReadingClassificationSwitch();
                    if (hotReadType == 0) {
                        if (PreloadManager.getInstance().hasHotReadingData()) {
                            dialogGroup.show();
                        } else {
                            PreloadManager.getInstance().loadHotReadingData();
                        }
                    } else {
                        if (PreloadManager.getInstance().hasClassificationData()) {
                            dialogGroup.show();
                        } else {
                            PreloadManager.getInstance().loadClassificationData();
                        }
                    }
                }
            }
        }
    }

    private boolean adClosed;

    /**
     * Book id whose open openFirstOpenBook deferred; onResume opens it and resets this to 0.
     */
    private int pageIndex2;

    private int currentStatus = -1;

    private boolean editing;

    private boolean deepLinkPending = false;

    /**
     * Pending read book id taken by jumpToPendingTarget; openFirstOpenBook skips that book, and
     * OpenBookEvent runs jumpToPendingTarget only while this is 0.
     */
    private int authState;

    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Folds the banner and shows it, with its placeholder, only when the banner adapter has items.
     * With an empty shelf the adapter is also handed the current book list when it still shows
     * books.
     */
    private void updateShelfVisibility() {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
        if (shelfBooks != null && shelfBooks.size() > 0) {
            if (bannerAdapter != null && bannerAdapter.getRealCount() > 0) {
                bannerView.setVisibility(View.VISIBLE);
                bannerPlaceholder.setVisibility(bannerAdapter.getRealCount() <= 0 ? View.GONE : View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
                bannerPlaceholder.setVisibility(View.GONE);
            }
        } else {
            if (bannerAdapter != null && bannerAdapter.getRealCount() > 0) {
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
     * Null data draws one of two compact toolbars: the read-duration style shows only actionText
     * and hides title and history link; the default style shows title, divider and history link,
     * dropping title and divider when the phone-benefit URL exists. With data the full panel shows
     * minutes, coupon title and sign-in state and hides the sign-in and phone-benefit menu items.
     */
    private void updateReadDurationHeader(ReadDurationResp.DataBean timerResp) {
        LogUtil.debug("fhpfhp", "updateTimerDurationHeader() -> " + timerResp);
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
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr1047", "wkr104701", -1, query(), System.currentTimeMillis(), -1, null);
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
        // The panel has its own sign-in button, so the toolbar's sign-in and phone-benefit items
        // are hidden while it shows.
        toolbar.getMenu().findItem(R.id.action_signin).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_benefit_phone).setVisible(false);
        bannerContainer.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        durationDivider.setVisibility(View.GONE);
        bottomTextView.setVisibility(View.GONE);
        durationIcon.setVisibility(View.GONE);

        // Zero minutes draw in grey, any positive value in red.
        if (timerResp.getReadTimeChecked() <= 0) {
            durationValueText.setTextColor(getContext().getResources().getColor(R.color.gray_33));
            durationTagText.setTextColor(getContext().getResources().getColor(R.color.gray_66));
        } else {
            durationValueText.setTextColor(getContext().getResources().getColor(R.color.red_main));
            durationTagText.setTextColor(getContext().getResources().getColor(R.color.red_main));
        }

        durationValueText.setText(String.valueOf(timerResp.getReadTimeChecked()));

        // 9999 or more gets a "+", e.g. 12000 reads as 12000+ followed by the minutes word.
        String tag = timerResp.getReadTimeChecked() >= 9999 ? "+" : "";

        String durationText = String.format(Locale.CHINA, "%d%s", timerResp.getReadTimeChecked(), tag + getResources().getString(R.string.minutes));
        actionText.setText(durationText);
        // The reward-button layout uses the wide coupon title and moves a smaller sign-in button
        // below the minutes; the other layout centres a larger button vertically.
        if (ReadConfigUtil.isTimeRewardButtonEnabled()) {
            couponTitleWideText.setText(timerResp.getGain_coupon_title());
            couponTitleWideText.setVisibility(View.VISIBLE);
            couponTitleText.setVisibility(View.GONE);
            signInButtonText.setTextSize(11);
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
        // Sign status 2, 1 and anything else each pick their own button label.
        if (timerResp.getSign_status() == 2) {
            signInButtonText.setText(getContext().getResources().getString(R.string.account_signed));
        } else if (timerResp.getSign_status() == 1) {
            signInButtonText.setText(getContext().getResources().getString(R.string.signin_supply));
        } else {
            signInButtonText.setText(getContext().getResources().getString(R.string.signin_receive_coupon));
        }
        // The default header image doubles as placeholder and error image, so a failed load still
        // shows a background.
        Glide.with(getContext()).load(timerResp.getBg_url()).placeholder(R.drawable.icon_shelf_read_duration_header_bg).error(R.drawable.icon_shelf_read_duration_header_bg).into(durationBgImage);
        durationBgImage.setVisibility(View.VISIBLE);
        durationBgImage.setOnClickListener(this);
        signInButtonText.setOnClickListener(this);
    }

    /**
     * Redirect ads report the click and open their target; a redirect from a non-deep-link path
     * also sets isReadPending so the shelf reloads when shown again. Download ads need app info
     * with a non-zero permission style, else the failure is reported with code 13. Any other type
     * is reported with code 2.
     */
    private void handleAdClick(boolean isDeeplink, WFADRespBean.DataBean.AdsBean adsBean){
        if(adsBean.isRedirectType()){
            adsBean.reportClick();
            if(!isDeeplink) {
                isReadPending = true;
            }
            adsBean.executeRedirectClick(getActivity());
        }else if(adsBean.isDownloadType()){
            if(adsBean.getAd_app_info() == null || adsBean.getAd_app_info().getPermissionStyle() == 0){
                AdReportUtil.reportClickFailure(adsBean,13,false,"下载类型广告信息无效");
                return;
            }
            handleDownloadAd(isDeeplink, adsBean);
        }else{
            AdReportUtil.reportClickFailure(adsBean,2,false,"未知的下载或跳转类型");
        }
    }

    /**
     * When the splash download action type is 2 and this is not a deep-link path, the ad goes out
     * as a sticky event and the splash transfer page opens to handle it. Otherwise the click is
     * reported and the download starts, through AdDownloadManager for ads of one source that have
     * material, else through the ad's own download click.
     */
    private void handleDownloadAd(boolean isDeeplink, WFADRespBean.DataBean.AdsBean adsBean){
        if(adsBean == null){
            AdReportUtil.reportClickFailure(null,1,false,"广告数据为空，无法响应");
            return;
        }
        // isReadPending is set before leaving, so the shelf reloads when the tab is shown again.
        if(ReaderPrefs.getSplashDownloadActionType() == 2 && !isDeeplink){
            isReadPending = true;
            SplashAdStickyEvent event = new SplashAdStickyEvent();
            event.setTag("SplashAdTransActivity");
            event.setAdsBean(adsBean);
            EventBus.getDefault().postSticky(event);
            ActivityNavigator.openUrl(getActivity(), "wkwnreader://app/go/splashadtrans");
        }else {
            adsBean.reportClick();
            // The AdDownloadManager path answers with tag welcome_activity, which the download
            // response handler at the end of this class picks up.
            if(adsBean.isGuangDianTongSource()){
                if(adsBean.getMaterial() != null) {
                    AdDownloadManager.getInstance().onAdClick(adsBean, GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT, "welcome_activity");
                    return;
                }
            }
            adsBean.executeDownloadClick(getActivity(), -1);
        }
    }

    private long feedAdRequestTime;

    /**
     * One loading dialog shared by showTip, openPanel and showLoadingDialog; its cancelable flag
     * is fixed when it is first built.
     */
    private LoadingDialog dataLoader;

    /**
     * Returns the trigger count kept in the static lastShelfIndex.
     */
    private int getShelfIndex() {
        return lastShelfIndex;
    }

    /**
     * Static, so it survives instances; onCreate fills it from saved state or UserUtils,
     * onSaveInstanceState writes it, and isShelfWithinLimit uses it as the limit of online books.
     */
    private static int lastShelfIndex;

    /**
     * Makes setBannerData report the first banner timing once per fragment.
     */
    private boolean bannerStatReported;

    private int shelfMode = -1;

    // 书架上非本地书的数量未超过上限时返回 true
    private boolean isShelfWithinLimit() {
        // A null book list counts as within the limit; local books are not counted.
        List<BookShelfModel> books = shelfBooks;
        if (books == null) {
            return true;
        }
        int onlineCount = 0;
        for (BookShelfModel model : books) {
            if (model.is_local_book != 1) {
                onlineCount++;
            }
        }
        BookshelfAdapter adapter = this.shelfAdapter;
        // A header item raises the limit by one, e.g. trigger count 3 allows 3 online books, or 4
        // when the adapter has a header.
        if (adapter != null && adapter.getHeaderItem() != null) {
            return onlineCount <= getShelfIndex() + 1;
        }
        return onlineCount <= getShelfIndex();
    }

    /**
     * Server ad switch; 1 lets syncs and resumes preload feed ads.
     */
    private boolean isAdShown () {
        return AdConfigUtil.getInstance().getConfig().getAd_show() == 1;
    }

    /**
     * Shared click handler for back-to-top, the bubble ad's image and close button, the header's
     * sign-in button, the toolbar duration text and the header background.
     */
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
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr1047", "wkr104702",
                            -1, query(), System.currentTimeMillis(), -1, jsonObject);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                intent.putExtra("sign_in_ext_source_id", "wkr104702");
                startActivity(intent);
                break;
            case R.id.tv_toolbar_read_duration:
                // The duration text ignores rapid taps and needs a login.
                if (ClickUtils.isClickTooFast()) {
                    break;
                }
                if (!VipUtil.isLogin()) {
                    break;
                }
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr1047", "wkr104701",
                        -1, query(), System.currentTimeMillis(), -1, null);
                // The earn-coins dialog gets the data that handleEarnCoinsInfoEvent stored in the
                // text's tag, or null; without that dialog MainActivity's earn tab opens.
                if (VipUtil.canShowReadEarnDialog()) {
                    ReadEarnCoinsRespBean.DataBean dataBean =
                            actionText.getTag() instanceof ReadEarnCoinsRespBean.DataBean
                                    ? (ReadEarnCoinsRespBean.DataBean) actionText.getTag() : null;
                    EarnCoinsDialog dialog = new EarnCoinsDialog(getActivity(), dataBean);
                    dialog.show();
                    StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr1048", "wkr104801",
                            -1, query(), System.currentTimeMillis(), -1, null);
                } else {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).clickEarnTab();
                    }
                }
                break;
            case R.id.iv_header_bg:
                StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr1047", "wkr104701",
                        -1, query(), System.currentTimeMillis(), -1, null);
                ActivityNavigator.openReadTimeReward(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * The one DeepLinkTimeoutTask; it keeps the fromDeepLink value of the first
     * registerDeepLinkWatch call and is reused by later ones.
     */
    private DeepLinkTimeoutTask refreshTask = null;

    /**
     * After a deep link is started, waits adDisplayDuration for the app to go to the background.
     * If onBackground comes first the deep link counts as a success (result 0) and the timeout is
     * cancelled; otherwise DeepLinkTimeoutTask reports failure (result 1) and falls back to the
     * normal click. lastClickTime marks the start.
     */
    private void registerDeepLinkWatch(boolean fromDeepLink, WFADRespBean.DataBean.AdsBean adsBean) {
        deepLinkAd = adsBean;
        lastClickTime = System.currentTimeMillis();
        if(refreshTask == null) {
            refreshTask = new DeepLinkTimeoutTask(fromDeepLink);
        }
        // Removing first leaves one pending timeout even when another deep link starts within the
        // window.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.postDelayed(refreshTask, adDisplayDuration);

        if(activityLifecycleCallback == null) {
            activityLifecycleCallback = new ActivityCallbackHelper.ActivityCallback() {
                @Override
                public void onBackground(Activity activity) {
                    // A background later than adDisplayDuration after the click is ignored.
                    if(System.currentTimeMillis() - lastClickTime > adDisplayDuration) {
                        return;
                    }
                    if(deepLinkAd != null) {
                        deepLinkAd.reportDeepLinkSuccess();
                        mainHandler.removeCallbacks(refreshTask);
                        // 跳转成功时 显示的是 0
                        AdReportUtil.reportDeepLinkResult(getPageName(),
                                deepLinkAd,
                                deepLinkAd.getAdPageType(), 0, "");
                    }
                    // Cleared so further background events are ignored until the next deep link.
                    lastClickTime = 0;
                }

                @Override
                public void onForeground(Activity activity) {
                }
            };
        }
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).register(activityLifecycleCallback);
    }

    private long lastClickTime = 0L;

    private void reportBookshelfEvent(String pageId, String moduleId) {
        try {
            JSONObject object = new JSONObject();
            object.put("bookshelf_type", "1");
            StatManager.getInstance().onClickEvent(
                    getPageName(),
                    getPageId(),
                    pageId,
                    moduleId,
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1, object);
        } catch (Exception e) {
        }
    }

    /**
     * Reports the click, then whether the target app is installed, using the package name from the
     * ad's app info or else the deep link itself. In-app wkwnreader links open directly and count
     * as success. External links open when some activity resolves them and are then watched by
     * registerDeepLinkWatch; when none resolves, the normal click runs and result 2 is reported.
     */
    private void handleDeeplinkAd(boolean isDeeplink, WFADRespBean.DataBean.AdsBean adsBean) {
        if(adsBean == null){
            AdReportUtil.reportClickFailure(null,1,false,"广告数据为空，无法响应");
            return;
        }
        AdReportUtil.reportAdClick(getPageName(), adsBean, adsBean.getAdPageType(),false);
        adsBean.reportClick();
        WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();
        // Without a deep link URL the method ends after the click reports.
        if (materialBean == null || TextUtils.isEmpty(materialBean.getDeeplink_url())) {
            return;
        }
        if (adsBean.getAd_app_info() != null && !TextUtils.isEmpty(adsBean.getAd_app_info().getPkg_name())) {
            //从广告的服务下行信息中获取包名，判断是否安装
            if (AppUtils.isAppInstalled(getActivity(), adsBean.getAd_app_info().getPkg_name())) {
                adsBean.reportDeeplinkAppInstalledUrls();
            } else {
                adsBean.reportDeepLinkAppUninstalledUrls();
            }
        } else {
            //从广告的deeplink链接中获取包名，判断是否安装
            if (ClickUtils.isDeepLinkInstalled(materialBean.getDeeplink_url())) {
                adsBean.reportDeeplinkAppInstalledUrls();
            } else {
                adsBean.reportDeepLinkAppNoInstallInfoUrls();
            }
        }
        String targetUrl = materialBean.getDeeplink_url();
        // In-app links open through ActivityNavigator and are reported as success at once, without
        // a watch.
        if (targetUrl.startsWith("wkwnreader")) {
            ActivityNavigator.openUrl(getActivity(), materialBean.getDeeplink_url());
            AdReportUtil.reportDeepLinkResult(getPageName(), adsBean, adsBean.getAdPageType(),
                    0, "");
            adsBean.reportDeepLinkPreClick();
            adsBean.reportDeepLinkSuccess();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            // resolveActivity returns null when no installed app handles the URL, which avoids an
            // ActivityNotFoundException from startActivity.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                ToastUtil.show(getString(R.string.deep_link_start_tip));
                startActivity(intent);
                adsBean.reportDeepLinkPreClick();
                registerDeepLinkWatch(isDeeplink, adsBean);


            } else {
                // No app handles the link, so the ad falls back to its redirect or download
                // handling.
                handleAdClick(isDeeplink, adsBean);
                adsBean.reportDeepLinkUninstalledFail();
                AdReportUtil.reportDeepLinkResult(getPageName(), adsBean, adsBean.getAdPageType(),
                        2, "");
            }
        }
    }

    /**
     * Image taps store the tap box and the press and release points into the ad, handle it as a
     * deep link or a normal click, then report the click with the same extras as the show. The
     * close button hides the bubble; with a positive timer tag it stores the close time so
     * isBubbleAdDismissed keeps it away today, otherwise it sets forceRefresh.
     */
    public void onBottomAdClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_ad_img:
                if (bubbleAd == null) {
                    break;
                }

                // WKImageView records where the finger went down and up; other views pass no
                // points.
                if (v instanceof WKImageView) {
                    WKImageView trackingView = (WKImageView) v;
                    Point clickPointUp = trackingView.getPointUp();
                    Point clickPointDown = trackingView.getPointDown();

                    AdInfoBean adInfoBean = new AdInfoBean(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    adInfoBean.setClickUpX(clickPointUp.x);
                    adInfoBean.setClickUpY(clickPointUp.y);

                    adInfoBean.setClickX(clickPointDown.x);
                    adInfoBean.setClickY(clickPointDown.y);
                    bubbleAd.injectAdInfoBean(adInfoBean);
                }

                if (AdPlayUtil.isDeeplinkAd(bubbleAd)) {
                    handleDeeplinkAd(false, bubbleAd);
                } else {
                    handleAdClick(false, bubbleAd);
                }
                bubbleAd.reportClick();
                try {
                    JSONObject extension = new JSONObject();
                    extension.put("adtype", bubbleAd.getBubbleAdType());
                    extension.put("slotid", bubbleAd.getSlot_id());
                    extension.put("reddot", adRedDot.getVisibility() == View.VISIBLE ? 1 : 0);
                    extension.put("close", adCloseButton.getVisibility() == View.VISIBLE ? 1 : 0);
                    extension.put("uniqid", bubbleAd.getUniqid());
                    extension.put("adId", bubbleAd.getAd_id());
                    extension.put("adType", bubbleAd.isVideoAdBean() ? 1 : 0);
                    extension.put("source", bubbleAd.getSource());
                    extension.put("qid", bubbleAd.getQid());
                    extension.put("sid", bubbleAd.getSid());
                    extension.put("adPageType", 3);
                    extension.put("adConductType", AdReportUtil.getAdConductType(bubbleAd, false));
                    StatManager.getInstance().onClickEvent(getPageName(), "wkr92", "wkr9201", "wkr920101", -1, null, System.currentTimeMillis(), -1, extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bottom_ad_close:
                bottomAdLayout.setVisibility(View.GONE);
                // refreshBottomBubbleAd stores the config's timer in the close button's tag, e.g.
                // a tag of 30 records the close time.
                if (v.getTag() != null && (v.getTag() instanceof Integer) && (int) v.getTag() > 0) {
                    //气泡关闭, 记录关闭时间
                    ReaderPrefs.setBookShelfBubbleCloseTime(System.currentTimeMillis());
                } else {
                    setForceRefresh(true);
                }
                try {
                    JSONObject extension = new JSONObject();
                    extension.put("adtype", bubbleAd == null ? 0 : bubbleAd.getBubbleAdType());
                    extension.put("slotid", bubbleAd != null ? bubbleAd.getSlot_id() : 0);
                    StatManager.getInstance().onClickEvent(getPageName(), "wkr92", "wkr9201", "wkr920102", -1, null, System.currentTimeMillis(), -1, extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    private boolean forceRefresh = false;

    /**
     * DownloadProgressListener callback: while the setting sheet is open for the same book, the
     * download row shows the percentage and stops taking taps.
     */
    @Override
    public void onProgressChanged(int bookId, int progress) {
        if (selectedBook == null || cacheViewHolder == null) {
            return;
        }
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            return;
        }
        // Progress for other books is ignored because the sheet shows one book at a time.
        if (selectedBook.book_id == bookId) {
            if (downloadDialog.isShowing()) {
                cacheViewHolder.layout.setClickable(false);
                cacheViewHolder.cacheText.setText(String.format(getResources().getString(R.string.downloading_progress_ex), progress));
            }
        }
    }

    /**
     * Colours the toolbar icons and actionText. isNight true (header fully expanded) uses grey
     * with a red sign-in dot, hides actionText and reports the header's sign-in and duration
     * blocks as shown; false (collapsed) uses white and shows actionText. Without duration data
     * the compact header is redrawn afterwards.
     */
    private void setMenuTheme(boolean isNight) {
        int grayColor = getResources().getColor(R.color.gray_33);
        int whiteColor = getResources().getColor(R.color.white_main);
        int redColor = getResources().getColor(R.color.red_main);
        MenuItem menuItemWifi = toolbar.getMenu().findItem(R.id.action_wifi);
        MenuItem menuItemSignIn = toolbar.getMenu().findItem(R.id.action_signin);
        MenuItem menuItemSearch = toolbar.getMenu().findItem(R.id.action_search);
        MenuItem menuItemOverFlow = toolbar.getMenu().findItem(R.id.action_more);
        ImageView iconWifi = null;
        ImageView iconSignIn = null;
        ImageView iconSearch = null;
        ImageView iconOverFlow = null;
        View whiteDot = null;
        // Only visible items that have action views are recoloured; hidden ones keep their colour.
        if(menuItemWifi != null && menuItemWifi.isVisible() && menuItemWifi.getActionView() != null) {
            iconWifi = (ImageView) menuItemWifi.getActionView().findViewById(R.id.ic_wifi);
        }
        if(menuItemSignIn != null && menuItemSignIn.isVisible() && menuItemSignIn.getActionView() != null) {
            iconSignIn = (ImageView) menuItemSignIn.getActionView().findViewById(R.id.ic_signin);
            whiteDot = menuItemSignIn.getActionView().findViewById(R.id.ic_signin_white_dot);
        }
        if(menuItemSearch != null && menuItemSearch.isVisible() && menuItemSearch.getActionView() != null) {
            iconSearch = (ImageView) menuItemSearch.getActionView().findViewById(R.id.ic_search);
        }
        if(menuItemOverFlow != null && menuItemOverFlow.isVisible() && menuItemOverFlow.getActionView() != null) {
            iconOverFlow = (ImageView) menuItemOverFlow.getActionView().findViewById(R.id.ic_more);
        }
        if(isNight) {
            actionText.setTextColor(grayColor);
            if(iconWifi != null) {
                iconWifi.setColorFilter(grayColor);
            }
            if(iconSignIn != null) {
                iconSignIn.setColorFilter(grayColor);
            }
            if(iconSearch != null) {
                iconSearch.setColorFilter(grayColor);
            }
            if(iconOverFlow != null) {
                iconOverFlow.setColorFilter(grayColor);
            }
            if (whiteDot != null && whiteDot.getBackground() instanceof GradientDrawable) {
                GradientDrawable bgShape = (GradientDrawable) whiteDot.getBackground();
                bgShape.setColor(redColor);
                whiteDot.setBackground(bgShape);
            }
            actionText.setVisibility(View.GONE);
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", readDurationData != null ? readDurationData.getSign_status() : 0);
                StatManager.getInstance()
                        .onShowEvent(getPageName(),
                                getPageId(),
                                "wkr1047",
                                "wkr104702",
                                -1,
                                query(), System.currentTimeMillis(), -1, jsonObject);
            }catch (Throwable t){
                t.printStackTrace();
            }
            StatManager.getInstance()
                    .onShowEvent(getPageName(),
                            getPageId(),
                            "wkr1047",
                            "wkr104701",
                            -1,
                            query(), System.currentTimeMillis(), -1, null);
        } else {
            actionText.setTextColor(whiteColor);
            if(iconWifi != null) {
                iconWifi.setColorFilter(whiteColor);
            }
            if(iconSignIn != null) {
                iconSignIn.setColorFilter(whiteColor);
            }
            if(iconSearch != null) {
                iconSearch.setColorFilter(whiteColor);
            }
            if(iconOverFlow != null) {
                iconOverFlow.setColorFilter(whiteColor);
            }
            if (whiteDot != null && whiteDot.getBackground() instanceof GradientDrawable) {
                GradientDrawable bgShape = (GradientDrawable) whiteDot.getBackground();
                bgShape.setColor(whiteColor);
                whiteDot.setBackground(bgShape);
            }
            actionText.setVisibility(View.VISIBLE);
        }
        // The compact header decides actionText's visibility again, overriding the choice above
        // when there is no duration data.
        if(!hasReadDuration()){
            updateReadDurationHeader(null);
        }
    }

    private boolean hasReadDuration() {
        return readDurationData != null;
    }

    /** The header ad may show (on the bubble's slot 7) while the shelf may show ads. */
    private boolean canShowHeaderAd() {
        return isShelfAdAllowed();
    }

    /** Hides the banner strip, folding it first when it is open. */
    private void dismissBanner(boolean animate) {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
        bannerView.setVisibility(View.GONE);
        bannerPlaceholder.setVisibility(View.GONE);
    }

    /** The ad slot of the shelf's feed ad, as the server configures it. */
    private int getAdSlotId() {
        return ConfigStore.getInt("shelf_ad_slot_id", 0);
    }

    /** How many books come before the feed ad, as the server configures it. */
    private int getFeedAdInsertPosition() {
        return ConfigStore.getInt("shelf_ad_position", 0);
    }

    /** The tag of this page's requests. */
    private String getRequestTag() {
        return "BookshelfFragment";
    }

    /** True when the shelf was last loaded more than five minutes ago. */
    private boolean isBookshelfStale() {
        return System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000;
    }

    private void notifyShelfItemsChanged(int type, int headerCount) {
        shelfAdapter.notifyDataSetChanged();
    }

    /** An empty shelf shows the state view's no-data page, with its link to the book store. */
    private void showEmptyView(boolean show) {
        if (show) {
            stateView.showNoData();
        } else {
            stateView.hide();
        }
    }

    private void setHasHeaderAd(boolean shown) {
        headerAdShown = shown;
    }

    private void hideBubbleAd() {
        bottomAdLayout.setVisibility(View.GONE);
    }

    /** Fetches the user's account again (e.g. the VIP just bought). */
    private void refreshUserInfo() {
        ChargePresenter.getInstance().refreshAccountInfo(null);
    }

    /**
     * Bundles page name, page code and query for BookshelfStatManager, with -1 as the fourth
     * value.
     */
    private ReportBaseModel getReportParams() {
        return new ReportBaseModel(getPageName(), getPageId(), query(), -1);
    }

    /**
     * Show event without extras; the helpers below fix the block and item codes for each node
     * kind.
     */
    private void reportShow(String positionCode, String itemCode, int index, int bookId) {
        StatManager.getInstance().onShowEvent(getPageName(), getPageId(), positionCode, itemCode, index, query(),
                System.currentTimeMillis(), bookId, null);
    }

    private void reportVipNodeShow(NodeDataWraper node) {
        reportShow("wkr1011", "wkr101104", -1, -1);
    }

    private void reportRecommendBookShow(BookshelfRecommendRespBean.DataBean book, int index) {
        reportShow("wkr1015", "wkr101502", index, -1);
    }

    private void reportBannerNodeShow(NodeDataWraper node) {
        reportShow("wkr101", "wkr10101", -1, -1);
    }

    private void reportInsertRecommendShow(BookShelfInsertRecommendBookRespBean.DataBean book) {
        reportShow("wkr1016", "wkr101601", -1, -1);
    }

    /** Shows the shelf's feed ad: the one cached, else a load is started (its event inserts it). */
    private void loadFeedAd(boolean refresh) {
        feedAdRequestTime = System.currentTimeMillis();
        BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
        if (adShelfModel != null) {
            insertFeedAd(adShelfModel, refresh);
        } else {
            BookShelfAdManager.getInstance().preloadAds(getActivity(), isSdkShelfAdEnabled(), getAdSlotId());
        }
    }

    private void updateItemDecoration() {
        recyclerView2.invalidateItemDecorations();
    }

    /**
     * The span lookup caches span indexes; after a header change the cache is cleared so rows do
     * not keep stale positions.
     */
    private void updateSpanSize() {
        gridLayoutManager.getSpanSizeLookup().invalidateSpanIndexCache();
    }

    /** Opens the user's coupons. */
    private void showCouponList(boolean fromVip, boolean select, List<?> coupons) {
        ActivityNavigator.openMyCouponIndexZero(getActivity());
    }

    /**
     * Runs after onCreateView: builds the layout manager and decorations, the hot-reading panel
     * and the toolbar menu, applies the current switch config as if SwitchConfSuccess had arrived,
     * and hooks the gesture detector.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler();
        initDialogListener();
        initMenu();
        // Called directly so the benefit and sign-in items match the config already loaded before
        // this fragment subscribed.
        handleGlobalConfigChanged(new SwitchConfSuccess());
        initGesture();
    }

    /**
     * Set once remote recommendation books have been shown. Afterwards local preload books are no
     * longer shown or loaded, and new-user stats use wkr27010102 instead of wkr27010103.
     */
    private boolean hasShownSubscribe;

    /**
     * Handles one pending launch target, in priority order: a pending read book, then a cover-list
     * URL, then a pending book detail. Each opens 100 ms later through the refresh layout's queue
     * and clears its source, so it runs once. The read book id is also kept in authState and
     * marked opened; the detail id is kept in loadCount.
     */
    private void jumpToPendingTarget() {
        if (WKRApplication.getInstance().getPendingReadBookId() > 0) {
            final int currentMode = WKRApplication.getInstance().getPendingReadBookId();
            authState = currentMode;
            BookCachePresenter.getInstance().markBookOpened(currentMode);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityNavigator.openReadBook(context, currentMode);
                    ChapterListPresenter.getInstance().reportJumpRead(1, currentMode);
                    WKRApplication.getInstance().setPendingReadBookId(-1);
                }
            }, 100);

        } else if (!StringUtil.isEmpty(WKRApplication.getInstance().getJumpCoverListUrl())) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the URL may have been cleared during the 100 ms delay.
                    if (!StringUtil.isEmpty(WKRApplication.getInstance().getJumpCoverListUrl())) {
                        ActivityNavigator.openUrl(context, WKRApplication.getInstance().getJumpCoverListUrl());
                        ChapterListPresenter.getInstance().reportJumpUrl(WKRApplication.getInstance().getJumpCoverListUrl());
                        WKRApplication.getInstance().setJumpCoverListUrl("");
                    }
                }
            }, 100);
        } else {
            if (ConfigDefaults.getPendingBookDetailId() > 0) {
                // loadCount receives the id, so handleOpenBookDetailEvent stops calling this
                // method.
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
     * With the benefit center on, the sign-in item and its dot are hidden. Otherwise a logged-in
     * user with sign-in status 1 gets the item, a show report and SignInIconShowReadyEvent the
     * first time it turns visible, then its icon and a sign-in status request; anyone else gets
     * the item and dot hidden.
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
            // Status 1 is read from ReaderSettings, so the item follows the last stored sign-in
            // status.
            if (UserUtils.isLoggedIn() && ReaderSettings.getInstance().getSigninStatus() == 1) {
                if (toolbar.getMenu() != null) {
                    if (toolbar.getMenu().findItem(R.id.action_signin) != null) {
                        MenuItem item = toolbar.getMenu().findItem(R.id.action_signin);
                        if (!item.isVisible()) {
                            item.setVisible(true);
                            StatManager.getInstance().onShowEvent(
                                    getPageName(),
                                    getPageId(),
                                    "wkr106",
                                    "wkr10601",
                                    -1,
                                    query(),
                                    System.currentTimeMillis(),
                                    -1, null);
                            // Posted only on the hidden-to-visible change, not on every config
                            // update.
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
     * Updates the sign-in item first. With the benefit center on, its item turns visible and its
     * click (opening the center's URL in WebViewActivity) is wired on that first change, the icon
     * is loaded and account info refreshed; with the center off the item hides.
     */
    private void updateBenefitMenu(){
        updateSignInIcon();
        if (ReaderPrefs.isBenefitCenterEnabled()) {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
                MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_benefit);
                if (!menuItem.isVisible()) {
                    menuItem.setVisible(true);
                    View actionView = menuItem.getActionView();
                    // The listener is set only when the item turns visible, so repeated config
                    // updates do not replace it.
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() == null) {
                                return;
                            }
                            reportBookshelfEvent("wkr106", "wkr10606");
                            String benefitUrl = ReaderPrefs.getBenefitCenterUrl();
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", benefitUrl);
                            intent.putExtra("wkwnreader.intent.extra.FINISH_WHEN_JUMP", false);
                            startActivity(intent);
                        }
                    });
                    reportBookshelfAction("wkr106", "wkr10606");
                }
                loadBenefitIcon();
            }
            ChargePresenter.getInstance().refreshAccountInfo(null);

        } else {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
                toolbar.getMenu().findItem(R.id.action_benefit).setVisible(false);
            }
        }
    }

    /**
     * Does nothing with the center off or without an unsigned icon URL. Otherwise the icon comes
     * from that URL with the bundled icon as placeholder and error image, or the bundled icon
     * directly when the app uses local icons.
     */
    private void loadBenefitIcon(){
        if (!ReaderPrefs.isBenefitCenterEnabled()) {
            return;
        }
        if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_benefit);
            // The URL check runs even for local icons, so local icons also need a configured URL.
            if(menuItem == null || menuItem.getActionView() == null|| StringUtil.isEmpty(ReaderPrefs.getBookshelfBenefitCenterUnsigninIcon())){
                return;
            }
            ImageView benefitIcon = (ImageView)menuItem.getActionView().findViewById(R.id.ic_benefit);
            if (WKRApplication.getInstance().useLocalIcons()) {
                benefitIcon.setImageResource(R.drawable.icon_benefit);
            } else {
                Glide.with(this)
                        .load(ReaderPrefs.getBookshelfBenefitCenterUnsigninIcon())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)//设置缓存下载图片
                        .placeholder(R.drawable.icon_benefit)
                        .error(R.drawable.icon_benefit)
                        .into(benefitIcon);
            }
        }
    }

    /**
     * Reads the saved layout mode, builds the 12-span manager and both decorations, attaches the
     * refresh listeners, handles any pending launch target and starts listening to download
     * progress, which onDestroy stops.
     */
    private void initRecycler() {
        gridMode = ReaderSettings.getInstance().isGridMode();
        recyclerView = recyclerView2;
        // 12 spans let the adapter's span lookup give each row type its own width; a span size of
        // 12 fills a row.
        gridLayoutManager = new GridLayoutManager(context, 12);

        itemDecoration = new GridSpacingItemDecoration(context, DensityUtil.dp2px(16.0F), DensityUtil.dp2px(16.0F));
        listItemDecoration = new ShelfListItemDecoration(getContext(), DensityUtil.dp2px(21.0F), DensityUtil.dp2px(16.0F)) {
            @Override
            protected int getItemSpacing(int spanCount) {
                return -1;
            }
        };

        // The grid decoration needs init before it is first added in showShelfList.
        itemDecoration.init();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // Runs here, once the refresh layout exists, because the pending targets are posted on it.
        jumpToPendingTarget();
        DownloadManager.getInstance().addProgressListener(this);
        downloadAdConfig = ReadConfigUtil.getDownloadBookAfterVideoConfig();
    }

    private ShelfListItemDecoration listItemDecoration = null;

    /**
     * Inflates the toolbar menu and wires the sign-in, search, overflow, external-app and
     * phone-benefit items. The search item reports its show here; the overflow click reports the
     * entries it is about to show, then opens the popup.
     */
    private void initMenu() {
        toolbar.inflateMenu(R.menu.book_shelf_manage);
        MenuItem loginItem = toolbar.getMenu().findItem(R.id.action_signin);
        if (null != loginItem && null != loginItem.getActionView()) {
            loginItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr106", "wkr10601", -1, query(), System.currentTimeMillis(), -1, null);
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    intent.putExtra("sign_in_ext_source_id", "wkr10601");
                    startActivity(intent);
                }
            });
        }

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        if (null != searchItem && null != searchItem.getActionView()) {
            StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr106", "wkr10607", -1, query(), System.currentTimeMillis(), -1, null);
            searchItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr106", "wkr10607", -1, query(), System.currentTimeMillis(), -1, null);
                    ActivityNavigator.openSearch(getContext());
                }
            });
        }

        MenuItem actionMore = toolbar.getMenu().findItem(R.id.action_more);
        if (null != actionMore && null != actionMore.getActionView()) {
            final ImageView ivMore = (ImageView) actionMore.getActionView().findViewById(R.id.ic_more);
            actionMore.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject obj = new JSONObject();
                        JSONArray clicked_area = new JSONArray();

                        if (shelfBooks != null && !shelfBooks.isEmpty()) {
                            clicked_area.put("\u6279\u91cf\u7ba1\u7406");
                        }
                        clicked_area.put("\u6700\u8fd1\u9605\u8bfb");
                        boolean purchaseButtonVisible = !ReadConfigUtil.isFlagEnabled();
                        if (purchaseButtonVisible) {
                            clicked_area.put("\u81ea\u52a8\u8d2d\u4e70");
                        }

                        clicked_area.put(gridMode ? getString(R.string.list_mode) : getString(R.string.grid_mode));
                        obj.put("content", clicked_area);

                        StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr106", "wkr10604", -1, query(), System.currentTimeMillis(), -1, obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showPopupMenu(ivMore);
                }
            });
        }

        MenuItem actionWifi = toolbar.getMenu().findItem(R.id.action_wifi);
        if (null != actionWifi && null != actionWifi.getActionView()) {
            actionWifi.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr106", "wkr10603", -1, query(), System.currentTimeMillis(), -1, null);

                        // Launch the installed app directly, otherwise open its download page
                        Intent intent = null;
                        // Launches the app with that package when it is installed; otherwise opens
                        // the download URL from ReaderSettings when one is set, and does nothing
                        // when none is.
                        if (AppUtils.isAppInstalled(getActivity(), "com.quararex.lantern.wifilocating")) {
                            intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.quararex.lantern.wifilocating");
                        }
                        if (null == intent) {
                            if (!StringUtil.isEmpty(ReaderSettings.getInstance().getWifiKeyDownloadUrl())) {
                                ActivityNavigator.openUrl(getActivity(), ReaderSettings.getInstance().getWifiKeyDownloadUrl());
                            }
                        } else {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The external-app item starts hidden; handleBookShelfWifiStatus also hides it.
            actionWifi.setVisible(false);
        }
        setupBenefitPhoneMenu();
    }

    /**
     * type carries the adapter's layout mode (1 list, 2 grid); the exception from a missing
     * adapter is swallowed.
     */
    private void reportClick(String eventId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", shelfAdapter.getShowType());
            StatManager.getInstance().onCustomEvent(getPageName(), getPageId(), null, eventId, -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e) {
        }
    }

    /**
     * Stamps lastLoadTime as the start of the new-user recommendation period that reportNewUserRec
     * measures, and reports the start.
     */
    private void reportNewUserStart(String strategy_id) {
        try {
            lastLoadTime = System.currentTimeMillis();
            JSONObject obj = new JSONObject();
            obj.put("newuser_rec_style", "1");
            StatManager.getInstance().onCustomEvent(getPageName(), getPageId(), null, "wkr27010144", -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e) {
        }
    }

    /**
     * Preloads the hot-reading data in the style read here (0 hot-reading list, anything else
     * categories) and makes the panel host the matching child fragment: a show not from the left
     * replaces it in, a hide from the left removes it. The style stays fixed for this view even if
     * the preference changes. Also wires the duration text click and registers the audio listener.
     */
    private void initDialogListener() {
        final int style = ReaderPrefs.getHotReadingClassificationSwitch();
        if (style == 0) {
            PreloadManager.getInstance().loadHotReadingData();
        } else {
            PreloadManager.getInstance().loadClassificationData();
        }
        dialogGroup.setOnShowOrHideListener(new CustomDialogViewGroup.OnShowOrHideListener() {
            @Override
            public void onHide(boolean isShowFromLeft) {
                if (panelListener != null) {
                    panelListener.onPanelHidden();
                }
                Fragment hotReadingFragment = null;
                if (style == 0) {
                    hotReadingFragment = getChildFragmentManager().findFragmentByTag(HotReadingFragment.class.getSimpleName());
                } else {
                    hotReadingFragment = getChildFragmentManager().findFragmentByTag(HotReadingCategoryFragment.class.getSimpleName());
                }
                // The child fragment is removed only for hides from the left; other hides leave it
                // in place.
                if (isShowFromLeft && hotReadingFragment != null) {
                    getChildFragmentManager().beginTransaction().remove(hotReadingFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onShow(boolean isShowFromLeft) {
                if (!isShowFromLeft) {
                    if (panelListener != null) {
                        panelListener.onPanelShown();
                    }
                    if (style == 0) {
                        final HotReadingFragment hotReadingDialogFragment2 = HotReadingFragment.newInstance(getPageId());
                        // commitAllowingStateLoss lets the panel appear even after the activity
                        // saved its state, at the cost of losing that change on restore.
                        getChildFragmentManager().beginTransaction().replace(dialogGroup.getContainerID(), hotReadingDialogFragment2, HotReadingFragment.class.getSimpleName()).commitAllowingStateLoss();
                        hotReadingDialogFragment2.setOnCloseListener(new HotReadingFragment.OnCloseListener() {
                            @Override
                            public void onCloseClick() {
                                dialogGroup.dismiss();
                            }
                        });
                    } else {
                        final HotReadingCategoryFragment hotReadingDialogFragment = HotReadingCategoryFragment.newInstance(getPageId());
                        getChildFragmentManager().beginTransaction().replace(dialogGroup.getContainerID(), hotReadingDialogFragment, HotReadingCategoryFragment.class.getSimpleName()).commitAllowingStateLoss();
                        hotReadingDialogFragment.setOnCloseListener(new HotReadingCategoryFragment.OnCloseListener() {
                            @Override
                            public void onCloseClick() {
                                dialogGroup.dismiss();
                            }
                        });
                    }
                    ReaderPrefs.updateHotReadingDialogStats(UserUtils.getCurrentTimestamp(), true);
                    PreloadManager.getInstance().setHotReadingShown(true);
                }
            }
        });
        actionText.setOnClickListener(this);
        AudioPlayerManager.registerListener(audioListener);
    }

    /**
     * Both the detector and the listener are made once and reused if initGesture runs again.
     */
    private void initGesture() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new SimpleGestureListener("BookshelfFragment"));
        }
        if (activityCallback == null) {
            activityCallback = new BaseActivity.TouchEventListener() {
                @Override
                public void onDispatchTouchEvent(MotionEvent ev) {
                    // Touches reach the detector only while this fragment is visible, so another
                    // tab's gestures are not seen here.
                    if (!BookshelfFragment.this.isVisible()) {
                        return;
                    }
                    gestureDetector.onTouchEvent(ev);
                }
            };
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addTouchEventListener(activityCallback);
        }
    }

    /**
     * Loads the configured sign-in logo with the default icon as placeholder and error image;
     * without a URL the current image stays.
     */
    private void loadSignInIcon() {
        ImageView signImg = toolbar.findViewById(R.id.ic_signin);

        if (signImg != null) {
            if (!StringUtil.isEmpty(ReaderSettings.getInstance().getSigninLogoUrl())) {
                Glide.with(BookshelfFragment.this)
                        .load(ReaderSettings.getInstance().getSigninLogoUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.ic_signin)
                        .error(R.drawable.ic_signin)
                        .into(signImg);
            }
        }
    }

    /**
     * 显示更多菜单
     */
    private void showPopupMenu(View anchorView) {
        // The popup is built once; the items are rebuilt on each open, so the layout entry matches
        // the current mode and shelf.
        if (menuPopup == null) {
            menuPopup = new ShelfMenuPopup(getActivity());
        }
        List<PopupMenuItem> menuItems = buildShelfMenuItems();
        menuPopup.setItems(menuItems);
        menuPopup.setOnMenuItemClickListener(new ShelfMenuPopup.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position) {
                // These positions follow the order of the items returned by
                // buildShelfMenuItems(): manage, history, auto-buy, layout.
                switch (position) {
                    case 0:
                        onManageClick();
                        break;
                    case 1:
                        ActivityNavigator.openBookHistory(getActivity());
                        break;
                    case 2:
                        openAutoBuySettings();
                        break;
                    case 3:
                        toggleGridMode();
                        break;
                }
            }
        });
        menuPopup.showAsDropDown(anchorView);
    }

    /**
     * 打开自动订阅设置页面
     */
    public void openAutoBuySettings() {
        StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr103", "wkr10302", -1, query(), System.currentTimeMillis(), -1,
                null);
        Intent intent = new Intent(getActivity(), AutoBuyActivity.class);
        startActivity(intent);
    }


    private TextView actionView;

    public void onSearchClick() {
        StatManager.getInstance().onClickEvent(getPageName(), getPageId(),
                "wkr103", "wkr10301", -1, query(), System.currentTimeMillis(), -1, null);
        ActivityNavigator.openSearch(context);
    }

    /**
     * 切换模式
     */
    public void toggleGridMode() {
        if (null == shelfAdapter) {
            return;
        }
        postAutoRefresh();
        try {
            JSONObject data = new JSONObject();
            // gridMode true means the switch goes to list, so it reports 1, and grid reports 2.
            data.put("type", gridMode ? 1 : 2);
            StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr103", "wkr10304", -1, query(), System.currentTimeMillis(), -1, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int bannerCount = shelfAdapter.getBannerCount();

        if (gridMode) {
            gridMode = false;
            // The position is read before the adapter changes so the same row stays on top after
            // the swap.
            int firstItemPos = gridLayoutManager.findFirstVisibleItemPosition();
            shelfAdapter.setShowType(1);
            updateRefreshEnabled();
            // List mode resets the adapter's span lookup; grid mode installs it on the manager
            // below.
            shelfAdapter.resetSpanSizeLookup();
            shelfAdapter.setBooks(shelfBooks);
            recyclerView.removeItemDecoration(listItemDecoration);
            recyclerView.addItemDecoration(listItemDecoration);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.scrollToPosition(firstItemPos);
        } else {
            gridMode = true;
            int firstItemPos = gridLayoutManager.findFirstVisibleItemPosition();
            shelfAdapter.setShowType(2);
            updateRefreshEnabled();
            shelfAdapter.setBooks(shelfBooks);
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
            shelfAdapter.setSpanSizeLookup(gridLayoutManager);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.scrollToPosition(firstItemPos);
        }
        // Saved before reporting so the next launch starts in this mode.
        ReaderSettings.getInstance().setGridMode(gridMode);
        BookShelfDataManager.getInstance().setShelfLayoutMode(gridMode ? 2 : 1, false);
        if (bannerCount != shelfAdapter.getBannerCount()) {
            reportShelfShow();
        }
        if (shelfAdapter != null) {
            // New-user recommendation stats use wkr27010103 before remote recommendations were
            // shown and wkr27010102 after.
            if (!hasShownSubscribe && shelfAdapter.hasRecommendItem()) {
                reportClick("wkr27010103");
                reportNewUserStart("wkr27010103");
            } else if (hasShownSubscribe && shelfAdapter.hasRecommendItem()) {
                reportClick("wkr27010102");
                reportNewUserStart("wkr27010102");
            }
        }
    }

    /**
     * Shows the phone-benefit item only when its URL is configured, reporting that show. The click
     * listener is set either way and opens the configured URL when one exists. Ends by redrawing
     * the compact header, which drops title and divider when that URL exists.
     */
    public void setupBenefitPhoneMenu() {
        MenuItem benefitMenuItem = toolbar.getMenu().findItem(R.id.action_benefit_phone);
        if (benefitMenuItem != null && benefitMenuItem.getActionView() != null) {
            if (ReadConfigUtil.hasBenefitPhoneUrl()) {
                benefitMenuItem.setVisible(true);
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(),
                        "wkr106", "wkr10608", -1, query(), System.currentTimeMillis(), -1, null);
            } else {
                benefitMenuItem.setVisible(false);
            }
            // A missing config makes the click a no-op after the click report.
            benefitMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatManager.getInstance().onClickEvent(getPageName(), getPageId(),
                            "wkr106", "wkr10608", -1, query(), System.currentTimeMillis(), -1, null);
                    BenefitPhoneConfigBean benefitPhoneConfigBean = ReadConfigUtil.getBenefitPhoneConfig();
                    if (null != benefitPhoneConfigBean) {
                        try {
                            ActivityNavigator.openUrl(getActivity(), benefitPhoneConfigBean.url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Redrawn with null data here, so a full duration panel is replaced until new duration
        // data arrives.
        updateReadDurationHeader(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGlobalConfigChanged(SwitchConfSuccess event) {
        updateBenefitMenu();
    }

    public boolean isNormalMode() {
        return shelfMode != 1;
    }

    /**
     * Opens the whole-book purchase panel for selectedBook, inflating it from its ViewStub once;
     * with no selected book MainActivity continues its dialog queue instead. wholeBook and
     * canUseCoupon come from the undownloaded-count and voucher handlers.
     */
    private void showEpubSubscribeView(boolean wholeBook, boolean canUseCoupon, List<CouponBean> redEnvelopes) {
        if (selectedBook == null) {
            showMainActivityPage();
            return;
        }
        EpubSubscribeCallback subscribeCallback = new EpubSubscribeCallback() {

            @Override
            public void onViewHidden() {
                isEpubSubscribing = false;
                // onVipTipsClicked sets hasLoadedData, so a dismiss that leads to the VIP flow does
                // not advance MainActivity's dialog queue.
                if (!hasLoadedData) {
                    showMainActivityPage();
                }
            }

            @Override
            public void onLoadingMessage(String panelName) {
                // The panel's loading message shows in the shared loader.
                BookshelfFragment.this.openPanel(panelName);
            }

            @Override
            public Activity getActivity() {
                return BookshelfFragment.this.getActivity();
            }

            @Override
            public void onHideLoading() {
                BookshelfFragment.this.dismissLoadingDialog();
            }

            @Override
            public String getPageCode() {
                return BookshelfFragment.this.getPageId();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BookshelfFragment.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public String getSourceId() {
                return BookshelfFragment.this.getPageName();
            }

            @Override
            public void onPayCancel() {

            }

            @Override
            public void onPayFailed() {

            }

            @Override
            public void onVipTipsClicked() {
                hasLoadedData = true;
                requestVipRead("wkr101104_EPUB");
            }

            @Override
            public void onWholeBuySuccess(BuyWholeBookRespBean.DataBean data, String bookId) {
                if (data != null) {
                    ToastUtil.show(getString(R.string.subscribe_success));
                    ChapterCache.getInstance().onWholeBookBought(data.getBook_id(), bookId);

                }
            }
        };
        // The ViewStub inflates once, so the callback built above is installed only with the first
        // panel.
        if (epubSubscribeView == null) {
            ViewStub viewStub = (ViewStub) getActivity().findViewById(R.id.viewStub_new_subscribe_epub);
            epubSubscribeView = (NewEpubSubscribeView) viewStub.inflate();
            epubSubscribeView.setEpubSubscribeHelper(subscribeCallback);
        }
        epubSubscribeView.setPurchaseData(selectedBook.book_type, selectedBook.book_id,
                selectedBook.price, 0L, "BookShelf", "wkr10403",
                adCount, selectedBook.in_app, wholeBook, canUseCoupon, redEnvelopes, null);
        isEpubSubscribing = true;
    }

    /**
     * Reports the inserted recommendation block, each of its books when the insert style is 1, and
     * its category link with cate1_id; a null block sends nothing.
     */
    private void reportInsertRecommendStat(BookShelfInsertRecommendBookRespBean.DataBean data) {
        if (data == null) {
            return;
        }

        StatManager.getInstance().reportExposure(getPageName(), getPageId(), "wkr1046", "wkr104601", data.getBook_id(), query(), System.currentTimeMillis(), -1,
                null);

        if (ReaderPrefs.getBookShelfInsertRecommendConfStyle() == 1 &&
                data.getItems() != null && ! data.getItems().isEmpty()) {
            for (BookInfoBean bookInfoBean : data.getItems()) {
                if (bookInfoBean == null) {
                    continue;
                }
                StatParams statParams = new StatParams();
                statParams.put("bookid", bookInfoBean.getId());
                StatManager.getInstance().reportExposure(getPageName(), getPageId(), "wkr1046", "wkr104602", data.getBook_id(), query(), System.currentTimeMillis(), bookInfoBean.getId(),
                        statParams);
            }
        }

        StatParams statParams = new StatParams();
        statParams.put("cate1_id", data.getCate1_id());
        StatManager.getInstance().reportExposure(getPageName(), getPageId(), "wkr1046", "wkr104603", data.getBook_id(), query(), System.currentTimeMillis(), -1,
                statParams);
    }

    /**
     * Shows the shared loader with the message when one is given; nothing happens on a hidden or
     * finishing page. cancelable applies only when the loader is first built.
     */
    private void showTip(String message, boolean cancelable) {
        if (isPageInvalid()) {
            return;
        }
        if (dataLoader == null) {
            dataLoader = new LoadingDialog(getActivity(), cancelable);
        }
        if (TextUtils.isEmpty(message)) {
            dataLoader.showLoading();
        } else {
            dataLoader.showLoading(message);
        }
    }

    /**
     * Hands the book to SubscribeApi with item code wkr10403, the same code the download row
     * reports.
     */
    private void startSubscribe(int bookId) {
        SubscribeApi.SubscribeParamsBuilder builder = new SubscribeApi.SubscribeParamsBuilder(bookId);
        builder.setItemCode("wkr10403");
        SubscribeApi.Params params = builder.build();
        SubscribeApi.getInstance().subscribe(getActivity(), params, null);
    }

    private void collapseBanner(boolean visible) {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
    }

    /**
     * Lets MainActivity show its next queued dialog, only while this tab is visible to the user.
     */
    private void showMainActivityPage() {
        if (isVisible() && getUserVisibleHint()) {
            ((MainActivity) getActivity()).showNextDialog();
        }
    }

    /**
     * Adds a recommended book to the shelf with its recommendation ids and saves them in
     * RecommendManager; a null item is ignored.
     */
    @Override
    public void onRecommendAddClick(int position, BookshelfRecommendRespBean.DataBean data) {
        if (data == null) {
            return;
        }
        try {
            StatManager.getInstance().setLastBlock("wkr1037");
            new JSONObject().put("view_type", data.getItemViewType());
            StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr1037", "wkr103701", data.getId(), query(), System.currentTimeMillis(), -1,
                    null);
        } catch (Exception e) {
        }
        BookShelfDataManager.getInstance().addToShelf(data.getId(), true, null, getPageName(), getPageId(),
                "recommend_book_add_shelf_btn", data.getUpack_rec_id(), data.getCpack_uni_rec_id(), true);
        RecommendManager.getInstance().save(new RecommendModel(data.getId(), data.getCpack_uni_rec_id(), data.getUpack_rec_id()));
    }

    /**
     * Builds or reuses the bottom sheet of book actions for bookShelfModel and stores it as
     * selectedBook. It fills cover, corner mark, author, name and latest chapter, wires detail,
     * chapter list, delete, download and auto-subscribe rows, and reports each row shown.
     * Listeners are set again on every call because the sheet is shared by all books.
     */
    public void showBookSettingDialog(BookShelfModel bookShelfModel) {
        this.selectedBook = bookShelfModel;
        int bookId = selectedBook.book_id;
        String book_name = bookShelfModel.book_name;
        // The content is set after the first show so the AlertDialog's own layout, installed when
        // it is first shown, does not replace it.
        if (downloadDialog == null) {
            downloadDialog = new AlertDialog.Builder(context, R.style.bookshelf_dialog_setting).create();
            downloadDialog.getWindow().setDimAmount(0.19f);
            downloadDialog.show();
            //设置布局
            downloadDialog.getWindow().setContentView(R.layout.dialog_bookshelf_setting);
        } else {
            downloadDialog.show();
        }

        StatParams statParams = new StatParams();
        statParams.put("is_audio_book", bookShelfModel.audio_flag);

        StatManager.getInstance().reportExposure(getPageName(), getPageId(), "wkr104", "wkr10407", bookId, query(), System.currentTimeMillis(), -1,
                statParams);



        if (!StringUtil.isEmpty(bookShelfModel.cover)) {
            ImageView coverImg = (ImageView) downloadDialog.getWindow().findViewById(R.id.img_view_book_bg);
            GlideUtils.loadImgFromUrl(context, bookShelfModel.cover, coverImg, R.drawable.ic_default_cover);
        }
        CornerMarkView cornerMarkView = (CornerMarkView) downloadDialog.getWindow ().findViewById(R.id.corner_mark_view);
        // The first matching mark wins: VIP (only for a VIP user with VIP open), then free,
        // discount and limited-free; otherwise the mark hides.
        if (BookMarkUtils.isVipMark(bookShelfModel.mark) && VipUtil.isVipOpen() && VipUtil.isVip()) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(7);
        } else if (BookMarkUtils.isFreeMark(bookShelfModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(2);
        } else if (BookMarkUtils.isDiscountMark(bookShelfModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(3);
        } else if (BookMarkUtils.isLimitFreeMark(bookShelfModel.mark)) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(6);
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }

        if(StringUtil.isEmpty(bookShelfModel.author_name)){
            downloadDialog.getWindow().findViewById(R.id.img_auth_icon).setVisibility(View.GONE);
        }else {
            downloadDialog.getWindow().findViewById(R.id.img_auth_icon).setVisibility(View.VISIBLE);
            TextView price = (TextView) downloadDialog.getWindow().findViewById(R.id.txt_auth);
            price.setText(bookShelfModel.author_name.concat(getString(R.string.author_suffix)));
        }
        TextView txt_book_name = (TextView) downloadDialog.getWindow().findViewById(R.id.txt_book_name);
        txt_book_name.setText(bookShelfModel.book_name);

        TextView txt_chapter = (TextView) downloadDialog.getWindow().findViewById(com.zalroro.ad.yzz.R.id.desc);
        //获取章节最新章节
        String tipStr = bookShelfModel.last_update_chapter_text;
        // Latest chapter text: the stored text, else the updated prefix plus the last chapter
        // name, else the no-update string; empty when the book has no name.
        if(StringUtil.isEmpty(bookShelfModel.book_name)){
            tipStr="";
        }else  if (StringUtil.isEmpty(tipStr)) {
            String chapterName = bookShelfModel.last_update_chapter_name;
            if(StringUtil.isEmpty(chapterName)){
                tipStr =getString(R.string.no_update);
            }else {
                tipStr = getString(R.string.book_updated).concat(StringUtil.nullToEmpty (chapterName));
            }

        }
        txt_chapter.setText(tipStr);
        //配置dialog的位置大小
        downloadDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        downloadDialog.getWindow().setAttributes(layoutParams);

        //点击事件
        downloadDialog.getWindow().findViewById(R.id.ll_bookdetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                // Audio books with an audio_book_id open that book's detail; any other book opens
                // its own.
                int audioBookId = 0;
                if (bookShelfModel.audio_flag == 1 && bookShelfModel.audio_book_id > 0) {
                    audioBookId = bookShelfModel.audio_book_id;
                }
                if (audioBookId <= 0) {
                    audioBookId = bookId;
                }
                ActivityNavigator.openBookDetailSimple(context, audioBookId, bookShelfModel.book_name, true);
            }
        });

        downloadDialog.getWindow().findViewById(R.id.ll_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                Intent intent = new Intent(context, BookChapterActivity.class);
                intent.putExtra("book_id", bookId);
                startActivity(intent);
                EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr104", "wx_user_event", bookId, query(),
                        System.currentTimeMillis(),
                        "wkr10402",
                        null);
                StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr104", "wkr10402", bookId, query(), System.currentTimeMillis(), -1,
                        null);
            }
        });
        EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                "wkr10402",
                null);

        StatManager.getInstance().reportExposure(getPageName(), getPageId(), "wkr104", "wkr10402", bookId, query(), System.currentTimeMillis(), -1,
                null);
        downloadDialog.getWindow().findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(bookId, book_name, downloadDialog);
                EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                        "wkr10404",
                        null);
                StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr104", "wkr10404", bookId, query(), System.currentTimeMillis(), -1,
                        null);
            }
        });
        EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                "wkr10404",
                null);
        StatManager.getInstance().reportExposure(getPageName(), getPageId(), "wkr104", "wkr10404", bookId, query(), System.currentTimeMillis(), -1,
                null);

        LinearLayout ll_cache = (LinearLayout) downloadDialog.getWindow().findViewById(R.id.ll_cache);
        if (cacheViewHolder == null) {
            cacheViewHolder = new CacheViewHolder(ll_cache);
        }
        // The download row needs charging open and a book not marked disable_dl. With no purchase
        // needed and no video config it offers a plain download; otherwise a running download
        // shows its percentage and takes no taps.
        if (UserUtils.isChargeOpen()
                && bookShelfModel.disable_dl != 1) {
            EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                    "wkr10403",
                    null);
            StatManager.getInstance().reportExposure(getPageName(), getPageId(), "wkr104", "wkr10403", bookId, query(), System.currentTimeMillis(), -1,
                    null);

            ll_cache.setVisibility(View.VISIBLE);
            ll_cache.setEnabled(true);
            ll_cache.setClickable(true);
            if (!isBookPurchaseRequired() && downloadAdConfig == null) {
                cacheViewHolder.cacheText.setText(R.string.download_only);
            } else {
                // A positive value means a download is running for this book.
                int percentage = DownloadManager.getInstance().getDownloadProgress(bookId);
                if (percentage > 0) {
                    ll_cache.setClickable(false);
                    cacheViewHolder.cacheText.setText(String.format(getResources().getString(R.string.downloading_progress_ex), percentage));
                } else {
                    if (bookShelfModel.has_local == 0) {
                        ll_cache.setClickable(true);
                        cacheViewHolder.cacheText.setText(R.string.download_only);
                    }
                    this.deleteBook(bookId);
                }
            }
            ll_cache.setOnClickListener(new CacheClickListener(this, bookId));

        } else {
            ll_cache.setVisibility(View.GONE);
        }

        CompoundButton imgSubscribe = (CompoundButton) downloadDialog.getWindow().findViewById(R.id.img_subscribe);
        View llSubscribe = downloadDialog.getWindow().findViewById(R.id.ll_subscribe);
        //自动订阅
        if (UserUtils.isChargeOpen() && bookShelfModel.audio_flag != 1 && !(bookShelfModel.buy_type == 1 || bookShelfModel.buy_type == 2)) {
            EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                    "wkr10401",
                    null);
            StatManager.getInstance().reportExposure(getPageName(), getPageId(), "wkr104", "wkr10401", bookId, query(), System.currentTimeMillis(), -1,
                    null);

            llSubscribe.setVisibility(View.VISIBLE);
            BookReadStatusModel bookReadStatusModel = BookCachePresenter.getInstance().getReadStatus(bookId);
            if (bookReadStatusModel != null && bookReadStatusModel.auto_buy > 0) {
                imgSubscribe.setChecked(true);
            }
            imgSubscribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        JSONObject extraData = new JSONObject();
                        extraData.put("autobuy", isChecked ? 1 : 0);
                        EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                                "wkr10401",
                                extraData);
                        StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr104", "wkr10401", bookId, query(), System.currentTimeMillis(), -1,
                                extraData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Offline under switch state 0 the change is undone without firing this
                    // listener again: it is detached, the box reset, and the listener reattached.
                    if (UserUtils.getAutoBuySwitchState() == 0 && !NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        buttonView.setOnCheckedChangeListener(this);
                        ToastUtil.showToast(R.string.network_exception_tips);
                        return;
                    }

                    if (isChecked) {
                        BookCachePresenter.getInstance().setAutoBuy(bookId, 1);
                    } else {
                        BookCachePresenter.getInstance().setAutoBuy(bookId, 0);
                    }
                    // Records that this book's auto-buy was set from here.
                    ReaderSettings.getInstance().addHandledAutoBuyBook(bookId);
                    ReaderSettings.getInstance().removeHandledAutoBuyByUser(bookId);
                }
            });

        } else {
            llSubscribe.setVisibility(View.GONE);
        }
    }

    /**
     * Back goes first to a fullscreen video, then the expanded banner, then the open purchase
     * panel; a panel busy paying swallows back without closing. Returns false when nothing here
     * used the press.
     */
    public boolean handleBackPressed() {
        if (Jzvd.backPress()) {
            return true;
        }
        if (bannerView.isExpanded()) {
            bannerView.collapse();
            return true;
        }
        // A panel that is still subscribing or purchasing stays open, but the press is still
        // consumed.
        if (isBatchSubscribing) {
            if(batchSubscribeView != null && batchSubscribeView.isSubscribing()){
                return true;
            }
            dismissBatchSubscribe();
            return true;
        }
        if (isEpubSubscribing) {
            if(epubSubscribeView != null && epubSubscribeView.isPurchasing()){
                return true;
            }
            dismissEpubSubscribe();
            return true;
        }

        if(vipSubscribeView != null && isVipSubscribing){
            vipSubscribeView.hide();
            isVipSubscribing = false;
            return true;
        }
        return false;
    }

    /**
     * Acts only when the long-press config is 1: reports under wkr1014 for local preload books or
     * wkr1015 otherwise, adds the book and toasts. Errors are swallowed.
     */
    @Override
    public void onRecommendItemLongClick(int tag, View view, BookshelfRecommendRespBean.DataBean bean) {
        try {
            if (1 == ReaderPrefs.getLongClickAddShelfConf()) {
                StatManager.getInstance().setLastBlock("wkr1015");
                JSONObject data = new JSONObject();
                data.put("upack", bean.getUpack_rec_id());
                data.put("cpack", bean.getCpack_uni_rec_id());
                if (bean.isLocalPreloadBook()) {
                    EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr1014", "wx_user_event", bean.getId(), query(), System.currentTimeMillis(), "wkr10201", data);
                    StatManager.getInstance().onCustomEvent(getPageName(), getPageId(), "wkr1014", "wkr10201", bean.getId(), query(), System.currentTimeMillis(), data);
                } else {
                    EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr1015", "wx_user_event", bean.getId(), query(), System.currentTimeMillis(), "wkr10201", data);
                    StatManager.getInstance().onCustomEvent(getPageName(), getPageId(), "wkr1015", "wkr10201", bean.getId(), query(), System.currentTimeMillis(), data);
                }
                BookShelfDataManager.getInstance().addToShelf(bean.getId(), true, null, getPageName(), getPageId(), "recommend_book_long_click", bean.getUpack_rec_id(), bean.getCpack_uni_rec_id(), true);
                ToastUtil.showToast(R.string.add_book_shelf_success);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Feed ad tap: stores the tap box and the press point, or the release point when there is no
     * press, reports the click with the item code wkr102104 and the position, and runs the
     * deep-link or normal click for ads without an SDK ad model. Exceptions are printed and
     * swallowed.
     */
    @Override
    public void onAdItemClick(int position, BookShelfModel bookShelfModel, View view, Point pointDown, Point pointUp) {
        deepLinkPending = true;
        feedAdRequestTime = System.currentTimeMillis();
        try {
            WFADRespBean.DataBean.AdsBean adsBean = bookShelfModel.getAdsBean();
            AdInfoBean adInfoBean = new AdInfoBean(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            if (pointDown != null) {
                adInfoBean.setClickX(pointDown.x);
                adInfoBean.setClickY(pointDown.y);
            } else if (pointUp != null) {
                adInfoBean.setClickUpX(pointUp.x);
                adInfoBean.setClickUpY(pointUp.y);
            }
            adsBean.injectAdInfoBean(adInfoBean);
            adsBean.reportClick();
            AdReportUtil.reportAdClick(adsBean.getAdPageType(), adsBean, false, "wkr102104", position);
            // Ads that carry an SDK ad model are not handled here.
            if (adsBean.getAdModel() == null) {
                if (AdPlayUtil.isDeeplinkAd(adsBean)) {
                    handleDeeplinkAd(true, adsBean);
                } else {
                    handleAdClick(true, adsBean);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void resetAdTranslation(int y) {
        bottomAdLayout.setTranslationY(0);
        adContainer.setTranslationY(0);
    }

    /**
     * 书籍删除Dialog
     *
     * @param title 删除书籍的名字
     */
    public void showDeleteDialog(final int bookId, String title, final AlertDialog dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(String.format("确认删除作品\n\n%s", title));
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                List<Integer> bookIdList = new ArrayList<>();
                bookIdList.add(bookId);
                BookShelfDataManager.getInstance().delete(bookIdList);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Not cancelable, so the dialog closes only through its buttons or the back key handled
        // above.
        Dialog dialog2 = builder.create();
        dialog2.setCancelable(false);
        WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
        params.width = 150;
        dialog2.getWindow().setAttributes(params);
        dialog2.show();
    }

    /**
     * Moves both views up by half of y and the bubble a further 20 px, e.g. y 100 lifts
     * back-to-top by 50 px and the bubble by 70 px.
     */
    public void moveAdTranslation(int y) {
        bottomAdLayout.setTranslationY(y / -2 - 20);
        adContainer.setTranslationY(y / -2);
    }

    /**
     * Opens the setting sheet for the tapped book, ignoring rapid taps and null models.
     */
    @Override
    public void onBookShelfItemClick(int position, View v, BookShelfModel model) {
        if (model == null || ClickUtils.isClickTooFast()) {
            return;
        }
        showBookSettingDialog(model);
    }

    /**
     * Makes this page the current stat page; onStart and onHiddenChanged call it when the shelf
     * comes into view.
     */
    public void onWrapperStart() {
        LogUtil.i("VVVVV", "bookshelf -- onWraperStart() --");
        StatManager.getInstance().updatePageCode(getPageId());
    }

    /**
     * Flushes pending stats when the shelf leaves the screen.
     */
    public void onWrapperStop() {
        LogUtil.i("VVVVV", "bookshelf -- onWraperStop() --");
        StatManager.getInstance().flush();
    }

    /**
     * Opens the reader and adds the book to the shelf when it is not there yet.
     */
    @Override
    public void onRecommendBookClick(int position, BookshelfRecommendRespBean.DataBean dataBean) {
        BookshelfStatManager.getInstance().onRecommendBookClick(getReportParams(), dataBean);
        ActivityNavigator.openReadBook(getContext(), dataBean.getId());
        if (!dataBean.getHasBookShelf()) {
            BookShelfDataManager.getInstance().addToShelf(dataBean.getId(), true, null, getPageName(), getPageId(), "", "", true);
            ToastUtil.showToast(R.string.add_book_shelf_success);
        }
    }

    /**
     * 请求会员阅读
     */
    public void requestVipRead(String fromSubPage) {
        // Without VIP open, hasLoadedData is cleared and MainActivity continues; otherwise the
        // loader shows and the VIP list is requested under fromSubPage, which handleVipListRequest
        // matches.
        if (!UserUtils.getUser().isVipOpen()) {
            hasLoadedData = false;
            showMainActivityPage();
            return;
        }
        openPanel(null);
        ChargePresenter.getInstance().requestVipList(fromSubPage, "read");
    }

    /**
     * 自动播放可见区域内的视频
     */
    public void playVideoInView() {
        VideoPlayHelper.playVisibleVideos(recyclerView, gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);
    }

    public BookShelfModel getCurrentBookModel() {
        if (shelfAdapter != null) {
            return shelfAdapter.getCurrentBook();
        }
        return null;
    }

    /**
     * Every video action is reported; action 3 also reports a recommendation video action.
     */
    @Override
    public void onVideoClick(int action, Object tag, int position, BookshelfRecommendRespBean.DataBean dataBean) {
        BookshelfStatManager.getInstance().reportVideoAction(0, action, position, dataBean.getId(), dataBean.getVideo(), getReportParams());
        if (action == 3) {
            BookshelfStatManager.getInstance().onRecommendVideoAction(getReportParams(), dataBean);
        }
    }

    @Override
    public void onBookstoreClick() {
        ActivityNavigator.openUrl(getActivity(), "wkwnreader://app/go/bookstore");
    }

    @Override
    public void onCategoryClick(BookShelfInsertRecommendBookRespBean.DataBean dataBean) {
        StatParams params = new StatParams();
        params.put("cate1_id", dataBean.getCate1_id());
        StatManager.getInstance().onClickEvent(getPageName(), getPageId(), "wkr1046", "wkr104603", dataBean.getBook_id(), query(), System.currentTimeMillis(), -1, params);
        ActivityNavigator.openCategoryDetail(getActivity(), dataBean.getCate1_name(), dataBean.getCate1_id(), dataBean.getCate2_id(), dataBean.getType(), false, 0);
    }

    /**
     * Read config 1 opens the reader directly, any other value the detail page; the other
     * recommendation clicks use the same switch.
     */
    @Override
    public void onRecommendDetailClick(int position, BookshelfRecommendRespBean.DataBean dataBean) {
        if (ReaderSettings.getInstance().getBookshelfRecReadConf() == 1) {
            ActivityNavigator.openReadBook(getContext(), dataBean.getId());
        } else {
            ActivityNavigator.openBookDetailById(getContext(), dataBean.getId(), true);
        }
        BookshelfStatManager.getInstance().onRecommendDetailClick(getReportParams(), dataBean);
    }

    /**
     * 处理账号切换事件
     *
     * @param userSwitchEvent 账号切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handUserSwitch(UserChangedUpdatedEvent userSwitchEvent) {
        // On an account switch the local shelf state is cleared and page 1 reloads with reset; the
        // header returns to compact until new duration data arrives.
        BookShelfDataManager.getInstance().clearLocalState();
        BookShelfDataManager.getInstance().loadShelf(1, true, true);
        this.readDurationData = null;
        updateReadDurationHeader(null);
        toggleEditMode();
    }

    /**
     * 处理账号相关
     *
     * @param rb accountinfo
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(final AccountInfoRespBean rb) {
        // Priority 2 makes EventBus call this before lower-priority subscribers on the same
        // thread. Logout marks the adapter logged out and may redraw rows and show the login
        // bubble; wifi-login marks it logged in and hides the bubble.
        if (rb.getCode() == 0) {
            if ("logout".equals(rb.getTag())) {
                shelfAdapter.setLoggedIn(false);
                refreshAdapterAndBanner();
            } else if ("wifi-login".equals(rb.getTag())) {
                shelfAdapter.setLoggedIn(true);
                loginCircleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理自登事件
     *
     * @param authAutoEvent .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthAutoEvent(final DeviceAuthEvent authAutoEvent) {
        // Handled only until the first success. Success loads the shelf and any pending launch
        // target; a failure while online syncs when no remote recommendation was shown yet and
        // otherwise shows retry; offline shows retry.
        if (!autoAuthRequired) {
            if (authAutoEvent.isSuccess()) {
                autoAuthRequired = true;
                loadShelfData();
                jumpToPendingTarget();
            } else {
                if (NetworkUtil.isConnected()) {
                    if (!hasShownSubscribe) {
                        BookShelfSyncManager.getInstance().sync();
                    } else {
                        if (stateView != null) stateView.showRetry();
                    }
                } else {
                    if (stateView != null) stateView.showRetry();
                }
            }
        }
    }

    /**
     * True while a batch or epub panel is open or the VIP flow took over from one.
     */
    public boolean isBusy() {
        return isBatchSubscribing || isEpubSubscribing || hasLoadedData;
    }

    @Override
    protected String getFragmentName() {
        return "BookshelfFragment";
    }

    @Override
    protected boolean shouldReportPage() {
        return true;
    }

    @Override
    public void onRecommendItemClick(NodeDataWraper shelfNodeDataWraper, BookshelfRecommendRespBean.DataBean itemData, int position, boolean isButtonClick) {
        // Opens the reader for local preload books or when the read config is 1, else the detail
        // page; recommendation ids go along in both cases. Then it may request an inserted
        // recommendation below and reports the click; errors in the report are swallowed.
        if (itemData == null || ClickUtils.isClickTooFast()) {
            return;
        }
        if (itemData.isLocalPreloadBook()) {
            // 缓存的书籍
            ActivityNavigator.openReadBookTrack(getContext(), itemData.getId(), itemData.getUpack_rec_id(), itemData.getCpack_uni_rec_id());
        } else {
            if (ReaderSettings.getInstance().getBookshelfRecReadConf() == 1) {
                ActivityNavigator.openReadBookTrack(getContext(), itemData.getId(), itemData.getUpack_rec_id(), itemData.getCpack_uni_rec_id());
            } else {
                ActivityNavigator.openBookDetailRecord(getContext(), itemData.getId(), true, itemData.getUpack_rec_id(), itemData.getCpack_uni_rec_id());
            }
        }
        // Asks for an inserted recommendation under this row when the insert style is on and the
        // adapter allows one there.
        syncBookState(itemData.getId(), position);

        try {
            PreloadManager.getInstance().markRecommendClicked(true);
            JSONObject ext = new JSONObject();
            ext.put("shake_anim", isButtonClick ? 1 : 0);
            ext.put("position", shelfAdapter.getRealPosition(position));
            ext.put("upack", itemData.getUpack_rec_id());
            ext.put("cpack", itemData.getCpack_uni_rec_id());
            ext.put("view_type", shelfNodeDataWraper.getItemViewType());
            ext.put("is_show_book_grade", !StringUtil.isEmpty(itemData.getScore_num()) && Double.valueOf(itemData.getScore_num()) > 0);
            ext.put("book_grade", itemData.getScore_num());
            ext.put("is_show_book_tag", !StringUtil.isEmpty(itemData.getTag_text()));
            ext.put("book_tag", itemData.getTag_text());
            ext.put("is_ad_desc", itemData.is_ad_desc());
            if (itemData.hasBookTags()) {
                ext.put("book_tag_ids", itemData.getBookTagsIds());
            }
            // Preloaded books report under wkr1014/wkr101401 and all others under
            // wkr1015/wkr101501. setLastBlock below uses the same split.
            if (itemData.isLocalPreloadBook()) {
                EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr1014", "wx_user_event", -1, query(),
                        System.currentTimeMillis(), "wkr101401", ext);
                com.zennora.reader.stat.StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr1014", "wkr101401", -1, query(),
                        System.currentTimeMillis(), itemData.getId(), ext);
            } else {
                EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr1015", "wx_user_event", -1, query(),
                        System.currentTimeMillis(), "wkr101501", ext);
                com.zennora.reader.stat.StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr1015", "wkr101501", -1, query(),
                        System.currentTimeMillis(), itemData.getId(), ext);
            }
            com.zennora.reader.stat.StatManager.getInstance().setLastBlock(itemData.isLocalPreloadBook() ? "wkr1014" : "wkr1015");
        } catch (Exception e) {
        }
    }

    /**
     * Opens the reader, reports the click and adds the book when it is not on the shelf yet.
     */
    @Override
    public void onAddToShelf(int position, BookshelfRecommendRespBean.DataBean itemData) {
        ActivityNavigator.openReadBook(getContext(), itemData.getId());
        BookshelfStatManager.getInstance().reportAddShelfClick(getReportParams(), itemData);
        if (!itemData.getHasBookShelf()) {
            BookShelfDataManager.getInstance().addToBookShelf(itemData.getId(), true, null, getPageName(), getPageId(), "", "", true);
            ToastUtil.showToast(R.string.add_book_shelf_success);
        }
    }

    @Override
    public void onRecommendDismiss(int position, int type, BookshelfRecommendRespBean.DataBean item, boolean isShake) {
        BookshelfStatManager.getInstance().reportRecommendDismiss(0, position, isShake ? 1 : 0, getReportParams(), item.getId());
    }

    @Override
    public void onRecommendBookClick(BookshelfRecommendRespBean.DataBean dataBean, BookInfoBean recommendBook, int type, int pos) {
        // The same read switch as the other recommendation clicks; the click is reported with
        // empty recommendation ids.
        if (ReaderSettings.getInstance().getBookshelfRecReadConf() == 1) {
            ActivityNavigator.openReadBook(getContext(), recommendBook.getId());

        } else {
            ActivityNavigator.openBookDetailCloseToRead(getContext(), recommendBook.getId(), true);

        }
        PreloadManager.getInstance().markRecommendClicked(true);
        StatParams p = StatParams.create();
        p.put("shake_anim", 0);
        p.put("position", shelfAdapter.getRealPosition(pos));
        p.put("upack", "");
        p.put("cpack", "");
        p.put("view_type", dataBean.getItemViewType());
        p.put("is_ad_desc", dataBean.is_ad_desc());
        com.zennora.reader.stat.StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr1015", "wkr101501", -1, query(),
                System.currentTimeMillis(), recommendBook.getId(), p);
        com.zennora.reader.stat.StatManager.getInstance().setLastBlock("wkr1015");
    }

    /**
     * Opens the feed's URL with the recommendation ids appended and reports it under wkr101503; a
     * feed without URL still requests an inserted recommendation.
     */
    @Override
    public void onFeedStyleClick(int pos, int type, BookshelfRecommendRespBean.DataBean itemData) {
        try {
            if (itemData == null || itemData.getFeed_style() == null) {
                return;
            }
            BookshelfRecommendRespBean.FeedStyleModel feedStyleModel = itemData.getFeed_style();
            syncBookState(feedStyleModel.getBook_id(), pos);
            String url = feedStyleModel.getUrl();
            if (!TextUtils.isEmpty(url)) {
                url = url + "&upack_rec_id=" + itemData.getUpack_rec_id() + "&cpack_uni_rec_id=" + itemData.getCpack_uni_rec_id();
                ActivityNavigator.openUrl(getActivity(), url);
                com.zennora.reader.stat.StatManager.getInstance().setLastBlock("wkr101503");
                JSONObject ext = new JSONObject();
                ext.put("title", feedStyleModel.getTitle());
                ext.put("view_type", type);
                ext.put("upack", itemData.getUpack_rec_id());
                ext.put("cpack", itemData.getCpack_uni_rec_id());
                ext.put("feedID", feedStyleModel.getId());
                EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr1015", "wx_user_event",
                        -1, query(), System.currentTimeMillis(), "wkr101503", feedStyleModel.getBook_id(), ext);
                com.zennora.reader.stat.StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr1015", "wkr101503", -1, query(),
                        System.currentTimeMillis(), feedStyleModel.getBook_id(), ext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthAutoEvent(OpenBookEvent event) {
        // Runs the pending launch target only while none was taken yet (authState still 0).
        if (authState == 0) {
            jumpToPendingTarget();
        }
    }

    /** Whether the selected book must be bought before its chapters can be downloaded. */
    private boolean isBookPurchaseRequired() {
        return selectedBook != null && selectedBook.book_type != 1 && selectedBook.has_buy != 1;
    }

    private void openPanel(String tip) {
        showTip(tip, false);
    }

    /**
     * Hides the batch panel and clears its flag; nothing happens when it is not open.
     */
    private void dismissBatchSubscribe() {
        if (isBatchSubscribing) {
            if (batchSubscribeView != null) {
                batchSubscribeView.hideWithAnimation(null);
            }
            isBatchSubscribing = false;
        }
    }

    private void dismissEpubSubscribe() {
        if (isEpubSubscribing) {
            if (epubSubscribeView != null) {
                epubSubscribeView.hideView(null);
            }
            isEpubSubscribing = false;
        }
    }

    /**
     * Run on logout: login type 1 redraws every row; type 2, or type 1 within the limit, rechecks
     * the login bubble.
     */
    private void refreshAdapterAndBanner() {
        if (UserUtils.getLoginType() == 1){
            shelfAdapter.notifyDataSetChanged();

        }
        if(UserUtils.getLoginType() == 2 || (isShelfWithinLimit() && UserUtils.getLoginType() ==1)) {
            showTipView();
        }
    }

    /**
     * Cancels the book's download; the book itself stays on the shelf.
     */
    private void deleteBook(int bookId) {
        DownloadManager.getInstance().cancelDownload(bookId);
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        // On login (status 1) a VIP user with VIP open gets new read duration; anyone else gets
        // the compact header.
        if (event.getStatus() == 1) {
            if (VipUtil.isVipOpen()) {
                if (VipUtil.isVip()) {
                    BookCachePresenter.getInstance().requestReadDuration(getPageName(), "BookshelfFragment");
                    return;
                }
            }
            updateReadDurationHeader(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean bean) {
        // Operation dialogs for page wkr1 show only while this tab is visible, user-visible and
        // resumed.
        String pageCode = bean.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageId()) && isVisible() && getUserVisibleHint() && isResumed()) {
            OpDialogHelper.show(getActivity(), getPageId(), bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataEvent event) {
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageId()) && isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataHelper.refreshOpData(pageCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpenBookDetailEvent(OpenBookDetailEvent event){
        // Jumps only while loadCount is 0, i.e. before jumpToPendingTarget took a book-detail id.
        if(loadCount == 0){
            jumpToPendingTarget();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshAdBannerEvent(RefreshAdBannerEvent event) {
        // Ad offline switch 0 skips the banner request when there is no connection.
        if (UserUtils.getAdOfflineSwitch() == 0 && !NetworkUtil.isNetworkConnected(getContext())) {
            return;
        }
        if (bannerView != null) {
            BookShelfDataManager.getInstance().requestBannerAd(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshRecommendEven(RefreshRecommendEven event) {
        refreshShelfData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexChanedResponseEvent(SexChangeEevnt event) {
        // A gender change without data is ignored.
        if (event.getData() == null) {
            return;
        }

        if (shelfAdapter != null) {
            shelfAdapter.notifyDataSetChanged();
        }

        refreshShelfData();

        // The extra page-1 reload and its report happen only for changes from the shelf's own
        // dialog that ask for a forced refresh.
        if(!event.fromBookShelfFragmentSexDialog()){
            return;
        }

        if(!event.requireForceRefreshShelf()){
            return;
        }

        StatManager.getInstance().onCustomEvent(getPageName(), getPageId(),null, "wkr27010372", -1,
                query(), System.currentTimeMillis(), null);
        BookShelfDataManager.getInstance().loadShelf(1, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexDetectResponseEven(SexDetectIndexRespBean bean) {
        // A gender detection result reloads the shelf unless it asks to ignore the refresh.
        if (bean.getData() != null && bean.getData().getIgnoreRefresh() == 0) {
            refreshShelfData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlebookshelfAdRespBean(BookshelfAdRespBean event) {
        // Only a successful, non-empty banner response changes the banner.
        if (event.getCode() == 0 && event.getData() != null && !event.getData().isEmpty()) {
             setBannerData(event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadProgressChangedEvent(ReadProgressChangedEvent event) {
        if (event == null || event.getData() == null) {
            return;
        }

        // Events not addressed to BookShelfFragment are ignored, as are events arriving before
        // shelf books are shown.
        if (!event.arrived("BookShelfFragment")) {
            return;
        }

        if (shelfAdapter == null || shelfAdapter.getItemCount() <= 0) {
            return;
        }

        if (!shelfAdapter.hasShelfBooks()) {
            return;
        }
        BookReadStatusModel bookReadStatusModel = event.getData();
        shelfAdapter.updateReadStatus(event.getBookid(), bookReadStatusModel);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInChkday(SignInChkdayRespBean event) {
        // Posts a user message event, then shows or hides the red dot on the benefit or sign-in
        // item by whether the user signed in today, and reloads the benefit icon in every case.
        if (event != null && event.hasData()) {
            EventBus.getDefault().post(new UserMessageEvent(true));
            if (ReaderPrefs.isBenefitCenterEnabled()) {
                View benefitRedDot = toolbar.findViewById(com.novel.reader.lian.R.id.ic_benefit_white_dot);
                if (WKRApplication.get().isSignedInToday()) {
                    if (benefitRedDot != null) {
                        if (benefitRedDot.getVisibility() != View.GONE) {
                            benefitRedDot.setVisibility(View.GONE);
                        }
                    }
                    loadBenefitIcon();
                } else {
                    if (benefitRedDot != null) {
                        if (benefitRedDot.getVisibility() != View.VISIBLE) {
                            benefitRedDot.setVisibility(View.VISIBLE);
                        }
                    }
                    loadBenefitIcon();
                }
            } else {
                View signInRedDot = toolbar.findViewById(com.novel.reader.lian.R.id.ic_signin_white_dot);
                if (WKRApplication.get().isSignedInToday()) {
                    if (signInRedDot != null) {
                        if (signInRedDot.getVisibility() != View.GONE) {
                            signInRedDot.setVisibility(View.GONE);
                        }
                    }
                    loadBenefitIcon();
                } else {
                    if (signInRedDot != null) {
                        if (signInRedDot.getVisibility() != View.VISIBLE) {
                            signInRedDot.setVisibility(View.VISIBLE);
                        }
                    }
                    loadBenefitIcon();
                }
            }
        }
    }

    @Override
    public void onAddBookClick() {
        resetMainActivityPanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInIconChangeEvent(SignInLogoUrlEvent event) {
        if (toolbar.getMenu() != null && toolbar.getMenu().findItem(com.novel.reader.lian.R.id.action_signin) != null && toolbar.getMenu().findItem(com.novel.reader.lian.R.id.action_signin).isVisible()) {
            loadSignInIcon();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadDurationRespEvent(ReadDuartionRespEvent eevnt) {
        // Only code 0 with data replaces readDurationData; other codes keep the current header.
        if (eevnt.getData() != null) {
            if (eevnt.getCode() == 0) {
                readDurationData = eevnt.getData().getData();
                updateReadDurationHeader(readDurationData);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfBookInsertRecommend(BookShelfInsertRecommendBookRespBean eevnt) {
        if (eevnt.getCode() == 0) {
            // The event tag is read as the row position where the recommendation goes.
            int pos = (int) eevnt.getTag();
            shelfAdapter.insertRecommendBook(pos, eevnt.getData());
            reportInsertRecommendStat(eevnt.getData());
        }
    }


    @Override
    public void onHeaderItemClick() {
        // Opens the VIP page through reportClick unless the user is already VIP.
        reportClick("wkr1045", "wkr104501");
    }

    @Override
    public void onRefreshBookList(BookshelfRecommendRespBean.DataBean bean, BookshelfRecommendRespBean.RefreshBookListBean refreshBean,
            int position) {
        if (bean != null && refreshBean != null) {
            StatParams params = StatParams.create();
            params.put("title", refreshBean.getTitle());
            params.put("right_text", bean.getRight_text());
            params.put("view_type", bean.getItemViewType());
            StatManager.getInstance()
                    .onClickEvent(getPageName(), getPageId(), "wkr1015", "wkr101502", -1, query(), System.currentTimeMillis(), -1, params);
            reportUsedBookListExpose(bean, position);
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadBooksLoadedEvent(PreloadBooksLoadedEvent event) {
        // Every result ends load-more and the pending sync, including ignored ones.
        postAutoRefresh();
        BookShelfSyncManager.getInstance().finishSync();
        // Code 1 is ignored; code -3 also toasts that there is no network.
        if (event.getCode() == 1) {
            return;
        }
        if(event.getCode() == -3){
            ToastUtil.show(getString(com.novel.reader.lian.R.string.shelf_not_net_tips));
        }
        if(shelfAdapter == null){
            showShelfList(false,false);
        }

        // Over the limit no recommendations are shown, so the result is dropped.
        if(!isShelfWithinLimit()){
            return;
        }

        // 处理请求本地图书 或者请求网络的图书
        if ((event.getCode() != 0 || event.isPreloadBooksEmpty())) {
            // With no shelf books, no network and no preload books on screen, the retry view
            // shows; online, it shows when the adapter has neither shelf nor preload books.
            if ((shelfBooks == null || shelfBooks.size() <= 0)
                    && !NetworkUtil.isNetworkConnected(getContext()) && !shelfAdapter.hasPreloadBooks()) {
                stateView.showRetry();
            } else {
                if(!shelfAdapter.hasShelfBooks() && !shelfAdapter.hasPreloadBooks()){
                    stateView.showRetry();
                }
            }

            //如果网络加载失败，则分页恢复，下次重新进入加载同一页。
            if(event.isRemotePreloadBooks()){
                // A failed remote page rolls the page back, e.g. page 3 failed, so pageIndex
                // becomes 2 and the next load-more asks for 3 again.
                if(pageIndex > 1){
                    pageIndex = pageIndex-1;
                }
            }
            return;
        }

        /**
         * 如果preload的数据包含当前书架里的书籍,将其排除
         */
        if ((shelfBooks != null) && (shelfBooks.size() > 0)) {
            List<NodeDataWraper> removeBooks = null;
            List<NodeDataWraper> preloadBooks = event.getPreloadBooks();
            // Compares every preload book with every shelf book; shelf entries with book_id 0 or
            // below (ads, the add tile) are skipped.
            for (int i = 0; i < preloadBooks.size(); i++) {
                for (int j = 0; j < shelfBooks.size(); j++) {
                    if (shelfBooks.get(j).book_id > 0) {
                        Object obj = preloadBooks.get(i).getData();
                        if (obj instanceof BookshelfRecommendRespBean.DataBean) {
                            if (((BookshelfRecommendRespBean.DataBean) obj).getId() == (shelfBooks.get(j).book_id)) {
                                if (removeBooks == null) {
                                    removeBooks = new ArrayList<>();
                                }
                                removeBooks.add(preloadBooks.get(i));
                            }
                        }
                    }
                }
            }
            if (removeBooks != null && removeBooks.size() > 0) {
                preloadBooks.removeAll(removeBooks);
            }
        }

        //数据加载成功后，需要判断当前界面中是展示本地推荐书籍还是网络公共书籍，并打点
        if (!hasShownSubscribe && !shelfAdapter.hasPreloadBooks() && event.isLocalPreloadBooks()) {
            reportClick("wkr27010103");
        } else if (!hasShownSubscribe && event.isRemotePreloadBooks()) {
            reportClick("wkr27010102");
        }


        // Starts the new-user recommendation timer the first time preload books appear.
        if(!shelfAdapter.hasPreloadBooks()){
            reportNewUserStart("wkr27010102");
        }

        if (event.isLocalPreloadBooks()) {
            // Local preload books show only until remote ones have been shown.
            if(hasShownSubscribe){
                return;
            }
            //展示本地推荐书籍
            if (event.getPreloadBooks().size() > 6) {
                // Cut to six, e.g. a list of 10 shows its first 6.
                event.setPreloadBooks(event.getPreloadBooks().subList(0, 6));
            }
            stateView.hide();
            shelfAdapter.setPreloadBooks(event.getPreloadBooks());
        } else if(event.isRemotePreloadBooks()){
            // The first remote page checks exposures on the rows already visible before
            // hasShownSubscribe is set.
            if(!hasShownSubscribe){
                itemExposureHelper.checkExposure(recyclerView2);
            }
            hasShownSubscribe = true;
            stateView.hide();
            // A refresh replaces the recommendation rows; any other page is appended.
            if(event.isRefresh()){
                shelfAdapter.setPreloadBooks(event.getPreloadBooks());
                itemExposureHelper.checkExposure(recyclerView2);
                // Posted so the videos start after the new rows are laid out.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        autoPlayVisibleVideo();
                    }
                });
            }else{
                shelfAdapter.addPreloadBooks(event.getPreloadBooks());
            }
        }
        updateRefreshEnabled();


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean event) {
        // Only the shelf's VIP tags count: wkr101104 from the batch panel and wkr101104_EPUB from
        // the epub panel.
        if (! ("wkr101104_EPUB".equals(event.getTag()) || "wkr101104".equals(event.getTag()))) {
            return;
        }

        dismissLoadingDialog();

        // Tag wkr101104 maps to type 1 and wkr101104_EPUB to type 2, the values onVipOpened
        // expects.
        if(event.getCode() == 0 && event.hasData()){
            int type = 0;
            String tag = String.valueOf(event.getTag());
            if("wkr101104".equals(tag)){
                type = 1;
            }else if("wkr101104_EPUB".equals(tag)){
                type = 2;
            }

            showVipSubscribeView(event.getData(), type);
        }else{
            // A failure clears hasLoadedData so MainActivity's dialog queue continues.
            hasLoadedData = false;
            showMainActivityPage();
            String errMsg = event.getMessage();
            // For -3 the server message is dropped and the generic retry text shows.
            if(event.getCode() == -3){
                errMsg = null;
            }
            ToastUtil.show(TextUtils.isEmpty(errMsg)? getString(com.novel.reader.lian.R.string.load_failed_retry) : errMsg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWholeBuyBookRespBean(BuyWholeBookRespBean event) {
        if (event.getCode() == 0 && event.getData() != null) {
            // Marks the bought book as bought in shelfBooks, so later purchase checks see has_buy
            // 1.
            for (int i = 0; shelfBooks != null && i < shelfBooks.size(); i++) {
                if (event.getData().getBook_id() == shelfBooks.get(i).book_id) {
                    shelfBooks.get(i).has_buy = 1;
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleSplashAdStichy(SplashAdStickyEvent event) {
        // Sticky, so an ad posted before this fragment subscribed is still delivered; only tag
        // BookshelfFragment is handled.
        if (!"BookshelfFragment".equals(event.getTag())) {
            return;
        }
        // Removes every sticky event on the default bus, of all types, not only this one.
        EventBus.getDefault().removeAllStickyEvents();
        if (event.getAdsBean() == null) {
            return;
        }
        try {
            WFADRespBean.DataBean.AdsBean adsBean = event.getAdsBean();
            if (AdPlayUtil.isDeeplinkAd(adsBean)) {
                handleDeeplinkAd(false, adsBean);
            } else {
                handleAdClick(false, adsBean);
            }
            hasPendingRead = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadBooksDecompressedEvent(PreloadBooksDecompressedEvent event){
        // Local preload books load once decompressed, unless remote recommendations were already
        // shown.
        if(event == null){
            return;
        }

        if(hasShownSubscribe){
            return;
        }

        BookShelfDataManager.getInstance().loadLocalPreloadBooks("BookshelfFragment");
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    // True when the last leave time is set and more than five minutes have passed since then.
    public boolean isAwayOverFiveMinutes() {
        long currentTimeMillis = System.currentTimeMillis();
        long leaveTime = lastLeaveTime;
        return leaveTime != 0L && currentTimeMillis - leaveTime > 300000L;
    }

    /**
     * Releases every player first so only the rows now visible play.
     */
    public void autoPlayVisibleVideo() {
        Jzvd.releaseAllVideos();
        VideoAutoPlayHelper.autoPlay(recyclerView, gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), com.novel.reader.lian.R.id.videoView);
    }

    @Override
    public void onInsertRecommendClick(BookShelfInsertRecommendBookRespBean.DataBean bean) {
        StatManager.getInstance()
                .onClickEvent(getPageName(), getPageId(), "wkr1046", "wkr104604", bean.getBook_id(), query(), System.currentTimeMillis(), -1, null);
    }

    public void setTabSelected(boolean tabSelected) {
        this.tabSelected = tabSelected;
    }

    /**
     * Title-style rows report their title, style, right text and view type.
     */
    private void reportRecommendExpose(NodeDataWraper data) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) data.getData();
        BookshelfRecommendRespBean.TitleStyleModel titleStyle = dataBean.getTitle_style();
        StatParams statParams = StatParams.create();
        statParams.put("title", titleStyle.getTitle());
        statParams.put("title_style", titleStyle.getStyle());
        statParams.put("right_text", dataBean.getRight_text());
        statParams.put("view_type", data.getItemViewType());

        StatManager.getInstance().onShowEvent(getPageName(),
                getPageId(),
                "wkr1015",
                "wkr101502",
                -1,
                query(),
                System.currentTimeMillis(),
                -1,
                statParams);
    }

    /**
     * After a book list refresh, reports the list itself and then each of its books as shown, each
     * with the row's position.
     */
    private void reportUsedBookListExpose(BookshelfRecommendRespBean.DataBean dataBean, int position) {
        BookshelfRecommendRespBean.RefreshBookListBean usedBookList = dataBean.getUsedBookdList();
        if (usedBookList != null && usedBookList.getBook_list() != null && usedBookList.getBook_list().size() > 0) {
            StatParams statParams = StatParams.create();
            statParams.put("title", usedBookList.getTitle());
            statParams.put("right_text", dataBean.getRight_text());
            statParams.put("view_type", dataBean.getItemViewType());
            StatManager.getInstance().onShowEvent(getPageName(),
                    getPageId(),
                    "wkr1015",
                    "wkr101502",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1,
                    statParams);

            List<BookInfoBean> bookList = usedBookList.getBook_list();
            for (int i = 0; i < bookList.size(); i++) {
                StatParams usedItemStat = StatParams.create();
                usedItemStat.put("upack", dataBean.getUpack_rec_id());
                usedItemStat.put("cpack", dataBean.getCpack_uni_rec_id());
                usedItemStat.put("position", shelfAdapter.getRealPosition(position));
                usedItemStat.put("view_type", dataBean.getItemViewType());
                StatManager.getInstance().onShowEvent(getPageName(),
                        getPageId(),
                        "wkr1015",
                        "wkr101501",
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        bookList.get(i).getId(),
                        usedItemStat);
            }
        }
    }

    private void reportBookShelfExpose(BookShelfModel item) {
        // Ad rows and the add tile (book_id 0 or below) are not reported.
        if (item.book_id <= 0) {
            return;
        }
        StatParams params = StatParams.create();
        params.put("shake_anim", item.isNeedAnimWithShelf() ? 1 : 0);
        params.put("reddot", item.isShowDot);
        params.put("is_local_book", item.is_local_book);
        // Progress comes from ReadProgressUtil and is sent with one decimal place.
        float percent = ReadProgressUtil.getReadPercent(
                item.getReaded_percent(),
                item.last_chapter_seq_id, item.last_chapter_inner_index,
                item.last_chapter_page_count, item.max_chapter_seq_id);
        params.put("read_percent", decimalFormat.format(percent));
        params.put("is_audio_book", item.audio_flag);
        EventReporter.getInstance().reportEvent("native", getPageName(),
                getPageId(), "wkr105", "wx_user_event",
                -1, query(), System.currentTimeMillis(), null, params);
        StatManager.getInstance().onShowEvent(getPageName(),
                getPageId(),
                "wkr105",
                null,
                -1,
                query(),
                System.currentTimeMillis(),
                item.book_id,
                params);
    }

    private void setStatusBarMode(boolean dark) {
        // true makes the status bar transparent behind the shelf header; false restores the red
        // bar when the shelf is hidden.
        if (dark) {
            ((MainActivity) getActivity()).setStatusBarTint(R.color.transparent, false);
        } else {
            ((MainActivity) getActivity()).setStatusBarTint(R.color.red_main, false);
        }
    }

    @UiThread
    private void showBatchSubscribe(final ChapterSubscribeFaceValueRespBean.DataBean fvDataBean, boolean hasDisct, boolean showBatchSub,
                                    List<BookChapterModel> chapters) {
        // Opens the chapter batch-purchase panel from the face-value data, inflating it from its
        // ViewStub once; the callback built here is installed only with that first panel.
        BatchSubscribeCallback callback = new BatchSubscribeCallback() {

            @Override
            public String pageCode() {
                return BookshelfFragment.this.getPageId();
            }

            @Override
            public void onViewHidden() {
                // Closing it lets MainActivity continue unless the VIP flow took over
                // (hasLoadedData).
                isBatchSubscribing = false;
                if (!hasLoadedData) {
                    showMainActivityPage();
                }
            }

            @Override
            public void onVoucherRefresh() {
                refreshVoucherPanel();
            }

            @Override
            public void onChapterStart(int start) {

            }

            @Override
            public void dismissLoading() {
                dismissLoadingDialog();
            }

            @Override
            public void onChaptersSubscribed(List<Integer> selectedList) {

            }

            @Override
            public void onSubscribeResult(boolean subscribed) {
            }

            @Override
            public void openVipPage() {
                hasLoadedData = true;
                requestVipRead("wkr101104");
            }

            @Override
            public void onOpenCharge(String code) {
                openPanel(code);
            }

            @Override
            public String extSourceId() {
                return BookshelfFragment.this.getPageName();
            }

            @Override
            public Activity getActivity() {
                return BookshelfFragment.this.getActivity();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BookshelfFragment.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public void showLoading(String text) {
                showLoadingDialog(text);
            }

            @Override
            public void onChapterDownloaded(int chapterId) {
                // the shelf lists no chapters
            }
        };
        // in_app 0 is used when no book is selected.
        int inApp = selectedBook != null ? selectedBook.in_app : 0;
        if (batchSubscribeView == null) {
            ViewStub batchSubscribeStub = getActivity().findViewById(R.id.viewStub_new_batch_subscribe_chapter);
            batchSubscribeView = (NewChapterBatchSubscribeView) batchSubscribeStub.inflate();
            batchSubscribeView.setBatchSubscribeListener(callback);
        }
        batchSubscribeView.setData("BookShelf", "wkr10403", fvDataBean.getBook_id(), adCount, hasDisct, fvDataBean, showBatchSub, false, inApp, null, chapters);
        isBatchSubscribing = true;
    }

    /**
     * Opens the VIP page and reports the click with the login type; VIP users and a finishing
     * activity get nothing.
     */
    private void reportClick(String type, String curBlock) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (VipUtil.isVip()){
                return;
            }
            StatManager.getInstance().setLoginPosition(getPageName(), getPageId(), type, curBlock);
            ActivityNavigator.openVip(getActivity(), curBlock);
            StatParams statParams = new StatParams();
            statParams.put("type", UserUtils.getLoginType());
            StatManager.getInstance().onClickEvent(getPageName(), getPageId(), type, curBlock, -1, null, System.currentTimeMillis(), -1, statParams);
        }
    }

    /**
     * Requests banner ads, then within the limit reloads shelf page 1 with reset; net mode 0 also
     * needs a connection for the reload.
     */
    private void refreshShelfData(){
        handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
        if (UserUtils.getShelfNetMode() == 0){
            if (isShelfWithinLimit() && NetworkUtil.isNetworkConnected(context)) {
                pageIndex = 1;
                BookShelfDataManager.getInstance().loadShelf(pageIndex, false, true);
            }
        }else{
            if (isShelfWithinLimit()) {
                pageIndex = 1;
                BookShelfDataManager.getInstance().loadShelf(pageIndex, false, true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 with 100 comes from BookManageActivity: the chosen ids are marked in the adapter and
        // added, and downloadAllPending makes handleBookDownload toast once the last task ends.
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
        // The state view gets every result, whatever the request code.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved trigger count is used only when both keys are present; otherwise UserUtils
        // supplies it.
        if (savedInstanceState != null && savedInstanceState.containsKey("key_taichi_recommend_book_state")
                && savedInstanceState.containsKey("key_taichi_recommend_book_trigger_count")) {
            lastShelfIndex = savedInstanceState.getInt("key_taichi_recommend_book_trigger_count");
        } else {
            lastShelfIndex = UserUtils.getTriggerCount();
        }
        adDisabled = DateUtil2.isSameDay(ReaderPrefs.getBookshelfBookLastAnimTime(), DateUtil2.getDayStart(System.currentTimeMillis()));
        // bannerHeight holds the screen height, the unit of the back-to-top threshold.
        bannerHeight = DensityUtil.getScreenHeight(WKRApplication.getInstance());
        // With the bubble strategy on but no position id for page wkr1 yet, a sync starts.
        if (ReaderPrefs.getBubbleAdConf() == 1 && GlobalConfigManager.getInstance().getBottomBubbleAdConf(getPageId()).getPositionId().isEmpty()) {
            BookShelfSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the preload manager, the registry listener, the shared handler's queue, an open
        // balance dialog, the purchase panels' helpers and the download progress listener.
        PreloadManager.getInstance().release();
        AppEventRegistry.getInstance().unregister();
        mainHandler.removeCallbacksAndMessages(null);
        if (dialogHelper != null && dialogHelper.isShowing()) {
            dialogHelper.dismiss();
            dialogHelper = null;
        }
        if (batchSubscribeView != null) {
            batchSubscribeView.release();
        }
        if (epubSubscribeView != null) {
            epubSubscribeView.clearHelper();
        }
        if (vipSubscribeView != null) {
            vipSubscribeView.releaseHelper();
        }
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).register(activityLifecycleCallback);
        DownloadManager.getInstance().removeProgressListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches both adapters and removes the audio and touch listeners before the views go
        // away.
        super.onDestroyView();
        shelfAdapter = null;
        bannerAdapter = null;
        recyclerView2.setAdapter(null);
        bannerView.setAdapter(null);
        AudioPlayerManager.removePlayListener(audioListener);
        if (activityCallback != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeTouchEventListener(activityCallback);
        }
    }

    /**
     * Tab switch. Hiding restores the red status bar, flushes stats, hides the bubble, reports how
     * long recommendations were pending and clears selections. Showing makes the status bar
     * transparent, reloads an empty shelf, runs a deferred silent reload or a reload after an ad
     * click, else refreshes banner ads, then updates header, bubble and stats and resets the
     * timer.
     */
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
        // Refresh mode 0 needs a connection for these reloads; offline it only refreshes banner
        // ads.
        if (UserUtils.getShelfRefreshMode() == 0) {
            if (!hidden && stateView.isEmptyShown() && NetworkUtil.isNetworkConnected(getContext())) {
                refreshBookshelfData(true);
                dismissBanner(false);
            } else if (!hidden && NetworkUtil.isNetworkConnected(getContext())) {
                // A deferred reload runs silently (isFinished true) and takes precedence over the
                // reload after an ad click.
                if (isFirstLoad2) {
                    isFirstLoad2 = false;
                    isFinished = true;
                    BookShelfDataManager.getInstance().loadShelf(1, false, false);
                } else if (isReadPending) {
                    LogUtil.e("告发生点击后再次进入书架 需要刷新页面");
                    BookShelfDataManager.getInstance().loadShelf(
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
                    BookShelfDataManager.getInstance().loadShelf(1, false, false);
                } else if (isReadPending) {
                    LogUtil.e("告发生点击后再次进入书架 需要刷新页面");
                    BookShelfDataManager.getInstance().loadShelf(0, true, false);
                }
            } else if (!isHidden()) {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        }
        // Selections from the manage page are cleared whenever the shelf leaves the screen.
        if (hidden) {
            hideBubbleAd();
            if (isShelfWithinLimit() && shelfAdapter != null && shelfAdapter.hasPendingItems()) {
                reportNewUserRec(1, shelfAdapter.getPendingCount());
            }
            clearAdapterState();
        } else {
            toggleEditMode();
            refreshBottomBubbleAd();
            reportShelfType();
            if (isShelfWithinLimit() && shelfAdapter != null) {
                if (!hasShownSubscribe && shelfAdapter.hasPendingItems()) {
                    reportNewUserStart("wkr27010103");
                } else if (hasShownSubscribe && shelfAdapter.hasPendingItems()) {
                    reportNewUserStart("wkr27010102");
                }
            }
        }
        // The timer restarts each time the tab is shown.
        if (!hidden) {
            TimerHelper.getInstance().resetTimer(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A visible bubble is reported as gone when the page pauses.
        if (bottomAdLayout.getVisibility() == View.VISIBLE && bubbleAd != null) {
            AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
        }
        playVideoInView();
    }

    /**
     * Runs a deferred silent reload or refreshes banner ads, updates the header, lets an open
     * purchase panel check its payment result, redraws the bubble, and posts MainActivity's next
     * dialog when no panel is open. From the second resume on (enabled false) it also opens a book
     * deferred by openFirstOpenBook and preloads feed ads when none are cached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            setStatusBarMode(true);
            checkBannerAd(true);
        }
        // Refresh mode 0 runs the deferred reload only with a connection.
        if (UserUtils.getShelfRefreshMode() == 0) {
            if (isFirstLoad2 && NetworkUtil.isNetworkConnected(getContext())) {
                isFirstLoad2 = false;
                isFinished = true;
                BookShelfDataManager.getInstance().loadShelf(
                        1, false, false);
            } else {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        } else {
            if (isFirstLoad2) {
                isFirstLoad2 = false;
                isFinished = true;
                BookShelfDataManager.getInstance().loadShelf(
                        1, false, false);
            } else {
                handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
            }
        }
        toggleEditMode();
        // Returning from a payment page lets each open panel refresh its state.
        if (isBatchSubscribing && batchSubscribeView != null) {
            batchSubscribeView.onActivityResume();
        }
        if (isEpubSubscribing && epubSubscribeView != null) {
            epubSubscribeView.onResume();
        }
        if (vipSubscribeView != null && isVipSubscribing) {
            vipSubscribeView.refreshPayResult();
        }
        refreshBottomBubbleAd();
        if (shelfBooks != null) {
            reportShelfType();
        }
        // Posted so MainActivity's next dialog shows after this resume completes.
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
                ActivityNavigator.openUrl(getActivity(), schemeUrl);
            } catch (Exception e) {
                e.printStackTrace();
                ActivityNavigator.openReadBook(getActivity(), pageIndex2);
            }
            BookCachePresenter.getInstance().preloadBookContent(pageIndex2, true);
            hasPendingRead = false;
            hasReadTarget = false;
            pageIndex2 = 0;
        }
        // Feed ads preload when the ad switch is on and the cache for this slot is empty.
        if (!enabled && isAdShown() && BookShelfAdManager.getInstance().getCachedCount(getAdSlotId()) < 1) {
            BookShelfAdManager.getInstance().preloadAds(getActivity(), isSdkShelfAdEnabled(), getAdSlotId());
        }
        // Cleared at the end, so the checks above skip the very first resume.
        if (enabled) {
            enabled = false;
        }
        if (!isHidden()) {
            autoPlayVisibleVideo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_taichi_recommend_book_trigger_count", getShelfIndex());
    }

    @Override
    public void onStart() {
        // The stat page is set before super.onStart.
        if (!isHidden()) {
            onWrapperStart();
        }
        super.onStart();
        // Within the limit, the new-user recommendation timer starts under wkr27010103 before
        // remote recommendations were shown and wkr27010102 after.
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
        // Flushes stats, hides the bubble and, when visible, reports how long recommendations were
        // pending and clears selections.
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
    public void onBookItemClick(int position, BookInfoBean book) {
        StatManager.getInstance().setCurrentItemCode("wkr104602");
        StatParams statParams = new StatParams();
        statParams.put("book_id",book.getId());
        StatManager.getInstance().onClickEvent(this.getPageName(), getPageId(), "wkr1046",
                "wkr104602", position, query(),
                System.currentTimeMillis(), book.getId(), statParams);
        // Read config 1 opens the reader, any other value the detail page.
        if (ReaderSettings.getInstance().getBookshelfRecReadConf() == 1) {
            ActivityNavigator.openReadBook(getActivity(), book.getId());
        } else {
            ActivityNavigator.openBookDetailById(getActivity(), book.getId(), true);
        }
    }

    public void setShelfChangeListener(ActionCallback listener) {
        this.panelListener = listener;
    }

    @Override
    public void openBookFromShelf(int bookId) {
        ActivityNavigator.openReadBook(getActivity(), bookId);
        try {
            StatManager.getInstance().onClickEvent(this.getPageName(), getPageId(), "wkr1013",
                    "wkr101301", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
        }
    }

    private void checkBannerAd(boolean isForceCheck) {
        if (ReaderPrefs.getFixedZero() == 0) {
            LogUtil.e("bookbanner sdk is disenbale");
            return;
        }

        if (!isForceCheck && bannerAdapter != null && bannerAdapter.hasAd()) {
            return;
        }

        int adIndex = ReaderPrefs.getBookbannerAdIndex();

        if (adIndex < 1) {
            LogUtil.e("banner adIndex is error: " + adIndex);
            return;
        }
    }

    /**
     * Prepares a batch purchase for bookId. Net mode 0 refuses offline and lets MainActivity
     * continue. On a worker thread it syncs the chapter list when none is stored, finds the
     * chapter of the last read position, and requests face values under tag
     * BookshelfFragment_<id>, which handleChapterSubFaceValueList matches.
     */
    private void loadBookChapter(final int bookId) {
        if (UserUtils.getNetworkCheckMode() == 0) {
            if (!NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                ToastUtil.showToast(R.string.network_exception_tips);
                showMainActivityPage();
                return;
            }
        }

        openPanel(null);

        // Database reads and the chapter sync run on the worker pool, not the main thread.
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                int cnt = BookCachePresenter.getInstance().getLocalChapterCount(bookId);
                // A failed sync toasts, drops the loader and lets MainActivity continue.
                if (cnt < 1) {
                    if (ChapterCache.getInstance().syncChapters(bookId).getCode()!=0) {
                        ToastUtil.showToast(R.string.load_failed_retry);
                        dismissLoadingDialog();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMainActivityPage();
                            }
                        });

                        return;
                    }
                }
                BookReadStatusModel bookReadStatusModel = BookCachePresenter.getInstance().getReadStatus(bookId);
                int chapterId = -1;
                // Without a read status the chapter stays -1; a stored chapter id not found
                // locally is used as it is.
                if (bookReadStatusModel == null) {
                    adCount = -1;
                } else {
                    adCount = bookReadStatusModel.chapter_id;
                    BookChapterModel chapter = BookCachePresenter.getInstance().getChapter(bookId, adCount);
                    if(chapter == null){
                        chapterId = adCount;
                    }else{
                        chapterId = chapter.id;
                    }
                }

                // The tag is stored before the request so the response handler can match it.
                chapterSubTag = "BookshelfFragment_" + bookId;
                BookCachePresenter.getInstance().requestSubscribeFaceValue(bookId, chapterId, chapterSubTag);
            }
        });
    }

    private int getCurrentPosition() {
        return AdConfigUtil.getInstance().getConfig().getPosition();
    }

    private void reportRecommendClick(NodeDataWraper data) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) data.getData();
        BookshelfRecommendRespBean.FeedStyleModel styleModel = dataBean.getFeed_style();
        StatParams params = StatParams.create();
        params.put("title", styleModel.getTitle());
        params.put("view_type", dataBean.getItemViewType());
        params.put("upack", dataBean.getUpack_rec_id());
        params.put("cpack", dataBean.getCpack_uni_rec_id());
        params.put("feedID", styleModel.getId());
        StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr1015", "wkr101503", -1, query(), System.currentTimeMillis(), styleModel.getBook_id(), params);
    }

    /**
     * Reports how long recommendations were shown since lastLoadTime, e.g. loaded 30 000 ms
     * earlier gives duration 30000; startFlag 2 reports 0.
     */
    private void reportNewUserRec(int startFlag, int adShow) {
        try {
            long now = System.currentTimeMillis();
            long recCostTime = now - lastLoadTime;
            JSONObject obj = new JSONObject();
            obj.put("newuser_rec_style", "1");
            obj.put("type", startFlag);
            obj.put("dis_newuser_rec", adShow);
            obj.put("duration", startFlag == 2 ? 0L : recCostTime);
            StatManager.getInstance().onCustomEvent(getPageName(), getPageId(), null, "wkr27010145", -1, null, System.currentTimeMillis(), obj);
        } catch (Exception e) {
        }
    }

    private void reportRecommendShow(NodeDataWraper data, int index) {
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) data.getData();
        int bookId = dataBean.getId();
        if (bookId > 0) {
            StatParams params = StatParams.create();
            params.put("shake_anim", data.isAnimWithShelf() ? 1 : 0);
            params.put("upack", dataBean.getUpack_rec_id());
            params.put("cpack", dataBean.getCpack_uni_rec_id());
            params.put("position", shelfAdapter.getRecommendPosition(index));
            params.put("view_type", data.getItemViewType());
            boolean isShowBookGrade = !StringUtil.isEmpty(dataBean.getScore_num()) && Double.valueOf(dataBean.getScore_num()) > 0;
            params.put("is_show_book_grade", isShowBookGrade);
            params.put("book_grade", dataBean.getScore_num());
            boolean isShowBookTag = !StringUtil.isEmpty(dataBean.getTag_text());
            params.put("is_show_book_tag", isShowBookTag);
            params.put("book_tag", dataBean.getTag_text());
            params.put("is_ad_desc", dataBean.is_ad_desc());
            if (dataBean.hasBookTags()) {
                params.put("book_tag_ids", dataBean.getBookTagsIds());
            }
            if (data.isLocalPreloadBook()) {
                EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr1014", "wx_user_event", -1, query(), System.currentTimeMillis(), "wkr101401", params);
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr1014", "wkr101401", -1, query(), System.currentTimeMillis(), bookId, params);
            } else {
                EventReporter.getInstance().reportEvent("native", getPageName(), getPageId(), "wkr1015", "wx_user_event", -1, query(), System.currentTimeMillis(), "wkr101501", params);
                StatManager.getInstance().onShowEvent(getPageName(), getPageId(), "wkr1015", "wkr101501", -1, query(), System.currentTimeMillis(), bookId, params);
            }
        }
    }

    /** The shelf left the screen: the books marked after the manage page are unmarked. */
    private void clearAdapterState() {
        if (shelfAdapter != null) {
            shelfAdapter.clearSelectedIds();
        }
    }

    /**
     * Replaces shelfBooks with the remaining books, sets shelf state 0 for each deleted id in the
     * adapter, saves the list and tells the book store. A non-empty shelf gets the feed ad and is
     * redrawn, loading another ad only when the adapter shows nothing; an empty shelf shows the
     * empty list, hides the banner and clears the tab badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDelete(BookShelfDeleteRespBean bean){

        List<BookShelfModel> models = (List<BookShelfModel>) bean.getCustomData();
        if(shelfBooks == null){
            shelfBooks = new ArrayList<>();
        }
        shelfBooks.clear();
        if(models != null && !models.isEmpty()){
            shelfBooks.addAll(models);
        }

        // Each deleted id is updated in the adapter, e.g. so a recommended book can show as not on
        // the shelf again.
        List<Integer> deleteIdList = bean.getDeleteIdList();
        if(deleteIdList != null && deleteIdList.size() > 0 &&shelfAdapter != null)
        {
            for(int j = 0; j< deleteIdList.size(); j++)
            {
                int book_id = deleteIdList.get(j).intValue();
                shelfAdapter.updateShelfState(book_id, 0);
            }

        }

        boolean hasShelfBooks = shelfBooks != null && !shelfBooks.isEmpty();

        // A copy of the list is saved to the database.
        List<BookShelfModel> addModelList = new ArrayList<>();
        addModelList.addAll(shelfBooks);
        com.zennora.reader.mvp.presenter.BookShelfDbHelper.getInstance().saveShelfBooks(addModelList);

        EventBus.getDefault().post(new BookStoreShelfBookUpdateEvent());

        if(hasShelfBooks) {
            BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
            if (adShelfModel != null) {
                insertFeedAd(adShelfModel, true);
            }
            stateView.hide();
            showShelfList(false, !(shelfAdapter != null && shelfAdapter.hasContent()));
            LogUtil.i("BookshelfFragment", "show books by delete");
        }else{
            AppEventRegistry.getInstance().restart();
            showShelf(false);
            dismissBanner(false);
            EventBus.getDefault().post(new BookShelfTabBadgeEvent(false, 0));
        }

    }

    /**
     * Toasts success or failure, with the book's name when it is in the shelf database, and
     * removes the task from the adapter. After a batch from the manage page, a final toast shows
     * once no tasks remain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownload(BookDownloadRespBean bean){
        int count;
        if(shelfAdapter == null){
            return;
        }

        if(bean.getCode() == 0){
            int book_id = bean.getData().getBookId();

            BookShelfModel model = BookShelfDao.getInstance().queryById(book_id);
            if(model != null) {
                ToastUtil.showToast(context, model.book_name + getString(com.novel.reader.lian.R.string.download_success));
            }else{
                ToastUtil.showToast(context,com.novel.reader.lian.R.string.download_success);
            }
            count = shelfAdapter.removeDownloadTask(book_id);
        }else{
            int book_id = (int) bean.getTag();
            BookShelfModel model = BookShelfDao.getInstance().queryById(book_id);
            if(model != null) {
                ToastUtil.showToast(WKRApplication.getInstance(), model.book_name + getString(com.novel.reader.lian.R.string.download_failed));
            }else{
                ToastUtil.showToast(WKRApplication.getInstance(),com.novel.reader.lian.R.string.download_failed);
            }
            count = shelfAdapter.removeDownloadTask(book_id);
        }
        // count is the number of tasks left; 0 ends the batch and clears downloadAllPending.
        if(count == 0 && downloadAllPending){
            downloadAllPending = false;
            ToastUtil.showToast(context,"完成下载");
        }
    }

    /**
     * Progress -1 or 100 and above ends the task; any other value updates the row's percentage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadProgress(DownloadProgressEvent event){
        if(shelfAdapter == null){
            return;
        }
        int book_id = event.getBookId();
        if(event.getProgress() == -1){
            shelfAdapter.removeDownloadTask(book_id);
        }else{
            int progress = event.getProgress();
            if(progress >= 100){
                shelfAdapter.removeDownloadTask(book_id);
            }else {
                shelfAdapter.updateDownloadProgress(book_id, progress);
            }
        }
    }
    /**
     * Marks the opened book as just read and without new chapters, then hands the list back to the
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookOpenEvent(BookOpenEvent event){
        if(event == null || event.getBook_id()<=0){
            return;
        }

        if(shelfBooks == null || shelfBooks.size() <= 0){
            return;
        }
        int position = -1;
        BookShelfModel model;
        int bookShelfCount = shelfBooks.size();
        // Linear search by id; the first match is used.
        for(int j=0;j<bookShelfCount;j++){
            model = shelfBooks.get(j);
            if(model != null && model.book_id == event.getBook_id()){
                position = j;
                break;
            }
        }
        if(position < 0){
            return;
        }
        if(shelfBooks == null || position >= shelfBooks.size()){
            return;
        }
        if(recyclerView == null || shelfAdapter == null){
            return;
        }
        model = shelfBooks.get(position);
        if(model != null){

            model.last_read_time = UserUtils.getCurrentTimestamp();
            model.new_update = 0;
            shelfAdapter.setBooks(shelfBooks);
        }
    }
    /**
     * A feed ad is available: it is inserted when the manager holds one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookShelfSysn(BookShelfAdEvent bookShelfAdEvent)
    {
        BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
        if (adShelfModel != null) {
            insertFeedAd(adShelfModel, true);
        }
    }
    /**
     * Hides the external-app item whatever the event says.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookShelfWifiStatus(BookShelfWifiStatus status){
        if(toolbar == null || toolbar.getMenu() == null){
            return;
        }

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_wifi);
        if(menuItem != null){
            menuItem.setVisible(false);
        }
    }
    /**
     * Sticky, so a book added while the shelf was not listening is still applied. The added book
     * goes first, followed by the other books without duplicates or non-books, e.g. adding 7 to
     * [3, 7, 9] gives [7, 3, 9]. The list is saved, the book store told, and the shelf redrawn
     * with a feed ad when one is cached.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleBookshelfAdd(AddShelfCodeRespBean bean){
        if(bean == null){
            return;
        }
        BookShelfModel bookShelfModel = (BookShelfModel) bean.getCustomData();
        if(bookShelfModel == null || bookShelfModel.book_id < 1){
            return;
        }
        // Removed once read so the add is not applied again on the next subscription.
        EventBus.getDefault().removeStickyEvent(bean);
        shelfAdapter.updateShelfState(bookShelfModel.book_id, 1);

        List<BookShelfModel> addModelList = new ArrayList<>();
        addModelList.add(bookShelfModel);
        if(shelfBooks != null && !shelfBooks.isEmpty()){
            for(BookShelfModel model: shelfBooks){
                if(model.book_id > 0 && model.book_id!= bookShelfModel.book_id){
                    addModelList.add(model);
                }
            }
        }
        shelfBooks = addModelList;
        com.zennora.reader.mvp.presenter.BookShelfDbHelper.getInstance().saveShelfBooks(addModelList);
        EventBus.getDefault().post(new BookStoreShelfBookUpdateEvent());

        BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
        if (adShelfModel != null) {
            insertFeedAd(adShelfModel, true);
        }

        stateView.hide();
        showShelf(false);
    }

    /**
     * Marks the book as having local content and, while its setting sheet is open, shows the
     * downloaded label and disables the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadOnlyEvent(ChapterBatchDownloadOnlyEvent event){
        List<BookShelfModel> bookShelfModels = shelfBooks;
        if(bookShelfModels != null){
            for(BookShelfModel model: bookShelfModels){
                if(model != null && model.book_id == event.getBookId()){
                    model.has_local = 1;
                    break;
                }
            }
        }
        // The model update above happens even when no sheet is open.
        if(selectedBook == null || cacheViewHolder == null){
            return;
        }

        if(downloadDialog == null || !downloadDialog.isShowing()){
            return;
        }
        if(selectedBook.book_id == event.getBookId() && downloadDialog.isShowing()){
            cacheViewHolder.layout.setEnabled(false);
            cacheViewHolder.cacheText.setText(R.string.has_download);
        }

    }

    /**
     * Config finished loading: the adapter redraws the shelf books with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConifgInitCompletedEvent(ConfigInitCompletedEvent event){
        if(shelfAdapter != null && shelfBooks != null && !shelfBooks.isEmpty()){
            shelfAdapter.setBooks(shelfBooks);
        }
    }
    /**
     * Updates the selected book's local state and its download row: nothing local offers download,
     * missing chapters offer an update, and everything present disables the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadOnlyInfoEvent(DownloadOnlyInfoEvent event){

        BookShelfModel model = selectedBook;
        if(model == null || cacheViewHolder == null){
            return;
        }
        if(model.book_id == event.getBookId()){
            selectedBook.has_local = event.getHasLocal();
            // has_local 0 means nothing local; otherwise a positive missing count offers the
            // update.
            if(event.getHasLocal() == 0){
                cacheViewHolder.layout.setClickable(true);
                cacheViewHolder.cacheText.setText(R.string.download_only);
            }else if(event.getNoLocalCount() > 0){
                cacheViewHolder.layout.setClickable(true);
                cacheViewHolder.cacheText.setText(R.string.download_update);
            }else{
                cacheViewHolder.layout.setEnabled(false);
                cacheViewHolder.cacheText.setText(R.string.has_download);
            }

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFixBookShelfEvent(FixBookShelfEvent event){
        if(shelfAdapter != null && event.getData() != null){
            shelfAdapter.fixBookShelf(event.getData());
        }
    }
    /**
     * Download info for an ad clicked through AdDownloadManager (tag welcome_activity). With the
     * activity alive and data present, the content or button download continues; a failed request
     * toasts and reports code 9, and a closed page reports code 8.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGDTDownloadResp(GDTDownloadRespBean resp){
        boolean isClickBtn = resp.getClickType() == GDTDownloadRespBean.ClickType.CLICK_TYPE_BTN;
        if (getActivity() != null && !getActivity().isDestroyed() && "welcome_activity".equals(resp.getTag())){
            if (resp.getCode() == 0 && resp.getAdsBean() != null && resp.getData() != null){
                WFADRespBean.DataBean.AdsBean adsBean = resp.getAdsBean();
                // Content clicks attach the info to the material, button clicks to the attach
                // detail.
                if (resp.isClickContent()) {
                    adsBean.getMaterial().setGDTDownloadRespBean(resp);
                    adsBean.executeDownloadClick(getActivity(), -1);
                }else{
                    adsBean.getAttach_detail().setGDTDownloadRespBean(resp);
                    adsBean.executeBtnDownloadClick(getActivity(), -1);
                }
            }else {
                ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.download_failed));
                AdReportUtil.reportDownloadEvent(resp.getAdsBean(), 9,
                        isClickBtn, "广点通下载的，请求失败");
            }
        }else if ("welcome_activity".equals(resp.getTag())){
            AdReportUtil.reportDownloadEvent(resp.getAdsBean(), 8,
                    isClickBtn, "广点通下载的，页面已被关闭");
        }
    }

    // 气泡广告已失效时隐藏
    private void hideExpiredBubbleAd() {
        if (bubbleShown2) {
            bottomAdLayout.setVisibility(View.GONE);
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
        }
    }

    /**
     * Requests an inserted recommendation below position when the insert style is not 0 and the
     * adapter allows one there.
     */
    private void syncBookState(int bookId, int position) {
        if (ReaderPrefs.getBookShelfInsertRecommendConfStyle() != 0) {
            if (shelfAdapter.canInsertRecommend(position)) {
                BookShelfDataManager.getInstance().loadRecommendBooks(bookId, position);
            }
        }
    }

    /**
     * Decides the bottom bubble ad. Each early exit reports a state code and a disappear for the
     * held ad: finishing activity, 5 login bubble showing, 1 VIP or enjoy-read, 4 closed today or
     * timer not over, 2 strategy off or no usable config. Otherwise it takes an ad when none is
     * held, sets close button, red dot and description from the config, and loads the image.
     */
    private void refreshBottomBubbleAd() {
        if (getActivity().isFinishing()) {
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            return;
        }
        // The login bubble and the bottom bubble share the bottom area, so the ad waits while the
        // login bubble shows.
        boolean hideRedDot = (loginCircleView.getVisibility() == View.VISIBLE);
        if (hideRedDot) {
            AdReportUtil.reportBubbleAdState(5, 3);
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            return;
        }
        if (UserUtils.getUser().isVip() || VipUtil.hasEnjoyRead()) {
            AdReportUtil.reportBubbleAdState(1, 3);
            if (bubbleAd != null) {
                AdReportUtil.reportAdDisappear(bubbleAd.getSlot_id(), 3, "wkr27010178", bubbleAd);
            }
            return;
        }

        BottomBubbleAdConfBean config = GlobalConfigManager.getInstance().getBottomBubbleAdConf(getPageId());
        boolean isStrategyBubbleEnabled = (ReaderPrefs.getBubbleAdConf() == 1);
        // Needs the bubble strategy on, a config with a position id, and a non-zero ad type.
        if (isStrategyBubbleEnabled && config != null && !StringUtil.isEmpty(config.getPositionId()) && (config.getAdtype() != 0)) {
            // Close type 1 means the user may close it: a close today, or a timer not yet over,
            // keeps it hidden.
            if (config.getCloseType() == 1 && (isBubbleAdDismissed() || !config.isTimerSpanEnd())) {

                AdReportUtil.reportBubbleAdState(4, 3);
                return;
            }
            // The timer goes into the close button's tag so onBottomAdClick can tell a timed
            // close.
            adCloseButton.setTag(Integer.valueOf(config.getTimer()));
            AdReportUtil.reportBubbleAdState(0, 3);
            // A new ad is fetched only when none is held; a null answer keeps the old state.
            if (bubbleAd == null || bubbleShown2) {

                WFADRespBean.DataBean.AdsBean ads = BubbleAdManager.getInstance().getBubbleAd(
                        config,
                        getPageName()
                );
                if (ads != null) {
                    bubbleShown = false;
                    bubbleAd = ads;
                }
                bubbleShown2 = false;
            }

            // Without an ad the layout hides; the layout turns visible only when the image
            // arrives.
            if (bubbleAd == null) {
                bottomAdLayout.setVisibility(View.GONE);
            } else {
                if (config.getCloseType() == 1) {
                    adCloseButton.setVisibility(View.VISIBLE);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("adtype", bubbleAd == null ? 0 : bubbleAd.getBubbleAdType());
                        object.put("slotid", bubbleAd == null ? 0 : bubbleAd.getSlot_id());
                        StatManager.getInstance().onShowEvent(getPageName(), "wkr92", "wkr9201", "wkr920102", -1,
                                null, System.currentTimeMillis(), -1, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    adCloseButton.setVisibility(View.GONE);
                }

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
                    // The two generic ad labels are replaced by the one matching the user's
                    // personalised-ad setting; any other text shows as configured.
                    if (getString(R.string.advert).equals(config.getDesc())
                            || getString(R.string.personal_advert).equals(config.getDesc())) {
                        final boolean adAmending = AdvertStyleUtil.isPersonalAdvert();
                        bottomAdDesc.setText(getString(adAmending ? R.string.personal_advert : R.string.advert));
                    } else {
                        bottomAdDesc.setText(config.getDesc());
                    }
                    bottomAdDesc.setVisibility(View.VISIBLE);
                }

                // The image is loaded only while the current ad has not been shown.
                if (!bubbleShown) {
                    Glide.with(BookshelfFragment.this).load(BubbleAdManager.getInstance().getImageUrl(
                            bubbleAd
                    )).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // VIP or enjoy-read is checked again when the image arrives, since it
                            // may have started during the load.
                            boolean hideRedDot = (UserUtils.getUser().isVip() || VipUtil.hasEnjoyRead());
                            if (hideRedDot) {
                                adRedDot.setVisibility(View.GONE);
                            } else {
                                // Animated images loop forever.
                                if (resource.isAnimated()) {
                                    resource.setLoopCount(GlideDrawable.LOOP_FOREVER);
                                    resource.start();
                                }
                                coverImage.setImageDrawable(resource);
                                bottomAdLayout.setVisibility(View.VISIBLE);
                                AdReportUtil.reportAdAppear(bubbleAd.getSlot_id(), 3, "wkr27010177", bubbleAd);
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

    /**
     * A bubble ad finished loading; it is used only when no ad is held yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBottomBubbleAdLoadEvent(AdEngine.BubbleAdLoadEvent event) {
        if(event != null && event.getCode() == 0 && bubbleAd == null) {
            refreshBottomBubbleAd();
        }
    }

    /**
     * Config updates matter only before the first bubble image shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBottomBubbleConfEvent(SwitchBubbleConfSuccess event) {
        if(!isFirstLoad) {
            return;
        }

        refreshBottomBubbleAd();
    }

    /**
     * Enjoy-read hides the bubble and clears bubbleShown so a later ad is reported again; losing
     * it brings the bubble back when hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event){
        if(VipUtil.hasEnjoyRead()){
            bottomAdLayout.setVisibility(View.GONE);
            bubbleShown = false;
        } else {
            if(bottomAdLayout.getVisibility() != View.VISIBLE) {
                refreshBottomBubbleAd();
            }
        }
    }

    /** True when the user closed the bottom bubble today: it stays away for the rest of the day. */
    private boolean isBubbleAdDismissed() {
        return android.text.format.DateUtils.isToday(ReaderPrefs.getBookShelfBubbleCloseTime());
    }

    /**
     * With the auth sync switch on, loads the shelf once after auth, guarded by the application's
     * synced flag and only when auto auth is not needed; the banner hides unless the app has the
     * upgrade flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthSuccessEvent(AuthSuccessEvent event) {
        if(UserUtils.getAuthSyncSwitch() == 1L){
            // The synced flag is set before loading so repeated auth events load once.
            if(!WKRApplication.getInstance().isNeedAuthAutoFlag() &&  !WKRApplication.getInstance().isShelfAuthSynced()) {
                WKRApplication.getInstance().setShelfAuthSynced(true);
                BookShelfDataManager.getInstance().loadShelf(1, false, false);
                toggleEditMode();
            }
            if(!WKRApplication.getInstance().isHasUpgradeFlag()) {
                dismissBanner(true);
            }

        }
    }

    /**
     * Shows today's reading time in whole minutes, e.g. 5 400 000 ms gives 90, keeps the data in
     * the text's tag for the earn-coins dialog, saves the task configs when there are any, and
     * redraws the compact header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void handleEarnCoinsInfoEvent(ReadEarnCoinsRespBean bean){
        if(bean.getCode() == 0 && bean.hasData()){
            // Integer division drops the remainder, e.g. 119 999 ms gives 1.
            actionText.setText(bean.getData().getRead_book_time_day() / 1000 / 60 + "分钟");
            actionText.setTag(bean.getData());
            if(bean.getData().getRead_task_configs() != null && !bean.getData().getRead_task_configs().isEmpty()){
                ConfigDefaults.saveReadTaskConfigs(bean.getData().getRead_task_configs());
            }
            updateReadDurationHeader(null);
        }

    }

    final void dismissMainPopup() {
        ((MainActivity)getActivity()).dismissPopupWindow();
    }


    /**
     * Purchase entry for selectedBook, which the VIP guide may intercept. Buy types 1 and 2 are
     * whole-book: unbought books fetch vouchers when the feature is on or open the epub panel at
     * once, and bought ones ask how many chapters are not downloaded. Other books with a positive
     * id use SubscribeApi for in-app books when that button is on, else the batch chapter panel
     * via loadBookChapter.
     */
    final void onPurchaseClick() {
        if (selectedBook == null) {
            return;
        }

        // The guide shows instead of the purchase; its confirm calls this method again.
        if(showGuideDialogIfNeeded()){
            return;
        }

        if (selectedBook.buy_type == 1 || selectedBook.buy_type == 2) {
            if (selectedBook.has_buy == 0) {
                if(ReadConfigUtil.isAppFeatureEnabled()) {
                    openPanel(null);
                    ChapterPresenter.getInstance().requestVoucherList(voucherTag, 2, selectedBook.book_id);
                }else{
                    showEpubSubscribeView(false, false, null);
                }

            } else {
                // e.g. book 42 gives the tag BookshelfFragment42.
                pendingTag = "BookshelfFragment" + String.valueOf(selectedBook.book_id);
                BookCachePresenter.getInstance().requestUndownloadedCount(selectedBook.book_id, pendingTag);
            }



        } else if (selectedBook.book_id > 0) {
            if(ReadConfigUtil.isRemadButtonEnabled() && selectedBook.in_app == 1){
                startSubscribe(selectedBook.book_id);
            }else {
                loadBookChapter(selectedBook.book_id);
            }
        }


    }

    /**
     * Shows the VIP guide for books with in_app 1, 2 or 4 while VIP is open, the guide was shown
     * fewer times than allowed and never confirmed. Confirming marks it clicked, closes
     * MainActivity's popup and calls onPurchaseClick again, which then gets past the guide.
     */
    private boolean showGuideDialogIfNeeded() {
        if (VipUtil.isVipOpen() && selectedBook != null &&
                (selectedBook.in_app == 2 || selectedBook.in_app == 4 || selectedBook.in_app == 1)
                && PrefConfig.getVipGuideShowCount() < ReadConfigUtil.getVipGuideMaxCount()
                && !PrefConfig.isVipGuideClicked()) {
            if (bookshelfPresenter == null) {
                bookshelfPresenter = new PromotionDialog(getActivity());
                bookshelfPresenter.setStatInfo(getPageName(), getPageId(),
                        "wkr1026",
                        "wkr102601",
                        "wkr102602");
                bookshelfPresenter.setOnConfirmListener(new PromotionDialog.PromotionDialogListener() {
                    @Override
                    public void onConfirm() {
                        PrefConfig.setVipGuideClicked(true);
                        dismissMainPopup();
                        onPurchaseClick();
                    }
                });
            }
            bookshelfPresenter.show();
            return true;
        }
        return false;
    }


    /**
     * EventBus calls this on a background thread, where the chapter tables are read; dialogs then
     * switch to the UI thread. Only the response to this fragment's latest request (chapterSubTag)
     * is handled. Code 0 with data opens the batch panel with chapters from the last read one;
     * 201000 and 201001 toast book or chapter not found; other codes and missing data toast a
     * retry.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChapterSubFaceValueList(ChapterSubscribeFaceValueRespBean resp) {
        if (TextUtils.isEmpty(chapterSubTag) || !chapterSubTag.equals(resp.getTag()) || isPageDestroyed()) {
            return;
        }
        if (resp.getCode() == 0) {
            ChapterSubscribeFaceValueRespBean.DataBean data = resp.getData();
            // Code 0 without data is treated as a failure.
            if (data == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.showToast(R.string.load_failed_retry);
                        dismissBatchSubscribe();
                        showMainActivityPage();
                    }
                });
                return;
            }
            boolean expired = BookCachePresenter.getInstance().isBookDownloaded(resp.getData().getBook_id());
            // The panel's chapter list starts at the sequence of the requested chapter, or 0 when
            // that chapter is not stored.
            BookChapterModel chapterModel = ChapterDao.getInstance(data.getBook_id()).getChapter(data.getChapter_id());
            int chapterNum = chapterModel != null ? chapterModel.seq_id : 0;
            List<BookChapterModel> chapterList = ChapterDao.getInstance(data.getBook_id()).getChapterList(chapterNum);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    if (chapterSubTag.equals(resp.getTag())) {
                        showBatchSubscribe(data, expired, true, chapterList);
                    } else {
                        showBatchSubscribe(data, expired, false, chapterList);
                    }
                }
            });


        } else if (resp.getCode() == 201000) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    dismissBatchSubscribe();
                    ToastUtil.show(getString(R.string.book_not_found));
                    showMainActivityPage();
                }
            });
        } else if (resp.getCode() == 201001) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    dismissBatchSubscribe();
                    ToastUtil.show(getString(R.string.chapter_not_found));
                    showMainActivityPage();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    dismissBatchSubscribe();
                    ToastUtil.show(getString(R.string.load_failed_retry));
                    showMainActivityPage();
                }
            });

        }
    }


    /**
     * VIP hides the bubble and clears bubbleShown; losing VIP brings the bubble back when hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChangeEvent(VipStatusChangedEvent event){
        if(UserUtils.getUser().isVip()){
            bottomAdLayout.setVisibility(View.GONE);
            bubbleShown = false;
        }else{
            if(bottomAdLayout.getVisibility() != View.VISIBLE){
                refreshBottomBubbleAd();
            }
        }
    }

    /**
     * Only the count requested by onPurchaseClick (pendingTag) is handled; the loader is dismissed
     * first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUndownloadedChaptersCountEvent(UndownloadedChaptersCountEvent event) {
        if (!pendingTag.equals(event.getTag().toString())) {
            return;
        }

        if (dataLoader != null) {
            dismissLoadingDialog();
        }
        int count = event.getCount();
        // -1 or a positive count opens the whole-book panel without coupon; any other value, e.g.
        // 0 chapters missing, allows the coupon.
        if (count == -1) {
            showEpubSubscribeView(true, false, null);
            return;
        }
        if (count <= 0) {
            showEpubSubscribeView(true, true, null);
        } else {
            showEpubSubscribeView(true, false, null);
        }
    }

    /**
     * Vouchers requested by this fragment open the epub panel with their items; a failure or empty
     * result opens it without vouchers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherList(VoucherListByFieldRespBean event) {
        if (!voucherTag.equals(event.getTag())) {
            return;
        }

        dismissLoadingDialog();
        if (event.getCode() == 0 && event.hasData()) {
            showEpubSubscribeView(false, false, ((VoucherListByFieldRespBean.DataBean) event.getData()).getItems());
            return;
        }

        showEpubSubscribeView(false, false, null);
    }
}
