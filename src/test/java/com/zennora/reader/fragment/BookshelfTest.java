/*
 * Drives the bookshelf screens under Robolectric against a StubBackendServer, whose URL reaches
 * the app through a system property, with an account saved for device "9v" before each test. Shelf
 * loads post BookshelfSyncEvents, which the test collects in the shared loads list through its
 * EventBus subscription; loadShelf, lastLoadAfter and lastLoad read the newest event after a load.
 * Loads run on worker threads, so waitFor polls a condition while idling the main looper until it
 * holds or 20 seconds pass. setUp has to run before anything reaches the backend, and tearDown
 * unregisters and stops the server so a test's events and requests don't reach the next.
 */
package com.zennora.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.BookManageActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.activity.SearchActivity;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.User;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.database.model.BookShelfModel;
import com.zennora.reader.event.BookshelfSyncEvent;
import com.zennora.reader.mvp.presenter.BookShelfDataManager;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.stub.backend.StubBackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J2, the shelf's data against the stand-in backend: the data set's user 10001 (shelf 1, 3, 4)
 * signed in on this device. The manage page deletes books on the server and the device; the shelf
 * load merges the server's shelf with the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {
    /**
     * A fresh server per test, started in setUp and stopped in tearDown.
     */
    private StubBackendServer server;
    /**
     * Written on whatever thread posts the event and read on the test thread, so every access goes
     * through a synchronized block; JUnit 4 builds a new instance per test, so the list starts
     * empty each time.
     */
    private final List<BookshelfSyncEvent> loads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        // Set before any activity or presenter sends a request, so every call in the test goes to
        // this server; tearDown clears it again.
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        // Signs the device in before the shelf loads; the new-device tests overwrite this with
        // nulls to force a registration.
        User.get().saveAccount("5f0c2a9e7d3b41c8a6e2f91b0d4c7a13", "9v", new User.UserAccount());
        // Registered after the account is saved so the first load events of each test reach
        // onShelfLoaded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Subscribe
    public void onShelfLoaded(BookshelfSyncEvent event) {
        synchronized (loads) {
            loads.add(event);
        }
    }

    @Test
    public void shelfTabListsBooksOpensOneAndKeepsADeletion() throws Exception {
        // setup() runs create, start and resume, which brings up the shelf tab and its first load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final RecyclerView list = main.findViewById(R.id.recycler_view_book_list);
        // Waits both for the adapter to exist and for the server's shelf in its order, 1 then 3
        // then 4.
        waitFor(() -> list.getAdapter() != null && shelfIds(list).equals(ids(1, 3, 4)));

        // Tapping a book starts the reader on it.
        list.measure(0, 0);
        // A fixed layout creates view holders; without it findViewHolderForAdapterPosition returns
        // null.
        list.layout(0, 0, 1080, 1920);
        // positionOf is used because the adapter can hold items that are not BookShelfModel, so a
        // book's position need not match its place in the id list.
        list.findViewHolderForAdapterPosition(positionOf(list, 3)).itemView.performClick();
        // The reader's start is read from the application's shadow, while the manage page's start
        // below is read from the activity's.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra("book_id", -1));

        // A long press opens the manage page on that book; deleting it there keeps it off the shelf.
        list.findViewHolderForAdapterPosition(positionOf(list, 3)).itemView.performLongClick();
        Intent manage = shadowOf(main).getNextStartedActivity();
        assertEquals(BookManageActivity.class.getName(), manage.getComponent().getClassName());
        // The recorded intent is turned into a real activity so its book_id extra preselects book
        // 3 there.
        BookManageActivity page = Robolectric.buildActivity(BookManageActivity.class, manage).setup().get();
        RecyclerView manageList = page.findViewById(R.id.recyclerView_book_manage);
        // Three books before the delete, two after: only the preselected book 3 goes.
        waitFor(() -> manageList.getAdapter().getItemCount() == 3);
        page.findViewById(R.id.button_delete).performClick();
        waitFor(() -> manageList.getAdapter().getItemCount() == 2);
        page.finish();
        // Cycling the controller back to resume makes the shelf show its list again, which must
        // now lack book 3.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> shelfIds(list).equals(ids(1, 4)));
        // Checks the server's shelf too, not only the list on screen.
        assertEquals(ids(1, 4), ids(loadShelf()));

        // Each book added on its detail page (the deleted one too) tops the shelf at once, with no
        // reload of the shelf, and keeps its place after a new start.
        int loadCount = loads.size();
        // Book 3 was just deleted and 201 was never on the shelf; each lands on top, so after both
        // the order is 201, 3, 1, 4.
        for (int bookId : new int[]{3, 201}) {
            ActivityNavigator.openBookDetail(main, bookId);
            BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            // The book's title showing means the detail page has loaded; the add button is clicked
            // only then.
            waitFor(() -> find(detail.getWindow().getDecorView(), bookId == 3 ? "城南旧事录" : "剑落江南") != null);
            assertTrue(detail.findViewById(R.id.ll_book_add_style2).isEnabled());
            detail.findViewById(R.id.ll_book_add_style2).performClick();
            waitFor(() -> shelfIds(list).get(0) == bookId);
            detail.finish();
        }
        assertEquals(ids(201, 3, 1, 4), shelfIds(list));
        assertEquals(loadCount, loads.size());
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        RecyclerView restarted = main.findViewById(R.id.recycler_view_book_list);
        // After a fresh start, waits for at least two new loads, the last with a null tag, meaning
        // the server's answer, as opposed to the "show_local_books" one.
        waitFor(() -> loads.size() > loadCount + 1 && lastLoad().getTag() == null);
        // Lets the adapter apply that last event before its ids are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ids(201, 3, 1, 4), shelfIds(restarted));
        // The device's list, shown first, is in the same order.
        assertEquals("show_local_books", loads.get(loadCount).getTag());
        assertEquals(ids(201, 3, 1, 4), ids(loads.get(loadCount).getBooks()));

        // The toolbar's search icon opens the search page.
        Toolbar toolbar = main.getSupportFragmentManager().findFragmentByTag("tab_bookshelf").getView().findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).getActionView().performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /**
     * A new device: the start-up authorization registers it with an empty shelf. The shelf's
     * loads post "show_local_books" (loading) and then the server's answer; they run on worker
     * threads, so the test waits for the empty state itself rather than for a count of loads,
     * idling the main looper where EventBus delivers them.
     */
    @Test
    public void newDeviceShelfShowsTheEmptyStateWhoseLinkOpensTheBookStore() throws Exception {
        User.get().saveAccount(null, null, null);
        ChargePresenter.getInstance().startAuth();
        waitFor(() -> User.get().hasAccount());
        // A device id other than "9v" shows the authorization issued a new one.
        assertFalse("9v".equals(User.get().getDeviceId()));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Found while possibly hidden; the wait below checks that it is shown.
        View empty = find(main.findViewById(R.id.stateView), "暂无内容");
        waitFor(() -> empty.isShown() && loads.size() >= 2 && lastLoad().getTag() == null);
        // The server's answer for the new device holds no books.
        assertEquals(0, lastLoad().getBooks().size());
        // The empty state's link switches to the book store tab, checked through the tab's
        // selected state and the fragment's visibility.
        empty.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tab_bookstore).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_bookstore").isVisible());
        controller.pause().stop().destroy();
    }

    /**
     * The shelf tab shown again while it shows its empty state reloads the shelf (onHiddenChanged):
     * a book put on the device's shelf meanwhile is listed without a pull to refresh.
     */
    @Test
    public void emptyShelfReloadsWhenItsTabShowsAgain() throws Exception {
        User.get().saveAccount(null, null, null);
        ChargePresenter.getInstance().startAuth();
        waitFor(() -> User.get().hasAccount());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View empty = find(main.findViewById(R.id.stateView), "暂无内容");
        waitFor(() -> empty.isShown() && loads.size() >= 2 && lastLoad().getTag() == null);
        // Puts book 2 on the device's shelf while the tab still shows its empty state.
        BookShelfDataManager.getInstance().addToShelf(2, false, null, null, null, false);
        // Waits for the database row, so the reload below finds the book.
        waitFor(() -> BookShelfDao.getInstance().queryById(2) != null);

        // Leaving the tab and coming back gives the shelf fragment its hidden-change callback.
        main.findViewById(R.id.tab_bookstore).performClick();
        main.findViewById(R.id.tab_bookshelf).performClick();
        RecyclerView list = main.findViewById(R.id.recycler_view_book_list);
        waitFor(() -> list.getAdapter() != null && shelfIds(list).equals(ids(2)));
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null; contentEquals also compares styled CharSequence text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects book ids in adapter order, skipping items that are not BookShelfModel; the cast
     * assumes the shelf's adapter.
     */
    private static List<Integer> shelfIds(RecyclerView list) {
        List<Integer> out = new ArrayList<>();
        com.zennora.reader.adapter.BookshelfAdapter adapter = (com.zennora.reader.adapter.BookshelfAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof BookShelfModel) {
                out.add(((BookShelfModel) adapter.getItem(i)).book_id);
            }
        }
        return out;
    }

    /**
     * No shelf screen is opened here: loadShelf asks the data manager directly and reads the event
     * it posts.
     */
    @Test
    public void manageDeletesSelectedBooksOnServerAndDevice() throws Exception {
        List<BookShelfModel> shelf = loadShelf();
        assertEquals(ids(1, 3, 4), ids(shelf));

        // The shelf opens the manage page with the long-pressed book, which comes preselected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookManageActivity.class).putExtra("book_id", 3);
        final BookManageActivity page = Robolectric.buildActivity(BookManageActivity.class, intent).setup().get();
        final RecyclerView list = page.findViewById(R.id.recyclerView_book_manage);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Delete is enabled at once because the book passed in is already selected.
        assertTrue(page.findViewById(R.id.button_delete).isEnabled());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The user also ticks book 1, then deletes both.
        list.findViewHolderForAdapterPosition(positionOf(list, 1)).itemView.performClick();
        page.findViewById(R.id.button_delete).performClick();
        // Of 1, 3 and 4, only 4 is left.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The device keeps book 3's row and sets its deleted flag to 1 rather than removing it.
        assertEquals(1, BookShelfDao.getInstance().queryById(3).deleted);
        assertEquals(ids(4), ids(loadShelf()));
    }

    @Test
    public void shelfMergesServerAndDeviceBooks() throws Exception {
        // A book only the device has, not on the server's shelf.
        BookShelfModel local = new BookShelfModel();
        local.book_id = 2;
        local.book_name = "星河之下";
        BookShelfDao.getInstance().update(local);
        // A device row with deleted set to 1 hides book 4 even though the server still lists it.
        BookShelfModel removed = new BookShelfModel();
        removed.book_id = 4;
        removed.deleted = 1;
        BookShelfDao.getInstance().update(removed);

        List<BookShelfModel> shelf = loadShelf();
        // Server books (less the one removed on the device) with their names, then the device's own.
        assertEquals(ids(1, 3, 2), ids(shelf));
        // The first book's name comes from the server's data.
        assertEquals("山海行记", shelf.get(0).book_name);

        // Signed out, the server refuses: the device's shelf is shown as it is, and a delete fails.
        User.get().saveAccount("", "9v", new User.UserAccount());
        // The load still returns three books, the device's list as it stood.
        assertEquals(3, loadShelf().size());
        assertEquals(401, lastLoad().getCode());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookManageActivity.class).putExtra("book_id", 1);
        BookManageActivity page = Robolectric.buildActivity(BookManageActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.recyclerView_book_manage)).getAdapter().getItemCount() == 3);
        page.findViewById(R.id.button_delete).performClick();
        waitFor(() -> "删除失败，请重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the failed delete, book 1's device row keeps deleted at 0.
        assertEquals(0, BookShelfDao.getInstance().queryById(1).deleted);
    }

    /**
     * Records the count first so the wait needs an event posted after this call, then returns the
     * newest event's books.
     */
    private List<BookShelfModel> loadShelf() throws Exception {
        int before = loads.size();
        BookShelfDataManager.getInstance().loadShelf(1, false, false);
        return lastLoadAfter(before).getBooks();
    }

    private BookshelfSyncEvent lastLoadAfter(final int count) throws Exception {
        waitFor(() -> loads.size() > count);
        return lastLoad();
    }

    /**
     * Newest event; callers wait until the list has one, since an empty list would throw here.
     */
    private BookshelfSyncEvent lastLoad() {
        synchronized (loads) {
            return loads.get(loads.size() - 1);
        }
    }

    /**
     * For the shelf's adapter, scans for the book's position; for the manage page's list, asks
     * BookManageAdapter by id.
     */
    private static int positionOf(RecyclerView list, int bookId) {
        if (list.getAdapter() instanceof com.zennora.reader.adapter.BookshelfAdapter) {
            com.zennora.reader.adapter.BookshelfAdapter shelf = (com.zennora.reader.adapter.BookshelfAdapter) list.getAdapter();
            for (int i = 0; i < shelf.getItemCount(); i++) {
                if (shelf.getItem(i) instanceof BookShelfModel && ((BookShelfModel) shelf.getItem(i)).book_id == bookId) {
                    return i;
                }
            }
        }
        return ((com.zennora.reader.adapter.BookManageAdapter) list.getAdapter()).getPositionById(bookId);
    }

    /**
     * Builds an Integer list in order, so assertEquals compares ids and their order.
     */
    private static List<Integer> ids(int... ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) {
            out.add(id);
        }
        return out;
    }

    /**
     * Maps books to their ids, keeping order, to compare with the varargs overload.
     */
    private static List<Integer> ids(List<BookShelfModel> books) {
        List<Integer> out = new ArrayList<>();
        for (BookShelfModel book : books) {
            out.add(book.book_id);
        }
        return out;
    }

    /**
     * Polls until the condition holds, asserting "timed out" past 20 seconds; each miss idles the
     * main looper, so posted UI work and EventBus deliveries run, then sleeps 20 ms for worker
     * threads.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A book's "more" button opens its settings sheet; its delete row asks first, then deletes on server and device. */
    @Test
    public void settingsSheetDeletesTheBookAfterTheConfirm() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.recycler_view_book_list);
        waitFor(() -> list.getAdapter() != null && shelfIds(list).equals(ids(1, 3, 4)));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The "more" button inside book 3's row, not the row itself, opens the sheet.
        list.findViewHolderForAdapterPosition(positionOf(list, 3)).itemView.findViewById(R.id.img_more).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("城南旧事录", ((TextView) sheet.findViewById(R.id.txt_book_name)).getText().toString());

        sheet.findViewById(R.id.ll_delete).performClick();
        // The newest dialog is now the confirm, shown above the sheet.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Before the confirm, the sheet stays open and book 3's deleted flag is still 0.
        assertEquals(0, BookShelfDao.getInstance().queryById(3).deleted);
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> BookShelfDao.getInstance().queryById(3).deleted == 1);
        // Once the delete is done, the sheet is closed.
        assertFalse(sheet.isShowing());
        assertEquals(ids(1, 4), ids(loadShelf()));
        controller.pause().stop().destroy();
    }

    /** The shelf's progress follows a chapter read: the reader tells the shelf where it stopped as it pauses. */
    @Test
    public void shelfProgressFollowsAChapterRead() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.recycler_view_book_list);
        waitFor(() -> list.getAdapter() != null && shelfIds(list).equals(ids(1, 3, 4)));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // No progress is shown before the book has been read.
        assertEquals("", progressOf(list, 3));
        list.findViewHolderForAdapterPosition(positionOf(list, 3)).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ReadBookActivity> reader = Robolectric.buildActivity(ReadBookActivity.class, intent).setup();
        // The reader has a read status for book 3 once it has opened it.
        waitFor(() -> BookCachePresenter.getInstance().getReadStatus(3) != null);
        reader.get().findViewById(R.id.next_chapter).performClick();
        waitFor(() -> BookCachePresenter.getInstance().getReadStatus(3).last_chapter_seq_id == 2);
        // Pausing the reader is what reports the position to the shelf.
        reader.pause();
        // Book 3 has two chapters of a page each: its second page read is the whole book.
        waitFor(() -> !progressOf(list, 3).isEmpty());
        assertEquals("已读100.0%", progressOf(list, 3));
        // A new start shows the progress the reader stored.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView restarted = controller.get().findViewById(R.id.recycler_view_book_list);
        waitFor(() -> restarted.getAdapter() != null && shelfIds(restarted).equals(ids(1, 3, 4)));
        assertEquals("已读100.0%", progressOf(restarted, 3));
        controller.pause().stop().destroy();
    }

    /**
     * Re-measures and lays out on each call, so the holder shows the latest bind, then reads its
     * progress text.
     */
    private static String progressOf(RecyclerView list, int bookId) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(positionOf(list, bookId)).itemView
                .findViewById(R.id.tv_read_progress)).getText().toString();
    }
}
