/*
 * Shows the detail page for one book id and runs everything a reader can do from it: read, add to
 * shelf, download, subscribe, share and reward. initContent reads the launch arguments, builds the
 * header, the single list and the bottom bar, then asks BookCachePresenter for the detail, and in
 * chapter-first mode for the opening chapters. Results come back as EventBus events to the handle*
 * methods, which check a request tag first. The first good detail response goes to bindBookDetail;
 * later ones only refresh slogans, tips and the free countdown. Purchase panels are inflated from
 * ViewStubs, and their shown flags let onBackPressed close them before leaving the page.
 */
package com.zennora.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.zennora.reader.adapter.BookDetailAdapter;
import com.zennora.reader.adapter.SpaceItemDecoration;
import com.zennora.reader.adapter.TagAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BaseBookDetailBean;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.bookdetail.util.ScoreUtil;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.BookMark;
import com.zennora.reader.constant.BuyTypes;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.manager.RecommendManager;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.SubscribeGuideDialog;
import com.zennora.reader.dialog.ShareDialog;
import com.zennora.reader.dialog.exit.ExitDialogListener;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.engine.ad.media.ExitAdManager;
import com.zennora.reader.engine.ad.AdModule.CacheManager;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.DownloadOnlyInfoEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.TimeSubscribeChangeEvent;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.event.VoucherChangeEvent;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.BookDetailChapterBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.ReadConfigBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailChapterRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexPageRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.GainVoucherRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendSimilarRespBean;
import com.zennora.reader.mvp.model.RespBean.ShareInfoBean;
import com.zennora.reader.mvp.model.RespBean.TagModel;
import com.zennora.reader.mvp.model.RespBean.VideoModel;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.model.RewardUserInfo;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.mvp.presenter.ChapterPresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.DetailPagePresenter;
import com.zennora.reader.mvp.presenter.DownloadManager;
import com.zennora.reader.dialog.exit.ExitDialog;
import com.zennora.reader.mvp.presenter.RewardAdManager;
import com.zennora.reader.mvp.presenter.RewardVideoPresenter;
import com.zennora.reader.mvp.report.BookshelfStatManager;
import com.zennora.reader.op.OpDataListener;
import com.zennora.reader.op.OpDataManager;
import com.zennora.reader.op.OpDataUpdatedEvent;
import com.zennora.reader.op.OpDialogHelper;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.stat.ItemCode;
import com.zennora.reader.stat.ReaderStat;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.ClipboardUtil;
import com.zennora.reader.util.ConfigDefaults;
import com.zennora.reader.util.DateUtil;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtil;
import com.zennora.reader.util.GlideCircleTransform;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.util.WXShareHelper;
import com.zennora.reader.view.BookChapterExceptionView;
import com.zennora.reader.view.BookDetailBannerView;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.CustomRatingBar;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.FlowlayoutListView;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKLinearLayoutManager;
import com.zennora.reader.view.loadinghelper.LoadMoreHelper;
import com.zennora.reader.view.loadinghelper.listener.OnLoadMoreListener;
import com.zennora.reader.view.listener.BatchSubscribeCallback;
import com.zennora.reader.view.helper.EpubSubscribeCallback;
import com.zennora.reader.wkvideo.Jzvd;
import cn.jzvd.JZUserAction;
import com.zennora.reader.wkvideo.PlayerContainer;
import com.zennora.reader.wkvideo.VideoAutoPlayHelper;
import com.zennora.reader.wkvideo.WkVideoView;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reachable through the router path or by a plain intent. It serves as the retry and book-store
 * listener for the state and exception views, and as the stats source for pageCode and
 * extSourceId. It also handles load-more for the recommendation list, operation pop-up data and
 * download progress for this book. Most network results arrive as EventBus subscriptions, not as
 * callbacks.
 */
