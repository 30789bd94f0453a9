/*
 * Exercises the book store tab and the pages it leads to in Robolectric against a
 * StubBackendServer on a free port, whose URL reaches the app through the HostSwitchConfig system
 * property set in setUp. Every activity is started through start, which records its controller so
 * that tearDown can destroy any that are still alive. Tests that need an account first run
 * ChargePresenter's startAuth and wait on User. Asynchronous loads are awaited with waitFor;
 * screens are read through texts, textView and rowWithText, and clicks are judged by the next
 * started activity's intent. One test checks BookIndexAdapter's mapping of blocks to rows
 * directly, with no activity.
 */
package com.zennora.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.BookIndexPageActivity;
import com.zennora.reader.activity.BookListCollectActivity;
import com.zennora.reader.activity.BookListDetailActivity;
import com.zennora.reader.activity.BookRecommendEndActivity;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.activity.FreeBookListActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.TopicActivity;
import com.zennora.reader.activity.TopicDetailActivity;
import com.zennora.reader.config.HostSwitchConfig;
import com.zennora.reader.view.StateView;
import com.zennora.stub.backend.StubBackendServer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennora.reader.adapter.BookIndexAdapter;
import com.zennora.reader.mvp.model.BookIndexModel;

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
 * J3, the book store tab against the stand-in backend: MainActivity's book store tab shows the
 * default channel's blocks (list and cover rows, the menu row), loads more blocks and opens a
 * book's detail, a block's "more" list and each menu button's page; with the backend gone it
 * shows the retry state, and retry loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
