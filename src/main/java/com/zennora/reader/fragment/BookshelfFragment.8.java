package com.zennora.reader.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.adapter.BookshelfAdapter;
import com.zennora.reader.application.AppEventRegistry;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.callback.FragmentCallback;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.db.ChapterDao;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.engine.ad.bubble.AdEngine;
import com.zennora.reader.event.AuthSuccessEvent;
import com.zennora.reader.event.BookOpenEvent;
import com.zennora.reader.event.BookShelfAdEvent;
import com.zennora.reader.event.BookShelfTabBadgeEvent;
import com.zennora.reader.event.BookShelfWifiStatus;
import com.zennora.reader.event.BookStoreShelfBookUpdateEvent;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.ConfigInitCompletedEvent;
import com.zennora.reader.event.DownloadOnlyInfoEvent;
import com.zennora.reader.event.DownloadProgressEvent;
import com.zennora.reader.event.EnjoyReadStatusChangedEvent;
import com.zennora.reader.event.FixBookShelfEvent;
import com.zennora.reader.event.SwitchBubbleConfSuccess;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfAdManager;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.BookShelfSyncManager;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.BookShelfDeleteRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.GDTDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.ReadEarnCoinsRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.util.AdReportUtil;
import com.zennora.reader.util.ConfigDefaults;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.StateView;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookshelfFragment extends BaseFragment implements BookshelfAdapter.OnBookClickListener, BookshelfAdapter.OnBookLongClickListener,
        StateView.StateListener, StateView.ActionListener, com.scwang.smartrefresh.layout.d.c_2,
        com.scwang.smartrefresh.layout.d.a, View.OnClickListener, FragmentCallback, BookshelfAdapter.OnRecommendListener, BookshelfAdapter.OnHeaderListener,
        DownloadProgressListener
{

    private StateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookshelfAdapter shelfAdapter;
    private CacheViewHolder cacheHolder;

    AlertDialog downloadDialog;

    private Toolbar toolbar;
    private FrameLayout bottomAdLayout;
    private TextView actionText;
    private TextView titleText;
    private TextView bottomTextView;
    private Context context;
    private List<BookShelfModel> shelfBooks;
    /**
     * The timestamp suffix gives each fragment instance its own tag, so replies meant for an
     * earlier instance do not match.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();
    private WFADRespBean.DataBean.AdsBean bubbleAd;
    private boolean autoAuthRequired;
    private boolean downloadAllPending = false;
    private boolean isFinished = false;
    private boolean dataRequested = false;
    private String chapterSubTag = null;
    private BookShelfModel selectedBook = null;
    private boolean isFirstLoad = true;
    private boolean bubbleShown = false;
    private DeepLinkTimeoutTask refreshTask = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isReadPending = false;
    /**
     * Starts true so the first successful sync with books always takes the ad refresh branch
     * (insert plus preload); that branch sets it to false, and later syncs reuse the cached ad
     * while it is still fresh.
     */
    private boolean firstSyncDone = true;
    private int pageIndex = 1;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookshelfSync(BookshelfSyncEvent event)
    {
        refreshLayout.E(true);

        this.postAutoRefresh();

        // A local-books event only paints what is already stored and returns early. Reports are
        // sent only when that local shelf is empty, and none of the code handling below applies.
        if ("show_local_books".equals(event.getTag()))
        {
            if (event.getBannerData() != null && event.getBannerData().size() > 0) {
                setBannerData(event.getBannerData());
            }

            handleBookshelfSync2(event);
            updateShelfList(false, !autoAuthRequired);
            if (shelfBooks == null || shelfBooks.size() <= 0)
            {
                reportShelfShow();
                reportShelfType();
            }

            return;
        }

        // Code 1 is ignored entirely; the shelf and the state view keep their current state.
        if (event.getCode() == 1)
        {
            return;
        }

        // cleared where the sync manager has to be told that this sync is over
        boolean isShowStateView = true;

        // Runs before shelfBooks is replaced, using the books that came from the sync itself.
        openFirstOpenBook(event.getSyncBooks());

        shelfBooks = event.getBooks();
        boolean hasShelfBooks = shelfBooks != null && !shelfBooks.isEmpty();

        setBannerData(event.getBannerData());
        if (hasShelfBooks)
        {
            reloadShelf(true);
            stateView.hide();
            reportStatusChange(1);

            // In shelf ad mode 0, ads are inserted only while the network is connected. Other
            // modes run the same logic with no network check.
            if (UserUtils.getShelfAdMode() == 0) {
                if (NetworkUtil.isConnected(WKRApplication.getInstance())) {
                    boolean cacheExpired = BookShelfAdManager.getInstance().isCacheExpired();
                    // The cached ad is reused only after the first sync, while the ad cache, the
                    // shelf data and the last visit are all recent. Any of those failing forces
                    // the refresh branch, which preloads new ads.
                    if (!firstSyncDone && !cacheExpired && !isBookshelfStale() && !isReturnAfterLongAbsence()) {
                        BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
                        if (adShelfModel != null) {
                            if (shelfAdapter.getFeedAdModel() == null) {
                                insertFeedAd(adShelfModel, true);
                            }
                        }
                    } else {
                        firstSyncDone = false;
                        if (shelfAdapter.getFeedAdModel() == null) {
                            BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
                            if (adShelfModel != null) {
                                if (shelfAdapter.getFeedAdModel() == null) {
                                    insertFeedAd(adShelfModel, true);
                                }
                            }
                        }
                        if (isAdShown()) {
                            BookShelfAdManager.getInstance().preloadAds(getActivity(), isSdkShelfAdEnabled(), getAdSlotId());
                        }
                    }
                }
            } else {
                boolean cacheExpired = BookShelfAdManager.getInstance().isCacheExpired();
                if (!firstSyncDone && !cacheExpired && !isBookshelfStale() && !isReturnAfterLongAbsence()) {
                    BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
                    if (adShelfModel != null) {
                        if (shelfAdapter.getFeedAdModel() == null) {
                            insertFeedAd(adShelfModel, true);
                        }
                    }
                } else {
                    firstSyncDone = false;
                    if (shelfAdapter.getFeedAdModel() == null) {
                        BookShelfModel adShelfModel = BookShelfAdManager.getInstance().getBookShelfModel(isSdkShelfAdEnabled(), getAdSlotId());
                        if (adShelfModel != null) {
                            if (shelfAdapter.getFeedAdModel() == null) {
                                insertFeedAd(adShelfModel, true);
                            }
                        }
                    }
                    if (isAdShown()) {
                        BookShelfAdManager.getInstance().preloadAds(getActivity(), isSdkShelfAdEnabled(), getAdSlotId());
                    }
                }
            }
        }
        else if (event.getCode() == 0)
        {
            // The server reported books but the list came back empty. One retry is scheduled 500
            // ms later, and clearing dataRequested first keeps it to a single retry.
            if (dataRequested && event.getSyncBooks() != null && event.getSyncBooks().size() > 0)
            {
                dataRequested = false;

                WKRApplication.getInstance().getMainHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debug("书架刷新", "请求有数据，但数据返回为空，准备调用");
                                com.zennora.reader.mvp.presenter.BookShelfDataManager.getInstance().syncBookShelf(1, true, false);
                            }
                        }, 500
                );
                isShowStateView = false;

            } else {
                dismissBanner(false);
                if (shelfAdapter != null && shelfAdapter.hasContent()) {
                    isShowStateView = false;
                }else{
                    showEmptyView(true);
                }
                reportStatusChange(1);
            }
        }
        else
        {
            if (!isFinished) {
                dismissBanner(false);
                if (shelfAdapter != null && shelfAdapter.hasContent()) {
                    isShowStateView = false;
                }else{
                    showEmptyView(true);
                }
            } else {
                isShowStateView = false;
            }
        }

        // Code -3 gets the network toast and any other non-zero code the retry toast, even when
        // books were shown. Both are suppressed once isFinished is set.
        if (event.getCode() == -3 && !isFinished)
        {
            reportStatusChange(0);
            ToastUtil.showToastRes(WKRApplication.getInstance(), R.string.network_exception_tips);
        }
        else if (event.getCode() != 0 && !isFinished)
        {
            ToastUtil.showToastRes(WKRApplication.getInstance(), R.string.load_failed_retry);
            reportStatusChange(0);
        }

        if (!isShowStateView) {
            BookShelfSyncManager.getInstance().finishSync();
        }
    }



    /**
     * Delivered on a background thread, so the chapter lookups run off the UI thread and every UI
     * change is posted back with runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChapterSubFaceValueList(ChapterSubscribeFaceValueRespBean resp) {
        // Replies whose tag differs from the pending request are dropped, as are replies that
        // arrive after the page is destroyed.
        if (TextUtils.isEmpty(chapterSubTag) || !chapterSubTag.equals(resp.getTag()) || isPageDestroyed()) {
            return;
        }
        if (resp.getCode() == 0) {
            ChapterSubscribeFaceValueRespBean.DataBean data = resp.getData();
            if (data == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.toastRes(R.string.load_failed_retry);
                        dismissBatchSubscribe();
                        showMainActivityPage();
                    }
                });
                return;
            }
            boolean expired = BookCachePresenter.getInstance().isBookExpired(resp.getData().getBook_id());
            BookChapterModel chapterModel = ChapterDao.getInstance(data.getBook_id()).getChapter(data.getChapter_id());
            // If the chapter is not found, seq 0 is used, so the list then starts from the
            // beginning of the book.
            int chapterNum = chapterModel != null ? chapterModel.seq_id : 0;
            List<BookChapterModel> chapterList = ChapterDao.getInstance(data.getBook_id()).getChaptersAfter(chapterNum);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    // The tag is checked again on the UI thread because chapterSubTag may have
                    // changed after the background checks.
                    if (chapterSubTag.equals(resp.getTag())) {
                        showBatchSubscribe(data, expired, true, chapterList);
                    } else {
                        showBatchSubscribe(data, expired, false, chapterList);
                    }
                }
            });


        } else if (resp.getCode() == 201000) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    dismissBatchSubscribe();
                    ToastUtil.toast(getString(R.string.book_not_found));
                    showMainActivityPage();
                }
            });
        } else if (resp.getCode() == 201001) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    dismissBatchSubscribe();
                    ToastUtil.toast(getString(R.string.chapter_not_found));
                    showMainActivityPage();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    dismissBatchSubscribe();
                    ToastUtil.toast(getString(R.string.load_failed_retry));
                    showMainActivityPage();
                }
            });

        }
    }

}
