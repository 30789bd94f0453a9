/*
 * Runs audiobook chapter playback as an Android service. A chapter request goes through playModel,
 * which asks AudioPresenter for the audio and builds a PlayDataSource with the saved chapter
 * offset. prepareAndPlay then hands that source to PlayerEngine. The engine reports back through
 * the PlayerListener methods, and every state change goes through applyStatus, whose handlers set
 * the integer status and notify the PlaybackCallback, the PlaybackListener list and the foreground
 * notification. Previous and next use the playlist and currentIndex, and fall back to the
 * chapter's own prev/next links at either end. Intent commands arrive through onStartCommand or
 * commandReceiver and are routed by handleCommandIntent2.
 */
package com.zennora.reader.audioreader.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zennora.reader.activity.BaseActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.notification.AudioNotification;
import com.zennora.reader.audioreader.notification.BookDetailCallback;
import com.zennora.reader.audio.player.PlayerEngine;
import com.zennora.reader.audio.player.PlayerListener;
import com.zennora.reader.audioreader.presenter.AudioPresenter;
import com.zennora.reader.audio.presenter.AudioPresenterListener;
import com.zennora.reader.audio.report.BroadcastReport;
import com.zennora.reader.audio.player.AudioUtils;
import com.zennora.reader.audioreader.model.AudioChapterInfo;
import com.zennora.reader.audioreader.model.AudioUrlSource;
import com.zennora.reader.audioreader.model.PlayDataSource;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.mvp.model.RespBean.AudioResp;
import com.zennora.reader.receiver.AudioCustomReceiver;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书播放页 对应的播放 service
 */
public class AudioService extends Service implements PlayerListener, PlaybackControl {
    private static final String TAG = "AudioService";

    /**
     * 播放状态
     */
    private int status = -1;

    /**
     * 当前播放列表里的章节数据
     */
    private List<AudioChapterInfo> playlist = new ArrayList<AudioChapterInfo>();

    /**
     * 当前播放音频对应的章节
     */
    private AudioChapterInfo currentModel;

    /**
     * 最近请求播放的章节
     *
     * 不保证已请求成功
     */
    private AudioChapterInfo pendingModel;

    /**
     * 当前在播放列表里的索引
     */
    private int currentIndex;
    /**
     * Starts true. It is overwritten by setKeepPlaying, by a pause through playOrPause and by the
     * stop-at-chapter-end branch of onCompletion, and it is read back only through isKeepPlaying.
     */
    private boolean keepPlaying = true;

    /**
     * Created once in initialize and reused across chapters. stopPlayback only releases it, while
     * releasePlayer in onDestroy also detaches this service as listener and destroys it.
     */
    private PlayerEngine player;
    /**
     * The single UI-side callback, set through setCallback. It may be null, so every use checks it
     * first.
     */
    private PlaybackCallback callback;
    /**
     * Every notify loop walks this list from the last entry to the first and skips null entries.
     */
    private List<PlaybackListener> listeners;

    /**
     * Loads chapter audio and chapter lists for playModel. Its listener is detached at the end of
     * onDestroy.
     */
    private AudioPresenter dataLoader;
    private AudioNotification notificationHelper;
    private BroadcastReport playStats;

