/*
 * Supplies the two fragments of the chapter screen to a ViewPager, each given the same three
 * arguments taken from the constructor.
 */
package com.zennora.reader.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennora.reader.fragment.BookChapterFragment;
import com.zennora.reader.fragment.BookMarkFragment;

/**
 * The pages of the book's chapter screen: 0 the chapter list, 1 the bookmarks. Both get the book
 * id and the recommendation ids as arguments.
 */
public class BookChapterPagerAdapter extends FragmentPagerAdapter {
    private final int bookId;
    private final String upackRecId;
    private final String cpackUniRecId;

    public BookChapterPagerAdapter(FragmentManager fm, int bookId, String upackRecId, String cpackUniRecId) {
        super(fm);
        this.bookId = bookId;
        this.upackRecId = upackRecId;
        this.cpackUniRecId = cpackUniRecId;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the bookmarks page, and getCount keeps positions to 0
        // and 1. A new fragment is made on each call, which FragmentPagerAdapter makes only when
        // that page's fragment is not already in the FragmentManager.
        Fragment fragment = position == 0 ? new BookChapterFragment() : new BookMarkFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("book_id", bookId);
        bundle.putString("upack_rec_id", upackRecId);
        bundle.putString("cpack_uni_rec_id", cpackUniRecId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
