package com.zennora.reader.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.LockScreenActivity;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.daemon.utils.BroadcastReceiverF;
import com.zennora.reader.daemon.utils.StatReceiverJ;
import com.zennora.reader.fragment.BookStoreFragment;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;

/**
 * What the app's start hooks up besides its pages: the lock-screen book store shown when the
 * screen turns off (J27), the in-package keep-alive broadcasts (J28) and app links through the
 * router (J29).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartHooksTest {
    private StubBackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // The receivers keep one instance a process, and Robolectric keeps classes between tests:
        // the app starts anew here, with no receiver from an earlier start.
        // (Robolectric hands each receiver one broadcast at a time: the looper runs the last
        // start's broadcasts first.)
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearRegisteredReceivers();
        BroadcastReceiverF.instance = null;
        StatReceiverJ.instance = null;
        // The router too keeps the first start's app; in debug mode it can be let go of.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void screenOffShowsTheLockScreenStoreOnlyWhenItsSettingIsOn() throws Exception {
        // The start signs the device in and takes the server's config, whose lock-screen store is on.
        WKRApplication.get().initApp("test");
        long end = System.currentTimeMillis() + 30_000;
        while (WKRApplication.get().getInitState() != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, PrefConfig.getLockscreenMallOn());
        PrefConfig.setLockscreenMallSettingOn(0);
        screenOff();
        assertNull("the user's setting is off", shadowOf(app).getNextStartedActivity());

        PrefConfig.setLockscreenMallSettingOn(1);
        screenOff();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        assertTrue(lock.getSupportFragmentManager().findFragmentById(R.id.store_container_fl) instanceof BookStoreFragment);
        // It lists the books of the store channel the config names.
        android.support.v7.widget.RecyclerView list = lock.findViewById(R.id.recycle_list);
        long loaded = System.currentTimeMillis() + 30_000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < loaded) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(list.getAdapter().getItemCount() > 0);
        lock.findViewById(R.id.unlockbtn_tv).performClick();
        assertTrue(lock.isFinishing());

        // Two shows a day at most (the config's lockscreen_mall_show_max).
        Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void keepAliveBroadcastsAreReportedAsStats() throws Exception {
        assertNotNull("the start registered the receivers and sent its start notice", BroadcastReceiverF.instance);
        HashMap<String, String> info = new HashMap<>();
        info.put("item_code", "daemon_alive");
        StatReceiverJ.sendStat(app, info);
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 20_000;
        while (server.getStatItems().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(server.getStatItems().toString(), server.getStatItems().contains("main_process_start"));
        assertTrue(server.getStatItems().contains("daemon_alive"));
    }

    @Test
    public void appLinkOpensItsPageWithTheLinksParameters() throws Exception {
        assertTrue(ActivityNavigator.openUrl(app, "wkwnreader://app/go/bookdetail?bookid=3&name=Moon"));
        Intent started = waitForStart();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("bookid", 0));
        assertEquals("Moon", started.getStringExtra("name"));

        // A path no page has opens nothing.
        ActivityNavigator.openUrl(app, "wkwnreader://app/go/nosuchpage?bookid=3");
        assertNull(waitForStart());
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The router runs its interceptors on its own threads, then starts the page on the main thread. */
    private Intent waitForStart() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            looper.idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }
}
