/*
 * Shows paged book search results for one keyword, which comes from either router injection or
 * plain intent extras; if there is no keyword, the activity closes. Startup runs initContent, then
 * checkIntentParams, initView, initData, initList and resetAndLoad, in that order. Each request
 * goes through BookCachePresenter, and the reply comes back asynchronously to handlerBookList
 * through EventBus, filtered by PAGE_KEY_NAME. The shared refreshing flag and offset decide
 * whether a reply replaces or extends the list. Rows highlight the query terms the server returns,
 * and exposures and clicks are logged with a random searchId made once per activity instance.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.bean.SearchBookBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookListRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 搜索结果列表
 */
@Route(path = "/go/search")
public class SearchListActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    private static final String PAGE_KEY_NAME = "SearchListActivity";
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView recommendWordView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerAdapter<BookInfoBean> adapter;
    private SearchBookBean searchBook;
    private List<BookInfoBean> books;
    /**
     * Start index of the next page: 0 on refresh, or the adapter's current item count on
     * load-more.
     */
    private int offset = 0;
    /**
     * Page size sent with each request; a refresh that returns fewer items than this turns
     * load-more off.
     */
    private int limit = 10;
    /**
     * Set true by resetAndLoad and false by onLoadMore; handlerBookList reads it to choose between
     * replacing and appending, then clears it after a refresh reply.
     */
    private boolean refreshing = false;
    private List<Integer> recentBookIds = new ArrayList<>();//近期曝光的书ID

    /**
     * Empty until a reply carries a non-empty query, which is split on single spaces; while empty,
     * rows are bound as plain text.
     */
    private List<String> keywords = new ArrayList<>();
    @Autowired(name = "keyword")
    String keyword;
    /**
     * Set from search_from_type only on the non-router path; it changes the suffix added by
     * query() and whether a click records the last block.
     */
    private int fromType = FROM_TYPE_MAIN;

    private static final int FROM_TYPE_MAIN = 0;
    private static final int FROM_TYPE_NO_BOOK = 1;
    private static final int FROM_TYPE_LOAD_ERROR = 2;
    private String searchId;//搜索id ，前端生成，用于统计分析

    /**
     * Ends only the load-more animation; callers that must also stop pull-to-refresh call
     * refreshLayout.finishRefresh() separately. Posting to the list's queue defers the call, and
     * the check skips it once the activity is going away.
     */
    private void finishRefresh() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing())
                    refreshLayout.finishLoadMore(0);
            }
        });
    }

    /**
     * Called for each item position the listener reports as shown; it sends a show event and then
     * updates recentBookIds.
     */
    ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int pos) {
            // A negative position has no adapter item, so nothing is logged.
            if (pos < 0) {
                return;
            }
            BookInfoBean bookInfoBean = adapter.getItem(pos);
            if (null != bookInfoBean) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("position", pos);
                    jsonObject.put("word",keyword);
                    jsonObject.put("id",bookInfoBean.getId());
                    if (!StringUtil.isEmpty(searchId)) {
                        jsonObject.put("searchid", searchId);
                    }
                    StatManager.getInstance().onShowEvent(extSourceId(), getPageCode(), "wkr601", null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), jsonObject);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                // Skips the add only when the id equals the most recently recorded one. For
                // example, with [3, 7], exposing 7 changes nothing, while exposing 3 gives [3, 7,
                // 3].
                if (recentBookIds.size() > 0) {
                    int id = recentBookIds.get(recentBookIds.size() - 1);
                    if (bookInfoBean.getId() == id) {
                        return;
                    }
                }
                recentBookIds.add(bookInfoBean.getId());
                // Once an 11th id is added, the whole list is emptied rather than trimmed.
                if (recentBookIds.size() > 10) {
                    recentBookIds.clear();
                }
            }
        }
    });

    /**
     * Returns false after showing a toast and calling finish() when no keyword can be found, so
     * the caller must stop setup.
     */
    private boolean checkIntentParams() {
        Intent intent = getIntent();
        // With this extra present, keyword is filled by ARouter injection into the @Autowired
        // field, and fromType keeps its default.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            // Plain-intent path: the query extra is read first, and search_keyword is used only
            // when query is empty.
            keyword = intent.getStringExtra("query");
            if (TextUtils.isEmpty(keyword)) {
                keyword = intent.getStringExtra("search_keyword");
            }
            fromType = intent.getIntExtra("search_from_type", FROM_TYPE_MAIN);
        }
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast(context, R.string.missing_params);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Must run before the first request, because handlerBookList writes straight into the adapter
     * and the scroll listener.
     */
    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(SearchListActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new RecyclerAdapter<BookInfoBean>(SearchListActivity.this, R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int pos, BookInfoBean bean) {
                TomatoImageGroup imageView = (TomatoImageGroup) holder.getView(R.id.tomatoImageGroup);
                imageView.setData(bean.getCover(), bean.getMark());

                TextView txtBookName = (TextView) holder.getView(R.id.txt_book_name);
                TextView txtDesc = (TextView) holder.getView(R.id.txt_desc);
                TextView txtAuth = (TextView) holder.getView(R.id.txt_auth);
                // Before the first reply sets keywords, rows show plain text; after it, every
                // bound row is highlighted.
                if (keywords.isEmpty()) {
                    txtBookName.setText(bean.getName());
                    txtDesc.setText(bean.getDescription());
                    txtAuth.setText(bean.getAuthor_name());
                } else {
                    SearchListActivity.this.highlightKeyword(txtBookName, bean.getName());
                    SearchListActivity.this.highlightKeyword(txtDesc, bean.getDescription());
                    SearchListActivity.this.highlightKeyword(txtAuth, bean.getAuthor_name());
                }


                // Each optional label is set back to VISIBLE as well as GONE, because recycled
                // holders keep the visibility of their previous row.
                if (TextUtils.isEmpty(bean.getCate1_name())) {
                    holder.getView(R.id.txt_cate).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.txt_cate).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_cate, bean.getCate1_name());
                }

                if (TextUtils.isEmpty(bean.getFinish_cn())) {
                    holder.getView(R.id.txt_finish).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.txt_finish).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_finish, bean.getFinish_cn());
                }

                if (TextUtils.isEmpty(bean.getWord_count_cn())) {
                    holder.getView(R.id.txt_word_count).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.txt_word_count).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_word_count, bean.getWord_count_cn());
                }
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (fromType != FROM_TYPE_NO_BOOK) {
                    StatManager.getInstance().setLastBlock("wkr601");
                }
                BookInfoBean bookInfoBean = adapter.getItem(position);
                ActivityNavigator.openBookDetailWithName(SearchListActivity.this, bookInfoBean.getId(), bookInfoBean.getName());
                if (null != bookInfoBean) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("position", position);
                        jsonObject.put("word",keyword);
                        jsonObject.put("id",bookInfoBean.getId());
                        if (!StringUtil.isEmpty(searchId)) {
                            jsonObject.put("searchid", searchId);
                        }
                        StatManager.getInstance().onClickEvent(extSourceId(), getPageCode(), "wkr601", null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Starting with an empty list gives getItemCount() a value of 0 before any reply arrives.
        adapter.setData(new ArrayList<BookInfoBean>());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * Reuses the single SearchBookBean made in initData, so initData must have run first. The
     * result arrives later as a BookListRespBean tagged with PAGE_KEY_NAME.
     */
    private void requestSearch() {
        searchBook.setQ(keyword);
        searchBook.setOffset(offset);
        searchBook.setLimit(limit);
        BookCachePresenter.getInstance().searchBooks(searchBook, false, PAGE_KEY_NAME);
    }

    @Override
    protected String getPageCode() {
        return "wkr6";
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Colours only the first occurrence of each keyword and skips a keyword whose first match
     * starts at an index already taken. For example, "abcab" with keywords [ab, b] gives spans
     * [0,2) and [1,2).
     */
    private void highlightKeyword(TextView textView, String str) {
        List<Integer> indices = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            for (String keyword_ : keywords) {
                if (str.contains(keyword_)) {
                    int index = str.indexOf(keyword_);
                    int length = keyword_.length();
                    if (!indices.contains(index)) {
                        indices.add(index);
                        counts.add(length);
                    }
                }
            }
        }

        // A null string is shown as empty text rather than passed to the builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(str == null ? "" : str);

        for (int i = 0; i < indices.size(); i++) {
            int index = indices.get(i);
            int end = index + counts.get(i);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#d33c33")), index, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(builder);
    }

    /**
     * 重新请求
     */
    private void resetAndLoad() {
        // Sets refreshing before the request so the reply replaces the list instead of appending
        // to it.
        refreshing = true;
        offset = 0;
        requestSearch();
    }

    /**
     * One random id per activity instance; every show and click event carries it as searchid.
     */
    private void createSearchId() {
        searchId = UUID.randomUUID().toString();
    }

    /**
     * searchBook must exist and initList must have run before resetAndLoad sends the first
     * request.
     */
    private void initData() {
        setSupportActionBar(toolbar);
        setToolbarTitle(keyword);
        searchBook = new SearchBookBean();
        initList();
        resetAndLoad();
    }

    private void initView() {
        setContentView(R.layout.activity_search_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        recommendWordView = (TextView) findViewById(R.id.recommend_word);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_search);
        createSearchId();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        resetAndLoad();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        refreshing = false;
        // Pages by the rows already shown; for example, with 20 rows loaded, the next request uses
        // offset 20.
        offset = adapter.getItemCount();
        requestSearch();
    }

    @Override
    protected void initContent() {
        if (!checkIntentParams()) {
            return;
        }
        initView();
        initData();
    }

    /**
     * Receives every posted BookListRespBean on the main thread, so both the tag check and the
     * finishing check are needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerBookList(BookListRespBean respBean) {
        if (isFinishing()) {
            return;
        }

        if (null == respBean || !PAGE_KEY_NAME.equals(respBean.getTag())) {
            return;
        }
        if (respBean.getCode() == 0 && null != respBean.getData()) {
            if (!TextUtils.isEmpty(respBean.getData().getQuery())) {
                // Keywords change only when the reply has a query, and they affect rows bound
                // after this point.
                keywords = Arrays.asList(respBean.getData().getQuery().split(" "));
            }
            books = respBean.getData().getItems();
            // An empty page hides the list only on refresh; an empty load-more keeps the rows
            // already shown.
            if (books.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recommendWordView.setVisibility(View.GONE);
            } else {
                if (refreshing) {
                    recyclerView.setVisibility(View.GONE);
                    recommendWordView.setVisibility(View.VISIBLE);
                }
            }
            if (refreshing) {
                refreshing = false;
                // For example, a refresh that returns 7 items with a limit of 10 disables
                // load-more.
                if (books.size() < limit) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                // Exposure tracking is reset before the data is swapped, so positions from the old
                // list aren't reused.
                scrollListener.reset(recyclerView);
                adapter.setData(books);
                refreshLayout.finishRefresh();
            } else {
                if (books.size() > 0) {
                    adapter.addData(books);
                    finishRefresh();
                } else {
                    finishRefresh();
                    refreshLayout.finishRefresh();
                }
            }
        } else if (respBean.getCode() == -1) {
            ToastUtil.showToast(context, "请求失败");
            finishRefresh();
            refreshLayout.finishRefresh();
        } else if (respBean.getCode() == -3) {
            showLoadError();
            finishRefresh();
            refreshLayout.finishRefresh();
        } else {
            finishRefresh();
            refreshLayout.finishRefresh();
        }
    }


    @Override
    protected void onStop() {
        // Recent exposure ids are dropped whenever the activity stops.
        if (recentBookIds.size() > 0) {
            recentBookIds.clear();
        }
        super.onStop();
    }

    @Override
    protected void setStatusBarColor(int color) {
        // Ignores the requested color and always passes the transparent color resource.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected String query() {
        String query = keyword;
        if (fromType == FROM_TYPE_NO_BOOK) {
            query += "#501";
        } else if (fromType == 2) {
            query += "#601";
        }
        return query;
    }

    /**
     * Stops both the load-more and the refresh animations after the toast, so the list doesn't
     * stay in a loading state.
     */
    protected void showLoadError() {
        ToastUtil.showToast(context, "加载失败，请检查网络后重试");
        finishRefresh();
        refreshLayout.finishRefresh();
    }
}