    /**
     * Built in initialize before the first requestAudioFocus. The same instance must be passed to
     * abandonAudioFocus for that focus request to be released.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;

    @Override
    public void onCreate() {
        super.onCreate();
        playStats = new BroadcastReport();

        listeners = new ArrayList<PlaybackListener>();
        dataLoader = new AudioPresenter(this);
        // The listener list ends up with one entry, an AudioPresenterListener bound to this
        // service.
        listeners.add(new AudioPresenterListener(this));

        LogUtil.debug(TAG, "onCreate()");
        initialize();
    }

    private void initialize() {
        audioFocusListener = new AudioFocusListener();
        notificationHelper = new AudioNotification(this);
        player = new PlayerEngine();
        player.setListener(this);
        // Focus is requested here at startup, again before each chapter is prepared, and again on
        // resume from pause.
        requestAudioFocus();

        // Only the four custom actions match a branch in handleCommandIntent2. Media button,
        // headset plug and Bluetooth headset broadcasts are handled only by AudioCustomReceiver's
        // own onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("reader.android.intent.action.NEXT");
        filter.addAction("reader.android.intent.action.PLAY_STATE_CHANED");
        filter.addAction("reader.android.intent.action.");
        filter.addAction("reader.android.intent.action.PREVIOUS");
        filter.addAction("reader.android.intent.action.SHUTDOWN");
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(commandReceiver, filter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.debug(TAG, "onBind()");
        // Each bind gets a fresh binder, but every binder forwards to this same service.
        return new AudioBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can hand a null intent to a restarted sticky service. It is ignored, and the
        // service asks not to be recreated.
        if (null == intent) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        LogUtil.debug(TAG, "onStartCommand() >> [" + action + ", " + flags + ", " + startId + "]");
        // Shutdown is handled here and returns START_NOT_STICKY so the service is not recreated
        // afterwards. Every other action goes to handleCommandIntent2 with fromReceiver false.
        if ("reader.android.intent.action.SHUTDOWN".equals(action)) {
            shutdown();
            return START_NOT_STICKY;
        }
        handleCommandIntent2(false, intent);
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.debug(TAG, "onUnbind()");
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy()");
        if (null != callback) {
            callback.resetDisplay();
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onAudioLoaded();
            }
        }
        // The receiver is released and unregistered before releasePlayer, so no broadcast command
        // can reach the player after it is destroyed.
        commandReceiver.release();
        unregisterReceiver(commandReceiver);
        releasePlayer();
        abandonAudioFocus();
        // Progress is saved with currentModel, which still holds the last chapter because nothing
        // in teardown clears it.
        if (null != callback) {
            callback.saveProgress(currentModel);
        }
        dataLoader.detachListener();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Buffering percentages and info codes go only to the callback, not to the listener list.
        if (null != callback) {
            callback.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        LogUtil.debug(TAG, "onInfo() >> [" + what + ", " + extra + "]");
        if (null != callback) {
            callback.onInfo(what, extra);
        }
    }

    @Override
    public void onPrepared() {
        // Status 9 is applied first so onStatusPrepared2 can seek to the data source offset while
        // seekPosition still accepts the state. The status then moves to 3, which means playing.
        applyStatus(9);
        applyStatus(3);
    }

    @Override
    public void onError(int what, int extra) {
        LogUtil.debug(TAG, "onError() >> [" + what + ", " + extra + "]");
        // After the error handler runs, stopPlayback resets status to 0 and releases the player,
        // so getStatus reads 0, not 7, once onError returns. For example, a failed load with no
        // fallback data calls onError(901, 901) and ends with status 0.
        applyStatus(7);
        if (null != callback) {
            callback.onError(what, extra);
        }
        stopPlayback();
        updateNotification2();
    }

    @Override
    public void onProgressUpdate(int progress) {
        // A progress value, including one sent from a binder client, is forwarded to each
        // listener's onPlayModeChanged. The callback is not told.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onPlayModeChanged(progress);
            }
        }
    }

    @Override
    public long getDuration() {
        // Delegates straight to the engine with no status check, unlike getCurrentPosition.
        return player.getDuration();
    }

    @Override
    public void onCompletion() {
        LogUtil.debug(TAG, "onAutoCompletion()");
        // If the callback's chapter state reports 1, playback stops at the end of this chapter and
        // keepPlaying is reset to true. Otherwise, including when there is no callback or no
        // chapter state, the completion status is applied and the next chapter starts.
        if (null != callback && null != callback.getChapterInfo() && callback.getChapterInfo().getState() == 1) {
            applyStatus(6);
            keepPlaying = true;
        } else {
            applyStatus(6);
            next();
        }
    }

    @Override
    public void onSeekComplete() {
        LogUtil.debug(TAG, "onSeekComplete()");
        if (null != callback) {
            callback.onSeekComplete();
        }
        // After a seek, every listener's onTimerStop is called as well.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onTimerStop();
            }
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void resetDisplay() {
        if (null != callback) {
            callback.resetDisplay();
        }
    }

    @Override
    public void showLoading() {
        if (null != callback) {
            callback.showLoading();
        }
    }

    @Override
    public void play(AudioChapterInfo model) {
        // Passes playNext true so the loaded chapter's playlist index is resynced. No extra
        // listener is passed.
        playModel(model, true, null);
    }

    @Override
    public void next() {
        playNextTrack();
    }

    @Override
    public boolean isKeepPlaying() {
        return keepPlaying;
    }

    @Override
    public void pause() {
        // Only pauses. If not playing it does nothing, whereas resume toggles in both directions.
        if (isPlaying()) {
            togglePlayPause();
        }
    }

    @Override
    public void setSpeed(int quarterTimesSpeed) {
        // Speed is given in quarter steps, so 6 becomes 6 × 0.25 = 1.5f. It is ignored unless
        // playing; prepareAndPlay and resuming from pause reapply the per-book speed stored in
        // ReaderSettings.
        if (isPlaying()) {
            LogUtil.debug(TAG, "lfzhai: bookid :" + currentModel.getBookId() + "getSpeedInQuaterTimes " + quarterTimesSpeed);
            player.setSpeed(quarterTimesSpeed * 0.25f);
        }
    }

    @Override
    public AudioChapterInfo getPlayingModel() {
        return currentModel;
    }

    @Override
    public AudioChapterInfo getPendingModel() {
        return pendingModel;
    }

    @Override
    public void resume() {
        // When the listen limit is used up and a live activity can show the dialog, nothing is
        // toggled. With no usable activity the toggle still runs. If already playing, the toggle
        // pauses.
        if(AudioPlayerManager.isListenLimited() && AudioPlayerManager.getRemainingListenTime() <= 0 ){
            BaseActivity activity = WKRApplication.getInstance().getCurrentActivity();
            if(null != activity && !activity.isFinishing()){
                activity.showListenLimitDialog(4);
                return;
            }
        }
        togglePlayPause();
    }

    @Override
    public void setKeepPlaying(boolean keep) {
        // While paused it returns before the flag is stored, so keepPlaying keeps its old value.
        if (isPaused()) {
            return;
        }

        //播放中则暂停
        if (isPlaying()) {
            // If playing, playOrPause pauses and stores keep itself. In any other state that is
            // not paused, stopPlayback resets status to 0 and releases the player before the flag
            // is stored.
            playOrPause(keep);
        } else {
            //非播放状态
            stopPlayback();
        }
        keepPlaying = keep;
    }

    @Override
    public void playPrevious() {
        playPreviousTrack();
    }

    @Override
    public void seekPosition(long position) {
        // Seeking is allowed only while playing (3), paused (5), prepared (9) or completed (6). In
        // any other state, such as requesting (8) or preparing (1), the call is dropped.
        if (isPlaying() || isPaused() || getStatus() == 9 || getStatus() == 6) {
            player.seekTo(position);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (isPlaying() || isPaused() || getStatus() == 9 || getStatus() == 6) {
            long duration = getDuration();
            long currentDuration = player.getCurrentPosition();

            // The position is clamped to the duration: with duration 60000 and engine position
            // 60200 the result is 60000. Outside the allowed states the method returns 0.
            long result = currentDuration <= duration ? currentDuration : duration;
            return result;
        }
        return 0;
    }

    public boolean isPaused() {
        return getStatus() == 5;
    }

    public boolean isPlaying() {
        return getStatus() == 3;
    }

    public void setPlaylistAndPlay(List<AudioChapterInfo> list, int startIndex) {
        // If AudioUtils.isEmpty2 reports the list empty, the playlist and playback are left
        // untouched.
        if (AudioUtils.isEmpty2(list)) {
            return;
        }
        if (hasPlaylist()) {
            playlist.clear();
        }
        // The playlist is replaced before the index is checked, so an out-of-range startIndex
        // keeps the new list but plays nothing.
        playlist.addAll(list);
        playAt(startIndex);
    }

    public AudioChapterInfo getNextModel() {
        // Uses the next playlist entry while one exists. With 5 entries and currentIndex 2 it
        // returns entry 3. At index 4 it falls back to currentModel.getNext() if the chapter has a
        // positive next id. It returns null when neither applies.
        if (currentIndex >= 0 && hasPlaylist() && currentIndex < playlist.size() - 1) {
            return playlist.get(currentIndex + 1);
        }
        //列表中没有时，取当前章节的下一章
        if (null != currentModel && currentModel.getNextChapterId() > 0) {
            return currentModel.getNext();
        }
        return null;
    }

    public AudioChapterInfo getPreviousModel() {
        // Mirrors getNextModel. Index 0, or an index past the end of the list, falls back to
        // currentModel.getPrev().
        if (currentIndex > 0 && hasPlaylist() && currentIndex < playlist.size()) {
            return playlist.get(currentIndex - 1);
        }
        //列表中没有时，取当前章节的上一章
        if (null != currentModel && currentModel.getPrevChapterId() > 0) {
            return currentModel.getPrev();
        }
        return null;
    }

    public boolean hasPlaylist() {
        return !AudioUtils.isEmpty2(playlist);
    }

    public boolean hasNext() {
        // ensureTransportState uses hasNext and hasPrevious to decide the end-of-list
        // notifications.
        return getNextModel() != null;
    }

    public boolean hasPrevious() {
        return getPreviousModel() != null;
    }

    public int getMaxIndex() {
        return dataLoader.getMaxIndex();
    }

    public void updatePlaylist(List<AudioChapterInfo> list) {
        // A null list simply empties the playlist. The index is then resynced to currentModel; if
        // that chapter is not in the new list, currentIndex keeps its old value.
        if (hasPlaylist()) {
            playlist.clear();
        }
        if (!AudioUtils.isEmpty2(list)) {
            playlist.addAll(list);
        }
        if (null == currentModel) {
            currentIndex = 0;
        } else {
            syncPlaylistIndex(currentModel);
        }
    }

    /**
     * 在播放列表中查找该章节并更新当前索引
     */
    private void syncPlaylistIndex(AudioChapterInfo existModel) {
        // An empty playlist resets the index to 0.
        if (!hasPlaylist()) {
            currentIndex = 0;
            return;
        }

        // The first entry that AudioUtils.isSameAudio matches wins. If nothing matches,
        // currentIndex is left unchanged.
        for (int i = 0; i < playlist.size(); i++) {
            if (AudioUtils.isSameAudio(existModel, playlist.get(i))) {
                currentIndex = i;
                return;
            }
        }
    }

