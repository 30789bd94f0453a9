package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.adapter.BannerAdAdapter;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.adapter.RecommendAdapter;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.PromotionDialog;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.listener.PageStateListener;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ColorUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReadProgressUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.FittableStatusBar;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TouchHoleView;
import com.zennora.reader.view.WKCoordinatorLayout;
import com.zennora.reader.view.WKImageView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.view.WKTextView;
import com.zennora.reader.view.subscribe.BatchSubscribeListener;
import java.text.DecimalFormat;
import java.util.List;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements BookshelfAdapter.OnItemClickListener,
        BookshelfAdapter.OnItemLongClickListener, StateView.StateListener,
        StateView.OnStateClickListener, com.scwang.smartrefresh.layout.d.c, com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener, PageStateListener, BookshelfAdapter.OnVideoClickListener,
        BookshelfAdapter.OnCategoryClickListener, DownloadProgressListener {

    private ExpandBannerView bannerView;
    private TextView durationValueText;
    private ReadDurationResp.DataBean readDurationData;
    private WKRecyclerView recyclerView2;
    private StateView stateView;
    private TouchHoleView touchHoleView;
    private WKCoordinatorLayout coordinatorLayout;
    private View bannerPlaceholder;
    private View durationDivider;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RelativeLayout headerContainer;
    private ViewGroup bannerContainer;
    private Context context;
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private CustomDialogViewGroup dialogGroup;
    private FrameLayout bottomAdLayout;
    private FrameLayout adContainer;
    private WKImageView coverImage;
    private TextView bottomAdDesc;
    private ImageView adCloseButton;
    private ImageView adRedDot;
    private int currentStatus = -1;
    private boolean enabled = true;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView bottomTextView;
    private ImageView durationIcon;
    private TextView actionText;
    private TextView durationTagText;
    private TextView couponTitleText;
    private TextView couponTitleWideText;
    private ImageView durationBgImage;
    private WKTextView signInButtonText;
    /**
     * The pattern gives one decimal place, for example 0.56 becomes "0.6".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    private boolean isVipSubscribing = false;
    private BalanceDialog dialogHelper = null;
    private BaseActivity.ActivityCallback activityCallback;
    private List<BookShelfModel> shelfBooks;
    private BookshelfAdapter shelfAdapter;
    private int pageIndex2;
    private boolean isLoading;
    private BookShelfModel selectedBook = null;
    private boolean isReadPending = false;
    private boolean hasLoadedData = false;
    private RecommendAdapter headerAdapter = null;
    private PromotionDialog bookshelfPresenter;
    private BannerAdAdapter bannerAdapter = null;
    private boolean bannerStatReported;
    private long createTime;
    private RecyclerView recyclerView;
    /**
     * The tag includes the creation time, so each fragment instance gets its own tag.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();

    private DeepLinkTimeoutTask refreshTask = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This holds a cache row layout and its text view, which is looked up once in the constructor.
     */
    public static class CacheViewHolder {
        public LinearLayout layout;
        public TextView cacheText;

        public CacheViewHolder(LinearLayout layout) {
            this.layout = layout;
            cacheText = (TextView) layout.findViewById(R.id.txt_cache);
        }
    }

    /**
     * This expects rootView to be inflated already. Toolbar children are looked up from the
     * toolbar, and header children from their containers.
     */
    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        refreshLayout = rootView.findViewById(R.id.srl_book_shelf);
        recyclerView2 = rootView.findViewById(R.id.recycler_view_book_list);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_back_top);
        bottomAdLayout = rootView.findViewById(R.id.bottom_ad);
        coverImage = rootView.findViewById(R.id.bottom_ad_img);
        adCloseButton = rootView.findViewById(R.id.bottom_ad_close);
        adRedDot = rootView.findViewById(R.id.bottom_ad_red_dot);
        bottomAdDesc = rootView.findViewById(R.id.bottom_ad_desc);
        touchHoleView = rootView.findViewById(R.id.view_shadow);
        bannerView = rootView.findViewById(R.id.bannerView);
        stateView = rootView.findViewById(R.id.stateView);
        ViewStub viewStub = rootView.findViewById(R.id.vs_login_tips);
        dialogGroup = rootView.findViewById(R.id.custom_view_group);

        RelativeLayout timerGroup = toolbar.findViewById(R.id.ll_title);
        titleText = toolbar.findViewById(R.id.tv_title);

        durationDivider = toolbar.findViewById(R.id.toolbar_view_line);
        bottomTextView = toolbar.findViewById(R.id.tv_read_history);
        durationIcon = toolbar.findViewById(R.id.iv_read_history_arrow);
        actionText = toolbar.findViewById(R.id.tv_toolbar_read_duration);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        appBarLayout = coordinatorLayout.findViewById(R.id.app_bar_layout);
        collapsingToolbar = coordinatorLayout.findViewById(R.id.collapsingToolbarLayout);
        headerContainer = coordinatorLayout.findViewById(R.id.rl_timer_content_group);
        bannerContainer = coordinatorLayout.findViewById(R.id.rl_content_header);

        durationValueText = bannerContainer.findViewById(R.id.tv_read_duration);
        durationTagText = bannerContainer.findViewById(R.id.tv_duration_tag);
        couponTitleText = bannerContainer.findViewById(R.id.tv_duration_info);
        couponTitleWideText = bannerContainer.findViewById(R.id.tv_duration_info_ex);
        signInButtonText = bannerContainer.findViewById(R.id.tv_signin_status_button);

        durationBgImage = headerContainer.findViewById(R.id.iv_header_bg);
        bannerPlaceholder = coordinatorLayout.findViewById(R.id.banner_placeholder);
        loginCircleView = rootView.findViewById(R.id.login_circle_view);
        loginCircleView.setPageCode(getStatPrefix());
        loginCircleView.setLoginTips(ReadConfigUtil.getFloatLoginText());

        FittableStatusBar statusBar = (FittableStatusBar) rootView.findViewById(R.id.v_status_holder);
        // The color is resolved once and captured for the offset listener.
        final int toolbarPrimaryColor = ContextCompat.getColor(getContext(), R.color.red_main);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // This starts at 1, so a first callback that is already fully collapsed does not call
            // themeOff.
            float lastRatio = 1f;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                //1、动画期间禁止计算
                if (bannerView.isAnimating()) return;

                //2、计算头部区域高度（当期可以滚动的范围）
                int headerAdsOffset = 0;
                if (bannerView.getVisibility() == View.VISIBLE) {
                    headerAdsOffset = bannerView.getHeight();
                }
                // The scrollable range is the header height minus the visible banner, the status
                // bar and the toolbar. For example, with a 600 px header, a 200 px banner, a 60 px
                // status bar and a 140 px toolbar, the range is 200 px. A hidden banner adds
                // nothing to the subtraction.
                int totalScrollRange = headerContainer.getMeasuredHeight()
                        - headerAdsOffset
                        - statusBar.getMeasuredHeight()
                        - toolbar.getMeasuredHeight();

                // A negative range, or an offset past the range, is skipped. This keeps the ratio
                // below within 0..1, so colors are never set from an inconsistent measurement.
                if (totalScrollRange < 0 || (Math.abs(offset) > totalScrollRange)) {
                    return;
                }

                // The ratio is the fraction of the header that is collapsed. An offset of -100
                // over a range of 200 gives 0.5. A range of zero counts as fully collapsed (1)
                // instead of dividing by zero.
                float ratio = totalScrollRange != 0
                        ? (Math.abs(offset) * 1f / Math.abs(totalScrollRange))
                        : 1f;
                // The status bar and the toolbar get the same color, so they fade together.
                final int alphaColor = ColorUtil.getAlphaColor(toolbarPrimaryColor, ratio, true);
                statusBar.setBackgroundColor(alphaColor);
                toolbar.setBackgroundColor(alphaColor);

                // In editing mode, a fully collapsed header also folds the banner and clears the
                // header-ad flag.
                if (ratio >= 1f && bannerAdapter != null && isEditing()) {
                    bannerView.collapse();
                    setHasHeaderAd(false);
                }
                // The menu theme switches only on a transition into fully collapsed (1) or fully
                // expanded (0). Repeated callbacks at the same limit do nothing.
                if (ratio >= 1f && lastRatio != ratio) {
                    themeOff();
                } else if (ratio <= 0 && lastRatio != ratio) {
                    themeOn();
                }
                lastRatio = ratio;
            }

            private void themeOn() {
                if (toolbar == null) return;
                setMenuTheme(true);
            }

            private void themeOff() {
                if (toolbar == null) return;
                setMenuTheme(false);
            }
        });

        // The cached read-duration data, which may be null, is applied once the views exist.
        updateReadDurationHeader(readDurationData);
    }

    private void reportRecommendExpose(ShelfNodeDataWraper data) {
        // The node data must be a recommend DataBean with a non-null title style.
        BookshelfRecommendRespBean.DataBean dataBean = (BookshelfRecommendRespBean.DataBean) data.getData();
        BookshelfRecommendRespBean.TitleStyleModel titleStyle = dataBean.getTitle_style();
        StatParams statParams = StatParams.create();
        statParams.put("title", titleStyle.getTitle());
        statParams.put("title_style", titleStyle.getStyle());
        statParams.put("right_text", dataBean.getRight_text());
        statParams.put("view_type", data.getItemViewType());

        StatManager.getInstance().reportShow(getSourceCode(),
                getStatPrefix(),
                "wkr1015",
                "wkr101502",
                -1,
                query(),
                System.currentTimeMillis(),
                -1,
                statParams);
    }

    private long lastFeedAdTime;
    private int adCount;
    private boolean feedAdInserted = false;
    private boolean deepLinkPending = false;
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private boolean isBatchSubscribing = false;
    private long feedAdRequestTime;

    private void insertFeedAd(BookShelfModel bookShelfModel, boolean refresh) {
        int insertAfterOffset = getFeedAdInsertPosition();

        // An ad is inserted only with a non-empty shelf and an ad payload. Otherwise the call is
        // only logged.
        if (shelfBooks != null && !shelfBooks.isEmpty()
                && bookShelfModel.getAdsBean() != null) {
            // An insert offset at or past the end of the shelf falls back to 0. For example, an
            // offset of 5 with 4 books becomes 0.
            if (shelfBooks.size() <= insertAfterOffset) {
                insertAfterOffset = 0;
            }

            // With fewer than 3 books, the adapter gets -1 instead of the computed offset.
            if (shelfBooks.size() >= 3) {
                shelfAdapter.insertAd(bookShelfModel, insertAfterOffset);
            } else {
                shelfAdapter.insertAd(bookShelfModel, -1);
            }
            feedAdInserted = false;
            deepLinkPending = false;
            if (refresh && shelfAdapter != null) {
                shelfAdapter.refreshData(shelfBooks);
            }
        } else {
            LogUtil.e("insertFeedAd no data");
        }
        // The request time is reset whether or not an ad was inserted.
        feedAdRequestTime = 0;
        if (deepLinkPending) {
            lastFeedAdTime = System.currentTimeMillis();
        }
    }

    private void reportUsedBookListExpose(BookshelfRecommendRespBean.DataBean dataBean, int position) {
        BookshelfRecommendRespBean.RefreshBookListBean usedBookList = dataBean.getUsedBookdList();
        // Nothing is reported unless the used book list has books. Otherwise it sends one section
        // show event, then one show event per book.
        if (usedBookList != null && usedBookList.getBook_list() != null && usedBookList.getBook_list().size() > 0) {
            StatParams statParams = StatParams.create();
            statParams.put("title", usedBookList.getTitle());
            statParams.put("right_text", dataBean.getRight_text());
            statParams.put("view_type", dataBean.getItemViewType());
            StatManager.getInstance().reportShow(getSourceCode(),
                    getStatPrefix(),
                    "wkr1015",
                    "wkr101502",
                    -1,
                    query(),
                    System.currentTimeMillis(),
                    -1,
                    statParams);

            List<BookInfoBean> bookList = usedBookList.getBook_list();
            for (int i = 0; i < bookList.size(); i++) {
                StatParams usedItemStat = StatParams.create();
                usedItemStat.put("upack", dataBean.getUpack_rec_id());
                usedItemStat.put("cpack", dataBean.getCpack_uni_rec_id());
                // Every book in the list is reported with the same item position, mapped from the
                // adapter position.
                usedItemStat.put("position", shelfAdapter.getItemPosition(position));
                usedItemStat.put("view_type", dataBean.getItemViewType());
                StatManager.getInstance().reportShow(getSourceCode(),
                        getStatPrefix(),
                        "wkr1015",
                        "wkr101501",
                        -1,
                        query(),
                        System.currentTimeMillis(),
                        bookList.get(i).getId(),
                        usedItemStat);
            }
        }
    }

    private void reportBookShelfExpose(BookShelfModel item) {
        // Entries with a book_id of zero or below are not reported.
        if (item.book_id <= 0) {
            return;
        }
        StatParams params = StatParams.create();
        params.put("shake_anim", item.isNeedAnimWithShelf() ? 1 : 0);
        params.put("reddot", item.isShowDot);
        params.put("is_local_book", item.is_local_book);
        float percent = ReadProgressUtil.getReadPercent(
                item.getReaded_percent(),
                item.last_chapter_seq_id, item.last_chapter_inner_index,
                item.last_chapter_page_count, item.max_chapter_seq_id);
        // The percent is formatted with exactly one decimal place and at least one integer digit.
        // For example, 12.34 becomes "12.3".
        params.put("read_percent", decimalFormat.format(percent));
        params.put("is_audio_book", item.audio_flag);
        // The same params go to both the native event and the show statistic.
        EventReporter.getInstance().reportNative("native", getSourceCode(),
                getStatPrefix(), "wkr105", "wx_user_event",
                -1, query(), System.currentTimeMillis(), null, params);
        StatManager.getInstance().reportShow(getSourceCode(),
                getStatPrefix(),
                "wkr105",
                null,
                -1,
                query(),
                System.currentTimeMillis(),
                item.book_id,
                params);
    }

    private boolean hasReadDuration() {
        return readDurationData != null;
    }

    private void loadSignInIcon() {
        ImageView signImg = toolbar.findViewById(R.id.ic_signin);

        if (signImg != null) {
            // A remote icon loads only when a sign-in logo URL is set. The default icon is used
            // both while loading and on error.
            if (!StringUtil.isEmpty(ReaderSettings.getInstance().getSigninLogoUrl())) {
                Glide.with(BookshelfFragment.this)
                        .load(ReaderSettings.getInstance().getSigninLogoUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.ic_signin)
                        .error(R.drawable.ic_signin)
                        .into(signImg);
            }
        }
    }

    private void setStatusBarMode(boolean dark) {
        // This assumes the fragment is hosted by MainActivity, because the cast fails otherwise.
        // Dark mode uses a transparent tint, and otherwise red_main.
        if (dark) {
            ((MainActivity) getActivity()).setStatusBarTint(R.color.transparent, false);
        } else {
            ((MainActivity) getActivity()).setStatusBarTint(R.color.red_main, false);
        }
    }

    private boolean showGuideDialogIfNeeded() {
        // The guide shows only when VIP is enabled, a book is selected with in_app 1, 2 or 4, the
        // show count is below the configured maximum, and the guide was never clicked. It returns
        // true only when the dialog is shown.
        if (VipUtil.isVipEnabled() && selectedBook != null &&
                (selectedBook.in_app == 2 || selectedBook.in_app == 4 || selectedBook.in_app == 1)
                && PrefConfig.getVipGuideShowCount() < ReadConfigUtil.getVipGuideMaxCount()
                && !PrefConfig.isVipGuideClicked()) {
            // The dialog is created on first use and reused afterwards.
            if (bookshelfPresenter == null) {
                bookshelfPresenter = new PromotionDialog(getActivity());
                bookshelfPresenter.setStatInfo(getSourceCode(), getStatPrefix(),
                        "wkr1026",
                        "wkr102601",
                        "wkr102602");
                bookshelfPresenter.setOnConfirmListener(new PromotionDialog.PromotionDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Marking the guide as clicked makes the condition above false for every
                        // later call.
                        PrefConfig.setVipGuideClicked(true);
                        notifyMainActivity();
                        onPurchaseClick();
                    }
                });
            }
            bookshelfPresenter.show();
            return true;
        }
        return false;
    }

    private LoginCircleView loginCircleView;

    private void setBannerData(List<BookshelfAdRespBean.DataBean> ads) {
        // New banner data is dropped while the banner is expanded, so the items do not change
        // under the user.
        if (bannerView.isExpanded()) {
            Log.d("BookshelfFragment", "receiver banner data, but expand");
            return;
        }
        if (ads != null && ads.size() > 0) {
            try {
                // This auth step is reported at most once per fragment. The time is measured from
                // createTime.
                if (!bannerStatReported) {
                    bannerStatReported = true;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", System.currentTimeMillis() - createTime);
                    jsonObject.put("showType", 1);
                    WKRApplication.getInstance().reportAuthStep("wkr2701094", 58, jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bannerAdapter == null) {
                bannerAdapter = new BannerAdAdapter(getContext());
                bannerAdapter.setItemListener(new BannerAdAdapter.OnBannerItemListener() {
                    @Override
                    public void onItemClick(int position, View v, BookshelfAdRespBean.DataBean adDataBean) {
                        try {
                            if (bannerView.isAnimating() || adDataBean == null || TextUtils.isEmpty(adDataBean.getUrl())) {
                                return;
                            }
                            // Native-ad items stop here, with no navigation and no click
                            // statistics.
                            if (adDataBean.getWxAdvNativeAd() != null) {
                                return;
                            }
                            String url = Uri.decode(adDataBean.getUrl());
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            // The two in-app scheme URLs switch tabs in the hosting MainActivity.
                            // Any other URL opens through the navigator with the recommendation
                            // ids appended.
                            if (url.startsWith("wkwnreader://app/go/bookstore")) {//书城tab
                                ((MainActivity) context).selectBookstoreTab(null);
                            } else if (url.startsWith("wkwnreader://app/go/discovery")) {//发现tab
                                ((MainActivity) context).selectExploreTab(null);
                            } else {
                                // The banner event is tracked only for URLs that carry a bookid
                                // parameter.
                                if (!TextUtils.isEmpty(Uri.parse(url).getQueryParameter("bookid"))) {
                                    EventTracker.getInstance().track(StatCodes.BOOKSHELF_BANNER.code, -1);
                                }
                                url += "&upack_rec_id=" + adDataBean.getUpack_rec_id() + "&cpack_uni_rec_id=" + adDataBean.getCpack_uni_rec_id();
                                ActivityNavigator.openUrl(getActivity(), url);
                            }

                            StatManager.getInstance().recordPositionCode("wkr101");
                            JSONObject extras = new JSONObject();
                            extras.put("tag_url", adDataBean.getTake_tag_info());
                            extras.put("upack", adDataBean.getUpack_rec_id());
                            extras.put("cpack", adDataBean.getCpack_uni_rec_id());
                            EventReporter.getInstance().reportNative("native", getSourceCode(),
                                    getStatPrefix(), "wkr101",
                                    "wx_user_event", -1, query(),
                                    System.currentTimeMillis(), adDataBean.getItemcode(), extras);
                            StatManager.getInstance().reportClick(getSourceCode(),
                                    getStatPrefix(),
                                    "wkr101",
                                    adDataBean.getItemcode(),
                                    -1,
                                    query(),
                                    System.currentTimeMillis(),
                                    adDataBean.getBookid(),
                                    extras);

                            // A prepay order is placed only when both the key and estr are
                            // non-empty.
                            if (!TextUtils.isEmpty(adDataBean.getKey())) {
                                String estr = adDataBean.getEstr();
                                if (!TextUtils.isEmpty(estr)) {
                                    ChargePresenter.getInstance().prepayOrder(estr, 1, 0);
                                }
                            }

                        } catch (Exception e) {
                            // Any failure while handling the click is printed, and the rest of the
                            // click is skipped.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemTap(int position, View v, BookshelfAdRespBean.DataBean adDataBean) {
                        // In expanded mode a tap acts as a click. When collapsed, the touch hole
                        // is shown. Then, with read-duration data, the app bar collapses and the
                        // header ad flag is set. Without it, only the banner collapses.
                        if (bannerView.isExpanded()) {
                            onItemClick(position, v, adDataBean);
                        } else {
                            touchHoleView.setVisibility(View.VISIBLE);
                            if (hasReadDuration()) {
                                setHasHeaderAd(true);
                                appBarLayout.setExpanded(false);
                            } else {
                                bannerView.collapse();
                            }
                        }
                    }
                });
            }
            bannerAdapter.setData(ads);
            bannerClickHelper.attach(bannerView.getRecyclerView());
            // The adapter is attached on the first data. Later data only refreshes the view that
            // is already bound.
            if (bannerView.getAdapter() != bannerAdapter) {
                bannerView.setAdapter(bannerAdapter);
            } else {
                bannerView.refresh(1);
            }
            updateShelfVisibility();
        } else {
            // This check runs before setData, so the banner is hidden only when nothing was
            // showing before. A banner that already has items stays visible.
            if (bannerAdapter == null || bannerAdapter.getItemCount() == 0) {
                bannerView.setVisibility(View.GONE);
                bannerPlaceholder.setVisibility(View.GONE);
            }
            // An existing adapter still receives the null or empty list.
            if (bannerAdapter != null) {
                bannerAdapter.setData(ads);
            }
        }
    }

    private boolean isPageInvalid() {
        // The page counts as invalid when it is hidden, detached from its activity, or its
        // activity is finishing.
        return isHidden()
                || getActivity() == null
                || getActivity().isFinishing();
    }

    @UiThread
    private void showBatchSubscribe(final ChapterSubscribeFaceValueRespBean.DataBean fvDataBean, boolean hasDisct, boolean showBatchSub,
                                    List<BookChapterModel> chapters) {
        BatchSubscribeListener callback = new BatchSubscribeListener() {

            @Override
            public String getPageCode() {
                return BookshelfFragment.this.getStatPrefix();
            }

            @Override
            public void onViewHidden() {
                // If a VIP click already set hasLoadedData, the main activity page is not shown
                // again on hide.
                isBatchSubscribing = false;
                if (!hasLoadedData) {
                    showMainActivityPage();
                }
            }

            @Override
            public void onVoucherRefresh() {
                refreshVoucherPanel();
            }

            @Override
            public void onChapterStart(int start) {

            }

            @Override
            public void dismissLoading() {
                dismissLoadingDialog();
            }

            @Override
            public void onChaptersSelected(List<Integer> selectedList) {

            }

            @Override
            public void onSubscribeResult(boolean subscribed) {
            }

            @Override
            public void onVipClick() {
                // This is set before the VIP request, so a later onViewHidden skips
                // showMainActivityPage.
                hasLoadedData = true;
                requestVipRead("wkr101104");
            }

            @Override
            public void onOpenCharge(String code) {
                openPanel(code);
            }

            @Override
            public String getSource() {
                return BookshelfFragment.this.getSourceCode();
            }

            @Override
            public Activity getActivity() {
                return BookshelfFragment.this.getActivity();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BookshelfFragment.this.startActivityForResult(intent, requestCode);
            }
        };
        // Without a selected book, in_app is passed as 0.
        int inApp = selectedBook != null ? selectedBook.in_app : 0;
        // The stub lives in the activity layout and is inflated only once. The inflated view is
        // kept because the stub cannot be inflated again. The listener is attached only at that
        // first inflation.
        if (batchSubscribeView == null) {
            ViewStub batchSubscribeStub = getActivity().findViewById(R.id.viewStub_new_batch_subscribe_chapter);
            batchSubscribeView = (NewChapterBatchSubscribeView) batchSubscribeStub.inflate();
            batchSubscribeView.setBatchSubscribeListener(callback);
        }
        batchSubscribeView.setData("BookShelf", "wkr10403", fvDataBean.getBook_id(), adCount, hasDisct, fvDataBean, showBatchSub, false, inApp, null, chapters);
        // This flag is cleared again in onViewHidden.
        isBatchSubscribing = true;
    }
}
