/*
 * Holds the query of a category book list as plain fields, each with a getter and setter. Nothing
 * here checks or combines the values, so whoever fills the bean sets their ranges.
 */
package com.zennora.reader.bean;

/**
 * The query of a category's book list: the categories (cate1, cate2), the sort, the filters
 * (word count, finished, vip; -1 for any) and the page (offset, limit) and list type.
 */
public class SearchBookBean {
    /**
     * The cate1, cate2 and sort arrays are stored as given, not copied, so a caller who later
     * changes an array also changes this query. They stay null until set.
     */
    private int[] cate1;
    private int[] cate2;
    private String[] sort;
    /**
     * Only the three filters start at -1. Offset, limit and type start at Java's default of 0, so
     * an unset limit is 0.
     */
    private int word_count = -1;
    private int finish = -1;
    private int vip = -1;
    private int offset;
    private int limit;
    private int type;
    /**
     * q has no default and is null until setQ is called.
     */
    private String q;

    public int[] getCate1() {
        return cate1;
    }

    public void setCate1(int[] cate1) {
        this.cate1 = cate1;
    }

    public int[] getCate2() {
        return cate2;
    }

    public void setCate2(int[] cate2) {
        this.cate2 = cate2;
    }

    public String[] getSort() {
        return sort;
    }

    public void setSort(String[] sort) {
        this.sort = sort;
    }

    public int getWord_count() {
        return word_count;
    }

    public void setWord_count(int word_count) {
        this.word_count = word_count;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
