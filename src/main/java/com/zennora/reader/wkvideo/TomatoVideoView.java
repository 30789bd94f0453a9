/*
 * Video player view on the in-package Jzvd base class that uses its own layout and sets which
 * overlays show (title bar, loading bar, retry layer, thumbnail, pause layer) from playback
 * callbacks. Each onState* override lets the base class run first, then calls one changeUiTo*
 * method; these pass nine visibility flags to setUiLayout and mostly call updatePlayIcon
 * afterwards. A Handler queues two delayed jobs: hiding the title bar and ticking the countdown
 * after completion. A java.util.Timer hides the controls after a seek ends. resetAll clears all
 * pending work when the view is detached or stops being visible.
 */
package com.zennora.reader.wkvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JzvdMgr;
import com.danikula.videocache.HttpProxyCacheServer;
import com.novel.reader.lian.R;
import com.zennora.reader.engine.ad.AdModule.CacheManager;
import com.zennora.reader.util.ConfigDefaults;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.StringUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义布局的视频播放控件，带暂停层和播放完成倒计时
 */
public class TomatoVideoView extends Jzvd {
    public ImageView thumbView;

    public ImageView backButton;
    private ImageView audioButton;

    public ProgressBar loadingBar;
    /**
     * Posted by setUiLayout with a 2000 ms delay to reveal loadingBar; setUiLayout removes it on
     * every call, so a pending reveal is dropped if another layout change comes first.
     */
    public ShowProgressRunnable progressRunnable = new ShowProgressRunnable();
    public LinearLayout retryLayout;
    public TextView retryButton;

    private ViewGroup pauseLayoutGroup;
    private TextView pauseInfoView;
    private TextView starAndReadView;
    private TextView resumeView;
    /**
     * Paired with hideTimer; cancelTimers cancels both so an already scheduled task cannot run
     * hideControls later.
     */
    protected HideTimerTask hideTask;

    public TextView replayText;
    private TextView titleView;

    private View titleBar;
    /**
     * Compared in setUiLayout against 0, 1 and 7; the initial -1 matches none, so the progress row
     * and fullscreen button show whenever the bottom container is visible, until setScene picks
     * one of those values.
     */
    private int scene = -1;

    private SurfaceClickListener surfaceClickListener;
    /**
     * Label for the star-and-read button, loaded from a resource in init and replaced through
     * setStarAndReadText, which falls back to that resource on empty input.
     */
    private String starAndReadText;


    //播放完成后剩余的倒计时秒数
    private int countdown = 5;
    /**
     * Starting value copied into countdown by resetCountdown; zero or less turns the whole
     * countdown off, since showPauseCountdown, startCountdown and resetCountdown all return early
     * on it.
     */
    private int defaultCompletedCountdown = 5;


    /**
     * Held per instance; startHideTimer cancels this view's previous timer before making a new
     * one.
     */
    protected Timer hideTimer;

