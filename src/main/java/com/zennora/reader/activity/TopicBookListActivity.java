/*
 * Shows a topic's book list for the tab key passed in the intent. The list is requested through
 * the TopicPresenter singleton, and the result comes back as a TopicBookListRespbean posted on
 * EventBus and delivered on the main thread. initContent reads the intent, wires the views and
 * requests page pageIndex. handlerBookList replaces the shared books list, resets exposure
 * tracking and hands the list to the adapter. The click handler and the exposure listener index
 * into books by adapter position, so books must always match what the adapter holds. A response
 * code of -3 swaps the list for a no-network panel whose buttons use the base activity's
 * set-network and retry actions.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.mvp.model.RespBean.TopicBookListRespbean;
import com.zennora.reader.mvp.presenter.TopicPresenter;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicBookListActivity extends BaseActivity implements OnRefreshListener {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private RecyclerAdapter<TopicBookListRespbean.DataBean.ItemsBean> adapter;
    private SmartRefreshLayout refreshLayout;
    private List<TopicBookListRespbean.DataBean.ItemsBean> books;
    /**
     * Page sent with every request and used as the entrance-code value on clicks; nothing here
     * changes it from 0.
     */
    private int pageIndex = 0;
    private View noNetworkView;
    private View settingButton;
    private View retryButton;
    /**
     * Parsed from the tab_key string extra in initContent and sent with every list request.
     */
    private int tabKey = 0;

    /**
     * For each position the listener reports as exposed, looks the item up in books and logs a
     * show event with the item id; negative positions and null entries are skipped.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            if (position < 0) {
                return;
            }
            TopicBookListRespbean.DataBean.ItemsBean item = books.get(position);
            if (item != null) {
                StatManager.getInstance().onShowEvent(getExtSourceId(),
                        getPageCode(), "wkr4401", null, -1,
                        query(), System.currentTimeMillis(), item.getId(), null);
            }
        }
    });

    /**
     * Must run after initView, because it attaches the divider, adapter, layout manager and scroll
     * listener to views found there, and it registers this activity as the pull-to-refresh
     * listener.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        BookListDivider dividerItemDecoration = new BookListDivider(context,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new RecyclerAdapter<TopicBookListRespbean.DataBean.ItemsBean>(this, R.layout.item_book_list) {

            @Override
            public void convert(ViewHolder holder, int position,
                                TopicBookListRespbean.DataBean.ItemsBean itemsBean) {
                // The cover and mark go to the image group; every other field is a plain text
                // binding into item_book_list.
                TomatoImageGroup imageGroup = (TomatoImageGroup) holder.getView(R.id.tomatoImageGroup);
                imageGroup.setData(itemsBean.getCover(), itemsBean.getMark());
                holder.setText(R.id.txt_book_name, itemsBean.getName());
                holder.setText(R.id.txt_auth, itemsBean.getAuthor_name());
                holder.setText(R.id.txt_desc, itemsBean.getDescription());
                holder.setText(R.id.txt_cate, itemsBean.getCate1_name());
                holder.setText(R.id.txt_finish, itemsBean.getFinish_cn());
                holder.setText(R.id.txt_word_count, itemsBean.getWord_count_cn());
            }
        };

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click records the block code, sets the entrance code with pageIndex, opens
                // book detail by id and name, and then logs a click event with the book id.
                StatManager.getInstance().setLastBlock("wkr4401");
                TopicBookListRespbean.DataBean.ItemsBean bookListModel = books.get(position);
                if (bookListModel != null) {
                    EventTracker.get().setEntranceCode(StatCodes.TOPIC.code, pageIndex);
                    ActivityNavigator.openBookDetailWithName(context, bookListModel.getId(),
                            bookListModel.getName());
                    StatManager.getInstance().onClickEvent(getExtSourceId(),
                            getPageCode(), "wkr4401", null, -1,
                            query(), System.currentTimeMillis(), bookListModel.getId(), null);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_list);
        noNetworkView = findViewById(R.id.no_network);
        settingButton = findViewById(R.id.button_set);
        retryButton = findViewById(R.id.button_try);
    }

    /**
     * Pull-to-refresh sends the same request as the first load; the spinner is stopped in
     * handlerBookList when the response event arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        TopicPresenter.getInstance().loadBookList(pageIndex, tabKey);
    }

    @Override
    protected String getPageCode() {
        return "wkr44";
    }

    protected void showNoNetwork() {
        switchNetworkView(true);
    }

    /**
     * Passing true hides the list, shows the no-network panel and rebinds its two buttons each
     * time; passing false shows the list and hides the panel.
     */
    public void switchNetworkView(boolean showNoNetwork) {
        if (!showNoNetwork) {
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(getButtonClickListener(BaseActivity.buttonAction.SET_NETWORK));
            retryButton.setOnClickListener(getButtonClickListener(BaseActivity.buttonAction.TRY_REFRESH));
        }
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_topic_book_list);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.topic_detail);
        Intent intent = getIntent();
        // Without tab_key the activity shows a toast and finishes before setupRecyclerView runs,
        // so no adapter or listeners are ever created.
        if (!intent.hasExtra("tab_key")) {
            ToastUtil.showToast(context, getString(R.string.missing_topic));
            finish();
            return;
        }
        toolbar.setTitle(intent.getStringExtra("page_title"));
        // Integer.valueOf throws NumberFormatException if the extra is not a decimal integer; for
        // example "12" gives tabKey 12.
        tabKey = Integer.valueOf(intent.getStringExtra("tab_key"));
        setupRecyclerView();
        TopicPresenter.getInstance().loadBookList(pageIndex, tabKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerBookList(TopicBookListRespbean respbean) {
        // The spinner is stopped first, so it ends on every outcome, including the early returns
        // below.
        refreshLayout.finishRefresh();
        if (respbean.getCode() == 0) {
            TopicBookListRespbean.DataBean data = respbean.getData();
            // Code 0 with no data shows a failure toast; a null or empty item list leaves the
            // current list and the view visibility unchanged.
            if (data == null) {
                ToastUtil.showToast(context, getString(R.string.get_topic_detail_failed));
                return;
            }
            List<TopicBookListRespbean.DataBean.ItemsBean> items = data.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            books = items;
            switchNetworkView(false);
            // Exposure tracking is reset before the new data is set, so positions in the replaced
            // list are counted afresh.
            scrollListener.reset(recyclerView);
            adapter.setData(books);
        } else if (respbean.getCode() == -3) {
            showNoNetwork();
        }
    }

    @Override
    protected void loadData() {
        // When connected it calls refreshBookList, otherwise loadBookList, both with the current
        // page and tab key.
        if (NetworkUtil.isNetworkConnected(this)) {
            TopicPresenter.getInstance().refreshBookList(pageIndex, tabKey);
        } else {
            TopicPresenter.getInstance().loadBookList(pageIndex, tabKey);
        }
    }

    @Override
    protected void setStatusBarColor(int colorRes) {
        // The requested colour is ignored and transparent is always passed, in line with
        // isTransparentStatusBar returning true.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
