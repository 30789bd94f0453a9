/*
 * Shows book categories grouped by channel: a RadioGroup of channel tabs and a two-column grid of
 * the selected channel's categories. initContent reads the requested channel, builds the views and
 * grid, then asks CategoryPresenter for the list using the class's simple name as tag.
 * handleCategoryList drops replies with another tag and, on code 0, calls bindChannels.
 * bindChannels rebuilds the tabs and checks the requested channel, or the one saved in
 * ReaderSettings. Checking a tab swaps the grid data, saves the channel id and reports page exit,
 * click and page enter events keyed by getCurrentTypeCode. Grid clicks open a category search, and
 * scrollListener reports item exposures.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.CategorySpaceDecoration;
import com.zennora.reader.adapter.holder.ViewHolder;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.mvp.model.CategoryBean;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.BookCateListRespBean;
import com.zennora.reader.mvp.presenter.CategoryPresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/go/categoryindex")
public class CategoryActivity extends BaseActivity implements StateView.StateListener {

    private RadioGroup categoryGroup;
    private RecyclerView recyclerView;
    private StateView stateView;
    private GridLayoutManager gridLayoutManager;
    private Toolbar toolbar;
    private String tag;
    private View searchView;
    /**
     * Position of the checked tab in the channel list; it stays 0, the first tab, when no channel
     * matches.
     */
    private int selectedIndex = 0;
    /**
     * 0 means no tab chosen yet; it drives getCurrentTypeCode and whether bindChannels searches
     * for channelId.
     */
    private int selectedChannelId = 0;
    /**
     * The list shown in the grid; the click handler reads it to resolve a position.
     */
    private List<CategoryBean> categories;
    private BaseRecyclerAdapter<CategoryBean> bookCateAdapter;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Requested channel; 0 means fall back to the index saved in ReaderSettings.
     */
    @Autowired(name = "channel")
    int channelId;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_classify);
        stateView = findViewById(R.id.stateView);
        searchView = findViewById(R.id.iv_search);
        // The search icon appears only when the config value is 1, and its exposure is reported
        // once when the views are bound.
        if (ReaderPrefs.getCategoryShowSearchConf() == 1) {
            searchView.setVisibility(View.VISIBLE);
            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(), "wkr7101", "wkr710101", readStatFlag(), query(), System.currentTimeMillis(), -1, null);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), "wkr7101", "wkr710101", readStatFlag(), query(), System.currentTimeMillis(), -1, null);
                    ActivityNavigator.openSearch(CategoryActivity.this);
                }
            });
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the stat code of the selected channel, for example id 5 gives "wkr71_5"; null before
     * a channel is chosen, which makes the page enter and exit reports skip.
     */
    private String getCurrentTypeCode() {
        if (selectedChannelId == 0) {
            return null;
        }
        return "wkr71_" + selectedChannelId;
    }

    private void readChannelArgs() {
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            ARouter.getInstance().inject(this);
        } else {
            // Without the extra, channel defaults to 0, which bindChannels replaces with the saved
            // index.
            channelId = intent.getIntExtra("channel", 0);
        }
    }


    private void bindChannels(final List<ChannelBean> channels) {
        // An empty or missing channel list shows the retry view and leaves the existing tabs in
        // place.
        if (channels == null || channels.size() == 0) {
            stateView.showRetry();
            return;
        }
        // Tabs are rebuilt from scratch because this runs on every load, including
        // onResumeRefresh.
        categoryGroup.removeAllViews();
        if (channelId == 0) {
            channelId = ReaderSettings.getInstance().getCategoryIndex();
        }
        // The search runs only while no channel is selected, so a tab the user picked survives
        // reloads. If no channel matches, the first tab is used.
        if (selectedChannelId == 0) {
            for (int i = 0; i < channels.size(); i++) {
                if (channelId == channels.get(i).getId()) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // removeAllViews has just emptied the group, so a new listener is set on every bind and
        // captures the current channels list.
        if (categoryGroup.getChildCount() == 0) {
            categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // Walks every tab so the checked one gets the bold red style and all others
                    // the gray one.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        RadioButton button = (RadioButton) group.getChildAt(i);
                        if (button.getId() == checkedId) {
                            // Exit is reported before selectedChannelId changes, so it is recorded
                            // under the old channel's type code.
                            reportPageExit();
                            selectedIndex = i;
                            // The grid changes only if the new channel has categories; otherwise
                            // the previous list and selectedChannelId stay.
                            if (channels.get(i) != null && channels.get(i).getCates() != null && channels.get(i).getCates().size() > 0) {
                                categories = channels.get(i).getCates();
                                selectedChannelId = channels.get(i).getId();
                                if (bookCateAdapter != null) {
                                    // The exposure listener is reset before the new data goes in.
                                    scrollListener.reset(recyclerView);
                                    bookCateAdapter.setData(categories);
                                }
                            }
                            button.setTextAppearance(CategoryActivity.this, R.style.text_bold_red_13sp);
                            JSONObject object = new JSONObject();
                            try {
                                object.put("type", selectedChannelId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Saving the id makes a later launch without a channel argument open
                            // on this tab.
                            ReaderSettings.getInstance().setCategoryIndex(selectedChannelId);
                            StatManager.getInstance().reportClick(getExtSourceId(), getCurrentTypeCode(), "1", null, -1, query(), System.currentTimeMillis(), -1, object);
                            // Enter is reported after selectedChannelId changes, and it restarts
                            // pageEnterTime for the next exit duration.
                            reportPageEnter();
                        } else {
                            button.setTextAppearance(CategoryActivity.this, R.style.text_commen_gray33_13sp);
                        }
                    }
                }
            });
        }
        // Each tab is inflated at 80 by 58 dp; the tab at selectedIndex is checked and its id
        // becomes selectedChannelId, so later reloads keep this tab.
        for (int i = 0, size = channels.size(); i < size; i++) {
            RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(R.layout.layout_radiobutton_cate, null);
            button.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dp2px(context, 80.0F), DensityUtil.dp2px(context, 58.0F)));
            button.setText(channels.get(i).getName());
            categoryGroup.addView(button);
            if (i == selectedIndex) {
                button.setChecked(true);
                selectedChannelId = channels.get(i).getId();
                button.setTextAppearance(this, R.style.text_bold_red_13sp);
            } else {
                button.setTextAppearance(this, R.style.text_commen_gray33_13sp);
            }
        }
    }


    /**
     * Sets up the two-column grid with spacing decoration, the category adapter, click navigation
     * and the exposure scroll listener.
     */
    private void initBookList() {
        itemDecoration = new CategorySpaceDecoration();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.gray_f2));
        recyclerView.addItemDecoration(itemDecoration);
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        (bookCateAdapter = new BaseRecyclerAdapter<CategoryBean>(this, 0, R.layout.book_cate_item_c) {
            @Override
            public void convert(int position, ViewHolder viewHolder, int layoutId, CategoryBean dataBean) {
                // The first cover goes into the bg_2 image and a second cover, if present, into
                // the bg image; with no covers both keep their current content.
                if (dataBean.getCovers() != null && !dataBean.getCovers().isEmpty()) {
                    viewHolder.setImage(R.id.img_book_cate_item_bg_2, dataBean.getCovers().get(0), R.drawable.ic_default_cover);
                }
                if (dataBean.getCovers() != null && !dataBean.getCovers().isEmpty() && dataBean.getCovers().size() >= 2) {
                    viewHolder.setImage(R.id.img_book_cate_item_bg, dataBean.getCovers().get(1), R.drawable.ic_default_cover);
                }
                viewHolder.setText(R.id.txt_book_cate_item_name, dataBean.getName());
                viewHolder.setText(R.id.tx_books_num, dataBean.getBook_count() + "本书");
                viewHolder.itemView.setTag(layoutId);
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a stale or out-of-range position before reading the list.
                if (categories != null && categories.size() > 0 && position < categories.size() && categories.get(position) != null) {
                    CategoryBean data = categories.get(position);
                    int parentId = data.getId();
                    int subId = -1;
                    // A level-2 category is a subcategory: for example, id 12 with parent 3 gives
                    // parentId 3 and subId 12, while other levels give their own id and subId -1.
                    if (data.getLevel() == 2) {
                        parentId = data.getParent_id();
                        subId = data.getId();
                    }
                    String rankId = data.getRank_id();
                    ActivityNavigator.openCategorySearchNoBook(CategoryActivity.this, data.getName(), parentId, subId, rankId, data.getIs_audio() == 1,
                            data.getType(), data.getChannel_id());
                    // Position id joins type code and category id, for example "wkr71_5_12".
                    String position_id = getCurrentTypeCode() + "_" + data.getId();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", data.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(), position_id, null, -1, query(), System.currentTimeMillis(), -1, object);
                }
            }
        });
        bookCateAdapter.setMode(1);
        recyclerView.setAdapter(bookCateAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Duration is now minus pageEnterTime, for example 5000 ms after an enter at time T reported
     * at T+5000; nothing is sent while no channel is selected.
     */
    private void reportPageExit() {
        String typeCode = getCurrentTypeCode();
        if (!TextUtils.isEmpty(typeCode)) {
            String wm = getExtSourceId();
            String pageId = typeCode;
            int networkState = readStatFlag();
            String requestId = query();
            long pageFlag = pageEnterTime;
            long time = System.currentTimeMillis();
            long duration = time - pageFlag;

            StatManager.getInstance().reportPageExit(wm, pageId, networkState, requestId, pageFlag, time, duration);
        }
    }

    private void reportPageEnter() {
        // The enter time is updated even when no report is sent, so the next exit duration starts
        // here.
        pageEnterTime = System.currentTimeMillis();
        String typeCode = getCurrentTypeCode();
        if (!TextUtils.isEmpty(typeCode)) {
            StatManager.getInstance().updatePageCode(getPageCode());
            StatManager.getInstance().reportPageEnter(getExtSourceId(), typeCode, readStatFlag(), query(), pageEnterTime);
        }
    }

    /**
     * Created with the instance, before initContent runs, so initBookList can attach it.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener() {
        @Override
        public void onItemExposed(int position) {
            // An exposed position with no item is ignored.
            CategoryBean data = bookCateAdapter.getItem(position);
            if(data == null){
                return;
            }
            String position_id = getCurrentTypeCode() + "_" + data.getId();
            JSONObject object = new JSONObject();
            try {
                object.put("id", data.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatManager.getInstance().reportExposure(getExtSourceId(), getCurrentTypeCode(), position_id, null, -1, query(), System.currentTimeMillis(), -1, object);
        }
    });

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        // Reuses the same tag so the reply passes the tag check in handleCategoryList.
        CategoryPresenter.getInstance().loadCategoryList(tag);
    }

    @Override
    protected String getPageCode() {
        return "wkr71";
    }

    @Override
    protected void initContent() {

        setContentView(R.layout.activity_category);
        readChannelArgs();
        bindViews();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.category);
        initView();
        // The tag must be set before the first load, because replies are matched against it.
        tag = getClass().getSimpleName();
        stateView.showLoading();
        stateView.setStateListener(this);
        CategoryPresenter.getInstance().loadCategoryList(tag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCategoryList(BookCateListRespBean resp) {
        // Replies without a tag, or with another tag, belong to other requests and are ignored.
        if (!resp.hasTag()) {
            return;
        }
        if (!tag.equals(resp.getTag())) {
            return;
        }
        if (resp.getCode() == 0) {
            List<ChannelBean> channels = resp.getData();
            stateView.hide();
            bindChannels(channels);
            // After 200 ms, a list scrolled less than 600 px is jumped back to the top; a list
            // scrolled further keeps its place.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(recyclerView.computeVerticalScrollOffset() < 600){
                        recyclerView.scrollToPosition(0);
                    }
                }
            }, 200L);
        } else {
            stateView.showRetry();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    public void initView() {
        categoryGroup = (RadioGroup) findViewById(R.id.book_categorygroup);
        initBookList();
    }


    @Override
    protected void onResumeRefresh() {
        // Reloads on resume; bindChannels keeps the tab the user picked because selectedChannelId
        // is already set.
        CategoryPresenter.getInstance().loadCategoryList(tag);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the state view can react when the user returns from system
        // settings.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOpenSettings(int colorId) {
        ActivityNavigator.openSystemSettingsForResult(this, colorId, true);
    }

    @Override
    protected void setStatusBarColor(int colorId) {
        // The argument is ignored, so the status bar is always transparent.
        colorId = R.color.transparent;
        super.setStatusBarColor(colorId);
    }
}
