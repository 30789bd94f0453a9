package com.zennora.reader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.ad.AdPlayUtil;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.adapter.RecommendAdapter;
import com.zennora.reader.application.AppEventRegistry;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.BenefitPhoneConfigBean;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.callback.EventCallback;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.PromotionDialog;
import com.zennora.reader.engine.ad.AdInfoBean;
import com.zennora.reader.event.AuthAutoEvent;
import com.zennora.reader.event.UserSwitchEvent;
import com.zennora.reader.listener.DownloadProgressListener;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.ClientIdProvider;
import com.zennora.reader.mvp.presenter.PreloadManager;
import com.zennora.reader.mvp.stat.BookshelfStatManager;
import com.zennora.reader.param.StatParams;
import com.zennora.reader.report.EventReporter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.ClickTrackingView;
import com.zennora.reader.view.CustomDialogViewGroup;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKCoordinatorLayout;
import com.zennora.reader.wkvideo.VideoAutoPlayHelper;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架页
 */
public class BookshelfFragment extends BaseFragment implements
        BookshelfAdapter.ShelfRecommendListener,
        BookshelfAdapter.ShelfItemListener,
        StateView.StateListener,
        StateView.RetryListener,
        com.scwang.smartrefresh.layout.d.c_2,
        com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener,
        EventCallback,
        BookshelfAdapter.ShelfBookListener,
        BookshelfAdapter.ShelfAdListener,
        DownloadProgressListener {
    /**
     * 存储权限列表
     */
    private static final String[] storagePermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
    };
    /**
     * Five seconds in milliseconds (5 * 1000 = 5000).
     */
    private static long adDisplayDuration = 5 * 1000;

    private View rootView;
    private Toolbar toolbar;
    private TextView titleText;
    private LoginCircleView loginCircleView;
    private WKCoordinatorLayout coordinatorLayout;
    private ReadDurationResp.DataBean readDurationData;

    private TextView bottomTextView;
    private StateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private boolean isLoading = false;
    private boolean gridMode;
    /**
     * The creation-time suffix gives instances created in different milliseconds different tags.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private BookshelfAdapter shelfAdapter;
    private RecommendAdapter headerAdapter = null;
    private List<BookShelfModel> shelfBooks;
    private Context context;
    private boolean isFinished = false;
    private boolean isFirstLoad2 = false;
    private boolean hasShownSubscribe;
    private String chapterSubTag = null;
    private BalanceDialog dialogHelper = null;
    private PromotionDialog bookshelfPresenter;
    private CustomDialogViewGroup dialogGroup;
    private boolean bubbleShown2 = false;
    private DeepLinkTimeoutTask refreshTask = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean enabled = true;
    private boolean autoAuthRequired;
    private int authState;
    private boolean hasLoadedData = false;
    private FrameLayout bottomAdLayout;
    private ImageView adCloseButton;
    private ImageView adRedDot;
    private View bannerPlaceholder;
    private FrameLayout adContainer;
    private boolean bannerStatReported;
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private boolean feedAdInserted;
    private boolean deepLinkPending = false;
    private long feedAdRequestTime;

    /**
     * Starts at 1. F2 resets it to 1, and G1 increments it before requesting, so the first
     * load-more asks for page 2.
     */
    private int pageIndex = 1;

    public static class CacheViewHolder {
        public LinearLayout layout;
        public TextView cacheText;

        public CacheViewHolder(LinearLayout layout) {
            this.layout = layout;
            this.cacheText = (TextView) layout.findViewById(R.id.txt_cache);
        }
    }

    @Override
    public void onRecommendItemLongClick(int tag, View view, BookshelfRecommendRespBean.DataBean bean) {
        try {
            if (1 == UserUtils.getLongClickAddShelfConf()) {
                StatManager.getInstance().markEvent("wkr1015");
                JSONObject data = new JSONObject();
                data.put("upack", bean.getUpack_rec_id());
                data.put("cpack", bean.getCpack_uni_rec_id());
                if (bean.isLocalPreloadBook()) {
                    EventReporter.getInstance().reportEvent("native", getStatSource(), getPageCode(), "wkr1014", "wx_user_event", bean.getId(), query(), System.currentTimeMillis(), "wkr10201", data);
                    StatManager.getInstance().onCustomEvent(getStatSource(), getPageCode(), "wkr1014", "wkr10201", bean.getId(), query(), System.currentTimeMillis(), data);
                } else {
                    EventReporter.getInstance().reportEvent("native", getStatSource(), getPageCode(), "wkr1015", "wx_user_event", bean.getId(), query(), System.currentTimeMillis(), "wkr10201", data);
                    StatManager.getInstance().onCustomEvent(getStatSource(), getPageCode(), "wkr1015", "wkr10201", bean.getId(), query(), System.currentTimeMillis(), data);
                }
                BookShelfDataManager.getInstance().addRecommendBookToShelf(bean.getId(), true, null, getStatSource(), getPageCode(), "recommend_book_long_click", bean.getUpack_rec_id(), bean.getCpack_uni_rec_id(), true);
                ToastUtil.show(R.string.add_book_shelf_success);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdItemClick(int position, BookShelfModel bookShelfModel, View view, Point pointDown, Point pointUp) {
        // Set before the try block so the pending flag and the click time are kept even if
        // reporting or dispatch throws.
        deepLinkPending = true;
        feedAdRequestTime = System.currentTimeMillis();
        try {
            WFADRespBean.DataBean.AdsBean adsBean = bookShelfModel.getAdsBean();
            AdInfoBean adInfoBean = new AdInfoBean(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            // The press-down point takes precedence. The release point is recorded only when no
            // down point was captured.
            if (pointDown != null) {
                adInfoBean.setClickX(pointDown.x);
                adInfoBean.setClickY(pointDown.y);
            } else if (pointUp != null) {
                adInfoBean.setClickUpX(pointUp.x);
                adInfoBean.setClickUpY(pointUp.y);
            }
            adsBean.injectAdInfoBean(adInfoBean);
            adsBean.reportClick();
            AdReportUtil.reportAdClick(getAdReportSource(), adsBean, false, "wkr102104", position);
            // The fragment handles navigation itself only when the ad has no ad model; otherwise
            // the click is only reported.
            if (adsBean.getAdModel() == null) {
                if (AdPlayUtil.isDeeplinkAd(adsBean)) {
                    handleDeeplinkAd(true, adsBean);
                } else {
                    handleAdClick(true, adsBean);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void F2(com.scwang.smartrefresh.layout.a.h_2 refreshLayout) {
        // In net mode 0 with no connection, the refresh indicator is stopped with false and a
        // toast is shown. No loading flag is reset and nothing is requested.
        if (UserUtils.getShelfNetMode() == 0) {
            if (!NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                this.refreshLayout.E(false);
                ToastUtil.showText(getString(R.string.network_exception_tips), true);
                return;
            }
        }
        // Reset the load flags before the shelf reload so the new response is treated as a fresh
        // load.
        isFinished = false;
        isFirstLoad2 = false;
        isLoading = true;
        AppEventRegistry.getInstance().resetRefreshState();
        BookShelfDataManager.getInstance().loadShelfBooks(0, false, false);

        // Recommendations restart from page 1 only while the shelf is within its limit. Mode 0
        // also requires a connection; other modes request even when offline.
        if (UserUtils.getShelfNetMode() == 0) {
            if (isShelfWithinLimit() && NetworkUtil.isNetworkConnected(context)) {
                pageIndex = 1;
                BookShelfDataManager.getInstance().loadRecommendBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        } else {
            if (isShelfWithinLimit()) {
                pageIndex = 1;
                BookShelfDataManager.getInstance().loadRecommendBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        }
        toggleEditMode();
    }

    public void onManageClick() {
        StatManager.getInstance().onClickEvent(getStatSource(), getPageCode(),
                "wkr103", "wkr10303", -1, query(), System.currentTimeMillis(), -1, null);
        openBookManage(-1, "manage");
    }

    @Override
    public void G1(com.scwang.smartrefresh.layout.a.h_2 refreshLayout) {
        // Returning before the increment keeps pageIndex unchanged when there is no adapter to
        // page.
        if (shelfAdapter == null) {
            return;
        }
        pageIndex++;
        // The current node wrapper goes with the next-page request so the new page is merged
        // against existing shelf nodes.
        ShelfNodeDataWraper adWrapper = this.shelfAdapter.getShelfNodeWrapper();
        BookShelfDataManager.getInstance().loadRecommendBooks(null, 2, "BookshelfFragment", false, false, pageIndex, adWrapper);

        ReaderPrefs.updateHotReadingDialogStats(UserUtils.getAccountId(), false);

        // The threshold is counted in screens. For example, 2 on a 1920 px screen needs a scroll
        // offset of at least 3840 px. Zero or a negative value disables the popup.
        int scrollToMainType = ReaderPrefs.getShelfPopupScreenCount();
        // 滑动超过配置的屏数后展示弹窗
        if (scrollToMainType > 0) {
            if (PreloadManager.getInstance().isPopupEnabled() && !dialogGroup.isShowing()) {
                int spaceHeight = recyclerView.computeVerticalScrollOffset();
                if (spaceHeight >= DensityUtil.getScreenHeight(getContext()) * scrollToMainType) {
                    // 0 selects hot-reading data; any other value selects classification data. If
                    // the data is not loaded yet, only a load is started. The dialog can appear on
                    // a later load-more once the data exists.
                    int hotReadType = ReaderPrefs.getHotReadingClassificationSwitch();
                    if (hotReadType == 0) {
                        if (PreloadManager.getInstance().hasHotReadingData()) {
                            dialogGroup.show();
                        } else {
                            PreloadManager.getInstance().loadHotReadingData();
                        }
                    } else {
                        if (PreloadManager.getInstance().hasClassificationData()) {
                            dialogGroup.show();
                        } else {
                            PreloadManager.getInstance().loadClassificationData();
                        }
                    }
                }
            }
        }
    }

    public void onBottomAdClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_ad_img:
                // Without a bubble ad the click does nothing and no stat is sent.
                if (bubbleAd == null) {
                    break;
                }

                // Click coordinates are attached only when the view tracks touch points; other
                // views report the click without them.
                if (v instanceof ClickTrackingView) {
                    ClickTrackingView trackingView = (ClickTrackingView) v;
                    Point clickPointUp = trackingView.getPointUp();
                    Point clickPointDown = trackingView.getPointDown();

                    AdInfoBean adInfoBean = new AdInfoBean(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    adInfoBean.setClickUpX(clickPointUp.x);
                    adInfoBean.setClickUpY(clickPointUp.y);

                    adInfoBean.setClickX(clickPointDown.x);
                    adInfoBean.setClickY(clickPointDown.y);
                    bubbleAd.injectAdInfoBean(adInfoBean);
                }

                if (AdPlayUtil.isDeeplinkAd(bubbleAd)) {
                    handleDeeplinkAd(false, bubbleAd);
                } else {
                    handleAdClick(false, bubbleAd);
                }
                // The click is reported after navigation has been dispatched.
                bubbleAd.reportClick();
                try {
                    JSONObject extension = new JSONObject();
                    extension.put("adtype", bubbleAd.getBubbleAdType());
                    extension.put("slotid", bubbleAd.getSlot_id());
                    // Red dot and close button state are captured as they are at the moment of the
                    // click, as 1 or 0.
                    extension.put("reddot", adRedDot.getVisibility() == View.VISIBLE ? 1 : 0);
                    extension.put("close", adCloseButton.getVisibility() == View.VISIBLE ? 1 : 0);
                    extension.put("uniqid", bubbleAd.getUniqid());
                    extension.put("adId", bubbleAd.getAd_id());
                    extension.put("adType", bubbleAd.isVideoAdBean() ? 1 : 0);
                    extension.put("source", bubbleAd.getSource());
                    extension.put("qid", bubbleAd.getQid());
                    extension.put("sid", bubbleAd.getSid());
                    extension.put("adPageType", 3);
                    extension.put("adConductType", AdReportUtil.getAdConductType(bubbleAd, false));
                    StatManager.getInstance().onClickEvent(getStatSource(), "wkr92", "wkr9201", "wkr920101", -1, null, System.currentTimeMillis(), -1, extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bottom_ad_close:
                bottomAdLayout.setVisibility(View.GONE);
                // A positive Integer tag marks a bubble close and stores the close time. No tag, a
                // non-Integer tag, or a value of zero or less forces a refresh instead.
                if (v.getTag() != null && (v.getTag() instanceof Integer) && (int) v.getTag() > 0) {
                    //气泡关闭, 记录关闭时间
                    ReaderPrefs.setBookShelfBubbleCloseTime(System.currentTimeMillis());
                } else {
                    setForceRefresh(true);
                }
                try {
                    JSONObject extension = new JSONObject();
                    // Null-guarded because the close button can be pressed with no bubble ad; both
                    // fields then report 0.
                    extension.put("adtype", bubbleAd == null ? 0 : bubbleAd.getBubbleAdType());
                    extension.put("slotid", bubbleAd != null ? bubbleAd.getSlot_id() : 0);
                    StatManager.getInstance().onClickEvent(getStatSource(), "wkr92", "wkr9201", "wkr920102", -1, null, System.currentTimeMillis(), -1, extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setupBenefitPhoneMenu() {
        MenuItem benefitMenuItem = toolbar.getMenu().findItem(R.id.action_benefit_phone);
        // The whole menu setup is skipped when the item or its action view is missing, but the
        // read-duration header below is still refreshed.
        if (benefitMenuItem != null && benefitMenuItem.getActionView() != null) {
            if (ReadConfigUtil.hasBenefitPhoneUrl()) {
                benefitMenuItem.setVisible(true);
                // A show event is sent each time this setup runs while a URL is configured.
                StatManager.getInstance().onShowEvent(getStatSource(), getPageCode(),
                        "wkr106", "wkr10608", -1, query(), System.currentTimeMillis(), -1, null);
            } else {
                benefitMenuItem.setVisible(false);
            }
            benefitMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatManager.getInstance().onClickEvent(getStatSource(), getPageCode(),
                            "wkr106", "wkr10608", -1, query(), System.currentTimeMillis(), -1, null);
                    BenefitPhoneConfigBean benefitPhoneConfigBean = ReadConfigUtil.getBenefitPhoneConfig();
                    // When no config is present the click is still reported but nothing opens.
                    if (null != benefitPhoneConfigBean) {
                        try {
                            ActivityNavigator.openUrl(getActivity(), benefitPhoneConfigBean.url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        updateReadDurationHeader(null);
    }

    public void resetAdTranslation(int y) {
        bottomAdLayout.setTranslationY(0);
        adContainer.setTranslationY(0);
    }

    @Override
    public void onNetworkRetry() {
        // In net mode 0 an offline retry only shows a toast. In either mode, edit mode is toggled
        // and the retry click is reported afterwards.
        if (UserUtils.getShelfNetMode() == 0) {
            if (NetworkUtil.isNetworkConnected(getContext())) {
                showLoadingState();
                BookShelfDataManager.getInstance().loadShelfBooks(0, true, false);
            } else {
                ToastUtil.show(R.string.network_exception_tips);
            }
        } else {
            showLoadingState();
            BookShelfDataManager.getInstance().loadShelfBooks(0, true, false);
        }

        toggleEditMode();
        try {
            StatManager.getInstance().onClickEvent(getStatSource(), getPageCode(), "wkr1013", "wkr101302", -1, null, System.currentTimeMillis(), -1, null);
        } catch (Exception e) {
        }
    }

    /**
     * 书籍删除Dialog
     *
     * @param title 删除书籍的名字
     */
    public void showDeleteDialog(final int bookId, String title, final AlertDialog dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(String.format("确认删除作品\n\n%s", title));
        builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Wraps the single id in a list to match the batch delete call.
                List<Integer> bookIdList = new ArrayList<>();
                bookIdList.add(bookId);
                BookShelfDataManager.getInstance().delete(bookIdList);
                // Closes the caller's dialog. The confirmation dialog closes through AlertDialog's
                // own button handling.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // setCancelable(false) below stops back from cancelling, so the back key is caught here
        // and dismisses the dialog explicitly.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        Dialog dialog2 = builder.create();
        dialog2.setCancelable(false);
        WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
        // The width is in raw pixels, not dp.
        params.width = 150;
        dialog2.getWindow().setAttributes(params);
        dialog2.show();
    }

    public void moveAdTranslation(int y) {
        // Uses integer division, truncating toward zero. For example, y = 100 moves the bottom
        // layout to -70 and the container to -50. y = 101 gives the same values.
        bottomAdLayout.setTranslationY(y / -2 - 20);
        adContainer.setTranslationY(y / -2);
    }

    public void onSearchClick() {
        StatManager.getInstance().onClickEvent(getStatSource(), getPageCode(),
                "wkr103", "wkr10301", -1, query(), System.currentTimeMillis(), -1, null);
        ActivityNavigator.openSearch(context);
    }

    @Override
    public void onBookShelfItemClick(int position, View v, BookShelfModel model) {
        // Null models and rapid repeat taps are ignored.
        if (model == null || ClickUtils.isFastClick()) {
            return;
        }
        showBookSettingDialog(model);
    }

    /**
     * 切换模式
     */
    public void toggleGridMode() {
        if (null == shelfAdapter) {
            return;
        }
        postAutoRefresh();
        try {
            JSONObject data = new JSONObject();
            // Records the mode being left: 1 when switching out of grid, 2 when switching into it.
            data.put("type", gridMode ? 1 : 2);
            StatManager.getInstance().onClickEvent(getStatSource(), getPageCode(), "wkr103", "wkr10304", -1, query(), System.currentTimeMillis(), -1, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Banner count is sampled before the switch so a change in count can trigger a new show
        // report.
        int bannerCount = shelfAdapter.getBannerCount();

        if (gridMode) {
            gridMode = false;
            // The first visible position is read before the layout change so the same item can be
            // scrolled back into view afterwards.
            int firstItemPos = gridLayoutManager.findFirstVisibleItemPosition();
            shelfAdapter.setLayoutMode(1);
            updateRefreshEnabled();
            // List mode clears the span lookup; grid mode installs it on the grid manager.
            shelfAdapter.resetSpanSizeLookup();
            shelfAdapter.setData(shelfBooks);
            // The decoration is removed before it is added so it is never attached twice.
            recyclerView.removeItemDecoration(headerAdapter);
            recyclerView.addItemDecoration(headerAdapter);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.scrollToPosition(firstItemPos);
        } else {
            gridMode = true;
            int firstItemPos = gridLayoutManager.findFirstVisibleItemPosition();
            shelfAdapter.setLayoutMode(2);
            updateRefreshEnabled();
            shelfAdapter.setData(shelfBooks);
            recyclerView.removeItemDecoration(headerAdapter);
            recyclerView.addItemDecoration(headerAdapter);
            shelfAdapter.setSpanSizeLookup(gridLayoutManager);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.scrollToPosition(firstItemPos);
        }
        ReaderSettings.getInstance().setGridMode(gridMode);
        // Persisted as 2 for grid and 1 for list, matching the values passed to setLayoutMode.
        BookShelfDataManager.getInstance().setShelfLayoutMode(gridMode ? 2 : 1, false);
        if (bannerCount != shelfAdapter.getBannerCount()) {
            reportShelfShow();
        }
        if (shelfAdapter != null) {
            // Which click code is reported depends on whether the subscribe prompt has been shown;
            // nothing is reported without a recommend item.
            if (!hasShownSubscribe && shelfAdapter.hasRecommendItem()) {
                reportClick("wkr27010103");
                reportNewUserStart("wkr27010103");
            } else if (hasShownSubscribe && shelfAdapter.hasRecommendItem()) {
                reportClick("wkr27010102");
                reportNewUserStart("wkr27010102");
            }
        }
    }

    public void onWrapperStart() {
        LogUtil.info("VVVVV", "bookshelf -- onWraperStart() --");
        resumeShelf();
    }

    public void onWrapperStop() {
        LogUtil.info("VVVVV", "bookshelf -- onWraperStop() --");
        ClientIdProvider.getInstance().release();
    }

    @Override
    public void onRecommendBookClick(int position, BookshelfRecommendRespBean.DataBean dataBean) {
        BookshelfStatManager.getInstance().onRecommendBookClick(getStatTag(), dataBean);
        ActivityNavigator.openReader(getContext(), dataBean.getId());
        // The reader opens either way. The book is added, with a toast, only when it is not
        // already on the shelf.
        if (!dataBean.getHasBookShelf()) {
            BookShelfDataManager.getInstance().addBookToShelf(dataBean.getId(), true, null, getStatSource(), getPageCode(), "", "", true);
            ToastUtil.show(R.string.add_book_shelf_success);
        }
    }

    /**
     * 请求会员阅读
     */
    public void requestVipRead(String fromSubPage) {
        // When VIP is not open, hasLoadedData is reset and the main page is shown; no charge is
        // requested.
        if (!UserUtils.getUserInfo().isVipOpen()) {
            hasLoadedData = false;
            showMainActivityPage();
            return;
        }
        openPanel(null);
        ChargePresenter.getInstance().requestVipCharge(fromSubPage, "read");
    }

    /**
     * 自动播放可见区域内的视频
     */
    public void playVideoInView() {
        VideoAutoPlayHelper.autoPlay(recyclerView, gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), R.id.videoView);
    }

    public BookShelfModel getCurrentBookModel() {
        if (shelfAdapter != null) {
            return shelfAdapter.getCurrentBook();
        }
        return null;
    }

    @Override
    public void onVideoClick(int action, Object tag, int position, BookshelfRecommendRespBean.DataBean dataBean) {
        BookshelfStatManager.getInstance().onVideoEvent(0, action, position, dataBean.getId(), dataBean.getVideo(), getStatTag());
        if (action == 3) {
            BookshelfStatManager.getInstance().onRecommendVideoAction(getStatTag(), dataBean);
        }
    }

    @Override
    public void onBookstoreClick() {
        ActivityNavigator.openUrl(getActivity(), "wkwnreader://app/go/bookstore");
    }

    @Override
    public void onCategoryClick(BookShelfInsertRecommendBookRespBean.DataBean dataBean) {
        StatParams params = new StatParams();
        params.put("cate1_id", dataBean.getCate1_id());
        StatManager.getInstance().onClickEvent(getStatSource(), getPageCode(), "wkr1046", "wkr104603", dataBean.getBook_id(), query(), System.currentTimeMillis(), -1, params);
        ActivityNavigator.openCategory(getActivity(), dataBean.getCate1_name(), dataBean.getCate1_id(), dataBean.getCate2_id(), null, false, dataBean.getType(), 0);
    }

    @Override
    public void onRecommendDetailClick(int position, BookshelfRecommendRespBean.DataBean dataBean) {
        // Config value 1 opens the reader directly; any other value opens book detail.
        if (ReaderSettings.getInstance().getBookshelfRecReadConf() == 1) {
            ActivityNavigator.openReader(getContext(), dataBean.getId());
        } else {
            ActivityNavigator.openBookDetail(getContext(), dataBean.getId(), true);
        }
        BookshelfStatManager.getInstance().onRecommendDetailClick(getStatTag(), dataBean);
    }

    /**
     * 处理账号切换事件
     *
     * @param userSwitchEvent 账号切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handUserSwitch(UserSwitchEvent userSwitchEvent) {
        // Reloads the shelf for the new account. Duration data and local state are cleared before
        // the header is redrawn, so no figures from the previous account remain.
        BookShelfDataManager.getInstance().loadShelfBooks(1, true, true);
        this.readDurationData = null;
        BookShelfDataManager.getInstance().clearLocalState();
        updateReadDurationHeader(null);
        toggleEditMode();
    }

    /**
     * 处理账号相关
     *
     * @param rb accountinfo
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(final AccountInfoRespBean rb) {
        // Only code 0 is handled, and only the logout and wifi-login tags; any other tag is
        // ignored.
        if (rb.getCode() == 0) {
            if ("logout".equals(rb.getTag())) {
                shelfAdapter.setLoggedIn(false);
                refreshAdapterAndBanner();
            } else if ("wifi-login".equals(rb.getTag())) {
                shelfAdapter.setLoggedIn(true);
                loginCircleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理自登事件
     *
     * @param authAutoEvent .
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAuthAutoEvent(final AuthAutoEvent authAutoEvent) {
        // Acts as a one-time latch: after the first successful event, later events are ignored. A
        // failure leaves it false, so a later success can still load the shelf.
        if (!autoAuthRequired) {
            if (authAutoEvent.isSuccess()) {
                autoAuthRequired = true;
                loadShelfData();
                jumpToPendingTarget();
            } else {
                if (NetworkUtil.hasNetwork()) {
                    // With a network, a sync is tried only while the subscribe prompt has not been
                    // shown; otherwise the retry state is shown.
                    if (!hasShownSubscribe) {
                        BookShelfDataManager.getInstance().syncShelf("BookshelfFragment");
                    } else {
                        if (stateView != null) stateView.showRetry();
                    }
                } else {
                    if (stateView != null) stateView.showRetry();
                }
            }
        }
    }
}
