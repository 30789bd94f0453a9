package com.zennora.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennora.reader.view.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the app's activities. onCreate applies the window hooks (full screen, transparent
 * status bar, status-bar colour, background), calls {@link #initContent()}, where the page sets
 * its layout, then registers the page on EventBus. It also offers the toolbar title, the page
 * code and query used in statistics, swipe-from-the-left-edge to go back, screen adaptation for
 * AutoSizeConfig.CustomAdapt pages, the system-key notice and runtime-permission helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Intent extra carrying the external source id the page was opened with. */
    public static final String EXTRA_EXT_SOURCE_ID = "wkwnreader.intent.extra.EXT_SOURCE_ID";

    /** A swipe must start this close to the left edge (dp) and travel this share of the width. */
    private static final int SWIPE_EDGE_DP = 24;
    private static final float SWIPE_DISTANCE_RATIO = 0.3f;

    /** This page, as the Context its code passes to toasts, dialogs and navigation. */
    protected final Context context = this;

    /** Set when requestRuntimePermissions showed the system's permission dialog. */
    protected boolean permissionDialogShown;
    /** Set once the answer to that dialog has come back. */
    protected boolean permissionResultHandled;
    private boolean pausedForPermission;

    /** True while the page is in front (between onResume and onPause). */
    protected boolean isForeground;
    /** When the page was created, for getPageDuration. */
    private long pageStartTime;
    /** The cover openProtectEyeMode and applyProtectEyeMode lay over the window, made on first use. */
    private View protectEyeCover;

    /** Tells the page through onNetworkConnected when the device gets a network connection. */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null && info.isConnected() && !isInitialStickyBroadcast()) {
                onNetworkConnected();
            }
        }
    };

    /** The cover applyNightMode lays over the window, made on first use. */
    private View nightModeCover;

    private float swipeStartX = -1;
    private float swipeStartY;

    /** Turns the system's close-system-dialogs broadcast (home, recent apps) into onSystemKeyEvent. */
    private final BroadcastReceiver systemKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (reason != null) {
                onSystemKeyEvent(reason);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof AutoSizeConfig.CustomAdapt) {
            AutoSizeConfig.adapt(this, (AutoSizeConfig.CustomAdapt) this);
        }
        Window window = getWindow();
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (isTransparentStatusBar()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            setStatusBarColor(getStatusBarColor());
        }
        if (isTranslucentStatus()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isStatusBarLightMode()) {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        int background = getBackgroundColorRes();
        if (background != 0) {
            window.setBackgroundDrawableResource(background);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(systemKeyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(systemKeyReceiver, filter);
        }
        // Registered before the content is set up, so that an answer to a request the set-up sends
        // is not posted before the page listens.
        if (needRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A page's toolbar shows its own label or the title the page sets, not the app's label.
        if (TextUtils.equals(getTitle(), getApplicationInfo().loadLabel(getPackageManager()))) {
            setTitle("");
        }
        initContent();
        pageStartTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        onInitFinished();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The page sets its toolbar as the action bar in initContent; here it gets its back arrow,
        // or is hidden when the page has no toolbar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isTitleBarHidden()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        pausedForPermission = permissionDialogShown && !permissionResultHandled;
    }

    /** The permission dialog covers the page, so coming back after it means its answer came. */
    @Override
    protected void onResume() {
        super.onResume();
        com.zennora.reader.application.WKRApplication.get().setCurrentActivity(this);
        isForeground = true;
        if (pausedForPermission) {
            pausedForPermission = false;
            permissionResultHandled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionResultHandled = true;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted(requestCode, permissions[i]);
            } else {
                onPermissionsDenied(requestCode, permissions[i]);
            }
        }
        onPermissionsDone();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(systemKeyReceiver);
        unregisterReceiver(networkReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * With swipe-back enabled, a swipe that starts at the left edge and moves right over
     * {@link #SWIPE_DISTANCE_RATIO} of the width, more sideways than down, goes back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchEventListener listener : touchEventListeners) {
            listener.onDispatchTouchEvent(ev);
        }
        if (!isSwipeBackDisabled()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float edge = SWIPE_EDGE_DP * getResources().getDisplayMetrics().density;
                    swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
                    swipeStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeStartX >= 0) {
                        float dx = ev.getX() - swipeStartX;
                        float dy = Math.abs(ev.getY() - swipeStartY);
                        swipeStartX = -1;
                        int width = getWindow().getDecorView().getWidth();
                        if (dx > width * SWIPE_DISTANCE_RATIO && dy < dx) {
                            onBackPressed();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeStartX = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Told every touch the page dispatches (e.g. a fragment's gestures). */
    public interface TouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    private final java.util.List<TouchEventListener> touchEventListeners = new java.util.ArrayList<>();

    public void addTouchEventListener(TouchEventListener listener) {
        if (!touchEventListeners.contains(listener)) {
            touchEventListeners.add(listener);
        }
    }

    /** Sets up the page's views; called from onCreate after the window hooks. */
    protected void initContent() {
    }

    /**
     * True registers the page on EventBus before its content is set (and unregisters it when
     * destroyed); by default, pages that have @Subscribe methods are registered.
     */
    protected boolean needRegisterEventBus() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /** The page code reported with the page's statistics events. */
    protected String getPageCode() {
        return null;
    }

    /** True when the page reports its statistics events (page views) under its page code. */
    protected boolean isStatEnabled() {
        return false;
    }

    /** True hides the status bar. */
    protected boolean isFullScreen() {
        return false;
    }

    /** True lets the content draw under a transparent status bar. */
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /** True makes the status bar translucent (a dim bar over the content drawn under it). */
    protected boolean isTranslucentStatus() {
        return false;
    }

    /** Colour resource given to the status bar in onCreate, 0 for the theme's. */
    protected int getStatusBarColor() {
        return 0;
    }

    /**
     * Applies the status-bar hooks again (transparent status bar, or the page's colour), for a
     * page that sets its status bar while it builds its content.
     */
    protected void initStatusBar() {
        if (isTransparentStatusBar()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            setStatusBarColor(getStatusBarColor());
        }
    }

    /** Colours the status bar with a colour resource; 0 leaves it unchanged. */
    protected void setStatusBarColor(int colorRes) {
        if (colorRes != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /** True gives the page's action-bar toolbar a back arrow; false hides it. */
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** True when the page's toolbar has no background of its own and shows the content under it. */
    protected boolean isToolbarTransparent() {
        return false;
    }

    /** True lets a swipe from the left edge go back. */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * True when the page takes part in swipe-back at all (DownloadActivity's name); whether a
     * swipe may go back right now is isSwipeBackEnabled.
     */
    protected boolean supportsSwipeBack() {
        return false;
    }

    /** The inverse of isSwipeBackEnabled, the name some pages override. */
    protected boolean isSwipeBackDisabled() {
        return !isSwipeBackEnabled();
    }

    /** The inverse of isTitleBarVisible, the name some pages override. */
    protected boolean isTitleBarHidden() {
        return !isTitleBarVisible();
    }

    /** Whether the toolbar shows: isToolbarEnabled under the name some pages override. */
    protected boolean isTitleBarVisible() {
        return isToolbarEnabled();
    }

    /** True lets applyNightMode dim this page; pages that draw their own night colours say false. */
    protected boolean isNightModeSupported() {
        return true;
    }

    /**
     * In night mode, lays a translucent black cover over the whole window (it takes no touches);
     * out of it, removes the cover. Does nothing on pages that do not support night mode.
     */
    protected void applyNightMode(boolean nightMode) {
        if (!isNightModeSupported()) {
            return;
        }
        android.view.ViewGroup decor = (android.view.ViewGroup) getWindow().getDecorView();
        if (nightMode) {
            if (nightModeCover == null) {
                nightModeCover = new View(this);
                nightModeCover.setBackgroundColor(0x99000000);
            }
            if (nightModeCover.getParent() == null) {
                decor.addView(nightModeCover, new android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (nightModeCover != null && nightModeCover.getParent() != null) {
            decor.removeView(nightModeCover);
        }
    }

    /**
     * Registers the page on EventBus now, before its content is set, so replies to requests it
     * sends while setting up are not missed; onCreate then skips the registration.
     */
    protected void enableEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** True when the page shows ads. */
    protected boolean isAdEnabled() {
        return false;
    }

    /**
     * Tells the page the audio player's state changed; 2: paused because the free listening time
     * ran out. Pages that show the player override it.
     */
    public void setPlayerState(int state) {
    }

    /**
     * Tells the user that free listening is limited (from 1: they asked about the time left; 4: the
     * time ran out) and that VIP members listen without limit.
     */
    public void showListenLimitDialog(int from) {
        new android.app.AlertDialog.Builder(this)
                .setMessage(from == 4 ? "免费收听时长已用完，开通会员可畅听全部有声书" : "免费收听时长有限，开通会员可畅听全部有声书")
                .setPositiveButton("知道了", null)
                .show();
    }

    /** Called at the end of onCreate, once the content is set and the page registered on EventBus. */
    protected void onInitFinished() {
    }

    /** Called when the device gets a network connection while the page exists. */
    protected void onNetworkConnected() {
    }

    /** How long the page has existed, in milliseconds. */
    protected long getPageDuration() {
        return pageStartTime == 0 ? 0 : System.currentTimeMillis() - pageStartTime;
    }

    /**
     * Lays the protect-eye filter over the whole window (it takes no touches): the dimming and
     * blue-light filter colours set in ReaderSettings, mixed.
     */
    protected void openProtectEyeMode() {
        com.zennora.reader.config.ReaderSettings settings = com.zennora.reader.config.ReaderSettings.getInstance();
        int color = com.zennora.reader.util.DensityUtil.mixColor(
                com.zennora.reader.util.DensityUtil.getLightColor(settings.getBackProtectEyeValue()),
                com.zennora.reader.util.DensityUtil.getHarmfulColor(settings.getProtectEyeValue()));
        if (protectEyeCover == null) {
            protectEyeCover = new View(this);
        }
        protectEyeCover.setBackgroundColor(color);
        if (protectEyeCover.getParent() == null) {
            ((android.view.ViewGroup) getWindow().getDecorView()).addView(protectEyeCover,
                    new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Removes the protect-eye filter. */
    protected void closeProtectEyeMode() {
        if (protectEyeCover != null && protectEyeCover.getParent() != null) {
            ((android.view.ViewGroup) getWindow().getDecorView()).removeView(protectEyeCover);
        }
    }

    /** True when the page can only be used by a signed-in user. */
    protected boolean isLoginRequired() {
        return false;
    }

    /** Colour resource of the window background, 0 for the theme's. */
    protected int getBackgroundColorRes() {
        return 0;
    }

    /** Shows the title on the page's toolbar. */
    protected void setToolbarTitle(CharSequence title) {
        setTitle(title);
        // Set on the action bar too: the activity's title is applied to it again after onCreate
        // only while the bar has no title of its own, so a later toolbar.setTitle stays.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    protected void setToolbarTitle(int titleRes) {
        setToolbarTitle(getText(titleRes));
    }

    /** Called when the system closes its dialogs for a key, e.g. "homekey" or "recentapps". */
    protected void onSystemKeyEvent(String flag) {
    }

    /** The external source id the page was opened with, or null. */
    public String getExtSourceId() {
        return getIntent() == null ? null : getIntent().getStringExtra(EXTRA_EXT_SOURCE_ID);
    }

    /** The same external source id, under the name ReaderStat pages report it by. */
    public String extSourceId() {
        return getExtSourceId();
    }

    /** Tag a page's requests carry, so that it takes only the replies to its own requests. */
    protected final String requestTag = getStatPageTag();

    /** The buttons of a page's no-network panel. */
    public enum buttonAction {
        /** Opens the system's network settings. */
        SET_NETWORK,
        /** Loads the page's data again. */
        TRY_REFRESH
    }

    /** The click listener of a no-network panel button: settings, or {@link #loadData()}. */
    protected View.OnClickListener getButtonClickListener(final buttonAction action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action == buttonAction.SET_NETWORK) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                } else {
                    loadData();
                }
            }
        };
    }

    /** Applies the page's status-bar colour hook again, for pages that set up their window themselves. */
    protected void setupWindow() {
        if (!isFullScreen() && !isTransparentStatusBar()) {
            setStatusBarColor(getStatusBarColor());
        }
    }

    /**
     * True (on a page with a transparent status bar) keeps the content below the status bar
     * instead of under it.
     */
    protected boolean isStatusBarFitEnabled() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (isTransparentStatusBar() && isStatusBarFitEnabled()) {
            android.view.ViewGroup content = findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    /** Loads the page's data again from the start, e.g. from a retry button. */
    protected void loadData() {
    }

    /** The book the page shows, -1 when none. */
    protected int getBookId() {
        return -1;
    }

    /** Where the page sits among its kind (e.g. its tab), reported with statistics; -1 when none. */
    protected int getPagePosition() {
        return -1;
    }

    /** The page's base parameters for its statistics events; none by default. */
    protected JSONObject buildBaseJson() {
        return new JSONObject();
    }

    /** The query reported with statistics events, null when none. */
    protected String query() {
        return null;
    }

    /** Tag naming this page instance in ad statistics. */
    protected String getStatPageTag() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permissions among {@code permissions} not granted yet. */
    protected String[] getDeniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /**
     * Asks for the permissions not granted yet; the answer comes to onRequestPermissionsResult.
     * When all are granted the answer comes at once, with every result granted.
     */
    protected void requestRuntimePermissions(String[] permissions, int requestCode) {
        String[] denied = getDeniedPermissions(permissions);
        if (denied.length == 0) {
            int[] results = new int[permissions.length];
            onRequestPermissionsResult(requestCode, permissions, results);
            return;
        }
        permissionDialogShown = true;
        permissionResultHandled = false;
        ActivityCompat.requestPermissions(this, denied, requestCode);
    }

    /** The permission pages ask for before features that read the phone's state (read history). */
    protected static final String[] REQUIRED_PERMISSIONS = {android.Manifest.permission.READ_PHONE_STATE};

    /** True draws the status bar's icons dark, for pages with a light status bar. */
    protected boolean isStatusBarLightMode() {
        return false;
    }

    /** Told, from onRequestPermissionsResult, each permission of the request that was granted. */
    public void onPermissionsGranted(int requestCode, String permission) {
    }

    /** Told, from onRequestPermissionsResult, each permission of the request that was refused. */
    public void onPermissionsDenied(int requestCode, String permission) {
    }

    /** Told once the answer to a permission request has been handed out, after the hooks above. */
    void onPermissionsDone() {
    }

    /**
     * Sign-in progress for pages that show it (status 0 started, 1 ended with a code); pages
     * subscribe their override to LoginEvent.
     */
    public void handleLoginEvent(com.zennora.reader.event.LoginEvent event) {
    }

    /**
     * Eye-protection mode: lays the amber filter of the chosen strength (ReaderSettings'
     * protect-eye value) over the whole window; it takes no touches.
     */
    protected void applyProtectEyeMode() {
        android.view.ViewGroup decor = (android.view.ViewGroup) getWindow().getDecorView();
        if (protectEyeCover == null) {
            protectEyeCover = new View(this);
        }
        protectEyeCover.setBackgroundColor(com.zennora.reader.util.DensityUtil.getHarmfulColor(
                com.zennora.reader.config.ReaderSettings.getInstance().getProtectEyeValue()));
        if (protectEyeCover.getParent() == null) {
            decor.addView(protectEyeCover, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Called with the WiFi master app's answers (sign-in, payment) by pages that subscribe to
     * them; pages that pay or sign in through it override this with their @Subscribe handler.
     */
    public void handleWifiEvent(com.zennora.reader.event.WifiEvent event) {
    }

    /** When the page (or the tab it shows) was last entered, in ms; set by the page's enter report. */
    protected long pageEnterTime;

    /** The network state reported with the page's statistics events: 1 connected, 0 not. */
    protected int readStatFlag() {
        return com.zennora.reader.util.NetworkUtil.isNetworkConnected(this) ? 1 : 0;
    }

    /** Called when the user comes back to the page (it was stopped), to load its data again. */
    protected void onResumeRefresh() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onResumeRefresh();
    }


    /** The page's log tag: its class name. */
    protected final String TAG = getClass().getSimpleName();

    /** True while the page is not in the foreground (before onResume, after onPause). */
    protected boolean isActivityPaused() {
        return !getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.RESUMED);
    }

    /** The page's codes its statistics reports carry: source id, page code, query and book. */
    protected com.zennora.reader.bean.ReportBaseModel buildReportBaseModel() {
        return new com.zennora.reader.bean.ReportBaseModel(extSourceId(), getPageCode(), query(), getBookId());
    }


    /** Calls onPageResumed once the page is back in the foreground. */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        onPageResumed();
    }

    /** The page is in the foreground again (after onResume); pages finish what waited for it. */
    protected void onPageResumed() {
    }

    public void removeTouchEventListener(TouchEventListener listener) {
        touchEventListeners.remove(listener);
    }
}
