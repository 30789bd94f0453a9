package com.zennora.reader.audio;

/**
 * Where the audio player takes the chapters it plays from.
 */
public interface AudioDataSource {
}
