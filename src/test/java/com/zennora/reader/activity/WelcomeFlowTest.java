package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J1, the start as a phone runs it, against the stand-in backend on 127.0.0.1: WelcomeActivity
 * (the launcher) shows the privacy dialog; agreeing asks for the permissions, authorizes the
 * device with the backend and opens MainActivity with its tabs. A later start skips the dialog
 * and asks for a splash ad, which answers "no ad", then opens MainActivity. Refusing in the
 * privacy dialog shows the warm tips dialog; refusing there too closes the page with nothing
 * started, agreeing there goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WelcomeFlowTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Longest real wait for the next page: over a request's connect and read timeouts (5 s + 15 s). */
    private static final long WAIT_MS = 45_000;

    private StubBackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // Robolectric keeps loaded classes between tests, and PrefConfig and ReaderSettings keep
        // the stores of the first test's app in static fields, so an earlier test's consent or
        // first open would remain. Each test starts as a new install: nothing stored, then the
        // app's start (made by Robolectric before this reset) runs again on that.
        PrefConfig.setHasAgreeProvancy(false);
        PrefConfig.setHasAgreeServiceProvancy(false);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(true);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void firstStartAgreeingOpensMainActivityWithItsTabs() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy dialog shows on a first start", privacy);
        assertTrue(privacy.isShowing());
        // While it shows, consent is pending: requests say privancy-status 0.
        assertFalse(PrefConfig.isPrivacyCheckPassed());
        // Nothing is asked or started before consent.
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        idle(6_000);
        assertNull("without consent the page waits", shadowOf(welcome).peekNextStartedActivity());
        assertFalse(welcome.isFinishing());

        privacy.findViewById(R.id.privacy_agree_new).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(PrefConfig.isHasAgreeProvancy());
        assertTrue(PrefConfig.isPrivacyCheckPassed());

        // The page asks for its two permissions through the system's dialog; the user grants them.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertNotNull("the page asks for its permissions", request);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(welcome).getNextStartedActivity().getAction());
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        for (int i = 0; i < granted.length; i++) {
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = waitForStartedActivity(welcome, WAIT_MS);
        assertNotNull("WelcomeActivity starts the next page", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The device was authorized by the backend (init state 2, done) and has its account.
        assertEquals(2, WKRApplication.get().getInitState());
        assertTrue(User.get().hasAccount());

        MainActivity main = start(MainActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        int[] tabs = {R.id.tab_bookshelf, R.id.tab_bookstore, R.id.tab_explore, R.id.tab_earn, R.id.tab_account};
        for (int id : tabs) {
            TextView tab = main.findViewById(id);
            assertEquals(View.VISIBLE, tab.getVisibility());
            assertTrue(tab.getText().length() > 0);
            assertTrue(tab.getWidth() > 0 && tab.getHeight() > 0);
        }
        assertTrue(main.findViewById(R.id.tab_bookshelf).isSelected());
        printTexts(main.getWindow().getDecorView());
        writePng(main.getWindow().getDecorView(), new File("target/main.png"));
    }

    @Test
    public void laterStartAsksForTheSplashAndWithNoAdOpensMainActivity() throws Exception {
        laterStart(0);
    }

    @Test
    public void laterStartWithTheSdkSplashAndNoAdOpensMainActivity() throws Exception {
        laterStart(1);
    }

    @Test
    public void withTheBackendUnreachableTheStartStillOpensMainActivity() throws Exception {
        server.stop();
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderPrefs.setLauncherRequestPermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);

        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Intent next = waitForStartedActivity(welcome, WAIT_MS);
        assertNotNull("WelcomeActivity starts the next page", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The authorization failed (init state -2) and the page said the network is missing.
        assertEquals(-2, WKRApplication.get().getInitState());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.internet_description).getVisibility());
    }

    @Test
    public void refusingTwiceClosesTheWelcomePageWithNothingStarted() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        shadowOf(Looper.getMainLooper()).idle();
        writePng(privacy.getWindow().getDecorView(), new File("target/privacy.png"));

        privacy.findViewById(R.id.privacy_cancel_new).performClick();
        assertFalse(privacy.isShowing());
        Dialog tips = ShadowDialog.getLatestDialog();
        assertNotSame("refusing shows the warm tips dialog", privacy, tips);
        assertTrue(tips.isShowing());
        assertFalse(welcome.isFinishing());

        tips.findViewById(R.id.warm_tips_disagree).performClick();
        idle(10_000);
        assertFalse(tips.isShowing());
        assertTrue(welcome.isFinishing());
        assertFalse(PrefConfig.isHasAgreeProvancy());
        assertFalse(PrefConfig.isPrivacyCheckPassed());
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        assertEquals(0, WKRApplication.get().getInitState());
    }

    @Test
    public void agreeingInTheWarmTipsDialogGoesOn() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_cancel_new).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();

        tips.findViewById(R.id.warm_tips_agree).performClick();
        assertFalse(tips.isShowing());
        assertTrue(PrefConfig.isHasAgreeProvancy());
        assertNotNull("agreeing goes on to the permissions", shadowOf(welcome).getLastRequestedPermission());
        assertFalse(welcome.isFinishing());
    }

    /**
     * A start after the user agreed and answered the permissions before: no dialog, and, as it
     * is not the first open, a splash ad is asked for from the source closeOpenScreen names
     * (0 the app's ad server, 1 the ad SDK), which has no ad.
     */
    private void laterStart(int closeOpenScreen) throws Exception {
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(false);
        ReaderPrefs.setLauncherRequestPermission(true);
        ReaderPrefs.setCloseOpenScreenV3(closeOpenScreen);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);

        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        assertNull("no privacy dialog once agreed", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(welcome).getLastRequestedPermission());

        Intent next = waitForStartedActivity(welcome, WAIT_MS);
        assertNotNull("WelcomeActivity starts the next page", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals(2, WKRApplication.get().getInitState());
        assertTrue(User.get().hasAccount());
        assertFalse(ReaderSettings.getInstance().isFirstOpen());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper's tasks and timers for ms of its clock. */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper (timers included) in steps while the background requests to the
     * backend answer, until the activity starts another one or timeoutMs of real time pass.
     */
    private static Intent waitForStartedActivity(Activity activity, long timeoutMs) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(200));
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Prints the texts on screen, as the README's start command shows them. */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("screen text: " + ((TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
