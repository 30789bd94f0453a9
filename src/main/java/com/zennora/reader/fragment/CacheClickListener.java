package com.zennora.reader.fragment;

import android.view.View;

import com.zennora.reader.mvp.presenter.DownloadManager;

/** The download row of the shelf's book settings sheet: downloads the book's chapters and closes the sheet. */
class CacheClickListener implements View.OnClickListener {
    private final BookshelfFragment fragment;
    private final int bookId;

    CacheClickListener(BookshelfFragment fragment, int bookId) {
        this.fragment = fragment;
        this.bookId = bookId;
    }

    @Override
    public void onClick(View v) {
        DownloadManager.getInstance().startDownload(bookId, "BookshelfFragment", true);
        if (fragment.downloadDialog != null) {
            fragment.downloadDialog.dismiss();
        }
    }
}
