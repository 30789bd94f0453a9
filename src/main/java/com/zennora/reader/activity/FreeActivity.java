/*
 * Shows free-book sections for one of two channels, chosen with a toolbar spinner that stays in
 * sync with the User sex setting. Picking a channel stores a changed value, tells ChargePresenter
 * about it, and asks FreePresenter for cached books. Pull-to-refresh and loadData ask for live
 * books instead. Responses come in on the main thread through handleFreeList, which replaces the
 * whole adapter list and rechecks which rows are visible for exposure statistics. The adapter's
 * ItemListener callbacks set the entrance code and last block before opening detail, navigation or
 * topic screens. onResume moves the spinner again if the setting was changed elsewhere.
 */
package com.zennora.reader.activity;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennora.reader.adapter.BookIndexAdapter;
import com.zennora.reader.adapter.SpaceItemDecoration;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.FreePresenter;
import com.zennora.reader.mvp.model.BannerInfoBean;
import com.zennora.reader.mvp.model.BookIndexModel;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookIndexRespBean;
import com.zennora.reader.stat.StatisticsPosition;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.view.ExposureScrollListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/free")
public class FreeActivity extends BaseActivity implements BookIndexAdapter.ItemListener, OnRefreshListener
{

    private RecyclerView recyclerView;
    private BookIndexAdapter adapter;
    private Spinner channelSpinner;
    private Toolbar toolbar;

    /**
     * Set by loadData and onRefresh and cleared on a successful response. Data is always replaced
     * here, so it does not choose between replace and append.
     */
    private boolean isRefreshing;
    private SmartRefreshLayout refreshLayout;
    /**
     * Holds 1 or 2, matching the User sex value. Spinner position 0 maps to 1 and position 1 maps
     * to 2.
     */
    private int channelType;
    private TextView settingButton;
    private TextView retryButton;
    private View noNetworkView;

    /**
     * Book rows report their own book. Model rows of view type 4 report every book in their
     * model's list, each with its index in that list.
     */
    private ExposureScrollListener scrollListener = new ExposureScrollListener(new ExposureScrollListener.ExposureListener()
    {
        @Override
        public void onItemExposed(int position)
        {
            BookIndexAdapter.Item item = adapter.getItem(position);
            if (item == null)
            {
                return;
            }
            if (item instanceof BookIndexAdapter.BookItem)
            {
                BookIndexAdapter.BookItem bookItem = (BookIndexAdapter.BookItem) item;
                BookInfoBean bookInfoBean = bookItem.getBook();
                int index = bookItem.getIndex();
                logStatPosition(index, bookInfoBean, item.getTabKey());
                reportStatistics(bookInfoBean.getId(), item.getTabKey());
            }
            else if (item instanceof BookIndexAdapter.ModelItem)
            {
                int viewType = item.getViewType();
                if (viewType == 4)
                {
                    // Books are read straight from the model list, and each one's id is
                    // dereferenced, so the list and its entries are expected to be non-null.
                    List<BookInfoBean> list = ((BookIndexAdapter.ModelItem) item).getModel().getList();
                    for (int i = 0; i < list.size(); i++)
                    {
                        BookInfoBean bookInfoBean = list.get(i);
                        logStatPosition(i, bookInfoBean, item.getTabKey());
                        reportStatistics(bookInfoBean.getId(), item.getTabKey());
                    }
                }
            }
        }
    });

