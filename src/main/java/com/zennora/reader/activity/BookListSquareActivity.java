/*
 * Shows a paged, pull-to-refresh list of book lists and reports exposure, click and scroll
 * statistics for it. initContent injects the routed title, builds the views and asks
 * BookListPresenter for page 0. Results arrive asynchronously as a BookListSquareRespBean on a
 * main-thread EventBus subscriber, which replaces or appends adapter data and switches between the
 * content, empty and retry states. isRefresh and page are shared between the request paths
 * (refresh, load more, retry) and that handler, so each path sets them before calling the
 * presenter. Collect-status and operation-dialog events from elsewhere also arrive through
 * EventBus subscribers.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.event.ChangeBookListCollectStatusEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.mvp.model.BookListBean;
import com.zennora.reader.mvp.model.RespBean.BookListSquareRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.presenter.BookListPresenter;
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
import com.alibaba.android.arouter.launcher.ARouter;

@Route(path = "/go/booklistsquare")
public class BookListSquareActivity extends BaseActivity
        implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener, OpDialogListener, StateView.StateListener {
    /**
     * Filled by ARouter.inject in initContent from the page_title parameter and keeps this default
     * when the route carries none; initTitle sets no text when it is empty.
     */
    @Autowired(name = "page_title")
    String pageTitle = "书单广场";
    private Toolbar toolbar;
    private StateView stateView;
    private TextView toolbarTitle;
    private WKRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Tells handleBookIndexPage whether the pending response replaces the list (true) or is
     * appended to it (false), and which refresh-layout indicator to stop.
     */
    private boolean isRefresh;
    /**
     * Zero-based index of the last requested page; load more advances it and a failed load more
     * rolls it back, so the same page is asked for again.
     */
    private int page;
    private RecyclerAdapter<BookListBean> adapter;
    /**
     * Sends a show statistic with the item's book list id for each position the scroll listener
     * reports as exposed.
     */
    private ExposureScrollListener exposureListener =
            new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
                @Override
                public void onItemExposed(int pos) {
                    LogUtil.debug("当前item 显示=" + pos);
                    // Positions can be reported before data arrives or after the list shrinks, so
                    // anything outside 0..itemCount-1 is ignored instead of indexing past the
                    // data.
                    try {
                        if (adapter == null) {
                            return;
                        }
                        if (pos < 0) {
                            return;
                        }
                        if (pos >= adapter.getItemCount()) {
                            return;
                        }
                        BookListBean bookListBean = adapter.getData().get(pos);
                        if (bookListBean == null) {
                            return;
                        }
                        JSONObject data = new JSONObject();
                        data.put("booklistid", bookListBean.id);
                        StatManager.getInstance()
                                .onShowEvent(getExtSourceId(), getPageCode(),
                                        "wkr17101",
                                        "wkr1710101", -1,
                                        query(), System.currentTimeMillis(), -1, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    /**
     * Views of the row bound most recently; bindItemView reassigns them for every row, so they
     * only ever point at the last row's views.
     */
    private ImageView coverImage1;
    private ImageView coverImage2;
    private ImageView coverImage3;
    private TextView itemTitle;
    private TextView itemDesc;
    private LinearLayout collectLayout;
    private LinearLayout collectBottomLayout;
    /**
     * Time of the last accepted item click, 0 until the first one; read and updated only by
     * isFastClick.
     */
    private long lastClickTime;

    /**
     * Ends the load-more indicator with zero delay. It is posted to the recycler's queue and
     * skipped if the activity is finishing or destroyed by the time it runs.
     */
    private void scrollToTop() {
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

    /**
     * Binds one row: hides both collect layouts, sets the title, builds the description line and
     * loads up to three covers through Glide.
     */
    private void bindItemView(View view, BookListBean bookModel) {

        coverImage1 = view.findViewById(com.novel.reader.lian.R.id.item_book_list_image_1);
        coverImage2 = view.findViewById(com.novel.reader.lian.R.id.item_book_list_image_2);
        coverImage3 = view.findViewById(com.novel.reader.lian.R.id.item_book_list_image_3);
        itemTitle = view.findViewById(com.novel.reader.lian.R.id.item_book_list_title);
        itemDesc = view.findViewById(com.novel.reader.lian.R.id.item_book_list_desc);
        collectLayout = view.findViewById(com.novel.reader.lian.R.id.item_book_list_collect_layout);
        TextView updateTime = view.findViewById(com.novel.reader.lian.R.id.item_book_list_updatetime);
        ImageView more = view.findViewById(com.novel.reader.lian.R.id.item_book_list_more);
        FrameLayout cancle = view.findViewById(com.novel.reader.lian.R.id.item_book_list_cancle_collect);
        collectBottomLayout =
                view.findViewById(com.novel.reader.lian.R.id.item_book_list_collect_bottom_layout);

        collectLayout.setVisibility(View.GONE);
        collectBottomLayout.setVisibility(View.GONE);

        if (bookModel != null) {
            itemTitle.setText(bookModel.name);
            // A null or empty count is shown as 0.
            String book_num =
                    bookModel.book_num == null || "".equals(bookModel.book_num) ? "0" : bookModel.book_num;
            String collected_num =
                    bookModel.collected_num == null || "".equals(bookModel.collected_num) ? "0"
                            : bookModel.collected_num;
            // Example: user_name "A", book_num "5", collected_num null gives "A · 5部 · 0收藏"; with
            // no user name the line starts at the book count.
            StringBuilder desc = new StringBuilder("");
            if (bookModel.user_name != null && !"".equals(bookModel.user_name)) {
                desc.append(bookModel.user_name).append(" · ");
            }
            desc.append(book_num)
                    .append("部")
                    .append(" · ")
                    .append(collected_num)
                    .append("收藏");
            itemDesc.setText(desc.toString());
            // Rows are recycled, so all three images are cleared first; otherwise a row with fewer
            // covers would keep the previous row's images.
            coverImage1.setImageDrawable(null);
            coverImage2.setImageDrawable(null);
            coverImage3.setImageDrawable(null);
            // The first cover always goes to coverImage3, the second to coverImage1 and the third
            // to coverImage2. With one cover only coverImage3 is filled, covers past the third are
            // ignored, and an empty list loads nothing.
            if (bookModel.cover != null) {
                if (bookModel.cover.size() == 1) {
                    GlideUtils.loadImgFromUrl(context, bookModel.cover.get(0), coverImage3);
                } else if (bookModel.cover.size() == 2) {
                    GlideUtils.loadImgFromUrl(context, bookModel.cover.get(0), coverImage3);
                    GlideUtils.loadImgFromUrl(context, bookModel.cover.get(1), coverImage1);
                } else if (bookModel.cover.size() > 2) {
                    GlideUtils.loadImgFromUrl(context, bookModel.cover.get(0), coverImage3);
                    GlideUtils.loadImgFromUrl(context, bookModel.cover.get(1), coverImage1);
                    GlideUtils.loadImgFromUrl(context, bookModel.cover.get(2), coverImage2);
                }
            }
        }
    }

    /**
     * Sets up a vertical list whose adapter delegates each row to bindItemView. It also wires the
     * click handler, this activity as refresh and load-more listener, the exposure listener and a
     * touch listener that reports scroll direction.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter<BookListBean>(this, com.novel.reader.lian.R.layout.item_book_list_square) {
            @Override
            public void convert(ViewHolder holder, int position, BookListBean item) {
                bindItemView(holder.itemView, item);
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Drops clicks within one second of the last accepted one, so a double tap does
                // not open the detail page twice or send two click statistics.
                if (isFastClick()) {
                    return;
                }
                BookListBean bookListBean = adapter.getItem(postion);
                if (bookListBean != null) {
                    Intent intent = new Intent(BookListSquareActivity.this, BookListDetailActivity.class);
                    // The id is passed as a String extra.
                    intent.putExtra("book_list_detail_id", "" + bookListBean.id);
                    startActivity(intent);
                    //上报
                    JSONObject data = new JSONObject();
                    try {
                        data.put("booklistid", bookListBean.id);
                        StatManager.getInstance()
                                .onClickEvent(getExtSourceId(), getPageCode(), "wkr17101",
                                        "wkr1710101", -1, query(),
                                        System.currentTimeMillis(), -1, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(this);

        recyclerView.addOnScrollListener(exposureListener);
        recyclerView.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {
            @Override
            public void onTouchChanged(float distance) {
                // A positive touch distance is reported as direction -1; zero or a negative
                // distance is reported as 1.
                int direction = 1;
                if (distance > 0) {
                    direction = -1;
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("direction", direction);
                    StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null,
                            "wkr27010456", -1, query(),
                            System.currentTimeMillis(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tries 18sp first and, after layout, checks with breakText how many characters fit in the
     * measured width. If fewer than the whole title fit, the size drops to 16sp. The work is
     * posted because the measured width is 0 before layout.
     */
    private void initTitle() {
        if (StringUtil.isEmpty(pageTitle)) {
            return;
        }
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        toolbarTitle.post(new Runnable() {
            @Override
            public void run() {
                int width = toolbarTitle.getMeasuredWidth();
                int charPosition = toolbarTitle.getPaint().breakText(pageTitle, true, width, null);
                if (charPosition < pageTitle.length()) {
                    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                toolbarTitle.setText(pageTitle);
            }
        });
    }

    /**
     * Returns true only when the last accepted click was at most 1000 ms ago, and a rejected click
     * leaves lastClickTime unchanged. Example: clicks at 0, 600 and 1200 ms give accepted,
     * rejected, accepted, since 1200 is measured from 0.
     */
    private boolean isFastClick() {
        long currTime = System.currentTimeMillis();
        if (lastClickTime == 0) {
            lastClickTime = currTime;
            return false;
        } else if (currTime - lastClickTime > 1000) {
            lastClickTime = currTime;
            return false;
        }
        return true;
    }

    private void showError() {
        stateView.showRetry();
        recyclerView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        stateView.showNoData();
        recyclerView.setVisibility(View.GONE);
    }

    private void initView() {
        toolbar = findViewById(com.novel.reader.lian.R.id.toolbar);
        stateView = findViewById(com.novel.reader.lian.R.id.stateView);
        toolbarTitle = findViewById(com.novel.reader.lian.R.id.toolbar_title);
        recyclerView = findViewById(com.novel.reader.lian.R.id.recycler_view_book_page);
        refreshLayout = findViewById(com.novel.reader.lian.R.id.srl_book_page_list);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh restarts at page 0, and the response replaces the list.
        isRefresh = true;
        page = 0;
        BookListPresenter.getInstance().loadBookList(page, 10, false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefresh = false;
        // The page is advanced before the request; handleBookIndexPage decrements it again if the
        // request fails.
        page += 1;
        BookListPresenter.getInstance().loadBookList(page, 10, false);
    }

    /**
     * Called from the state view's retry; shows loading and reloads from page 0 through loadData.
     */
    @Override
    public void onRetry() {
        stateView.showLoading();
        loadData();
    }

    /**
     * The order matters: inject must run before initTitle reads pageTitle, and initView before
     * anything touches the views. isRefresh is true, so the first response replaces the adapter
     * data. This first request passes true as the last argument, while refresh and load more pass
     * false.
     */
    @Override
    protected void initContent() {
        ARouter.getInstance().inject(this);
        setContentView(com.novel.reader.lian.R.layout.activity_book_list_square);
        initView();
        setSupportActionBar(toolbar);
        initTitle();
        initRecyclerView();
        isRefresh = true;
        stateView.setStateListener(this);
        stateView.showLoading();
        BookListPresenter.getInstance().loadBookList(0, 10, true);
    }

    /**
     * Marks the first item whose id equals the event id as collected, adds one to its count (for
     * example "12" becomes "13"), then redraws the whole list. If collected_num cannot be parsed,
     * is_collect stays 1 and the loop goes on to later items instead of stopping.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeCollectStatus(ChangeBookListCollectStatusEvent event) {
        String id = event.id;
        if (id != null && adapter != null && adapter.getData() != null
                && adapter.getData().size() > 0) {
            List<BookListBean> data = adapter.getData();
            for (BookListBean bookListBean : data) {
                if (bookListBean == null) {
                    continue;
                }
                if (bookListBean.id != null) {
                    if (bookListBean.id.equals(id)) {
                        //设置当前状态和数量
                        bookListBean.is_collect = 1;
                        try {
                            String collected_num = bookListBean.collected_num;
                            int num = Integer.valueOf(collected_num).intValue();
                            bookListBean.collected_num = "" + (num + 1);
                        } catch (Exception e) {
                            continue;
                        }
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A retry from the operation dialog is handled like the state view's retry.
     */
    @Override
    public void onOpenDialogRetry() {
        onRetry();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookIndexPage(BookListSquareRespBean respBean) {
        // Only responses of BOOK_LIST_SQUARE_DATA_TYPE are handled; other types are ignored.
        if (respBean.type == BookListSquareRespBean.BOOK_LIST_SQUARE_DATA_TYPE) {
            // The indicator matching the request is stopped before the code is checked, so neither
            // spinner stays on after a failure.
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                scrollToTop();
            }

            if (respBean.getCode() == 0) {
                // On success a refresh replaces the adapter data and a load more appends to it.
                // Only an empty result after that shows the empty state.
                List<BookListBean> list = respBean.getData().getList();
                if (isRefresh) {
                    adapter.setData(list);
                } else {
                    adapter.addData(list);
                }
                if (adapter.getData() == null || adapter.getData().isEmpty()) {
                    showEmpty();
                } else {
                    showContent();
                }
            } else {
                // A failed load more rolls the page back: if page 2 fails, page returns to 1 and
                // the next load more asks for 2 again.
                if (!isRefresh && page > 0) {
                    page -= 1;
                }
                // Code -3 gets the network-problem toast; any other non-zero code gets the generic
                // load-failed toast.
                if (respBean.getCode() == -3) {
                    ToastUtil.showToast(getApplicationContext(), com.novel.reader.lian.R.string.network_exception_tips);
                } else {
                    ToastUtil.showToast(getApplicationContext(), com.novel.reader.lian.R.string.load_failed_retry);
                }
                // Rows already loaded stay visible after a failure; the retry view replaces the
                // list only when nothing has been loaded.
                if (adapter.getData() == null || adapter.getData().isEmpty()) {
                    showError();
                } else {
                    showContent();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean rspData) {
        String pageCode = rspData.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageCode()) && !isFinishing()) {
            OpDialogHelper.show(BookListSquareActivity.this, getPageCode(), rspData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataEvent event) {
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getPageCode()) && !isFinishing()) {
            OpDataHelper.refreshOpData(pageCode);
        }
    }

    /**
     * Reloads from page 0 as a refresh. The last presenter argument is false when a network is
     * connected and true otherwise.
     */
    @Override
    protected void loadData() {
        isRefresh = true;
        page = 0;
        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            BookListPresenter.getInstance().loadBookList(page, 10, false);
        } else {
            BookListPresenter.getInstance().loadBookList(page, 10, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onOpenSettings(int requestCode) {
        ActivityNavigator.openSystemSettingsForResult(this, requestCode, true);
    }

    @Override
    protected boolean isStatusBarFitEnabled() {
        return true;
    }

    /**
     * Page code sent with every statistic event here and used to match operation-data events to
     * this screen.
     */
    @Override
    protected String getPageCode() {
        return "wkr171";
    }

    /**
     * Ignores the requested color and always passes the transparent color resource to the base
     * class.
     */
    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(com.novel.reader.lian.R.color.transparent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
