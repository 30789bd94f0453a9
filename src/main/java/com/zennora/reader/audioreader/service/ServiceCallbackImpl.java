/*
 * Routes audio-player events to registered AudioPlayerHelper listeners, pushes progress to
 * ProgressListeners and runs a sleep timer for CountDownListeners, while feeding a PlayRecorder
 * with what is played. showLoading starts a 500 ms Timer whose ProgressTask posts to the player
 * handler, computes percent progress and, when listening is limited, deducts free time and pauses
 * playback once it runs out. resetDisplay cancels that timer and clears the record, and
 * showLoading and notifyAudioChanged call it first so only one task is live. setTimerConfig
 * replaces the sleep timer; a config of type 1 is dropped when a chapter completes.
 */
package com.zennora.reader.audioreader.service;

import android.content.ComponentName;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerHelper;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audio.CountDownListener;
import com.zennora.reader.audio.ProgressListener;
import com.zennora.reader.audio.record.PlayRecorder;
import com.zennora.reader.audio.player.AudioUtils;
import com.zennora.reader.audio.player.MediaPlayerManager;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.audioreader.model.TimingOption;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceCallbackImpl implements PlaybackCallback {
    /**
     * Created lazily by addListener, so it stays null until the first registration, which is why
     * every notify loop checks for null.
     */
    private List<AudioPlayerHelper> listeners;
    // 进度更新通知
    private List<ProgressListener> progressListeners;
    //定时关闭
    private List<CountDownListener> countDownListeners;

    /**
     * Milliseconds. ProgressTask lowers it by 500 per tick, and only while listening is limited
     * (AudioPlayerManager.isListenLimited()) and AudioPlayerManager.isKeepPlaying() is true.
     */
    private long remainingTime; //免费收听剩余时间
    /**
     * Milliseconds left on the sleep timer, written only in onTick; it keeps its last value after
     * the timer is cancelled or finishes.
     */
    private long countDownRemaining; //计时器剩余时间
    /**
     * Current sleep-timer settings; null means no timer is set.
     */
    private TimingOption timerConfig;
    /**
     * At most one timer runs, because setTimerConfig cancels the previous one before creating
     * another.
     */
    private CountDownTimer countDownTimer;


    // 用于"读书记录"
    private final PlayRecorder playRecord = new PlayRecorder();

    //刷新进度
    private Timer progressTimer;
    /**
     * Non-null only between showLoading and resetDisplay; resetDisplay uses this to decide whether
     * the play record must be cleared.
     */
    private ProgressTask progressTask;

    /**
     * The field is not nulled, so a later call just cancels the already stopped timer again.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Stops progress ticks first, then points the recorder at the new chapter (ids -1 when audio
     * is null), then tells listeners.
     */
    private void notifyAudioChanged(AudioChapterInfo currentAudio) {
        resetDisplay();
        int bookId = -1;
        int chapterId = -1;
        if (currentAudio != null) {
            bookId = currentAudio.getBookId();
            chapterId = currentAudio.getChapterId();
        }
        playRecord.updateCurrent(bookId, chapterId, true/* 有声书需要record当前播放的chapter */);
        if (listeners != null) {
            // Walking from the end lets a listener remove itself during its callback without
            // shifting the entries still to be visited.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onAudioChanged(currentAudio);
            }
        }
    }

    // 进度更新通知
    private void notifyProgress(int progress, long position, long duration, AudioChapterInfo playingModel) {
        LogUtil.debug("OnServiceCallbackImpl", "onProgress() >> [progress:"
                + progress + ", position:" + position + ", duration:" + duration + "]");

        if (progressListeners != null) {
            for (int i = progressListeners.size() - 1; i >= 0; i--) {
                progressListeners.get(i).onProgress(progress, position, duration);
            }
        }
        if (playingModel != null) {
            // Credits 500 ms of listening per call, matching the 500 ms period that showLoading
            // schedules.
            playRecord.updateProgress(
                    playingModel.getBookId(),
                    playingModel.getChapterId(),
                    500);
        }
        //设置进度间隔
        int PROGRESS_PERIOD = 500;
        // The same interval is pushed to the player manager on every tick.
        AudioPlayerManager.setProgressInterval(PROGRESS_PERIOD);
    }

    // 添加刷新进度的监听
    public void addProgressListener(ProgressListener listener) {
        if (progressListeners == null) {
            progressListeners = new ArrayList<>();
        }

        // A listener already in the list is not added twice.
        if (!AudioUtils.isEmpty2(progressListeners) && progressListeners.contains(listener)) {
            return;
        }

        progressListeners.add(listener);
    }

    // 添加计时器监听
    public void addCountDownListener(CountDownListener listener) {
        if (countDownListeners == null) {
            countDownListeners = new ArrayList<>();
        }

        if (!AudioUtils.isEmpty2(countDownListeners) && countDownListeners.contains(listener)) {
            return;
        }

        countDownListeners.add(listener);
    }

    @Override
    public TimingOption getChapterInfo() {
        return timerConfig;
    }

    /**
     * Milliseconds of free listening; ProgressTask also calls this to refill the allowance.
     */
    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void removeListener(AudioPlayerHelper listener) {
        // Removing from an absent or empty list is a no-op.
        if (AudioUtils.isEmpty2(listeners)) {
            return;
        }

        listeners.remove(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        if (AudioUtils.isEmpty2(progressListeners)) {
            return;
        }

        progressListeners.remove(listener);
    }

    // 移除计时器监听
    public void removeCountDownListener(CountDownListener listener) {
        if (AudioUtils.isEmpty2(countDownListeners)) {
            return;
        }

        countDownListeners.remove(listener);
    }

    @Override
    public void onStop() {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onStop();
            }
        }
    }

    @Override
    public void onPreparing() {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onPreparing();
            }
        }
    }

    @Override
    public void onPlaying() {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onPlaying();
            }
        }
    }

    @Override
    public void onCompleted() {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onCompleted();
            }
        }
    }

    @Override
    public void onModelSelected(AudioChapterInfo audio) {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onModelSelected(audio);
            }
        }
    }

    /**
     * Each progress listener gets a final 100% report with position equal to duration; duration is
     * read again on each iteration.
     */
    @Override
    public void onCompletion() {
        if (progressListeners != null) {
            for (int i = progressListeners.size() - 1; i >= 0; i--) {
                long duration = AudioPlayerManager.getDuration();
                LogUtil.debug("OnServiceCallbackImpl", "onAutoCompletion() -> " + duration);
                progressListeners.get(i).onProgress(100, duration, duration);
            }
        }

        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onAutoCompletion();
            }
        }

        // 按章定时：本章播完即结束定时
        if (timerConfig != null && timerConfig.getType() == 1) {
            // Clearing through setTimerConfig notifies countdown listeners with null and cancels
            // the running timer.
            setTimerConfig(null);
        }
    }


    /**
     * Only the new chapter is forwarded; the recorder is repointed as in notifyAudioChanged, but
     * the progress timer keeps running.
     */
    @Override
    public void onModelChanged(AudioChapterInfo oldAudio, AudioChapterInfo newAudio) {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onModelChanged(newAudio);
            }
        }
        int bookId = -1;
        int chapterId = -1;
        if (newAudio != null) {
            bookId = newAudio.getBookId();
            chapterId = newAudio.getChapterId();
        }
        playRecord.updateCurrent(bookId, chapterId, true/* 有声书需要record当前播放的chapter */);
    }

    @Override
    public void onSeekComplete() {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTimerStop();
            }
        }
    }

    /**
     * The record is cleared only when a task was live, so a second call in a row leaves the record
     * alone.
     */
    @Override
    public void resetDisplay() {
        LogUtil.debug("OnServiceCallbackImpl", "cancelProgressTimer() >>  currentStatus : " + AudioPlayerManager.getStatus());
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
            AudioChapterInfo model = AudioPlayerManager.getCurrentChapter();
            if (model != null) {
                playRecord.clearRecord(model.getBookId());
            }
        }
    }

    @Override
    public void showLoading() {
        // Resetting first keeps an older timer from running alongside the new one.
        resetDisplay();
        LogUtil.debug("OnServiceCallbackImpl", "startProgressTimer() >> currentStatus : " + AudioPlayerManager.getStatus());
        AudioChapterInfo model = AudioPlayerManager.getCurrentChapter();
        if (model != null) {
            playRecord.startRecord(
                    model.getBookId(),
                    model.getChapterId()
            );
        }
        progressTimer = new Timer();
        progressTask = new ProgressTask(AudioPlayerManager.getCurrentChapter());
        // First run is immediate, then every 500 ms on the Timer's own thread.
        progressTimer.schedule(progressTask, 0, 500);
    }

    /**
     * Runs notifyAudioChanged first, which stops progress ticks and updates the recorder, before
     * listeners hear onProgressSaved.
     */
    @Override
    public void saveProgress(AudioChapterInfo currentAudio) {
        notifyAudioChanged(currentAudio);
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onProgressSaved();
            }
        }
    }

    @Override
    public void onPrepared() {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onResume();
            }
        }
    }

    @Override
    public void onBufferingUpdate(int percentage) {
        LogUtil.debug("OnServiceCallbackImpl", "onBufferingUpdate() >> " + percentage);
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onBufferingUpdate(percentage);
            }
        }
    }

    @Override
    public void onInfo(int type, int arg2) {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onInfo(type, arg2);
            }
        }
    }

    @Override
    public void onPause() {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onPause();
            }
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onServiceConnected(name, service);
            }
        }
    }

    @Override
    public void onError(int what, int extra) {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onError(what, extra);
            }
        }
    }

    public long getCountDownRemaining() {
        return countDownRemaining;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * Listeners hear onTimerChanged only when the reference differs, but the countdown is always
     * restarted; passing the same enabled config again restarts it from its full duration without
     * notifying onTimerChanged.
     */
    public void setTimerConfig(TimingOption timerConfig) {
        if (this.timerConfig != timerConfig) {
            if (countDownListeners != null) {
                for (int i = countDownListeners.size() - 1; i >= 0; i--) {
                    CountDownListener listener = countDownListeners.get(i);
                    if (listener != null) {
                        listener.onTimerChanged(timerConfig);
                    }
                }
            }
        }

        this.timerConfig = timerConfig;

        cancelCountDownTimer();

        // A null or disabled config leaves no countdown running.
        if (timerConfig != null && timerConfig.isEnabled()) {

            // Counts down from getDuration() milliseconds and ticks once per second.
            countDownTimer = new CountDownTimer(timerConfig.getDuration(), 1 * 1000) {
                @Override
                public void onFinish() {
                    // Keep-playing is set before the config is cleared, so listeners get
                    // onTimerChanged(null) before onFinish.
                    AudioPlayerManager.setKeepPlaying(true);
                    setTimerConfig(null);

                    if (countDownListeners != null) {
                        for (int i = countDownListeners.size() - 1; i >= 0; i--) {
                            CountDownListener listener = countDownListeners.get(i);
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    countDownRemaining = millisUntilFinished;
                    if (countDownListeners != null) {
                        for (int i = countDownListeners.size() - 1; i >= 0; i--) {
                            CountDownListener listener = countDownListeners.get(i);
                            if (listener != null) {
                                // Passes the config captured when this timer was built, not the
                                // current field.
                                listener.onTick(timerConfig, millisUntilFinished);
                            }
                        }
                    }
                }
            };
            countDownTimer.start();
        }
    }


    /**
     * 添加监听
     */
    public void addListener(AudioPlayerHelper listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!AudioUtils.isEmpty2(listeners) && listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }


    /**
     * Holds the chapter current when showLoading ran; it is used for the play record and the stat
     * event even if the player moves on.
     */
    public class ProgressTask extends TimerTask {
        private final AudioChapterInfo audio;

        private ProgressTask(AudioChapterInfo audio) {
            this.audio = audio;
        }

        @Override
        public void run() {
            // The Timer thread only posts; state reads and listener calls run on the player's
            // handler thread.
            AudioPlayerManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Progress is reported only while playing, paused or in status 7; in any other
                    // status the tick does nothing.
                    if (AudioPlayerManager.isPlaying() || AudioPlayerManager.isPaused() || AudioPlayerManager.getStatus() == 7) {
                        if (AudioPlayerManager.isListenLimited() && AudioPlayerManager.isKeepPlaying()) {
                            // With 1000 ms left, one tick leaves 500, and the next reaches 0 and
                            // triggers the pause below.
                            remainingTime -= 500;
                            if (remainingTime == 30 * 1000) {
                                // Refills from settings, which hold seconds: a setting of 600
                                // gives 600000 ms. It fires only when the count lands exactly on
                                // 30000.
                                setRemainingTime(ReaderSettings.getInstance().getAudioBookFreeTime() * 1000);
                            }
                            LogUtil.debug("duyp", "impl remain : " + remainingTime);
                            // At zero, downloads and playback are paused whether or not an
                            // activity is present.
                            if (remainingTime <= 0) {
                                BookCachePresenter.getInstance().pauseDownload();
                                AudioPlayerManager.pausePlayback();
                                LogUtil.debug("duyp", "impl pause : " + remainingTime);
                                BaseActivity activity = WKRApplication.getInstance().getCurrentActivity();
                                // Only with a live activity does it play the reminder, set player
                                // state 2, log the event and return, skipping this tick's progress
                                // report; without an activity, progress is still reported.
                                if (activity != null && !activity.isFinishing()) {
                                    MediaPlayerManager.getInstance().play(ReaderSettings.getInstance().getFreeTimeEndReminderUrl());
                                    activity.setPlayerState(2);
                                    StatManager.getInstance().onCustomEvent(null, "wkr181", "wkr18106", "wkr1810601", (audio == null ? -1 : audio.getBookId()), null, System.currentTimeMillis(), null);
                                    return;
                                }
                            }
                        }
                        long pos = AudioPlayerManager.getPosition();
                        long duration = AudioPlayerManager.getDuration();
                        if (pos > duration) {
                            // Clamping keeps progress from going above 100.
                            pos = duration;
                        }

                        // pos 30000 with duration 120000 gives 25. With duration 0, pos is clamped
                        // to 0 and the divisor becomes 1, giving 0.
                        int progress = (int) ((pos * 100) / (duration == 0 ? 1 : duration));

                        notifyProgress(progress, pos, duration, audio);
                    }
                }
            });
        }

    }
}
