/*
 * Builds a ranking screen as a tabbed pager of channels, requesting channels with argument 2 and
 * passing a period id on to RankV2PagerAdapter. For route launches, parseIntentArgs injects the
 * fields and then overrides them from the route URI's query. handleChannelData keeps a response
 * only when it has code 0 and a non-empty channel list, and bindTabs then builds tabs whose clicks
 * report a statistics event before paging. A failed channel response and a
 * RankChannelFragmentErrorEvent both switch the StateView to retry.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.RankV2PagerAdapter;
import com.zennora.reader.event.RankChannelFragmentErrorEvent;
import com.zennora.reader.mvp.model.RespBean.RankChannelRespBean;
import com.zennora.reader.mvp.presenter.RankPresenter;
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/go/rankv2")
public class BookRankV2Activity extends BaseActivity implements StateView.StateListener{

    private Toolbar toolbar;
    private WKReaderIndicator indicator;
    private ViewPager viewPager;
    private StateView stateView;
    private RankChannelRespBean channelData;

    @Autowired(name = "rank_tabkey")
    String rankTabKey;

    @Autowired(name = "channel")
    int channelId;

    /**
     * Period passed to RankV2PagerAdapter; 0 on a plain launch without a "period" extra.
     */
    @Autowired(name = "period")
    int periodId;

    private List<RankChannelRespBean.RankBean.PeriodBean> periods;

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
     * Shows loading before the request, so the screen stays on loading until a response or error
     * event changes it.
     */
    private void requestChannelData() {
        stateView.showLoading();
        RankPresenter.getInstance().requestChannels(2);
    }

    private void parseIntentArgs() {
        Intent intent = getIntent();
        // Launched through a route: the arguments are also read from the route URI's query.
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            routeUri = intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
            Uri uri = Uri.parse(routeUri);
            // A query value overrides the injected one only when it is non-empty.
            // "?channel=3&period=" sets channelId to 3 and keeps the injected periodId, and a
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            if (!StringUtil.isEmpty(uri.getQueryParameter("channel"))) {
                channelId = Integer.parseInt(uri.getQueryParameter("channel"));
            }
            // rank_tabkey is overwritten every time, so it becomes null when the query lacks it.
            rankTabKey = uri.getQueryParameter("rank_tabkey");
            if (!StringUtil.isEmpty(uri.getQueryParameter("period"))) {
                periodId = Integer.parseInt(uri.getQueryParameter("period"));
            }
        } else {
            // Plain launch: the extras are read directly, with 0 for a missing channel or period.
            rankTabKey = getIntent().getStringExtra("rank_tabkey");
            channelId = getIntent().getIntExtra("channel", 0);
            periodId = getIntent().getIntExtra("period", 0);
        }
    }

    private void bindTabs() {
        // Does nothing while channelData is null, which includes the case where
        // validateChannelData rejected an empty list.
        if (channelData != null && channelData.getData() != null) {
            CommonNavigator commonNavigator = new CommonNavigator(this);
            commonNavigator.setScrollPivotX(0.25f);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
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
                    // Returns no title view when the channel list is gone.
                    if (channelData == null || channelData.getData() == null) {
                        return null;
                    }
                    final RankChannelRespBean.DataBean channelBean = channelData.getData().get(position);
                    BookStorePagerTitleView simplePagerTitleView = new BookStorePagerTitleView(context,getResources().getDimensionPixelSize(R.dimen.element_margin_10));
                    // The text and the selected and normal colors are applied only when the
                    // channel entry is non-null.
                    if (channelBean != null) {
                        simplePagerTitleView.setText(channelBean.getChannel_name());
                        simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black_main));
                        simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black_alpha_50));
                    }
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click payload carries the channel id. A JSONException from put
                            // is printed, and the report is still sent with whatever the object
                            // holds.
                            JSONObject object = new JSONObject();
                            try {
                                if (channelBean != null) {
                                    object.put("channel", channelBean.getChannel_id());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The click is reported before the page changes.
                            StatManager.getInstance().reportClick(getExtSourceId(),"wkr155","wkr15501","wkr1550101",
                                    -1,query(),System.currentTimeMillis(),0, object);
                            viewPager.setCurrentItem(position);
                        }
                    });
                    return simplePagerTitleView;
                }
            });
            indicator.setNavigator(commonNavigator);
            IndicatorBinder.bind(indicator, viewPager);

            RankV2PagerAdapter adapter = new RankV2PagerAdapter(getSupportFragmentManager());
            adapter.setData(channelData.getData(), rankTabKey,periodId,routeUri);
            viewPager.setAdapter(adapter);


            // Preselects the first tab with the requested channel id. For ids [2, 4] and channelId
            // 4, index 1 is selected; with no match the pager stays where it is.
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
     * Returns the bean only when its code is 0 and its channel list is non-empty, and null
     * otherwise; for example, code 0 with an empty list gives null.
     */
    private RankChannelRespBean validateChannelData(RankChannelRespBean rankChannelRespBean){
        if(rankChannelRespBean.getCode() ==0){
            List<RankChannelRespBean.DataBean>dataList = rankChannelRespBean.getData();
            if(dataList != null && !dataList.isEmpty()){
                return rankChannelRespBean;
            }
        }

        return null;
    }

    private void initData() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        requestChannelData();
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void onRetry() {
        requestChannelData();
    }

    @Override
    protected void initContent() {
        // Runs setupWindow before the layout is set, then parses the arguments before the request
        // whose response uses them.
        setupWindow();
        setContentView(R.layout.activity_book_rank_v2);
        parseIntentArgs();
        bindViews();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChannelData(RankChannelRespBean channelBean) {
        if (channelBean.getCode() == 0) {
            // For code 0 with an empty list, channelData becomes null, bindTabs builds nothing and
            // the state view is still hidden. A non-zero code shows retry and keeps the earlier
            // data.
            this.channelData = validateChannelData(channelBean);
            bindTabs();
            stateView.hide();
        } else {
            stateView.showRetry();
        }
    }

    /**
     * Lets an error from a child page put the whole screen into retry. stateView is null only
     * before bindViews has run, which the check covers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleInnerError(RankChannelFragmentErrorEvent errorEvent){
        if(stateView!=null){
            stateView.showRetry();
        }
    }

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
    protected boolean isTranslucentStatus() {
        return true;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
