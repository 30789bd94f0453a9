package com.zennora.reader.bean;

import java.io.Serializable;

/**
 * What the user reports about a book or an ad on the report page. Serializable, as it travels as
 * an intent extra.
 */
public class ReportAdBean implements Serializable {

    /** The book reported, the reason chosen (a report category id) and the user's own words. */
    private int book_id;
    private String report_id;
    private String report_content;

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getReport_content() {
        return report_content;
    }

    public void setReport_content(String report_content) {
        this.report_content = report_content;
    }
}
