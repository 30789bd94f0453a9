/*
 * Runs the full-screen reader for a local text book: the book path from the launching intent is
 * resolved, and once the read view has a measured size a LocalReadController is created to open
 * the book and draw pages. The activity serves as callback for both the controller and ReadView,
 * turning taps, drags, long presses and volume keys into page turns, menu toggles, bookmark edits
 * and a pull-up-to-close gesture. Settings panels write to ReaderSettings and push changes to the
 * controller through a ReadMenuListener. Themes and fonts are loaded on worker threads or listener
 * callbacks and applied on the UI thread. EventBus events keep theme, background, bookmark and
 * toast state in step with other screens.
 */
package com.zennora.reader.localBook;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.activity.ReadSettingActivity;
import com.zennora.reader.activity.ThemeListActivity;
import com.zennora.reader.adapter.FontListAdapter;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReadFontNodeWraper;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.dao.ThemeDbHelper;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.database.model.ThemeBookClassifyModel;
import com.zennora.reader.database.model.ThemeClassifyResourceModel;
import com.zennora.reader.dialog.ReadMenuListener;
import com.zennora.reader.dialog.ReadPageHelper;
import com.zennora.reader.engine.PageLine;
import com.zennora.reader.event.ChangeBackgroundEvent;
import com.zennora.reader.event.ChangeNightModeEvent;
import com.zennora.reader.event.OnBecomeBackEvent;
import com.zennora.reader.event.ReadProgressChangedEvent;
import com.zennora.reader.event.SyncSettingConfToastEvent;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.localBook.reader.LocalBookmarkManager;
import com.zennora.reader.localBook.reader.LocalChapter;
import com.zennora.reader.localBook.reader.LocalReadController;
import com.zennora.reader.localBook.reader.ReadMenuHolder;
import com.zennora.reader.localBook.reader.ChapterPage;
import com.zennora.reader.mvp.model.BookMarkBean;
import com.zennora.reader.mvp.model.RespBean.AddShelfCodeRespBean;
import com.zennora.reader.mvp.model.RespBean.BookMarkRespBean;
import com.zennora.reader.mvp.model.RespBean.BookThemeResourceRespBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChargeManager;
import com.zennora.reader.mvp.presenter.FontInfoManager;
import com.zennora.reader.mvp.presenter.PageLoader;
import com.zennora.reader.mvp.presenter.ReadImagePresenter;
import com.zennora.reader.util.ActivityCallbackHelper;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.BrightnessUtil;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.FileUtils;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.ReceiverUtils;
import com.zennora.reader.util.ScreenUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.SystemPropertiesUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UriUtils;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.ReadView;
import com.zennora.reader.view.WKLinearLayoutManager;
import com.zennora.reader.view.animation.AnimationProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Most callbacks need readController, which stays null until the read view's first layout with a
 * non-zero size. That is why nearly every callback checks it first. Callbacks that may arrive off
 * the main thread compare the current Looper with the main Looper and repost to the UI thread when
 * they differ.
 */
public class LocalTxtReadBookActivity extends BaseActivity implements LocalReadController.ReadViewCallback, ReadView.ReadHelper, ViewTreeObserver.OnGlobalLayoutListener, View.OnLongClickListener, View.OnTouchListener, View.OnClickListener {
    /**
     * Static and shared by every instance, keyed by book id. onDestroy removes an entry only when
     * it still maps to the instance being destroyed, so a newer activity for the same book keeps
     * its entry.
     */
    protected static final HashMap<Integer, Activity> activityById = new HashMap<>();
    /**
     * Background looper used for screen captures. It is started in initContent and quit in
     * onDestroy.
     */
    private HandlerThread captureThread;
    /**
     * Taken from the application's gateValue when its stateCode equals this book id. finish()
     * writes it back so the pair can be matched on the next open.
     */
    private int savedPageMode;
    /**
     * Current page-turn mode, read from ReaderSettings in onCreate. changePageMode stores it
     * before its duplicate check, so getPageMode() reflects the last request even when nothing was
     * reapplied.
     */
    private int pageMode;
    private String bookPath;
    private int fromSource;
    private ReadMenuHolder viewHolder;
    /**
     * True while the top bar and bottom menus are shown. Taps and scrolls then close the menus
     * instead of turning pages, and onGlobalLayout stops re-hiding the system bars.
     */
    private boolean menuShown;
    /**
     * Timestamp of the last simulated page turn, used by simulatePageTurn for its 500 ms debounce.
     */
    private long lastTapTime;
    private AnimatorSet scaleAnimator;
    private FontStateListener fontListener;
    private FontListAdapter fontAdapter;
    private WKLinearLayoutManager layoutManager;
    private PageLoader presenter;
    private ThemeClassifyResourceModel themeResource;
    /**
     * Set once the chapter seek bar is released and a jump has been requested.
     */
    private boolean chapterSeeked;
    private LocalReadController readController;
    /**
     * Chapter id and offset from the intent extras, defaulting to 0. They are handed to openBook
     * when the controller is created.
     */
    private int startChapterId;
    private int startChapterOffset;
    /**
     * Mirrors the sign of the stored brightness: a negative stored value means the
     * system-brightness toggle is selected. It drives the selected state of the system-brightness
     * text and check views.
     */
    private boolean brightnessInverted;
    private ReadMenuListener menuListener;
    /**
     * Font-size limits come from dimension resources in refreshSettingControls and
     * bindSettingControls. fontSize is the current size and moves in steps of 2.
     */
    private int minFontSize;
    private int maxFontSize;
    private int fontSize;
    /**
     * Arrays parallel to pageModeValues: index i holds the row and the checkmark for the mode
     * pageModeValues[i].
     */
    private RelativeLayout[] layoutButtons;
    private ImageView[] imageButtons;
    private ImageView backButton;
    /**
     * Called by the page-mode panel's back button when set. onPageModeClick installs one that
     * returns to the settings panel.
     */
    private ReadPageHelper backCallback;
    /**
     * Sticky battery intent returned by registerReceiver. updateBatteryState reads the current
     * level from it without waiting for the next broadcast.
     */
    private Intent batteryIntent = null;
    /**
     * toggleMenus returns early while either animator is running, so a toggle cannot start in the
     * middle of an animation.
     */
    private AnimatorSet showAnimator = null;
    private AnimatorSet hideAnimator = null;

    private float dragLimitTop = 0;     // 菜单最大顶部偏移
    private float dragLimitBottom = 0;  // 菜单最小顶部偏移
    private float dragLimitMin = 0;     // 内容页最小偏移
    /**
     * Must be primed with an ACTION_DOWN event before any move reaches dragMenu, because each move
     * measures its distance from this event.
     */
    private MotionEvent lastTouchEvent = null;  // 上一次处理的手势事件

    /**
     * Set on the first onScroll of a gesture once it has been classified, and cleared in
     * onTouchUp. The bookmark or vertical-drag decision is therefore made only once per gesture.
     */
    private boolean gestureHandled = false;
    /**
     * Vertical means the menu is being pulled up from the page; horizontal means the gesture began
     * in the bookmark area. Each is cleared and acted on in onTouchUp.
     */
    private boolean verticalDragging = false;
    private boolean horizontalDragging = false;
    /**
     * Set by the controller through setInteractive. While false, handleTouchAction consumes page
     * taps without acting, and onCenterClick ignores center taps.
     */
    private boolean interactive = false;
    /**
     * Formats the chapter percentage in showChapterTip with one decimal, e.g. 7.5 becomes "7.5"
     * and 12 becomes "12.0".
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.0");
    private BookChapterModel currentChapter = null;
    private ActivityCallbackHelper.ActivityCallback cacheObserver = null;
    /**
     * Starts at -1, which is not one of the page-mode values, so the first changePageMode call
     * always applies the mode.
     */
    private int lastPageMode = -1;
    /**
     * Caps the theme image downloads in updateThemeButtons. The count is checked for below zero
     * before it is decremented, so values 3, 2, 1 and 0 each allow one attempt: four attempts in
     * all.
     */
    private int themeRetryCount = 3;
    /**
     * Set by hideSystemBars so that the next onGlobalLayout pass only clears it instead of
     * reapplying the bar flags straight away.
     */
    private boolean skipLayoutRestore = false;

