/*
 * Exercises ReadBookActivity with the helpers it inherits from ReaderTestBase. Each test starts
 * MainActivity and opens the reader through ActivityNavigator, then waits until readController
 * reports ready. It drives the reader with synthetic taps and menu clicks. The checks cover
 * readController's current chapter and page lines, the read status BookCachePresenter stores, the
 * user's balance and the next started activity. Where a buy page runs, its result is handed back
 * to the reader by hand through receiveResult.
 */
package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.novel.reader.lian.R;
import com.zennora.reader.database.model.BookReadStatusModel;
import com.zennora.reader.engine.PageLine;
import com.zennora.reader.mvp.model.NewChapterSubscribeJumpBean;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.reading.ReaderTestBase;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.User;
import com.zennora.reader.network.service.ChargeService;
import com.zennora.reader.adapter.ReaderCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J12, reading online from the main page: the reader loads the book's chapters from the backend,
 * shows a chapter on its read page, turns to the next and previous chapter from its menu, keeps
 * the place in the book's read status, offers a paid chapter for sale, and after the last page
 * opens the book's end page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadBookFlowTest extends ReaderTestBase {

    @Test
    public void readerShowsAChapterTurnsToTheNextAndStoresTheProgress() throws Exception {
        MainActivity main = startMain();
        ActivityNavigator.openReadBook(main, 1);
        // Book 1 opens at its first chapter, 101.
        ReadBookActivity reader = open(main);
        assertEquals("山海行记", reader.getTitle().toString());
        assertEquals("第一章 出山", reader.readController.getCurrentChapterModel().name);
        assertTrue(pageText(reader).contains("清晨的雾还没有散"));
        System.out.println("screen text (reader, book 1):\n" + pageText(reader));

        // 0.5 taps the middle of the page width.
        tap(reader, 0.5f);
        assertEquals("a tap in the middle shows the menu", View.VISIBLE, reader.viewHolder.bottomLayout.getVisibility());
        reader.findViewById(R.id.next_chapter).performClick();
        assertEquals("第二章 渡口", reader.readController.getCurrentChapterModel().name);
        assertTrue(pageText(reader).contains("渡口的船夫只收铜钱"));
        BookReadStatusModel status = BookCachePresenter.getInstance().getReadStatus(1);
        // The turn stores the new chapter's id, 102, and its sequence, 2, in book 1's read status.
        assertEquals(102, status.chapter_id);
        assertEquals(2, status.last_chapter_seq_id);

        reader.findViewById(R.id.prev_chapter).performClick();
        // Turning back stores chapter 101 again.
        assertEquals(101, BookCachePresenter.getInstance().getReadStatus(1).chapter_id);
    }

    @Test
    public void theReaderReopensWhereTheUserStoppedAndAnUnknownChapterOpensTheFirst() throws Exception {
        MainActivity main = startMain();
        ActivityNavigator.openReadBookChapter(main, 3, 302, 0);
        ReadBookActivity reader = open(main);
        // 302 is book 3's second chapter; opening it there also stores it as the read place.
        assertEquals("第二章 夏天", reader.readController.getCurrentChapterModel().name);

        // Opened without a chapter, the book uses the status stored by the visit above, so it
        // opens at 302.
        ActivityNavigator.openReadBook(main, 3);
        ReadBookActivity again = open(main);
        assertEquals("without a chapter the book opens where the user stopped",
                302, again.readController.getCurrentChapterModel().id);

        // Book 3 has no chapter 999, so the reader falls back to the first chapter, 301.
        ActivityNavigator.openReadBookChapter(main, 3, 999, 0);
        assertEquals(301, open(main).readController.getCurrentChapterModel().id);
    }

    @Test
    public void aPaidChapterNotBoughtOpensThePurchaseAndIsBoughtWithPoints() throws Exception {
        User.get().saveAccount("", "9v", new User.UserAccount()); // the data set's user, 120 points
        MainActivity main = startMain();
        ActivityNavigator.openReadBookChapter(main, 1, 102, 0);
        ReadBookActivity reader = open(main);
        // Chapter 102 is free, so opening it starts no buy page.
        assertNull(shadowOf(reader).peekNextStartedActivity());

        // A tap at 0.9 of the width turns forward into chapter 103, which is paid and not bought.
        tap(reader, 0.9f);
        assertEquals(103, reader.readController.getCurrentChapterModel().id);
        assertTrue("the paid chapter shows no text", !pageText(reader).contains("夜雨落在山道上"));
        Intent buy = shadowOf(reader).getNextStartedActivity();
        assertEquals(NewChapterSubscribeActivity.class.getName(), buy.getComponent().getClassName());
        NewChapterSubscribeJumpBean bean = (NewChapterSubscribeJumpBean) buy.getSerializableExtra("wkwnreader.intent.extra.data");
        assertEquals(1, bean.bookId);
        // needPoint is the chapter's price, 15 points, against the 120 on the account.
        assertEquals(15, bean.needPoint);

        NewChapterSubscribeActivity page = start(NewChapterSubscribeActivity.class, buy);
        System.out.println("screen text (buy page):\n" + texts(page.getWindow().getDecorView()));
        assertTrue(texts(page.getWindow().getDecorView()).contains("需 15 点，余额 120 点"));
        payButton(page).performClick();
        // Robolectric does not pass the buy page's result back, so it is delivered to the reader
        // with the same intent as the request.
        shadowOf(reader).receiveResult(buy, shadowOf(page).getResultCode(), null);
        assertTrue(waitFor(() -> pageText(reader).contains("夜雨落在山道上")));
        // 120 - 15 = 105.
        assertEquals(105, User.get().getBalance());
        assertEquals(103, reader.readController.getCurrentChapterModel().id);
        assertNull("no second buy page", shadowOf(reader).peekNextStartedActivity());
    }

    /** With too few points the charge order is made and left unpaid: the chapter stays locked, offered once. */
    @Test
    public void tooFewPointsLeaveTheChapterLockedWithoutOfferingItAgain() throws Exception {
        // a new device and user (0 points); the process keeps the account and chapter texts of other tests
        User.get().saveAccount("", "", null);
        // With the account cleared the balance is 0, and chapter texts cached by other tests are
        // dropped with it.
        ReaderCacheManager.getInstance().clearCache();
        MainActivity main = startMain();
        ActivityNavigator.openReadBookChapter(main, 1, 102, 0);
        ReadBookActivity reader = open(main);
        tap(reader, 0.9f);
        Intent buy = shadowOf(reader).getNextStartedActivity();
        assertEquals(NewChapterSubscribeActivity.class.getName(), buy.getComponent().getClassName());
        NewChapterSubscribeActivity page = start(NewChapterSubscribeActivity.class, buy);
        assertTrue(texts(page.getWindow().getDecorView()).contains("需 15 点，余额 0 点"));
        payButton(page).performClick();
        // the order for the shortfall is made and its pay page opened; the user comes back without paying
        assertTrue(waitFor(() -> WKRApplication.get().sessionStartTime != 0));
        long orderId = WKRApplication.get().sessionStartTime;
        // The pay page is started through the reader's context, so its intent is read from the
        // reader's shadow.
        assertEquals(WifiH5PayActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // Back on the buy page gives RESULT_CANCELED, which is then handed to the reader.
        page.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        shadowOf(reader).receiveResult(buy, shadowOf(page).getResultCode(), null);

        // Turning back and forward again lands on 103 once more, where it stays locked and no
        // second buy page starts.
        reader.findViewById(R.id.prev_chapter).performClick();
        reader.findViewById(R.id.next_chapter).performClick();
        idle(500);
        assertEquals(103, reader.readController.getCurrentChapterModel().id);
        assertTrue(reader.readController.isLocked(103));
        assertNull("the buy page is offered once per visit", shadowOf(reader).peekNextStartedActivity());
        // The shortfall order never reaches paid state 2, and the balance stays 0.
        assertTrue(ChargeService.getInstance().checkCharge("", orderId, 0).getData().getState() != 2);
        assertEquals(0, User.get().getBalance());
    }

    /** Auto-buy switched on in the settings' list stays on, and the book's paid chapter is bought on turning to it. */
    @Test
    public void autoBuySwitchedOnStaysOnAndBuysThePaidChapterWithoutTheBuyPage() throws Exception {
        User.get().saveAccount("", "9v", new User.UserAccount()); // the data set's user, 120 points
        ReaderCacheManager.getInstance().clearCache();
        MainActivity main = startMain();
        AccountSettingActivity settings = start(AccountSettingActivity.class, new Intent(main, AccountSettingActivity.class));
        // Opens the auto-buy list; startNext builds it from the intent the settings page started.
        settings.findViewById(R.id.civ_auto_buy).performClick();
        autoBuySwitch(startNext(settings)).performClick();
        // Opening the list a second time shows the stored state, not the state of the view that
        // was tapped.
        settings.findViewById(R.id.civ_auto_buy).performClick();
        assertTrue("reopened, the list shows it on", autoBuySwitch(startNext(settings)).isChecked());

        ActivityNavigator.openReadBookChapter(main, 1, 102, 0);
        ReadBookActivity reader = open(main);
        tap(reader, 0.9f);
        // Turning into 103 buys it with no buy page: 120 - 15 = 105.
        assertTrue(waitFor(() -> pageText(reader).contains("夜雨落在山道上")));
        assertNull("no buy page", shadowOf(reader).peekNextStartedActivity());
        assertEquals(105, User.get().getBalance());
    }

    /** The switch of the auto-buy list's first row: 山海行记, the first book on the user's shelf. */
    private static CompoundButton autoBuySwitch(AutoBuyActivity page) throws Exception {
        // Waits until the list has at least one row, then returns the switch of row 0.
        ViewGroup list = page.findViewById(R.id.recycler_auto_subscribe);
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        return list.getChildAt(0).findViewById(R.id.img_subscribe);
    }

    @Test
    public void afterTheLastPageTheBooksEndPageOpens() throws Exception {
        MainActivity main = startMain();
        // 302 is book 3's last chapter, so a forward tap past its page starts the end page with
        // book_id 3 and leaves the current chapter at 302.
        ActivityNavigator.openReadBookChapter(main, 3, 302, 0);
        ReadBookActivity reader = open(main);
        tap(reader, 0.9f);
        Intent end = shadowOf(reader).getNextStartedActivity();
        assertTrue(end.getComponent().getClassName().contains("BookRecommendEnd"));
        assertEquals(3, end.getIntExtra("book_id", 0));
        assertEquals(302, reader.readController.getCurrentChapterModel().id);
    }

    /**
     * The pay button is taken to be the panel's last child; a change to the order of that layout
     * changes which view is clicked.
     */
    private static View payButton(NewChapterSubscribeActivity page) {
        ViewGroup panel = page.findViewById(R.id.view_new_chapter_subscribe);
        return panel.getChildAt(panel.getChildCount() - 1);
    }

    /**
     * Builds the activity the caller just started, through startNext, and waits until its
     * readController is ready.
     */
    private ReadBookActivity open(MainActivity main) throws Exception {
        ReadBookActivity reader = startNext(main);
        assertTrue(waitFor(() -> reader.readController.isReady()));
        return reader;
    }

    /** A tap on the read page at x (a share of its width), halfway down. */
    private static void tap(ReadBookActivity reader, float x) {
        // Sends ACTION_DOWN and ACTION_UP at the same point 50 ms apart, with x = width × share
        // and y = half the height; on a 720-px-wide view a share of 0.9 taps at x 648. idle(500)
        // then lets the tap's work run.
        View view = reader.viewHolder.readView;
        long now = SystemClock.uptimeMillis();
        float px = view.getWidth() * x;
        float py = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        idle(500);
    }

    /**
     * Joins the current page's lines with '\n', so a searched phrase has to lie within a single
     * line.
     */
    private static String pageText(ReadBookActivity reader) {
        StringBuilder text = new StringBuilder();
        for (PageLine line : reader.readController.getCurrentPage().lines) {
            text.append(line.content).append('\n');
        }
        return text.toString();
    }
}
