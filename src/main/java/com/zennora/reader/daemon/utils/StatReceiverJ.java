/*
 * Carries a statistics map over a broadcast to StatDispatcher. sendStat puts the HashMap in a
 * serializable extra and sends it as an ordered broadcast, limited to this package and guarded by
 * a permission. The single receiver installed by register reads the map back and hands it to the
 * dispatcher with the application context. Stats sent before register has run are not seen by this
 * receiver.
 */
package com.zennora.reader.daemon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zennora.reader.daemon.PermissionHelper;
import com.zennora.reader.daemon.StatDispatcher;

import java.util.HashMap;

public class StatReceiverJ extends BroadcastReceiver {
    public static StatReceiverJ instance;

    public static void register(Context context) {
        synchronized (StatReceiverJ.class) {
            // Repeated calls are ignored, so at most one receiver is ever registered from here.
            if (instance != null) {
                return;
            }

            instance = new StatReceiverJ();
            IntentFilter filter = new IntentFilter("com.novel.reader.lian.intent.action.REPORT_STAT_NOTIFY");
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            context.registerReceiver(instance, filter, PermissionHelper.getPermission(context), null);
        }
    }

    public static void sendStat(Context context, HashMap info) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.novel.reader.lian.intent.action.REPORT_STAT_NOTIFY");
            intent.putExtra("report_stat_info_key", info);
            intent.setPackage(context.getPackageName());
            // Any exception while building or sending is swallowed, so a failed report is lost
            // without notice.
            context.sendOrderedBroadcast(intent, PermissionHelper.getPermission(context));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The map is read back under the same extra key that sendStat wrote.
        HashMap info = (HashMap) intent.getSerializableExtra("report_stat_info_key");
        StatDispatcher.getInstance().dispatchStat(context.getApplicationContext(), info);
    }
}
