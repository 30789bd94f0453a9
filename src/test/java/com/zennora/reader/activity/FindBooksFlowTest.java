/*
 * Drives the rank, category, filter and search screens end to end under Robolectric against a
 * StubBackendServer that each test starts. Each test asks ActivityNavigator to open a screen from
 * MainActivity. next then reads the intent that was recorded and checks its target class, and
 * start builds that activity. waitUntil advances the main looper until the backend's answers have
 * filled the lists. Lists are read back through their adapters with names and bookAt. Rows are
 * clicked through their view holders, and a book counts as opened when an intent to
 * BookDetailActivity carries the expected book_id. Every controller built by start goes into
 * controllers, so that tearDown can drain the worker pool and destroy the activities before it
 * stops the server.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.adapter.RecyclerAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.categrory.CategoryDetailActivity;
import com.zennora.reader.categrory.adapter.BookListAdapter;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.fragment.RankBookListFragment;
import com.zennora.reader.mvp.model.BookInfoBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * J4 rankings, J5 categories and filters, J6 search, each reached from MainActivity through
 * ActivityNavigator as the app opens them, against the stand-in backend and its data set
 * (stubs/backend-data: books 400-412 with the other areas' books give category 1 and the ranks
 * more than one page, and two rank channels).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FindBooksFlowTest {
    /**
     * Wall-clock limit in milliseconds for both waitUntil and tearDown's pool drain; in waitUntil,
     * running past it fails the test with the label of what was awaited.
     */
    private static final long WAIT_MS = 30_000;

    private StubBackendServer server;
    /**
     * Holds each activity built by start, plus the detail activity added by hand, so tearDown can
     * destroy them; activities built directly with Robolectric.buildActivity and not added here
     * are left alone.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity main;

    /**
     * The server's URL goes into the backend property before the application's onCreate is called
     * again and before MainActivity is built, and both agreement preferences are set true before
     * that start.
     */
    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
        PrefConfig.setHasAgreeProvancy(true);
        PrefConfig.setHasAgreeServiceProvancy(true);
        RuntimeEnvironment.getApplication().onCreate();
        main = start(MainActivity.class, null);
    }

    /**
     * The pool wait is bounded by WAIT_MS; if work is still active or queued when the limit
     * passes, teardown goes on anyway.
     */
    @After
    public void tearDown() throws InterruptedException {
        // Lets the app's requests end and their answers reach the main looper: an answer left
        // queued there when the test ends would hold back EventBus's main-thread delivery after.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) WKRApplication.get().getWorkerPool();
        long end = System.currentTimeMillis() + WAIT_MS;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Runs the answers that finished workers posted to the main looper before any activity is
        // destroyed.
        idleFor(100);
        for (ActivityController<?> controller : controllers) {
            // Skips activities that already reached destroyed, so no controller is driven through
            // destroy twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Lets work posted during destroy run while the server can still answer.
        idleFor(100);
        // reader.backend.url stays on the stopped server, so statistics still being sent go
        // nowhere rather than to the hosts the code names.
        server.stop();
    }

    @Test
    public void rankListsBooksByReadsSwitchesChannelAndPeriodAndOpensABook() throws Exception {
        // openBookRank only records a start on main; next pops that intent and checks its class,
        // and start builds the page.
        ActivityNavigator.openBookRank(main, "xsb");
        BookRankActivity rank = start(BookRankActivity.class, next(main, BookRankActivity.class));
        // Id 1 picks the boys' list: its fragment has type 0, so rankList matches it on channel_id
        // 1.
        assertEquals(Arrays.asList("一剑照九州", "剑来风雪", "万古剑尊"), rankNames(rank, 1, 3));
        assertEquals("排行榜", ((Toolbar) rank.findViewById(R.id.toolbar)).getTitle().toString());
        // At the list's end the boys' (26 books) second page of 10 comes.
        RecyclerView boys = rankList(rank, 1);
        // Scrolling to row 9, the last row of the first page of 10, triggers the next page, and
        // the count grows to 20.
        boys.scrollToPosition(9);
        waitUntil("second rank page", () -> boys.getAdapter().getItemCount() == 20);

        // Clicks the tab by its visible text; click climbs to the clickable ancestor, and the
        // pager moves to item 1.
        click(rank, "女生");
        assertEquals(1, ((ViewPager) rank.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(Arrays.asList("花开半夏", "云中锦书", "晚风与你"), rankNames(rank, 2, 3));

        // The menu offers the periods: the week's reads order the girls' rank anew.
        Toolbar toolbar = rank.findViewById(R.id.toolbar);
        // The click is retried inside the wait because the action view may not be ready on the
        // first pass; the loop ends once a popup is showing.
        waitUntil("periods", () -> {
            toolbar.getMenu().findItem(R.id.action_more).getActionView().performClick();
            return latestPopup() != null && latestPopup().isShowing();
        });
        click(latestPopup().getContentView(), "周榜");
        // With the week period chosen, a different book heads the girls' list, which shows the
        // order was fetched anew.
        waitUntil("week rank", () -> rankNames(rank, 2, 1).equals(Arrays.asList("云中锦书")));

        // Row 0 of the reordered girls' list must open book 412.
        clickRow(rankList(rank, 2), 0);
        assertBookOpened(rank, 412);
    }

    @Test
    public void dayRankAndRankV2OrderByTheirTypeAndPeriod() throws Exception {
        // Type 2 preselects the "好评榜" tab: every book by score.
        ActivityNavigator.openHotDayBookRank(main, 2);
        HotDayBookRankActivity day = start(HotDayBookRankActivity.class, next(main, HotDayBookRankActivity.class));
        // getCurrentItem is only meaningful once the pager has an adapter, so the test waits for
        // that first.
        waitUntil("day rank tabs", () -> ((ViewPager) day.findViewById(R.id.viewPager)).getAdapter() != null);
        assertEquals(1, ((ViewPager) day.findViewById(R.id.viewPager)).getCurrentItem());
        // Here id 2 matches on the fragment's type argument, which is nonzero, rather than on its
        // channel.
        assertEquals(Arrays.asList("剑与远方", "剑来风雪", "花开半夏"), rankNames(day, 2, 3));

        // The v2 page opened on the girls' channel for the month (period 2).
        Intent intent = new Intent(main, BookRankV2Activity.class).putExtra("channel", 2).putExtra("period", 2);
        BookRankV2Activity v2 = start(BookRankV2Activity.class, intent);
        assertEquals(Arrays.asList("花开半夏", "云中锦书"), rankNames(v2, 2, 2));
        assertEquals(1, ((ViewPager) v2.findViewById(R.id.viewPager)).getCurrentItem());

        // A channel the rank does not have leaves the first tab selected.
        BookRankV2Activity other = start(BookRankV2Activity.class, new Intent(main, BookRankV2Activity.class).putExtra("channel", 9));
        // Channel 9 has no tab, so item 0 stays selected and the channel-1 list, matched by id 1,
        // is the one read.
        assertEquals(Arrays.asList("一剑照九州"), rankNames(other, 1, 1));
        assertEquals(0, ((ViewPager) other.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void categoryOpensItsBooksWhichFiltersNarrowAndPage() throws Exception {
        ActivityNavigator.openCategory(main);
        CategoryActivity category = start(CategoryActivity.class, next(main, CategoryActivity.class));
        RecyclerView grid = category.findViewById(R.id.recycler_view_classify);
        // The boys' channel shows two categories; the first reports 21 books, which the next
        // screen pages 10 at a time.
        waitUntil("categories", () -> grid.getAdapter().getItemCount() == 2);
        assertEquals("21本书", rowText(grid, 0, R.id.tx_books_num));
        // Switching to the girls' channel and back makes row 0 the boys' first category again
        // before it is clicked.
        click(category, "女生");
        assertEquals("言情", rowText(grid, 0, R.id.txt_book_cate_item_name));
        click(category, "男生");
        clickRow(grid, 0);

        Intent open = next(category, CategorySearchActivity.class);
        assertEquals(1, open.getIntExtra("cate1_id", 0));
        CategorySearchActivity books = start(CategorySearchActivity.class, open);
        RecyclerView list = books.findViewById(R.id.recycler_view_book_page);
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("一剑照九州", bookAt(list, 0).getName());
        // The second page holds 10 more of the 21.
        books.onLoadMore(books.findViewById(R.id.srl_category));
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 20);

        // Finished and VIP: three books, by reads.
        PopupWindow filter = openFilter(books);
        // Radio choices only take effect when btn_complete is clicked; the list then shrinks to
        // the 3 matches.
        filter.getContentView().findViewById(R.id.rd_progress_1).performClick();
        filter.getContentView().findViewById(R.id.rd_vip_1).performClick();
        filter.getContentView().findViewById(R.id.btn_complete).performClick();
        waitUntil("filtered", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("剑来风雪", "万古剑尊", "星辰剑域"), names(list));
        // The filter button's label changes to show that a filter is active.
        assertEquals("完结等", ((TextView) books.findViewById(R.id.button_sx)).getText().toString());

        // Row 1 of the filtered list, the second of the three names, must open book 405.
        clickRow(list, 1);
        assertBookOpened(books, 405);
    }

    @Test
    public void categoryTabPagesTheChannelsAndOpensACategory() throws Exception {
        // The app's link to the category tab ("category" in MainActivity).
        ActivityNavigator.openUrl(main, "wkwnreader://app/go/newcategory");
        // Gives MainActivity time to handle the link and switch to its category tab before the
        // pager is read.
        idleFor(100);
        ViewPager pager = main.findViewById(R.id.category_pager);
        waitUntil("channels", () -> pager.getAdapter().getCount() == 2);
        click(main, "女生");
        assertEquals(1, pager.getCurrentItem());
        click(main, "言情");
        // Category 3 is the same id that categoryDetailOpensTheCategoryBookList passes for this
        // category.
        assertEquals(3, next(main, CategorySearchActivity.class).getIntExtra("cate1_id", 0));
    }

    @Test
    public void rewardRankListsTheBooksRewardersBySumAndNeedsABook() throws Exception {
        ActivityNavigator.openNewRewardAuthorRank(main, 400, 20, "read");
        NewRewardAuthorRankActivity rank = start(NewRewardAuthorRankActivity.class, next(main, NewRewardAuthorRankActivity.class));
        // Rows show rank number and name; the test waits for the third one, then checks the first
        // two are there.
        waitUntil("rewarders", () -> find(rank.getWindow().getDecorView(), "3. 小书虫") != null);
        assertNotNull(find(rank.getWindow().getDecorView(), "1. 青山客"));
        assertNotNull(find(rank.getWindow().getDecorView(), "2. 夜读人"));
        // Book id 0: the activity is built directly because start would reject it for finishing;
        // it is not added to controllers.
        ActivityNavigator.openNewRewardAuthorRank(main, 0, 20, "read");
        assertTrue(Robolectric.buildActivity(NewRewardAuthorRankActivity.class, next(main, NewRewardAuthorRankActivity.class))
                .setup().get().isFinishing());
    }

    @Test
    public void filtersCombineAndOneMatchingNothingShowsTheEmptyState() throws Exception {
        // Opens the book list of category 1 directly, without going through CategoryActivity.
        ActivityNavigator.openCategorySearchNoBook(main, "玄幻", 1, -1, null, false, 0, 1);
        CategorySearchActivity books = start(CategorySearchActivity.class, next(main, CategorySearchActivity.class));
        RecyclerView list = books.findViewById(R.id.recycler_view_book_page);
        waitUntil("category 1", () -> list.getAdapter().getItemCount() == 10);
        // Sub-category 异世大陆 (402), sorted by reads: 5 books; with word count 50-100万 two of them.
        waitUntil("sub-categories", () -> {
            books.findViewById(R.id.button_cate).performClick();
            return latestPopup() != null && latestPopup().isShowing();
        });
        click(latestPopup().getContentView(), "异世大陆");
        waitUntil("sub-category", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("异世大陆", ((TextView) books.findViewById(R.id.button_cate)).getText().toString());
        PopupWindow filter = openFilter(books);
        // Word-count choice wd_rd_3 narrows the 5 books of the sub-category to 2.
        filter.getContentView().findViewById(R.id.wd_rd_3).performClick();
        filter.getContentView().findViewById(R.id.btn_complete).performClick();
        waitUntil("word count", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("星辰剑域", "剑道独行"), names(list));

        // Adding "finished" leaves one; then 200万以上 with it matches nothing.
        filter = openFilter(books);
        filter.getContentView().findViewById(R.id.rd_progress_1).performClick();
        filter.getContentView().findViewById(R.id.btn_complete).performClick();
        waitUntil("finished", () -> names(list).equals(Arrays.asList("星辰剑域")));
        filter = openFilter(books);
        // wd_rd_5 with "finished" matches nothing; the page then shows no_content and hides the
        // list.
        filter.getContentView().findViewById(R.id.wd_rd_5).performClick();
        filter.getContentView().findViewById(R.id.btn_complete).performClick();
        waitUntil("empty state", () -> books.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void categoryDetailOpensTheCategoryBookList() throws Exception {
        ActivityNavigator.openCategoryDetail(main, "言情", 3, 0, 0, false, 2);
        // CategoryDetailActivity finishes at once, so it is built outside start (whose assertion
        // would fail) and added to controllers by hand.
        ActivityController<CategoryDetailActivity> detail =
                Robolectric.buildActivity(CategoryDetailActivity.class, next(main, CategoryDetailActivity.class)).setup();
        controllers.add(detail);
        assertTrue(detail.get().isFinishing());
        // The intent it started before finishing leads to the category's book list.
        CategorySearchActivity books = start(CategorySearchActivity.class, next(detail.get(), CategorySearchActivity.class));
        RecyclerView list = books.findViewById(R.id.recycler_view_book_page);
        // Its 7 books by reads; those without reads keep the data's order.
        waitUntil("category 3", () -> list.getAdapter().getItemCount() == 7);
        assertEquals(Arrays.asList("花开半夏", "云中锦书", "晚风与你", "海风信笺", "春日来信", "南窗旧梦", "月下听琴"), names(list));
    }

    @Test
    public void searchPagesThroughMatchesAndOpensABook() throws Exception {
        ActivityNavigator.openSearchWithHomeKeyword(main, "剑来");
        SearchActivity search = start(SearchActivity.class, next(main, SearchActivity.class));
        EditText edit = search.findViewById(R.id.search_edit);
        // The keyword passed from home appears as the hint, not as text; the typed "剑" is what
        // gets searched.
        assertEquals("剑来", edit.getHint().toString());
        edit.setText("剑");
        search.findViewById(R.id.search_button).performClick();

        Intent open = next(search, SearchListActivity.class);
        assertEquals("剑", open.getStringExtra("query"));
        SearchListActivity results = start(SearchListActivity.class, open);
        RecyclerView list = results.findViewById(R.id.recycle_list);
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        // Page two adds only 2 matches, for 12 in all.
        results.onLoadMore(results.findViewById(R.id.srl_search));
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 12);
        // Past the last match nothing is added.
        results.onLoadMore(results.findViewById(R.id.srl_search));
        // A fixed idle instead of waitUntil, since success here means that nothing changes.
        idleFor(500);
        assertEquals(12, list.getAdapter().getItemCount());

        // Matches come in the data's order: 剑落江南 (201) first.
        clickRow(list, 0);
        assertBookOpened(results, 201);
    }

    @Test
    public void searchByAuthorAndWordsNoMatchAndEmptyWord() throws Exception {
        // An author's name matches that author's two books; two words together narrow the matches
        // to one book.
        assertEquals(Arrays.asList("花开半夏", "云中锦书"), searchNames("苏晚"));
        assertEquals(Arrays.asList("剑来风雪"), searchNames("白石 剑来"));

        SearchListActivity none = start(SearchListActivity.class,
                new Intent(main, SearchListActivity.class).putExtra("search_keyword", "不存在的书"));
        waitUntil("empty state", () -> none.findViewById(R.id.recommend_word).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.recycle_list).getVisibility());

        // An empty word is not searched: the page says so and opens nothing.
        SearchActivity search = start(SearchActivity.class, new Intent(main, SearchActivity.class));
        ((EditText) search.findViewById(R.id.search_edit)).setText("   ");
        search.findViewById(R.id.search_button).performClick();
        // With only spaces typed, nothing was started, and the toast shows the empty-word message.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.search_empty_word), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private List<String> searchNames(String word) throws Exception {
        // Opening SearchActivity with a word extra must start SearchListActivity by itself, which
        // next checks; the first page's names are returned once any row exists.
        SearchActivity search = start(SearchActivity.class, new Intent(main, SearchActivity.class).putExtra("search_key_word", word));
        SearchListActivity results = start(SearchListActivity.class, next(search, SearchListActivity.class));
        RecyclerView list = results.findViewById(R.id.recycle_list);
        waitUntil("results of " + word, () -> list.getAdapter().getItemCount() > 0);
        return names(list);
    }

    /**
     * latestPopup is the most recent popup app-wide, so asserting it is showing makes sure it is
     * the one the button opened.
     */
    private PopupWindow openFilter(CategorySearchActivity books) {
        books.findViewById(R.id.button_sx).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** The first n book names of the rank page's list of the day-rank type, else channel, id. */
    private static List<String> rankNames(Activity page, int id, int n) {
        // Wraps InterruptedException because rankNames is also called inside waitUntil's
        // BooleanSupplier (see the week-rank wait), which cannot throw checked exceptions.
        try {
            waitUntil("rank " + id, () -> rankList(page, id) != null && rankList(page, id).getAdapter().getItemCount() >= n);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // subList cannot overrun, because the wait ensured at least n items.
        return names(rankList(page, id)).subList(0, n);
    }

    /**
     * Matches a RankBookListFragment with a view on its type argument, or on channel_id when type
     * is 0; the fragment's root view is taken as the list, and null is returned while none matches
     * yet.
     */
    private static RecyclerView rankList(Activity page, int id) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (f instanceof RankBookListFragment && f.getView() != null
                    && id == (f.getArguments().getInt("type") != 0 ? f.getArguments().getInt("type") : f.getArguments().getInt("channel_id"))) {
                return (RecyclerView) f.getView();
            }
        }
        return null;
    }

    /**
     * Reads the adapter's items, not views, so rows not laid out are included.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(bookAt(list, i).getName());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static BookInfoBean bookAt(RecyclerView list, int i) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        return adapter instanceof BookListAdapter ? ((BookListAdapter) adapter).getItem(i)
                : ((RecyclerAdapter<BookInfoBean>) adapter).getItem(i);
    }

    /**
     * The row must be laid out; the idle lets a pending layout run first.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        idleFor(100);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int row) {
        idleFor(100);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static void assertBookOpened(Activity from, int bookId) {
        Intent detail = next(from, BookDetailActivity.class);
        assertEquals(bookId, detail.getIntExtra("book_id", 0));
    }

    /** Clicks the view whose text is text (or the row that holds it). */
    private static void click(Activity page, String text) {
        click(page.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        idleFor(100);
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // The text view is often not clickable itself, as in a tab, so the click goes to its
        // nearest clickable ancestor.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idleFor(100);
    }

    /**
     * Depth-first, in child order; returns the first TextView whose whole text equals text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * getNextStartedActivity pops the intent, so repeated calls read successive starts.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives create through resume; the short idle runs work they posted, and an
        // activity that is already finishing fails here.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idleFor(50);
        assertFalse(controller.get().isFinishing());
        return controller.get();
    }

    /**
     * Advances the paused main looper's clock by ms, running tasks that fall due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs the main looper while the backend answers, until cond holds. */
    private static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            idleFor(50);
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
