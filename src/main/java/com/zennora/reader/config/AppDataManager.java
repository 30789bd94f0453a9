package com.zennora.reader.config;

import android.text.TextUtils;

/**
 * Answers about the app's stored account data.
 */
public class AppDataManager {

    /**
     * True when this device is signed in (an auth answer with a token has been saved).
     */
    public static boolean hasAccount() {
        return User.get().hasAccount();
    }

    /**
     * True when this install has registered with the server on an earlier launch, i.e. a device
     * id is already stored.
     */
    public static boolean hasLaunchedBefore() {
        return !TextUtils.isEmpty(User.get().getDeviceId());
    }
}
