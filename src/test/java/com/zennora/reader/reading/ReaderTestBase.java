/*
 * Starts the app against a fresh StubBackendServer and gives the flow tests helpers to move from
 * page to page. Before each test it resets the host, points HostSwitchConfig's property at the
 * server, marks consent and first open, grants two permissions and runs the application's onCreate
 * again. startMain runs WelcomeActivity until it starts another page and builds that page;
 * startNext does the same from any page. The wait helpers advance the main looper in 200 ms steps
 * while background replies arrive. Each built activity is kept so stopApp can destroy it.
 */
package com.zennora.reader.reading;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.WelcomeActivity;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app started as a user starts it, after consent, against the stand-in backend on
 * 127.0.0.1: WelcomeActivity signs the device in and opens MainActivity, from which the tests
 * go on through the app's own navigation.
 */
public abstract class ReaderTestBase {

    /**
     * Wall-clock limit for each wait helper before it gives up with null or false.
     */
    protected static final long WAIT_MS = 45_000;

    protected StubBackendServer server;
    /**
     * Every controller built through start, kept so stopApp can tear each activity down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // Consent and first-open flags are set before the application's onCreate runs, so startup
        // reads them already set.
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        PrefConfig.setNeedShowProvancy(false);
        ReaderSettings.getInstance().setFirstOpen(true);
        ReaderPrefs.setLauncherRequestPermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Runs after the preferences and permissions are in place, so the application's startup
        // sees them.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void stopApp() {
        for (ActivityController<?> controller : controllers) {
            // Activities already destroyed are skipped, so each is destroyed once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
        // Restores first open to true, as startApp sets it, so the next test starts from the same
        // state.
        ReaderSettings.getInstance().setFirstOpen(true);
    }

    /** WelcomeActivity to MainActivity, the device signed in. */
    protected MainActivity startMain() throws Exception {
        // The welcome page gets no intent; its first started intent is used to build MainActivity,
        // with the assert failing if none came within WAIT_MS.
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Intent next = waitForStartedActivity(welcome);
        assertNotNull("WelcomeActivity opens the main page", next);
        return start(MainActivity.class, next);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Starts the page the activity asked for (its last started intent), as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from) throws Exception {
        Intent next = waitForStartedActivity(from);
        assertNotNull("a page is opened", next);
        // The intent must name an explicit component: that class is loaded by name and built with
        // the same intent, so its extras reach the new page.
        return (T) start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    protected static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then, posted
        // delays included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while background requests answer, until the activity starts another. */
    protected static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // Peek checks without consuming, and get then removes the intent, so a later call sees
        // only newer starts. The sleep gives background threads time to answer between passes; the
        // result is null on timeout.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            idle(200);
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper while background requests answer, until the condition holds. */
    protected static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Same loop as waitForStartedActivity; the condition is checked only after an idle, so
        // even a state that already holds costs one 200 ms step.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            idle(200);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts shown under view, one per line, printed as the README's commands show them. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A TextView counts only if it is shown and non-empty; ViewGroups are walked depth-first
        // in child order. Example: a shown "A", an empty label and a shown "B" give "A", newline,
        // "B", newline.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