    /**
     * Callers pass the book id as the first argument, and it is forwarded in the show event's id
     * slot. The tag is null when tabKey is empty.
     */
    public void reportStatistics(int rank, String tabKey)
    {
        String statTag = null;
        if (!TextUtils.isEmpty(tabKey))
        {
            statTag = "wkr3601_" + tabKey;
        }
        StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), statTag, null, -1, query(), System.currentTimeMillis(), rank, null);
    }

    private void logStatPosition(int rank, BookInfoBean bookInfoBean, String tabKey)
    {
        if (bookInfoBean == null || tabKey == null)
        {
            return;
        }
        switch (tabKey)
        {
            case "mfxs_f":
            {
                StatisticsPosition position = StatCodes.MFXS;
                break;
            }
            case "xsmf_f":
            {
                StatisticsPosition position = StatCodes.XSMF;
                break;
            }
            case "mjxz_f":
            {
                StatisticsPosition position = StatCodes.MJXZ;
                break;
            }
            case "mfxsb_f":
            {
                StatisticsPosition position = StatCodes.MFXSB;
                break;
            }
            default:
                break;
        }
    }

    private void initRecyclerView()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Uses a spacing value of 10 between sections.
        SpaceItemDecoration space = new SpaceItemDecoration(this, 10);
        recyclerView.addItemDecoration(space);
        // The adapter gets the application context, not the activity.
        adapter = new BookIndexAdapter(getApplicationContext());
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initView()
    {
        LinearLayout parent = findViewById(R.id.layout_parent);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        channelSpinner = (Spinner) findViewById(R.id.spinner);
        refreshLayout = findViewById(R.id.srl_free);
        recyclerView = findViewById(R.id.recycler_view_free);
        TextView errorTipView = (TextView) findViewById(R.id.errTip);
        LinearLayout tryLayout = (LinearLayout) findViewById(R.id.click_area);
        noNetworkView = findViewById(R.id.no_network);
        settingButton = findViewById(R.id.button_set);
        retryButton = findViewById(R.id.button_try);
    }

    @Override
    protected void initContent()
    {
        setContentView(R.layout.activity_free);
        initView();
        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.free_book);
        // Read before the spinner is set up, so initChannelSpinner can select the matching
        // position.
        channelType = User.getInstance().getSex();
        initRecyclerView();
        initChannelSpinner();
    }

    private void initChannelSpinner()
    {
        Resources resources = getResources();
        String[] channels = resources.getStringArray(R.array.channels);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, channels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner.setAdapter(spinnerAdapter);
        channelSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white_main), PorterDuff.Mode.SRC_ATOP);
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions other than 0 and 1 keep the previous channelType.
                if (position == 0)
                {
                    channelType = 1;
                }
                else if (position == 1)
                {
                    channelType = 2;
                }
                // The user setting is written and ChargePresenter is told only on a real change,
                // but the cached free-book request is made on every selection.
                if (User.getInstance().getSex() != channelType)
                {
                    User.getInstance().setSex(channelType);
                    ChargePresenter.getInstance().changeSex(channelType, "FreeActivity");
                }
                FreePresenter.getInstance().requestFreeBooksCached();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // This selection feeds the listener above, which in turn issues the first cached request
        // for the chosen channel.
        if (channelType == 1)
        {
            channelSpinner.setSelection(0);
        }
        else
        {
            channelSpinner.setSelection(1);
        }
    }

    @Override
    protected void loadData()
    {
        isRefreshing = true;
        // Requests live data when connected and cached data otherwise. Both answers arrive in
        // handleFreeList.
        if (NetworkUtil.isNetworkConnected(this))
        {
            FreePresenter.getInstance().requestFreeBooks();
        } else {
            FreePresenter.getInstance().requestFreeBooksCached();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFreeList(BookIndexRespBean bean)
    {
        // Responses whose tag is not "free" are ignored, so other book index responses of the same
        // type never replace this list.
        if(!"free".equals(bean.getTag())){
            return;
        }
        // The refresh indicator is stopped for every tagged response, whether it succeeded or
        // failed.
        refreshLayout.finishRefresh();
        if (bean.getCode() == 0)
        {
            if (isRefreshing)
            {
                isRefreshing = false;
            }
            List<BookIndexModel> list = ((BookIndexRespBean.DataBean) bean.getData()).getItems();
            // A successful response with no items shows the no-network view in place of the list.
            if(list == null){
                setNoNetworkVisible(true);
            }else {
                setNoNetworkVisible(false);
                adapter.setData(list);
                // Checking exposure right after the data is set reports rows that are visible
                // without any scrolling.
                scrollListener.checkExposure(recyclerView);
            }

        }
        else
        {
            // Only code -3 switches to the no-network view; any other failure code leaves the
            // current view unchanged.
            if (bean.getCode() == -3)
            {
                showNetworkError();
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout)
    {
        // Pull-to-refresh always asks for live data, whatever the connection state.
        isRefreshing = true;
        FreePresenter.getInstance().requestFreeBooks();
    }

    @Override
    protected void setStatusBarColor(int res)
    {
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected String getPageCode()
    {
        // A fixed page code, unlike the tab-based codes used for tags.
        return "wkr36";
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBannerClick(BannerInfoBean bannerInfoBean, String tabKey)
    {

    }

    @Override
    public void onBookClick(int position, BookInfoBean bookInfoBean, String tabKey)
    {
        if (bookInfoBean == null)
        {
            return;
        }
        // A null tabKey becomes "", because a switch on a null String throws a
        // NullPointerException.
        if (tabKey == null)
        {
            tabKey = "";
        }
        // Only the four known keys set an entrance code; any other key leaves the previous code in
        // place.
        switch (tabKey)
        {
            case "mfxs_f":
                EventTracker.get().setEntranceCode(StatCodes.MFXS.code, -1);
                break;
            case "xsmf_f":
                EventTracker.get().setEntranceCode(StatCodes.XSMF.code, -1);
                break;
            case "mjxz_f":
                EventTracker.get().setEntranceCode(StatCodes.MJXZ.code, -1);
                break;
            case "mfxsb_f":
                EventTracker.get().setEntranceCode(StatCodes.MFXSB.code, -1);
                break;
        }
        String statTag = null;
        // With an empty key the tag stays null, no last block is set, and the click event is sent
        // with a null tag.
        if (!TextUtils.isEmpty(tabKey))
        {
            statTag = "wkr3601_" + tabKey;
            StatManager.getInstance().setLastBlock(statTag);
        }
        ActivityNavigator.openBookDetailWithName(context, bookInfoBean.getId(), bookInfoBean.getName());
        StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), statTag, null, -1, query(), System.currentTimeMillis(), bookInfoBean.getId(), null);
    }

    @Override
    public void onMoreClick(BookIndexModel model)
    {
        if (model == null)
        {
            return;
        }
        // Null is mapped to "" for the switch and the stat tag, but navigation below still
        // receives the model's own tab key, which may be null.
        String tabKey = "";
        if (model.getTab_key() != null)
        {
            tabKey = model.getTab_key();
        }
        switch (tabKey)
        {
            case "mfxs_f":
                EventTracker.get().setEntranceCode(StatCodes.MFXS.code, -1);
                break;
            case "xsmf_f":
                EventTracker.get().setEntranceCode(StatCodes.XSMF.code, -1);
                break;
            case "mjxz_f":
                EventTracker.get().setEntranceCode(StatCodes.MJXZ.code, -1);
                break;
            case "mfxsb_f":
                EventTracker.get().setEntranceCode(StatCodes.MFXSB.code, -1);
                break;
        }
        if (!TextUtils.isEmpty(tabKey))
        {
            StatManager.getInstance().setLastBlock("wkr3601_" + tabKey);
        }
        // Where this opens is decided by the model's jump kind and route, with the model name as
        // the title.
        ActivityNavigator.openNavigationTarget(context, model.getJump_kind(), model.getReview_route(), model.getName(), model.getTab_key(), "", null);
    }

    @Override
    public void onGridBookClick(BookInfoBean bookInfoBean, String tabKey)
    {
        if (bookInfoBean == null)
        {
            return;
        }
        // Grid clicks set only the last block, with no entrance code, and open a topic detail
        // using the book id.
        if (!TextUtils.isEmpty(tabKey))
        {
            StatManager.getInstance().setLastBlock("wkr3601_" + tabKey);
        }

        ActivityNavigator.openTopicDetail(context, bookInfoBean.getId());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        int type = User.getInstance().getSex();
        // If the channel was changed on another screen, the spinner is moved to match. A changed
        // selection reaches the listener, which reloads cached books for that channel.
        if (type != channelType)
        {
            channelType = type;
            if (type == 1)
            {
                channelSpinner.setSelection(0);
            }
            else
            {
                channelSpinner.setSelection(1);
            }
        }
    }

    public void showNetworkError()
    {
        setNoNetworkVisible(true);
    }

    /**
     * Switches between the list and the no-network view. The settings and retry button listeners
     * are set each time the view is shown.
     */
    public void setNoNetworkVisible(boolean visible)
    {
        if (!visible)
        {
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(getButtonClickListener(BaseActivity.buttonAction.SET_NETWORK));
            retryButton.setOnClickListener(getButtonClickListener(BaseActivity.buttonAction.TRY_REFRESH));
        }
    }
}
