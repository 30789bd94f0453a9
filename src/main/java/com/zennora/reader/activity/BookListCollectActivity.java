/*
 * Shows the user's collected book lists as a paged list, with pull-to-refresh and load-more. Each
 * load calls PageItem.loadCollectBookList with an offset and a page size of 10. Results come back
 * later as BookListSquareRespBean events on the main thread. The isRefresh and offset fields are
 * set before each request, and the response handler reads isRefresh to decide whether the rows are
 * replaced or appended. Selecting a row reveals a cancel-collect overlay. Cancelling goes through
 * PageItem.cancelCollect and comes back as a CanleCollectEvent. Row exposure, clicks and scroll
 * direction are reported to StatManager.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BookListAdapter;
import com.zennora.reader.event.CanleCollectEvent;
import com.zennora.reader.mvp.model.BookListBean;
import com.zennora.reader.mvp.model.RespBean.BookListSquareRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.presenter.PageItem;
import com.zennora.reader.op.OpDataEvent;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDialogHelper;
import com.zennora.reader.op.OpDialogListener;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 收藏的书单页面
 */
@Route(path = "/go/booklistcollect")
public class BookListCollectActivity extends BaseActivity implements OnRefreshLoadMoreListener, OpDialogListener, StateView.StateListener, BookListAdapter.ItemListener, View.OnClickListener {

    /**
     * Holds the rows and the selected position, where -1 means no row is selected and no cancel
     * overlay should be visible.
     */
    private BookListAdapter bookListAdapter;
    private Toolbar toolbar;
    private StateView stateView;
    private TextView titleView;
    private WKRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView squareButton;

    /**
     * Set before every request. When a response arrives, true means setDataList plus
     * finishRefresh, and false means addDataList plus a posted finishLoadMore. Responses are
     * matched only by type, so a response is applied under whichever value was set last.
     */
    private boolean isRefresh = false;
    /**
     * First row of the page being requested. It is 0 for the first page. Load-more sets it to the
     * current row count: with 20 rows loaded, the next request asks for 10 rows starting at 20.
     */
    private int offset = 0;

    /**
     * Stays 0 until the first accepted click, and isFastClick treats 0 as "no earlier click".
     */
    private long lastClickTime;
    /**
     * Default title. It is replaced by router injection or by the plain intent extra in
     * checkParams.
     */
    @Autowired(name = "page_title")
    String pageTitle = "收藏的书单";

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void setStatusBarColor(int internalBlack) {
        // Ignores the colour passed in and always passes transparent, which matches the
        // transparent status bar requested above.
        internalBlack = R.color.transparent;
        super.setStatusBarColor(internalBlack);
    }

    @Override
    protected void initContent() {
        // checkParams may already have finished the activity. Returning here skips setContentView,
        // so no view fields are ever bound.
        if (!checkParams()) {
            return;
        }
        // The views must be bound before setSupportActionBar, because toolbar is null until
        // initView runs. setupTitle and setupRecyclerView also depend on the bound views.
        setContentView(R.layout.activity_book_list_square);
        initView();
        setSupportActionBar(toolbar);
        setupTitle();
        setupRecyclerView();
    }

    /**
     * 检测参数
     */
    private boolean checkParams() {
        Intent intent = getIntent();
        // When this extra is present, ARouter fills the @Autowired fields, pageTitle among them.
        // Otherwise the title is read directly from the "page_title" extra, if there is one.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            ARouter.getInstance().inject(this);
        } else if (intent.hasExtra("page_title")) {
            pageTitle = getIntent().getStringExtra("page_title");
        }

        // A null or empty title after either path shows a toast, finishes the activity and stops
        // initContent.
        if (StringUtil.isEmpty(pageTitle)) {
            ToastUtil.showToast(getApplicationContext(), R.string.missing_params);
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr172";
    }

    private void showError() {
        // The list is hidden so that the retry view stands alone.
        stateView.showRetry();
        recyclerView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        stateView.showNoData();
        recyclerView.setVisibility(View.GONE);
    }


