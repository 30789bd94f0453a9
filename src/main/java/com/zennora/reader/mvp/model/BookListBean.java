package com.zennora.reader.mvp.model;

import java.util.List;

/**
 * A book list (a user's collection of books) as the book-list square shows it: its name, author,
 * number of books and of collectors, the covers of its first books, and whether the user
 * collected it.
 */
public class BookListBean {
    public String id;
    public String name;
    public String user_name;
    public String book_num;
    public String collected_num;
    public List<String> cover;
    /** 1 when the user collected this list. */
    public int is_collect;
    public String updated_cn;
}
