/*
 * Drives the audiobook player screen for one book: it resolves the book detail from the local
 * database or a network request, binds to the shared audio player to mirror playback state, and
 * lets the user pick chapters, speed, a sleep timer and shelf status. initContent parses the
 * intent, builds views and listeners, then calls loadBookDetail. showBookDetail renders the detail
 * and then calls initData, which binds the player, and syncChapterList, which fills chapterList on
 * a worker thread and posts the result to the UI thread. Detail, shelf and free-time results
 * arrive as EventBus events on the main thread. onResume reloads the top countdown ad and the
 * bottom ad for non-VIP users on every resume, and hides both containers for VIP users.
 */
package com.zennora.reader.audioreader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.ProgressListener;
import com.zennora.reader.audio.CountDownListener;
import com.zennora.reader.audioplayer.adapter.AudioChapterAdapter;
import com.zennora.reader.audio.AudioPlayerHelper.AudioPlayListener;
import com.zennora.reader.audio.report.AudioViewReport;
import com.zennora.reader.audio.report.BroadcastReport;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.RecommendSettingActivity;
import com.zennora.reader.ad.bases.listener.NativeAdListener;
import com.zennora.reader.ad.bases.listener.OnNativeAdListener;
import com.zennora.reader.ad.bases.openbase.AdSlot;
import com.zennora.reader.ad.core.base.WXAdvNativeAd;
import com.zennora.reader.ad.shell.LianWxAd;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.audioreader.model.IndexedValue;
import com.zennora.reader.audioreader.model.PlayerComponents;
import com.zennora.reader.audioreader.model.SpeedOption;
import com.zennora.reader.audioreader.model.TimingOption;
import com.zennora.reader.bean.FreeAudioBookAdConf;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.dialog.AdCloseDialog;
import com.zennora.reader.dialog.ChapterListDialog;
import com.zennora.reader.dialog.SpeedDialog;
import com.zennora.reader.dialog.TimingDialog;
import com.zennora.reader.event.GetFreeAudioBookEvent;
import com.zennora.reader.json.AccountJsonConverter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.mvp.model.AudioBookFreeTimeBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookDetailRespBean;
import com.zennora.reader.mvp.model.RespBean.LastUpdateChapterInfoBean;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DateUtil2;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.ExposureScrollListener;
import com.zennora.reader.view.StateView;
import com.zennora.reader.view.TextSeekBar;
import com.zennora.reader.view.TomatoImageGroup;
import com.zennora.reader.view.WKLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 听书播放页
 */
