package com.zennora.reader.audio;

/**
 * The timer side of a page's playback connection (PlayerComponents' player): where the player's
 * sleep timer reports. {@link CountDownListener} is the listener itself.
 */
public interface AudioPlayerEngine {
}
