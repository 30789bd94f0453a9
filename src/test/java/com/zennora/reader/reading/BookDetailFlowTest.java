/*
 * Opens detail pages from the main page against the local backend and checks what they show and
 * do. Book 2's page must show its category line, synopsis, status and last chapter. Tapping add
 * must put the book in BookShelfDao and then disable the button, and tapping read must start
 * ReadBookActivity with book_id 2. Book 399 must end on the exception view. A deep link with a
 * bookid opens the same page, while one without it finishes the page in onCreate with a toast.
 */
package com.zennora.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.dao.BookShelfDao;
import com.zennora.reader.util.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J9, a book's detail page opened from the main page: it shows what the backend holds of the
 * book, adds it to the shelf and opens the reader; a book the backend does not know shows the
 * page's "not available" view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookDetailFlowTest extends ReaderTestBase {

    @Test
    public void detailShowsTheBookAddsItToTheShelfAndOpensTheReader() throws Exception {
        MainActivity main = startMain();
        ActivityNavigator.openBookDetail(main, 2);
        BookDetailActivity detail = startNext(main);
        assertTrue(waitFor(() -> texts(detail.getWindow().getDecorView()).contains("星河之下")));
        String screen = texts(detail.getWindow().getDecorView());
        System.out.println("screen text (detail of book 2):\n" + screen);
        // Book 2 has one category, so the line is just author and that category.
        assertEquals("a book without a second category", "林野 · 玄幻",
                ((TextView) detail.findViewById(R.id.book_catgory_style1)).getText().toString());
        assertTrue(screen.contains("维修工发现了航线被篡改"));
        assertTrue(screen.contains("完结"));
        assertTrue("the last chapter", screen.contains("第二章 坐标"));
        // The shelf must not hold book 2 yet, so the later non-null query shows the add button
        // wrote it.
        assertNull(BookShelfDao.getInstance().queryById(2));

        detail.findViewById(R.id.ll_book_add_style2).performClick();
        // The shelf write and the label change are each awaited on their own, since either may
        // land after the click returns.
        assertTrue(waitFor(() -> BookShelfDao.getInstance().queryById(2) != null));
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.book_add_style2)).getText()
                .toString().equals(detail.getString(R.string.addedShelves))));
        // After adding, the button is disabled.
        assertFalse(detail.findViewById(R.id.ll_book_add_style2).isEnabled());

        detail.findViewById(R.id.ll_read_style2).performClick();
        Intent read = waitForStartedActivity(detail);
        assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(2, read.getIntExtra("book_id", 0));
    }

    @Test
    public void aBookTheBackendDoesNotKnowShowsTheNotAvailableView() throws Exception {
        MainActivity main = startMain();
        // 399 is an id the backend has no book for, so the page must end up with exception_page
        // visible.
        ActivityNavigator.openBookDetail(main, 399);
        BookDetailActivity detail = startNext(main);
        assertTrue(waitFor(() -> detail.findViewById(R.id.exception_page).getVisibility() == View.VISIBLE));
        assertNotNull(detail.findViewById(R.id.exception_page));
    }

    @Test
    public void anAppLinkOpensTheDetailOfItsBookAndOneWithoutABookCloses() throws Exception {
        MainActivity main = startMain();
        // The router starts the page from the link with bookid as its extra; the page's injector reads it.
        assertTrue(ActivityNavigator.openUrl(main, "wkwnreader://app/go/bookdetail?bookid=2"));
        BookDetailActivity detail = startNext(main);
        assertTrue(waitFor(() -> texts(detail.getWindow().getDecorView()).contains("星河之下")));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("林野 · 玄幻"));

        // The router still reports the link as opened even though it has no bookid.
        assertTrue(ActivityNavigator.openUrl(main, "wkwnreader://app/go/bookdetail?name=x"));
        // The page closes in onCreate, so (as on a device) it is never resumed.
        Intent link = waitForStartedActivity(main);
        // Built with create only, from the intent the link started, so the check runs on the page
        // that onCreate finished.
        BookDetailActivity none = Robolectric.buildActivity(BookDetailActivity.class, link).create().get();
        assertTrue(none.isFinishing());
        assertEquals("缺少参数", ShadowToast.getTextOfLatestToast());
    }
}
