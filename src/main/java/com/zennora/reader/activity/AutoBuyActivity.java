/*
 * Shows the user's auto-buy book list with a switch on each row that turns automatic purchase on
 * or off for that book. initData builds the adapter and asks ChargePresenter for the first page.
 * The result comes back as a BookListRespBean event to handleAutoBuyList on the main thread.
 * pageOffset decides whether that result replaces the list (refresh) or is appended to it (load
 * more). checkedStates maps book ids to switch states. It is seeded from each page's auto_buy
 * values and updated by the switch listener, so recycled rows show the right state. Refresh, retry
 * and onResume clear that cache and reload page one.
 */
package com.zennora.reader.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.constant.BookMark;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookListRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.CornerMarkView;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * SmartRefreshLayout's refresh and load-more callbacks and StateView's retry callback all end in
 * ChargePresenter.loadAutoBuyList, differing only in the offset they send.
 */
public class AutoBuyActivity extends BaseActivity implements com.scwang.smartrefresh.layout.listener.OnRefreshListener,
        com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, StateView.StateListener {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView historyTipsView;
    private StateView stateView;

    private RecyclerAdapter<BookInfoBean> bookAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Offset sent with the next list request. Zero means a first load, refresh or retry, and onLoadMore
     * sets it to the number of rows already shown.
     */
    private int pageOffset = 0;//偏移量
    /**
     * Rows requested per call; onLoadMore sends no page number, only the count of rows already
     * shown as the offset.
     */
    private int pageSize = 10;//页大小
    //缓存checkbox选中状态
    private SparseArray<Boolean> checkedStates = new SparseArray<>();

    @Override
    protected boolean isStatusBarLightMode() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initContent() {
        initView();
        initData();
    }

    @Override
    protected String getPageCode() {
        // The same page code is passed to every click and show statistic this activity sends.
        return "wkr17";
    }

    @Override
    protected boolean needRegisterEventBus() {
        // handleAutoBuyList is a @Subscribe method, so it only receives list results while this
        // activity is registered on the EventBus.
        return true;
    }

    private void initView() {
        setContentView(R.layout.activity_auto_buy);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srl_auto_subscribe);
        recyclerView = findViewById(R.id.recycler_auto_subscribe);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        historyTipsView = findViewById(R.id.tv_history_tips);
    }

    private void initData() {
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.account_autobuy);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        Drawable historyDrawable = getResources().getDrawable(R.drawable.ic_tip);
        int size = DensityUtil.dp2px(this, 16.0f);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
        // 16dp square; without this the tip icon would have empty bounds.
        historyDrawable.setBounds(0, 0, size, size);
        historyTipsView.setCompoundDrawables(historyDrawable, null, null, null);

        BookListDivider divider = new BookListDivider(context);
        recyclerView.addItemDecoration(divider);

        (bookAdapter = new RecyclerAdapter<BookInfoBean>(this, R.layout.item_auto_buy_book_list_ex) {
            @Override
            public void convert(ViewHolder holder, int relPosition, BookInfoBean item) {
                holder.setImageUrl(R.id.img_view_book_bg, item.getCover());
                holder.setText(R.id.txt_book_name, item.getName());
                holder.setText(R.id.txt_auth, item.getAuthor_name());
                String chapter = getChapterInfo(item);
                TextView chapterTxt = (TextView) holder.getView(R.id.txt_chapter_info);
                if (TextUtils.isEmpty(chapter)) {
                    chapterTxt.setVisibility(View.GONE);
                } else {
                    holder.setText(R.id.txt_chapter_info, chapter);
                    chapterTxt.setVisibility(View.VISIBLE);
                }

                //设置自动订阅开关
                SwitchCompat checkBox = (SwitchCompat) holder.getView(R.id.img_subscribe);
                //设置数据
                checkBox.setTag(relPosition);
                // The listener is detached before setChecked so that restoring a cached state on a
                // rebound row does not run checkChangeListener, which would send a statistic and
                // an auto-buy update nobody asked for.
                checkBox.setOnCheckedChangeListener(null);
                // SparseArray.get returns null for an id not in the cache, and unboxing that would
                // throw, so a missing id is shown as off.
                if (checkedStates.get(item.getId()) != null && checkedStates.get(item.getId())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                //再次设置点击处理
                checkBox.setOnCheckedChangeListener(checkChangeListener);

                //书籍角标
                CornerMarkView cornerMarkView = (CornerMarkView) holder.getView(R.id.corner_mark_view);
                // Only the first matching mark is drawn, in this order: enjoy-read (type 7, only
                // when VIP is open and the user is VIP), new (1), hot (3), update (6). A book with
                // both new and hot marks shows type 1.
                if (BookMark.hasEnjoyReadMark(item.getMark()) && VipUtil.isVipOpen() && VipUtil.isVip()) {
                    cornerMarkView.setVisibility(View.VISIBLE);
                    cornerMarkView.setMarkType(7);
                } else if (BookMark.hasNewMark(item.getMark())) {
                    cornerMarkView.setVisibility(View.VISIBLE);
                    cornerMarkView.setMarkType(1);
                } else if (BookMark.hasHotMark(item.getMark())) {
                    cornerMarkView.setVisibility(View.VISIBLE);
                    cornerMarkView.setMarkType(3);
                } else if (BookMark.hasUpdateMark(item.getMark())) {
                    cornerMarkView.setVisibility(View.VISIBLE);
                    cornerMarkView.setMarkType(6);
                } else {
                    cornerMarkView.setVisibility(View.GONE);
                }
            }
        }).setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The entrance code is set before navigating, so the detail page it opens is
                // attributed to this list.
                EventTracker.get().setEntranceCode(StatCodes.AUTO_BUY_BOOK_CLICK.code, -1);
                BookInfoBean bookInfo = bookAdapter.getItem(position);
                ActivityNavigator.openBookDetailWithName(context, bookInfo.getId(), bookInfo.getName());
            }
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(bookAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        ChargePresenter.getInstance().loadAutoBuyList(pageOffset, pageSize);
    }

    /**
     * Builds "time | name" from the last updated chapter. With an empty formatted time only the
     * name is returned. When both are empty it returns null, and convert then hides the chapter
     * line.
     */
    private String getChapterInfo(BookInfoBean bookChapterListBean) {
        if (bookChapterListBean != null && bookChapterListBean.getLast_update_chapter() != null) {
            String time = StringUtil.formatReadTime(bookChapterListBean.getLast_update_chapter().getTime());
            if (TextUtils.isEmpty(time) && TextUtils.isEmpty(bookChapterListBean.getLast_update_chapter().getName())) {
                return null;
            } else {
                if (TextUtils.isEmpty(time)) {
                    return bookChapterListBean.getLast_update_chapter().getName();
                } else {
                    return time + " | " + bookChapterListBean.getLast_update_chapter().getName();
                }
            }
        }
        return null;
    }

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the relative position stored in convert, which is used as an index
            // into the adapter's items.
            int position = Integer.parseInt(buttonView.getTag().toString());
            BookInfoBean bean = bookAdapter.getItem(position);
            //自动订阅开关打点
            try {
                JSONObject data = new JSONObject();
                data.put("autobuy", isChecked ? 1 : 0);
                data.put("bookid", bean.getId());
                StatManager.getInstance().onClickEvent(
                        extSourceId(),
                        getPageCode(),
                        "wkr1701",
                        "wkr170101",
                        getPagePosition(),
                        query(),
                        System.currentTimeMillis(),
                        -1,
                        data
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            //没开关&没网络
            if (UserUtils.getAutoBuySwitchState() == 0 && !NetworkUtil.isNetworkConnected(getApplicationContext())) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(this);
                ToastUtil.showToast(R.string.network_exception_tips);
                return;
            } else {
                //记录当前checkbox的状态
                checkedStates.put(bean.getId(), isChecked ? true : false);
                BookCachePresenter.getInstance().setAutoBuy(bean.getId(), isChecked ? 1 : 0);
                ReaderSettings.getInstance().addHandledAutoBuyBook(bean.getId());
                ReaderSettings.getInstance().removeHandledAutoBuyByUser(bean.getId());
            }
        }
    };

    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            //书籍曝光打点
            if (position < 0) {
                return;
            }
            BookInfoBean mBookInfo = bookAdapter.getItem(position);
            if (mBookInfo == null) {
                return;
            }
            StatManager.getInstance().onShowEvent(
                    extSourceId(),
                    getPageCode(),
                    "wkr1701",
                    null,
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    mBookInfo.getId(),
                    null);
        }
    });

    /**
     * 自动订阅书籍列表请求结果，在UI线程处理
     *
     * @param response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoBuyList(BookListRespBean response) {
        //refresh or loadmore.
        if (pageOffset > 0) {
            // On a load-more result the loader is stopped, and no-more-data is set only for a
            // successful response with a non-null, empty item list. A failed load-more therefore
            // leaves loading more open.
            refreshLayout.finishLoadMore();
            if (response.getCode() == 0 && response.hasData() &&
                    response.getData().getItems() != null && response.getData().getItems().isEmpty()) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            // A page-one result also clears the no-more-data flag, so loading more works again
            // after a refresh that follows an exhausted list.
            refreshLayout.finishRefresh();
            refreshLayout.setNoMoreData(false);
        }
        if (response.getCode() == 0) {
            // An empty page one shows the no-data state. An empty later page changes nothing here,
            // because the list already shows earlier pages.
            if (isResultEmpty(response) && pageOffset == 0) {
                recyclerView.setVisibility(View.GONE);
                stateView.showNoData();
                historyTipsView.setVisibility(View.GONE);
            } else if (!isResultEmpty(response)) {
                recyclerView.setVisibility(View.VISIBLE);
                stateView.hide();
                historyTipsView.setVisibility(View.VISIBLE);
                for (BookInfoBean bookInfoBean : response.getData().getItems()) {
                    // The server's auto_buy value (1 means on) overwrites any cached state for the
                    // same id, so the switches follow the server after each load.
                    checkedStates.put(bookInfoBean.getId(), bookInfoBean.getAuto_buy() == 1 ? true : false);
                }
                if (pageOffset > 0) {
                    bookAdapter.addData(response.getData().getItems());
                } else {
                    // Page one replaces the data, so the exposure listener is reset first to let
                    // rows report exposure again.
                    scrollListener.reset(recyclerView);
                    bookAdapter.setData(response.getData().getItems());
                }
            }

        } else if (response.getCode() == -3) {
            if (bookAdapter == null || bookAdapter.getData() == null || bookAdapter.getData().isEmpty()) {
                stateView.showRetry();
            } else {
                stateView.hide();
            }
            ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
        } else {
            if (bookAdapter == null || bookAdapter.getData() == null || bookAdapter.getData().isEmpty()) {
                stateView.showRetry();
            } else {
                stateView.hide();
            }
            ToastUtil.showToast(getApplicationContext(), R.string.load_failed_retry);
        }

    }

    /**
     * A null response, a response without data, or a null or empty item list all count as empty.
     */
    private boolean isResultEmpty(BookListRespBean response) {
        if (response == null || !response.hasData()
                || response.getData().getItems() == null || response.getData().getItems().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache stays empty until a page with items has loaded, so a resume before any data
        // has arrived does not send a second request alongside initData's; later resumes reload
        // page one.
        if (checkedStates.size() != 0) {
            onRefresh(null);
        }
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With 10 rows shown, the next request asks for offset 10, and handleAutoBuyList sees
        // pageOffset > 0 and appends.
        pageOffset = recyclerView.getAdapter().getItemCount();
        ChargePresenter.getInstance().loadAutoBuyList(pageOffset, pageSize);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageOffset = 0;
        // The cache is cleared because handleAutoBuyList re-seeds it from the server's auto_buy
        // values for page one.
        checkedStates.clear();
        ChargePresenter.getInstance().loadAutoBuyList(pageOffset, pageSize);
    }

    @Override
    public void onOpenSettings(int type) {
        ActivityNavigator.openSystemSettingsForResult(this, type, true);
    }

    @Override
    public void onEmptyClick() {
        ActivityNavigator.openUrl(this, "wkwnreader://app/go/bookstore");
    }

    @Override
    public void onRetry() {
        // Does the same as onRefresh, resetting the offset so the result is treated as page one.
        pageOffset = 0;
        checkedStates.clear();
        ChargePresenter.getInstance().loadAutoBuyList(pageOffset, pageSize);
    }

}
