package com.zennora.reader.config;

import android.app.Activity;

import com.zennora.reader.util.ActivityNavigator;

/**
 * Opens the app-level pages the account screens lead to, such as the user's wallet.
 */
public class AppConfigManager {
    private static final AppConfigManager instance = new AppConfigManager();

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return instance;
    }

    /** The wallet: the page with the user's cash balance and its cash-out. */
    public void openWallet(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ActivityNavigator.openCashOut(activity);
    }

    /** Drops the config the server gave for the signed-in user; it is fetched anew for the next one. */
    public void clearUserConfig() {
        com.zennora.reader.application.GlobalConfigManager.get().clearConfigCache();
    }
}
