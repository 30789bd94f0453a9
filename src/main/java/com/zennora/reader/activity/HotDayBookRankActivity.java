/*
 * Shows the day hot-sales ranking as pager pages, one per channel returned by the server, with a
 * tab indicator above them. initContent parses the intent for the rank type, binds the views and
 * requests channels from DayRankPresenter. The reply arrives as a DayRankChannelRespBean event on
 * the main thread. A successful reply stores the channel list, builds the navigator, indicator and
 * fragment pager, and selects the first channel whose type equals rankType. A failed reply shows
 * the retry state, and retry requests the channels again.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.ChannelPagerAdapter;
import com.zennora.reader.mvp.presenter.DayRankPresenter;
import com.zennora.reader.mvp.model.RespBean.DayRankChannelRespBean;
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单日热销榜~总榜单
 */
@Route(path = "/go/dayhotrank")

public class HotDayBookRankActivity extends BaseActivity implements StateView.StateListener {

    private Toolbar toolbar;
    private WKReaderIndicator indicator;
    private ViewPager viewPager;
    private StateView stateView;
    @Autowired(name = "type")
    int rankType;
    /**
     * Channel list from the latest successful response; both the navigator adapter and the pager
     * adapter read it.
     */
    private List<DayRankChannelRespBean.DayRankChannelBean> channels;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        indicator = (WKReaderIndicator) findViewById(R.id.book_rank_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        stateView = (StateView) findViewById(R.id.stateView);
        stateView.setStateListener(this);
    }


    @Override
    protected String getPageCode() {
        return null;
    }


    private void loadChannels() {
        stateView.showLoading();
        DayRankPresenter.getInstance().requestChannels();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // With the router extra present, ARouter fills rankType by its @Autowired name; otherwise
        // the int extra "type" is read, defaulting to 0.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            String source = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else {
            rankType = getIntent().getIntExtra("type", 0);
        }

    }


    private void bindChannels() {
        // A null or empty list builds nothing; the event handler still hides the state view
        // afterwards.
        if (null == channels || channels.isEmpty()) return;
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return null == channels ? 0 : channels.size();
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setYOffset(DensityUtil.dp2px(9.0f));
                return indicator;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int position) {
                // A null channel still gets a title view, without text, that switches the pager
                // when clicked.
                DayRankChannelRespBean.DayRankChannelBean bean = channels.get(position);
                BookStorePagerTitleView titleView = new BookStorePagerTitleView(context);

                if (bean != null) {
                    titleView.setText(bean.getTitle());
                }
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects the matching page; position is final so the
                        // listener can capture it.
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        IndicatorBinder.bind(indicator, viewPager);
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(getSupportFragmentManager());
        adapter.setChannels(channels);
        viewPager.setAdapter(adapter);
        // Selects the first channel whose type matches rankType, e.g. with types [1, 2, 3] and
        // rankType 2 the pager opens at index 1; with no match it stays on page 0.
        for (int i = 0; i < channels.size(); i++) {
            DayRankChannelRespBean.DayRankChannelBean bean = channels.get(i);
            if (bean != null && bean.getType() == rankType) {
                viewPager.setCurrentItem(i);
                break;
            }

        }


    }


    private void initData() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Channels are requested only after the close button is wired.
        loadChannels();

    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void onRetry() {
        // Retry repeats the channel request with the loading state shown.
        loadChannels();

    }

    @Override
    protected void initContent() {
        // The layout is set first so initViews can find its views.
        setContentView(R.layout.activity_hot_day_book_rank);
        parseIntent();
        initViews();
        initData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDayHotChannelData(DayRankChannelRespBean respBean) {
        // Success needs code 0 plus non-null data and conf; anything else, including code 0
        // without data, shows retry.
        if (respBean.getCode() == 0 && null != respBean.getData() && null != respBean.getData().getConf()) {
            channels = respBean.getData().getConf();
            bindChannels();
            stateView.hide();
        } else {
            stateView.showRetry();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the state view, including the result of the settings screen
        // opened in onOpenSettings.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public void onOpenSettings(int colorId) {
        ActivityNavigator.openSystemSettingsForResult(this, colorId, true);
    }


    @Override
    protected void setStatusBarColor(int colorId) {
        // Ignores the requested color and always passes transparent, matching
        // isTransparentStatusBar.
        super.setStatusBarColor(R.color.transparent);
    }
}
