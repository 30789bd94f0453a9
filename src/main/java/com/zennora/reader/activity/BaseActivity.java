package com.zennora.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

    /** Set when requestRuntimePermissions showed the system's permission dialog. */
    protected boolean permissionDialogShown;
    /** Set once the answer to that dialog has come back. */
    protected boolean permissionResultHandled;
    private boolean pausedForPermission;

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
        initContent();
        if (needRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The page sets its toolbar as the action bar in initContent; here it gets its back arrow,
        // or is hidden when the page has no toolbar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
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
        pausedForPermission = permissionDialogShown && !permissionResultHandled;
    }

    /** The permission dialog covers the page, so coming back after it means its answer came. */
    @Override
    protected void onResume() {
        super.onResume();
        if (pausedForPermission) {
            pausedForPermission = false;
            permissionResultHandled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionResultHandled = true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(systemKeyReceiver);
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
        if (isSwipeBackEnabled()) {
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

    /** Sets up the page's views; called from onCreate after the window hooks. */
    protected void initContent() {
    }

    /**
     * True registers the page on EventBus once its content is set (and unregisters it when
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

    /** True hides the status bar. */
    protected boolean isFullScreen() {
        return false;
    }

    /** True lets the content draw under a transparent status bar. */
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /** Colour resource given to the status bar in onCreate, 0 for the theme's. */
    protected int getStatusBarColor() {
        return 0;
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

    /** True lets a swipe from the left edge go back. */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /** Colour resource of the window background, 0 for the theme's. */
    protected int getBackgroundColorRes() {
        return 0;
    }

    /** Shows the title on the page's toolbar. */
    protected void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }

    protected void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    /** Called when the system closes its dialogs for a key, e.g. "homekey" or "recentapps". */
    protected void onSystemKeyEvent(String flag) {
    }

    /** The external source id the page was opened with, or null. */
    public String getExtSourceId() {
        return getIntent() == null ? null : getIntent().getStringExtra(EXTRA_EXT_SOURCE_ID);
    }

    /** The book the page shows, -1 when none. */
    protected int getBookId() {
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
}
