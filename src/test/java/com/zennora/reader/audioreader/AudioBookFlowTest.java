package com.zennora.reader.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.WelcomeActivity;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.audioreader.activity.AudioReaderActivity;
import com.zennora.reader.audioreader.model.TimingOption;
import com.zennora.reader.audioreader.service.AudioService;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J23, audio books, from the app's start against the stand-in backend: MainActivity opens the
 * audio page as ActivityNavigator.openAudioReader does; the page binds the AudioService, which
 * loads the chapter's audio from the backend and plays it through its MediaPlayer. Robolectric's
 * media player stands for the device's decoder: it is told each served sound file's length
 * (read from the WAV the backend sends) or, for a file the backend has not, that it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBookFlowTest {
    private static final long WAIT_MS = 30_000;
    private static final int[][] CHAPTERS = {{801, 811}, {801, 812}, {801, 813}, {802, 821}, {802, 822}};

    private StubBackendServer server;
    private ServiceController<AudioService> service;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        // List pages of earlier tests bound the audio service of their app, which Robolectric has let go.
        AudioPlayerManager.stopService();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(false);
        ReaderPrefs.setLauncherRequestPermission(true);
        RuntimeEnvironment.getApplication().onCreate();
        // Robolectric's clock starts again in each test, the last tap's time (a static) does not:
        // it is set to now.
        ClickUtils.isFastClick(Long.MIN_VALUE);
        for (int[] chapter : CHAPTERS) {
            decoderKnows(server.getUrl() + "audio/" + chapter[0] + "/" + chapter[1] + ".wav");
        }
        // The system creates the service the app starts and binds.
        service = Robolectric.buildService(AudioService.class).create();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        AudioPlayerManager.setTimingOption(null);
        AudioPlayerManager.stopService();
        service.destroy();
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void openingAnAudioBookPlaysItsChaptersShowsThemAndStoresTheProgress() throws Exception {
        AudioReaderActivity page = openAudioBook(801);
        // the service starts when the first chapter is to play, after the page has loaded the book
        Intent started = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
        assertPlaying(811);
        assertEquals("山海行记（有声版）", text(page, R.id.head_audio_reader_book_name));
        assertTrue(page.findViewById(R.id.head_audio_reader_start_pause).isSelected());
        waitFor(() -> "共 3 章".equals(text(page, R.id.head_audio_reader_book_chapter_name)));
        assertEquals("第一回 出山", notificationText(R.id.tv_title));
        // The ad places ask their ad source, which has no ad: they stay hidden.
        assertEquals(View.GONE, page.findViewById(R.id.bottom_audio_reader_adView).getVisibility());

        click(page, R.id.head_audio_reader_next);
        assertPlaying(812);
        assertEquals("第二回 渡口", notificationText(R.id.tv_title));
        assertEquals(812, BookCachePresenter.getInstance().getReadStatus(801).ting_chapter_id);

        // The notification's buttons: next, previous, then play/pause.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("reader.android.intent.action.NEXT"));
        assertPlaying(813);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("reader.android.intent.action.PREVIOUS"));
        assertPlaying(812);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("reader.android.intent.action.PLAY_STATE_CHANED"));
        idle(100);
        assertTrue(AudioPlayerManager.isPaused());
        assertFalse(page.findViewById(R.id.head_audio_reader_start_pause).isSelected());
        assertEquals(812, BookCachePresenter.getInstance().getReadStatus(801).ting_chapter_id);
        // Speed 1.5x chosen in the page's dialog is kept for the book.
        click(page, R.id.head_audio_reader_book_speed);
        chooseRow("1.50x");
        assertEquals("1.5倍速", text(page, R.id.head_audio_reader_book_speed));
        assertEquals(6, ReaderSettings.getInstance().getAudioBookSpeed(801));
        // Seek: the position moves to the share of the chapter asked for.
        AudioPlayerManager.seekTo(AudioPlayerManager.progressToPosition(50));
        idle(100);
        assertEquals(2500, AudioPlayerManager.getPosition());
        System.out.println("audio page: " + text(page, R.id.head_audio_reader_book_name) + ", "
                + text(page, R.id.head_audio_reader_book_chapter_name) + ", playing "
                + AudioPlayerManager.getCurrentChapter().getChapterName() + ", notification " + notificationText(R.id.tv_title));
    }

    @Test
    public void chaptersPlayOnUntilTheLastAndTheFocusAndTheTimersStopPlaying() throws Exception {
        AudioReaderActivity page = openAudioBook(801);
        assertPlaying(811);
        // Focus lost pauses, focus back resumes.
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(AudioPlayerManager.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(AudioPlayerManager.isPlaying());
        // A finished chapter moves on to the next.
        idle(4_100);
        assertPlaying(812);
        // "Stop after this chapter": the chapter ends and nothing more plays.
        click(page, R.id.head_audio_reader_timing_btn);
        chooseRow("听完当前章");
        idle(5_100);
        assertEquals(812, AudioPlayerManager.getCurrentChapter().getChapterId());
        assertFalse(AudioPlayerManager.isPlaying());
        // A count-down of 2 s pauses the playing chapter.
        AudioPlayerManager.playNext();
        assertPlaying(813);
        AudioPlayerManager.setTimingOption(new TimingOption(2, 2, 2_000));
        idle(2_100);
        assertTrue(AudioPlayerManager.isPaused());
        // After the last chapter playing stops.
        AudioPlayerManager.togglePlayPause();
        idle(6_100);
        assertEquals(813, AudioPlayerManager.getCurrentChapter().getChapterId());
        assertEquals(6, AudioPlayerManager.getStatus());
    }

    @Test
    public void aChapterWhoseAudioFailsOrIsMissingShowsTheErrorState() throws Exception {
        AudioReaderActivity page = openAudioBook(802);
        assertPlaying(821);
        click(page, R.id.head_audio_reader_next);
        // The backend has no sound file for 822: the player fails and the page says so.
        waitFor(() -> AudioPlayerManager.getStatus() == 0 && ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.network_exception_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(page.findViewById(R.id.head_audio_reader_start_pause).isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.head_audio_reader_start_pause).getVisibility());
        // A chapter the book does not have: the backend answers an error and nothing plays.
        ShadowToast.reset();
        AudioPlayerManager.play(com.zennora.reader.audioreader.model.AudioChapterInfo.create(802, 899, null));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(AudioPlayerManager.isPlaying());
    }

    /** The app's start to MainActivity, then the audio page of the book as the app opens it. */
    private AudioReaderActivity openAudioBook(int bookId) throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Intent main = waitFor(() -> shadowOf(welcome).getNextStartedActivity());
        MainActivity mainActivity = start(MainActivity.class, main);
        ActivityNavigator.openAudioReader(mainActivity, bookId);
        Intent audio = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(AudioReaderActivity.class.getName(), audio.getComponent().getClassName());
        return start(AudioReaderActivity.class, audio);
    }

    private void assertPlaying(int chapterId) throws Exception {
        waitFor(() -> AudioPlayerManager.isPlaying() && AudioPlayerManager.getCurrentChapter().getChapterId() == chapterId);
    }

    /** The decoder stand-in learns the length of the WAV the backend serves (8000 bytes a second), or that it fails. */
    private static void decoderKnows(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("no audio"));
            return;
        }
        try (InputStream in = connection.getInputStream()) {
            int millis = (in.readAllBytes().length - 44) / 8;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 10));
        }
    }

    /** Clicks the row of the option dialog showing that has this text. */
    private static void chooseRow(String label) {
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.option_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private String notificationText(int id) {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("the service shows its notification", notification);
        Context app = RuntimeEnvironment.getApplication();
        View view = notification.bigContentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A click a second after the last, as a user's (the page drops too fast ones). */
    private static void click(Activity activity, int id) {
        idle(1_000);
        activity.findViewById(id).performClick();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper in small steps while the background requests answer, until done gives true or an object. */
    private static <T> T waitFor(Callable<T> done) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = done.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting; player status " + AudioPlayerManager.getStatus());
    }
}
