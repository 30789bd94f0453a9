/*
 * Schedules file downloads and shows their progress as notifications. Every task lives in the
 * static taskMap, keyed by id. addTask registers a new task, revives a dead one with the same file
 * name, or refuses a duplicate. beginDownLoad pauses a task when WiFi is off and force is false;
 * otherwise it starts a FileDownloader with a TaskCallback if a slot is free, or queues the task.
 * A task holds a slot while isWaiting is false, up to currentTaskCount. TaskCallback reports
 * outcomes back through sendDownLoadStatus, makeDownloadFinished and checkNextDownload. The static
 * notificationTask is set only by getInstance, and the pause paths call through it, so getInstance
 * must run first.
 */
package com.zennora.reader.download;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.receiver.WKRDownloadReceiver;
import com.zennora.reader.util.NetworkUtil;
import com.zennora.reader.util.NotificationUtil;
import com.zennora.reader.util.StringUtil;
import com.zennora.reader.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class DownLoadNotificationTask implements Serializable {

    private static final String TAG = "eeeeeee";

    //最多同时下载的任务数
    private static final int currentTaskCount = 3;

    /**
     * Keyed by DownLoadTaskInfo.id; TaskCallback removes an entry when its download succeeds.
     */
    static Hashtable<Integer, DownLoadTaskInfo> taskMap = new Hashtable<>();
    /**
     * Filled lazily by getInstance; beginDownLoad, networkPause and networkResume call instance
     * methods through it.
     */
    static DownLoadNotificationTask notificationTask;


    private DownLoadNotificationTask() {

    }

    @SuppressLint("SdCardPath")
    public static synchronized void beginDownLoad(final int taskId, boolean force) {
        DownLoadTaskInfo task = null;
        task = taskMap.get(taskId);

        final TaskCallback taskCallback;
        if (!NetworkUtil.isWifiConnected(WKRApplication.getInstance()) && !force) {
            task.isWifiStop = true;
            task.isDowning = false;
            // Setting isWaiting releases the task's slot in checkCanDownload's count.
            task.isWaiting = true;
            notificationTask.changeNotificationIcon(task.id);
            if (task.downloadTask != null) {
                task.downloadTask.stop();
            }
            // The background waits in addTask poll mIsCancel.
            task.mIsCancel = true;
            notificationTask.changeNotificationPause(task.id, "非WIFI网络自动暂停");
        } else {
            if (checkCanDownload()) {
                // Clearing isWaiting claims the slot before the downloader exists, so the next
                // checkCanDownload already counts this task.
                task.isWaiting = false;
                task.isDowning = true;
                task.changeNotificationIcon();
                File downLoadFileDir = new File(AppDataManager.getDownloadDir());
                if (task.downloadTask != null) {
                    // The old downloader is flagged stopped, and a new one is always built for
                    // each start.
                    task.downloadTask.stopped = true;
                }
                task.downloadTask = new FileDownloader(task.fileUrl, task.fileName, downLoadFileDir, 1, WKRApplication.getInstance());
                taskCallback = new TaskCallback(task, taskId, force);
                task.downloadTask
                        .setDownloadListener(taskCallback);
            } else {
                // isWaiting and isDowning both true is the queued state that checkNextDownload and
                // makeDownloadFinished pick up.
                task.isWaiting = true;
                task.isDowning = true;
                task.changeNotificationIcon();
                task.changeNotification("等待下载", task.NowProgress);
            }
        }
    }

    /**
     * Counts each task whose isWaiting is false as active. A task paused by networkPause still
     * counts, since that method leaves isWaiting alone. With a limit of 3, two active tasks give
     * true and three give false.
     */
    public static boolean checkCanDownload() {
        int task = 0;
        for (Map.Entry<Integer, DownLoadTaskInfo> entry : taskMap.entrySet()) {
            DownLoadTaskInfo info = entry.getValue();
            if (info.isWaiting == false) {
                task++;
            }
        }
        if (task < currentTaskCount) {
            return true;
        }
        return false;
    }


    /**
     * Starts queued tasks in map order. It re-checks the limit after each start, because
     * beginDownLoad takes a slot, and stops once the limit is hit.
     */
    public static synchronized void checkNextDownload() {
        if (checkCanDownload()) {
            for (Map.Entry<Integer, DownLoadTaskInfo> entry : taskMap.entrySet()) {
                DownLoadTaskInfo info = entry.getValue();
                if (info.isWaiting && info.isDowning) {
                    beginDownLoad(info.id, true);
                    if (!checkCanDownload()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lazy singleton creation; it also fills the static field that the pause and resume paths use.
     */
    public static DownLoadNotificationTask getInstance() {
        if (notificationTask == null) {
            synchronized (DownLoadNotificationTask.class) {
                if (notificationTask == null) {
                    notificationTask = new DownLoadNotificationTask();
                }
            }
        }
        return notificationTask;
    }

    /**
     * Marks the task as waiting so it leaves the active count, then promotes queued tasks. Callers
     * in TaskCallback clear isDowning first, so the finished task is not itself picked up as
     * queued. It stays in the map.
     */
    public static synchronized void makeDownloadFinished(int taskId) {
        taskMap.get(taskId).isWaiting = true;
        if (checkCanDownload()) {
            for (Map.Entry<Integer, DownLoadTaskInfo> entry : taskMap.entrySet()) {
                DownLoadTaskInfo info = entry.getValue();
                if (info.isWaiting && info.isDowning) {
                    beginDownLoad(info.id, true);
                    if (!checkCanDownload()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pauses each task that is downloading or holds a slot. It sets isWifiStop so networkResume
     * restarts only these tasks.
     */
    public static synchronized void networkPause() {
        if (taskMap == null) {
            return;
        }
        for (Map.Entry<Integer, DownLoadTaskInfo> entry : taskMap.entrySet()) {
            DownLoadTaskInfo info = entry.getValue();
            if (info.isDowning || info.isWaiting == false) {
                info.isWifiStop = true;
                info.isDowning = false;
                notificationTask.changeNotificationIcon(info.id);
                if (info.downloadTask != null) {
                    info.downloadTask.stop();
                }
                notificationTask.changeNotificationPause(info.id, "非WIFI网络自动暂停");
            }
        }
    }

    /**
     * Only tasks paused for the network are considered, and only restarted if WiFi is now
     * connected. isWifiStop is cleared either way, so a task skipped here is not tried again by a
     * later call.
     */
    public static synchronized void networkResume() {
        if (taskMap == null) {
            return;
        }

        for (Map.Entry<Integer, DownLoadTaskInfo> entry : taskMap.entrySet()) {
            DownLoadTaskInfo info = entry.getValue();
            if (info.isWifiStop) {
                info.isWifiStop = false;
                if (!info.isDowning && NetworkUtil.isWifiConnected(WKRApplication.getInstance())) {
                    info.isDowning = true;
                    notificationTask.changeNotificationIcon(info.id);
                    // isDowning is already true; if no slot is free, beginDownLoad leaves the task
                    // queued instead.
                    DownLoadNotificationTask.beginDownLoad(info.id, true);
                }
            }
        }
    }

    /**
     * type is 0 on success, 1 when storage is full and 2 for other final failures, as TaskCallback
     * passes them. A null message or ADID becomes an empty string, and file size is added only
     * when the downloader knows it. The explicit component plus the permission send the intent
     * only to WKRDownloadReceiver in this package.
     */
    static void sendDownLoadStatus(DownLoadTaskInfo info, int type, String msg) {
        Intent intent = new Intent("wkwnreader.intent.action.DOWNLOAD_COMPLETE");

        intent.putExtra("wkwnreader.intent.extra.FILE_URI", info.fileUrl);
        intent.putExtra("wkwnreader.intent.extra.FILE_NAME", info.fileName);
        intent.putExtra("wkwnreader.intent.extra.FILE_SLOT_ID", info.slotid);
        intent.putExtra("wkwnreader.intent.extra.FILE_DOWNLOAD_TYPE", type);
        if (msg == null) {
            msg = "";
        }
        intent.putExtra("wkwnreader.intent.extra.FILE_DOWNLOAD_MSG", msg);

        String adid = info.downloadADID;
        if (adid == null) {
            adid = "";
        }
        intent.putExtra("wkwnreader.intent.extra.FILE_DOWNLOAD_ADID", adid);
        if (info.downloadTask != null && info.downloadTask.fileSize != null) {
            intent.putExtra("wkwnreader.intent.extra.FILE_DOWNLOAD_FILE_SIZE", info.downloadTask.fileSize);
        }
        intent.setComponent(new ComponentName(WKRApplication.getInstance().getPackageName(), WKRDownloadReceiver.class.getName()));
        WKRApplication.getInstance().sendBroadcast(intent, "wkwnreader.permission.RECEIVE_DOWNLOAD_EVENT");
    }

    @SuppressLint("SdCardPath")
    public void addTask(final DownLoadTaskInfo taskInfo) {
        boolean hasSameName = false;

        for (Map.Entry<Integer, DownLoadTaskInfo> entry : taskMap.entrySet()) {
            DownLoadTaskInfo cInfo = entry.getValue();

            if (cInfo.fileName.equals(taskInfo.fileName)) {
                hasSameName = true;
                if (cInfo.isDead) {
                    final int id = cInfo.id;
                    // Polls every 500 ms until the dead task's mIsCancel becomes true. Then, on
                    // the main thread, it resets tryTime to 8, shows the notification again and
                    // restarts the task with force.
                    AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

                        DownLoadTaskInfo task;

                        {
                            // An instance initializer, so the entry is looked up when the
                            // AsyncTask is built, not when it runs.
                            task = taskMap.get(id);
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            while (!task.mIsCancel) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            return "a";
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            task.isDead = false;
                            task.tryTime = 8;
                            task.isShowNotification = true;
                            if (NotificationUtil.isNotificationEnabled(WKRApplication.getInstance())) {
                                ToastUtil.show("开始下载", false);
                            } else {
                                ToastUtil.show("请开启状态栏与通知查看下载进度", false);
                            }
                            beginDownLoad(id, true);
                        }
                    }
                            ;
                    task.execute();
                } else {
                    ToastUtil.show(WKRApplication.getInstance().getResources().getString(R.string.do_not_repeat_downloads), false);
                }
            }
        }

        if (!hasSameName) {
            // Any earlier final file or .tmp file under this name is deleted, so the new task
            // starts from nothing.
            String rootPath = AppDataManager.getDownloadDir();
            File f = new File(rootPath + taskInfo.fileName);
            File f2 = new File(rootPath + taskInfo.fileName + ".tmp");
            if (f.exists()) {
                f.delete();
            }
            if (f2.exists()) {
                f2.delete();
            }
            // The task is stored in the map and in DownloadRecordManager before its notification
            // is shown.
            taskMap.put(taskInfo.id, taskInfo);
            com.zennora.reader.util.DownloadRecordManager.getInstance().add(taskInfo);
            taskInfo.showButtonNotify();
            if (NotificationUtil.isNotificationEnabled(WKRApplication.getInstance())) {
                ToastUtil.show("开始下载", false);
            } else {
                ToastUtil.show("请开启状态栏与通知查看下载进度", false);
            }
            // Waits up to five 500 ms steps, about 2.5 s, for mIsCancel. beginDownLoad runs only
            // if the flag turned true in that time, and the flag is cleared afterwards.
            WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int i = 0;
                        while (!taskInfo.mIsCancel && i < 5) {
                            Thread.sleep(500);
                            i++;
                        }
                        if (!taskInfo.mIsCancel)
                            return;
                        beginDownLoad(taskInfo.id, true);
                        taskInfo.mIsCancel = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public void cancelAll() {
        if (taskMap.size() > 0) {
            taskMap.get(0).cancelAll();
        }
    }

    public void cancelNotification(int id) {
        taskMap.get(id).cancel();
    }

    public void changeNotificationIcon(int id) {
        taskMap.get(id).changeNotificationIcon();
    }

    public void changeNotificationPause(int id) {
        // This form always shows the fixed pause text; the overload below shows the text the
        // caller passes, such as the non-WiFi message.
        DownLoadTaskInfo info = taskMap.get(id);
        info.changeNotification("暂停下载", info.NowProgress);
        info.changeNotificationIcon();
    }

    public void changeNotificationPause(int id, String s) {
        DownLoadTaskInfo info = taskMap.get(id);
        info.changeNotification(s, info.NowProgress);
        info.changeNotificationIcon();
    }

    /**
     * Returns the live shared table itself.
     */
    public Hashtable<Integer, DownLoadTaskInfo> getMap() {
        return taskMap;
    }

    /**
     * Matches on the exact fileUrl and ignores tasks marked isDead; null or empty input gives
     * false.
     */
    public boolean isDownloadingWithUrl(String url) {
        if(taskMap == null || taskMap.isEmpty() || StringUtil.isEmpty(url)) {
            return false;
        }

        for (Map.Entry<Integer, DownLoadTaskInfo> entry : taskMap.entrySet()) {
            DownLoadTaskInfo tempInfo = entry.getValue();
            if(tempInfo != null && url.equals(tempInfo.fileUrl) && !tempInfo.isDead) {
                return true;
            }
        }
        return false;
    }

}
