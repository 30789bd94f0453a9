/*
 * Shows the user's gifts and coupons as two swipeable pages, each with its own tab view. The
 * starting page comes from page_index. ARouter injects it when the intent carries the routing
 * extra; otherwise the value is read directly from the intent. Tab clicks move the pager, and a
 * page listener moves the tab highlight, so the two stay in step in both directions.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.adapter.CouponPagerAdapter;

@Route(path = "/go/mycoupon")
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private LinearLayout giftTab;
    private LinearLayout couponTab;

    private ViewPager viewPager;

    @Autowired(name = "page_index")
    int pageIndex = 0;

    /**
     * pageIndex keeps its default of 0 when neither extra is present.
     */
    private void parseIntentParams() {
        Intent intent = getIntent();
        if (intent.hasExtra("NTeRQWvye18AkPd6G")) {
            // 路由跳转时由ARouter注入参数
            intent.getStringExtra("NTeRQWvye18AkPd6G");
            ARouter.getInstance().inject(this);
        } else if (intent.hasExtra("page_index")) {
            pageIndex = intent.getIntExtra("page_index", 0);
        }
    }


    @Override
    protected void initContent() {
        parseIntentParams();
        setContentView(R.layout.activity_my_coupon_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.gift_coupon_view_pager);

        setSupportActionBar(toolbar);

        viewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));
        giftTab = (LinearLayout) findViewById(R.id.ll_tab_gift);
        couponTab = (LinearLayout) findViewById(R.id.ll_tab_coupon);
        giftTab.setSelected(true);
        couponTab.setSelected(false);
        giftTab.setOnClickListener(this);
        couponTab.setOnClickListener(this);
        // Only 1 selects the coupon tab and page; 0 or any other value leaves the gift page, item
        // 0, showing.
        if (pageIndex == 1) {
            giftTab.setSelected(false);
            couponTab.setSelected(true);
        } else {
            giftTab.setSelected(true);
            couponTab.setSelected(false);
        }

        if (pageIndex == 1) {
            viewPager.setCurrentItem(1);
        }

        // Added after the starting item is set, so the initial tab highlight comes from the
        // explicit setSelected calls above; positions other than 0 and 1 change nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    giftTab.setSelected(true);
                    couponTab.setSelected(false);
                } else if (position == 1) {
                    giftTab.setSelected(false);
                    couponTab.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the gift tab goes to page 1; here only the coupon tab can be
        // that view.
        if (v == giftTab) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
