/*
 * Keeps one shared MediaPlayer behind a lazily created singleton and plays a file or URL path on
 * the application's worker pool. Each play call pauses whatever is sounding, resets the player and
 * starts the new source. Play and release lock on the same manager instance, so they cannot
 * interleave. After release the player stays null while getInstance keeps returning this manager,
 * so later play calls do nothing.
 */
package com.zennora.reader.audio.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.util.StringUtil;

import java.io.IOException;

public class MediaPlayerManager {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed manager.
     */
    private volatile static MediaPlayerManager instance;

    private MediaPlayer mediaPlayer;

    private MediaPlayerManager() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerManager.class) {
                if (instance == null) {
                    instance = new MediaPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once because prepare blocks until the source is ready, so the setup runs on a
     * pool thread. An empty path is ignored, and an IOException from a bad path is printed and the
     * request dropped.
     */
    public void play(final String path) {
        WKRApplication.getInstance().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (MediaPlayerManager.this) {
                    if (!StringUtil.isEmpty(path) && mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        // reset puts the player back in its idle state, the only state in which
                        // setDataSource is accepted, whether it was playing, paused or finished.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
