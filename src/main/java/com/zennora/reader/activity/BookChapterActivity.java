/*
 * Hosts a two-page pager for one book under a tab strip titled 目录 and 书签. The book id and the two
 * recommendation ids are read from the launching intent and passed to BookChapterPagerAdapter,
 * which supplies the pages. The tab strip is a CommonNavigator bound to the same ViewPager through
 * IndicatorBinder, so swipes and title taps stay in step. Pages register through
 * setCurrentFragment so that the back key is offered to them before the activity closes.
 */
package com.zennora.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.BookChapterPagerAdapter;
import com.zennora.reader.fragment.BackPressHandler;
import com.zennora.reader.fragment.BookChapterHost;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.view.indicator.IndicatorBinder;
import com.zennora.reader.view.indicator.WKReaderIndicator;
import com.zennora.reader.view.indicator.commonnavigator.CommonNavigator;
import com.zennora.reader.view.indicator.commonnavigator.base.CommonNavigatorAdapter;
import com.zennora.reader.view.indicator.commonnavigator.base.IndicatorView;
import com.zennora.reader.view.indicator.commonnavigator.base.PagerTitleView;
import com.zennora.reader.view.indicator.commonnavigator.indicators.LinePagerIndicator;
import com.zennora.reader.view.indicator.commonnavigator.titles.BookChapterTitleView;

public class BookChapterActivity extends BaseActivity implements ViewPager.OnPageChangeListener, BookChapterHost {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private WKReaderIndicator indicator;
    /**
     * Stays 0 when the intent has no book_id; nothing here rejects that value before it reaches
     * the adapter.
     */
    private int bookId = 0;
    /**
     * This id and the next stay null when the intent lacks them and are passed to the adapter
     * unchanged.
     */
    private String upackRecId;
    private String cpackUniRecId;
    /**
     * The page that last registered itself; null sends the back key straight to the default
     * behaviour.
     */
    private BackPressHandler currentFragment = null;

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.book_chapter_indicator);
    }

    @Override
    protected void initContent() {

        initStatusBar();

        // Extras are read before the adapter is built because the adapter receives them in its
        // constructor.
        Intent intent = getIntent();
        if (intent.hasExtra("book_id")) {
            bookId = intent.getIntExtra("book_id", 0);
        }

        if (intent.hasExtra("upack_rec_id")) {
            upackRecId = intent.getStringExtra("upack_rec_id");
        }

        if (intent.hasExtra("cpack_uni_rec_id")) {
            cpackUniRecId = intent.getStringExtra("cpack_uni_rec_id");
        }

        setContentView(R.layout.activity_book_chapter);

        initView();

        setSupportActionBar(toolbar);

        BookChapterPagerAdapter adapter = new BookChapterPagerAdapter(getSupportFragmentManager(), bookId, upackRecId, cpackUniRecId);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Fixed at two to match the two titles below; any other position would get an
                // empty title.
                return 2;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int position) {
                String text = "";
                if (position == 0) {
                    text = "目录";
                } else if (position == 1) {
                    text = "书签";
                }
                BookChapterTitleView colorTransitionPagerTitleView = new BookChapterTitleView(context);
                colorTransitionPagerTitleView.setText(text);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per title, so each title moves the pager to its own
                        // page.
                        viewPager.setCurrentItem(position);
                    }
                });

                return colorTransitionPagerTitleView;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setYOffset(DensityUtil.dp2px(9.0F));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        IndicatorBinder.bind(indicator, viewPager);

    }

    public void onTabItemClick(View view) {

    }

    /**
     * A null page code goes with isStatEnabled returning false.
     */
    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    public void setCurrentFragment(BackPressHandler fragment) {
        currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // The registered page gets the back key first; the activity handles it only when no page
        // is registered or the page returns false.
        if (currentFragment == null || !currentFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void setStatusBarColor(int color) {
        // The requested colour is ignored and the status bar is always made transparent.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
