/*
 * Shows a paged list of books for one top-level category, narrowed by a second-level category, a
 * sort order and word-count, progress and VIP filters picked from popups. Launch extras or router
 * injection fill the shared SearchBookBean in parseIntent, and every popup choice edits that bean
 * and calls requestBookList, which restarts from the first page. Requests go through the
 * BookCachePresenter singleton and results come back as EventBus events on the main thread; list
 * and category events are matched by the "CategorySearchActivity" tag. handleBookList replaces or
 * appends rows depending on isRefreshing and advances offset. A registered audio listener repaints
 * the visible rows whenever playback changes.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zennora.reader.audio.AudioPlayerHelper;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.categrory.adapter.BookListAdapter;
import com.zennora.reader.adapter.BookListDivider;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.bean.CateRankOptionsBean;
import com.zennora.reader.bean.SearchBookBean;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookCateListRespBean;
import com.zennora.reader.mvp.model.RespBean.BookListRespBean;
import com.zennora.reader.mvp.model.RespBean.BookOptionRespBean;
import com.zennora.reader.mvp.model.SortsBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 分类页
 */
@Route(path = "/go/category")
public class CategorySearchActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, BookListAdapter.OnBookItemListener {

    /**
     * Defaults to -1 so parseIntent can reject a launch that lacks it: a value still negative
     * after parsing shows a toast and finishes the activity. When positive it is also the suffix
     * of the page code and stat source id.
     */
    @Autowired(name = "cate1_id")
    int cate1Id = -1;

    /**
     * Sent as the single element of the bean's cate2 array. When positive, handleBookCategory2
     * uses it to pick the category button label. On the direct-extras path it defaults to -1.
     */
    @Autowired(name = "cate2_id")
    int cate2Id;

    @Autowired(name = "title")
    String title;

    /**
     * Sort key sent as the single element of the bean's sort array. parseOptions matches it
     * against rank option keys to choose rankSelected, and falls back to "favorite_count" when it
     * is empty or matches nothing.
     */
    @Autowired(name = "rank_id")
    String rankId;

    /**
     * When true, createFilterPopView hides the word-count section of the filter popup.
     */
    @Autowired(name = "is_audio")
    boolean isAudio;

    /**
     * Re-applied to the bean on every requestBookList and passed to loadBookCategory. On the
     * direct-extras path it comes from the "params_new_cate_list_type" extra, not from "type".
     */
    @Autowired(name = "type")
    int type;

    /**
     * Passed with every book list request.
     */
    @Autowired(name = "channel_id")
    int channelId;

    private Toolbar toolbar;
    private View tabLayout;
    /**
     * Visible while either popup is open; both popups' dismiss listeners hide it.
     */
    private View popShadow;

    private RecyclerView bookRecycler;
    private BookListAdapter bookAdapter;

    private SmartRefreshLayout refreshLayout;
    private TextView noContentView;

    /**
     * Set only on the direct-extras path, so it stays 0 after router injection; it is passed to
     * every loadBookCategory call.
     */
    private int bookId;
    /**
     * Replaced by the options list of each successful category response. showCatePop does nothing
     * while this is null or empty.
     */
    private List<CateRankOptionsBean> cateOptions = new ArrayList<>();
    /**
     * Filled by parseOptions with one entry per filter group that has items, each holding its
     * values as sub-options.
     */
    private List<CateRankOptionsBean> filterOptions = new ArrayList<>();
    /**
     * Sort choices, cleared and refilled on each successful options response; rankSelected indexes
     * into it.
     */
    private List<CateRankOptionsBean> rankOptions = new ArrayList<>();

    /**
     * Points at cateOptions or rankOptions itself, not a copy, whichever popup was opened last;
     * item clicks in the shared popup read it by position.
     */
    private List<CateRankOptionsBean> popOptions = new ArrayList<>();
    /**
     * Each flag stays false until a success response arrives; while false, onRefresh and
     * onLoadMore send the matching request again.
     */
    private boolean cateLoaded = false;
    private boolean optionsLoaded = false;
    /**
     * Number of books received since the last refresh, sent as the next load-more offset. Example:
     * a first page of 10 makes it 10, and a following page of 7 makes it 17.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * True while a first-page request is outstanding, which tells handleBookList to replace the
     * list rather than append to it.
     */
    private boolean isRefreshing = false;

    private ToggleButton cateButton;
    private ToggleButton rankButton;
    private ToggleButton filterButton;
    private PopupWindow catePopup;
    private PopupWindow filterPopup;
    /**
     * Either "category" or "rank"; decides how the shared popup marks the selected row and what a
     * row click changes.
     */
    private String popType;
    private RecyclerView cateRecycler;
    /**
     * One adapter serves both the category and the rank popup; only its data and popType change
     * between them.
     */
    private RecyclerAdapter<CateRankOptionsBean> cateAdapter;
    private BookCateListRespBean bookCateResp;
    private ImageView cateIndicator;
    private ImageView rankIndicator;
    private ImageView filterIndicator;
    /**
     * Labels of the three filter groups: index 0 word count, 1 progress, 2 VIP. The "any" choice
     * stores an empty string, and the first non-empty entry builds the filter button text.
     */
    private String[] filterTexts = new String[3];
    /**
     * Query state shared by every list request; parseIntent creates it, and the popups and paging
     * methods edit it in place.
     */
    private SearchBookBean searchBook;
    // 初始状态为-1
    private int cateSelected = -1;
    /**
     * Index into rankOptions of the current sort, or -1 until parseOptions finds a matching key.
     */
    private int rankSelected = -1;

