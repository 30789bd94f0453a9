/*
 * Drives a book's comment pages from the main page through ReaderTestBase and the local backend.
 * The first test reads book 1's two comments and shows that a blank comment keeps the add page
 * open with a toast. It then submits a rated comment and expects a fresh list of three with the
 * new one on top. The second test checks the three report reasons for book 2 and that confirming
 * needs a chosen reason. The third reads book 1's detail rows and follows the comment header to
 * the review list.
 */
package com.zennora.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.BookCommentActivity;
import com.zennora.reader.activity.BookCommentAddActivity;
import com.zennora.reader.activity.BookReportActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.bean.ReportAdBean;
import com.zennora.reader.util.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J11, a book's comments: the list from the backend, newest first; adding one (an empty one is
 * refused) opens the list again with it on top. A report of a book takes one of the reasons the
 * backend's config names (none chosen is refused) and the user's words. A book's detail shows
 * its newest comments, and its comment title opens all its reviews.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookCommentFlowTest extends ReaderTestBase {

    @Test
    public void aCommentAddedShowsFirstInTheListAndAnEmptyOneIsRefused() throws Exception {
        MainActivity main = startMain();
        ActivityNavigator.openBookComment(main, 1);
        BookCommentActivity comments = startNext(main);
        RecyclerView list = comments.findViewById(R.id.rv_evaluate);
        // Waits for both rows from the backend; idling lets them lay out before their text is
        // read.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        idle(500);
        // startsWith fixes the order: the comment by 夜读者 must come first.
        assertTrue(texts(list).startsWith("夜读者\n期待阿远找到地图。"));
        assertTrue(texts(list).contains("山里人\n渡口那一章写得真好。"));

        comments.findViewById(R.id.tv_addevaluate).performClick();
        BookCommentAddActivity add = startNext(comments);
        EditText input = add.findViewById(R.id.content);
        // Whitespace only counts as empty.
        input.setText("   ");
        add.findViewById(R.id.submit).performClick();
        idle(1000);
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity leaves any intent queued; null means the refused submit started
        // no page.
        assertNull("an empty comment is not sent", shadowOf(add).peekNextStartedActivity());
        assertFalse(add.isFinishing());

        ((RatingBar) add.findViewById(R.id.book_ratingBar)).setRating(4);
        input.setText("夜雨那章让人想接着看。");
        add.findViewById(R.id.submit).performClick();
        // A successful submit starts a new BookCommentActivity, which loads the list again, and
        // finishes the add page.
        BookCommentActivity again = startNext(add);
        assertTrue(add.isFinishing());
        RecyclerView newList = again.findViewById(R.id.rv_evaluate);
        assertTrue(waitFor(() -> newList.getAdapter().getItemCount() == 3));
        idle(500);
        System.out.println("screen text (comments of book 1):\n" + texts(newList));
        assertTrue(texts(newList).contains("夜雨那章让人想接着看。"));
        // indexOf compares positions in the joined text, so the new comment must sit above the
        // previous top comment.
        assertTrue(texts(newList).indexOf("夜雨那章") < texts(newList).indexOf("期待阿远"));
    }

    @Test
    public void aBookIsReportedForAReasonTheConfigNames() throws Exception {
        MainActivity main = startMain();
        ReportAdBean report = new ReportAdBean();
        report.setBook_id(2);
        ActivityNavigator.openBookReport(main, report);
        BookReportActivity page = startNext(main);
        RecyclerView reasons = page.findViewById(R.id.recycler_view);
        idle(500);
        // Exact match: these three reasons in this order, and no other shown text in the list.
        assertEquals("色情低俗\n内容抄袭\n错别字多\n", texts(reasons));

        // Confirming before choosing a reason only toasts report_reason_none; choosing the second
        // row and typing a note lets the report go out.
        page.findViewById(R.id.confirm_btn).performClick();
        assertEquals(page.getString(R.string.report_reason_none), ShadowToast.getTextOfLatestToast());
        reasons.getChildAt(1).performClick();
        ((EditText) page.findViewById(R.id.input_et)).setText("和另一本书的第二章一样");
        page.findViewById(R.id.confirm_btn).performClick();
        // The success toast comes only after the backend answers, hence waitFor; the page then
        // finishes.
        assertTrue(waitFor(() -> page.getString(R.string.book_report_success).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theDetailShowsTheNewestCommentsAndOpensAllReviewsWhichLoad() throws Exception {
        MainActivity main = startMain();
        ActivityNavigator.openBookDetail(main, 1);
        com.zennora.reader.activity.BookDetailActivity detail = startNext(main);
        RecyclerView rows = detail.findViewById(R.id.recommend_book_recyclerView_style1);
        // Waits for the joined name and text form that the detail rows use, then idles so pending
        // layout runs before the full text is read.
        assertTrue(waitFor(() -> texts(rows).contains("夜读者：期待阿远找到地图。")));
        idle(500);
        String shown = texts(rows);
        System.out.println("screen text (detail rows of book 1):\n" + shown);
        assertTrue(shown.contains("书友评论 2\n夜读者：期待阿远找到地图。\n山里人：渡口那一章写得真好。\n"));
        assertTrue("other books are recommended", shown.contains("看过本书的人还看了\n星河之下"));

        // Clicks each row whose only shown text is the comment header; one such row is expected.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).equals("书友评论 2\n")) {
                rows.getChildAt(i).performClick();
            }
        }
        // The header click must start the review page, which is then built from that intent.
        com.zennora.reader.activity.NewBookCommendActivity reviews = startNext(detail);
        RecyclerView list = reviews.findViewById(R.id.new_commend_recyclerView);
        // The header count and the book title are checked once the list holds both reviews.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("全部书评（2）", ((android.widget.TextView) reviews.findViewById(R.id.new_commend_all_count)).getText().toString());
        assertEquals("山海行记", ((android.widget.TextView) reviews.findViewById(R.id.new_commend_title)).getText().toString());
    }
}
