package com.zennora.reader.util;

/** The share of a book read, in percent. */
public class ReadProgressUtil {

    /**
     * The stored percent when there is one; else the chapters read before the last one plus the
     * share of its pages read, over the book's chapters (chapter 2 of 4, page 1 of 2: 37.5).
     */
    public static float getReadPercent(float readPercent, int chapterSeq, int pageIndex, int pageCount, int maxChapterSeq) {
        if (readPercent > 0 || maxChapterSeq <= 0 || chapterSeq <= 0) {
            return Math.max(readPercent, 0);
        }
        float inChapter = pageCount > 0 ? Math.min(pageIndex, pageCount) * 1f / pageCount : 0;
        return Math.min(100f, (chapterSeq - 1 + inChapter) * 100f / maxChapterSeq);
    }
}
