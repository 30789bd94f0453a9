package com.zennora.reader.download;

import android.content.Intent;
import android.net.Uri;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.download.core.entity.AdDownloadInfo;
import com.zennora.reader.mvp.model.RespBean.WFADRespBean;
import com.zennora.reader.util.DownloadRecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The downloads of the apps that ads offer. */
public class AdDownloadManager {
    private static final AdDownloadManager instance = new AdDownloadManager();

    public static AdDownloadManager getInstance() {
        return instance;
    }

    /**
     * A GDT download ad was tapped (clickType: which part, from: which page): the app's download
     * link (the ad's click URL) is opened in the system's browser.
     */
    public void onAdClick(WFADRespBean.DataBean.AdsBean ad, int clickType, String from) {
        String url = ad.getMaterial() == null ? null : ad.getMaterial().getDownload_url();
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WKRApplication.get().startActivity(intent);
    }

    /** Status by download id; 3: its install was started. */
    private final Map<Long, Integer> statuses = new HashMap<>();

    public AdDownloadInfo getDownloadInfo(long downloadId) {
        DownLoadTaskInfo record = DownloadRecordManager.getInstance().get(downloadId);
        return record == null ? null : new AdDownloadInfo(downloadId, record.fileName);
    }

    public synchronized void updateStatus(long downloadId, int status) {
        statuses.put(downloadId, status);
    }

    /** Finished app downloads whose file is there and whose install was not started yet. */
    public synchronized List<AdDownloadInfo> getInstallList() {
        List<AdDownloadInfo> list = new ArrayList<>();
        for (DownLoadTaskInfo record : DownloadRecordManager.getInstance().getAll()) {
            Integer status = statuses.get((long) record.id);
            if (DownloadsContract.status(record) == 200 && record.fileName.endsWith(".apk")
                    && new File(AppDataManager.getDownloadDir() + record.fileName).exists()
                    && (status == null || status != 3)) {
                list.add(new AdDownloadInfo(record.id, record.fileName));
            }
        }
        return list;
    }

    /** Hands the finished file to DownloadService's installer; mode: who asked (1 list, 2 banner). */
    public void installApk(long downloadId, int mode) {
        DownLoadTaskInfo record = DownloadRecordManager.getInstance().get(downloadId);
        if (record == null) {
            return;
        }
        Intent intent = new Intent(WKRApplication.get(), DownloadService.class);
        intent.setAction(DownloadConstants.SERVICE_ACTION);
        intent.putExtra("path", record.fileName);
        WKRApplication.get().startService(intent);
        updateStatus(downloadId, 3);
    }
}
