/*
 * Extends the Jzvd player view with the app's own controls: a thin bottom progress strip, a
 * loading spinner, a thumbnail, a retry panel, a mute button and a pause panel that can be swapped
 * out. Each player state callback maps to a changeUiTo method, and all of those funnel into
 * setUiVisibility, which sets eight views at once and then adjusts the bottom bar's inner controls
 * by screen and scene. Controls hide on their own through scheduleHideControls, which arms a
 * per-view Timer whose task posts hideControls back to the UI thread; pausing, completing and
 * dragging the seek bar cancel it. The mute choice is stored through ConfigDefaults and applied
 * again on each onPrepared. A cache error reported through onInfo deletes the proxy cache file and
 * restarts playback.
 */
package com.zennora.reader.wkvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import java.util.Timer;
import java.util.TimerTask;

public class WkVideoView extends Jzvd {

    /**
     * Held per instance, like hideTask: cancelTimers stops only this view's pending hide.
     */
    protected java.util.Timer hideTimer = null;
    /**
     * Kept from init so the pause panels can be inflated again each time setUp switches between
     * the fullscreen and normal layouts.
     */
    private LayoutInflater layoutInflater;
    /**
     * Thin strip shown while the controls are hidden; it mirrors playback percent as primary
     * progress and buffer percent as secondary progress.
     */
    public ProgressBar bottomProgress;
    public ProgressBar loadingProgress;
    public ImageView thumbImage;
    public ImageView backButton;
    public TextView replayText;
    public TextView retryButton;
    public LinearLayout retryLayout;
    /**
     * Points into whichever pause panel was inflated last, so showFullscreenPauseLayout and
     * showNormalPauseLayout replace it.
     */
    private TextView starAndReadText;

    /**
     * Stored apart from the label so the text survives a new panel; both show*PauseLayout methods
     * apply it again.
     */
    private String starAndReadHint;
    /**
     * Bound again each time a panel is inflated; setUiVisibility sets its text, and init binds it
     * through showNormalPauseLayout.
     */
    private TextView resumePlayText;
    /**
     * Selected means muted: onClick and onPrepared keep the selected flag, the player volume and
     * the stored audio setting in step.
     */
    private ImageView audioButton;
    /**
     * Holds the inflated pause panel; its click listener swallows taps so they do not reach the
     * views underneath.
     */
    private ViewGroup pauseLayoutGroup;

