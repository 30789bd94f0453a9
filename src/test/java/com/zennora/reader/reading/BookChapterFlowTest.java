/*
 * Walks from the main page to book 1's detail page, opens its catalog and checks the chapter list
 * the backend returns. The list must hold three chapters, and the third must be followed by the
 * chapter_locked text. Tapping the second row must start ReadBookActivity with book_id 1 and
 * chapter_id 102. Each page is built from the intent the previous page started, through
 * ReaderTestBase.
 */
package com.zennora.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BookChapterActivity;
import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.util.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J10, a book's chapter list opened from its detail page: the chapters the backend holds, the
 * paid one not bought marked as locked; a chapter opens the reader at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookChapterFlowTest extends ReaderTestBase {

    @Test
    public void chapterListMarksThePaidChapterAndOpensTheReaderAtAChapter() throws Exception {
        MainActivity main = startMain();
        ActivityNavigator.openBookDetail(main, 1);
        BookDetailActivity detail = startNext(main);
        // The title appearing anywhere in the decor view shows the detail response has been bound
        // before the catalog is tapped.
        assertTrue(waitFor(() -> texts(detail.getWindow().getDecorView()).contains("山海行记")));
        detail.findViewById(R.id.ll_catalog_style1).performClick();
        BookChapterActivity chapters = startNext(detail);
        RecyclerView list = chapters.findViewById(R.id.rv_chapter);
        // Waits until the adapter exists and holds exactly three rows; idling afterwards lets the
        // rows lay out so texts can read them.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        idle(500);
        String screen = texts(list);
        System.out.println("screen text (chapter list of book 1):\n" + screen);
        assertTrue(screen.contains("第一章 出山"));
        // texts puts each shown TextView on its own line, so the locked label must come directly
        // after the third chapter's title.
        assertTrue(screen.contains("第三章 夜雨\n" + chapters.getString(R.string.chapter_locked)));

        TextView second = (TextView) list.getChildAt(1).findViewById(R.id.tv_chapter_name);
        assertEquals("第二章 渡口", second.getText().toString());
        // Child 1 is the second row on screen, checked above to be chapter two.
        list.getChildAt(1).performClick();
        // Only the started intent is checked; ReadBookActivity itself is never built here.
        Intent read = waitForStartedActivity(chapters);
        assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("book_id", 0));
        assertEquals(102, read.getIntExtra("chapter_id", 0));
    }
}
