/*
 * Lists books for one book id and tab key with pull-to-refresh and load-more. It gets its data
 * from BookCachePresenter requests, and the responses come back through handleBookIndexPage. Every
 * request carries the tag requestTag + getBookId(). The refreshing flag, set just before each
 * request, decides two things for the matching response: whether it replaces or extends the
 * adapter data, and which refresh-layout animation it ends. initContent must run first: it reads
 * the extras, binds the views, builds the adapter and sends the first request. Item exposures and
 * clicks are reported to StatManager with the book id at that adapter position.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexPageRespBean;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows books for one bookId and tabKey in pages of 10. Responses arrive on the EventBus and are
 * matched to this page by the string tag + bookId. onRefresh reloads from offset 0 and replaces the list,
 * while onLoadMore appends starting at the current item count.
 */
public class BookRecommendPageActivity extends BaseActivity
        implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener, StateView.StateListener {
    private Toolbar toolbar;
    private StateView stateView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerAdapter<BookInfoBean> bookAdapter;
    private int bookId;
    private String tabKey;
    /**
     * Start index sent with the next request: 0 for a first page, otherwise the current adapter
     * item count, so with 20 items loaded the next page asks for offset 20 with size 10.
     */
    private int offset;
    /**
     * True while the request in flight is a first-page load (initial, refresh or retry).
     * handleBookIndexPage reads it to choose setData over addData, so it must be set before each
     * request is sent.
     */
    private boolean refreshing;
    /**
     * Reports each item the scroll listener marks as exposed; handleBookIndexPage calls reset on
     * this listener whenever a first-page response arrives.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            // Negative positions carry no item, so nothing is reported for them.
            if (position < 0) {
                return;
            }
            BookInfoBean bookInfoBean = bookAdapter.getItem(position);
            if (bookInfoBean == null) {
                return;
            }
            StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr3101", null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), null);
        }
    });

    private void showContent() {
        stateView.hide();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 列表
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        BookListDivider listDivider = new BookListDivider(context);
        recyclerView.addItemDecoration(listDivider);

        // Binds each BookInfoBean into item_book_list: cover and mark go to the image group, then
        // name, trimmed description, author, category, finish state and word count go to their
        // text views.
        bookAdapter = new RecyclerAdapter<BookInfoBean>(
                this, R.layout.item_book_list) {
            @Override
            public void convert(ViewHolder holder, int position,
                                BookInfoBean item) {
                TomatoImageGroup imageGroup = (TomatoImageGroup) holder.getView(R.id.tomatoImageGroup);
                String coverUrl = item.getCover();
                int gradientMark = item.getMark();
                imageGroup.setData(coverUrl, gradientMark);

                holder.setText(R.id.txt_book_name, item.getName());
                holder.setText(R.id.txt_desc, item.getDescription().trim());
                holder.setText(R.id.txt_auth, item.getAuthor_name());
                holder.setText(R.id.txt_cate, item.getCate1_name());
                holder.setText(R.id.txt_finish, item.getFinish_cn());
                holder.setText(R.id.txt_word_count, item.getWord_count_cn());
            }
        };
        // A tap sets the entrance code and the page code before opening the detail screen, then
        // reports the click with the tapped book's id.
        bookAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) {
                    return;
                }
                BookInfoBean bookInfoBean = bookAdapter.getItem(position);
                EventTracker.get().setEntranceCode(StatCodes.bookClick.code, -1);

                StatManager.getInstance().updatePageCode("wkr3101");
                ActivityNavigator.openBookDetailWithName(context, bookInfoBean.getId(),bookInfoBean.getName());
                if (bookInfoBean != null) {
                    StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr3101", null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), null);
                }
            }
        });

        recyclerView.setAdapter(bookAdapter);
        // Makes this activity the callback for both onRefresh (reload from the start) and onLoadMore (append the
        // next page) on the refresh layout.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * 文字自适应
     */
    private void setTitleText(final String title) {
        // Empty titles are ignored and leave the toolbar title unset; initContent passes "" when
        // the extra is missing, so that case stops here.
        if (StringUtil.isEmpty(title)) {
            return;
        }
        // Starts at 18sp, then measures once layout has run, which is why the check is posted. It
        // asks the paint how many characters fit in the view's width, and if fewer than the whole
        // title fit, say 12 of 15, the size drops to 16sp before the text is set.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.post(new Runnable() {
            @Override
            public void run() {
                int width = titleView.getMeasuredWidth();
                int charSize = titleView.getPaint().breakText(title, true, width, null);
                if (charSize < title.length()) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                titleView.setText(title);
            }
        });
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
        toolbar = findViewById(R.id.toolbar);
        stateView=findViewById(R.id.stateView);
        titleView = findViewById(R.id.toolbar_title);
        recyclerView = findViewById(R.id.recycler_view_book_page);
        refreshLayout = findViewById(R.id.srl_book_page_list);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshing = true;
        offset = 0;
        BookCachePresenter.getInstance().requestBookIndexPage(bookId, tabKey, offset, 10, false, requestTag + getBookId(), 1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        refreshing = false;
        // Uses the adapter count rather than adding 10, so a short page still gives the right next
        // offset: after pages of 10 and 7 items, the next request asks for offset 17.
        offset = bookAdapter.getItemCount();
        BookCachePresenter.getInstance().requestBookIndexPage(bookId, tabKey, offset, 10, false, requestTag + getBookId(), 1);
    }

    @Override
    public void onRetry() {
        // Called through StateView.StateListener; swaps the retry view for the loading view, then
        // requests the first page again.
        stateView.showLoading();
        reloadData();
    }

    /** Loads the first page again and replaces the list with it. */
    private void reloadData() {
        refreshing = true;
        offset = 0;
        BookCachePresenter.getInstance().requestBookIndexPage(bookId, tabKey, offset, 10, false, requestTag + getBookId(), 1);
    }

    @Override
    protected void initContent() {
        setupWindow();
        // Missing extras give bookId -1 and a null tabKey, and both are passed to the request
        // unchanged.
        bookId = getIntent().getIntExtra("wkwnreader.intent.extra.BOOK_ID", -1);
        tabKey = getIntent().getStringExtra("tab_key");
        setContentView(R.layout.activity_book_page_list);
        initView();
        setSupportActionBar(toolbar);

        String pageTitle = getIntent().getStringExtra("page_title");
        if (StringUtil.isEmpty(pageTitle)) {
            pageTitle = "";
        }
        setTitleText(pageTitle);
        setupRecyclerView();

        // The first load counts as a refresh, so its response replaces the empty list and ends
        // with finishRefresh.
        refreshing = true;
        offset = 0;
        stateView.showLoading();
        // Unlike refresh, load-more and retry, this first request passes true as the fifth
        // argument.
        BookCachePresenter.getInstance().requestBookIndexPage(bookId, tabKey, offset, 10, true, requestTag + getBookId(), 1);
    }

    public void onRefreshClick() {
        onRetry();
    }

    @Override
    public void onOpenSettings(int permissionType) {
        ActivityNavigator.openSystemSettingsForResult(this, permissionType, true);
    }

    @Override
    protected void setStatusBarColor(int color) {
        // Ignores the requested color and always passes transparent to the base class.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected String getPageCode() {
        return "wkr31";
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookIndexPage(BookIndexPageRespBean respBean) {
        // Any response whose tag differs from requestTag + getBookId() belongs to another request
        // and is ignored.
        if (!(requestTag + getBookId()).equals(respBean.getTag())) {
            return;
        }
        // The refresh or load-more animation is ended before the result code is checked, so it
        // stops on both success and failure.
        if (refreshing) {
            scrollListener.reset(recyclerView);
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }

        // Code 0 is success. A null item model leaves list null, which is handed to setData or
        // addData as is.
        if (respBean.getCode() == 0) {
            BookIndexModel indexModel = respBean.getData().getItems();
            List<BookInfoBean> list = null;
            if (indexModel != null) {
                list = indexModel.getList();
            }

            if (refreshing) {
                bookAdapter.setData(list);
            } else {
                bookAdapter.addData(list);
            }

            // Emptiness is judged on all adapter data, so an empty load-more page still keeps the
            // content from earlier pages on screen.
            if (bookAdapter.getData() != null && !bookAdapter.getData().isEmpty()) {
                showContent();
            } else {
                showEmpty();
            }
        } else {
            // -3 shows the network message and any other non-zero code the generic retry message.
            // Existing items stay visible, and only an empty list switches to the retry view.
            if (respBean.getCode() == -3) {
                ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.load_failed_retry);
            }
            if (bookAdapter.getData() != null && !bookAdapter.getData().isEmpty()) {
                showContent();
            } else {
                showError();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results, such as those from the settings screen opened in onOpenSettings, are passed on
        // to the state view as well.
        stateView.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected boolean needRegisterEventBus() {
        // handleBookIndexPage only receives responses while this activity is registered on the
        // EventBus.
        return true;
    }
}
