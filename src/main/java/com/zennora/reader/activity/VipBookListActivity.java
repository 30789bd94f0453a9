/*
 * Hosts a VIP screen of channel tabs, each shown as a page in a ViewPager with a tab indicator
 * above it. initView uses the tab response cached in GlobalConfigManager when one exists;
 * otherwise it asks BookCachePresenter for the list, tagged with this class's simple name. Both
 * paths end in handleVipTabListRespResult, which stores the channel tabs and builds the navigator
 * and pager through setupTabNavigator. Two other EventBus handlers show op dialogs or refresh op
 * data when an event's page code matches this page. StateView shows the loading and retry states,
 * and its retry reloads the tab list.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.payToFreePush;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListTabRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.op.OpDataEvent;
import com.zennora.reader.op.OpDataHelper;
import com.zennora.reader.op.OpPage;
import com.zennora.reader.op.OpDialogHelper;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.StringUtil;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面描述：VIP入口
 */
@Route(path = "/go/viplist")
public class VipBookListActivity extends BaseActivity implements View.OnClickListener,
        StateView.StateListener,
        OpPage {

    /**
     * Sent as the request tag and compared against each response's tag, so only responses for this
     * screen are handled.
     */
    private static final String TAG = VipBookListActivity.class.getSimpleName();
    private StateView stateView;
    private WKReaderIndicator indicator;
    private ViewPager viewPager;
    private payToFreePush pagerAdapter;
    /**
     * Read by the navigator adapter for count and titles and passed to the pager adapter; replaced
     * by each successful response.
     */
    List<VipListTabRespBean.ChannelTabBean> channelTabs = new ArrayList<>();
    /**
     * Set to -1 on each successful response and handed to the pager adapter as a string.
     */
    private int channelId;
    private TextView finishButton;

    /**
     * Set in getTitleView to the index of a tab whose status is 1; read when setupTabNavigator
     * selects the pager's page.
     */
    private int currentTab = 0;

    private void setupTabNavigator() {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.5F);
        navigator.setIndicatorOnTop(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // A null tab list counts as zero tabs.
                return channelTabs == null ? 0 : channelTabs.size();
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setYOffset(DensityUtil.dp2px(9.0F));
                return indicator;
            }

            @Override
            public PagerTitleView getTitleView(Context context,
                                                  final int index) {
                BookStorePagerTitleView titleView = new BookStorePagerTitleView(context,
                        8);
                // An empty list or an out-of-range index yields a blank title view with no click
                // listener.
                if (channelTabs == null || channelTabs.isEmpty() ||
                        (index >= channelTabs.size())) {
                    return titleView;
                }
                final VipListTabRespBean.ChannelTabBean item = channelTabs.get(index);
                if (item != null) {
                    // A tab with an icon shows the image instead of its name.
                    if (StringUtil.isEmpty(item.getIcon())) {
                        titleView.setText(item.getName());
                    } else {
                        titleView.setImage(item.getIcon());
                    }
                    if (item.getStatus() == 1) {
                        currentTab = index;
                    }
                }
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects the pager page with the same index.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(navigator);
        IndicatorBinder.bind(indicator, viewPager);
        // A new pager adapter is created on every successful response and given the tabs and
        // channelId as a string; for example -1 becomes "-1".
        pagerAdapter = new payToFreePush(getSupportFragmentManager());
        pagerAdapter.setData(channelTabs, String.valueOf(channelId));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    /**
     * Shows loading; the result comes back through handleVipTabListRespResult and is matched by
     * TAG.
     */
    private void loadVipTabs() {
        stateView.showLoading();
        BookCachePresenter.getInstance().loadVipTabList(TAG);
    }

    private void initView() {
        // Inflates the layout, finds the views and logs an exposure for the search entry using the
        // same stat codes as its click.
        setContentView(R.layout.activity_vip_book_list);
        stateView = (StateView) findViewById(R.id.stateView);
        indicator = (WKReaderIndicator) findViewById(R.id.wkread_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        finishButton = (TextView) findViewById(R.id.tv_finish);
        ImageView searchView = (ImageView) findViewById(R.id.iv_search);
        final String stat_code = "wkr940102";
        StatManager.getInstance().reportExposure(getExtSourceId(),
                getPageCode(), "wkr9401", stat_code, -1, query(), System.currentTimeMillis(), -1, null);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openSearch(VipBookListActivity.this);
                StatManager.getInstance().reportClick(getExtSourceId(),
                        getPageCode(), "wkr9401", stat_code, -1, query(), System.currentTimeMillis(), -1, null);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stateView.setStateListener(new StateView.StateListener() {

            @Override
            public void onRetry() {
                loadVipTabs();
            }

            @Override
            public void onOpenSettings(int result) {
                ActivityNavigator.openSystemSettingsForResult(VipBookListActivity.this, result, true);
            }

            @Override
            public void onEmptyClick() {

            }
        });
        // With a cached response the tag is set to TAG so the handler accepts it, and the handler
        // is called directly, without a network request.
        VipListTabRespBean lastResp = GlobalConfigManager.getInstance().getVipTabListResp();
        if (lastResp == null) {
            loadVipTabs();
        } else {
            stateView.hide();
            lastResp.setTag(TAG);
            handleVipTabListRespResult(lastResp);
        }
        stateView = (StateView) findViewById(R.id.stateView);
        // The activity itself becomes the state listener; its onRetry and onOpenSettings do the
        // same as the listener set above.
        stateView.setStateListener(this);
    }

    @Override
    protected void initContent() {
        initView();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean dataModel) {
        String pageCode = dataModel.pageCode;
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }
        if (!pageCode.equals(getPageCode()) || isFinishing()) {
            return;
        }
        OpDialogHelper.show(this, getPageCode(), dataModel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataEvent opDataEvent) {
        String pageCode = opDataEvent.pageCode;
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }
        if (!pageCode.equals(getPageCode()) || isFinishing()) {
            return;
        }
        OpDataHelper.refreshOpData(pageCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipTabListRespResult(VipListTabRespBean resp) {
        if (resp == null) {
            return;
        }
        if (!TAG.equals(resp.getTag())) {
            return;
        }

        // With no data, retry is shown only when there are no tabs yet, so an existing pager stays
        // visible.
        if (!resp.hasData()) {
            if (channelTabs == null || channelTabs.isEmpty()) {
                stateView.showRetry();
            }
            return;
        }

        // Code 0 replaces the tabs and rebuilds the navigator and pager before hiding the state
        // view; any other code shows retry.
        if (resp.getCode() == 0) {
            channelId = -1;
            VipListTabRespBean.DataBean dataBean = (VipListTabRespBean.DataBean) resp.getData();
            channelTabs = dataBean.getChannel_list();
            setupTabNavigator();
            stateView.hide();
        } else {
            stateView.showRetry();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        loadVipTabs();
    }

    @Override
    public void onOpenSettings(int result) {
        ActivityNavigator.openSystemSettingsForResult(VipBookListActivity.this, result, true);
    }

    @Override
    public void onEmptyClick() {

    }

    private void initData() {

    }

    @Override
    protected String getPageCode() {
        // The op event handlers compare events against this code.
        return "wkr94";
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