    /**
     * Stays -1 until setScene is called; setUiVisibility compares it with 0 and 1 to decide
     * whether the bottom bar shows its time labels, seek bar and fullscreen button outside screen
     * 2.
     */
    private int scene = -1;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * Releases all players, then asks the HttpProxyCacheServer, through reflection, for the cache
     * file of the data source's origin URL. Only if that file exists is it deleted; the view is
     * then set up again on the current screen with a new proxy URL built from the PageDrawer's url
     * field, and started by a performed click on the start button. Any failure, including a
     * reflection error or a data source that is not a PageDrawer, is caught and printed, which
     * leaves the player released.
     */
    private void handleErrorFile3(int what, int extra) {
        LogUtil.debug("ZZZZZZ", "handleErrorFile() -> what: " + what + " extra:" + extra);
        try {
            Jzvd.releaseAllVideos();

            String orignUrl = ((PageDrawer) jzDataSource).getOriginUrl();
            LogUtil.debug("ZZZZZZ", "proxyUrl: " + jzDataSource.getCurrentUrl());
            LogUtil.debug("ZZZZZZ", "orignUrl: " + ((PageDrawer) jzDataSource).getOriginUrl());

            HttpProxyCacheServer proxyCache = CacheManager.getInstance().getProxyCache();
            // getCacheFile 为私有方法，通过反射调用
            Method getCacheFile = proxyCache.getClass().getDeclaredMethod("getCacheFile", String.class);
            getCacheFile.setAccessible(true);
            File cacheFile = (File) getCacheFile.invoke(proxyCache, orignUrl);
            if (cacheFile != null && cacheFile.exists()) {
                boolean result = cacheFile.delete();
                LogUtil.debug("ZZZZZZ", "delete " + result + " file:" + cacheFile.getName());
                String proxyUrl = proxyCache.getProxyUrl(((PageDrawer) jzDataSource).url);
                setUp(new PageDrawer(proxyUrl, ((PageDrawer) jzDataSource).url, ""), currentScreen);
                // Starting goes through the start button's click handling rather than through a
                // direct start call.
                startButton.performClick();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public WkVideoView(Context context) {
        super(context);
    }

    public WkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    /**
     * Calls super.init first, then binds the custom views and registers this view as the click
     * listener for mute, thumbnail, back and retry, so that onClick can dispatch by id. Touch
     * gestures are turned off. The normal pause panel is inflated here so starAndReadText and
     * resumePlayText exist before the first state change.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        // Loads the default hint before showNormalPauseLayout below puts it on the panel.
        starAndReadHint = getResources().getString(R.string.star_and_read);
        setEnableTouchGesture(false);
        pauseLayoutGroup = findViewById(R.id.pause_layout_group);
        layoutInflater = LayoutInflater.from(context);
        bottomProgress = findViewById(R.id.bottom_progress);
        backButton = findViewById(R.id.back);
        thumbImage = findViewById(R.id.thumb);
        loadingProgress = findViewById(R.id.loading);
        replayText = findViewById(R.id.replay_text);
        retryButton = findViewById(R.id.retry_btn);
        retryLayout = findViewById(R.id.retry_layout);
        audioButton = findViewById(R.id.iv_audio);
        audioButton.setOnClickListener(this);
        thumbImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        showNormalPauseLayout();
        pauseLayoutGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing 防止点击事件穿透
            }
        });
    }

    /**
     * After super.setUp, picks icons and a pause panel by currentScreen. Screen 2 gets the shrink
     * icon, a visible back button and the fullscreen panel. Screens 0 and 1 get the enlarge icon,
     * no back button and the normal panel. Screen 3 hides all eight views that setUiVisibility
     * manages. Any other screen leaves the UI untouched.
     */
    @Override
    public void setUp(JZDataSource source, int screen) {
        super.setUp(source, screen);
        if (currentScreen == 2) {
            fullscreenButton.setImageResource(R.drawable.jz_shrink);
            backButton.setVisibility(View.VISIBLE);
            showFullscreenPauseLayout();
        } else if (currentScreen == 0 || currentScreen == 1) {
            fullscreenButton.setImageResource(R.drawable.jz_enlarge);
            backButton.setVisibility(View.GONE);
            showNormalPauseLayout();
        } else if (currentScreen == 3) {
            setUiVisibility(8, 8, 8, 8, 8, 8, 8, 8);
        }
        // Replays a back press that was put off through pendingBackPress. The flag is cleared
        // first so it fires only once, and this view becomes the first floor before Jzvd.backPress
        // runs.
        if (pendingBackPress) {
            pendingBackPress = false;
            JzvdMgr.setFirstFloor(this);
            Jzvd.backPress();
        }
    }

    /**
     * A null or empty hint falls back to the default string. Only the stored text changes; the
     * label shows it the next time a pause panel is inflated.
     */
    public void setStarAndReadText(String hint) {
        starAndReadHint = StringUtil.isEmpty(hint) ? getResources().getString(R.string.star_and_read) : hint;
    }

    /**
     * Runs the superclass handling first, then dispatches by view id. A thumbnail tap starts
     * playback from state 0 or toggles the controls in state 6. Retry rebuilds the texture view
     * and prepares the same source again. The star-and-read label is forwarded to videoListener.
     * The mute button flips the selected flag, the volume and the stored audio setting.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.thumb) {
            // The null check has to come first, because the other two checks dereference
            // jzDataSource.
            if (jzDataSource == null || jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == 0) {
                // Local sources, whose URL starts with file or /, skip the prompt, as do devices
                // on Wi-Fi and sessions where the dialog was already confirmed; otherwise the
                // Wi-Fi dialog decides whether playback starts.
                if (!jzDataSource.getCurrentUrl().toString().startsWith("file") &&
                        !jzDataSource.getCurrentUrl().toString().startsWith("/") &&
                        !JZUtils.isWifiConnected(getContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog();
                    return;
                }
                startVideo();
                onEvent(101);
            } else if (currentState == 6) {
                toggleControls();
            }
        } else if (i == R.id.surface_container) {
            scheduleHideControls();
        } else if (i == R.id.back) {
            Jzvd.backPress();
        } else if (i == R.id.retry_btn) {
            if (jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!jzDataSource.getCurrentUrl().toString().startsWith("file") &&
                    !jzDataSource.getCurrentUrl().toString().startsWith("/") &&
                    !JZUtils.isWifiConnected(getContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return;
            }
            // The texture view is created again and attached before the data source is set, and
            // onStatePreparing then shows the spinner through changeUiToPreparing.
            initTextureView();
            addTextureView();
            JZMediaManager.setDataSource(jzDataSource);
            onStatePreparing();
            onEvent(1);
        } else if (i == R.id.tv_star_and_read) {
            if (videoListener != null) {
                videoListener.onReadClick();
            }
        } else if (i == R.id.iv_audio) {
            // Selected means muted, so a selected button unmutes: full volume and stored setting
            // 1. Otherwise the volume becomes 0 and the stored setting 0. The listener receives
            // the new muted flag.
            if (audioButton.isSelected()) {
                audioButton.setSelected(false);
                setVolume(1, 1);
                ConfigDefaults.setAudioEnabled(1);
            } else {

                audioButton.setSelected(true);
                setVolume(0, 0);
                ConfigDefaults.setAudioEnabled(0);
            }
            if (videoListener != null) {
                videoListener.onVideoClick(currentScreen, audioButton.isSelected());
            }
        }

    }

    /**
     * Builds its own dialog after super.showWifiDialog. Confirming starts the video and sets
     * WIFI_TIP_DIALOG_SHOWED, so later starts on mobile data skip the prompt. Cancelling calls
     * clearFloatScreen. With a null cancel listener, dismissing through back does neither.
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
                WkVideoView.this.onEvent(103);
                WkVideoView.this.startVideo();
                Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WkVideoView.this.clearFloatScreen();
            }
        });
        builder.setOnCancelListener(null);
        builder.create().show();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (ConfigDefaults.isAudioEnabled()) {
            setVolume(1, 1);
            audioButton.setSelected(false);
        } else {
            setVolume(0, 0);
            audioButton.setSelected(true);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE; later setUiVisibility calls overwrite
     * it.
     */
    public void setBottombarVisiable(int visiable) {
        bottomContainer.setVisibility(visiable);
    }

    @Override
    public void onProgress(int percent, long position, long duration) {
        // A percent of 0 is ignored, so the strip keeps its last value; resetProgressAndTime is
        // what clears it.
        super.onProgress(percent, position, duration);
        if (percent != 0) {
            bottomProgress.setProgress(percent);
        }
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        // Same rule for buffering: a zero buffer percent leaves the secondary progress as it was.
        if (bufferProgress != 0) bottomProgress.setSecondaryProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
    }

    @Override
    public void changeUrl(int urlIndex, long seekToInAdvance) {
        super.changeUrl(urlIndex, seekToInAdvance);
        startButton.setVisibility(View.INVISIBLE);
        replayText.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }


    @Override
    public void onStateNormal() {
        super.onStateNormal();
        changeUiToNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        changeUiToPreparing();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        changeUiToError();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        // Shows the pause layout and cancels the hide timer, so the controls stay up while paused.
        changeUiToPauseShow();
        cancelTimers();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        changeUiToComplete();
        cancelTimers();
        // Sets the strip to 100 outright once playback completes.
        bottomProgress.setProgress(100);
    }

    /**
     * The task from the latest scheduleHideControls call; cancelTimers cancels both it and its
     * Timer.
     */
    protected HideControlsTask hideTask;

    /**
     * Does nothing when nothing is scheduled. A cancelled Timer accepts no new tasks, which is why
     * scheduleHideControls creates a new one each time.
     */
    public void cancelTimers() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (hideTask != null) {
            hideTask.cancel();
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        changeUiToPlayingClear();
    }

    /**
     * Runs on the Timer's background thread; hideControls posts the actual view changes to the UI
     * thread.
     */
    public class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            hideControls();
        }
    }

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

    /**
     * Returns without any change in states 0, 6 and 7, so the layouts chosen for those states
     * stay. Otherwise it posts to the view because it may be called from the Timer thread. It
     * hides the bars, the start button and the pause panel, and shows the bottom strip on every
     * screen except 3.
     */
    public void hideControls() {
        if (currentState == 0 || currentState == 7
                || currentState == 6) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                bottomContainer.setVisibility(View.GONE);
                topContainer.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                pauseLayoutGroup.setVisibility(View.GONE);
                if (currentScreen != 3) {
                    bottomProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        cancelTimers();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        scheduleHideControls();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scheduleHideControls();
                // 手势拖动进度后同步底部进度条
                if (mChangePosition) {
                    long duration = getDuration();
                    // Example: mSeekTimePosition 30000 with a duration of 120000 gives
                    // 30000*100/120000 = 25. A duration of 0 is divided as 1, so the division
                    // cannot throw.
                    int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                    bottomProgress.setProgress(progress);
                }
                // A plain tap, with no drag of position or volume, toggles the controls.
                if (!mChangePosition && !mChangeVolume) {
                    onEvent(102);
                    toggleControls();
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            // Touches on the bottom seek bar stop the hide timer on press and arm it again on
            // release.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelTimers();
                    break;
                case MotionEvent.ACTION_UP:
                    scheduleHideControls();
                    break;
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * Uses the current visibility of bottomContainer as the record of which layout is showing.
     * State 3 toggles between the playing layouts, state 5 between the pause layouts, and state 1
     * simply applies the preparing layout again. Other states are left alone.
     */
    public void toggleControls() {
        if (currentState == 1) {
            changeUiToPreparing();
        } else if (currentState == 3) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPlayingClear();
            } else {
                changeUiToPlayingShow();
            }
        } else if (currentState == 5) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPauseClear();
            } else {
                changeUiToPauseShow();
            }
        }
    }

