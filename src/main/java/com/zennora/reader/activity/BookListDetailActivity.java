/*
 * Shows the books of one book list in a paged list with pull-to-refresh and load-more, using the
 * list id from the intent extra book_list_detail_id. initContent checks that id, builds the views
 * and requests page 0 through BookCachePresenter. The reply arrives as a BookListDetailRespBean on
 * the main-thread EventBus subscriber, which filters by request tag, fills or extends the adapter
 * and updates the collect button. The pageNum field is shared by the request and response paths
 * and tells the handler whether a reply is the first page. Clicks on likes, shelf buttons, rows
 * and the collect button update the views at once, call the presenter or navigator, and log stat
 * events.
 */
package com.zennora.reader.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.event.ChangeBookListCollectStatusEvent;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookListDetailRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Listens to its own SmartRefreshLayout for refresh and load-more, and to its StateView for retry,
 * and each of these paths ends in requestBookList.
 */
public class BookListDetailActivity extends BaseActivity implements OnRefreshLoadMoreListener, StateView.StateListener {

    private RecyclerAdapter<BookInfoBean> bookAdapter;
    private LinearLayoutManager layoutManager;
    private String bookListId;
    /**
     * Index of the next page to request. requestBookList sends the current value and then
     * increments it, so right after a refresh request it is 1, which the response handler reads as
     * a first-page reply.
     */
    private int pageNum = 0;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private WKRecyclerView recyclerView;
    /**
     * Random for each instance and combined with the list id in buildRequestTag, so this screen
     * only accepts responses tagged for its own requests.
     */
    private String requestId = UUID.randomUUID().toString();
    private StateView stateView;
    private TextView collectButton;
    private TextView squareListButton;
    /**
     * 1 means collected, set from each successful response or by a collect click; any other value
     * shows the uncollected state.
     */
    private int isCollected;

    /**
     * Logs an exposure for each position the listener reports, tagged with the book list id, and
     * skips positions that have no bean.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            BookInfoBean bean = bookAdapter.getItem(position);
            if (bean == null) {
                return;
            }
            StatParams statParams = new StatParams();
            statParams.put("booklistid", bookListId);

            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(),
                    "wkr16901", "wkr1690101", -1, query(),
                    System.currentTimeMillis(), bean
                            .getId(), statParams);
        }
    });

    @Override
    protected String getPageCode() {
        return "wkr169";
    }


    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }


    /**
     * Opens the system settings screen and passes the request code through so the result comes
     * back to this activity.
     */
    @Override
    public void onOpenSettings(int requestCode) {
        ActivityNavigator.openSystemSettingsForResult(this, requestCode, true);
    }

    /**
     * The click is logged first, with -1 as the book id when the bean is null. itemId is then
     * recorded as the current item code, and only after that is addToShelf called. A null bean
     * adds nothing and shows no toast.
     */
    private void addToBookshelf(BookInfoBean bookInfoBean, String itemId) {
        StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(),
                "wkr16901",
                itemId, -1, query(),
                System.currentTimeMillis(), bookInfoBean == null ? -1 : bookInfoBean.getId(), null);

