package com.zennora.reader.download;

/** Told the stages of one FileDownloader run, on the main thread. */
public interface DownloadListener {
    void onStart();

    void onPause();

    void onCancel();

    void onWaiting();

    /** current and total bytes (total 0 when unknown), time the callback's clock in ms. */
    void onProgress(long current, long total, long time);

    void onError(int errorCode, String errorMsg);

    void onSuccess();
}
