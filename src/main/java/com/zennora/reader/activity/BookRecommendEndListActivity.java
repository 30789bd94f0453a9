/*
 * Lists further end-of-book recommendations for the book id from the intent inside a
 * SmartRefreshLayout, ten per request. Requests go through BookCachePresenter, and results return
 * as RecommendEndListRespBean EventBus events on the main thread. isRefreshing is set before each
 * request and tells the handler whether to replace the list or append to it. Pull-to-refresh
 * restarts at offset 0, load-more uses the current item count as the offset, and item clicks and
 * exposures are reported under wkr3301.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.RecommendEndListRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookRecommendEndListActivity extends BaseActivity implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private RecyclerAdapter<BookInfoBean> adapter;
    /**
     * Shared between the request methods and handleBookRecommendPage; true means the next response
     * replaces the list and stops the refresh indicator, false means it is appended and stops
     * load-more.
     */
    private boolean isRefreshing;
    private int bookId;
    /**
     * Number of items already shown when the request was made; with 20 items listed, load-more
     * asks for offset 20.
     */
    private int offset;

    @Override
    protected void initContent() {
        setupWindow();
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_book_page_list_no_binding);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view_book_page);
        refreshLayout = findViewById(R.id.srl_book_page_list);
    }

    private void initData() {
        bookId = getIntent().getIntExtra("book_id", -1);
        setSupportActionBar(toolbar);
        setToolbarTitle("书荒推荐站");
        setupRecyclerView();
        // The first load is treated as a refresh, so its result replaces the empty list.
        isRefreshing = true;
        offset = 0;
        BookCachePresenter.getInstance().loadRecommendEndList(bookId, offset, 10, true);
    }

    @Override
    protected void setStatusBarColor(int statusbarMode) {
        super.setStatusBarColor(R.color.transparent);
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
        return "wkr33";
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        BookListDivider itemDecoration = new BookListDivider(this.context);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new RecyclerAdapter<BookInfoBean>(this, R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int position, BookInfoBean bookInfoBean) {
                ((TomatoImageGroup) holder.getView(R.id.tomatoImageGroup)).setData(bookInfoBean.getCover(), bookInfoBean.getMark());
                holder.setText(R.id.txt_book_name, bookInfoBean.getName());
                // Assumes a non-null description; surrounding whitespace is trimmed before
                // display.
                holder.setText(R.id.txt_desc, bookInfoBean.getDescription().trim());
                holder.setText(R.id.txt_auth, bookInfoBean.getAuthor_name());
                holder.setText(R.id.txt_cate, bookInfoBean.getCate1_name());
                holder.setText(R.id.txt_finish, bookInfoBean.getFinish_cn());
                holder.setText(R.id.txt_word_count, bookInfoBean.getWord_count_cn());

            }
        };

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StatManager.getInstance().setCurrentItemCode("wkr3301");
                BookInfoBean bookInfoBean = adapter.getItem(position);
                ActivityNavigator.openBookDetailSimple(context, bookInfoBean.getId(), bookInfoBean.getName(), true);
                if (bookInfoBean != null) {
                    StatManager.getInstance().onClickEvent(getExtSourceId(),
                            getPageCode(),
                            "wkr3301", null, getBookId(), query(),
                            System.currentTimeMillis(), bookInfoBean.getId(), null);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(exposureListener);

        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookRecommendPage(RecommendEndListRespBean bean) {
        if (isRefreshing) {
            // Reset only on refresh, so a fresh first page has its rows reported as exposed again.
            exposureListener.reset(recyclerView);
            refreshLayout.finishRefresh();
        } else {
            scrollToTop();
        }
        if (bean.getCode() == 0) {
            if (bean.getData() != null && bean.getData().getItems() != null) {

                List<BookInfoBean> items = bean.getData().getItems();
                if (isRefreshing) {
                    adapter.setData(items);
                } else {
                    adapter.addData(items);
                }
            }
        } else if (bean.getCode() == -3) {
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        isRefreshing = false;
        // Using the adapter count as the offset makes each load-more continue after the last row
        // shown.
        offset = adapter.getItemCount();
        BookCachePresenter.getInstance().loadRecommendEndList(bookId, offset, 10, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        isRefreshing = true;
        offset = 0;
        BookCachePresenter.getInstance().loadRecommendEndList(bookId, offset, 10, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void scrollToTop() {
        // Despite the name, this posts finishLoadMore with no delay onto the view's queue; the
        // destroyed and finishing check keeps it from touching the layout after the activity ends.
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

    private ExposureScrollListener exposureListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            // Negative positions are ignored, and a null item from the adapter produces no report.
            if(position<0){
                return;
            }
            BookInfoBean bean = adapter.getItem(position);
            if(bean != null){
                StatManager.getInstance().onShowEvent(getExtSourceId(),
                        getPageCode(),
                        "wkr3301", null, getBookId(), query(),
                        System.currentTimeMillis(), bean.getId(), null);
            }
        }
    });
}
