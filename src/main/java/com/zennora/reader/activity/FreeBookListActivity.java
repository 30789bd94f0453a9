/*
 * Shows a paged list of free books for one tab, identified by tabKey, and reports show and click
 * statistics for each book. initContent reads the tab from the launching intent, builds the views
 * and asks FreePresenter for cached data. Pull, load-more, retry and loadData ask for network data
 * instead. Results arrive as FreeBookListRespBean events on the main thread in handleFreeBookList,
 * which uses the shared isRefresh flag and offset field to decide whether to replace the rows or
 * append to them. Every request path sets isRefresh before calling the presenter, because the
 * response handler reads it to tell a refresh from a load-more.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.mvp.presenter.FreePresenter;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.FreeBookListRespBean;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatisticsPosition;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 免费书单列表页面
 */
@Route(path = "/go/freelist")
public class FreeBookListActivity extends BaseActivity implements OnRefreshLoadMoreListener, StateView.StateListener {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapter<BookInfoBean> adapter;
    /**
     * Filled by ARouter injection only when the intent carries the router extra checked in
     * parseIntent; otherwise it is read from the "page_title" extra.
     */
    @Autowired(name = "title")
    String title;
    /**
     * Required: parseIntent finishes the activity when it is empty, so the switch statements below
     * get a non-null key. It also builds the page and stat codes, e.g. "abc" gives page code
     * "wkr11_abc".
     */
    @Autowired(name = "tab_key")
    String tabKey;

    /**
     * Passed unchanged to every presenter request; stays null unless the intent carries the router
     * extra.
     */
    private String source = null;
    private LinearLayoutManager layoutManager;
    /**
     * Number of items already loaded and the start of the next request. It is reset to 0 on each
     * full reload and advanced by the size of each non-empty page, e.g. two pages of 10 give
     * offset 20 for the third request.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * True while the pending request is a full reload (initial load, pull, retry, loadData) and
     * false for load-more; handleFreeBookList reads it to choose between replacing and appending
     * rows.
     */
    private boolean isRefresh;

