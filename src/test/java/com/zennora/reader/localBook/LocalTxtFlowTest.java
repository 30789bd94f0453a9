package com.zennora.reader.localBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.reading.ReaderTestBase;
import com.zennora.reader.util.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
        Files.write(book.toPath(), ("写在前面的话。\n第一章 雾起\n雾从河上来。\n\n第二章 灯\n船头挂着一盏灯。\n")
                .getBytes(Charset.forName("GBK")));
        ActivityNavigator.openLocalTxtReadBook(main, 0, 0, book.getAbsolutePath(), 0);
        LocalTxtReadBookActivity reader = startNext(main);
        assertTrue(waitFor(() -> {
            reader.findViewById(R.id.chapter_list).performClick();
            return shadowOf(reader).peekNextStartedActivity() != null;
        }));
        LocalBookChapterActivity catalogue = startNext(reader);
        RecyclerView list = catalogue.findViewById(R.id.rv_local_chapters);
        idle(500);
        System.out.println("screen text (catalogue of 渡口.txt):\n" + texts(list));
        assertEquals("前言\n第一章 雾起\n第二章 灯\n", texts(list));

        list.getChildAt(2).performClick();
        Intent again = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(LocalTxtReadBookActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("chapter_id", 0));
        assertEquals(book.getAbsolutePath(), again.getStringExtra("open_local_book_resources"));
    }

    @Test
    public void noFileIsRefusedWithTheReadersMessage() throws Exception {
        MainActivity main = startMain();
        ActivityNavigator.openLocalTxtReadBook(main, 0, 0, "", 0);
        LocalTxtReadBookActivity reader = startNext(main);
        assertEquals("参数异常", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }
}
