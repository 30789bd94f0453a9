package com.zennora.reader.audio.player;

/**
 * Receives the audio player's state changes.
 */
public interface PlayerListener {
}