    public void playAt(int index) {
        // An empty list or an out-of-range index is logged and dropped.
        if (!hasPlaylist() || index >= playlist.size() || index < 0) {
            LogUtil.debug(TAG, "start(index) >> 没有找到指定数据 index = " + index);
            return;
        }
        // playNext is false because the index is already known. The adapter stores this index when
        // the presenter reports the audio loaded, and playModel also calls it on the fallback
        // path. In both cases this happens before prepareAndPlay runs.
        this.playModel(playlist.get(index), false, new AudioPresenter.AudioListenerAdapter() {
            @Override
            public void onAudioLoaded(AudioChapterInfo audioChapterInfo, AudioResp audioResp, int code, BookReadStatusModel mReadStatusModel) {
                AudioService.this.currentIndex = index;
            }
        });
    }

    public void stopPlayback() {
        // Status becomes 0 first, then the player is released. The engine object is kept for the
        // next prepareAndPlay.
        applyStatus(0);
        player.release();
    }

    private void releasePlayer() {
        if (null != player) {
            // Detaches this service as listener before release and destroy. Only onDestroy calls
            // this method.
            player.setListener(null);
            player.release();
            player.destroy();
        }
    }

    /**
     * 切换到新章节并准备播放
     */
    private void prepareAndPlay(AudioChapterInfo model, PlayDataSource dataSource) {
        // The old model is captured before being overwritten so notifyModelChanged can report the
        // switch. Status moves to 1 before the callback and listeners hear of it.
        AudioChapterInfo oldModel = this.currentModel;
        this.currentModel = model;
        applyStatus(1);
        notifyModelChanged(oldModel, currentModel);
        // Runs after currentModel and the playlist index are updated, so the end-of-list
        // notifications are computed for the new chapter.
        ensureTransportState();
        requestAudioFocus();
        // With an empty source URL nothing is prepared, so status stays at 1 and playOrPause
        // ignores toggles until another chapter is requested.
        if (!StringUtil.isEmpty(dataSource.getSourceUrl())) {
            player.setDataSource(dataSource);
            player.prepare();
            LogUtil.debug(TAG, "lfzhai: bookid :" + currentModel.getBookId() + "getSpeedInQuaterTimes " + ReaderSettings.getInstance().getAudioBookSpeed(currentModel.getBookId()));
            // The per-book speed from ReaderSettings is applied in quarter steps; a stored 4 gives
            // 1.0f.
            player.setSpeed(ReaderSettings.getInstance().getAudioBookSpeed(currentModel.getBookId()) * 0.25f);
        }
    }

