package com.zennora.reader.util;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Broadcast receiver helpers.
 */
public class ReceiverUtils {

    /** Unregisters the receiver; a receiver that is not registered is left alone. */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // it was not registered
        }
    }
}
