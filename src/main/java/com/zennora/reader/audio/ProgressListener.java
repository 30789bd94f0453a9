package com.zennora.reader.audio;

/**
 * Told the playing chapter's progress about twice a second: the share played (0 to 100), the
 * position and the duration in milliseconds. It is the progress part of a page's playback
 * connection (the AudioDataSource of its PlayerComponents).
 */
public interface ProgressListener extends AudioDataSource {
    void onProgress(int percent, long position, long duration);
}