    /**
     * Started by onLongClick 800 ms after a long press and reposted every 800 ms until onTouch
     * removes it on ACTION_UP or ACTION_CANCEL. It passes a null view, so the font-size seek bar
     * is not moved by repeats.
     */
    private Runnable decreaseRepeater = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            decreaseFontSize(null);
            viewHolder.fontSizeText.postDelayed(this, 800);
        }
    };
    /**
     * Counterpart of decreaseRepeater for the increase button, with the same 800 ms cadence and
     * the same removal in onTouch.
     */
    private Runnable increaseRepeater = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            increaseFontSize(null);
            viewHolder.fontSizeText.postDelayed(this, 800);
        }
    };

    /**
     * Index i is the mode sent by the row at layoutButtons[i]. For example, index 1
     * (ly_simulation) sends 3, index 2 (ly_cover1) sends 1 and index 3 (ly_slide) sends 2.
     */
    private int[] pageModeValues = new int[]{0, 3, 1, 2, 4, 5};
    /**
     * Index into pageModeValues of the row whose checkmark is visible. It stays 0 until
     * initBackgroundButtons finds the current mode.
     */
    private int selectedModeIndex = 0;

    /**
     * Posted by showChapterTip 3000 ms after the tip appears. Each new tip removes and reposts it,
     * so the timer restarts.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            hideChapterTip();
        }
    };
    /**
     * Main-thread handler for the chapter-tip timer and delayed loading display. onDestroy clears
     * all of its callbacks and messages.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked by onScroll, toggleMenus and isPageTurnEnabled. onPageTurnFinished and onDestroy set
     * it back to true.
     */
    private boolean pageTurnEnabled = true;
    /**
     * The font-size seek bar maps progress p to size 10 + 2p. With the max of 8 set in initView
     * this covers 10 to 26; for example, size 18 is progress 4.
     */
    private int fontSizeBase = 10;

    // 电量与时间变化时刷新阅读页
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the controller exists are dropped. The sticky battery
            // intent kept in batteryIntent lets updateBatteryState fill in the level later.
            String action = intent.getAction();
            if (action == null || readController == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // Counts as charging when plugged into USB, AC or wireless power, or when the
                    // status reports charging. The -1 defaults for missing extras match none of
                    // these.
                    boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB
                            || plugged == BatteryManager.BATTERY_PLUGGED_AC
                            || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
                            || status == BatteryManager.BATTERY_STATUS_CHARGING;
                    readController.onBatteryChanged(level, scale, isCharging);
                    break;
                case Intent.ACTION_TIME_TICK:
                    // The platform sends ACTION_TIME_TICK once a minute, so the controller can
                    // redraw the clock on the page.
                    readController.onTimeTick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attached to the toolbar enter and exit animations in showTopBar and hideTopBar. It tells
     * ReadView that a top animation is running for the duration of each animation.
     */
    Animation.AnimationListener animationListenner = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (viewHolder.readView != null) {
                viewHolder.readView.setTopAnimationDoing(true);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (viewHolder.readView != null) {
                viewHolder.readView.setTopAnimationDoing(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Set by showLoading and cleared by hideLoading. A delayed show that fires after hideLoading
     * finds it false and leaves the loading view hidden.
     */
    private boolean loadingShown = false;

    /**
     * Runs each time the page-mode panel opens from onPageModeClick, so it looks the six rows up
     * again and replaces their listeners. The lookups depend on the row order matching
     * pageModeValues.
     */
    public void initBackgroundButtons() {
        layoutButtons = new RelativeLayout[pageModeValues.length];
        layoutButtons[0] = (RelativeLayout) findViewById(R.id.ly_none);
        layoutButtons[1] = (RelativeLayout) findViewById(R.id.ly_simulation);
        layoutButtons[2] = (RelativeLayout) findViewById(R.id.ly_cover1);
        layoutButtons[3] = (RelativeLayout) findViewById(R.id.ly_slide);
        layoutButtons[4] = (RelativeLayout) findViewById(R.id.ly_up_down_cover);
        layoutButtons[5] = (RelativeLayout) findViewById(R.id.ly_up_down_slide);

        imageButtons = new ImageView[pageModeValues.length];
        imageButtons[0] = (ImageView) findViewById(R.id.iv_none);
        imageButtons[1] = (ImageView) findViewById(R.id.iv_simulation);
        imageButtons[2] = (ImageView) findViewById(R.id.iv_cover1);
        imageButtons[3] = (ImageView) findViewById(R.id.iv_slide);
        imageButtons[4] = (ImageView) findViewById(R.id.iv_up_down_cover);
        imageButtons[5] = (ImageView) findViewById(R.id.iv_up_down_slide);
        // The up-down cover row (index 4, mode 4) is shown only when that mode is enabled in
        // ReaderSettings.
        if (ReaderSettings.getInstance().isReadBookUpDownCoverMode()) {
            layoutButtons[4].setVisibility(View.VISIBLE);
        } else {
            layoutButtons[4].setVisibility(View.GONE);
        }

        backButton = (ImageView) findViewById(R.id.iv_back);
        // Finds the index of the current mode, e.g. mode 2 gives index 3. If the mode is not in
        // the array, selectedModeIndex keeps its previous value.
        int currentMode = getPageMode();
        for (int i = 0; i < pageModeValues.length; ++i) {
            if (currentMode == pageModeValues[i]) {
                selectedModeIndex = i;
                break;
            }
        }
        for (int i = 0; i < pageModeValues.length; ++i) {
            if (selectedModeIndex == i) {
                imageButtons[i].setVisibility(View.VISIBLE);
            } else {
                imageButtons[i].setVisibility(View.INVISIBLE);
            }
        }
        // Each row ignores clicks on the already-selected mode, otherwise it moves the checkmark
        // from the old index to the new one and then applies the mode. The checkmark is moved
        // first, so it updates even if applying the mode fails.
        for (int i = 0; i < pageModeValues.length; ++i) {
            final int position = i;
            layoutButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedModeIndex == position) {
                        return;
                    }
                    imageButtons[position].setVisibility(View.VISIBLE);
                    imageButtons[selectedModeIndex].setVisibility(View.INVISIBLE);
                    selectedModeIndex = position;
                    LocalTxtReadBookActivity.this.changePageMode(pageModeValues[position]);
                }
            });
        }
        /**
         * 返回按钮
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback installed, the back button only hides the page-mode panel and
                // does not bring the settings panel back.
                if (backCallback != null) {
                    backCallback.onBack();
                } else {
                    hideSettingsPanel();
                }
            }
        });
    }

    /**
     * Dispatches menu clicks by view id. Actions that need a loaded book return early through
     * isReaderReady, which shows a toast instead.
     */
    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.iv_revoke:
                hideChapterTip();
                // Jumps to the start (offset 0) of the chapter held in currentChapter, and only
                // when both it and the controller are set.
                if (currentChapter != null && readController != null) {
                    readController.jumpToChapter(currentChapter.id, 0);
                }
                break;
            case R.id.chapter_list:
                if (!isReaderReady()) {
                    return;
                }
                Intent catalogIntent = new Intent(context, LocalBookChapterActivity.class);
                // The catalog screen gets the same book path and book id that this screen uses.
                catalogIntent.putExtra("open_local_book_resources", bookPath);
                catalogIntent.putExtra("book_id", getBookId());
                startActivity(catalogIntent);
                break;
            case R.id.more_setting:
                if (!isReaderReady()) {
                    return;
                }
                hideChapterTip();
                showReadSettings();
                break;
            case R.id.next_chapter:
                goToNextChapter();
                break;
            case R.id.prev_chapter:
                goToPreviousChapter();
                break;
            case R.id.layout_night_mode:
            case R.id.night_mode:
                if (!isReaderReady()) {
                    return;
                }
                // isFirstOpen() is read here as the current night-mode state: when it is true,
                // night mode is switched off, otherwise it is switched on.
                if (ReaderSettings.getInstance().isFirstOpen()) {
                    ReaderSettings.getInstance().setNightMode(false);
                    applyNightMode(false);
                } else {
                    ReaderSettings.getInstance().setNightMode(true);
                    applyNightMode(true);
                }
                // The event is built after the change, so it carries the new state. It is passed
                // straight to the handler, which updates the night-mode button and redraws the
                // background.
                ChangeNightModeEvent changeNightModeEvent = new ChangeNightModeEvent(ReaderSettings.getInstance().isFirstOpen());
                handleChangeNightModeEvent(changeNightModeEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the network-exception toast and returns false whenever the controller is missing or
     * reports not ready.
     */
    private boolean isReaderReady() {
        if (readController != null && readController.isReady()) {
            return true;
        }
        ToastUtil.show(getString(R.string.network_exception_tips));
        return false;
    }

    private void goToNextChapter() {
        if (!isReaderReady()) {
            return;
        }
        // At the last chapter this returns silently, whereas goToPreviousChapter shows a toast at
        // the first chapter.
        if (!readController.hasNextChapter()) {
            return;
        }
        readController.nextChapter();
        showChapterTip(readController.getCurrentChapterModel());
        afterChapterChange();
    }

    private void goToPreviousChapter() {
        if (!isReaderReady()) {
            return;
        }
        if (!readController.hasPrevChapter()) {
            ToastUtil.show("已经是第一章了");
            return;
        }
        readController.prevChapter();
        showChapterTip(readController.getCurrentChapterModel());
        afterChapterChange();
    }

    private void afterChapterChange() {
    }

    public void changeFontStyle(View view) {
        showFontPanel();
    }

    /**
     * Besides swapping the settings panel for the font panel, this shows the top bar, marks the
     * menus as shown and clears the fullscreen flag. toggleMenus then treats the next tap as a
     * request to hide everything.
     */
    private void showFontPanel() {
        viewHolder.fontBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFontPanel();
            }
        });
        showTopBar();
        menuShown = true;
        clearFullScreenFlag();
        viewHolder.settingPanel.setVisibility(View.INVISIBLE);
        viewHolder.fontPanel.setVisibility(View.VISIBLE);
    }

    private void hideFontPanel() {
        viewHolder.settingPanel.setVisibility(View.VISIBLE);
        viewHolder.fontPanel.setVisibility(View.INVISIBLE);
    }

    public void openMoreSetting(View view) {
        // With no listener set, nothing happens. Otherwise ReadSettingActivity is opened for
        // request code 203, and the menus are toggled closed.
        if (menuListener != null) {
            menuListener.openMoreSettings();
            toggleMenus();
        }
    }

    public void clickHandlerDialog(final View view) {
        switch (view.getId()) {
            case R.id.bright_system:
                // Seek bar progress 0 to 80 maps to brightness 21 to 101. The system button flips
                // the sign: with progress 40, giving 61, while not inverted, setBrightness(-61)
                // stores -0.61 and sets brightnessInverted.
                int brightness = viewHolder.brightnessSeekBar.getProgress() + 21;
                if (brightnessInverted) {
                    setBrightness(brightness);
                } else {
                    setBrightness(-brightness);
                }
                ChargeManager.getInstance().syncBrightness(ReaderSettings.getInstance().getSystemBrightness());
                break;
            // background_5 applies value 0; every other swatch applies its own number. The event
            // lets other instances follow, while handleChangeBackgroundEvent skips it while
            // isForeground is set.
            case R.id.background_1:
                applyBackground(1);
                EventBus.getDefault().post(new ChangeBackgroundEvent(1));
                break;
            case R.id.background_2:
                applyBackground(2);
                EventBus.getDefault().post(new ChangeBackgroundEvent(2));
                break;
            case R.id.background_3:
                applyBackground(3);
                EventBus.getDefault().post(new ChangeBackgroundEvent(3));
                break;
            case R.id.background_4:
                applyBackground(4);
                EventBus.getDefault().post(new ChangeBackgroundEvent(4));
                break;
            case R.id.background_5:
                applyBackground(0);
                EventBus.getDefault().post(new ChangeBackgroundEvent(0));
                break;
            case R.id.background_6:
                applyBackground(6);
                EventBus.getDefault().post(new ChangeBackgroundEvent(6));
                break;
            default:
                break;
        }
    }

    public void increaseBrightness(View view) {
        // Moves the slider up by 10 points, capped at 101. Example: progress 75 gives 96, plus 10
        // is 106, capped to 101, which becomes progress 80. The seek bar listener then applies the
        // brightness when the value changes.
        int progress = viewHolder.brightnessSeekBar.getProgress() + 21;
        if (!(progress < 101)) {
            return;
        }
        progress += 10;

        progress = progress <= 101 ? progress : 101;
        progress -= 21;
        viewHolder.brightnessSeekBar.setProgress(progress);
    }

    public void decreaseBrightness(View view) {
        // Moves the slider down by 10 points, with a floor of 21. Example: progress 5 gives 26,
        // minus 10 is 16, raised to 21, which becomes progress 0.
        int progress = viewHolder.brightnessSeekBar.getProgress() + 21;
        if (!(progress > 21)) {
            return;
        }
        progress -= 10;
        progress = progress < 21 ? 21 : progress;
        progress -= 21;
        viewHolder.brightnessSeekBar.setProgress(progress);
    }

    public void onProtectModeClick(View view) {
        if (menuListener == null || view == null) {
            return;
        }

        // The button's own selected state is the source of truth for protect-eye mode. Each click
        // flips it, stores the new value and tells the listener.
        if (view.isSelected()) {
            view.setSelected(false);
            ReaderSettings.getInstance().setProtectEyeMode(false);
            menuListener.onProtectEyeModeChanged(false);
        } else {
            view.setSelected(true);
            ReaderSettings.getInstance().setProtectEyeMode(true);
            menuListener.onProtectEyeModeChanged(true);
        }
    }

    public void onProtectPageModeClick(View view) {
        if (menuListener != null) {
            menuListener.onPageModeClick();
        }
    }

    public void increaseFontSize(View view) {
        // Steps up by 2 while below maxFontSize. progress is computed after setFontSizeValue has
        // stored the new size, e.g. 18 becomes 20 and gives progress 5. Only a direct click on the
        // increase button moves the seek bar.
        if (fontSize < maxFontSize) {
            int fontSizeNew = fontSize + 2;
            setFontSizeValue(fontSizeNew);
            int progress = (fontSize - fontSizeBase) / 2;
            if (view != null && view.getId() == R.id.iv_increment_font_size) {
                viewHolder.fontSizeSeekBar.setProgress(progress);
            }
        }
    }

    public void decreaseFontSize(View view) {
        // Steps down by 2 while above minFontSize. The progress for the seek bar uses the updated
        // fontSize, e.g. 14 becomes 12 and gives progress 1.
        if (fontSize > minFontSize) {
            int fontSizeNew = fontSize - 2;
            setFontSizeValue(fontSizeNew);
            int progress = (fontSize - fontSizeBase) / 2;
            if (view != null && view.getId() == R.id.iv_decrement_font_size) {
                viewHolder.fontSizeSeekBar.setProgress(progress);
            }
        }
    }

    public void showSettingsPanel() {
        // The settings controls are bound first, so the listeners are in place before
        // refreshSettingControls sets progress values. The bottom menu is then replaced by the
        // settings panel.
        bindSettingControls();
        refreshSettingControls();
        viewHolder.bottomMenu.setVisibility(View.INVISIBLE);
        viewHolder.settingPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 显示翻页模式面板
     */
    public void openSettingsPanel() {
        viewHolder.settingPanel.setVisibility(View.INVISIBLE);
        viewHolder.pageModelLayout.setVisibility(View.VISIBLE);
    }

    public void hideSettingsPanel() {
        // Only the page-mode panel is hidden here. The backCallback from onPageModeClick calls
        // showReadSettings afterwards to show the settings panel again.
        viewHolder.pageModelLayout.setVisibility(View.INVISIBLE);
    }

    private void showReadSettings() {
        initMenuListener();
        showSettingsPanel();
    }

    public void setMenuListener(ReadMenuListener listener) {
        menuListener = listener;
    }

    public void setBackCallback(ReadPageHelper callback) {
        backCallback = callback;
    }

    private void initMenuListener() {
        // Installed at most once per activity. Every callback except openMoreSettings and
        // onBrightnessChanged reaches readController or the view holder, so the menus that trigger
        // them are opened only after isReaderReady passes.
        if (menuListener != null) {
            return;
        }
        setMenuListener(new ReadMenuListener() {
            @Override
            public void openMoreSettings() {
                Intent intent = new Intent(LocalTxtReadBookActivity.this, ReadSettingActivity.class);
                startActivityForResult(intent, 203);
            }

            @Override
            public void onFontSizeChanged(int fontSize) {
                // The stored size is in sp and is converted to pixels for the controller.
                readController.setTextSize(DensityUtil.spToPx(LocalTxtReadBookActivity.this, fontSize));
            }

            @Override
            public void onNightModeOff() {
                applyNightMode(false);
                viewHolder.nightModeText.setText(R.string.read_setting_night);
                viewHolder.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_night);
            }

            @Override
            public void onBrightnessChanged(Boolean isSystem, float brightness) {
                // Only the value is used: BrightnessUtil applies it to this window, and the
                // isSystem flag is not consulted.
                BrightnessUtil.setBrightness(LocalTxtReadBookActivity.this, brightness);
            }

            @Override
            public void onProtectEyeModeChanged(boolean enabled) {
                if (enabled) {
                    openProtectEyeMode();
                } else {
                    closeProtectEyeMode();
                }
            }

            @Override
            public void onBackgroundChanged(int background) {
                // With the theme switch config on, the theme is reloaded from the database on a
                // worker thread. Otherwise the controller redraws its plain background.
                if (ReaderPrefs.getBookThemeSwitchConf() != 0) {
                    loadCurrentTheme();
                } else {
                    readController.refreshBackground(true);
                }
            }

            @Override
            public void onPageModeClick() {
                // The back callback brings the user from the page-mode panel back to the settings
                // panel. initBackgroundButtons rebuilds the rows before the panel is shown.
                setBackCallback(new ReadPageHelper() {
                    @Override
                    public void onBack() {
                        hideSettingsPanel();
                        showReadSettings();
                    }
                });
                initBackgroundButtons();
                openSettingsPanel();
            }
        });
    }

    @Override
    public boolean isPageTurnEnabled() {
        return pageTurnEnabled;
    }

    @Override
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public String getPageCode() {
        // Fixed page code, also passed to the bookshelf add in toggleBookmark.
        return "wkr159";
    }

    @Override
    public boolean isNotchAdapted() {
        // True only when the device reports a notch and the notch-adaptation preference is
        // enabled.
        return DeviceUtils.hasNotch(this) && ReaderPrefs.isNotchAdaptEnabled();
    }

    @Override
    public boolean onPageClick(float x, float y) {
        // Returns false (not handled) until the controller exists; otherwise handleTouchAction
        // decides using the current chapter and page.
        if (readController == null) {
            return false;
        }
        return handleTouchAction(readController.getCurrentChapter(), readController.getCurrentPage(), x, y);
    }

    @Override
    public void onChapterProgress(int chapterCount, int chapterSeq) {
        // The controller may report progress from a worker thread, so the bookmark icon and seek
        // bar updates are moved to the UI thread when needed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateBookmarkIcon();
            setChapterProgress(chapterCount, chapterSeq);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBookmarkIcon();
                    setChapterProgress(chapterCount, chapterSeq);
                }
            });
        }
    }

    @Override
    public void onPageTurnStart(AnimationProvider.Direction direction, boolean async) {
    }

    @Override
    public void onScrollEnd(float x, float y) {
    }

    @Override
    public void onCenterClick(float x, float y) {
        // Center taps open or close the menus only while the controller has marked the page
        // interactive.
        if (interactive) {
            toggleMenus();
        }
    }

    @Override
    public boolean interceptScroll(float x, float y) {
        return false;
    }

    @Override
    public void onPageTurnFinished(boolean turned, AnimationProvider.Direction direction) {
        // On a completed turn the view finishes its turn state before the controller advances. Any
        // disabled page turning is re-enabled. A cancelled turn only refreshes the bookmark icon.
        if (turned && readController != null) {
            viewHolder.readView.finishPageTurn();
            readController.onPageTurned();
            if (!pageTurnEnabled) {
                pageTurnEnabled = true;
            }
        }
        if (!turned && readController != null) {
            updateBookmarkIcon();
        }
    }

    @Override
    public void onTouchDownDraw(Canvas startCanvas, Canvas currentCanvas, boolean touchDownOutOfView) {

    }

    @Override
    public void onDrawPreviousPage(Canvas startCanvas, Canvas currentCanvas, int offset) {
        // The canvases are not used here; the controller draws the neighbouring page itself.
        if (readController != null) {
            readController.drawPreviousPage();
        }
    }

    @Override
    public void onDrawNextPage(Canvas startCanvas, Canvas currentCanvas, int offset) {
        if (readController != null) {
            readController.drawNextPage();
        }
    }

    @Override
    public boolean interceptNextDraw(Canvas startCanvas, Canvas currentCanvas) {
        return false;
    }

    @Override
    public boolean interceptPreviousDraw(Canvas startCanvas, Canvas currentCanvas) {
        return false;
    }

    @Override
    public boolean isInterceptPage() {
        // True only when both chapter and page exist and the page type is 13.
        if (readController != null) {
            LocalChapter chapter = readController.getCurrentChapter();
            ChapterPage page = readController.getCurrentPage();
            return chapter != null
                    && page != null
                    && page.pageType == 13;
        }
        return false;
    }

    @Override
    public void onTouchDown(MotionEvent e) {
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public boolean isInterceptTouch() {
        return false;
    }

    @Override
    public void setCornerFillColor(int color) {
        viewHolder.readView.setCornerFillColor(color);
    }

    @Override
    public void invalidateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            viewHolder.readView.invalidate();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.readView.invalidate();
                }
            });
        }
    }

    /**
     * A page of type 4 with a lock count above zero blocks turning forward. Otherwise the
     * controller decides whether a next page exists.
     */
    @Override
    public boolean hasNext() {
        if (readController != null) {
            LocalChapter chapter = readController.getCurrentChapter();
            ChapterPage page = readController.getCurrentPage();
            if (chapter != null && page != null && page.pageType == 4 && page.getLockCount() > 0) {
                return false;
            }
            return readController.hasNextPage();
        }
        return false;
    }

    @Override
    public boolean hasPrevious() {
        if (readController != null) {
            LocalChapter chapter = readController.getCurrentChapter();
            ChapterPage page = readController.getCurrentPage();
            // The same locked-page rule blocks turning backward. A first-page toast appears only
            // when a chapter and page are loaded but there is no previous page.
            if (chapter != null && page != null && page.pageType == 4 && page.getLockCount() > 0) {
                return false;
            }
            boolean hasPreviousPage = readController.hasPreviousPage();
            if (!hasPreviousPage && readController.getCurrentChapter() != null && readController.getCurrentPage() != null) {
                ToastUtil.show(getString(R.string.first_page_tips));
            }
            return hasPreviousPage;
        }
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent event, boolean handled) {
        // A drag that began in the bookmark area deletes the bookmark when the finger lifts. A
        // vertical drag closes the activity once the menu has reached or passed its resting offset
        // of 0, otherwise both views spring back.
        if (horizontalDragging) {
            horizontalDragging = false;
            deleteBookmark();
        } else if (verticalDragging) {
            verticalDragging = false;
            if (viewHolder.menuLayout.getTranslationY() <= 0) {
                finish();
            } else {
                restoreMenuPositions();
            }
        }
        gestureHandled = false;
        // A touch the view did not handle closes the open menus. The return is always false.
        if (!handled && menuShown) {
            toggleMenus();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // While page turning is disabled, every scroll is consumed.
        if (!pageTurnEnabled) {
            return true;
        }
        if (!gestureHandled) {
            if (readController != null) {
                // The start point of the gesture, not the current one, decides between a bookmark
                // drag and a menu pull.
                if (readController.isInBookmarkArea(e1.getX(), e1.getY())) {
                    horizontalDragging = true;
                } else if (ReaderSettings.getInstance().isScUpClose() && distanceY > 0) {
                    // 上滑且偏离竖直方向不超过15度时可拖动菜单
                    if (Math.tan(Math.toRadians(15.0)) * Math.abs(distanceY) > Math.abs(distanceX) && viewHolder.readView.canPullUpMenu()) {
                        // Reached when tan(15°)·|dy|, about 0.268·|dy|, exceeds |dx|: dy 20 with
                        // dx 5 gives 5.36 > 5 and starts a drag, while dx 6 would not. Passing e1,
                        // the down event, primes lastTouchEvent in dragMenu.
                        verticalDragging = true;
                        dragMenu(e1);
                    }
                }
                // Marked handled even when no drag was chosen, so the gesture is not classified
                // again part-way through.
                gestureHandled = true;
            }
        }
        // Open menus absorb the scroll, so no page moves under them.
        if (menuShown) {
            return true;
        }
        // Each later move event shifts the menu and the page by the distance from lastTouchEvent.
        if (gestureHandled && verticalDragging) {
            dragMenu(e2);
        }
        return verticalDragging || horizontalDragging;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press performs one step immediately, then schedules the matching repeater after 800
        // ms. Returning true stops a normal click from following.
        int id = v.getId();
        if (id == R.id.iv_decrement_font_size) {
            decreaseFontSize(v);
            viewHolder.fontSizeText.postDelayed(decreaseRepeater, 800);
            return true;
        } else if (id == R.id.iv_increment_font_size) {
            increaseFontSize(v);
            viewHolder.fontSizeText.postDelayed(increaseRepeater, 800);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lifting or cancelling the touch stops both repeaters. Returning false lets the
        // long-click and click handling continue.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            viewHolder.fontSizeText.removeCallbacks(decreaseRepeater);
            viewHolder.fontSizeText.removeCallbacks(increaseRepeater);
        }
        return false;
    }

    private void dragMenu(final MotionEvent e) {
        // A down event is only recorded as the reference point.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchEvent = e;
            return;
        }

        // Raw screen Y delta is used, so the result does not depend on the view's own translation.
        // Moves smaller than the touch slop are ignored, but an ACTION_UP always goes through.
        float newLastY4Layout = e.getRawY() - lastTouchEvent.getRawY();

        // 移动距离太小不触发手势
        if (!(e.getAction() == MotionEvent.ACTION_UP) && !(Math.abs(newLastY4Layout) >= ViewConfiguration.getTouchSlop())) {
            return;
        }

        // A copy is kept because the passed event may be recycled by the framework after dispatch.
        lastTouchEvent = MotionEvent.obtain(e);

        // 更新菜单位置
        float menuTranslationY = viewHolder.menuLayout.getTranslationY() + newLastY4Layout;
        // With dragLimitTop and dragLimitBottom at ±120 dp, e.g. ±360 px at density 3, the menu
        // offset stays within that band.
        if (menuTranslationY < dragLimitTop) {
            menuTranslationY = dragLimitTop;
        } else if (menuTranslationY > dragLimitBottom) {
            menuTranslationY = dragLimitBottom;
        }
        viewHolder.menuLayout.setTranslationY(menuTranslationY);

        // 更新内容页上移
        float contentTranslationY = viewHolder.readView.getTranslationY() + newLastY4Layout;
        // The page may only move up, from 0 down to dragLimitMin (-240 dp, e.g. -720 px at density
        // 3). It can therefore travel twice as far as the menu.
        if (contentTranslationY > 0) {
            contentTranslationY = 0;
        } else if (contentTranslationY < dragLimitMin) {
            contentTranslationY = dragLimitMin;
        }
        viewHolder.readView.setTranslationY(contentTranslationY);

        // 菜单指示放大到初始大小
        if (menuTranslationY <= 0 && (scaleAnimator == null || !scaleAnimator.isRunning()) && viewHolder.pullIndicator.getScaleX() == 0) {
            // The indicator grows once the menu reaches offset 0 or above, and shrinks again once
            // the menu moves back below it. The scale checks for exactly 0 or 1 mean each
            // animation starts only from a resting state and not while another is running.
            scaleAnimator = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(viewHolder.pullIndicator, "scaleX", 0f, 1f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(viewHolder.pullIndicator, "scaleY", 0f, 1f);
            scaleAnimator.playTogether(scaleXAnimator, scaleYAnimator);
            scaleAnimator.setDuration(200);
            scaleAnimator.start();
            return;
        }
        // 菜单指示缩小到不可见
        if (menuTranslationY > 0 && (scaleAnimator == null || !scaleAnimator.isRunning()) && viewHolder.pullIndicator.getScaleX() == 1) {
            scaleAnimator = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(viewHolder.pullIndicator, "scaleX", 1f, 0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(viewHolder.pullIndicator, "scaleY", 1f, 0f);
            scaleAnimator.playTogether(scaleXAnimator, scaleYAnimator);
            scaleAnimator.setDuration(200);
            scaleAnimator.start();
        }
    }

    /**
     * Builds the font list and hooks its buttons to FontInfoManager. Every handler returns early
     * once the activity is finishing or destroyed, or before the controller exists.
     */
    private void initFontList() {
        layoutManager = new WKLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        viewHolder.fontList.setLayoutManager(layoutManager);
        viewHolder.fontList.setItemAnimator(null);
        fontAdapter = new FontListAdapter(this);
        viewHolder.fontList.setAdapter(fontAdapter);
        fontAdapter.setOnFontClickListener(new FontListAdapter.OnFontClickListener() {
            @Override
            public void onDownloadClick(ReadFontNodeWraper data, FontInfoModel model) {
                if (isFinishing() || isDestroyed() || readController == null) {
                    return;
                }
                FontInfoManager.getInstance().download(model);
            }

            @Override
            public void onPauseClick(ReadFontNodeWraper data, FontInfoModel model) {
                if (isFinishing() || isDestroyed() || readController == null) {
                    return;
                }
                FontInfoManager.getInstance().pause(model);
            }

            @Override
            public void onContinueClick(ReadFontNodeWraper data, FontInfoModel model) {
                if (isFinishing() || isDestroyed() || readController == null) {
                    return;
                }
                FontInfoManager.getInstance().resume(model);
            }

            @Override
            public void onFontSelect(ReadFontNodeWraper data, FontInfoModel model) {
                if (isFinishing() || isDestroyed() || readController == null) {
                    return;
                }
                // The choice is stored before the adapter refresh, so the list shows the new
                // selection.
                ReaderSettings.getInstance().setReadFontStyleId(model.getId());
                fontAdapter.notifyDataSetChanged();
                // Id -1 means the system font: a null typeface is set and the label falls back to
                // the default name.
                if (model.getId() == -1) {
                    readController.setTypeface(null);
                    readController.refreshPages();
                    viewHolder.fontNameText.setVisibility(View.VISIBLE);
                    viewHolder.fontCoverImage.setVisibility(View.GONE);
                    viewHolder.fontNameText.setText(getResources().getString(R.string.system_font_default));
                } else {
                    String filePath = model.getTTFFilePath();
                    File ttfFile = new File(filePath);
                    if (ttfFile.exists()) {
                        // An unreadable font file falls back to the system font, resets the stored
                        // id to -1 and deletes the file, so the broken font is not picked again.
                        try {
                            Typeface typeface = Typeface.createFromFile(ttfFile);
                            readController.setTypeface(typeface);
                            if (StringUtil.isEmpty(model.getCover())) {
                                viewHolder.fontNameText.setVisibility(View.VISIBLE);
                                viewHolder.fontCoverImage.setVisibility(View.GONE);
                                viewHolder.fontNameText.setText(model.getDownload_filename());
                            } else {
                                viewHolder.fontNameText.setVisibility(View.GONE);
                                viewHolder.fontCoverImage.setVisibility(View.VISIBLE);
                                GlideUtils.loadImgFromUrlNoCrop(LocalTxtReadBookActivity.this, model.getCover(), viewHolder.fontCoverImage);
                            }
                        } catch (Exception e) {
                            // 字体文件损坏时恢复系统字体并删除文件
                            ToastUtil.show("字体不存在!");
                            readController.setTypeface(null);
                            viewHolder.fontNameText.setVisibility(View.VISIBLE);
                            viewHolder.fontCoverImage.setVisibility(View.GONE);
                            viewHolder.fontNameText.setText(getResources().getString(R.string.system_font_default));
                            ReaderSettings.getInstance().setReadFontStyleId(-1L);
                            fontAdapter.notifyDataSetChanged();
                            ttfFile.delete();
                        }
                        // Pages are re-laid out after either a successful load or the fallback. A
                        // missing file leaves the current typeface and pages unchanged.
                        readController.refreshPages();
                    } else {
                        ToastUtil.show("字体不存在!");
                    }
                }
            }
        });
        // Registered here and removed in onDestroy. The font list requested next arrives in
        // FontStateListener.onFontListLoaded.
        fontListener = new FontStateListener();
        FontInfoManager.getInstance().addListener(fontListener);
        FontInfoManager.getInstance().loadFontList();
    }

    private void changePageMode(int pageMode) {
        // The mode is stored before the duplicate check. The stored setting, the view and the
        // controller are updated only when it differs from lastPageMode. The current background is
        // reapplied after every applied change.
        this.pageMode = pageMode;
        if (lastPageMode == pageMode) {
            return;
        }
        ReaderSettings.getInstance().setPageMode(pageMode);
        viewHolder.readView.setPageMode(pageMode);
        readController.onPageModeChanged();
        viewHolder.readView.setVisibility(View.VISIBLE);
        lastPageMode = pageMode;
        applyReadMode(ReaderSettings.getInstance().getReaderBackground());
    }

    private void applyMiuiNotch() {
        // The device property is parsed as an int. A missing or non-numeric value is caught and
        // leaves 0, so the toolbar is left untouched.
        int isNotchScreen = 0;
        try {
            String notch = SystemPropertiesUtils.get("ro.miui.notch");
            isNotchScreen = Integer.parseInt(notch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For the value 1 the toolbar is made 75 dp tall, and extra window flags are added through
        // reflection.
        if (isNotchScreen == 1) {
            //将标题栏的高度设置为75dp
            viewHolder.toolbar.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
            //增加一个flag
            int FLAG_NOTCH_SUPPORT = 0x00000100 | 0x00000200 | 0x00000400;
            // Reflection means the call only works where Window has addExtraFlags; otherwise the
            // exception is logged and ignored.
            try {
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                method.invoke(getWindow(), FLAG_NOTCH_SUPPORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshSettingControls() {
        // Runs right after bindSettingControls in showSettingsPanel and reloads the same stored
        // values. Its setProgress calls go through the listeners bound there.
        float brightness = ReaderSettings.getInstance().getSystemBrightness();
        brightnessInverted = brightness < 0;
        // Max 80 with the offset of 21 gives brightness 21 to 101 percent.
        viewHolder.brightnessSeekBar.setMax(80);
        updateBrightnessSelection();
        syncBrightnessSeekBar(brightness);

        minFontSize = (int) DensityUtil.getDimension(this, R.dimen.reading_min_text_size_new);
        maxFontSize = (int) DensityUtil.getDimension(this, R.dimen.reading_max_text_size);
        fontSize = ReaderSettings.getInstance().getFontSize();
        setFontSizeValue(fontSize);
        ChargeManager.getInstance().syncFontSize(fontSize);
        viewHolder.fontDecreaseButton.setOnLongClickListener(this);
        viewHolder.fontDecreaseButton.setOnTouchListener(this);
        viewHolder.fontIncreaseButton.setOnLongClickListener(this);
        viewHolder.fontIncreaseButton.setOnTouchListener(this);

        updateBackgroundSelection(ReaderSettings.getInstance().getReaderBackground());

        if (ReaderSettings.getInstance().isProtectEyeMode()) {
            viewHolder.protectEyeButton.setSelected(true);
        } else {
            viewHolder.protectEyeButton.setSelected(false);
        }

        // Same mapping as fontSizeBase: e.g. stored size 16 gives progress 3.
        int progress = (fontSize - fontSizeBase) / 2;
        viewHolder.fontSizeSeekBar.setProgress(progress);
    }

    /**
     * 绑定亮度和字号设置控件
     */
    private void bindSettingControls() {
        // The stored brightness decides the system-brightness selection before the slider is
        // positioned.
        float brightness = ReaderSettings.getInstance().getSystemBrightness();
        brightnessInverted = brightness < 0;
        viewHolder.brightnessSeekBar.setMax(80);
        updateBrightnessSelection();
        syncBrightnessSeekBar(brightness);

        minFontSize = (int) DensityUtil.getDimension(this, R.dimen.reading_min_text_size_new);
        maxFontSize = (int) DensityUtil.getDimension(this, R.dimen.reading_max_text_size);
        fontSize = ReaderSettings.getInstance().getFontSize();
        viewHolder.fontDecreaseButton.setOnLongClickListener(this);
        viewHolder.fontDecreaseButton.setOnTouchListener(this);
        viewHolder.fontIncreaseButton.setOnLongClickListener(this);
        viewHolder.fontIncreaseButton.setOnTouchListener(this);
        // The size is shown and, if it changed, stored and sent to the listener, then also sent to
        // ChargeManager.
        setFontSizeValue(fontSize);
        ChargeManager.getInstance().syncFontSize(fontSize);

        updateBackgroundSelection(ReaderSettings.getInstance().getReaderBackground());

        if (ReaderSettings.getInstance().isProtectEyeMode()) {
            viewHolder.protectEyeButton.setSelected(true);
        } else {
            viewHolder.protectEyeButton.setSelected(false);
        }

        int progress = (fontSize - fontSizeBase) / 2;
        viewHolder.fontSizeSeekBar.setProgress(progress);
        updateFontSizeIcons(progress);
        // User drags map progress back to a size. Programmatic changes skip setFontSizeValue but
        // still sync the stored size through onStopTrackingTouch.
        viewHolder.fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // e.g. progress 3 gives 10 + 6 = 16.
                    int fontSize = fontSizeBase + progress * 2;
                    setFontSizeValue(fontSize);
                }
                updateFontSizeIcons(progress);

                if (fromUser == false) {
                    onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int fontSize = ReaderSettings.getInstance().getFontSize();
                ChargeManager.getInstance().syncFontSize(fontSize);
            }
        });
        viewHolder.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress + 21 is always at least 21, so moving the slider always clears the
                // system-brightness selection in setBrightness.
                LocalTxtReadBookActivity.this.setBrightness(progress + 21);
                updateBrightnessButtons(progress);

                // Programmatic moves, such as increaseBrightness or syncBrightnessSeekBar, are
                // synced as if the user had released the slider.
                if (fromUser == false) {
                    onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float brightness = ReaderSettings.getInstance().getSystemBrightness();
                ChargeManager.getInstance().syncBrightness(brightness);
            }
        });
    }

    public void syncBrightnessSeekBar(float brightness) {
        // The sign is dropped, so system-selected values place the slider too. Example: -0.61
        // gives 61 and progress 40.
        int brightInt = (int) Math.abs(brightness * 100);
        viewHolder.brightnessSeekBar.setProgress(brightInt - 21);
        updateBrightnessButtons(brightInt - 21);
    }

    public void updateBrightnessButtons(int progress) {
        // The decrease button is disabled at progress 0 and the increase button at 80; both are
        // enabled in between.
        if (progress <= 0) {
            viewHolder.brightnessDecreaseButton.setEnabled(false);
            viewHolder.brightnessIncreaseButton.setEnabled(true);
        } else if (progress >= 80) {
            viewHolder.brightnessDecreaseButton.setEnabled(true);
            viewHolder.brightnessIncreaseButton.setEnabled(false);
        } else {
            viewHolder.brightnessDecreaseButton.setEnabled(true);
            viewHolder.brightnessIncreaseButton.setEnabled(true);
        }
    }

    private void updateBrightnessSelection() {
        viewHolder.systemBrightnessText.setSelected(brightnessInverted);
        viewHolder.systemBrightnessCheck.setSelected(brightnessInverted);
    }

    public void setBrightness(int brightness) {
        // Brightness arrives as a percent, e.g. 61 becomes 0.61. Any value below 1, including
        // every negative one, marks the system toggle as selected.
        float value = brightness / 100.0f;
        if (brightness < 1) {
            brightnessInverted = true;
        } else {
            brightnessInverted = false;
        }
        viewHolder.systemBrightnessText.setSelected(brightnessInverted);
        viewHolder.systemBrightnessCheck.setSelected(brightnessInverted);
        ReaderSettings.getInstance().setBrightness(value);
        if (menuListener != null) {
            menuListener.onBrightnessChanged(brightnessInverted, value);
        }
    }

    public void updateFontSizeIcons(int progress) {
        // At the minimum or maximum the matching button is selected and its tint is cleared to
        // transparent; elsewhere both return to the white tint. Each state is changed only when it
        // differs.
        if (progress == 0) {
            if (!viewHolder.fontDecreaseButton.isSelected()) {
                viewHolder.fontDecreaseButton.setSelected(true);
                viewHolder.fontDecreaseButton.setColorFilter(ContextCompat.getColor(this, R.color.transparent));
            }
            if (viewHolder.fontIncreaseButton.isSelected()) {
                viewHolder.fontIncreaseButton.setSelected(false);
                viewHolder.fontIncreaseButton.setColorFilter(ContextCompat.getColor(this, R.color.white_main));
            }
        } else if (progress == viewHolder.fontSizeSeekBar.getMax()) {
            if (viewHolder.fontDecreaseButton.isSelected()) {
                viewHolder.fontDecreaseButton.setSelected(false);
                viewHolder.fontDecreaseButton.setColorFilter(ContextCompat.getColor(this, R.color.white_main));
            }
            if (!viewHolder.fontIncreaseButton.isSelected()) {
                viewHolder.fontIncreaseButton.setSelected(true);
                viewHolder.fontIncreaseButton.setColorFilter(ContextCompat.getColor(this, R.color.transparent));
            }
        } else {
            if (viewHolder.fontDecreaseButton.isSelected()) {
                viewHolder.fontDecreaseButton.setSelected(false);
                viewHolder.fontDecreaseButton.setColorFilter(ContextCompat.getColor(this, R.color.white_main));
            }
            if (viewHolder.fontIncreaseButton.isSelected()) {
                viewHolder.fontIncreaseButton.setSelected(false);
                viewHolder.fontIncreaseButton.setColorFilter(ContextCompat.getColor(this, R.color.white_main));
            }
        }
    }

    private void setFontSizeValue(int fontSize) {
        // The label always shows the value. Storage and the listener are touched only when the
        // value changes, so repeated calls with the same size cost nothing.
        viewHolder.fontSizeText.setText(String.valueOf(fontSize));
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            ReaderSettings.getInstance().setFontSpSize(fontSize);
            if (menuListener != null) {
                menuListener.onFontSizeChanged(fontSize);
            }
        }
    }

    public void applyReadMode(int readMode) {
        // Stores the background first, so listener callbacks read the new value.
        ReaderSettings.getInstance().setReaderBackground(readMode);
        if (menuListener != null) {
            menuListener.onBackgroundChanged(readMode);
        }
    }

    private void applyBackground(int albumTypes) {
        // menuListener must already be set, because every case may call onNightModeOff. Values
        // other than 0 to 4 and 6 change nothing.
        switch (albumTypes) {
            case 0:
                if (ReaderSettings.getInstance().isFirstOpen()) {
                    ReaderSettings.getInstance().setNightMode(false);
                    menuListener.onNightModeOff();
                }
                applyReadMode(0);
                updateBackgroundSelection(0);
                break;
            case 1:
                if (ReaderSettings.getInstance().isFirstOpen()) {
                    ReaderSettings.getInstance().setNightMode(false);
                    menuListener.onNightModeOff();
                }
                applyReadMode(1);
                updateBackgroundSelection(1);
                break;
            case 2:
                if (ReaderSettings.getInstance().isFirstOpen()) {
                    ReaderSettings.getInstance().setNightMode(false);
                    menuListener.onNightModeOff();
                }
                applyReadMode(2);
                updateBackgroundSelection(2);
                break;
            case 3:
                if (ReaderSettings.getInstance().isFirstOpen()) {
                    ReaderSettings.getInstance().setNightMode(false);
                    menuListener.onNightModeOff();
                }
                applyReadMode(3);
                updateBackgroundSelection(3);
                break;
            case 4:
                if (ReaderSettings.getInstance().isFirstOpen()) {
                    ReaderSettings.getInstance().setNightMode(false);
                    menuListener.onNightModeOff();
                }
                applyReadMode(4);
                updateBackgroundSelection(4);
                break;
            case 6:
                if (ReaderSettings.getInstance().isFirstOpen()) {
                    ReaderSettings.getInstance().setNightMode(false);
                    menuListener.onNightModeOff();
                }
                applyReadMode(6);
                updateBackgroundSelection(6);
                break;
        }
    }

    private void updateBackgroundSelection(int albumTypes) {
        // Value 0 highlights the fifth swatch, matching background_5 in clickHandlerDialog; every
        // other value highlights the swatch with its own number.
        switch (albumTypes) {
            case 0:
                viewHolder.background1.setImageResource(R.drawable.read_menu_bg1);
                viewHolder.background2.setImageResource(R.drawable.read_menu_bg2);
                viewHolder.background3.setImageResource(R.drawable.read_menu_bg3);
                viewHolder.background4.setImageResource(R.drawable.read_menu_bg4);
                viewHolder.background5.setImageResource(R.drawable.read_menu_bg5_selected);
                viewHolder.background6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 1:
                viewHolder.background1.setImageResource(R.drawable.read_menu_bg1_selected);
                viewHolder.background2.setImageResource(R.drawable.read_menu_bg2);
                viewHolder.background3.setImageResource(R.drawable.read_menu_bg3);
                viewHolder.background4.setImageResource(R.drawable.read_menu_bg4);
                viewHolder.background5.setImageResource(R.drawable.read_menu_bg5);
                viewHolder.background6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 2:
                viewHolder.background1.setImageResource(R.drawable.read_menu_bg1);
                viewHolder.background2.setImageResource(R.drawable.read_menu_bg2_selected);
                viewHolder.background3.setImageResource(R.drawable.read_menu_bg3);
                viewHolder.background4.setImageResource(R.drawable.read_menu_bg4);
                viewHolder.background5.setImageResource(R.drawable.read_menu_bg5);
                viewHolder.background6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 3:
                viewHolder.background1.setImageResource(R.drawable.read_menu_bg1);
                viewHolder.background2.setImageResource(R.drawable.read_menu_bg2);
                viewHolder.background3.setImageResource(R.drawable.read_menu_bg3_selected);
                viewHolder.background4.setImageResource(R.drawable.read_menu_bg4);
                viewHolder.background5.setImageResource(R.drawable.read_menu_bg5);
                viewHolder.background6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 4:
                viewHolder.background1.setImageResource(R.drawable.read_menu_bg1);
                viewHolder.background2.setImageResource(R.drawable.read_menu_bg2);
                viewHolder.background3.setImageResource(R.drawable.read_menu_bg3);
                viewHolder.background4.setImageResource(R.drawable.read_menu_bg4_selected);
                viewHolder.background5.setImageResource(R.drawable.read_menu_bg5);
                viewHolder.background6.setImageResource(R.drawable.read_menu_bg6);
                break;
            case 6:
                viewHolder.background1.setImageResource(R.drawable.read_menu_bg1);
                viewHolder.background2.setImageResource(R.drawable.read_menu_bg2);
                viewHolder.background3.setImageResource(R.drawable.read_menu_bg3);
                viewHolder.background4.setImageResource(R.drawable.read_menu_bg4);
                viewHolder.background5.setImageResource(R.drawable.read_menu_bg5);
                viewHolder.background6.setImageResource(R.drawable.read_menu_bg6_selected);
                break;
        }
    }

    private int getPageMode() {
        return pageMode;
    }

    private void restoreMenuPositions() {
        // Springs the page back to 0 and the menu back to its lower limit over 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator closeAnimator6 = ObjectAnimator.ofFloat(viewHolder.readView, "translationY", viewHolder.readView.getTranslationY(), 0);
        ObjectAnimator closeAnimator7 = ObjectAnimator.ofFloat(viewHolder.menuLayout, "translationY", viewHolder.menuLayout.getTranslationY(), dragLimitBottom);
        animatorSet.playTogether(closeAnimator6, closeAnimator7);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void hideAllMenus() {
        // Hides both menus and clears menuShown; toggleMenus also handles the fullscreen flag and
        // the chapter tip.
        hideTopBar();
        hideBottomMenu();
        menuShown = false;
    }

    private void startCaptureThread() {
        // The handler is bound to the capture thread's looper, so captures and file writes run off
        // the UI thread.
        captureThread = new HandlerThread("task");
        captureThread.start();
        new Handler(captureThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        Bitmap capture = DensityUtil.captureScreen(LocalTxtReadBookActivity.this);
                        if (capture != null && !capture.isRecycled()) {
                            String dirPath = AppDataManager.getDirPath("capture") + File.separator;
                            // The message code becomes part of the file name: what = 2 writes
                            // "read_image2.jpeg" in the capture directory, replacing any earlier
                            // file. The path is then handed to ReadImagePresenter.
                            String filePath = dirPath + "read_image" + msg.what + ".jpeg";
                            File file = new File(filePath);
                            FileUtils.delete(file);
                            FileUtils.mkdirs(new File(dirPath));
                            FileUtils.saveBitmap(file, capture);
                            ReadImagePresenter.getInstance().setImagePath(filePath);
                        }
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * requestCode is not used; only the given rectangle of the read view is redrawn.
     */
    private void invalidateRegion(final int requestCode, final Rect rect) {
        if (readController == null) {
            return;
        }
        viewHolder.readView.invalidate(rect);
    }

    @Override
    protected void onNetworkConnected() {
        // In network-check mode 0 the callback also needs actual connectivity. Only a current page
        // of type -1 triggers a reload.
        if (UserUtils.getNetworkCheckMode() == 0
                && !NetworkUtil.isNetworkConnected(getApplicationContext())) {
            return;
        }
        if (readController != null
                && readController.getCurrentPage() != null
                && readController.getCurrentPage().pageType == -1) {
            reloadChapter();
        }
    }

    @Override
    public void onLoadingFinished() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideLoading();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void invalidateRect(final int requestCode, final Rect rect) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidateRegion(requestCode, rect);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateRegion(requestCode, rect);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageMode and fontSizeBase are set before super.onCreate runs, so anything it triggers
        // sees them.
        pageMode = ReaderSettings.getInstance().getPageMode();
        fontSizeBase = 10;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        setStatusBarColor(getStatusBarColor());
        // A missing or unresolvable book path ends the activity before any views are built.
        if (!readIntentParams()) {
            finish();
            return;
        }

        if (themeResource == null) {
            loadCurrentTheme();
        }

        ScreenUtil.init();
        // getBookId() reads from readController, which is created later in the layout listener, so
        // here it returns 0.
        if (getBookId() == WKRApplication.getInstance().stateCode) {
            savedPageMode = WKRApplication.getInstance().gateValue;
        }
        initView();
        // The controller needs the read view's real size to paginate. It is created on the first
        // layout with a non-zero width and height, after which the listener removes itself.
        // Opening the book comes before applying the page mode.
        viewHolder.readView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (viewHolder.readView.getMeasuredWidth() > 0 && viewHolder.readView.getMeasuredHeight() > 0) {
                    viewHolder.readView.removeOnLayoutChangeListener(this);
                    readController = new LocalReadController(bookPath, LocalTxtReadBookActivity.this, themeResource);
                    readController.openBook(startChapterId, startChapterOffset, false);
                    changePageMode(getPageMode());
                }
            }
        });
        startCaptureThread();
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns its last value.
        // updateBatteryState uses it only if the controller already exists.
        batteryIntent = registerReceiver(batteryReceiver, filter);
        updateBatteryState();
    }

    private void updateBatteryState() {
        if (batteryIntent != null && readController != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
                    || status == BatteryManager.BATTERY_STATUS_CHARGING;
            readController.onBatteryChanged(level, scale, isCharging);
        }
    }

    @Override
    protected JSONObject buildBaseJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Only the file name of the book is included; e.g. a path ending in novel.txt adds
            // "novel.txt". Any JSON error yields an empty object.
            jsonObject.put("from", fromSource);
            if (!TextUtils.isEmpty(bookPath)) {
                jsonObject.put("book_name", new File(bookPath).getName());
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private boolean readIntentParams() {
        Intent intent = getIntent();
        bookPath = intent.getStringExtra("open_local_book_resources");
        startChapterId = intent.getIntExtra("chapter_id", 0);
        startChapterOffset = intent.getIntExtra("chapter_offset", 0);
        fromSource = intent.getIntExtra("from_source", 0);
        if (!StringUtil.isEmpty(bookPath)) {
            // The extra holds a URI string, which is resolved to a file path. An empty result
            // after resolution also counts as a missing parameter.
            bookPath = UriUtils.getPath(this, Uri.parse(bookPath));
        }
        if (StringUtil.isEmpty(bookPath)) {
            ToastUtil.show("参数异常");
            return false;
        } else {
            return true;
        }
    }

    private void initView() {
        // The system bars are hidden and the brightness applied before the layout is inflated.
        hideSystemBars();
        BrightnessUtil.setBrightness(this, ReaderSettings.getInstance().getSystemBrightness());

        enableCutoutMode();

        setContentView(R.layout.activity_local_txt_read_book);
        FrameLayout root = (FrameLayout) findViewById(R.id.fl_activity_view_root);
        viewHolder = new ReadMenuHolder(root);
        viewHolder.fontSizeSeekBar.setMax(8);
        viewHolder.bookmarkButton.setOnClickListener(this);

        // With density 3: bottom 360 px, top -360 px, and the page minimum -360 + -360 = -720 px.
        dragLimitBottom = DensityUtil.dp2px(this, 120);
        dragLimitTop = -DensityUtil.dp2px(this, 120);
        dragLimitMin = -dragLimitBottom + dragLimitTop;

        // 根据状态栏高度动态调整actionbar高度
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        // When the status bar height is known, the toolbar becomes that height plus 36 dp, so its
        // content sits below the status bar.
        if (statusBarHeight != 0) {
            int toolbarHeight = DensityUtil.dp2px(36);
            ViewGroup.LayoutParams toolbarLayoutParams = viewHolder.toolbar.getLayoutParams();
            toolbarLayoutParams.height = statusBarHeight + toolbarHeight;
            viewHolder.toolbar.setLayoutParams(toolbarLayoutParams);
        }

        setSupportActionBar(viewHolder.toolbar);
        setToolbarTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        viewHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewHolder.bookmarkButton.setOnClickListener(this);
        viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        syncPageModeUi();

        viewHolder.chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is zero-based, so chapter seq is progress + 1. The tip previews the
                    // chapter while the user drags.
                    BookChapterModel chapter = BookCachePresenter.getInstance().getChapter(getBookId(), progress + 1);
                    showChapterTip(chapter);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                chapterSeeked = true;
                int progress = seekBar.getProgress();
                // On release the controller jumps to the start (offset 0) of the chapter at the
                // chosen seq.
                BookChapterModel chapter = BookCachePresenter.getInstance().getChapter(getBookId(), progress + 1);
                readController.jumpToChapter(chapter.id, 0);
                showChapterTip(chapter);
                afterChapterChange();
            }
        });

        if (ReaderSettings.getInstance().isProtectEyeMode()) {
            openProtectEyeMode();
        }

        initThemeButtons();

        // Replaces the anonymous listener set above, so iv_finish clicks go through onClick and
        // onBackPressed.
        viewHolder.finishButton.setOnClickListener(this);

        // A click listener makes the bottom menu clickable, so taps on it are consumed there
        // instead of reaching the read view.
        viewHolder.bottomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        viewHolder.readView.setHelper(this);
        applyReadMode(ReaderSettings.getInstance().getReaderBackground());
        applyMiuiNotch();

        initFontList();
    }

    private void showLoading() {
        // With the optimisation on, the loading view appears only after the configured delay, and
        // only if hideLoading has not run in between.
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            loadingShown = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingShown) {
                        if (viewHolder.loadingView.getVisibility() != View.VISIBLE) {
                            viewHolder.loadingView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, GlobalConfigManager.getInstance().getConfig().getLoadingShowOptimizeDurationMs());
        } else {
            if (viewHolder.loadingView.getVisibility() != View.VISIBLE) {
                viewHolder.loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideLoading() {
        loadingShown = false;
        if (viewHolder.loadingView.getVisibility() != View.GONE) {
            viewHolder.loadingView.setVisibility(View.GONE);
        }
    }

    public boolean handleTouchAction(LocalChapter chapter, ChapterPage page, float x, float y) {
        // Returns false when no chapter or page is loaded. The remaining checks run in order, and
        // each of them consumes the tap.
        if (chapter == null || page == null) {
            return false;
        }
        if (!interactive || ClickUtils.isClickTooFast()) {
            return true;
        }
        if (menuShown) {
            toggleMenus();
            return true;
        }

        if (readController.isInBookmarkArea(x, y)) {
            deleteBookmark();
            return true;
        }
        // Coordinates are truncated to whole pixels before the hit tests, e.g. 12.7 becomes 12.0.
        float touchX = (int) x;
        float touchY = (int) y;
        if (readController.isInReloadArea(page, touchX, touchY)) {
            // In network-check mode 0 a reload is tried only with connectivity, otherwise a toast
            // is shown. Other modes reload without checking.
            if (UserUtils.getNetworkCheckMode() == 0) {
                if (NetworkUtil.isNetworkConnected(LocalTxtReadBookActivity.this)) {
                    reloadChapter();
                } else {
                    ToastUtil.show(getString(R.string.network_exception_tips));
                }
            } else {
                reloadChapter();
            }
            return true;
        }
        if (readController.isInSettingArea(page, touchX, touchY)) {
            // Request code 100 brings the user back through onActivityResult, which reloads the
            // chapter.
            ActivityNavigator.openSystemSettingsForResult(this, 100, true);
            return true;
        }
        return false;
    }

    @Override
    public int getReadViewHeight() {
        return viewHolder.readView.getMeasuredHeight();
    }

    @Override
    public int getReadViewWidth() {
        return viewHolder.readView.getMeasuredWidth();
    }

    public void checkCurrentChapter() {
        if (readController == null) {
            return;
        }
        if (readController.getCurrentChapter() == null) {
        }
    }

    /**
     * Needs a non-null controller; both callers check for that before calling.
     */
    private void reloadChapter() {
        readController.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeping the screen on follows the stored setting each time the activity resumes.
        if (ReaderSettings.getInstance().isScreenNoLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (!menuShown) {
            hideSystemBars();
        }

        // A toast stored while the activity was in the background is shown now through the same
        // handler.
        SyncSettingConfToastEvent event = ChargeManager.getInstance().getToastEvent();
        if (event != null) {
            handleSyncSettingToastInfoEvent(event);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        if (readController != null) {
            ChapterPage readerPage = readController.getCurrentPage();
            // The last-read book id is stored only for pages with a positive chapter id and a type
            // other than 0 or -1.
            if (readerPage != null && readerPage.getChapterId() > 0) {
                int pageType = readerPage.pageType;
                if (pageType != 0 && pageType != -1) {
                    ReaderSettings.getInstance().setLastReadBookId(String.valueOf(getBookId()));
                }
            }
        }

        isForeground = false;
        // Progress is published only when status, chapter and a positive chapter count are all
        // available, which also rules out a division by zero below.
        if (readController != null && readController.getReadStatus() != null && readController.getCurrentChapter() != null && readController.getChapterCount() > 0) {
            ReadProgressChangedEvent changeEvent = new ReadProgressChangedEvent("ReadBookActivity", "BookShelfFragment");
            BookReadStatusModel readStatusModel = readController.getReadStatus();
            if (readStatusModel.getProgress() <= 0) {
                // Fills in a missing progress from the chapter position: seq 5 of 20 gives 25.0.
                readStatusModel.setProgress(readController.getCurrentChapter().getChapterSeq() * 100.0f / readController.getChapterCount());
            }
            readStatusModel.last_chapter_seq_id = readController.getCurrentChapter().getChapterSeq();
            readStatusModel.max_chapter_seq_id = readController.getChapterCount();
            ChapterPage readerPage = readController.getCurrentPage();
            if (readerPage != null) {
                readStatusModel.last_chapter_inner_index = readerPage.pageIndex;
                readStatusModel.last_chapter_page_count = readerPage.pageCount;
            }
            changeEvent.setData(readStatusModel);
            changeEvent.setBookid(getBookId());
            EventBus.getDefault().post(changeEvent);
        }
        super.onPause();
    }

    private void simulatePageTurn(final int x) {
        // Turns a key press into a synthetic tap at the given x on the bottom edge of the screen.
        // Calls within 500 ms of the previous one are dropped.
        final long downTime = System.currentTimeMillis();

        // 500ms内重复触发不处理
        if (downTime - lastTapTime < 500) {
            return;
        }
        lastTapTime = downTime;

        final long eventTime = System.currentTimeMillis();
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        float touchX = x;

        // 模拟按下
        MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, touchX, screenHeight, 0);
        // Down and up are sent directly to the read view with the same down time, so it sees one
        // short tap.
        viewHolder.readView.onTouchEvent(downEvent);

        // 模拟抬起
        MotionEvent upEvent = MotionEvent.obtain(downTime, System.currentTimeMillis(), MotionEvent.ACTION_UP, touchX,
                getResources().getDisplayMetrics().heightPixels, 0);
        viewHolder.readView.onTouchEvent(upEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys flip pages only when the setting is on and the views exist. The right edge
        // (screen width) is used for volume down and x = 0 for volume up.
        if (ReaderSettings.getInstance().isVolumeKeyFlip() && viewHolder != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // 下一页
                simulatePageTurn(getResources().getDisplayMetrics().widthPixels);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // 上一页
                simulatePageTurn(0);
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is routed through onBackPressed and reported as handled.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        return handled;
    }

    public void onAutoReadClick(View view) {
        ToastUtil.show(getString(R.string.not_open), true);
    }

    @Override
    public Canvas getAnimationCanvas() {
        return viewHolder.readView.getAnimationCanvas();
    }

    @Override
    public Canvas getShownCanvas() {
        return viewHolder.readView.getShownCanvas();
    }

    private void loadCurrentTheme() {
        // Runs on the worker pool. Nothing happens while theme switching is off or the stored
        // theme id has no database row. The field is set on the worker thread and applied on the
        // UI thread.
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                if (ReaderPrefs.getBookThemeSwitchConf() == 0) {
                    return;
                }
                int id = ReaderPrefs.getBookThemeSwitchId();
                ThemeClassifyResourceModel themeClassifyResourceModel = ThemeDbHelper.getInstance().getTheme(id);
                if (themeClassifyResourceModel != null) {
                    themeResource = themeClassifyResourceModel;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateThemeButtons();
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新主题UI显示
     */
    private void updateThemeButtons() {
        // Nothing is applied until both the controller and a theme exist. The controller then
        // redraws with the theme, and the buttons whose tag matches the theme id are marked
        // selected.
        if (readController == null || themeResource == null) {
            return;
        }
        readController.setTheme(themeResource);
        readController.refreshBackground(true);

        int id = themeResource.getId();
        if (viewHolder.bookTheme1.getTag() instanceof Integer) {
            viewHolder.bookTheme1.setSelected(id == ((Integer) viewHolder.bookTheme1.getTag()).intValue());
        }
        if (viewHolder.bookTheme2.getTag() instanceof Integer) {
            viewHolder.bookTheme2.setSelected(id == ((Integer) viewHolder.bookTheme2.getTag()).intValue());
        }
        if (viewHolder.bookTheme3.getTag() instanceof Integer) {
            viewHolder.bookTheme3.setSelected(id == ((Integer) viewHolder.bookTheme3.getTag()).intValue());
        }

        // When all three buttons have tags and none matches the current theme, the third button is
        // reused to show and select it.
        if (viewHolder.bookTheme1.getTag() != null && id != (Integer) viewHolder.bookTheme1.getTag()) {
            if (viewHolder.bookTheme2.getTag() != null && id != (Integer) viewHolder.bookTheme2.getTag()) {
                if (viewHolder.bookTheme3.getTag() != null && id != (Integer) viewHolder.bookTheme3.getTag()) {
                    StateListDrawable selectorBgStyle = createSelectorBackground(Color.parseColor(themeResource.getBackgroundColor()), DensityUtil.dp2px(2), getResources().getColor(R.color.red_main), (int) getResources().getDimension(R.dimen.element_margin_16));
                    viewHolder.bookTheme3.setVisibility(View.VISIBLE);
                    viewHolder.bookTheme3.setText(themeResource.getTitle());
                    viewHolder.bookTheme3.setTag(themeResource.getId());
                    try {
                        viewHolder.bookTheme3.setTextColor(Color.parseColor(themeResource.getMainColor()));
                        viewHolder.bookTheme3.setBackground(selectorBgStyle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewHolder.bookTheme3.setSelected(true);
                }
            }
        }

        File file = new File(themeResource.getImageFilePath());
        // A missing theme image is downloaded on a worker thread and the method runs again on the
        // UI thread. themeRetryCount limits this to four attempts.
        if (!file.exists()) {
            if (themeRetryCount < 0) {
                return;
            }
            themeRetryCount--;
            WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalConfigManager.getInstance().downloadThemeResource(themeResource);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateThemeButtons();
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取主题数据进行赋值
     */
    private void initThemeButtons() {
        // Config 0 shows the plain background swatches; any other value shows the theme buttons.
        // All three theme buttons start hidden until the worker fills them.
        if (ReaderPrefs.getBookThemeSwitchConf() == 0) {
            viewHolder.backgroundLayout.setVisibility(View.VISIBLE);
            viewHolder.themeLayout.setVisibility(View.GONE);
        } else {
            viewHolder.backgroundLayout.setVisibility(View.GONE);
            viewHolder.themeLayout.setVisibility(View.VISIBLE);
        }
        viewHolder.bookTheme1.setVisibility(View.GONE);
        viewHolder.bookTheme2.setVisibility(View.GONE);
        viewHolder.bookTheme3.setVisibility(View.GONE);

        viewHolder.bookTheme1.setOnClickListener(this);
        viewHolder.bookTheme2.setOnClickListener(this);
        viewHolder.bookTheme3.setOnClickListener(this);
        viewHolder.bookTheme4.setOnClickListener(this);

        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                List<ThemeClassifyResourceModel> themeClassifyResourceModels = ThemeDbHelper.getInstance().getThemeList();
                if (themeClassifyResourceModels == null || themeClassifyResourceModels.isEmpty()) {
                    return;
                }
                int count = themeClassifyResourceModels.size();
                // At most three themes are shown, e.g. five stored themes fill buttons 1 to 3 from
                // the first three.
                if (themeClassifyResourceModels.size() >= 3) {
                    count = 3;
                }

                final int finalCount = count;
                final List<ThemeClassifyResourceModel> themes = themeClassifyResourceModels;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < finalCount; i++) {
                            ThemeClassifyResourceModel themeClassifyResourceModel = themes.get(i);
                            // The tags for buttons 1 and 2 were set in this same loop for i = 0
                            // and 1. The current theme replaces the third entry when it is not
                            // already on one of the first two buttons.
                            if (i == 2
                                    && themeResource != null
                                    && viewHolder.bookTheme1.getTag() instanceof Integer
                                    && themeResource.getId() != (Integer) viewHolder.bookTheme1.getTag()
                                    && viewHolder.bookTheme2.getTag() instanceof Integer
                                    && themeResource.getId() != (Integer) viewHolder.bookTheme2.getTag()) {
                                themeClassifyResourceModel = themeResource;
                            }
                            StateListDrawable selectorBgStyle = createSelectorBackground(Color.parseColor(themeClassifyResourceModel.getBackgroundColor()), DensityUtil.dp2px(2), getResources().getColor(R.color.red_main), (int) getResources().getDimension(R.dimen.element_margin_16));
                            if (i == 0) {
                                viewHolder.bookTheme1.setVisibility(View.VISIBLE);
                                viewHolder.bookTheme1.setText(themeClassifyResourceModel.getTitle());
                                viewHolder.bookTheme1.setTag(themeClassifyResourceModel.getId());
                                try {
                                    viewHolder.bookTheme1.setTextColor(Color.parseColor(themeClassifyResourceModel.getMainColor()));
                                    viewHolder.bookTheme1.setBackground(selectorBgStyle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (themeResource != null) {
                                    viewHolder.bookTheme1.setSelected(themeResource.getId() == themeClassifyResourceModel.getId());
                                }
                            } else if (i == 1) {
                                viewHolder.bookTheme2.setVisibility(View.VISIBLE);
                                viewHolder.bookTheme2.setText(themeClassifyResourceModel.getTitle());
                                viewHolder.bookTheme2.setTag(themeClassifyResourceModel.getId());
                                try {
                                    viewHolder.bookTheme2.setTextColor(Color.parseColor(themeClassifyResourceModel.getMainColor()));
                                    viewHolder.bookTheme2.setBackground(selectorBgStyle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (themeResource != null) {
                                    viewHolder.bookTheme2.setSelected(themeResource.getId() == themeClassifyResourceModel.getId());
                                }
                            } else if (i == 2) {
                                viewHolder.bookTheme3.setVisibility(View.VISIBLE);
                                viewHolder.bookTheme3.setText(themeClassifyResourceModel.getTitle());
                                viewHolder.bookTheme3.setTag(themeClassifyResourceModel.getId());
                                try {
                                    viewHolder.bookTheme3.setTextColor(Color.parseColor(themeClassifyResourceModel.getMainColor()));
                                    viewHolder.bookTheme3.setBackground(selectorBgStyle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (themeResource != null) {
                                    viewHolder.bookTheme3.setSelected(themeResource.getId() == themeClassifyResourceModel.getId());
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private void applyThemeById(final int themeId) {
        // Choosing the current theme again does nothing. Otherwise the choice is saved on a worker
        // thread as a user change, then reloaded and applied through loadCurrentTheme.
        if (themeResource != null && themeResource.getId() == themeId) {
            return;
        }
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                ThemeBookClassifyModel themeBookClassifyModel = new ThemeBookClassifyModel();
                themeBookClassifyModel.setThemeId(themeId);
                themeBookClassifyModel.setUserModify(1);
                ReaderPrefs.setBookThemeSwitchId(themeId);
                ThemeDbHelper.getInstance().saveBookTheme(themeBookClassifyModel);
                loadCurrentTheme();
            }
        });
    }

    private GradientDrawable createRoundedBackground(int backgroundColor, int borderSize, int borderColor, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(borderSize, borderColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    private StateListDrawable createSelectorBackground(int backgroundColor, int borderSize, int borderColor, int cornerRadius) {
        // The selected state is added first, with a 2 dp red border. The list uses the first state
        // that matches, so selected buttons get the border and all others get the same fill
        // without one.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable stateSelected = createRoundedBackground(backgroundColor, borderSize, borderColor, cornerRadius);

        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, stateSelected);

        GradientDrawable defaultStyle = createRoundedBackground(backgroundColor, 0, borderColor, cornerRadius);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, defaultStyle);
        return stateListDrawable;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleThemeClassifyResource(ThemeClassifyResourceModel model) {
        // A theme posted elsewhere is applied by id, so the same theme is not applied twice.
        if (model != null) {
            applyThemeById(model.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookshelfAdd(AddShelfCodeRespBean addShelfCodeRespBean) {
        if (!isFinishing() && !isDestroyed() && addShelfCodeRespBean != null
                && addShelfCodeRespBean.getBookId() == getBookId() && addShelfCodeRespBean.getCode() == 0
                || addShelfCodeRespBean == null || !(addShelfCodeRespBean.getCustomData() instanceof BookShelfModel)
                || ((BookShelfModel) addShelfCodeRespBean.getCustomData()).book_id != getBookId()) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAutoAddBookShelf(AddShelfCodeRespBean addShelfCodeRespBean) {
        // The cast assumes customData is a BookShelfModel. The toast appears only for this book,
        // code 0 and the "book_auto" tag.
        BookShelfModel customData = (BookShelfModel) addShelfCodeRespBean.getCustomData();
        if (customData != null
                && customData.book_id == getBookId()
                && addShelfCodeRespBean.getCode() == 0
                && "book_auto".equals(addShelfCodeRespBean.getTag())) {
            ToastUtil.show("已为您自动加入书架");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCate1IdThemeResource(final BookThemeResourceRespBean bookThemeResourceRespBean) {
        // A theme response with code 0 and data becomes the current theme. It is saved to the
        // database on the main thread before being applied.
        if (isFinishing() || readController == null) {
            return;
        }
        if (bookThemeResourceRespBean.getCode() == 0) {
            ThemeClassifyResourceModel data = bookThemeResourceRespBean.getData();
            if (data == null) {
                return;
            }
            themeResource = data;

            ThemeBookClassifyModel themeBookClassifyModel = new ThemeBookClassifyModel();
            themeBookClassifyModel.setThemeId(themeResource.getId());
            final ThemeDbHelper instance = ThemeDbHelper.getInstance();
            instance.saveBookTheme(themeBookClassifyModel);
            instance.saveTheme(themeResource);
            updateThemeButtons();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleSyncSettingToastInfoEvent(final SyncSettingConfToastEvent event) {
        // The sticky event is removed first so it is not delivered again. It is shown now while
        // isForeground is set, otherwise it is stored in ChargeManager for onResume.
        EventBus.getDefault().removeStickyEvent(event);
        if (StringUtil.isEmpty(event.getInfo()) || !event.isShowTips()) {
            return;
        }
        if (isForeground) {
            ToastUtil.show(event.getInfo(), true);
        } else {
            ChargeManager.getInstance().setToastEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBookmarkDelete(BookMarkRespBean respBean) {
        if (readController == null) {
            return;
        }

        // Only deletions tagged delete_from_list are applied. Deletions started here pass
        // delete_from_read to LocalBookmarkManager, and the controller is updated for them
        // directly.
        String tag = respBean.getTag();
        if ("delete_from_list".equals((tag))) {
            if (respBean.getCode() == 0) {
                BookMarkBean bookMarkBean = (BookMarkBean) respBean.getCustomData();
                if (bookMarkBean == null) {
                    return;
                }
                readController.removeBookmark(bookMarkBean.getChapter_id(), bookMarkBean.getOffset(), -1, false);
                updateBookmarkIcon();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing() || readController == null) {
            return;
        }
        // Code 100 returns from system settings and reloads. Code 203 with RESULT_OK returns from
        // ReadSettingActivity with changed settings as extras keyed by numbers written as strings.
        if (requestCode == 100) {
            reloadChapter();
        } else if (requestCode == 203 && resultCode == RESULT_OK) {
            if (data.hasExtra(String.valueOf(7)) || data.hasExtra(String.valueOf(11)) || data.hasExtra(String.valueOf(10))) {
                if (ReaderSettings.getInstance().isProtectEyeMode()) {
                    openProtectEyeMode();
                } else {
                    closeProtectEyeMode();
                }
            }
            if (data.hasExtra(String.valueOf(4))) {
                // Extra "4" carries the page mode, defaulting to 3 when the extra's value cannot
                // be read as an int.
                int type = data.getIntExtra(String.valueOf(4), 3);
                changePageMode(type);
            }
            if (data.hasExtra(String.valueOf(5))) {
                boolean type = data.getBooleanExtra(String.valueOf(5), false);
                viewHolder.readView.setSingleHandMode(type);
            }
            if (data.hasExtra(String.valueOf(8))) {
                syncPageModeUi();
            }

            // The full result is forwarded so the controller can apply the rest of the changes
            // itself.
            readController.onSettingChanged(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeNightModeEvent(ChangeNightModeEvent event) {
        updateNightModeButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChangeBackgroundEvent(ChangeBackgroundEvent event) {
        // Skipped while isForeground is set; clickHandlerDialog applies the background locally
        // before it posts this event.
        if (isForeground) return;
        applyBackground(event.getBackground());
    }

    /**
     * 更新夜间模式按钮
     */
    private void updateNightModeButton() {
        // Requires a non-null controller, because both branches redraw its background. The label
        // and icon show the mode the button switches to.
        if (ReaderSettings.getInstance().isFirstOpen()) {
            readController.refreshBackground(true);
            viewHolder.nightModeText.setText(R.string.read_setting_day);
            viewHolder.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_day);
        } else {
            readController.refreshBackground(true);
            viewHolder.nightModeText.setText(R.string.read_setting_night);
            viewHolder.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_night);
        }
    }

    private void enableCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout mode field is set by reflection on API 28 and later. Any failure is
            // logged and leaves the window as it was.
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                Field sLayoutInDisplayCutoutModeField = WindowManager.LayoutParams.class.getField("layoutInDisplayCutoutMode");
                sLayoutInDisplayCutoutModeField.set(lp, 1);
                getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下半部显示
     */
    private void showBottomMenu() {
        // The chapter seek bar is enabled only once the book is ready. The bottom menu becomes
        // visible and the other three panels are hidden, so only one is open.
        boolean enable = readController != null && readController.isReady();
        viewHolder.chapterSeekBar.setEnabled(enable);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_enter_400);
        viewHolder.bottomMenu.startAnimation(animation);
        if (viewHolder.bottomMenu.getVisibility() != View.VISIBLE) {
            viewHolder.bottomMenu.setVisibility(View.VISIBLE);
        }
        if (viewHolder.settingPanel.getVisibility() != View.INVISIBLE) {
            viewHolder.settingPanel.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.pageModelLayout.getVisibility() != View.INVISIBLE) {
            viewHolder.pageModelLayout.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.fontPanel.getVisibility() != View.INVISIBLE) {
            viewHolder.fontPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void hideBottomMenu() {
        // One exit animation instance is shared by every panel that is currently visible.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
        if (viewHolder.bottomMenu.getVisibility() == View.VISIBLE) {
            viewHolder.bottomMenu.startAnimation(animation);
            viewHolder.bottomMenu.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.settingPanel.getVisibility() == View.VISIBLE) {
            viewHolder.settingPanel.startAnimation(animation);
            viewHolder.settingPanel.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.pageModelLayout.getVisibility() == View.VISIBLE) {
            viewHolder.pageModelLayout.startAnimation(animation);
            viewHolder.pageModelLayout.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.fontPanel.getVisibility() == View.VISIBLE) {
            viewHolder.fontPanel.startAnimation(animation);
            viewHolder.fontPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示加载中
     */
    @Override
    public void onLoadingStart() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showLoading();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    @Override
    public void setChapterSeekProgress(int chapterSeq, int chapterCount) {
        // 更新章节进度条
        viewHolder.chapterSeekBar.setMax(chapterCount - 1);
        viewHolder.chapterSeekBar.setProgress(chapterSeq - 1);
    }

    private void setChapterProgress(int chapterCount, int chapterSeq) {
        // A chapter count of zero or less collapses the bar to 0/0. A seq of 0 or less is shown as
        // the first chapter.
        if (chapterCount > 0) {
            viewHolder.chapterSeekBar.setMax(chapterCount - 1);
            if (chapterSeq > 0) {
                viewHolder.chapterSeekBar.setProgress(chapterSeq - 1);
            } else {
                viewHolder.chapterSeekBar.setProgress(0);
            }
        } else {
            viewHolder.chapterSeekBar.setMax(0);
            viewHolder.chapterSeekBar.setProgress(0);
        }
    }

    private void deleteBookmark() {
        // Needs a non-null controller; both callers use it only after the controller exists. The
        // page's start and end offsets identify the bookmark in both the manager and the
        // controller.
        ChapterPage startPage = readController.getCurrentPage();
        if (startPage == null) {
            return;
        }
        int startChapterId = startPage.getChapterId();
        LocalBookmarkManager.getInstance()
                .deleteBookmark(getBookId(), startChapterId, startPage.startOffset, startPage.endOffset, "delete_from_read");
        readController.removeBookmark(startChapterId, startPage.startOffset, startPage.endOffset, true);
        updateBookmarkIcon();

    }

    private void toggleBookmark(String driver) {
        if (readController == null) {
            return;
        }
        BookChapterModel chapterModel = readController.getCurrentChapterModel();

        ChapterPage page = readController.getCurrentPage();
        if (chapterModel == null || page == null) {
            return;
        }

        // With a bookmark on this page it is removed from the manager and the controller.
        // Otherwise one is created, added to both, and the book is added to the shelf.
        if (readController.hasBookmark()) {
            // 删除书签
            LocalBookmarkManager.getInstance()
                    .deleteBookmark(getBookId(), chapterModel.id, page.startOffset, page.endOffset, "delete_from_read");
            readController.removeBookmark(chapterModel.id, page.startOffset, page.endOffset, true);
            ToastUtil.show("已删除书签", true);
        } else {
            // 增加书签
            BookmarkModel bookmarkModel = readController.createBookmark();
            if (bookmarkModel != null) {
                readController.addBookmark(bookmarkModel);
                LocalBookmarkManager.getInstance().addBookmark(
                        bookmarkModel.book_id,
                        bookmarkModel.chapter_id,
                        bookmarkModel.offset,
                        bookmarkModel.chapter_name,
                        bookmarkModel.content);

                ToastUtil.show("已添加书签", true);
            }
            BookShelfDataManager.getInstance()
                    .addToShelf(getBookId(), true, null, getExtSourceId(), getPageCode(),
                            "", "", "", false, driver);
        }
        updateBookmarkIcon();
    }

    private void updateBookmarkIcon() {
        if (readController == null) {
            return;
        }
        // Filled icon with no tint when the page has a bookmark, outline icon with the gray tint
        // when it does not.
        if (readController.hasBookmark()) {
            viewHolder.bookmarkButton.setImageResource(R.drawable.ic_bookmark1);
            viewHolder.bookmarkButton.setColorFilter(ContextCompat.getColor(this, R.color.transparent));
        } else {
            viewHolder.bookmarkButton.setImageResource(R.drawable.ic_bookmark);
            viewHolder.bookmarkButton.setColorFilter(ContextCompat.getColor(this, R.color.gray_icon));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_bookmark) {
            toggleBookmark("wkr2509014");
        } else if (id == R.id.iv_finish) {
            onBackPressed();
        } else if (id == R.id.book_theme_1 || id == R.id.book_theme_2 || id == R.id.book_theme_3) {
            // The tag holds the theme id set in initThemeButtons or updateThemeButtons.
            applyThemeById((Integer) v.getTag());
        } else if (id == R.id.book_theme_4) {
            Intent intent = new Intent(this, ThemeListActivity.class);
            intent.putExtra("book_id", getBookId());
            if (themeResource != null) {
                intent.putExtra("current_theme_id", themeResource.getId());
                intent.putExtra("theme_type", themeResource.getType());
            }
            if (readController != null && readController.getCurrentChapter() != null) {
                List<ChapterPage> pages = readController.getCurrentChapter().getPages();
                if (pages != null && !pages.isEmpty()) {
                    List<PageLine> firstPageLines = pages.get(0).lines;
                    if (firstPageLines != null && !firstPageLines.isEmpty()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // At most four lines of the current chapter's first page are joined,
                        // skipping placeholders and empty lines. For example, six lines yield the
                        // first four.
                        int lineSize = firstPageLines.size() >= 4 ? 4 : firstPageLines.size();
                        for (int i = 0; i < lineSize; i++) {
                            PageLine line = firstPageLines.get(i);
                            if (line != null && !line.isPlaceholder && !StringUtil.isEmpty(line.content)) {
                                stringBuilder.append(line.content);
                            }
                        }
                        String content = stringBuilder.toString();
                        intent.putExtra("book_current_chapter_first_page_content", content);
                    }
                }
            }
            startActivity(intent);
        }
    }

    private void showChapterTip(BookChapterModel currentChapter) {
        if (currentChapter == null) {
            return;
        }
        // Requires a non-null controller. The chapter count is the divisor for the percentage.
        int chapterCount = readController.getChapterCount();

        String chapterTitle = currentChapter.name;
        if (chapterTitle == null) {
            chapterTitle = "";
        }

        // The title is cut to 138 dp with an ellipsis at the end, followed by a newline and the
        // percentage.
        CharSequence ellipsized = TextUtils.ellipsize(chapterTitle, viewHolder.chapterTipText.getPaint(), DensityUtil.dp2px(getApplicationContext(), 138f), TextUtils.TruncateAt.END);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ellipsized).append("\n");

        // Chapter seq over chapter count: seq 3 of 40 gives 0.075, shown as "7.5%".
        float chapter_percent = (currentChapter.seq_id / (chapterCount * 1f));
        viewHolder.chapterTipText.setText(stringBuilder.append(percentFormat.format(chapter_percent * 100) + "%").toString());
        viewHolder.chapterTipLayout.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideTipRunnable);
        mainHandler.postDelayed(hideTipRunnable, 3000);
    }

    private void showTopBar() {
        // An already visible toolbar is left alone, so the enter animation does not replay.
        if (viewHolder.toolbar.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_top_enter);
        animation.setAnimationListener(animationListenner);
        viewHolder.toolbar.startAnimation(animation);
        if (viewHolder.toolbar.getVisibility() != View.VISIBLE) {
            viewHolder.toolbar.setVisibility(View.VISIBLE);
        }
        checkCurrentChapter();
    }

    private void hideTopBar() {
        // The exit animation always runs, even when the toolbar is already gone.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_top_exit);
        animation.setAnimationListener(animationListenner);
        viewHolder.toolbar.startAnimation(animation);
        if (viewHolder.toolbar.getVisibility() != View.GONE) {
            viewHolder.toolbar.setVisibility(View.GONE);
        }
    }

    private void hideChapterTip() {
        if (viewHolder.chapterTipLayout.getVisibility() != View.GONE) {
            viewHolder.chapterTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Only when both canvases exist, the view is attached and no menu is open. The first pass
        // after hideSystemBars clears skipLayoutRestore; later passes hide the bars again.
        if (viewHolder.readView != null && viewHolder.readView.getAnimationCanvas() != null && viewHolder.readView.getShownCanvas() != null && ViewCompat.isAttachedToWindow(viewHolder.readView) && !menuShown) {
            if (skipLayoutRestore) {
                skipLayoutRestore = false;
            } else {
                hideSystemBars();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners, handler callbacks, the capture thread, the controller and the receiver are
        // released before super.onDestroy.
        FontInfoManager.getInstance().removeListener(fontListener);
        ChargeManager.getInstance().reportReadTime(0, getPageDuration());
        mainHandler.removeCallbacksAndMessages(null);
        if (captureThread != null) {
            captureThread.quit();
        }
        if (readController != null) {
            readController.release();
        }
        ReceiverUtils.unregisterReceiver(this, batteryReceiver);
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        ActivityCallbackHelper.getInstance(WKRApplication.getInstance()).unregister(cacheObserver);
        pageTurnEnabled = true;
        super.onDestroy();

        if (activityById != null) {
            // The map entry is removed only if it still refers to this instance.
            Activity activity = activityById.get(getBookId());
            if (activity != null && activity == this) {
                activityById.remove(getBookId());
            }
        }

        if (ReaderPrefs.getBookFlag(getBookId() + "")) {
            ReaderPrefs.setBookFlag(getBookId() + "", false);
        }

    }

    private void syncPageModeUi() {
        // Reapplies the stored background and sets the night-mode label and icon from
        // isFirstOpen().
        applyReadMode(ReaderSettings.getInstance().getReaderBackground());
        if (ReaderSettings.getInstance().isFirstOpen()) {
            viewHolder.nightModeText.setText(getString(R.string.read_setting_day));
            viewHolder.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_day);
        } else {
            viewHolder.nightModeText.setText(getString(R.string.read_setting_night));
            viewHolder.nightModeIcon.setImageResource(R.drawable.ic_read_menu_switch_light_night);
        }
    }

    public synchronized void toggleMenus() {
        // Returns early while a menu animator or a page animation is running, or while page
        // turning is disabled.
        if (showAnimator != null && showAnimator.isRunning() || hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }

        final ReadView readView = viewHolder.readView;
        if (readView != null && readView.isAnimationRunning()) {
            return;
        }

        if (!pageTurnEnabled) {
            return;
        }

        Window window = getWindow();

        int uiVisivity = window.getDecorView().getSystemUiVisibility();
        // The fullscreen flag itself serves as the menu state: when it is set, the menus are shown
        // and the flag is cleared; when it is clear, the flag is set again and the menus and the
        // chapter tip are hidden.
        if ((uiVisivity & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
            // 退出全屏并显示菜单
            window.getDecorView().setSystemUiVisibility(uiVisivity & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
            showMenus();
            menuShown = true;
        } else {
            // 进入全屏并隐藏菜单
            window.getDecorView().setSystemUiVisibility(uiVisivity | View.SYSTEM_UI_FLAG_FULLSCREEN);
            hideAllMenus();
            hideChapterTip();
            menuShown = false;
        }
    }

    public void clearFullScreenFlag() {
        // Clears only the fullscreen bit and leaves the other system UI flags as they are.
        int uiVisivity = getWindow().getDecorView().getSystemUiVisibility();
        if ((uiVisivity & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
            uiVisivity = uiVisivity & (~View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(uiVisivity);
        }
    }

    private void showMenus() {
        showTopBar();
        showBottomMenu();
        menuShown = true;
    }

    private synchronized void hideSystemBars() {
        // Adds immersive fullscreen flags to the existing ones rather than replacing them, then
        // marks the next global layout to be skipped.
        setStatusBarColor(R.color.transparent);
        int flags = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        skipLayoutRestore = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOnBecomeBackEvent(OnBecomeBackEvent event) {
    }

    @Override
    public void finish() {
        // Stores this book id and savedPageMode on the application so the next open of the same
        // book can read them in initContent.
        WKRApplication.getInstance().stateCode = getBookId();
        WKRApplication.getInstance().gateValue = savedPageMode;
        if (presenter != null) {
            presenter.setListener(null);
            presenter = null;
        }
        super.finish();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected int getBookId() {
        // Returns 0 until the controller is created in the read view's layout listener.
        return readController != null ? readController.getBookId() : 0;
    }

    /**
     * Receives font download and list events from FontInfoManager. Each callback is ignored once
     * the activity is finishing or destroyed.
     */
    private class FontStateListener implements FontInfoManager.OnFontStateListener {

        @Override
        public void onDownloadProgress(FontInfoModel infoModel, long offset, long totalOffset) {
            if (isFinishing() || isDestroyed() || readController == null || fontAdapter == null) {
                return;
            }
            fontAdapter.updateProgress(infoModel, offset, totalOffset);
        }

        @Override
        public void onDownloadStatusChanged(FontInfoModel infoModel) {
            if (isFinishing() || isDestroyed() || readController == null || fontAdapter == null) {
                return;
            }
            // Status 5 shows a download-failed toast before the adapter is updated.
            if (infoModel.getDownload_status() == 5) {
                ToastUtil.show("下载失败! 请重试", true);
            }
            fontAdapter.updateStatus(infoModel);
        }

        @Override
        public void onFontListLoaded(List<FontInfoModel> fontInfo) {

            if (isFinishing() || isDestroyed() || fontAdapter == null || viewHolder.fontNameText == null) {
                return;
            }

            if (fontInfo != null && fontInfo.size() > 0) {
                viewHolder.fontLayout.setVisibility(View.VISIBLE);
                // The stored font id is looked up in the loaded list. It counts as present only
                // when its file exists and its label or cover could be shown.
                long fontId = ReaderSettings.getInstance().getReadFontStyleId();
                boolean fontExist = false;
                for (FontInfoModel item : fontInfo) {
                    if (item.getId() == fontId) {
                        String filePath = item.getTTFFilePath();
                        File ttfFile = new File(filePath);
                        if (ttfFile.exists()) {
                            fontExist = true;
                            try {
                                if (StringUtil.isEmpty(item.getCover())) {
                                    viewHolder.fontNameText.setVisibility(View.VISIBLE);
                                    viewHolder.fontCoverImage.setVisibility(View.GONE);
                                    viewHolder.fontNameText.setText(item.getDownload_filename());
                                } else {
                                    viewHolder.fontNameText.setVisibility(View.GONE);
                                    viewHolder.fontCoverImage.setVisibility(View.VISIBLE);
                                    GlideUtils.loadImgFromUrlNoCrop(LocalTxtReadBookActivity.this, item.getCover(), viewHolder.fontCoverImage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                fontExist = false;
                            }
                        }
                    }
                }
                // A stored font that is missing or whose file is gone is reset to the system font.
                if (!fontExist) {
                    // 如果字体不存在，重置字体
                    ReaderSettings.getInstance().setReadFontStyleId(-1L);
                    if (readController != null) {
                        readController.setTypeface(null);
                    }
                    viewHolder.fontNameText.setVisibility(View.VISIBLE);
                    viewHolder.fontCoverImage.setVisibility(View.GONE);
                    viewHolder.fontNameText.setText(getResources().getString(R.string.system_font_default));
                }

                List<ReadFontNodeWraper> data = FontInfoManager.getInstance().buildFontNodes(fontInfo);
                ViewGroup.LayoutParams layoutParams = viewHolder.fontPanel.getLayoutParams();
                // 50 dp per row, at most 5 rows, plus 51 dp: 3 fonts give 201 dp, and 8 fonts are
                // capped at 301 dp.
                layoutParams.height = DensityUtil.dp2px(50) * (data.size() <= 5 ? data.size() : 5) + DensityUtil.dp2px(51);
                viewHolder.fontPanel.setLayoutParams(layoutParams);
                fontAdapter.setData(data);
            } else {
                viewHolder.fontLayout.setVisibility(View.GONE);
            }
        }
    }
}