@Route(path = "/go/bookdetail")
public class BookDetailActivity extends BaseActivity implements StateView.StateListener,
        BookChapterExceptionView.GoBookStoreListener, ReaderStat, View.OnClickListener, OnLoadMoreListener,
        OpDataListener, DownloadProgressListener {
    /**
     * Formats the time stamp stored with every saved reading position. The pattern is year to
     * seconds, using the China locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Each tag gets the creation time in milliseconds as a suffix, so every activity instance has
     * its own value. Responses are matched against these tags by equality, so a panel opened on
     * another detail page does not react to this page's requests.
     */
    private String batchSubscribeTag = "bd_req_batch_subscribe" + System.currentTimeMillis();
    private String batchSubscribeEpubTag = "bd_req_batch_subscribe_epub" + System.currentTimeMillis();
    private String downloadOnlyTag = "request_subscribe_download_only" + System.currentTimeMillis();
    private String vipEpubTag = "VIP_TAG_EPUB" + System.currentTimeMillis();
    private String vipBatchTag = "VIP_TAG_BATCH" + System.currentTimeMillis();
    private String voucherEpubTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    /**
     * This tag has no time suffix. handleGainVoucherEvent compares it by equality and clears
     * isVoucherRequesting when it matches.
     */
    private String detailVoucherTag = "TAG_DETAIL_VOUCHER";

    /**
     * The Autowired fields are filled by ARouter injection only when parseIntent takes the router
     * branch. Otherwise parseIntent reads them from plain extras. A bookId below 1 makes the page
     * finish at once.
     */
    @Autowired(name = "bookid")
    int bookId = 0;
    /**
     * Set only from the plain "has_request" extra. When true, initContent sends no detail or
     * chapter request of its own.
     */
    boolean hasRequest = false;
    @Autowired(name = "name")
    String bookName = "";
    @Autowired(name = "closedetail")
    int closeDetailType;
    /**
     * Default voucher handed to the batch and whole-book panels when no one-shot pendingVoucherId
     * is waiting.
     */
    @Autowired(name = "user_voucher_id")
    String userVoucherId;
    /**
     * The two recommendation ids are forwarded to stats, the reader intent, shelf adds and the
     * subscribe panels. This keeps one trail from the page that opened this one.
     */
    @Autowired(name = "upack_rec_id")
    String upackRecId;
    @Autowired(name = "cpack_uni_rec_id")
    String cpackUniRecId;
    /**
     * Passed on to the reader activity and to the exit ad shown from finish().
     */
    @Autowired(name = "from")
    String from;
    /**
     * openHeaderLink opens this URL at the end of initContent, but only if it starts with "http".
     * webType picks how: 0 uses the H5 pay page, 1 a bottom web dialog, and any other value a web
     * view dialog.
     */
    @Autowired(name = "weburl")
    String webUrl;
    @Autowired(name = "webtype")
    int webType;
    /**
     * When true, leaving the page through exitPage or the exit dialog's leave button also opens
     * the book store URL before finishing.
     */
    @Autowired(name = "is_recommend")
    boolean isRecommend;

    /**
     * One adapter holds comment rows, chapter rows, the recommend title and recommended books. The
     * header view is added to LoadMoreHelper's wrap adapter, so wrapper position N matches adapter
     * index N-1. The scroll code relies on this offset.
     */
    private BookDetailAdapter adapter;
    /**
     * Stays null until a detail response with data arrives. handleBookDetail treats non-null as
     * "already bound" and then only refreshes the slogans, tips and countdown.
     */
    private BookDetailRespBean.DataBean detailData;
    private LoadingDialog loadingDialog;
    private View rootLayout;
    private ImageView cateCoverView;
    private View backBtn;
    private ImageView shareBtn;
    private TextView titleText;
    /**
     * Each subscribe panel is inflated from its ViewStub on first use and reused afterwards. The
     * matching isXxxShown flag records whether it is on screen.
     */
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private ViewStub batchSubscribeStub = null;
    private ViewStub epubSubscribeStub = null;
    private NewEpubSubscribeView epubSubscribeView = null;
    private VipSubscribeView vipSubscribeView = null;
    private ViewStub vipSubscribeStub = null;
    /**
     * These flags are cleared by each panel's hide callbacks and by the dismiss helpers.
     * onBackPressed and onResume read them to route Back and resume calls to the panel that is
     * open.
     */
    private boolean isBatchSubscribeShown = false;
    private boolean isEpubSubscribeShown = false;
    private boolean isVipSubscribeShown = false;
    private boolean titleShown = false;
    /**
     * Filled by loadReadProgress from the stored read status, and -1 when the book has no read
     * record. The row id falls back to the chapter id when the chapter row is not in the local
     * cache.
     */
    private int currentChapterId;
    private int currentChapterRowId;
    // 请求分批订阅面额时使用的tag
    private String pendingTag = null;
    private BalanceDialog balanceDialog;
    private List<RecommendSimilarRespBean.DataBean.ItemsBean> similarBooks;
    /**
     * True when the undownloaded-chapter count is 0 or below. The count -1 is treated as unknown
     * and gives false. It is passed to the whole-book panel.
     */
    private boolean hasNoUndownloaded;
    /**
     * Set in bindBookDetail. Until then handleUndownloadedChaptersCountEvent ignores every event.
     */
    private boolean isBookLoaded = false;
    // 加入书架后等待权限回调再提示
    private boolean pendingRetryAfterPermission = false;
    private StateView stateView;
    private BookChapterExceptionView exceptionView;
    private View vipSloganView;
    private TextView vipSloganText;
    private View voucherSloganView;
    private TextView voucherSloganText;
    private TextView voucherBtnText;
    private View bookDetailHeadView;
    private TextView bookTitleText;
    private ImageView bookCoverView;
    private CornerMarkView cornerMarkView;
    private TextView categoryText;
    private TextView responsibilityText;
    private TextView wordCountText;
    private TextView wordCountCnText;
    private TextView finishText;
    private View recommendReasonLayout;
    private View rowBetweenView;
    private TextView recommendWordText;
    private TextView lastChapterText;
    private View chapterDivView;
    private View copyrightDivView;
    private TextView copyrightText;
    private TextView profileText;
    private FlowlayoutListView tagListView;
    private View longDescBtnLayout;
    private TextView longDescBtnText;
    private ImageView profileSwitchIcon;
    private View profileSwitchLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * Once set by the first pre-draw pass after binding, later pre-draw callbacks skip the
     * line-count check. The check runs a single time for this activity.
     */
    private boolean preDrawDone;
    private View shadowView;
    private LinearLayout bottomLayout;
    private TextView downloadText;
    private TextView addShelfText;
    private TextView readText;
    private View divider1;
    private RelativeLayout downloadLayout;
    private LinearLayout addShelfLayout;
    private LinearLayout tingLayout;
    private TextView addBookshelfText;
    private LinearLayout readLayout;
    private ImageView addShelfIcon;
    private ImageView readIcon;
    private RecyclerView recommendRecycler;
    private View backTopView;
    private LoginCircleView loginCircleView;
    private LoadMoreHelper loadingHelper;
    /**
     * Copied from the detail's style_id. It is added as "bookDetail_style" to every click and
     * exposure report, and styles 3 and 4 add font settings in buildBaseJson.
     */
    private int bookDetailStyle;
    private int screenHeight;
    /**
     * Set when the reader returns (request 208) while content is shown. While set, and the list is
     * not in book-list mode, chapter and recommendation-page responses are dropped, so the list
     * rebuilt by refreshAfterRead is not overwritten.
     */
    private boolean reloadPending;
    /**
     * Cleared when the reader is opened, or when the page was started with from_read=true.
     * exitPage only considers the leave-retention dialog while it is still true.
     */
    private boolean shouldReportBack = true;
    private TextView publishInfoText;
    private TextView isbnText;
    /**
     * Main-looper handler. It runs the one-second free-countdown ticks and the posted login-bubble
     * updates.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CountdownTask countdownTask = null;
    /**
     * Seconds left in the free-reading window. Computed from book_free_end_date minus the device
     * time in seconds, and lowered by one on each CountdownTask tick.
     */
    private long limitTimeRemaining = 0L;
    private TextView limitTimeText;
    /**
     * A one-shot voucher id set by claimVoucher before startPurchase. The next batch or whole-book
     * panel consumes it and clears it, and it takes precedence over userVoucherId.
     */
    private String pendingVoucherId;
    /**
     * Item code of the entry that started the current purchase. It is passed into the panels so
     * their reports name the origin.
     */
    private String fromItemCode;
    /**
     * Blocks repeat gain-voucher requests from the slogan button until handleGainVoucherEvent
     * receives the matching response.
     */
    private boolean isVoucherRequesting;
    private SubscribeGuideDialog couponDialog;
    /**
     * Set when adding to shelf should open the reader but the activity is paused. onPageResumed
     * then shows the hint and opens the reader.
     */
    private boolean pendingAddShelfToast = false;
    private ExitDialog exitDialog;
    /**
     * Set when the scroll code sees chapter text read, or a long enough visible span in
     * exit-dialog mode 1. In mode 1, exitPage shows the retention dialog only when this flag is
     * set.
     */
    private boolean chapterReadMarked;
    /**
     * Chapter rows, or a recommend title, kept apart from the adapter list. setFirstChapterHidden
     * can then remove them, and refreshAfterRead can put the first one back collapsed.
     */
    private List<BaseBookDetailBean> chapterItems;
    /**
     * Read once from prefs in initContent. When true, chapters come from requestDetailChapters and
     * bindBookDetail leaves nextChapterId and the chapter rows to handleBookDetailChapter.
     */
    private boolean isChapterFirstMode;
    /**
     * Offset of the next recommendation page. It starts at 0 and onLoadMore adds 10 before each
     * request, matching the page size of 10 in loadMoreRecommend.
     */
    private int recommendPage;
    /**
     * Measured on every global layout of the header view. refreshAfterRead scrolls by minus this
     * value so the header sits just above the top edge.
     */
    private int headerHeight;
    /**
     * These five values hold the last position measured by the idle-scroll code: chapter sequence,
     * chapter count, chapter id, characters read and whether a save happened. onStop persists them
     * through saveReadProgress only when readProgressSaved is true.
     */
    private int chapterSeqId;
    /**
     * -1 until bindBookDetail copies chapter_count. The percent math only guards against 0, so a
     * negative count passes through as it is.
     */
    private int chapterCount = -1;
    private int chapterItemId;
    private int readTextLength;
    private boolean readProgressSaved;
    /**
     * Chapter to open on "read more", pull-up and bottom-of-list reads. It comes from the detail
     * response, or from the chapter response in chapter-first mode.
     */
    private int nextChapterId;
    /**
     * Updated on every scroll-state change. When the list cannot scroll further down, the read and
     * long-description buttons open the next chapter instead of the saved position.
     */
    private boolean isAtBottom;
    private AppBarLayout appBarLayout;
    private View detailHeaderLayout;
    private WkVideoView videoView;
    private View titleBarView;
    private ViewGroup titleBarPlaceHolder;
    private View videoMaskView;
    private PlayerContainer playerContainer;
    private View statusBarView;
    private View topLine;
    /**
     * Reset to 0 on each idle scroll and rebuilt from the chapter text above and inside the
     * viewport. exitPage reports it as "readwords".
     */
    private int readWordCount;
    /**
     * These two counts come from DownloadOnlyInfoEvent and choose the download label in
     * bindBookDetail. If nothing is local the label says download; if some chapters are missing it
     * says update; otherwise it says downloaded.
     */
    private int localDownloadCount;
    private int noLocalCount;
    private boolean isContentShow;
    private LinearLayout commentModuleLayout;
    private View commentModuleView;
    private TextView scoreText;
    private CustomRatingBar scoreRatingBar;
    private TextView scoreTipText;
    private TextView benZhou1Text;
    private TextView benZhou2Text;
    private TextView benZhouKeyText;
    private TextView zaiKanValueText;
    private TextView zaiKanKeyText;
    private BookDetailBannerView bannerView;
    private LinearLayout rewardRankLayout;
    private LinearLayout rewardCountLayout;
    private TextView rewardValueText;
    private TextView rewardNameText;
    private TextView rewardKeyText;
    private LinearLayout benZhouLayout;
    private LinearLayout zaiKanLayout;
    private View commentWeightView;
    private TextView rewardRankTipText;
    private ImageView rank1Avatar;
    private ImageView rank2Avatar;
    private ImageView rank3Avatar;
    private View rewardDividerView;
    /**
     * Guards against a second "recommend" title row when several code paths (bind, refresh after
     * reading, index pages) each try to add one.
     */
    private boolean recommendTitleAdded = false;
    private TagAdapter tagAdapter;
    /**
     * Read in initContent. When non-null and the ad count is under its limit, the download button
     * first offers a reward video and the batch tips are not refreshed.
     */
    private ReadDownloadAdConfigBean downloadAdConfig;
    private ConfirmDialog downloadAdDialog;

    /**
     * Maps a newly exposed list row to a show event. A recommended book is reported with its rec
     * ids and tag ids, under a block code that depends on book-list mode. A comment row is
     * reported with its list and original positions, and the comment title only when it carries
     * count text.
     */
    private ExposureScrollListener detailScrollHelper = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            // Any exception while building or sending the report is swallowed here, so a bad row
            // cannot break scrolling.
            try {
                // 曝光上报
                BaseBookDetailBean bookDetailBean = adapter.getItem(position);
                // Tag ids are added only when the book has tags, so books without tags send just
                // the two rec ids.
                if (bookDetailBean instanceof BookInfoBean) {
                    BookInfoBean bookInfoBean = (BookInfoBean) bookDetailBean;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("upack", bookInfoBean.getUpack_rec_id());
                    jsonObject.put("cpack", bookInfoBean.getCpack_uni_rec_id());

                    //标签id
                    if (bookInfoBean.hasBookTags()) {
                        jsonObject.put("book_tag_ids", bookInfoBean.getBookTagsIds());
                    }

                    // The same exposure uses a different module and item code when the list is in
                    // book-list mode, which isInBookListMode decides.
                    if (isInBookListMode()) {
                        StatManager.getInstance()
                                .onShowEvent(extSourceId(), pageCode(),
                                        "wkr7018", "wkr701801", bookId, query(), System.currentTimeMillis(), bookInfoBean.getId(), jsonObject);
                    } else {
                        StatManager.getInstance()
                                .onShowEvent(extSourceId(), pageCode(),
                                        "wkr701", null, bookId, query(), System.currentTimeMillis(), bookInfoBean.getId(), jsonObject);
                    }
                } else if (bookDetailBean instanceof BookDetailRespBean.DataBean.CommentItemBean) {
                    // "position" is the index passed in by the exposure listener; "real_position"
                    // is the index stamped on the comment by buildDetailItems.
                    BookDetailRespBean.DataBean.CommentItemBean commentItemBean = (BookDetailRespBean.DataBean.CommentItemBean) bookDetailBean;
                    JSONObject paramBody = new JSONObject();
                    paramBody.put("position", position);
                    paramBody.put("real_position", commentItemBean.getPosition());
                    StatManager.getInstance()
                            .onShowEvent(extSourceId(), pageCode(),
                                    "wkr7033", "wkr703301", getBookId(),
                                    query(), System.currentTimeMillis(), -1, paramBody);
                } else if (bookDetailBean != null && bookDetailBean.getDataType() == BaseBookDetailBean.TYPE.BOOK_DETAIL_COMMENT_TITLE.getType()
                        && bookDetailBean.getObjectData() instanceof String && !StringUtil.isEmpty((String) bookDetailBean.getObjectData())) {
                    // Reached only for the comment title row whose object data is a non-empty
                    // string, i.e. the comment-count text set in buildDetailItems.
                    StatManager.getInstance()
                            .onShowEvent(extSourceId(), pageCode(),
                                    "wkr7033", "wkr703303", getBookId(),
                                    query(), System.currentTimeMillis(), -1, null);
                }
            } catch (Exception e) {
            }
        }
    });

    /**
     * First step of the chapter-batch purchase. On a worker thread it makes sure the chapter list
     * exists locally, finds the reader's current chapter, and then requests the batch face values.
     * The result comes back in handleChapterSubFaceValueList.
     */
    private void loadReadProgress() {
        // Network check mode 0 means "check first". With no connection, a toast is shown and
        // nothing is requested.
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
            ToastUtil.showToast(R.string.network_exception_tips);
            return;
        }

        showLoadingMessage(null);
        // The cache lookups and the possible chapter sync run on the app worker pool, not on the
        // main thread.
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                // A sync is attempted only when no chapters are cached. A non-zero sync code
                // aborts with a retry toast, while an existing cache skips the sync entirely.
                if (BookCachePresenter.getInstance().getLocalChapterCount(bookId) < 1
                        && ChapterCache.getInstance().syncChapters(bookId).getCode() != 0) {
                    ToastUtil.showToast(R.string.load_failed_retry);
                    dismissLoading();
                    return;
                }
                BookReadStatusModel bookReadStatusModel = BookCachePresenter.getInstance().getReadStatus(bookId);
                // No read record gives -1. currentChapterRowId keeps whatever value it had, which
                // is 0 on first use.
                if (bookReadStatusModel == null) {
                    currentChapterId = -1;
                } else {
                    currentChapterId = bookReadStatusModel.chapter_id;
                    BookChapterModel bookChapterModel = BookCachePresenter.getInstance().getChapter(bookId, currentChapterId);
                    // If the read chapter is not in the chapter table, its id is used as the row
                    // id too, so the face-value request still gets a position.
                    if (bookChapterModel == null) {
                        currentChapterRowId = currentChapterId;
                    } else {
                        currentChapterRowId = bookChapterModel.id;
                    }
                }

                // Runs on the worker thread; requestBatchSubscribe only builds the tag and hands
                // off to BookCachePresenter.
                requestBatchSubscribe(batchSubscribeTag);
            }
        });
    }

    /**
     * Shorthand for a click report with no extra fields; bookDetail_style is still added.
     */
    private void reportClick(String pageCode, String blockCode) {
        reportClickWithExtra(pageCode, blockCode, null);
    }

    /**
     * Sends a click for the given module and item code pair under this page. The style field is
     * put into the caller's JSON object itself, and report errors are only printed.
     */
    private void reportClickWithExtra(String pageCode, String blockCode, JSONObject extraJson) {
        try {
            // A fresh object is used when the caller passes null, so callers may pass null freely.
            JSONObject params = extraJson == null ? new JSONObject() : extraJson;
            params.put("bookDetail_style", bookDetailStyle);
            StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), pageCode, blockCode, bookId, query(),
                    System.currentTimeMillis(), -1, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportExposure(String pageCode, String blockCode) {
        reportExposureWithExtra(pageCode, blockCode, null);
    }

    /**
     * Exposure counterpart of reportClickWithExtra; it adds the same style field to the passed
     * object and prints any error.
     */
    private void reportExposureWithExtra(String pageCode, String blockCode, JSONObject extraJson) {
        try {
            JSONObject params = extraJson == null ? new JSONObject() : extraJson;
            params.put("bookDetail_style", bookDetailStyle);
            StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), pageCode, blockCode, bookId, query(),
                    System.currentTimeMillis(), -1, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records how far the detail load got. Steps used here: 0 after the layout is set, 1 when the
     * request is sent, 5 for a response with a non-Integer tag, 6 for another book's response, 7
     * for a refresh of an already bound page, 8 for the first successful bind.
     */
    private void reportLoadStep(int step) {
        try {
            JSONObject params = new JSONObject();
            params.put("bookid", bookId);
            params.put("step", step);
            StatManager.getInstance().onCustomEvent(extSourceId(), pageCode(), null, "wkr27010529", 0, query(),
                    System.currentTimeMillis(), params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the reading position last measured by the idle-scroll code, under the current time. It
     * does nothing before detail data exists; onStop calls it only after a position was recorded.
     */
    private void saveReadProgress() {
        if (detailData == null) {
            return;
        }

        // Whole-number percent of chapters, with a guard only for 0. For example, sequence 3 of
        // 120 chapters gives (int) 2.5 = 2.
        int percent = chapterCount != 0 ? (int) (chapterSeqId * 100.0f / chapterCount) : 0;
        final int chapterId = chapterItemId;
        final int readIndex = readTextLength;
        final Date date = new Date();
        final String dateTime = DATE_FORMAT.format(date);
        BookReadStatusModel readStatusModel = BookCachePresenter.getInstance().getReadStatus(getBookId());
        // read_chapter_id is copied from the stored status, so this save does not change it; 0 is
        // used when no status exists yet.
        BookCachePresenter.getInstance().saveReadStatus(bookId, chapterId, readIndex, percent, dateTime,
                readStatusModel == null ? 0 : readStatusModel.read_chapter_id, chapterSeqId, 1, 10, chapterCount, 0, 0L, 0);
    }

    /**
     * Reports a page turn covering the chapter from offset 0 to textLength, to both the event
     * reporter and StatManager, with the same JSON body.
     */
    private void reportChapterTurn(int chapterId, int textLength) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chapterid", chapterId);
            jsonObject.put("beginOffset", 0);
            jsonObject.put("endOffset", textLength);
            jsonObject.put("upack", upackRecId);
            jsonObject.put("cpack", cpackUniRecId);
            EventReporter.getInstance()
                    .reportEvent("native", extSourceId(), pageCode(), null, "wx_read_turnpage_event", getBookId(), null,
                            System.currentTimeMillis(), "wkr250101", jsonObject);
            StatManager.getInstance().onCustomEvent(extSourceId(), pageCode(), "wkr7027", "wkr250101", bookId, query(),
                    System.currentTimeMillis(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求分批购买
     */
    private void requestBatchSubscribe(String callTag) {
        // Without a connection (in check mode 0) the loading dialog is closed here, because
        // loadReadProgress opened it before calling.
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showToast(R.string.network_exception_tips);
            dismissLoading();
            return;
        }

        // The tag becomes "<callTag>_<bookId>", for example "..._42" for book 42.
        // handleChapterSubFaceValueList accepts only the response whose tag equals this latest
        // value.
        pendingTag = callTag + "_" + bookId;
        BookCachePresenter.getInstance().requestSubscribeFaceValue(bookId, currentChapterRowId, pendingTag);
    }

    /**
     * Stops the free countdown. The flag covers a tick that was already dequeued, and removing
     * callbacks covers one still queued.
     */
    private void cancelCountdown() {
        CountdownTask task = countdownTask;
        if (task != null) {
            task.cancel();
            // Removes the runnable the field points to. countdownTask is the same task as the
            // local copy here, since nothing else changes the field in between.
            mainHandler.removeCallbacks(countdownTask);
        }
        countdownTask = null;
    }

    /**
     * 从阅读页返回后，收起章节内容并展示推荐列表
     */
    private void refreshAfterRead() {
        // Runs after the reader returns. In book-list mode the list already shows recommendations,
        // so nothing changes.
        if (isInBookListMode()) {
            return;
        }
        // With recommend mode 1 and the list scrolled past its first item, the user's scroll
        // position is kept and the list is not rebuilt.
        if (adapter != null && adapter.getItemCount() != 0) {
            // Recommend mode 1 appears to list recommendations below the detail from the start.
            // The check only applies to that mode.
            if (ReaderPrefs.getDetailRecommendMode() == 1) {
                RecyclerView.LayoutManager layoutManager = recommendRecycler.getLayoutManager();
                if (layoutManager instanceof WKLinearLayoutManager
                        && ((WKLinearLayoutManager) layoutManager).findLastVisibleItemPosition() > 0) {
                    return;
                }
            }
            // Only the first stored chapter row is brought back, collapsed. Later chapter rows are
            // dropped from the rebuilt list.
            BookDetailChapterBean chapterBean = null;
            if (chapterItems != null && chapterItems.size() > 0 && chapterItems.get(0) instanceof BookDetailChapterBean) {
                chapterBean = (BookDetailChapterBean) chapterItems.get(0);
            }
            List<BaseBookDetailBean> list = adapter.getData();
            BaseBookDetailBean titleBean = new BaseBookDetailBean(BaseBookDetailBean.TYPE.BOOK_DETAIL_RECOMMEND_TITLE);
            // The list is rebuilt as comment rows, then the collapsed chapter, then the recommend
            // title. With 2 comments the items are title(0), comments(1,2), chapter(3), recommend
            // title(4).
            if (list != null && list.size() > 0) {
                list.clear();
                List<BaseBookDetailBean> detailItems = buildDetailItems(detailData);
                list.addAll(detailItems);
                if (chapterBean != null && isContentShow) {
                    chapterBean.setExpand(false);
                    list.add(detailItems == null ? 0 : detailItems.size(), chapterBean);
                    list.add(detailItems == null ? 1 : detailItems.size() + 1, titleBean);
                    recommendTitleAdded = true;
                }
                adapter.setData(list);
            }
            // Load-more is turned off and the "no more" footer is added once. This stops pull-up
            // from reopening the reader at the next chapter.
            refreshLayout.setEnableLoadMore(false);
            if (loadingHelper != null && loadingHelper.getNoMoreView() != null && !loadingHelper.isNoMoreAdded()) {
                loadingHelper.getWrapAdapter().addFooterView(loadingHelper.getNoMoreView());
                loadingHelper.setNoMoreAdded(true);
            }
            // Posted so the scroll runs after the adapter change is laid out. An offset of minus
            // headerHeight on wrapper position 0 pushes the header just off the top, so the first
            // list row sits at the top.
            recommendRecycler.post(new Runnable() {
                @Override
                public void run() {
                    if (recommendRecycler.getLayoutManager() instanceof LinearLayoutManager && headerHeight > 0) {
                        ((LinearLayoutManager) recommendRecycler.getLayoutManager())
                                .scrollToPositionWithOffset(0, -headerHeight);
                    }
                }
            });
        }
    }

    /**
     * 更新批量购买tips
     */
    private void updateBatchTips(BookDetailRespBean.DataBean book) {
        // The length filter caps the visible tip at 3 characters, or 5 when the discount text is
        // used.
        int filterLength = 3;
        String batchTips1;
        if (book != null && book.getBuy_type() != 1) {
            if (ReadConfigUtil.getBatchSubscribeDiscountState() == 1) {
                batchTips1 = getString(R.string.min_discount_format, Integer.valueOf(ReadConfigUtil.getBatchSubscribeMinDiscount()));
                filterLength = 5;
            } else {
                batchTips1 = ReadConfigUtil.getBatchSubscribeTips();
            }
        } else {
            batchTips1 = "";
        }

        TextView batchTips1View = (TextView) findViewById(R.id.tv_batch_subscribe_tips1);
        // The filter is set before the text, so the long discount string is cut to the cap as it
        // is displayed.
        batchTips1View.setFilters(new InputFilter[]{new InputFilter.LengthFilter(filterLength)});
        // The tip is hidden when empty (buy type 1 or no tip text) or when shouldHideBuyTips says
        // this reader downloads for free.
        if (!TextUtils.isEmpty(batchTips1) && !shouldHideBuyTips()) {
            batchTips1View.setText(batchTips1);
            batchTips1View.setVisibility(View.VISIBLE);
        } else {
            batchTips1View.setVisibility(View.GONE);
        }
    }

    /**
     * 简介超过三行时显示展开按钮
     */
    private void setLongDescBtnVisible(int visible) {
        // When the long-description button config is on (conf non-zero and status 1), the expand
        // switch stays hidden whatever the caller asks. The description then uses the button
        // instead.
        ConfigRespBean.LongDescriptionBtnConf conf = ConfigDefaults.getLongDescriptionBtnConf();
        if (ConfigDefaults.getLongDescriptionConf() != 0 && conf != null && conf.getStatus() == 1) {
            profileSwitchLayout.setVisibility(View.GONE);
            return;
        }
        profileSwitchLayout.setVisibility(visible);
    }

    /**
     * Shows the free-reading countdown for in_app 0 or 4 books whose free end time, in seconds, is
     * still ahead of device time. If 3600 s are left, the text shows that span and ticks start one
     * second later.
     */
    private void updateFreeCountdown(BookDetailRespBean.DataBean book) {
        // Device time is in milliseconds and the end date in seconds, hence the division by 1000
        // before subtracting.
        if (book != null && (book.getIn_app() == 0 || book.getIn_app() == 4)
                && book.getBook_free_end_date() - DeviceUtil.getInstance().getCurrentTime() / 1000L > 0L) {
            limitTimeRemaining = book.getBook_free_end_date() - DeviceUtil.getInstance().getCurrentTime() / 1000L;
            String remainingTime = DateUtil2.formatCountdown(limitTimeRemaining);
            limitTimeText.setText(getString(R.string.limit_time, remainingTime));
            limitTimeText.setVisibility(View.VISIBLE);
            // Cancelling first means a repeated detail refresh restarts the ticking from the new
            // remaining time, instead of running a second task.
            cancelCountdown();
            startCountdown();
        } else {
            limitTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * 按段落显示长简介，段落之间插入固定高度的间距
     */
    private void setParagraphText(@NonNull Context context, @NonNull TextView view, @NonNull String text, int paragraphSpace) {
        // Text without a newline is set as a single formatted paragraph, with no spacing spans.
        if (!text.contains("\n")) {
            view.setText(StringUtil.formatParagraph(text));
            return;
        }
        // The extra line spacing is subtracted from the gap height below, so the gap equals one
        // bare line height plus paragraphSpace dp.
        float lineSpacingExtra = view.getLineSpacingExtra();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        StringBuilder builder = new StringBuilder();
        try {
            boolean first = true;
            String line;
            while ((line = reader.readLine()) != null) {
                if (first) {
                    first = false;
                } else {
                    // Every paragraph after the first starts with a '\r' placeholder. For "A\nB"
                    // the builder holds A', '\n', '\r', B', '\n', where ' marks formatted text.
                    builder.append("\r");
                }
                // Stray '\r' characters from the source are removed, so the only '\r' left in the
                // builder are the placeholders that get spans below.
                builder.append(StringUtil.formatParagraph(line.replace("\r", "")));
                builder.append("\n");
            }
            SpannableString spannable = new SpannableString(builder);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.paragraph_space);
            // The drawable is 1 px wide and as tall as a line plus the spacing, so each
            // placeholder's image span sets the visible gap between paragraphs.
            drawable.setBounds(0, 0, 1, (int) (view.getLineHeight() - lineSpacingExtra + DensityUtil.dp2px(paragraphSpace)));
            for (int i = 0; i < builder.length(); i++) {
                if (builder.charAt(i) == '\r') {
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so each span covers exactly its
                    // one placeholder character.
                    spannable.setSpan(new ImageSpan(drawable), i, i + 1, 33);
                }
            }
            view.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退出挽留弹框
     */
    private void showExitDialog() {
        // The retention dialog is built once and kept in exitDialog. Its listener is re-set on
        // each call, and finish() clears both again.
        if (detailData == null) {
            return;
        }
        // The same empty params object is shared by the show report and both button reports of
        // this showing.
        if (exitDialog == null) {
            exitDialog = new ExitDialog();
        }

        final JSONObject params = new JSONObject();
        // Leaving opens the book store first when this page was opened as a recommendation. Adding
        // to shelf sets RESULT_OK and dismisses the dialog without finishing the page.
        exitDialog.setListener(new ExitDialogListener() {
            @Override
            public void onLeave(Dialog dialog) {
                if (isRecommend) {
                    ActivityNavigator.openUrl(BookDetailActivity.this, "wkwnreader://app/go/bookstore");
                }
                finish();
            }

            @Override
            public void onDismissClick(Dialog dialog) {
                StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7019", "wkr701903",
                        getBookId(), query(), System.currentTimeMillis(), -1, params);
            }

            @Override
            public void onCancel(Dialog dialog) {
                LogUtil.d("QQQQQQ", "--- onCancelClick ---");
                dialog.cancel();
            }

            @Override
            public void onAddShelf(Dialog dialog) {
                // Reports the add with block code wkr701902, which the click event below also
                // uses.
                addToBookShelf("wkr701902");
                setResult(RESULT_OK);
                dialog.dismiss();
                StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7019", "wkr701902",
                        getBookId(), query(), System.currentTimeMillis(), -1, params);
            }
        });
        exitDialog.show(this);
        StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), "wkr7019", "wkr701901", getBookId(), query(),
                System.currentTimeMillis(), -1, params);
    }

    private void showAddShelfToast() {
        // The toast text and the follow-up both depend on the add-and-read switch and on whether
        // the activity is paused. When paused with the switch on, only the plain text is shown now
        // and the reader opening is deferred.
        boolean isAddToShelfEnabled = ReaderPrefs.getAddShelfToReadSwitch() == 1;
        ToastUtil.showToast(this, getString(isAddToShelfEnabled && !isActivityPaused()
                ? R.string.add_shelf_success_to_read : R.string.add_shelf_success));

        // Opening the reader while paused is postponed through pendingAddShelfToast, which
        // onPageResumed handles.
        if (!isActivityPaused() && isAddToShelfEnabled) {
            ActivityNavigator.startReadBookAddAndRead(this, getBookId(), "wkr270101", upackRecId, cpackUniRecId, from);
        } else if (isAddToShelfEnabled) {
            pendingAddShelfToast = true;
        }
    }

    /**
     * 弹出余额提示
     */
    private void loadUserInfo() {
        // Skipped while finishing so no dialog is attached to a closing window. The dialog is
        // created once and shows the user's current balance.
        if (isFinishing()) {
            return;
        }
        if (balanceDialog == null) {
            balanceDialog = new BalanceDialog(this);
        }
        balanceDialog.showBalance(User.get().getBalance());
    }

    /**
     * Must run on the main thread. handleChapterSubFaceValueList calls it through runOnUiThread
     * after loading chapter rows in the background.
     */
    @UiThread
    private void showBatchSubscribe(ChapterSubscribeFaceValueRespBean.DataBean data, boolean hasBuy,
                                    boolean requestWithHasSubscribe, List<BookChapterModel> chapters) {
        // The callback lets the panel use this activity for loading dialogs, stats ids,
        // result-returning starts and the VIP list. openVipPage asks for the VIP list with
        // vipBatchTag, which handleVipListRequest maps to fromType 1.
        BatchSubscribeCallback callback = new BatchSubscribeCallback() {
            @Override
            public void onBalanceNotEnough() {
                BookDetailActivity.this.loadUserInfo();
            }

            @Override
            public void dismissLoading() {
                BookDetailActivity.this.dismissLoading();
            }

            @Override
            public String pageCode() {
                return BookDetailActivity.this.pageCode();
            }

            @Override
            public void onViewHidden() {
                isBatchSubscribeShown = false;
            }

            @Override
            public void showLoading(String message) {
                BookDetailActivity.this.showLoadingMessage(message);
            }

            @Override
            public Activity getActivity() {
                return BookDetailActivity.this;
            }

            @Override
            public String extSourceId() {
                return BookDetailActivity.this.extSourceId();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BookDetailActivity.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public void openVipPage() {
                requestVipList(vipBatchTag);
            }

            @Override
            public void onChaptersSubscribed(List<Integer> chapterIds) {
            }

            @Override
            public void onSubscribeResult(boolean success) {
            }

            @Override
            public void onChapterDownloaded(int chapterId) {
            }
        };

        // The stub can be inflated only once, so the panel and its listener are created on first
        // use and reused afterwards.
        if (batchSubscribeView == null) {
            batchSubscribeView = (NewChapterBatchSubscribeView) batchSubscribeStub.inflate();
            batchSubscribeView.setBatchSubscribeListener(callback);
        }
        batchSubscribeView.setStatParams(upackRecId, cpackUniRecId);
        batchSubscribeView.setBookDetailActivityStyle(bookDetailStyle);
        // A voucher chosen through the slogan button wins once. After that the launch voucher
        // (userVoucherId) is used again.
        String voucherId;
        if (!TextUtils.isEmpty(pendingVoucherId)) {
            voucherId = pendingVoucherId;
            pendingVoucherId = null;
        } else {
            voucherId = userVoucherId;
        }
        // requestWithHasSubscribe is true only when the response still matches the latest
        // pendingTag. chapters are the local rows from the returned chapter's sequence onward.
        batchSubscribeView.setData("BookDetail", fromItemCode, bookId, currentChapterId, hasBuy, data,
                requestWithHasSubscribe, false, detailData == null ? 0 : detailData.getIn_app(), voucherId, chapters);
        isBatchSubscribeShown = true;
    }

    /**
     * 排行榜轮播
     */
    private void showRankBanner(List<BookDetailRespBean.DataBean.RankDataBean> rankData) {
        // A switch value of 0 means show the banner. Any other value hides it.
        if (ReaderPrefs.getRankBannerSwitch() == 0) {
            bannerView.setVisibility(View.VISIBLE);
            // Click reports rank_id and opens the rank URL only when the URL is non-empty. Every
            // banner shown reports an exposure with its rank_id.
            bannerView.setOnBannerListener(new BookDetailBannerView.OnBannerListener() {
                @Override
                public void onBannerClick(BookDetailRespBean.DataBean.RankDataBean data) {
                    if (data != null && !StringUtil.isEmpty(data.getRank_url())) {
                        try {
                            JSONObject paramsObject = new JSONObject();
                            paramsObject.put("rank_id", data.getRank_id());
                            reportClickWithExtra("wkr7026", "wkr702601", paramsObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ActivityNavigator.openUrl(BookDetailActivity.this, data.getRank_url());
                    }
                }

                @Override
                public void onBannerShow(BookDetailRespBean.DataBean.RankDataBean data) {
                    try {
                        JSONObject paramsObject = new JSONObject();
                        paramsObject.put("rank_id", data.getRank_id());
                        reportExposureWithExtra("wkr7026", "wkr702601", paramsObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            bannerView.setData(rankData);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private void dismissLoading() {
        // Skipped while finishing. If the dialog was never created there is nothing to close.
        if (isFinishing()) {
            return;
        }
        Dialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showLoadingDialog(String message, boolean cancellable) {
        if (isFinishing()) {
            return;
        }
        // cancellable only takes effect when the dialog is first created. Later calls reuse the
        // first instance whatever flag they pass.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, cancellable);
        }
        if (TextUtils.isEmpty(message)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(message);
        }
    }

    /**
     * 更新登录气泡
     */
    private void updateLoginCircle() {
        // The bubble appears only for logged-out users when a tip text is configured; otherwise it
        // is gone.
        if (!VipUtil.isLogin() && !TextUtils.isEmpty(ReadConfigUtil.getLoginTips())) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginCircleView.getLayoutParams();
            int bottomMargin;
            // When the back-to-top button is visible, the bubble is raised to 188 dp so the two do
            // not overlap; otherwise it sits at 66 dp.
            if (backTopView.getVisibility() == View.VISIBLE) {
                bottomMargin = DensityUtil.dp2px(188.0F);
            } else {
                bottomMargin = DensityUtil.dp2px(66.0F);
            }
            // Layout params are applied only when the margin or visibility actually changes.
            // onScrolled calls this on every scroll step.
            int preVis = loginCircleView.getVisibility();
            if (params.bottomMargin != bottomMargin || loginCircleView.getVisibility() != View.VISIBLE) {
                params.bottomMargin = bottomMargin;
                loginCircleView.setLayoutParams(params);
                loginCircleView.setVisibility(View.VISIBLE);
            }
            // preVis is read before the change, so the exposure is reported only when the bubble
            // turns visible, not on every call.
            if (loginCircleView.getVisibility() != preVis) {
                StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), "wkr7025", "wkr702501", getBookId(), null,
                        System.currentTimeMillis(), -1, null);
            }
        } else {
            loginCircleView.setVisibility(View.GONE);
        }
    }

    private void updateDownloadEntry(BookDetailRespBean.DataBean book) {
        if (book == null) {
            return;
        }
        // A disable_dl value of 1 hides the download entry; otherwise it is shown and its exposure
        // reported.
        if (book.getDisable_dl() == 1) {
            downloadLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            reportExposure("wkr704", "wkr70401");
        }
    }

    private void requestSubscribeApi(int subscribeBookId, String itemCode) {
        // Builds subscribe parameters with this page's item code and rec ids and starts the
        // subscribe flow without a callback.
        SubscribeApi.SubscribeParamsBuilder builder = new SubscribeApi.SubscribeParamsBuilder(subscribeBookId);
        builder.setItemCode(itemCode);
        builder.setCpackUniRecId(cpackUniRecId);
        builder.setUpackRecId(upackRecId);
        SubscribeApi.Params params = builder.build();
        SubscribeApi.getInstance().subscribe(this, params, null);
    }

    private void openRewardDialog(String blockCode) {
        if (detailData == null) {
            return;
        }
        // Chapter id -1 marks a reward started from the book page, not from inside a chapter.
        RewardAuthorBean bean = new RewardAuthorBean();
        bean.setName(detailData.getAuthor_name());
        bean.setBookCover(detailData.getCover());
        bean.setBookMark(detailData.getMark());
        bean.setBookId(bookId);
        bean.setChapterId(-1);
        ActivityNavigator.openRewardAuthor(this, bean, true, blockCode);
    }

    /**
     * 打赏榜
     */
    private void updateRewardRank(List<RewardUserInfo> rewardUsers) {
        // When the reward-rank config is off, both the rank strip and its divider are hidden and
        // nothing is reported.
        if (!ReadConfigUtil.isRewardRankEnabled()) {
            rewardRankLayout.setVisibility(View.GONE);
            rewardDividerView.setVisibility(View.GONE);
            return;
        }

        // The exposure is reported before the full-mode check, so it is sent even if the layout
        // stays hidden.
        StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), "wkr7036", "wkr703601", getBookId(), query(),
                System.currentTimeMillis(), -1, null);

        // The strip is made visible only in full mode; otherwise it keeps whatever visibility the
        // layout gave it.
        if (UserUtils.isFullMode()) {
            rewardRankLayout.setVisibility(View.VISIBLE);
            rewardDividerView.setVisibility(View.VISIBLE);
        }

        // All three avatars are reset first, so a shorter list leaves no stale avatar. Up to three
        // users are shown in list order.
        rank1Avatar.setVisibility(View.GONE);
        rank2Avatar.setVisibility(View.GONE);
        rank3Avatar.setVisibility(View.GONE);
        // An empty or null list shows the "no rewards yet" tip instead of avatars.
        if (rewardUsers != null && rewardUsers.size() != 0) {
            rewardRankTipText.setVisibility(View.GONE);
            if (rewardUsers.size() > 0) {
                rank1Avatar.setVisibility(View.VISIBLE);
                Glide.with(this).load(rewardUsers.get(0).getAvatar())
                        .override(DensityUtil.dp2px(24.0F), DensityUtil.dp2px(24.0F))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .centerCrop()
                        .transform(new GlideCircleTransform(this))
                        .into(rank1Avatar);
            }
            if (rewardUsers.size() > 1) {
                rank2Avatar.setVisibility(View.VISIBLE);
                Glide.with(this).load(rewardUsers.get(1).getAvatar())
                        .override(DensityUtil.dp2px(24.0F), DensityUtil.dp2px(24.0F))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .transform(new GlideCircleTransform(this))
                        .into(rank2Avatar);
            }
            if (rewardUsers.size() > 2) {
                rank3Avatar.setVisibility(View.VISIBLE);
                Glide.with(this).load(rewardUsers.get(2).getAvatar())
                        .override(DensityUtil.dp2px(24.0F), DensityUtil.dp2px(24.0F))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .transform(new GlideCircleTransform(this))
                        .into(rank3Avatar);
            }
        } else {
            rewardRankTipText.setVisibility(View.VISIBLE);
        }
    }

    private void showRewardVideoAd(int isClose, int rewardActionType, final int prizeNum) {
        // A reward video is only started while the page is alive. The manager state is reset first
        // so a previous session does not carry over.
        if (!isFinishing() && !isDestroyed()) {
            RewardAdManager.getInstance().resetState();
            final VideoPageConfig videoPageConfig = new VideoPageConfig();
            videoPageConfig.setIs_close(isClose);
            videoPageConfig.setRewardActionType(rewardActionType);
            // Scene 15 and the reward action type travel in the page config. The reward callbacks
            // read them back when reporting.
            videoPageConfig.setScenes(15);
            RewardAdManager.getInstance().showRewardVideo(this, -1, 5, videoPageConfig, new com.zennora.reader.mvp.presenter.callback.RewardAdCallback() {
                @Override
                public void onAdShown(int type, WFADRespBean.DataBean.AdsBean adsBean, int status) {
                    super.onAdShown(type, adsBean, status);
                }

                @Override
                public void onAdShow(WFADRespBean.DataBean.AdsBean adsBean) {
                    super.onAdShow(adsBean);
                    RewardAdManager.getInstance().reportAdShow(-1, -1, adsBean, RewardAdManager.getInstance().getSessionId(),
                            videoPageConfig.getRewardActionType(), prizeNum, 0, null, videoPageConfig);
                }

                @Override
                public void onAdRequesting(int status) {
                    super.onAdRequesting(status);
                    ToastUtil.show(BookDetailActivity.this.getString(R.string.requesting_reward_video));
                }

                @Override
                public void onAdClosed(WFADRespBean.DataBean.AdsBean adsBean, boolean isFinished, int rewardAmount) {
                    super.onAdClosed(adsBean, isFinished, rewardAmount);
                }

                @Override
                public void onRewarded(WFADRespBean.DataBean.AdsBean adsBean, int errorType) {
                    super.onRewarded(adsBean, errorType);
                    // When the reward arrives, the book's download flag is reset, completion is
                    // reported, and a download is queued as already subscribed. This book's ad
                    // count is then raised and a "joined download list" toast is shown.
                    BookCachePresenter.getInstance().updateBookDownloadFlag(getBookId(), 0);
                    RewardAdManager.getAdReporter().reportAdCompleted(-1, -1, adsBean, RewardAdManager.getInstance().getSessionId(),
                            0, errorType, videoPageConfig.getRewardActionType(), prizeNum, "", 0, null, videoPageConfig);
                    // true makes DownloadManager treat the chapters as subscribed for this
                    // download.
                    requestDownloadOnly(true);
                    ReaderPrefs.increaseDownloadAdCount(getBookId());
                    ToastUtil.show(BookDetailActivity.this.getString(R.string.has_join_download_list));
                }
            });
        }
    }

    /**
     * 加入书架
     */
    private void addToBookShelf(String blockCode) {
        // The success toast is shown as soon as the add request is issued, independent of the
        // later AddShelfCodeRespBean.
        BookShelfDataManager.getInstance().addToShelf(bookId, true, null, extSourceId(), pageCode(), "", upackRecId,
                cpackUniRecId, true, blockCode);
        ToastUtil.showToast(R.string.add_book_shelf_success);
    }

    private void showLoadingState() {
        // With the optimisation config on, the loading state gets a configured display duration;
        // otherwise the plain loading state is used.
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            stateView.showLoading(GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
        } else {
            stateView.showLoading();
        }
    }

    /**
     * 构建评论区域
     */
    private List<BaseBookDetailBean> buildDetailItems(BookDetailRespBean.DataBean data) {
        // Returns an empty list, not null, when there are no comments. With comments, the list is
        // a title row carrying the count text followed by each non-null comment.
        List<BaseBookDetailBean> detailBeans = new ArrayList<>();
        // The comment count text is stored as the title row's object data. The exposure listener
        // reads it to decide whether to report the title.
        if (data.getComment_list() != null && !data.getComment_list().isEmpty()) {
            BaseBookDetailBean commentTitleBean = new BaseBookDetailBean(BaseBookDetailBean.TYPE.BOOK_DETAIL_COMMENT_TITLE);
            commentTitleBean.setObjectData(data.getComment_count_v2_cn());
            detailBeans.add(commentTitleBean);
            for (int i = 0; i < data.getComment_list().size(); i++) {
                BookDetailRespBean.DataBean.CommentItemBean comment = (BookDetailRespBean.DataBean.CommentItemBean) data
                        .getComment_list().get(i);
                if (comment != null) {
                    comment.setDataType(BaseBookDetailBean.TYPE.BOOK_DETAIL_COMMENT_ITEM);
                    // Only the last comment drops its bottom line. For 3 comments, positions 0 and
                    // 1 get lines and position 2 does not.
                    if (i == data.getComment_list().size() - 1) {
                        comment.setNeedShowBottomLine(false);
                    } else {
                        comment.setNeedShowBottomLine(true);
                    }
                    comment.setPosition(i);
                    detailBeans.add(comment);
                }
            }
        }
        return detailBeans;
    }

    private void showVipSubscribe(VipListRespBean.DataBean data, int fromType) {
        // The VIP panel is inflated and wired once. Its callbacks re-show the batch panel (type 1)
        // or whole-book panel (type 2) it covered when it hides.
        if (vipSubscribeView == null) {
            vipSubscribeView = (VipSubscribeView) vipSubscribeStub.inflate();
            vipSubscribeView.setVipSubscribeHelper(new VipSubscribeView.VipSubscribeHelper() {
                // After a VIP dismissal, the purchase restarts with the item code of the panel
                // that opened VIP, or an empty code for any other type.
                @Override
                public void onVipDismissed(int type) {
                    String itemCode = type == 1 ? batchSubscribeView.getFromItemCode()
                            : type == 2 ? epubSubscribeView.getFromItemCode() : "";
                    startPurchase(itemCode);
                }

                @Override
                public void hideLoading() {
                    BookDetailActivity.this.dismissLoading();
                }

                @Override
                public String pageCode() {
                    return BookDetailActivity.this.pageCode();
                }

                @Override
                public void onHidden() {
                    isVipSubscribeShown = false;
                }

                @Override
                public void showLoading(String message) {
                    BookDetailActivity.this.showLoadingMessage(message);
                }

                @Override
                public Activity getActivity() {
                    return BookDetailActivity.this;
                }

                // Giving up VIP from the whole-book panel reopens that panel, fetching vouchers
                // first when vouchers are enabled. Type 1 does nothing here.
                @Override
                public void onGiveUp(int type) {
                    if (type == 2) {
                        if (ReadConfigUtil.isVoucherEnabled()) {
                            showLoading(null);
                            ChapterPresenter.getInstance().requestVoucherList(voucherEpubTag, 2, bookId);
                        } else {
                            showEpubSubscribe(null);
                        }
                    }
                }

                @Override
                public String extSourceId() {
                    return BookDetailActivity.this.extSourceId();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    BookDetailActivity.this.startActivityForResult(intent, requestCode);
                }

                // Called while the VIP panel hides, so the panel underneath is shown again and its
                // flag restored.
                @Override
                public void onHiding(int type) {
                    if (type == 1) {
                        if (batchSubscribeView != null) {
                            batchSubscribeView.show();
                            isBatchSubscribeShown = true;
                        }
                    } else if (type == 2 && epubSubscribeView != null) {
                        epubSubscribeView.show();
                        isEpubSubscribeShown = true;
                    }
                }

                @Override
                public void onVipSuccess() {
                }
            });
        }
        // in_app 0 is used when no detail is loaded. The item code wkr70303 is fixed for every VIP
        // open from this page.
        int inApp = detailData != null ? detailData.getIn_app() : 0;
        vipSubscribeView.setExtra(upackRecId, cpackUniRecId);
        vipSubscribeView.show(data, bookId, 0, inApp, fromType, "wkr70303");
        isVipSubscribeShown = true;
    }

    /**
     * 设置标签云
     */
    private void setTags(List<TagModel> tags) {
        // An empty or null tag list hides the tag cloud.
        if (tags != null && !tags.isEmpty()) {
            tagListView.setVisibility(View.VISIBLE);
            tagAdapter.setData(tags);
            // A tag click navigates and reports only when the tag has an action URL.
            tagAdapter.setOnTagClickListener(new TagAdapter.OnTagClickListener() {
                @Override
                public void onTagClick(TagModel tag, int position) {
                    if (!StringUtil.isEmpty(tag.getAction())) {
                        ActivityNavigator.openUrl(BookDetailActivity.this, tag.getAction());
                        StatParams params = StatParams.create();
                        params.put("tag_id", tag.getId());
                        reportClickWithExtra("wkr7038", "wkr703801", params);
                    }
                }
            });
            // One exposure per tag is sent every time tags are bound, before the adapter is
            // attached.
            for (TagModel tag : tags) {
                StatParams params = StatParams.create();
                params.put("tag_id", tag.getId());
                reportExposureWithExtra("wkr7038", "wkr703801", params);
            }
            tagListView.setAdapter(tagAdapter);
        } else {
            tagListView.setVisibility(View.GONE);
        }
    }

    private void openHeaderLink() {
        // Only URLs starting with "http" are opened. An empty or other value is ignored.
        if (!TextUtils.isEmpty(webUrl) && webUrl.startsWith("http")) {
            // webType 0 opens the H5 pay page, 1 a bottom web dialog, and any other value a web
            // view dialog.
            int type = webType;
            if (type == 0) {
                ActivityNavigator.openWifiH5Pay(this, webUrl);
            } else if (type == 1) {
                ActivityNavigator.showWebViewBottomDialog(this, webUrl, -1);
            } else {
                ActivityNavigator.openWebViewDialog(this, webUrl);
            }
        }
    }

    private boolean shouldHideBuyTips() {
        // Without detail data the buy tips are never hidden.
        if (detailData == null) {
            return false;
        }
        // True only when the download-only-close config is off, the user is VIP or has enjoy-read,
        // the book is in_app 1 and not sold whole. In that case download skips purchase.
        return !ReadConfigUtil.isDownloadOnlyCloseEnabled() && (VipUtil.isVip() || VipUtil.hasEnjoyRead())
                && detailData.getIn_app() == 1 && !BuyTypes.isWholeBuy(detailData.getBuy_type());
    }

    private void startCountdown() {
        // No countdown is started when no time is left.
        if (limitTimeRemaining <= 0L) {
            return;
        }
        // A live, uncancelled task already ticks, so a second one is not queued. The first tick
        // runs one second after start.
        if (countdownTask != null && !countdownTask.cancelled) {
            return;
        }
        countdownTask = new CountdownTask();
        mainHandler.postDelayed(countdownTask, 1000L);
    }

    private void showLoadingMessage(String message) {
        showLoadingDialog(message, false);
    }

    /**
     * 有视频时头部切换为白色样式
     */
    private void applyVideoHeaderStyle() {
        // Recolors header texts dark gray and the backgrounds white, so text stays readable once
        // the video header replaces the cover backdrop.
        int color = getResources().getColor(R.color.gray_33);
        bookTitleText.setTextColor(color);
        categoryText.setTextColor(color);
        responsibilityText.setTextColor(color);
        wordCountText.setTextColor(color);
        wordCountCnText.setTextColor(color);
        finishText.setTextColor(color);
        isbnText.setTextColor(color);
        publishInfoText.setTextColor(color);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white_main));
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.white_main));
        // The top separator is shown only when neither the VIP nor the voucher slogan is visible,
        // since each slogan already separates the header.
        if (vipSloganView.getVisibility() != View.VISIBLE && voucherSloganView.getVisibility() != View.VISIBLE) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
    }

    /**
     * 点击阅读按钮触发阅读
     */
    private void openReader(boolean fromTipInitButton) {
        // Opening the reader clears shouldReportBack, so a later exit from this page skips the
        // retention dialog.
        shouldReportBack = false;
        Intent intent = new Intent(this, ReadBookActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("upack_rec_id", upackRecId);
        intent.putExtra("cpack_uni_rec_id", cpackUniRecId);
        intent.putExtra("from", from);
        // The tip button asks the reader to force the second-chapter entry.
        if (fromTipInitButton) {
            intent.putExtra("book_force_2chapter", true);
        }
        intent.putExtra("TO_READ_CLOSE_DETAIL_TYPE", 0);
        startActivityForResult(intent, 208);
        // Request code 208 makes onActivityResult call refreshAfterRead. Recommendations are
        // fetched now unless recommend mode 1 is active with content hidden.
        if (ReaderPrefs.getDetailRecommendMode() != 1 || isContentShow) {
            loadMoreRecommend();
        }
    }

    private void clearBookCache() {
        // Requests similar-book recommendations. handleBookRecommendSimilar puts them into the
        // exception view.
        BookCachePresenter.getInstance().requestRecommendSimilar(bookId);
    }

    private void exitPage() {
        // Reports the words read, then decides how to leave. The retention dialog is considered
        // only for style 2 books not on the shelf, while shouldReportBack is still set.
        try {
            JSONObject object = new JSONObject();
            object.put("readwords", readWordCount);
            StatManager.getInstance().onCustomEvent(extSourceId(), pageCode(), "wkr7031", "wkr703101", getBookId(), query(),
                    System.currentTimeMillis(), object);
            // Exceptions in this method are swallowed. If one happens before finish(), the page
            // simply stays open.
            if (shouldReportBack) {
                if (detailData != null && detailData.getStyle_id() == 2 && !BookShelfDataManager.getInstance().isInShelf(bookId)) {
                    int exitMode = ReaderPrefs.getExitDialogMode();
                    // Exit mode 0 always shows the dialog. Mode 1 shows it only after reading was
                    // marked. Other modes leave directly.
                    if (exitMode == 1 && chapterReadMarked || exitMode == 0) {
                        showExitDialog();
                        return;
                    }
                    if (isRecommend) {
                        ActivityNavigator.openUrl(this, "wkwnreader://app/go/bookstore");
                    }
                    finish();
                    return;
                }
            }
            // Normal exit: return to the book store when opened as a recommendation, then finish.
            if (isRecommend) {
                ActivityNavigator.openUrl(this, "wkwnreader://app/go/bookstore");
            }
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * 从指定章节打开阅读页
     */
    private void openReaderAtChapter(boolean fromTipInitButton, int chapterId) {
        // Same as openReader, but opens a given chapter. The tip variant also sends
        // force_to_chapter_new=false beside the second-chapter flag.
        shouldReportBack = false;
        Intent intent = new Intent(this, ReadBookActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("upack_rec_id", upackRecId);
        intent.putExtra("cpack_uni_rec_id", cpackUniRecId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("from", from);
        // The extras are only added for the tip and pull-up entries. Plain chapter opens rely on
        // chapter_id alone.
        if (fromTipInitButton) {
            intent.putExtra("force_to_chapter_new", false);
            intent.putExtra("book_force_2chapter", true);
        }
        intent.putExtra("TO_READ_CLOSE_DETAIL_TYPE", 0);
        startActivityForResult(intent, 208);
        if (ReaderPrefs.getDetailRecommendMode() != 1 || isContentShow) {
            loadMoreRecommend();
        }
    }

    private void dismissBatchSubscribe() {
        // Hides the batch panel with animation and clears its flag. If the panel was never shown,
        // nothing happens.
        if (isBatchSubscribeShown) {
            if (batchSubscribeView != null) {
                batchSubscribeView.hideWithAnimation(null);
            }
            isBatchSubscribeShown = false;
        }
    }

    /**
     * 刷新底部按钮状态
     */
    private void updateShelfButtons(boolean isBookShelf) {
        // Sets the bottom buttons for the shelf state. Books with a linked audio book get a text
        // add button plus a listen button; others get the icon add button.
        if (detailData == null) {
            return;
        }
        int audio_flag = detailData.getAudio_flag();
        int audio_book_id = detailData.getAudio_book_id();
        int audio_add_book_status = detailData.getAudio_add_book_status();

        // On the shelf, the add button is disabled and grey, and reading becomes the red primary
        // action.
        if (isBookShelf) {
            // Audio variant: audio_add_book_status 1, audio_flag 0, and an audio book id above 0
            // that differs from this book.
            if (audio_add_book_status == 1 && audio_flag == 0 && audio_book_id > 0 && audio_book_id != getBookId()) {
                addBookshelfText.setVisibility(View.VISIBLE);
                tingLayout.setVisibility(View.VISIBLE);
                addShelfLayout.setVisibility(View.GONE);
                addBookshelfText.setText(R.string.addedShelves);
                addBookshelfText.setEnabled(false);
            } else {
                tingLayout.setVisibility(View.GONE);
                addBookshelfText.setVisibility(View.GONE);
                addShelfLayout.setVisibility(View.VISIBLE);
                addShelfLayout.setEnabled(false);
                addShelfText.setText(R.string.addedShelves);
                addShelfText.setTextColor(getResources().getColor(R.color.gray_99));
                addShelfIcon.setImageResource(R.drawable.ic_add_shelf_success);
                addShelfIcon.setColorFilter(getResources().getColor(R.color.gray_99));
                addShelfLayout.setBackgroundColor(getResources().getColor(R.color.white_main));
            }
            // Shared by both shelf variants: read button red with white text, countdown text
            // white.
            readText.setTextColor(getResources().getColor(R.color.white_main));
            readIcon.setColorFilter(getResources().getColor(R.color.white_main));
            readLayout.setBackgroundColor(getResources().getColor(R.color.red_main));
            limitTimeText.setTextColor(getResources().getColor(R.color.white_main));
            divider1.setVisibility(View.VISIBLE);
        } else {
            // Off the shelf in the audio variant, the text add button is enabled and the read
            // button stays red.
            if (audio_add_book_status == 1 && audio_flag == 0 && audio_book_id > 0 && audio_book_id != getBookId()) {
                addBookshelfText.setVisibility(View.VISIBLE);
                addShelfLayout.setVisibility(View.GONE);
                divider1.setVisibility(View.VISIBLE);
                tingLayout.setVisibility(View.VISIBLE);
                addBookshelfText.setText(R.string.addshelves);
                addBookshelfText.setEnabled(true);
                readText.setTextColor(getResources().getColor(R.color.white_main));
                readIcon.setColorFilter(getResources().getColor(R.color.white_main));
                readLayout.setBackgroundColor(getResources().getColor(R.color.red_main));
            } else {
                tingLayout.setVisibility(View.GONE);
                addBookshelfText.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                addShelfLayout.setVisibility(View.VISIBLE);
                addShelfLayout.setEnabled(true);
                addShelfText.setText(R.string.addshelves);
                addShelfText.setTextColor(getResources().getColor(R.color.white_main));
                addShelfIcon.setImageResource(R.drawable.icon_add_book_shelf_style1);
                addShelfIcon.setColorFilter(getResources().getColor(R.color.white_main));
                addShelfLayout.setBackgroundColor(getResources().getColor(R.color.red_main));
                readText.setTextColor(getResources().getColor(R.color.gray_33));
                readIcon.setColorFilter(getResources().getColor(R.color.gray_33));
                readLayout.setBackgroundColor(getResources().getColor(R.color.white_main));
            }
            limitTimeText.setTextColor(getResources().getColor(R.color.gray_33));
        }
    }

    /**
     * 绑定书籍详情数据
     */
    private void bindBookDetail(BookDetailRespBean.DataBean book) {
        // Fills the whole page from the first detail response. This covers the bottom bar, header
        // texts and marks, list rows, description, tags, comment module, rank banner, reward
        // strip, download label and share button. Order matters: detailData is assigned before the
        // helpers below that read it.
        shadowView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        updateDownloadEntry(book);
        // in_app 1 reads free. Values other than 2 and 4 read free while free time is left. 2 and
        // 4 read free only for VIP users; every other case reads "read now".
        if (book.getIn_app() == 1) {
            readText.setText(getString(R.string.free_to_read));
        } else if (book.getIn_app() != 2 && book.getIn_app() != 4) {
            if (book.getFree_left_time() > 0) {
                readText.setText(getString(R.string.free_to_read));
            } else {
                readText.setText(getString(R.string.readnow));
            }
        } else if (VipUtil.isVip()) {
            readText.setText(getString(R.string.free_to_read));
        } else {
            readText.setText(getString(R.string.readnow));
        }

        // The gray background replaces the loading look. applyVideoHeaderStyle later sets it to
        // white when a video header is shown.
        rootLayout.setBackgroundColor(getResources().getColor(R.color.gray_f4));
        isBookLoaded = true;
        // Assigned here and also by handleBookDetail. Later code in this method and its helpers
        // read the field.
        detailData = book;
        // In chapter-first mode nextChapterId comes from the chapter response and is not
        // overwritten here.
        if (!isChapterFirstMode) {
            nextChapterId = book.getNext_chapter_id();
        }
        // Denominator for every progress percent computed later.
        chapterCount = book.getChapter_count();
        bookTitleText.setText(book.getName());
        Glide.with(this).load(book.getCover())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(bookCoverView);
        // Only one corner mark is shown, picked in priority order: enjoy-read (needs the mark, the
        // user status and the display switch), then exclusive, new and hot.
        if (BookMark.hasEnjoyReadMark(book.getMark()) && VipUtil.hasEnjoyRead() && VipUtil.isEnjoyReadMarkShown()) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(7);
        } else if (BookMark.hasExclusiveMark(book.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(2);
        } else if (BookMark.hasNewMark(book.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(4);
        } else if (BookMark.hasHotMark(book.getMark())) {
            cornerMarkView.setVisibility(View.VISIBLE);
            cornerMarkView.setMarkType(5);
        } else {
            cornerMarkView.setVisibility(View.GONE);
        }
        // Builds "author · cate1 · cate2". With author A, cate1 X and no cate2, the text "A · X ·
        // " loses its last 3 characters and becomes "A · X".
        String str = book.getAuthor_name() + " \u00b7 ";
        if (!TextUtils.isEmpty(book.getCate1_name())) {
            str = str + book.getCate1_name() + " \u00b7 ";
        }
        if (!TextUtils.isEmpty(book.getCate2_name())) {
            str = str + book.getCate2_name();
        } else if (!str.isEmpty()) {
            // Drops the trailing " · " (3 characters) when no second category follows.
            str = str.substring(0, str.length() - 3);
        }
        categoryText.setText(str);
        if (!StringUtil.isEmpty(book.getEditor())) {
            responsibilityText.setText(getResources().getString(R.string.editer_desc, book.getEditor()));
        }
        // 设置字数
        if (StringUtil.isEmpty(book.getWord_count_cn1())) {
            wordCountText.setVisibility(View.GONE);
            wordCountCnText.setVisibility(View.GONE);
            finishText.setVisibility(View.GONE);
        } else {
            wordCountText.setText(book.getWord_count_cn1());
            wordCountCnText.setText(book.getWord_count_cn2());
            finishText.setText(book.getFinish_cn());
        }
        // ISBN and publish texts are formatted even when hidden, so only their visibility depends
        // on emptiness.
        isbnText.setVisibility(StringUtil.isEmpty(book.getIsbn()) ? View.GONE : View.VISIBLE);
        isbnText.setText(getResources().getString(R.string.isbn_desc, book.getIsbn()));
        publishInfoText.setVisibility(StringUtil.isEmpty(book.getPublish_info()) ? View.GONE : View.VISIBLE);
        publishInfoText.setText(getResources().getString(R.string.publish_desc, book.getPublish_info()));
        if (StringUtil.isEmpty(book.getRecommend_reason())) {
            recommendReasonLayout.setVisibility(View.GONE);
            rowBetweenView.setVisibility(View.VISIBLE);
        } else {
            recommendReasonLayout.setVisibility(View.VISIBLE);
            rowBetweenView.setVisibility(View.GONE);
            recommendWordText.setText(book.getRecommend_reason());
        }
        // Names longer than 15 characters keep their first 15 plus "...". A missing chapter or
        // empty name shows an empty string.
        if (book.getLast_update_chapter() != null) {
            String chapterName = book.getLast_update_chapter().getName();
            if (TextUtils.isEmpty(chapterName)) {
                chapterName = "";
            } else if (chapterName.length() > 15) {
                // For a 20-character name, the first 15 characters are kept and "..." is appended.
                chapterName = chapterName.substring(0, 15) + "...";
            }
            lastChapterText.setText(chapterName);
        } else {
            lastChapterText.setText("");
        }
        // Decides below whether the first chapter is shown inline or recommendations replace it.
        isContentShow = book.is_content_show();
        List<BaseBookDetailBean> detailBeans = new ArrayList<>();
        detailBeans.addAll(buildDetailItems(detailData));

        //绑定曝光监听
        detailScrollHelper.reset(recommendRecycler);

        // No first-chapter text: chapter rows are removed, load-more is off, and the tab_favorite
        // books follow a recommend title, if any exist.
        if (StringUtil.isEmpty(book.getFirst_chapter_content())) {
            setFirstChapterHidden(true);
            refreshLayout.setEnableLoadMore(false);
            // When the favorite tab is missing or empty, the adapter data is not set in this
            // branch.
            if (book.getTab_favorite() != null) {
                BookDetailRespBean.DataBean.TabFavoriteBean tabData = book.getTab_favorite();
                if (tabData != null && tabData.getList() != null && !tabData.getList().isEmpty()) {
                    BaseBookDetailBean titleBean = new BaseBookDetailBean(BaseBookDetailBean.TYPE.BOOK_DETAIL_RECOMMEND_TITLE);
                    recommendTitleAdded = true;
                    detailBeans.add(titleBean);
                    detailBeans.addAll(tabData.getList());
                    adapter.setData(detailBeans);
                }
            }
        } else if (!isChapterFirstMode) {
            // A non-null chapter with content shown adds one expanded first-chapter row with
            // sequence "1" and the detail's font sizes.
            if (book != null && book.getChapter() != null && isContentShow) {
                int firstChapterId = book.getFirst_chapter_id();
                BookDetailChapterBean chapterBean = new BookDetailChapterBean("" + firstChapterId, "1",
                        book.getFirst_chapter_name(), book.getFirst_chapter_content(), true, true);
                chapterBean.setContent_font_size(book.getContent_font_size());
                chapterBean.setContent_title_font_size(book.getContent_title_font_size());
                chapterItems.add(chapterBean);
            } else if (!isContentShow) {
                // Content hidden: a recommend title replaces the chapter, load-more is turned off,
                // and recommendations load right away below.
                refreshLayout.setEnableLoadMore(false);
                BaseBookDetailBean titleBean = new BaseBookDetailBean(BaseBookDetailBean.TYPE.BOOK_DETAIL_RECOMMEND_TITLE);
                recommendTitleAdded = true;
                chapterItems.add(titleBean);
            }
            // chapterItems holds the row added above, appended after any comment rows.
            detailBeans.addAll(chapterItems);
            adapter.setData(detailBeans);
            // The "no more" footer is added once, so pull-up does not open the reader when no
            // chapter is shown.
            if (!isContentShow) {
                loadMoreRecommend();
                if (loadingHelper != null && loadingHelper.getNoMoreView() != null && !loadingHelper.isNoMoreAdded()) {
                    loadingHelper.getWrapAdapter().addFooterView(loadingHelper.getNoMoreView());
                    loadingHelper.setNoMoreAdded(true);
                }
            }
        }
        // The provider line is shown only when expanded; the switch code below sets its
        // visibility.
        if (!TextUtils.isEmpty(book.getProvider())) {
            copyrightText.setText(String.format(getString(R.string.copyright_style1), book.getProvider()));
        }
        setTags(book.getBook_tags());
        StatParams params = new StatParams();
        // Long description mode needs both the config and non-empty long text. It uses 17sp text,
        // 10 dp line spacing, paragraph gaps of 10 dp and 10 dp more top margin.
        if (ConfigDefaults.getLongDescriptionConf() != 0 && !StringUtil.isEmpty(book.getLong_description())) {
            ConfigRespBean.LongDescriptionBtnConf descriptionBtnConf = ConfigDefaults.getLongDescriptionBtnConf();
            if (descriptionBtnConf != null && descriptionBtnConf.getStatus() == 1) {
                longDescBtnLayout.setVisibility(View.VISIBLE);
                longDescBtnText.setText(descriptionBtnConf.getTitle());
                reportExposure("wkr7016", "wkr702703");
            } else {
                longDescBtnLayout.setVisibility(View.GONE);
            }
            // The margin is added to the current one, so a second bind would add another 10 dp.
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) profileText.getLayoutParams();
            contentParams.setMargins(contentParams.leftMargin, contentParams.topMargin + DensityUtil.dp2px(10.0F),
                    contentParams.rightMargin, contentParams.bottomMargin);
            profileText.setTextSize(17.0F);
            profileText.setLineSpacing(DensityUtil.dp2pxFloat(10.0F), 1.0F);
            // Paragraph spacing of 10 dp matches the 10 dp line spacing set just before.
            setParagraphText(this, profileText, book.getLong_description(), 10);
            params.put("is_long_description", 1);
        } else {
            longDescBtnLayout.setVisibility(View.GONE);
            if (book.getDescription_font_size() > 0) {
                profileText.setTextSize(book.getDescription_font_size());
            } else {
                profileText.setTextSize(13.0F);
            }
            // Short description mode uses the server font size when positive, else 13sp.
            profileText.setText(book.getDescription());
            params.put("is_long_description", 0);
        }
        params.put("conf", ConfigDefaults.getLongDescriptionConf());
        StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), "wkr7027", "wkr702702", getBookId(), query(),
                System.currentTimeMillis(), -1, params);
        // On the first pre-draw after binding, the expand switch is shown when the description
        // runs past 3 lines or when a provider exists. setLongDescBtnVisible can still force it
        // hidden.
        profileText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The flag prevents repeat checks on later frames; returning true lets every frame
                // draw.
                if (!preDrawDone) {
                    preDrawDone = true;
                    if (profileText.getLineCount() > 3) {
                        setLongDescBtnVisible(View.VISIBLE);
                    } else {
                        setLongDescBtnVisible(View.GONE);
                    }
                    // A provider line only becomes visible after expanding, so the switch is shown
                    // even for short descriptions.
                    if (!TextUtils.isEmpty(detailData.getProvider())) {
                        setLongDescBtnVisible(View.VISIBLE);
                    }
                }
                return true;
            }
        });
        // Expand mode 1 shows the full description at once and the switch only reveals the
        // provider line. Other modes start at 3 lines; in both, the provider line starts hidden.
        if (PrefConfig.getProfileExpandMode() == 1) {
            profileText.setMaxLines(Integer.MAX_VALUE);
            profileSwitchIcon.setRotation(0.0F);
            profileSwitchIcon.setVisibility(View.VISIBLE);
            copyrightText.setVisibility(View.GONE);
            copyrightDivView.setVisibility(View.GONE);
        } else {
            profileText.setMaxLines(3);
            profileSwitchIcon.setRotation(0.0F);
            copyrightText.setVisibility(View.GONE);
            copyrightDivView.setVisibility(View.GONE);
        }
        // Reports exposure of the bottom buttons. The audio variant reports the listen and text
        // add buttons; others report the icon add button; the read button is reported in both
        // cases.
        if (detailData != null) {
            if (detailData.getAudio_add_book_status() == 1 && detailData.getAudio_flag() == 0
                    && detailData.getAudio_book_id() > 0 && detailData.getAudio_book_id() != getBookId()) {
                reportExposure("wkr7016", "wkr701603");
                reportExposure("wkr705", "wkr70502");
            } else {
                reportExposure("wkr7016", "wkr701601");
            }
            reportExposure("wkr7016", "wkr701602");
        }
        // The initial shelf state comes from the local shelf data, not from the response.
        updateShelfButtons(BookShelfDataManager.getInstance().isInShelf(bookId));
        // In recommend mode 1 recommendations load right after binding, whatever chapter state was
        // chosen above.
        if (ReaderPrefs.getDetailRecommendMode() == 1) {
            loadMoreRecommend();
        }
        // The comment module needs all five weekly-read and reading-now strings; if any is missing
        // the module and its separator are hidden.
        if (!StringUtil.isEmpty(book.getBen_zhou_zai_du_key()) && !StringUtil.isEmpty(book.getBen_zhou_zai_du_value1())
                && !StringUtil.isEmpty(book.getBen_zhou_zai_du_value2()) && !StringUtil.isEmpty(book.getZai_kan_key())
                && !StringUtil.isEmpty(book.getZai_kan_value())) {
            // With reward count texts and full mode, the reward column shows and the two stat
            // columns get weights 1.0 and 0.6; otherwise the weights are 0 and a 41 dp left margin
            // is used.
            if (!TextUtils.isEmpty(book.getReward_gift_count()) && !TextUtils.isEmpty(book.getReward_gift_count_name())
                    && !TextUtils.isEmpty(book.getReward_gift_key()) && UserUtils.isFullMode()) {
                commentWeightView.setVisibility(View.GONE);
                rewardCountLayout.setVisibility(View.VISIBLE);
                // The weight and margin are set on the existing layout params without calling
                // setLayoutParams.
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) benZhouLayout.getLayoutParams();
                layoutParams1.weight = 1.0F;
                layoutParams1.leftMargin = DensityUtil.dp2px(0.0F);
                ((LinearLayout.LayoutParams) zaiKanLayout.getLayoutParams()).weight = 0.6F;
                rewardValueText.setText(book.getReward_gift_count());
                rewardNameText.setText(book.getReward_gift_count_name());
                rewardKeyText.setText(book.getReward_gift_key());
                StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), "wkr7035", "wkr703501", getBookId(),
                        query(), System.currentTimeMillis(), -1, null);
            } else {
                commentWeightView.setVisibility(View.VISIBLE);
                rewardCountLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) benZhouLayout.getLayoutParams();
                layoutParams1.weight = 0.0F;
                layoutParams1.leftMargin = DensityUtil.dp2px(41.0F);
                ((LinearLayout.LayoutParams) zaiKanLayout.getLayoutParams()).weight = 0.0F;
            }
            scoreText.setText(String.valueOf(book.getBook_score_cn()));
            // The star count is derived from the score text by ScoreUtil.
            scoreRatingBar.setStar(ScoreUtil.getStar(book.getBook_score_cn()));
            scoreTipText.setText(book.getDian_pin());
            benZhou1Text.setText(book.getBen_zhou_zai_du_value1());
            benZhou2Text.setText(book.getBen_zhou_zai_du_value2());
            benZhouKeyText.setText(book.getBen_zhou_zai_du_key());
            zaiKanValueText.setText(book.getZai_kan_value());
            zaiKanKeyText.setText(book.getZai_kan_key());
            commentModuleLayout.setVisibility(View.VISIBLE);
            commentModuleView.setVisibility(View.VISIBLE);
            reportExposure("wkr7034", "wkr703401");
        } else {
            commentModuleLayout.setVisibility(View.GONE);
            commentModuleView.setVisibility(View.GONE);
        }
        // Rank banner and reward strip are refreshed on every bind and decide their own
        // visibility.
        showRankBanner(book.getRank_list());
        updateRewardRank(book.getRank_users());
        // If purchase tips are shown and no ad config exists, the label is simply "download only".
        // Otherwise it reflects progress or local state.
        if (!shouldHideBuyTips() && downloadAdConfig == null) {
            downloadText.setText(R.string.download_only);
        } else {
            // A running download shows its percent and makes the entry unclickable. With nothing
            // local it reads download only, with missing chapters update, and with everything
            // local it is disabled as downloaded.
            int progress = DownloadManager.getInstance().getDownloadProgress(bookId);
            if (progress > 0) {
                downloadLayout.setClickable(false);
                downloadText.setText(String.format(getResources()
                        .getString(R.string.downloading_progress_ex), Integer.valueOf(progress)));
            } else if (localDownloadCount == 0) {
                downloadText.setText(R.string.download_only);
            } else if (noLocalCount > 0) {
                downloadText.setText(R.string.download_update);
            } else {
                downloadLayout.setEnabled(false);
                downloadText.setText(R.string.has_download);
            }
        }
        // Visibility is set again here: the entry shows only in full mode and when download is not
        // disabled for this book.
        if (UserUtils.isFullMode() && book.getDisable_dl() != 1) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
        // A global hide switch wins. Otherwise the button needs the read config's is_share_show =
        // 1 and at least one share entry.
        if (ReadConfigUtil.isShareHidden()) {
            shareBtn.setVisibility(View.GONE);
        } else {
            ReadConfigBean readConfig = detailData.read_config;
            if (readConfig != null && readConfig.is_share_show == 1) {
                List<ShareInfoBean> shareConf = readConfig.share_conf;
                if (shareConf != null && !shareConf.isEmpty()) {
                    shareBtn.setVisibility(View.VISIBLE);
                    // Returning here ends the method, so any code added below would be skipped
                    // when sharing is shown.
                    return;
                }
            }
            shareBtn.setVisibility(View.GONE);
        }
    }

    private void updateVipSlogan() {
        // in_app -1 is passed when no detail exists, so the slogan config can tell "unknown".
        String vipDiscountSlogan = ReadConfigUtil.getVipDiscountSlogan(detailData == null ? -1 : detailData.getIn_app());
        // The exposure is sent only when the slogan goes from hidden to visible, not on every
        // refresh.
        if (isVipDiscountShown(vipDiscountSlogan)) {
            if (vipSloganView.getVisibility() == View.GONE) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("vipbooktype", detailData.getIn_app());
                    StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), "wkr708", "wkr70801", bookId, null,
                            System.currentTimeMillis(), -1, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A discount rate of 80 and price 500 gives 500*80/100 = 400 by integer division, and
            // the rate shows as 8 since 80 is a multiple of 10. The [amount] becomes
            // formatPrice(100).
            int price = detailData.getPrice();
            int vipDiscount = UserUtils.getUser().getVipDiscountRate();
            int vipPriceDiscount = (int) Math.floor(price * vipDiscount / 100);
            // Rates not divisible by 10, such as 85, are shown unchanged.
            if (vipDiscount % 10 == 0) {
                vipDiscount /= 10;
            }
            // 折扣
            if (vipDiscountSlogan != null && vipDiscountSlogan.contains("[discount]")) {
                vipDiscountSlogan = vipDiscountSlogan.replace("[discount]", String.valueOf(vipDiscount));
            }
            // 折扣金额
            String slogan = vipDiscountSlogan != null && vipDiscountSlogan.contains("[amount]")
                    ? vipDiscountSlogan.replace("[amount]", DateUtil.formatPrice(price - vipPriceDiscount)) : vipDiscountSlogan;
            // The text is set only after both placeholders are replaced; a slogan without them is
            // shown as configured.
            vipSloganView.setVisibility(View.VISIBLE);
            vipSloganText.setText(slogan);
        } else {
            vipSloganView.setVisibility(View.GONE);
        }

        // The listener is set whether or not the slogan is visible. VIP users go straight to the
        // reader; others open the VIP page.
        vipSloganView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VipUtil.isVip()) {
                    openReader(false);
                } else {
                    ActivityNavigator.openVip(BookDetailActivity.this, "wkr70801");
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("vipbooktype", detailData.getIn_app());
                    StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr708", "wkr70801", bookId, null,
                            System.currentTimeMillis(), -1, object);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据购买类型进入整本购买或分批购买
     */
    private void startPurchase(String fromItemCode) {
        // The VIP guide dialog may stop the purchase; confirming it calls this method again with
        // the same code.
        if (checkVipIntercept(fromItemCode)) {
            return;
        }
        // Without detail data there is no buy type to decide on, so nothing happens.
        if (detailData == null) {
            return;
        }
        // Stored so the panels and the VIP return path know which entry started the purchase.
        this.fromItemCode = fromItemCode;
        // Buy types 1 and 2 are whole-book purchases; every other type goes through chapter
        // batches.
        if (detailData.getBuy_type() != 1 && detailData.getBuy_type() != 2) {
            if (bookId > 0) {
                // in_app 1 books use the subscribe API when it is enabled. Other books load the
                // read position, then request batch face values.
                if (ReadConfigUtil.isSubscribeApiEnabled() && detailData.getIn_app() == 1) {
                    requestSubscribeApi(bookId, fromItemCode);
                } else {
                    loadReadProgress();
                }
            }
        } else if (detailData.getHas_buy() == 0) {
            // An unbought whole book opens the whole-book panel, after fetching type-2 vouchers
            // when vouchers are enabled. handleVoucherList opens it in that case.
            if (ReadConfigUtil.isVoucherEnabled()) {
                showLoadingMessage(null);
                ChapterPresenter.getInstance().requestVoucherList(voucherEpubTag, 2, bookId);
            } else {
                showEpubSubscribe(null);
            }
        } else {
            // An already bought whole book asks for the undownloaded-chapter count;
            // handleUndownloadedChaptersCountEvent then opens the panel to download.
            BookCachePresenter.getInstance().requestUndownloadedCount(bookId, batchSubscribeEpubTag);
        }
    }

    private void updateVoucherSlogan() {
        // The slogan needs vouchers enabled and voucher info that was not used on this device;
        // otherwise it is hidden.
        if (detailData == null) {
            return;
        }
        // isNativeUsed is set by handleVoucherChangeEvent when the same voucher is spent elsewhere
        // in the app.
        if (ReadConfigUtil.isVoucherEnabled() && detailData.getVoucher_info() != null
                && !detailData.getVoucher_info().isNativeUsed()) {
            voucherSloganView.setVisibility(View.VISIBLE);
            // is_gain 0 offers "get now" with the voucher id in the exposure; a gained voucher
            // offers "go use".
            if (detailData.getVoucher_info().getIs_gain() == 0) {
                voucherSloganText.setText(detailData.getVoucher_info().getVoucher_description());
                voucherBtnText.setText(R.string.immediately_get);
                try {
                    JSONObject object = new JSONObject();
                    object.put("coupon_original_id", detailData.getVoucher_info().getVoucher().voucher_id);
                    StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), "wkr7022", "wkr702201", bookId, query(),
                            System.currentTimeMillis(), -1, object);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                voucherSloganText.setText(detailData.getVoucher_info().getVoucher_gained_description());
                voucherBtnText.setText(R.string.go_to_use);
                StatManager.getInstance().onShowEvent(extSourceId(), pageCode(), "wkr7022", "wkr702202", bookId, query(),
                        System.currentTimeMillis(), -1, null);
            }
            // Returning here skips the hide below.
            return;
        }
        voucherSloganView.setVisibility(View.GONE);
    }

    /**
     * 仅下载
     */
    private void requestDownloadOnly(boolean requestWithHasSubscribe) {
        // The tag lets this page match download-only replies; the flag passes on whether chapters
        // count as already subscribed.
        DownloadManager.getInstance().startDownload(bookId, downloadOnlyTag, requestWithHasSubscribe);
    }

    /**
     * 领取或使用代金券
     */
    private void claimVoucher() {
        // Fast repeat clicks are ignored, and without voucher info nothing happens.
        if (!ClickUtils.isClickTooFast() && detailData.getVoucher_info() != null) {
            if (detailData.getVoucher_info().getIs_gain() == 0) {
                // Nothing is sent if the voucher or its id is missing, or a gain request is
                // already pending.
                if (detailData.getVoucher_info().getVoucher() == null
                        || TextUtils.isEmpty(detailData.getVoucher_info().getVoucher().voucher_id) || isVoucherRequesting) {
                    return;
                }
                // In network check mode 0 and offline, a toast is shown and isVoucherRequesting
                // stays false.
                if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showToast(R.string.network_exception_tips);
                    return;
                }
                // Set before sending; handleGainVoucherEvent clears it when the reply with
                // detailVoucherTag arrives.
                isVoucherRequesting = true;
                ChapterPresenter.getInstance().gainVoucher(detailVoucherTag, detailData.getVoucher_info().getVoucher().voucher_id, bookId, 1);
                try {
                    JSONObject object = new JSONObject();
                    object.put("coupon_original_id", detailData.getVoucher_info().getVoucher().voucher_id);
                    StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7022", "wkr702201", bookId, query(),
                            System.currentTimeMillis(), -1, object);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // A gained voucher is used: field 2 vouchers start a purchase with this voucher
                // preselected; others open their link with a source parameter.
                CouponBean couponBean = detailData.getVoucher_info().getVoucher();
                if (couponBean == null) {
                    return;
                }
                // The voucher's own id, not voucher_id, is the one the panels use; it is taken
                // once as pendingVoucherId.
                if (couponBean.field == 2) {
                    pendingVoucherId = detailData.getVoucher_info().getVoucher().id;
                    startPurchase("wkr702202");
                } else if (!TextUtils.isEmpty(couponBean.link_url)) {
                    // The source parameter is appended with '&' when the link already has a query,
                    // else with '?'.
                    ActivityNavigator.openUrl(this,
                            couponBean.link_url.contains("?") ? couponBean.link_url + "&source=wkr702202"
                                    : couponBean.link_url + "?source=wkr702202");
                }
                StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7022", "wkr702202", bookId, query(),
                        System.currentTimeMillis(), -1, null);
            }
        }
    }

    private void loadDownloadState() {
        DownloadManager.getInstance().requestDownloadInfo(bookId);
    }

    /**
     * Reads launch arguments. When a specific extra is present, ARouter injects the Autowired
     * fields; otherwise known plain extras are read. A book id below 1 shows a missing-params
     * toast, finishes and returns false, so initContent stops before setting the layout.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        // In the router branch hasRequest and shouldReportBack keep their defaults.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            if (intent.hasExtra("book_id")) {
                bookId = intent.getIntExtra("book_id", 0);
            }
            if (intent.hasExtra("has_request")) {
                hasRequest = intent.getBooleanExtra("has_request", false);
            }
            if (intent.hasExtra("book_name")) {
                bookName = intent.getStringExtra("book_name");
            } else {
                bookName = "";
            }
            // A page opened from the reader (from_read=true) never considers the retention dialog
            // on exit.
            shouldReportBack = !(intent.hasExtra("from_read") ? intent.getBooleanExtra("from_read", false) : false);
            closeDetailType = intent.getIntExtra("TO_READ_CLOSE_DETAIL", 0);
            if (intent.hasExtra("user_voucher_id")) {
                userVoucherId = intent.getStringExtra("user_voucher_id");
            }
            if (intent.hasExtra("upack_rec_id")) {
                upackRecId = intent.getStringExtra("upack_rec_id");
            }
            if (intent.hasExtra("cpack_uni_rec_id")) {
                cpackUniRecId = intent.getStringExtra("cpack_uni_rec_id");
            }
            if (intent.hasExtra("is_recommend")) {
                isRecommend = intent.getBooleanExtra("is_recommend", false);
            }
        }
        // Zero or a negative id means the book is unknown.
        if (bookId < 1) {
            ToastUtil.showToast(context, R.string.missing_params);
            finish();
            return false;
        }
        return true;
    }

    private void dismissEpubSubscribe() {
        // Hides the whole-book panel and clears its flag; nothing happens if it was not shown.
        if (isEpubSubscribeShown) {
            if (epubSubscribeView != null) {
                epubSubscribeView.hideView(null);
            }
            isEpubSubscribeShown = false;
        }
    }

    private void setFirstChapterHidden(boolean hidden) {
        // The chapter divider follows the flag. The chapter rows are removed from the adapter
        // list, and the local chapterItems list is kept.
        int visibility = hidden ? View.GONE : View.VISIBLE;
        chapterDivView.setVisibility(visibility);
        // Removal only affects the adapter when it already holds rows; an empty adapter is left as
        // is.
        if (chapterItems != null) {
            List<BaseBookDetailBean> list = adapter.getData();
            if (list != null && !list.isEmpty()) {
                list.removeAll(chapterItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshAfterError() {
        // For a valid id, similar books are fetched to fill the exception page.
        if (bookId > 0) {
            clearBookCache();
        }
    }

    private void bindBottomClicks() {
        // These header and overlay views send their clicks to onClick, which calls clickHandler.
        bookDetailHeadView.findViewById(R.id.tv_profile_layout_style1).setOnClickListener(this);
        bookDetailHeadView.findViewById(R.id.ll_catalog_style1).setOnClickListener(this);
        backTopView.setOnClickListener(this);
        voucherBtnText.setOnClickListener(this);
        longDescBtnLayout.setOnClickListener(this);
    }

    private void setTitleFade(boolean show, final String title) {
        // An empty title is never shown. A non-empty one is measured after layout so the width is
        // known.
        if (show) {
            if (StringUtil.isEmpty(title)) {
                return;
            }
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            // Posted so getMeasuredWidth returns the laid-out width. breakText gives how many
            // characters fit at 18sp; if fewer than the title length, 16sp is used.
            titleText.post(new Runnable() {
                @Override
                public void run() {
                    int measuredWidth = titleText.getMeasuredWidth();
                    // 标题放不下时缩小字号
                    if (titleText.getPaint().breakText(title, true, measuredWidth, null) < title.length()) {
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                    }
                    titleText.setText(title);
                    titleText.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // INVISIBLE keeps the title's space so the title bar does not shift.
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isBookDetailEnabled() {
        // Returns the config switch that decides whether shelf adds and downloads ask for the
        // phone-state permission on this page.
        return ReadConfigUtil.isPhoneStateRequestOnDetail();
    }

    /**
     * 检测VIP专属挽留弹框
     */
    private boolean checkVipIntercept(final String goBookDetailFrom) {
        // Only VIP users can be intercepted, and only for in_app 1, 2 or 4 books. The guide must
        // be under its show limit and not yet confirmed.
        if (VipUtil.isVip()) {
            // The show count is compared with the configured limit; the dialog itself presumably
            // raises the count.
            if (detailData != null && (detailData.getIn_app() == 2 || detailData.getIn_app() == 4 || detailData.getIn_app() == 1)
                    && PrefConfig.getSubscribeGuideShowCount() < ReadConfigUtil.getSubscribeGuideLimit()
                    && !PrefConfig.isSubscribeGuideConfirmed()) {
                if (couponDialog == null) {
                    couponDialog = new SubscribeGuideDialog(this);
                    couponDialog.setStatInfo(extSourceId(), pageCode(), "wkr7023", "wkr702301", "wkr702302");
                }
                // The confirm listener is re-set each time with the current item code; confirming
                // stores the flag, so the next startPurchase passes this check.
                couponDialog.setConfirmListener(new SubscribeGuideDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PrefConfig.setSubscribeGuideConfirmed(true);
                        startPurchase(goBookDetailFrom);
                    }
                });
                couponDialog.show();
                // Returning true stops the current purchase until the dialog is confirmed.
                return true;
            }
        }
        return false;
    }

    /**
     * 是否可以展示会员折扣的浮层
     */
    private boolean isVipDiscountShown(String vipDiscountSlogan) {
        // in_app -1 without detail. in_app 3 never shows the slogan, and in_app 0 also needs the
        // user's discount rate to be usable.
        int inApp = detailData == null ? -1 : detailData.getIn_app();
        boolean isVipDiscountShown = UserUtils.getUser().isVipOpen()
                && !TextUtils.isEmpty(vipDiscountSlogan)
                && inApp != 3;
        // Reads as (shown && inApp == 0) ? rateAble : shown, so the extra rate check applies only
        // to in_app 0.
        return isVipDiscountShown && inApp == 0 ? UserUtils.getUser().isVipDisCountRateAble() : isVipDiscountShown;
    }

    private boolean isInBookListMode() {
        // True in recommend mode 1, or when content is hidden. Otherwise it is true when the
        // chapter row exists and is collapsed; an empty list gives false.
        if (adapter != null) {
            // In mode 1 the recommendations are the main list, so every book row counts as a list
            // row.
            if (ReaderPrefs.getDetailRecommendMode() == 1) {
                return true;
            }
            List<BaseBookDetailBean> list = adapter.getData();
            if (list != null && !list.isEmpty()) {
                // Content hidden means no chapter row, so the list holds recommendations.
                if (!isContentShow) {
                    return true;
                }
                // With comments, the chapter row follows the title and the comments. Two comments
                // put it at index 3.
                if (detailData.getComment_list() != null && !detailData.getComment_list().isEmpty()) {
                    if (isContentShow && list.get(detailData.getComment_list().size() + 1) != null
                            && list.get(detailData.getComment_list().size() + 1) instanceof BookDetailChapterBean) {
                        return !((BookDetailChapterBean) list.get(detailData.getComment_list().size() + 1)).isExpand();
                    }
                } else if (isContentShow && list.get(0) != null && list.get(0) instanceof BookDetailChapterBean
                        && ((BookDetailChapterBean) list.get(0)).getDataType()
                        == BaseBookDetailBean.TYPE.BOOK_DETAIL_CHAPTER.getType()) {
                    // Without comments, the first item is checked and must be a chapter type row.
                    return !((BookDetailChapterBean) list.get(0)).isExpand();
                }
            }
        }
        // Adapter missing, or the expected row is not a chapter: not list mode.
        return false;
    }

    private void loadMoreRecommend() {
        // A tab key is required; without favorite data no request is sent.
        if (detailData != null && detailData.getTab_favorite() != null && detailData.getTab_favorite().getTab_key() != null) {
            // Page offset recommendPage, size 10; the tag TAG plus book id is matched in
            // handleBookIndexPage.
            BookCachePresenter.getInstance().requestBookIndexPage(bookId, detailData.getTab_favorite().getTab_key(),
                    recommendPage, 10, false, TAG + getBookId(), 2);
        }
    }

    /**
     * 下载按钮：满足条件时先看激励视频再下载
     */
    private void startDownloadFlow() {
        // The reward-video path applies when the ad type is not 2, an ad config exists and the ad
        // count is under its limit. A book already in the download list only shows a toast.
        if (new ReadConfig(getBookId()).getDownloadAdType() != 2 && downloadAdConfig != null
                && ReaderPrefs.getDownloadAdCount() < downloadAdConfig.getCount()) {
            // Returning here also skips the shelf add, permission request and click report below.
            if (DownloadManager.getInstance().isInDownloadList(getBookId())) {
                ToastUtil.show(getString(R.string.has_join_download_list));
                return;
            }
            final int prizeType = downloadAdConfig.getPrize_type();
            final int prizeNum = downloadAdConfig.getPrize_num();
            // The ad confirmation dialog is built once. Confirm starts the reward video with the
            // config's prize type and number; both buttons report a click.
            if (downloadAdDialog == null) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setContentText(getString(R.string.read_ad_download_book_tips));
                dialog.setConfirmText(getString(R.string.read_ad));
                dialog.setCancelText(getString(R.string.read_ad_cancel));
                dialog.setListener(new ConfirmDialog.AdDownloadDialogListener() {
                    @Override
                    public void onConfirm() {
                        showRewardVideoAd(1, prizeType, prizeNum);
                        StatManager.getInstance().onClickEvent(extSourceId(), "wkr224", "wkr22401", "wkr2240102",
                                getBookId(), query(), System.currentTimeMillis(), -1, null);
                    }

                    @Override
                    public void onCancel() {
                        StatManager.getInstance().onClickEvent(extSourceId(), "wkr224", "wkr22401", "wkr2240101",
                                getBookId(), query(), System.currentTimeMillis(), -1, null);
                    }
                });
                downloadAdDialog = dialog;
            }
            // Both button exposures are reported on every tap, even when the dialog is already
            // showing.
            StatManager.getInstance().onShowEvent(extSourceId(), "wkr224", "wkr22401", "wkr2240102", getBookId(), query(),
                    System.currentTimeMillis(), -1, null);
            StatManager.getInstance().onShowEvent(extSourceId(), "wkr224", "wkr22401", "wkr2240101", getBookId(), query(),
                    System.currentTimeMillis(), -1, null);
            if (!downloadAdDialog.isShowing()) {
                downloadAdDialog.show();
            }
        } else if (shouldHideBuyTips()) {
            // A reader who does not need to buy downloads directly, without subscription.
            requestDownloadOnly(false);
        } else {
            // Everyone else goes through the purchase flow with the download item code.
            startPurchase("wkr70401");
        }
        // With the download-add-shelf pref at 1, the book is also added to the shelf under the
        // "book_detail" tag, so handleshelfDetail shows the toast.
        if (PrefConfig.getDownloadAddShelf() == 1) {
            BookShelfDataManager.getInstance().addToShelf(bookId, true, "book_detail", extSourceId(), pageCode(),
                    "", upackRecId, cpackUniRecId, true, "wkr70401");
        }
        // Permission result codes use 2018; the permission callbacks also handle a deferred shelf
        // toast.
        if (isBookDetailEnabled()) {
            requestRuntimePermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 2018);
        }
        reportClick("wkr704", "wkr70401");
    }

    /**
     * The exception page's store button opens the book store URL.
     */
    @Override
    public void goBookStore() {
        ActivityNavigator.openUrl(this, "wkwnreader://app/go/bookstore");
    }

    /**
     * Forwards a player action to the bookshelf stats under scene 5 with the book's video. Action
     * 3 also sends a completion report; null data sends nothing.
     */
    public void reportVideoAction(int action, Object data, int value, BookDetailRespBean.DataBean bean) {
        if (bean == null) {
            return;
        }
        ReportBaseModel model = buildReportBaseModel();
        BookshelfStatManager.getInstance().reportVideoAction(5, action, value, getBookId(), bean.getVideo(), model);
        // Action 3 is the one value that also triggers the completion report.
        if (action == 3) {
            BookshelfStatManager.getInstance().reportVideoComplete(model, bean);
        }
    }

    /**
     * Styles 3 and 4 add the reader font size and a 0-based line-spacing index (stored index minus
     * 1). On any error the base JSON from the parent is returned.
     */
    @Override
    protected JSONObject buildBaseJson() {
        try {
            JSONObject object = new JSONObject();
            int style = this.bookDetailStyle;
            // Other styles get an empty object, not the parent's JSON.
            if (style == 3 || style == 4) {
                object.put("fontsize", ReaderSettings.getInstance().getFontSize());
                object.put("lineSpaceMultipleIndex", ReaderSettings.getInstance().getLineSpaceIndex() - 1);
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return super.buildBaseJson();
        }
    }

    /**
     * Retry shows the loading state and asks for the detail again; handleBookDetail receives the
     * result.
     */
    @Override
    public void onRetry() {
        showLoadingState();
        BookCachePresenter.getInstance().requestBookDetail(bookId);
    }

    /**
     * Builds the page in a fixed order: arguments, layout, header and list, listeners, then the
     * first requests. Views must be found before the requests, since responses can bind into them.
     */
    @Override
    protected void initContent() {
        // A missing book id stops here before setContentView, so the view fields stay null and no
        // request is sent.
        if (!parseIntent()) {
            return;
        }
        // Load step 0 is reported right after the layout is set.
        setContentView(R.layout.activity_book_detail);
        reportLoadStep(0);
        detailHeaderLayout = findViewById(R.id.layout_detail_header);
        // The header is inflated without a parent; it becomes a header view of the list wrapper
        // further below.
        bookDetailHeadView = getLayoutInflater().inflate(R.layout.new_book_detail_head, null);
        topLine = bookDetailHeadView.findViewById(R.id.view_line_top);
        cateCoverView = (ImageView) findViewById(R.id.img_cate_cover);
        backBtn = findViewById(R.id.backBtn);
        shareBtn = (ImageView) findViewById(R.id.shareBtn);
        // Created before any request, so chapter responses have a list to add to.
        chapterItems = new ArrayList<>();
        screenHeight = DensityUtil.getScreenHeight(this);

        // The title-bar back button goes through exitPage, like the system Back key once no panel
        // is open.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        // Share lists only the server entries with status 1. Entries 1 and 2 share a web page with
        // a flag, entry 3 copies the title; if no entry is active no dialog is shown.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShareDialog shareDialog = new ShareDialog(BookDetailActivity.this);
                List<ShareInfoBean> shareInfoList = new ArrayList<>();
                //筛选后台配置分享信息
                if (detailData != null
                        && detailData.read_config != null
                        && detailData.read_config.share_conf != null
                        && !detailData.read_config.share_conf.isEmpty()) {
                    // The server list is filtered each time, so status changes in a later detail
                    // refresh take effect.
                    for (ShareInfoBean infoBean : detailData.read_config.share_conf) {
                        if (infoBean.getStatus() == 1) {
                            shareInfoList.add(infoBean);
                        }
                    }
                }

                // An empty filtered list means the click does nothing.
                if (!shareInfoList.isEmpty()) {
                    shareDialog.setData(getBookId(), shareInfoList);
                    shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
                        @Override
                        public void onShare(ShareInfoBean infoBean) {
                            if (infoBean != null) {
                                // Unknown ids skip sharing but are still reported with their
                                // platform id.
                                switch (infoBean.getId()) {
                                    case 1:
                                        WXShareHelper.getInstance().shareWebPage(infoBean.getShare_title(), infoBean.getShare_des(),
                                                detailData.getCover(), infoBean.getShare_url(), true);
                                        break;
                                    case 2:
                                        WXShareHelper.getInstance().shareWebPage(infoBean.getShare_title(), infoBean.getShare_des(),
                                                detailData.getCover(), infoBean.getShare_url(), false);
                                        break;
                                    case 3:
                                        ClipboardUtil.copy(BookDetailActivity.this, infoBean.getShare_title());
                                        break;
                                }

                                StatParams statParams = new StatParams();
                                statParams.put("share_platform", infoBean.getId());
                                StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7037", "wkr703702",
                                        getBookId(), null, System.currentTimeMillis(), -1, statParams);
                            }
                            shareDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7037", "wkr703703",
                                    getBookId(), null, System.currentTimeMillis(), -1, null);
                        }
                    });
                    shareDialog.show();
                }
            }
        });

        // Read once per page; later config changes take effect on the next visit.
        downloadAdConfig = ReadConfigUtil.getDownloadBookAfterVideoConfig();
        titleText = (TextView) findViewById(R.id.tv_title);
        titleBarPlaceHolder = (ViewGroup) detailHeaderLayout.findViewById(R.id.ll_title_bar_place_holder);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        statusBarView = appBarLayout.findViewById(R.id.video_status_bar);
        titleBarView = appBarLayout.findViewById(com.zalroro.ad.yzz.R.id.title_bar);
        videoView = (WkVideoView) findViewById(R.id.videoView);
        videoMaskView = appBarLayout.findViewById(R.id.view_video_mask);
        playerContainer = (PlayerContainer) appBarLayout.findViewById(R.id.playerContainer);

        // Fades the detail header while the app bar collapses, and pins the video player under the
        // title bar.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // diff is the distance left before the bar is fully collapsed.
                int diff = layout.getTotalScrollRange() - Math.abs(verticalOffset);
                // Within the last title-bar height h of collapse, alpha = 1 - (h - diff)/h =
                // diff/h. With h=120 and diff=60 the header is half transparent.
                if (diff <= titleBarView.getMeasuredHeight()) {
                    int scrollDis = titleBarView.getMeasuredHeight();
                    // Outside that band the header stays fully opaque.
                    float alpha = 1.0F - Math.abs(titleBarView.getMeasuredHeight() - diff) * 1.0F / scrollDis * 1.0F;
                    detailHeaderLayout.setAlpha(alpha);
                } else {
                    detailHeaderLayout.setAlpha(1.0F);
                }

                // The player logic runs only when the player is shown and measured.
                if (playerContainer != null && playerContainer.getVisibility() == View.VISIBLE
                        && playerContainer.getMeasuredHeight() > 0) {
                    // Threshold T = player height + status bar - title bar. Past T the player is
                    // shifted down by the excess, so it stops moving up. With 600, 60 and 120, T
                    // is 540, and offset -600 shifts it by 60.
                    if (Math.abs(verticalOffset) >= playerContainer.getMeasuredHeight()
                            + statusBarView.getMeasuredHeight()
                            - titleBarView.getMeasuredHeight()) {
                        // The translation equals the extra scroll beyond T, so the player's bottom
                        // stays at the title bar.
                        int translation = Math.abs(verticalOffset) - (playerContainer.getMeasuredHeight()
                                + statusBarView.getMeasuredHeight()
                                - titleBarView.getMeasuredHeight());
                        playerContainer.setTranslationY(translation);
                        // Covering the player with the mask pauses playback and hides its
                        // controls, once per crossing.
                        if (videoMaskView.getVisibility() != View.VISIBLE) {
                            videoMaskView.setVisibility(View.VISIBLE);
                            Jzvd.goOnPlayOnPause();
                            videoView.setBottombarVisiable(View.INVISIBLE);
                            videoView.getPauseLayoutGroup().setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Scrolling back below the threshold removes the mask, resumes playback
                        // and resets the shift.
                        if (videoMaskView.getVisibility() == View.VISIBLE) {
                            videoMaskView.setVisibility(View.GONE);
                            Jzvd.goOnPlayOnResume();
                            // State 6 shows the pause layout again after the mask is removed.
                            if (videoView.currentState == 6) {
                                videoView.getPauseLayoutGroup().setVisibility(View.VISIBLE);
                            }
                        }
                        playerContainer.setTranslationY(0.0F);
                    }
                }
            }
        });
        // The three ViewStubs are inflated only when a panel is first needed.
        batchSubscribeStub = (ViewStub) findViewById(R.id.viewStub_new_batch_subscribe_chapter);
        epubSubscribeStub = (ViewStub) findViewById(R.id.viewStub_new_subscribe_epub);
        vipSubscribeStub = (ViewStub) findViewById(R.id.viewStub_buy_vip);
        vipSloganView = bookDetailHeadView.findViewById(R.id.vip_slogan_item_style1);
        vipSloganText = (TextView) bookDetailHeadView.findViewById(R.id.vip_slogan_tv_style1);
        voucherSloganView = bookDetailHeadView.findViewById(R.id.voucher_slogan_item_style1);
        voucherSloganText = (TextView) bookDetailHeadView.findViewById(R.id.voucher_slogan_tv_style1);
        voucherBtnText = (TextView) bookDetailHeadView.findViewById(R.id.voucher_slogan_btn_style1);

        stateView = (StateView) findViewById(R.id.stateView);
        stateView.setStateListener(this);
        exceptionView = (BookChapterExceptionView) findViewById(R.id.exception_page);
        exceptionView.setGoBookStoreListener(this);

        recommendRecycler = (RecyclerView) findViewById(R.id.recommend_book_recyclerView_style1);
        final WKLinearLayoutManager layoutManager = new WKLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recommendRecycler.setLayoutManager(layoutManager);
        recommendRecycler.addItemDecoration(new SpaceItemDecoration(this, 10));
        recommendRecycler.setItemAnimator(null);
        // The adapter may already exist, and a new one is created only when missing.
        if (adapter == null) {
            adapter = new BookDetailAdapter(this);
        }
        // LoadMoreHelper wraps the adapter; from here on, wrapper position 0 is the header and
        // adapter index i sits at wrapper position i+1.
        loadingHelper = new LoadMoreHelper(recommendRecycler, adapter, this);
        // The header scrolls with the list as its first row, which the position offset in the
        // scroll code relies on.
        loadingHelper.getWrapAdapter().addHeaderView(bookDetailHeadView);
        loadingHelper.init();
        // The exposure helper goes first; detail data resets it again when binding.
        recommendRecycler.addOnScrollListener(detailScrollHelper);
        // On idle scroll, estimates how much chapter text was read and where the reader stopped.
        // It counts words, marks reading for the exit dialog, records the read, saves progress and
        // reports page turns.
        recommendRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final int visibleScreenCount = ReaderPrefs.getExitDialogScreenCount();
                final int exitMode = ReaderPrefs.getExitDialogMode();
                // isAtBottom is true when the list cannot scroll further down; read buttons then
                // open the next chapter.
                if (!recommendRecycler.canScrollVertically(1)) {
                    isAtBottom = true;
                } else {
                    isAtBottom = false;
                }
                // Only idle states are measured, so flings and drags send no reports.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The word count is rebuilt from scratch each time, from the rows passed plus
                    // the visible part.
                    readWordCount = 0;
                    final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // For wrapper rows 1 to last-1, adapter index i-1 is used. With lastVisible=3,
                    // adapter items 0 and 1 count fully, and item 2 is measured in the delayed
                    // task.
                    if (lastVisibleItem > 1) {
                        for (int i = 1; i < lastVisibleItem; i++) {
                            // The row just above the last visible one is reported as a full page
                            // turn.
                            if (i == lastVisibleItem - 1 && adapter != null
                                    && adapter.getItemCount() >= lastVisibleItem) {
                                // i-1 converts the wrapper position to an adapter index, since the
                                // header sits at position 0.
                                BaseBookDetailBean bean = adapter.getItem(i - 1);
                                if (bean instanceof BookDetailChapterBean) {
                                    BookDetailChapterBean chapterBean = (BookDetailChapterBean) bean;
                                    String chapterContent = chapterBean.getChapter_content();
                                    String chpId = chapterBean.getId();
                                    if (!TextUtils.isEmpty(chapterContent)) {
                                        int length = StringUtil.trimBlank(chapterContent).length();
                                        int chapterId = !TextUtils.isEmpty(chpId) ? Integer.valueOf(chpId).intValue() : 0;
                                        reportChapterTurn(chapterId, length);
                                    }
                                }
                            }
                            // The count check keeps i-1 inside the adapter; every passed chapter
                            // row adds its trimmed length.
                            if (adapter != null && adapter.getItemCount() >= lastVisibleItem) {
                                BaseBookDetailBean bean = adapter.getItem(i - 1);
                                if (bean instanceof BookDetailChapterBean) {
                                    String chapterContent = ((BookDetailChapterBean) bean).getChapter_content();
                                    if (!TextUtils.isEmpty(chapterContent)) {
                                        readWordCount = readWordCount + StringUtil.trimBlank(chapterContent).length();
                                        // Any passed chapter text counts as read for exit mode 1.
                                        chapterReadMarked = true;
                                    }
                                }
                            }
                        }
                    }
                    // The last visible row is measured 200 ms after the scroll goes idle, through
                    // its on-screen position.
                    recommendRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // lastVisible - firstVisible is the child index of the last visible
                            // row in the layout manager.
                            View childView = layoutManager.getChildAt(lastVisibleItem - firstVisibleItem);
                            if (childView != null) {
                                TextView contentView = (TextView) childView.findViewById(R.id.chapter_content);
                                // Only chapter rows have this content view; others, or rows not
                                // laid out yet, are skipped.
                                if (contentView != null && contentView.getHeight() != 0) {
                                    int[] location = new int[2];
                                    childView.getLocationOnScreen(location);
                                    // Visible height = screen height - row top - 120 dp. More than
                                    // visibleScreenCount screens in exit mode 1 marks reading.
                                    if (Math.round(DensityUtil.getScreenHeight(WKRApplication.getInstance()) - location[1] - DensityUtil.dp2px(120.0F))
                                            > screenHeight * visibleScreenCount && exitMode == 1) {
                                        chapterReadMarked = true;
                                    }
                                    // More than one screen of chapter text records a read when
                                    // scroll-based recording is on; otherwise handleBookDetail
                                    // records the read on load.
                                    if (Math.round(DensityUtil.getScreenHeight(WKRApplication.getInstance()) - location[1] - DensityUtil.dp2px(120.0F))
                                            > screenHeight && ReadConfigUtil.isReadRecordByScroll()) {
                                        BookCachePresenter.getInstance().recordRead(bookId);
                                        Log.e("\u5e7f\u544a\u63d2\u5c4f", "\u8bb0\u5f55\u9605\u8bfb\u8bb0\u5f55");
                                    }
                                    // 屏幕内可见的章节行数
                                    int lineCount = Math.round((float) (DensityUtil.getScreenHeight(WKRApplication.getInstance())
                                            - location[1] - DensityUtil.dp2px(120.0F)) / contentView.getLineHeight());
                                    // Screen 2000 px, row top 400, 120 dp = 360 px gives 1240 px;
                                    // with a 62 px line height that is 20 lines to collect.
                                    if (adapter != null && adapter.getItemCount() >= lastVisibleItem && lineCount > 0) {
                                        BaseBookDetailBean bean = adapter.getItem(lastVisibleItem - 1);
                                        if (bean instanceof BookDetailChapterBean) {
                                            BookDetailChapterBean chapterBean = (BookDetailChapterBean) bean;
                                            String chapterContent1 = chapterBean.getChapter_content();
                                            if (!TextUtils.isEmpty(chapterContent1)) {
                                                // The text of each visible line is copied from the
                                                // layout, stopping at the end of the chapter.
                                                Layout layout = contentView.getLayout();
                                                StringBuilder builder = new StringBuilder();
                                                int readLength = 0;
                                                if (layout != null) {
                                                    // A line is copied only if it lies inside the stored
                                                    // text; a line that ends exactly at the end stops
                                                    // the loop.
                                                    for (int linePos = 0; linePos < lineCount; linePos++) {
                                                        int lineStart = layout.getLineStart(linePos);
                                                        int lineEnd = layout.getLineEnd(linePos);
                                                        // These checks avoid substring errors when the
                                                        // layout holds more text than the stored content.
                                                        if (chapterContent1.length() > lineStart
                                                                && chapterContent1.length() >= lineEnd && lineEnd > 0) {
                                                            builder.append(chapterContent1.substring(lineStart, lineEnd));
                                                            if (chapterContent1.length() == lineEnd) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Sequence and id are parsed from strings; a
                                                // non-numeric value throws here.
                                                chapterSeqId = Integer.valueOf(chapterBean.getSeq_id());
                                                chapterItemId = Integer.valueOf(chapterBean.getId());
                                                readTextLength = builder.toString().length();
                                                String time = DATE_FORMAT.format(new Date());
                                                int percent;
                                                float finalPercent;
                                                // Sequence 5 of 200 chapters gives percent 2 and
                                                // finalPercent 2.5; a count of 0 gives 0 for both.
                                                if (chapterCount != 0) {
                                                    percent = (int) (chapterSeqId * 100.0F / chapterCount);
                                                    finalPercent = chapterSeqId * 100.0F / chapterCount;
                                                } else {
                                                    percent = 0;
                                                    finalPercent = 0.0F;
                                                }
                                                BookReadStatusModel bookReadStatusModel = BookCachePresenter.getInstance().getReadStatus(getBookId());
                                                // The position is saved only when the last visible
                                                // row is at wrapper position 2 or more; onStop then
                                                // saves it again.
                                                if (lastVisibleItem >= 2) {
                                                    readProgressSaved = true;
                                                    BookCachePresenter.getInstance().updateReadStatus(getBookId(), chapterItemId,
                                                            chapterBean.getName(), readTextLength, percent, time,
                                                            bookReadStatusModel == null ? 0 : bookReadStatusModel.read_chapter_id,
                                                            finalPercent, chapterSeqId, 1, 10, chapterCount, false,
                                                            bookReadStatusModel == null ? 0 : bookReadStatusModel.ting_chapter_id,
                                                            bookReadStatusModel == null ? 0 : bookReadStatusModel.ting_chapter_offset);
                                                } else {
                                                    readProgressSaved = false;
                                                }
                                                // readLength stays 0 when no line was collected, so
                                                // the page-turn report then covers zero characters.
                                                if (!TextUtils.isEmpty(builder.toString())) {
                                                    readLength = StringUtil.trimBlank(builder.toString()).length();
                                                }
                                                readWordCount = readWordCount + readLength;
                                                // The partly read row is reported with the
                                                // characters that were on screen.
                                                reportChapterTurn(chapterItemId, readLength);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, 200L);
                }
            }
        });
        // Recommended book rows open another detail page and report with rec ids and tags under
        // the same block codes as their exposure. Comment rows report title, expand and
        // all-comments clicks.
        adapter.setOnItemClickListener(new BookDetailAdapter.OnItemClickListener() {
            @Override
            public void onBookClick(int position, BookInfoBean bookInfo) {
                try {
                    // The last block is set before navigation so the next page knows its entry
                    // point.
                    StatManager.getInstance().setLastBlock(isInBookListMode() ? "wkr7018" : "wkr701");
                    EventTracker.get().setEntranceCode(ItemCode.BOOK_DETAIL_RECOMMEND.code, -1);
                    BookInfoBean bookInfoBean = (BookInfoBean) adapter.getItem(position);
                    // The item is taken from the adapter again; a wrong row type throws and is
                    // swallowed below.
                    ActivityNavigator.openBookDetailWithTrack(context, bookInfoBean.getId(), bookInfoBean.getName(), true,
                            bookInfoBean.getUpack_rec_id(), bookInfoBean.getCpack_uni_rec_id());
                    if (bookInfoBean != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("upack", bookInfoBean.getUpack_rec_id());
                        jsonObject.put("cpack", bookInfoBean.getCpack_uni_rec_id());
                        if (bookInfoBean.hasBookTags()) {
                            jsonObject.put("book_tag_ids", bookInfoBean.getBookTagsIds());
                        }
                        if (isInBookListMode()) {
                            StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7018", "wkr701801", bookId,
                                    query(), System.currentTimeMillis(), bookInfoBean.getId(), jsonObject);
                        } else {
                            StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr701", null, bookId,
                                    query(), System.currentTimeMillis(), bookInfoBean.getId(), jsonObject);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCommentTitleClick() {
                StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7033", "wkr703302", getBookId(),
                        query(), System.currentTimeMillis(), -1, null);
            }

            @Override
            public void onCommentExpand(boolean expanded) {
                try {
                    JSONObject paramBody = new JSONObject();
                    // expand is sent as 0 when expanded and 1 when collapsed.
                    paramBody.put("expand", expanded ? 0 : 1);
                    StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7033", "wkr703301", getBookId(),
                            query(), System.currentTimeMillis(), -1, paramBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReadMoreClick(boolean toNextChapter) {
                reportClick("wkr7013", "wkr701301");
                // "Read more" opens the next chapter when asked, else the saved position, both
                // forcing the second-chapter entry.
                if (toNextChapter) {
                    openReaderAtChapter(true, nextChapterId);
                } else {
                    openReader(true);
                }
            }

            @Override
            public void onAllCommentClick() {
                StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7033", "wkr703303", getBookId(),
                        query(), System.currentTimeMillis(), -1, null);
                ActivityNavigator.openNewBookCommend(BookDetailActivity.this, getBookId());
            }
        });
        // Every header layout pass updates the height, so the refresh scroll matches the current
        // header size.
        bookDetailHeadView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = bookDetailHeadView.getMeasuredHeight();
            }
        });

        // 作者、类型、字数信息
        bookCoverView = (ImageView) detailHeaderLayout.findViewById(R.id.img_book_style1);
        cornerMarkView = (CornerMarkView) detailHeaderLayout.findViewById(R.id.corner_mark_view_style1);
        bookTitleText = (TextView) detailHeaderLayout.findViewById(R.id.book_title_style1);
        categoryText = (TextView) detailHeaderLayout.findViewById(R.id.book_catgory_style1);
        responsibilityText = (TextView) detailHeaderLayout.findViewById(R.id.book_responsibility);
        wordCountText = (TextView) detailHeaderLayout.findViewById(R.id.book_sum_word_style1);
        wordCountCnText = (TextView) detailHeaderLayout.findViewById(R.id.book_sum_word_cn2_style1);
        finishText = (TextView) detailHeaderLayout.findViewById(R.id.finish_cn_style1);
        isbnText = (TextView) detailHeaderLayout.findViewById(R.id.tv_book_pulnum);
        publishInfoText = (TextView) detailHeaderLayout.findViewById(R.id.tv_publish_info_style1);
        rowBetweenView = detailHeaderLayout.findViewById(R.id.lay_between_style1);
        recommendReasonLayout = detailHeaderLayout.findViewById(R.id.lay_recommend_word_style1);
        recommendWordText = (TextView) detailHeaderLayout.findViewById(R.id.recommend_word_style1);

        // 底部按钮信息
        shadowView = findViewById(R.id.view_shadow_style2);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_style2);
        downloadLayout = (RelativeLayout) findViewById(R.id.ll_book_download_style2);
        downloadText = (TextView) findViewById(R.id.tv_download);
        addShelfLayout = (LinearLayout) findViewById(R.id.ll_book_add_style2);
        readLayout = (LinearLayout) findViewById(R.id.ll_read_style2);
        addShelfIcon = (ImageView) findViewById(R.id.iv_book_add_style2);
        readIcon = (ImageView) findViewById(R.id.iv_read_style2);
        addShelfText = (TextView) findViewById(R.id.book_add_style2);
        readText = (TextView) findViewById(R.id.book_read_style2);
        limitTimeText = (TextView) findViewById(R.id.tv_limit_time_style2);
        divider1 = findViewById(R.id.view_line_1);
        addBookshelfText = (TextView) findViewById(R.id.tv_add_bookshelf);
        tingLayout = (LinearLayout) findViewById(R.id.ll_book_ting);
        lastChapterText = (TextView) bookDetailHeadView.findViewById(R.id.tv_catalog_style1);
        chapterDivView = bookDetailHeadView.findViewById(R.id.first_chapter_div_style1);
        copyrightDivView = bookDetailHeadView.findViewById(R.id.copyright_div_style2);
        copyrightText = (TextView) bookDetailHeadView.findViewById(R.id.copyright_style2);
        profileText = (TextView) bookDetailHeadView.findViewById(R.id.tv_profile_txt_style1);
        tagListView = (FlowlayoutListView) bookDetailHeadView.findViewById(R.id.flowLayoutListView);
        longDescBtnLayout = bookDetailHeadView.findViewById(R.id.long_desc_btn_layout);
        longDescBtnText = (TextView) bookDetailHeadView.findViewById(R.id.long_desc_btn_tv);
        profileSwitchIcon = (ImageView) bookDetailHeadView.findViewById(R.id.iv_profile_switch_style1);
        profileSwitchLayout = bookDetailHeadView.findViewById(R.id.lay_profile_switch_style1);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        backTopView = findViewById(R.id.fl_back_top);
        loginCircleView = (LoginCircleView) findViewById(R.id.login_circle_view);
        // The bubble uses this page's code for its own reports.
        loginCircleView.setPageCode(pageCode());
        loginCircleView.setLoginTips(ReadConfigUtil.getLoginTips());
        rootLayout = findViewById(R.id.lay_root);
        // Pull-to-refresh and overscroll are off; only pull-up (load-more) may be used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollBounce(false);
        bannerView = (BookDetailBannerView) bookDetailHeadView.findViewById(R.id.book_detail_banner_view);
        rewardRankLayout = (LinearLayout) bookDetailHeadView.findViewById(R.id.ll_reward_rank);
        rewardRankLayout.setOnClickListener(this);
        rewardCountLayout = (LinearLayout) bookDetailHeadView.findViewById(R.id.ll_reward_rank_count);
        rewardCountLayout.setOnClickListener(this);
        rewardValueText = (TextView) bookDetailHeadView.findViewById(R.id.tv_reward_value);
        rewardNameText = (TextView) bookDetailHeadView.findViewById(R.id.tv_reward_name);
        rewardKeyText = (TextView) bookDetailHeadView.findViewById(R.id.tv_reward_key);
        benZhouLayout = (LinearLayout) bookDetailHeadView.findViewById(R.id.ll_ben_zhou_yue_du);
        zaiKanLayout = (LinearLayout) bookDetailHeadView.findViewById(R.id.ll_zai_kan);
        commentWeightView = bookDetailHeadView.findViewById(R.id.v_comment_weight);
        rewardRankTipText = (TextView) bookDetailHeadView.findViewById(R.id.reward_rank_tip);
        rank1Avatar = (ImageView) bookDetailHeadView.findViewById(R.id.iv_rank1_user);
        rank2Avatar = (ImageView) bookDetailHeadView.findViewById(R.id.iv_rank2_user);
        rank3Avatar = (ImageView) bookDetailHeadView.findViewById(R.id.iv_rank3_user);
        rewardDividerView = bookDetailHeadView.findViewById(R.id.v_reward_divider);
        tagAdapter = new TagAdapter(this);
        // Recommend mode 1 has no pull-up footer. Other modes turn pull-up into "open next
        // chapter".
        if (ReaderPrefs.getDetailRecommendMode() == 1) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            BallPulseFooter ballFooter = new BallPulseFooter(this);
            ballFooter.setBackgroundColor(getResources().getColor(R.color.gray_f4));
            refreshLayout.setRefreshFooter(ballFooter);
            // Pulling up reports the click, opens the reader at the next chapter and ends the
            // load-more animation, without loading data.
            refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout layout) {
                    reportClick("wkr7014", "wkr701401");
                    openReaderAtChapter(true, nextChapterId);
                    if (layout != null) {
                        // finishLoadMore is called right away so the footer does not stay in its
                        // loading state.
                        layout.finishLoadMore();
                    }
                }
            });
        }

        // Overlay behavior tied to scrolling: bottom exposure, title fade, back-to-top button and
        // login bubble.
        loadingHelper.setOnScrollListener(new LoadMoreHelper.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                boolean canScroll = recyclerView.canScrollVertically(1);
                // Reaching the bottom outside list mode reports the pull-up entry as seen.
                if (!isInBookListMode() && !canScroll) {
                    reportExposure("wkr7014", "wkr701401");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The title shows once the list has scrolled more than 48 px and hides back at or
                // below that.
                int off = recyclerView.computeVerticalScrollOffset();
                if (off > 48) {
                    if (!titleShown) {
                        titleShown = true;
                        if (detailData != null) {
                            setTitleFade(true, detailData.getName());
                        }
                    }
                } else if (titleShown) {
                    titleShown = false;
                    setTitleFade(false, "");
                }
                // Back-to-top appears when scrolling up faster than 10 px past two screen heights.
                // It hides when scrolling down faster than 10 px or when above two screens.
                if (backTopView.getVisibility() != View.VISIBLE && dy < -10 && off > screenHeight * 2) {
                    backTopView.setVisibility(View.VISIBLE);
                } else if (backTopView.getVisibility() == View.VISIBLE && (dy > 10 || off < screenHeight * 2)) {
                    backTopView.setVisibility(View.GONE);
                }
                // The bubble update is posted so it reads the back-to-top visibility just set.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLoginCircle();
                    }
                });
            }
        });
        bindBottomClicks();
        commentModuleLayout = (LinearLayout) bookDetailHeadView.findViewById(R.id.comment_relate_module_ll);
        commentModuleView = bookDetailHeadView.findViewById(R.id.comment_relate_module_vv);
        scoreText = (TextView) bookDetailHeadView.findViewById(R.id.score_text_tv);
        scoreRatingBar = (CustomRatingBar) bookDetailHeadView.findViewById(R.id.score_rate_rb);
        scoreTipText = (TextView) bookDetailHeadView.findViewById(R.id.score_tip_tv);
        benZhou1Text = (TextView) bookDetailHeadView.findViewById(R.id.ben_zhou_zai_du_value1_tv);
        benZhou2Text = (TextView) bookDetailHeadView.findViewById(R.id.ben_zhou_zai_du_value2_tv);
        benZhouKeyText = (TextView) bookDetailHeadView.findViewById(R.id.ben_zhou_zai_du_key_tv);
        zaiKanValueText = (TextView) bookDetailHeadView.findViewById(R.id.zai_kan_value_tv);
        zaiKanKeyText = (TextView) bookDetailHeadView.findViewById(R.id.zai_kan_key_tv);
        // Chapter-first mode is fixed before the first request, so responses find it already set.
        isChapterFirstMode = ReaderPrefs.getDetailChapterMode() != 0;
        // A caller that already sent the detail request skips both requests here.
        if (!hasRequest) {
            reportLoadStep(1);
            BookCachePresenter.getInstance().requestBookDetail(bookId);
            // In chapter-first mode the opening chapters are requested at the same time as the
            // detail.
            if (isChapterFirstMode) {
                BookCachePresenter.getInstance().requestDetailChapters(bookId, true);
            }
        }
        // The loading state stays until handleBookDetail hides it or switches to retry.
        showLoadingState();
        updateLoginCircle();
        loadDownloadState();
        // Registered for this book's download progress; onDestroy removes it again.
        DownloadManager.getInstance().addProgressListener(this);
        DetailPagePresenter.getInstance().setActive(true);
        // Runs last, so a header link opens over the fully built page.
        openHeaderLink();
    }

    /**
     * 显示整本购买
     */
    public void showEpubSubscribe(List<CouponBean> coupons) {
        // Opens the whole-book purchase panel with the given vouchers, which may be null.
        // Callbacks route loading, stats and VIP back here; VIP uses vipEpubTag, which
        // handleVipListRequest maps to fromType 2.
        EpubSubscribeCallback callback = new EpubSubscribeCallback() {
            @Override
            public void onHideLoading() {
                BookDetailActivity.this.dismissLoading();
            }

            @Override
            public String getPageCode() {
                return BookDetailActivity.this.pageCode();
            }

            @Override
            public void onViewHidden() {
                isEpubSubscribeShown = false;
            }

            @Override
            public void onLoadingMessage(String message) {
                BookDetailActivity.this.showLoadingMessage(message);
            }

            @Override
            public Activity getActivity() {
                return BookDetailActivity.this;
            }

            // A successful whole-book purchase marks the book bought, tells the chapter cache and
            // adds it to the shelf, but only for buy types 1 and 2.
            @Override
            public void onWholeBuySuccess(BuyWholeBookRespBean.DataBean data, String type) {
                // detailData must be set here; showEpubSubscribe reads it too.
                if (detailData.getBuy_type() == 1 || detailData.getBuy_type() == 2) {
                    detailData.setHas_buy(1);
                    ChapterCache.getInstance().onWholeBookBought(bookId, type);
                    BookShelfDataManager.getInstance().addToShelf(bookId, true, "book_detail", extSourceId(),
                            pageCode(), upackRecId, cpackUniRecId, false);
                }
            }

            @Override
            public String getSourceId() {
                return BookDetailActivity.this.extSourceId();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BookDetailActivity.this.startActivityForResult(intent, requestCode);
            }

            // VIP from this panel uses the epub VIP tag so the VIP panel reopens this panel on
            // give-up or hide.
            @Override
            public void onVipTipsClicked() {
                requestVipList(vipEpubTag);
            }

            @Override
            public void onPayCancel() {
            }

            @Override
            public void onPayFailed() {
            }
        };

        // Like the batch panel, inflated once with the callback of the first call.
        if (epubSubscribeView == null) {
            epubSubscribeView = (NewEpubSubscribeView) epubSubscribeStub.inflate();
            epubSubscribeView.setEpubSubscribeHelper(callback);
        }
        epubSubscribeView.setStatParams(upackRecId, cpackUniRecId);
        // Same voucher rule as the batch panel: the one-shot slogan voucher first, else the launch
        // voucher.
        String voucherId;
        if (!TextUtils.isEmpty(pendingVoucherId)) {
            voucherId = pendingVoucherId;
            pendingVoucherId = null;
        } else {
            voucherId = userVoucherId;
        }
        // The "already bought" flag and hasNoUndownloaded let the panel offer download instead of
        // purchase for bought books.
        epubSubscribeView.setPurchaseData(detailData.getBook_type(), bookId, detailData.getPrice(), 0L, "BookDetail", fromItemCode,
                currentChapterId, detailData.getIn_app(), detailData.getHas_buy() == 1, hasNoUndownloaded, coupons, voucherId);
        isEpubSubscribeShown = true;
    }

    public void showSimilarBooks(List<RecommendSimilarRespBean.DataBean.ItemsBean> books) {
        // Only a non-empty list is handed to the exception view; null or empty keeps whatever it
        // showed.
        if (books != null && books.size() >= 1) {
            exceptionView.setBooks(books);
        }
    }

    /**
     * Both permission results end the wait, so the shelf toast appears whether the phone-state
     * permission was granted or denied.
     */
    @Override
    public void onPermissionsGranted(int requestCode, String permName) {
        super.onPermissionsGranted(requestCode, permName);
        // Only request 2018, the code used for shelf and download actions, releases the deferred
        // toast.
        if (pendingRetryAfterPermission && requestCode == 2018) {
            pendingRetryAfterPermission = false;
            showAddShelfToast();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, String permName) {
        super.onPermissionsDenied(requestCode, permName);
        if (pendingRetryAfterPermission && requestCode == 2018) {
            pendingRetryAfterPermission = false;
            showAddShelfToast();
        }
    }

    /**
     * Dispatches clicks by view id. It handles back-to-top, shelf adds, download, listen, catalog,
     * read, reward and the description switch; each guarded entry ignores fast repeat taps.
     */
    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.fl_back_top:
                // Jumps to the header, hides the button, moves the login bubble down and expands
                // the app bar without animation.
                if (recommendRecycler.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recommendRecycler.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
                view.setVisibility(View.GONE);
                updateLoginCircle();
                appBarLayout.setExpanded(true, false);
                break;
            case R.id.ll_book_add_style2:
                reportClick("wkr7016", "wkr701601");
                // The "book_detail" tag makes handleshelfDetail update the buttons and show the
                // toast, possibly after the permission result.
                BookShelfDataManager.getInstance().addToShelf(bookId, true, "book_detail", extSourceId(), pageCode(), "",
                        upackRecId, cpackUniRecId, true, "wkr701601");
                if (isBookDetailEnabled()) {
                    requestRuntimePermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 2018);
                }
                break;
            case R.id.ll_book_download_style2:
                startDownloadFlow();
                break;
            case R.id.ll_book_ting:
                // Listen opens the linked audio book and reads detailData, which exists once the
                // listen button is visible.
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                reportClick("wkr7016", "wkr701603");
                ActivityNavigator.openAudioReader(this, detailData.getAudio_book_id());
                break;
            case R.id.ll_catalog_style1:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                if (detailData != null && bookId > 0) {
                    Intent intent = new Intent(context, BookChapterActivity.class);
                    intent.putExtra("upack_rec_id", upackRecId);
                    intent.putExtra("cpack_uni_rec_id", cpackUniRecId);
                    intent.putExtra("book_id", bookId);
                    startActivity(intent);
                }
                break;
            case R.id.ll_read_style2:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                reportClick("wkr7016", "wkr701602");
                // At the bottom of the list, reading continues at the next chapter; otherwise the
                // saved position is opened.
                if (isAtBottom) {
                    openReaderAtChapter(true, nextChapterId);
                    break;
                }
                openReader(false);
                break;
            case R.id.ll_reward_rank:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                openRewardDialog("wkr703601");
                StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7036", "wkr703601", getBookId(), query(),
                        System.currentTimeMillis(), -1, null);
                break;
            case R.id.ll_reward_rank_count:
                openRewardDialog("wkr703501");
                StatManager.getInstance().onClickEvent(extSourceId(), pageCode(), "wkr7035", "wkr703501", getBookId(), query(),
                        System.currentTimeMillis(), -1, null);
                break;
            case R.id.long_desc_btn_layout:
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                reportClick("wkr7016", "wkr702703");
                if (isAtBottom) {
                    openReaderAtChapter(true, nextChapterId);
                    break;
                }
                openReader(false);
                break;
            case R.id.tv_add_bookshelf:
                reportClick("wkr705", "wkr70502");
                BookShelfDataManager.getInstance().addToShelf(bookId, true, "book_detail", extSourceId(), pageCode(), "",
                        upackRecId, cpackUniRecId, true, "wkr70502");
                if (isBookDetailEnabled()) {
                    requestRuntimePermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 2018);
                }
                break;
            case R.id.tv_profile_layout_style1: {
                // With the long-description button config on, the description area does not
                // toggle.
                ConfigRespBean.LongDescriptionBtnConf conf = ConfigDefaults.getLongDescriptionBtnConf();
                if (ConfigDefaults.getLongDescriptionConf() != 0 && conf != null && conf.getStatus() == 1) {
                    return;
                }
                // Expand mode 1 already shows the full text, so the switch only toggles the
                // provider line and rotates the arrow.
                if (PrefConfig.getProfileExpandMode() == 1) {
                    if (copyrightText.getVisibility() == View.VISIBLE) {
                        copyrightText.setVisibility(View.GONE);
                        copyrightDivView.setVisibility(View.GONE);
                        profileSwitchIcon.setRotation(0.0F);
                        break;
                    }
                    copyrightText.setVisibility(View.VISIBLE);
                    copyrightDivView.setVisibility(View.VISIBLE);
                    // The pivot is set to the icon center before rotating so it turns in place.
                    profileSwitchIcon.setPivotX(profileSwitchIcon.getWidth() / 2);
                    profileSwitchIcon.setPivotY(profileSwitchIcon.getHeight() / 2);
                    profileSwitchIcon.setRotation(180.0F);
                    break;
                }
                // Other modes switch between 3 lines and full text, showing the provider line only
                // when expanded.
                if (profileText.getMaxLines() == 3) {
                    profileText.setMaxLines(Integer.MAX_VALUE);
                    profileSwitchIcon.setPivotX(profileSwitchIcon.getWidth() / 2);
                    profileSwitchIcon.setPivotY(profileSwitchIcon.getHeight() / 2);
                    profileSwitchIcon.setRotation(180.0F);
                    copyrightText.setVisibility(View.VISIBLE);
                    copyrightDivView.setVisibility(View.VISIBLE);
                    break;
                }
                profileText.setMaxLines(3);
                profileSwitchIcon.setRotation(0.0F);
                copyrightText.setVisibility(View.GONE);
                copyrightDivView.setVisibility(View.GONE);
                break;
            }
            case R.id.voucher_slogan_btn_style1:
                claimVoucher();
                break;
            default:
                break;
        }
    }

    /**
     * After finishing, the exit dialog listener is dropped. If the exit-ad switch is 1 and no exit
     * ad was shown yet, one is shown for the source page.
     */
    @Override
    public void finish() {
        super.finish();
        // Clearing the listener stops a dialog callback from running after the page finishes.
        ExitDialog dialog = exitDialog;
        if (dialog != null) {
            dialog.setListener(null);
            exitDialog = null;
        }
        // The ad manager's shown flag keeps the exit ad from appearing twice.
        if (ConfigDefaults.getExitAdSwitch() == 1 && !ExitAdManager.getInstance().isShown()) {
            ExitAdManager.getInstance().showExitAd(this, from);
        }
    }

    /**
     * Turns the header into a video header when the detail has a valid video. It runs only while
     * the player is hidden, so later refreshes do not rebind.
     */
    public void bindVideo(BookDetailRespBean.DataBean bookDetailBean) {
        if (bookDetailBean != null && bookDetailBean.getVideo() != null && bookDetailBean.getVideo().isValid()) {
            VideoModel videoModel = bookDetailBean.getVideo();
            // The visible player doubles as the "already bound" marker.
            if (playerContainer.getVisibility() != View.VISIBLE) {
                titleBarPlaceHolder.setVisibility(View.GONE);
                playerContainer.setVisibility(View.VISIBLE);
                // The stream goes through the ad cache's proxy URL. The original URL is passed as
                // well so the player keeps both.
                String videoUrl = CacheManager.getInstance().getProxyCache().getProxyUrl(videoModel.getVideo_url());
                videoView.setScene(5);
                Glide.with(context).load(videoModel.getVideo_cover_url()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(videoView.thumbImageView);
                // Autoplay follows the helper's rules; a show report is sent right after setup.
                videoView.setUp(videoUrl, videoModel.getVideo_url(), "", 1);
                VideoAutoPlayHelper.autoPlay(videoView);
                BookshelfStatManager.getInstance().reportVideoShow(buildReportBaseModel(), detailData);
                videoView.setOnVideoClickListener(new Jzvd.OnVideoClickListener() {
                    @Override
                    public void onVideoClick(int type, boolean hasVideo) {
                        BookshelfStatManager.getInstance()
                                .reportVideoClick(5, type, hasVideo ? 1 : 0, buildReportBaseModel(), getBookId());
                    }

                    // The player's read button opens the reader and adds the book to the shelf
                    // with empty rec ids if it is not there yet.
                    @Override
                    public void onReadClick() {
                        if (detailData == null) {
                            return;
                        }
                        ActivityNavigator.openReadBookFrom(BookDetailActivity.this, detailData.getId(), from);
                        // The toast appears as soon as the add request is sent.
                        if (!BookShelfDataManager.getInstance().isInShelf(bookId)) {
                            BookShelfDataManager.getInstance().addToShelf(detailData.getId(), true, null, extSourceId(),
                                    pageCode(), "", "", "", true, "wkr702802");
                            ToastUtil.showToast(R.string.add_book_shelf_success);
                        }
                        BookshelfStatManager.getInstance().reportReadClick(buildReportBaseModel(), detailData);
                    }
                });
                // The cover backdrop is hidden and the status bar strip shown so the video sits
                // under the title bar.
                cateCoverView.setVisibility(View.INVISIBLE);
                statusBarView.setVisibility(View.VISIBLE);
                // onPause clears this listener and onResume sets it again while the player is
                // shown.
                videoView.setJzUserAction(new JZUserAction() {
                    @Override
                    public void onEvent(int action, Object data, int value, Object... extData) {
                        reportVideoAction(action, data, value, detailData);
                    }
                });
                // Recolors the header for the white video style after the player is set up.
                applyVideoHeaderStyle();
            }
        }
    }

    /**
     * Handles every detail response on the main thread. The tag must be this book's id as an
     * Integer; load steps trace which path was taken.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDetail(BookDetailRespBean bookDetailResp) {
        Object tag = bookDetailResp.getTag();
        // Non-Integer tags fall through to load step 5 at the end.
        if (tag != null && tag instanceof Integer) {
            // A response for another book is ignored after reporting step 6.
            if (Integer.parseInt(tag.toString()) != bookId) {
                reportLoadStep(6);
                return;
            }
            dismissLoading();
            // Detail already bound: only a successful response with data refreshes slogans, tips
            // and countdown, while the list and header stay as they are.
            if (detailData != null) {
                reportLoadStep(7);
                if (bookDetailResp.getCode() == 0 && bookDetailResp.getData() != null) {
                    detailData = bookDetailResp.getData();
                    updateVipSlogan();
                    updateVoucherSlogan();
                    // Batch tips are refreshed only when the ad path is off or its limit is
                    // reached, since the download entry otherwise uses the ad label.
                    if (downloadAdConfig == null || ReaderPrefs.getDownloadAdCount() >= downloadAdConfig.getCount()) {
                        updateBatchTips(detailData);
                    }
                    updateFreeCountdown(detailData);
                }
                // A failed refresh keeps the old data and changes nothing.
                return;
            }
            // First load: code 0 binds; 201000 shows the exception page with similar books; any
            // code other than 1 offers retry. Code 1 leaves the loading state as it is.
            if (bookDetailResp.getCode() == 0) {
                // If data is null, detailData stays null, so the next response is handled as a
                // first load again.
                if ((detailData = bookDetailResp.getData()) != null) {
                    reportLoadStep(8);
                    // The style is stored before binding because the exposure reports sent during
                    // binding include it.
                    bookDetailStyle = detailData.getStyle_id();
                    Glide.with(this).load(detailData.getCate_cover()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(cateCoverView);
                    bindBookDetail(detailData);
                    updateVipSlogan();
                    updateVoucherSlogan();
                    if (downloadAdConfig == null || ReaderPrefs.getDownloadAdCount() >= downloadAdConfig.getCount()) {
                        updateBatchTips(detailData);
                    }
                    updateFreeCountdown(detailData);
                    bindVideo(detailData);
                }
                // The state view is hidden for code 0 even when data was missing.
                stateView.hide();
                // Without scroll-based recording, a read is recorded as soon as the detail loads.
                if (!ReadConfigUtil.isReadRecordByScroll()) {
                    BookCachePresenter.getInstance().recordRead(bookId);
                }
                // The rec ids are saved for this book so later requests can use the same
                // recommendation context.
                RecommendManager.getInstance().save(new RecommendModel(getBookId(), cpackUniRecId, upackRecId));
            } else if (bookDetailResp.getCode() == 201000) {
                // Code 201000 also triggers the similar-books request for the exception page.
                stateView.hide();
                refreshAfterError();
                exceptionView.setVisibility(View.VISIBLE);
            } else if (bookDetailResp.getCode() != 1) {
                // Any other failure except code 1 switches to the retry state.
                stateView.showRetry();
            }
            return;
        }
        // Reached only for responses whose tag is not an Integer.
        reportLoadStep(5);
    }

    /**
     * Adds opening chapters from chapter-first mode. The tag must parse to this book's id; an
     * unparsable tag throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDetailChapter(BookDetailChapterRespBean bookDetailChapterResp) {
        if (bookDetailChapterResp.getTag() == null) {
            return;
        }
        // Responses for other books are ignored.
        if (getBookId() != Integer.parseInt(bookDetailChapterResp.getTag())) {
            return;
        }
        // After returning from the reader, chapter responses are dropped unless the list is in
        // book-list mode.
        if (!isInBookListMode() && reloadPending) {
            return;
        }
        // Each chapter row gets the chapter type, and only the last gets its bottom area.
        // nextChapterId is taken from this response.
        if (bookDetailChapterResp.getCode() == 0 && bookDetailChapterResp.hasData() && bookDetailChapterResp.getData().hasData()) {
            List<BookDetailChapterBean> items = ((BookDetailChapterRespBean.DataBean) bookDetailChapterResp.getData()).getItems();
            // In chapter-first mode this is the only place nextChapterId is set.
            nextChapterId = bookDetailChapterResp.getData().getNext_chapter_id();
            for (int i = 0; i < items.size(); i++) {
                BookDetailChapterBean chapterBean = items.get(i);
                chapterBean.setDataType(BaseBookDetailBean.TYPE.BOOK_DETAIL_CHAPTER);
                // For 3 chapters only index 2 shows the bottom area.
                if (i == items.size() - 1) {
                    chapterBean.setShowBottom(true);
                } else {
                    chapterBean.setShowBottom(false);
                }
                chapterItems.add(chapterBean);
            }
            // The adapter shows every chapter received so far, which replaces any rows set
            // earlier.
            List<BaseBookDetailBean> detailBeans = new ArrayList<>();
            detailBeans.addAll(chapterItems);
            adapter.setData(detailBeans);
        }
    }

    /**
     * Appends a page of recommended books. The tag is TAG plus this book's id, and replies are
     * dropped after returning from the reader unless in list mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookIndexPage(BookIndexPageRespBean indexPageRespBean) {
        // Matches the tag built in loadMoreRecommend, so pages for other detail pages are ignored.
        if (!(TAG + getBookId()).equals(indexPageRespBean.getTag())) {
            return;
        }
        // Prevents recommendations from landing in the list that refreshAfterRead just rebuilt.
        if (!isInBookListMode() && reloadPending) {
            return;
        }
        if (indexPageRespBean.getCode() == 0) {
            BookIndexModel indexModel = indexPageRespBean.getData().getItems();
            List<BookInfoBean> books;
            if (indexModel == null) {
                books = null;
            } else {
                books = indexModel.getList();
            }
            List<BaseBookDetailBean> list = new ArrayList<>();
            // In mode 1 the first page adds the title row once, before any books.
            if (ReaderPrefs.getDetailRecommendMode() == 1 && !recommendTitleAdded) {
                list.add(new BaseBookDetailBean(BaseBookDetailBean.TYPE.BOOK_DETAIL_RECOMMEND_TITLE));
                recommendTitleAdded = true;
            }
            if (books != null) {
                list.addAll(books);
            }
            // Books are appended, not replaced, so pages build up as recommendPage grows.
            adapter.addData(list);
            // In mode 1 the "no more" footer is added once after the first page.
            if (ReaderPrefs.getDetailRecommendMode() == 1) {
                if (loadingHelper != null && loadingHelper.getNoMoreView() != null && !loadingHelper.isNoMoreAdded()) {
                    loadingHelper.getWrapAdapter().addFooterView(loadingHelper.getNoMoreView());
                    loadingHelper.setNoMoreAdded(true);
                }
            }
            // A non-empty page ends the loading indicator as a success; an empty one resets the
            // footer flag.
            if (books != null && !books.isEmpty()) {
                if (loadingHelper != null) {
                    loadingHelper.finishLoadMore(true);
                }
            } else {
                if (loadingHelper != null) {
                    // An empty page resets the "no more" flag so the helper can show its footer
                    // again.
                    loadingHelper.setNoMoreAdded(false);
                }
            }
        } else {
            // A failed request ends the loading indicator as a failure.
            if (loadingHelper != null) {
                loadingHelper.finishLoadMore(false);
            }
        }
    }

    /**
     * Fills the exception page with similar books and a title. Code -3 shows a network toast;
     * other failures are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookRecommendSimilar(RecommendSimilarRespBean respBean) {
        if (respBean == null) {
            return;
        }
        // The list is taken before the code check, so similarBooks is replaced even by a failed
        // response.
        similarBooks = respBean.getData() == null ? null
                : ((RecommendSimilarRespBean.DataBean) respBean.getData()).getListSimilarBookBean();
        if (respBean.getCode() == 0) {
            if (isFinishing()) {
                return;
            }
            // The title replaces the book name only when the server sends one.
            if (!TextUtils.isEmpty(respBean.getData().getTitle())) {
                exceptionView.setBookName(respBean.getData().getTitle());
            }
            showSimilarBooks(similarBooks);
        } else if (respBean.getCode() != -1 && respBean.getCode() == -3) {
            // Only code -3 shows the network toast.
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
        }
    }

    /**
     * All chapters of this book were downloaded: the counts are set to "all local" and the entry
     * is disabled as downloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadOnlyEvent(ChapterBatchDownloadOnlyEvent event) {
        if (bookId != event.getBookId()) {
            return;
        }
        // These counts make a later bind show "downloaded" as well.
        localDownloadCount = 1;
        noLocalCount = 0;
        downloadLayout.setEnabled(false);
        downloadText.setText(R.string.has_download);
    }

    /**
     * Runs on a background thread so the chapter table reads happen off the main thread. Every UI
     * change is sent through runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChapterSubFaceValueList(final ChapterSubscribeFaceValueRespBean subFaceValueRespBean) {
        // Only the latest tag from requestBatchSubscribe is accepted, and nothing happens while
        // finishing.
        if (!TextUtils.isEmpty(pendingTag) && pendingTag.equals(subFaceValueRespBean.getTag()) && !isFinishing()) {
            if (subFaceValueRespBean.getCode() == 0) {
                final ChapterSubscribeFaceValueRespBean.DataBean data = subFaceValueRespBean.getData();
                if (data == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ToastUtil.showToast(R.string.load_failed_retry);
                            dismissBatchSubscribe();
                        }
                    });
                    return;
                }
                // isAutoBuy and the chapter rows are loaded here, on the background thread, before
                // the UI step.
                final boolean hasBuy = BookCachePresenter.getInstance().isAutoBuy(bookId);
                // The returned chapter's sequence selects the rows from that chapter on. A chapter
                // not in the table uses sequence 0.
                BookChapterModel bookChapterModel = ChapterDao.getInstance(bookId).getChapter(data.getChapter_id());
                int seqId = bookChapterModel != null ? bookChapterModel.seq_id : 0;
                final List<BookChapterModel> chapterModels = ChapterDao.getInstance(bookId).getChapterList(seqId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // pendingTag is checked again on the UI thread; if a newer request
                        // replaced it, the panel opens with requestWithHasSubscribe false.
                        if (pendingTag.equals(subFaceValueRespBean.getTag())) {
                            showBatchSubscribe(data, hasBuy, true, chapterModels);
                        } else {
                            showBatchSubscribe(data, hasBuy, false, chapterModels);
                        }
                    }
                });
            } else if (subFaceValueRespBean.getCode() == 201000) {
                // Code 201000 closes the panel and shows the exception page with similar books, as
                // a missing book does on first load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        dismissBatchSubscribe();
                        stateView.hide();
                        refreshAfterError();
                        exceptionView.setVisibility(View.VISIBLE);
                    }
                });
            } else if (subFaceValueRespBean.getCode() == 201001) {
                // Code 201001 shows a "chapter not found" toast and closes the panel.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.show(getString(R.string.chapter_not_found), true);
                        dismissBatchSubscribe();
                    }
                });
            } else {
                // Any other code shows the retry toast and closes the panel.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.show(getString(R.string.load_failed_retry), true);
                        dismissBatchSubscribe();
                    }
                });
            }
        }
    }

    /**
     * Stores this book's local and missing chapter counts for the download label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadOnlyInfoEvent(DownloadOnlyInfoEvent event) {
        if (bookId != event.getBookId()) {
            return;
        }
        localDownloadCount = event.getHasLocal();
        noLocalCount = event.getNoLocalCount();
    }

    /**
     * Enjoy-read and VIP status changes both recompute the VIP slogan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEnjoyReadStatusChangedEvent(EnjoyReadStatusChangedEvent event) {
        updateVipSlogan();
    }

    /**
     * Handles the slogan's gain-voucher reply. Codes 0 and 6000 count as success; others show the
     * server message or a network toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGainVoucherEvent(GainVoucherRespBean respBean) {
        if (!detailVoucherTag.equals(respBean.getTag())) {
            return;
        }
        isVoucherRequesting = false;
        // Success updates the slogan only when the returned voucher_id equals the slogan's
        // voucher.
        if (respBean.getCode() != 0 && respBean.getCode() != 6000) {
            if (!TextUtils.isEmpty(respBean.getMessage())) {
                ToastUtil.show(respBean.getMessage());
            } else {
                ToastUtil.showToast(R.string.network_exception_tips);
            }
        } else {
            if (detailData != null && detailData.getVoucher_info() != null && detailData.getVoucher_info().getVoucher() != null
                    && respBean.getData() != null && !TextUtils.isEmpty(((CouponBean) respBean.getData()).voucher_id)
                    && ((CouponBean) respBean.getData()).voucher_id.equals(detailData.getVoucher_info().getVoucher().voucher_id)) {
                // The success toast appears only on the first gain; the voucher object is then
                // replaced by the server's copy.
                if (detailData.getVoucher_info().getIs_gain() == 0) {
                    ToastUtil.showToast(R.string.voucher_gain_success);
                }
                detailData.getVoucher_info().setIs_gain(1);
                detailData.getVoucher_info().setVoucher(respBean.getData());
                updateVoucherSlogan();
            }
        }
    }

    /**
     * Priority 2 runs this before lower-priority login subscribers. Status 0 shows loading, and
     * status 1 ends it and updates the bubble.
     */
    @Override
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        // Status 0 is when login is in progress; the loading dialog covers it.
        if (event.getStatus() == 0) {
            showLoadingMessage(null);
        } else if (event.getStatus() == 1) {
            updateLoginCircle();
            dismissLoading();
            // After a successful login the detail is requested again; because data is bound, the
            // refresh path updates slogans and tips.
            if (event.getCode() == 0) {
                showLoadingMessage(null);
                BookCachePresenter.getInstance().requestBookDetail(bookId);
            }
        }
    }

    /**
     * Shows the operation pop-up only when it targets this page's code and the page is not
     * finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean data) {
        String pageCode = data.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(pageCode()) && !isFinishing()) {
            OpDialogHelper.show(this, pageCode(), data);
        }
    }

    /**
     * Refreshes operation data for this page's code when notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataUpdatedEvent event) {
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(pageCode()) && !isFinishing()) {
            OpDataManager.refresh(pageCode);
        }
    }

    /**
     * Re-evaluates the download entry when timed subscription changes; nothing happens before
     * detail data exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTimeSubscribeChangeEvent(TimeSubscribeChangeEvent event) {
        BookDetailRespBean.DataBean book = detailData;
        if (book == null) {
            return;
        }
        updateDownloadEntry(book);
    }

    /**
     * Opens the whole-book panel after the undownloaded count request from startPurchase. The tag
     * must match, and binding must be done.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUndownloadedChaptersCountEvent(UndownloadedChaptersCountEvent event) {
        String tag = batchSubscribeEpubTag;
        // Events before the first bind are ignored, even with a matching tag.
        if (isBookLoaded && detailData != null) {
            if (!tag.equals(event.getTag().toString())) {
                return;
            }
            if (loadingDialog != null) {
                dismissLoading();
            }
            int undownloadedCount = event.getCount();
            // -1 is treated as unknown and gives false. 0 or below gives true; 5 gives false.
            if (undownloadedCount != -1 && undownloadedCount <= 0) {
                hasNoUndownloaded = true;
            } else {
                hasNoUndownloaded = false;
            }
            showEpubSubscribe(null);
        }
    }

    /**
     * Accepts only the two VIP tags of this page. The tag decides which panel the VIP panel
     * returns to: batch gives type 1, whole-book type 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean vipListRespBean) {
        // Other tags pass by without closing the loading dialog.
        if (!vipEpubTag.equals(vipListRespBean.getTag()) && !vipBatchTag.equals(vipListRespBean.getTag())) {
            return;
        }
        dismissLoading();
        if (vipListRespBean.getCode() == 0 && vipListRespBean.hasData()) {
            String tag = String.valueOf(vipListRespBean.getTag());
            // fromType 0 stays only if neither tag matches, which the check above rules out.
            int fromType = 0;
            if (vipBatchTag.equals(tag)) {
                fromType = 1;
            } else if (vipEpubTag.equals(tag)) {
                fromType = 2;
            }
            showVipSubscribe(vipListRespBean.getData(), fromType);
        } else {
            String message = null;
            // For code -3 the server message is skipped and the generic retry text is shown.
            if (vipListRespBean.getCode() != -3) {
                message = vipListRespBean.getMessage();
            }
            ToastUtil.show(TextUtils.isEmpty(message) ? getString(R.string.load_failed_retry) : message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStateChangedEvent(VipStatusChangedEvent event) {
        updateVipSlogan();
    }

    /**
     * Marks the slogan voucher used when a type 2 change names the same voucher id, which hides
     * the slogan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherChangeEvent(VoucherChangeEvent event) {
        // Empty ids and other types are ignored.
        if (!TextUtils.isEmpty(event.getVoucherId()) && event.getType() == 2) {
            if (detailData != null && detailData.getVoucher_info() != null && detailData.getVoucher_info().getVoucher() != null
                    && event.getVoucherId().equals(detailData.getVoucher_info().getVoucher().id)) {
                detailData.getVoucher_info().setNativeUsed(true);
                updateVoucherSlogan();
            }
        }
    }

    /**
     * Opens the whole-book panel after the voucher request. A failed or empty reply still opens
     * it, with null vouchers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherList(VoucherListByFieldRespBean listRespBean) {
        if (!voucherEpubTag.equals(listRespBean.getTag())) {
            return;
        }
        dismissLoading();
        // Vouchers are passed only for code 0 with data.
        showEpubSubscribe(listRespBean.getCode() == 0 && listRespBean.hasData()
                ? ((VoucherListByFieldRespBean.DataBean) listRespBean.getData()).getItems() : null);
    }

    /**
     * Marks the book bought when a whole-book purchase for this book succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWholeBuyBookRespBean(BuyWholeBookRespBean respBean) {
        if (respBean.getCode() == 0 && respBean.getData() != null && respBean.getData().getBook_id() == bookId) {
            detailData.setHas_buy(1);
        }
    }

    /**
     * Handles shelf add replies. The bound book's buttons switch to "on shelf"; the toast is shown
     * only for the "book_detail" tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleshelfDetail(AddShelfCodeRespBean addShelfRespBean) {
        // Replies without a shelf model are ignored.
        BookShelfModel shelfModel = (BookShelfModel) addShelfRespBean.getCustomData();
        if (shelfModel == null) {
            return;
        }
        if (addShelfRespBean.getCode() == 0 && bookId == shelfModel.book_id) {
            updateShelfButtons(true);
            // Other tags, such as the exit dialog's add, only update the buttons.
            if ("book_detail".equals(addShelfRespBean.getTag())) {
                // If this page asks for the phone-state permission and it is missing, the toast
                // waits for the permission callback.
                if (isBookDetailEnabled() && !hasPermission(BaseActivity.REQUIRED_PERMISSIONS[0])) {
                    pendingRetryAfterPermission = true;
                    return;
                }
                // Silent adds change the buttons but show no toast.
                if (!shelfModel.silence) {
                    showAddShelfToast();
                }
            }
        }
    }

    /**
     * Loads the next recommendation page in mode 1 or book-list mode; otherwise pull-up belongs to
     * the reader entry.
     */
    @Override
    public void onLoadMore() {
        if (ReaderPrefs.getDetailRecommendMode() != 1 && !isInBookListMode()) {
            return;
        }
        // The offset grows by one page first, so the first call asks for offset 10 and the initial
        // page uses 0.
        recommendPage += 10;
        loadMoreRecommend();
    }

    /**
     * VIP panels open only when VIP is enabled for the user; the reply goes to
     * handleVipListRequest by tag.
     */
    public void requestVipList(String tag) {
        // Without VIP no loading dialog is shown and nothing is requested.
        if (!UserUtils.getUser().isVipOpen()) {
            return;
        }
        showLoadingMessage(null);
        ChargePresenter.getInstance().requestVipList(tag, "read");
    }

    /**
     * Request 207 with RESULT_OK posts a pay-choice change event. Request 208 is the reader
     * return, and all other requests go to the state view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 207 && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new ChangeChoosePayEvent());
        } else if (requestCode == 208) {
            // Returning from the reader rebuilds the list only when content was shown.
            // reloadPending then blocks late chapter and page replies.
            if (isContentShow) {
                reloadPending = true;
                refreshAfterRead();
            }
        } else {
            // The state view gets every other result, for example from settings opened through
            // onOpenSettings.
            stateView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is handled in a fixed order: video player, batch panel, whole-book panel, VIP panel,
     * then exitPage.
     */
    @Override
    public void onBackPressed() {
        // The player consumes Back first, for example to leave fullscreen.
        if (videoView != null && Jzvd.backPress()) {
            return;
        }
        // An open batch panel closes on Back, but not while a subscription is in progress.
        if (isBatchSubscribeShown) {
            if (batchSubscribeView != null && batchSubscribeView.isSubscribing()) {
                return;
            }
            dismissBatchSubscribe();
            return;
        }
        // An open whole-book panel closes on Back, but not while a purchase is in progress.
        if (isEpubSubscribeShown) {
            if (epubSubscribeView != null && epubSubscribeView.isPurchasing()) {
                return;
            }
            dismissEpubSubscribe();
            return;
        }
        // The VIP panel hides directly, without a busy check.
        if (vipSubscribeView != null && isVipSubscribeShown) {
            vipSubscribeView.hide();
            isVipSubscribeShown = false;
            return;
        }
        // With no panel open, leaving follows exitPage's rules.
        exitPage();
    }

    @Override
    public void onClick(View view) {
        clickHandler(view);
    }

    /**
     * Releases dialogs, panels, banner, countdown and the download listener before the parent
     * teardown.
     */
    @Override
    protected void onDestroy() {
        // The balance dialog is closed and dropped only if it is showing.
        Dialog dialog = balanceDialog;
        if (dialog != null && dialog.isShowing()) {
            balanceDialog.dismiss();
            balanceDialog = null;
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
        if (bannerView != null) {
            bannerView.release();
        }
        // Cancelling stops pending countdown ticks from touching views after destroy.
        cancelCountdown();
        DownloadManager.getInstance().removeProgressListener(this);
        super.onDestroy();
    }

    /**
     * Pauses all playback and the banner. The player's action listener is cleared so no reports
     * are sent while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // All players are released before this page's video is paused.
        Jzvd.releaseAllVideos();
        Jzvd video = videoView;
        if (video != null) {
            video.pauseVideo();
            // onResume sets the listener again when the player is visible.
            videoView.setJzUserAction(null);
        }
        // The banner rotation stops only when it is visible.
        if (bannerView.getVisibility() == View.VISIBLE) {
            bannerView.setResume(false);
        }
    }

    /**
     * Shows download progress for this book and makes the entry unclickable while it runs.
     */
    @Override
    public void onProgressChanged(int progressBookId, int progress) {
        if (bookId != progressBookId) {
            return;
        }
        // The entry stays unclickable until a later bind or download event changes it.
        downloadLayout.setClickable(false);
        downloadText.setText(String.format(getResources().getString(R.string.downloading_progress_ex),
                Integer.valueOf(progress)));
    }

    /**
     * Passes resume to open panels, so payment results are picked up, and refreshes visible
     * chapter rows. It reattaches video reporting and resumes the banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isBatchSubscribeShown && batchSubscribeView != null) {
            batchSubscribeView.onActivityResume();
        }
        if (isEpubSubscribeShown && epubSubscribeView != null) {
            epubSubscribeView.onResume();
        }
        if (vipSubscribeView != null && isVipSubscribeShown) {
            vipSubscribeView.refreshPayResult();
        }
        // Each visible chapter holder refreshes itself, so reader setting changes made elsewhere
        // show on return.
        if (recommendRecycler != null) {
            RecyclerView.LayoutManager layoutManager = recommendRecycler.getLayoutManager();
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View childView = layoutManager.getChildAt(i);
                RecyclerView.ViewHolder holder = recommendRecycler.getChildViewHolder(childView);
                if (holder instanceof BookDetailAdapter.ChapterViewHolder) {
                    ((BookDetailAdapter.ChapterViewHolder) holder).refresh();
                }
            }
        }
        // The player's action listener is restored only when the video header is shown.
        FrameLayout container = playerContainer;
        if (container != null && container.getVisibility() == View.VISIBLE && videoView != null) {
            videoView.setJzUserAction(new JZUserAction() {
                @Override
                public void onEvent(int action, Object data, int value, Object... extData) {
                    reportVideoAction(action, data, value, detailData);
                }
            });
        }
        // Playback resumes only when the mask is not covering the player, matching the app-bar pin
        // logic.
        if (container != null && container.getVisibility() == View.VISIBLE && videoMaskView.getVisibility() != View.VISIBLE) {
            VideoAutoPlayHelper.resume(videoView);
        }
        if (bannerView.getVisibility() == View.VISIBLE) {
            bannerView.setResume(true);
        }
    }

    /**
     * Stores the last measured position when leaving the screen, but only if the scroll code
     * recorded one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // readProgressSaved is true only after a measurement with the last visible row at position
        // 2 or more.
        if (readProgressSaved) {
            saveReadProgress();
        }
    }

    /**
     * The state view's settings button opens system settings for a result; onActivityResult routes
     * that result back to the state view.
     */
    @Override
    public void onOpenSettings(int requestCode) {
        ActivityNavigator.openSystemSettingsForResult(this, requestCode, true);
    }

    /**
     * Finishes a shelf add that happened while paused: shows the hint and opens the reader once.
     */
    @Override
    protected void onPageResumed() {
        // Cleared first so the reader opens once per deferred add.
        if (pendingAddShelfToast) {
            pendingAddShelfToast = false;
            ToastUtil.showToast(this, "\u73b0\u5728\u8fdb\u5165\u9605\u8bfb");
            ActivityNavigator.startReadBookAddAndRead(this, getBookId(), "wkr270101", upackRecId, cpackUniRecId, from);
        }
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    /**
     * Page code used in every report, in the login bubble and for matching operation pop-ups.
     */
    @Override
    public String pageCode() {
        return "wkr7";
    }

    @Override
    public void onEmptyClick() {
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * One-second countdown tick on mainHandler. It lowers the remaining seconds and updates the
     * label; at zero it asks for fresh detail, and the refresh path then calls
     * updateFreeCountdown.
     */
    private class CountdownTask implements Runnable {
        /**
         * A cancelled task stops without rescheduling, even if a run was already queued.
         */
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled && detailData != null) {
                // Each run stands for one second; with 3 seconds left the label shows 2, 1, then
                // 0.
                limitTimeRemaining--;
                // At zero the label shows zero and no next tick is scheduled; the detail refresh
                // decides whether the free window is over.
                if (limitTimeRemaining <= 0L) {
                    limitTimeRemaining = 0L;
                    String remainingTime = DateUtil2.formatCountdown(limitTimeRemaining);
                    limitTimeText.setText(getString(R.string.limit_time, remainingTime));
                    // 限免结束后重新拉取详情
                    BookCachePresenter.getInstance().requestBookDetail(bookId);
                } else {
                    String remainingTime = DateUtil2.formatCountdown(limitTimeRemaining);
                    limitTimeText.setText(getString(R.string.limit_time, remainingTime));
                    // Only a live task reschedules itself, so exactly one tick is pending at a
                    // time.
                    mainHandler.postDelayed(this, 1000L);
                }
            }
        }
    }
}
