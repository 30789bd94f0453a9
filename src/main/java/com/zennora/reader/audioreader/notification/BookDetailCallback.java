package com.zennora.reader.audioreader.notification;

/**
 * Told when what the notification shows of the book (its cover) has loaded.
 */
public interface BookDetailCallback {
    void onLoadSuccess();
}