public class AudioReaderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Switches between loading, retry and hidden states; its retry callback calls loadBookDetail
     * again.
     */
    private StateView stateView;
    private View toolbarButton;
    private TextView freeTimeReminder;         // 免费时长提醒
    private TomatoImageGroup bookCover;
    private TextView bookName;
    // 倍速
    private TextView speedText;
    // 进度条
    private TextSeekBar seekBar;
    private View chapterButton;
    private TextView chapterNameText;          // 共xxx章

    private View previousButton;               // 上一首
    private ImageView startPauseButton;        // 暂停播放
    private View nextButton;                   // 下一首
    // 定时
    private View timingButton;
    private TextView timingText;
    private TextView addShelfButton;           // 加入书架
    private RecyclerView recyclerView;

    private BookDetailModel bookDetail;        // 书籍详情
    private AudioChapterAdapter chapterAdapter;
    private List<AudioChapterInfo> chapterList;// 章节列表
    /**
     * Built in showBookDetail as the finish label, " 更新至" and the latest chapter name, and passed
     * to the chapter dialog. Until detail is shown it stays empty.
     */
    private String latestChapterText = "";     // 最新章节
    /**
     * The chapter this page asks the player for. It is set when a new chapter is built in
     * bindPlayback, by onChapterChanged, and by the previous and next fallback paths in onClick.
     */
    private AudioChapterInfo currentChapter;

    private ChapterListDialog chapterDialog;   // 列表弹窗
    private TimingDialog timingDialog;         // 定时弹窗
    private SpeedDialog speedDialog;           // 倍速弹窗
    /**
     * Filled by loadTimingOptions from initData, so it is null until book detail has been shown
     * once.
     */
    private List<TimingOption> timingOptions;  // 定时配置
    /**
     * Holds quarter-speed counts 2 to 8 in order, so the entry for count n sits at index n - 2,
     * which the speed dialog lookup in onClick depends on.
     */
    private List<SpeedOption> speedOptions;    // 倍速配置

    private View loadingView;
    private View readBookButton;

    /**
     * A value of 0 or less makes parseIntent fail, and initContent then finishes the activity.
     */
    private int bookId;
    /**
     * A value of 0 means "not resolved yet"; getAudioBookId fills it, and onNewIntent resets it to
     * 0 when the book changes.
     */
    private int audioBookId;
    /**
     * A value of 0 means no specific chapter was requested. bindPlayback then accepts whatever
     * chapter of this book is already playing.
     */
    private int chapterId;

    /**
     * Compared in reportLaunchFromItem to decide whether a broadcast click is reported.
     */
    private String fromItemCode; // 上层点击的itemcode

    public static String TAG = "AudioReaderActivity";

    /**
     * Intent extra keys read by parseIntent and onNewIntent; the book and chapter ids are read as
     * ints.
     */
    public static String EXTRA_BOOK_ID = "audio_book_id";
    public static String EXTRA_CHAPTER_ID = "audio_chapter_id";
    public static String EXTRA_FROM_ITEMCODE = "audio_from_itemcode";

    /**
     * Returned by AudioPlayerManager.bindService. bindPlayback unbinds the previous one before
     * binding again, and onDestroy unbinds it.
     */
    private PlayerComponents playbackConnection;   // 播放器组件
    private AudioViewReport statPresenter;         // 听书页全局上报

    private BroadcastReport adTracker;             // 入口来源上报
    private FreeAudioBookAdConf freeAdConf;        // 免费听书配置
    /**
     * Set when the user picks the remove-ads option in the close dialog. onResume reads it to send
     * a single report once the user has become VIP.
     */
    private boolean hasClosedAdDialog;             // 点击了免广告入口

    private FrameLayout topAdContainer;            // 顶部倒计时广告容器
    private AudioReaderAdSinglePageWithSDK topAdView; // 顶部倒计时广告视图
    private AudioReaderAdSinglePageWithSDK bottomAdView; // 底部广告视图
    private FrameLayout bottomAdContainer;         // 底部广告容器
    private WXAdvNativeAd topAd;                   // 顶部广告对象
    private WXAdvNativeAd bottomAd;                // 底部广告对象
    /**
     * Starts as the VIP state at entry, so a user who is already VIP never triggers the
     * post-upgrade report. It is set to true after that report is sent.
     */
    private boolean hasReportedAdShown;            // 免广告状态上报标记
    /**
     * The top ad close icon opens the close dialog only while this is true. loadTopAd sets it to
     * true first and to false only while a countdown runs.
     */
    private boolean topAdCountdownDone;            // 顶部广告关闭倒计时已结束
    /**
     * Read from config in loadTopAd and decremented once per second by freeTimeCountdown.
     */
    private long remainingFreeSeconds = 0;         // 顶部广告关闭倒计时秒数

    /**
     * Builds options for quarter-speed counts 2 through 8, that is 0.5x to 2.0x in 0.25 steps.
     * Each option gets the count i for both constructor arguments, and onSpeedSelected reads it
     * back through getValue().
     */
    private void loadSpeedOptions() {
        speedOptions = new ArrayList<>();
        for(int i = 2; i <= 8; i++) {
            speedOptions.add(new SpeedOption(i, i));
        }
    }

    // 创建定时配置
    private void loadTimingOptions() {
        // The type values 0, 1 and 2 match the cases in updateTimingText: off, end of current
        // chapter, and a millisecond countdown. For example, 15 * 60 * 1000 gives 900000 ms.
        timingOptions = new ArrayList<>();
        // 关闭定时
        timingOptions.add(new TimingOption(0, 0, 0));
        // 听完本章
        timingOptions.add(new TimingOption(1, 1, 0));
        // 15分钟停止
        timingOptions.add(new TimingOption(2, 2, 15 * 60 * 1000));
        // 30分钟停止
        timingOptions.add(new TimingOption(3, 2, 30 * 60 * 1000));
        // 1小时停止
        timingOptions.add(new TimingOption(4, 2, 60 * 60 * 1000));
        // 1.5小时停止
        timingOptions.add(new TimingOption(5, 2, 90 * 60 * 1000));
    }

    // 更新免费时长提醒文案
    private void updateFreeTimeText() {
        // A remaining time of zero or below is shown as a formatted 0, so the reminder never
        // displays a negative value.
        long remainingTime = AudioPlayerManager.getRemainingListenTime();
        if (remainingTime > 0) {
            freeTimeReminder.setText(String.format(getString(R.string.audio_book_free_time_reminder), DateUtil2.formatFreeTime(remainingTime)));
        } else {
            freeTimeReminder.setText(String.format(getString(R.string.audio_book_free_time_reminder), DateUtil2.formatFreeTime(0)));
        }
    }

    /**
     * 获取章节列表
     */
    private void syncChapterList() {
        // Runs off the UI thread because it reads the local chapter cache and downloads chapter
        // data. Only the final list is handed to saveChapterList, which posts its view work back
        // to the UI thread.
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                BookCachePresenter bookCachePresenter = BookCachePresenter.getInstance();
                // An incremental download is used only when chapters already exist locally and the
                // cache allows an incremental sync. In every other case, including a first visit
                // with zero local chapters, the full list is downloaded. The list is then re-read
                // from the cache either way.
                int localCount = bookCachePresenter.getLocalChapterCount(getBookId());
                boolean hasLocalIncSync = bookCachePresenter.canIncSync(getBookId());
                if (localCount > 0 && hasLocalIncSync) {
                    LogUtil.d("sync_dev", "syncChapterList==>downloadChapterListIncSync");
                    ChapterCache.getInstance().downloadChapterListInc(getBookId());
                } else {
                    LogUtil.d("sync_dev", "syncChapterList==>downloadChapterListSync");
                    ChapterCache.getInstance().downloadChapterList(getBookId(), true);
                }
                List<BookChapterModel> chapter = bookCachePresenter.getChapterList(getBookId());
                saveChapterList(chapter);
            }
        });
    }

    /**
     * 渲染书籍详情，展示列表
     */
    private void showBookDetail(BookDetailModel detailRespBean) {
        // A null detail, for example after a failed save, leaves the page on the retry state and
        // skips both binding the player and syncing chapters.
        if (detailRespBean == null) {
            stateView.showRetry();
            return;
        }

        // Stored before initData runs, because initData and bindPlayback read the cover from it.
        bookDetail = detailRespBean;

        // 构建列表数据
        List<IndexedValue> sectionList = new ArrayList<>();
        // 插入详情
        sectionList.add(new IndexedValue(1, detailRespBean));
        //解析最新章节数据
        if (!TextUtils.isEmpty(bookDetail.getLast_update_chapter())) {
            // last_update_chapter holds JSON. It is parsed only when non-empty, so
            // getLastUpdateChapterBean() may stay null, and the next line checks for that.
            AccountJsonConverter converter = new AccountJsonConverter();
            LastUpdateChapterInfoBean bean;
            bean = converter.fromJson(bookDetail.last_update_chapter, LastUpdateChapterInfoBean.class);
            bookDetail.setLastUpdateChapterBean(bean);
        }

        // For example, a finish label "连载" and a latest chapter "第10章" give "连载 更新至第10章". Without
        // a parsed chapter the text ends at " 更新至".
        latestChapterText = bookDetail.getFinish_cn() + " 更新至" +
                (bookDetail.getLastUpdateChapterBean() == null ? "" : bookDetail.getLastUpdateChapterBean().getName());

        //详情信息
        chapterAdapter.setData(sectionList);
        // The adapter data was just replaced, so the exposure listener is reset and can report the
        // new items again.
        chapterListScrollListener.reset(recyclerView);

        stateView.hide();

        // 进入听书页的上报
        StatParams params = new StatParams();
        // The entry report sends the playing chapter's previous-chapter id, if any, together with
        // the book id.
        AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
        if (chapterInfo != null) {
            params.put("chapter_id", chapterInfo.getPrevChapterId());
        }
        params.put("bookid", getBookId());
        StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010544", getBookId(), query()
                , System.currentTimeMillis(), params);

        // 渲染数据
        initData();
        // 开始同步章节列表
        syncChapterList();
    }

    /**
     * 更新加入书架按钮状态
     *
     * @return 是否已经加入书架
     */
    private boolean updateShelfButton() {
        // 判断是否已经存在
        BookShelfModel bookShelfModel = BookShelfDao.getInstance().queryById(getBookId());
        // A row that exists but has deleted != 0 counts as not on the shelf, so the button stays
        // enabled for re-adding.
        if (bookShelfModel == null || bookShelfModel.deleted != 0) {
            addShelfButton.setText("加入书架");
            addShelfButton.setEnabled(true);
            return false;
        } else {
            addShelfButton.setText("已在书架");
            addShelfButton.setEnabled(false);
            return true;
        }
    }

    /**
     * 更新定时按钮和文案
     *
     * @param timingOption 定时配置
     * @param leftTime     剩余时间毫秒
     */
    private void updateTimingText(@Nullable TimingOption timingOption, long leftTime) {
        // A null option is treated as type 0. Any unknown type also falls to the default "定时"
        // label.
        int optionType = timingOption == null ? 0 : timingOption.getType();
        switch (optionType) {
            case 1:
                timingText.setText("听完当前章");
                break;
            case 2:
                timingText.setText(DateUtil2.formatCountdown(leftTime));
                break;
            case 0:
            default:
                timingText.setText("定时");
        }
    }

    /**
     * 设置章节切换按钮状态
     */
    private void updateChapterButtons() {
        // Without a loaded chapter list the buttons are left as they are. onFirstChapter,
        // onLastChapter and onChapterChanged from the player also set them.
        if (chapterList == null || chapterList.isEmpty()) {
            return;
        }

        // Only the playing chapter is compared. If nothing is playing, the buttons are not
        // changed.
        AudioChapterInfo playingChapter = AudioPlayerManager.getCurrentChapter();

        if (playingChapter != null) {
            AudioChapterInfo firstChapter = chapterList.get(0);

            // Previous is disabled when the playing chapter is the first list entry, and next when
            // it is the last. For a one-chapter list both are disabled.
            if (firstChapter == null || firstChapter.getChapterId() == playingChapter.getChapterId()) {
                previousButton.setEnabled(false);
            } else {
                previousButton.setEnabled(true);
            }

            AudioChapterInfo lastChapter = chapterList.get(chapterList.size() - 1);

            if (lastChapter == null || lastChapter.getChapterId() == playingChapter.getChapterId()) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * 上报页面事件
     */
    private void trackPageEvent(String eventCode, JSONObject data) {
        // Only the event code reaches the stats call; the data argument is not forwarded.
        // Exceptions are caught here so reporting cannot interrupt the caller.
        try {
            StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, eventCode
                    , getBookId(), null, System.currentTimeMillis(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件
     */
    private void trackClick(String sectionCode, String positionCode) {
        trackEvent(sectionCode, positionCode, null);
    }

    /**
     * 推广位点击事件
     */
    private void trackEvent(String sectionCode, String positionCode, JSONObject data) {
        // Position -1 is passed as the item index. Any exception from the stats layer is caught
        // and printed instead of propagating into the click handler.
        try {
            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), sectionCode, positionCode, getBookId()
                    , query()
                    , System.currentTimeMillis(), -1, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推广位曝光
     */
    private void trackExposure(String sectionCode, String positionCode) {
        trackExposureWithExtra(sectionCode, positionCode, null);
    }

    /**
     * 推广位扩展曝光
     */
    private void trackExposureWithExtra(String sectionCode, String positionCode, JSONObject extra) {
        try {
            StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), sectionCode, positionCode, getBookId(),
                    query(), System.currentTimeMillis(), -1, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示广告关闭弹窗
     */
    private void showAdCloseDialog(WXAdvNativeAd ad, View adView) {
        // The dialog offers three actions: remove ads (goes to the VIP page), close this ad, or
        // open recommendation settings. Each action reports a click under section wkr18109 before
        // dismissing.
        AdCloseDialog dialog = new AdCloseDialog(this);
        dialog.setListener(new AdCloseDialog.AdCloseListener() {
            @Override
            public void onRemoveAdClick(Dialog d, View v) {
                trackClick("wkr18109", "wkr1810901");
                d.dismiss();
                // Set before navigating so that onResume, on returning from the VIP page, can send
                // the one-time report if the user is now VIP.
                hasClosedAdDialog = true;
                ActivityNavigator.openVip(AudioReaderActivity.this, "wkr1810901");
            }

            @Override
            public void onCloseAd(Dialog d, View v, int which) {
                trackClick("wkr18109", "wkr1810903");
                d.dismiss();
                // The ad SDK is notified of the close only when the ad object and its inner ad
                // exist. The container view is hidden regardless.
                if (ad != null && ad.getAd() != null) {
                    ad.getAd().onAdClosed();
                }
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onSettingClick(Dialog d, View v) {
                trackClick("wkr18109", "wkr1810904");
                d.dismiss();
                RecommendSettingActivity.startActivity(AudioReaderActivity.this);
            }
        });
        // The dismiss listener is empty, so dismissing by back or outside touch has no side effect
        // beyond closing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
        // All three options are reported as exposed as soon as the dialog is shown, not when the
        // user looks at them.
        trackExposure("wkr18109", "wkr1810901");
        trackExposure("wkr18109", "wkr1810903");
        trackExposure("wkr18109", "wkr1810904");
    }

    /**
     * 渲染封面、倍速等页面数据
     */
    private void initData() {
        // This runs after an asynchronous detail load, so the views are not touched if the
        // activity is already closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        bookCover.setData(bookDetail.getCover(), bookDetail.mark);
        // When getAudioBookId resolves to the same id as the page's book, there is no separate
        // text book to open, so the read-book button is hidden.
        if (getBookId() == getAudioBookId()) {
            readBookButton.setVisibility(View.GONE);
        } else {
            readBookButton.setVisibility(View.VISIBLE);
        }

        // The stored speed is a count of quarters. 4 means 1.0x and shows the default label; an
        // even count such as 6 gives "1.5倍速"; an odd count such as 5 gives "1.25倍速".
        int quarterSpeed = ReaderSettings.getInstance().getAudioBookSpeed(getBookId());
        LogUtil.i(TAG, "audioSpeed book id: " + getBookId() + "quaters: " + quarterSpeed);
        if (quarterSpeed == 4) {
            speedText.setText("语速设置");
        } else if (quarterSpeed % 2 == 0) {
            speedText.setText(String.format("%.1f倍速", quarterSpeed * 0.25f));
        } else {
            speedText.setText(String.format("%.2f倍速", quarterSpeed * 0.25f));
        }

        // Options are rebuilt on each initData call, and the shelf button is re-read from the
        // database, so a reload after onNewIntent reflects the new book.
        bindPlayback();
        loadTimingOptions();
        loadSpeedOptions();
        updateShelfButton();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Must run before any findViewById below. The adapter is also created here, which the
        // exposure listener and showBookDetail rely on.
        setContentView(R.layout.activity_audio_reader);
        // 初始化页面
        stateView = findViewById(R.id.stateView);
        toolbarButton = findViewById(R.id.audio_reader_toolbar_btn);
        freeTimeReminder = findViewById(R.id.audio_reader_free_time_reminder);
        bookCover = findViewById(R.id.head_audio_reader_book_cover);
        bookName = findViewById(R.id.head_audio_reader_book_name);
        speedText = findViewById(R.id.head_audio_reader_book_speed);
        seekBar = findViewById(R.id.head_audio_reader_book_seekBar);
        chapterButton = findViewById(R.id.head_audio_reader_book_chapter_btn);
        chapterNameText = findViewById(R.id.head_audio_reader_book_chapter_name);
        previousButton = findViewById(R.id.head_audio_reader_previous);
        startPauseButton = findViewById(R.id.head_audio_reader_start_pause);
        nextButton = findViewById(R.id.head_audio_reader_next);
        timingButton = findViewById(R.id.head_audio_reader_timing_btn);
        timingText = findViewById(R.id.head_audio_reader_timing_content);
        addShelfButton = findViewById(R.id.head_audio_reader_add_bookshelf);
        recyclerView = findViewById(R.id.audio_reader_recyclerView);
        readBookButton = findViewById(R.id.tv_head_read_book);
        loadingView = findViewById(com.zalroro.ad.yzz.R.id.pb_loading);

        // The chapter adapter is attached empty; showBookDetail later feeds it a single detail
        // section.
        recyclerView.setLayoutManager(new WKLinearLayoutManager(this));
        chapterAdapter = new AudioChapterAdapter(this);
        recyclerView.setAdapter(chapterAdapter);

        topAdContainer = findViewById(R.id.head_audio_reader_adView);
        bottomAdContainer = findViewById(R.id.bottom_audio_reader_adView);

        // 免费时长提醒
        if (freeAdConf != null && !VipUtil.isVip()) {
            // The reminder is shown only when a free-audiobook config exists and the user is not
            // VIP. Its exposure is reported once, here at view setup.
            freeTimeReminder.setVisibility(View.VISIBLE);
            // freeTimeReminder打点
            StatManager.getInstance().onShowEvent(getExtSourceId(), getPageCode(), "wkr18105", "wkr1810501", getBookId(),
                    query(), System.currentTimeMillis(), -1, null);
        } else {
            freeTimeReminder.setVisibility(View.GONE);
        }

        // setFlags replaces all paint flags with the underline flag, so anti-aliasing is turned
        // back on right after.
        speedText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        speedText.getPaint().setAntiAlias(true);
    }

    /**
     * 保存章节列表
     */
    @WorkerThread
    private void saveChapterList(List<BookChapterModel> rawList) {
        // Runs on a worker thread. A new list is built here and swapped in on the UI thread, where
        // all view work is posted.
        if (chapterList == null) {
            // Ensures chapterList is non-null even when the fetched list is empty, because that
            // path returns without replacing it.
            chapterList = new ArrayList<>();
        }

        // On an empty fetch an open chapter dialog is refreshed with a null list, while the count
        // text and buttons keep their old state.
        if (rawList == null || rawList.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 渲染列表弹窗
                    if (chapterDialog != null && chapterDialog.isShowing()) {
                        chapterDialog.setData(latestChapterText, currentChapter, null);
                    }
                }
            });
            return;
        }

        // A new list is filled and then assigned on the UI thread, so readers on the UI thread see
        // either the old list or the complete new one.
        final List<AudioChapterInfo> newChapterList = new ArrayList<>();

        for (BookChapterModel chapterModel : rawList) {
            // Only rows with is_audio_chapter == 1 and type == 0 are kept. For example, a
            // text-only chapter with is_audio_chapter 0 is skipped and is not counted in "共 N 章".
            if (chapterModel == null || chapterModel.is_audio_chapter != 1
                    || chapterModel.type != 0) {
                // 仅保留音频章节
                continue;
            }
            AudioChapterInfo.AudioChapterInfoBuilder builder = new AudioChapterInfo.AudioChapterInfoBuilder();
            builder.setBookId(getBookId());
            builder.setChapterId(chapterModel.id);
            builder.setChapterName(chapterModel.name);
            AudioChapterInfo audioChapterInfo = builder.build();
            audioChapterInfo.setChapterModel(chapterModel);
            newChapterList.add(audioChapterInfo);
        }

        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // From here on, updateChapterButtons and the previous and next fallbacks in
                // onClick compare against this filtered list.
                chapterList = newChapterList;
                // 章节总数
                if (chapterList != null) {
                    chapterNameText.setText("共 " + chapterList.size() + " 章");
                }
                // 渲染列表弹窗
                if (chapterDialog != null && chapterDialog.isShowing()) {
                    chapterDialog.setData(latestChapterText, currentChapter, chapterList);
                }

                // 更新按钮状态
                updateChapterButtons();
            }
        });
    }

    /**
     * Prefers the cached audioBookId. Otherwise it reads the stored detail and uses audio_book_id
     * when audio_flag is 1 and the id is positive, caching that value. In all other cases it falls
     * back to the page's book id without caching.
     */
    private int getAudioBookId() {
        if (audioBookId > 0) {
            return audioBookId;
        }

        // Reads the detail from the database each time the cache is empty, which includes every
        // call for a book that has no separate audio id.
        BookDetailModel detailModel = ChapterDao.getInstance(getBookId()).queryBookDetail(getBookId());
        if (detailModel != null && detailModel.getAudio_flag() == 1) {
            int audioId = detailModel.getAudio_book_id();
            if (audioId > 0) {
                audioBookId = audioId;
                return audioId;
            }
        }
        // Returning the page's book id makes getBookId() == getAudioBookId() true, which initData
        // uses to hide the read-book button.
        return getBookId();
    }

    /**
     * 解析传入参数
     */
    private boolean parseIntent() {
        // A missing extra leaves the field at its previous value, which is 0 on a fresh activity.
        if (getIntent().hasExtra(EXTRA_BOOK_ID)) {
            bookId = getIntent().getIntExtra(EXTRA_BOOK_ID, 0);
        }
        if (getIntent().hasExtra(EXTRA_CHAPTER_ID)) {
            chapterId = getIntent().getIntExtra(EXTRA_CHAPTER_ID, 0);
        }

        // Unlike the ids, the item code is always overwritten and may become null.
        fromItemCode = getIntent().getStringExtra(EXTRA_FROM_ITEMCODE);

        // Only a positive book id counts as a valid launch.
        return bookId > 0;
    }

    /**
     * 连接后台 获取播放器状态
     */
    private void bindPlayback() {
        // 每次进入都更新一次免费时长
        updateFreeTimeText();

        // A previous connection from an earlier initData call, for example after onNewIntent
        // reloads detail, is released before the new listeners are registered.
        if (playbackConnection != null) {
            AudioPlayerManager.unbindService(playbackConnection);
        }

        // Three listeners are registered at once: playback state drives the play button, loading
        // view and chapter buttons; progress drives the seek bar and free-time text; the timer
        // drives the timing label.
        playbackConnection = AudioPlayerManager.bindService(new AudioPlayListener() {
            @Override
            public void onLoading(AudioChapterInfo audioChapterInfo) {
                super.onLoading(audioChapterInfo);
                // 显示加载中
                loadingView.setVisibility(View.VISIBLE);
                startPauseButton.setVisibility(View.GONE);
            }

            @Override
            public void onPrepared() {
                super.onPrepared();
                loadingView.setVisibility(View.GONE);
                startPauseButton.setVisibility(View.VISIBLE);

                // 听书播放中的上报
                StatParams params = new StatParams();
                AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
                if (chapterInfo != null) {
                    params.put("chapter_id", chapterInfo.getPrevChapterId());
                }
                params.put("bookid", getBookId());
                StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr27010545", getBookId(), query()
                        , System.currentTimeMillis(), params);
            }

            @Override
            public void onError(int errorType, int errorCode) {
                super.onError(errorType, errorCode);
                ToastUtil.show(WKRApplication.getInstance().getString(R.string.network_exception_tips));
                loadingView.setVisibility(View.GONE);
                startPauseButton.setVisibility(View.VISIBLE);
                startPauseButton.setSelected(false);
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // Starts playback of currentChapter once the service is connected. currentChapter
                // was set either below in this method or by onChapterChanged.
                AudioPlayerManager.play(currentChapter);
            }

            @Override
            public void onPause() {
                startPauseButton.setSelected(false);
            }

            @Override
            public void onStopped() {
                startPauseButton.setSelected(false);
            }

            @Override
            public void onPlay() {
                startPauseButton.setSelected(true);
            }

            @Override
            public void onCompleted() {
                startPauseButton.setSelected(false);
            }

            @Override
            public void onFirstChapter() {
                previousButton.setEnabled(false);
            }

            @Override
            public void onLastChapter() {
                nextButton.setEnabled(false);
            }

            @Override
            public void onChapterChanged(AudioChapterInfo audioChapterInfo) {
                // A chapter change enables both navigation buttons. onFirstChapter or
                // onLastChapter may disable one of them again afterwards.
                currentChapter = audioChapterInfo;
                bookName.setText(audioChapterInfo == null ? "" : audioChapterInfo.getBookName());
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(int seekPercentage, long playPosition, long playDuration) {
                // The progress is set only when it differs, to avoid redundant seek bar updates.
                // The time labels are refreshed on every tick.
                if (seekBar.getProgress() != seekPercentage) {
                    seekBar.setProgress(seekPercentage);
                }
                seekBar.setTime(playPosition, playDuration);

                // 刷新免费时长
                updateFreeTimeText();
            }
        }, new CountDownListener() {
            @Override
            public void onTimerChanged(@Nullable TimingOption option) {
                // A newly chosen countdown shows its full duration until the first tick arrives;
                // options of other types ignore the time value.
                updateTimingText(option, option == null ? 0 : option.getDuration());
            }

            @Override
            public void onTick(TimingOption option, long leftTime) {
                updateTimingText(option, leftTime);
            }

            @Override
            public void onFinish() {
                // 重置文案
                updateTimingText(null, 0);
            }
        });

        // 如果当前书籍就是正在播放的书籍，设置为播放状态
        AudioChapterInfo playingChapter = AudioPlayerManager.getCurrentChapter();

        // Playback is only resynced, not restarted, when the player already holds a chapter of
        // this book and either no chapter was requested (0) or the playing chapter is the
        // requested one.
        if (playingChapter != null && playingChapter.getBookId() == bookId && (chapterId == 0 || playingChapter.getChapterId() == chapterId)) {
            // 同步播放状态
            startPauseButton.setSelected(AudioPlayerManager.isPlaying());
            // Pushes the playing chapter to the new controller so the views match it without a new
            // play call.
            playbackConnection.getController().onModelChanged(AudioPlayerManager.getCurrentChapter());
            // 更新按钮状态
            updateChapterButtons();

            // 同步进度显示
            if (AudioPlayerManager.getDuration() != 0) {
                // The guard skips this while the duration is 0. For example, position 30000 ms of
                // 120000 ms gives 1.0 * 30000 / 120000 * 100 = 25.
                int progress = (int) (1.0 * AudioPlayerManager.getPosition() / AudioPlayerManager.getDuration() * 100);
                if (seekBar.getProgress() != progress) {
                    seekBar.setProgress(progress);
                }
                seekBar.setTime(AudioPlayerManager.getPosition(), AudioPlayerManager.getDuration());
            }
        } else {
            // 设置当前要读的书籍，等待播放
            AudioChapterInfo.AudioChapterInfoBuilder builder = new AudioChapterInfo.AudioChapterInfoBuilder();
            // Builds a chapter from the book id, the requested chapterId (0 if none) and the
            // cover, and asks the player to play it.
            builder.setBookId(getBookId());
            builder.setChapterId(chapterId);
            builder.setCover(bookDetail.getCover());
            currentChapter = builder.build();
            AudioPlayerManager.play(currentChapter);
        }

        // 同步定时状态
        updateTimingText(AudioPlayerManager.getTimingOption(), AudioPlayerManager.getTimingLeftTime());
    }

    /**
     * 加载书籍详情
     */
    private void loadBookDetail() {
        // The retry state in stateView calls back into this method, so a failed load can be
        // repeated.
        stateView.showLoading();
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                // The local detail is tried first on a worker thread; if found, it is rendered on
                // the UI thread.
                final BookDetailModel detailModel = ChapterDao.getInstance(getBookId()).queryBookDetail(getBookId());
                if (detailModel != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBookDetail(detailModel);
                        }
                    });
                } else {
                    // On a local miss only a request is sent. handleBookDetail renders the result
                    // when a BookDetailRespBean tagged with this book id arrives.
                    BookCachePresenter.getInstance().requestBookDetail(getBookId());
                }
            }
        });
    }

    /**
     * 加载底部广告流图广告
     */
    private void loadBottomAd() {

        //关闭了听书广告功能，不显示广告位
        if (ReadConfigUtil.getAudioBookAdFlag() == 0) {
            return;
        }

        // Without a logged-in account the user id is sent as an empty string; slot "24" requests
        // one ad.
        User.UserAccount mAccount = User.get().getAccount();
        AdSlot adSlot = new AdSlot.Builder()
                .setSlotId("24")
                .setUserID(mAccount != null ? mAccount.id : "")
                .setAdCount(1)
                .setDedupKey(ClickUtils.getDedupKey())
                .build();
        NativeAdListener<List<WXAdvNativeAd>> loadAdListener = new NativeAdListener<List<WXAdvNativeAd>>() {

            @Override
            public void onAdLoadSuccess(List<WXAdvNativeAd> ads) {
                // Only the first ad is used. An empty or null result leaves the container as it
                // was.
                if (ads == null || ads.size() == 0 || ads.get(0) == null) {
                    return;
                }

                // The load completes asynchronously, so the views are not touched once the
                // activity is closing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // Old views are removed first, because onResume reloads this ad on each resume for
                // non-VIP users.
                bottomAdContainer.removeAllViews();
                bottomAdContainer.setVisibility(View.VISIBLE);

                // The ad view reads bottomAd, so it must be assigned before the view binds it.
                bottomAd = ads.get(0);


                bottomAdView = new AudioReaderAdSinglePageWithSDK(AudioReaderActivity.this);
                bottomAdView.inflateAdLayout("", true);
                bottomAdView.setVisiableWithImageCloseBtn(true);

                bottomAdView.bindAd(bottomAd, "");

                bottomAd.setOnNativeAdListener(new OnNativeAdListener() {
                    @Override
                    public void onAdStatus(int i) {
                        LogUtil.d("广告合规", "广告状态：" + i);
                        if (bottomAdView != null && bottomAd != null) {
                            // Status 1 shows "下载中...", status 2 shows "已暂停下载", and any other
                            // status restores the ad's own button text, or empty when it has none.
                            if (i == 1) {
                                bottomAdView.setAdButton("下载中...");
                            } else if (i == 2) {
                                bottomAdView.setAdButton("已暂停下载");
                            } else {
                                bottomAdView.setAdButton(StringUtil.isEmpty(bottomAd.getButtonText()) ? "" : bottomAd.getButtonText());
                            }
                        }

                    }

                    @Override
                    public void onAdShow(View view) {

                    }

                    @Override
                    public void onAdClick(View view) {

                        LogUtil.d("广告合规", "广告点击");

                        if (bottomAd == null) {
                            return;
                        }

                        // A click while the status is 1 pauses the app download. Status 2 is only
                        // logged here.
                        if (bottomAd.getAPPStatus() == 1) {
                            LogUtil.d("广告合规", "下载中： 暂停下载");
                            bottomAd.pauseAppDownload();
                        } else if (bottomAd.getAPPStatus() == 2) {
                            LogUtil.d("广告合规", "暂停下载： 恢复下载");
                        }
                    }

                    @Override
                    public void onAdError(int i, String s) {
                        LogUtil.e("ReadAdSDKHelper", "onAdError -> code : " + i + " msg : " + s);
                    }
                });


                //关闭按钮事件处理
                bottomAdContainer.addView(bottomAdView);
                // The bottom close icon opens the close dialog at any time; unlike the top ad, it
                // has no countdown gate.
                bottomAdView.getIvClose().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAdCloseDialog(bottomAd, bottomAdContainer);
                    }
                });
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                LogUtil.d(TAG, "onAdLoadFailed : code = " + code + " msg = " + msg);
                // A failed load hides the container, so no empty ad slot stays on screen.
                bottomAdContainer.setVisibility(View.GONE);
            }
        };

        LianWxAd.loadAdvNativeAd(adSlot, this, loadAdListener).loadAds();
    }

    /**
     * Created with the looper of the thread that builds the activity. freeTimeCountdown and its
     * cleanup in loadTopAd and onDestroy all go through it.
     */
    private Handler uiHandler = new Handler();
    // 顶部广告关闭按钮倒计时
    public Runnable freeTimeCountdown = new Runnable() {
        @Override
        public void run() {
            // Each run shows the current count, decrements it and schedules itself one second
            // later. For example, a start of 3 shows 3, 2 and 1, then 0 on the fourth run, which
            // also marks the countdown done and stops rescheduling.
            if (remainingFreeSeconds > 0) {
                if (topAdView != null) {
                    topAdView.updateCloseCountdown(remainingFreeSeconds);
                }
                remainingFreeSeconds--;
                uiHandler.postDelayed(this, 1000);
            } else {
                // Reached when the count is 0 or below. It shows 0 and unlocks the close icon.
                topAdView.updateCloseCountdown(0);
                topAdCountdownDone = true;
            }
        }
    };

    /**
     * 加载顶部倒计时广告
     */
    private void loadTopAd() {
        // Marked done first so that the close icon is usable whenever no countdown is started
        // below, for example when the config gives 0 seconds.
        topAdCountdownDone = true;
        if (ReadConfigUtil.getAudioBookAdFlag() == 0) {
            return;
        }

        // The config is refreshed before reading the countdown length, so each load uses the
        // current number of seconds.
        ReadConfigUtil.refreshAudioAdConfig();
        remainingFreeSeconds = ReadConfigUtil.getAudioAdSeconds();

        User.UserAccount mAccount = User.get().getAccount();
        // Same request shape as the bottom ad, but for slot "23".
        AdSlot adSlot = new AdSlot.Builder()
                .setUserID(mAccount != null ? mAccount.id : "")
                .setAdCount(1)
                .setSlotId("23")
                .setDedupKey(ClickUtils.getDedupKey())
                .build();

        NativeAdListener<List<WXAdvNativeAd>> loadAdListener = new NativeAdListener<List<WXAdvNativeAd>>() {

            @Override
            public void onAdLoadSuccess(List<WXAdvNativeAd> ads) {
                if (ads == null || ads.size() == 0 || ads.get(0) == null) {
                    return;
                }

                if (isFinishing() || isDestroyed()) {
                    return;
                }

                topAdContainer.removeAllViews();
                topAdContainer.setVisibility(View.VISIBLE);

                topAd = ads.get(0);

                topAdView = new AudioReaderAdSinglePageWithSDK(AudioReaderActivity.this);
                topAdView.inflateAdLayout("", false);
                topAdView.setVisiableWithImageCloseBtn(true);

                topAdView.bindAd(topAd, "");
                topAd.setOnNativeAdListener(new OnNativeAdListener() {
                    @Override
                    public void onAdStatus(int i) {
                        LogUtil.d("广告合规", "广告状态：" + i);
                        if (topAdView != null && topAd != null) {
                            if (i == 1) {
                                topAdView.setAdButton("下载中...");
                            } else if (i == 2) {
                                topAdView.setAdButton("已暂停下载");
                            } else {
                                topAdView.setAdButton(StringUtil.isEmpty(topAd.getButtonText()) ? "" : topAd.getButtonText());
                            }
                        }

                    }

                    @Override
                    public void onAdShow(View view) {

                    }

                    @Override
                    public void onAdClick(View view) {
                        LogUtil.d("广告合规", "广告点击");

                        if (topAd == null) {
                            return;
                        }

                        if (topAd.getAPPStatus() == 1) {
                            LogUtil.d("广告合规", "下载中： 暂停下载");
                            topAd.pauseAppDownload();
                        } else if (topAd.getAPPStatus() == 2) {
                            LogUtil.d("广告合规", "暂停下载： 恢复下载");
                        }
                    }

                    @Override
                    public void onAdError(int i, String s) {
                        LogUtil.e("ReadAdSDKHelper", "onAdError -> code : " + i + " msg : " + s);
                    }
                });

                //关闭或者倒计时的展示处理
                topAdContainer.addView(topAdView);
                // A countdown starts only for a positive number of seconds. Removing all pending
                // callbacks first prevents a countdown left over from an earlier load from running
                // in parallel and decrementing the same counter twice as fast.
                if (remainingFreeSeconds > 0) {
                    topAdCountdownDone = false;
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.post(freeTimeCountdown);
                }

                topAdView.getIvClose().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps on the close icon are ignored until the countdown has finished.
                        if (topAdCountdownDone) {
                            showAdCloseDialog(topAd, topAdContainer);
                        }
                    }
                });

            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                LogUtil.d(TAG, "onAdLoadFailed : code = " + code + " msg = " + msg);
                topAdContainer.setVisibility(View.GONE);
            }
        };

        LianWxAd.loadAdvNativeAd(adSlot, this, loadAdListener).loadAds();
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        // 跳转纯文阅读
        readBookButton.setOnClickListener(this);
        // 顶部右侧按钮
        toolbarButton.setOnClickListener(this);
        // 免费时长提醒
        freeTimeReminder.setOnClickListener(this);
        // 章节列表
        chapterButton.setOnClickListener(this);
        // 上一首
        previousButton.setOnClickListener(this);
        // 开始 暂停
        startPauseButton.setOnClickListener(this);
        // 下一首
        nextButton.setOnClickListener(this);
        // 定时
        timingButton.setOnClickListener(this);
        // 加入书架
        addShelfButton.setOnClickListener(this);
        // 倍速
        speedText.setOnClickListener(this);

        // While the thumb is dragged, player-driven progress updates are paused, and a seek is
        // issued only on release.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the fromUser flag of the latest onProgressChanged call, so the release handler
            // can tell a user drag from a programmatic update.
            private boolean fromUser = false;
            private long lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.fromUser = fromUser;
                AudioReaderActivity.this.seekBar.updateThumb();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing the progress stops onProgress from moving the thumb under the user's
                // finger. It is resumed in onStopTrackingTouch on every path.
                AudioPlayerManager.pauseProgress();
                // The position before the drag is converted from the percentage and reported later
                // as last_progress.
                lastProgress = AudioPlayerManager.progressToPosition(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek and its report happen only when the last change came from the user; the
                // progress updates are resumed either way.
                if (fromUser) {
                    long duration = AudioPlayerManager.progressToPosition(seekBar.getProgress());
                    AudioPlayerManager.seekTo(duration);
                    AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
                    StatParams extraParams = StatParams.create();
                    extraParams.put("seek_duration", duration);
                    if (chapterInfo != null) {
                        extraParams.put("chapter_id", chapterInfo.getChapterId());
                    }
                    extraParams.put("bookid", getBookId());
                    extraParams.put("last_progress", lastProgress);
                    statPresenter.reportPlayerSettingSleep(extraParams);
                }

                // Must run even when no seek was made, or the seek bar would stop following
                // playback.
                AudioPlayerManager.resumeProgress();
            }
        });

        // The exposure listener is a field whose callback reads chapterAdapter, which initView has
        // created before this line.
        recyclerView.addOnScrollListener(chapterListScrollListener);

        stateView.setStateListener(new StateView.StateListener() {
            @Override
            public void onOpenSettings(int errorCode) {
                ActivityNavigator.openSystemSettingsForResult(AudioReaderActivity.this, errorCode, true);
            }

            @Override
            public void onRetry() {
                loadBookDetail();
            }

            @Override
            public void onEmptyClick() {

            }
        });
    }

    /**
     * 曝光策略 根据不同条目曝光
     */
    private ExposureScrollListener chapterListScrollListener = new ExposureScrollListener(
            new ExposureScrollListener.ExposureListener() {
                @Override
                public void onItemExposed(int position) {
                    // Only items of view type 1, the detail section added in showBookDetail,
                    // trigger the audio list report call.
                    int viewType = chapterAdapter.getItemViewType(position);

                    // 听书曝光任务 仅在Type为1时
                    if (viewType == 1) {
                        statPresenter.cancelAudioListReport();
                    }
                }
            }
    );
    /**
     * A broadcast click is reported only when the launch came from item wkr27010493, using the
     * chapter playing at launch.
     */
    private void reportLaunchFromItem() {
        if ("wkr27010493".equals(fromItemCode)) {
            adTracker.reportBroadcastClick(AudioPlayerManager.getCurrentChapter());
        }
    }

    @Override
    protected void initContent() {
        // Enabled before loadBookDetail, so the detail, shelf and free-time events that follow can
        // be received.
        enableEventBus();

        // An invalid book id closes the page before any view or player is set up.
        if (!parseIntent()) {
            finish();
            return;
        }

        overridePendingTransition(R.anim.bottom_activity_in, R.anim.activity_animation);

        // The reporters and free-ad config must exist before initView, because initView reads
        // freeAdConf to decide on the free-time reminder.
        hasClosedAdDialog = false;
        adTracker = new BroadcastReport();
        statPresenter = new AudioViewReport();
        statPresenter.setPageTag(getStatPageTag());
        freeAdConf = ReadConfigUtil.getFreeAudioBookAdConf();

        // Views come before listeners and before the detail load, because all of these use the
        // fields that initView fills.
        initView();

        bindListeners();

        loadBookDetail();

        reportLaunchFromItem();

        // Taken after setup, so becoming VIP later in this session (through the close dialog) is
        // what the report in onResume detects.
        hasReportedAdShown = VipUtil.isVip();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the exit uses the slide-out animation that matches the entry
        // animation in initContent.
        overridePendingTransition(0, R.anim.bottom_activity_out);
    }

    /**
     * 渲染详情
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookDetail(BookDetailRespBean detailRespBean) {
        // Responses without an Integer tag are ignored. The tag carries the book id of the
        // request.
        Object tag = detailRespBean.getTag();
        if (tag instanceof Integer) {

            // Responses for a different book, for example an earlier request before onNewIntent
            // changed the book, are dropped.
            int bookId = Integer.parseInt(tag.toString());
            if (getBookId() != bookId) {
                return;
            }

            // A response is used only with code 0 and data present. The detail is saved to the
            // cache and then rendered; anything else shows the retry state.
            if (detailRespBean.getCode() == 0 && detailRespBean.hasData()) {
                BookDetailModel detailModel = BookCachePresenter.getInstance().saveBookDetail(getBookId(), detailRespBean.getData());
                showBookDetail(detailModel);
            } else {
                stateView.showRetry();
            }
        }
    }

    /**
     * 更新免费时长
     *
     * @param freeTimeBean 免费时长
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAudioBookFreeTime(AudioBookFreeTimeBean freeTimeBean) {
        // A non-zero code or missing data leaves the stored free time unchanged.
        AudioBookFreeTimeBean.DataBean dataBean = freeTimeBean.getData();
        if (freeTimeBean.getCode() == 0 && dataBean != null) {
            ReaderSettings.getInstance().setAudioBookFreeTime(dataBean.getRemain_duration());
            ReaderSettings.getInstance().setFreeTimeEndReminderUrl(dataBean.getHint_url());
            // The stored value is in seconds and the player takes milliseconds. For example, a
            // remain_duration of 600 becomes 600000.
            AudioPlayerManager.setFreeTime(ReaderSettings.getInstance().getAudioBookFreeTime() * 1000);
            updateFreeTimeText();
        }
    }

    /**
     * 设置按钮样式
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookshelfAdd(AddShelfCodeRespBean addShelfRespBean) {
        // The event may arrive while the page is closing, in which case the views are not updated.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Only events carrying a BookShelfModel for this page's book are handled.
        if (!(addShelfRespBean.getCustomData() instanceof BookShelfModel)) {
            return;
        }

        BookShelfModel bookShelfModel = (BookShelfModel) addShelfRespBean.getCustomData();
        if (bookShelfModel.book_id != getBookId()) {
            return;
        }

        // The button state is re-read from the database, and the success toast appears only if the
        // book is now really on the shelf.
        if (updateShelfButton()) {
            ToastUtil.show("加入书架成功");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetAudioBookChargeEvent(GetFreeAudioBookEvent getFreeAudioBookEvent) {
        // Any received free-audiobook event hides the reminder entry for the rest of this page's
        // life.
        if (getFreeAudioBookEvent == null) {
            return;
        }

        // 直接隐藏领取入口
        freeTimeReminder.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result from the system settings screen, which stateView opened through
        // openSystemSettingsForResult.
        stateView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after a previous one are dropped for every button handled here.
        if (ClickUtils.isClickTooFast()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_head_read_book) {
            // 纯文阅读上报
            AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
            StatParams statParams = new StatParams();
            if (chapterInfo != null) {
                statParams.put("chapter_id", chapterInfo.getChapterId());
            }
            statParams.put("bookid", getBookId());
            statPresenter.reportPlayerSettingVolume(statParams);
            // 跳转纯文
            if (currentChapter != null) {
                // Opens the text book identified by getAudioBookId, at the current chapter when
                // one is known, or otherwise from the start.
                ActivityNavigator.openReadBookChapterFrom(this, getAudioBookId(), currentChapter.getChapterId(), 1, TAG);
            } else {
                ActivityNavigator.openReadBook(this, getAudioBookId());
            }
        } else if (id == R.id.audio_reader_free_time_reminder) {
            // The reminder tap opens the listen-limit dialog with argument 1 and reports a click
            // with the same section and position as the exposure in initView.
            showListenLimitDialog(1);
            // freeTimeReminder打点
            StatManager.getInstance().onClickEvent(getExtSourceId(), getPageCode(), "wkr18105", "wkr1810501", getBookId(), query(), System.currentTimeMillis(), -1, null);
        } else if (id == R.id.audio_reader_toolbar_btn) {
            AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
            StatParams statParams = new StatParams();
            if (chapterInfo != null) {
                statParams.put("chapter_id", chapterInfo.getChapterId());
            }
            statParams.put("bookid", getBookId());
            statPresenter.reportAudioPlayerSetting(statParams);
            // Reports the playing chapter and book, then closes the page; finish() also plays the
            // slide-out animation.
            finish();
        } else if (id == R.id.head_audio_reader_book_speed) {
            // 上报
            statPresenter.reportPlayerSettingOnEmpty();
            // 展示倍速列表
            if (speedDialog == null) {
                // The dialog and its listener are created once and reused on later taps.
                speedDialog = new SpeedDialog(this);
                speedDialog.setListener(new SpeedDialog.SpeedSelectListener() {
                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onSpeedSelected(SpeedOption option) {
                        // 设置倍速
                        int quarterSpeed = option.getValue();
                        // The selected quarter count is sent to the player, shown with the same
                        // formatting rules as initData, and stored per book. For example, count 3
                        // shows "0.75倍速".
                        statPresenter.reportSpeedQuarterTimes(quarterSpeed);
                        AudioPlayerManager.setSpeed(quarterSpeed);
                        if (quarterSpeed == 4) {
                            speedText.setText("语速设置");
                        } else if (quarterSpeed % 2 == 0) {
                            speedText.setText(String.format("%.1f倍速", quarterSpeed * 0.25f));
                        } else {
                            speedText.setText(String.format("%.2f倍速", quarterSpeed * 0.25f));
                        }
                        //保存配置
                        LogUtil.i(TAG, "audioSpeed write book id: " + getBookId() + "quaters: " + quarterSpeed);
                        ReaderSettings.getInstance().setAudioBookSpeed(getBookId(), quarterSpeed);
                    }
                });
            }

            if (!speedDialog.isShowing()) {
                // The current option is looked up at index storedSpeed - 2, so a stored count of 4
                // selects index 2 (1.0x). This relies on the stored value lying between 2 and 8.
                speedDialog.setData(speedOptions.get(ReaderSettings.getInstance().getAudioBookSpeed(getBookId()) - 2), speedOptions);
                speedDialog.show();
            }
        } else if (id == R.id.head_audio_reader_book_chapter_btn) {
            // 上报
            AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
            StatParams statParams = new StatParams();
            if (chapterInfo != null) {
                statParams.put("chapter_id", chapterInfo.getPrevChapterId());
            }
            statParams.put("bookid", getBookId());
            statParams.put("chapter_size", chapterList == null ? 0 : chapterList.size());
            statPresenter.reportPlayerSettingPause(statParams);
            // 展示弹窗列表
            if (chapterDialog == null) {
                // Only the dialog instance is reused. Its data and listener are set again on every
                // tap, so it shows the latest chapterList and currentChapter.
                chapterDialog = new ChapterListDialog(this);
            }
            // chapterList may still be null here if the chapter sync has not finished;
            // saveChapterList refreshes the dialog when it does.
            chapterDialog.setData(latestChapterText, currentChapter, chapterList);
            // Selecting a chapter plays it through the player, and refresh restarts the chapter
            // sync. The other callbacks only send reports.
            chapterDialog.setListener(new ChapterListDialog.ChapterSelectListener() {
                @Override
                public void onChapterSelected(AudioChapterInfo chapterInfo) {
                    AudioPlayerManager.play(chapterInfo);
                    // 切换上报
                    statPresenter.reportChapterSelect(chapterInfo == null ? -1 : chapterInfo.getChapterId());
                }

                @Override
                public void onSortChanged(int sortType) {
                    // 排序上报
                    statPresenter.reportSortTypeChange(sortType);
                }

                @Override
                public void onListShown() {
                    // 播放列表页曝光
                    statPresenter.reportPlaylistShow();
                }

                @Override
                public void onChapterClicked(AudioChapterInfo chapterInfo) {
                    statPresenter.reportChapterSelect(chapterInfo == null ? -1 : chapterInfo.getChapterId());
                }

                @Override
                public void onRefresh() {
                    syncChapterList();
                }
            });
            // The dialog is shown only if not already visible, so a repeated tap does not show it
            // twice.
            if (!chapterDialog.isShowing()) {
                chapterDialog.show();
                statPresenter.cancelPlaylistShow();
            }
        } else if (id == R.id.head_audio_reader_timing_btn) {
            // 上报
            statPresenter.reportPlayerSettingOff();
            // 展示定时列表
            if (timingDialog == null) {
                // Choosing an option applies it to the player and updates the label at once. A
                // countdown option shows 0 until onTimerChanged or onTick reports the real time.
                timingDialog = new TimingDialog(this);
                timingDialog.setListener(new TimingDialog.TimingSelectListener() {
                    @Override
                    public void onCloseClick() {
                        // 关闭上报
                        statPresenter.reportSleepTimerStart();
                    }

                    @Override
                    public void onTimingSelected(TimingOption option) {
                        // 使用配置
                        statPresenter.reportSleepTimerSelect(option.getId());
                        AudioPlayerManager.setTimingOption(option);
                        updateTimingText(option, 0);
                    }
                });
            }
            // The dialog is preselected with the player's current timing option each time it
            // opens.
            if (!timingDialog.isShowing()) {
                timingDialog.setData(AudioPlayerManager.getTimingOption(), timingOptions);
                timingDialog.show();
                statPresenter.cancelSleepTimerReport();
            }
        } else if (id == R.id.head_audio_reader_start_pause) {
            // play_pause below is read from the button's selected state right after the toggle
            // call, giving 1 when selected and 0 otherwise.
            AudioPlayerManager.togglePlayPause();
            //上报
            AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
            StatParams statParams = new StatParams();
            if (chapterInfo != null) {
                statParams.put("chapter_id", chapterInfo.getChapterId());
            }
            statParams.put("bookid", getBookId());
            statParams.put("play_pause", v.isSelected() ? 1 : 0);
            statPresenter.reportPlayerSettingTimer(statParams);
        } else if (id == R.id.head_audio_reader_previous) {
            // 上一章
            AudioChapterInfo playingChapterInfo = AudioPlayerManager.getCurrentChapter();
            // When the player has a chapter, it moves to the previous chapter itself. Otherwise
            // the page looks up currentChapter's previous id in chapterList.
            if (playingChapterInfo != null) {
                // 播放器不为空 直接切换
                AudioPlayerManager.playPrevious();
            } else if (currentChapter != null) {
                // 播放器为空 根据当前书籍中的章节数据 切换上下一章
                AudioChapterInfo lastChapter = currentChapter;
                if (chapterList != null) {
                    // If no entry has that id, or the list is not loaded yet, nothing is played
                    // and currentChapter stays unchanged.
                    for (AudioChapterInfo chapterInfo : chapterList) {
                        if (chapterInfo.getChapterId() == lastChapter.getPrevChapterId()) {
                            // 更变当前阅读章节
                            currentChapter = chapterInfo;
                            AudioPlayerManager.play(chapterInfo);
                            break;
                        }
                    }
                }
                // The report below then uses the chapter from before the click, so chapter_id is
                // the id it pointed to as previous.
                playingChapterInfo = lastChapter;
            }
            StatParams statParams = new StatParams();
            if (playingChapterInfo != null) {
                statParams.put("chapter_id", playingChapterInfo.getPrevChapterId());
            }
            statParams.put("bookid", getBookId());
            statPresenter.reportPlayerSettingExtra(statParams);
        } else if (id == R.id.head_audio_reader_next) {
            // 下一章
            AudioChapterInfo playingChapterInfo = AudioPlayerManager.getCurrentChapter();
            // Mirrors the previous-chapter path, using getNextChapterId and playNext instead.
            if (playingChapterInfo != null) {
                // 播放器不为空 直接切换
                AudioPlayerManager.playNext();
            } else if (currentChapter != null) {
                // 播放器为空 根据当前书籍中的章节数据 切换上下一章
                AudioChapterInfo lastChapter = currentChapter;
                if (chapterList != null) {
                    for (AudioChapterInfo chapterInfo : chapterList) {
                        // Only an exact id match in the loaded list starts playback; a missing
                        // next chapter leaves the page as it is.
                        if (chapterInfo.getChapterId() == lastChapter.getNextChapterId()) {
                            // 更变当前阅读章节
                            currentChapter = chapterInfo;
                            AudioPlayerManager.play(chapterInfo);
                            break;
                        }
                    }
                }
                playingChapterInfo = lastChapter;
            }
            StatParams statParams = new StatParams();
            if (playingChapterInfo != null) {
                statParams.put("chapter_id", playingChapterInfo.getNextChapterId());
            }
            statParams.put("bookid", getBookId());
            statPresenter.reportPlayerSettingSkip(statParams);
        } else if (id == R.id.head_audio_reader_add_bookshelf) {
            // 加书架
            BookShelfDataManager.getInstance().addToShelf(getBookId(), true, null, getExtSourceId(), getPageCode(), true);
            //书架的上报
            AudioChapterInfo chapterInfo = AudioPlayerManager.getCurrentChapter();
            // The shelf result arrives later through handleBookshelfAdd, which updates the button
            // and shows the toast.
            StatParams statParams = new StatParams();
            if (chapterInfo != null) {
                statParams.put("chapter_id", chapterInfo.getChapterId());
            }
            statParams.put("bookid", getBookId());
            statPresenter.reportPlayerSettingSpeed(statParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player listeners so the service stops calling into this destroyed page.
        AudioPlayerManager.unbindService(playbackConnection);
        if (uiHandler != null) {
            // Clears the pending countdown so freeTimeCountdown no longer runs after the page is
            // gone.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    protected boolean isAdEnabled() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr181";
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.transparent;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a relaunch of this instance with a possibly different book or chapter; missing
        // extras count as 0.
        if (intent == null) {
            return;
        }
        // Missing extras count as 0 for the comparisons below.
        int newBookId = 0;
        int newChapterId = 0;
        if (intent.hasExtra(EXTRA_BOOK_ID)) {
            newBookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
        }
        if (intent.hasExtra(EXTRA_CHAPTER_ID)) {
            newChapterId = intent.getIntExtra(EXTRA_CHAPTER_ID, 0);
        }

        fromItemCode = intent.getStringExtra(EXTRA_FROM_ITEMCODE);

        AudioChapterInfo playingChapterInfo = AudioPlayerManager.getCurrentChapter();


        // The page stays on the current book only when something is playing, detail is already
        // loaded and the book id is the same. In every other case the page reloads.
        if (playingChapterInfo != null && bookDetail != null && bookId == newBookId) {
            // Switches chapters only when a non-zero chapter different from the current request is
            // given, and only if it is present in the loaded chapterList.
            if (newChapterId != 0 && chapterId != newChapterId) {
                chapterId = newChapterId;

                if (chapterList != null) {
                    for (AudioChapterInfo chapterInfo : chapterList) {
                        if (chapterInfo.getChapterId() == chapterId) {
                            AudioPlayerManager.play(chapterInfo);
                            break;
                        }
                    }
                }

            }

            return;
        }

        // For a different book, the audio id cache is cleared so getAudioBookId resolves it again,
        // and the full load runs. showBookDetail then rebinds the player through initData.
        bookId = newBookId;
        audioBookId = 0;
        chapterId = newChapterId;

        loadBookDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //上报--曝光
        StatParams statParams = StatParams.create();
        statParams.put("trigger", "onResume");
        LogUtil.i("speed_dev", "audio page speed show: " + statParams.toString());
        statPresenter.reportPlayerSettingOn(statParams);

        // 检查并加载广告
        if (VipUtil.isVip()) {
            // VIP users get both ad containers hidden on every resume, including after returning
            // VIP from the close dialog's remove-ads path.
            if (topAdContainer != null) {
                topAdContainer.setVisibility(View.GONE);
            }
            if (bottomAdContainer != null) {
                bottomAdContainer.setVisibility(View.GONE);
            }
        } else {
            // Both ads are requested again on every resume for non-VIP users. The top ad's
            // countdown restarts from the configured number of seconds.
            loadTopAd();
            loadBottomAd();
        }

        // Ad labels are refreshed on existing ad views even when new loads were just started,
        // since those loads complete asynchronously.
        if (topAdView != null) {
            topAdView.updateAdLabel();
        }

        if (bottomAdView != null) {
            bottomAdView.updateAdLabel();
        }

        // 开通免广告后的上报
        if (hasClosedAdDialog && !hasReportedAdShown && VipUtil.isVip()) {
            // Sent once per page when the user tapped remove ads and is VIP on return.
            // hasReportedAdShown blocks repeats on later resumes.
            trackPageEvent("wkr27010711", null);
            hasReportedAdShown = true;
        }
    }
}
