/*
 * Handles the events of one FileDownloader for one task, turning them into state flags,
 * notification text and scheduler calls. beginDownLoad makes a new instance for each start, so
 * lastTime counts from that start. Success, a storage-full error, or a failure with no retries
 * left each broadcasts a status and then lets DownLoadNotificationTask start queued tasks. Any
 * other error goes to WaitCancelTask while tryTime is not negative.
 */
package com.zennora.reader.download;

import android.content.Intent;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.util.ToastUtil;

final class TaskCallback implements DownloadListener {
    long lastTime;
    final DownLoadTaskInfo taskInfo;
    final int taskId;
    final boolean force;

    TaskCallback(DownLoadTaskInfo taskInfo, int taskId, boolean force) {
        this.taskInfo = taskInfo;
        this.taskId = taskId;
        this.force = force;
        lastTime = System.currentTimeMillis();
    }
    @Override
    public void onPause() {
        taskInfo.isDowning = false;
        // Setting isWaiting releases the slot counted by checkCanDownload.
        taskInfo.isWaiting = true;
        String content;
        // isWifiStop, set by the network pause paths, picks the non-WiFi message over the plain
        // pause text.
        if (taskInfo.isWifiStop) {
            content = "非WIFI网络自动暂停";
        } else {
            content = "暂停下载";
        }
        taskInfo.changeNotification(content, taskInfo.NowProgress);
    }

    @Override
    public void onCancel() {
        taskInfo.mIsCancel = true;
    }

    @Override
    public void onWaiting() {
        taskInfo.changeNotification("等待下载", taskInfo.NowProgress);
    }

    @Override
    public void onProgress(long current, long total, long time) {
        // Zero means no earlier sample; seeding it with current makes the first speed 0.
        if (taskInfo.currentDownload == 0) {
            taskInfo.currentDownload = current;
        }

        // at least 1 ms, so two callbacks within the same millisecond don't divide by zero
        long elapsed = Math.max(1L, System.currentTimeMillis() - lastTime);
        // Speed is the growth since the last sample divided by elapsed milliseconds; for example,
        // 500000 more after 250 ms gives 2000.
        Long speed = (current - taskInfo.currentDownload) / elapsed;
        lastTime = System.currentTimeMillis();

        // Clamped to 0 when current falls below the previous sample.
        if (speed < 0) {
            speed = 0L;
        }
        // Falls back to the downloader's fileSize when total is 0; for example, current 3000 of
        // 12000 gives 25.
        int progress = (int) (current * 100l / (0 == total ? taskInfo.downloadTask.fileSize : total));
        taskInfo.NowProgress = progress;
        taskInfo.currentDownload = current;
        // Text updates only while downloading, so a paused task keeps its pause message.
        if (taskInfo.isDowning) {
            taskInfo.changeNotification(
                    speed + "kb/s ", taskInfo.NowProgress);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        taskInfo.isWaiting = true;
        // Code 19 takes the final storage-full path at once, without retries.
        if (errorCode == 19) {
            taskInfo.isWifiStop = false;
            taskInfo.isDowning = false;
            ToastUtil.show("下载失败，储存空间不足", false);
            if (taskInfo.downloadTask != null) {
                taskInfo.downloadTask.failed = true;
            }
            taskInfo.exceptionHappened();
            taskInfo.changeNotification("下载失败，储存空间不足", taskInfo.NowProgress);
            // Retry state is reset, so the next start of this task begins with tryTime 8.
            taskInfo.tryTime = 8;
            taskInfo.isError = false;
            DownLoadNotificationTask.sendDownLoadStatus(taskInfo, 1, "下载失败，储存空间不足");

            DownLoadNotificationTask.makeDownloadFinished(taskId);

        } else {
            // A non-negative tryTime hands this callback to WaitCancelTask; the task keeps
            // isWaiting true meanwhile.
            if (taskInfo.tryTime >= 0) {
                WaitCancelTask cTask = new WaitCancelTask(this);
                cTask.execute();

            } else {
                if (taskInfo.downloadTask != null) {
                    taskInfo.downloadTask.failed = true;
                }
                //代表失败了
                taskInfo.isWifiStop = false;
                taskInfo.isDowning = false;

                ToastUtil.show("下载失败，请点击重试", false);
                taskInfo.exceptionHappened();
                taskInfo.changeNotification("下载失败，请点击重试", taskInfo.NowProgress);
                taskInfo.tryTime = 8;
                taskInfo.isError = false;
                // The message is a small JSON text; for example, code 7 with a null message gives
                // {"code":7,"err":""}.
                DownLoadNotificationTask.sendDownLoadStatus(taskInfo, 2, "{\"code\":" + errorCode + ",\"err\":\"" + (errorMsg == null ? "" : errorMsg) + "\"}");
                DownLoadNotificationTask.makeDownloadFinished(taskId);
            }

        }

    }

    @Override
    public void onStart() {
        taskInfo.mIsCancel = false;
        taskInfo.isDowning = true;
        taskInfo.changeNotificationIcon();

        taskInfo.changeNotification("0kb/s ", taskInfo.NowProgress);
    }

    /**
     * The entry is removed before checkNextDownload, so the finished task no longer counts against
     * the limit and cannot be restarted.
     */
    @Override
    public void onSuccess() {
        taskInfo.changeNotification("下载完成", 100);
        taskInfo.cancel();
        taskInfo.isDowning = false;
        taskInfo.isShowNotification = false;
        // DownloadService receives the file name with the install_application action.
        Intent intent = new Intent(WKRApplication.getInstance(), DownloadService.class);
        intent.setAction("install_application");
        intent.putExtra("path", taskInfo.fileName);
        WKRApplication.getInstance().startService(intent);
        // 下载完成时发送广播
        DownLoadNotificationTask.sendDownLoadStatus(taskInfo, 0, "");
        DownLoadNotificationTask.taskMap.remove(taskInfo.id);

        DownLoadNotificationTask.checkNextDownload();
    }
}
