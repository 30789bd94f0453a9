package com.zennora.reader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zennora.openapi.common.utils.Md5Util;

/**
 * Device identifiers for statistics. Each returns "" when the system does not give it (no
 * phone-state permission, no telephony, or a system version that hides the IMEI from apps).
 */
public class DeviceIdUtil {

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** Device id v1: the md5 of the IMEI, or of the Android id when there is no IMEI. */
    public static String getDeviceIdV1(Context context) {
        String imei = getImei(context);
        String base = StringUtil.isEmpty(imei) ? getAndroidId(context) : imei;
        return StringUtil.isEmpty(base) ? "" : Md5Util.md5(base);
    }

    /** Device id v2: the md5 of the Android id with the maker and model, which needs no permission. */
    public static String getDeviceIdV2(Context context) {
        String androidId = getAndroidId(context);
        return StringUtil.isEmpty(androidId) ? "" : Md5Util.md5(androidId + Build.MANUFACTURER + Build.MODEL);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** IMEI of the first SIM slot. */
    public static String getImei1(Context context) {
        return getImeiOfSlot(context, 0);
    }

    /** IMEI of the second SIM slot. */
    public static String getImei2(Context context) {
        return getImeiOfSlot(context, 1);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImeiOfSlot(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot) : tm.getDeviceId(slot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
