package com.zennora.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.reading.ReaderTestBase;
import com.zennora.reader.bookdetail.ui.NewBookDetailActivity;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.dialog.ReadAllIntroDialog;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.util.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J12's cover page: a reader link with showcover=1 shows the book's cover page from the backend,
 * whose "more" link opens the whole introduction. J9's page of the special entry mode
 * (/go/newbookdetail, BookDetailPresenter and BookDetailViews): the book's detail, and a book the
 * backend does not know.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderCoverAndNewDetailTest extends ReaderTestBase {

    @Test
    public void readerLinkShowsTheCoverPageAndItsIntroOpensTheWholeIntroduction() throws Exception {
        startMain();
        // showcover=1 asks the reader to put the book's cover page in front of the first chapter.
        ReadBookActivity reader = start(ReadBookActivity.class, routed("wkwnreader://app/go/read?bookid=1300&showcover=1"));
        View cover = reader.findViewById(R.id.read_book_detail_cover);
        // Both must hold: the cover is on screen and the reader has its chapter ready behind it.
        assertTrue(waitFor(() -> cover.isShown() && reader.readController.isReady()));
        String screen = texts(cover);
        System.out.println("screen text (cover page of book 1300):\n" + screen);
        assertTrue(screen.contains("灯塔守夜人") && screen.contains("何川"));
        assertTrue("the score is the mean rating out of 10", screen.contains("9.0"));
        // The count and its label come out as separate pieces of the collected screen text.
        assertTrue(screen.contains("3100\n人在读"));
        assertTrue("the newest comment, and the link to all", screen.contains("想知道父亲去了哪里。") && screen.contains("全部2条"));

        // Tapping the intro's "more" area opens a ReadAllIntroDialog, which is the latest dialog.
        tapAt(cover, cover.findViewById(R.id.ll_book_intro_more));
        ReadAllIntroDialog dialog = (ReadAllIntroDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.intro_tv)).getText().toString().endsWith("父亲年轻时的故事。"));
        // Dismissed so that the next tap reaches the cover rather than the dialog.
        dialog.dismiss();

        tapAt(cover, cover.findViewById(R.id.book_name));
        assertEquals("a tap elsewhere starts reading", View.GONE, cover.getVisibility());
        assertEquals("第一章 点灯", reader.readController.getCurrentChapterModel().name);
    }

    @Test
    public void detailLinkInTheSpecialModeOpensTheNewDetailPage() throws Exception {
        startMain();
        // Set before the page starts, so the detail page is built in entry mode 1.
        setConfig("{\"book_detail_entry_mode\":1}");
        NewBookDetailActivity detail = start(NewBookDetailActivity.class, routed("wkwnreader://app/go/bookdetail?bookid=1300"));
        assertTrue(waitFor(() -> texts(detail.getWindow().getDecorView()).contains("父亲年轻时的故事")));
        String screen = texts(detail.getWindow().getDecorView());
        System.out.println("screen text (new detail page of book 1300):\n" + screen);
        assertTrue(screen.contains("何川") && screen.contains("都市 · 连载 · 2章"));

        detail.findViewById(R.id.rl_add_shelf).performClick();
        // Adding to the shelf finishes off the main thread, so the DAO is polled until book 1300
        // is stored.
        assertTrue(waitFor(() -> BookShelfDao.getInstance().queryById(1300) != null));
        detail.findViewById(R.id.rl_read_now).performClick();
        assertEquals(1300, shadowOf(detail).getNextStartedActivity().getIntExtra("book_id", 0));
    }

    @Test
    public void aBookTheBackendDoesNotKnowShowsTheNotAvailableView() throws Exception {
        MainActivity main = startMain();
        setConfig("{\"book_detail_entry_mode\":1}");
        // Book 1399 is one the backend has no data for; the nulls leave the other arguments unset.
        ActivityNavigator.openBookDetailOrReader(main, 1399, null, null, null, null);
        NewBookDetailActivity detail = startNext(main);
        assertTrue(waitFor(() -> detail.findViewById(R.id.exception_page).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom_control).getVisibility());

        // An empty bookid must also end on the exception page.
        NewBookDetailActivity noId = start(NewBookDetailActivity.class, routed("wkwnreader://app/go/bookdetail?bookid="));
        assertTrue(waitFor(() -> noId.findViewById(R.id.exception_page).getVisibility() == View.VISIBLE));
    }

    private static void setConfig(String json) {
        // commit writes synchronously, so ConfigStore.reload reads the new JSON.
        RuntimeEnvironment.getApplication().getSharedPreferences("config_store", Context.MODE_PRIVATE)
                .edit().putString("config", json).commit();
        ConfigStore.reload();
    }

    /** The page the router link opens (its interceptors run on other threads). */
    private static Intent routed(String url) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ActivityNavigator.openUrl(app, url));
        Intent intent = null;
        // Up to 100 rounds, each a 50 ms sleep that lets the router's threads run and an idle(50)
        // that runs what they post to the main thread: at least 5 s of sleep before giving up.
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            idle(50);
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The link is the failure message, so a timeout names the link that opened nothing.
        assertNotNull(url, intent);
        return intent;
    }

    private static void tapAt(View cover, View target) {
        Rect rect = new Rect();
        // The touch point is the centre of the target's visible part; for example, a rect
        // (100,200)-(300,260) gives (200,230).
        target.getGlobalVisibleRect(rect);
        long now = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        // Lets the click handlers run and any dialog or layout change settle.
        idle(200);
    }
}
