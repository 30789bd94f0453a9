/*
 * Shows a book's chapters as one flat list with inserted volume rows, a sticky volume header, a
 * sort toggle, a fast scroll bar and pull-to-refresh, and starts the download or purchase flows
 * from one download button. Chapter data arrives through EventBus: loadChapterList asks
 * ChapterDataManager, handleLocalloadChapters receives the chapters tagged for this fragment,
 * sorts them, builds rows with buildChapterListWithVolumes and passes them to updateChapterList,
 * which binds the adapter and scrolls. handleBookLeftFreeTime fills the purchase fields (buyType,
 * hasBuy, inApp, hasLocal, noLocalCount), and those fields decide which flow a button click takes:
 * a reward-video ad, download-only, the epub purchase view, the batch subscribe view or
 * SubscribeApi. The overlay views are inflated on first use from ViewStubs in the host activity,
 * and flags that onResume and handleBackPress read track whether each one is showing.
 */
package com.zennora.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennora.reader.adapter.ChapterItemDecoration;
import com.zennora.reader.adapter.ChapterListAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReadDownloadAdConfigBean;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.constant.BookMarkUtils;
import com.zennora.reader.constant.BuyTypes;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookVolumeModel;
import com.zennora.reader.dialog.BalanceDialog;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.SubscribeGuideDialog;
import com.zennora.reader.engine.config.ReadConfig;
import com.zennora.reader.event.BookChapterInfoEvent;
import com.zennora.reader.event.BookLeftFreeTimeEvent;
import com.zennora.reader.event.ChangeChoosePayEvent;
import com.zennora.reader.event.ChapterBatchDownloadOnlyEvent;
import com.zennora.reader.event.ChapterListDownloadEvent;
import com.zennora.reader.event.EventTags;
import com.zennora.reader.event.UndownloadedChaptersCountEvent;
import com.zennora.reader.download.DownloadProgressListener;
import com.zennora.reader.mvp.VideoPageConfig;
import com.zennora.reader.mvp.model.CouponBean;
import com.zennora.reader.mvp.model.RespBean.BookDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.BuyWholeBookRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;
import com.zennora.reader.mvp.model.RespBean.ChapterSubscribeFaceValueRespBean;
import com.zennora.reader.mvp.model.RespBean.VipListRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.mvp.presenter.ChapterDataManager;
import com.zennora.reader.mvp.presenter.ChapterPresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.DownloadManager;
import com.zennora.reader.mvp.presenter.RewardAdManager;
import com.zennora.reader.mvp.presenter.callback.RewardAdCallback;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.subscribe.SubscribeApi;
import com.zennora.reader.subscribe.core.callback.SubscribeCallback;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.NewChapterBatchSubscribeView;
import com.zennora.reader.view.NewEpubSubscribeView;
import com.zennora.reader.view.RecyclerViewFastScrollBar;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.SubscribeCompleteListener;
import com.zennora.reader.view.VipSubscribeView;
import com.zennora.reader.view.listener.BatchSubscribeCallback;
import com.zennora.reader.view.helper.EpubSubscribeCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for pull-to-refresh, the download button, chapter row clicks,
 * StateView retry, host back presses and download progress, so each of those callbacks lands in a
 * method of this class.
 */