    private StateView stateView;
    /**
     * Reports a show event for each position the listener marks as exposed; it is reset with the
     * RecyclerView whenever a refresh replaces the list data.
     */
    private ExposureScrollListener scrollListener =
            new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
                @Override
                public void onItemExposed(int pos) {
                    BookInfoBean bookInfoBean = adapter.getItem(pos);
                    // A null item ends the handler without any report.
                    if (bookInfoBean == null) return;

                    StatisticsPosition position = null;
                    // Maps the tab key to a statistics position; a key matching no case leaves it
                    // null.
                    switch (tabKey) {
                        case "mjxz":
                            position = StatCodes.FREE_LIST_MJXZ;
                            break;
                        case "xsmf":
                            position = StatCodes.FREE_LIST_XSMF;
                            break;
                        case "mfxs":
                            position = StatCodes.FREE_LIST_MFXS;
                            break;
                    }
                    if (bookInfoBean != null) {
                        StatParams statParams = new StatParams();
                        statParams.put("is_ad_desc", bookInfoBean.is_ad_desc());
                        // Each exposure sends two reports with the same page code, stat code, book
                        // id and is_ad_desc parameter: a conversion-rate event and a show event.
                        EventReporter.getInstance().reportEvent("native", getExtSourceId(), getPageCode(), getStatCode(), "wx_book_store_conversion_rate_event", -1, query(), System.currentTimeMillis(), null, bookInfoBean.getId(), statParams);
                        StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), getStatCode(), null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), statParams);
                    }
                }
            });


    /**
     * Stat code for the block, e.g. tab key "mfxs" gives "wkr1101_mfxs"; the click handler builds
     * the same string inline.
     */
    private String getStatCode() {
        return "wkr1101_" + tabKey;
    }


    @Override
    protected void initContent() {
        // Stops setup when the tab key is missing; parseIntent has already called finish, so no
        // layout is set and no request is made.
        if (!parseIntent()) return;
        setContentView(R.layout.activity_free_book_list);
        initView();
        setSupportActionBar(toolbar);
        // Default title from resources, replaced below only when the title from the intent is
        // non-empty.
        setToolbarTitle(R.string.today_free);

        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }


        initRecyclerView();
        // The first request is marked as a refresh, so its response replaces the list and ends the
        // refresh header.
        stateView.showLoading();
        stateView.setStateListener(this);
        isRefresh = true;
        // The first load reads the presenter's cache from offset 0.
        FreePresenter.getInstance().requestCache(tabKey, source, offset, pageSize);
    }


    @Override
    protected String getPageCode() {
        return "wkr11_" + tabKey;
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_free);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        stateView = (StateView) findViewById(R.id.stateView);
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        // With the router extra present, the source comes from it and ARouter fills title and
        // tabKey by their @Autowired names; otherwise the plain extras "tab_key" and "page_title"
        // are read.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            source = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            tabKey = intent.getStringExtra("tab_key");
            title = intent.getStringExtra("page_title");
        }

        // Either path can leave tabKey empty; the activity then shows a missing-params toast and
        // finishes.
        if (TextUtils.isEmpty(tabKey)) {
            ToastUtil.showToast(context, getString(R.string.missing_params));
            finish();
            return false;
        }
        return true;
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        BookListDivider divider = new BookListDivider(context, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);
        adapter = new RecyclerAdapter<BookInfoBean>(this, R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int position, BookInfoBean item) {
                TomatoImageGroup imageGroup = ((TomatoImageGroup) holder.getView(R.id.tomatoImageGroup));
                imageGroup.setData(item.getCover(), item.getMark());
                holder.setText(R.id.txt_book_name, item.getName());
                holder.setText(R.id.txt_auth, item.getAuthor_name());
                holder.setText(R.id.txt_desc, item.getDescription());
                holder.setText(R.id.txt_cate, item.getCate1_name());
                holder.setText(R.id.txt_finish, item.getFinish_cn());
                holder.setText(R.id.txt_word_count, item.getWord_count_cn());
                // Both branches are needed because recycled holders keep the visibility set for
                // their previous row; null or empty category names hide the view.
                if (null == item.getCate1_name() || item.getCate1_name().isEmpty()) {
                    holder.getView(R.id.txt_cate).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.txt_cate).setVisibility(View.VISIBLE);
                }

            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored.
                if (position < 0) return;
                BookInfoBean item = adapter.getItem(position);
                // Entrance codes are set only for the keys ending in "_f"; any other key leaves
                // the entrance code unchanged.
                switch (tabKey) {
                    case "mjxz_f":
                        EventTracker.get().setEntranceCode(StatCodes.FREE_LIST_MJXZ.code, -1);
                        break;
                    case "xsmf_f":
                        EventTracker.get().setEntranceCode(StatCodes.FREE_LIST_XSMF.code, -1);

                        break;
                    case "mfxs_f":
                        EventTracker.get().setEntranceCode(StatCodes.FREE_LIST_MFXS.code, -1);
                        break;
                }
                // Records this tab's block code as the last block before the detail page is
                // opened.
                if (!TextUtils.isEmpty(tabKey)) {
                    String statCode = "wkr1101_" + tabKey;
                    StatManager.getInstance().setLastBlock(statCode);
                }
                // Opens the book detail, then sends a conversion-rate event and a click event with
                // the same parameters as the exposure report.
                if (item != null) {
                    ActivityNavigator.openBookDetailToRead(context, item.getId(), item.getName(), true);
                    StatParams statParams = new StatParams();
                    statParams.put("is_ad_desc", item.is_ad_desc());
                    EventReporter.getInstance().reportEvent("native", getExtSourceId(), getPageCode(), getStatCode(), "wx_book_store_conversion_rate_event", -1, query(), System.currentTimeMillis(), null, item.getId(), statParams);
                    StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), getStatCode(), null, -1, query(), System.currentTimeMillis(), item.getId(), statParams);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh restarts paging from offset 0 over the network.
        isRefresh = true;
        offset = 0;
        FreePresenter.getInstance().requestNetwork(tabKey, source, offset, pageSize);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Load-more keeps the current offset, which handleFreeBookList advanced by the size of the
        // previous page.
        isRefresh = false;
        FreePresenter.getInstance().requestNetwork(tabKey, source, offset, pageSize);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeBookList(FreeBookListRespBean respBean) {
        // Ends whichever indicator started this request: the refresh header directly, or the
        // load-more footer through the posted finishRefresh.
        if (isRefresh) refreshLayout.finishRefresh();
        else finishRefresh();
        if (respBean.getCode() == 0) {
            BookIndexModel dataBean = respBean.getData().getItems();
            // A successful response with no data object, no list or an empty list shows the
            // no-data state on refresh and marks no more data on load-more; offset stays
            // unchanged.
            if (null == dataBean || null == dataBean.getList() || dataBean.getList().isEmpty()) {
                if (isRefresh) stateView.showNoData();
                else refreshLayout.setNoMoreData(true);
            } else {
                List<BookInfoBean> list = dataBean.getList();
                // e.g. offset 10 and a page of 7 rows gives 17 for the next load-more.
                offset += list.size();
                // A refresh resets exposure tracking and replaces the adapter data; load-more
                // appends.
                if (isRefresh) {
                    scrollListener.reset(recyclerView);
                    adapter.setData(list);
                } else adapter.addData(list);
                // Any non-empty page turns load-more back on and hides the state view.
                refreshLayout.setNoMoreData(false);
                stateView.hide();
            }

        } else {
            // Codes -3 and -1 show different toasts, and other non-zero codes show none. Only a
            // failed refresh shows the retry state; a failed load-more keeps the rows already
            // shown.
            if (respBean.getCode() == -3) {
                ToastUtil.showToast(R.string.network_exception_tips);
            } else if (respBean.getCode() == -1) {
                ToastUtil.showToast(R.string.load_failed_retry);
            }
            if (isRefresh) {
                stateView.showRetry();
            }
        }

    }


    @Override
    protected void loadData() {
        // Full reload from offset 0, from the network when connected and from the cache otherwise.
        isRefresh = true;
        offset = 0;
        if (NetworkUtil.isNetworkConnected(this)) {
            FreePresenter.getInstance().requestNetwork(tabKey, source, offset, pageSize);
        } else {
            FreePresenter.getInstance().requestCache(tabKey, source, offset, pageSize);
        }
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void onRetry() {
        // Retry from the state view reloads from offset 0 over the network and shows the loading
        // state while waiting.
        isRefresh = true;
        offset = 0;
        stateView.showLoading();
        FreePresenter.getInstance().requestNetwork(tabKey, source, offset, pageSize);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the state view, including the result of the system settings
        // screen opened in onOpenSettings.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public void onOpenSettings(int colorId) {
        ActivityNavigator.openSystemSettingsForResult(this, colorId, true);

    }

    @Override
    protected void setStatusBarColor(int colorId) {
        // Ignores the requested color and always passes transparent, matching
        // isTransparentStatusBar.
        super.setStatusBarColor(R.color.transparent);
    }


    // Ends the load-more state on the next frame, unless the activity is going away.
    private void finishRefresh() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the activity has started finishing or been
                // destroyed; it then returns without touching the layout.
                if (isDestroyed() || isFinishing()) return;
                // A delay of 0 ends load-more at once when the runnable runs.
                refreshLayout.finishLoadMore(0);
            }
        });
    }
}
