/*
 * Drives MainActivity's explore tab in Robolectric against a StubBackendServer on a free port,
 * whose URL reaches the app through the HostSwitchConfig system property before any activity is
 * built. Each test opens the tab with openExplore and waits for the BookStoreFragment's
 * RecyclerView with waitFor. It reads visible text with texts and finds rows with rowWithText, and
 * it judges clicks by the intent of the next started activity. setUp, openExplore and tearDown
 * share the server, controller, main, feed and list fields, so openExplore must run before any
 * helper that reads list.
 */
package com.zennora.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.BookIndexPageActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.adapter.BookStoreAdapter;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The explore tab: the default channel as the feed of BookStoreAdapter (banner, section titles,
 * book rows and cells from the stand-in backend), a book and a section opened, "change" rotating
 * a section's books, paging past the last section keeping the feed, and retry after a failed load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
public class BookStoreFeedTest {
    /**
     * Replaced inside the retry test, so tearDown stops whichever instance is current at the end.
     */
    private StubBackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private BookStoreFragment feed;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        // Port 0 lets the server take any free port; the retry test reads it back from getUrl to
        // restart on the same one.
        server.start(0);
        // Set before openExplore builds MainActivity, so the app's requests go to this server.
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
    }

    /**
     * Sets up MainActivity, switches to the explore tab, then idles the main looper so work posted
     * by the click runs before the fragment is looked up by the tag "tab_discovery"; the feed may
     * still be loading when this returns.
     */
    private void openExplore() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_explore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feed = (BookStoreFragment) main.getSupportFragmentManager().findFragmentByTag("tab_discovery");
        list = feed.getView().findViewById(R.id.recycle_list);
    }

    @After
    public void tearDown() {
        // controller is only set by openExplore, so a test that fails before calling it leaves it
        // null here.
        controller.pause().stop().destroy();
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void exploreTabShowsTheFeedAndOpensABookAndASection() throws Exception {
        openExplore();
        // The feed arrives asynchronously, so the test polls until the "热门推荐" section title is
        // shown.
        waitFor(() -> texts(list).contains("热门推荐"));
        assertTrue(list.getAdapter() instanceof BookStoreAdapter);
        List<String> texts = texts(list);
        System.out.println("feed: " + texts);
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertTrue(texts.contains("山海行记") && texts.contains("剑落江南") && texts.contains("新书速递") && texts.contains("春日来信"));
        // The section shows its title and three books, so the fourth book "云上书院" must not be among
        // the shown texts.
        assertFalse("a section shows its first three books", texts.contains("云上书院"));

        // rowWithText returns the RecyclerView's direct child, so the click lands on the whole
        // row.
        rowWithText("剑落江南").performClick();
        // getNextStartedActivity removes the intent it returns, so the section click below sees
        // only its own intent.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(201, detail.getIntExtra("book_id", -1));

        rowWithText("热门推荐").performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(BookIndexPageActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("hot", more.getStringExtra("tab_key"));
    }

    @Test
    public void changeRotatesASectionsBooksAndPagingPastTheEndKeepsTheFeed() throws Exception {
        openExplore();
        waitFor(() -> texts(list).contains("热门推荐"));
        // Rotation with eight books, three at a time: the first click shows books 4 to 6, the
        // second books 7 and 8, and the third wraps back to 1 to 3, as the assertions check.
        View change = rowWithText("换一换");
        change.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("云上书院") && !texts(list).contains("山海行记"));
        rowWithText("换一换").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the last two of the eight", texts(list).contains("晚风与你") && !texts(list).contains("云上书院"));
        rowWithText("换一换").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("then from the start again", texts(list).contains("山海行记"));

        // Captured before paging so waitFor can tell when the appended page has arrived.
        int firstPage = list.getAdapter().getItemCount();
        feed.onLoadMore(null);
        waitFor(() -> list.getAdapter().getItemCount() > firstPage);
        int rows = list.getAdapter().getItemCount();
        // texts reads only attached rows, so the list is scrolled to its end before looking for
        // the appended "完本精选".
        list.scrollToPosition(rows - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("完本精选"));
        feed.onLoadMore(null);
        // Nothing should change here, so there is no condition to poll; fixed virtual and real
        // waits give a late response time to land before the count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("past the end nothing changes", rows, list.getAdapter().getItemCount());
    }

    @Test
    public void withTheBackendDownTheFeedOffersRetryAndRetryLoads() throws Exception {
        // Remembers the port so the restarted server answers at the URL already held in the system
        // property.
        int port = java.net.URI.create(server.getUrl()).getPort();
        // Stopped before the activity is built, so the first load fails and the state view offers
        // "重试".
        server.stop();
        openExplore();
        View state = feed.getView().findViewById(R.id.stateView);
        waitFor(() -> texts(state).contains("重试"));
        server = new StubBackendServer();
        server.start(port);
        textView(state, "重试").performClick();
        waitFor(() -> texts(list).contains("热门推荐"));
        assertEquals(View.GONE, state.getVisibility());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, ignoring
     * visibility; returns null when none matches.
     */
    private static View textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls for up to 30 seconds of wall-clock time: each round advances the main looper by 100 ms
     * of virtual time so posted and delayed messages run, checks the condition, then sleeps 50 ms
     * of real time so work on other threads can progress; throws AssertionError on timeout.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Collects, depth-first, the text of each TextView that isShown; isShown also checks the
     * ancestors, so text under a hidden parent is left out.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Looks only at the RecyclerView's attached children, so an off-screen row is not found;
     * throws instead of returning null.
     */
    private View rowWithText(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
