package com.zennora.reader.event;

import java.util.List;

/**
 * Posted when the chapter list page closes or a download page returns: the chapters downloaded
 * and the chapters bought meanwhile, so other pages can mark them.
 */
public class ChapterListDownloadEvent {
    private List<Integer> downloadedChapterIds;
    private List<Integer> boughtChapterIds;

    public List<Integer> getDownloadedChapterIds() {
        return downloadedChapterIds;
    }

    public void setDownloadedChapterIds(List<Integer> downloadedChapterIds) {
        this.downloadedChapterIds = downloadedChapterIds;
    }

    public List<Integer> getBoughtChapterIds() {
        return boughtChapterIds;
    }

    public void setBoughtChapterIds(List<Integer> boughtChapterIds) {
        this.boughtChapterIds = boughtChapterIds;
    }
}
