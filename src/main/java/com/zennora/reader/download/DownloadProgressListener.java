package com.zennora.reader.download;

/**
 * Told the download progress (percent) of a book being downloaded.
 */
public interface DownloadProgressListener {
    void onProgressChanged(int bookId, int progress);
}
