package com.zennora.reader.ad.base.context;

import android.os.Handler;
import android.os.Looper;

/**
 * The ad module's access to the app's main thread.
 */
public class ApplicationHelper {

    /** Runs r on the main thread: at once when called there, else posted to it. */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
