/*
 * Checks the reading-history page under Robolectric against a backend server started for each
 * test, whose URL reaches the app through a system property that setUp sets and tearDown clears.
 * The first test records reads through the presenter, opens the page through the navigator, then
 * checks order, de-duplication, the row click and clearing. The second records history by opening
 * ReadBookActivity itself, reaches the page from the shelf's popup menu, adds a row's book to the
 * shelf, then clears. Both tests poll with waitFor, and the second searches view trees with
 * hasText.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookHistoryModel;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * J2, the reading history: the books the reader recorded, newest first, on the page the shelf's
 * menu opens (ActivityNavigator.openBookHistory); a row opens the book, "clear" empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BookHistoryTest {
    /**
     * A new server for each test; it starts in setUp and stops in tearDown.
     */
    private StubBackendServer server;

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        // Port 0 leaves the choice of port to the server, so the test reads the real address back
        // through getUrl rather than fixing it.
        server.start(0);
        // Set before the test makes any request, so every backend call in the test goes to this
        // server.
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so nothing after this test is sent to the stopped
        // server's address.
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void historyListsReadBooksNewestFirstOpensAndClears() throws Exception {
        // Ids 3, 1, 4, 1 hold three distinct books, with book 1 read first and last; newest first,
        // that gives 1, 4, 3.
        for (int bookId : new int[]{3, 1, 4, 1}) {
            BookCachePresenter.getInstance().recordRead(bookId);
            // The short pause stops two reads from sharing a millisecond, so each later read is
            // strictly newer.
            Thread.sleep(5);
        }
        // A bare Activity is enough to call the navigator, and its shadow records the Intent it
        // starts.
        Activity shelfHost = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openBookHistory(shelfHost);
        Intent opened = shadowOf(shelfHost).getNextStartedActivity();
        assertEquals(BookHistoryActivity.class.getName(), opened.getComponent().getClassName());

        BookHistoryActivity page = Robolectric.buildActivity(BookHistoryActivity.class, opened).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_history);
        // The list fills asynchronously; three rows means the duplicate read of book 1 was merged.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Book 1, read twice, is listed once, as the newest.
        list.measure(0, 0);
        // Measuring, then laying out at a fixed 1080x1920, binds view holders; without this
        // findViewHolderForAdapterPosition below would find none.
        list.layout(0, 0, 1080, 1920);
        int[] expected = {1, 4, 3};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((RecyclerAdapter<BookHistoryModel>) list.getAdapter()).getItem(i).book_id);
        }

        // Position 1 holds book 4 in the order checked above, which is why the started Intent must
        // carry book_id 4.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent read = shadowOf(page).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(4, read.getIntExtra("book_id", -1));

        page.findViewById(R.id.tv_delete_all_history).performClick();
        // Clearing asks for confirmation first; the positive button confirms it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page reloads the emptied history: the list and the clear button go, the empty state shows.
        waitFor(() -> list.getVisibility() == View.GONE);
        // Once the list is empty the clear button is hidden as well as the list.
        assertEquals(View.GONE, page.findViewById(R.id.tv_delete_all_history).getVisibility());
    }

    /** Books read for the first time are listed by name; the shelf's "阅读历史" opens the list. */
    @Test
    public void historyNamesBooksReadForTheFirstTime() throws Exception {
        // MainActivity hosts the shelf fragment whose toolbar menu opens the history, and the
        // reads below are started from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int bookId : new int[]{2, 500}) {
            // Opening the reader for a book is what records it here, unlike the presenter call in
            // the first test.
            Robolectric.buildActivity(ReadBookActivity.class,
                    new Intent(main, ReadBookActivity.class).putExtra("book_id", bookId)).setup();
            // Waits both for the "book_history" preference JSON to contain the id and for the
            // shelf DAO to hold a read status with read_time, so the page opened next has both
            // sources ready.
            waitFor(() -> main.getSharedPreferences("book_history", 0).getString("history", "").contains("\"book_id\":" + bookId)
                    && BookShelfDao.getInstance().getBookReadStatus(bookId) != null
                    && BookShelfDao.getInstance().getBookReadStatus(bookId).read_time != null);
        }
        Toolbar toolbar = main.getSupportFragmentManager().findFragmentByTag("tab_bookshelf").getView().findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_more).getActionView().performClick();
        // The action view opens a popup window; child 1 of its content must be the history entry.
        ViewGroup menu = (ViewGroup) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("阅读历史", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        BookHistoryActivity page = Robolectric.buildActivity(BookHistoryActivity.class, opened).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_history);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        RecyclerAdapter<BookHistoryModel> rows = (RecyclerAdapter<BookHistoryModel>) list.getAdapter();
        assertEquals("云中书院", rows.getItem(0).book_name);
        assertEquals("星河之下", rows.getItem(1).book_name);
        // 加入书架 on 云中书院's row: the shelf lists the book by name and with the reader's progress at once
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Row 0's add-to-shelf icon; the shelf fragment's view is then searched for the book's
        // name and progress text.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_recent_read_add_shelf).performClick();
        View shelf = main.getSupportFragmentManager().findFragmentByTag("tab_bookshelf").getView();
        waitFor(() -> hasText(shelf, "云中书院") && hasText(shelf, "已读16.7%"));

        // Clears again and waits for the hidden list, the same end state as the first test.
        page.findViewById(R.id.tv_delete_all_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getVisibility() == View.GONE);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; contentEquals
     * compares any CharSequence, so styled text matches too, and the loop's instanceof check skips
     * children of views that are not groups.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls the condition for up to 20 seconds of wall time; each round advances the main looper's
     * clock by 100 ms and sleeps 20 ms so background threads can deliver. A condition that is
     * already true returns before any idling.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            // Fails with "timed out" only after the deadline has passed and the condition is still
            // false.
            assertFalse("timed out", System.currentTimeMillis() > end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
