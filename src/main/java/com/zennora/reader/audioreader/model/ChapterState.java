package com.zennora.reader.audioreader.model;

/**
 * The state of the chapter being listened to, as the playback callback reports it.
 */
public interface ChapterState {
}
