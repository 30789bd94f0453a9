package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.util.ActivityNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J24: the Xiaoman campaign page opens from its app link for its place id; the ad SDK stand-in has
 * no campaign, so the page stays empty, its load ends and Back leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPagesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.zennora.reader.TestHost.reset();
    }

    @Test
    public void campaignLinkOpensTheEmptyCampaignPageAndBackLeavesIt() throws Exception {
        assertTrue(ActivityNavigator.openUrl(app, "wkwnreader://app/go/xmactivity?placeId=4021&from=2"));
        // The router runs its interceptors on its own threads, then starts the page on the main thread.
        Intent intent = null;
        for (int i = 0; i < 60 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(XMAdActActivity.class.getName(), intent.getComponent().getClassName());
        XMAdActActivity page = Robolectric.buildActivity(XMAdActActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        assertEquals(View.GONE, page.findViewById(R.id.progressbar).getVisibility());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // Without a place id there is no campaign to host; the page still closes on Back.
        XMAdActActivity empty = Robolectric.buildActivity(XMAdActActivity.class,
                new Intent(app, XMAdActActivity.class)).setup().get();
        assertNull(empty.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.progressbar).getVisibility());
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
