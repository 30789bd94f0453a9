package com.zennora.reader.audioreader.model;

/**
 * The state of the chapter being listened to, as the playback callback reports it: 1 means
 * playback stops when the chapter ends.
 */
public interface ChapterState {
    int getState();
}
