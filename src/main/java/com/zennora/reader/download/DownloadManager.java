/*
 * Drives the shared DownLoadNotificationTask state from outside the engine. Each action finds the
 * task in the static taskMap by the id cast to int and changes the task's flags or stops its
 * downloader. It then lets the engine look for a next download where needed. Every action ends
 * with DownloadsContract.sync(), so the provider's rows and observers follow the change even when
 * the id matched no task.
 */
package com.zennora.reader.download;

import android.content.Context;

import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.util.DownloadRecordManager;

import java.io.File;

/** Pause, resume and delete of one download of DownLoadNotificationTask, by its task id. */
public class DownloadManager {

    public DownloadManager(Context context) {
        DownLoadNotificationTask.getInstance();
    }

    public void pauseDownload(long id) {
        DownLoadTaskInfo info = DownLoadNotificationTask.taskMap.get((int) id);
        if (info != null) {
            // With isDowning false, DownloadsContract.status reports the task as 193 (paused);
            // isWaiting is also set but is only read there when isDowning is true.
            info.isDowning = false;
            info.isWaiting = true;
            if (info.downloadTask != null) {
                info.downloadTask.stop();
            }
            DownLoadNotificationTask.notificationTask.changeNotificationPause(info.id);
            DownLoadNotificationTask.checkNextDownload();
        }
        DownloadsContract.sync();
    }

    public void resumeDownload(long id) {
        DownLoadTaskInfo info = DownLoadNotificationTask.taskMap.get((int) id);
        if (info != null) {
            // Clearing isDead lets a failed task (status 490) be resumed as well as a paused one;
            // force is passed as true.
            info.isDead = false;
            info.isDowning = true;
            DownLoadNotificationTask.beginDownLoad(info.id, true);
        }
        DownloadsContract.sync();
    }

    /** Stops the download, removes its file (finished or partial) and its record. */
    public void deleteDownload(long id) {
        // The stored record is read first so that a finished download, no longer in taskMap, still
        // gives a file name to delete; a live task's in-memory info replaces it below.
        DownLoadTaskInfo info = DownloadRecordManager.getInstance().get(id);
        DownLoadTaskInfo task = DownLoadNotificationTask.taskMap.remove((int) id);
        if (task != null) {
            if (task.downloadTask != null) {
                task.downloadTask.stop();
            }
            task.cancel();
            info = task;
        }
        if (info != null) {
            new File(AppDataManager.getDownloadDir() + info.fileName).delete();
            // Also removes the ".tmp" file that FileDownloader writes before renaming, so a
            // partial download leaves no file behind.
            new File(AppDataManager.getDownloadDir() + info.fileName + ".tmp").delete();
        }
        DownloadRecordManager.getInstance().remove(id);
        DownLoadNotificationTask.checkNextDownload();
        DownloadsContract.sync();
    }
}