public class BookStoreFlowTest {
    /**
     * Reassigned by the retry test, so tearDown stops the instance that is current at the end.
     */
    private StubBackendServer server;
    /**
     * Filled by start in start order; the collect test takes the last entry to pause and resume
     * the newest page.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        com.zennora.reader.TestHost.reset();
        server = new StubBackendServer();
        server.start(0);
        System.setProperty(HostSwitchConfig.BACKEND_URL_PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        // Destroys only the activities that are not already destroyed.
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty(HostSwitchConfig.BACKEND_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void bookStoreTabShowsTheChannelLoadsMoreAndOpensBooksListsAndBanners() throws Exception {
        // The device signs in as at the start: the account tab a banner opens shows the account.
        com.zennora.reader.mvp.presenter.ChargePresenter.getInstance().startAuth();
        // Waits for both the account and the global config data before the tab opens, since the
        // last step checks the account tab that a banner opens.
        waitFor(() -> com.zennora.reader.config.User.get().hasAccount()
                && com.zennora.reader.application.GlobalConfigManager.get().getConfigData() != null);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_bookstore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookStoreFragment store = (BookStoreFragment) main.getSupportFragmentManager().findFragmentByTag("tab_bookstore");
        RecyclerView list = store.getView().findViewById(R.id.recycle_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<String> texts = texts(list);
        System.out.println("book store: " + texts);
        assertTrue(texts.contains("热门推荐"));
        assertTrue(texts.contains("山海行记"));
        assertTrue(texts.containsAll(java.util.Arrays.asList("排行", "分类", "免费", "专题")));
        // A page holds three blocks: "热门推荐" is on the first page, while "新书速递" only arrives with
        // onLoadMore below.
        assertTrue("one page holds three blocks", !texts.contains("新书速递"));
        ViewPager banners = list.findViewById(R.id.vp_books);
        assertEquals(View.VISIBLE, banners.getVisibility());
        int shown = banners.getCurrentItem();
        // Nine seconds of virtual time must turn the banner ViewPager by exactly one page, so if
        // shown is 0 the current item must then be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("the banners turn by themselves", shown + 1, banners.getCurrentItem());

        // The menu row: each button opens the page of its menu's link, through the router.
        int[] buttons = {R.id.button_rank, R.id.button_cate, R.id.button_free, R.id.button_special};
        // pages[i] is the activity expected for buttons[i], so both arrays must keep the same
        // order.
        Class<?>[] pages = {com.zennora.reader.activity.BookRankActivity.class,
                com.zennora.reader.activity.CategoryActivity.class, com.zennora.reader.activity.FreeActivity.class,
                TopicActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            list.findViewById(buttons[i]).performClick();
            // Waits for an intent rather than assuming the router starts the page at once;
            // getNextStartedActivity then removes it, so each button starts from an empty queue.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Calls the load-more callback directly; afterwards the list holds both pages, checked by
        // titles from each.
        store.onLoadMore(null);
        waitFor(() -> texts(list).contains("完本精选"));
        assertTrue(texts(list).contains("热门推荐"));
        assertTrue(texts(list).contains("新书速递"));
        assertTrue(texts(list).contains("限时免费"));

        // "剑落江南" opens BookDetailActivity with book_id 201.
        rowWithText(list, "剑落江南").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(201, detail.getIntExtra("book_id", -1));

        // The tv_more view inside the "限时免费" row opens FreeBookListActivity with tab_key "free";
        // that intent then starts the page so its toolbar title can be read.
        rowWithText(list, "限时免费").findViewById(R.id.tv_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(FreeBookListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("free", more.getStringExtra("tab_key"));
        android.support.v7.widget.Toolbar freeBar = start(FreeBookListActivity.class, more).findViewById(R.id.toolbar);
        assertEquals("the block's title shows on the page", "限时免费", freeBar.getTitle().toString());

        // Pulling down loads the first page again, in place of the list.
        store.onRefresh(null);
        // Waiting until the second page's "完本精选" is gone shows that refresh replaced the list
        // instead of appending to it.
        waitFor(() -> !texts(list).contains("完本精选"));
        assertTrue(texts(list).contains("热门推荐"));

        // The first banner links to the account tab.
        banners.setCurrentItem(shown, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clicks the ViewPager child whose left edge equals the current scroll offset, which is
        // the page on screen; the other children are pages kept beside it.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The banner's link is judged by the account tab becoming selected in MainActivity.
        assertTrue(main.findViewById(R.id.tab_account).isSelected());
    }

    @Test
    public void withTheBackendDownTheTabOffersRetryAndRetryLoads() throws Exception {
        int port = java.net.URI.create(server.getUrl()).getPort();
        server.stop();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_bookstore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.getSupportFragmentManager().findFragmentByTag("tab_bookstore").getView();
        RecyclerView list = page.findViewById(R.id.recycle_list);
        StateView state = page.findViewById(R.id.stateView);
        waitFor(() -> texts(state).contains("重试"));
        // After the failed load the adapter holds no rows.
        assertEquals(0, list.getAdapter().getItemCount());

        server = new StubBackendServer();
        // Same port as before, so the URL already in the system property reaches the new server.
        server.start(port);
        textView(state, "重试").performClick();
        waitFor(() -> texts(list).contains("热门推荐"));
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void topicListOpensATopicWhoseDetailShowsItsBlocks() throws Exception {
        TopicActivity topics = start(TopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class));
        RecyclerView list = topics.findViewById(R.id.recycle_list);
        // Accepts either outcome: two topics loaded, or the no_network view shown, in which case
        // button_try is clicked and the wait for two topics repeats.
        waitFor(() -> list.getAdapter().getItemCount() == 2 || topics.findViewById(R.id.no_network).isShown());
        if (list.getAdapter().getItemCount() == 0) {
            topics.findViewById(R.id.button_try).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 2);
        }
        rowWithText(list, "人间烟火").performClick();
        Intent intent = shadowOf(topics).getNextStartedActivity();
        // The "人间烟火" row puts topic_id 2 in its intent, which then starts TopicDetailActivity.
        assertEquals(2, intent.getIntExtra("topic_id", 0));
        TopicDetailActivity detail = start(TopicDetailActivity.class, intent);
        RecyclerView blocks = detail.findViewById(R.id.recycle_list);
        waitFor(() -> texts(blocks).contains("新书速递"));
        assertTrue(texts(blocks).contains("街巷里的寻常日子。"));
        // The detail shows only this topic's blocks, so the channel's "热门推荐" block is absent.
        assertTrue(!texts(blocks).contains("热门推荐"));
    }

    @Test
    public void feedBlocksBecomeRowsByTheirStyle() {
        // Gson's fromJson parses leniently, so this single-quoted JSON reads as four blocks.
        List<BookIndexModel> blocks = new Gson().fromJson("["
                + "{'name':'a','view_style':1,'list':[{'id':1,'name':'x'},{'id':2,'name':'y'}]},"
                + "{'name':'b','view_style':2,'list':[{'id':3},{'id':4}]},"
                + "{'name':'c','view_style':3,'gglist':[{'key':'k','url':'u'}]},"
                + "{'name':'d','view_style':1,'list':[]}]", new TypeToken<List<BookIndexModel>>() {
        }.getType());
        BookIndexAdapter adapter = new BookIndexAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(blocks);
        // A list block: its title, then a row per book; a cover row block: its title and one row;
        // banners: one row, no title; a block with no books: nothing.
        assertEquals(6, adapter.getItemCount());
        assertTrue(adapter.getItem(1) instanceof BookIndexAdapter.BookItem);
        // Position 2 is block a's second book, with index 1, so book indexes count from zero
        // within a block.
        assertEquals(1, ((BookIndexAdapter.BookItem) adapter.getItem(2)).getIndex());
        // Positions 0 and 3 are the titles of a and b, which share one view type.
        assertEquals(adapter.getItem(0).getViewType(), adapter.getItem(3).getViewType());
        assertTrue(adapter.getItem(4) instanceof BookIndexAdapter.ModelItem);
        // Position 5 is c's banner row, whose view type differs from a title's.
        assertTrue(adapter.getItem(5).getViewType() != adapter.getItem(0).getViewType());
    }

    @Test
    public void listPageLoadsItsFirstTenBooksThenPagesToTheEnd() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Opens the "hot" list through the router; the started intent is taken from main and
        // starts BookIndexPageActivity.
        ActivityNavigator.openNavigationTarget(main, "list", "/index/page", "热门推荐", "hot", "", "boy");
        BookIndexPageActivity page = start(BookIndexPageActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = page.findViewById(R.id.recycler_view_book_page);
        StateView state = page.findViewById(R.id.stateView);
        // The page asks the HTTP cache first; with no cached copy it offers retry, which loads.
        waitFor(() -> list.getAdapter().getItemCount() == 10 || texts(state).contains("重试"));
        if (texts(state).contains("重试")) {
            textView(state, "重试").performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 10);
        }
        assertTrue(texts(list).contains("山海行记"));
        // Searches the whole decor view, so the app_name string must not be shown anywhere on the
        // page.
        assertTrue("the toolbar shows no app label", !texts(page.getWindow().getDecorView()).contains(page.getString(R.string.app_name)));

        page.onLoadMore(null);
        // The first load gives 10 books and the second page 6 more, so 16 means the second page
        // was appended.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        page.onLoadMore(null);
        // Nothing should change past the end, so fixed virtual and real waits stand in for a
        // polled condition before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("past the end nothing is added", 16, list.getAdapter().getItemCount());
    }

    @Test
    public void collectingABookListShowsItInTheCollectedListsAndUncollectingTakesItOff() throws Exception {
        ChargePresenter.getInstance().startAuth();
        // The account must exist before the list is collected and the collected lists are read.
        waitFor(() -> User.get().hasAccount());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListDetailActivity.class);
        intent.putExtra("book_list_detail_id", "bl2");
        BookListDetailActivity detail = start(BookListDetailActivity.class, intent);
        RecyclerView books = detail.findViewById(R.id.book_list_detail_RecyclerView);
        waitFor(() -> books.getAdapter().getItemCount() == 3);
        assertTrue(texts(books).contains("海风信笺"));
        detail.findViewById(R.id.book_list_detail_collection).performClick();
        // Checked right after the click, without waiting, so the label changes at once.
        assertEquals("已收藏", ((TextView) detail.findViewById(R.id.book_list_detail_collection)).getText().toString());

        // The intent started from detail is taken from it and starts the collected-lists page.
        ActivityNavigator.openBookListCollect(detail);
        BookListCollectActivity collected = start(BookListCollectActivity.class, shadowOf(detail).getNextStartedActivity());
        RecyclerView lists = collected.findViewById(R.id.recycler_view_book_page);
        waitFor(() -> lists.getAdapter().getItemCount() == 1 && texts(lists).contains("温柔的故事"));
        assertTrue(!texts(lists).contains("城市夜读"));

        // "more" on the row offers to stop collecting; doing so takes it off the collected lists.
        lists.getChildAt(0).findViewById(R.id.item_book_list_more).performClick();
        // The cancel view belongs to the same first row and is clicked after "more".
        lists.getChildAt(0).findViewById(R.id.item_book_list_cancle_collect).performClick();
        waitFor(() -> !texts(lists).contains("温柔的故事"));
        ActivityNavigator.openBookListCollect(collected);
        // A freshly started page shows that the list is gone from what the server returns, not
        // just from the old page's adapter.
        BookListCollectActivity again = start(BookListCollectActivity.class, shadowOf(collected).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView againLists = again.findViewById(R.id.recycler_view_book_page);
        assertEquals(0, againLists.getAdapter().getItemCount());

        // Lists collected meanwhile: the first shows when the page comes back, the next with a
        // load-more, and coming back once more shows each of them once.
        ActivityController<?> page = controllers.get(controllers.size() - 1);
        BookCachePresenter.getInstance().collectBookList(1, "bl1");
        // Lets the background work started by collectBookList finish before the page resumes.
        com.zennora.reader.TestHost.awaitWorkers();
        // Pausing and resuming makes the page load again, which now shows "bl1".
        page.pause().resume();
        waitFor(() -> againLists.getAdapter().getItemCount() == 1);
        BookCachePresenter.getInstance().collectBookList(1, "bl3");
        com.zennora.reader.TestHost.awaitWorkers();
        // Load-more then brings in "bl3", giving 2 rows.
        again.onLoadMore(null);
        waitFor(() -> againLists.getAdapter().getItemCount() == 2);
        // A further resume must not add duplicates: the count stays 2 instead of growing.
        page.pause().resume();
        com.zennora.reader.TestHost.awaitWorkers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, againLists.getAdapter().getItemCount());
    }

    @Test
    public void recommendationEndPageListsOtherBooksAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookRecommendEndActivity.class);
        intent.putExtra("book_id", 1);
        intent.putExtra("is_finished", false);
        BookRecommendEndActivity end = start(BookRecommendEndActivity.class, intent);
        RecyclerView list = end.findViewById(R.id.rv_list);
        waitFor(() -> texts(list).contains("星河之下"));
        List<String> texts = texts(list);
        assertTrue("the book itself is not recommended", !texts.contains("山海行记"));
        // Also passes when "城南旧事录" is not shown at all.
        assertTrue("books of its category come first", texts.indexOf("剑落江南") < texts.indexOf("城南旧事录")
                || !texts.contains("城南旧事录"));
        rowWithText(list, "剑落江南").performClick();
        Intent detail = shadowOf(end).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(201, detail.getIntExtra("book_id", -1));
    }

    /**
     * Builds the activity and runs it through setup, then records its controller for tearDown; a
     * null intent gets Robolectric's default intent.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls for up to 30 seconds of wall-clock time, advancing the main looper by 100 ms of
     * virtual time each round and sleeping 50 ms of real time between checks; throws
     * AssertionError on timeout.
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

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown also checks the ancestors, so text under a hidden parent is skipped.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text view under view that shows text. */
    private static View textView(View view, String text) {
        // Matches the exact text and ignores visibility; the search is depth-first and returns the
        // first match, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list (a direct child) that shows text. */
    private static View rowWithText(ViewGroup list, String text) {
        // Only attached children are checked, so an off-screen row is not found; throws instead of
        // returning null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
