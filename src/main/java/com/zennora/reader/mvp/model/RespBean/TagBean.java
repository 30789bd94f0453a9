package com.zennora.reader.mvp.model.RespBean;

/** A tag of a book in the book store feed, as BookStoreAdapter's tag clicks hand it on. */
public class TagBean {
}
