/*
 * Screen for picking books, organized as channel tabs over a ViewPager. initContent reads a pick
 * limit and a user level from the intent, shows a loading state and asks BookCachePresenter for
 * the channel list. The reply arrives as a FilterOptionsRespBean event on the main thread and is
 * ignored unless its tag matches this instance's tag. A non-empty list builds the tab indicator
 * and fills the pager adapter; an error code gives a retry view, and empty data gives a no-data
 * view. The static pickedBooks list is created in initContent and cleared and set to null on back
 * press.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.ChannelPagerAdapter;
import com.zennora.reader.mvp.model.ChannelBean;
import com.zennora.reader.mvp.model.RespBean.FilterOptionsRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;
import com.zennora.reader.view.indicator.commonnavigator.base.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.base.IndicatorView;
import com.zennora.reader.view.indicator.commonnavigator.base.PagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.BookStorePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickupBookListActivity extends BaseActivity implements StateView.StateListener {
    /**
     * initContent appends toString() to this value, so each instance gets its own tag and
     * handChannelList can drop replies that belong to other instances.
     */
    private String tag = PickupBookListActivity.class.getSimpleName();
    private Toolbar toolbar;
    private WKReaderIndicator pageIndicator;
    private ViewPager viewPager;

    private List<ChannelBean> channelList;
    private ChannelPagerAdapter adapter = null;
    /**
     * Static and public, so other classes can reach it without a reference to this activity; it is
     * null after onBackPressed until the next initContent.
     */
    public static List<String> pickedBooks;
    /**
     * Both values default to 0 when the intent has no matching extra; they go to the pager adapter
     * and, for userLevel, to every channel request.
     */
    private int limitNum;
    private int userLevel;
    private StateView stateView;

    /**
     * Called only after channel data has arrived. The adapter reads the channelList field each
     * time it is asked, so counts and titles follow the latest list.
     */
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.5f);
        commonNavigator.setIndicatorOnTop(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return channelList == null ? 0 : channelList.size();
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);
                linePagerIndicator.setYOffset(DensityUtil.dp2px(9.0f));
                return linePagerIndicator;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                BookStorePagerTitleView pagerTitleView = new BookStorePagerTitleView(context, 8);
                // An out-of-range index still gets a view, without a title or click listener, so
                // the navigator never receives null.
                if (channelList == null || channelList.isEmpty() || index >= channelList.size()) {
                    return pagerTitleView;
                }
                ChannelBean channel = channelList.get(index);
                if (channel != null) {
                    pagerTitleView.setText(channel.getName());
                }
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }
        });
        pageIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator and the pager in sync when the user swipes.
        IndicatorBinder.bind(pageIndicator, viewPager);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_pickup_book_layout);
        pickedBooks = new ArrayList<>();
        limitNum = getIntent().getIntExtra("limit_num", 0);
        userLevel = getIntent().getIntExtra("user_level", 0);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pageIndicator = findViewById(R.id.page_indicator);
        viewPager = findViewById(R.id.view_pager);
        adapter = new ChannelPagerAdapter(getSupportFragmentManager(), userLevel, limitNum);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so moving between nearby
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        stateView = findViewById(R.id.stateView);
        stateView.setStateListener(this);
        tag += toString();
        // Loading stays visible until handChannelList hides it; on a successful reply the state
        // view stays hidden and the tabs show.
        stateView.showLoading();
        BookCachePresenter.getInstance().loadChannelList(tag, userLevel);
    }

    @Override
    public void onOpenSettings(int type) {
        // StateView asks for system settings here; the result comes back through onActivityResult,
        // which passes it on to stateView.
        ActivityNavigator.openSystemSettingsForResult(this, type, true);
    }

    @Override
    protected void setStatusBarColor(int color) {
        // Ignores the requested color and always applies transparent.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        BookCachePresenter.getInstance().loadChannelList(tag, userLevel);
    }

    /**
     * Does the same as onRetry, but is not part of StateListener.
     */
    public void onNetworkRetry() {
        stateView.showLoading();
        BookCachePresenter.getInstance().loadChannelList(tag, userLevel);
    }

    @Override
    protected String getPageCode() {
        return "wkr142";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handChannelList(FilterOptionsRespBean bookStoreBean) {
        // Replies tagged for another instance are skipped, so two open copies of this screen do
        // not fill each other's tabs.
        if (!tag.equals(bookStoreBean.getTag())) {
            return;
        }
        stateView.hide();
        // Any non-zero code counts as a failure and offers retry; the loaded channels are kept.
        if (bookStoreBean.getCode() != 0) {
            stateView.showRetry();
            return;
        }
        if (bookStoreBean.getData() == null) {
            stateView.showNoData();
            return;
        }
        // The cast assumes getData returns FilterOptionsRespBean.DataBean for this request.
        channelList = ((FilterOptionsRespBean.DataBean) bookStoreBean.getData()).channel_items;
        if (channelList == null || channelList.isEmpty()) {
            stateView.showNoData();
            return;
        }
        // Runs on every successful reply, including retries, and sets a new navigator each time.
        initIndicator();
        adapter.setChannels(channelList);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (stateView != null) {
            stateView.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the static list is cleared and then set to null while
        // the activity is finishing.
        pickedBooks.clear();
        pickedBooks = null;
    }
}