    private void playModel(AudioChapterInfo model, final boolean playNext, final AudioPresenter.AudioListener listener) {
        // Listeners are told and pendingModel is set before the listen-limit check, so
        // getPendingModel reflects the request even when the dialog blocks it.
        notifyModelSelected(model);
        pendingModel = model;
        // The block applies only when a live, unfinished activity can show the limit dialog.
        // Otherwise the request goes ahead.
        if(AudioPlayerManager.isListenLimited() && AudioPlayerManager.getRemainingListenTime() <= 0 ){
            BaseActivity activity = WKRApplication.getInstance().getCurrentActivity();
            if(null != activity && !activity.isFinishing()){
                activity.showListenLimitDialog(4);
                return;
            }
        }

        // Status 8 makes playOrPause ignore toggles while the request is in flight.
        applyStatus(8);
        if (null != callback) {
            callback.onModelSelected(model);
        }

        // Switching to another book clears the playlist unless its first entry already belongs to
        // the new book. updatePlaylist(null) then resets currentIndex to 0 through
        // syncPlaylistIndex.
        if (null != currentModel
                && currentModel.getBookId() != model.getBookId()
                && hasPlaylist()
                && playlist.get(0).getBookId() != model.getBookId()) {
            updatePlaylist(null);
        }

        // The presenter answers through this listener. Chapter lists arrive through
        // onChapterListSynced, separately from the audio result, and replace the playlist there.
        dataLoader.bindAndRequest(model, new AudioPresenter.AudioListener() {
            @Override
            public void onAudioLoaded(AudioChapterInfo loadedModel, final AudioResp resp, final int errorCode, final BookReadStatusModel mReadStatusModel) {
                LogUtil.debug(TAG, "handleRespSuccess >> " + resp.getRawJson());
                if (listener != null) {
                    listener.onAudioLoaded(loadedModel, resp, errorCode, mReadStatusModel);
                }
                AudioResp.DataBean dataBean = resp.getData();
                // Only requests from play() resync the index here. playAt's own listener has
                // already set it.
                if (playNext) {
                    syncPlaylistIndex(loadedModel);
                }

                // The saved chapter offset becomes the data source position, which
                // onStatusPrepared2 seeks to once the player is prepared.
                PlayDataSource audioDataSource = PlayDataSource.create(AudioUrlSource.fromBean(dataBean),
                        mReadStatusModel.ting_chapter_offset);
                prepareAndPlay(loadedModel, audioDataSource);
            }

            @Override
            public void onChapterListSynced(int errorCode, int bookId, List<AudioChapterInfo> models) {
                updatePlaylist(models);
                notifyListsUpdated();
            }

            @Override
            public void onAudioLoadFailed(AudioChapterInfo loadedModel, AudioResp resp, final int errorCode, final BookReadStatusModel mReadStatusModel) {
                LogUtil.debug(TAG, "handleRespError() >> " + errorCode);
                // If the chapter model and book detail are present, a failed request still plays,
                // using a source built from the chapter info with the same offset. Otherwise the
                // failure goes to the caller's listener and the service enters its error path.
                if (loadedModel != null &&
                        loadedModel.getChapterModel() != null &&
                        loadedModel.getBookDetail() != null) {
                    if (listener != null) {
                        listener.onAudioLoaded(loadedModel, resp, errorCode, mReadStatusModel);
                    }
                    if (playNext) {
                        syncPlaylistIndex(loadedModel);
                    }

                    PlayDataSource audioDataSource = PlayDataSource.create(AudioUrlSource.fromChapterInfo(loadedModel, mReadStatusModel.ting_chapter_offset),
                            mReadStatusModel.ting_chapter_offset);
                    prepareAndPlay(loadedModel, audioDataSource);
                } else {
                    if (listener != null) {
                        listener.onAudioLoadFailed(loadedModel, resp, errorCode, mReadStatusModel);
                    }
                    AudioService.this.onError(901, 901);
                }
            }
        });
    }

