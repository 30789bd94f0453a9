/*
 * Shows a toolbar, a tab strip and a ViewPager of ranking pages, with one tab for each channel
 * that RankPresenter returns. initContent reads the launch arguments, binds the views and starts
 * the channel request. handleChannelData receives the response on the main thread, and bindTabs
 * builds the tabs and pager from it and preselects the requested channel. A second subscriber
 * stores the period list, which the toolbar's more button turns into a popup filter; the chosen
 * period is posted as a ChannelRankSelectEvent for the current tab.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.RankPagerAdapter;
import com.zennora.reader.dialog.popup.FilterItem;
import com.zennora.reader.dialog.popup.FilterPopupWindow;
import com.zennora.reader.event.ChannelRankSelectEvent;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;
import com.zennora.reader.mvp.presenter.RankPresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;
import com.zennora.reader.view.indicator.commonnavigator.base.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.base.IndicatorView;
import com.zennora.reader.view.indicator.commonnavigator.base.PagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.BookStorePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/go/rank")
public class BookRankActivity extends BaseActivity implements StateView.StateListener {

    private Toolbar toolbar;
    private WKReaderIndicator indicator;
    private ViewPager viewPager;
    private StateView stateView;
    /**
     * Last accepted channel response. It stays null until handleChannelData accepts one, and
     * bindTabs and the period filter read it to find the current tab.
     */
    private RankChannelRespBean channelData;

    /**
     * Set either by ARouter injection or from the plain "rank_tabkey" extra in parseIntentArgs,
     * then handed to the pager adapter.
     */
    @Autowired(name = "rank_tabkey")
    String rankTabKey;

    /**
     * Channel whose tab is selected once the tabs exist; 0 when a plain launch has no "channel"
     * extra.
     */
    @Autowired(name = "channel")
    int channelId;

    /**
     * Periods from the latest RankBean event. While this is null or empty, showMenu returns
     * without opening the popup.
     */
    private List<RankChannelRespBean.RankBean.PeriodBean> periods;
    /**
     * Created on first use in showMenu and reused after that.
     */
    private FilterPopupWindow popupMenu;

    /**
     * Route URI from the launch intent, or null for a plain launch; passed to the pager adapter.
     */
    private String routeUri = null;

    @Override
    protected String getPageCode() {
        return null;
    }


    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        indicator = (WKReaderIndicator) findViewById(R.id.book_rank_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        stateView = (StateView) findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }

    /**
     * Shows the loading state before asking the presenter, so the screen stays on loading until
     * handleChannelData hides it or switches to retry.
     */
    private void requestChannelData() {
        stateView.showLoading();
        RankPresenter.getInstance().requestChannels(0);
    }

    private void parseIntentArgs() {
        Intent intent = getIntent();
        // Launched through a route: keep the route URI and let ARouter inject the arguments.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            routeUri = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            // Plain launch: both values come straight from the extras, and channel defaults to 0.
            rankTabKey = getIntent().getStringExtra("rank_tabkey");
            channelId = getIntent().getIntExtra("channel", 0);
        }
    }

    private void setupMenu() {
        toolbar.inflateMenu(R.menu.book_rank);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_more);
        // The more icon inside the action view is the popup's anchor, while the click is taken on
        // the whole action view.
        final ImageView moreIcon = (ImageView) menuItem.getActionView().findViewById(R.id.ic_more);
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(moreIcon);
            }
        });
    }

    /**
     * Does nothing while channelData or its list is null. The pager adapter is installed before
     * the selection loop so that setCurrentItem has pages to move to.
     */
    private void bindTabs() {
        if (channelData != null && channelData.getData() != null) {
            CommonNavigator commonNavigator = new CommonNavigator(this);
            commonNavigator.setScrollPivotX(0.25f);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // Recomputed from the current channelData on each call, and returns 0 when the
                    // response has no list.
                    return channelData == null || channelData.getData() == null ? 0 : channelData.getData().size();
                }

                @Override
                public IndicatorView getIndicator(Context context) {
                    LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                    linePagerIndicator.setMode(1);
                    linePagerIndicator.setYOffset(DensityUtil.dp2px(9.0F));
                    return linePagerIndicator;
                }

                @Override
                public PagerTitleView getTitleView(Context context, final int position) {

                    final RankChannelRespBean.DataBean channelBean = channelData.getData().get(position);
                    BookStorePagerTitleView simplePagerTitleView = new BookStorePagerTitleView(context);
                    if (channelBean != null) {
                        simplePagerTitleView.setText(channelBean.getChannel_name());
                    }

                    // Tapping a title only moves the ViewPager to that title's position.
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewPager.setCurrentItem(position);
                        }
                    });
                    return simplePagerTitleView;
                }
            });

            indicator.setNavigator(commonNavigator);
            IndicatorBinder.bind(indicator, viewPager);

            RankPagerAdapter adapter = new RankPagerAdapter(getSupportFragmentManager());
            adapter.setData(channelData.getData(), rankTabKey,routeUri);
            viewPager.setAdapter(adapter);

            // Selects the first tab whose channel id equals channelId. For ids [1, 5, 8] and
            // channelId 5 the pager moves to index 1. When nothing matches, including the default
            // 0, the pager keeps its current page.
            for (int i = 0; i < channelData.getData().size(); i++) {
                RankChannelRespBean.DataBean dataBean = channelData.getData().get(i);
                if (dataBean != null && dataBean.getChannel_id() == channelId) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the popup items from periods on every call, so the most recently received period
     * list is shown.
     */
    private void showMenu(View view) {
        if (periods == null || periods.isEmpty()) {
            return;
        }
        if (popupMenu == null) {
            popupMenu = new FilterPopupWindow(this);
        }
        ArrayList<FilterItem> filterItems = new ArrayList<>();
        for (RankChannelRespBean.RankBean.PeriodBean period : periods) {
            FilterItem filterItem = new FilterItem();
            filterItem.setId(period.getId());
            filterItem.setName(period.getName());
            filterItems.add(filterItem);
        }

        popupMenu.setItems(filterItems);

        // The listener is replaced on each showMenu call and reads the pager's current tab when an
        // item is selected, not when the popup opens.
        popupMenu.setOnItemSelectListener(new FilterPopupWindow.FilterSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Positions outside the period list are ignored.
                if (periods != null && position < periods.size()) {
                    RankChannelRespBean.RankBean.PeriodBean selectedBean = periods.get(position);
                    // The loop stops at the first period with the selected id, so one selection
                    // posts at most one event.
                    for (RankChannelRespBean.RankBean.PeriodBean period : periods) {
                        if (period != null && selectedBean.getId() == period.getId()) {
                            String currentTag = null;
                            int curChannelId = 0;
                            if (channelData != null && channelData.getData() != null && channelData.getData().get(viewPager.getCurrentItem()) != null) {
                                currentTag = channelData.getData().get(viewPager.getCurrentItem()).getChannel_name();
                                curChannelId = channelData.getData().get(viewPager.getCurrentItem()).getChannel_id();
                            }

                            // If the current tab has no channel name, no event is posted.
                            if (currentTag == null) {
                                break;
                            }
                            // Posted on the default EventBus with the current tab's channel name
                            // as tag, the chosen period id and the current channel id.
                            ChannelRankSelectEvent event = new ChannelRankSelectEvent();
                            event.setTag(currentTag);
                            event.setPeriodId(selectedBean.getId());
                            event.setChannelId(curChannelId);
                            EventBus.getDefault().post(event);
                            break;
                        }

                    }

                }
            }
        });

        popupMenu.show(view);

    }

    /**
     * The back arrow finishes the activity. The menu is set up before the first request, so the
     * more button exists while loading.
     */
    private void initData() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setupMenu();
        requestChannelData();
    }

    @Override
    public void onEmptyClick() {

    }

    /**
     * Called from the StateView retry state; it shows loading again and repeats the channel
     * request.
     */
    @Override
    public void onRetry() {
        requestChannelData();
    }

    /**
     * The order matters: the layout must be set before bindViews looks up views, and the arguments
     * must be parsed before initData starts the request whose response uses channelId and
     * rankTabKey.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_book_rank);
        parseIntentArgs();
        bindViews();
        initData();
    }

    /**
     * A response with code 0 replaces channelData and rebuilds the tabs. Any other code keeps the
     * previous data and shows the retry state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChannelData(RankChannelRespBean channelBean) {
        if (channelBean.getCode() == 0) {
            this.channelData = channelBean;
            bindTabs();
            stateView.hide();
        } else {
            stateView.showRetry();
        }
    }

    /**
     * Delivered on the main thread. The list is replaced as a whole and read later by
     * showMenu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRankMenu(RankChannelRespBean.RankBean rankBean) {
        this.periods = rankBean.getPeriod();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results on to the StateView, which pairs with onOpenSettings opening system
        // settings under the given request code.
        super.onActivityResult(requestCode, resultCode, data);
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onOpenSettings(int requestCode) {
        ActivityNavigator.openSystemSettingsForResult(this, requestCode, true);
    }

    @Override
    protected void setStatusBarColor(int colorRes) {
        // Ignores the requested color and always passes transparent.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
