/*
 * Plays a file served by a local StubBackendServer in a TomatoVideoView, with ShadowMediaPlayer
 * given a 5 s media that reports rendering start 100 ms in. It checks that a null title shows as
 * empty and that the first tap on the cover only raises the mobile-data prompt. Accepting the
 * prompt and supplying a surface must bring the view to playing with its title group visible.
 * Three more seconds of main looper time must then hide that group.
 */
package com.zennora.reader.wkvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;

/**
 * J24, video: the titled player view (no first-commit page creates one; set up here as
 * WkVideoViewTest sets up its sibling) plays a video the stand-in backend serves, shows its title
 * group and hides it three seconds into playback. ShadowMediaPlayer stands for the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class TomatoVideoViewTest {

    private StubBackendServer server;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
    }

    @After
    public void tearDown() {
        // Releases all players and clears the static prompt flag, so the next test starts with the
        // prompt not yet shown.
        Jzvd.releaseAllVideos();
        Jzvd.WIFI_TIP_DIALOG_SHOWED = false;
        server.stop();
    }

    @Test
    public void aServedVideoPlaysUnderItsTitleGroup() throws Exception {
        String url = server.getUrl() + "files/trailer.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The same info is registered for the data source with and without an empty header map, so
        // either lookup the player makes finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url, new HashMap<String, String>()), info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TomatoVideoView video = new TomatoVideoView(activity);
        activity.setContentView(video);
        video.setUp(url, url, "", Jzvd.SCREEN_WINDOW_LIST);
        // No title is shown as an empty one.
        video.setVideoTitle(null);
        assertEquals("", ((TextView) video.findViewById(R.id.tv_title)).getText().toString());
        video.setVideoTitle("山海行记 预告");

        // Off Wi-Fi a tap on the cover asks before using mobile data; the user goes on.
        video.thumbView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The state is still normal after the tap: the prompt is up, and nothing starts until its
        // positive button is pressed.
        assertEquals(Jzvd.CURRENT_STATE_NORMAL, video.currentState);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextureView texture = (TextureView) video.textureViewContainer.getChildAt(0);
        // The listener is called directly with a new SurfaceTexture of 16 by 9, handing the player
        // a surface.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 9);
        // Up to 50 rounds of about 100 ms, each running the media handler thread's looper and then
        // the main looper, so messages between the two get delivered until the state reaches
        // playing.
        for (int i = 0; i < 50 && video.currentState != Jzvd.CURRENT_STATE_PLAYING; i++) {
            Thread.sleep(100);
            shadowOf(JZMediaManager.instance().mMediaHandlerThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Jzvd.CURRENT_STATE_PLAYING, video.currentState);
        View titleGroup = video.findViewById(R.id.fl_title_group);
        assertEquals(View.VISIBLE, titleGroup.getVisibility());
        assertEquals("山海行记 预告", ((TextView) video.findViewById(R.id.tv_title)).getText().toString());

        // Three more seconds of looper time must hide the title group.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, titleGroup.getVisibility());
    }
}
