/*
 * Builds a plain ListView in code. The book's chapters are walked in chapter-list order, and each
 * chapter's bookmarks come from LocalBookmarkManager. Each bookmark is added to the bookmarks
 * field and its row text to rows in the same step, so a row's list position is also its index in
 * bookmarks. The click handler depends on that pairing to open the right place.
 */
package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.database.model.BookmarkModel;
import com.zennora.reader.localBook.reader.LocalBookmarkManager;
import com.zennora.reader.mvp.presenter.BookCachePresenter;
import com.zennora.reader.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks page of the chapter screen: the book's bookmarks in reading order (chapter name
 * and the text marked); tapping one opens the reader there.
 */
public class BookMarkFragment extends BaseFragment {
    private final List<BookmarkModel> bookmarks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The book id comes from the "book_id" argument; with no arguments or no such key the book
        // is 0.
        final int bookId = getArguments() == null ? 0 : getArguments().getInt("book_id", 0);
        List<String> rows = new ArrayList<>();
        // onCreateView can run again on the same instance while rows starts empty each time.
        // Without the clear, old bookmarks would stay at the front of the list and positions would
        // point at the wrong entries.
        bookmarks.clear();
        // Walking chapters in list order is what puts the bookmarks in reading order; a chapter
        // without bookmarks adds no row.
        for (BookChapterModel chapter : BookCachePresenter.getInstance().getChapterList(bookId)) {
            for (BookmarkModel bookmark : LocalBookmarkManager.getInstance().getBookmarks(bookId, chapter.id)) {
                bookmarks.add(bookmark);
                // Each row has two lines: the chapter's name, then the marked text.
                rows.add(bookmark.chapter_name + "\n" + bookmark.content);
            }
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into bookmarks because the rows were appended in the
                // same order.
                BookmarkModel bookmark = bookmarks.get(position);
                // Opens the reader at the bookmark's chapter and at its offset within that
                // chapter.
                ActivityNavigator.openReadBookChapter(getContext(), bookId, bookmark.chapter_id, bookmark.offset);
            }
        });
        return listView;
    }
}
