/*
 * Takes the connection type from NetworkUtil.getNetType and only refines the value "mobile". For
 * that value it maps the telephony network type onto a mobile generation. Any other value is
 * returned unchanged.
 */
package com.zennora.reader.download;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zennora.reader.util.NetworkUtil;

/**
 * Names the network a download would go over: "wifi", "2g", "3g", "4g", "5g", "mobile" when the
 * mobile generation cannot be read, another type name, or "none".
 */
public class NetworkTypeUtil {

    public static String getNetworkType(Context context) {
        String type = NetworkUtil.getNetType(context);
        // Every value other than "mobile", including null, is returned as is.
        if (!"mobile".equals(type)) {
            return type;
        }
        try {
            // getSystemService can return null where there is no telephony service; the result
            // then falls through to "mobile".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                switch (tm.getNetworkType()) {
                    // These five older radio technologies (GPRS, EDGE, CDMA, 1xRTT, iDEN) are
                    // grouped as 2g.
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5g";
                    // NETWORK_TYPE_UNKNOWN and any type not listed here, such as GSM, leave the
                    // switch and end as "mobile".
                    default:
                        break;
                }
            }
        } catch (SecurityException e) {
            // Reading the mobile network type needs the phone-state permission on newer systems.
        }
        // Reached when there is no TelephonyManager, when the type is not listed, or when the
        // permission check throws.
        return "mobile";
    }
}
