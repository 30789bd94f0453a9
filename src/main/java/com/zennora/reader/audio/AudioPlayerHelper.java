package com.zennora.reader.audio;

import android.content.ComponentName;
import android.os.IBinder;

import com.zennora.reader.audioreader.model.AudioChapterInfo;

/**
 * A listener of the audio service's player events, registered through AudioPlayerManager; the
 * service's callback (ServiceCallbackImpl) passes each event on to every one registered. Pages
 * extend {@link AudioPlayListener}, which turns the events into the few a page shows.
 */
public interface AudioPlayerHelper {
    /** The chapter the player holds changed, or was saved when the service stopped. */
    void onAudioChanged(AudioChapterInfo audio);

    /** There is no chapter before the current one. */
    void onStop();

    /** The player started preparing a chapter. */
    void onPreparing();

    /** Playback started. */
    void onPlaying();

    /** There is no chapter after the current one. */
    void onCompleted();

    /** A chapter was asked for and is being loaded. */
    void onModelSelected(AudioChapterInfo audio);

    /** The current chapter played to its end. */
    void onAutoCompletion();

    /** The player switched to another chapter. */
    void onModelChanged(AudioChapterInfo audio);

    /** A seek finished. */
    void onTimerStop();

    /** The service saved the listening progress as it stopped. */
    void onProgressSaved();

    /** Playback resumed after a pause. */
    void onResume();

    void onBufferingUpdate(int percent);

    void onInfo(int what, int extra);

    void onPause();

    /** The page is now connected to the audio service. */
    void onServiceConnected(ComponentName name, IBinder service);

    void onError(int what, int extra);

    /**
     * Base of a page's player listener: every event is a no-op, and the events a page shows are
     * turned into onLoading, onPrepared and onPlay, onStopped, onChapterChanged (with
     * onFirstChapter or onLastChapter when the new chapter has nothing before or after it).
     */
    abstract class AudioPlayListener implements AudioPlayerHelper {

        /** A chapter is being loaded; show the loading state. */
        public void onLoading(AudioChapterInfo audio) {
        }

        /** The chapter is ready and plays. */
        public void onPrepared() {
        }

        /** Playback runs (started or resumed). */
        public void onPlay() {
        }

        /** Playback stopped for good (the last chapter played to its end). */
        public void onStopped() {
        }

        public void onFirstChapter() {
        }

        public void onLastChapter() {
        }

        /** The player failed (onError). */
        public void onPlayError() {
        }

        public void onChapterChanged(AudioChapterInfo audio) {
        }

        @Override
        public void onAudioChanged(AudioChapterInfo audio) {
        }

        @Override
        public void onStop() {
            onFirstChapter();
        }

        @Override
        public void onPreparing() {
        }

        @Override
        public void onPlaying() {
            onPrepared();
            onPlay();
        }

        @Override
        public void onCompleted() {
            onLastChapter();
        }

        @Override
        public void onModelSelected(AudioChapterInfo audio) {
            onLoading(audio);
        }

        @Override
        public void onAutoCompletion() {
            if (!AudioPlayerManager.isPlaying()) {
                onStopped();
            }
        }

        @Override
        public void onModelChanged(AudioChapterInfo audio) {
            onChapterChanged(audio);
            if (audio != null && audio.getPrevChapterId() <= 0) {
                onFirstChapter();
            }
            if (audio != null && audio.getNextChapterId() <= 0) {
                onLastChapter();
            }
        }

        @Override
        public void onTimerStop() {
        }

        @Override
        public void onProgressSaved() {
        }

        @Override
        public void onResume() {
            onPlay();
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onError(int what, int extra) {
            onPlayError();
        }
    }
}