public class BookChapterFragment extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener, View.OnClickListener
        , ChapterListAdapter.ChapterItemClickListener, StateView.StateListener, BackPressHandler, DownloadProgressListener {
    /**
     * Inflated in onCreateView, and initViews finds every child view through it, so initViews must
     * run after the inflate.
     */
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Sticky header drawn over the list; the scroll listener sets its text to the current volume
     * and moves it up with translationY as the next volume row arrives.
     */
    private TextView listHeader;
    /**
     * Header height in pixels (30dp), set in onViewCreated; when the next volume row's top is
     * closer than this, the sticky header is pushed up by the difference.
     */
    private int headerHeight = 0;
    /**
     * Volumes from the latest chapter event; may be null, which is why findVolumeById checks it
     * before searching.
     */
    private List<BookVolumeModel> volumeList;
    /**
     * Raw chapters without volume rows, replaced on every chapter event and sorted in place when
     * the sort order changes.
     */
    private List<BookChapterModel> chapterList;
    // only click once in 1s
    private long lastClickTime;
    private RecyclerViewFastScrollBar fastScrollBar;
    private LoadingDialog loadingDialog;
    private StateView stateView;
    // 1: ascending order, 2: descending order
    private int sortOrder = 1;
    private LinearLayout downloadLayout;
    private ImageView downloadIcon;
    private TextView downloadButton;
    /**
     * True from onViewCreated until the first non-empty bind; while it is true and the order is
     * ascending, updateChapterList scrolls to readChapterPosition instead of scrollPosition.
     */
    private boolean isInitialLoad;
    private ChapterListAdapter chapterAdapter;
    /**
     * Read once in onActivityCreated; when null the click never offers the reward-video ad, and
     * updateDownloadButton may stop at the plain download label.
     */
    private ReadDownloadAdConfigBean downloadAdConfig;
    private ConfirmDialog adDialog;
    private SubscribeGuideDialog subscribeGuideDialog;
    /**
     * The time suffix makes the tag unique to this instance, so handleVoucherList ignores voucher
     * lists requested by any other fragment.
     */
    private String voucherTag = "VOUCHER_TAG_EPUB" + System.currentTimeMillis();

    private int bookId;
    private String upackRecId;
    private String cpackUniRecId;
    /**
     * Price handed to the epub purchase view; set only from the left-free-time event.
     */
    private int price;
    /**
     * 0 means the whole book is not bought; the epub purchase callback sets it to 1, so the next
     * click counts undownloaded chapters instead of fetching vouchers.
     */
    private int hasBuy;
    private int bookType;
    /**
     * Values 1 and 2 send the download button to the epub whole-book flow; other values use batch
     * subscribing.
     */
    private int buyType;
    /**
     * Compared with 1, 2 and 4 for the subscribe guide, and with 1 for download-only and batch
     * subscribing.
     */
    private int inApp;
    /**
     * 0 means nothing is stored locally; updateDownloadButton uses this together with noLocalCount
     * to choose between download, update and downloaded labels.
     */
    private int hasLocal;
    /**
     * Count of chapters not yet stored locally; above zero with hasLocal set, the button offers an
     * update.
     */
    private int noLocalCount;
    /**
     * Set from the undownloaded-chapter count (true only for a count of zero or less that is not
     * -1) and passed to the epub purchase view.
     */
    private boolean isAllDownloaded;//检查下载状态

    // position of the read chapter in the list
    private int readChapterPosition = 0;
    /**
     * Not changed anywhere in this class, so onRefresh always asks ChapterDataManager for page
     * index 1.
     */
    private int pageIndex = 0;
    // start chapter id
    private int startChapterId = -1;
    /**
     * Item index to scroll to when not on the first load; onRefresh and the sort toggle reset it
     * to 0 so the list goes back to its top.
     */
    private int scrollPosition = 0;
    private BalanceDialog balanceDialog;
    /**
     * Inflated from a ViewStub the first time it is needed and then reused; isBatchSubscribing
     * says whether it is on screen.
     */
    private NewChapterBatchSubscribeView batchSubscribeView = null;
    private boolean isBatchSubscribing = false;
    /**
     * Same lazy pattern as the batch view; isVipShowing is cleared by its onHidden callback and by
     * handleBackPress.
     */
    private VipSubscribeView vipSubscribeView = null;
    private boolean isVipShowing = false;
    /**
     * Epub purchase view, inflated once by showCouponDialog; isEpubSubscribing is cleared through
     * its onViewHidden callback.
     */
    private NewEpubSubscribeView epubSubscribeView = null;
    private boolean isEpubSubscribing = false;
    /**
     * Chapter ids bought or downloaded while this screen is open; a set, so repeated callbacks for
     * one chapter keep a single entry, and handleBackPress posts them on exit.
     */
    private Set<Integer> downloadedChapterIds = null;

    /**
     * Cache for getReadChapterId; -1 means not yet looked up or no read status stored, and in both
     * cases the next call queries again.
     */
    private int readChapterId = -1;

    /**
     * Recomputed on every updateChapterList; requestChapterDownload uses its id, when set, as the
     * chapter from which to price batch subscribing.
     */
    private BookChapterModel firstLockedChapter = null;

    /**
     * 从起始章节开始查找第一个未购买的vip章节
     */
    private void findFirstLockedChapter() {
        // Reset first so that a list without a locked chapter leaves the field null, not a chapter
        // from an older list.
        firstLockedChapter = null;
        if (chapterList == null) {
            return;
        }
        // Local copy of the field; the search starts at that chapter, or at the top of the list
        // when it is zero or less.
        int startChapterId = this.startChapterId;
        boolean startFind = startChapterId <= 0;
        // Walks the current order of chapterList, so in descending order it finds the locked
        // chapter nearest the start going backwards. Example: start id 42 with chapters 40 free,
        // 41 vip unbought, 42 free, 43 vip unbought gives 43, because 41 comes before the start. A
        // start id missing from the list gives null.
        for (BookChapterModel chapterModel : chapterList) {
            //确定起始章节
            if (startChapterId > 0 && chapterModel != null && chapterModel.id == startChapterId) {
                startFind = true;
            }
            if (startFind && chapterModel != null) {
                if (chapterModel.vip > 0 && chapterModel.buy <= 0) {
                    firstLockedChapter = chapterModel;
                    return;
                }
            }
        }
    }


    /**
     * True only when the remote close switch is off, the user is vip or super vip, inApp is 1 and
     * the book is not sold whole; the click then queues a plain download instead of opening a
     * purchase flow.
     */
    private boolean shouldShowDownloadOnly() {
        return !ReadConfigUtil.isDownloadOnlyCloseEnabled()
                && (VipUtil.isVip() || VipUtil.isSuperVip())
                && (inApp == 1) && !BuyTypes.isWholeBuy(buyType);
    }


    /**
     * Picks the purchase flow for the download button. The subscribe guide comes first and its
     * confirm calls back into this method. A whole-buy book that is not yet bought goes to
     * vouchers and then the epub view; a bought one goes to an undownloaded-chapter count. Other
     * books go to SubscribeApi or to a face-value request.
     */
    private void startBatchDownload() {
        if (showSubscribeGuideIfNeeded()) return;
        if (buyType == 1 || buyType == 2) {
            // Not bought: when vouchers are enabled the list is fetched and handleVoucherList
            // opens the epub view with it; otherwise the view opens with no coupons.
            if(hasBuy == 0){
                if(ReadConfigUtil.isVoucherEnabled()) {
                    showLoading(null);
                    ChapterPresenter.getInstance().requestVoucherList(voucherTag, 2, bookId);
                }else{
                    showCouponDialog(null);
                }
            }else{
                //查询未下载章节数
                BookCachePresenter.getInstance().requestUndownloadedCount(bookId, "BookChapterFragment" + bookId);
            }
        } else {
            // Example: a click at 10000 ms is taken and recorded, one at 10500 ms is dropped
            // without updating the time, and one at 11100 ms is taken again.
            if (lastClickTime > 0 && (System.currentTimeMillis() - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // With batch subscribing enabled and inApp 1 the shared SubscribeApi flow runs;
            // otherwise a face-value request is sent, and handleChapterSubFaceValueList answers it
            // by opening the batch view.
            boolean is_batch_buy = ReadConfigUtil.isBatchSubscribeEnabled()&&inApp == 1;//是否多章订阅

            if(is_batch_buy){
                subscribeChapters(bookId);
            }else{
                requestChapterDownload(true, "bcf_req_batch_subscribe");
            }
        }
    }

    private void startDownloadOnly(boolean isShowToast) {
        // The label is set at once; onProgressChanged replaces it with progress text when
        // DownloadManager reports progress for this book.
        downloadButton.setText(R.string.download_only);
        DownloadManager.getInstance().startDownload(bookId, "BookChapterFragment",isShowToast);
    }

    /**
     * audioFlagCache is -1 until the first call, then 0 or 1; the book detail is checked first and
     * the shelf entry second. buildChapterListWithVolumes calls this for every chapter, so the
     * cache avoids repeated lookups, and a cached value is never checked again.
     */
    private boolean isAudioBook() {
        if (audioFlagCache >= 0) {
            return audioFlagCache == 1;
        }
        BookDetailModel bookDetailModel = BookCachePresenter.getInstance().getBookDetail(getBookId());
        if (bookDetailModel != null && bookDetailModel.getAudio_flag() == 1) {
            audioFlagCache = 1;
        } else {
            BookShelfModel inShelf = BookShelfDao.getInstance().queryById(getBookId());
            if (inShelf != null && inShelf.audio_flag == 1) {
                audioFlagCache = 1;
            } else {
                audioFlagCache = 0;
            }
        }
        return audioFlagCache == 1;
    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        this.isInitialLoad = false;
        scrollPosition = 0;
        ChapterDataManager.getInstance().requestChapterPage(bookId, pageIndex + 1, "cf");

    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srl_chapter);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_chapter);
        listHeader = (TextView) rootView.findViewById(R.id.tv_list_header);
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.layout_download);
        downloadLayout.setOnClickListener(this);
        downloadIcon = (ImageView) rootView.findViewById(R.id.iv_download);
        downloadButton = (TextView) rootView.findViewById(R.id.btn_download);
        fastScrollBar = (RecyclerViewFastScrollBar) rootView.findViewById(R.id.fastScrollBar);
        stateView = (StateView) rootView.findViewById(R.id.stateView);
        // The download bar appears only in full mode; in other modes it stays gone and its click
        // handler is never reached.
        if (UserUtils.isFullMode()) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 订阅引导弹框，已弹出则返回true
     */
    private boolean showSubscribeGuideIfNeeded() {
        if (VipUtil.isVip()) {
            if ((inApp == 2 || inApp == 4 || inApp == 1)
                    && PrefConfig.getSubscribeGuideShowCount() < ReadConfigUtil.getSubscribeGuideLimit()
                    && !PrefConfig.isSubscribeGuideConfirmed()) {
                if (subscribeGuideDialog == null) {
                    subscribeGuideDialog = new SubscribeGuideDialog(getActivity());
                    subscribeGuideDialog.setStatInfo(getPageName(), getPageId(), "wkr2306", "wkr230601", "wkr230602");
                    subscribeGuideDialog.setConfirmListener(new SubscribeGuideDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PrefConfig.setSubscribeGuideConfirmed(true);
                            startBatchDownload();
                        }
                    });
                }
                subscribeGuideDialog.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getInt("book_id", -1);
            upackRecId = bundle.getString("upack_rec_id");
            cpackUniRecId = bundle.getString("cpack_uni_rec_id");
        }
        if (bookId < 0) {
            ToastUtil.showToast(getContext(), "参数错误");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // The host receives this fragment when it implements BookChapterHost; the cast is done
        // only after the instanceof check.
        if (getActivity() instanceof BookChapterHost) {
            ((BookChapterHost) getActivity()).setCurrentFragment(this);
        }
        // The ad config must be read before the first load, because the download button state and
        // the click path both read it.
        downloadAdConfig = ReadConfigUtil.getDownloadBookAfterVideoConfig();
        loadChapterList(true, true);
        // Registered here and removed in onDestroy so that progress for this book updates the
        // button label.
        DownloadManager.getInstance().addProgressListener(this);

    }

    /**
     * Results come back as a BookChapterInfoEvent tagged BOOK_CHAPTER_FRAGMENT; the
     * "increment_download" string is the same tag that handleChapterListDownload checks to choose
     * the incremental handler.
     */
    private void loadChapterList(boolean start, boolean start_refresh) {
        ChapterDataManager.getInstance().loadChapterList(start, start_refresh,
                bookId, EventTags.BOOK_CHAPTER_FRAGMENT, "increment_download");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_chapter, container, false);
        initViews();

        stateView.setStateListener(this);

        stateView.showLoading();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isInitialLoad = true;
        headerHeight = DensityUtil.dp2px(getContext(), 30);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ChapterItemDecoration(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (chapterAdapter == null) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int firstItem = layoutManager.findFirstVisibleItemPosition();
                fastScrollBar.setPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                View firstView = layoutManager.findViewByPosition(firstItem);
                if (firstView == null) {
                    return;
                }
                int realPosition = firstItem;
                Object tag = firstView.getTag(R.id.data_position);
                if (tag != null) {
                    realPosition = Integer.parseInt(tag.toString());
                }
                BookChapterModel currentItem = chapterAdapter.getItem(realPosition);
                // The first visible row is itself a volume row, so the header shows that volume
                // and sits in place.
                if (currentItem != null && currentItem.type == 1) {
                    listHeader.setText(currentItem.name);
                    listHeader.setTranslationY(0);
                } else {
                    BookChapterModel nextChapter = chapterAdapter.getItem(realPosition + 1);
                    if (nextChapter != null && nextChapter.type == 1) {
                        View secondView = layoutManager.findViewByPosition(firstItem + 1);
                        // The next volume row has reached the top, so the header switches to that
                        // volume before the row scrolls away.
                        if (secondView.getTop() <= 0) {
                            // while displaying the first item in a volume, the list header reached its top
                            listHeader.setText(nextChapter.name);
                            listHeader.setTranslationY(0);
                        } else {
                            BookVolumeModel volume = findVolumeById(currentItem.volume_id);
                            if (volume != null) {
                                listHeader.setText(volume.name);
                            } else {
                                listHeader.setText("");
                            }
                            // The gap is smaller than the header, so the header slides up by the
                            // missing amount and makes room for the incoming volume row.
                            if (secondView.getTop() < headerHeight) {
                                listHeader.setTranslationY(secondView.getTop() - headerHeight);
                            } else {
                                listHeader.setTranslationY(0);
                            }
                        }
                    } else {
                        // Neither row starts a volume, so the header shows the current chapter's
                        // volume name, or empty text when the volume is unknown.
                        BookVolumeModel volume = findVolumeById(currentItem.volume_id);
                        if (volume != null) {
                            listHeader.setText(volume.name);
                        } else {
                            listHeader.setText("");
                        }
                        listHeader.setTranslationY(0);
                    }
                }
                // With no volume to name (a book without volumes) the header is hidden, so that it
                // covers no chapter row.
                listHeader.setVisibility(listHeader.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // The fast scroll bar follows this RecyclerView; onScrolled also keeps its position up to
        // date.
        fastScrollBar.setRecyclerView(recyclerView);
    }

    /**
     * Opens the epub purchase view, only for buyType 1 or 2; for other values the callback is
     * built and nothing is shown. couponList may be null. The view is inflated and given a
     * callback only on its first call, so later calls keep using that first callback object.
     */
    public void showCouponDialog(List<CouponBean> couponList) {
        EpubSubscribeCallback callback = new EpubSubscribeCallback() {

            @Override
            public void onHideLoading() {
                dismissLoading();
            }

            @Override
            public String getPageCode() {
                return BookChapterFragment.this.getPageId();
            }

            @Override
            public void onViewHidden() {
                // Clearing the flag stops onResume and handleBackPress from forwarding to a view
                // that is already hidden.
                isEpubSubscribing = false;
            }

            @Override
            public void onPayCancel() {

            }

            @Override
            public void onPayFailed() {

            }

            @Override
            public void onLoadingMessage(String loadingMsg) {
                BookChapterFragment.this.showLoading(loadingMsg);
            }

            @Override
            public void onWholeBuySuccess(BuyWholeBookRespBean.DataBean data, String useVoucherCode) {
                ToastUtil.show(getString(R.string.subscribe_success));
                // For whole-buy books the fragment records the purchase and consumes the voucher
                // that was used, so the next click takes the bought branch of startBatchDownload.
                if(buyType == 1 || buyType==2) {
                    hasBuy = 1;
                    //销毁当前使用的优惠券
                    ChapterCache.getInstance().consumeVoucher(bookId, useVoucherCode);
                }
            }

            @Override
            public Activity getActivity() {
                return BookChapterFragment.this.getActivity();
            }

            @Override
            public String getSourceId() {
                return BookChapterFragment.this.getPageName();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BookChapterFragment.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onVipTipsClicked() {
                openVipPayment("wkr230105_EPUB");
            }
        };
            // The ViewStub lives in the activity layout; once inflated it leaves the hierarchy,
            // which is why the inflated view is kept in a field instead of being looked up again.
            if (buyType == 1 || buyType == 2) {
                if (epubSubscribeView == null) {
                    epubSubscribeView = (NewEpubSubscribeView) ((ViewStub) getActivity()
                            .findViewById(R.id.viewStub_new_subscribe_epub)).inflate();
                    epubSubscribeView.setEpubSubscribeHelper(callback);
                }

                epubSubscribeView.setStatParams(upackRecId, cpackUniRecId);
                // hasBuy is converted by BookMarkUtils.fromHasBuy, and isAllDownloaded comes from
                // the last undownloaded-count event.
                epubSubscribeView.setPurchaseData(bookType, bookId, price, 0L, "BookChapter", "wkr70401",
                        readChapterId, inApp, BookMarkUtils.fromHasBuy(hasBuy), isAllDownloaded, couponList, null);

                isEpubSubscribing = true;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_download) {
            try {
                StatManager.getInstance().reportClick(getPageName(), getPageId(), "wkr2302", "wkr230201", bookId,
                        query(), System.currentTimeMillis(), -1, null);
                ReadConfig readConfig = new ReadConfig(bookId);
                // A download ad type of 2 turns the ad path off for this book, as does a missing
                // config or a stored ad count that has reached the configured limit.
                int showCouponIndex = readConfig.getDownloadAdType();
                if (showCouponIndex != 2 && downloadAdConfig != null && ReaderPrefs.getDownloadAdCount() < downloadAdConfig.getCount()) {
                    // A book already in the download queue only gets a toast, so it is never
                    // queued twice.
                    if (DownloadManager.getInstance().isInDownloadList(getBookId())) {
                        ToastUtil.show(getString(R.string.has_join_download_list));
                        return;
                    }
                    final int prizeType = downloadAdConfig.getPrize_type();
                    final int prizeNum = downloadAdConfig.getPrize_num();
                    // The dialog is built once; its listener keeps the prize type and number read
                    // on the click that built it.
                    if (adDialog == null) {
                        adDialog = new ConfirmDialog(getActivity());
                        adDialog.setContentText(getString(R.string.read_ad_download_book_tips));
                        adDialog.setConfirmText(getString(R.string.read_ad));
                        adDialog.setCancelText(getString(R.string.read_ad_cancel));
                        adDialog.setListener(new ConfirmDialog.AdDownloadDialogListener() {
                            @Override
                            public void onCancel() {
                                StatManager.getInstance().reportClick(getPageName(), "wkr224",
                                        "wkr22401", "wkr2240101",
                                        getBookId()
                                        , query(), System.currentTimeMillis(), -1, null);
                            }

                            @Override
                            public void onConfirm() {
                                showRewardVideoAd(1, prizeType, prizeNum);
                                StatManager.getInstance().reportClick(getPageName(), "wkr224",
                                        "wkr22401", "wkr2240102",
                                        getBookId()
                                        , query(), System.currentTimeMillis(), -1, null);
                            }
                        });
                    }
                    // Both dialog buttons are reported as exposed on every click that reaches the
                    // dialog, even when it is already showing.
                    StatManager.getInstance().reportExposure(getPageName(), "wkr224",
                            "wkr22401", "wkr2240102",
                            getBookId()
                            , query(), System.currentTimeMillis(), -1, null);
                    StatManager.getInstance().reportExposure(getPageName(), "wkr224",
                            "wkr22401", "wkr2240101",
                            getBookId()
                            , query(), System.currentTimeMillis(), -1, null);
                    if (!adDialog.isShowing()) {
                        adDialog.show();
                    }
                } else {
                    // Vip users of an eligible book download directly; everyone else goes through
                    // startBatchDownload and its purchase checks.
                    if (shouldShowDownloadOnly()) {
                        startDownloadOnly(false);
                    } else {
                        startBatchDownload();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chapter_menu, menu);
        MenuItem sort = menu.findItem(R.id.action_sort);
        if (sort != null && sort.getActionView() != null) {
            TextView text = (TextView) sort.getActionView();
            text.setText(sortOrder == 1 ? getString(R.string.positive_sort) : getString(R.string.reverse_sort));
            try {
                JSONObject object = new JSONObject();
                object.put("sort", sortOrder == 1 ? 1 : 0);
                StatManager.getInstance().reportExposure(getPageName(), getPageId(),
                        "wkr2303", "wkr230301",
                        getBookId(), query(), System.currentTimeMillis(), -1, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Toggles between 1 and 2, updates the label and reports the click; the list is
            // rebuilt only when both chapters and volumes have been loaded.
            sort.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //switch sort direction
                    if (sortOrder == 1) {
                        sortOrder = 2;
                    } else {
                        sortOrder = 1;
                    }
                    ((TextView) view).setText(sortOrder == 1 ? getString(R.string.positive_sort) : getString(R.string.reverse_sort));
                    //report it
                    try {
                        JSONObject object = new JSONObject();
                        object.put("sort", sortOrder == 1 ? 1 : 0);
                        StatManager.getInstance().reportClick(getPageName(), getPageId(),
                                "wkr2303", "wkr230301",
                                getBookId(), query(), System.currentTimeMillis(), -1, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (chapterList != null && volumeList != null) {
                        sortChapters();
                        List<BookChapterModel> itemList = buildChapterListWithVolumes();
                        // Resetting to 0 makes the re-sorted list open at its top, which is the
                        // last chapter when the order is descending.
                        scrollPosition = 0;
                        updateChapterList(itemList, false);
                    }
                }
            });
        }
    }

    /**
     * Sorts both lists in place by seq_id in the direction sortOrder has at this moment;
     * chapterList must be sorted before buildChapterListWithVolumes reads it.
     */
    private void sortChapters() {
        Collections.sort(volumeList, volumeComparator);
        Collections.sort(chapterList, chapterComparator);
    }

    /**
     * Builds the adapter rows by inserting a synthetic row (type 1, id and volume_id set to the
     * volume id, volume name) each time the volume changes between kept chapters. Example:
     * chapters in volumes 5, 5, 7 give [V5, c1, c2, V7, c3]. A chapter whose volume is not in
     * volumeList gets no volume row. For audio books, chapters that are not audio chapters are
     * skipped.
     */
    private List<BookChapterModel> buildChapterListWithVolumes() {
        List<BookChapterModel> itemList = new ArrayList<BookChapterModel>();
        BookVolumeModel currentVolume = null;
        //是听书书籍，过滤非语音章节
        for (BookChapterModel chapterModel : chapterList) {
            if (isAudioBook() && chapterModel.is_audio_chapter == 0) {
                continue;
            }
            // A volume that comes back after another volume gets a second volume row, because only
            // the volume of the previous kept chapter is compared.
            if (currentVolume == null || currentVolume.id != chapterModel.volume_id) {
                if (currentVolume != null) {
                    currentVolume = null;
                    // current volume defined, but not equal to this chapter's volume, so we find the correct volume of this chapter
                    for (BookVolumeModel volume : volumeList) {
                        if (volume != null && volume.id == chapterModel.volume_id){
                            currentVolume = volume;
                            break;
                        }
                    }
                } else {
                    currentVolume = null;
                    // first time, current volume not defined, we start find the first volume
                    for (BookVolumeModel volume : volumeList) {
                        if (volume != null && volume.id == chapterModel.volume_id){
                            currentVolume = volume;
                            break;
                        }
                    }
                }

                // Volume rows use the volume id as their id; onChapterClick skips rows of type 1,
                // so that id is never opened as a chapter.
                if (currentVolume != null) {
                    BookChapterModel chapter = new BookChapterModel();
                    chapter.type = 1;
                    chapter.volume_id = chapter.id = currentVolume.id;
                    chapter.name = currentVolume.name;
                    itemList.add(chapter);
                }
            }
            itemList.add(chapterModel);
        }
        return itemList;
    }

    /**
     * Compares by seq_id only and reads sortOrder on every call. Example: seq 3 against seq 5
     * gives -1 in ascending order and 1 in descending order; equal seq ids give 0.
     */
    private Comparator<BookChapterModel> chapterComparator = new Comparator<BookChapterModel>() {
        @Override
        public int compare(BookChapterModel lhs, BookChapterModel rhs) {
            if (lhs.seq_id > rhs.seq_id) {
                return sortOrder == 1 ? 1 : -1;
            } else if (lhs.seq_id < rhs.seq_id) {
                return sortOrder == 1 ? -1 : 1;
            }
            return 0;
        }
    };

    /**
     * Same seq_id rule as the chapter comparator, so volumes and chapters always flip together.
     */
    private Comparator<BookVolumeModel> volumeComparator = new Comparator<BookVolumeModel>() {
        @Override
        public int compare(BookVolumeModel lhs, BookVolumeModel rhs) {
            if (lhs.seq_id > rhs.seq_id) {
                return sortOrder == 1 ? 1 : -1;
            } else if (lhs.seq_id < rhs.seq_id) {
                return sortOrder == 1 ? -1 : 1;
            }
            return 0;
        }
    };

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (balanceDialog != null && balanceDialog.isShowing()) {
            balanceDialog.dismiss();
            balanceDialog = null;
        }
        if (batchSubscribeView != null) {
            batchSubscribeView.release();
        }
        if (epubSubscribeView != null) {
            epubSubscribeView.clearHelper();
        }
        if(vipSubscribeView != null){
            vipSubscribeView.releaseHelper();
        }
        DownloadManager.getInstance().removeProgressListener(this);
        super.onDestroy();
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected String getFragmentName() {
        return "BookChapterFragment";
    }

    @Override
    protected String getPageId() {
        // Page code used in every stats report and handed to the overlay helpers as their page
        // code.
        return "wkr23";
    }

    @Override
    protected boolean shouldReportPage() {
        return true;
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        loadChapterList(true, true);
    }

    @Override
    public void onResume() {

        super.onResume();
        if (isBatchSubscribing && batchSubscribeView != null) {
            batchSubscribeView.onActivityResume();
        }
        if (isEpubSubscribing && epubSubscribeView != null) {
            epubSubscribeView.onResume();
        }
        if (isVipShowing&&vipSubscribeView!=null) {
            vipSubscribeView.refreshPayResult();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing unless the user's vip option is open; the answer arrives in
     * handleVipListRequest, which matches it by the fromField tag.
     */
    public void openVipPayment(String fromField) {
        if (!UserUtils.getUser().isVipOpen()) {
            return;
        }

        showLoading(null);

        ChargePresenter.getInstance().requestVipList(fromField, "read");
    }

    @Override
    public boolean handleBackPress() {
        if (isBatchSubscribing) {
            if (batchSubscribeView != null && batchSubscribeView.isSubscribing()) {
                return true;
            }
            dismissBatchSubscribe();
            return true;
        }
        if (isEpubSubscribing) {
            if (epubSubscribeView != null && epubSubscribeView.isPurchasing()) {
                return true;
            }
            dismissEpubSubscribe();
            return true;
        }
        if(vipSubscribeView != null && isVipShowing){
            if(vipSubscribeView != null){
                vipSubscribeView.hide();
            }
            isVipShowing = false;
            return true;
        }
        if (downloadedChapterIds != null && downloadedChapterIds.size() > 0) {
            ChapterListDownloadEvent chapterListDownloadEvent = new ChapterListDownloadEvent();
            List<Integer> downloadedList = new ArrayList<>();
            downloadedList.addAll(downloadedChapterIds);
            chapterListDownloadEvent.setDownloadedChapterIds(downloadedList);
            org.greenrobot.eventbus.EventBus.getDefault().post(chapterListDownloadEvent);
        }
        return false;
    }

    @Override
    public void onChapterClick(BookChapterModel chapterModel) {
        if (chapterModel.type != 1 && chapterModel.id >= 1) {
            BookCachePresenter.getInstance().markBookOpened(bookId);
            if (isAudioBook()) {
                ActivityNavigator.openAudioReaderWithChapter(getContext(), bookId, chapterModel.id);
            } else {
                ActivityNavigator.openReadBookChapterTrack(getContext(), bookId, chapterModel.id, upackRecId, cpackUniRecId);
            }

        }
    }

    @Override
    public void onBuyChapter(int chapterId) {
        startActivityForResult(new Intent(getContext(), com.zennora.reader.activity.DownloadActivity.class).putExtra("wkwnreader.intent.extra.BOOK_ID", bookId).putExtra("wkwnreader.intent.extra.CHAPTER_ID", chapterId), 205);
    }

    @Override
    public void onLoadFinished() {

    }

    /**
     * Linear search; returns null for a null or empty list or for an id that is not there.
     */
    private BookVolumeModel findVolumeById(int volumeId) {
        if (volumeList != null && !volumeList.isEmpty()) {
            for (BookVolumeModel volume : volumeList) {
                if (volume != null && volume.id == volumeId) {
                    return volume;
                }
            }
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocalloadChapters(BookChapterInfoEvent event) {
        if (EventTags.BOOK_CHAPTER_FRAGMENT.equals(event.getTag())) {
            List<BookChapterModel> items = event.getBookChapterModels();
            this.chapterList = items;
            if (items == null || items.isEmpty()) {
                updateChapterList(null, event.isFirstLoad());
                return;
            }
            this.volumeList = event.getBookVolumeModels();
            if (sortOrder != 1) {
                sortChapters();
            }
            List<BookChapterModel> itemList = buildChapterListWithVolumes();
            // The read position is worked out until a start chapter id of 1 or more is found, then
            // kept for later loads. Only chapter rows (type 0) match. Example: read chapter 42
            // sitting at row 7 behind two volume rows gives readChapterPosition 7; with no read
            // status the position stays 0.
            if (!(startChapterId >= 1 && readChapterPosition >= 0)) {//未设置章节id
                startChapterId = getReadChapterId();
                if (startChapterId != -1) {
                    for (int i = 0; i < itemList.size(); i++) {
                        BookChapterModel model = itemList.get(i);
                        if (model != null && model.type == 0 && model.id == startChapterId) {
                            readChapterPosition = i;
                            break;
                        }
                    }
                }
            }

            updateChapterList(itemList, event.isFirstLoad());
        }
    }

    //获取上次阅读章节id
    private int getReadChapterId(){
        if(readChapterId==-1) {
            BookReadStatusModel readStatus = BookCachePresenter.getInstance().getReadStatus(bookId);
            if (readStatus == null) {
                readChapterId = -1;
            } else if (isAudioBook()) {
                readChapterId = readStatus.ting_chapter_id;
            } else {
                readChapterId = readStatus.chapter_id;
            }
        }
        return readChapterId;
    }

    /**
     * While pull-to-refresh is running, binding waits for the header to finish its closing
     * animation and then calls this method again, which now takes the other branch. Binding is
     * posted to the view queue and skipped when the fragment is not resumed, so data that arrives
     * while paused is not shown until the next load.
     */
    private void updateChapterList(final List<BookChapterModel> itemList, final boolean isFirstLoad) {
        // The locked-chapter search uses chapterList, not itemList, so volume rows never match.
        findFirstLockedChapter();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setOnMultiPurposeListener(new SubscribeCompleteListener() {
                @Override
                public void onHeaderFinish(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean is_success) {
                    updateChapterList(itemList, isFirstLoad);
                }
            });
            refreshLayout.finishRefresh();
        } else {
            downloadButton.post(new Runnable() {
                @Override
                public void run() {
                    if(!isResumed()) return;
                    if(chapterAdapter==null){
                        chapterAdapter = new ChapterListAdapter(getContext());
                        chapterAdapter.setOnChapterClickListener(BookChapterFragment.this);
                    }
                    if(recyclerView.getAdapter()!=chapterAdapter){
                        recyclerView.setAdapter(chapterAdapter);
                    }
                    chapterAdapter.setData(itemList, startChapterId);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Rows visible on one screen; the fast scroll bar shows only when the list
                    // holds more rows than that.
                    final int pageSize = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
                    if (chapterAdapter.getItemCount() > pageSize) {
                        fastScrollBar.setVisibility(View.VISIBLE);
                    } else {
                        fastScrollBar.setVisibility(View.GONE);
                    }
                    // Ascending order on first load scrolls to the read chapter; in every other
                    // case it goes to scrollPosition.
                    if (sortOrder == 1) {
                        scrollToChapter(itemList, isInitialLoad ? readChapterPosition : scrollPosition, isFirstLoad);
                    } else {
                        scrollToChapter(itemList, scrollPosition, isFirstLoad);
                    }
                    // A non-empty bind ends the first-load state and hides the StateView; the page
                    // exposure is reported once per fragment instance.
                    if (chapterAdapter.getItemCount() > 0) {
                        isInitialLoad = false;
                        stateView.hide();
                        if (!hasReportedExposure) {
                            StatManager.getInstance().reportExposure(getPageName(), getPageId(),
                                    "wkr2302", "wkr230201",
                                    bookId, query(), System.currentTimeMillis(), -1, null);
                            hasReportedExposure = true;
                        }
                    } else {
                        stateView.showNoData();
                    }
                }
            });
        }

    }

    /**
     * Guards the one-time exposure report in updateChapterList; it is never reset, so refreshes do
     * not report again.
     */
    boolean hasReportedExposure = false;

    /**
     * @param fromTop        if true the chapter will be placed on top of the screen
     */
    private void scrollToChapter(List<BookChapterModel> itemList, int startChapterId, boolean fromTop) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        BookChapterModel firstChapter = itemList.get(0);
        BookChapterModel wantedChapter = null;
        if (startChapterId >= 0 && startChapterId < itemList.size()) {
            wantedChapter = itemList.get(startChapterId);
        }
        int newItemVolumeId = 0;
        if (wantedChapter != null && wantedChapter.volume_id != firstChapter.volume_id && startChapterId >= 0) {
            for (int i = startChapterId; i >= 0; i--) {
                BookChapterModel chapterModel = itemList.get(i);
                if (chapterModel != null && chapterModel.type == 1) {
                    newItemVolumeId = i;
                    break;
                }
            }
        }
        BookChapterModel header = chapterAdapter.getItem(newItemVolumeId);
        if (header != null) {
            listHeader.setText(header.name);
        }
        if (startChapterId >= 0) {
            final int firstItem;
            final int targetPos;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int count = recyclerView.getAdapter().getItemCount();
            if (fromTop) {
                // Aims one row above the target, clamped to the list. Example: index 7 gives
                // targetPos 6; when row 6 is a chapter row it is scrolled 26dp past the top so
                // that row 7 lands just under the sticky header.
                targetPos = startChapterId - 1 < 0 ? 0 : (startChapterId - 1 > count - 1 ? count - 1 : startChapterId - 1);
                final BookChapterModel mode = chapterAdapter.getItem(targetPos);
                if (mode == null || mode.type == 1) {
                    layoutManager.scrollToPositionWithOffset(targetPos, 0);
                } else {
                    layoutManager.scrollToPositionWithOffset(targetPos, -DensityUtil.dp2px(getContext(), 26));
                }
                fastScrollBar.setPosition(targetPos);
            } else {
                // Centres the target: jump near it first, then smooth-scroll. Example: visible
                // rows 0 to 10 (pageSize 10) and index 50 give targetPos 45, a jump to 35 and a
                // smooth scroll to 55.
                firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                final int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                final int pageSize = lastItem - firstItem;
                targetPos = startChapterId - (pageSize / 2) < 0 ? 0
                        : (startChapterId - (pageSize / 2) > count - 1 ? count - 1 : startChapterId - (pageSize / 2));
                layoutManager.scrollToPosition(targetPos == 0 ? pageSize * 2 : targetPos - pageSize);
                int smoothPos = targetPos > 0 ? targetPos + lastItem - firstItem : targetPos;
                layoutManager.smoothScrollToPosition(recyclerView, null, smoothPos);
            }
        }
    }

    @Override
    public void onProgressChanged(int bookId, int progress) {
        if (this.bookId != bookId) {
            return;
        }
        downloadLayout.setClickable(false);
        downloadButton.setText(String.format(getResources().getString(R.string.downloading_progress_ex), progress));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleChapterSubFaceValueList(final ChapterSubscribeFaceValueRespBean event) {
        if ("bcf_req_batch_subscribe".equals(event.getTag()) || "bcf_ref_batch_subscribe".equals(event.getTag())) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (event.getCode() == 0) {
                    final ChapterSubscribeFaceValueRespBean.DataBean data = event.getData();
                    if (data == null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtil.show(getString(R.string.load_failed_retry), true);
                                dismissBatchSubscribe();
                            }
                        });
                        return;
                    }
                    // The chapter list passed to the view starts from the seq_id of the chapter
                    // the server priced; when that chapter is not stored locally, seq 0 is used.
                    final boolean allDownloaded = BookCachePresenter.getInstance().isBookDownloaded(bookId);
                    BookChapterModel wantedChapter = ChapterDao.getInstance(bookId).getChapter(data.getChapter_id());
                    int currentChapterSeqId = 0;
                    if (wantedChapter != null) {
                        currentChapterSeqId = wantedChapter.seq_id;
                    }
                    final List<BookChapterModel> chapterList = ChapterDao.getInstance(bookId).getChapterList(currentChapterSeqId);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if ("bcf_req_batch_subscribe".equals(event.getTag())) {
                                showBatchSubscribeView(data, allDownloaded, true, chapterList);
                            } else {
                                showBatchSubscribeView(data, allDownloaded, false, chapterList);
                            }
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // Codes 201000 and 201001 have their own messages; any other failure
                            // gets the generic retry toast, and in every failure case the batch
                            // view is closed.
                            switch (event.getCode()) {
                                case 201000:
                                    ToastUtil.showToast(R.string.book_not_found);
                                    break;
                                case 201001:
                                    ToastUtil.showToast(R.string.chapter_not_found);
                                    break;
                                default:
                                    ToastUtil.show(getString(R.string.load_failed_retry), true);
                                    break;
                            }
                            dismissBatchSubscribe();
                        }
                    });
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDownloadRespEvent(BookDownloadRespBean data) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (data.getCode() != 0) {
            return;
        }
        BookDownloadRespBean.DataBean dataBean = data.getData();
        if(dataBean == null || dataBean.getBookId() != bookId){
            return;
        }
        loadChapterList(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookLeftFreeTime(BookLeftFreeTimeEvent event) {
        this.bookType = event.getBookType();
        this.hasBuy = event.getHasBuy();
        this.price = event.getPrice();
        this.buyType = event.getBuyType();
        this.inApp = event.getInApp();
        this.hasLocal = event.getHasLocal();
        this.noLocalCount = event.getNoLocalCount();
        boolean disable_dl=event.isDisable_dl();
        updateDownloadButton(disable_dl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterListDownload(ChapterListDownloadRespBean respBean) {
        if ("increment_download".equals(respBean.getTag())) {
            handleIncrementChapterList(respBean);
        } else {
            handleFullChapterList(respBean);
        }
    }

    /**
     * Success reloads from local storage; failure shows a network toast for code -3, otherwise a
     * retry toast, and switches the StateView to retry.
     */
    private void handleFullChapterList(ChapterListDownloadRespBean respBean) {
        ChapterListDownloadRespBean.DataBean data = respBean.getData();
        if (data != null && data.getBookId() == bookId) {
            if (respBean.getCode() == 0) {
                loadChapterList(true, false);
            } else {
                if (respBean.getCode() == -3) {
                    ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
                } else {
                    ToastUtil.showToast(WKRApplication.getInstance(), R.string.load_failed_retry);
                }
                stateView.showRetry();
            }
        }
    }

    /**
     * Success reloads without restarting from the top (start false); failure only ends the refresh
     * spinner and keeps the current list.
     */
    private void handleIncrementChapterList(ChapterListDownloadRespBean respBean) {
        ChapterListDownloadRespBean.DataBean data = respBean.getData();
        if (data != null && data.getBookId() == bookId) {
            if (respBean.getCode() == 0) {
                loadChapterList(false, false);
            } else {
                if (respBean.getCode() == -3) {
                    ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
                } else {
                    ToastUtil.showToast(WKRApplication.getInstance(), R.string.load_failed_retry);
                }
                refreshLayout.finishRefresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUndownloadedChaptersCountEvent(UndownloadedChaptersCountEvent event) {
        if(!("BookChapterFragment"+bookId).equals(event.getTag().toString())){
            return;
        }
        if (event.getBookId() != bookId) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            if(loadingDialog != null) {
                dismissLoading();
            }
            int count = event.getCount();
            // A count of -1 counts as not all downloaded. Example: 0 gives true, 3 gives false, -1
            // gives false.
            if (count != -1 && count <= 0) {
                isAllDownloaded = true;
            } else {
                isAllDownloaded = false;
            }
            showCouponDialog(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVoucherList(final VoucherListByFieldRespBean event) {
        if (!voucherTag.equals(event.getTag())) {
            return;
        }
        dismissLoading();
        List<CouponBean> couponList = null;
        if (event.getCode() == 0 && event.hasData()) {
            VoucherListByFieldRespBean.DataBean dataBean = event.getData();
            couponList = dataBean.getItems();
        }
        showCouponDialog(couponList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChapterBatchDownloadOnlyEvent(ChapterBatchDownloadOnlyEvent event) {
        if(bookId!=event.getBookId()){
            return;
        }
        hasLocal = 1;
        noLocalCount = 0;
        downloadLayout.setEnabled(false);
        downloadButton.setText(R.string.has_download);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVipListRequest(VipListRespBean respBean) {
        if (!"wkr230105".equals(respBean.getTag()) && !"wkr230105_EPUB".equals(respBean.getTag())) {
            return;
        }
        dismissLoading();
        if (respBean.getCode() == 0 && respBean.hasData()) {
            int payType = 0;//1=批量支付，2=epub阅读全本
            String type = String.valueOf(respBean.getTag());
            if("wkr230105".equals(type)){
                payType = 1;
            }else if("wkr230105_EPUB".equals(type)){
                payType = 2;
            }
            showVipSubscribe(respBean.getData(),payType);
        } else {
            String msg = null;
            // For code -3 the server message is not used and the generic retry text is shown
            // instead.
            if (respBean.getCode() != -3) {
                msg = respBean.getMessage();
            }
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.load_failed_retry);
            }
            ToastUtil.show(msg);
        }
    }

    /**
     * 弹出vip订阅页面
     */
    private void showVipSubscribe(VipListRespBean.DataBean dataBean, int payType) {
        if (vipSubscribeView == null) {
            vipSubscribeView = (VipSubscribeView) ((ViewStub) getActivity().findViewById(R.id.viewStub_buy_vip)).inflate();
            vipSubscribeView.setVipSubscribeHelper(new VipSubscribeView.VipSubscribeHelper() {
                @Override
                public Activity getActivity() {
                    return BookChapterFragment.this.getActivity();
                }

                @Override
                public String extSourceId() {
                    return BookChapterFragment.this.getPageName();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    BookChapterFragment.this.startActivityForResult(intent, requestCode);
                }

                @Override
                public String pageCode() {
                    return BookChapterFragment.this.getPageId();
                }

                @Override
                public void showLoading(String loadingMsg) {
                    BookChapterFragment.this.showLoading(loadingMsg);
                }

                @Override
                public void onVipSuccess() {
                }

                @Override
                public void hideLoading() {
                    dismissLoading();
                }

                @Override
                public void onGiveUp(int type) {
                    if(type==2){//epubToast领取
                        if(ReadConfigUtil.isVoucherEnabled()) {
                            showLoading(null);
                            ChapterPresenter.getInstance().requestVoucherList(voucherTag, 2, bookId);
                        }else{
                            showCouponDialog(null);
                        }
                    }
                }

                @Override
                public void onVipDismissed(int id) {
                    startBatchDownload();
                }
                @Override
                public void onHiding(int id) {
                    if(id == 1){//弹框
                        if(batchSubscribeView!=null){
                            batchSubscribeView.show();
                            isBatchSubscribing = true;
                        }
                    }else if(id == 2){//toast
                        if(epubSubscribeView!=null){
                            epubSubscribeView.show();
                            isEpubSubscribing = true;
                        }
                    }
                }

                @Override
                public void onHidden() {
                    isVipShowing = false;
                }
            });
        }
        vipSubscribeView.setExtra(upackRecId, cpackUniRecId);
        vipSubscribeView.show(dataBean, bookId, 0, inApp, payType, "wkr230105");
        isVipShowing = true;
    }

    /**
     * （新）弹出批量订阅页面
     */
    private void showBatchSubscribeView(final ChapterSubscribeFaceValueRespBean.DataBean data, boolean allDownloaded, boolean isBatchRequest, List<BookChapterModel> chapterList) {
        BatchSubscribeCallback callback = new BatchSubscribeCallback() {
            @Override
            public Activity getActivity() {
                return BookChapterFragment.this.getActivity();
            }

            @Override
            public String extSourceId() {
                return BookChapterFragment.this.getPageName();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BookChapterFragment.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public String pageCode() {
                return BookChapterFragment.this.getPageId();
            }

            @Override
            public void showLoading(String loadingMsg) {
                BookChapterFragment.this.showLoading(loadingMsg);
            }

            @Override
            public void dismissLoading() {
                BookChapterFragment.this.dismissLoading();
            }

            @Override
            public void onViewHidden() {
                isBatchSubscribing = false;
            }

            @Override
            public void onChapterDownloaded(int chapter_Id) {
                // Each bought or downloaded chapter is marked in the adapter and recorded for the
                // event handleBackPress posts.
                if (chapterAdapter != null) {
                    chapterAdapter.updateBoughtChapter(chapter_Id, 1);
                }
                if (downloadedChapterIds == null) {
                    downloadedChapterIds = new HashSet<>();
                }
                downloadedChapterIds.add(chapter_Id);

            }

            @Override
            public void onChaptersSubscribed(List<Integer> chapterIds) {
                if (chapterIds != null && chapterAdapter != null) {
                    chapterAdapter.updateBoughtChapters(chapterIds, 1);
                }
                if (chapterIds != null) {
                    if (downloadedChapterIds == null) {
                        downloadedChapterIds = new HashSet<>();
                    }
                    for (Integer chapterId : chapterIds) {
                        downloadedChapterIds.add(chapterId);
                    }
                }
            }

            @Override
            public void onExpose(boolean isExpo) {

            }

            @Override
            public void openVipPage() {
                openVipPayment("wkr230105");
            }

            @Override
            public void onBalanceNotEnough() {
                // Opens the balance dialog with the user's current balance when a purchase cannot
                // be paid.
                showBalanceDialog();
            }
        };
        if (batchSubscribeView == null) {
            batchSubscribeView = (NewChapterBatchSubscribeView) ((ViewStub) getActivity().findViewById(R.id.viewStub_new_batch_subscribe_chapter)).inflate();
            batchSubscribeView.setBatchSubscribeListener(callback);
        }
        batchSubscribeView.setStatParams(upackRecId, cpackUniRecId);
        batchSubscribeView.setData("BookChapter", "wkr230201",
                bookId, startChapterId, allDownloaded, data, isBatchRequest, false, inApp,null,chapterList);
        isBatchSubscribing = true;
    }

    /**
     * The flag is cleared even when the view was never inflated, so handleBackPress cannot keep
     * returning true for it.
     */
    private void dismissBatchSubscribe() {
        if (isBatchSubscribing) {
            if (batchSubscribeView != null) {
                batchSubscribeView.hideWithAnimation(null);
            }
            isBatchSubscribing = false;
        }
    }

    /**
     * Same rule as dismissBatchSubscribe, for the epub view.
     */
    private void dismissEpubSubscribe() {
        if (isEpubSubscribing) {
            if (epubSubscribeView != null) {
                epubSubscribeView.hideView(null);
            }
            isEpubSubscribing = false;
        }
    }

    private void showLoading(String loadingMsg) {
        showLoadingDialog(loadingMsg, false);
    }

    private void dismissLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Does nothing while the activity is missing or finishing; the dialog is created once and
     * reused, and an empty message shows its default text.
     */
    private void showLoadingDialog(String loadingMsg, boolean canceledOnTouchOutside) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        if (TextUtils.isEmpty(loadingMsg)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(loadingMsg);
        }
    }

    private void showBalanceDialog() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (balanceDialog == null) {
                balanceDialog = new BalanceDialog(activity);
            }
            balanceDialog.showBalance(User.get().getBalance());
        }
    }

    /**
     * Clears the reward manager's state before each show. A granted reward clears the book's
     * download flag, reports completion, queues the download with a toast and increases the stored
     * ad count, which onClick compares with the configured limit.
     */
    private void showRewardVideoAd(int isClose, int rewardActionType, final int prizeNum) {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            RewardAdManager.getInstance().resetState();
            final VideoPageConfig videoPageConfig = new VideoPageConfig();
            videoPageConfig.setIs_close(isClose);
            videoPageConfig.setRewardActionType(rewardActionType);
            videoPageConfig.setScenes(15);
            RewardAdManager.getInstance().showRewardVideo(getActivity(), -1, 5, videoPageConfig, new RewardAdCallback() {
                @Override
                public void onAdShown(int code, WFADRespBean.DataBean.AdsBean adBean, int type) {
                    super.onAdShown(code, adBean, type);
                }

                @Override
                public void onAdClicked(WFADRespBean.DataBean.AdsBean adBean) {
                    super.onAdClicked(adBean);
                    RewardAdManager.getInstance().reportClick(-1, -1, adBean, RewardAdManager.getInstance().getSessionId(),
                            videoPageConfig.getRewardActionType(), prizeNum, 0, null, videoPageConfig);
                }

                @Override
                public void onAdRequesting(int code) {
                    super.onAdRequesting(code);
                    ToastUtil.show(BookChapterFragment.this.getString(R.string.requesting_reward_video));
                }

                @Override
                public void onAdClosed(WFADRespBean.DataBean.AdsBean adBean, boolean rewarded, int code) {
                    super.onAdClosed(adBean, rewarded, code);
                }

                @Override
                public void onRewarded(WFADRespBean.DataBean.AdsBean adBean, int code) {
                    super.onRewarded(adBean, code);
                    BookCachePresenter.getInstance().updateBookDownloadFlag(bookId, 0);
                    RewardAdManager.getAdReporter().reportAdCompleted(-1, -1, adBean, RewardAdManager.getInstance().getSessionId(),
                            0, code, videoPageConfig.getRewardActionType(), prizeNum, "", 0, null, videoPageConfig);
                    BookChapterFragment.this.startDownloadOnly(true);
                    ReaderPrefs.increaseDownloadAdCount(BookChapterFragment.this.getBookId());
                    ToastUtil.show(BookChapterFragment.this.getString(R.string.has_join_download_list));
                }
            });
        }
    }

    /**
     * Starts the shared subscribe flow for this book; bought chapters update the adapter and are
     * added to downloadedChapterIds, the same as in the batch view callback.
     */
    private void subscribeChapters(int bookId) {
        SubscribeApi.SubscribeParamsBuilder builder = new SubscribeApi.SubscribeParamsBuilder(bookId);
        builder.setItemCode("wkr230201");
        builder.setCpackUniRecId(cpackUniRecId);
        builder.setUpackRecId(upackRecId);
        SubscribeApi.Params params = builder.build();
        SubscribeApi.getInstance().subscribe(getActivity(), params, new SubscribeCallback() {

            @Override
            public void onChaptersBought(List<Integer> chapterIds) {
                super.onChaptersBought(chapterIds);
                if (chapterIds != null && chapterAdapter != null) {
                    chapterAdapter.updateBoughtChapters(chapterIds, 1);
                }
                if (chapterIds != null) {
                    if (downloadedChapterIds == null) {
                        downloadedChapterIds = new HashSet<>();
                    }
                    for (Integer chapterId : chapterIds) {
                        downloadedChapterIds.add(chapterId);
                    }
                }
            }

            @Override
            public void onChapterBought(int chapter_Id) {
                super.onChapterBought(chapter_Id);
                if (chapterAdapter != null) {
                    chapterAdapter.updateBoughtChapter(chapter_Id, 1);
                }
                if (downloadedChapterIds == null) {
                    downloadedChapterIds = new HashSet<>();
                }
                downloadedChapterIds.add(chapter_Id);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 205 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Integer> chapterIds = data.getIntegerArrayListExtra("ids");
            ArrayList<Integer> buy_ids =  data.getIntegerArrayListExtra("buy_ids");
            ChapterListDownloadEvent chapterListDownloadEvent = new ChapterListDownloadEvent();
            if (chapterIds!=null&&!chapterIds.isEmpty()) {
                chapterListDownloadEvent.setDownloadedChapterIds(chapterIds);
            }
            if (buy_ids!=null&&!buy_ids.isEmpty()) {
                chapterListDownloadEvent.setBoughtChapterIds(buy_ids);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(chapterListDownloadEvent);
            if (chapterAdapter != null) {
                chapterAdapter.updateDownloadedChapters(chapterIds, 1);
            }
            if (chapterAdapter != null) {
                chapterAdapter.updateBoughtChapters(buy_ids, 1);
            }
        }else if(requestCode == 207 && resultCode == Activity.RESULT_OK){
            org.greenrobot.eventbus.EventBus.getDefault().post(new ChangeChoosePayEvent());
        }

        stateView.onActivityResult(requestCode, resultCode, data);
    }

    // 音频属性缓存
    private int audioFlagCache = -1;

    /**
     * In network check mode 0 an offline device only gets a toast. The face-value request starts
     * at the first locked chapter when there is one. Example: start chapter 42 and first locked
     * chapter 43 send 43; with no locked chapter, 42 is sent.
     */
    private void requestChapterDownload(boolean showLoading, String oprTag) {
        if (UserUtils.getNetworkCheckMode() == 0 && !NetworkUtil.isNetworkConnected(getContext())) {
            ToastUtil.show(getString(R.string.network_exception_tips), true);
            return;
        }
        if (showLoading) {
            showLoading(null);
        }
        BookCachePresenter.getInstance().requestSubscribeFaceValue(bookId, firstLockedChapter == null ? startChapterId : firstLockedChapter.id, oprTag);
    }

    /**
     * Posted so that it runs on the UI thread after pending layout. A disabled download turns off
     * all three views. Otherwise, a running download shows its progress and blocks clicks. With no
     * local copy the label offers download, with missing chapters it offers an update, and with
     * everything local it reads downloaded and is disabled.
     */
    private void updateDownloadButton(final boolean disable_dl) {
        downloadButton.post(new Runnable() {
            @Override
            public void run() {
                if (disable_dl) {
                    downloadLayout.setEnabled(false);
                    downloadIcon.setEnabled(false);
                    downloadButton.setEnabled(false);
                    return;
                }
                downloadLayout.setEnabled(true);
                downloadIcon.setEnabled(true);
                downloadButton.setEnabled(true);
                downloadLayout.setClickable(true);
                // Without download-only eligibility and without an ad config the plain download
                // label is shown and progress is not checked.
                if (!shouldShowDownloadOnly() && downloadAdConfig == null) {
                    downloadButton.setText(R.string.download_only);
                    return;
                }
                int remaining = DownloadManager.getInstance().getDownloadProgress(bookId);
                if (remaining > 0) {
                    downloadLayout.setClickable(false);
                    downloadButton.setText(String.format(getResources().getString(R.string.downloading_progress_ex), remaining));
                } else {
                    if(hasLocal == 0){
                        downloadButton.setText(R.string.download_only);
                    }else if (noLocalCount > 0){
                        downloadButton.setText(R.string.download_update);
                    }else{
                        downloadLayout.setEnabled(false);
                        downloadButton.setText(R.string.has_download);
                    }
                }
            }
        });
    }

}