    private void handleCommandIntent2(boolean fromReceiver, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug(TAG, "handleCommandIntent() >> [" + action + "]");
        // fromReceiver tells the stats report whether the command came from a broadcast (true) or
        // a start intent (false). Each report runs after its action, so the play/pause report
        // carries the status after toggling.
        if ("reader.android.intent.action.PLAY_STATE_CHANED".equals(action)) {
            togglePlayPause();
            //统计上报
            playStats.reportBroadcastPlayPauseClick(fromReceiver, getStatus(), getPendingModel());
        } else if ("reader.android.intent.action.NEXT".equals(action)) {
            playNextTrack();
            playStats.reportBroadcastNextClick(fromReceiver, getPendingModel());
        } else if ("reader.android.intent.action.PREVIOUS".equals(action)) {
            playPreviousTrack();
            playStats.reportBroadcastPrevClick(fromReceiver, getPendingModel());
        } else if ("reader.android.intent.action.SHUTDOWN".equals(action)) {
            // Only the broadcast path reaches this branch, because onStartCommand handles shutdown
            // before calling here.
            shutdown();
            playStats.reportBroadcastCloseClick(fromReceiver, getPendingModel());
        }
    }

    private void applyStatus(int status) {
        // This is the only path that changes status, through the handlers below. Input 2 is stored
        // as 1 and -1 as 0. Any other value, such as 4, changes nothing.
        switch (status) {
            case 3:
                onStatusPlaying2();
                break;

            case 5:
                onStatusPause2();
                break;

            case 7:
                onStatusError2();
                break;

            case 6:
                onStatusAutoComplete2();
                break;

            case 8:
                onStatusRequesting();
                break;

            case 9:
                onStatusPrepared2();
                break;

            case 1:
            case 2:
                onStatusPreparing2();
                break;

            case -1:
            case 0:
                onStatusNormal2();
                break;

            default:
                break;
        }
    }

