package com.zennora.reader.util;

import com.zennora.reader.config.User;

/**
 * Shortcuts to the signed-in account and to user-facing settings.
 */
public class UserUtils {

    public static String getToken() {
        return User.get().getToken();
    }

    public static String getDeviceId() {
        return User.get().getDeviceId();
    }

    /**
     * The signed-in user, or null without an account.
     */
    public static User.UserAccount getAccount() {
        return User.get().getAccount();
    }

    /** Stores the user's data given as JSON (AccountJsonConverter), keeping the token. */
    public static void saveUserAccount(String accountJson) {
        User.get().updateAccount(new com.zennora.reader.json.AccountJsonConverter().fromJson(accountJson, User.UserAccount.class));
    }

    /**
     * The signed-in user; an empty one (not VIP, nothing charged) without an account, so callers
     * can read its fields directly.
     */
    public static User.UserAccount getUser() {
        User.UserAccount account = User.get().getAccount();
        return account != null ? account : new User.UserAccount();
    }

    /**
     * Which splash the server chose (close_open_screen_v3): 1 SDK splash, 2 none, other values the
     * app's own splash.
     */
    public static int getCloseOpenScreenV3() {
        return ReaderPrefs.getCloseOpenScreenV3();
    }

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Whether an account has been signed in (by phone or WiFi): the account's union is not empty.
     * A device that is only authorized is not logged in.
     */
    public static boolean isLoggedIn() {
        return !android.text.TextUtils.isEmpty(getUser().union);
    }

    /** The server's switch that sends every reader straight to the book instead of its detail page. */
    public static boolean shouldSkipBookDetail() {
        return ConfigStore.getInt("skip_book_detail", 0) == 1;
    }

    /** The server's switch, set for this user's account, that skips the book detail page. */
    public static boolean shouldSkipBookDetailForUser() {
        return ConfigStore.getInt("user_skip_book_detail", 0) == 1;
    }

    /** How a book's detail is entered: 1 through BookDetailEntry, other values the detail page. */
    public static int getBookDetailEntryMode() {
        return ConfigStore.getInt("book_detail_entry_mode", 0);
    }

    /**
     * The server's network-check mode: 0 (the default) has pages stop an action that needs the
     * server when there is no network; other values let the action go on and fail on its own.
     */
    public static int getNetworkCheckMode() {
        return ConfigStore.getInt("network_check_mode", 0);
    }

    /** The login type the server sets for this user, 0 by default. */
    public static int getLoginType() {
        return ConfigStore.getInt("login_type", 0);
    }

    /** The signed-in user's numeric id, 0 without an account. */
    public static int getUserId() {
        User.UserAccount account = User.get().getAccount();
        if (account == null || account.id == null) {
            return 0;
        }
        try {
            return Integer.parseInt(account.id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The key the customer service knows the user by: the account id, or the device id without one. */
    public static String getUserKey() {
        User.UserAccount account = User.get().getAccount();
        return account != null && account.id != null ? account.id : getDeviceId();
    }

    /** The app's version name, "" when it cannot be read. */
    public static String getAppVersion() {
        try {
            android.content.Context context = com.zennora.reader.application.WKRApplication.get();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * How the bookshelf refreshes when the app comes back to the foreground: 0 (the default) only
     * with a network connection, other values always.
     */
    public static int getShelfRefreshMode() {
        return ConfigStore.getInt("shelf_refresh_mode", 0);
    }

    /** The bookshelf's layout kind the server chose for the user, reported with shelf statistics. */
    /** How auto-buy switches act without a network: 0 (the default) refuses them. */
    public static int getAutoBuySwitchState() {
        return ConfigStore.getInt("auto_buy_switch_state", 0);
    }

    /** How the shelf's feed ad is filled: 0 (the default) only with a network connection. */
    public static int getShelfAdMode() {
        return ConfigStore.getInt("shelf_ad_mode", 0);
    }

    /** Non-zero while the server lets the shelf show ads. */
    public static int getShelfAdSwitch() {
        return ConfigStore.getInt("shelf_ad_switch", 0);
    }

    /** How the shelf's pull-to-refresh treats a missing network: 0 (the default) stops with a toast. */
    public static int getShelfNetMode() {
        return ConfigStore.getInt("shelf_net_mode", 0);
    }

    /** Which sex/report dialog the server chose: 3 special, 5 or 6 typed (6 asks the sex), else default. */
    public static int getDialogType() {
        return ConfigStore.getInt("dialog_type", 6);
    }

    public static int getShelfType() {
        return ConfigStore.getInt("shelf_type", 0);
    }


    /**
     * Whether the app runs in full mode: true unless the server switched it to simple mode, which
     * leaves out downloading and the reward features.
     */
    public static boolean isFullMode() {
        return ConfigStore.getInt("simple_mode", 0) != 1;
    }

    /** Whether the auto-buy settings are offered (the server's switch, on by default). */
    public static boolean isAutoBuyEnabled() {
        return ConfigStore.getInt("auto_buy_setting", 1) == 1;
    }

    /** Whether paying (charges, subscriptions, paid downloads) is open; on unless the config closes it. */
    public static boolean isChargeOpen() {
        return ConfigStore.getInt("charge_open", 1) == 1;
    }

    /**
     * How many times the shelf's recommended-book prompt has been triggered, as the server counts
     * it (taichi_recommend_book_trigger_count); 0 by default.
     */
    public static int getTriggerCount() {
        return ConfigStore.getInt("taichi_recommend_book_trigger_count", 0);
    }

    /** Whether the shelf's ad banner loads without a network: 0 (the default) only with one. */
    public static int getAdOfflineSwitch() {
        return ConfigStore.getInt("ad_offline_switch", 0);
    }

    /** 1 when the server has the shelf synced once the user's sign-in is authorized. */
    public static int getAuthSyncSwitch() {
        return ConfigStore.getInt("auth_sync_switch", 0);
    }
}
