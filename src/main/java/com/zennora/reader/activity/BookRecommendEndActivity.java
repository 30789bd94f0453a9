/*
 * Shows the end-of-book screen for the book id passed in the intent. It requests recommendation
 * pages through RecommendManager, receives them as RecommendBookRespBean EventBus events on the
 * main thread, and fills a RecyclerView whose footer paging is driven by LoadingHelper. It reports
 * exposure and click statistics for books, for the reward block and for the one-key recommend
 * button. Leaving the screen by back or by the bookshelf button may first show a quit dialog
 * capped per day. In that case the chosen exit is stored in pendingAction and carried out later by
 * the dialog's positive button or by ad callbacks through handlePendingAction.
 */
package com.zennora.reader.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.RecommendAdapter;
import com.zennora.reader.adapter.SpaceItemDecoration;
import com.zennora.reader.bean.NodeDataWraper;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.dao.OneKeyRecDao;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.OneKeyRecModel;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.engine.ad.AdModule.AdPreloadManager;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.ConfigRespBean;
import com.zennora.reader.mvp.model.RespBean.RecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.model.RewardAuthorBean;
import com.zennora.reader.mvp.presenter.AdShowManager;
import com.zennora.reader.mvp.presenter.AdsCallback;
import com.zennora.reader.mvp.presenter.QuitAppPresenter;
import com.zennora.reader.mvp.presenter.RecommendManager;
import com.zennora.reader.mvp.presenter.RewardAdManager;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ConfigDefaults;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.DeviceUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKLinearLayoutManager;
import com.zennora.reader.view.loadinghelper.LoadingHelper;
import com.zennora.reader.view.loadinghelper.listener.LoadingListener;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BookRecommendEndActivity extends BaseActivity implements View.OnClickListener,
        RecommendAdapter.BookClickListener, RecommendAdapter.ActionListener {

    private View backView;
    private StateView stateView;
    private TextView bookNameView;
    private TextView tipView;

    private LinearLayout recommendLayout;
    private TextView recommendView;
    private LinearLayout llBackBookShelf;

    /**
     * Overwritten in initContent by the "is_finished" extra, which defaults to false once a valid
     * book id is present; it only selects which of the two tip strings initData shows.
     */
    private boolean isFinished = true;
    private int bookId;
    private LoadingHelper loadingHelper;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private RecommendBookRespBean.DataBean recommendData;
    /**
     * Page most recently requested. loadNextPage increments it before each request, and
     * refreshRecommendState steps it back after a failed later page, so a retry asks for the same
     * page again.
     */
    private int pageIndex = 0;
    /**
     * Set only when showQuitDialog has shown the dialog; handlePendingAction consumes it and
     * resets it to -1.
     */
    private int pendingAction = -1; // -1-无动作 1-返回 2-返回书架

    private BookDetailModel bookDetail;
    /**
     * Mirrors the stored has_click flag for this book; once true, later taps on the button only
     * toast and report, and nothing is saved again.
     */
    private boolean hasClickedRec;
    private OneKeyRecModel oneKeyRecModel;
    private QuitAppPresenter quitDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void initContent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        // With no usable id the method returns before any layout is set, so initView and initData
        // never run.
        bookId = intent.getIntExtra("book_id", -1);
        if (bookId == -1) {
            return;
        }
        isFinished = intent.getBooleanExtra("is_finished", false);
        setContentView(R.layout.activity_recommend);
        initView();
        initData();
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr32";
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    private void initView() {
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        stateView = (StateView) findViewById(R.id.stateView);
        bookNameView = (TextView) findViewById(R.id.tv_book);
        tipView = (TextView) findViewById(R.id.tv_tip);
        llBackBookShelf = findViewById(R.id.ll_back_book_shelf);
        llBackBookShelf.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new WKLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpaceItemDecoration(this, 16));
        adapter = new RecommendAdapter(this);

        recommendLayout = findViewById(R.id.ll_recommend_book);
        recommendView = findViewById(R.id.tv_rec);
        recommendLayout.setOnClickListener(this);
        // The button appears only when the remote switch is 1; its selected state is restored from
        // the record saved by onClick under the same (bookId, 0) key, and an exposure carrying
        // that state is reported.
        if (ReaderPrefs.getOneKeyRecSwitch() == 1) {
            recommendLayout.setVisibility(View.VISIBLE);
            oneKeyRecModel = OneKeyRecDao.getInstance().getModel(bookId, 0);
            if (oneKeyRecModel != null) {
                hasClickedRec = oneKeyRecModel.getHas_click() == 1;
            }
            updateRecommendButton(hasClickedRec);
            reportRecommendShow(false, hasClickedRec);
        } else {
            recommendLayout.setVisibility(View.GONE);
        }

        // A footer retry calls loadNextPage, which increments pageIndex again; because
        // refreshRecommendState already stepped it back after the failure, the failed page is
        // requested again (page 2 fails, pageIndex drops to 1, and the retry asks for 2).
        loadingHelper = new LoadingHelper(recyclerView, adapter, new LoadingListener() {
            @Override
            public void onRetry() {
                loadNextPage();
            }
        });

        // exposureListener is a field initializer, so it is already built when initContent runs on
        // the created activity.
        recyclerView.addOnScrollListener(exposureListener);
        adapter.setBookClickListener(this);
        adapter.setActionListener(this);
    }

    private void initData() {
        // Paging restarts at page 0, so the first response replaces the list instead of appending
        // to it.
        pageIndex = 0;
        stateView.showLoading();
        EventTracker.get()
                .setEntranceCode(StatCodes.RECOMMEND_END.code, -1);
        // The result arrives asynchronously in handlerRecommendInfo; the loading state stays until
        // that handler hides it or replaces it.
        RecommendManager.getInstance().loadRecommendBooks(bookId, pageIndex);

        // Read from the local chapter store and may be null; then the title keeps its layout text
        // and onRewardAuthor leaves the mark unset.
        bookDetail = ChapterDao.getInstance(bookId).queryBookDetail(bookId);
        if (bookDetail != null) {
            bookNameView.setText(bookDetail.name);
        }
        tipView.setText(isFinished ? "已完本" : "未完待续");
    }

    @Override
    public void onCommentClick() {
        ActivityNavigator.openBookComment(context, bookId);
    }

    @Override
    public void onMoreClick() {
        StatManager.getInstance().setCurrentItemCode("wkr3202");
        ActivityNavigator.openBookRecommendEndList(context, bookId);
    }

    /**
     * Handles every recommendation response. Code 0 with data converts the page to adapter nodes.
     * Page 0 replaces the list, later pages append, and the feed type decides whether the footer
     * keeps paging. Codes -1, -3 and any other code toast a message and hand recovery to
     * refreshRecommendState. Code 0 with null data changes nothing on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerRecommendInfo(RecommendBookRespBean bean) {
        if (bean.getCode() == 0) {
            if (null != bean.getData()) {
                List<NodeDataWraper> dataList = RecommendManager.getInstance().convertToNodes(bean, pageIndex);
                if (dataList != null && !dataList.isEmpty()) {
                    stateView.hide();
                    if (pageIndex == 0) {
                        // recommendData is captured only from page 0, so the feed type of the
                        // first page governs how every later page is paged.
                        recommendData = bean.getData();
                        adapter.setDataList(dataList);
                        // Resetting the exposure tracker after a fresh first page lets the new
                        // rows be reported as exposed again.
                        exposureListener.reset(recyclerView);
                    } else {
                        adapter.appendDataList(dataList);
                    }
                    // Only type 2 leaves load-more enabled with hasMore true, so scrolling to the
                    // footer requests the next page; any other type ends paging after this page
                    // and hides the footer.
                    if (recommendData.getType() == 2) {
                        loadingHelper.setLoadMoreEnabled(true);
                        loadingHelper.setHasMore(true);
                        loadingHelper.setLoadSuccess(true);
                    } else {
                        loadingHelper.setLoadMoreEnabled(false);
                        loadingHelper.setHasMore(false);
                        loadingHelper.setLoadSuccess(true);
                        loadingHelper.hideFooter();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty page 0 shows the no-data view. An empty later page of a type-2 feed
                    // keeps the rows already shown and sets hasMore false, which stops further
                    // paging.
                    if (pageIndex == 0) {
                        stateView.showNoData();
                    } else {
                        if (recommendData != null && recommendData.getType() == 2) {
                            loadingHelper.setLoadMoreEnabled(true);
                            loadingHelper.setHasMore(false);
                            loadingHelper.setLoadSuccess(true);
                        } else {
                            stateView.showNoData();
                        }
                    }
                }
            }
        } else if (bean.getCode() == -1) {
            // The -3 code gets its own no-network text; -1 and all other failure codes share one
            // message.
            ToastUtil.show(getString(R.string.book_recommend_none_and_back), true);
            refreshRecommendState();
        } else if (bean.getCode() == -3) {
            ToastUtil.show(getString(R.string.book_recommend_no_network), true);
            refreshRecommendState();
        } else {
            ToastUtil.show(getString(R.string.book_recommend_none_and_back), true);
            refreshRecommendState();
        }
    }

    @Override
    public void onBackPressed() {
        // showQuitDialog returns true only when it actually displayed the dialog; the finish is
        // then deferred as action 1.
        if (showQuitDialog()) {
            pendingAction = 1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back_book_shelf) {
            // The bookshelf exit is deferred as action 2 while the quit dialog is up, otherwise it
            // happens at once.
            if (showQuitDialog()) {
                pendingAction = 2;
            } else {
                goToBookshelf();
            }
        } else if (v.getId() == R.id.iv_back) {
            if (showQuitDialog()) {
                pendingAction = 1;
            } else {
                finish();
            }
        } else if (v.getId() == R.id.ll_recommend_book) {
            // The toast and the click report happen on every tap, and the report carries the state
            // from before this tap; only the first tap marks the button and persists the clicked
            // record for this book.
            ToastUtil.showToast(this, getString(R.string.rec_book_tips));
            reportRecommendShow(true, hasClickedRec);
            if (hasClickedRec) {
                return;
            }
            updateRecommendButton(true);
            OneKeyRecDao.getInstance().save(new OneKeyRecModel(bookId, 0, 1));
        }
    }

    @Override
    public void onBookClick(BookInfoBean bookInfo) {
        // The entrance and item codes are set before opening the detail page; the click report is
        // built afterwards, and any exception while building it is swallowed, so navigation
        // happens whether or not reporting succeeds.
        EventTracker.get()
                .setEntranceCode(StatCodes.RECOMMEND_END.code, -1);
        StatManager.getInstance().setCurrentItemCode("wkr3202");
        ActivityNavigator.openBookDetailWithTrack(context, bookInfo.getId(), bookInfo.getName(), true, bookInfo.getUpack_rec_id(),
                bookInfo.getCpack_uni_rec_id());
        try {
            JSONObject extras = new JSONObject();
            if (recommendData != null) {
                // type is included only after page 0 has set recommendData; tag ids are included
                // only when the book has tags.
                extras.put("type", recommendData.getType());
            }
            extras.put("upack", bookInfo.getUpack_rec_id());
            extras.put("cpack", bookInfo.getCpack_uni_rec_id());
            if (bookInfo.hasBookTags()) {
                extras.put("book_tag_ids", bookInfo.getBookTagsIds());
            }
            StatManager.getInstance().reportClick(getExtSourceId(),
                    getPageCode(), "wkr3202", null, bookId, query(),
                    System.currentTimeMillis(), bookInfo.getId(), extras);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAuthorClick() {
        StatManager.getInstance().setCurrentItemCode("wkr3201");
        ActivityNavigator.openBookRecommendAuthorList(context, bookId);
    }

    @Override
    public void onBookShow(int position, BookInfoBean bookInfo) {
        // Same extras as a book click, sent as an exposure; a null book produces no report.
        if (bookInfo != null) {
            try {
                JSONObject extras = new JSONObject();
                if (recommendData != null) {
                    extras.put("type", recommendData.getType());
                }
                extras.put("upack", bookInfo.getUpack_rec_id());
                extras.put("cpack", bookInfo.getCpack_uni_rec_id());
                if (bookInfo.hasBookTags()) {
                    extras.put("book_tag_ids", bookInfo.getBookTagsIds());
                }
                StatManager.getInstance().reportExposure(getExtSourceId(),
                        getPageCode(), "wkr3202", null, bookId, query(),
                        System.currentTimeMillis(), bookInfo.getId(), extras);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps an exposed adapter position to a report. View type 7 holding a DataBean reports the
     * reward block (wkr3205), and view type 6 holding a BookInfoBean reports that book with the
     * same extras as onBookShow. Other types, out-of-range positions and null rows report nothing,
     * and any exception is swallowed.
     */
    private ExposureScrollListener exposureListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            if (adapter == null || adapter.getDataList() == null || adapter.getDataList().isEmpty()) {
                return;
            }
            try {
                List<NodeDataWraper> dataList = adapter.getDataList();
                if (dataList == null) {
                    return;
                }
                if (position < dataList.size() && position >= 0) {
                    if (dataList.get(position) == null) {
                        return;
                    }
                    int type = adapter.getItemViewType(position);
                    if (type == 7
                            && adapter.getDataList().get(position).getData() instanceof RecommendBookRespBean.DataBean) {
                        StatManager.getInstance().reportExposure(getExtSourceId(),
                                getPageCode(), "wkr3205", "wkr320501", bookId, query(),
                                System.currentTimeMillis(), -1, null);
                    } else if (type == 6
                            && adapter.getDataList().get(position).getData() instanceof BookInfoBean) {
                        BookInfoBean bookInfo = (BookInfoBean) adapter.getDataList().get(position).getData();
                        JSONObject extras = new JSONObject();
                        if (null != recommendData) {
                            extras.put("type", recommendData.getType());
                        }
                        extras.put("upack", bookInfo.getUpack_rec_id());
                        extras.put("cpack", bookInfo.getCpack_uni_rec_id());
                        if (bookInfo.hasBookTags()) {
                            extras.put("book_tag_ids", bookInfo.getBookTagsIds());
                        }
                        StatManager.getInstance().reportExposure(getExtSourceId(),
                                getPageCode(),
                                "wkr3202", null, bookId, query(),
                                System.currentTimeMillis(), bookInfo.getId(), extras);
                    }
                }
            } catch (Exception e) {
            }
        }
    });

    @Override
    public void onRewardAuthor(RewardAuthorBean bean) {
        // Uses the same item codes as the type-7 exposure in exposureListener, so the click pairs
        // with that exposure.
        StatManager.getInstance().reportClick(getExtSourceId(),
                getPageCode(), "wkr3205", "wkr320501", bookId, query(),
                System.currentTimeMillis(), -1, null);
        bean.setBookId(getBookId());
        // The bean is filled with this book, chapter -1 and, when the local detail was found, its
        // mark.
        bean.setChapterId(-1);
        if (bookDetail != null) {
            bean.setBookMark(bookDetail.mark);
        }
        openRewardAuthor(bean);
    }

    private void refreshRecommendState() {
        // firstPage is taken before the decrement. A failed page 3 leaves pageIndex at 2 with
        // firstPage false, while a failed page 0 stays at 0 with firstPage true.
        boolean firstPage = pageIndex == 0;
        if (pageIndex > 0) {
            --pageIndex;
        }
        // Null recommendData means page 0 never succeeded, so only the full-page retry view
        // applies.
        if (recommendData == null) {
            stateView.showRetry();
            return;
        }
        // A type-2 feed whose failed request was a later page keeps its rows and lets the footer
        // retry. On page 0, or for any other type, the full-page retry view is shown.
        if (recommendData.getType() == 2) {
            if (firstPage) {
                stateView.showRetry();
                return;
            }
            stateView.hide();
            loadingHelper.setLoadMoreEnabled(true);
            loadingHelper.setHasMore(true);
            // setLoadSuccess(false) with hasMore true leaves the footer in its failed state, from
            // which onRetry calls loadNextPage.
            loadingHelper.setLoadSuccess(false);
        } else {
            stateView.showRetry();
            loadingHelper.setLoadMoreEnabled(false);
            loadingHelper.setHasMore(false);
            loadingHelper.setLoadSuccess(true);
            loadingHelper.hideFooter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * isClick chooses between a click and an exposure report under the same item codes; has_rec
     * carries the state passed in by the caller.
     */
    private void reportRecommendShow(boolean isClick, boolean isClicked) {
        try {
            JSONObject extrasJson = new JSONObject();
            extrasJson.put("bookid", getBookId());
            extrasJson.put("has_rec", isClicked);
            if (isClick) {
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(),
                        "wkr3208", "wkr320801", getBookId(), query(),
                        System.currentTimeMillis(), -1, extrasJson);
            } else {
                StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(),
                        "wkr3208", "wkr320801", getBookId(), query(),
                        System.currentTimeMillis(), -1, extrasJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateRecommendButton(boolean isClicked) {
        // Writing the field here keeps hasClickedRec and the selected look in step on both the
        // restore path in initView and the tap path in onClick.
        hasClickedRec = isClicked;
        if (isClicked) {
            recommendLayout.setSelected(true);
            recommendView.setSelected(true);
            recommendView.setText(ReaderPrefs.getRecommendedText());
        } else {
            recommendLayout.setSelected(false);
            recommendView.setSelected(false);
            recommendView.setText(ReaderPrefs.getRecommendText());
        }
    }

    private void openRewardAuthor(RewardAuthorBean bean) {
        // 打开打赏弹层
        ActivityNavigator.openRewardAuthor(this, bean, false, "wkr320501");
    }

    private void loadNextPage() {
        // Incremented before the request, so handlerRecommendInfo reads the index of the page that
        // response belongs to.
        ++pageIndex;
        RecommendManager.getInstance().loadRecommendBooks(bookId, pageIndex);
    }

    /**
     * Returns false when the dialog is disabled or has no config. Shows are counted per day: with
     * a maximum of 2 and two shows already today, it returns false. If the last show was on
     * another day, the count restarts, so this show stores 1. The count and time are written only
     * after the dialog is shown.
     */
    private boolean showQuitDialog() {
        if (ReadConfigUtil.isQuitDialogDisabled()) {
            return false;
        }
        ConfigRespBean.QuitAppDialogTypeConf config = ReadConfigUtil.getQuitAppDialogTypeConfig();
        if (config == null) {
            return false;
        }
        int showMaxNum = config.getShow_max_count();
        int showedNum = ReaderPrefs.getQuitDialogShowCount();
        boolean isToday = DateUtil2.isSameDay(ReaderPrefs.getQuitDialogShowTime(), DeviceUtil.getInstance().getCurrentTime());
        if (isToday && showedNum >= showMaxNum) {
            return false;
        }
        if (!isToday) {
            showedNum = 0;
        }
        if (quitDialog == null) {
            quitDialog = new QuitAppPresenter();
        }
        // The presenter is reused across calls, so the listener is replaced each time. Positive
        // runs the deferred exit, negative only cancels, and cancel-action or close first request
        // an ad.
        quitDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onPositive(Dialog dialog) {
                handlePendingAction();
                StatManager.getInstance().reportClick(getExtSourceId(),
                        getPageCode(), "wkr3209", "wkr320902", getBookId(), query(),
                        System.currentTimeMillis(), -1, null);
            }

            @Override
            public void onShow(Dialog dialog) {
            }

            @Override
            public void onNegative(Dialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onCancelAction(Dialog dialog, int action) {
                showAdsDialog();
                dialog.dismiss();
            }

            @Override
            public void onClose(Dialog dialog) {
                showAdsDialog();
                dialog.dismiss();
            }
        });
        quitDialog.showDialog(this, -1, config);
        StatManager.getInstance().reportExposure(getExtSourceId(),
                getPageCode(), "wkr3209", "wkr320901", getBookId(), query(),
                System.currentTimeMillis(), -1, null);

        ReaderPrefs.setQuitDialogShowCount(showedNum + 1);
        ReaderPrefs.setQuitDialogShowTime(DeviceUtil.getInstance().getCurrentTime());
        return true;
    }

    private void showAdsDialog() {
        // The random show code is passed to the ad call and to the click report, linking the two
        // records.
        String showCode = UUID.randomUUID().toString();
        AdShowManager.getInstance().showAd(this, 3, adsCallback, showCode);
        StatParams statParams = new StatParams();
        statParams.put("show_code", showCode);
        StatManager.getInstance().reportClick(getExtSourceId(),
                getPageCode(), "wkr3209", "wkr320901", getBookId(), query(),
                System.currentTimeMillis(), -1, statParams);
    }

    private void showLoading(String msg, boolean cancelable) {
        // Skipped while finishing. An open dialog is dismissed before being reshown, and the
        // dialog is built only once, so the cancelable value from the first call stays in effect.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, cancelable);
        }
        if (TextUtils.isEmpty(msg)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(msg);
        }
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows a loading dialog while an ad loads and hides it once the ad is shown. A nonzero show
     * result or a skip runs the deferred exit; the other callbacks do nothing.
     */
    private AdsCallback adsCallback = new AdsCallback() {
        @Override
        public void onAdLoad(int adLocation) {
            showLoading("", true);
        }

        @Override
        public void onAdShown(int adLocation, WFADRespBean.DataBean.AdsBean ad, int result) {
            hideLoading();
            if (result != 0) {
                handlePendingAction();
            }
        }

        @Override
        public void onAdReward(WFADRespBean.DataBean.AdsBean ad) {

        }

        @Override
        public void onAdPlay(WFADRespBean.DataBean.AdsBean ad, boolean result, int adLocation) {

        }

        @Override
        public void onAdSkip(WFADRespBean.DataBean.AdsBean ad, int adLocation) {
            ConfigRespBean.QuitAppDialogTypeConf config = ReadConfigUtil.getQuitAppDialogTypeConfig();
            String msg = null;
            // The configured message is used when present and non-empty, otherwise the built-in
            // text.
            if (config != null && StringUtil.isNotEmpty(config.getMsg())) {
                msg = config.getMsg();
            }
            ToastUtil.show(msg == null ? "您明日再次回来阅读将免去20分钟广告~" : msg);
            RewardAdManager.getInstance().doReward(getBookId(), -1, null, 1, 7);
            handlePendingAction();
        }

        @Override
        public void onAdClick(WFADRespBean.DataBean.AdsBean ad) {

        }

        @Override
        public void onAdClose(WFADRespBean.DataBean.AdsBean ad) {

        }

        @Override
        public void onAdFinish() {

        }
    };

    /**
     * 处理点击Back或回书架后的动作
     */
    private void handlePendingAction() {
        // After acting, pendingAction goes back to -1, so a second callback that also reaches
        // here, such as a skip after a shown ad, does nothing.
        if (pendingAction < 0) {
            return;
        }
        if (pendingAction == 1) {
            finish();
        } else if (pendingAction == 2) {
            goToBookshelf();
        }
        pendingAction = -1;
    }

    private void goToBookshelf() {
        // Ads are preloaded only when the remote switch is 1. MainActivity is started, the
        // bookshelf tab switch is posted through EventBus, and this screen then finishes.
        if (ConfigDefaults.getAdPreloadSwitch() == 1) {
            AdPreloadManager.getInstance().preload();
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        EventBus.getDefault().post(new SwitchFragmentEvent("bookshelf"));
        finish();
    }
}
