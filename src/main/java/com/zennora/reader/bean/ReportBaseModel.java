package com.zennora.reader.bean;

/**
 * Where a statistics event comes from: the external source id, the page code and query of the
 * page that raised it, and the book being read there (-1 for none).
 */
public class ReportBaseModel {
    private String extsourceid;
    private String pagecode;
    private String query;
    private int bookid = -1;

    public ReportBaseModel(String extsourceid, String pagecode, String query, int bookid) {
        this.extsourceid = extsourceid;
        this.pagecode = pagecode;
        this.query = query;
        this.bookid = bookid;
    }

    public String getExtsourceid() {
        return extsourceid;
    }

    public String getPagecode() {
        return pagecode;
    }

    public String getQuery() {
        return query;
    }

    public int getBookid() {
        return bookid;
    }
}
