package com.zennora.reader.audio;

/**
 * The listening-side controller that registers with the audio service for its player events.
 */
public interface AudioPlayerHelper {
}
