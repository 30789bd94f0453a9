/*
 * Shows the user's income as two pages, coin balance and cash amount, under a tab indicator. A
 * header switches between the two values as the page changes. initContent reads the starting page,
 * builds the views and tabs, and requests earnings from ChargePresenter with this class's tag.
 * handleEarnInfo accepts only responses carrying that tag, stores the data, and fills the header,
 * tips and bottom total. Both the page listener and the response handler go through
 * updateIncomeDisplay, which does nothing until data has arrived; the intro button likewise does
 * nothing before then.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.EarnInfoPagerAdapter;
import com.zennora.reader.dialog.income.IncomeIntroDialog;
import com.zennora.reader.mvp.model.RespBean.EarnInfoRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtil;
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

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p> 功能描述 我的收入页面 </p>
 */

@Route(path = "/go/earninfo")
public class MyEarnInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private StateView stateView;
    private WKReaderIndicator tabIndicator;
    private ViewPager viewPager;
    private TextView incomeAmountView;
    private TextView incomeTypeView;
    private TextView bottomAmountView;
    private TextView incomeIntroView;
    private TextView cashOutView;
    private TextView tipsView;

    /**
     * Last earnings received; it stays null until the first response with data, and both
     * updateIncomeDisplay and the intro click check for that.
     */
    private EarnInfoRespBean.DataBean earnInfo;

    // 0 :coin 1: amount
    @Autowired(name = "earn_type")
    int earnType = 0;

    /**
     * With the routing extra, ARouter fills earnType from the earn_type key; otherwise the int
     * extra is read directly, defaulting to 0.
     */
    private void parseIntentParams() {
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            // 路由跳转时由ARouter注入参数
            ARouter.getInstance().inject(this);
        } else if (intent.hasExtra("earn_type")) {
            earnType = intent.getIntExtra("earn_type", 0);
        }
    }

    private void requestEarnInfo() {
        // This tag must match the one checked in handleEarnInfo, or the response is dropped.
        ChargePresenter.getInstance().requestEarnInfo("MyEarnInfoActivity");
    }

    private void showIncomeIntroDialog(String title, String intro) {
        // Falls back to built-in intro text when the server sends none; that text separates its
        // points with <br> tags, and both listener callbacks below are empty.
        if (StringUtil.isEmpty(intro)) {
            intro = "1.您可以通过完成悦享小说任务页面内提供的任务来赚取金币。<br><br>2.金币是一种代币，金币将于到账的次日自动兑换成现金红包并可申请提现。<br><br>" +
                    "3.若金币没有及时到账，请确保您已经登录悦享小说并且网络能正常使用，且您已经完成了一些任务并获得了金币。如果多次操作依旧没有金币，请您及时联系客服。<br><br>" +
                    "4.如果您连续30日未登录悦享小说，则您账号项下的任务奖励（包括金币及现金红包）将被清零，系统会在奖励到期前发送提现提醒，逾期未提现则视为自愿放弃相关权益，" +
                    "现金红包账户金额将于到期日的次日零点被清零。<br><br>5.如果您连续7日未进入过任务页面，我们将会中止对您发放阅读奖励。<br><br>" +
                    "6.金币与现金的兑换比例由后台系统根据悦享小说用户每日完成的任务情况自动计算。";
        }
        IncomeIntroDialog dialog = new IncomeIntroDialog(this);
        dialog.setData(title, intro);
        dialog.setListener(new IncomeIntroDialog.Listener() {
            @Override
            public void onConfirmClick() {

            }

            @Override
            public void onCloseClick() {

            }
        });
        dialog.show();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr175";
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    private void updateIncomeDisplay(int currentItem) {
        if (earnInfo == null) {
            return;
        }
        // Example: page 0 shows online_coin as a plain integer with the coin unit; any other page
        // shows online_amount passed through DateUtil.formatYuan with the amount unit.
        if (0 == currentItem) {
            incomeTypeView.setText(getString(R.string.online_coin_unit));
            incomeAmountView.setText(String.valueOf(earnInfo.getOnline_coin()));
        } else {
            incomeTypeView.setText(getString(R.string.online_amount_unit));
            incomeAmountView.setText(DateUtil.formatYuan(earnInfo.getOnline_amount()));
        }
    }

    private void initView() {
        stateView = (StateView) findViewById(R.id.stateView);
        tabIndicator = (WKReaderIndicator) findViewById(R.id.wkread_indicator);
        incomeAmountView = (TextView) findViewById(R.id.tv_income_amount);
        incomeTypeView = (TextView) findViewById(R.id.tv_income_type);
        bottomAmountView = (TextView) findViewById(R.id.tv_bottom_amount);
        incomeIntroView = (TextView) findViewById(R.id.tv_income_intro);
        cashOutView = (TextView) findViewById(R.id.tv_cash_out);
        // The exposure stat is sent each time the views are set up, using the same block and item
        // codes as the cash-out click stat.
        StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(),
                "wkr17501", "wkr1750101",
                -1, query(), System.currentTimeMillis(), -1, null);
        cashOutView.setOnClickListener(this);
        incomeIntroView.setOnClickListener(this);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.5f);
        commonNavigator.setIndicatorOnTop(true);
        // Exactly two titles are built: index 0 for coins and 1 for amount, matching the pager
        // pages and the earn_type values.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(DensityUtil.dp2px(3f));
                indicator.setMode(1);
                indicator.setColors(Color.parseColor("#ff5e00"));
                indicator.setYOffset(0f);
                return indicator;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                String title = "";
                if (index == 0) {
                    title = getString(R.string.online_coin);
                } else if (index == 1) {
                    title = getString(R.string.online_amount);
                }

                BookStorePagerTitleView titleView = new BookStorePagerTitleView(context);
                titleView.setText(title);
                // index is final, so each title's click moves the pager to its own page.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        tabIndicator.setNavigator(commonNavigator);

        viewPager.setAdapter(new EarnInfoPagerAdapter(getSupportFragmentManager()));

        // Registered before the starting item is chosen below; any selection before data arrives
        // leaves the header unchanged because earnInfo is still null.
        viewPager.setOnPageChangeListener(this);

        IndicatorBinder.bind(tabIndicator, viewPager);

        viewPager.setCurrentItem(earnType);

        // Retry repeats the tagged earnings request; the empty-click callback does nothing.
        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onRetry() {
                requestEarnInfo();
            }

            @Override
            public void onOpenSettings(int requestCode) {
                ActivityNavigator.openSystemSettingsForResult(MyEarnInfoActivity.this, requestCode, true);
            }

            @Override
            public void onEmptyClick() {

            }
        });
    }


    @Override
    protected void initContent() {
        // Parsing comes first because initView applies earnType as the starting page; the request
        // goes last, once the views exist to show the response.
        parseIntentParams();
        setContentView(R.layout.activity_my_earn_info);
        initView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.my_income));
        requestEarnInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEarnInfo(EarnInfoRespBean respBean) {
        if (respBean == null) {
            return;
        }

        // The tag is cast to String, and responses made for other requesters are ignored here.
        String tag = (String) respBean.getTag();
        if (!"MyEarnInfoActivity".equals(tag)) {
            return;
        }

        // Without data nothing on screen changes, and earnInfo keeps any earlier value.
        if (respBean.hasData()) {
            this.earnInfo = respBean.getData();
            //按当前选中的页显示金币或金额
            updateIncomeDisplay(viewPager.getCurrentItem());
            tipsView.setText(earnInfo.getExchange_rate_intro());
            // online_total is formatted with formatYuan, inserted into the string resource, and
            // the result is parsed as HTML.
            bottomAmountView.setText(Html.fromHtml(String.format(getString(R.string.my_bottom_income_amount), DateUtil.formatYuan(earnInfo.getOnline_total()))));
        }


    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before either action runs.
        if (ClickUtils.isClickTooFast()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_income_intro:
                if (earnInfo != null) {
                    showIncomeIntroDialog(getString(R.string.income_intro), earnInfo.getOnline_intro());
                }
                break;
            case R.id.tv_cash_out:
                // Cash-out opens even before earnings load, then the click is reported with the
                // same codes as the exposure stat.
                ActivityNavigator.openCashOut(MyEarnInfoActivity.this);
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(),
                        "wkr17501", "wkr1750101",
                        -1, query(), System.currentTimeMillis(), -1, null);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int currentItem) {
        updateIncomeDisplay(currentItem);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
