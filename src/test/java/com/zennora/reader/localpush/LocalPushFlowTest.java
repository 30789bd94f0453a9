/*
 * Checks the push windows the app opens on a CONNECTIVITY_ACTION broadcast, with a
 * StubBackendServer answering the push requests. setUp replays the app's start: it clears the
 * registered receivers and the two receivers' static instances, resets ARouter and calls onCreate
 * again, then drains the activities that start opened, so nextStarted sees only push windows.
 * nextStarted polls for up to 30 seconds, idling the main looper 200 ms at a time, because the
 * push requests answer on other threads.
 */
package com.zennora.reader.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.novel.reader.lian.R;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.daemon.utils.BroadcastReceiverF;
import com.zennora.reader.daemon.utils.StatReceiverJ;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * J26: a network change asks the push server for its local push and strong remind and opens
 * their windows; each shows what the server sent, and a click opens the book it carries.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushFlowTest {
    /**
     * Started fresh per test; its URL goes into the backend property.
     */
    private StubBackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        // Runs main-looper work queued so far before the receivers are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearRegisteredReceivers();
        // With the static instances null, onCreate builds and registers new receivers.
        BroadcastReceiverF.instance = null;
        StatReceiverJ.instance = null;
        // ARouter's destroy works only in debug mode, so openDebug comes first; destroy then lets
        // onCreate initialise it again.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty loop pops each start the app's onCreate recorded.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void networkChangeShowsThePushedBooksAndAClickOpensOne() throws Exception {
        // Consent is given; without it no push opens, as the second test shows.
        PrefConfig.setHasAgreeProvancy(true);
        Intent push = networkChange();
        Intent remind = nextStarted();
        // The two windows may start in either order, so the intents are swapped until push holds
        // the net-change page.
        if (push.getComponent().getClassName().equals(PushStrongRemindActivity.class.getName())) {
            Intent first = push;
            push = remind;
            remind = first;
        }
        assertEquals(NetChangePushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(PushStrongRemindActivity.class.getName(), remind.getComponent().getClassName());

        NetChangePushActivity page = Robolectric.buildActivity(NetChangePushActivity.class, push).setup().get();
        assertEquals("欢迎回来", ((TextView) page.findViewById(R.id.tv_welcome)).getText().toString());
        // Book 999 of the push is not in the data set: three covers show.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_book_3).getVisibility());
        // The second cover opens book 2's detail page and finishes the push page.
        page.findViewById(R.id.iv_book_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent book = nextStarted();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(2, book.getIntExtra("bookid", 0));
        assertTrue(page.isFinishing());

        PushStrongRemindActivity strong = Robolectric.buildActivity(PushStrongRemindActivity.class, remind).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The strong remind shows the server's title, and its close button finishes it.
        assertEquals("今日推荐", ((TextView) strong.findViewById(R.id.tv_remind_title)).getText().toString());
        strong.findViewById(R.id.iv_remind_close).performClick();
        assertTrue(strong.isFinishing());

        // Both were reported back as shown: the next network change brings the text dialog, and
        // its confirm button opens its book.
        Thread.sleep(1500);
        // A second network change brings the text dialog only; nothing else is started.
        Intent dialog = networkChange();
        assertEquals(PushDialogRemindActivity.class.getName(), dialog.getComponent().getClassName());
        assertNull(nextStartedOrNull());
        Activity text = Robolectric.buildActivity(PushDialogRemindActivity.class, dialog).setup().get();
        assertEquals("你追的书更新了", ((TextView) text.findViewById(R.id.dialog_title)).getText().toString());
        text.findViewById(R.id.dialog_sure).performClick();
        Intent view = shadowOf(text).getNextStartedActivity();
        // The confirm button starts a view intent whose data is the book's link, carrying bookid
        // 4.
        assertEquals("wkwnreader://app/go/bookdetail?bookid=4", view.getDataString());
        assertTrue(text.isFinishing());
    }

    @Test
    public void noPushBeforeConsentAndADialogWithoutItsTextsClosesAtOnce() throws Exception {
        // Without consent, a broadcast followed by a second's wait opens nothing.
        PrefConfig.setHasAgreeProvancy(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedOrNull());

        Intent intent = new Intent(app, PushDialogRemindActivity.class);
        // A theme 3 dialog with a title and a link but no button texts.
        intent.putExtra("theme_type", 3);
        intent.putExtra("title_text", "t");
        intent.putExtra("jump_url", "wkwnreader://app/go/bookdetail?bookid=1");
        Activity text = Robolectric.buildActivity(PushDialogRemindActivity.class, intent).setup().get();
        assertTrue("a text dialog without button texts closes", text.isFinishing());
        // Opening the dialog leaves the consent flag false.
        assertFalse(PrefConfig.isHasAgreeProvancy());
    }

    /**
     * Sends the broadcast, then waits for the first activity it starts.
     */
    private Intent networkChange() throws InterruptedException {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return nextStarted();
    }

    /**
     * Returns the first recorded start, or fails with "nothing was started" after 30 seconds.
     */
    private Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was started");
    }

    /**
     * One idle and a single check, with no wait, to confirm nothing else was started.
     */
    private Intent nextStartedOrNull() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
