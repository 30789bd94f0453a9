/*
 * Shows a paged list of books for the tab key passed in the intent, and reports exposure and click
 * statistics for each row. On start the screen shows a loading state and asks BookListPresenter
 * for the first cached page. Pull-to-refresh and load-more request further pages using pageOffset.
 * Every response arrives on the main thread in handleFinishBook. There the isRefreshing flag
 * decides whether the page replaces or extends the adapter data, and the state view is switched
 * between content, empty and retry.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.mvp.presenter.BookListPresenter;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.FinishBookListRespBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FinishBookListActivity extends BaseActivity implements OnRefreshLoadMoreListener, StateView.StateListener
{
    private Toolbar toolbar;
    private TextView titleView;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerAdapter<BookInfoBean> adapter;
    /**
     * Set by onRefresh and loadData and cleared at the start of every handleFinishBook call. While
     * set, the next response replaces the list and ends the refresh indicator; otherwise it is
     * appended and ends load-more.
     */
    private boolean isRefreshing = false;
    /**
     * Number of items loaded so far, sent as the offset of the next request. For example, a
     * refresh returning 10 books sets it to 10, and a following load-more returning 7 makes it 17.
     */
    private int pageOffset = 0;
    private int pageSize = 10;
    /**
     * Read from the intent extra; it selects the list to request and is the suffix of the page
     * code and stat tag.
     */
    private String tabKey;

    private StateView stateView;

    /**
     * Reports a show event for each row the scroll listener marks as exposed. It uses the same
     * page code and tag as the click handler.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener
            .ExposureListener()
    {
        @Override
        public void onItemExposed(int position)
        {
            // Negative positions are dropped before the adapter is read.
            if (position < 0)
            {
                return;
            }
            BookInfoBean bookInfoBean = adapter.getItem(position);
            if (bookInfoBean != null)
            {
                EventReporter.getInstance().reportEvent("native",
                        getExtSourceId(), getPageCode(), getStatTag(),
                        "wx_book_store_conversion_rate_event", -1, query(), System
                                .currentTimeMillis(), null, bookInfoBean.getId(), null);
                StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(),
                        getStatTag(), null, -1, query(), System.currentTimeMillis(),
                        bookInfoBean.getId(), null);
            }
        }
    });

    @Override
    protected void initContent()
    {
        Intent intent = getIntent();
        // Without the "tab_key" extra the screen toasts and finishes before setContentView, so no
        // view fields are ever bound.
        if (!intent.hasExtra("tab_key"))
        {
            ToastUtil.showToast(context, getString(R.string.missing_params));
            finish();
            return;
        }
        tabKey = intent.getStringExtra("tab_key");
        // initView must run before setSupportActionBar and setTitleText, which use the toolbar and
        // title fields it fills.
        setContentView(R.layout.activity_book_page_list);
        initView();
        setSupportActionBar(toolbar);
        String pageTitle = getIntent().getStringExtra("page_title");
        // A missing title becomes "", which setTitleText ignores, so the toolbar title stays
        // unset.
        setTitleText(StringUtil.isEmpty(pageTitle) ? "" : pageTitle);
        initRecyclerView();

        // isRefreshing is still false here. The first cached page therefore takes the append path:
        // it is added to the empty adapter and pageOffset grows from 0 by its size.
        stateView.showLoading();
        BookListPresenter.getInstance().requestBooksCached(tabKey, 0, pageSize);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    private void initView()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_book_page_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_book_page);
        stateView = (StateView) findViewById(R.id.stateView);
    }

    @Override
    protected void setStatusBarColor(int res)
    {
        // Ignores the requested colour and always passes transparent to the base class.
        super.setStatusBarColor(R.color.transparent);
    }

    private void initRecyclerView()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        BookListDivider itemDecoration = new BookListDivider(context);
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new RecyclerAdapter<BookInfoBean>(this, R.layout.item_book_list)
        {

            @Override
            public void convert(ViewHolder helper, int position, final BookInfoBean item)
            {
                TomatoImageGroup aivCover = (TomatoImageGroup) helper.getView(R.id.tomatoImageGroup);
                aivCover.setData(item.getCover(), item.getMark());

                helper.setText(R.id.txt_book_name, item.getName());
                helper.setText(R.id.txt_desc, item.getDescription());
                helper.setText(R.id.txt_auth, item.getAuthor_name());
                helper.setText(R.id.txt_cate, item.getCate1_name());
                helper.setText(R.id.txt_finish, item.getFinish_cn());
                helper.setText(R.id.txt_word_count, item.getWord_count_cn());
                // Both branches are needed because rows are recycled; a row reused from a book
                // with a category would otherwise keep its label visible.
                if (item.getCate1_name() == null || item.getCate1_name().isEmpty())
                {
                    helper.getView(R.id.txt_cate).setVisibility(View.GONE);
                }
                else
                {
                    helper.getView(R.id.txt_cate).setVisibility(View.VISIBLE);
                }
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                if (position < 0)
                {
                    return;
                }
                // The last block is recorded before the detail screen opens, so that screen's
                // statistics can see which list the click came from.
                StatManager.getInstance().setLastBlock(getStatTag());
                BookInfoBean bookInfoBean = adapter.getItem(position);
                ActivityNavigator.openBookDetailWithName(context, bookInfoBean.getId(),
                        bookInfoBean.getName());
                if (bookInfoBean != null)
                {
                    EventReporter.getInstance().reportEvent("native",
                            getExtSourceId(), getPageCode(), getStatTag(),
                            "wx_book_store_conversion_rate_event", -1, query(), System
                                    .currentTimeMillis(), null, bookInfoBean.getId(), null);
                    StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(),
                            getStatTag(), null, -1, query(), System.currentTimeMillis(),
                            bookInfoBean.getId(), null);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout)
    {
        // Resets to the first page and marks a refresh, so the response replaces the whole list.
        isRefreshing = true;
        pageOffset = 0;
        BookListPresenter.getInstance().requestBooks(tabKey, pageOffset, pageSize);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout)
    {
        // Leaves isRefreshing untouched, so the response is appended at the current offset.
        BookListPresenter.getInstance().requestBooks(tabKey, pageOffset, pageSize);
    }

    private void showNetworkError()
    {
        stateView.showRetry();
        recyclerView.setVisibility(View.GONE);
    }

    private void showContent()
    {
        stateView.hide();
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmpty()
    {
        stateView.showNoData();
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the state view sees the return from the settings screen opened in
        // onOpenSettings with the same request code.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRetry()
    {
        stateView.showLoading();
        loadData();
    }

    @Override
    public void onEmptyClick()
    {

    }

    @Override
    public void onOpenSettings(int requestCode)
    {
        ActivityNavigator.openSystemSettingsForResult(this, requestCode, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinishBook(FinishBookListRespBean bean)
    {
        // The flag is copied and cleared first, so every response, success or failure, ends the
        // refresh state for the next request.
        boolean refreshing = isRefreshing;
        isRefreshing = false;
        if (bean.getCode() == 0)
        {
            if (refreshing)
            {
                refreshLayout.finishRefresh();
            }
            else
            {
                refreshLayout.finishLoadMore();
            }
            // With no items, only the indicators are stopped. The list, pageOffset and state view
            // stay as they were; on the first load that leaves the loading state shown.
            BookIndexModel model = bean.getData().getItems();
            if(model == null){
                return;
            }
            List<BookInfoBean> beanList = model.getList();
            beanList.isEmpty();
            // A refresh resets exposure tracking and sets the offset to the page size received. A
            // load-more adds to it instead.
            if (refreshing)
            {
                scrollListener.reset(recyclerView);
                pageOffset = beanList.size();
                adapter.setData(model.getList());
            }
            else
            {
                pageOffset += beanList.size();
                adapter.addData(beanList);
            }
            // The empty or content state is chosen from the merged adapter data, not from the page
            // just received.
            if (adapter.getData() == null || adapter.getData().isEmpty())
            {
                showEmpty();
            }
            else
            {
                showContent();
            }
        }
        else
        {
            // On failure the retry view replaces the list only when nothing has been loaded yet;
            // otherwise the existing books stay visible.
            ToastUtil.showToast(context, getString(R.string.load_failed));
            if (adapter.getData() == null || adapter.getData().isEmpty())
            {
                showNetworkError();
            }
            else
            {
                showContent();
            }

        }
    }

    /**
     * Full reload from offset 0. It requests live data when a network is connected and cached data
     * otherwise; either way the response replaces the list.
     */
    @Override
    protected void loadData()
    {
        isRefreshing = true;
        pageOffset = 0;
        if (NetworkUtil.isNetworkConnected(this))
        {
            BookListPresenter.getInstance().requestBooks(tabKey, pageOffset, pageSize);
        }else {
            BookListPresenter.getInstance().requestBooksCached(tabKey, pageOffset, pageSize);
        }
    }

    @Override
    protected String getPageCode()
    {
        // Returns null when tabKey is empty, and that null is passed on to the statistics calls.
        if (!TextUtils.isEmpty(tabKey))
        {
            return "wkr11_" + tabKey;
        }
        return null;
    }

    private String getStatTag()
    {
        if (!TextUtils.isEmpty(tabKey))
        {
            return "wkr1101_" + tabKey;
        }
        return null;
    }

    private void setTitleText(final String title)
    {
        if (StringUtil.isEmpty(title))
        {
            return;
        }
        // The 18sp size is set before the post, so the width check below measures with the larger
        // paint.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        // Posted so the check runs after layout, when the measured width is known.
        titleView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Use a smaller text size when the title does not fit on one line
                int viewWidth = titleView.getMeasuredWidth();
                // breakText returns how many characters fit in the width. For example, if 12 of a
                // 15-character title fit, 12 < 15 and the size drops to 16sp.
                int validSize = (int) titleView.getPaint().breakText(title, true,
                        viewWidth, null);
                if (validSize < title.length())
                {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                }
                titleView.setText(title);
            }
        });

    }
}
