/*
 * Gives the player the address to play audio from, and getUrl is declared non-null.
 */
package com.zennora.reader.audioreader.model;

import android.support.annotation.NonNull;

public interface AudioSource {
    /**
     * 播放地址
     * @return String
     */
    @NonNull
    String getUrl();
}
