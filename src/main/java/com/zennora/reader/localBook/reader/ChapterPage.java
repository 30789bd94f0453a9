package com.zennora.reader.localBook.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.zennora.reader.engine.PageLine;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a chapter of a local book: its lines, the part of the chapter's text it shows
 * (startOffset to endOffset) and its place in the chapter. It draws itself: the chapter name on
 * top, the lines, and the page number, time and battery at the bottom; the chapter that holds it
 * is its {@link PageSource}, and its {@link PageListener} is told each time it has been drawn.
 * Page types: 1 text, 0 loading, -1 failed to load (tap to reload).
 */
public class ChapterPage {
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_ERROR = -1;

    public int pageType = TYPE_TEXT;
    /** Number of the page in its chapter, counted from 1, and the chapter's page counts. */
    public int pageNumber;
    public int pageTotal;
    public int lastPageNumber;
    /** Index of the page in its chapter, from 0, and the chapter's page count, as read status keeps them. */
    public int pageIndex;
    public int pageCount;
    public int startOffset;
    public int endOffset;
    public List<PageLine> lines = new ArrayList<>();

    private final int chapterId;
    private int displayType;
    /** 1 first page of the chapter, 2 a middle one, 3 the last; 0 none. */
    private int position;
    private int lockCount;
    private PageSource source;
    private PageListener listener;

    public ChapterPage(int chapterId, int pageType) {
        this.chapterId = chapterId;
        this.pageType = pageType;
    }

    public int getChapterId() {
        return chapterId;
    }

    /** How the page is shown; 0 a plain reading page. */
    public int getDisplayType() {
        return displayType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /** Chapters still to unlock before this page can be read; 0 for local books. */
    public int getLockCount() {
        return lockCount;
    }

    public void setSource(PageSource source) {
        this.source = source;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    /** Drops the page's lines; the page is not drawn again. */
    public void recycle() {
        lines = new ArrayList<>();
    }

    /** Draws the page on the canvas in the given style. */
    public void draw(Canvas canvas, Style style) {
        canvas.drawColor(style.backgroundColor);
        PageSource pageSource = source;
        String header = pageSource == null ? "" : pageSource.getChapterName();
        if (pageType == TYPE_LOADING || pageType == TYPE_ERROR) {
            String text = pageType == TYPE_LOADING ? "正在加载…" : "加载失败，点击重试";
            float x = (style.width - style.tipPaint.measureText(text)) / 2;
            canvas.drawText(text, x, style.height / 2f, style.tipPaint);
        } else {
            canvas.drawText(header == null ? "" : header, style.marginLeft, style.marginTop - style.tipPaint.descent(),
                    style.tipPaint);
            float y = style.marginTop + style.headerGap;
            for (PageLine line : lines) {
                TextPaint paint = line.isTitle ? style.titlePaint : style.textPaint;
                y += -paint.ascent();
                if (!line.isPlaceholder && line.content != null) {
                    canvas.drawText(line.content, style.marginLeft, y, paint);
                }
                y += paint.descent() + (line.isTitle ? style.titleSpacing : style.lineSpacing);
            }
            if (pageSource != null && pageSource.hasBookmark(startOffset, endOffset)) {
                canvas.drawRect(style.bookmarkRect, style.bookmarkPaint);
            }
        }
        float footerY = style.height - style.marginBottom / 2f;
        String pageText = pageTotal > 0 ? pageNumber + "/" + pageTotal : "";
        canvas.drawText(pageText, style.width - style.marginLeft - style.tipPaint.measureText(pageText), footerY,
                style.tipPaint);
        String status = style.timeText + "  " + style.batteryText;
        canvas.drawText(status, style.marginLeft, footerY, style.tipPaint);
        if (listener != null) {
            listener.onPageDrawn(this);
        }
    }

    /** What a page shows of the chapter and book that hold it. */
    public interface PageSource {
        String getChapterName();

        int getPageIndex();

        String getBookName();

        /** The page was scrolled (action 0 start, 1 move, 2 end) by the offsets. */
        void onPageScrolled(int action, int xOffset, int yOffset);

        /** Whether a bookmark lies in the chapter text from start to end. */
        boolean hasBookmark(int start, int end);

        int getChapterSeq();
    }

    /** Told when a page was drawn, i.e. is being shown. */
    public interface PageListener {
        void onPageDrawn(ChapterPage page);
    }

    /** The look of the pages: paints, margins, page size and the status texts of the footer. */
    public static class Style {
        public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        public final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        public final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        public final Paint bookmarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Rect bookmarkRect = new Rect();
        public int backgroundColor;
        public int width;
        public int height;
        public float marginLeft;
        public float marginTop;
        public float marginBottom;
        public float headerGap;
        public float lineSpacing;
        public float titleSpacing;
        public String timeText = "";
        public String batteryText = "";
    }
}
