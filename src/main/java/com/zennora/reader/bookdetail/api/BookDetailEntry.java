package com.zennora.reader.bookdetail.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennora.reader.bookdetail.ui.NewBookDetailActivity;

/**
 * Opens a book's detail page of the special entry mode (NewBookDetailActivity) from what a Builder collected: the book, the name it was opened
 * under, the voucher to use, the recommendation ids for statistics and whether it is opened from
 * the reader.
 */
public class BookDetailEntry {

    private final DetailParams params;

    private BookDetailEntry(DetailParams params) {
        this.params = params;
    }

    /** Starts the detail page; from a non-Activity context in a new task. */
    public void start(Context context) {
        Intent intent = new Intent(context, NewBookDetailActivity.class);
        intent.putExtra("book_id", params.mBookId);
        intent.putExtra("book_name", params.mBookName);
        intent.putExtra("user_voucher_id", params.mUserVoucherId);
        intent.putExtra("upack_rec_id", params.mUpackRecId);
        intent.putExtra("cpack_uni_rec_id", params.mCPackUniRecId);
        intent.putExtra("from_read", params.mFromRead);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** What the detail page is opened with. */
    public static class DetailParams {
        public int mBookId;
        public String mBookName;
        public String mUserVoucherId;
        public String mUpackRecId;
        public String mCPackUniRecId;
        public boolean mFromRead;
    }

    public static class Builder {
        private final DetailParams params = new DetailParams();

        public Builder(int bookId) {
            params.mBookId = bookId;
        }

        public Builder setBookName(String bookName) {
            params.mBookName = bookName;
            return this;
        }

        public Builder setUserVoucherId(String userVoucherId) {
            params.mUserVoucherId = userVoucherId;
            return this;
        }

        public Builder setUpackRecId(String upackRecId) {
            params.mUpackRecId = upackRecId;
            return this;
        }

        public Builder setCpackUniRecId(String cpackUniRecId) {
            params.mCPackUniRecId = cpackUniRecId;
            return this;
        }

        public Builder setFromRead(boolean fromRead) {
            params.mFromRead = fromRead;
            return this;
        }

        public BookDetailEntry build() {
            return new BookDetailEntry(params);
        }
    }
}
