package com.zennora.reader.adapter;

import android.support.v7.widget.RecyclerView;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.database.model.BookChapterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The grouped chapter list of the download page (the server's list style 1): the chapters in
 * groups of GROUP_SIZE under a header row ("第1-50章") that selects or clears the whole group.
 * The rows are shown and chosen by a ChapterListAdapter2, which getAdapter gives the list.
 */
public class VipChapterAdapter {
    private static final int GROUP_SIZE = 50;

    private final ChapterListAdapter2 adapter = new ChapterListAdapter2(WKRApplication.get());
    private final List<BookChapterModel> chapters = new ArrayList<>();

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setClickListener(ChapterListAdapter2.ChapterAdapterListener listener) {
        adapter.setClickListener(listener);
    }

    /** Takes the book's chapters in reading order; refresh shows them. */
    public void setData(List<BookChapterModel> data) {
        chapters.clear();
        if (data != null) {
            chapters.addAll(data);
        }
    }

    public List<BookChapterModel> getData() {
        return chapters;
    }

    /** Shows the chapters given to setData, with a header row before each group. */
    public void refresh() {
        List<BookChapterModel> rows = new ArrayList<>();
        for (int i = 0; i < chapters.size(); i++) {
            if (i % GROUP_SIZE == 0) {
                BookChapterModel header = new BookChapterModel();
                header.type = 1;
                header.name = "第" + (i + 1) + "-" + Math.min(i + GROUP_SIZE, chapters.size()) + "章";
                rows.add(header);
            }
            rows.add(chapters.get(i));
        }
        adapter.setData(rows);
    }

    /** Selects the chapter at the index of the chapters given to setData. */
    public void selectChapter(int index) {
        if (index >= 0 && index < chapters.size()) {
            adapter.selectChapterById(chapters.get(index).id);
        }
    }

    /** The list position of the chapter at the index: after its group's header and those before. */
    public int findPosition(int index) {
        return index + index / GROUP_SIZE + 1;
    }

    public void selectAllChapters() {
        adapter.selectAllChapters();
    }

    public void selectAllPurchasable() {
        adapter.selectAllPurchasable();
    }

    public void selectAllFree() {
        adapter.selectAllFree();
    }

    public void clearFilter() {
        adapter.clearFilter();
    }

    public List<Integer> getSelectedIds() {
        return adapter.getSelectedIds();
    }

    public int getSelectedCount() {
        return adapter.getSelectedCount();
    }

    public int getChapterCount() {
        return adapter.getChapterCount();
    }

    public int getSelectedPrice(List<Integer> ids) {
        return adapter.getSelectedPrice(ids);
    }

    public int getChapterPrice(int id, int n) {
        return adapter.getChapterPrice(id, n);
    }
}
