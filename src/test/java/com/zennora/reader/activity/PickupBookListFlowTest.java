/*
 * Drives PickupBookListActivity under Robolectric against a local StubBackendServer. Each test
 * starts the server, points the app at it through a system property, builds the page from an
 * intent carrying its extras, and then polls the main looper until the server's answers show in
 * the views. The test checks which channel tabs appear and that a channel's list grows by one book
 * when scrolled to its end. It also checks that tapping a row starts BookDetailActivity for that
 * book, and what the second tab's list shows. The helpers collect the shown texts of a view tree
 * and find a list row by its text.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.HostSwitchConfig;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The pickup page, opened by class with the extras it reads (nothing in the app opens it): a tab
 * per channel offering books at the user's level, the channel's books paged by offset and limit,
 * a book opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickupBookListFlowTest {
    /**
     * A new server for each test; its URL reaches the app only through the system property set in
     * setUp and cleared in tearDown.
     */
    private StubBackendServer server;
    private ActivityController<PickupBookListActivity> controller;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        // Null when the test failed before the page was built; the property is cleared and the
        // server stopped either way, so the next test points at its own server.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void channelsAtTheUsersLevelPageTheirBooksAndOpenOne() throws Exception {
        // The page is built straight from its class, with user_level 2 and limit_num 3 as the
        // extras it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickupBookListActivity.class);
        intent.putExtra("user_level", 2);
        intent.putExtra("limit_num", 3);
        controller = Robolectric.buildActivity(PickupBookListActivity.class, intent).setup();
        PickupBookListActivity page = controller.get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        // The pager's count is still 0 when setup() returns; it reaches 2, one per channel, once
        // the channel list has come back from the server.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        List<String> tabs = texts(page.findViewById(R.id.page_indicator));
        assertTrue(tabs.toString(), tabs.contains("男生") && tabs.contains("女生"));
        assertFalse("no book of the user's level", tabs.contains("出版"));

        // instantiateItem gives the fragment at position 0, and its whole view is cast to
        // RecyclerView, so the list is the fragment's root view.
        Fragment boys = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        waitFor(() -> boys.getView() != null && ((RecyclerView) boys.getView()).getAdapter().getItemCount() == 10);
        RecyclerView list = (RecyclerView) boys.getView();
        assertFalse("above the user's level", texts(list).contains("星火燎原"));
        // Scrolling to the last of the 10 rows asks for the next page, which brings the count to
        // 11; scrolling to row 10 then lays it out, since texts only sees rows that are attached
        // and shown.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        waitFor(() -> texts(list).contains("长河夜渡"));

        rowWithText(list, "长河夜渡").performClick();
        // getNextStartedActivity takes, and so consumes, the intent the row's click started.
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(300, detail.getIntExtra("book_id", -1));

        // The second channel's fragment is only created once the pager moves to it.
        pager.setCurrentItem(1);
        Fragment girls = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        waitFor(() -> girls.getView() != null && texts(girls.getView()).contains("海风信笺"));
        assertFalse(texts(girls.getView()).contains("月下听琴"));
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls for up to 30 s of wall time. Each pass advances the paused main looper by 100 ms and
     * checks the condition, then sleeps 50 ms of real time so work outside the looper can finish.
     * On timeout it throws AssertionError instead of returning.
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
     * Depth-first texts of the TextViews for which isShown() holds. A TextView's children are not
     * searched. A view that is GONE or INVISIBLE, or sits under such a parent, adds nothing.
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
     * Looks only at the list's direct children, which are the rows now laid out, and returns the
     * first whose texts include the given text.
     */
    private static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
