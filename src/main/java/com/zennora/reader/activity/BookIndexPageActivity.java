/*
 * Shows a paged, pull-to-refresh list of books for one tab, whose key, title, route and channel
 * arrive as intent extras. initContent reads the parameters, builds the views and adapter, and
 * asks BookCachePresenter for the first ten books. Results come back as EventBus events, and
 * handleBookIndexPage replaces or appends adapter data depending on the shared isRefreshing flag
 * set by whichever method started the request. Rows carry a play button tied to
 * AudioPlayerManager, and a registered play listener repaints the visible rows when playback
 * changes. Exposures, item clicks and play clicks are reported to EventReporter and StatManager
 * under keys derived from the tab key.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.audio.AudioPlayerHelper;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexPageRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.op.OpDataEvent;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpDialogHelper;
import com.zennora.reader.op.OpDialogListener;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.stat.StatisticsPosition;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TomatoImageGroup;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/bookindex")
public class BookIndexPageActivity extends BaseActivity implements OnRefreshLoadMoreListener, OpDialogListener, StateView.StateListener {
    /**
     * Filled either by ARouter injection or by initParams reading extras directly; the key
     * strings, including the trailing spaces in two of them, must match those the generated
     * injector reads.
     */
    @Autowired(name = "tab_key")
    String tabKey;
    @Autowired(name = "page_title")
    String pageTitle;
    @Autowired(name = "channel_key ")
    String channelKey;
    @Autowired(name = "route")
    String route;
    @Autowired(name = "taichi_ab_key ")
    String taichiAbKey;

    private Toolbar toolbar;
    private StateView stateView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private RecyclerAdapter<BookInfoBean> bookAdapter;
    /**
     * True while the pending load should replace the list (first load, refresh, retry) and false
     * for load-more; handleBookIndexPage reads it when the response arrives.
     */
    private boolean isRefreshing;
    /**
     * Offset sent with the last request: 0 for a fresh load, or the adapter's item count for
     * load-more.
     */
    private int pageOffset;
    private AudioPlayerHelper.AudioPlayListener audioListener;
    /**
     * Last non-null chapter seen from the player, used by refreshPlayingItems when a callback
     * passes null.
     */
    private AudioChapterInfo currentAudio;
    /**
     * Fires for row exposures while scrolling and when handleBookIndexPage asks for a check after
     * a refresh; each exposed row that has a bean is reported to both analytics sinks with its
     * audio flag.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            if (position < 0) return;
            String key = tabKey == null ? "" : tabKey;
            StatisticsPosition statPosition = null;
            switch (key) {
                case "cxjx":
                    statPosition = StatCodes.cxjxPosition;
                    break;
                case "zblj":
                    statPosition = StatCodes.zbljPosition;
                    break;
                case "xsqt":
                    statPosition = StatCodes.xsqtPosition;
                    break;
                case "jdwb":
                    statPosition = StatCodes.jdwbPosition;
                    break;
                case "qkzz":
                    break;
            }

            // The null check lets positions without a bean pass without any report.
            BookInfoBean bean = bookAdapter.getItem(position);
            if (bean != null) {
                StatParams statParams = StatParams.create();
                statParams.put("is_audio_book", bean.getAudio_flag());
                EventReporter.getInstance().reportEvent(
                        "native",
                        getExtSourceId(),
                        getPageCode(),
                        getStatKey(),
                        "wx_book_store_conversion_rate_event",
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        null,
                        bean.getId(),
                        statParams);
                StatManager.getInstance().onShowEvent(
                        getExtSourceId(),
                        getPageCode(),
                        getStatKey(),
                        null,
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        bean.getId(),
                        statParams);
            }
        }
    });

    /**
     * Ends the load-more animation at once. It is posted to the list's queue so it runs after the
     * pending layout, and it does nothing once the activity is finishing or destroyed, when the
     * views may be gone.
     */
    private void scrollToTop() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (BookIndexPageActivity.this.isDestroyed() || BookIndexPageActivity.this.isFinishing()) {
                    return;
                }

                refreshLayout.finishLoadMore(0);
            }
        });
    }

    /**
     * Stat block key for this tab, e.g. tab key "cxjx" gives "wkr1101_cxjx"; null when the tab key
     * is empty, and every report then carries null.
     */
    private String getStatKey() {
        if (!TextUtils.isEmpty(tabKey)) {
            return "wkr1101_" + tabKey;
        } else {
            return null;
        }
    }

    /**
     * Reads launch parameters and reports whether the page can be shown. Intents carrying the
     * marker extra are filled through ARouter's generated injector, which also sets taichiAbKey;
     * otherwise four keys are copied by hand only when present, leaving taichiAbKey as it was. A
     * missing or empty title shows a toast, finishes the activity and returns false, so
     * initContent stops before inflating any view.
     */
    private boolean initParams() {
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            ARouter.getInstance().inject(this);
        } else {
            if (intent.hasExtra("tab_key")) {
                tabKey = getIntent().getStringExtra("tab_key");
            }
            if (intent.hasExtra("page_title")) {
                pageTitle = getIntent().getStringExtra("page_title");
            }
            if (intent.hasExtra("channel_key ")) {
                channelKey = getIntent().getStringExtra("channel_key ");
            }
            if (intent.hasExtra("route")) {
                route = getIntent().getStringExtra("route");
            }
        }

        if (StringUtil.isEmpty(pageTitle)) {
            ToastUtil.showToast(this.getApplicationContext(), R.string.missing_params);
            finish();
            return false;
        } else {
            return true;
        }
    }

    private void showListState() {
        stateView.hide();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Seeds currentAudio from the player and creates the listener only once, so repeated calls
     * reuse it; onDestroy removes it. Each callback funnels into refreshPlayingItems, the
     * chapter-change callback with its own info and the others with the player's current chapter.
     */
    private void registerAudioListener() {
        currentAudio = AudioPlayerManager.getCurrentChapter();
        if (audioListener == null) {
            audioListener = new AudioPlayerHelper.AudioPlayListener() {
                @Override
                public void onChapterChanged(AudioChapterInfo info) {
                    refreshPlayingItems(info);
                }

                @Override
                public void onPlay() {
                    refreshPlayingItems(AudioPlayerManager.getCurrentChapter());
                }

                @Override
                public void onStopped() {
                    refreshPlayingItems(AudioPlayerManager.getCurrentChapter());
                }

                @Override
                public void onStop() {
                    refreshPlayingItems(AudioPlayerManager.getCurrentChapter());
                }

                @Override
                public void onPause() {
                    refreshPlayingItems(AudioPlayerManager.getCurrentChapter());
                }
            };
        }
        AudioPlayerManager.addPlayListener(audioListener);
    }

    /**
     * Must run after initView, since it uses recyclerView and refreshLayout.
     */
    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        BookListDivider divider = new BookListDivider(context);
        recyclerView.addItemDecoration(divider);
        bookAdapter = new RecyclerAdapter<BookInfoBean>(this, R.layout.item_book_list) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
                // An AudioChapterInfo payload comes from refreshPlayingItems and rebinds the whole
                // row through convert so the play button state is redrawn; other payloads and full
                // binds take the base adapter path.
                if (payloads != null && !payloads.isEmpty()) {
                    for (int i = 0; i < payloads.size(); i++) {
                        if (payloads.get(i) instanceof AudioChapterInfo) {
                            convert(holder, position, getItem(position));
                        } else {
                            super.onBindViewHolder(holder, position, payloads);
                        }
                    }
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            }

            @Override
            public void convert(ViewHolder holder, int position, BookInfoBean item) {
                TomatoImageGroup tomatoImageGroup = (TomatoImageGroup) holder.getView(R.id.tomatoImageGroup);
                tomatoImageGroup.setData(item.getCover(), item.getMark());
                holder.setText(R.id.txt_book_name, item.getName());
                // The description must be non-null here, since it is trimmed before display.
                holder.setText(R.id.txt_desc, item.getDescription().trim());
                holder.setText(R.id.txt_auth, item.getAuthor_name());
                holder.setText(R.id.txt_cate, item.getCate1_name());
                holder.setText(R.id.txt_finish, item.getFinish_cn());
                holder.setText(R.id.txt_word_count, item.getWord_count_cn());
                if (TextUtils.isEmpty(item.getCate1_name())) {
                    holder.getView(R.id.txt_cate).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.txt_cate).setVisibility(View.VISIBLE);
                }

                ImageView tvPlay = (ImageView) holder.getView(R.id.tv_book_audio_play);
                // Only books with audio flag exactly 1 show the play button; it is selected when
                // the player is playing and its current chapter belongs to this same book.
                if (item.getAudio_flag() == 1) {
                    tvPlay.setVisibility(View.VISIBLE);
                    AudioChapterInfo currentInfo = AudioPlayerManager.getCurrentChapter();
                    if (AudioPlayerManager.isPlaying() && currentInfo != null && item.getId() == currentInfo.getBookId()) {
                        tvPlay.setSelected(true);
                    } else {
                        tvPlay.setSelected(false);
                    }
                    // A new listener is set on every bind, so a recycled row acts on the item it
                    // currently shows.
                    tvPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AudioChapterInfo currentInfo = AudioPlayerManager.getCurrentChapter();
                            // Tapping the button for the book whose chapter the player holds stops
                            // the service, whether it is playing or paused; any other book starts
                            // playing from a chapter built with only its id and cover.
                            if (currentInfo != null && currentInfo.getBookId() == item.getId()) {
                                AudioPlayerManager.stopService();
                            } else {
                                AudioChapterInfo.AudioChapterInfoBuilder builder = new AudioChapterInfo.AudioChapterInfoBuilder();
                                builder.setBookId(item.getId());
                                builder.setCover(item.getCover());
                                AudioPlayerManager.play(builder.build());
                            }

                            StatParams params = StatParams.create();
                            params.put("is_audio_book", item.getAudio_flag());
                            params.put("is_player_button", 1);
                            EventReporter.getInstance().reportEvent(
                                    "native",
                                    getExtSourceId(),
                                    getPageCode(),
                                    getStatKey(),
                                    "wx_book_store_conversion_rate_event",
                                    -1,
                                    query(),
                                    System.currentTimeMillis(),
                                    null,
                                    item.getId(),
                                    params);
                            StatManager.getInstance().onClickEvent(
                                    getExtSourceId(),
                                    getPageCode(),
                                    getStatKey(),
                                    null,
                                    -1,
                                    query(),
                                    System.currentTimeMillis(),
                                    item.getId(),
                                    params);
                        }
                    });
                } else {
                    tvPlay.setVisibility(View.GONE);
                }
            }
        };
        bookAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tab keys ending in _f set the entrance code from the matching stat position
                // before the book opens; other keys leave it as it is.
                String key = tabKey == null ? "" : tabKey;
                switch (key) {
                    case "cxjx_f":
                        EventTracker.get().setEntranceCode(StatCodes.cxjxPosition.code, -1);
                        break;
                    case "zblj_f":
                        EventTracker.get().setEntranceCode(StatCodes.zbljPosition.code, -1);
                        break;
                    case "xsqt_f":
                        EventTracker.get().setEntranceCode(StatCodes.xsqtPosition.code, -1);
                        break;
                    case "jdwb_f":
                        EventTracker.get().setEntranceCode(StatCodes.jdwbPosition.code, -1);
                        break;
                }

                StatManager.getInstance().setLastBlock(getStatKey());
                BookInfoBean bean = bookAdapter.getItem(position);
                if (bean != null) {
                    // Any positive audio flag opens the audio reader, a wider test than the play
                    // button's flag of exactly 1; zero or less opens the book detail.
                    if (bean.getAudio_flag() > 0) {
                        ActivityNavigator.openAudioReader(context, bean.getId());
                    } else {
                        ActivityNavigator.openBookDetailToRead(context, bean.getId(), bean.getName(), true);
                    }

                    StatParams params = StatParams.create();
                    params.put("is_audio_book", bean.getAudio_flag());
                    EventReporter.getInstance().reportEvent(
                            "native",
                            getExtSourceId(),
                            getPageCode(),
                            getStatKey(),
                            "wx_book_store_conversion_rate_event",
                            -1,
                            query(),
                            System.currentTimeMillis(),
                            null,
                            bean.getId(),
                            params);
                    StatManager.getInstance().onClickEvent(
                            getExtSourceId(),
                            getPageCode(),
                            getStatKey(),
                            null,
                            -1,
                            query(),
                            System.currentTimeMillis(),
                            bean.getId(),
                            params);
                }
            }
        });
        recyclerView.setAdapter(bookAdapter);
        // Pull-to-refresh and load-more both come back to this activity through onRefresh and
        // onLoadMore.
        refreshLayout.setOnRefreshLoadMoreListener(BookIndexPageActivity.this);

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Sets the title at 18sp, then after layout checks whether it fits the view's width: breakText
     * returns how many characters fit, and if that is fewer than the title length the size drops
     * to 16sp. For example, a 14-character title of which 11 fit is shown at 16sp. The post is
     * needed because the measured width is 0 before layout.
     */
    private void initTitle() {
        if (StringUtil.isEmpty(pageTitle)) {
            return;
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.post(new Runnable() {
            @Override
            public void run() {
                int lengthToEllipsis = titleView.getMeasuredWidth();
                int textLength = titleView.getPaint().breakText(pageTitle, true, lengthToEllipsis, null);
                if (textLength < pageTitle.length()) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                titleView.setText(pageTitle);
            }
        });
    }

    /**
     * Repaints only the rows on screen, passing the chapter as payload. A non-null chapter
     * replaces currentAudio and a null one falls back to it. With rows 3 to 7 visible, 5 rows
     * starting at 3 are notified; with nothing visible both ends are -1, clamp to 0, and row 0
     * alone is notified. Before initAdapter has run there is nothing to repaint.
     */
    private void refreshPlayingItems(AudioChapterInfo info) {
        if (bookAdapter == null) {
            return;
        }
        if (info != null) {
            currentAudio = info;
        } else {
            info = currentAudio;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int firstVisible = 0;
        int lastVisible = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        }
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        if (lastVisible < 0) {
            lastVisible = 0;
        }
        bookAdapter.notifyItemRangeChanged(firstVisible, lastVisible - firstVisible + 1, info);
    }

    private void showErrorState() {
        stateView.showRetry();
        recyclerView.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        stateView.showNoData();
        recyclerView.setVisibility(View.GONE);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        stateView = (StateView) findViewById(R.id.stateView);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_book_page);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_book_page_list);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Restarts from the first page of ten and marks the result as a replacement of the list.
        isRefreshing = true;
        pageOffset = 0;
        BookCachePresenter.getInstance().loadBookIndex(requestTag, route, tabKey, channelKey, pageOffset, 10, false, taichiAbKey);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        isRefreshing = false;
        // The next page starts after the rows already loaded, e.g. 20 rows give offset 20 with a
        // page size of 10.
        pageOffset = bookAdapter.getItemCount();
        BookCachePresenter.getInstance().loadBookIndex(requestTag, route, tabKey, channelKey, pageOffset, 10, false, taichiAbKey);

    }

    /**
     * Shared by the state view's retry and the dialog retry; shows the loading state before
     * reloading from offset 0.
     */
    @Override
    public void onOpenDialogRetry() {
        stateView.showLoading();
        loadData();
    }

    @Override
    protected void initContent() {
        if (!initParams()) {
            return;
        }

        setContentView(R.layout.activity_book_page_list);
        initView();
        setSupportActionBar(toolbar);
        initTitle();
        initAdapter();
        registerAudioListener();

        // The first load marks the result as a replacement and passes true for the flag that
        // loadData passes only when no network is connected.
        isRefreshing = true;
        stateView.setStateListener(this);
        stateView.showLoading();
        BookCachePresenter.getInstance().loadBookIndex(requestTag, route, tabKey, channelKey, 0, 10, true, taichiAbKey);
    }

    /**
     * Page code for stats and op dialogs, e.g. "wkr11_cxjx"; with no tab key it is null, and the
     * op event handlers then never match a page code.
     */
    @Override
    protected String getPageCode() {
        if (!TextUtils.isEmpty(tabKey)) {
            return "wkr11_" + tabKey;
        } else {
            return null;
        }
    }

    @Override
    public void onRetry() {
        onOpenDialogRetry();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookIndexPage(BookIndexPageRespBean bean) {
        // Responses are broadcast, so only those carrying this page's request tag are handled.
        if (!requestTag.equalsIgnoreCase(String.valueOf(bean.getTag()))) {
            return;
        }

        // Refreshes end the refresh animation and re-check exposure; load-more responses end the
        // load-more animation through scrollToTop.
        if (isRefreshing) {
            scrollListener.checkExposure(recyclerView);
            refreshLayout.finishRefresh();
        } else {
            scrollToTop();
        }
        // Code 0 is success; a null item model gives a null list, which is passed straight to the
        // adapter.
        if (bean.getCode() == 0) {
            BookIndexModel indexModel = bean.getData().getItems();
            List<BookInfoBean> bookInfoBeans = indexModel == null ? null : indexModel.getList();
            if (isRefreshing) {
                bookAdapter.setData(bookInfoBeans);
            } else {
                bookAdapter.addData(bookInfoBeans);
            }

            // The empty view shows only when the adapter holds no rows after the merge, so an
            // empty load-more page keeps the existing list.
            if (bookAdapter.getData() == null || bookAdapter.getData().isEmpty()) {
                showEmptyState();
            } else {
                showListState();
            }
        } else {
            // Code -3 gets the network toast and any other failure the generic retry toast; an
            // existing list stays visible and only an empty list switches to the retry view.
            if (bean.getCode() == -3) {
                ToastUtil.showToast(getApplicationContext(), R.string.network_exception_tips);
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.load_failed_retry);
            }

            if (bookAdapter.getData() == null || bookAdapter.getData().isEmpty()) {
                showErrorState();
            } else {
                showListState();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean bean) {
        // Op dialogs are shown only for events aimed at this page code and only while the activity
        // is not finishing.
        String pageCode = bean.pageCode;
        if (!TextUtils.isEmpty(pageCode) &&
                pageCode.equals(getPageCode()) && !this.isFinishing()) {
            OpDialogHelper.show(this, getPageCode(), bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataEvent opDataEvent) {
        String pageCode = opDataEvent.pageCode;
        if (!TextUtils.isEmpty(pageCode) &&
                pageCode.equals(getPageCode()) && !this.isFinishing()) {
            OpDataHelper.refreshOpData(pageCode);
        }
    }

    /**
     * Reloads the first page as a replacement; the final flag is true only when there is no
     * network connection.
     */
    @Override
    protected void loadData() {
        isRefreshing = true;
        pageOffset = 0;

        if (NetworkUtil.isNetworkConnected(this.getApplicationContext())) {
            BookCachePresenter.getInstance().loadBookIndex(requestTag, route, tabKey, channelKey, pageOffset, 10, false, taichiAbKey);

        } else {
            BookCachePresenter.getInstance().loadBookIndex(requestTag, route, tabKey, channelKey, pageOffset, 10, true, taichiAbKey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the state view can react to the return from the settings screen opened by
        // onOpenSettings with the same request code.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the play listener added in registerAudioListener; it is still null when
        // initContent returned early.
        if (audioListener != null) {
            AudioPlayerManager.removePlayListener(audioListener);
        }
    }

    @Override
    public void onOpenSettings(int requestCode) {
        ActivityNavigator.openSystemSettingsForResult(this, requestCode, true);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Whatever color is asked for, the transparent color resource is applied, in line with
     * isTransparentStatusBar returning true.
     */
    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(R.color.transparent);
    }
}
