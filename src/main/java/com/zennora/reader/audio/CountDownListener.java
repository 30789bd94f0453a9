package com.zennora.reader.audio;

import com.zennora.reader.audioreader.model.TimingOption;

/**
 * Told about the sleep timer: a new option chosen (null when cleared), each second of its
 * countdown with the time left in milliseconds, and its end. It is the timer part of a page's
 * playback connection (the AudioPlayerEngine of its PlayerComponents).
 */
public interface CountDownListener extends AudioPlayerEngine {
    void onTimerChanged(TimingOption option);

    void onTick(TimingOption option, long leftTime);

    void onFinish();
}