    /**
     * Restarts the 2.5 second countdown. Any pending hide is cancelled first, so repeated taps
     * extend the visible time instead of stacking tasks.
     */
    public void scheduleHideControls() {
        cancelTimers();
        hideTimer = new Timer();
        hideTask = new HideControlsTask();
        hideTimer.schedule(hideTask, 2500);
    }

    /**
     * Screens 0 and 1 show only the start button and the thumbnail; screen 2 also shows the top
     * bar. Other screens are left unchanged.
     */
    public void changeUiToNormal() {
        LogUtil.debug("ZZZZZZ", "changeUiToNormal -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
                if (getScene() == 0 || getScene() == 1) {
                    setUiVisibility(8, 8, 0, 8, 0, 8, 8, 8);
                } else {
                    setUiVisibility(8, 8, 0, 8, 0, 8, 8, 8);
                }
                updateStartButton();
                break;
            case 2:
                setUiVisibility(0, 8, 0, 8, 0, 8, 8, 8);
                updateStartButton();
                break;
        }
    }

    /**
     * Same layout on screens 0 to 2: the loading spinner plus the thumbnail, with everything else
     * gone.
     */
    public void changeUiToPreparing() {
        LogUtil.debug("ZZZZZZ", "changeUiToPreparing -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setUiVisibility(8, 8, 8, 0, 0, 8, 8, 8);
                updateStartButton();
                break;
        }
    }

