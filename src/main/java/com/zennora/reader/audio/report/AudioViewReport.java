/*
 * Sends analytics events for the audio player screens: the listen entry, the floating mini-player,
 * the playlist, player settings, playback speed and the sleep timer. Each method packs its ids
 * into a new StatParams and hands it, with fixed code strings, to a reporting method inherited
 * from BaseReportPresenter. Methods taking a ReportBaseModel read its page code for the debug log
 * and often for the payload, so that argument must not be null. A null AudioChapterInfo is allowed
 * and is sent as book and chapter id -1.
 */
package com.zennora.reader.audio.report;

import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.mvp.report.BaseReportPresenter;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.util.LogUtil;

import org.json.JSONObject;

public class AudioViewReport extends BaseReportPresenter {

    /**
     * Delegates unchanged, so parameter wrapping is whatever the base class does.
     */
    @Override
    public JSONObject wrapParams(JSONObject jsonObject) {
        return super.wrapParams(jsonObject);
    }

    /**
     * 听\"show\" event
     */
    public void reportListenShow(ReportBaseModel reportBaseBean, int currentBookId, int currentChapterId) {
        // Show and click for the listen entry send the same code pair and the same two parameters;
        // only the inherited method, reportModelShow versus reportModelClick, tells them apart.
        LogUtil.debug("AudioViewReport", "听 \"show\" event -> fromPageCode:" + reportBaseBean.getPagecode() + " current_bookid:" + currentBookId + " current_chapterid:" + currentChapterId);
        StatParams params = StatParams.create();
        params.put("current_read_chapter_id", currentChapterId);
        params.put("reader_bookid", currentBookId);
        reportModelShow(reportBaseBean, "wkr25019", "wkr2501903", params);
    }

    /**
     * 听 \"click\" event
     */
    public void reportListenClick(ReportBaseModel reportBaseBean, int currentBookId, int currentChapterId) {
        LogUtil.debug("AudioViewReport", "听 \"click\" event -> fromPageCode:" + reportBaseBean.getPagecode() + " current_bookid:" + currentBookId + " current_chapterid:" + currentChapterId);
        StatParams params = StatParams.create();
        params.put("current_read_chapter_id", currentChapterId);
        params.put("reader_bookid", currentBookId);
        reportModelClick(reportBaseBean, "wkr25019", "wkr2501903", params);
    }

    /**
     * Sends custom event wkr27010484 with eventtype show. reportFloatingViewClick sends the same
     * id with eventtype click, so the eventtype field alone separates the two. from_page_code and
     * reader_bookid come from the report model; bookid and chapter_id come from the chapter.
     */
    public void reportFloatingViewShow(ReportBaseModel reportBaseBean, AudioChapterInfo currentChapterInfo) {
        // A missing chapter still produces the event rather than skipping it, e.g. null gives
        // bookid -1 and chapter_id -1.
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioViewReport", "悬浮 view \"showing\" event -> fromPageCode:" + reportBaseBean.getPagecode() + " bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "show");
        params.put("from_page_code", reportBaseBean.getPagecode());
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        params.put("reader_bookid", reportBaseBean.getBookid());
        reportModelCustomEvent(reportBaseBean, "wkr27010484", params);
    }

    /**
     * Same payload as reportFloatingViewShow except eventtype click.
     */
    public void reportFloatingViewClick(ReportBaseModel reportBaseBean, AudioChapterInfo currentChapterInfo) {
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioViewReport", "悬浮 view \"click\" event -> fromPageCode:" + reportBaseBean.getPagecode() + " bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "click");
        params.put("from_page_code", reportBaseBean.getPagecode());
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        params.put("reader_bookid", reportBaseBean.getBookid());
        reportModelCustomEvent(reportBaseBean, "wkr27010484", params);
    }

    /**
     * 悬浮 view close 点击
     *
     * @param reportBaseBean  pagecode => 来源页面  bookid => 阅读书籍ID
     */
    public void reportFloatingViewClose(ReportBaseModel reportBaseBean, AudioChapterInfo currentChapterInfo) {
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioViewReport", "悬浮 view \"close\" event -> fromPageCode:" + reportBaseBean.getPagecode() + " bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        // Close is sent with eventtype click and is told apart from the other floating view clicks
        // only by its own event id, wkr27010487.
        params.put("eventtype", "click");
        params.put("from_page_code", reportBaseBean.getPagecode());
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        params.put("reader_bookid", reportBaseBean.getBookid());
        reportModelCustomEvent(reportBaseBean, "wkr27010487", params);
    }

