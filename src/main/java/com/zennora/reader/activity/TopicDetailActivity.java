/*
 * Shows a topic's detail screen: a cover row and a description row, followed by the server's book
 * sections, all rendered by BookIndexAdapter. parseIntent takes the topic id either from a
 * route-URL extra's topicid query parameter or from a topic_id int extra. initContent then builds
 * the views and asks TopicPresenter for the detail. The response arrives as an EventBus
 * BookIndexRespBean tagged "topic_detail". Its handler may replace topicInfo with the server's
 * topic, rebuilds the two header models from it and inserts them at the top of the returned list.
 * Adapter callbacks handle book, grid and more clicks, and the scroll listener reports exposures
 * for book items and for each book in style-4 sections.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BookIndexAdapter;
import com.zennora.reader.adapter.SpaceItemDecoration;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.bean.TopicInfoModel;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.mvp.presenter.TopicPresenter;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 话题详情Activity
 */
@Route(path = "/go/topic")
public class TopicDetailActivity extends BaseActivity implements BookIndexAdapter.ItemListener,
        OnRefreshListener {

    /**
     * Value passed to SpaceItemDecoration when the list is set up.
     */
    static final int itemDecoration = 10;
    /**
     * Starts with the id read from the intent and is replaced by the server's topic once a
     * response carries one; getPageCode, every load and the header rows read it.
     */
    private TopicInfoModel topicInfo;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookIndexAdapter adapter;
    private View headerView;
    /**
     * Rebuilt by buildHeaderModels: index 0 is the cover model and index 1 the description model.
     */
    private List<BookIndexModel> bookModels;
    private StateView stateView;

    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            // Positions are resolved through the adapter, not a local list, so they always match
            // what is displayed; a null item reports nothing.
            BookIndexAdapter.Item item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            if (item instanceof BookIndexAdapter.BookItem) {
                BookIndexAdapter.BookItem bookItem = (BookIndexAdapter.BookItem) item;
                BookInfoBean book = bookItem.getBook();
                // The book's index stored in the item is passed on, not the adapter position.
                int realPosition = bookItem.getIndex();
                handleBookExposure(realPosition, book);
                // The book id goes in as reportBookExposure's first argument, which both events
                // report in their id slot.
                reportBookExposure(book.getId(), item.getTabKey());
            } else if (item instanceof BookIndexAdapter.ModelItem) {
                // A style-4 section holds several books in one item, so each book in its list is
                // reported, with its index within the section.
                if (((BookIndexAdapter.ModelItem) item).getModel().getView_style() == 4) {
                    List<BookInfoBean> books =
                            ((BookIndexAdapter.ModelItem) item).getModel().getList();
                    for (int i = 0; i < books.size(); i++) {
                        BookInfoBean book = books.get(i);
                        handleBookExposure(i, book);
                        reportBookExposure(book.getId(), item.getTabKey());
                    }
                }
            }
        }
    });

    /**
     * Returns false, after a toast and finish, when no id of at least 1 is found; callers must
     * stop initialising in that case.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();


        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            String routeUrl = intent.getStringExtra("NTeRQWvye18AkPd6G");
            Uri uri = Uri.parse(intent.getStringExtra("NTeRQWvye18AkPd6G"));
            // A non-numeric or missing topicid makes parseInt throw; the exception is caught,
            // leaving the id the new model started with.
            try {
                topicInfo = new TopicInfoModel();
                topicInfo.setId(Integer.parseInt(uri.getQueryParameter("topicid")));
            } catch (Exception ex) {

            }
        } else {
            topicInfo = new TopicInfoModel();
            // Defaults to 0 when topic_id is absent, and the check below rejects that.
            topicInfo.setId(intent.getIntExtra("topic_id", 0));
        }
        if (topicInfo.getId() < 1) {
            ToastUtil.showToast(context, getString(R.string.missing_topic));
            finish();
            return false;
        }
        return true;
    }

    /**
     * Does nothing when topicInfo is null. Otherwise it sets the title from the topic name and
     * builds two synthetic models: style 5 holding one book with only the topic cover set, and
     * style 6 holding one book whose intro is the topic description.
     */
    private void buildHeaderModels() {
        if (topicInfo == null) {
            return;
        }
        setToolbarTitle(topicInfo.getName());
        bookModels = new ArrayList<>();
        BookIndexModel coverModel = new BookIndexModel();
        coverModel.setView_style(5);
        List<BookInfoBean> coverBooks = new ArrayList<BookInfoBean>();
        BookInfoBean cover = new BookInfoBean();
        cover.setCover(topicInfo.getCover());
        coverBooks.add(cover);
        coverModel.setList(coverBooks);
        bookModels.add(coverModel);
        BookIndexModel bookIndexModel = new BookIndexModel();
        bookIndexModel.setView_style(6);
        List<BookInfoBean> books = new ArrayList<BookInfoBean>();
        BookInfoBean bookInfoBean = new BookInfoBean();
        bookInfoBean.setIntro(topicInfo.getDescription());
        books.add(bookInfoBean);
        bookIndexModel.setList(books);
        bookModels.add(bookIndexModel);
    }

    /**
     * Must run after initView; it also registers this activity as the item listener and as the
     * pull-to-refresh listener.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        SpaceItemDecoration dividerItemDecoration =
                new SpaceItemDecoration(getApplicationContext(), itemDecoration);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new BookIndexAdapter(getApplicationContext());
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initView() {
        headerView = findViewById(R.id.lay_content_top);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_topic_detail);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        stateView = (StateView) findViewById(R.id.stateView);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads the detail by id; handlerBookList stops the spinner when the response arrives.
        TopicPresenter.getInstance().loadTopicDetail(topicInfo.getId());
    }

    @Override
    public void onBannerClick(BannerInfoBean model, String pageCode) {

    }

    @Override
    public void onBookClick(int position, BookInfoBean book, String pageCode) {
        if (book == null) {
            return;
        }

        // A non-empty page code becomes a wkr4301_-prefixed block code, stored as the last block
        // and used as the origin of both events; for example "7" gives "wkr4301_7". An empty page
        // code leaves the origin null.
        String originPageCode = null;
        if (!TextUtils.isEmpty(pageCode)) {
            originPageCode = "wkr4301_" + pageCode;
            StatManager.getInstance().setLastBlock(originPageCode);
        }
        // The entrance code carries the topic id, so the opened book is attributed to this topic.
        EventTracker.get().setEntranceCode(StatCodes.TOPIC.code,
                topicInfo.getId());
        ActivityNavigator.
                openBookDetailToRead(context, book.getId(), book.getName(), true);
        if (book != null) {
            EventReporter.getInstance().reportEvent("native", getExtSourceId(),
                    getPageCode(),
                    originPageCode,
                    "wx_book_store_conversion_rate_event",
                    -1,
                    query(),
                    System.currentTimeMillis(), null, book.getId(), null);
            StatManager.getInstance().onClickEvent(getExtSourceId(),
                    getPageCode(), originPageCode, null, -1,
                    query(), System.currentTimeMillis(),
                    book.getId(), null);
        }
    }

    /**
     * Sends the same conversion-rate event used for clicks, plus a show event to StatManager, with
     * the same origin-code rule as onBookClick.
     */
    public void reportBookExposure(int position, String pageCode) {
        String originPageCode = null;
        if (!TextUtils.isEmpty(pageCode)) {
            originPageCode = "wkr4301_" + pageCode;
        }
        EventReporter.getInstance()
                .reportEvent("native", getExtSourceId(),
                        getPageCode(),
                        originPageCode,
                        "wx_book_store_conversion_rate_event",
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        null,
                        position,
                        null);

        StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(),
                originPageCode, null, -1, query(), System.currentTimeMillis(), position, null);
    }

    private void handleBookExposure(int position, BookInfoBean book) {

    }

    /**
     * Grid items open another topic detail, using the book's id as the topic id; the block code is
     * recorded as in onBookClick, but no events are logged.
     */
    @Override
    public void onGridBookClick(BookInfoBean book, String pageCode) {
        if (book == null) {
            return;
        }
        String originPageCode = null;
        if (!TextUtils.isEmpty(pageCode)) {
            originPageCode = "wkr4301_" + pageCode;
            StatManager.getInstance().setLastBlock(originPageCode);
        }
        ActivityNavigator.openTopicDetail(context, book.getId());
    }

    @Override
    public void onMoreClick(BookIndexModel model) {
        if (model == null) {
            return;
        }

        // The section's tab key, when non-empty, is stored as the last block before the navigator
        // receives the section's jump kind, route, name and tab key.
        if (!TextUtils.isEmpty(model.getTab_key())) {
            StatManager.getInstance().setLastBlock("wkr4301_" +
                    model.getTab_key());
        }

        ActivityNavigator.
                openNavigationTarget(context, model.getJump_kind(), model.getReview_route(), model.getName(), model.getTab_key(), "", null);
    }

    @Override
    protected void setStatusBarColor(int colorRes) {
        super.setStatusBarColor(R.color.transparent);
    }

    /**
     * Returns "wkr43_" plus the topic id, for example "wkr43_12" for id 12, and null until a valid
     * id is known.
     */
    @Override
    protected String getPageCode() {
        if (topicInfo != null && topicInfo.getId() > 0) {
            return "wkr43" + '_' + topicInfo.getId();
        }
        return null;
    }

    @Override
    protected void initContent() {
        // parseIntent runs before setContentView, so an invalid id finishes the activity without
        // inflating any views.
        if (!parseIntent()) {
            return;
        }
        setContentView(R.layout.activity_topic_detail);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle("");
        setupRecyclerView();
        // The loading state stays up until handlerBookList hides it.
        stateView.showLoading();
        TopicPresenter.getInstance().loadTopicDetail(topicInfo.getId());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerBookList(BookIndexRespBean indexRespBean) {
        // Only events tagged topic_detail are handled, so BookIndexRespBean posts meant for other
        // screens are ignored.
        if ("topic_detail".equals(indexRespBean.getTag())) {
            stateView.hide();
            refreshLayout.finishRefresh();
            if (indexRespBean.getCode() == 0) {
                BookIndexRespBean.DataBean data = indexRespBean.getData();
                // Missing data hides the list and offers retry through the state view.
                if (data == null) {
                    ToastUtil.showToast(context, getString(R.string.get_topic_detail_failed));
                    refreshLayout.setVisibility(View.GONE);
                    stateView.showRetry();
                    return;
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                List<BookIndexModel> models = data.getItems();
                // topicInfo is replaced by the response's topic when it has one, so the title and
                // header rows follow the server, not the intent.
                if (data.getTopic() != null) {
                    topicInfo = data.getTopic();
                }
                buildHeaderModels();
                // Exposure tracking is reset before the list changes, so positions are counted
                // afresh.
                scrollListener.reset(recyclerView);
                // Null models leave the adapter unchanged, although the header models are still
                // rebuilt.
                if (models != null) {
                    // 封面和简介放在列表最前面
                    models.add(0, bookModels.get(0));
                    models.add(1, bookModels.get(1));
                    adapter.setData(models);
                }
            } else {
                // Any non-zero code hides the list and shows retry.
                refreshLayout.finishRefresh();
                refreshLayout.setVisibility(View.GONE);
                stateView.showRetry();
            }
        }
    }

    @Override
    protected void loadData() {
        // When connected it loads from the network, otherwise it uses the offline variant, both
        // keyed by the topic id.
        if (NetworkUtil.isNetworkConnected(this)) {
            TopicPresenter.getInstance().loadTopicDetail(topicInfo.getId());
        } else {
            TopicPresenter.getInstance().loadTopicDetailOffline(topicInfo.getId());
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