    /**
     * Shows the bottom bar and the start button; screen 2 adds the top bar.
     */
    public void changeUiToPlayingShow() {
        LogUtil.debug("ZZZZZZ", "changeUiToPlayingShow -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
                if (getScene() == 0 || getScene() == 1) {
                    setUiVisibility(8, 0, 0, 8, 8, 8, 8, 8);
                } else {
                    setUiVisibility(8, 0, 0, 8, 8, 8, 8, 8);
                }
                updateStartButton();
                break;
            case 2:
                setUiVisibility(0, 0, 0, 8, 8, 8, 8, 8);
                updateStartButton();
                break;
        }
    }

    /**
     * Hides every control except the thin bottom strip, and leaves the start button icon as it is.
     */
    public void changeUiToPlayingClear() {
        LogUtil.debug("ZZZZZZ", "changeUiToPlayingClear -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setUiVisibility(8, 8, 8, 8, 8, 0, 8, 8);
                break;
        }
    }

    /**
     * Shows the bottom bar and the pause panel with the start button gone; screen 2 adds the top
     * bar.
     */
    public void changeUiToPauseShow() {
        LogUtil.debug("ZZZZZZ", "changeUiToPauseShow -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:

                if (getScene() == 0 || getScene() == 1) {
                    setUiVisibility(8, 0, 8, 8, 8, 8, 8, 0);
                } else {
                    setUiVisibility(8, 0, 8, 8, 8, 8, 8, 0);
                }
                updateStartButton();
                break;
            case 2:
                setUiVisibility(0, 0, 8, 8, 8, 8, 8, 0);
                updateStartButton();
                break;
        }
    }

