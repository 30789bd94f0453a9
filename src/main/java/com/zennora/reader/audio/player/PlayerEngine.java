/*
 * Plays one chapter at a time through a single MediaPlayer. prepare() frees any old player, builds
 * a new one wired to this object's callbacks and prepares the data source's URL in the background.
 * onPrepared then marks it ready, starts it, applies the stored speed and tells the listener.
 * Until then start, pause, seekTo and the getters do nothing or return 0, and an error clears the
 * ready flag again. The six MediaPlayer events it registers for are passed on to the
 * PlayerListener while one is set.
 */
package com.zennora.reader.audio.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.zennora.reader.audioreader.model.PlayDataSource;
import com.zennora.reader.util.LogUtil;

/**
 * The audio service's player: one MediaPlayer that prepares the data source's URL in the
 * background, starts it once prepared and reports its events to the listener.
 */
public class PlayerEngine implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private PlayDataSource dataSource;
    /**
     * True only from onPrepared until release or an error; every call that needs a prepared
     * MediaPlayer checks it first.
     */
    private boolean prepared;
    /**
     * Kept so a speed chosen before preparation is applied in onPrepared.
     */
    private float speed = 1f;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public PlayDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(PlayDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Prepares the data source's URL; the listener hears onPrepared once it plays, or onError. */
    public void prepare() {
        // Frees the previous player and resets prepared, so calls made while the new source loads
        // are ignored.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(dataSource.getSourceUrl());
            mediaPlayer.setLooping(dataSource.isLooping());
            // Returns at once; the result arrives later in onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("PlayerEngine", "prepare failed: " + e);
            // A source that fails to set up is reported through the same onError path, so the
            // listener handles it like a player error.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long position) {
        if (prepared) {
            // MediaPlayer.seekTo takes int milliseconds.
            mediaPlayer.seekTo((int) position);
        }
    }

    /** Playback speed, 1 for normal; kept until the player is prepared. */
    public void setSpeed(float speed) {
        this.speed = speed;
        // Before Android M the speed is only stored, never applied.
        if (prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean wasPlaying = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new android.media.PlaybackParams().setSpeed(speed));
            // setPlaybackParams can start a paused player, so it is paused again when it was not
            // playing before.
            if (!wasPlaying && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /** Length of the prepared audio in milliseconds, 0 before. */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Frees the MediaPlayer; a later prepare makes a new one. */
    public void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** The engine is not used again: no listener is told anything more. */
    public void destroy() {
        release();
        listener = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Started before setSpeed, so setSpeed sees it playing and leaves it running.
        mp.start();
        setSpeed(speed);
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onInfo(what, extra);
        }
        // Returning true marks the info as handled.
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        if (listener != null) {
            listener.onError(what, extra);
        }
        // Returning true keeps MediaPlayer from also calling onCompletion after the error.
        return true;
    }
}
