package com.zennora.reader.engine.ad;

import com.zennora.reader.application.WKRApplication;

/** Runs the ad work (requests, picture downloads) off the main thread, on the app's worker pool. */
public class AdThreadPool {
    private static final AdThreadPool instance = new AdThreadPool();

    public static AdThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        WKRApplication.get().getWorkerPool().execute(task);
    }
}