    /**
     * Same result as changeUiToPlayingClear: only the bottom strip stays.
     */
    public void changeUiToPauseClear() {
        LogUtil.debug("ZZZZZZ", "changeUiToPauseClear -> currentScreen = " + currentScreen);
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setUiVisibility(8, 8, 8, 8, 8, 0, 8, 8);
                break;
        }
    }

    /**
     * The start button and retry panel are visible, plus the top bar on screen 2.
     */
    public void changeUiToError() {
        switch (currentScreen) {
            case 0:
            case 1:
                setUiVisibility(8, 8, 0, 8, 8, 8, 0, 8);
                updateStartButton();
                break;
            case 2:
                setUiVisibility(0, 8, 0, 8, 8, 8, 0, 8);
                updateStartButton();
                break;
        }
    }

    /**
     * The bottom bar and thumbnail are visible and the start button is gone; screen 2 adds the top
     * bar.
     */
    public void changeUiToComplete() {
        switch (currentScreen) {
            case 0:
            case 1:
                setUiVisibility(8, 0, 8, 8, 0, 8, 8, 8);
                updateStartButton();
                break;
            case 2:
                setUiVisibility(0, 0, 8, 8, 0, 8, 8, 8);
                updateStartButton();
                break;
        }
    }

    /**
     * Each argument is a View visibility code (0 VISIBLE, 4 INVISIBLE, 8 GONE), applied in
     * parameter order. Afterwards it sets the text of resumePlayText from currentState. When the
     * bottom bar ends up visible, it shows the time labels, seek bar and fullscreen button for
     * scenes other than 0 and 1, and for scenes 0 and 1 only on screen 2. Example: scene 0 on
     * screen 0 with bottombar 0 leaves the fullscreen button gone and the labels and seek bar
     * invisible.
     */
    public void setUiVisibility(int topbar, int bottombar, int start, int loading, int thumb, int bottom_progress, int retry, int pauseLayout) {
        topContainer.setVisibility(topbar);
        bottomContainer.setVisibility(bottombar);
        startButton.setVisibility(start);
        loadingProgress.setVisibility(loading);
        thumbImage.setVisibility(thumb);

        bottomProgress.setVisibility(bottom_progress);
        retryLayout.setVisibility(retry);

        pauseLayoutGroup.setVisibility(pauseLayout);
        // State 6 gets the restart text; every other state gets the resume text.
        if (currentState == 6) {
            resumePlayText.setText(getResources().getString(R.string.restart_play_video));
        } else {
            resumePlayText.setText(getResources().getString(R.string.resume_play_video));
        }
        // When the bottom bar is hidden, its inner controls keep whatever visibility they had.
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            if (getScene() == 0 || getScene() == 1) {
                if (currentScreen == 2) {
                    fullscreenButton.setVisibility(View.VISIBLE);
                    currentTimeTextView.setVisibility(View.VISIBLE);
                    totalTimeTextView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    fullscreenButton.setVisibility(View.GONE);
                    currentTimeTextView.setVisibility(View.INVISIBLE);
                    totalTimeTextView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                fullscreenButton.setVisibility(View.VISIBLE);
                currentTimeTextView.setVisibility(View.VISIBLE);
                totalTimeTextView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Called after a layout is set, so it can override the start button. State 3 forces the button
     * visible with the pause icon, and state 7 makes it invisible. State 6 reopens the pause panel
     * and leaves the button as set. Other states switch to the play icon without changing
     * visibility.
     */
    public void updateStartButton() {
        if (currentState == 3) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setImageResource(R.drawable.jz_click_pause_selector);
            replayText.setVisibility(View.GONE);
        } else if (currentState == 7) {
            startButton.setVisibility(View.INVISIBLE);
            replayText.setVisibility(View.GONE);
        } else if (currentState == 6) {
            pauseLayoutGroup.setVisibility(View.VISIBLE);
        } else {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayText.setVisibility(View.GONE);
        }
    }

    /**
     * Buffering start shows the spinner over an invisible thumbnail (4 keeps its space). Buffering
     * end hides all eight views, the bottom strip included, until another state change or tap
     * restores them.
     */
    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            //缓冲开始
            setUiVisibility(8, 8, 8, 0, 4, 8, 8, 8);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            //缓冲结束
            setUiVisibility(8, 8, 8, 8, 8, 8, 8, 8);
        } else if (what == 805 && extra == -1007) {
            // 缓存文件异常，删除后重新播放
            handleErrorFile3(what, extra);
        }
    }


    /**
     * Resizes the start button and spinner to the fullscreen dimension by editing their layout
     * params in place, then replaces the pause panel with the fullscreen layout. The label and
     * resume text are bound to the new panel, the stored hint is applied, and their clicks go to
     * this view's onClick.
     */
    public void showFullscreenPauseLayout() {
        int wh = (int) getResources().getDimension(R.dimen.jz_start_button_w_h_fullscreen);
        ViewGroup.LayoutParams lp = startButton.getLayoutParams();
        lp.height = wh;
        lp.width = wh;
        lp = loadingProgress.getLayoutParams();
        lp.height = wh;
        lp.width = wh;
        pauseLayoutGroup.removeAllViews();
        View view = layoutInflater.inflate(R.layout.layout_video_pause_fullscreen, null, false);
        pauseLayoutGroup.addView(view);
        TextView retryBtn = view.findViewById(R.id.tv_pause_info);
        starAndReadText = view.findViewById(R.id.tv_star_and_read);
        resumePlayText = view.findViewById(R.id.tv_resume_play);
        starAndReadText.setText(starAndReadHint);
        starAndReadText.setOnClickListener(this);
        resumePlayText.setOnClickListener(this);

    }

    /**
     * Same steps as showFullscreenPauseLayout, using the normal dimension and panel layout; init
     * and setUp for screens 0 and 1 call it.
     */
    public void showNormalPauseLayout() {
        int wh = (int) getResources().getDimension(R.dimen.jz_start_button_w_h_normal);
        ViewGroup.LayoutParams lp = startButton.getLayoutParams();
        lp.height = wh;
        lp.width = wh;
        lp = loadingProgress.getLayoutParams();
        lp.height = wh;
        lp.width = wh;
        pauseLayoutGroup.removeAllViews();
        View view = layoutInflater.inflate(R.layout.layout_video_pause_normal, null, false);
        pauseLayoutGroup.addView(view);
        TextView retryBtn = view.findViewById(R.id.tv_pause_info);
        starAndReadText = view.findViewById(R.id.tv_star_and_read);
        resumePlayText = view.findViewById(R.id.tv_resume_play);
        starAndReadText.setText(starAndReadHint);
        starAndReadText.setOnClickListener(this);
        resumePlayText.setOnClickListener(this);

    }

    /**
     * Returns the container rather than the inflated panel inside it, which changes every time the
     * panel is inflated again.
     */
    public View getPauseLayoutGroup() {
        return pauseLayoutGroup;
    }

}