    @Override
    public void onRetry() {
        // Retry goes through loadData, so it always starts again from the first page.
        stateView.showLoading();
        loadData();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        stateView = findViewById(R.id.stateView);
        titleView = findViewById(R.id.toolbar_title);
        recyclerView = findViewById(R.id.recycler_view_book_page);
        refreshLayout = findViewById(R.id.srl_book_page_list);
        squareButton = findViewById(R.id.book_list_square);
        squareButton.setOnClickListener(this);
        squareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOpenDialogRetry() {
        onRetry();
    }

    @Override
    public void onOpenSettings(int requestCode) {
        ActivityNavigator.openSystemSettingsForResult(this, requestCode, true);
    }

    private void setupTitle() {
        if (!StringUtil.isEmpty(pageTitle)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Posting waits until after layout, so getMeasuredWidth returns a real width instead
            // of 0. breakText counts how many characters fit at 18sp; if a 12-character title fits
            // only 10, the size drops to 16sp. The width is not checked again at 16sp.
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    int width = titleView.getMeasuredWidth();
                    Paint paint = titleView.getPaint();
                    int length = paint.breakText(pageTitle, true, width, null);
                    if (length < pageTitle.length()) {
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                    titleView.setText(pageTitle);
                }
            });
        }
    }

    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            LogUtil.debug("当前item 显示=" + position);
            try {
                // Exposure positions can be stale after rows were removed or replaced. These
                // checks drop any negative or out-of-range position, and any null row, before the
                // booklistid is reported.
                if (bookListAdapter == null || position < 0) {
                    return;
                }
                if (position >= bookListAdapter.getItemCount()) {
                    return;
                }
                BookListBean dataBean = bookListAdapter.getDataList().get(position);
                if (dataBean == null) {
                    return;
                }
                JSONObject object = new JSONObject();
                object.put("booklistid", dataBean.id);
                StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr17201", "wkr1720101", -1, query(), System.currentTimeMillis(), -1, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * 设置RecyclerView
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        bookListAdapter = new BookListAdapter(this);
        recyclerView.setAdapter(bookListAdapter);

        // This activity serves as the refresh/load-more listener and as the item listener, and the
        // exposure listener watches scrolling.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        bookListAdapter.setItemListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {
            @Override
            public void onTouchChanged(float scroll) {
                // Any touch scroll on the list closes an open cancel overlay.
                clearItemSelection();
                // A positive scroll is reported as direction -1. Zero or negative is reported as
                // 1.
                int type = scroll > 0 ? -1 : 1;
                JSONObject object = new JSONObject();
                try {
                    object.put("direction", type);
                    StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010457", -1, query(), System.currentTimeMillis(), object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume loads the list again from its first page, replacing the rows shown (an
        // earlier load-more may have moved offset on). The loading state is shown only when there
        // are no rows yet.
        isRefresh = true;
        offset = 0;
        if (bookListAdapter.getDataList() == null || bookListAdapter.getDataList().isEmpty()) {
            // Registering here lets the state view's retry button call onRetry.
            stateView.setStateListener(this);
            stateView.showLoading();
            PageItem.getInstance().loadCollectBookList(offset, 10, true);
        } else {
            PageItem.getInstance().loadCollectBookList(offset, 10, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void loadData() {
        clearItemSelection();
        isRefresh = true;
        offset = 0;
        // The third argument is false only when the network is connected.
        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            PageItem.getInstance().loadCollectBookList(offset, 10, false);
        } else {
            PageItem.getInstance().loadCollectBookList(offset, 10, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancleCollect(CanleCollectEvent event) {
        // On success the row is removed locally. If that empties the list, a first-page reload
        // runs instead of showing the empty state directly, so the server response decides between
        // empty and error. On failure the rows are left untouched.
        if (event.isCancleSucess) {
            bookListAdapter.removeItem(event.bookListBean, event.position);
            if (bookListAdapter.getDataList() == null || bookListAdapter.getDataList().isEmpty()) {
                loadData();
            } else {
                showContent();
            }
        } else {
            ToastUtil.show("取消失败");
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        clearItemSelection();
        isRefresh = true;
        offset = 0;
        PageItem.getInstance().loadCollectBookList(offset, 10, false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        clearItemSelection();
        isRefresh = false;
        // The offset is the number of rows already shown, so the next page follows them.
        offset = bookListAdapter.getItemCount();
        PageItem.getInstance().loadCollectBookList(offset, 10, false);
    }

    /**
     * 清除item选择
     */
    private void clearItemSelection() {
        // Redrawing happens only when a selection existed; otherwise there is no overlay to hide.
        if (bookListAdapter.getSelectedPosition() != -1) {
            bookListAdapter.setSelectedPosition(-1);
            refreshCancelItems();
        }
    }

    /**
     * 消除首屏出现的可见范围内Item的取消收藏
     */
    public void refreshCancelItems() {
        // Walks only the attached child views. Each row's cancel layout carries its adapter
        // position as an Integer tag, and every overlay whose tag differs from the selected
        // position is hidden. With a selection of -1, all overlays are hidden. Rows with no cancel
        // layout are skipped.
        int continueCount = recyclerView.getChildCount();
        LogUtil.debug("当前显示的item=" + continueCount);
        int keepPosition = bookListAdapter.getSelectedPosition();
        // The last index equals the child count and yields no view, so the null check below skips
        // it.
        for (int i = 0; i <= continueCount; i++) {
            View view = recyclerView.getChildAt(i);
            LogUtil.debug("当前显示的item=" + view);
            if (view == null) {
                continue;
            }
            FrameLayout canclelayout = view.findViewById(R.id.item_book_list_cancle_collect);
            LogUtil.debug("当前显示的item=" + canclelayout);
            if (canclelayout == null) {
                continue;
            }
            // Unboxing requires every cancel layout to have an Integer tag set.
            int tag = (int) canclelayout.getTag();
            LogUtil.debug("当前显示的item= tag=" + tag + "," + keepPosition);
            if (keepPosition != tag) {
                canclelayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookIndexPage(BookListSquareRespBean respBean) {
        // Only responses of the collect type are handled here; responses of other types are
        // ignored.
        if (respBean.type == BookListSquareRespBean.BOOK_LIST_COLLECT_DATA_TYPE) {
            // Stops whichever indicator the request started. The load-more indicator is finished
            // through a posted call.
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                finishRefreshSafely();
            }
            // Code 0 is success. The returned rows replace the list on a refresh or are appended
            // on load-more.
            if (respBean.getCode() == 0) {
                List<BookListBean> datas = respBean.getData().getList();
                if (isRefresh) {
                    bookListAdapter.setDataList(datas);
                } else {
                    bookListAdapter.addDataList(datas);
                }


                // The empty state appears only when no rows remain after merging; appending an
                // empty page to existing rows keeps the list visible.
                if (bookListAdapter.getDataList() == null || bookListAdapter.getDataList().isEmpty()) {
                    showEmpty();
                } else {
                    showContent();
                }
            } else {
                // Code -3 gets the network tip and any other non-zero code gets a generic retry
                // tip. Rows already shown stay visible; the retry view appears only when there are
                // none.
                if (respBean.getCode() == -3) {
                    ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.load_failed_retry);
                }

                if (bookListAdapter.getDataList() == null || bookListAdapter.getDataList().isEmpty()) {
                    showError();
                } else {
                    showContent();
                }
            }
        }
    }

    private void finishRefreshSafely() {
        // The call is queued on the list's message queue and skipped if the activity is finishing
        // or destroyed by the time it runs. A delay of 0 finishes load-more immediately when it
        // does run.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                refreshLayout.finishLoadMore(0);
            }
        });
    }

    private void showContent() {
        stateView.hide();
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowCancelCollect(View view, int position) {
        if (bookListAdapter != null) {
            // Marks this row as selected and hides every other visible overlay, so at most one
            // cancel overlay stays open.
            bookListAdapter.setSelectedPosition(position);
            refreshCancelItems();
        }
    }

    @Override
    public void onCancelCollect(BookListBean bean, int position) {
        // The selection is cleared before the request, so the overlay closes at once. The outcome
        // arrives later as a CanleCollectEvent handled by cancleCollect.
        bookListAdapter.setSelectedPosition(-1);
        refreshCancelItems();

        PageItem.getInstance().cancelCollect(bean, position, bean.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean data) {
        String pageCode = data.pageCode;
        // Operation data is acted on only for this page's code and while the activity is not
        // finishing; handleOpDataUpdated uses the same filter.
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageCode()) && !isFinishing()) {
            OpDialogHelper.show(this, getPageCode(), data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataEvent event) {
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageCode()) && !isFinishing()) {
            OpDataHelper.refreshOpData(pageCode);
        }
    }

    @Override
    public void onItemClick(View view, BookListBean bean, int position) {
        // A click within 1000 ms of the last accepted click is ignored, and ignored clicks do not
        // move lastClickTime. With an accepted click at t, a click at t+800 is dropped and one at
        // t+1200 is accepted.
        if (isFastClick()) {
            return;
        }
        if (bean != null) {
            Intent intent = new Intent(this, BookListDetailActivity.class);
            // The detail screen receives the id as a string extra.
            intent.putExtra("book_list_detail_id", bean.id + "");
            startActivity(intent);
            JSONObject object = new JSONObject();
            try {
                object.put("booklistid", bean.id);
                StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr17201", "wkr1720101", -1, query(), System.currentTimeMillis(), -1, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (lastClickTime != 0 && (now - lastClickTime <= 1000)) {
            return true;
        }
        lastClickTime = now;
        return false;
    }


    @Override
    public void onClick(View v) {
        // Only the square button is handled here: it opens the book-list square and reports the
        // click.
        if (v.getId() == R.id.book_list_square) {
            ActivityNavigator.openBookListSquare(this);
            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr17202", "wkr1720201", -1, query(), System.currentTimeMillis(), -1, null);
        }
    }
}
