package com.zennora.reader.wkvideo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.novel.reader.lian.R;

import java.util.Locale;

/**
 * The app's video player view (its copy of the JiaoZi player base): plays a PageDrawer source
 * with a MediaPlayer drawing into a TextureView, and drives the controls of the layout that the
 * subclass names (start, fullscreen, seek bar, times, top and bottom bars). Subclasses draw
 * their own UI in the onState* hooks. Only one video plays at a time; VideoManager keeps it.
 * Fullscreen moves this view into the activity's window and back.
 * States: 0 normal, 1 preparing, 2 preparing a changed URL, 3 playing, 5 paused, 6 played to
 * the end, 7 error. Screens: 0 normal, 1 in a list, 2 fullscreen, 3 tiny window.
 */
public abstract class Jzvd extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_LIST = 1;
    public static final int SCREEN_FULLSCREEN = 2;
    public static final int SCREEN_TINY = 3;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARING_CHANGING_URL = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    /** Finger travel, in pixels, before a drag on the video counts as a gesture. */
    private static final int THRESHOLD = 80;
    private static final int PROGRESS_INTERVAL_MS = 300;

    /** Set once the user agrees to play over mobile data; shared by all players. */
    public static boolean wifiTipConfirmed = false;

    /** Whether pauseAll paused the playing video, so resumeAll resumes only that pause. */
    private static boolean pausedByPauseAll;

    public int currentState = -1;
    public int currentScreen = -1;
    public PageDrawer dataSource;
    public long seekToInAdvance;

    public ImageView startButton;
    public ImageView fullscreenButton;
    public SeekBar progressBar;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    public ViewGroup textureViewContainer;
    public ViewGroup topContainer;
    public ViewGroup bottomContainer;
    public ImageView thumbImageView;
    public TextureView textureView;

    protected OnVideoClickListener videoListener;
    protected JzUserAction jzUserAction;
    /** A back press that came while this view was moving between screens; setUp replays it. */
    protected boolean pendingBackPress;
    /** Set while a drag on the video seeks (seekTimePosition is the target) or sets the volume. */
    protected boolean changingPosition;
    protected boolean changingVolume;
    protected long seekTimePosition;

    private boolean touchGestureEnabled = true;
    private boolean touchingProgressBar;
    private float downX;
    private float downY;
    private long downPosition;
    private int downVolume;
    private AudioManager audioManager;

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private SurfaceTexture savedSurfaceTexture;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    /** Where this view sat before going fullscreen; null while on its normal screen. */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalScreen;
    private int normalOrientation;
    private boolean switchingScreen;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (currentState == STATE_PLAYING || currentState == STATE_PAUSE) {
                long position = getCurrentPositionWhenPlaying();
                long duration = getDuration();
                int percent = duration <= 0 ? 0 : (int) (position * 100 / duration);
                onProgress(percent, position, duration);
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public Jzvd(Context context) {
        super(context);
        init(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        startButton = findViewById(R.id.start);
        fullscreenButton = findViewById(R.id.fullscreen);
        progressBar = findViewById(R.id.bottom_seek_progress);
        currentTimeTextView = findViewById(R.id.current);
        totalTimeTextView = findViewById(R.id.total);
        bottomContainer = findViewById(R.id.layout_bottom);
        textureViewContainer = findViewById(R.id.surface_container);
        topContainer = findViewById(R.id.layout_top);
        thumbImageView = findViewById(R.id.thumb);

        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setOnTouchListener(this);
        bottomContainer.setOnClickListener(this);
        textureViewContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setUp(String url, String originUrl, String title, int screen) {
        setUp(new PageDrawer(url, originUrl, title), screen);
    }

    /**
     * Shows the source on the given screen in the normal state. The same URL again only changes
     * the screen: playback goes on, which is how this view moves in and out of fullscreen.
     */
    public void setUp(PageDrawer source, int screen) {
        if (dataSource != null && source.getUrl() != null && source.getUrl().equals(dataSource.getUrl())) {
            currentScreen = screen;
            switchingScreen = false;
            return;
        }
        if (VideoManager.getCurrentPlayer() == this) {
            onCompletion();
        }
        dataSource = source;
        currentScreen = screen;
        switchingScreen = false;
        onStateNormal();
    }

    public void setEnableTouchGesture(boolean enabled) {
        touchGestureEnabled = enabled;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        videoListener = listener;
    }

    public void setJzUserAction(JzUserAction action) {
        jzUserAction = action;
    }

    /** Tells the user-action listener what happened, with the URL and the screen. */
    public void onEvent(int type) {
        if (jzUserAction != null && dataSource != null) {
            jzUserAction.onEvent(type, dataSource.getUrl(), currentScreen);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start || id == R.id.tv_resume_play) {
            if (dataSource == null || dataSource.urlList.isEmpty() || dataSource.getUrl() == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == STATE_NORMAL) {
                String url = dataSource.getUrl();
                if (!url.startsWith("file") && !url.startsWith("/")
                        && !ChapterLoader.isWifi(getContext()) && !wifiTipConfirmed) {
                    showWifiDialog();
                    return;
                }
                startVideo();
                onEvent(JzUserAction.ON_CLICK_START_ICON);
            } else if (currentState == STATE_PLAYING) {
                onEvent(JzUserAction.ON_CLICK_PAUSE);
                pauseVideo();
            } else if (currentState == STATE_PAUSE) {
                onEvent(JzUserAction.ON_CLICK_RESUME);
                resumeVideo();
            } else if (currentState == STATE_AUTO_COMPLETE) {
                onEvent(JzUserAction.ON_CLICK_START_AUTO_COMPLETE);
                startVideo();
            } else if (currentState == STATE_ERROR) {
                onEvent(JzUserAction.ON_CLICK_START_ERROR);
                startVideo();
            }
        } else if (id == R.id.fullscreen) {
            if (currentState == STATE_AUTO_COMPLETE) {
                return;
            }
            if (currentScreen == SCREEN_FULLSCREEN) {
                backPress();
            } else {
                onEvent(JzUserAction.ON_ENTER_FULLSCREEN);
                gotoScreenFullscreen();
            }
        }
    }

    /**
     * Drags on the video, in fullscreen and while gestures are enabled: sideways seeks, up and
     * down on the right half sets the volume. Never consumes the touch, so taps still click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.surface_container || !touchGestureEnabled || currentScreen != SCREEN_FULLSCREEN) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                changingPosition = false;
                changingVolume = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                if (!changingPosition && !changingVolume
                        && (Math.abs(dx) > THRESHOLD || Math.abs(dy) > THRESHOLD)) {
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        if (currentState == STATE_PLAYING || currentState == STATE_PAUSE) {
                            changingPosition = true;
                            downPosition = getCurrentPositionWhenPlaying();
                            removeCallbacks(progressUpdater);
                        }
                    } else if (downX > getWidth() / 2f) {
                        changingVolume = true;
                        downVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                if (changingPosition) {
                    long duration = getDuration();
                    long target = downPosition + (long) (duration * dx / Math.max(1, getWidth()));
                    seekTimePosition = Math.max(0, Math.min(duration, target));
                    currentTimeTextView.setText(stringForTime(seekTimePosition));
                    if (duration > 0) {
                        progressBar.setProgress((int) (seekTimePosition * 100 / duration));
                    }
                }
                if (changingVolume) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int delta = (int) (-dy * 3 * max / Math.max(1, getHeight()));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            Math.max(0, Math.min(max, downVolume + delta)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (changingPosition) {
                    seekTo(seekTimePosition);
                    onEvent(JzUserAction.ON_SEEK_POSITION);
                    startProgressUpdates();
                }
                break;
        }
        return false;
    }

    /** Stops any other video, then opens this view's source on a new surface. */
    public void startVideo() {
        Jzvd current = VideoManager.getCurrentPlayer();
        if (current != null && current != this) {
            current.onCompletion();
        }
        VideoManager.setCurrentPlayer(this);
        initTextureView();
        addTextureView();
        VideoReporter.report(dataSource);
        setKeepScreenOn(true);
        onStatePreparing();
    }

    /** Pauses the video if it plays. */
    public void pauseVideo() {
        if (currentState == STATE_PLAYING && mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            onStatePause();
        }
    }

    private void resumeVideo() {
        if (currentState == STATE_PAUSE && mediaPlayer != null && prepared) {
            mediaPlayer.start();
            onStatePlaying();
        }
    }

    /** Drops the old surface and makes a new TextureView; its surface opens the reported source. */
    public void initTextureView() {
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
        }
        releaseSurface();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new SurfaceListener());
        textureView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                fitVideo();
            }
        });
    }

    public void addTextureView() {
        if (textureView.getParent() == null) {
            textureViewContainer.addView(textureView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    /** Plays another URL of the source, from the given position. */
    public void changeUrl(int urlIndex, long seekToInAdvance) {
        if (dataSource == null || urlIndex < 0 || urlIndex >= dataSource.urlList.size()) {
            return;
        }
        dataSource.currentUrlIndex = urlIndex;
        this.seekToInAdvance = seekToInAdvance;
        if (savedSurfaceTexture == null) {
            startVideo();
            return;
        }
        currentState = STATE_PREPARING_CHANGING_URL;
        VideoReporter.report(dataSource);
        openSource();
    }

    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    private long getCurrentPositionWhenPlaying() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    private void seekTo(long position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    /** Shown before playing over mobile data; the subclass shows the dialog. */
    public void showWifiDialog() {
    }

    // ---- States: each hook sets the state; subclasses redraw after calling super. ----

    public void onStateNormal() {
        currentState = STATE_NORMAL;
        removeCallbacks(progressUpdater);
    }

    public void onStatePreparing() {
        currentState = STATE_PREPARING;
        resetProgressAndTime();
    }

    public void onStatePlaying() {
        currentState = STATE_PLAYING;
        startProgressUpdates();
    }

    public void onStatePause() {
        currentState = STATE_PAUSE;
        startProgressUpdates();
    }

    public void onStateError() {
        currentState = STATE_ERROR;
        removeCallbacks(progressUpdater);
    }

    public void onStateAutoComplete() {
        currentState = STATE_AUTO_COMPLETE;
        removeCallbacks(progressUpdater);
        progressBar.setProgress(100);
        currentTimeTextView.setText(totalTimeTextView.getText());
    }

    /** Runs the state hook again, so the subclass redraws it (after a screen change). */
    private void redrawState(int state) {
        switch (state) {
            case STATE_NORMAL:
                onStateNormal();
                break;
            case STATE_PREPARING:
            case STATE_PREPARING_CHANGING_URL:
                onStatePreparing();
                currentState = state;
                break;
            case STATE_PLAYING:
                onStatePlaying();
                break;
            case STATE_PAUSE:
                onStatePause();
                break;
            case STATE_AUTO_COMPLETE:
                onStateAutoComplete();
                break;
            case STATE_ERROR:
                onStateError();
                break;
        }
    }

    // ---- Player events ----

    /** The source is ready and has started: plays from the position asked in advance. */
    public void onPrepared() {
        if (seekToInAdvance > 0) {
            seekTo(seekToInAdvance);
            seekToInAdvance = 0;
        }
        onStatePlaying();
    }

    /** Buffering and other player news; the subclass shows them. */
    public void onInfo(int what, int extra) {
    }

    public void onError(int what, int extra) {
        // 38 and -38 are calls made in a wrong player state, not a broken video.
        if (what == 38 || what == -38 || extra == 38 || extra == -38) {
            return;
        }
        onStateError();
        releasePlayer();
    }

    /** The video played to its end. */
    public void onAutoCompletion() {
        onEvent(JzUserAction.ON_AUTO_COMPLETE);
        onStateAutoComplete();
        releasePlayer();
        setKeepScreenOn(false);
    }

    /** Stops this view's video: back to the normal state and screen, player released. */
    public void onCompletion() {
        removeCallbacks(progressUpdater);
        onStateNormal();
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
        }
        releasePlayer();
        releaseSurface();
        clearFloatScreen();
        setKeepScreenOn(false);
        if (VideoManager.getCurrentPlayer() == this) {
            VideoManager.setCurrentPlayer(null);
        }
    }

    // ---- Progress ----

    public void onProgress(int percent, long position, long duration) {
        if (!touchingProgressBar && !changingPosition) {
            if (percent != 0) {
                progressBar.setProgress(percent);
            }
            if (position != 0) {
                currentTimeTextView.setText(stringForTime(position));
            }
        }
        totalTimeTextView.setText(stringForTime(duration));
    }

    public void setBufferProgress(int bufferProgress) {
        if (bufferProgress != 0) {
            progressBar.setSecondaryProgress(bufferProgress);
        }
    }

    public void resetProgressAndTime() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeTextView.setText(stringForTime(0));
        totalTimeTextView.setText(stringForTime(0));
    }

    private void startProgressUpdates() {
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touchingProgressBar = true;
        removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touchingProgressBar = false;
        if (currentState != STATE_PLAYING && currentState != STATE_PAUSE) {
            return;
        }
        onEvent(JzUserAction.ON_SEEK_POSITION);
        seekTo(seekBar.getProgress() * getDuration() / 100);
        startProgressUpdates();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            currentTimeTextView.setText(stringForTime(progress * getDuration() / 100));
        }
    }

    // ---- Screens ----

    /** Moves this view over the whole window, in landscape. */
    public void gotoScreenFullscreen() {
        Activity activity = scanForActivity(getContext());
        if (activity == null || dataSource == null || !(getParent() instanceof ViewGroup) || normalParent != null) {
            return;
        }
        VideoManager.setCurrentPlayer(this);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalScreen = currentScreen;
        normalOrientation = activity.getRequestedOrientation();
        switchingScreen = true;
        normalParent.removeView(this);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Set up for the new screen once the window has laid the view out.
        post(new Runnable() {
            @Override
            public void run() {
                if (normalParent == null) {
                    return;
                }
                setUp(dataSource, SCREEN_FULLSCREEN);
                redrawState(currentState);
            }
        });
    }

    /** Puts a fullscreen view back where it was, on its former screen. */
    public void clearFloatScreen() {
        if (normalParent == null) {
            return;
        }
        Activity activity = scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(normalOrientation);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = normalParent;
        normalParent = null;
        parent.addView(this, Math.min(normalIndex, parent.getChildCount()), normalParams);
        setUp(dataSource, normalScreen);
        redrawState(currentState);
    }

    // ---- All players ----

    /** Stops the video that plays, if any. */
    public static void releaseAllVideos() {
        pausedByPauseAll = false;
        Jzvd current = VideoManager.getCurrentPlayer();
        if (current != null) {
            current.onCompletion();
        }
    }

    /**
     * Leaves fullscreen if the current player is in it; true when the back press was used. A back
     * press during a screen change waits for the view's next setUp.
     */
    public static boolean backPress() {
        Jzvd current = VideoManager.getCurrentPlayer();
        if (current == null) {
            return false;
        }
        if (current.switchingScreen) {
            current.pendingBackPress = true;
            return true;
        }
        if (current.currentScreen == SCREEN_FULLSCREEN || current.currentScreen == SCREEN_TINY) {
            current.onEvent(JzUserAction.ON_QUIT_FULLSCREEN);
            current.clearFloatScreen();
            return true;
        }
        return false;
    }

    /** Pauses the playing video (e.g. while it is scrolled out of sight). */
    public static void pauseAll() {
        Jzvd current = VideoManager.getCurrentPlayer();
        if (current != null && current.currentState == STATE_PLAYING) {
            current.pauseVideo();
            pausedByPauseAll = true;
        }
    }

    /** Resumes the video that pauseAll paused; a pause by the user stays. */
    public static void resumeAll() {
        Jzvd current = VideoManager.getCurrentPlayer();
        if (pausedByPauseAll && current != null) {
            current.resumeVideo();
        }
        pausedByPauseAll = false;
    }

    // ---- The media player ----

    private void openSource() {
        PageDrawer source = VideoReporter.getSource();
        if (source == null || source.getUrl() == null || savedSurfaceTexture == null) {
            return;
        }
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                mp.start();
                Jzvd.this.onPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    onAutoCompletion();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer) {
                    setBufferProgress(percent);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    Jzvd.this.onError(what, extra);
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    Jzvd.this.onInfo(what, extra);
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                fitVideo();
            }
        });
        try {
            player.setDataSource(source.getUrl());
            if (surface == null) {
                surface = new Surface(savedSurfaceTexture);
            }
            player.setSurface(surface);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (savedSurfaceTexture != null) {
            savedSurfaceTexture.release();
            savedSurfaceTexture = null;
        }
        videoWidth = 0;
        videoHeight = 0;
    }

    /** Scales the picture inside the texture view so it keeps the video's shape. */
    private void fitVideo() {
        if (textureView == null || videoWidth == 0 || videoHeight == 0
                || textureView.getWidth() == 0 || textureView.getHeight() == 0) {
            return;
        }
        float viewWidth = textureView.getWidth();
        float viewHeight = textureView.getHeight();
        float videoRatio = (float) videoWidth / videoHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        if (viewWidth / viewHeight > videoRatio) {
            scaleX = viewHeight * videoRatio / viewWidth;
        } else {
            scaleY = viewWidth / videoRatio / viewHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        textureView.setTransform(matrix);
    }

    /**
     * Keeps the first surface across moves between windows: the player goes on drawing into it
     * while the view is detached and re-attached.
     */
    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (savedSurfaceTexture == null) {
                savedSurfaceTexture = surfaceTexture;
                openSource();
            } else if (textureView != null && textureView.getSurfaceTexture() != savedSurfaceTexture) {
                textureView.setSurfaceTexture(savedSurfaceTexture);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return savedSurfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }

    private static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static String stringForTime(long timeMs) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Clicks on the player's own buttons, for the page that shows it. */
    public interface OnVideoClickListener {
        /** The sound button was tapped: the screen the player is on, and whether it is now muted. */
        void onVideoClick(int screen, boolean muted);

        /** The "add to shelf and read" button of the pause layer was tapped. */
        void onReadClick();
    }
}