    /**
     * Same payload as the floating view click plus play_status. The status is passed through as
     * given, and this class does not interpret it.
     */
    public void reportFloatingViewPlayPause(ReportBaseModel reportBaseBean, int currentPlayStatus, AudioChapterInfo currentChapterInfo) {
        int bookId = currentChapterInfo == null ? -1 : currentChapterInfo.getBookId();
        int chapterId = currentChapterInfo == null ? -1 : currentChapterInfo.getChapterId();
        LogUtil.debug("AudioViewReport", "悬浮 view \"play or pause\" event" + " \"current play status\":[" + currentPlayStatus + "] -> fromPageCode:" + reportBaseBean.getPagecode() + " bookid:" + bookId + " chapterid:" + chapterId);
        StatParams params = StatParams.create();
        params.put("eventtype", "click");
        params.put("from_page_code", reportBaseBean.getPagecode());
        params.put("bookid", bookId);
        params.put("chapter_id", chapterId);
        params.put("play_status", currentPlayStatus);
        params.put("reader_bookid", reportBaseBean.getBookid());
        reportModelCustomEvent(reportBaseBean, "wkr27010486", params);
    }

    /**
     * Report and cancel calls pair up on the same code pair: reportPlaylistShow with
     * cancelPlaylistShow, and reportSleepTimerStart with cancelSleepTimerReport.
     */
    public void reportPlaylistShow() {
        reportEvent("wkr18103", "wkr1810301", null);
    }

    public void cancelPlaylistShow() {
        cancelEvent("wkr18103", "wkr1810301", null);
    }

    /**
     * The sort type goes out unchanged under sort_type.
     */
    public void reportSortTypeChange(int type) {
        StatParams params = StatParams.create();
        params.put("sort_type", type);
        reportEvent("wkr18103", "wkr1810302", params);
    }

    /**
     * The chapter id is sent as received under chapter_id, with no book id attached.
     */
    public void reportChapterSelect(int chapterId) {
        StatParams params = StatParams.create();
        params.put("chapter_id", chapterId);
        reportEvent("wkr18103", "wkr1810303", params);
    }

    public void cancelAudioListReport() {
        cancelEvent("wkr18102", "wkr1810201", null);
    }

    /**
     * Settings-panel events all share the first code wkr18101 and forward the caller's parameters
     * without adding any of their own.
     */
    public void reportAudioPlayerSetting(StatParams statParams) {
        reportEvent("wkr18101", "wkr1810101", statParams);
    }

    /**
     * Calls cancelEvent, not reportEvent, on the same code pair that reportPlayerSettingOnEmpty
     * reports, and passes the caller's parameters along.
     */
    public void reportPlayerSettingOn(StatParams statParams) {
        cancelEvent("wkr18101", "wkr18101011", statParams);
    }

    public void reportPlayerSettingOnEmpty() {
        reportEvent("wkr18101", "wkr18101011", null);
    }

    public void reportPlayerSettingSleep(StatParams statParams) {
        reportEvent("wkr18101", "wkr1810102", statParams);
    }

    public void reportPlayerSettingPause(StatParams statParams) {
        reportEvent("wkr18101", "wkr1810103", statParams);
    }

    /**
     * Takes a raw JSONObject instead of StatParams and passes it to reportEvent as is.
     */
    public void reportPlayerSettingExtra(JSONObject params) {
        reportEvent("wkr18101", "wkr1810104", params);
    }

    public void reportPlayerSettingTimer(StatParams statParams) {
        reportEvent("wkr18101", "wkr1810105", statParams);
    }

    /**
     * Sends no parameters, unlike most of the other settings events.
     */
    public void reportPlayerSettingOff() {
        reportEvent("wkr18101", "wkr1810107", null);
    }

    public void reportPlayerSettingSkip(StatParams statParams) {
        reportEvent("wkr18101", "wkr1810106", statParams);
    }

    public void reportPlayerSettingVolume(StatParams statParams) {
        reportEvent("wkr18101", "wkr1810109", statParams);
    }

    public void reportPlayerSettingSpeed(StatParams statParams) {
        reportEvent("wkr18101", "wkr1810108", statParams);
    }

    /**
     * 播放设置, 选择倍速
     */
    public void reportSpeedQuarterTimes(int params) {
        // The int argument is sent under key speed_quater_times exactly as received, with no
        // conversion.
        StatParams params1 = StatParams.create();
        params1.put("speed_quater_times", params);
        reportEvent("wkr18108", "wkr1810801", params1);
    }

    /**
     * Only the id is sent, under time_id; no duration value goes into the event.
     */
    public void reportSleepTimerSelect(int id) {
        StatParams statParams = StatParams.create();
        statParams.put("time_id", id);
        reportEvent("wkr18104", "wkr1810402", statParams);
    }

    public void reportSleepTimerStart() {
        reportEvent("wkr18104", "wkr1810401", null);
    }

    /**
     * Cancels the same code pair that reportSleepTimerStart reports.
     */
    public void cancelSleepTimerReport() {
        cancelEvent("wkr18104", "wkr1810401", null);
    }
}
