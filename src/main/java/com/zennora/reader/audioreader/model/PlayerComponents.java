/*
 * Groups the three objects of one player setup: a helper acting as controller, an audio data
 * source and the playback engine. They can then be passed around and read back together. All three
 * are fixed at construction and are stored without null checks.
 */
package com.zennora.reader.audioreader.model;

import com.zennora.reader.audio.AudioDataSource;
import com.zennora.reader.audio.AudioPlayerEngine;
import com.zennora.reader.audio.AudioPlayerHelper;

public class PlayerComponents {
    private final AudioPlayerHelper controller;
    private final AudioDataSource source;
    private final AudioPlayerEngine player;

    public PlayerComponents(AudioPlayerHelper controller, AudioDataSource source, AudioPlayerEngine player) {
        this.controller = controller;
        this.source = source;
        this.player = player;
    }

    public AudioPlayerEngine getPlayer() {
        return player;
    }

    public AudioPlayerHelper getController() {
        return controller;
    }

    public AudioDataSource getSource() {
        return source;
    }
}
