package com.zennora.reader.audio.player;

/**
 * Receives the audio player's state changes: prepared, played to the end, a seek done, buffering
 * and info reports, and errors (the MediaPlayer's what and extra codes).
 */
public interface PlayerListener {
    void onPrepared();

    void onCompletion();

    void onSeekComplete();

    void onBufferingUpdate(int percent);

    void onInfo(int what, int extra);

    void onError(int what, int extra);
}
