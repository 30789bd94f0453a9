package com.zennora.reader.audio;

/**
 * The engine that actually plays the audio.
 */
public interface AudioPlayerEngine {
}
