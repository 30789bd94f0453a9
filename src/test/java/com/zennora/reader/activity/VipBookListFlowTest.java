/*
 * Opens the VIP list page through its router link and checks its two channel tabs, the first
 * channel's feed before and after loading more, a book row's tap and the second tab's own feed.
 * The link goes through ActivityNavigator.openUrl, the intent it starts is read from the
 * application's shadow, and VipBookListActivity is built from that intent. waitFor advances the
 * main looper while the backend answers on other threads, and texts reads the shown texts that the
 * checks compare. Each test starts its own backend on a free port, gives the app its URL through a
 * system property and clears both in tearDown.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.fragment.BookStoreFragment;
import com.zennora.reader.util.ActivityNavigator;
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
 * The VIP list page opened by its router link: a tab per book store channel, the selected
 * channel's feed paged by offset and limit, a book opened; the second tab shows its own channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
public class VipBookListFlowTest {
    private StubBackendServer server;
    /**
     * Stays null if the test fails before the page is built; tearDown checks for that.
     */
    private ActivityController<VipBookListActivity> controller;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void vipLinkShowsChannelTabsPagesTheFeedAndOpensABook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The link is started from the application, not from an activity, so the loop below reads
        // the started intent from the application's shadow.
        assertTrue(ActivityNavigator.openUrl(app, "wkwnreader://app/go/viplist"));
        Intent intent = null;
        // At most 60 passes of a 50 ms sleep and a looper idle, about 3 s of real time, stopping
        // at the first started intent.
        for (int i = 0; i < 60 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(VipBookListActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VipBookListActivity.class, intent).setup();
        VipBookListActivity page = controller.get();
        ViewPager pager = page.findViewById(R.id.viewPager);
        // A count of 2 means both channels have arrived and the pager has its two tabs.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        List<String> tabs = texts(page.findViewById(R.id.wkread_indicator));
        assertTrue(tabs.toString(), tabs.contains("男生") && tabs.contains("女生"));

        BookStoreFragment boys = (BookStoreFragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = boys.getView().findViewById(R.id.recycle_list);
        assertTrue(list.getAdapter() instanceof com.zennora.reader.adapter.BookStoreAdapter2);
        // List.contains matches a whole TextView text, so a title is found only when one view
        // shows exactly that string.
        waitFor(() -> texts(list).contains("热门推荐"));
        assertFalse("one page holds three blocks", texts(list).contains("限时免费"));
        // Calls the fragment's load-more handler directly, with null, rather than scrolling; the
        // next page must add its block while the first page's block stays.
        boys.onLoadMore(null);
        waitFor(() -> texts(list).contains("完本精选"));
        assertTrue(texts(list).contains("热门推荐"));

        rowWithText(list, "剑落江南").performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's tap starts BookDetailActivity with that book's id, 201, in the book_id extra;
        // -1 is only the default when the extra is missing.
        assertEquals(201, detail.getIntExtra("book_id", -1));

        pager.setCurrentItem(1);
        BookStoreFragment girls = (BookStoreFragment) pager.getAdapter().instantiateItem(pager, 1);
        // The second tab's view may not exist right after setCurrentItem, so the poll checks for
        // null before reading its texts.
        waitFor(() -> girls.getView() != null && texts(girls.getView()).contains("浪漫言情"));
        assertFalse(texts(girls.getView()).contains("热门推荐"));
    }

    /**
     * Condition checked by waitFor after each step of the looper.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Each pass runs 100 ms of the looper's clock and sleeps 50 ms of real time; after 30 s of
     * real time it throws "timed out".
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
     * Walks the views depth first and collects the text of each TextView that isShown, that is,
     * visible with all its ancestors visible; other leaf views add nothing.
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
     * Looks only at the list's direct children, which are the rows the RecyclerView has laid out,
     * and returns the first whose shown texts include text.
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
