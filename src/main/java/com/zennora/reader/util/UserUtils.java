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
     * Whether an account has been signed in (an auth answer with a token and a user is saved).
     */
    public static boolean isLoggedIn() {
        return User.get().hasAccount();
    }
}
