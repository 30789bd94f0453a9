/*
 * Runs real downloads through DownLoadNotificationTask against two local servers and checks what
 * DownloadManagerActivity shows and does with them. One task is fetched in full from the backend
 * server and finishes. A second points at a socket that accepts the connection but never replies,
 * so it stays in progress through the pause, resume and delete steps. The page's expandable list
 * is read through its adapter, where the test expects unfinished downloads in group 0 and finished
 * ones in group 1. Last, the install banner must offer the finished package and pass it to the
 * install service.
 */
package com.zennora.reader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.AppOutsideInstallActivity;
import com.zennora.reader.activity.DownloadManagerActivity;
import com.zennora.reader.util.DownloadRecordManager;
import com.zennora.reader.view.WkListView;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * J25: the downloads the engine runs are listed in the download manager with their state, where
 * they are paused, resumed and deleted; a finished app is offered by the install banner.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerPagesTest {
    /**
     * Serves the package file that the first task downloads in full.
     */
    private StubBackendServer server;
    /** Accepts a download and never answers, so it stays running. */
    private ServerSocket stall;
    /**
     * Holds every connection the stall socket has accepted, so tearDown can close them. It is a
     * copy-on-write list because the accept thread adds to it while the test thread later iterates
     * it.
     */
    private final java.util.List<Socket> stalled = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        stall = new ServerSocket(0);
        // The accept loop runs on its own thread. It ends only when stall.close() in tearDown
        // makes accept throw, and the catch swallows that exception.
        new Thread(() -> {
            try {
                while (true) {
                    stalled.add(stall.accept());
                }
            } catch (Exception ignore) {
            }
        }).start();
        // Clears the static task map and every stored download record, so downloads left from
        // earlier tests do not change the page's child counts below.
        DownLoadNotificationTask.taskMap.clear();
        for (DownLoadTaskInfo info : DownloadRecordManager.getInstance().getAll()) {
            DownloadRecordManager.getInstance().remove(info.id);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Closing the listening socket first ends the accept thread. Then each accepted connection
        // is closed; otherwise the stalled download would keep it open.
        stall.close();
        for (Socket socket : stalled) {
            socket.close();
        }
        server.stop();
    }

    @Test
    public void engineDownloadsAreListedPausedResumedDeletedAndTheFinishedOneOffered() throws Exception {
        DownLoadNotificationTask tasks = DownLoadNotificationTask.getInstance();
        tasks.addTask(new DownLoadTaskInfo(900, server.getUrl() + "files/reader-plugin.apk", "reader-a.apk"));
        // The finished task leaves the map only after its completion has run on the main looper,
        // so each poll drains the looper first.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return tasks.getMap().isEmpty();
        });
        // Uses the stall socket's port: the request is accepted and never answered, so this task
        // stays at 0% while the page is tested.
        DownLoadTaskInfo slow = new DownLoadTaskInfo(901, "http://127.0.0.1:" + stall.getLocalPort() + "/b.apk", "reader-b.apk");
        tasks.addTask(slow);
        // Waits until the engine has given the task a FileDownloader, the handle that the pause
        // step later captures.
        waitUntil(() -> slow.downloadTask != null);

        ActivityController<DownloadManagerActivity> pageController = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        DownloadManagerActivity page = pageController.get();
        WkListView list = page.findViewById(R.id.explistview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Expects one child per group: the stalled task in group 0 and the finished one in group
        // 1.
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals("reader-b.apk", text(adapter, 0, R.id.tv_title));
        assertEquals("下载中 0%", text(adapter, 0, R.id.tv_state));
        assertEquals("reader-a.apk", text(adapter, 1, R.id.tv_title));
        assertEquals("下载完成", text(adapter, 1, R.id.tv_state));

        // The action button toggles. This first click pauses the running task, and the state text
        // shows 已暂停 at the same 0%.
        child(adapter, 0).findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(slow.isDowning);
        assertEquals("已暂停 0%", text(adapter, 0, R.id.tv_state));
        // Keeps the old downloader so the resume step can check that a new FileDownloader was made
        // instead of the old one being reused.
        FileDownloader stopped = slow.downloadTask;
        child(adapter, 0).findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(stopped, slow.downloadTask);
        assertEquals("下载中 0%", text(adapter, 0, R.id.tv_state));

        // Delete with nothing selected asks nothing; then the pending one is selected and deleted.
        page.findViewById(R.id.tv_edit).performClick();
        page.findViewById(R.id.load_deselect_all).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        child(adapter, 0).findViewById(R.id.cb_select).performClick();
        // The second press, with one row ticked, opens a confirmation AlertDialog; its positive
        // button carries out the delete.
        page.findViewById(R.id.load_deselect_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes asynchronously, so the looper is drained until group 0 is empty. The
        // task must also have left the engine's map while the finished one stays listed.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return adapter.getChildrenCount(0) == 0;
        });
        assertFalse(tasks.getMap().containsKey(901));
        assertEquals(1, adapter.getChildrenCount(1));
        // Closed, the page no longer follows the downloads.
        pageController.pause().stop().destroy();
        // Checked through the content resolver: once the activity is destroyed, no observer may
        // remain on DownloadsContract.CONTENT_URI.
        assertTrue(shadowOf(page.getContentResolver()).getContentObservers(DownloadsContract.CONTENT_URI).isEmpty());

        // The banner offers the finished app and a tap hands it to the installer.
        AppOutsideInstallActivity banner = Robolectric.buildActivity(AppOutsideInstallActivity.class).setup().get();
        // The banner shows the finished file's name without its .apk ending.
        assertEquals("reader-a", ((TextView) banner.findViewById(R.id.style1_app_name)).getText().toString());
        banner.findViewById(R.id.outside_banner_install_style1).performClick();
        // The tap starts a service, not an activity. Its intent carries the install_application
        // action and the finished file's name in the path extra.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("install_application", install.getAction());
        assertEquals("reader-a.apk", install.getStringExtra("path"));
        // After handing the file over, the banner closes itself and leaves the install list empty.
        assertTrue(banner.isFinishing());
        assertTrue(AdDownloadManager.getInstance().getInstallList().isEmpty());
    }

    /**
     * Builds a fresh view for the first child of a group, with no view to reuse, so each call
     * reflects the adapter's current data.
     */
    private static View child(ExpandableListAdapter adapter, int group) {
        return adapter.getChildView(group, 0, false, null, null);
    }

    private static String text(ExpandableListAdapter adapter, int group, int id) {
        return ((TextView) child(adapter, group).findViewById(id)).getText().toString();
    }

    /**
     * Polls the condition every 50 ms for up to 20 s of wall-clock time, then fails with "timed
     * out". When the condition depends on main-thread work, it must drain the looper itself.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
