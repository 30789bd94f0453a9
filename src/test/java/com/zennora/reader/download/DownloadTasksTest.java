/*
 * Runs the download engine against a local backend server. First, four packages are added at once
 * to check the three-at-a-time limit, and each must land complete in the download directory. Then
 * a request for an absent file is followed until the task gives up. Download ends are posted to
 * the main looper, so the polls drain it before reading the task map. The install intent from a
 * finished download is fed to DownloadService to check that it opens the package installer.
 */
package com.zennora.reader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zennora.reader.config.AppDataManager;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * J25: app packages the backend serves download at most three at once, the rest waiting, with
 * their state in a notification; a finished one is offered to the installer; a missing file ends
 * failed after its retries.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTasksTest {
    private StubBackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StubBackendServer();
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        // The task map is static; clearing it keeps tasks from earlier tests out of the counts.
        DownLoadNotificationTask.taskMap.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fourDownloadsRunThreeAtOnceAndAFinishedOneIsInstalled() throws Exception {
        DownLoadNotificationTask tasks = DownLoadNotificationTask.getInstance();
        for (int i = 0; i < 4; i++) {
            tasks.addTask(new DownLoadTaskInfo(i, server.getUrl() + "files/reader-plugin.apk", "plugin" + i + ".apk"));
        }
        // The downloads run in the background; their ends come on the main looper, not run yet.
        waitUntil(() -> count(tasks, false) + count(tasks, true) == 4);
        // Before any download end has run to free a slot, the split must be three running and one
        // queued.
        assertEquals(3, count(tasks, false));
        assertEquals(1, count(tasks, true));

        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return tasks.getMap().isEmpty();
        });
        for (int i = 0; i < 4; i++) {
            // Each of the four files must be the full 20176 bytes the test expects the backend to
            // serve, not a partial download.
            assertEquals(20176, new File(AppDataManager.getDownloadDir() + "plugin" + i + ".apk").length());
        }
        // Only the first started service is checked. Running its intent through DownloadService
        // must start a VIEW activity with the package-archive MIME type on an .apk path.
        Intent install = shadowOf(app).getNextStartedService();
        assertEquals("install_application", install.getAction());
        Robolectric.buildService(DownloadService.class, install).startCommand(0, 1);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith(".apk"));
    }

    @Test
    public void aMissingFileEndsFailedAfterItsRetries() throws Exception {
        DownLoadTaskInfo info = new DownLoadTaskInfo(7, server.getUrl() + "files/no-such.apk", "missing.apk");
        // Sets tryTime to zero before the task is added, so the test follows the retries from a
        // known starting count until isDead is set.
        info.tryTime = 0;
        DownLoadNotificationTask.getInstance().addTask(info);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return info.isDead;
        });
        // A dead task keeps the failure text that asks for a retry, is no longer marked as
        // downloading, and leaves no file behind.
        assertEquals("下载失败，请点击重试", info.state);
        assertFalse(info.isDowning);
        assertFalse(new File(AppDataManager.getDownloadDir() + "missing.apk").exists());
    }

    /** Tasks running (queued false) or queued for a free slot (true). */
    private static int count(DownLoadNotificationTask tasks, boolean queued) {
        int n = 0;
        for (DownLoadTaskInfo info : tasks.getMap().values()) {
            // A queued task must have isWaiting and isDowning both true and the state 等待下载. A
            // running task is any with isWaiting false. A task that is waiting but not in the
            // queued state counts as neither.
            n += (queued ? info.isWaiting && info.isDowning && "等待下载".equals(info.state) : !info.isWaiting) ? 1 : 0;
        }
        return n;
    }

    /**
     * Polls every 50 ms for up to 20 s of wall-clock time. When download ends are involved,
     * callers drain the main looper inside the condition.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
