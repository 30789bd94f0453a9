package com.zennora.reader.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.umeng.message.PushAgent;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.daemon.utils.BroadcastReceiverF;
import com.zennora.reader.daemon.utils.StatReceiverJ;
import com.zennora.reader.event.DeviceAuthEvent;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.DateUtil2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.lockscreen.LockScreenManager;

import java.io.File;
import java.util.HashMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's Application class: the process-wide handle that the rest of the code reaches through
 * get() or getInstance().
 */
public class WKRApplication extends Application {
    private static WKRApplication instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService workerPool;

    public static WKRApplication get() {
        return instance;
    }

    public static WKRApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Until the user agrees, the privacy dialog is pending: the requests then say privancy-status
        // 0. WelcomeActivity clears it when the user agrees.
        if (!PrefConfig.isHasAgreeProvancy()) {
            PrefConfig.setNeedShowProvancy(true);
        }
        ARouter.init(this);
        LockScreenManager.init(this, getPackageName(), "", ReaderSettings.getChannel(), getVersionName(),
                getString(R.string.app_name), ServiceGenerator.SERVER_HOST);
        if (BroadcastReceiverF.instance == null) {
            // The receivers are registered, and the start notice sent, once a process.
            registerReceiver(new ScreenOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
            StatReceiverJ.register(this);
            com.zennora.reader.localpush.LocalPushReceiver.register(this);
            BroadcastReceiverF.register(this, new BroadcastReceiverF.Callback() {
                @Override
                public void onReceived(Context context) {
                    HashMap<String, String> info = new HashMap<>();
                    info.put("item_code", "main_process_start");
                    StatReceiverJ.sendStat(context, info);
                }
            });
            BroadcastReceiverF.sendNotify(this);
        }
    }

