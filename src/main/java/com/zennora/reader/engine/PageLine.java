package com.zennora.reader.engine;

/**
 * One line laid out on a reading page: its text, where it starts in the chapter's text, and
 * whether it is only a placeholder (the blank space between paragraphs, or the chapter title).
 */
public class PageLine {
    public String content;
    /** Offset of the line's first character in the chapter's text. */
    public int offset;
    public boolean isPlaceholder;
    /** True for a line of the chapter title, drawn larger. */
    public boolean isTitle;

    public PageLine(String content, int offset, boolean isPlaceholder, boolean isTitle) {
        this.content = content;
        this.offset = offset;
        this.isPlaceholder = isPlaceholder;
        this.isTitle = isTitle;
    }
}
