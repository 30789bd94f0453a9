/*
 * Shows books for a tab, channel and route in a MustSeeAdapter. It loads pages of 10 through
 * BookCachePresenter.loadBookIndex and receives them in handleOpDataUpdated. The first load runs
 * from initContent with the loading state shown. Reaching the end of the list calls
 * loadData(false), whose offset is the adapter's current data size. Tapping a book opens the
 * reader for a result and records its position, so that row is rebound when a result with request
 * code 1001 arrives.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.ad.bases.utils.CollectionUtils;
import com.zennora.reader.adapter.base.MustSeeAdapter;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexPageRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKLinearLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookStoreMustSeeActivity extends BaseActivity
        implements MustSeeAdapter.OnBookClickListener {
    private StateView stateView;
    private SmartRefreshLayout refreshLayout;
    private MustSeeAdapter adapter;
    private String tabKey;
    private String pageTitle;
    private int clickedPosition;
    private String channelKey;
    private String route;
    private String abTestKey;

    private void loadData(boolean isFirst) {
        if (isFirst) {
            stateView.showLoading();
        }
        // Offset is the number of items already held, for example 10 after one full page; it is 0
        // when no adapter exists yet.
        int offset = adapter != null ? adapter.getData().size() : 0;
        BookCachePresenter.getInstance().loadBookIndex(requestTag, route, tabKey, channelKey, offset, 10, true, abTestKey);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Each field is set only when its extra is present, so a missing one stays null and is
        // passed to loadBookIndex as null.
        if (intent.hasExtra("tab_key")) {
            this.tabKey = getIntent().getStringExtra("tab_key");
        }
        if (intent.hasExtra("page_title")) {
            this.pageTitle = getIntent().getStringExtra("page_title");
        }
        if (intent.hasExtra("channel_key ")) {
            this.channelKey = getIntent().getStringExtra("channel_key ");
        }
        if (intent.hasExtra("route")) {
            this.route = getIntent().getStringExtra("route");
        }
        if (intent.hasExtra("taichi_ab_key ")) {
            this.abTestKey = getIntent().getStringExtra("taichi_ab_key ");
        }

    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title comes from pageTitle, so readIntentExtras must have run before this method.
        toolbar.setTitle(pageTitle);
        setSupportActionBar(toolbar);
         stateView=findViewById(R.id.stateView);
        refreshLayout = findViewById(R.id.smart_layout);
        RecyclerView rvList = findViewById(R.id.rv_list);
        WKLinearLayoutManager layoutManager = new WKLinearLayoutManager(this, WKLinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(layoutManager);
        // With no item animator, notifyItemChanged after returning from the reader rebinds the row
        // without an animation.
        rvList.setItemAnimator(null);
        adapter = new MustSeeAdapter(this, getExtSourceId(), this);
        rvList.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_book_store_must_see);
        // Extras are read before initView and loadData because the toolbar title and the request
        // parameters come from them.
        readIntentExtras();

        initView();
        loadData(true);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(BookIndexPageRespBean respBean) {
        if (isFinishing() || isFinishing()) {
            return;
        }

        // The loading view is hidden and load-more is ended for every response, including null or
        // empty ones.
        stateView.hide();
        refreshLayout.finishLoadMore();
        if (respBean != null && respBean.getData() != null && respBean.getData().getItems() != null) {
            // A non-empty list goes to the adapter through setData; an empty or missing list
            // leaves the current items as they are.
            if (!CollectionUtils.isEmpty(respBean.getData().getItems().getList())) {
                adapter.setData(respBean.getData().getItems().getList());
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected String getPageCode() {
        return "wkr281";
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected int getBookId() {
        return 0;
    }

    @Override
    public void onItemClick(View v, BookInfoBean mustSeeBookBean, int position) {
        // The position is stored before the book check, so it is updated even for clicks that open
        // nothing.
        clickedPosition = position;
        // Clicks without a nested book are ignored: nothing opens and nothing is reported.
        if (mustSeeBookBean != null && mustSeeBookBean.book != null) {
            ActivityNavigator.openReadBookForResult(this, mustSeeBookBean.book.getId(),
                    mustSeeBookBean.book.getUpack_rec_id(), mustSeeBookBean.book.getCpack_uni_rec_id());
            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), null,
                    "wkr2810101", -1, null, System.currentTimeMillis(), mustSeeBookBean.book.getId(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinds only the row saved in clickedPosition by onItemClick.
        if (requestCode == 1001 && adapter != null) {
            adapter.notifyItemChanged(clickedPosition);
        }
    }
}
