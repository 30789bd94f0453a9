/*
 * Drives the app as a user would, from WelcomeActivity to MainActivity and then to AboutActivity,
 * against a StubBackendServer whose address is passed in a system property. setUp resets the
 * process-wide state first and sets the preferences so the start shows no dialogs. It then runs
 * the application's onCreate again so the app picks up this test's settings. waitUntil advances
 * the main looper step by step while background requests complete, and each asynchronous check
 * relies on it.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The About page from the app's start: version, contact details from the backend, update check, policy link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutPageTest {

    /**
     * A new server is created and started for each test, and tearDown stops it.
     */
    private StubBackendServer server;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, before the server, the preferences or onCreate touch the
        // process-wide objects.
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        // Port 0 lets the system pick a free port, and getUrl then reports the address actually
        // bound.
        server.start(0);
        // Set before onCreate is called again below.
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(false);
        ReaderPrefs.setLauncherRequestPermission(true);
        ReaderPrefs.setCloseOpenScreenV3(0);
        // Empty values, so no account from an earlier test carries over.
        User.get().saveAccount("", "", null);
        // Runs the application's start-up again with this test's property and preferences in
        // place.
        RuntimeEnvironment.getApplication().onCreate();
        // Granted before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // The property is cleared and the server stopped, so the next test starts with its own.
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void aboutShowsVersionAndContactsChecksForUpdateAndOpensThePolicy() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity starts its next activity only after background work, so the test waits
        // for that intent and then builds MainActivity from it.
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();

        // Started from MainActivity, as the app's own navigation would do.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(main, AboutActivity.class)).setup().get();
        assertEquals("220112", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // The contact details come from the backend, so the test waits for the email; the website
        // is checked once the email is shown.
        waitUntil(() -> "service@zennora.example".equals(((TextView) about.findViewById(R.id.txt_email)).getText().toString()));
        assertEquals("www.zennora.example", ((TextView) about.findViewById(R.id.txt_website)).getText().toString());

        // The data set's latest version is the app's own: no update is offered.
        about.findViewById(R.id.btn_update).performClick();
        // The update check answers asynchronously, so the test waits for the expected toast.
        waitUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        about.findViewById(R.id.about_us_policy_url).performClick();
        // The policy tap starts the web page, and the address it must load travels in the
        // WEBVIEW_URL extra.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertNotNull(web);
        assertEquals("https://pages.example/static/read/i/policy_wan.html",
                web.getStringExtra("wkwnreader.intent.extra.WEBVIEW_URL"));
    }

    /**
     * Gives up after 45 s of real time and throws AssertionError. An exception thrown by the
     * condition is passed on unchanged.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 45_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper's clock forward by 100 ms, which runs delayed tasks
            // and results posted from other threads. The 30 ms real sleep afterwards lets the
            // worker threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }
}
