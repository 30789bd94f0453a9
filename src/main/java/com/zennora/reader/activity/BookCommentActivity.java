/*
 * Shows a book's comments in a pull-to-refresh list and opens the add-comment screen. The book id
 * from the intent must be at least 1, or the page shows a failure toast and closes. Each refresh
 * or load-more asks BookCommentPresenter for a page of comments, and the answer arrives as a
 * CommentPageRespBean on the main thread. The isRefreshing flag, set just before each request,
 * tells that handler which spinner to stop and whether the page replaces the list or is appended
 * to it.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.CommentPageRespBean;
import com.zennora.reader.mvp.presenter.BookCommentPresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作品评论页
 */
public class BookCommentActivity extends BaseActivity implements com.scwang.smartrefresh.layout.listener.OnRefreshListener,
        com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
    private int bookId = 0;

    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BaseRecyclerAdapter<CommentPageRespBean.DataBean.ItemsBean> adapter;
    private Toolbar toolbar;

    /**
     * Not read or written in the shown code; the adapter holds the items on screen.
     */
    List<CommentPageRespBean.DataBean.ItemsBean> commentInfoBeanList = new ArrayList<>();

    /**
     * Offset of the next request: 0 for a refresh, the adapter's current item count for load-more.
     */
    private int loadedCount = 0;
    private int pageSize = 10;
    /**
     * Set before each request and read when a response arrives, so it reflects the most recently
     * started request.
     */
    private boolean isRefreshing = true;

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        emptyView = findViewById(R.id.no_content);
        refreshLayout = findViewById(R.id.srl_book_comment);
        recyclerView = findViewById(R.id.rv_evaluate);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        isRefreshing = true;
        // Resetting to 0 asks for the first page, which the handler then uses to replace the whole
        // list.
        loadedCount = 0;
        BookCommentPresenter.getInstance().loadCommentPage(bookId, loadedCount, pageSize, false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefreshing = false;
        // Items already shown become the offset: after two full pages of 10, the next request
        // starts at 20 and asks for 10 more.
        loadedCount = adapter.getItemCount();
        BookCommentPresenter.getInstance().loadCommentPage(bookId, loadedCount, pageSize, true);

    }

    @Override
    protected void initContent() {

        setContentView(R.layout.activity_book_comment);
        initView();

        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.comment);

        Intent intent = getIntent();
        if (intent.hasExtra("book_id")) {
            bookId = intent.getIntExtra("book_id", 0);
        }
        // Any id below 1, including a missing extra that defaults to 0, ends the page before the
        // list is set up or anything is requested.
        if (bookId < 1) {
            ToastUtil.showToast(context, "载入失败");
            finish();
            return;
        }
        layoutManager = new LinearLayoutManager(this);
        (adapter = new BaseRecyclerAdapter<CommentPageRespBean.DataBean.ItemsBean>(this, 0, R.layout.item_comment) {
            @Override
            public void convert(int position, ViewHolder holder, int itemType, CommentPageRespBean.DataBean.ItemsBean itemsBean) {
                // A null or empty avatar URL falls back to the bundled default image.
                if (itemsBean.getUser().getAvatar() != null && !itemsBean.getUser().getAvatar().isEmpty()) {
                    holder.setImageUrl(R.id.img_head,itemsBean.getUser().getAvatar() );
                } else {
                    holder.setImageResource(R.id.img_head, R.drawable.default_avatar);
                }
                holder.setText(R.id.tv_user_name, itemsBean.getUser().getNickname());
                holder.setText(R.id.tv_content, itemsBean.getContent());
                holder.setText(R.id.tv_time, itemsBean.getTime());
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        int padding = DensityUtil.dp2px(getApplicationContext(), 10.0F);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        adapter.setMode(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPadding(0, padding, 0, 0);
        recyclerView.setAdapter(adapter);
        isRefreshing = true;
        loadedCount = 0;
        // Same offset 0 as onRefresh, but this first load passes true as the last argument.
        BookCommentPresenter.getInstance().loadCommentPage(bookId, loadedCount, pageSize, true);
    }

    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.ll_bottom:
            case R.id.tv_addevaluate:
                // Offline submission is blocked only when the network check mode is 0; in other
                // modes the add-comment page opens regardless.
                if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(this)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
                    return;
                }
                //添加评论
                if (bookId > 0) {
                    ActivityNavigator.openBookCommentAdd(context, bookId);
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommentPageList(CommentPageRespBean commentListRespBeanInfo) {
        // The spinner is stopped before the code is checked, so neither gesture stays stuck on an
        // error.
        if (isRefreshing) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        if (commentListRespBeanInfo.getCode() == 0) {
            CommentPageRespBean.DataBean pageBeanInfo = commentListRespBeanInfo.getData();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (isRefreshing) {
                // An empty first page swaps in the empty view and returns without touching the
                // adapter's data.
                if(pageBeanInfo == null || pageBeanInfo.getItems().isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                adapter.setData(pageBeanInfo.getItems());
            } else {
                // An empty load-more page changes nothing, so the list simply stops growing.
                if (pageBeanInfo != null && pageBeanInfo.getItems().size() > 0) {
                    adapter.appendData(pageBeanInfo.getItems());
                }
            }
        } else if (commentListRespBeanInfo.getCode() == -3) {
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.load_failed_retry);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(R.color.transparent);
    }

    /**
     * Returns the id read in initContent; 0 before that or when the extra is absent.
     */
    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected String getPageCode() {
        return "wkr22";
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

}
