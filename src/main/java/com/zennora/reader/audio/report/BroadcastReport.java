/*
 * Reports analytics events for the audio notification: its display, a tap on it, the prev, next,
 * play-pause and close controls, and an open event. Each method turns the current chapter into
 * bookid and chapter_id, sending -1 for both when the chapter is null. It then passes them with a
 * fixed event id to the inherited reportCustomEvent. The four control methods send nothing unless
 * expand is true. Unlike AudioViewReport, no page code or report model is involved.
 */
package com.zennora.reader.audio.report;

import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.mvp.report.BaseReportPresenter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.util.LogUtil;

import org.json.JSONObject;

/**
 * 听书 通知栏上报
 */

public class BroadcastReport extends BaseReportPresenter {


    /**
     * 通知栏 "show" event
     */
    public void reportBroadcastShow(AudioChapterInfo currentChapterInfo) {
        // Without a chapter the event is still sent, e.g. a null chapter gives bookid -1 and
        // chapter_id -1.
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioBroadcastReport", "通知栏 \"show\" event -> bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "show");
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        // Show and click share event id wkr27010493, so only the eventtype value separates them.
        reportCustomEvent("wkr27010493", params);
    }

    /**
     * 通知栏 "click" 点击event
     */
    public void reportBroadcastClick(AudioChapterInfo currentChapterInfo) {
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        // Same payload as reportBroadcastShow except eventtype click.
        LogUtil.debug("AudioBroadcastReport", "通知栏 \"click\" event -> bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "click");
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        reportCustomEvent("wkr27010493", params);
    }

    /**
     * 播放器控制点击上报 - prev
     * 仅在 expand 为 true 时上报
     */
    public void reportBroadcastPrevClick(boolean expand, AudioChapterInfo currentChapterInfo) {
        // Returns before the debug log as well, so a false expand leaves no trace at all.
        if (expand == false) {
            return;
        }
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioBroadcastReport", "通知栏 \"prev\" click event -> bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "click");
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        // prev, next, play-pause and close each have their own event id, so one eventtype click
        // value is enough for all four.
        reportCustomEvent("wkr27010489", params);
    }

    /**
     * 播放器控制点击上报 - next
     * 仅在 expand 为 true 时上报
     */
    public void reportBroadcastNextClick(boolean expand, AudioChapterInfo currentChapterInfo) {
        if (expand == false) {
            return;
        }
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioBroadcastReport", "通知栏 \"next\" click event -> bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "click");
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        reportCustomEvent("wkr27010488", params);
    }

    /**
     * 播放暂停 点击上报
     * 仅在 expand 为 true 时上报
     */
    public void reportBroadcastPlayPauseClick(boolean expand, int currentPlayStatus, AudioChapterInfo currentChapterInfo) {
        if (expand == false) {
            return;
        }
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioBroadcastReport", "通知栏 \"play or pause\" click" + " \"current play status\":[" + currentPlayStatus + "] event -> bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "click");
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        // The play status is passed through unchanged; this class reads no player state of its
        // own.
        params.put("play_status", currentPlayStatus);
        reportCustomEvent("wkr27010491", params);
    }

    /**
     * 关闭点击 上报
     * 仅在 expand 为 true 时上报
     */
    public void reportBroadcastCloseClick(boolean expand, AudioChapterInfo currentChapterInfo) {
        if (expand == false) {
            return;
        }
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioBroadcastReport", "通知栏 \"close\" click event -> bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "click");
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        reportCustomEvent("wkr27010492", params);
    }

    /**
     * Unlike the other methods, this one has no expand check, no eventtype field and no debug log;
     * only the two ids go out under wkr27010552.
     */
    public void reportBroadcastOpen(AudioChapterInfo currentChapterInfo) {
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        StatParams params = StatParams.create();
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        reportCustomEvent("wkr27010552", params);
    }

    /**
     * Delegates unchanged, so parameter wrapping is whatever the base class does.
     */
    @Override
    public JSONObject wrapParams(JSONObject jsonObject) {
        return super.wrapParams(jsonObject);
    }
}