    /**
     * When the screen turns off, shows the lock-screen book store if the server's config and the
     * user's setting have it on, today's shows are under the most allowed, and no app of a higher
     * or equal level in the lock-screen group shows its own.
     */
    static class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean today = PrefConfig.getLockscreenMallShowTag() == DateUtil2.getTodayTag();
            if (PrefConfig.isLockscreenMallAvailable()
                    && (!today || PrefConfig.getLockscreenMallShowCount() < PrefConfig.getLockscreenMallShowMax())
                    && LockScreenManager.findBlockingPackage() == null) {
                ActivityNavigator.openLockScreen(context);
            }
        }
    }

    private String getVersionName() {
        PackageInfo info = getOwnPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private android.app.Activity currentPushActivity;
    private android.app.Activity strongRemindActivity;

    /** The local push window showing now, null when none. */
    public android.app.Activity getCurrentPushActivity() {
        return currentPushActivity != null ? currentPushActivity : strongRemindActivity;
    }

    public void setCurrentPushActivity(android.app.Activity activity) {
        currentPushActivity = activity;
    }

    public void setStrongRemindActivity(android.app.Activity activity) {
        strongRemindActivity = activity;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public synchronized ExecutorService getWorkerPool() {
        if (workerPool == null) {
            workerPool = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory("worker"));
        }
        return workerPool;
    }

    /**
     * Whether this build offers the VIP feature at all (the vip_feature_open resource).
     */
    public boolean isVipFeatureOpen() {
        return getResources().getBoolean(com.novel.reader.lian.R.bool.vip_feature_open);
    }

    /** 1 once the user has agreed to the privacy policy in this process (onPrivacyAgreed sets it), else 0. */
    private volatile int privacyAgreeStatus;

    /**
     * 1 when the privacy policy has been agreed in this process, else 0; the requests send it
     * (privancy-status).
     */
    public int getPrivacyAgreeStatus() {
        return privacyAgreeStatus;
    }

    // ---- Start-up state used by WelcomeActivity and MainActivity ----

    /** Init states: not started, running, done; -1 the work directory failed, -2 no network or auth failed. */
    private static final int INIT_NONE = 0;
    private static final int INIT_RUNNING = 3;
    private static final int INIT_DONE = 2;
    private static final int INIT_DIR_FAILED = -1;
    private static final int INIT_AUTH_FAILED = -2;

    /** True while no page of the app is in front; the launch page clears it. */
    public boolean isInBackground;

    /**
     * The charge order whose payment was last handed to a pay app or SDK; the pay pages match the
     * pay result events against it.
     */
    public long sessionStartTime;
    /** Set when the launch page had to ask for permissions, so its splash was skipped. */
    public boolean welcomeSkipped;

    /** The process's start time: the Application object is made when the process starts. */
    private final long appStartTime = System.currentTimeMillis();
    private volatile int initState = INIT_NONE;
    private long lastActiveReportTime;
    private boolean newInstall;
    private boolean upgradeHandled;
    private boolean hotStart;
    private boolean mainStarted;
    private boolean mainActivityCreated;
    private boolean welcomeCreated;
    private boolean welcomeShowing;
    private boolean refreshFlag;
    private long permissionGrantTime;

    /** True once the user has agreed to the privacy policy; stored, so it holds across starts. */
    public static boolean isPolicyAgreed() {
        return PrefConfig.isHasAgreeProvancy();
    }

    /** Records the agreement for this process; requests then send privacy status 1. */
    public void onPrivacyAgreed() {
        privacyAgreeStatus = 1;
    }

    /** A launch is valid in the app's main process (the daemon components run in others). */
    public boolean isLaunchValid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getPackageName().equals(Application.getProcessName());
        }
        return true;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    /** When the package was first installed (ms), 0 when unknown. */
    public long getFirstInstallTime() {
        PackageInfo info = getOwnPackageInfo();
        return info == null ? 0 : info.firstInstallTime;
    }

    /** When the package was last updated (ms), 0 when unknown. */
    public long getLastUpdateTime() {
        PackageInfo info = getOwnPackageInfo();
        return info == null ? 0 : info.lastUpdateTime;
    }

    private PackageInfo getOwnPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The book the install channel opens with: the manifest's "CHANNEL_BOOK_ID" meta-data, next
     * to its "CHANNEL"; 0 when there is none.
     */
    public int getChannelBookId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getInt("CHANNEL_BOOK_ID", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** The books the user chose to like: 0 not chosen, 1 boys, 2 girls. Stored across starts. */
    public int getSexSelectStatus() {
        return appPrefs().getInt("sex_select_status", 0);
    }

    public void setSexSelectStatus(int status) {
        appPrefs().edit().putInt("sex_select_status", status).apply();
    }

    private SharedPreferences appPrefs() {
        return getSharedPreferences("wkr_app", Context.MODE_PRIVATE);
    }

    /** Starts the push SDK (a stand-in here: there is no push service). */
    public void initPush() {
        PushAgent.getInstance(this);
    }

    /**
     * Starts the SDKs that may run only after consent. The ad and data SDKs are stand-ins that
     * load on demand, so there is nothing to start.
     */
    public void initSdk() {
    }

    public int getInitState() {
        return initState;
    }

    /**
     * Initialises the app after consent: makes the work directory, then authorizes the device
     * with the server in the background (ChargePresenter.startAuth), whose end is posted as a
     * DeviceAuthEvent (INIT_COMPLETELY or AUTH_FAILED). Returns 2 when already done, 3 when started (or still
     * running), -1 when the work directory cannot be made, -2 without a network.
     */
    public synchronized int initApp(String welcomeSessionId) {
        if (initState == INIT_DONE || initState == INIT_RUNNING) {
            return initState;
        }
        File workDir = new File(getFilesDir(), "WKRcache");
        if (!workDir.isDirectory() && !workDir.mkdirs()) {
            initState = INIT_DIR_FAILED;
            return initState;
        }
        if (!isNetworkConnected()) {
            initState = INIT_AUTH_FAILED;
            return initState;
        }
        initState = INIT_RUNNING;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ChargePresenter.getInstance().startAuth();
        return initState;
    }

    /**
     * The start-up authorization ended. Delivered in the posting thread ahead of the pages, so
     * they see the new init state.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void handleDeviceAuthEvent(DeviceAuthEvent event) {
        initState = ChargePresenter.ACTION_INIT_COMPLETELY.equals(event.getAction()) ? INIT_DONE : INIT_AUTH_FAILED;
    }

    /** The sign-in service gave an auth code: the app signs the user in with it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWifiEvent(com.zennora.reader.event.WifiEvent event) {
        if ("wifi_auth_success".equals(event.getTag())) {
            ChargePresenter.getInstance().loginByAuthCode("wifi-login", this, event.getData(), false, false, 0);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True while the device's start-up authorization is still running: pages wait for its end. */
    public boolean isNeedAuthAutoFlag() {
        return initState == INIT_RUNNING;
    }

    private int pendingReadBookId = -1;
    private String jumpCoverListUrl = "";

    /** The book a link asked to read once the main screen shows; -1 for none. */
    public int getPendingReadBookId() {
        return pendingReadBookId;
    }

    public void setPendingReadBookId(int bookId) {
        pendingReadBookId = bookId;
    }

    /** The book list a link asked to open once the main screen shows; "" for none. */
    public String getJumpCoverListUrl() {
        return jumpCoverListUrl;
    }

    public void setJumpCoverListUrl(String url) {
        jumpCoverListUrl = url;
    }

    /** Whether the toolbar shows the app's own icons rather than those the server sends. */
    public boolean useLocalIcons() {
        return com.zennora.reader.util.ConfigStore.getString("benefit_icon_url", "").isEmpty();
    }

    /** Reports how long a start-up step took, with its step number and data. */
    public void reportTiming(String itemCode, int step, JSONObject data) {
        try {
            data.put("step", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatManager.get().onCustomEvent(null, null, null, itemCode, -1, null, System.currentTimeMillis(), data);
    }

    /** Reports a start-up step that did not go the normal way, with its step number. */
    public void reportStepFailure(String itemCode, int step, String ext) {
        JSONObject data = new JSONObject();
        try {
            data.put("step", step);
            data.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatManager.get().onCustomEvent(null, null, null, itemCode, -1, null, System.currentTimeMillis(), data);
    }

    /** Reports how far start-up has come, for the launch page's session. */
    public void reportInitProgress(String itemCode, int step, String message, boolean success, String welcomeSessionId) {
        JSONObject data = new JSONObject();
        try {
            data.put("step", step);
            data.put("message", message);
            data.put("success", success ? 1 : 0);
            data.put("welcome_session_id", welcomeSessionId);
            data.put("init_state", initState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatManager.get().onCustomEvent(null, null, null, itemCode, -1, null, System.currentTimeMillis(), data);
    }

    public long getLastActiveReportTime() {
        return lastActiveReportTime;
    }

    public void setLastActiveReportTime(long time) {
        lastActiveReportTime = time;
    }

    public boolean isNewInstall() {
        return newInstall;
    }

    public void setNewInstall(boolean newInstall) {
        this.newInstall = newInstall;
    }

    public boolean isUpgradeHandled() {
        return upgradeHandled;
    }

    public void setUpgradeHandled(boolean upgradeHandled) {
        this.upgradeHandled = upgradeHandled;
    }

    /** True when the launch page was reopened in a running process (hot start). */
    public void setHotStart(boolean hotStart) {
        this.hotStart = hotStart;
    }

    /** Set when the launch page has started MainActivity. */
    public void setMainStarted(boolean mainStarted) {
        this.mainStarted = mainStarted;
    }

    /** True while a MainActivity exists; MainActivity sets it when made and clears it when destroyed. */
    public boolean isMainActivityCreated() {
        return mainActivityCreated;
    }

    public void setMainActivityCreated(boolean created) {
        mainActivityCreated = created;
    }

    /** True once today's sign-in is known to be done (the sign-in page sets it). */
    private boolean signInChecked;

    public void setSignInChecked(boolean signInChecked) {
        this.signInChecked = signInChecked;
    }

    public boolean isSignedInToday() {
        return signInChecked;
    }

    /** True once the account tab was shown in this run. */
    private boolean accountPageShown;

    public void setAccountPageShown(boolean accountPageShown) {
        this.accountPageShown = accountPageShown;
    }

    /** True while a launch page exists. */
    public void setWelcomeCreated(boolean created) {
        welcomeCreated = created;
    }

    /** True while the launch page is shown. */
    public void setWelcomeShowing(boolean showing) {
        welcomeShowing = showing;
    }

    /** Whether lists should refresh on their next show; cleared before MainActivity opens. */
    public void setRefreshFlag(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    /** When the launch page finished asking for permissions (ms). */
    public void setPermissionGrantTime(long time) {
        permissionGrantTime = time;
    }

    /** The page last brought to the front, kept weakly so a closed page can go. */
    private java.lang.ref.WeakReference<com.zennora.reader.activity.BaseActivity> currentActivity;

    /** The page in front (the last one resumed), or null. */
    public com.zennora.reader.activity.BaseActivity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(com.zennora.reader.activity.BaseActivity activity) {
        currentActivity = new java.lang.ref.WeakReference<>(activity);
    }

    /** The book the local reader showed last (kept when it closes, read when the next opens). */
    public int stateCode;
    /** The page mode the local reader kept for that book. */
    public int gateValue;

    /** The install banner while it is open, else null. */
    private android.app.Activity outsideInstallActivity;

    public void setOutsideInstallActivity(android.app.Activity activity) {
        outsideInstallActivity = activity;
    }

    /** True once the shelf was synced after a sign-in in this run. */
    private boolean shelfAuthSynced;

    public boolean isShelfAuthSynced() {
        return shelfAuthSynced;
    }

    public void setShelfAuthSynced(boolean shelfAuthSynced) {
        this.shelfAuthSynced = shelfAuthSynced;
    }

    /** True when the upgrade check found a newer version (its sticky UpgradeEvent is held). */
    public boolean isHasUpgradeFlag() {
        return EventBus.getDefault().getStickyEvent(com.zennora.reader.event.UpgradeEvent.class) != null;
    }
}