    private void notifyModelSelected(AudioChapterInfo pendingModel) {
        // Each listener hears of the requested chapter through onAudioChanged before any loading
        // starts.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onAudioChanged(pendingModel);
            }
        }
    }

    private void onStatusError2() {
        // The error handler only resets the display. onError refreshes the notification after it
        // has stopped playback.
        setStatus(7);
        LogUtil.debug(TAG, "onStatusError() >> currentStatus:" + getStatus());
        if (null != callback) {
            callback.resetDisplay();
        }
    }

    private void onStatusPause2() {
        // The notification is refreshed first, then the callback and each listener are told of the
        // pause.
        setStatus(5);
        LogUtil.debug(TAG, "onStatusPause() >> currentStatus:" + getStatus());
        updateNotification2();
        if (null != callback) {
            callback.resetDisplay();
            callback.onPause();
        }

        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onPause();
            }
        }
    }

    private void onStatusPlaying2() {
        // The callback receives showLoading and then onPlaying, and each listener receives onStop.
        setStatus(3);
        LogUtil.debug(TAG, "onStatusPlaying() >> currentStatus:" + getStatus());
        updateNotification2();
        if (null != callback) {
            callback.showLoading();
            callback.onPlaying();
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onStop();
            }
        }
    }

    private void onStatusNormal2() {
        // Unlike pause and completion, the normal state does not refresh the notification.
        setStatus(0);
        LogUtil.debug(TAG, "onStatusNormal() >> currentStatus:" + getStatus());
        if (null != callback) {
            callback.resetDisplay();
        }
    }

    private void onStatusAutoComplete2() {
        // The notification is refreshed, then the callback gets resetDisplay and onCompletion and
        // each listener gets onAutoCompletion.
        setStatus(6);
        LogUtil.debug(TAG, "onStatusAutoComplete() >> currentStatus:" + getStatus());
        updateNotification2();
        if (null != callback) {
            callback.resetDisplay();
            callback.onCompletion();
        }

        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onAutoCompletion();
            }
        }
    }

    private void onStatusRequesting() {
        // Requesting only records the status and tells no one.
        setStatus(8);
    }

    private void onStatusPrepared2() {
        setStatus(9);
        LogUtil.debug(TAG, "onStatusPrepared() >> currentStatus:" + getStatus());
        if (null != callback) {
            callback.onPrepared();
        }
        // The data source is the one set in prepareAndPlay. Its offset is sought while status is
        // 9.
        PlayDataSource mPlayDataSource = player.getDataSource();
        LogUtil.debug("AudioPresenter", "seek -> " + mPlayDataSource.getPosition());
        seekPosition(mPlayDataSource.getPosition());
    }

    private void onStatusPreparing2() {
        // Reached for both input 1 and input 2. Each listener receives onResume.
        setStatus(1);
        LogUtil.debug(TAG, "onStatusPreparing() >> currentStatus:" + getStatus());
        if (null != callback) {
            callback.onPreparing();
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onResume();
            }
        }
    }

    private void notifyStopped() {
        // Sent when there is no previous chapter, from ensureTransportState or playPreviousTrack.
        // It ends by calling dataLoader.onStart.
        updateNotification2();
        if (null != callback) {
            callback.onStop();
        }

        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onStart();
            }
        }
        dataLoader.onStart();
    }

    private void notifyCompleted() {
        // Sent when there is no next chapter. It ends by calling dataLoader.onStop.
        updateNotification2();
        if (null != callback) {
            callback.onCompleted();
        }

        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onSeekComplete();
            }
        }
        dataLoader.onStop();
    }

    private void notifyModelChanged(AudioChapterInfo oldModel, AudioChapterInfo currentModel2) {
        // Reports the opened and pending chapters to stats and refreshes the notification, then
        // tells the callback and listeners. oldModel is null for the first chapter of a session.
        playStats.reportBroadcastOpen(currentModel2);
        playStats.reportBroadcastShow(getPendingModel());
        updateNotification2();
        if (null != callback) {
            callback.onModelChanged(oldModel, currentModel2);
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.onAudioSwitched(oldModel, currentModel2);
            }
        }
    }

    private void notifyListsUpdated() {
        // After a chapter-list sync, each listener's progress timer is cancelled.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PlaybackListener listener = listeners.get(i);
            if (null != listener) {
                listener.cancelProgressTimer();
            }
        }
    }

    private void updateNotification2() {
        LogUtil.debug(TAG, "updateNotification(0 >> " + currentModel);
        // Without a current chapter there is nothing to show, so the service does not enter the
        // foreground.
        if (null == currentModel) {
            return;
        }
        // The BookDetailCallback rebuilds the notification once book details load, so the first
        // build can be shown before they arrive.
        Notification notification = notificationHelper.buildNotification(currentModel, this, new BookDetailCallback() {
            @Override
            public void onLoadSuccess() {
                AudioService.this.updateNotification2();
            }
        });
        // startForeground is called on every refresh with the same id, so the shown notification
        // is replaced and the service stays in the foreground, including while paused.
        this.startForeground(AudioNotification.getNotificationId(), notification);
    }

    /**
     * Created with the instance, so it exists when initialize registers it. super.onReceive runs
     * first, then the command is routed with fromReceiver true.
     */
    public AudioCustomReceiver commandReceiver = new AudioCustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            handleCommandIntent2(true, intent);
        }
    };

    private void shutdown() {
        // The notification is cancelled before AudioPlayerManager is asked to stop the service.
        notificationHelper.cancel();
        AudioPlayerManager.stopService();
    }

    private void togglePlayPause() {
        // A toggle always passes true, so pausing through a toggle also sets keepPlaying to true.
        playOrPause(true);
    }

    /**
     * 处理暂停或继续播放
     */
    private void playOrPause(boolean keepPlaying) {
        // Playing pauses and paused resumes. Requesting (8) and preparing (1) are ignored. Any
        // other state replays currentModel, or failing that the playlist entry at currentIndex, or
        // failing that pendingModel.
        if (isPlaying()) {
            player.pause();
            applyStatus(5);
            this.keepPlaying = keepPlaying;
        } else if (isPaused()) {
            requestAudioFocus();
            player.start();
            LogUtil.debug(TAG, "lfzhai: bookid :" + currentModel.getBookId() + "getSpeedInQuaterTimes " + ReaderSettings.getInstance().getAudioBookSpeed(currentModel.getBookId()));
            player.setSpeed(ReaderSettings.getInstance().getAudioBookSpeed(currentModel.getBookId()) * 0.25f);
            applyStatus(3);
        } else if (getStatus() == 8) {
            LogUtil.debug(TAG, "doPlayStateChaned() -> already request url ");
        } else if (getStatus() == 1) {
            //准备中，不处理
        } else if (currentModel != null) {
            play(currentModel);
        } else {
            if (hasPlaylist() && currentIndex >= 0 && currentIndex <= playlist.size() - 1) {
                // A copy is passed because setPlaylistAndPlay clears playlist before adding the
                // list. Passing playlist itself would empty it before addAll.
                setPlaylistAndPlay(new ArrayList<AudioChapterInfo>(playlist), currentIndex);
            } else if (pendingModel != null) {
                play(pendingModel);
            }
        }
    }

    /**
     * 下一首
     */
    private void playNextTrack() {
        // At or past the last playlist entry the chapter's own next link is used. An empty
        // playlist also lands here, since size - 1 is -1. With 3 entries, currentIndex 2 takes
        // this branch and currentIndex 1 plays entry 2. This fallback request passes playNext
        // false, so its load does not resync currentIndex.
        if (currentIndex >= playlist.size() - 1) {
            AudioChapterInfo nextModel = getNextModel();
            if (nextModel != null) {
                playModel(nextModel, false, null);
                return;
            } else {// 没有数据了
                notifyCompleted();
            }
        } else {
            playAt(currentIndex + 1);
        }
    }

    /**
     * 上一首
     */
    private void playPreviousTrack() {
        // Index 0 or below uses the chapter's previous link. Without one, notifyStopped reports
        // that there is nothing before.
        if (currentIndex <= 0) {
            AudioChapterInfo previousModel = getPreviousModel();
            if (previousModel != null) {
                playModel(previousModel, false, null);
                return;
            } else { // 没有数据了
                notifyStopped();
            }
        } else {
            playAt(currentIndex - 1);
        }
    }

    private void ensureTransportState() {
        // Both can fire: a chapter with no playlist neighbours and no prev/next links triggers
        // notifyCompleted and then notifyStopped.
        if (!hasNext()) {
            notifyCompleted();
        }
        if (!hasPrevious()) {
            notifyStopped();
        }
    }

    private void requestAudioFocus() {
        // The earlier request is abandoned first, so repeated calls leave a single focus request
        // held by audioFocusListener.
        abandonAudioFocus();
        LogUtil.debug(TAG, "requestAudioFocus >>> ");
        // Skipped entirely when the application instance is not available.
        if (null != WKRApplication.getInstance()) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    private void abandonAudioFocus() {
        LogUtil.debug(TAG, "abandonAudioFocus >>>");
        if (null != WKRApplication.getInstance()) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    private void setStatus(int status) {
        // Only the applyStatus handlers call this.
        this.status = status;
    }
}
