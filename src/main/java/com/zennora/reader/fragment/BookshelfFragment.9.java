package com.zennora.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.ad.AdPlayUtil;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.adapter.RecommendAdapter;
import com.zennora.reader.analytics.EventReporter;
import com.zennora.reader.application.AppEventRegistry;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ShelfNodeDataWraper;
import com.zennora.reader.callback.DownloadProgressListener;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.event.OpenBookDetailEvent;
import com.zennora.reader.event.PreloadBooksDecompressedEvent;
import com.zennora.reader.event.PreloadBooksLoadedEvent;
import com.zennora.reader.event.ReadDuartionRespEvent;
import com.zennora.reader.event.ReadProgressChangedEvent;
import com.zennora.reader.event.RefreshAdBannerEvent;
import com.zennora.reader.event.RefreshRecommendEven;
import com.zennora.reader.event.SexChangeEevnt;
import com.zennora.reader.event.SignInLogoUrlEvent;
import com.zennora.reader.event.SplashAdStickyEvent;
import com.zennora.reader.event.SwitchConfSuccess;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.event.UserMessageEvent;
import com.zennora.reader.event.VipStatusChangedEvent;
import com.zennora.reader.json.JsonWrapper;
import com.zennora.reader.localBook.LocalTxtReadBookActivity;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.BookShelfSyncManager;
import com.zennora.reader.mvp.model.RespBean.BookShelfInsertRecommendBookRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfAdRespBean;
import com.zennora.reader.mvp.model.RespBean.BookshelfRecommendRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.PopOpRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;
import com.zennora.reader.mvp.model.RespBean.SexDetectIndexRespBean;
import com.zennora.reader.mvp.model.RespBean.SignInChkdayRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.operation.OpDataEvent;
import com.zennora.reader.operation.OpDataHelper;
import com.zennora.reader.operation.OpDialogHelper;
import com.zennora.reader.operation.OpPageHost;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.AdConfigUtil;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.ExpandBannerView;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.WKCoordinatorLayout;
import com.zennora.reader.view.WKImageView;
import com.zennora.reader.view.WKRecyclerView;
import com.zennora.reader.wkvideo.Jzvd;
import com.zennora.reader.wkvideo.VideoAutoPlayHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BookshelfFragment extends BaseFragment implements BookshelfAdapter.ShelfItemListener, BookshelfAdapter.HeaderListener, StateView.StateListener, StateView.SettingListener, com.scwang.smartrefresh.layout.d.c_2, com.scwang.smartrefresh.layout.d.a, View.OnClickListener, OpPageHost, BookshelfAdapter.RecommendListener, BookshelfAdapter.InsertRecommendListener, DownloadProgressListener {
    /**
     * Milliseconds, so 5000 is five seconds.
     */
    private static long deepLinkTimeoutMs = 5000L;
    private LoadingDialog dataLoader;
    private WKCoordinatorLayout coordinatorLayout;
    private boolean hasShownSubscribe;
    private ReadDurationResp.DataBean readDurationData;
    private boolean tabSelected;
    private boolean adClosed;
    private boolean hasInit;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView titleText,bottomTextView;
    private BookshelfAdapter shelfAdapter;
    private SmartRefreshLayout refreshLayout;
    private WKRecyclerView recyclerView2;
    private GridLayoutManager gridLayoutManager;
    private FrameLayout adContainer;
    private FrameLayout bottomAdLayout;
    private List<BookShelfModel> shelfBooks;
    private WKImageView coverImage;
    private boolean loadedOnCreate;
    private ExpandBannerView bannerView;
    private StateView stateView;
    private int loadCount;
    private long lastLeaveTime;
    private RecommendAdapter recommendAdapter = null;
    private boolean released = false;
    private String pendingTag = null;
    private boolean bubbleShown = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean hasPendingRead = false;
    private boolean isReadPending = false;
    private boolean hasLoadedData = false;
    private int pageIndex = 1;
    private boolean forceRefresh = false;

    // Runs when a deep-link ad did not open in time: reports the failure and falls back to the normal ad handling.
    class DeepLinkTimeoutTask implements Runnable {
        boolean fromUser;

        public DeepLinkTimeoutTask(boolean fromUser) {
            this.fromUser = fromUser;
        }

        @Override
        public void run() {
            // The deepLinkAd field is read when the task runs, not when it is scheduled; if it is
            // null by then, nothing is reported.
            if (deepLinkAd != null) {
                deepLinkAd.reportDeepLink5sFail();
                handleAdClick(fromUser, deepLinkAd);
                AdReportUtil.reportAdAction(pageTag(), deepLinkAd, deepLinkAd.getAdPageType(), 1, "");
            }
        }
    }

    /**
     * Priority 2 makes EventBus deliver this before lower-priority subscribers on the same thread
     * mode. Only status 1 is handled. A VIP user with VIP open gets a read-duration request and
     * the header is left as it is. Every other user gets the header cleared with null.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        if (event.getStatus() == 1) {
            if (VipUtil.isVipOpen()) {
                if (VipUtil.isVip()) {
                    BookCachePresenter.getInstance().requestReadDuration(pageTag(), "BookshelfFragment");
                    return;
                }
            }
            updateReadDurationHeader(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataLoaded(PopOpRespBean.DataBean bean) {
        String pageCode = bean.pageCode;
        // Shows the dialog only when the page code matches this page's stat prefix and the
        // fragment is visible, user-visible and resumed, so background tabs never pop it.
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getStatPrefix()) && isVisible() && getUserVisibleHint() && isResumed()) {
            OpDialogHelper.show(getActivity(), getStatPrefix(), bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpDataUpdated(OpDataEvent event) {
        String pageCode = event.pageCode;
        if (!TextUtils.isEmpty(pageCode) && pageCode.equals(getStatPrefix()) && isVisible() && getUserVisibleHint() && isResumed()) {
            OpDataHelper.showOpData(pageCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOpenBookDetailEvent(OpenBookDetailEvent event){
        if(loadCount == 0){
            jumpToPendingTarget();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipStatusChangeEvent(VipStatusChangedEvent event){
        // For a VIP user the bottom ad is hidden and bubbleShown is reset. For anyone else the ad
        // is refreshed only when it is not already visible, which avoids a duplicate request.
        if(UserUtils.getUserAccount().isVip()){
            bottomAdLayout.setVisibility(View.GONE);
            bubbleShown = false;
        }else{
            if(bottomAdLayout.getVisibility() != View.VISIBLE){
                refreshBottomBubbleAd();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshAdBannerEvent(RefreshAdBannerEvent event) {
        // The banner request is skipped when the offline switch is 0 and there is no network.
        if (UserUtils.getAdOfflineSwitch() == 0 && !NetworkUtil.isNetworkConnected(getContext())) {
            return;
        }
        if (bannerView != null) {
            BookShelfDataManager.getInstance().requestBannerAd(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshRecommendEven(RefreshRecommendEven event) {
        refreshShelfData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexChanedResponseEvent(SexChangeEevnt event) {
        if (event.getData() == null) {
            return;
        }

        // Rebinds existing items first, and every valid event refreshes the shelf data. The forced
        // sync below additionally requires that the change came from this shelf's own dialog and
        // asked for a forced refresh.
        if (shelfAdapter != null) {
            shelfAdapter.notifyDataSetChanged();
        }

        refreshShelfData();

        if(!event.fromBookShelfFragmentSexDialog()){
            return;
        }

        if(!event.requireForceRefreshShelf()){
            return;
        }

        StatManager.getInstance().onCustomEvent(extSourceId(), getStatPrefix(),null, "wkr27010372", -1,
                query(), System.currentTimeMillis(), null);
        BookShelfDataManager.getInstance().syncBookshelf(1, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSexDetectResponseEven(SexDetectIndexRespBean bean) {
        // Only an ignoreRefresh of 0 triggers the refresh; a null data object does nothing.
        if (bean.getData() != null && bean.getData().getIgnoreRefresh() == 0) {
            refreshShelfData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlebookshelfAdRespBean(BookshelfAdRespBean event) {
        if (event.getCode() == 0 && event.getData() != null && !event.getData().isEmpty()) {
             setBannerData(event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadProgressChangedEvent(ReadProgressChangedEvent event) {
        if (event == null || event.getData() == null) {
            return;
        }

        if (!event.arrived("BookShelfFragment")) {
            return;
        }

        // With no shelf books in the adapter there is no row whose read status could change.
        if (shelfAdapter == null || shelfAdapter.getItemCount() <= 0) {
            return;
        }

        if (!shelfAdapter.hasShelfBooks()) {
            return;
        }
        BookReadStatusModel bookReadStatusModel = event.getData();
        shelfAdapter.updateReadStatus(event.getBookid(), bookReadStatusModel);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInChkday(SignInChkdayRespBean event) {
        // Both branches load the icon. Only the red dot differs: it is hidden after today's
        // sign-in and shown otherwise. Visibility is written only when it actually changes. The
        // benefit switch decides which dot view is used.
        if (event != null && event.hasData()) {
            EventBus.getDefault().post(new UserMessageEvent(true));
            if (ReaderPrefs.isBenefitEnabled()) {
                View benefitRedDot = toolbar.findViewById(com.novel.reader.lian.R.id.ic_benefit_white_dot);
                if (WKRApplication.get().hasSignedInToday()) {
                    if (benefitRedDot != null) {
                        if (benefitRedDot.getVisibility() != View.GONE) {
                            benefitRedDot.setVisibility(View.GONE);
                        }
                    }
                    loadBenefitIcon();
                } else {
                    if (benefitRedDot != null) {
                        if (benefitRedDot.getVisibility() != View.VISIBLE) {
                            benefitRedDot.setVisibility(View.VISIBLE);
                        }
                    }
                    loadBenefitIcon();
                }
            } else {
                View signInRedDot = toolbar.findViewById(com.novel.reader.lian.R.id.ic_signin_white_dot);
                if (WKRApplication.get().hasSignedInToday()) {
                    if (signInRedDot != null) {
                        if (signInRedDot.getVisibility() != View.GONE) {
                            signInRedDot.setVisibility(View.GONE);
                        }
                    }
                    loadBenefitIcon();
                } else {
                    if (signInRedDot != null) {
                        if (signInRedDot.getVisibility() != View.VISIBLE) {
                            signInRedDot.setVisibility(View.VISIBLE);
                        }
                    }
                    loadBenefitIcon();
                }
            }
        }
    }

    @Override
    public void onAddBookClick() {
        resetMainActivityPanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInIconChangeEvent(SignInLogoUrlEvent event) {
        // The icon is reloaded only when the sign-in menu item exists and is visible.
        if (toolbar.getMenu() != null && toolbar.getMenu().findItem(com.novel.reader.lian.R.id.action_signin) != null && toolbar.getMenu().findItem(com.novel.reader.lian.R.id.action_signin).isVisible()) {
            loadSignInIcon();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleReadDurationRespEvent(ReadDuartionRespEvent eevnt) {
        if (eevnt.getData() != null) {
            // Only code 0 replaces the cached readDurationData; other codes keep the previous
            // value and header.
            if (eevnt.getCode() == 0) {
                readDurationData = eevnt.getData().getData();
                updateReadDurationHeader(readDurationData);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGlobalConfigChanged(SwitchConfSuccess event) {
        updateBenefitMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfBookInsertRecommend(BookShelfInsertRecommendBookRespBean eevnt) {
        if (eevnt.getCode() == 0) {
            // The request tag holds the insert position, so it must be a non-null Integer for this
            // unboxing cast to succeed.
            int pos = (int) eevnt.getTag();
            shelfAdapter.insertRecommendBook(pos, eevnt.getData());
            reportInsertRecommendStat(eevnt.getData());
        }
    }


    @Override
    public void onHeaderItemClick() {
        reportClick("wkr1045", "wkr104501");
    }

    @Override
    public void onRefreshBookList(BookshelfRecommendRespBean.DataBean bean, BookshelfRecommendRespBean.RefreshBookListBean refreshBean,
            int position) {
        if (bean != null && refreshBean != null) {
            JsonWrapper params = JsonWrapper.create();
            params.put("title", refreshBean.getTitle());
            params.put("right_text", bean.getRight_text());
            params.put("view_type", bean.getItemViewType());
            StatManager.getInstance()
                    .onClickEvent(extSourceId(), getStatPrefix(), "wkr1015", "wkr101502", -1, query(), System.currentTimeMillis(), -1, params);
            reportUsedBookListExpose(bean, position);
        }
    }

    @Override
    public void onShelfBookClick(int position, View view, BookShelfModel model) {
        if (model != null && !ClickUtils.isFastClick()) {
            // Ad items are not opened from here.
            if (model.getAdsBean() != null) {
                return;
            }
            // A book_id of -1 gets the same handling as onAddBookClick.
            if (model.book_id == -1) {
                resetMainActivityPanel();
                return;
            }
            // Audio books are checked first, then non-local books; only local books need storage
            // permission and an existing file.
            if (model.audio_flag == 1) {
                ActivityNavigator.openAudioBook(getActivity(), model.book_id);
            } else if (model.is_local_book != 1) {
                openBook(model);
            } else {
                if (!hasStoragePermissions()) {
                    ToastUtil.show("\u6682\u65e0\u5b58\u50a8\u6743\u9650\uff0c\u65e0\u6cd5\u6253\u5f00\u672c\u5730\u4e66\u7c4d");
                    return;
                }
                // An empty path or a missing file asks to delete the local entry instead of
                // opening it.
                if (StringUtil.isEmpty(model.local_book_resources_path)) {
                    confirmDeleteLocalBook(model.book_id);
                    return;
                }
                if (new File(model.local_book_resources_path).exists()) {
                    Intent intent = new Intent(getActivity(), LocalTxtReadBookActivity.class);
                    intent.putExtra("open_local_book_resources", model.local_book_resources_path);
                    intent.putExtra("from_source", 0);
                    getActivity().startActivity(intent);
                } else {
                    confirmDeleteLocalBook(model.book_id);
                }
            }
            // Stats are sent only for paths that fall through to here. The early returns for
            // missing permission or an empty path skip them, while a missing file still reports.
            // JSON errors are swallowed so reporting can never break the click.
            try {
                JSONObject object = new JSONObject();
                object.put("shake_anim", model.isNeedAnimWithShelf() ? 1 : 0);
                object.put("reddot", model.isShowDot);
                object.put("is_local_book", model.is_local_book);
                object.put("is_audio_book", model.audio_flag);
                EventReporter.getInstance()
                        .reportEvent("native", extSourceId(), getStatPrefix(), "wkr105", "wx_user_event", -1, query(), System.currentTimeMillis(),
                        null, object);
                StatManager.getInstance()
                        .onClickEvent(extSourceId(), getStatPrefix(), "wkr105", null, -1, query(), System.currentTimeMillis(), model.book_id, object);
            } catch (Exception e) {}
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUndownloadedChaptersCountEvent(UndownloadedChaptersCountEvent event) {
        // Only the reply for the pending request tag is handled.
        if (!pendingTag.equals(event.getTag().toString())) {
            return;
        }

        if (dataLoader != null) {
            dismissLoadingDialog();
        }
        int count = event.getCount();
        // Count -1 and any positive count both pass false as the second argument; 0 or a negative
        // count other than -1 passes true. For example, -1 gives false, 0 gives true and 3 gives
        // false.
        if (count == -1) {
            showEpubSubscribeView(true, false, null);
            return;
        }
        if (count <= 0) {
            showEpubSubscribeView(true, true, null);
        } else {
            showEpubSubscribeView(true, false, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherList(VoucherListByFieldRespBean event) {
        if (!voucherTag.equals(event.getTag())) {
            return;
        }

        dismissLoadingDialog();
        // On failure the subscribe view is still shown, with null items.
        if (event.getCode() == 0 && event.hasData()) {
            showEpubSubscribeView(false, false, ((VoucherListByFieldRespBean.DataBean) event.getData()).getItems());
            return;
        }

        showEpubSubscribeView(false, false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadBooksLoadedEvent(PreloadBooksLoadedEvent event) {
        // These two calls run for every result code, before any of the checks below can return.
        postAutoRefresh();
        BookShelfSyncManager.getInstance().notifyPreloadLoaded();
        // Code 1 stops here. Code -3 additionally shows the no-network toast before the general
        // failure handling.
        if (event.getCode() == 1) {
            return;
        }
        if(event.getCode() == -3){
            ToastUtil.show(getString(com.novel.reader.lian.R.string.shelf_not_net_tips));
        }
        // Creates the adapter when it is still null, because everything below dereferences
        // shelfAdapter.
        if(shelfAdapter == null){
            updateShelfList(false,false);
        }

        if(!isShelfWithinLimit()){
            return;
        }

        // 处理请求本地图书 或者请求网络的图书
        if ((event.getCode() != 0 || event.isPreloadBooksEmpty())) {
            if ((shelfBooks == null || shelfBooks.size() <= 0)
                    && !NetworkUtil.isNetworkConnected(getContext()) && !shelfAdapter.hasPreloadBooks()) {
                stateView.showNoNetwork();
            } else {
                if(!shelfAdapter.hasShelfBooks() && !shelfAdapter.hasPreloadBooks()){
                    stateView.showRetry();
                }
            }

            //如果网络加载失败，则分页恢复，下次重新进入加载同一页。
            if(event.isRemotePreloadBooks()){
                // Never drops below 1; for example, a failed load of page 3 leaves pageIndex at 2.
                if(pageIndex > 1){
                    pageIndex = pageIndex-1;
                }
            }
            return;
        }

        /**
         * 如果preload的数据包含当前书架里的书籍,将其排除
         */
        if ((shelfBooks != null) && (shelfBooks.size() > 0)) {
            // Drops preload entries whose id equals a shelf book's id, so a book already on the
            // shelf is not recommended again. Shelf entries with book_id of zero or less are never
            // compared, and only DataBean payloads are checked. An entry matching several shelf
            // books is collected more than once, which removeAll tolerates.
            List<ShelfNodeDataWraper> removeBooks = null;
            List<ShelfNodeDataWraper> preloadBooks = event.getPreloadBooks();
            for (int i = 0; i < preloadBooks.size(); i++) {
                for (int j = 0; j < shelfBooks.size(); j++) {
                    if (shelfBooks.get(j).book_id > 0) {
                        Object obj = preloadBooks.get(i).getData();
                        if (obj instanceof BookshelfRecommendRespBean.DataBean) {
                            if (((BookshelfRecommendRespBean.DataBean) obj).getId() == (shelfBooks.get(j).book_id)) {
                                if (removeBooks == null) {
                                    removeBooks = new ArrayList<>();
                                }
                                removeBooks.add(preloadBooks.get(i));
                            }
                        }
                    }
                }
            }
            if (removeBooks != null && removeBooks.size() > 0) {
                preloadBooks.removeAll(removeBooks);
            }
        }

        //数据加载成功后，需要判断当前界面中是展示本地推荐书籍还是网络公共书籍，并打点
        if (!hasShownSubscribe && !shelfAdapter.hasPreloadBooks() && event.isLocalPreloadBooks()) {
            reportClick("wkr27010103");
        } else if (!hasShownSubscribe && event.isRemotePreloadBooks()) {
            reportClick("wkr27010102");
        }


        if(!shelfAdapter.hasPreloadBooks()){
            reportNewUserStart("wkr27010102");
        }

        // Once remote books have been shown, hasShownSubscribe stays true and later local preload
        // results are ignored.
        if (event.isLocalPreloadBooks()) {
            if(hasShownSubscribe){
                return;
            }
            //展示本地推荐书籍
            if (event.getPreloadBooks().size() > 6) {
                event.setPreloadBooks(event.getPreloadBooks().subList(0, 6));
            }
            stateView.hide();
            shelfAdapter.setPreloadBooks(event.getPreloadBooks());
        } else if(event.isRemotePreloadBooks()){
            // Exposure is reported before the flag is set, so only the first remote display
            // reports here. A refresh replaces the preload books and an ordinary load appends them
            // as the next page.
            if(!hasShownSubscribe){
                itemClickHelper.reportExposure(recyclerView2);
            }
            hasShownSubscribe = true;
            stateView.hide();
            if(event.isRefresh()){
                shelfAdapter.setPreloadBooks(event.getPreloadBooks());
                itemClickHelper.reportExposure(recyclerView2);
                // Posting delays autoplay until the list has laid out the new items, so the first
                // and last visible positions are current.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        autoPlayVisibleVideo();
                    }
                });
            }else{
                shelfAdapter.addPreloadBooks(event.getPreloadBooks());
            }
        }
        updateRefreshEnabled();


    }

    /**
     * The creation time in the tag makes it differ between fragment instances created at different
     * milliseconds, so handleVoucherList ignores replies to another instance's request.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB"+System.currentTimeMillis();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean event) {
        if (! ("wkr101104_EPUB".equals(event.getTag()) || "wkr101104".equals(event.getTag()))) {
            return;
        }

        dismissLoadingDialog();

        if(event.getCode() == 0 && event.hasData()){
            // Tag "wkr101104" gives type 1 and "wkr101104_EPUB" gives type 2; the guard above
            // rules out every other tag.
            int type = 0;
            String tag = String.valueOf(event.getTag());
            if("wkr101104".equals(tag)){
                type = 1;
            }else if("wkr101104_EPUB".equals(tag)){
                type = 2;
            }

            showVipSubscribe(event.getData(), type);
        }else{
            hasLoadedData = false;
            showMainActivityPage();
            String errMsg = event.getMessage();
            // For code -3 the server message is dropped, so the generic load_failed_retry text is
            // shown instead.
            if(event.getCode() == -3){
                errMsg = null;
            }
            ToastUtil.show(TextUtils.isEmpty(errMsg)? getString(com.novel.reader.lian.R.string.load_failed_retry) : errMsg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWholeBuyBookRespBean(BuyWholeBookRespBean event) {
        if (event.getCode() == 0 && event.getData() != null) {
            // Every shelf entry with the bought book_id is marked. A null shelfBooks skips the
            // loop through its condition.
            for (int i = 0; shelfBooks != null && i < shelfBooks.size(); i++) {
                if (event.getData().getBook_id() == shelfBooks.get(i).book_id) {
                    shelfBooks.get(i).has_buy = 1;
                }
            }
        }
    }

    /**
     * Sticky, so an event posted before this fragment registered is still delivered on
     * registration. Events tagged for another receiver are left in place, but a matching one
     * clears every sticky event of every type, even when it carries no ad. hasPendingRead is set
     * only if the ad handling above threw nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleSplashAdStichy(SplashAdStickyEvent event) {
        if (!"BookshelfFragment".equals(event.getTag())) {
            return;
        }
        EventBus.getDefault().removeAllStickyEvents();
        if (event.getAdsBean() == null) {
            return;
        }
        try {
            WFADRespBean.DataBean.AdsBean adsBean = event.getAdsBean();
            if (AdPlayUtil.isDeepLinkAd(adsBean)) {
                handleDeeplinkAd(false, adsBean);
            } else {
                handleAdClick(false, adsBean);
            }
            hasPendingRead = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePreloadBooksDecompressedEvent(PreloadBooksDecompressedEvent event){
        if(event == null){
            return;
        }

        // Local preloads are loaded only until remote books have been shown.
        if(hasShownSubscribe){
            return;
        }

        BookShelfDataManager.getInstance().loadLocalPreloadBooks("BookshelfFragment");
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    // True when the last leave time is set and more than five minutes have passed since then.
    public boolean isAwayOverFiveMinutes() {
        long currentTimeMillis = System.currentTimeMillis();
        long leaveTime = lastLeaveTime;
        return leaveTime != 0L && currentTimeMillis - leaveTime > 300000L;
    }

    public void autoPlayVisibleVideo() {
        // All videos are released first, so only the video found in the visible range plays.
        Jzvd.releaseAllVideos();
        VideoAutoPlayHelper.playVisibleVideo(recyclerView, gridLayoutManager.findFirstVisibleItemPosition(),
                gridLayoutManager.findLastVisibleItemPosition(), com.novel.reader.lian.R.id.videoView);
    }

    @Override
    public void onInsertRecommendClick(BookShelfInsertRecommendBookRespBean.DataBean bean) {
        StatManager.getInstance()
                .onClickEvent(extSourceId(), getStatPrefix(), "wkr1046", "wkr104604", bean.getBook_id(), query(), System.currentTimeMillis(), -1, null);
    }

    public boolean isSdkShelfAdEnabled() {
        return AdConfigUtil.getInstance().getConfig().getIs_enable_sdk_shelf_ad() == 1;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public boolean isShelfAdAllowed() {
        // Requires both that the ad was not closed and that the shelf ad switch is non-zero.
        return !adClosed && UserUtils.getShelfAdSwitch() != 0;
    }

    public void setTabSelected(boolean tabSelected) {
        this.tabSelected = tabSelected;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The listener is registered and released reset before any loading starts. When the
        // auth-auto flag is set, loading is deferred and loadedOnCreate records that it did not
        // run here.
        AppEventRegistry.getInstance().register(userStateListener);
        released = false;
        showLoadingState();
        LogUtil.d("fhpfhp", "WKRApplication.get().isNeedAuthAutoFlag() : " + WKRApplication.get().isNeedAuthAutoFlag());
        if (!WKRApplication.get().isNeedAuthAutoFlag()) {
            loadedOnCreate = true;
            loadShelfData();
        } else {
            loadedOnCreate = false;
        }
    }

}
