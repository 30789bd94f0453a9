/*
 * Holds one chapter's pages and bookmarks and serves as the PageSource that its ChapterPage
 * objects point back to. The constructor takes id, name and sequence from the chapter model, loads
 * the chapter's bookmarks through BookCachePresenter, and builds a measured LoginCircleView only
 * when the user is logged out and a float-login text is set. setPages installs a page list and
 * gives each page its number, total, listener, source and position. reset detaches, recycles and
 * clears the pages and empties the bookmarks. The bookmark and page mutators synchronize on one
 * private lock, while hasBookmark and the getters read without it.
 */
package com.zennora.reader.localBook.reader;

import android.text.TextUtils;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.ReadConfigUtil;
import com.zennora.reader.util.VipUtil;
import com.zennora.reader.view.LoginCircleView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalChapter implements ChapterPage.PageSource {

    static {
        DensityUtil.dp2px(80.0f);
        DensityUtil.dp2px(35.0f);
    }

    /**
     * Set from the model's id and compared with a bookmark's chapter_id and with the chapterSeq
     * argument of removeBookmarks; it stays 0 when no model is given.
     */
    public int chapterSeq;//章节唯一标识
    /**
     * Set from the model's seq_id and returned by getChapterSeq; it is 1 when the model is null.
     */
    public int chapterSeq2;//章节唯一标识
    private String chapterName;//章节name
    private int pageIndex;//书籍页码
    private String bookName;//书籍名称
    private int pageTotal;
    /**
     * Page count minus one when the last page has type 4 or 6, so 10 pages ending in a type-4 page
     * give 9.
     */
    private int lastPageIndex;//最后一页
    private List<ChapterPage> pages = new ArrayList<>(); //这一章的所有页面

    private List<BookmarkModel> bookmarks = null;
    private LoginCircleView loginTipsView = null;
    /**
     * A zero-length array used only as the monitor for the synchronized blocks.
     */
    private final byte[] lock = new byte[0];

    public LocalChapter(BookChapterModel bookChapterModel, int bookId, String bookName, int chapterSeqId, int pageIndex) {
        new DecimalFormat("#0.0");
        if (bookChapterModel == null) {
            chapterSeq2 = 1;
            chapterName = "";
        } else {
            chapterSeq = bookChapterModel.id;
            this.chapterName = bookChapterModel.name;
            chapterSeq2 = bookChapterModel.seq_id;
        }
        this.bookName = bookName;
        this.pageIndex  = pageIndex;
        // Looked up by the chapter's id, which is 0 when the model was null; the result may be
        // null, which hasBookmark and addBookmark both handle.
        this.bookmarks = BookCachePresenter.getInstance().getBookmarks(bookId, chapterSeq);
        String floatLoginText = ReadConfigUtil.getFloatLoginText();
        if (!VipUtil.isLogin()) {
            if (!TextUtils.isEmpty(floatLoginText)) {
                loginTipsView = new LoginCircleView(WKRApplication.getInstance());
                loginTipsView.setPageCode("wkr25");
                loginTipsView.setLoginTips(floatLoginText);
                // Measuring with 0/0 (unspecified specs) gives the view a size before it is
                // attached anywhere; it comes after the text, which a measured view without
                // layout params cannot take.
                loginTipsView.measure(0, 0);
            }
        }
    }

    @Override
    public String getChapterName() {
        return chapterName;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String getBookName() {
        return bookName;
    }

    @Override
    public void onPageScrolled(int action, int xOffset, int yOffset) {

    }

    @Override
    public boolean hasBookmark(int start, int end) {
        if (bookmarks == null) {
            return false;
        }
        BookmarkModel match = null;
        for (BookmarkModel b : bookmarks) {
            if (b.offset >= start && b.offset <= end) {
                match = b;
                break;
            }
        }
        return match != null;
    }

    @Override
    public int getChapterSeq() {
        return chapterSeq2;
    }

    public void addBookmark(BookmarkModel bookmark) {
        synchronized (lock) {
            // Bookmarks for another chapter are dropped, so the list only holds this chapter's
            // entries.
            if (bookmark == null || bookmark.chapter_id != chapterSeq) {
                return;
            }
            if (bookmarks == null) {
                // Created on demand because the presenter lookup can leave the field null.
                bookmarks = new ArrayList<>();
            }
            bookmarks.add(bookmark);
        }
    }

    public int getPageTotal() {
       return pageTotal;
    }

    public  List<ChapterPage> getPages() {
        return pages;
    }

    public void reset() {
        synchronized (lock) {
            if (bookmarks != null) {
                bookmarks.clear();
            }
            if (pages != null) {
                // Listener and source are cleared before recycle so no recycled page still calls
                // back into this chapter; the list object itself is kept and emptied.
                for (ChapterPage p : pages) {
                    p.setListener(null);
                    p.setSource(null);
                    p.recycle();
                }
                pages.clear();
            }
            pageTotal = 0;
            lastPageIndex = 0;
        }
    }

    // bookmarkEnd == -1 时删除 offset 等于 bookmarkStart 的书签
    public void removeBookmarks(int chapterSeq, int bookmarkStart, int bookmarkEnd) {
        synchronized (lock) {
            // Calls for another chapter do nothing.
            if (this.chapterSeq != chapterSeq) {
                return;
            }
            if (bookmarks == null || bookmarks.isEmpty()) {
                return;
            }
            Iterator<BookmarkModel> iterator = bookmarks.iterator();
            while (iterator.hasNext()) {
                BookmarkModel bookmarkModel = iterator.next();
                // Inclusive range removal; with bookmarkEnd -1 the range test needs an offset of
                // at most -1, so a bookmark at 50 with bookmarkStart 50 falls to the else branch
                // and is removed by exact match.
                if (bookmarkModel.offset >= bookmarkStart && bookmarkModel.offset <= bookmarkEnd) {
                    iterator.remove();
                } else {
                    if (bookmarkEnd == -1 && bookmarkModel.offset == bookmarkStart) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void setPages(List<ChapterPage> pages, ChapterPage.PageListener listener) {
        synchronized (lock) {
            if (this.pages != null) {
                // Old pages are only detached here, not recycled as reset does.
                for (ChapterPage page : this.pages) {
                    page.setListener(null);
                    page.setSource(null);
                }
            }
            // The caller's list is kept by reference, not copied.
            this.pages = pages;
            if (pages == null || pages.isEmpty()) {
                pageTotal = 0;
                lastPageIndex = 0;
                return;
            }
            pageTotal = this.pages.size();
            lastPageIndex = this.pages.size();
            // Worked case: 5 pages whose last is type 4 give pageTotal 5 and lastPageIndex 4.
            ChapterPage page = this.pages.get(lastPageIndex - 1);
            if (page != null) {
                if (page.pageType == 4 || page.pageType == 6) {
                    lastPageIndex--;
                }
            }
            for (int i = 0; i < pageTotal; i++) {
                ChapterPage item = this.pages.get(i);
                item.setListener(listener);
                item.setSource(this);
                item.pageNumber = i + 1;
                item.pageTotal = pageTotal;
                item.lastPageNumber = lastPageIndex;
                // Pages of type -1, 0 or 5, or with display type 6, get no position; otherwise the
                // first page gets 1, the page at lastPageIndex-1 gets 3, other type-4 pages are
                // skipped and the rest get 2.
                if (item.pageType != -1
                        && item.pageType != 0
                        && item.pageType != 5
                        && item.getDisplayType() != 6) {
                    // Checked first, so a one-page chapter gets position 1 even though it is also
                    // the last.
                    if (i == 0) { //章节内第一页
                        item.setPosition(1);
                    } else if (i == lastPageIndex - 1) { //最后一页
                         item.setPosition(3);
                    } else if (item.pageType == 4) {
                        continue;
                    } else { // 中间页
                        item.setPosition(2);
                    }
                }
            }
        }
    }

}
