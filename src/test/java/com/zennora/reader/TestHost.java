package com.zennora.reader;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.reader.util.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What Robolectric, the app's host, resets between tests while the app's process-wide objects
 * keep it.
 */
public final class TestHost {
    private TestHost() {
    }

    /**
     * Robolectric empties the main looper after each test. EventBus's main-thread poster, left
     * waiting for a message of that looper, would deliver nothing more, so each test starts a new
     * default bus. ClickUtils keeps the last tap's time, on the clock Robolectric sets back for
     * each test, so a test's first taps would be taken as too fast: it is cleared. The router keeps
     * the first test's app, to which it would send the pages it opens; in debug mode it can let go
     * of it and start again with this test's app. The server's config read into memory is dropped,
     * its preferences being this test's.
     */
    public static void reset() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
        com.zennora.reader.util.ConfigStore.reload();
    }

    /**
     * Waits in real time, without moving the main looper's clock (whose timers keep the app's
     * worker pool busy), until the worker pool has run every task it was given: answers asked for
     * before a step are in before it.
     */
    public static void awaitWorkers() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) com.zennora.reader.application.WKRApplication.get().getWorkerPool();
        for (long end = System.currentTimeMillis() + 60_000; (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    /** Fails unless the view has a size and lies inside its window, where a user can see and tap it. */
    public static void assertOnScreen(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        android.view.View window = view.getRootView();
        org.junit.Assert.assertTrue(view + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        org.junit.Assert.assertTrue(view + " lies inside the window", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }
}
