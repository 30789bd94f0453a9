/*
 * Links a sender and a listener through one fixed broadcast action. sendNotify sends that action
 * only to this app's package and only to holders of the permission from PermissionHelper. register
 * installs one shared receiver for it, which passes each delivery to the stored Callback. register
 * must run before a notification can be seen.
 */
package com.zennora.reader.daemon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zennora.reader.daemon.PermissionHelper;

public class BroadcastReceiverF extends BroadcastReceiver {
    public static BroadcastReceiverF instance;
    public Callback listener;

    public static void register(Context context, Callback callback) {
        synchronized (BroadcastReceiverF.class) {
            // Only the first call registers; a callback passed to a later call is dropped, not
            // swapped in.
            if (instance != null) {
                return;
            }

            instance = new BroadcastReceiverF();
            instance.listener = callback;
            IntentFilter filter = new IntentFilter("com.novel.reader.lian.intent.action.MAIN_PROCESS_START_NOTIFY");
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // The same permission string guards both sides, so senders without it cannot reach
            // this receiver.
            context.registerReceiver(instance, filter, PermissionHelper.getPermission(context), null);
        }
    }

    public static void sendNotify(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.novel.reader.lian.intent.action.MAIN_PROCESS_START_NOTIFY");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent, PermissionHelper.getPermission(context));
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is read once into a local, so the null check and the call use the same
        // value.
        Callback callback = listener;
        if (callback != null) {
            callback.onReceived(context);
        }
    }

    public interface Callback {
        void onReceived(Context context);
    }
}
