/*
 * An OkHttp client built with FACTORY gets a new listener for each call, so startNanos belongs to
 * that call alone; callStart sets it, and callEnd or callFailed logs the time since then.
 */
package com.zennora.reader.network;

import com.zennora.reader.util.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Times each call of the reading client, from start to end or failure, and logs the duration
 * with the request path.
 */
public class HttpEventListener extends EventListener {
    private static final String TAG = "HttpEventListener";

    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            // A fresh instance per call keeps concurrent calls from overwriting each other's start
            // time.
            return new HttpEventListener();
        }
    };

    private long startNanos;

    @Override
    public void callStart(Call call) {
        startNanos = System.nanoTime();
    }

    @Override
    public void callEnd(Call call) {
        LogUtil.debug(TAG, call.request().url().encodedPath() + " took " + elapsedMillis() + " ms");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        LogUtil.debug(TAG, call.request().url().encodedPath() + " failed after " + elapsedMillis() + " ms: " + ioe);
    }

    private long elapsedMillis() {
        // Nanoseconds to whole milliseconds, truncated: 2,499,999 ns gives 2 ms.
        return (System.nanoTime() - startNanos) / 1000000L;
    }
}
