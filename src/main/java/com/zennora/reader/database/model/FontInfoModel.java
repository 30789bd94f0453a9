package com.zennora.reader.database.model;

import com.zennora.reader.application.WKRApplication;

import java.io.File;

/**
 * A reading font that can be downloaded: its id, name, cover picture, download address, and the
 * download's state (0 not downloaded, 1 downloading, 2 paused, 3 done, 5 failed). The font file
 * goes to the app's fonts folder, named by the id.
 */
public class FontInfoModel {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_FAILED = 5;

    private long id;
    private String download_filename;
    private String download_url;
    private String cover;
    private int download_status;

    /** The system's own font: id -1, always there. */
    public static FontInfoModel systemFont() {
        FontInfoModel font = new FontInfoModel();
        font.id = -1;
        font.download_status = STATUS_DONE;
        return font;
    }

    public long getId() {
        return id;
    }

    public String getDownload_filename() {
        return download_filename;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getCover() {
        return cover;
    }

    public int getDownload_status() {
        return download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    /** Where the font's TTF file is kept. */
    public String getTTFFilePath() {
        File dir = new File(WKRApplication.get().getFilesDir(), "fonts");
        return new File(dir, id + ".ttf").getAbsolutePath();
    }
}
