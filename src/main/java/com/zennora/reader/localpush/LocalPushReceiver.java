/*
 * Listens for connectivity broadcasts and, on a worker thread, asks ConfigService for both a local
 * push and a strong remind, then posts the answers to the main handler, where each is turned into
 * a window. One broadcast can open both windows, and both get the same match time. The receiver is
 * registered at runtime through register.
 */
package com.zennora.reader.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.LocalPushDataBean;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;
import com.zennora.reader.mvp.model.RespBean.PushStrongRemindRespBean;
import com.zennora.reader.network.service.ConfigService;
import com.zennora.reader.util.NetworkUtil;

/**
 * The network-change event that raises the local pushes: once the network is back (and the user
 * has agreed to the privacy terms), asks the push server for its push and strong remind and opens
 * the window each one's theme names, unless a push window is already up.
 */
public class LocalPushReceiver extends BroadcastReceiver {

    /**
     * Each call registers a separate receiver instance, and each instance handles every
     * connectivity change on its own.
     */
    public static void register(Context context) {
        context.registerReceiver(new LocalPushReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The connectivity broadcast also fires when the network is lost, so the connection is
        // checked here. Nothing is fetched before privacy consent, or while a push window is
        // already showing.
        if (!PrefConfig.isHasAgreeProvancy() || !NetworkUtil.isNetworkConnected(context)
                || WKRApplication.get().getCurrentPushActivity() != null) {
            return;
        }
        // The two server calls block, so they run in the worker pool; starting the windows happens
        // afterwards on the main thread.
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                final BaseRespBean<LocalPushDataBean.DataBean> push = ConfigService.getInstance().getLocalPush("net_change");
                final PushStrongRemindRespBean remind = ConfigService.getInstance().getStrongRemind();
                // Taken after both requests have returned, so the push window and the remind
                // window carry the same timestamp.
                final long matchTime = System.currentTimeMillis();
                WKRApplication.get().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A push is shown only for code 0 with data; any other answer opens
                        // nothing.
                        if (push.getCode() == 0 && push.hasData()) {
                            show(push.getData(), matchTime);
                        }
                        if (remind.getCode() == 0 && remind.hasData()) {
                            Intent intent = new Intent(WKRApplication.get(), PushStrongRemindActivity.class);
                            intent.putExtra("show_location", remind.getData().show_location);
                            intent.putExtra("show_data", remind.getData());
                            intent.putExtra("type", remind.getData().type);
                            intent.putExtra("matchTime", matchTime);
                            // NEW_TASK is needed because the window is started from the
                            // application context, not from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WKRApplication.get().startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * theme_type chooses the window: 3 opens a text dialog with cancel and confirm texts, 4 an
     * image dialog with just the link and picture, and any other value opens NetChangePushActivity
     * with the book list.
     */
    private static void show(LocalPushDataBean.DataBean d, long matchTime) {
        if (d.theme_type == 3) {
            PushDialogRemindActivity.startActivity(d.cancel_text, d.confirm_text, d.jump_url, d.title_text, matchTime,
                    d.type, d.ext, d.dismiss_time);
        } else if (d.theme_type == 4) {
            PushDialogRemindActivity.startActivity(d.jump_url, d.img_url, matchTime, d.type, d.dismiss_time);
        } else {
            NetChangePushActivity.startActivity(d.welcome_text, d.title_text, d.books, d.add_bookshelf, d.type,
                    d.theme_type, d.show_in_app, d.ext, d.dismiss_time);
        }
    }
}
