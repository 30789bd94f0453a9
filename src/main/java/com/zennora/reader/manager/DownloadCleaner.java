package com.zennora.reader.manager;

import android.content.Context;

import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.util.DownloadRecordManager;

/** What follows a finished app download: process installs it, clean drops its record. */
public class DownloadCleaner {
    private static final DownloadCleaner instance = new DownloadCleaner();

    public static DownloadCleaner getInstance(Context context) {
        return instance;
    }

    public void process(long downloadId) {
        AdDownloadManager.getInstance().installApk(downloadId, 1);
    }

    public void clean(long downloadId) {
        DownloadRecordManager.getInstance().remove(downloadId);
    }
}
