/*
 * Holds a download's id and file name, both fixed at construction, together with an icon URL and a
 * list of stat report beans.
 */
package com.zennora.reader.download.core.entity;

import com.zennora.reader.mvp.model.NewDownloadAdStatReportBean;

import java.util.ArrayList;
import java.util.List;

/** A finished app download as the install offers show it. */
public class AdDownloadInfo {
    private final long downloadId;
    private final String fileName;
    private String iconUrl;
    /**
     * getStatReportBeans returns this list itself rather than a copy, so callers add to it
     * directly. It starts empty and is never null.
     */
    private final List<NewDownloadAdStatReportBean> statReportBeans = new ArrayList<>();

    public AdDownloadInfo(long downloadId, String fileName) {
        this.downloadId = downloadId;
        this.fileName = fileName;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<NewDownloadAdStatReportBean> getStatReportBeans() {
        return statReportBeans;
    }
}
