/*
 * Exposes the running AudioService to bound clients through the PlaybackControl methods. Each call
 * is forwarded unchanged to the service and any return value is passed back, so the binder keeps
 * no state besides the service reference. AudioService.onBind creates a new binder per bind, and
 * every one of them drives the same service instance.
 */
package com.zennora.reader.audioreader.service;

import android.os.Binder;
import android.support.annotation.NonNull;

import com.zennora.reader.audioreader.model.AudioChapterInfo;

/**
 * AudioService 的 Binder，把调用转给服务
 */
public class AudioBinder extends Binder implements PlaybackControl {
    /**
     * Set once in the constructor and read by every forwarding method.
     */
    private final AudioService audioService;

    /**
     * Package-private, so only code in this package, such as AudioService.onBind, can create
     * binders.
     */
    AudioBinder(@NonNull AudioService audioService) {
        this.audioService = audioService;
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        audioService.setCallback(callback);
    }

    @Override
    public int getStatus() {
        return audioService.getStatus();
    }

    @Override
    public void onProgressUpdate(int percent) {
        audioService.onProgressUpdate(percent);
    }

    @Override
    public long getDuration() {
        return audioService.getDuration();
    }

    @Override
    public void resetDisplay() {
        audioService.resetDisplay();
    }

    @Override
    public void showLoading() {
        audioService.showLoading();
    }

    @Override
    public void play(AudioChapterInfo chapterInfo) {
        audioService.play(chapterInfo);
    }

    @Override
    public boolean isKeepPlaying() {
        return audioService.isKeepPlaying();
    }

    @Override
    public void pause() {
        audioService.pause();
    }

    @Override
    public void setSpeed(int quaterTimesSpeed) {
        // The value is in quarter steps, so 6 means 1.5x. The service applies it only while it is
        // playing.
        audioService.setSpeed(quaterTimesSpeed);
    }

    @Override
    public AudioChapterInfo getPlayingModel() {
        return audioService.getPlayingModel();
    }

    @Override
    public AudioChapterInfo getPendingModel() {
        return audioService.getPendingModel();
    }

    @Override
    public void resume() {
        audioService.resume();
    }

    @Override
    public void setKeepPlaying(boolean keepPlaying) {
        audioService.setKeepPlaying(keepPlaying);
    }

    @Override
    public void next() {
        audioService.next();
    }

    @Override
    public void seekPosition(long position) {
        audioService.seekPosition(position);
    }

    @Override
    public long getCurrentPosition() {
        return audioService.getCurrentPosition();
    }

    @Override
    public void playPrevious() {
        audioService.playPrevious();
    }

}