        StatManager.getInstance().setCurrentItemCode(itemId);
        if (bookInfoBean != null) {
            BookShelfDataManager.getInstance().addToShelf(bookInfoBean.getId(), true, null, getExtSourceId(), getPageCode(), "", "", "", true, itemId);
            ToastUtil.showToast(R.string.add_book_shelf_success);
        }
    }


    /**
     * Posts to the refresh layout's queue and drops the work if the activity is finishing or
     * destroyed by the time it runs. This helper ends the load-more animation with no delay.
     */
    private void finishRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {

                    return;
                }

                refreshLayout.finishLoadMore(0);
            }
        });

    }

    /**
     * Same posting and lifecycle guard as above, but this helper ends the pull-to-refresh
     * animation.
     */
    private void finishLoadMore() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {

                    return;
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Example: requestId abc and list id 42 give the tag abc_42.
     */
    private String buildRequestTag() {
        return requestId + "_" + bookListId;
    }

    /**
     * A refresh resets to page 0, and the page size is fixed at 10. Example: a refresh sends page
     * 0 and leaves pageNum at 1; the next load-more sends 1 and leaves 2.
     */
    private void requestBookList(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }
        BookCachePresenter.getInstance().requestBookListDetail(bookListId, pageNum++, 10, buildRequestTag());
    }

    /**
     * Without a list id the activity shows a toast and finishes, and the false return makes
     * initContent skip the layout and the request.
     */
    private boolean parseIntentParams() {
        bookListId = getIntent().getStringExtra("book_list_detail_id");
        if (TextUtils.isEmpty(bookListId)) {
            ToastUtil.showToast(context, getString(R.string.missing_params));
            finish();
            return false;
        }

        return true;
    }

    private void bindClickListeners() {
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatParams statParams = new StatParams();
                statParams.put("booklistid", bookListId);

                // The click is logged before the state check, so a click on an already collected
                // list still counts even though nothing else changes.
                StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr16902",
                        "wkr1690201", -1, query(), System.currentTimeMillis(), -1, statParams);
                if (!v.isSelected()) {//v.isSelected表示未收藏
                    return;
                }
                // Only an uncollected list reaches this point, so the button can move to collected
                // but not back. The UI flips before collectBookList is called, and other screens
                // learn of the change through the posted event.
                isCollected = 1;
                //更新收藏信息和ui
                v.setSelected(!v.isSelected());
                ((TextView) v).setText("已收藏");
                BookCachePresenter.getInstance().collectBookList(isCollected, bookListId);

                postCollectChangedEvent();
            }
        });


        squareListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are dropped before anything is logged.
                if (ClickUtils.isClickTooFast()) {
                    return;
                }

                StatParams statParams = new StatParams();
                statParams.put("booklistid", bookListId);

                StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr16903",
                        "wkr1690301", -1, query(), System.currentTimeMillis(), -1, statParams);
                ActivityNavigator.openBookListSquare(BookListDetailActivity.this);
            }
        });


        recyclerView.setOnTouchChangedListener(new WKRecyclerView.OnTouchChangedListener() {
            @Override
            public void onTouchChanged(float distanceY) {
                // A positive distanceY maps to direction -1, and zero or a negative value maps to
                // 1; for example, 12.5 logs -1.
                int direction = distanceY > 0 ? -1 : 1;
                // JSONObject.put declares the checked JSONException, which is why this block is
                // wrapped in a catch.
                try {
                    JSONObject object = new JSONObject();
                    object.put("direction", direction);
                    StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010444", -1, query(), System.currentTimeMillis(), object);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        (bookAdapter = new RecyclerAdapter<BookInfoBean>(this, R.layout.item_book_list_detail) {
            @Override
            public void convert(ViewHolder holder, final int position, final BookInfoBean item) {
                if (item == null) {
                    return;
                }

                holder.setImageUrl(R.id.item_detail_book_cover, item.getCover());
                holder.setText(R.id.item_detail_book_title, item.getName());
                // Author and first-level category are joined with a middle dot, for example Name ·
                // Category.
                holder.setText(R.id.item_detail_book_author, item.getAuthor_name() + " · " + item.getCate1_name());
                holder.setText(R.id.item_detail_book_add_time, item.getCreated_cn());

                TextView likeView = (TextView) holder.getView(R.id.item_detail_book_like);
                String number = StringUtil.formatNumber(item.getLiked_num());
                // When formatNumber returns an empty string, the label falls back to 赞.
                likeView.setText(StringUtil.isEmpty(number) ? "赞" : number);
                likeView.setSelected(item.getIs_like());

                TextView addBookshelfView = (TextView) holder.getView(R.id.item_detail_book_add_bookshelf);
                if (item.getIs_already_bookshelf() == 0) {//未加入书籍至书架
                    addBookshelfView.setSelected(false);
                    addBookshelfView.setText("加入书架");
                } else {
                    addBookshelfView.setSelected(true);
                    addBookshelfView.setText("已在书架");
                }

                holder.setText(R.id.item_detail_book_content, item.getDescription());

                // The selection is flipped before toggleLike is called, because toggleLike reads
                // the new state to decide which way the count moves.
                holder.getView(R.id.item_detail_book_like).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isClickTooFast()) {
                            return;
                        }
                        v.setSelected(!v.isSelected());
                        toggleLike((TextView) v, item);
                    }
                });

                holder.getView(R.id.item_detail_book_add_bookshelf).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A selected button means the book is already on the shelf, so only an
                        // unselected button acts. It switches to the on-shelf look before the add
                        // call is made.
                        if (v.isSelected()) {
                            return;
                        }
                        if(ClickUtils.isClickTooFast()) {
                            return;
                        }
                        v.setSelected(!v.isSelected());
                        ((TextView) v).setText("已在书架");
                        addToBookshelf(item, "wkr1690103");
                    }
                });

            }
        }).setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Position lookups can return null, so both the adapter and the item are checked
                // before anything else runs.
                if (bookAdapter == null) {
                    return;
                }
                final BookInfoBean itemBean = bookAdapter.getItem(position);
                if (itemBean == null) {
                    return;
                }

                // The fast-click guard runs after the null checks. Navigation happens before the
                // stat log, and the log reuses the same event codes as the exposure listener.
                if (ClickUtils.isClickTooFast()) {
                    return;
                }
                ActivityNavigator.openBookDetailById(BookListDetailActivity.this, itemBean.getId(), false);

                StatParams statParams = new StatParams();
                statParams.put("booklistid", bookListId);

                StatManager.getInstance().onClickEvent(getExtSourceId(),
                        getPageCode(),
                        "wkr16901",
                        "wkr1690101", -1, query(),
                        System.currentTimeMillis(), itemBean.getId(), statParams);
            }
        });
        recyclerView.setAdapter(bookAdapter);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * The selected state is the inverse of collected: a selected button marks an uncollected list,
     * which is the state the collect click handler checks for.
     */
    private void updateCollectButton() {
        if (isCollected == 1) {
            collectButton.setSelected(false);
            collectButton.setText("已收藏");
        } else {
            collectButton.setSelected(true);
            collectButton.setText("收藏书单");
        }
    }

    /**
     * Posts on the default bus with success set and this list's id, so subscribers elsewhere can
     * update their collect state.
     */
    private void postCollectChangedEvent() {
        ChangeBookListCollectStatusEvent event = new ChangeBookListCollectStatusEvent();
        event.isSucess  = true;
        event.id  = bookListId;
        EventBus.getDefault().post(event);
    }

    /**
     * Called after the view's selection has been toggled, so isSelected is the new state. Example:
     * with 5 likes and the view now selected, the count becomes 6 and is_like 1; when deselected,
     * it becomes 4 and 0. The presenter receives 0 when the view is now selected and 1 otherwise.
     */
    private void toggleLike(TextView view, BookInfoBean item) {
        StatParams statParams = new StatParams();
        statParams.put("isLike", view.isSelected() ? 1 : 0);

        StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr16901",
                "wkr1690102", -1, query(),
                System.currentTimeMillis(), item == null ? -1 : item.getId(), statParams);

        if (item != null) {
            int like = item.getLiked_num();
            if (view.isSelected()) {
                like++;
                item.setIs_like(1);
            } else {
                like--;
                item.setIs_like(0);
            }
            item.setLiked_num(like);

            String number = StringUtil.formatNumber(item.getLiked_num());
            view.setText(StringUtil.isEmpty(number) ? "赞" : number);

            BookCachePresenter.getInstance().likeBook(view.isSelected() ? 0 : 1, bookListId, item.getId());
        }
    }

    /**
     * Must run after setContentView, since every later setup step uses these fields.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.book_list_detail_SmartRefreshLayout);
        recyclerView = findViewById(R.id.book_list_detail_RecyclerView);
        stateView = findViewById(R.id.stateView);
        collectButton = findViewById(R.id.book_list_detail_collection);
        squareListButton = findViewById(R.id.mToolBarSquareList);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestBookList(true);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestBookList(false);
    }

    /**
     * The order matters: the layout comes before initView, the views before the adapter and
     * listeners, and the loading state before the first request so the handler can replace it.
     */
    @Override
    protected void initContent() {
        if (!parseIntentParams()) {
            return;
        }
        setContentView(R.layout.activity_book_list_detail);
        initView();
        setSupportActionBar(toolbar);
        initRecyclerView();
        bindClickListeners();
        stateView.showLoading();
        stateView.setStateListener(this);
        requestBookList(true);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookListDetail(BookListDetailRespBean bookListDetailRespBean) {
        // Responses with any other tag, such as replies meant for another instance of this screen,
        // are ignored.
        if (!buildRequestTag().equals(bookListDetailRespBean.getTag())) {
            return;
        }
        // pageNum 1 means the reply is for page 0, a refresh. That branch calls the helper that
        // ends the refresh animation, and the other branch ends the load-more animation.
        if (pageNum == 1) {
            finishLoadMore();
        } else {
            finishRefresh();
        }


        // The collect state is taken from every successful response, including later pages.
        if (bookListDetailRespBean.getCode() == 0 && bookListDetailRespBean.hasData()) {
            List<BookInfoBean> books = bookListDetailRespBean.getData().getBooks();
            isCollected = bookListDetailRespBean.getData().getIs_collect();
            updateCollectButton();
            // An empty page disables load-more, and on the first page it also shows the no-data
            // state.
            if (books.isEmpty()) {
                if (pageNum == 1) {
                    stateView.showNoData();
                }
                refreshLayout.setEnableLoadMore(false);
                return;
            }

            stateView.hide();
            refreshLayout.setEnableLoadMore(true);
            // The first page replaces the adapter data after resetting the exposure listener, and
            // later pages are appended.
            if (pageNum == 1) {
                scrollListener.reset(recyclerView);
                bookAdapter.setData(books);
            } else {
                bookAdapter.addData(books);
            }

        } else {
            // On an error code or missing data, the first page shows the retry state. pageNum is
            // decremented so the next load-more asks for the same page again; for example, a
            // failed request for page 1 leaves pageNum at 1.
            if (pageNum == 1) {
                stateView.showRetry();
            } else {
                stateView.hide();
            }
            pageNum--;
        }

    }


    @Override
    public void onEmptyClick() {

    }

    /**
     * Retry shows the loading state again and restarts from page 0.
     */
    @Override
    public void onRetry() {
        stateView.showLoading();
        requestBookList(true);
    }
}
