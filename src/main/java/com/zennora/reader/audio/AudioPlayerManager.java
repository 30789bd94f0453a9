package com.zennora.reader.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.audioreader.model.PlayerComponents;
import com.zennora.reader.audioreader.model.TimingOption;
import com.zennora.reader.audioreader.service.PlaybackControl;
import com.zennora.reader.audioreader.service.ServiceCallbackImpl;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.VipUtil;

/**
 * The app's entry to audiobook playback. It starts and binds the AudioService (which keeps playing
 * when pages close), drives it through its binder, and keeps the one ServiceCallbackImpl that
 * passes the service's player, progress and timer events on to the listeners pages register.
 * Before the service is connected the player reads as idle (status -1) and a chapter asked to play
 * waits until the connection comes.
 */
public class AudioPlayerManager {
    /** The audio service, as declared in the manifest. */
    private static final String SERVICE_CLASS = "com.zennora.reader.audioreader.service.AudioService";

    private static final ServiceCallbackImpl callback = new ServiceCallbackImpl();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static PlaybackControl control;
    private static boolean bound;
    private static AudioChapterInfo waitingChapter;
    private static boolean progressHeld;
    private static int progressInterval = 500;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            control = (PlaybackControl) service;
            control.setCallback(callback);
            callback.onServiceConnected(name, service);
            if (waitingChapter != null) {
                AudioChapterInfo chapter = waitingChapter;
                waitingChapter = null;
                control.play(chapter);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            control = null;
            bound = false;
        }
    };

    /**
     * Registers a page's listeners (play events, progress, sleep timer) and connects to the audio
     * service if not connected yet; the page's onServiceConnected is called when the connection
     * comes. Progress is not passed on while held by {@link #pauseProgress()}. The returned bundle
     * is given back to {@link #unbindService} when the page goes.
     */
    public static PlayerComponents bindService(AudioPlayerHelper.AudioPlayListener playListener,
                                               final ProgressListener progressListener,
                                               CountDownListener countDownListener) {
        ProgressListener heldProgress = new ProgressListener() {
            @Override
            public void onProgress(int percent, long position, long duration) {
                if (!progressHeld) {
                    progressListener.onProgress(percent, position, duration);
                }
            }
        };
        callback.addListener(playListener);
        callback.addProgressListener(heldProgress);
        callback.addCountDownListener(countDownListener);
        ensureBound();
        return new PlayerComponents(playListener, heldProgress, countDownListener);
    }

    /** Removes a page's listeners; playback itself goes on. */
    public static void unbindService(PlayerComponents components) {
        if (components == null) {
            return;
        }
        callback.removeListener(components.getController());
        callback.removeProgressListener((ProgressListener) components.getSource());
        callback.removeCountDownListener((CountDownListener) components.getPlayer());
    }

    /** Stops playback and the audio service. */
    public static void stopService() {
        Context context = WKRApplication.getInstance();
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        control = null;
        waitingChapter = null;
        context.stopService(serviceIntent(context));
    }

    private static void ensureBound() {
        if (bound) {
            return;
        }
        Context context = WKRApplication.getInstance();
        Intent intent = serviceIntent(context);
        context.startService(intent);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private static Intent serviceIntent(Context context) {
        return new Intent().setClassName(context.getPackageName(), SERVICE_CLASS);
    }

    /** Plays the chapter (its book's saved position when no chapter id is set). */
    public static void play(AudioChapterInfo chapter) {
        if (chapter == null) {
            return;
        }
        if (control != null) {
            control.play(chapter);
        } else {
            waitingChapter = chapter;
            ensureBound();
        }
    }

    public static void playNext() {
        if (control != null) {
            control.next();
        }
    }

    public static void playPrevious() {
        if (control != null) {
            control.playPrevious();
        }
    }

    /** Pauses while playing; otherwise resumes (or starts) the current chapter. */
    public static void togglePlayPause() {
        if (control == null) {
            return;
        }
        if (isPlaying()) {
            control.pause();
        } else {
            control.resume();
        }
    }

    /** Resumes a paused chapter. */
    public static void resumePlayback() {
        if (control != null) {
            control.resume();
        }
    }

    /** Whether nothing is loaded or playing (idle or stopped). */
    public static boolean isStopped() {
        return getStatus() <= 0;
    }

    /** Pauses playback when playing. */
    public static void pausePlayback() {
        if (control != null) {
            control.pause();
        }
    }

    /** Speed in quarters: 4 is normal, 6 is 1.5x. */
    public static void setSpeed(int quarterSpeed) {
        if (control != null) {
            control.setSpeed(quarterSpeed);
        }
    }

    public static void seekTo(long position) {
        if (control != null) {
            control.seekPosition(position);
        }
    }

    /** The player status: -1 idle, 0 stopped, 1 preparing, 3 playing, 5 paused, 6 chapter ended, 7 error, 8 loading, 9 prepared. */
    public static int getStatus() {
        return control == null ? -1 : control.getStatus();
    }

    public static boolean isPlaying() {
        return getStatus() == 3;
    }

    public static boolean isPaused() {
        return getStatus() == 5;
    }

    /** The chapter being played, null before any. */
    public static AudioChapterInfo getCurrentChapter() {
        return control == null ? null : control.getPlayingModel();
    }

    /** Length of the playing chapter in milliseconds, 0 when none. */
    public static long getDuration() {
        return control == null ? 0 : control.getDuration();
    }

    /** Position in the playing chapter in milliseconds. */
    public static long getPosition() {
        return control == null ? 0 : control.getCurrentPosition();
    }

    /** The position of a seek bar progress (0 to 100) in the playing chapter. */
    public static long progressToPosition(int progress) {
        return getDuration() * progress / 100;
    }

    /** Holds progress reports to the pages (while the user drags the seek bar). */
    public static void pauseProgress() {
        progressHeld = true;
    }

    public static void resumeProgress() {
        progressHeld = false;
    }

    /** Period of the progress reports in milliseconds, as the callback last set it. */
    public static void setProgressInterval(int interval) {
        progressInterval = interval;
    }

    /** The sleep timer option in force, null when none. */
    public static TimingOption getTimingOption() {
        return callback.getChapterInfo();
    }

    /** Milliseconds left on the sleep timer's countdown. */
    public static long getTimingLeftTime() {
        return callback.getCountDownRemaining();
    }

    public static void setTimingOption(TimingOption option) {
        callback.setTimerConfig(option);
    }

    /** Whether playing on (false after the sleep timer or the free time stopped it). */
    public static boolean isKeepPlaying() {
        return control != null && control.isKeepPlaying();
    }

    public static void setKeepPlaying(boolean keepPlaying) {
        if (control != null) {
            control.setKeepPlaying(keepPlaying);
        }
    }

    /** Whether listening is limited to a free time: free audiobooks are offered and the user is not VIP. */
    public static boolean isListenLimited() {
        return !VipUtil.isVip() && ReadConfigUtil.getFreeAudioBookAdConf() != null;
    }

    /** Free listening time left, in milliseconds. */
    public static long getRemainingListenTime() {
        return callback.getRemainingTime();
    }

    /** Sets the free listening time left, in milliseconds. */
    public static void setFreeTime(long remainingTime) {
        callback.setRemainingTime(remainingTime);
    }

    /** The main-thread handler the playback callbacks post to. */
    public static Handler getHandler() {
        return handler;
    }

    /** Registers a page's play-event listener alone (no progress or timer listener). */
    public static void addPlayListener(AudioPlayerHelper.AudioPlayListener playListener) {
        callback.addListener(playListener);
    }

    /** Removes a listener registered with addPlayListener. */
    public static void removePlayListener(AudioPlayerHelper.AudioPlayListener playListener) {
        callback.removeListener(playListener);
    }

    /** Registers a page's listener of play events alone, without connecting to the service. */
    public static void registerListener(AudioPlayerHelper.AudioPlayListener playListener) {
        callback.addListener(playListener);
    }
}
