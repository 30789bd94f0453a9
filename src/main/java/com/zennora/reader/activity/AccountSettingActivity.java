/*
 * Builds the settings screen for the account and reading preferences: it shows or hides each entry
 * from stored flags and remote config, and sends taps to other screens or to actions that run in
 * place. initContent binds the views and routes every click to one handler. It then applies the
 * visibility rules and ends in initData, which fills in the cache size, the sex label and the
 * login button. Cache size is summed off the main thread by one reused CacheSizeTask, which posts
 * back through a weak reference; this repeats on every resume and after a clear. Logout responses,
 * login progress and config updates arrive as EventBus events on the main thread, where they
 * toggle one shared loading dialog, the button label and the fast-pay entry.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.data.open.WKDataExt;
import com.zennora.reader.activity.logout.ApplyLogoutActivity;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LoginEntry;
import com.zennora.reader.splash.LocalDataManager;
import com.zennora.reader.config.AppConfigManager;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.ChapterDao;
import com.zennora.reader.dialog.ConfirmDialog;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.dialog.PrivacyDialogHelper;
import com.zennora.reader.event.ConfIncSuccessEvent;
import com.zennora.reader.event.LoginEvent;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.EventTracker;
import com.zennora.reader.stat.StatCodes;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.AccountManager;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.FileUtils;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.CommonItemView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is the single click listener for every entry, so onClick tells them apart by view
 * id; a new entry needs both a listener in initContent and a branch there.
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private CommonItemView aboutUsItem;
    private CommonItemView autoBuyItem;
    private CommonItemView clearCacheItem;
    private CommonItemView sexSelectItem;
    private CommonItemView readSettingItem;
    private TextView logoutButton;
    private CommonItemView downloadItem;
    private CommonItemView cancelAccountItem;
    private CommonItemView notificationSettingItem;
    private CommonItemView recommendSettingItem;
    private CommonItemView fastPayItem;
    private CommonItemView appReminderItem;
    private CommonItemView applyLogoutItem;
    /**
     * Created lazily by the first refreshCacheSize and then reused, being rebound to this activity
     * before each run.
     */
    private CacheSizeTask cacheSizeTask;
    /**
     * Built once on the first clear-cache tap; each show() on it creates a fresh dialog.
     */
    private AlertDialog.Builder clearCacheDialogBuilder = null;
    /**
     * Built once and kept, so repeated taps reuse the same dialog and its listener.
     */
    private ConfirmDialog logoutDialog = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Holds the last formatted size; only setCacheSizeText writes it, and only while the activity
     * is alive.
     */
    private String cacheSize = null;

    /**
     * Runs at the end of initContent, after every view is bound, because each step writes into
     * views found by initView.
     */
    private void initData() {
        refreshCacheSize();
        updateSexText();
        // The button offers login when the stored union is empty and logout otherwise.
        updateLoginButton(isLoggedOut());
    }

    /**
     * Must run before any listener or setter in initContent; every field stays null until this
     * lookup.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        aboutUsItem = findViewById(R.id.civ_about_us);
        autoBuyItem = findViewById(R.id.civ_auto_buy);
        recommendSettingItem = findViewById(R.id.civ_recommend_setting);
        clearCacheItem = findViewById(R.id.civ_buffer_destroy);
        sexSelectItem = findViewById(R.id.civ_sex_select);
        cancelAccountItem = findViewById(R.id.civ_cancel_account);
        readSettingItem = findViewById(R.id.civ_read_setting);
        logoutButton = findViewById(R.id.tv_account_setting_logout);
        downloadItem = findViewById(R.id.civ_download);
        fastPayItem = findViewById(R.id.civ_fast_pay);
        notificationSettingItem = findViewById(R.id.civ_notification_setting);
        appReminderItem = findViewById(R.id.civ_app_reminder);
        applyLogoutItem = findViewById(R.id.civ_cancel_account_1);
    }

    @Override
    protected void initContent() {
        // The layout has to be inflated first, or every findViewById in initView returns null.
        setContentView(R.layout.activity_account_setting);
        initView();
        // The toolbar becomes the action bar before the title is set on it.
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.read_setting_set));

        aboutUsItem.setOnClickListener(this);
        autoBuyItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        sexSelectItem.setOnClickListener(this);
        readSettingItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        downloadItem.setOnClickListener(this);
        cancelAccountItem.setOnClickListener(this);
        recommendSettingItem.setOnClickListener(this);
        fastPayItem.setOnClickListener(this);
        notificationSettingItem.setOnClickListener(this);
        appReminderItem.setOnClickListener(this);

        // The download entry is hidden whatever the config says.
        downloadItem.setVisibility(View.GONE);
        readSettingItem.setBottomLineShow(false);
        // When this flag is on, the login/logout button is hidden, so neither login nor logout can
        // be started from this screen.
        if (ReadConfigUtil.isFlagEnabled()) {
            logoutButton.setVisibility(View.GONE);
        }
        // Only a stored value of exactly 1 shows this entry, with its text taken from preferences
        // and an exposure reported; onClick reads the same preference again when tapped.
        if (ReaderPrefs.getPermissionCenterConf() == 1) {
            cancelAccountItem.setVisibility(View.VISIBLE);
            cancelAccountItem.getMainText().setText(ReaderPrefs.getPermissionCenterText());
            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(),
                    "wkr6504", "wkr650401", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            cancelAccountItem.setVisibility(View.GONE);
        }
        // This entry gets its click listener only in the enabled branch, so while hidden it has no
        // handler at all.
        if (ReadConfigUtil.isAccountCancelEnabled()) {
            applyLogoutItem.setVisibility(View.VISIBLE);
            applyLogoutItem.setOnClickListener(this);
            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(),
                    "wkr6505", "wkr650501", -1, query(), System.currentTimeMillis(), -1, null);
        } else {
            applyLogoutItem.setVisibility(View.GONE);
        }
        // Like the permission entry, the reminder entry needs the stored switch to be exactly 1.
        if (ReaderPrefs.getAppReminderSwitch() == 1) {
            appReminderItem.setVisibility(View.VISIBLE);
            appReminderItem.getMainText().setText(getString(R.string.app_reminder));
        } else {
            appReminderItem.setVisibility(View.GONE);
        }
        // Label and visibility both come from preferences; any conf value other than 1 hides the
        // entry.
        recommendSettingItem.getMainText().setText(ReaderPrefs.getRecommendSettingEnterText());
        recommendSettingItem.setVisibility(ReaderPrefs.getRecommendSettingConf() == 1 ? View.VISIBLE : View.GONE);
        // Fast pay is judged now and again on every ConfIncSuccessEvent, since later config
        // updates can change its conditions.
        updateFastPayVisibility();
        initData();
    }

    /**
     * Priority 2 puts this ahead of lower-priority subscribers. The button is refreshed on every
     * account response whatever its tag, using VipUtil.isLogin and not the union check. Only
     * responses tagged "logout" dismiss the loading dialog and show a result: code 0 gives success
     * and WKDataExt sign-off, -3 gives the network message, and any other code gives the retry
     * message.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoRespBean bean) {
        updateLoginButton(!VipUtil.isLogin());
        if ("logout".equals(bean.getTag())) {
            dismissLoading();
            if (bean.getCode() == 0) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.logout_success);
                WKDataExt.onProfileSignOff();
            } else if (bean.getCode() == -3) {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);
            } else {
                ToastUtil.showToast(WKRApplication.getInstance(), R.string.logout_failure_retry);
            }
        }
    }

    /**
     * Re-checks fast pay when a config increment succeeds; visibility may flip either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfigIncChanged(ConfIncSuccessEvent event) {
        updateFastPayVisibility();
    }

    @Override
    public void onClick(View v) {
        // Each branch below matches one view id; an unmatched id does nothing.
        int i = v.getId();
        if (i == R.id.civ_about_us) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (i == R.id.civ_auto_buy) {
            EventTracker.get().setEntranceCode(StatCodes.AUTO_BUY.code,
                    -1);
            startActivity(new Intent(this, AutoBuyActivity.class));
        } else if (i == R.id.civ_recommend_setting) {
           // The privacy dialog comes first only when the rules flag and the need-to-show flag are
           // both on and at least one of the two agreements is missing. For example, rules on,
           // show needed, privacy agreed but service not, and the dialog appears. The screen opens
           // only on agree; dismissing does nothing.
           if (PrefConfig.isRecRulesFlag() && PrefConfig.isNeedShowProvancy() && (!PrefConfig.isHasAgreeProvancy() || !PrefConfig.isHasAgreeServiceProvancy())) {
               PrivacyDialogHelper.showPrivacyDialog(this, 2, null, new PrivacyDialogHelper.OnPrivacyResultListener() {
                   @Override
                   public void onAgree() {
                       RecommendSettingActivity.startActivity(AccountSettingActivity.this);
                   }

                   @Override
                   public void onDismiss() {

                   }
               });
           }else{
               RecommendSettingActivity.startActivity(this);
           }
        }else if (i == R.id.civ_buffer_destroy) {
            showClearCacheDialog();
        } else if (i == R.id.civ_sex_select) {
            // The click is reported with the sex held before any change.
            StatParams params = new StatParams();
            params.put("sex", User.getInstance().getSex());
            StatManager.getInstance().reportClick(
                    getExtSourceId(), getPageCode(), "wkr6501",
                    "wkr650109", -1, query(), System.currentTimeMillis(), -1, params
            );
            // The returned value is not used.
            User.getInstance().getSex();
            // A new dialog is built on each tap. Confirm picks sex 2 and cancel picks sex 1, while
            // close leaves it unchanged. Either choice stores the value, sends it through
            // ChargePresenter, marks the channel as chosen, refreshes the label and reports an
            // exposure with the new value.
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setConfirmText("女生");
            dialog.setCancelText("男生");
            dialog.setContentText("是否切换性别");
            dialog.setListener(new ConfirmDialog.ExitConfirmListener() {
                @Override
                public void onConfirm() {
                    User.getInstance().setSex(2);
                    ChargePresenter.getInstance().changeSex(2, getPageCode());
                    ReaderSettings.getInstance().setChoseBookChannel(true);
                    updateSexText();
                    StatParams params = new StatParams();
                    params.put("sex", User.getInstance().getSex());
                    StatManager.getInstance().reportExposure(
                            getExtSourceId(), getPageCode(), "wkr6503",
                            "wkr650302", -1, query(), System.currentTimeMillis(), -1, params
                    );
                }

                @Override
                public void onClose() {

                }

                @Override
                public void onCancel() {
                    User.getInstance().setSex(1);
                    ChargePresenter.getInstance().changeSex(1, getPageCode());
                    ReaderSettings.getInstance().setChoseBookChannel(true);
                    updateSexText();
                    StatParams params = new StatParams();
                    params.put("sex", User.getInstance().getSex());
                    StatManager.getInstance().reportExposure(
                            getExtSourceId(), getPageCode(), "wkr6503",
                            "wkr650303", -1, query(), System.currentTimeMillis(), -1, params
                    );
                }
            });
            dialog.show();
            // The exposure for the dialog itself is reported right after it is shown, before any
            // choice.
            StatManager.getInstance().reportExposure(
                    getExtSourceId(), getPageCode(), "wkr6503",
                    "wkr650301", -1, query(), System.currentTimeMillis(), -1, null
            );
        } else if (i == R.id.civ_read_setting) {
            startActivity(new Intent(this, ReadSettingActivity.class));
        } else if (i == R.id.tv_account_setting_logout) {
            // One button serves both actions: an empty union means this tap starts login,
            // otherwise it asks to confirm logout.
            if (isLoggedOut()) {
                doLogin();
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(),
                        "wkr6501", "wkr650106", -1, null, System.currentTimeMillis(), -1, null);
            } else {
                showLogoutDialog();
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(),
                        "wkr6501", "wkr650107", -1, null, System.currentTimeMillis(), -1, null);
            }
        } else if (i == R.id.civ_download) {
            startActivity(new Intent(this, DownloadManagerActivity.class));
        } else if (i == R.id.civ_cancel_account) {
            // The preference is read again at tap time. At 1 the permission center opens; at any
            // other value the unregister URL opens instead, and an empty URL makes the tap do
            // nothing.
            if (ReaderPrefs.getPermissionCenterConf() == 1) {
                startActivity(new Intent(this, PermissionCenterActivity.class));
                StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(),
                        "wkr6504", "wkr650401", -1, null, System.currentTimeMillis(), -1, null);
            } else {
                String url = ReaderPrefs.getUnRegisterAccountUrl();
                if (StringUtil.isEmpty(url)) {
                    return;
                }
                ActivityNavigator.openUrl(this, url);
            }
        } else if (i == R.id.civ_cancel_account_1) {
            // A tap that ClickUtils reports as too fast is dropped, so nothing opens and no click
            // is reported.
            if(ClickUtils.isClickTooFast()){
                return;
            }
            startActivity(new Intent(this, ApplyLogoutActivity.class));
            StatManager.getInstance().reportClick(getExtSourceId(), getPageCode(),
                    "wkr6505", "wkr650501", -1, query(), System.currentTimeMillis(), -1, null);
        } else if (i == R.id.civ_fast_pay) {
            startActivity(new Intent(this, FastPayListActivity.class));
            StatManager.getInstance().reportClick(
                    getExtSourceId(), getPageCode(), "wkr6501",
                    "wkr6501011", -1, query(), System.currentTimeMillis(), -1, null
            );
        }else if (i == R.id.civ_notification_setting) {
            NotificationSettingActivity.startActivity(this);
        } else if (i == R.id.civ_app_reminder) {
            startActivity(new Intent(this, AppReminderActivity.class));
        }
    }

    /**
     * The task is rebound each time so its weak reference points at this instance before it is
     * queued on the worker pool. Each call queues a separate run, and each run posts its own
     * result.
     */
    private void refreshCacheSize() {
        if (cacheSizeTask == null) {
            cacheSizeTask = new CacheSizeTask(this);
        }
        cacheSizeTask.bindActivity(this);
        WKRApplication.getInstance().getWorkerPool().execute(cacheSizeTask);
    }

    /**
     * The posted callback can land after the activity has started finishing or has been destroyed;
     * then the result is thrown away and no view is touched.
     */
    private void setCacheSizeText(String size) {
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        this.cacheSize = size;
        clearCacheItem.getTvSubText().setText(this.cacheSize);
    }

    /**
     * The builder is kept, but AlertDialog.Builder.show() makes a new dialog each time. Confirm
     * clears the chapter table, both book directories, the config and local data caches, the
     * network cache and the charge data. It then toasts and recomputes the size so the label shows
     * what is left. The negative button only dismisses.
     */
    private void showClearCacheDialog() {
        if (clearCacheDialogBuilder == null) {
            clearCacheDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("是否清除缓存")
                    .setMessage("\n清除缓存不会影响您已经购买的书籍")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ChapterDao.clearAll();
                            FileUtils.deleteFiles(AppDataManager.getBookCacheDir(), false);
                            FileUtils.deleteFiles(AppDataManager.getAppDir() +
                                    File.separator + "book", false);
                            GlobalConfigManager.getInstance().clearConfigCache();
                            LocalDataManager.getInstance().clear();
                            ServiceGenerator.clearCache();
                            ChargePresenter.getInstance().setChargeData(null);
                            ToastUtil.showToast(context, "清除完成");
                            refreshCacheSize();

                        }
                    }).setNegativeButton("取消", null);

        }
        clearCacheDialogBuilder.show();
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a missing union also counts as logged out.
     */
    private boolean isLoggedOut() {
        return TextUtils.isEmpty(UserUtils.getUser().union);
    }

    /**
     * Value 1 shows the male-books label and 2 the female-books label; any other value clears the
     * sub text.
     */
    private void updateSexText() {
        if (User.getInstance().getSex() == 1) {
            sexSelectItem.getTvSubText().setText("男生书籍");
        } else if (User.getInstance().getSex() == 2) {
            sexSelectItem.getTvSubText().setText("女生书籍");
        } else {
            sexSelectItem.getTvSubText().setText("");
        }
    }

    /**
     * The item code is set before the account is loaded, so later login stats carry it. With login
     * type 0 and no network, login does not start: a retry toast shows and login entry 1 is
     * reported. Otherwise a LoginEntry tagged with this page's code starts wifiLogin.
     */
    private void doLogin() {
        StatManager.getInstance().setCurrentItemCode(
                "wkr650106");
        AccountManager.getInstance().loadAccount();
        if (UserUtils.getLoginType() == 0 && !NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showToast(context, getString(R.string.load_failed_retry));
            StatManager.getInstance().reportLoginEntry(1);
        } else {

            LoginEntry build = new LoginEntry.Builder()
                    .pageCode(getPageCode())
                    .build();
            build.wifiLogin(this);
        }
    }


    /**
     * Does nothing once finishing, and does nothing if the dialog was never created.
     */
    private void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is created on first use. Null or empty text uses its default message, otherwise
     * the given text is shown.
     */
    private void showLoading(String text) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (TextUtils.isEmpty(text)) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.showLoading(text);
        }
    }

    /**
     * Status 0 shows the loading dialog and status 1 hides it; any other status is ignored.
     */
    @Override
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        if (event.getStatus() == 0) {
            showLoading(null);
        } else if (event.getStatus() == 1) {
            dismissLoading();
        }
    }

    @Override
    protected String getPageCode() {
        // The page code passed to every stat report and to the login entry on this screen.
        return "wkr65";
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    /**
     * True shows the red login label and reports the login exposure; false shows the gray logout
     * label and reports the logout exposure. It runs at init and on every account response, so the
     * exposure is reported each time.
     */
    private void updateLoginButton(boolean needLogin) {
        if (needLogin) {
            logoutButton.setText(getString(R.string.click_login));
            logoutButton.setTextColor(getResources().getColor(R.color.red_main));
            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(),
                    "wkr6501", "wkr650106", -1, null, System.currentTimeMillis(), -1, null);
        } else {
            logoutButton.setText(getString(R.string.logout));
            logoutButton.setTextColor(getResources().getColor(R.color.gray_33));
            StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(),
                    "wkr6501", "wkr650107", -1, null, System.currentTimeMillis(), -1, null);
        }
    }

    /**
     * The dialog is built once and shown only if not already visible, which prevents stacked
     * copies. On confirm, login type 1 goes ahead without a network check, while other types need
     * a connection or just get a network toast. Either path shows loading, requests logout and
     * clears the user config.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setContentText(getString(R.string.logout_tip));
            dialog.setConfirmText(getString(R.string.confirm));
            dialog.setCancelText(getString(R.string.cancel));
            dialog.setListener(new ConfirmDialog.AdDownloadDialogListener() {
                @Override
                public void onConfirm() {
                    if (UserUtils.getLoginType() == 1) {
                        showLoading(null);
                        // The "logout" tag has to match the check in handleAccountInfo; that
                        // response is the only thing here that dismisses the loading shown just
                        // above.
                        ChargePresenter.getInstance().requestLogout("logout");
                        AppConfigManager.getInstance().clearUserConfig();
                    } else {
                        if (NetworkUtil.isNetworkConnected(AccountSettingActivity.this)) {
                            showLoading(null);
                            ChargePresenter.getInstance().requestLogout("logout");
                            AppConfigManager.getInstance().clearUserConfig();
                        } else {
                            ToastUtil.showToast(WKRApplication.getInstance().getApplicationContext(), R.string.network_exception_tips);
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            logoutDialog = dialog;

        }
        if (!logoutDialog.isShowing()) {
            logoutDialog.show();
        }
    }

    private void updateFastPayVisibility() {
        // Shown only when the setting-item flag is on and the other pay option is off. The
        // exposure fires only on a change from not visible to visible, so repeated config events
        // while it is shown report nothing.
        if (ReadConfigUtil.isSettingItemShow() && !ReadConfigUtil.isShengPayEnabled()) {
            if (fastPayItem.getVisibility() != View.VISIBLE) {
                StatManager.getInstance().reportExposure(getExtSourceId(), getPageCode(),
                        "wkr6501", "wkr6501011", -1, query(), System.currentTimeMillis(), -1, null);
            }
            fastPayItem.setVisibility(View.VISIBLE);
        } else {
            fastPayItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the label also updates after a return from screens that can
        // change stored data.
        refreshCacheSize();
        // Auto-buy visibility is worked out here, on each resume, and not in initContent.
        if (autoBuyItem != null) {
            autoBuyItem.setVisibility(UserUtils.isAutoBuyEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sums the cache sizes on a worker thread and posts the formatted result back to the activity.
     */
    private static class CacheSizeTask implements Runnable {

        /**
         * Held weakly so a queued or running task does not keep a closed activity in memory.
         */
        private WeakReference<AccountSettingActivity> activityRef;

        private CacheSizeTask(AccountSettingActivity activity) {
            bindActivity(activity);
        }

        /**
         * Replaces the reference on each refresh, so a reused task reports to whichever activity
         * last queued it.
         */
        public void bindActivity(AccountSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Adds six sources (the network cache, the book cache directory, the "book" folder
            // under the app directory, and the cover, temp and file cache paths) and formats the
            // total once.
            final String cacheSize = FileUtils.formatFileSize(
                    ServiceGenerator.getCacheSize()
                            + FileUtils.getFileSize(new File(AppDataManager.getBookCacheDir()))
                            + FileUtils.getFileSize(new File(AppDataManager.getAppDir()
                            + File.separator + "book"))
                            +FileUtils.getFileSize(new File(AppDataManager.getCoverCacheDir()))
                            + FileUtils.getFileSize(new File(AppDataManager.getTempCachePath()))
                            +FileUtils.getFileSize(new File(AppDataManager.getFileCachePath()))
            );

            // View updates must happen on the main thread, so the result is posted to the main
            // handler. It is delivered only if the activity is still referenced, and any throwable
            // from the update is swallowed.
            WKRApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AccountSettingActivity activity = activityRef.get();
                    if (activity != null) {
                        try {
                            activity.setCacheSizeText(cacheSize);
                        } catch (Throwable ignore) {
                        }
                    }
                }
            });
        }
    }
}
