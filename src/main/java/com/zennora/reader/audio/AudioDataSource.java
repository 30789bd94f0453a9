package com.zennora.reader.audio;

/**
 * The progress side of a page's playback connection (PlayerComponents' source): where the player
 * reports how far the chapter has played. {@link ProgressListener} is the listener itself.
 */
public interface AudioDataSource {
}
