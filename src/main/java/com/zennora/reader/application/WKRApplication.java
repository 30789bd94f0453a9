package com.zennora.reader.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's Application class: the process-wide handle that the rest of the code reaches through
 * get() or getInstance().
 */
public class WKRApplication extends Application {
    private static WKRApplication instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService workerPool;

    public static WKRApplication get() {
        return instance;
    }

    public static WKRApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public synchronized ExecutorService getWorkerPool() {
        if (workerPool == null) {
            workerPool = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory("worker"));
        }
        return workerPool;
    }
}
