/*
 * Loads what the audio player needs for a chapter and keeps the book's chapter list in step,
 * reporting through an AudioListener. bindAndRequest stores the listener and queues a background
 * task. The task loads the book detail and read status, asks the audio network service for the
 * chapter, and posts the outcome to the player manager's handler. It then records the chapter
 * index range and, when the playlist or local data look incomplete, downloads the chapter list on
 * the application worker pool and posts it to the main thread. Results that arrive after
 * detachListener are dropped.
 */
package com.zennora.reader.audioreader.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.audioreader.service.AudioService;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.mvp.presenter.BasePresenter;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.ChapterIndexPresenter;
import com.zennora.reader.mvp.presenter.ChapterCache;
import com.zennora.reader.mvp.model.RespBean.AudioResp;
import com.zennora.reader.network.service.AudioNetService;
import com.zennora.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioPresenter extends BasePresenter {
    private final AudioService audioService;
    private AudioListener listener;
    /**
     * Written from worker threads and read on the main thread, hence atomic. Both start at 1, and
     * setChapterRange never stores less than 1.
     */
    private AtomicInteger maxIndex = new AtomicInteger(1);
    private AtomicInteger minIndex = new AtomicInteger(1);

    public AudioPresenter(AudioService audioService) {
        this.audioService = audioService;
    }

    public int getMaxIndex() {
        return maxIndex.get();
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void detachListener() {
        this.listener = null;
    }

    /**
     * The listener is replaced before the request, so results still pending from an earlier
     * request go to the new listener.
     */
    public void bindAndRequest(AudioChapterInfo chapterInfo, AudioListener listener) {
        this.listener = listener;

        requestAudio2(chapterInfo);
    }

    /**
     * Returns the stored read status with the requested chapter applied, without saving it. A
     * chapter id of 0 or less means resume, so stored chapter 12 at offset 3400 stays as is.
     * Requesting 15 switches to 15 with offset 0, while requesting 12 keeps offset 3400.
     */
    @WorkerThread
    private BookReadStatusModel loadReadStatus(AudioChapterInfo chapterInfo) {
        BookReadStatusModel statusModel = BookCachePresenter.getInstance().getReadStatus(chapterInfo.getBookId());
        if (statusModel == null) {
            statusModel = new BookReadStatusModel();
        }
        LogUtil.d("AudioPresenter", "AudioPresenter.requestAudio() >>" + statusModel.ting_chapter_offset);
        int reqChapterId = chapterInfo.getChapterId();
        if ((reqChapterId <= 0)) {
            reqChapterId = statusModel.ting_chapter_id;
        }
        if (reqChapterId != statusModel.ting_chapter_id) {
            statusModel.ting_chapter_id = reqChapterId;
            statusModel.ting_chapter_offset = 0;
        }
        return statusModel;
    }

    private void requestAudio2(final AudioChapterInfo chapterInfo) {
        // Read on the calling thread before the task is queued, so the sync decision uses the
        // playlist state at request time.
        final boolean hasDataSources = audioService.hasPlaylist();
        LogUtil.d("AudioPresenter", "requestAudio() -> hasDataSources() : " + hasDataSources);
        // The discard-oldest executor holds one running and one waiting task, so rapid repeated
        // requests drop the intermediate ones and only the latest queued request runs.
        AudioExecutors.discardOldestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                /* 加载书籍详情 */
                final BookDetailModel detailModel = loadBookDetail(chapterInfo.getBookId());
                /* 加载听书数据 */
                final int reqBookId = chapterInfo.getBookId();
                final String reqTingId = chapterInfo.getSourceUrl();
                final BookReadStatusModel statusModel = loadReadStatus(chapterInfo);
                // Uses the chapter chosen by loadReadStatus, which may be the saved listening
                // chapter rather than the one in chapterInfo.
                int reqChapterId = statusModel.ting_chapter_id;
                final AudioResp resp = AudioNetService.getInstance().getAudio(reqBookId, reqChapterId, reqTingId);
                // A success code without data becomes -1, so the checks below and postAudioResult
                // treat it as a failure.
                if (resp.getCode() == 0 && !resp.hasData()) {
                    resp.setCode(-1);
                }
                if (resp.getCode() == 0) {
                    List<BookChapterModel> bookChapterModels = ChapterConverter.convert(resp.getData().getPull_chapter());
                    resp.getData().setBookChapterModels(bookChapterModels);
                    /* 根据服务端数据更新本地进度 */
                    /* 这里仅在本地没有听书章节进度时才更新进度 */
                    if (reqChapterId <= 0) {
                        // Server progress is saved only when there was no local listening chapter,
                        // so a known local chapter is not overwritten here.
                        updateLocalReadStatus(statusModel, resp.getData());
                    }
                }

                /* 加载本地章节数据 */
                BookChapterModel localChapterModel = null;
                // Only an explicit chapter id looks up the local chapter. A resume request (id 0
                // or less) leaves it null, which also forces the chapter list sync below.
                if (chapterInfo.getChapterId() > 0) {
                    localChapterModel = com.zennora.reader.dao.ChapterDao.getInstance(reqBookId)
                            .getChapter(chapterInfo.getChapterId());
                }

                // Posted before the range lookup and any list download, so the listener gets the
                // audio result without waiting for them.
                postAudioResult(chapterInfo, resp, detailModel, localChapterModel, statusModel);


                // setChapterRange clamps these values, but the sync test below checks the raw
                // ones.
                int min = ChapterIndexPresenter.getInstance().getMinIndex(chapterInfo.getBookId());
                int max = ChapterIndexPresenter.getInstance().getMaxIndex(chapterInfo.getBookId());

                setChapterRange(min, max);

                LogUtil.d("AudioPresenter", "requestAudio() -> [min:" + min + ", max:" + max + "]");

                /* 播放列表非空、min < max、max > 0 且本地章节有数据时，
                 * 无需再同步章节列表
                 ***/
                if (!hasDataSources || min >= max || max <= 0 || localChapterModel == null) {
                    // Any one of these triggers a download: an empty playlist, a range with min
                    // not below max (for example [5,5] or [0,0]), or a missing local chapter.
                    syncChapterList2(reqBookId);
                }
            }
        });
    }

    /**
     * Copies the server's book id, listening chapter and offset into the status and saves it,
     * passing every other field through unchanged. The only caller passes the non-null model from
     * loadReadStatus.
     */
    @WorkerThread
    private void updateLocalReadStatus(@Nullable BookReadStatusModel readStatusModel, @NonNull AudioResp.DataBean dataBean) {
        final BookReadStatusModel statusModel = readStatusModel == null ? new BookReadStatusModel() : readStatusModel;
        LogUtil.d("AudioPresenter", "AudioPresenter.updateLocalReadStatus() >> " + statusModel.toString());
        statusModel.book_id = dataBean.getBook_id();
        statusModel.ting_chapter_id = dataBean.getTing_chapter_id();
        statusModel.ting_chapter_offset = dataBean.getTing_chapter_offset();
        BookCachePresenter.getInstance()
                .updateReadStatus(statusModel.book_id, statusModel.chapter_id, statusModel.chapter_name,
                        statusModel.chapter_offset, statusModel.percent, statusModel.read_time,
                        statusModel.read_chapter_id, statusModel.getProgress(), statusModel.last_chapter_seq_id,
                        statusModel.last_chapter_inner_index, statusModel.last_chapter_page_count, statusModel.max_chapter_seq_id
                        , statusModel.is_local_book == 1,
                        statusModel.ting_chapter_id, statusModel.ting_chapter_offset);
    }

    /**
     * Clamps both ends to at least 1, so [0, 0] becomes [1, 1]. The two sets are separate, so a
     * reader can briefly see the new min with the old max.
     */
    private void setChapterRange(int min, int max) {
        min = (min <= 0) ? 1 : min;
        max = (max <= 0) ? 1 : max;
        this.minIndex.set(min);
        this.maxIndex.set(max);
    }

    private void syncChapterList2(final int reqBookId) {
        // Runs on the application worker pool, so list downloads do not occupy the single request
        // slot of the discard-oldest executor.
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                int count = BookCachePresenter.getInstance().getLocalChapterCount(reqBookId);
                boolean isFull = BookCachePresenter.getInstance().canIncSync(reqBookId);
                // Downloads only new chapters when some are stored and canIncSync allows it;
                // otherwise it downloads the whole list.
                if (count > 0 && isFull) {
                    ChapterCache.getInstance().downloadChapterListInc(reqBookId);
                } else {
                    ChapterCache.getInstance().downloadChapterList(reqBookId, true);
                }

                // The list is read back from the local store after the download, not taken from
                // the download itself.
                List<BookChapterModel> list = BookCachePresenter.getInstance().getChapterList(reqBookId);

                if (list != null && list.size() > 0) {
                    ArrayList<AudioChapterInfo> chapterInfos = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        BookChapterModel chapterModel = list.get(i);

                        // Only type 0 entries become playlist items; null entries and other types
                        // are skipped.
                        if (chapterModel == null || chapterModel.type != 0)
                            continue;

                        AudioChapterInfo.AudioChapterInfoBuilder builder = new AudioChapterInfo.AudioChapterInfoBuilder();
                        builder.setBookId(reqBookId);
                        builder.setChapterId(chapterModel.id);
                        builder.setChapterName(chapterModel.name);
                        AudioChapterInfo chapterInfo = builder.build();

                        // Neighbour ids come from the full list, so a skipped entry can still be
                        // named as previous or next. For ids [7, 8, 9], chapter 8 gets previous 7
                        // and next 9, chapter 7 gets previous -1, and chapter 9 gets next -1.
                        if (i > 0) {
                            BookChapterModel chapterModel1 = list.get(i - 1);
                            chapterInfo.setPrevChapterId(chapterModel1.id);
                        } else {
                            chapterInfo.setPrevChapterId(-1);
                        }

                        if (i < list.size() - 1) {
                            BookChapterModel chapterModel1 = list.get(i + 1);
                            chapterInfo.setNextChapterId(chapterModel1.id);
                        } else {
                            chapterInfo.setNextChapterId(-1);
                        }

                        chapterInfo.setChapterModel(chapterModel);

                        chapterInfos.add(chapterInfo);
                    }

                    // Re-read after the download instead of reusing the values from requestAudio2.
                    int min = ChapterIndexPresenter.getInstance().getMinIndex(reqBookId);
                    int max = ChapterIndexPresenter.getInstance().getMaxIndex(reqBookId);
                    LogUtil.d("AudioPresenter", "syncChapterList() -> [min:" + min + ", max:" + max + "]"
                            + "  chapter count = " + list.size());

                    setChapterRange(min, max);

                    postChapterList(chapterInfos);
                } else {
                    // With no stored chapters nothing is posted, so onChapterListSynced is not
                    // called for this sync.
                    LogUtil.d("AudioPresenter", "syncChapterList() -> [min:0, max:0]"
                            + "  chapter count = null");
                }
            }
        });
    }

    @WorkerThread
    private void postChapterList(final ArrayList<AudioChapterInfo> chapterInfos) {
        // Delivered on the main thread. The listener and the range are read when the runnable
        // runs, so a detach in between drops the list, and the range may be newer than at posting
        // time.
        WKRApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                listener.onChapterListSynced(minIndex.get(), maxIndex.get(), chapterInfos);
            }
        });
    }

    @WorkerThread
    private void postAudioResult(final AudioChapterInfo chapterInfo,
                                 final AudioResp resp,
                                 final BookDetailModel detailModel,
                                 final BookChapterModel localChapterModel,
                                 final BookReadStatusModel statusModel) {
        // Runs on the player manager's handler, not necessarily the main thread, and the listener
        // check happens there, so a detached presenter drops the result.
        AudioPlayerManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                chapterInfo.setBookDetail(detailModel);
                // Server data fills the info when present, and the local chapter does so only when
                // the response had no data. The local model is attached as the chapter model
                // either way.
                if (resp.getData() != null) {
                    chapterInfo.updateFromBean(resp.getData());
                } else if (localChapterModel != null) {
                    chapterInfo.updateFromChapter(localChapterModel);
                }
                if (localChapterModel != null) {
                    chapterInfo.setChapterModel(localChapterModel);
                }
                // Success needs code 0 and data. Any other response goes to onAudioLoadFailed with
                // its code, including the -1 set earlier.
                if (resp.getCode() == 0 && resp.hasData()) {
                    listener.onAudioLoaded(chapterInfo, resp, resp.getCode(), statusModel);
                } else {
                    listener.onAudioLoadFailed(chapterInfo, resp, resp.getCode(), statusModel);
                }
            }
        });
    }

    /**
     * Uses the cached book detail and sends a request only when none is cached.
     */
    @WorkerThread
    private BookDetailModel loadBookDetail(int bookId) {
        BookDetailModel detailModel = BookCachePresenter.getInstance().getBookDetail(bookId);
        if (detailModel == null) {
            detailModel = BookCachePresenter.getInstance().requestBookDetail(bookId, false, 0, null);
        }
        return detailModel;
    }

    /**
     * Supplies empty list-sync and failure callbacks, so a subclass must implement only
     * onAudioLoaded.
     */
    public static abstract class AudioListenerAdapter implements AudioListener {

        @Override
        public void onChapterListSynced(int minIndex, int maxIndex, List<AudioChapterInfo> chapterList) {

        }

        @Override
        public void onAudioLoadFailed(AudioChapterInfo chapterInfo, AudioResp resp, int errcode, BookReadStatusModel readStatusModel) {

        }
    }

    /**
     * onAudioLoaded and onAudioLoadFailed are called on the player manager's handler, and
     * onChapterListSynced on the main thread when a list sync finds chapters.
     */
    public interface AudioListener {
        void onAudioLoaded(
                AudioChapterInfo audioChapterInfo, AudioResp resp, int errcode, BookReadStatusModel readStatusModel
        );

        void onChapterListSynced(int minIndex, int maxIndex, List<AudioChapterInfo> chapterList);

        void onAudioLoadFailed(
                AudioChapterInfo audioChapterInfo, AudioResp resp, int errcode, BookReadStatusModel readStatusModel
        );
    }
}
