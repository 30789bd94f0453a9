package com.zennora.reader.download;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.zennora.reader.application.WKRApplication;

import java.io.Serializable;

/**
 * One download of DownLoadNotificationTask: its file, its state flags and its notification
 * (title the file name, text the state, a progress bar). A new task counts as not running
 * (mIsCancel), so addTask starts it at once.
 */
public class DownLoadTaskInfo implements Serializable {
    public int id;
    public String fileUrl;
    public String fileName;
    public int slotid;
    public String downloadADID;

    public volatile boolean isDowning;
    public volatile boolean isWaiting = true;
    public volatile boolean isWifiStop;
    public volatile boolean mIsCancel = true;
    public volatile boolean isDead;
    public boolean isError;
    public boolean isShowNotification = true;
    public int NowProgress;
    public long currentDownload;
    public int tryTime = 8;
    transient FileDownloader downloadTask;

    /** The state text shown last, e.g. "等待下载" or "下载完成". */
    public String state = "";

    public DownLoadTaskInfo(int id, String fileUrl, String fileName) {
        this.id = id;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
    }

    private NotificationManager manager() {
        return (NotificationManager) WKRApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows the task's notification as it starts. */
    public void showButtonNotify() {
        changeNotification("等待下载", 0);
    }

    public void changeNotification(String content, int progress) {
        state = content;
        NowProgress = progress;
        if (!isShowNotification) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(WKRApplication.get(), "download")
                .setSmallIcon(isDowning ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(fileName)
                .setContentText(content)
                .setProgress(100, progress, false)
                .setOngoing(isDowning);
        manager().notify(id, builder.build());
    }

    /** The icon follows the running state: it is redrawn with the last text. */
    public void changeNotificationIcon() {
        changeNotification(state, NowProgress);
    }

    public void cancel() {
        manager().cancel(id);
    }

    public void cancelAll() {
        manager().cancelAll();
    }

    /** The run failed: the task is dead until it is added again, which restarts it. */
    public void exceptionHappened() {
        isDead = true;
        mIsCancel = true;
    }
}
