/*
 * Runs the local txt reader under Robolectric on a fixed 360 by 640 dp xhdpi screen, using the
 * startMain, startNext, idle and waitFor helpers inherited from ReaderTestBase. Each test writes a
 * txt file under the app's external files directory (or passes an empty path), opens it through
 * ActivityNavigator.openLocalTxtReadBook, and checks the catalogue, the paging across a settings
 * return, or the refusal.
 */
package com.zennora.reader.localBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.localBook.reader.LocalReadController;
import com.zennora.reader.reading.ReaderTestBase;
import com.zennora.reader.util.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * J13, a txt file from the device's storage read in the local reader: it is cut into chapters at
 * its chapter titles (the text before the first one becomes a preface; a GBK file reads as well
 * as a UTF-8 one), its catalogue lists them and opens the reader at one; a missing path is refused
 * with the reader's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalTxtFlowTest extends ReaderTestBase {

    @Test
    public void aTxtFileIsCutIntoChaptersListedInItsCatalogue() throws Exception {
        MainActivity main = startMain();
        File book = new File(main.getExternalFilesDir(null), "渡口.txt");
        // Encoded as GBK, not UTF-8; the line before the first chapter title becomes the preface.
        Files.write(book.toPath(), ("写在前面的话。\n第一章 雾起\n雾从河上来。\n\n第二章 灯\n船头挂着一盏灯。\n")
                .getBytes(Charset.forName("GBK")));
        ActivityNavigator.openLocalTxtReadBook(main, 0, 0, book.getAbsolutePath(), 0);
        LocalTxtReadBookActivity reader = startNext(main);
        // Here waitFor returns a boolean that is asserted; the click is repeated on each poll
        // until a start is recorded.
        assertTrue(waitFor(() -> {
            reader.findViewById(R.id.chapter_list).performClick();
            return shadowOf(reader).peekNextStartedActivity() != null;
        }));
        LocalBookChapterActivity catalogue = startNext(reader);
        RecyclerView list = catalogue.findViewById(R.id.rv_local_chapters);
        idle(500);
        System.out.println("screen text (catalogue of 渡口.txt):\n" + texts(list));
        // Three entries: the preface, then both chapters in file order.
        assertEquals("前言\n第一章 雾起\n第二章 灯\n", texts(list));

        // The third row, the second chapter, carries chapter_id 3: ids count the preface as
        // chapter 1, so rows 0, 1, 2 map to ids 1, 2, 3.
        list.getChildAt(2).performClick();
        Intent again = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(LocalTxtReadBookActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("chapter_id", 0));
        assertEquals(book.getAbsolutePath(), again.getStringExtra("open_local_book_resources"));
    }

    @Test
    public void theSecondPageStaysWhenTheSettingsComeBack() throws Exception {
        MainActivity main = startMain();
        File book = new File(main.getExternalFilesDir(null), "长河.txt");
        StringBuilder text = new StringBuilder("第一章 长河\n");
        // A hundred paragraphs, so the chapter runs past one page.
        for (int i = 0; i < 100; i++) {
            text.append("河水向东流，第").append(i).append("段。\n");
        }
        Files.write(book.toPath(), text.toString().getBytes(Charset.forName("UTF-8")));
        ActivityNavigator.openLocalTxtReadBook(main, 0, 0, book.getAbsolutePath(), 0);
        LocalTxtReadBookActivity reader = startNext(main);
        // The controller is read by reflection, to check the page index and the lines directly.
        LocalReadController controller = ReflectionHelpers.getField(reader, "readController");
        assertTrue(waitFor(() -> controller.isReady()));
        View page = reader.findViewById(R.id.readView);
        long now = SystemClock.uptimeMillis();
        // A tap at 90% of the width, halfway down, turns to the next page; pageIndex counts from
        // 0, so 1 is the second page.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, page.getWidth() * 0.9f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, page.getWidth() * 0.9f, page.getHeight() / 2f, 0));
        idle(1000);
        assertEquals(1, controller.getCurrentPage().pageIndex);
        String second = controller.getCurrentPage().lines.get(0).content;

        // A result for request code 203 with RESULT_OK; the page index and its first line must
        // come back unchanged.
        reader.onActivityResult(203, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(1, controller.getCurrentPage().pageIndex);
        assertEquals(second, controller.getCurrentPage().lines.get(0).content);
    }

    @Test
    public void noFileIsRefusedWithTheReadersMessage() throws Exception {
        MainActivity main = startMain();
        ActivityNavigator.openLocalTxtReadBook(main, 0, 0, "", 0);
        LocalTxtReadBookActivity reader = startNext(main);
        // An empty path gives the toast, and the reader finishes at once.
        assertEquals("参数异常", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }
}
