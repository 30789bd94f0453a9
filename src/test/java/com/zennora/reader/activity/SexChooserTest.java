/*
 * Checks that a new user is shown the sex chooser once on MainActivity and that picking the second
 * option stores sex 2 and hides the account tab's dot. setUp starts a local backend on a free
 * port, points the app at it through a system property, presets consent and start flags, clears
 * the sex choice and reruns the app's onCreate so it reads them. The test starts WelcomeActivity,
 * waits for the intent it starts, builds MainActivity from that intent, then polls for the dialog
 * and taps it. tearDown destroys every activity still alive, clears the property and stops the
 * server.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.TypedReportDialog;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The sex chooser (ReportDialogHelper's dialog) that MainActivity shows once to a new user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SexChooserTest {

    /**
     * Real-time limit shared by startApp and waitUntil; it counts wall-clock milliseconds, not the
     * looper's clock.
     */
    private static final long WAIT_MS = 45_000;

    private StubBackendServer server;
    /**
     * start adds each controller here so that tearDown can take down every activity the test
     * built.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        // Port 0 lets the server take any free port; getUrl then gives the address handed to the
        // app on the next line.
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(false);
        ReaderPrefs.setLauncherRequestPermission(true);
        ReaderPrefs.setCloseOpenScreenV3(0);
        User.get().saveAccount("", "", null);
        // Both sex flags are reset before onCreate reruns, so the app starts with the choice not
        // yet made.
        PrefConfig.setHasShowSexSelect(false);
        WKRApplication.get().setSexSelectStatus(0);
        // Reruns the app's start after the values above are set, so that it reads them.
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Only activities still alive are taken down, always in pause, stop, destroy order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void newUserChoosesGirlsBooksInThePromptAndTheAccountDotGoes() throws Exception {
        MainActivity main = startApp();
        View badge = main.findViewById(R.id.tab_account_badge);
        // Both checks are needed: the latest dialog may be of another type, or a TypedReportDialog
        // that is not showing yet.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TypedReportDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(0, User.getInstance().getSex());

        // Sex changes from 0 to 2 only through this tap; the asserts below check the stored sex,
        // the app's select status and the hidden badge.
        chooser.findViewById(R.id.report_second_option).performClick();
        waitUntil(() -> !chooser.isShowing());
        assertEquals(2, User.getInstance().getSex());
        assertEquals(2, WKRApplication.get().getSexSelectStatus());
        assertEquals(View.GONE, badge.getVisibility());

        // Asked once only: a later check shows no new prompt.
        main.showNextDialog();
        // Identity check: showNextDialog created no newer dialog, and the old chooser stays
        // closed.
        assertTrue(ShadowDialog.getLatestDialog() == chooser);
        assertFalse(chooser.isShowing());
    }

    private MainActivity startApp() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Intent next = null;
        long end = System.currentTimeMillis() + WAIT_MS;
        // Each pass runs 200 ms of the looper's clock, then takes any started intent, then sleeps
        // 50 ms so background requests can answer; it stops at the first intent or after WAIT_MS
        // of real time, leaving next null.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(welcome).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(next);
        // MainActivity is built from the intent WelcomeActivity started, so it gets that intent's
        // extras.
        return start(MainActivity.class, next);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Polls condition with 100 ms of looper time and a 30 ms real sleep per pass, and throws
     * "timed out" once WAIT_MS of real time pass without it holding.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }
}
