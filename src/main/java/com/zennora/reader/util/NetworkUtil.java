package com.zennora.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zennora.reader.application.WKRApplication;

/**
 * Network state helpers over ConnectivityManager and TelephonyManager.
 */
public class NetworkUtil {

    /**
     * True when the application's context has a connected network.
     */
    public static boolean isConnected() {
        return isNetworkConnected(WKRApplication.getInstance());
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The kind of the active network: "wifi", "mobile", another type name in lower case, or "none"
     * when there is no connected network.
     */
    public static String getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return String.valueOf(info.getTypeName()).toLowerCase();
    }

    /**
     * The numeric code (MCC+MNC) of the mobile operator the phone is registered on, "" when
     * unknown.
     */
    public static String getNetOperator() {
        Context context = WKRApplication.getInstance();
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getNetworkOperator() == null) {
            return "";
        }
        return tm.getNetworkOperator();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when the active network is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        return "wifi".equals(getNetType(context));
    }

    /** True while the device is on Wi-Fi. */
    public static boolean isWifi(Context context) {
        android.net.ConnectivityManager manager =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }
}
