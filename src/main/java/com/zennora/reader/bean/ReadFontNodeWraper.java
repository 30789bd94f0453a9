package com.zennora.reader.bean;

import com.zennora.reader.database.model.FontInfoModel;

/**
 * A row of the reading page's font list: the font and how much of it is downloaded.
 */
public class ReadFontNodeWraper {
    private final FontInfoModel font;
    private long downloaded;
    private long total;

    public ReadFontNodeWraper(FontInfoModel font) {
        this.font = font;
    }

    public FontInfoModel getFont() {
        return font;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }

    public void setProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }
}
