package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.AutoBuyActivity;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.BookChapterActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.RecommendModel;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PromotionDialog;
import com.zennora.reader.dialog.menu.ShelfMenuDialog;
import com.zennora.reader.dialog.menu.ShelfMenuItem;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.listener.PageEventListener;
import com.zennora.reader.mark.BookMarkUtils;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.BookShelfSyncManager;
import com.zennora.reader.mvp.presenter.DownloadManager;
import com.zennora.reader.mvp.presenter.SubscribePresenter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.recommend.RecommendManager;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdConfigUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.WKImageView;
import com.zennora.reader.view.subscribe.EpubSubscribeCallback;
import com.zennora.reader.wkvideo.Jzvd;
import java.util.List;
import org.json.JSONObject;

/**
 * Shelf screen. It lists the user's books and recommendations and hosts the per-book settings
 * sheet, the shelf menu and the subscribe panels. Back presses are routed through
 * handleBackPressed.
 */
public class BookshelfFragment extends BaseFragment implements BookshelfAdapter.ShelfItemListener,
        BookshelfAdapter.RecommendItemListener, StateView.StateListener, StateView.ActionListener,
        com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a, View.OnClickListener,
        PageEventListener, BookshelfAdapter.ShelfNodeListener, BookshelfAdapter.EmptyViewListener,
        DownloadProgressListener {

    private RelativeLayout headerContainer;
    private RecyclerView recyclerView;
    private ExpandBannerView bannerView;
    private BookshelfAdapter shelfAdapter;
    private LoginCircleView loginCircleView;
    private WKImageView coverImage;
    private CacheViewHolder cacheHolder;
    private SmartRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView actionView;
    private BalanceDialog dialogHelper;
    private LoadingDialog dataLoader;
    private ShelfMenuDialog bookSubscribeHelper = null;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private NewEpubSubscribeView epubSubscribeView = null;
    private VipSubscribeView vipSubscribeView = null;
    private PromotionDialog bookshelfPresenter = null;
    private BookShelfModel selectedBook = null;
    private List<BookShelfModel> shelfBooks;
    private boolean isLoading;
    private boolean isBatchSubscribing = false;
    private boolean isEpubSubscribing = false;
    private boolean isVipSubscribing = false;
    private BaseActivity.ActivityCallback activityCallback;
    private boolean isReadPending;
    private int currentPage;
    private int adCount;
    private DeepLinkTimeoutTask refreshTask = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean enabled = false;
    private boolean hasLoadedData = false;
    private boolean isRefreshing = false;
    private boolean mustRefreshOnResume = true;
    private boolean shouldRefreshOnActivityCreated = false;
    /**
     * The timestamp suffix makes the tag differ between fragment instances.
     */
    private String voucherTag="VOUCHER_TAG_EPUB"+System.currentTimeMillis();

    /**
     * Holds the cache row of the settings sheet. Its text view is looked up once in the
     * constructor.
     */
    public static class CacheViewHolder {
        public LinearLayout layout;
        public TextView cacheText;
        public CacheViewHolder(LinearLayout layout_) {
            this.layout = layout_;
            cacheText = (TextView) layout.findViewById(R.id.txt_cache);
        }
    }
    /**
     * Starts at -1, which counts as normal mode. Only the value 1 makes isNormalMode() false.
     */
    private int shelfMode = -1;
    ReadDownloadAdConfigBean downloadAdConfig;
    AlertDialog downloadDialog;
    private long createTime;
    private long lastRefreshTime;
    private Context context;

    /**
     * True for every shelfMode except 1, including the initial -1.
     */
    public boolean isNormalMode() {
        return shelfMode != 1;
    }
    /**
     * 页码
     */
    private int pageIndex = 1;

    // 书架上非本地书的数量未超过上限时返回 true
    private boolean isShelfWithinLimit() {
        // No list yet counts as within the limit, so the first refresh always loads.
        List<BookShelfModel> books = shelfBooks;
        if (books == null) {
            return true;
        }
        int onlineCount = 0;
        for (BookShelfModel model : books) {
            // Local books never count toward the limit.
            if (model.is_local_book != 1) {
                onlineCount++;
            }
        }
        BookshelfAdapter adapter = this.shelfAdapter;
        // When the adapter has a header item, one extra online book is allowed. For example, with
        // getShelfIndex() = 10 the limit is 11 instead of 10.
        if (adapter != null && adapter.getHeaderItem() != null) {
            return onlineCount <= getShelfIndex() + 1;
        }
        return onlineCount <= getShelfIndex();
    }

    /**
     * A null selectedBook shows no panel and moves MainActivity on to its next dialog.
     */
    private void showEpubSubscribeView(boolean wholeBook, boolean canUseCoupon, List<CouponBean> redEnvelopes) {
        if (selectedBook == null) {
            showMainActivityPage();
            return;
        }
        EpubSubscribeCallback subscribeCallback = new EpubSubscribeCallback() {

            @Override
            public void onEpubSubscribeDismiss() {
                isEpubSubscribing = false;
                // onRequestVip sets hasLoadedData, so a dismiss that leads to the VIP flow does
                // not advance MainActivity's dialog queue.
                if (!hasLoadedData) {
                    showMainActivityPage();
                }
            }

            @Override
            public void openPanel(String panelName) {
                BookshelfFragment.this.openPanel(panelName);
            }

            @Override
            public Activity getActivity() {
                return BookshelfFragment.this.getActivity();
            }

            @Override
            public void dismissLoadingDialog() {
                BookshelfFragment.this.dismissLoadingDialog();
            }

            @Override
            public String getStatPrefix() {
                return BookshelfFragment.this.getStatPrefix();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BookshelfFragment.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public String getPageId() {
                return BookshelfFragment.this.getPageCode();
            }

            @Override
            public void onPayCancelled() {

            }

            @Override
            public void onPayFailed() {

            }

            @Override
            public void onRequestVip() {
                hasLoadedData = true;
                requestVipRead("wkr101104_EPUB");
            }

            @Override
            public void onSubscribeSuccess(BuyWholeBookRespBean.DataBean data, String bookId) {
                if (data != null) {
                    ToastUtil.show(getString(R.string.subscribe_success));
                    SubscribePresenter.getInstance().onWholeBookBought(data.getBook_id(), bookId);

                }
            }
        };
        // Inflated from the ViewStub only once. The callback is attached on that first inflation
        // only, and later calls reuse it.
        if (epubSubscribeView == null) {
            ViewStub viewStub = (ViewStub) getActivity().findViewById(R.id.viewStub_new_subscribe_epub);
            epubSubscribeView = (NewEpubSubscribeView) viewStub.inflate();
            epubSubscribeView.setEpubSubscribeHelper(subscribeCallback);
        }
        epubSubscribeView.setPurchaseData(selectedBook.book_type, selectedBook.book_id,
                selectedBook.price, 0L, "BookShelf", "wkr10403",
                adCount, selectedBook.in_app, wholeBook, canUseCoupon, redEnvelopes, null);
        // Set only after the purchase data is in place. handleBackPressed relies on this flag to
        // close the panel.
        isEpubSubscribing = true;
    }

    private boolean isAdShown () {
        return AdConfigUtil.getInstance().getAdConfig().getAd_show() == 1;
    }

    private void reportInsertRecommendStat(BookShelfInsertRecommendBookRespBean.DataBean data) {
        if (data == null) {
            return;
        }

        // Reports a show of the insert-recommend block. The per-item reports follow only for conf
        // style 1 with a non-empty item list, and the cate1_id report is always sent last.
        StatManager.getInstance().reportShow(getPageCode(), getStatPrefix(), "wkr1046", "wkr104601", data.getBook_id(), query(), System.currentTimeMillis(), -1,
                null);

        if (ReaderPrefs.getBookShelfInsertRecommendConfStyle() == 1 &&
                data.getItems() != null && ! data.getItems().isEmpty()) {
            for (BookInfoBean bookInfoBean : data.getItems()) {
                // Null items are skipped so one bad entry does not stop the rest of the reports.
                if (bookInfoBean == null) {
                    continue;
                }
                StatParams statParams = new StatParams();
                statParams.put("bookid", bookInfoBean.getId());
                StatManager.getInstance().reportShow(getPageCode(), getStatPrefix(), "wkr1046", "wkr104602", data.getBook_id(), query(), System.currentTimeMillis(), bookInfoBean.getId(),
                        statParams);
            }
        }

        StatParams statParams = new StatParams();
        statParams.put("cate1_id", data.getCate1_id());
        StatManager.getInstance().reportShow(getPageCode(), getStatPrefix(), "wkr1046", "wkr104603", data.getBook_id(), query(), System.currentTimeMillis(), -1,
                statParams);
    }

    private void showTip(String message, boolean cancelable) {
        if (isPageInvalid()) {
            return;
        }
        // The dialog is created once. The cancelable flag from the first call sticks, and later
        // values are ignored.
        if (dataLoader == null) {
            dataLoader = new LoadingDialog(getActivity(), cancelable);
        }
        // A null or empty message shows the bare loading state.
        if (TextUtils.isEmpty(message)) {
            dataLoader.showLoading();
        } else {
            dataLoader.showWithMessage(message);
        }
    }

    private void resetMainActivityPanel() {
        FragmentActivity fo = getActivity();
        if (fo instanceof MainActivity) {
            ((MainActivity)fo).selectBookstoreTab(null);
        }
    }

    /**
     * 显示更多菜单
     */
    private void showPopupMenu(View anchorView) {
        // The menu dialog is reused, but its items and listener are replaced on every open so they
        // reflect the current state.
        if (bookSubscribeHelper == null) {
            bookSubscribeHelper = new ShelfMenuDialog(getActivity());
        }
        List<ShelfMenuItem> menuItems = buildShelfMenuItems();
        bookSubscribeHelper.setItems(menuItems);
        bookSubscribeHelper.setOnMenuItemClickListener(new ShelfMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position) {
                // These positions must match the order of the items returned by
                // buildShelfMenuItems().
                switch (position) {
                    case 0:
                        onManageClick();
                        break;
                    case 1:
                        onSearchClick();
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
        bookSubscribeHelper.show(anchorView);
    }

    private void refreshBookshelfData(boolean needReset) {
        // An expanded banner is collapsed before reloading.
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
        // Over the limit, only a shelf sync is started. pageIndex and the visibility are left
        // unchanged.
        if (!isShelfWithinLimit()) {
            BookShelfSyncManager.getInstance().syncShelf();
            return;
        }
        updateShelfVisibility();
        // A full reload always starts from the first page.
        pageIndex = 1;
        BookShelfDataManager.getInstance().loadShelfBooks(null, 2,
                "BookshelfFragment", true, needReset, pageIndex, null);
    }

    private void startSubscribe(int bookId) {
        SubscribeApi.Builder builder = new SubscribeApi.Builder(bookId);
        builder.setPositionCode("wkr10403");
        SubscribeApi.Params params = builder.build();
        SubscribeApi.getInstance().start(getActivity(), params, null);
    }

    /**
     * The parameter is ignored. The banner is collapsed whenever it is expanded.
     */
    private void collapseBanner(boolean visible) {
        if (bannerView.isExpanded()) {
            bannerView.collapse();
        }
    }

    private void showMainActivityPage() {
        // Acts only while the fragment is shown to the user. The host activity must be a
        // MainActivity, because the cast would fail otherwise.
        if (isVisible() && getUserVisibleHint()) {
            ((MainActivity) getActivity()).showNextDialog();
        }
    }

    @Override
    public void onGoBookstore() {
        // Requires the attached context to be a MainActivity.
        if (context != null) {
            ((MainActivity) context).selectBookstoreTab(null);
        }
    }

    @Override
    public void onRecommendAddClick(int position, BookshelfRecommendRespBean.DataBean data) {
        if (data == null) {
            return;
        }
        // A failure while reporting is swallowed so it never blocks adding the book below.
        try {
            StatManager.getInstance().recordClickPosition("wkr1037");
            new JSONObject().put("view_type", data.getItemViewType());
            StatManager.getInstance().reportClick(getPageCode(), getStatPrefix(), "wkr1037", "wkr103701", data.getId(), query(), System.currentTimeMillis(), -1,
                    null);
        } catch (Exception e) {
        }
        // The book is added to the shelf and then recorded with RecommendManager, both with the
        // same recommendation ids.
        BookShelfDataManager.getInstance().addBookToShelf(data.getId(), true, null, getPageCode(), getStatPrefix(),
                "recommend_book_add_shelf_btn", data.getUpack_rec_id(), data.getCpack_uni_rec_id(), true);
        RecommendManager.getInstance().add(new RecommendModel(data.getId(), data.getCpack_uni_rec_id(), data.getUpack_rec_id()));
    }

    /**
     * 刷新书架页的状态
     */
    public void refreshBookshelf() {
        // In mode 1 (not normal mode) the shelf is not refreshed and nothing is reported.
        if (shelfMode == 1) {
            return;
        }
        onRefresh(null);
        // A failure in the stat report is ignored. The refresh has already been started.
        try {
            JSONObject jo=new JSONObject();
            jo.put("refresh_location", "1");
            StatManager.getInstance().reportCustom("",getStatPrefix(),null, "wkr27010524",0,"",System.currentTimeMillis(),jo);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the bottom settings sheet for one book and remembers it as selectedBook. The dialog is
     * reused, and all of its views are rebound on every call.
     */
    public void showBookSettingDialog(BookShelfModel bookShelfModel) {
        this.selectedBook = bookShelfModel;
        int bookId = selectedBook.book_id;
        String book_name = bookShelfModel.book_name;
        if (downloadDialog == null) {
            // The content view is set after the first show(). AlertDialog installs its own layout
            // when it is first created, and that layout would replace one set earlier.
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

        StatManager.getInstance().reportShow(getPageCode(), getStatPrefix(), "wkr104", "wkr10407", bookId, query(), System.currentTimeMillis(), -1,
                statParams);



        if (!StringUtil.isEmpty(bookShelfModel.cover)) {
            ImageView coverImg = (ImageView) downloadDialog.getWindow().findViewById(R.id.img_view_book_bg);
            GlideUtils.loadImgFromUrl(context, bookShelfModel.cover, coverImg, R.drawable.ic_default_cover);
        }
        CornerMarkView cornerMarkView = (CornerMarkView) downloadDialog.getWindow ().findViewById(R.id.corner_mark_view);
        // The first matching mark wins. The VIP mark is used only when VIP is open and the user is
        // a VIP, and otherwise the free, discount and limit-free marks are tried in that order.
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

        // The author line and its icon appear only when there is an author name. The name gets the
        // author suffix appended.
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
        // With no book name the chapter line is blank. Otherwise it falls back from the update
        // text, to "updated" plus the chapter name, to the no-update string.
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
        // Full width, anchored at the bottom, so the dialog sits like a bottom sheet.
        WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        downloadDialog.getWindow().setAttributes(layoutParams);

        //点击事件
        downloadDialog.getWindow().findViewById(R.id.ll_bookdetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                int audioBookId = 0;
                // The audio book id is used only for audio books with a positive id. In every
                // other case the detail page opens the shelf book id.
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
                EventReporter.getInstance().report("native", getPageCode(), getStatPrefix(), "wkr104", "wx_user_event", bookId, query(),
                        System.currentTimeMillis(),
                        "wkr10402",
                        null);
                StatManager.getInstance().reportClick(getPageCode(), getStatPrefix(), "wkr104", "wkr10402", bookId, query(), System.currentTimeMillis(), -1,
                        null);
            }
        });
        // The show events for the chapter and delete entries are reported every time the sheet
        // opens, not only when they are clicked.
        EventReporter.getInstance().report("native", getPageCode(), getStatPrefix(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                "wkr10402",
                null);

        StatManager.getInstance().reportShow(getPageCode(), getStatPrefix(), "wkr104", "wkr10402", bookId, query(), System.currentTimeMillis(), -1,
                null);
        downloadDialog.getWindow().findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(bookId, book_name, downloadDialog);
                EventReporter.getInstance().report("native", getPageCode(), getStatPrefix(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                        "wkr10404",
                        null);
                StatManager.getInstance().reportClick(getPageCode(), getStatPrefix(), "wkr104", "wkr10404", bookId, query(), System.currentTimeMillis(), -1,
                        null);
            }
        });
        EventReporter.getInstance().report("native", getPageCode(), getStatPrefix(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                "wkr10404",
                null);
        StatManager.getInstance().reportShow(getPageCode(), getStatPrefix(), "wkr104", "wkr10404", bookId, query(), System.currentTimeMillis(), -1,
                null);

        LinearLayout ll_cache = (LinearLayout) downloadDialog.getWindow().findViewById(R.id.ll_cache);
        // The holder is created once. This works because the same dialog, and therefore the same
        // cache row, is reused.
        if (cacheHolder == null) {
            cacheHolder = new CacheViewHolder(ll_cache);
        }
        // The cache row is shown only when charging is open and download is not disabled for this
        // book.
        if (UserUtils.isChargeOpen()
                && bookShelfModel.disable_dl != 1) {
            EventReporter.getInstance().report("native", getPageCode(), getStatPrefix(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                    "wkr10403",
                    null);
            StatManager.getInstance().reportShow(getPageCode(), getStatPrefix(), "wkr104", "wkr10403", bookId, query(), System.currentTimeMillis(), -1,
                    null);

            ll_cache.setVisibility(View.VISIBLE);
            ll_cache.setEnabled(true);
            ll_cache.setClickable(true);
            if (!isBookPurchaseRequired() && downloadAdConfig == null) {
                cacheHolder.cacheText.setText(R.string.download_only);
            } else {
                int percentage = DownloadManager.getInstance().getDownloadProgress(bookId);
                // While a download is in progress the row shows its percentage and does not accept
                // clicks.
                if (percentage > 0) {
                    ll_cache.setClickable(false);
                    cacheHolder.cacheText.setText(String.format(getResources().getString(R.string.downloading_progress_ex), percentage));
                } else {
                    if (bookShelfModel.has_local == 0) {
                        ll_cache.setClickable(true);
                        cacheHolder.cacheText.setText(R.string.download_only);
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
            EventReporter.getInstance().report("native", getPageCode(), getStatPrefix(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                    "wkr10401",
                    null);
            StatManager.getInstance().reportShow(getPageCode(), getStatPrefix(), "wkr104", "wkr10401", bookId, query(), System.currentTimeMillis(), -1,
                    null);

            llSubscribe.setVisibility(View.VISIBLE);
            BookReadStatusModel bookReadStatusModel = BookCachePresenter.getInstance().getReadStatus(bookId);
            if (bookReadStatusModel != null && bookReadStatusModel.auto_buy > 0) {
                imgSubscribe.setChecked(true);
            }
            // The listener is attached after the initial setChecked, so restoring the saved state
            // neither reports nor saves anything.
            imgSubscribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        JSONObject extraData = new JSONObject();
                        extraData.put("autobuy", isChecked ? 1 : 0);
                        EventReporter.getInstance().report("native", getPageCode(), getStatPrefix(), "wkr104", "wx_user_event", bookId, query(), System.currentTimeMillis(),
                                "wkr10401",
                                extraData);
                        StatManager.getInstance().reportClick(getPageCode(), getStatPrefix(), "wkr104", "wkr10401", bookId, query(), System.currentTimeMillis(), -1,
                                extraData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // In auto-buy mode 0 with no network, the toggle is rolled back. The listener
                    // is detached during the rollback so setChecked does not call this handler
                    // again. The click has already been reported at this point.
                    if (UserUtils.getAutoBuyMode() == 0 && !NetworkUtil.isConnected(WKRApplication.getInstance())) {
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        buttonView.setOnCheckedChangeListener(this);
                        ToastUtil.showRes(R.string.network_exception_tips);
                        return;
                    }

                    if (isChecked) {
                        BookCachePresenter.getInstance().setAutoBuy(bookId, 1);
                    } else {
                        BookCachePresenter.getInstance().setAutoBuy(bookId, 0);
                    }
                    // The book is marked as handled after the choice is saved, in both the on and
                    // the off case.
                    ReaderSettings.getInstance().addHandledAutoBuyBook(bookId);
                    ReaderSettings.getInstance().removeHandledAutoBuyByUser(bookId);
                }
            });

        } else {
            llSubscribe.setVisibility(View.GONE);
        }
    }

    /**
     * 打开自动订阅设置页面
     */
    public void openAutoBuySettings() {
        StatManager.getInstance().reportClick(getPageCode(), getStatPrefix(), "wkr103", "wkr10302", -1, query(), System.currentTimeMillis(), -1,
                null);
        Intent intent = new Intent(getActivity(), AutoBuyActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true when the back press was consumed. Checks run in order: video, expanded banner,
     * batch subscribe, epub subscribe, then VIP.
     */
    public boolean handleBackPressed() {
        if (Jzvd.backPress()) {
            return true;
        }
        if (bannerView.isExpanded()) {
            bannerView.collapse();
            return true;
        }
        if (isBatchSubscribing) {
            // While a batch purchase is being submitted, back is swallowed and the panel stays
            // open.
            if(batchSubscribeView != null && batchSubscribeView.isSubmitting()){
                return true;
            }
            dismissBatchSubscribe();
            return true;
        }
        if (isEpubSubscribing) {
            // Same for an epub purchase in progress: back is consumed without closing the panel.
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
}