    /**
     * Queues message 1 so the title bar hides 3000 ms after playback starts; cancelHideTitle drops
     * it on error or completion in screens 0 and 1, and on resetAll.
     */
    private void showTitle() {
        LogUtil.debug("ZZZZZZ", "显示title");
        countdownHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Appends the remaining seconds to the pause text, e.g. countdown 3 shows the text followed by
     * " 3s". The format string is the resource text plus " %ds", with Locale.CHINA fixing the
     * number formatting. At 0 it calls onEvent(14), and the handler stops rescheduling from then
     * on.
     */
    private void showPauseCountdown(int countdown) {
        if(defaultCompletedCountdown <=0)
            return;

        String info = String.format(Locale.CHINA,
                getResources().getString(R.string.video_pause_info) + " %ds", countdown);
        pauseInfoView.setText(info);
        if (countdown <= 0) {
            onEvent(14);
        }
    }

    // 1: 隐藏标题栏  2: 倒计时每秒递减
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        // The Handler is built in a field initializer with no explicit Looper, so both messages
        // run on the looper of the thread that constructed the view. Returning true marks every
        // message as handled.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null)
                return true;
            switch (msg.what) {
                case 1:
                    titleBar.setVisibility(GONE);
                    break;
                case 2:
                    // Trace with the default of 5: completion shows 5s and queues the first tick;
                    // ticks then show 4s, 3s, 2s, 1s and 0s one second apart, and the 0 tick is
                    // not rescheduled, so event 14 fires about five seconds after completion.
                    countdown--;
                    showPauseCountdown(countdown);
                    if(countdown>0) {
                        countdownHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
            }
            return true;
        }
    });

    public TomatoVideoView(Context context) {
        super(context);
    }

    public TomatoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public int getLayoutId() {
        return R.layout.tamato_video_layout;
    }

    /**
     * Looks up every child view and routes clicks from the audio, thumbnail, back, retry,
     * star-and-read and resume views to this view's onClick. The title bar starts visible.
     * setUiLayout and the countdown use these fields without null checks, so they are only valid
     * after this runs.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        starAndReadText = getResources().getString(R.string.star_and_read);
        setEnableTouchGesture(false);
        pauseLayoutGroup = findViewById(R.id.pause_layout_group);
        backButton = (ImageView) findViewById(R.id.back);
        thumbView = (ImageView) findViewById(R.id.thumb);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        replayText = (TextView) findViewById(R.id.replay_text);
        retryButton = (TextView) findViewById(R.id.retry_btn);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        audioButton = findViewById(R.id.iv_audio);
        audioButton.setOnClickListener(this);
        thumbView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        titleBar = findViewById(R.id.fl_title_group);
        titleView = findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);

        // The pause-layer children are looked up inside pauseLayoutGroup, so the search stays
        // within that layer.
        pauseInfoView = pauseLayoutGroup.findViewById(R.id.tv_pause_info);
        starAndReadView = pauseLayoutGroup.findViewById(R.id.tv_star_and_read);
        resumeView = pauseLayoutGroup.findViewById(R.id.tv_resume_play);
        starAndReadView.setText(starAndReadText);
        starAndReadView.setOnClickListener(this);
        resumeView.setOnClickListener(this);
        // 拦截暂停层的点击，避免传递到下层
        pauseLayoutGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Each state override lets the base class run, then rebuilds the overlays. resetPauseInfo
     * restores the plain pause text and stops any running countdown, so a leftover tick cannot
     * overwrite the label in the new state.
     */
    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        changeUiToPreparing();
        resetPauseInfo();
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        changeUiToNormal();
        resetPauseInfo();
    }

    /**
     * Screens 0 and 1 show the start button, thumbnail and title bar; screen 2 shows the top
     * container instead of the title bar. Any other currentScreen value leaves every overlay
     * unchanged.
     */
    public void changeUiToNormal() {
        LogUtil.debug("ZZZZZZ", "changeUiToNormal -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
                setUiLayout(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                updatePlayIcon();
                break;
            case 2:
                setUiLayout(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                updatePlayIcon();
                break;
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Runs after setUiLayout in the changeUiTo* methods, so its choices win. If currentState is 6,
     * the pause layer becomes visible even though the flags just hid it, as in changeUiToComplete.
     * States other than 3, 6 and 7 get the play icon.
     */
    public void updatePlayIcon() {
        if (this.currentState == 3) {
            this.startButton.setVisibility(View.VISIBLE);
            this.startButton.setImageResource(R.drawable.jz_click_pause_selector);
            this.replayText.setVisibility(View.GONE);
        } else if (this.currentState == 7) {
            this.startButton.setVisibility(View.INVISIBLE);
            this.replayText.setVisibility(View.GONE);
        } else if (this.currentState == 6) {
            this.pauseLayoutGroup.setVisibility(View.VISIBLE);
        } else {
            this.startButton.setImageResource(R.drawable.jz_click_play_selector);
            this.replayText.setVisibility(View.GONE);
        }
    }

    /**
     * Screen 2 gets the shrink icon and back button; screens 0 and 1 get the enlarge icon and no
     * back button. A pending back press is cleared, this view is registered as first floor with
     * JzvdMgr, and then Jzvd.backPress runs, so the request is acted on once.
     */
    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        super.setUp(jzDataSource, screen);
        if (this.currentScreen == 2) {
            this.fullscreenButton.setImageResource(R.drawable.jz_shrink);
            this.backButton.setVisibility(View.VISIBLE);
        } else if (this.currentScreen == 0 || this.currentScreen == 1) {
            this.fullscreenButton.setImageResource(R.drawable.jz_enlarge);
            this.backButton.setVisibility(View.GONE);
        }
        if (pendingBackPress) {
            pendingBackPress = false;
            JzvdMgr.setFirstFloor(this);
            Jzvd.backPress();
        }
    }

    /**
     * Titles that StringUtil.isEmpty reports as empty are shown as an empty string, so the
     * previous title does not linger.
     */
    public void setVideoTitle(String title) {
        if (StringUtil.isEmpty(title)) {
            title = "";
        }
        titleView.setText(title);
    }

    /**
     * The base implementation runs first, then this builds its own dialog. Confirming dismisses
     * it, reports event 103 and starts playback; declining dismisses it and calls
     * clearFloatScreen. Cancelling by back or an outside touch has no listener, so the shared flag
     * is not set and the next start off Wi-Fi asks again.
     */
    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onEvent(103);
                startVideo();
                // Once the user accepts, the shared flag stays true, so no player shows this dialog
                // again.
                Jzvd.WIFI_TIP_DIALOG_SHOWED = true;//阻塞只显示一次
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearFloatScreen();
            }
        });
        builder.setOnCancelListener(null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * After the base handling, 701 requests the loading bar (shown 2000 ms later via setUiLayout)
     * and hides the start button. 702 hides every overlay except the title bar. The pair 805 with
     * extra -1007 goes to handleErrorFile2. Other codes leave the overlays to the base class.
     */
    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if (what == 701) {
            this.setUiLayout(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.INVISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        } else if (what == 702) {
            this.setUiLayout(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        } else if (what == 805 && extra == -1007) {
            handleErrorFile2(what, extra);
        }
    }

    // 缓存文件损坏时删除缓存并重新通过代理地址播放
    private void handleErrorFile2(int what, int extra) {
        LogUtil.debug("ZZZZZZ", "handleErrorFile() -> what: " + what + " extra:" + extra);
        try {
            // All videos are released before the cache file is looked up and deleted; playback
            // only resumes below if that file is found.
            Jzvd.releaseAllVideos();
            String origUrl = ((PageDrawer) jzDataSource).getOriginUrl();
            LogUtil.debug("ZZZZZZ", "proxyUrl: " + jzDataSource.getCurrentUrl());
            LogUtil.debug("ZZZZZZ", "orignUrl: " + ((PageDrawer) jzDataSource).getOriginUrl());
            HttpProxyCacheServer proxy = CacheManager.getInstance().getProxyCache();
            // getCacheFile is reached through reflection with setAccessible. getDeclaredMethod
            // only finds methods the runtime class itself declares. Any failure here or in the
            // PageDrawer casts ends in the catch, leaving the player released.
            Method declaredMethod = proxy.getClass().getDeclaredMethod("getCacheFile", String.class);
            declaredMethod.setAccessible(true);
            File cacheFile = (File) declaredMethod.invoke(proxy, origUrl);
            // With no cache file nothing restarts. Otherwise the file is deleted and a fresh proxy
            // URL is built from the data source's url field. setUp installs a new PageDrawer, and
            // a start-button click begins playback. The restart happens whether delete returned
            // true or false.
            if (cacheFile != null && cacheFile.exists()) {
                boolean deleteResult = cacheFile.delete();
                LogUtil.debug("ZZZZZZ", "delete " + deleteResult + " file:" + cacheFile.getName());
                String proxyUrl = proxy.getProxyUrl(((PageDrawer) jzDataSource).url);
                setUp(new PageDrawer(proxyUrl, ((PageDrawer) jzDataSource).url, ""), currentScreen);
                startButton.performClick();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The base class handles the click first; this adds branches by view id, and ids not listed
     * get only the base handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A missing data source, an empty url map or a null current URL shows a toast and stops
        // before any state check.
        if (v.getId() == R.id.thumb) {
            if (this.jzDataSource == null || this.jzDataSource.urlsMap.isEmpty() || this.jzDataSource.getCurrentUrl() == null) {
                Toast.makeText(this.getContext(), this.getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (this.currentState == 0) {
                // URLs starting with "file" or "/" skip the network check, as do Wi-Fi connections
                // and any connection once Jzvd.WIFI_TIP_DIALOG_SHOWED is true; otherwise the
                // dialog is shown and playback waits for its confirm button.
                if (!this.jzDataSource.getCurrentUrl().toString().startsWith("file") && !this.jzDataSource.getCurrentUrl().toString().startsWith("/") &&
                        !JZUtils.isWifiConnected(getContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog();
                    return;
                }
                startVideo();
                onEvent(101);
            } else if (this.currentState == 6) {
                togglePlayPause();
            }
        } else if (v.getId() == R.id.surface_container) {
            if (surfaceClickListener != null) {
                surfaceClickListener.onSurfaceContainerClick();
            }
        } else if (v.getId() == R.id.retry_btn) {
            // Retry uses the same URL and network checks. It then rebuilds and attaches the
            // texture view, passes the data source to JZMediaManager, switches to the preparing UI
            // and reports event 1.
            if (this.jzDataSource.urlsMap.isEmpty() || this.jzDataSource.getCurrentUrl() == null) {
                Toast.makeText(this.getContext(), this.getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!this.jzDataSource.getCurrentUrl().toString().startsWith("file") && !this.jzDataSource.getCurrentUrl().toString().startsWith("/") &&
                    !JZUtils.isWifiConnected(getContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return;
            }
            initTextureView();
            addTextureView();
            JZMediaManager.setDataSource(jzDataSource);
            onStatePreparing();
            onEvent(1);
        } else if (v.getId() == R.id.tv_star_and_read) {
            if (videoListener != null) {
                videoListener.onReadClick();
            }
        } else if (v.getId() == R.id.iv_audio) {
            // A selected button means muted. Tapping a selected button restores full volume and
            // stores 1; otherwise it selects the button, sets volume to 0 and stores 0. The
            // listener gets the current screen and the new muted flag; onPrepared reads the stored
            // choice back for later videos.
            if (audioButton.isSelected()) {
                audioButton.setSelected(false);
                setVolume(1.0f, 1.0f);
                ConfigDefaults.setAudioEnabled(1);
            } else {
                audioButton.setSelected(true);
                setVolume(0.0f, 0.0f);
                ConfigDefaults.setAudioEnabled(0);
            }
            if (videoListener != null) {
                videoListener.onVideoClick(currentScreen, audioButton.isSelected());
            }
        }
    }

    /**
     * Once the view leaves the window, resetAll drops the hide timer, the pending title hide and
     * the countdown, so none of them reaches the view afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetAll();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.surface_container) {
            switch (event.getAction()) {

            }
        }
        return super.onTouch(v, event);
    }

    /**
     * Every screen from 0 to 2 gets the same layout: loading bar requested (shown after the 2000
     * ms delay), thumbnail and title bar shown, start button hidden.
     */
    public void changeUiToPreparing() {
        LogUtil.debug("ZZZZZZ", "changeUiToPreparing -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setUiLayout(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                updatePlayIcon();
                break;
        }
    }

    /**
     * Shows the start button and retry layer. Screens 0 and 1 keep the title bar and cancel its
     * queued auto-hide; screen 2 shows the top container instead.
     */
    public void changeUiToError() {
        LogUtil.debug("ZZZZZZ", "changeUiToError");
        switch (currentScreen) {
            case 0:
            case 1:
                setUiLayout(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                updatePlayIcon();
                cancelHideTitle();
                break;
            case 2:
                setUiLayout(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                updatePlayIcon();
                break;
        }
    }

    /**
     * Shows the bottom container and start button with the icon chosen by updatePlayIcon; screen 2
     * adds the top container and drops the title bar. togglePlayPause alternates this with
     * changeUiToPlayingClear.
     */
    public void changeUiToPlayingShow() {
        LogUtil.debug("ZZZZZZ", "changeUiToPlayingShow -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
                setUiLayout(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                updatePlayIcon();
                break;
            case 2:
                setUiLayout(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                updatePlayIcon();
                break;
        }
    }

    /**
     * The clear variants hide the start button and skip updatePlayIcon. Screens 0 and 1 keep the
     * bottom container and title bar; screen 2 hides both containers and the title bar.
     */
    public void changeUiToPlayingClear() {
        LogUtil.debug("ZZZZZZ", "changeUiToPlayingClear -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
                setUiLayout(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case 2:
                setUiLayout(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                break;
        }
    }

    public void changeUiToPauseShow() {
        LogUtil.debug("ZZZZZZ", "changeUiToPauseShow -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
                setUiLayout(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
                updatePlayIcon();
                break;
            case 2:
                setUiLayout(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                updatePlayIcon();
                break;
        }
    }

    public void changeUiToPauseClear() {
        LogUtil.debug("ZZZZZZ", "changeUiToPauseClear -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
                setUiLayout(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
                break;
            case 2:
                setUiLayout(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                break;
        }
    }

    /**
     * The flags hide the start button, but updatePlayIcon then decides the start button and pause
     * layer from the state. Screens 0 and 1 also hide the title bar and drop its queued auto-hide.
     */
    public void changeUiToComplete() {
        LogUtil.debug("ZZZZZZ", "changeUiToComplete");
        switch (currentScreen) {
            case 0:
            case 1:
                setUiLayout(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                updatePlayIcon();
                cancelHideTitle();
                break;
            case 2:
                setUiLayout(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                updatePlayIcon();
                break;
        }
    }

    /**
     * Takes the flags in parameter order. Example: changeUiToPreparing passes VISIBLE for loading,
     * so the bar keeps its current visibility and only appears if no other call arrives within
     * 2000 ms; a later call passing GONE cancels the reveal and hides it at once.
     */
    public void setUiLayout(int topCon, int botCon, int start, int loading, int thumb, int replay,
                            int retryL, int pauseL, int titleLayout) {
        topContainer.setVisibility(topCon);
        bottomContainer.setVisibility(botCon);
        startButton.setVisibility(start);
        loadingBar.removeCallbacks(progressRunnable);
        if (loading != View.VISIBLE) {
            loadingBar.setVisibility(loading);
        } else {
            // 延迟显示加载进度，避免短暂缓冲时闪烁
            loadingBar.postDelayed(progressRunnable, 2000);
        }
        thumbView.setVisibility(thumb);
        retryLayout.setVisibility(retryL);
        pauseLayoutGroup.setVisibility(pauseL);
        // Any alpha up to 1.0 passes this check, so a visible title bar is always reset to full
        // opacity before the new flag is applied.
        if (titleBar.getVisibility() == VISIBLE && titleBar.getAlpha() <= 1.0f) {
            titleBar.setAlpha(1.0f);
        }
        titleBar.setVisibility(titleLayout);
        // The resume button shows the restart text only in state 6 and the resume text otherwise;
        // it is refreshed on every layout change.
        if (currentState == 6) {
            resumeView.setText(getResources().getString(R.string.restart_play_video));
        } else {
            resumeView.setText(getResources().getString(R.string.resume_play_video));
        }

        // Only while the bottom container is visible: in scenes 0, 1 and 7 outside screen 2, the
        // fullscreen button is removed and the times and progress bar become INVISIBLE, keeping
        // their space. Any other scene, or screen 2, shows them.
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            if ((getScene() == 0 || getScene() == 1 || getScene() == 7) && currentScreen != 2) {
                this.fullscreenButton.setVisibility(View.GONE);
                currentTimeTextView.setVisibility(View.INVISIBLE);
                totalTimeTextView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                this.fullscreenButton.setVisibility(View.VISIBLE);
                currentTimeTextView.setVisibility(View.VISIBLE);
                totalTimeTextView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        // Scene 7 hides the countdown text and the star-and-read button on the pause layer; every
        // other scene shows both.
        if (getScene() == 7) {
            pauseInfoView.setVisibility(View.GONE);
            starAndReadView.setVisibility(View.GONE);
        } else {
            pauseInfoView.setVisibility(View.VISIBLE);
            starAndReadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from HideTimerTask on the Timer's own thread, so the view changes are posted to run
     * on the view's thread. States 0, 6 and 7 keep their controls.
     */
    public void hideControls() {
        if (currentState != 0
                && currentState != 7
                && currentState != 6) {
            TomatoVideoView.this.post(new Runnable() {
                @Override
                public void run() {
                    bottomContainer.setVisibility(View.GONE);
                    topContainer.setVisibility(View.GONE);
                    startButton.setVisibility(View.GONE);
                    pauseLayoutGroup.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Both completion callbacks cancel the hide timer so it cannot hide controls after playback
     * ends.
     */
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        cancelTimers();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        cancelTimers();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        changeUiToError();
        resetPauseInfo();
    }

    /**
     * The starting value is shown at once and the first tick is queued 1000 ms later. The
     * countdown field was reset to the default by the last resetPauseInfo, so ticks continue down
     * from the number just shown.
     */
    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        changeUiToComplete();
        cancelTimers();
        showPauseCountdown(defaultCompletedCountdown);
        startCountdown();
    }

    /**
     * Pausing shows the pause layer with plain text and cancels the countdown and the hide timer,
     * so a paused player keeps its controls on screen.
     */
    @Override
    public void onStatePause() {
        super.onStatePause();
        changeUiToPauseShow();
        resetPauseInfo();
        cancelTimers();
    }

    /**
     * Playing clears the overlays, resets the pause text and countdown, and queues the title bar
     * to hide after 3000 ms.
     */
    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        changeUiToPlayingClear();
        resetPauseInfo();
        showTitle();
    }

    /**
     * After the base class switches URL, the start button, replay text and retry layer are hidden;
     * the start button uses INVISIBLE, so it keeps its layout space.
     */
    @Override
    public void changeUrl(int seekToInAdvance, long position) {
        super.changeUrl(seekToInAdvance, position);
        this.startButton.setVisibility(View.INVISIBLE);
        this.replayText.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    private void resetPauseInfo() {
        pauseInfoView.setText(getResources().getString(R.string.video_pause_info));
        resetCountdown();
    }

    /**
     * The first tick waits 1000 ms because showPauseCountdown has already displayed the starting
     * value.
     */
    private void startCountdown() {
        if(defaultCompletedCountdown <=0)
            return;

        countdownHandler.sendEmptyMessageDelayed(2,1000);
    }

    /**
     * Removing message 2 stops a countdown in progress; with the countdown disabled nothing is
     * removed, but then no tick was ever queued.
     */
    private void resetCountdown() {
        if(defaultCompletedCountdown<=0)
            return;

        countdown = defaultCompletedCountdown;
        countdownHandler.removeMessages(2);
    }

    private void cancelHideTitle() {
        countdownHandler.removeMessages(1);
    }

    /**
     * A new Timer is made each time because a cancelled java.util.Timer cannot schedule again;
     * cancelTimers runs first so this view has at most one pending hide. Started when a seek-bar
     * drag ends and cancelled when one begins, so controls hide 2500 ms after release.
     */
    public void startHideTimer() {
        cancelTimers();
        hideTimer = new Timer();
        hideTask = new HideTimerTask();
        hideTimer.schedule(hideTask, 2500);
    }

    public void cancelTimers() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (hideTask != null) {
            hideTask.cancel();
        }
    }

    public class HideTimerTask extends TimerTask {
        @Override
        public void run() {
            hideControls();
        }
    }

    /**
     * Applies the stored audio setting to each prepared video: enabled gives full volume and an
     * unselected button, disabled gives volume 0 and a selected button, matching the toggle in
     * onClick.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        if (ConfigDefaults.isAudioEnabled()) {
            setVolume(1.0f, 1.0f);
            audioButton.setSelected(false);
        } else {
            setVolume(0.0f, 0.0f);
            audioButton.setSelected(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        cancelTimers();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        startHideTimer();
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
    }

    /**
     * setUiLayout reads the scene on every call, so a new value takes effect at the next layout
     * change.
     */
    public void setScene(int value) {
        this.scene = value;
    }

    public int getScene() {
        return scene;
    }

    /**
     * Gets clicks that reach onClick with the surface_container id; a null listener skips the
     * callback.
     */
    public void setOnSurfaceContainerClickListener(SurfaceClickListener listener) {
        this.surfaceClickListener = listener;
    }

    public interface SurfaceClickListener {
        void onSurfaceContainerClick();
    }

    /**
     * Null or empty input restores the resource default; the result replaces both the stored field
     * and the visible label.
     */
    public void setStarAndReadText(String starAndReadText) {
        if (StringUtil.isEmpty(starAndReadText)) {
            starAndReadText = getResources().getString(R.string.star_and_read);
        }
        this.starAndReadText = starAndReadText;
        starAndReadView.setText(starAndReadText);
    }

    /**
     * Any non-visible value, INVISIBLE or GONE, also runs resetAll, dropping timers, the pending
     * title hide and the countdown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            resetAll();
        }
    }

    /**
     * Takes effect at the next resetCountdown, which copies it into countdown; zero or less
     * disables the completion countdown and its event.
     */
    public void setDefaultPlayCompletedCountDownTime(int value) {
        defaultCompletedCountdown = value;
    }


    /**
     * State 1 reapplies the preparing layout. States 3 and 5 switch between the show and clear
     * layouts, depending on whether the bottom container is currently visible. Other states leave
     * the layout as it is.
     */
    public void togglePlayPause() {
        if (this.currentState == 1) {
            changeUiToPreparing();
        } else if (this.currentState == 3) {
            if (TomatoVideoView.this.bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPlayingClear();
            } else {
                changeUiToPlayingShow();
            }
        } else if (this.currentState == 5) {
            if (TomatoVideoView.this.bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPauseClear();
            } else {
                changeUiToPauseShow();
            }
        }
    }

    /**
     * Cleanup shared by detach and hiding: cancels the hide Timer and task, removes the queued
     * title hide and, when the countdown is enabled, its tick.
     */
    public void resetAll() {
        cancelTimers();
        cancelHideTitle();
        resetCountdown();
    }

    /**
     * Target of the delayed post in setUiLayout; the null check covers a post that runs while
     * loadingBar is null.
     */
    public class ShowProgressRunnable implements Runnable {
        @Override
        public void run() {
            if (loadingBar == null)
                return;

            loadingBar.setVisibility(View.VISIBLE);
        }
    }
}
