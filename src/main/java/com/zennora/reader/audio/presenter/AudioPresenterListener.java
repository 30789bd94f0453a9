package com.zennora.reader.audio.presenter;

import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.audioreader.service.AudioService;
import com.zennora.reader.audioreader.service.PlaybackListener;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookReadStatusModel;

/**
 * The audio service's own listener: keeps where the user stopped listening (the chapter and the
 * position in it) in the book's read status when playback pauses and when the service ends, so
 * that the book plays on from there next time.
 */
public class AudioPresenterListener implements PlaybackListener {
    private final AudioService service;

    public AudioPresenterListener(AudioService service) {
        this.service = service;
    }

    private void saveListenPosition() {
        AudioChapterInfo model = service.getPlayingModel();
        if (model == null || model.getChapterId() <= 0) {
            return;
        }
        BookReadStatusModel status = BookShelfDao.getInstance().getBookReadStatus(model.getBookId());
        if (status == null) {
            status = new BookReadStatusModel();
            status.book_id = model.getBookId();
        }
        status.ting_chapter_id = model.getChapterId();
        status.ting_chapter_offset = (int) service.getCurrentPosition();
        BookShelfDao.getInstance().saveBookReadStatus(status);
    }

    @Override
    public void onPause() {
        saveListenPosition();
    }

    /** The service ends. */
    @Override
    public void onAudioLoaded() {
        saveListenPosition();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onAudioChanged(AudioChapterInfo audio) {
    }

    @Override
    public void onPlayModeChanged(int mode) {
    }

    @Override
    public void onAutoCompletion() {
    }

    @Override
    public void onAudioSwitched(AudioChapterInfo previous, AudioChapterInfo current) {
    }

    @Override
    public void onTimerStop() {
    }

    @Override
    public void cancelProgressTimer() {
    }
}
