package com.zennora.reader.application;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.UpgradeFileHelper;

/**
 * Downloads an apk with the system DownloadManager into the folder UpgradeFileHelper reads, so
 * the next check finds it and can offer the install.
 */
public class ApkDownloader {
    private static final ApkDownloader INSTANCE = new ApkDownloader();

    public static ApkDownloader get() {
        return INSTANCE;
    }

    /**
     * Starts downloading url. md5 is the expected checksum, checked by UpgradeFileHelper before
     * the apk is offered; showNotification keeps the notification once the download is complete
     * (otherwise it shows only while downloading).
     */
    public void download(String url, String mimeType, String md5, boolean showNotification) {
        Context context = WKRApplication.getInstance();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            request.setDestinationInExternalFilesDir(context, UpgradeFileHelper.FOLDER,
                    UpgradeFileHelper.get().getApkFileName(url));
            request.setNotificationVisibility(showNotification
                    ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : DownloadManager.Request.VISIBILITY_VISIBLE);
            manager.enqueue(request);
            LogUtil.debug("upgrade", "download " + url + " md5:" + md5);
        } catch (IllegalArgumentException | IllegalStateException e) {
            LogUtil.debug("upgrade", "download failed: " + e);
        }
    }
}
