package com.zennora.reader.helper;

import com.zennora.reader.util.ConfigStore;

/** The server's switches for the sign-in pages. */
public class LoginSwitchHelper {

    /** True when the server asks for the WiFi master sign-in even where carrier sign-in works. */
    public static boolean isForceWifiLogin() {
        return ConfigStore.getInt("force_wifi_login", 0) == 1;
    }
}