    /**
     * For each exposed row it sends an exposure event to both reporters with the row's
     * is_audio_book flag. Negative positions are skipped, and any exception from the lookup or the
     * JSON is caught so scrolling goes on. handleBookList resets it after each replaced list.
     */
    private ExposureScrollListener exposureListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            if (position < 0) {
                return;
            }
            try {
                BookInfoBean bookInfoBean = bookAdapter.getItem(position);
                if (bookInfoBean != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_audio_book", bookInfoBean.getAudio_flag());
                    EventReporter.getInstance().reportEvent("native", getExtSourceId(), getPageCode(), getStatSourceId(), "wx_book_store_conversion_rate_event", -1, query(), System.currentTimeMillis(), null, bookInfoBean.getId(), jsonObject);
                    StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), getStatSourceId(), null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Every playback callback repaints the visible rows, passing the relevant chapter as the
     * change payload. It is added in initContent and removed in onDestroy.
     */
    private AudioPlayerHelper.AudioPlayListener audioListener = new AudioPlayerHelper.AudioPlayListener() {
        @Override
        public void onChapterChanged(AudioChapterInfo audioChapterInfo) {
            refreshVisibleItems(audioChapterInfo);
        }

        @Override
        public void onPlay() {
            refreshVisibleItems(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onStop() {
            refreshVisibleItems(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onPause() {
            refreshVisibleItems(AudioPlayerManager.getCurrentChapter());
        }

        @Override
        public void onAudioChanged(AudioChapterInfo chapterInfo) {
            refreshVisibleItems(chapterInfo);
        }
    };

    /**
     * Posts the end of the load-more animation to the list's message queue so it runs after the
     * adapter changes just made. It does nothing if the activity is finishing or destroyed by
     * then.
     */
    private void finishRefreshLater() {
        bookRecycler.post(new Runnable() {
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
     * Ignores the requested colour and always passes the transparent colour resource to the base
     * class.
     */
    @Override
    protected void setStatusBarColor(int color) {
        super.setStatusBarColor(com.novel.reader.lian.R.color.transparent);
    }

    /**
     * Builds "wkr9_" plus cate1Id when that is positive, else plus cate2Id when that is positive,
     * else null. Example: cate1Id 12 gives "wkr9_12". Because parseIntent finishes on a negative
     * cate1Id, the cate2Id branch is reached only when cate1Id is 0.
     */
    @Override
    protected String getPageCode() {
        if (cate1Id > 0) {
            return "wkr9_" + cate1Id;
        }
        if (cate2Id > 0) {
            return "wkr9_" + cate2Id;
        }
        return null;
    }

    /**
     * Same choice as getPageCode but with the "wkr901_" prefix; it is also stored as the last
     * block before a book is opened.
     */
    private String getStatSourceId() {
        if (cate1Id > 0) {
            return "wkr901_" + cate1Id;
        }
        if (cate2Id > 0) {
            return "wkr901_" + cate2Id;
        }
        return null;
    }

    /**
     * Returns false after finishing the activity when no usable cate1Id arrives. If the intent
     * carries the router extra, the annotated fields are filled by ARouter injection under their
     * annotation names. Otherwise each field is read directly from named extras with defaults. In
     * both cases it then builds searchBook from the result.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            String response = intent.getStringExtra("NTeRQWvye18AkPd6G");
            // Injection fills the @Autowired fields from the intent extras, so the defaults set by
            // the direct path below do not apply here.
            ARouter.getInstance().inject(this);
        } else {
            bookId = intent.getIntExtra("wkwnreader.intent.extra.BOOK_ID", -1);
            cate1Id = intent.getIntExtra("cate1_id", -1);
            cate2Id = intent.getIntExtra("cate2_id", -1);
            rankId = intent.getStringExtra("rank_id");
            isAudio = intent.getBooleanExtra("is_audio", false);
            type = intent.getIntExtra("params_new_cate_list_type", 0);
            channelId = intent.getIntExtra("channel_id", 0);
            // Empty or missing sort key defaults to sorting by "favorite_count".
            if (StringUtil.isEmpty(rankId)) {
                rankId = "favorite_count";
            }
            if (intent.hasExtra("page_title")) {
                title = getIntent().getStringExtra("page_title");
            }
        }

        // A missing "cate1_id" extra leaves -1 here, so the launch is rejected.
        if (cate1Id < 0) {
            ToastUtil.showToast(context, R.string.missing_params);
            finish();
            return false;
        }
        // Both category ids go in as one-element arrays. The sort is set only when rankId is
        // non-empty; after injection it may be null, leaving the bean's sort unset.
        searchBook = new SearchBookBean();
        int[] cate1 = {cate1Id};
        int[] cate2 = {cate2Id};
        searchBook.setCate1(cate1);
        searchBook.setCate2(cate2);
        if (!StringUtil.isEmpty(rankId)) {
            String[] sort = {rankId};
            searchBook.setSort(sort);
        }
        return true;
    }

    /**
     * Starts a fresh first page: offset goes back to 0 and isRefreshing is set so handleBookList
     * replaces the rows. Called at startup and after each popup choice.
     */
    private void requestBookList() {
        isRefreshing = true;
        //重置分页偏移量
        offset = 0;
        searchBook.setOffset(offset);
        searchBook.setLimit(pageSize);
        searchBook.setType(type);
        // This boolean is passed to the presenter as derived from cate1Id; the same expression is
        // repeated at every request site.
        boolean isMale = cate1Id != 999999;
        BookCachePresenter.getInstance().loadBookList(searchBook, isMale, channelId, "CategorySearchActivity");
    }


    /**
     * Builds the one popup shared by the category and rank lists, and the filter popup. It must
     * run after initView, because the dismiss listeners use popShadow, and before any show method.
     */
    private void initCatePopup() {
        cateAdapter = new RecyclerAdapter<CateRankOptionsBean>(context, R.layout.item_check_box_string) {
            @Override
            public void convert(ViewHolder holder, final int position, final CateRankOptionsBean itemData) {
                final TextView tvCate = (TextView) holder.getView(R.id.txt_view_cate);
                holder.setText(R.id.txt_view_cate, itemData.getName());
                final View selectView = holder.getView(R.id.select_view_cate);
                // Rows are recycled, so both branches set colour and marker explicitly: the
                // selected index in red with the marker shown, all others reset.
                if ("category".equals(popType)) {
                    if (position == cateSelected) {
                        tvCate.setTextColor(getResources().getColor(R.color.red_main));
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        tvCate.setTextColor(getResources().getColor(R.color.title_text));
                        selectView.setVisibility(View.GONE);
                    }
                } else if ("rank".equals(popType)) {
                    if (rankSelected == position) {
                        tvCate.setTextColor(getResources().getColor(R.color.red_main));
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        tvCate.setTextColor(getResources().getColor(R.color.title_text));
                        selectView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // A category row sets cate2 to its key parsed as an int, and Integer.parseInt throws on a
        // non-numeric key. A rank row sets the sort key. Either way the popup closes and the list
        // reloads from offset 0.
        cateAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CateRankOptionsBean checkBoxString = popOptions.get(position);
                if ("category".equals(popType)) {
                    cateButton.setText(checkBoxString.getName());
                    int[] cate2 = {Integer.parseInt(checkBoxString.getKey())};
                    searchBook.setCate2(cate2);
                    cateSelected = position;
                } else if ("rank".equals(popType)) {
                    rankButton.setText(checkBoxString.getName());
                    String[] sort = {checkBoxString.getKey()};
                    searchBook.setSort(sort);
                    rankSelected = position;
                }
                catePopup.dismiss();
                requestBookList();
            }
        });
        View cateView = LayoutInflater.from(context).inflate(com.novel.reader.lian.R.layout.popup_cate, null, false);
        cateRecycler = (RecyclerView) cateView.findViewById(R.id.recycler_view_cate);
        cateRecycler.setAdapter(cateAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cateRecycler.setLayoutManager(layoutManager);
        BookListDivider divider = new BookListDivider(context);
        divider.configure(false, true);
        cateRecycler.addItemDecoration(divider);
        // The true argument makes the popup focusable. A background drawable together with
        // outside-touchable lets a touch outside the popup close it.
        catePopup = new PopupWindow(cateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        catePopup.setBackgroundDrawable(new BitmapDrawable());
        catePopup.setTouchable(true);
        catePopup.setOutsideTouchable(true);
        catePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popShadow.setVisibility(View.GONE);
            }
        });

        // The filter view is built once and keeps its checked states between showings;
        // showFilterPop restores them from searchBook before each display.
        View filterView = createFilterPopView();
        filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setTouchable(true);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.setOutsideTouchable(true);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popShadow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs bookRecycler and refreshLayout from initView. Registers this activity for refresh,
     * load-more and book row callbacks, and adds the exposure listener.
     */
    private void initBookList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bookRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        bookRecycler.addItemDecoration(decoration);
        bookAdapter = new BookListAdapter(this);
        bookAdapter.setOnBookItemListener(this);
        bookRecycler.setAdapter(bookAdapter);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        bookRecycler.addOnScrollListener(exposureListener);
    }

    /**
     * Notifies the visible range with the chapter as payload, so the adapter can rebind just the
     * rows' audio state. Example: rows 3 to 8 visible gives notifyItemRangeChanged(3, 6, chapter).
     * With no linear layout manager or nothing visible, both ends become 0 and position 0 alone is
     * notified.
     */
    private void refreshVisibleItems(AudioChapterInfo chapterInfo) {
        if (null == bookAdapter) {
            return;
        }
        int first = 0;
        int last = 0;

        RecyclerView.LayoutManager layoutManager = bookRecycler.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            first = linearLayoutManager.findFirstVisibleItemPosition();
            last = linearLayoutManager.findLastVisibleItemPosition();
        }

        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            last = 0;
        }

        bookAdapter.notifyItemRangeChanged(first, last - first + 1, chapterInfo);
    }

    /**
     * Only appends, so handleOption clears both lists first. Every rank option is checked with no
     * early exit, so the last key equal to rankId wins. If none matches, rankId falls back to
     * "favorite_count" and the scan repeats; if that also fails, rankSelected stays -1 and the
     * button keeps its text.
     */
    private void parseOptions(BookOptionRespBean optionRespBean) {
        List<SortsBean> rankBeans = optionRespBean.getData().getSorts();
        if (rankBeans != null && rankBeans.size() > 0) {
            for (SortsBean rankBean : rankBeans) {
                // The sort field becomes the option key sent to the server, and the display name
                // becomes the label.
                CateRankOptionsBean cateBean = new CateRankOptionsBean(rankBean.getField(), rankBean.getName());
                rankOptions.add(cateBean);
            }
        }

        if (StringUtil.isEmpty(rankId)) {
            rankId = "favorite_count";
        }
        for (int i = 0; i < rankOptions.size(); i++) {
            CateRankOptionsBean option = rankOptions.get(i);
            if (rankId.equals(option.getKey())) {
                rankSelected = i;
                rankButton.setText(option.getName());
            }
        }
        // Reached when the incoming sort key matches no option from the server.
        if (rankSelected == -1) {
            //对于客户端传入非法的值初始化
            rankId = "favorite_count";
            for (int i = 0; i < rankOptions.size(); i++) {
                CateRankOptionsBean option = rankOptions.get(i);
                if (StringUtil.isEmpty(rankId)) {
                    rankId = "favorite_count";
                }
                if (rankId.equals(option.getKey())) {
                    rankSelected = i;
                    rankButton.setText(option.getName());
                }
            }
        }

        // Filter groups with no items are skipped. Each kept group is keyed by its request
        // parameter and carries one sub-option per item, keyed by the item value as a string.
        List<BookOptionRespBean.DataBean.FiltersBean> filtersBeans = optionRespBean.getData().getFilters();
        if (filtersBeans != null && filtersBeans.size() > 0) {
            for (BookOptionRespBean.DataBean.FiltersBean filtersBean : filtersBeans) {
                if (filtersBean.getItems() != null && filtersBean.getItems().size() > 0) {
                    CateRankOptionsBean cateBean = new CateRankOptionsBean(filtersBean.getParameter(), filtersBean.getName());
                    List<CateRankOptionsBean> subOptions = new ArrayList<>();
                    for (BookOptionRespBean.DataBean.FiltersBean.ItemsBean itemsBean : filtersBean.getItems()) {
                        CateRankOptionsBean subCateBean = new CateRankOptionsBean(String.valueOf(itemsBean.getValue()), itemsBean.getName());
                        subOptions.add(subCateBean);
                    }
                    cateBean.setSubBeans(subOptions);
                    filterOptions.add(cateBean);
                }
            }
        }
    }

    /**
     * These lookups need the layout, so this runs only after setContentView.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(com.novel.reader.lian.R.id.toolbar);
        tabLayout = findViewById(com.novel.reader.lian.R.id.layout_tab_view);
        popShadow = findViewById(R.id.pop_shadow);

        bookRecycler = (RecyclerView) findViewById(com.novel.reader.lian.R.id.recycler_view_book_page);
        refreshLayout = (SmartRefreshLayout) findViewById(com.novel.reader.lian.R.id.srl_category);
        noContentView = (TextView) findViewById(R.id.no_content);
    }


    /**
     * The order matters: EventBus is enabled before any request so no response is missed, and
     * parseIntent runs before setContentView so a rejected launch finishes without inflating the
     * layout. Views are found before the buttons, list and popups are wired, and the first page is
     * requested last.
     */
    @Override
    protected void initContent() {
        enableEventBus();
        if (!parseIntent()) {
            return;
        }

        setContentView(com.novel.reader.lian.R.layout.activity_category_search);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(title);

        // The tab buttons and their indicator images live inside the tab layout, not directly in
        // the activity layout.
        cateButton = (ToggleButton) tabLayout.findViewById(com.novel.reader.lian.R.id.button_cate);
        filterButton = (ToggleButton) tabLayout.findViewById(R.id.button_sx);
        rankButton = (ToggleButton) tabLayout.findViewById(com.novel.reader.lian.R.id.button_px);
        cateIndicator = (ImageView) tabLayout.findViewById(com.novel.reader.lian.R.id.img_indicator_1);
        rankIndicator = (ImageView) tabLayout.findViewById(com.novel.reader.lian.R.id.img_indicator_2);
        filterIndicator = (ImageView) tabLayout.findViewById(R.id.img_indicator_3);


        cateButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        rankButton.setOnClickListener(this);
        initBookList();
        initCatePopup();
        requestBookList();
        // Categories and options are requested once here. Until a success response sets cateLoaded
        // or optionsLoaded, onRefresh and onLoadMore request them again.
        BookCachePresenter.getInstance().loadBookCategory(bookId, type, cate1Id, cate1Id != 999999, "CategorySearchActivity");
        boolean isMale = cate1Id != 999999;
        BookCachePresenter.getInstance().loadBookOptions(isMale);

        // Paired with the removal in onDestroy.
        AudioPlayerManager.addPlayListener(audioListener);
    }

    /**
     * Same first-page reset as requestBookList but without re-applying type, which is already in
     * the bean. It also retries the option and category requests that have not yet succeeded.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        isRefreshing = true;
        //重置分页偏移量
        offset = 0;
        searchBook.setOffset(offset);
        searchBook.setLimit(pageSize);

        BookCachePresenter.getInstance().loadBookList(searchBook, cate1Id != 999999, channelId, "CategorySearchActivity");
        if (!optionsLoaded) {
            BookCachePresenter.getInstance().loadBookOptions(cate1Id != 999999);
        }
        if (!cateLoaded) {
            BookCachePresenter.getInstance().loadBookCategory(bookId, type, cate1Id, cate1Id != 999999, "CategorySearchActivity");
        }
    }

    /**
     * Keeps the current offset so the next page starts after the books already received. Clearing
     * isRefreshing makes handleBookList append.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        isRefreshing = false;
        searchBook.setOffset(offset);
        searchBook.setLimit(pageSize);
        BookCachePresenter.getInstance().loadBookList(searchBook, cate1Id != 999999, channelId, "CategorySearchActivity");
        if (!optionsLoaded) {
            BookCachePresenter.getInstance().loadBookOptions(cate1Id != 999999);
        }
        if (!cateLoaded) {
            BookCachePresenter.getInstance().loadBookCategory(bookId, type, cate1Id, cate1Id != 999999, "CategorySearchActivity");
        }
    }


    /**
     * While the category or rank popup is open, a row tap only hides the three indicators.
     * Otherwise the book at that position opens in the audio reader when its audio flag is 1, or
     * in the detail page if not, and the click is recorded. If the lookup throws or gives null,
     * only the indicators are hidden.
     */
    @Override
    public void onItemClick(int position, View v, BookInfoBean item) {

        if (position < 0) {
            return;
        }

        if (catePopup.isShowing()) {
            cateIndicator.setVisibility(View.GONE);
            rankIndicator.setVisibility(View.GONE);
            filterIndicator.setVisibility(View.GONE);
            return;
        }

        BookInfoBean book = null;
        try {
            book = bookAdapter.getItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored before navigation so the opened page can read which block the click came from.
        StatManager.getInstance().setLastBlock(getStatSourceId());
        if (book != null) {
            if (book.getAudio_flag() == 1) {
                ActivityNavigator.openAudioReader(this, book.getId());
            } else {
                ActivityNavigator.openBookDetailToRead(CategorySearchActivity.this, book.getId(), book.getName(), true);
            }
            EventTracker.get().setEntranceCode(StatCodes.bookClick.code, -1);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("is_audio_book", item.getAudio_flag());
                EventReporter.getInstance().reportEvent("native", getExtSourceId(), getPageCode(), getStatSourceId(), "wx_book_store_conversion_rate_event", -1, query(), System.currentTimeMillis(), null, book.getId(), jsonObject);
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), getStatSourceId(), null, -1, query(), System.currentTimeMillis(), book.getId(), jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        cateIndicator.setVisibility(View.GONE);
        rankIndicator.setVisibility(View.GONE);
        filterIndicator.setVisibility(View.GONE);
    }

    /**
     * Acts as a toggle. If the current chapter belongs to this book, playback pauses; otherwise a
     * new chapter built from the book id and cover starts playing. Either way the tap is reported
     * with is_player_button set to 1.
     */
    @Override
    public void onItemPlayClick(int position, View v, BookInfoBean item) {
        AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
        if (chapterInfo != null && chapterInfo.getBookId() == item.getId()) {
            AudioPlayerManager.pausePlayback();
        } else {
            AudioChapterInfo.AudioChapterInfoBuilder builder = new AudioChapterInfo.AudioChapterInfoBuilder();
            builder.setBookId(item.getId());
            builder.setCover(item.getCover());
            AudioPlayerManager.play(builder.build());
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_audio_book", item.getAudio_flag());
            jsonObject.put("is_player_button", 1);
            EventReporter.getInstance().reportEvent("native", getExtSourceId(), getPageCode(), getStatSourceId(), "wx_book_store_conversion_rate_event", -1, query(), System.currentTimeMillis(), null, item.getId(), jsonObject);
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), getStatSourceId(), null, -1, query(), System.currentTimeMillis(), item.getId(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores untagged responses, responses for other screens and any code other than 0. On
     * success it marks categories loaded and keeps the options for the popup. When a second-level
     * id was passed in, the button shows the option whose key equals its text form, e.g. cate2Id
     * 35 matches key "35".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookCategory2(BookCateListRespBean bean) {

        if (!bean.hasTag()) {
            return;
        }

        if (!"CategorySearchActivity".equals(bean.getTag())) {
            return;
        }
        if (bean.getCode() != 0) {// 0 表示获取数据成功
            return;
        }
        cateLoaded = true;
        bookCateResp = bean;
        cateOptions = bean.getOptionsData();
        if (cate2Id > 0) {
            for (CateRankOptionsBean cateRankOptionsBean : cateOptions) {
                if (cateRankOptionsBean.getKey().equals(String.valueOf(cate2Id))) {
                    cateButton.setText(cateRankOptionsBean.getName());
                    break;
                }
            }
        }
    }


    /**
     * Drops events while finishing and events tagged for other screens. A success either replaces
     * the rows (first page) or appends them (load-more), advancing offset by the count received. A
     * failure shows a network toast and stops both the refresh and the load-more animations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookList(BookListRespBean bean) {

        if (isFinishing())
            return;
        if (bean == null || !"CategorySearchActivity".equals(bean.getTag())) {
            return;
        }

        if (bean.getCode() == 0) {
            List<BookInfoBean> books = bean.getData().getItems();
            if (books == null) {
                books = new ArrayList<BookInfoBean>();
            }

            // isRefreshing marks a response to requestBookList or onRefresh, whose books replace the
            // list. onLoadMore clears it, so its responses are appended instead.
            if (isRefreshing) {
                // An empty first page hides the list and shows the no-content view instead of
                // clearing the adapter.
                if (books.size() > 0) {
                    bookRecycler.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                    // offset was reset to 0 by the request, so after this it equals the size of
                    // the first page.
                    offset = offset + books.size();
                    isRefreshing = false;
                    bookAdapter.setData(books);
                    exposureListener.reset(bookRecycler);
                } else {
                    bookRecycler.setVisibility(View.GONE);
                    noContentView.setVisibility(View.VISIBLE);
                }
                isRefreshing = false;
                // Re-enables load-more in case an earlier empty page had turned it off.
                refreshLayout.setNoMoreData(false);
                refreshLayout.finishRefresh();
            } else {
                if (books.size() > 0) {
                    offset = offset + books.size();
                    bookAdapter.addData(books);
                } else {
                    // An empty load-more page marks the end, so the layout stops asking for more
                    // until the next refresh.
                    refreshLayout.setNoMoreData(true);
                }
                finishRefreshLater();
            }
        } else {
            ToastUtil.show(getString(R.string.network_exception_tips), false);
            finishRefreshLater();
            refreshLayout.finishRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOption(BookOptionRespBean optionRespBean) {
        // Options responses have no tag check, so every successful one reaching this subscriber is
        // parsed. Each parse replaces the contents of rankOptions and filterOptions.
        if (optionRespBean.getCode() != 0) {// 0 表示获取数据成功
            return;
        }
        // The flag is set before parsing, so later refreshes stop re-requesting options even if
        // the parsed lists turn out empty.
        optionsLoaded = true;
        rankOptions.clear();
        filterOptions.clear();
        parseOptions(optionRespBean);
    }


    /**
     * All three indicators are hidden first, then only the tapped button's indicator is shown and
     * its popup opened. While the shared category/rank popup is showing, a tap on any of the three
     * buttons returns after hiding the indicators. A show method may still return early, leaving
     * the indicator visible without a popup.
     */
    @Override
    public void onClick(View v) {
        //清除所有点击，重新定义
        if (v instanceof ToggleButton) {
            cateIndicator.setVisibility(View.GONE);
            rankIndicator.setVisibility(View.GONE);
            filterIndicator.setVisibility(View.GONE);
            switch (v.getId()) {
                case com.novel.reader.lian.R.id.button_cate: {
                    if (catePopup.isShowing()) {
                        return;
                    }
                    cateIndicator.setVisibility(View.VISIBLE);
                    showCatePop(v);
                }
                break;
                case com.novel.reader.lian.R.id.button_sx:
                    if (catePopup.isShowing()) {
                        return;
                    }

                    filterIndicator.setVisibility(View.VISIBLE);
                    showFilterPop(v);
                    break;
                case com.novel.reader.lian.R.id.button_px:
                    if (catePopup.isShowing()) {
                        return;
                    }
                    rankIndicator.setVisibility(View.VISIBLE);
                    showRankPop(v);
                    break;
            }
        }
    }

    /**
     * Removing the listener stops the player manager from calling refreshVisibleItems on this
     * activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayerManager.removePlayListener(audioListener);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Inflates the filter popup with three groups: six word-count buttons, three progress buttons
     * and three VIP buttons. The word-count group gets its single-choice behaviour from the shared
     * listener below. The complete button copies the checked choices into searchBook and the label
     * array, then reloads.
     */
    public View createFilterPopView() {
        View view = LayoutInflater.from(context).inflate(com.novel.reader.lian.R.layout.popup_cate_filter, null, false);
        /**
         * 字数多少
         */
        final LinearLayout llWdContainer = view.findViewById(com.novel.reader.lian.R.id.ll_wd_container);
        final RadioButton wdRdx = view.findViewById(com.novel.reader.lian.R.id.wd_rd_x);
        final RadioButton wdRd1 = view.findViewById(com.novel.reader.lian.R.id.wd_rd_1);
        final RadioButton wdRd2 = view.findViewById(com.novel.reader.lian.R.id.wd_rd_2);
        final RadioButton wdRd3 = view.findViewById(com.novel.reader.lian.R.id.wd_rd_3);
        final RadioButton wdRd4 = view.findViewById(com.novel.reader.lian.R.id.wd_rd_4);
        final RadioButton wdRd5 = view.findViewById(com.novel.reader.lian.R.id.wd_rd_5);
        if (isAudio) {
            llWdContainer.setVisibility(View.GONE);
        } else {
            llWdContainer.setVisibility(View.VISIBLE);
        }

        // When a button turns on, all six are turned off, which includes the tapped one and
        // re-enters this listener with false, ignored. The tapped button is then re-checked with
        // its listener detached so it does not recurse. Example: tapping wdRd2 leaves only wdRd2
        // checked.
        CompoundButton.OnCheckedChangeListener wdCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //取消其他选项互斥
                    wdRdx.setChecked(false);
                    wdRd1.setChecked(false);
                    wdRd2.setChecked(false);
                    wdRd3.setChecked(false);
                    wdRd4.setChecked(false);
                    wdRd5.setChecked(false);

                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(true);
                    buttonView.setOnCheckedChangeListener(this);
                }
            }
        };
        wdRdx.setOnCheckedChangeListener(wdCheckedChangeListener);
        wdRd1.setOnCheckedChangeListener(wdCheckedChangeListener);
        wdRd2.setOnCheckedChangeListener(wdCheckedChangeListener);
        wdRd3.setOnCheckedChangeListener(wdCheckedChangeListener);
        wdRd4.setOnCheckedChangeListener(wdCheckedChangeListener);
        wdRd5.setOnCheckedChangeListener(wdCheckedChangeListener);

        final RadioButton rdProgressX = view.findViewById(com.novel.reader.lian.R.id.rd_progress_x);
        final RadioButton rdProgressQb = view.findViewById(com.novel.reader.lian.R.id.rd_progress_0);
        final RadioButton rdProgressLx = view.findViewById(com.novel.reader.lian.R.id.rd_progress_1);

        final RadioButton rdVipX = view.findViewById(com.novel.reader.lian.R.id.rd_vip_x);
        final RadioButton rdVipPf = view.findViewById(com.novel.reader.lian.R.id.rd_vip_0);
        final RadioButton rdVip = view.findViewById(com.novel.reader.lian.R.id.rd_vip_1);

        // Maps the checked button of each group to a request code: word count -1 for "any" or 1 to
        // 5, finish and vip -1 for "any" or 0 and 1. If no button in a group is checked, that
        // group's bean value and label stay as they were.
        view.findViewById(com.novel.reader.lian.R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rdWdText = "";
                String rdVipText = "";
                String rdProgressText = "";

                if (wdRdx.isChecked()) {
                    searchBook.setWord_count(-1);
                    rdWdText = "";
                    filterTexts[0] = rdWdText;
                } else if (wdRd1.isChecked()) {
                    searchBook.setWord_count(1);
                    rdWdText = wdRd1.getText().toString();
                    filterTexts[0] = rdWdText;
                } else if (wdRd2.isChecked()) {
                    searchBook.setWord_count(2);
                    rdWdText = wdRd2.getText().toString();
                    filterTexts[0] = rdWdText;
                } else if (wdRd3.isChecked()) {
                    searchBook.setWord_count(3);
                    rdWdText = wdRd3.getText().toString();
                    filterTexts[0] = rdWdText;
                } else if (wdRd4.isChecked()) {
                    searchBook.setWord_count(4);
                    rdWdText = wdRd4.getText().toString();
                    filterTexts[0] = rdWdText;
                } else if (wdRd5.isChecked()) {
                    searchBook.setWord_count(5);
                    rdWdText = wdRd5.getText().toString();
                    filterTexts[0] = rdWdText;
                }

                if (rdProgressX.isChecked()) {
                    searchBook.setFinish(-1);
                    rdProgressText = "";
                    filterTexts[1] = rdProgressText;


                } else if (rdProgressQb.isChecked()) {
                    searchBook.setFinish(0);
                    rdProgressText = rdProgressQb.getText().toString();
                    filterTexts[1] = rdProgressText;


                } else if (rdProgressLx.isChecked()) {
                    searchBook.setFinish(1);
                    rdProgressText = rdProgressLx.getText().toString();
                    filterTexts[1] = rdProgressText;
                }

                if (rdVipX.isChecked()) {
                    searchBook.setVip(-1);
                    rdVipText = "";
                    filterTexts[2] = rdVipText;


                } else if (rdVipPf.isChecked()) {
                    searchBook.setVip(0);
                    rdVipText = rdVipPf.getText().toString();
                    filterTexts[2] = rdVipText;


                } else if (rdVip.isChecked()) {
                    searchBook.setVip(1);
                    rdVipText = rdVip.getText().toString();
                    filterTexts[2] = rdVipText;


                }
                // The first non-empty label, in array order, is used with "等" appended; if all are
                // empty the default label stays. Example: word count "any" with a progress label P
                // gives P followed by "等".
                String realFilterText = "筛选";
                for (String text : filterTexts) {
                    if (!TextUtils.isEmpty(text)) {
                        realFilterText = text + "等";
                        break;
                    }
                }

                filterButton.setText(realFilterText);
                filterPopup.dismiss();
                // A filter change restarts paging from the first page.
                requestBookList();
            }
        });

        return view;
    }

    /**
     * 恢复筛选弹窗筛选状态
     */
    public void restoreFilterChecks() {
        // Checks, in each group, the button for the value currently in searchBook, reversing the
        // mapping used by the complete button. Because it runs before each showing, the popup
        // reflects the applied filters. A value that no case covers leaves that group as it is.
        View contentView = filterPopup.getContentView();
        if (contentView == null) {
            return;
        }

        final RadioButton wdRdx = contentView.findViewById(com.novel.reader.lian.R.id.wd_rd_x);
        final RadioButton wdRd1 = contentView.findViewById(com.novel.reader.lian.R.id.wd_rd_1);
        final RadioButton wdRd2 = contentView.findViewById(com.novel.reader.lian.R.id.wd_rd_2);
        final RadioButton wdRd3 = contentView.findViewById(com.novel.reader.lian.R.id.wd_rd_3);
        final RadioButton wdRd4 = contentView.findViewById(com.novel.reader.lian.R.id.wd_rd_4);
        final RadioButton wdRd5 = contentView.findViewById(com.novel.reader.lian.R.id.wd_rd_5);
        // For word count, setChecked(true) goes through the shared listener, which unchecks the
        // other five buttons.
        switch (searchBook.getWord_count()) {
            case -1: {
                wdRdx.setChecked(true);
            }
            break;
            case 1: {
                wdRd1.setChecked(true);
            }
            break;
            case 2: {
                wdRd2.setChecked(true);
            }
            break;
            case 3: {
                wdRd3.setChecked(true);
            }
            break;
            case 4: {
                wdRd4.setChecked(true);
            }
            break;
            case 5: {
                wdRd5.setChecked(true);
            }
            break;
        }

        final RadioButton rdProgressX = contentView.findViewById(com.novel.reader.lian.R.id.rd_progress_x);
        final RadioButton rdProgressQb = contentView.findViewById(com.novel.reader.lian.R.id.rd_progress_0);
        final RadioButton rdProgressLx = contentView.findViewById(com.novel.reader.lian.R.id.rd_progress_1);
        switch (searchBook.getFinish()) {
            case -1: {
                rdProgressX.setChecked(true);
            }
            break;
            case 0: {
                rdProgressQb.setChecked(true);
            }
            break;
            case 1: {
                rdProgressLx.setChecked(true);
            }
            break;
        }

        final RadioButton rdVipX = contentView.findViewById(com.novel.reader.lian.R.id.rd_vip_x);
        final RadioButton rdVipPf = contentView.findViewById(com.novel.reader.lian.R.id.rd_vip_0);
        final RadioButton rdVip = contentView.findViewById(com.novel.reader.lian.R.id.rd_vip_1);
        switch (searchBook.getVip()) {
            case -1: {
                rdVipX.setChecked(true);
            }
            break;
            case 0: {
                rdVipPf.setChecked(true);
            }
            break;
            case 1: {
                rdVip.setChecked(true);
            }
            break;
        }
    }

    /**
     * With user id 0 and no network it shows a toast and stops; until categories have loaded it
     * does nothing. popType and popOptions are set before setData so row rendering and clicks act
     * on categories. The popup is placed just below the anchor, at the anchor's x position.
     */
    public void showCatePop(View anchor) {
        if (UserUtils.getUserId() == 0 && !NetworkUtil.isNetworkConnected(CategorySearchActivity.this.getApplicationContext())) {
            ToastUtil.showToast(R.string.network_exception_tips);
            return;
        }

        if (cateOptions == null || cateOptions.size() == 0) {
            return;
        }

        popType = "category";
        popOptions = cateOptions;
        cateAdapter.setData(popOptions);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        catePopup.showAtLocation(anchor, Gravity.TOP, loc[0], loc[1] + anchor.getHeight());
        popShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the checks from searchBook first, then shows the popup full width at x 0, just
     * below the anchor.
     */
    public void showFilterPop(View anchor) {
        if (UserUtils.getUserId() == 0 && !NetworkUtil.isNetworkConnected(CategorySearchActivity.this.getApplicationContext())) {
            ToastUtil.showToast(R.string.network_exception_tips);
            return;
        }
        restoreFilterChecks();
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        filterPopup.showAtLocation(anchor, Gravity.TOP, 0, loc[1] + anchor.getHeight());
        popShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showCatePop there is no empty check, so before the options load the popup opens with
     * an empty list. It is placed at x 0, just below the anchor.
     */
    public void showRankPop(final View anchor) {
        if (UserUtils.getUserId() == 0 && !NetworkUtil.isNetworkConnected(CategorySearchActivity.this.getApplicationContext())) {
            ToastUtil.showToast(R.string.network_exception_tips);
            return;
        }

        popType = "rank";
        popOptions = rankOptions;
        cateAdapter.setData(popOptions);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        catePopup.showAtLocation(anchor, Gravity.TOP, 0, loc[1] + anchor.getHeight());
        popShadow.setVisibility(View.VISIBLE);
    }
}
