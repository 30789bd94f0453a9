/*
 * Opens the free page from its router link against a StubBackendServer and checks that the channel
 * kept in User's sex selects which free blocks the list shows. Sex 1 shows the first channel's
 * blocks, choosing spinner item 1 sets sex 2 and shows the other's, and a sex reset to 1 while
 * paused is followed on resume. waitFor advances the main looper until the list's visible texts
 * meet a condition, and rowWithText finds the laid-out row to click.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.User;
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
 * The free page opened by its router link: the user's channel's free blocks from the backend,
 * the channel spinner switching to the other channel's blocks, a book opened; a channel changed
 * elsewhere is followed when the page shows again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
public class FreePageFlowTest {
    private StubBackendServer server;
    /**
     * Null until the test builds the page; tearDown checks it.
     */
    private ActivityController<FreeActivity> controller;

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
        // System properties are JVM-wide, so clearing it keeps this server's URL out of later
        // tests.
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void freeLinkShowsTheChannelsFreeBlocksSwitchesChannelAndOpensABook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        User.get().setSex(1);
        // openUrl returning true means the link was handled; the start may come later, so the loop
        // polls the application's started intents up to 60 times, 50 ms apart.
        assertTrue(ActivityNavigator.openUrl(app, "wkwnreader://app/go/free"));
        Intent intent = null;
        for (int i = 0; i < 60 && intent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(FreeActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(FreeActivity.class, intent).setup();
        FreeActivity page = controller.get();
        RecyclerView list = page.findViewById(R.id.recycler_view_free);
        // Waits for both a block title and a book inside it, so the blocks have both arrived and
        // been laid out.
        waitFor(() -> texts(list).contains("免费小说") && texts(list).contains("北境守望"));
        assertTrue(texts(list).toString(), texts(list).contains("新书免费"));
        assertFalse(texts(list).contains("女生免费精选"));

        // the page's first answers (the loaded list and the cached one) are all in before the switch: a late one
        // would show the first channel over the second
        com.zennora.reader.TestHost.awaitWorkers();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = page.findViewById(R.id.spinner);
        // Item 1 is the second channel; picking it also sets the user's sex to 2.
        spinner.setSelection(1);
        waitFor(() -> texts(list).contains("女生免费精选"));
        assertFalse(texts(list).contains("免费小说"));
        assertEquals(2, User.get().getSex());

        // Only laid-out rows are searched, and clicking this one must open book 204.
        rowWithText(list, "海风信笺").performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(204, detail.getIntExtra("book_id", -1));

        // The channel changed elsewhere while the page was hidden: back on it, it shows that channel.
        controller.pause();
        User.get().setSex(1);
        controller.resume();
        waitFor(() -> texts(list).contains("免费小说榜"));
        assertFalse(texts(list).contains("女生免费精选"));
    }

    /**
     * Same shape as BooleanSupplier; waitFor takes it as a lambda.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Steps the looper 100 ms, then sleeps 50 ms for workers, for up to 30 s, then fails with
     * "timed out".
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
     * Only shown TextViews count; groups are walked depth-first whether shown or not.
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
     * Returns the first direct child of the list whose visible texts include text.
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
