package com.zennora.reader.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zennora.reader.config.AppDataManager;

import java.io.File;

/**
 * Installs a finished download: action "install_application" with the file's name in "path"
 * (in the download folder) opens the system installer for it.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "install_application".equals(intent.getAction())) {
            File file = new File(AppDataManager.getDownloadDir() + intent.getStringExtra("path"));
            if (file.exists()) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
