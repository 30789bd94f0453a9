package com.zennora.reader.download;

import android.os.AsyncTask;

/**
 * A retry after a failed run: uses up one of the task's tries, waits two seconds, then starts
 * the task again.
 */
class WaitCancelTask extends AsyncTask<Void, Void, Void> {
    private final TaskCallback callback;

    WaitCancelTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        callback.taskInfo.tryTime--;
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ignore) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        DownLoadNotificationTask.beginDownLoad(callback.taskId, callback.force);
    }
}
