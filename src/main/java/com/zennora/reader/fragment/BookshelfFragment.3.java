package com.zennora.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.WebViewActivity;
import com.zennora.reader.adapter.BookBannerAdapter;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.callback.PageCallback;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.engine.ad.manager.AdDownloadManager;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.SplashAdStickyEvent;
import com.zennora.reader.listener.DownloadProgressListener;
import com.zennora.reader.mvp.model.RespBean.BookShelfRespBean;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.mvp.presenter.ChapterListPresenter;
import com.zennora.reader.mvp.presenter.ChapterPresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.DownloadManager;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdConfigUtil;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.LoginCircleView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKRecyclerView;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The fragment is its own listener for shelf items, recommendations, state view actions, refresh
 * and load-more, paging and download progress.
 */
public class BookshelfFragment extends BaseFragment implements BookshelfAdapter.OnBookItemListener,
        BookshelfAdapter.OnRecommendItemListener, StateView.StateListener, StateView.ActionListener, com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a,
        View.OnClickListener, PageCallback, BookshelfAdapter.OnRecommendRefreshListener, BookshelfAdapter.OnShelfNodeListener, DownloadProgressListener {
    private Context context;
    private RelativeLayout headerContainer;
    private ViewGroup bannerContainer;
    private StateView stateView;
    private ExpandBannerView bannerView;
    private WKRecyclerView recyclerView2;

    private BookshelfAdapter shelfAdapter;
    private LoginCircleView loginCircleView;
    private SmartRefreshLayout refreshLayout;
    private BookBannerAdapter bannerAdapter = null;
    private FrameLayout adContainer;
    private Toolbar toolbar;
    private TextView titleText;


    private int adCount;
    private TextView actionText;
    private List<BookShelfModel> shelfBooks;
    private TextView bottomTextView;

    private boolean bannerStatReported = false;
    /**
     * The current time in the tag gives each fragment instance its own tag, which is passed with
     * the voucher request in onPurchaseClick.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    /**
     * Static, so the value is shared by all instances and survives the fragment being recreated.
     */
    private static int lastShelfIndex;
    private long feedAdRequestTime;
    private boolean isBatchSubscribing = false;

    private int authState;

    private int pageIndex2;
    private String pendingTag = null;
    private String chapterSubTag = null;
    /**
     * Static and bound to the main looper, so worker threads such as the one in loadBookChapter
     * can hand UI work back to the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private BalanceDialog dialogHelper = null;
    private BookShelfModel selectedBook = null;
    private boolean bubbleShown2 = false;
    private CollapsingToolbarLayout collapsingToolbar;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean hasPendingRead = false;
    private boolean isReadPending = false;
    private boolean enabled = true;
    private boolean deepLinkPending = false;
    private ReadDurationResp.DataBean readDurationData;
    private LoadingDialog dataLoader;
    private static long adDisplayDuration = 5000;
    private int pageIndex = 1;
    private int currentStatus = -1;

    public static class CacheViewHolder {
        public LinearLayout layout;
        public TextView cacheText;

        public CacheViewHolder(LinearLayout layout){
            this.layout = layout;
            cacheText = (TextView) layout.findViewById(R.id.txt_cache);
        }
    }


    /**
     * Recolors the toolbar for night or day mode. Icons are looked up only for menu items that are
     * visible and have an action view; hidden items are skipped.
     */
    private void setMenuTheme(boolean isNight) {
        int grayColor = getResources().getColor(R.color.gray_33);
        int whiteColor = getResources().getColor(R.color.white_main);
        int redColor = getResources().getColor(R.color.red_main);
        MenuItem menuItemWifi = toolbar.getMenu().findItem(R.id.action_wifi);
        MenuItem menuItemSignIn = toolbar.getMenu().findItem(R.id.action_signin);
        MenuItem menuItemSearch = toolbar.getMenu().findItem(R.id.action_search);
        MenuItem menuItemOverFlow = toolbar.getMenu().findItem(R.id.action_more);
        ImageView iconWifi = null;
        ImageView iconSignIn = null;
        ImageView iconSearch = null;
        ImageView iconOverFlow = null;
        View whiteDot = null;
        if(menuItemWifi != null && menuItemWifi.isVisible() && menuItemWifi.getActionView() != null) {
            iconWifi = (ImageView) menuItemWifi.getActionView().findViewById(R.id.ic_wifi);
        }
        if(menuItemSignIn != null && menuItemSignIn.isVisible() && menuItemSignIn.getActionView() != null) {
            iconSignIn = (ImageView) menuItemSignIn.getActionView().findViewById(R.id.ic_signin);
            whiteDot = menuItemSignIn.getActionView().findViewById(R.id.ic_signin_white_dot);
        }
        if(menuItemSearch != null && menuItemSearch.isVisible() && menuItemSearch.getActionView() != null) {
            iconSearch = (ImageView) menuItemSearch.getActionView().findViewById(R.id.ic_search);
        }
        if(menuItemOverFlow != null && menuItemOverFlow.isVisible() && menuItemOverFlow.getActionView() != null) {
            iconOverFlow = (ImageView) menuItemOverFlow.getActionView().findViewById(R.id.ic_more);
        }
        if(isNight) {
            actionText.setTextColor(grayColor);
            if(iconWifi != null) {
                iconWifi.setColorFilter(grayColor);
            }
            if(iconSignIn != null) {
                iconSignIn.setColorFilter(grayColor);
            }
            if(iconSearch != null) {
                iconSearch.setColorFilter(grayColor);
            }
            if(iconOverFlow != null) {
                iconOverFlow.setColorFilter(grayColor);
            }
            // Only a GradientDrawable background can be recolored; any other background is left as
            // it is.
            if (whiteDot != null && whiteDot.getBackground() instanceof GradientDrawable) {
                GradientDrawable bgShape = (GradientDrawable) whiteDot.getBackground();
                bgShape.setColor(redColor);
                whiteDot.setBackground(bgShape);
            }
            actionText.setVisibility(View.GONE);
            // Building the JSON can throw. The catch means a failure drops only this first event,
            // and the wkr104701 event below is still reported. Without read duration data the type
            // is 0.
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", readDurationData != null ? readDurationData.getSign_status() : 0);
                StatManager.getInstance()
                        .onShowEvent(getStatSourceId(),
                                getStatPrefix(),
                                "wkr1047",
                                "wkr104702",
                                -1,
                                query(), System.currentTimeMillis(), -1, jsonObject);
            }catch (Throwable t){
                t.printStackTrace();
            }
            StatManager.getInstance()
                    .onShowEvent(getStatSourceId(),
                            getStatPrefix(),
                            "wkr1047",
                            "wkr104701",
                            -1,
                            query(), System.currentTimeMillis(), -1, null);
        } else {
            actionText.setTextColor(whiteColor);
            if(iconWifi != null) {
                iconWifi.setColorFilter(whiteColor);
            }
            if(iconSignIn != null) {
                iconSignIn.setColorFilter(whiteColor);
            }
            if(iconSearch != null) {
                iconSearch.setColorFilter(whiteColor);
            }
            if(iconOverFlow != null) {
                iconOverFlow.setColorFilter(whiteColor);
            }
            if (whiteDot != null && whiteDot.getBackground() instanceof GradientDrawable) {
                GradientDrawable bgShape = (GradientDrawable) whiteDot.getBackground();
                bgShape.setColor(whiteColor);
                whiteDot.setBackground(bgShape);
            }
            actionText.setVisibility(View.VISIBLE);
        }
        // Without read duration data the header is reset with null after every theme change.
        if(!hasReadDuration()){
            updateReadDurationHeader(null);
        }
    }

    /**
     * Precondition: the fragment is attached to a MainActivity; otherwise the cast fails.
     */
    final void notifyMainActivity() {
        ((MainActivity)getActivity()).dismissPopupWindow();
    }

    /**
     * VIP users get nothing here. For everyone else, the before-click event is recorded before the
     * VIP page opens, and the click event with the login type is recorded after.
     */
    private void reportClick(String type, String curBlock) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (VipUtil.isVip()){
                return;
            }
            StatManager.getInstance().onBeforeClick(getStatSourceId(), getStatPrefix(), type, curBlock);
            VipUtil.openVipPage(getActivity());
            StatParams statParams = new StatParams();
            statParams.put("type", UserUtils.getLoginType());
            StatManager.getInstance().onClickEvent(getStatSourceId(), getStatPrefix(), type, curBlock, -1, null, System.currentTimeMillis(), -1, statParams);
        }
    }

    /**
     * buy_type 1 and 2 take the epub path: unbought books go to vouchers or the subscribe view,
     * bought books are opened. Other buy types act only when book_id is positive.
     */
    final void onPurchaseClick() {
        if (selectedBook == null) {
            return;
        }

        if(showGuideDialogIfNeeded()){
            return;
        }

        if (selectedBook.buy_type == 1 || selectedBook.buy_type == 2) {
            if (selectedBook.has_buy == 0) {
                if(ReadConfigUtil.isAppFeatureEnabled()) {
                    openPanel(null);
                    ChapterPresenter.getInstance().requestVouchers(voucherTag, 2, selectedBook.book_id);
                }else{
                    showEpubSubscribeView(false, false, null);
                }

            } else {
                // The tag is kept in pendingTag so the open request can be told apart later, e.g.
                // "BookshelfFragment" + 42 gives "BookshelfFragment42".
                pendingTag = "BookshelfFragment" + String.valueOf(selectedBook.book_id);
                BookCachePresenter.getInstance().openEpubBook(selectedBook.book_id, pendingTag);
            }



        } else if (selectedBook.book_id > 0) {
            if(ReadConfigUtil.isRemadButtonEnabled() && selectedBook.in_app == 1){
                subscribeWholeBook(selectedBook.book_id);
            }else {
                loadBookChapter(selectedBook.book_id);
            }
        }


    }

    /**
     * Precondition: selectedBook is set. Unlike onPurchaseClick, there is no null check here.
     */
    final void toggleAutoBuy(boolean isAutoEnable) {
        DownloadManager.getInstance().setAutoBuy(selectedBook.book_id, "BookshelfFragment" + selectedBook.book_id, isAutoEnable);
    }

    /**
     * A book already in the adapter is passed to the presenter and returns before the open-book
     * stat is tracked.
     */
    private void openBook(BookShelfModel bookshelfInfo) {
        int bookid = bookshelfInfo.book_id;
        if (shelfAdapter != null) {
            if (shelfAdapter.findBook(bookid) != null) {
                BookCachePresenter.getInstance().onShelfBookClick(bookid);
                return;
            }
        }
        EventTracker.getInstance().track(StatCodes.SHELF_OPEN_BOOK.code, -1);
        ActivityNavigator.openReadBookWithShelf(context, bookid, bookshelfInfo);
    }


    /**
     * A null ad is reported as click failure 1 and ignored.
     */
    private void handleDownloadAd(boolean isDeeplink, WFADRespBean.DataBean.AdsBean adsBean){
        if(adsBean == null){
            AdReportUtil.reportClickFailure(null,1,false,"广告数据为空，无法响应");
            return;
        }
        // The sticky event is posted before the transfer page is opened, so that page can still
        // pick up the ad after it starts. isReadPending records that the user is leaving for the
        // ad.
        if(ReaderPrefs.getSplashDownloadActionType() == 2 && !isDeeplink){
            isReadPending = true;
            SplashAdStickyEvent event = new SplashAdStickyEvent();
            event.setTag("SplashAdTransActivity");
            event.setAdsBean(adsBean);
            EventBus.getDefault().postSticky(event);
            ActivityNavigator.openUrl(getActivity(), "wkwnreader://app/go/splashadtrans");
        }else {
            adsBean.reportClick();
            // GDT ads with material are handed to AdDownloadManager and return early, so
            // executeDownloadClick does not also run for them. The click is still reported once
            // above.
            if(adsBean.isGuangDianTongSource()){
                if(adsBean.getMaterial() != null) {
                    AdDownloadManager.getInstance().onAdClick(adsBean, GDTDownloadRespBean.ClickType.CLICK_TYPE_CONTENT, "welcome_activity");
                    return;
                }
            }
            adsBean.executeDownloadClick(getActivity(), -1);
        }
    }

    /**
     * Opens the first book marked open, at most once, because the init-book flag is set before any
     * of the later early returns.
     */
    private void openFirstOpenBook(List<BookShelfRespBean.DataBean> bookshelfs){
        if(ReaderSettings.getChannel().contains("book")){
            return;
        }
        if(ReaderSettings.getInstance().isInitBookOpened()){
            return;
        }
        if(bookshelfs == null || bookshelfs.size() < 1){
            return;
        }
        // Null entries are skipped; only the first open entry counts.
        boolean isB3Open = false;
        int book_id = -1;
        for(BookShelfRespBean.DataBean bean : bookshelfs){
            if(bean != null){
                if(bean.isOpen()){
                    isB3Open = true;
                    book_id = bean.getBook_id();
                    break;
                }
            }
        }
        if(!isB3Open){
            return;
        }
        ChargePresenter.getInstance().reportInitBook(book_id);
        ReaderSettings.getInstance().setInitBookOpened(true);
        // While a read is pending, the book id is kept in pageIndex2 instead of opening now. The
        // flag is already set, so this method will not open the book again.
        if(hasPendingRead && isReadPending){
            pageIndex2 = book_id;
            return;
        }
        if(authState == book_id ){
            return;
        }
        ActivityNavigator.openReadBook(getContext(),
                book_id);
        ChapterListPresenter.getInstance().preloadChapters(0,
                book_id);
        return;
    }

    /**
     * A fixed-zero pref of 0 disables the banner. Unless forced, a banner that already holds an ad
     * is kept. An ad index below 1 is only logged.
     */
    private void checkBannerAd(boolean isForceCheck) {
        if (ReaderPrefs.getFixedZero() == 0) {
            LogUtil.log("bookbanner sdk is disenbale");
            return;
        }

        if (!isForceCheck && bannerAdapter != null && bannerAdapter.hasAd()) {
            return;
        }

        int adIndex = ReaderPrefs.getBookbannerAdIndex();

        if (adIndex < 1) {
            LogUtil.log("banner adIndex is error: " + adIndex);
            return;
        }
    }



    private void postAutoRefresh() {
        // Posted to the recycler's queue so it runs after pending layout. The detached check
        // avoids touching views of a fragment that is gone by then.
        recyclerView2.post(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                refreshLayout.z(0);
            }
        });
    }

    /**
     * Offline mode 0 requires a network; without one the user gets a toast and the main page. The
     * loading panel opens before the background work starts.
     */
    private void loadBookChapter(final int bookId) {
        if (UserUtils.getOfflineMode() == 0) {
            if (!NetworkUtil.isNetworkConnected(WKRApplication.getInstance())) {
                ToastUtil.show(R.string.network_exception_tips);
                showMainActivityPage();
                return;
            }
        }

        openPanel(null);

        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                int cnt = BookCachePresenter.getInstance().getChapterCount(bookId);
                // Chapters are synced only when none are cached locally; a non-zero result code
                // counts as failure.
                if (cnt < 1) {
                    if (ChapterCache.getInstance().syncChapterList(bookId).getCode()!=0) {
                        ToastUtil.show(R.string.load_failed_retry);
                        dismissLoadingDialog();
                        // showMainActivityPage touches UI, so it is posted to the main handler
                        // from the worker thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMainActivityPage();
                            }
                        });

                        return;
                    }
                }
                BookReadStatusModel bookReadStatusModel = BookCachePresenter.getInstance().getReadStatus(bookId);
                // With no read status, chapterId stays -1. Otherwise the saved chapter_id is used
                // as is when that chapter is not cached, and the cached chapter's id when it is.
                int chapterId = -1;
                if (bookReadStatusModel == null) {
                    adCount = -1;
                } else {
                    adCount = bookReadStatusModel.chapter_id;
                    BookChapterModel chapter = BookCachePresenter.getInstance().getChapter(bookId, adCount);
                    if(chapter == null){
                        chapterId = adCount;
                    }else{
                        chapterId = chapter.id;
                    }
                }

                // The tag is kept in chapterSubTag, e.g. book 42 gives "BookshelfFragment_42".
                chapterSubTag = "BookshelfFragment_" + bookId;
                BookCachePresenter.getInstance().loadChapter(bookId, chapterId, chapterSubTag);
            }
        });
    }


    /**
     * The dialog is dismissed only while the activity is alive.
     */
    private void dismissLoadingDialog(){
        if (getActivity() != null && !getActivity().isFinishing()){
            if (dataLoader != null){
                dataLoader.dismiss();
            }
        }
    }

    private int getCurrentPosition() {
        return AdConfigUtil.getInstance().getCurrentSlot().getPosition();
    }


    /**
     * The banner refresh always runs. The shelf reload restarts at page 1 and needs the shelf to
     * be within its limit; in offline mode 0 it also needs a network.
     */
    private void refreshShelfData(){
        handleRefreshAdBannerEvent(new RefreshAdBannerEvent());
        if (UserUtils.getOfflineMode() == 0){
            if (isShelfWithinLimit() && NetworkUtil.isNetworkConnected(context)) {
                pageIndex = 1;
                BookShelfDataManager.getInstance().loadShelfBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        }else{
            if (isShelfWithinLimit()) {
                pageIndex = 1;
                BookShelfDataManager.getInstance().loadShelfBooks(null, 2, "BookshelfFragment", true, false, pageIndex, null);
            }
        }
    }

    private void deleteBook(int bookId) {
        DownloadManager.getInstance().cancelDownload(bookId);
    }


    private void updateBenefitMenu(){
        updateSignInIcon();
        if (ReaderPrefs.isBenefitCenterEnabled()) {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
                MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_benefit);
                // The click listener is attached and the exposure reported only when the item
                // turns from hidden to visible. The icon and balance refresh every time the
                // benefit center is on.
                if (!menuItem.isVisible()) {
                    menuItem.setVisible(true);
                    View actionView = menuItem.getActionView();
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() == null) {
                                return;
                            }
                            reportBookshelfEvent("wkr106", "wkr10606");
                            String benefitUrl = ReaderPrefs.getBenefitCenterUrl();
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", benefitUrl);
                            intent.putExtra("wkwnreader.intent.extra.FINISH_WHEN_JUMP", false);
                            startActivity(intent);
                        }
                    });
                    reportBookshelfAction("wkr106", "wkr10606");
                }
                loadBenefitIcon();
            }
            ChargePresenter.getInstance().refreshBalance();

        } else {
            if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
                toolbar.getMenu().findItem(R.id.action_benefit).setVisible(false);
            }
        }
    }

    private void loadBenefitIcon(){
        if (!ReaderPrefs.isBenefitCenterEnabled()) {
            return;
        }
        if (toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_benefit) != null) {
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_benefit);
            // An empty icon URL leaves the current icon unchanged.
            if(menuItem == null || menuItem.getActionView() == null|| StringUtil.isEmpty(ReaderPrefs.getBookshelfBenefitCenterUnsigninIcon())){
                return;
            }
            ImageView benefitIcon = (ImageView)menuItem.getActionView().findViewById(R.id.ic_benefit);
            if (WKRApplication.getInstance().useLocalIcons()) {
                benefitIcon.setImageResource(R.drawable.icon_benefit);
            } else {
                // Placeholder and error use the bundled icon, so a failed download still shows an
                // icon.
                Glide.with(this)
                        .load(ReaderPrefs.getBookshelfBenefitCenterUnsigninIcon())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)//设置缓存下载图片
                        .placeholder(R.drawable.icon_benefit)
                        .error(R.drawable.icon_benefit)
                        .into(benefitIcon);
            }
        }
    }

    private int getShelfIndex() {
        return lastShelfIndex;
    }

    private void showTipView() {
        if (loginCircleView == null){
            return;
        }
        // Posted to run on the view's queue. The circle is hidden for VIPs, login type 0, and
        // login type 1 within the shelf limit. It is also hidden while adContainer is visible.
        // Otherwise the bubble ad is hidden first so the two never show together.
        loginCircleView.post(new Runnable() {
            @Override
            public void run() {
                if(VipUtil.isVip() || UserUtils.getLoginType() == 0 || ( isShelfWithinLimit() && UserUtils.getLoginType() ==1)) {
                    loginCircleView.setVisibility(View.GONE);
                }else{
                    if (adContainer.getVisibility() == View.VISIBLE){
                        loginCircleView.setVisibility(View.GONE);
                        return;
                    }
                    hideBubbleAd();
                    loginCircleView.setVisibility(View.VISIBLE);
                    StatParams statParams = new StatParams();
                    statParams.put("type", UserUtils.getLoginType());
                    StatManager.getInstance().onShowEvent(getStatSourceId(), getStatPrefix(), "wkr1045", "wkr104502", -1, query(), System.currentTimeMillis(), -1, statParams);

                }

            }
        });

    }


    /**
     * The click is reported even when there is no deeplink. A missing material or URL stops after
     * the report.
     */
    private void handleDeeplinkAd(boolean isDeeplink, WFADRespBean.DataBean.AdsBean adsBean) {
        if(adsBean == null){
            AdReportUtil.reportClickFailure(null,1,false,"广告数据为空，无法响应");
            return;
        }
        AdReportUtil.reportAdClick(getPageTag(), adsBean, adsBean.getAdPageType(),false);
        adsBean.reportClick();
        WFADRespBean.DataBean.AdsBean.MaterialBean materialBean = adsBean.getMaterial();
        if (materialBean == null || TextUtils.isEmpty(materialBean.getDeeplink_url())) {
            return;
        }
        // The package name comes from the ad's app info when present; otherwise it is taken from
        // the deeplink URL.
        if (adsBean.getAd_app_info() != null && !TextUtils.isEmpty(adsBean.getAd_app_info().getPkg_name())) {
            //从广告的服务下行信息中获取包名，判断是否安装
            if (ClickUtils.isPackageInstalled(adsBean.getAd_app_info().getPkg_name())) {
                adsBean.reportDeeplinkAppInstalledUrls();
            } else {
                adsBean.reportDeepLinkAppUninstalledUrls();
            }
        } else {
            //从广告的deeplink链接中获取包名，判断是否安装
            if (ClickUtils.isDeepLinkInstalled(materialBean.getDeeplink_url())) {
                adsBean.reportDeeplinkAppInstalledUrls();
            } else {
                adsBean.reportDeepLinkAppNoInstallInfoUrls();
            }
        }
        String targetUrl = materialBean.getDeeplink_url();
        // The app's own wkwnreader scheme is opened in-app and reported as success (result 0)
        // right away. Other schemes are reported after the launch is watched.
        if (targetUrl.startsWith("wkwnreader")) {
            ActivityNavigator.openUrl(getActivity(), materialBean.getDeeplink_url());
            AdReportUtil.reportDeepLinkResult(getPageTag(), adsBean, adsBean.getAdPageType(),
                    0, "");
            adsBean.reportDeepLinkPreClick();
            adsBean.reportDeepLinkSuccess();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            // When no activity can handle the link, the ad falls back to its redirect or download
            // action and result 2 is reported.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                ToastUtil.showText(getString(R.string.deep_link_start_tip));
                startActivity(intent);
                adsBean.reportDeepLinkPreClick();
                registerDeepLinkWatch(isDeeplink, adsBean);


            } else {
                handleAdClick(isDeeplink, adsBean);
                adsBean.reportDeepLinkUninstalledFail();
                AdReportUtil.reportDeepLinkResult(getPageTag(), adsBean, adsBean.getAdPageType(),
                        2, "");
            }
        }
    }


    private void refreshAdapterAndBanner() {
        if (UserUtils.getLoginType() == 1){
            shelfAdapter.notifyDataSetChanged();

        }
        // The tip is shown for login type 2, or login type 1 within the shelf limit. showTipView
        // rechecks its own conditions.
        if(UserUtils.getLoginType() == 2 || (isShelfWithinLimit() && UserUtils.getLoginType() ==1)) {
            showTipView();
        }
    }

    /**
     * Redirect ads set isReadPending only outside the deeplink fallback. Download ads need app
     * info with a non-zero permission style, or they fail with code 13. Other ads fail with code
     * 2.
     */
    private void handleAdClick(boolean isDeeplink, WFADRespBean.DataBean.AdsBean adsBean){
        if(adsBean.isRedirectType()){
            adsBean.reportClick();
            if(!isDeeplink) {
                isReadPending = true;
            }
            adsBean.executeRedirectClick(getActivity());
        }else if(adsBean.isDownloadType()){
            if(adsBean.getAd_app_info() == null || adsBean.getAd_app_info().getPermissionStyle() == 0){
                AdReportUtil.reportClickFailure(adsBean,13,false,"下载类型广告信息无效");
                return;
            }
            handleDownloadAd(isDeeplink, adsBean);
        }else{
            AdReportUtil.reportClickFailure(adsBean,2,false,"未知的下载或跳转类型");
        }
    }

    private void toggleEditMode() {
        // Edit mode is entered when bannerContainer is not visible and left when it is.
        boolean toEdit = bannerContainer.getVisibility() != View.VISIBLE;
        BookShelfDataManager.getInstance().setEditMode("BookShelfFragment", toEdit);
        if (VipUtil.isVip()) {
            BookCachePresenter.getInstance().requestReadDuration(getPageTag(), "BookshelfFragment");
        }else{
            updateReadDurationHeader(null);
        }
    }

    private void handleBookshelfSync2(BookshelfSyncEvent event) {
        shelfBooks = event.getBooks();
        // && binds before ||: content exists when either the books or the banner data is
        // non-empty.
        if (shelfBooks != null && shelfBooks.size() != 0 || event.getBannerData() != null && event.getBannerData().size() != 0) {
            // The state view is hidden when there is no adapter yet or it already has
            // recommendations. Otherwise the loading state shows only when a network is available.
            if (shelfAdapter == null || shelfAdapter.getRecommendList() != null && shelfAdapter.getRecommendList().size() != 0) {
                stateView.hide();
                setBannerData(event.getBannerData());
                return;
            }
        }
        if (NetworkUtil.isNetworkConnected(getContext())) {
            showLoadingState();
        }
    }

}
