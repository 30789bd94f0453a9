package com.zennora.reader.event;

import com.zennora.reader.mvp.model.BookListBean;

/**
 * Posted when the request to stop collecting a book list came back: whether it succeeded, and the
 * list with its position in the collected lists.
 */
public class CanleCollectEvent {
    public boolean isCancleSucess;
    public BookListBean bookListBean;
    public int position;
}
